/*
 * Draws textured sprites in gray: the vertex shader passes texture coordinates through and
 * transforms each position by the model-view-projection matrix, and the fragment shader replaces
 * red, green and blue with their mean while keeping alpha. One shared program is created on the
 * first getInstance call and returned on every later one. link binds the attribute locations,
 * links, then stores the two uniform locations in static fields that bind reads to upload the
 * matrix and texture unit on each bind. bind switches off the color vertex array and unbind
 * switches it back on, so the two calls are expected in pairs.
 */
package com.zensarel.game.zombieage3.shader;

import android.opengl.GLES20;

import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public class GrayscaleShaderProgram extends ShaderProgram {
	private static GrayscaleShaderProgram instance;
	
	public static final String VERTEX_SHADER = "uniform mat4 u_modelViewProjectionMatrix;\n"
			+ "attribute vec4 a_position;\n"
			+ "attribute vec2 a_textureCoordinates;\n"
			+ "varying vec2 v_textureCoordinates;\n"
			+ "void main() {\n"
			+ "	v_textureCoordinates = a_textureCoordinates;\n"
			+ "	gl_Position = u_modelViewProjectionMatrix * a_position;\n" + "}"; 

	public static final String FRAGMENT_SHADER = "precision lowp float;\n"
			+ "uniform sampler2D u_texture_0;\n"
			+ "varying mediump vec2 v_textureCoordinates;\n"
			+ "void main() {\n"+
	    "vec4 color = texture2D(u_texture_0,v_textureCoordinates);\n"+
	    "float gray = (color.r + color.g + color.b) / 3.0;\n"+
	    "vec3 grayscale = vec3(gray);\n"+
	    "gl_FragColor = vec4(grayscale, color.a);\n" +
		"}";

	/**
	 * Stay -1 until link has run; being static, they are shared by every user of the single
	 * instance.
	 */
	public static int locationModelViewProjectionMatrix = -1;
	public static int locationTexture = -1;
	
	private GrayscaleShaderProgram(){
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}
	
	public static GrayscaleShaderProgram getInstance(){
		if (instance == null) {
			instance = new GrayscaleShaderProgram();
		}
		return instance;
	}

	@Override
	public void bind(GLState pGLState, VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
		// The shaders declare no color attribute, so the color array is turned off for this
		// program's draws; unbind restores it.
		GLES20.glDisableVertexAttribArray(ShaderProgramConstants.ATTRIBUTE_COLOR_LOCATION);
    	super.bind(pGLState, pVertexBufferObjectAttributes);

    	GLES20.glUniformMatrix4fv(locationModelViewProjectionMatrix, 1, false, pGLState.getModelViewProjectionGLMatrix(), 0);
    	// Points the sampler at texture unit 0.
    	GLES20.glUniform1i(locationTexture, 0);
	}

	@Override
	protected void link(GLState pGLState) throws ShaderProgramLinkException {
    	// Attribute locations only take effect when the program is linked, so they are bound
    	// before super.link.
    	GLES20.glBindAttribLocation(this.mProgramID, ShaderProgramConstants.ATTRIBUTE_POSITION_LOCATION, ShaderProgramConstants.ATTRIBUTE_POSITION);
    	GLES20.glBindAttribLocation(this.mProgramID, ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES_LOCATION, ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES);
    	
    	super.link(pGLState);

    	// Uniform locations can only be queried after the link succeeds.
    	GrayscaleShaderProgram.locationModelViewProjectionMatrix = this.getUniformLocation("u_modelViewProjectionMatrix");
    	GrayscaleShaderProgram.locationTexture = this.getUniformLocation("u_texture_0");
	}

	@Override
	public void unbind(GLState pGLState) {
		GLES20.glEnableVertexAttribArray(ShaderProgramConstants.ATTRIBUTE_COLOR_LOCATION);
		super.unbind(pGLState);
	}
}

/*
 * Builds an animation from JSON: a name plus a two-level "frames" array in which each frame is a
 * list of node arrays, and each node becomes one KeyFrame. The two JSON constructors run the same
 * parsing loop and differ only in that one subtracts a fixed yOffset from every node's y. The
 * third constructor creates an empty shell of a given size for the caller to fill. dumpInfo logs
 * every node of an animation whose frames are all filled.
 */
package com.zensarel.game.fw.sprite;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnimationData
{
    public String name;
    public KeyFrame[][] frames;

    /**
     * yOffset is subtracted from each node's y, including the default, so a node without a y gets
     * -yOffset.
     */
    public AnimationData(JSONObject jAnim, float yOffset)
    {
        try
        {
            name = jAnim.getString("name");

            // frames
            JSONArray jFrames = jAnim.getJSONArray("frames");
            frames = new KeyFrame[jFrames.length()][];

            JSONArray jFrame;
            JSONArray jNode;
            int idx;
            int regionId;
            float x;
            float y;
            float rotation;
            float scaleX = 1;
            float scaleY = 1;
            float alpha = 1;

            for (int i = 0; i < frames.length; i++)
            {
                jFrame = jFrames.getJSONArray(i);

                // nodes
                frames[i] = new KeyFrame[jFrame.length()];
                for (int j = 0; j < jFrame.length(); j++)
                {
                    jNode = jFrame.getJSONArray(j);
                    // idx is the last valid index, so each optional field below is read only when
                    // the node is long enough and otherwise takes its default. Example: [3, 10.5,
                    // 20] with yOffset 8 gives region 3, x 10.5, y 12, rotation 0, scale 1 and 1,
                    // alpha 1.
                    idx = jNode.length() - 1;
                    regionId = jNode.getInt(0);
                    x = 1 <= idx ? (float) jNode.getDouble(1) : 0;
                    y = 2 <= idx ? (float) jNode.getDouble(2) - yOffset : -yOffset;
                    rotation = 3 <= idx ? (float) jNode.getDouble(3) : 0;
                    scaleX = 4 <= idx ? (float) jNode.getDouble(4) : 1;
                    scaleY = 5 <= idx ? (float) jNode.getDouble(5) : 1;
                    alpha = 6 <= idx ? (float) jNode.getDouble(6) : 1;
                    frames[i][j] = new KeyFrame(regionId, x, y, rotation, scaleX, scaleY, alpha);
                }
            }
        }
        catch (Exception e)
        {
            // Any missing key or wrong type ends parsing here, and the object keeps whatever was
            // already set, such as a name with some rows of frames still null.
            e.printStackTrace();
        }
    }

    public AnimationData(JSONObject jAnim)
    {
        try
        {
            name = jAnim.getString("name");

            // frames
            JSONArray jFrames = jAnim.getJSONArray("frames");
            frames = new KeyFrame[jFrames.length()][];

            JSONArray jFrame;
            JSONArray jNode;
            int idx;
            int regionId;
            float x;
            float y;
            float rotation;
            float scaleX = 1;
            float scaleY = 1;
            float alpha = 1;

            for (int i = 0; i < frames.length; i++)
            {
                jFrame = jFrames.getJSONArray(i);

                // nodes
                frames[i] = new KeyFrame[jFrame.length()];
                for (int j = 0; j < jFrame.length(); j++)
                {
                    jNode = jFrame.getJSONArray(j);
                    idx = jNode.length() - 1;
                    regionId = jNode.getInt(0);
                    x = 1 <= idx ? (float) jNode.getDouble(1) : 0;
                    // Unlike the offset constructor, a node without a y gets 0 here.
                    y = 2 <= idx ? (float) jNode.getDouble(2) : 0;
                    rotation = 3 <= idx ? (float) jNode.getDouble(3) : 0;
                    scaleX = 4 <= idx ? (float) jNode.getDouble(4) : 1;
                    scaleY = 5 <= idx ? (float) jNode.getDouble(5) : 1;
                    alpha = 6 <= idx ? (float) jNode.getDouble(6) : 1;
                    frames[i][j] = new KeyFrame(regionId, x, y, rotation, scaleX, scaleY, alpha);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public AnimationData(String name, int size)
    {
        this.name = name;
        // Only the outer array is allocated; each row stays null until the caller assigns it.
        frames = new KeyFrame[size][];
    }

    public void dumpInfo()
    {
        Log.i("TestAnimation", "Name = " + name + " - size = " + frames.length);
        for (int i = 0; i < frames.length; i++)
        {
            Log.i("TestAnimation", "Frame = " + i);
            // Each row is dereferenced, so every frames[i] must be filled before this is called.
            for (int j = 0; j < frames[i].length; j++)
            {
                Log.i(
                        "TestAnimation",
                        "Node = " + j + " - Detail = " + frames[i][j].regionId + " - " + frames[i][j].x + " - " + frames[i][j].y + " - "
                                + frames[i][j].rotation + " - " + frames[i][j].scaleX + " - " + frames[i][j].scaleY + " - " + frames[i][j].alpha + " - ");

            }
        }
    }
}

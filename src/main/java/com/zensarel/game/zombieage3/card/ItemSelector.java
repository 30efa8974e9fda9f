/*
 * Keeps a pair of edge lines around a card-sized entity and a list of focus targets that a
 * controller can step through. Subclasses register controls with addItem. selectFirst and
 * selectNext move selectedIndex over these controls, skipping entries that report they cannot take
 * focus. updateItemStates then marks only the chosen one as selected, and setSelectedValue
 * forwards it to ControllerMapManager as a simulated click. An index of -1 means no selection, and
 * moving past either end resets to -1 rather than wrapping.
 */
package com.zensarel.game.zombieage3.card;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.Focusable;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.TextureCache;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.opengl.texture.region.ITextureRegion;

public abstract class ItemSelector extends Entity implements BoundedTarget{
	
	/**
	 * -1 when nothing is selected; otherwise an index into items.
	 */
	private int selectedIndex;
	protected RegionSprite background;
	protected float width;
	protected float height;
	
	protected UncoloredSprite topLine;
	protected UncoloredSprite bottomLine;
	
	private Array<FocusTarget> items;
	
	/**
	 * Size-only variant: there is no background, and both lines stand vertically, stretched to
	 * height and centred on the left (x = 0) and right (x = width) edges.
	 */
	public ItemSelector(float width,float height){
		background = null;
		this.width = width;
		this.height = height;
		
		topLine = new UncoloredSprite(0,0,TextureCache.getRegion("line_1.png"), RGame.vbo);
		topLine.setHeight(height);
		topLine.setX(-topLine.getWidth() * 0.5f);
		attachChild(topLine);
		
		bottomLine = new UncoloredSprite(0,0,TextureCache.getRegion("line_1.png"),RGame.vbo);
		// width must already be stored here, because getWidth() reads the field.
		bottomLine.setX(getWidth() - bottomLine.getWidth() * 0.5f);
		bottomLine.setHeight(height);
		attachChild(bottomLine);
		

		// items must exist before clearSelection runs, because updateItemStates walks the list.
		items = new Array<FocusTarget>();
		clearSelection();
	}
	
	/**
	 * Background variant: the size comes from the texture, and both lines run across the full
	 * width, centred on the top and bottom edges.
	 */
	public ItemSelector(ITextureRegion backgroundTexture){
		super();
		
		background = new  RegionSprite(0,0,backgroundTexture,RGame.vbo);
		attachChild(background);
		this.width = background.getWidth();
		this.height = background.getHeight();
		
		topLine = new UncoloredSprite(0,0,getWidth(),TextureCache.getRegion("line_2.png").getHeight(), TextureCache.getRegion("line_2.png"), RGame.vbo);
		topLine.setY(-topLine.getHeight() * 0.5f);
		attachChild(topLine);
		
		bottomLine = new UncoloredSprite(0,0,getWidth(),TextureCache.getRegion("line_2.png").getHeight(), TextureCache.getRegion("line_2.png"), RGame.vbo);
		bottomLine.setY(getHeight() - bottomLine.getHeight() * 0.5f);
		attachChild(bottomLine);

		items = new Array<FocusTarget>();
		clearSelection();
	}
	
	/**
	 * Null focusables are dropped, so they never take up an index.
	 */
	protected void addItem(Focusable focusable){
		if(focusable!=null){
			items.add(FocusTarget.createFocus(focusable));
		}
	}
	
	private boolean hasValidSelection(){
		return selectedIndex>=0 && selectedIndex<items.size;
	}
	
	// steps to the next focusable item in the given direction; clears the selection if none is found
	private void moveSelection(boolean forward) {
		// The loop runs while another index exists in that direction: forward stops at size-1,
		// backward at 0. With 3 items, going forward from -1 tries 0, then 1, then 2, and if none
		// can take focus the selection clears. Going backward from -1 never enters the loop (1 < 0
		// is false), so it clears at once.
		int currentLimit = forward ? items.size - 1 : 0;
		int direction = forward ? 1 : -1;
		while (selectedIndex * direction < currentLimit) {
			selectedIndex = selectedIndex + direction;
			if (hasValidSelection()) {
				FocusTarget item = items.get(selectedIndex);
				if (item != null && item.isFocusable()) {
					updateItemStates();
					return;
				}
			} else {
				// The index left the list, so control falls through to clearing.
				break;
			}
		}
		clearSelection();
	}
	
	/**
	 * Only the item at selectedIndex is marked selected; with -1, every item is deselected.
	 */
	private void updateItemStates() {
		for (int i = 0; i < items.size; i++) {
			FocusTarget item = items.get(i);
			if (i == selectedIndex) {
				item.setShapeSelected(true);
			} else {
				item.setShapeSelected(false);
			}
		}
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * Returns false when the move ran off an end, in which case the selection has already been
	 * cleared.
	 */
	public boolean selectNext(boolean forward) {
		moveSelection(forward);
		return hasValidSelection();
	}
	
	/**
	 * Resetting to -1 makes the forward scan start at index 0.
	 */
	public void selectFirst() {
		selectedIndex = -1;
		moveSelection(true);
	}
	
	/**
	 * Does nothing while no item is selected.
	 */
	public void setSelectedValue(Boolean flag) {
		if (hasValidSelection()) {
			ControllerMapManager.simulateClick(items.get(selectedIndex), flag);
		}
	}
	
	public void clearSelection() {
		selectedIndex = -1;
		updateItemStates();
	}
	
	
	public void onSceneAttached(Scene scene){
	}


	public void setLinesVisible(boolean visible) {
		topLine.setVisible(visible);
		bottomLine.setVisible(visible);
	}
	
	@Override
	public boolean contains(float x, float y)
	{
		if(background != null){
			return background.contains(x, y);
		}
		
		// An inclusive box from the local origin: with width 100, both x = 0 and x = 100 count as
		// hits.
		return x >= 0 && x <= width && y >= 0 && y <= height;
	}
	
	@Override
	public float getHeight() {
		return height;
	}
	
	@Override
	public float getWidth() {
		return width;
	}
	
	/**
	 * Only the stored size changes; lines that are already placed do not move.
	 */
	public void setHeight(float height) {
		this.height = height;
	}
	
	public void setWidth(float width) {
		this.width = width;
	}
}

/*
 * Shows a popup where the player picks one of three quick slots to hold a boost item, then equips
 * it there. setItem must run after initContent, because it fills the slots from the item bag and
 * clears the selection. The per-slot plus and minus handlers share one selectedIndex, and only one
 * slot previews the boost at a time. They also switch the okay button on and off. Okay calls
 * equipItem on the bag and refreshes ShopBoostsScene cards for the boost and for any item it
 * displaced. The cancel and okay buttons are hidden in initContent and onResume and shown in
 * onPause, and back only works while cancel is enabled.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;
import org.andengine.util.color.Color;

public class EquipBoostScene extends PopupScene
{
    /**
     * The three slot views, created in initContent; slot i shows item bag slot i, so the bag must
     * hold at least three slots.
     */
    private ItemSlot[] slots;
    private StateButton okayButton;
    /**
     * The slot chosen for the boost, or -1 when none is chosen; plus presses set it, while the
     * minus press and setItem reset it.
     */
    private int selectedIndex;
    /**
     * The item being equipped, set by setItem and read by the plus handlers and by okay.
     */
    private ItemData boostItem;

    public EquipBoostScene()
    {
        super(22, false, RGame.SCALE_FACTOR * 576f, RES.equip_boost_header, RES.equip_boost_header.length());
    }

    @Override
    public void notifyShow(boolean isBackPressed, Callback<Void> backCallback)
    {
        super.notifyShow(isBackPressed, backCallback);
        FocusManager fManager;
        ItemData[] items;
        int i;

        // The focus manager is looked up by this scene's id, so focus changes apply to this
        // popup's controller map.
        fManager = ControllerMapManager.getInstance().getMap(getSceneId());
        items = GameData.getInstance().getItemBag().getSlots();

        // Focus the first empty slot, or the first slot when all are filled.
        for (i = 0; i < slots.length; ++i)
        {
            if (items[i] == null)
            {
                fManager.focusObject(slots[i]);
                break;
            }
        }

        // The loop ran to the end without a break, so every slot is occupied and focus falls back
        // to the first one.
        if (i >= slots.length)
        {
            fManager.focusObject(slots[0]);
        }
    }

    @Override
    public void onPressed(PressableSprite pButton)
    {
        // Presses are ignored while any entity modifier is still attached to dismissButton.
        if (dismissButton.getEntityModifierCount() > 0)
        {
            return;
        }

        if (pButton == dismissButton)
        {
            back();
        }
        else if (pButton == okayButton)
        {
            // With nothing chosen, okay behaves like cancel; setItem and the minus handler keep
            // okay disabled in that state, and this guard covers it anyway.
            if (this.selectedIndex < 0)
            {
                back();
                return;
            }

            ItemData selected;
            QuickSlots itemBag;

            itemBag = GameData.getInstance().getItemBag();
            // The slot's previous occupant is read before equipItem, so its shop card can be
            // refreshed after the boost takes its place.
            selected = itemBag.getSlots()[this.selectedIndex];

            itemBag.equipItem(this.boostItem.getItemId(), this.selectedIndex);

            ((ShopBoostsScene) SceneManager.getSceneByClass(ShopBoostsScene.class)).resetCardForItem(this.boostItem);

            if (selected != null)
            {
                ((ShopBoostsScene) SceneManager.getSceneByClass(ShopBoostsScene.class)).resetCardForItem(selected);
            }

            // This calls super.back directly, skipping this class's back, which would refuse while
            // dismissButton is disabled.
            super.back();
        }
    }

    @Override
    public void onPause()
    {
        // Pausing re-shows cancel and okay and re-enables cancel; okay keeps whatever enabled
        // state the selection gave it.
        super.onPause();
        dismissButton.setVisible(true);
        dismissButton.setEnabled(true);
        okayButton.setVisible(true);
    }

    @Override
    public void onResume()
    {
        // Resuming hides both buttons and disables cancel, which also makes this class's back do
        // nothing.
        super.onResume();
        dismissButton.setVisible(false);
        dismissButton.setEnabled(false);
        okayButton.setVisible(false);
    }

    @Override
    protected void initContent()
    {
        dismissButton = EntityHelper.createImageButtonShort("b_cancel.png", "b_cancel_hold.png", panel, this, this);
        // Cancel sits left of centre with a 6*SCALE_FACTOR gap, and its vertical centre is
        // 30*SCALE_FACTOR above the panel bottom.
        dismissButton.setPosition(panel.getWidth() / 2f - dismissButton.getWidth() - 6 * RGame.SCALE_FACTOR, panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

        okayButton = setConfirmButton(
                EntityHelper.createImageButton("b_okay.png", "b_okay_hold.png", "b_okay_disable.png",
                        panel, this, this));
        // Okay mirrors cancel, starting 6*SCALE_FACTOR right of centre on the same row.
        okayButton.setPosition(panel.getWidth() / 2f + 6 * RGame.SCALE_FACTOR, panel.getHeight() - 30 * RGame.SCALE_FACTOR - okayButton.getHeight() * 0.5f);

        Text guideText = EntityHelper.createTextAutoSize(RES.equip_boost_guide, FontManager.getFont("font50.fnt"));
        guideText.setPosition(panel.getWidth() / 2f - guideText.getWidth() / 2f, 65 * RGame.SCALE_FACTOR);
        guideText.setColor(Color.BLACK);
        contentGroup.attachChild(guideText);

        // The slots are spaced width + 36*SCALE_FACTOR apart, so three slots and two 36 gaps span
        // 3*width + 72. For example, with scale 1, width 100 and panel 576: totalW = 372 and x0 =
        // 288 - 186 = 102. Slots then sit at 102, 238 and 374, leaving a 102 margin on each side.
        float gap = 72 * RGame.SCALE_FACTOR;
        float width = TextureCache.getRegion("basic_frame_3.png").getWidth();
        float x0 = panel.getWidth() / 2f;
        float totalW = width * 3 + gap;
        x0 = x0 - totalW / 2f;

        slots = new ItemSlot[3];

        for (int i = 0; i < slots.length; ++i)
        {
            slots[i] = new ItemSlot(i);
            slots[i].setPressedRegion(EntityHelper.loadRegion("basic_frame_hl.png"));
            // Each slot is vertically centred on y = 170*SCALE_FACTOR.
            slots[i].setPosition(x0 + i * (width + 36 * RGame.SCALE_FACTOR), 170 * RGame.SCALE_FACTOR - slots[i].getHeight() * 0.5f);

            contentGroup.attachChild(slots[i]);
        }

        // Both buttons start hidden and disabled; onPause later reveals them.
        dismissButton.setVisible(false);
        dismissButton.setEnabled(false);
        okayButton.setVisible(false);
        okayButton.setEnabled(false);
    }

    @Override
    public void back()
    {
        // Back requests, including ones from the scene stack, are dropped while cancel is
        // disabled.
        if (dismissButton.isEnabled())
            super.back();

    }

    /**
     * setItem needs slots and okayButton from initContent. It returns this so a caller can chain
     * it after fetching the scene.
     */
    public EquipBoostScene setItem(ItemData item)
    {
        this.boostItem = item;
        this.selectedIndex = -1;

        ItemData[] items = GameData.getInstance().getItemBag().getSlots();

        for (int i = 0; i < slots.length; ++i)
        {
            ItemData data = items[i];

            if (data != null)
            {
                slots[i].showItem(data);
            }
            else
            {
                slots[i].showEmptySlot();
            }
        }
        // Okay stays disabled until a plus button on some slot picks a target.
        okayButton.setEnabled(false);
        return this;
    }

    @Override
    public FocusManager getFocusManager()
    {
        // The three slots are inserted as a new first group of section 0, ahead of any targets the
        // base focus manager already holds.
        FocusManager fMan = super.getFocusManager();
        fMan.getSection(0).insertGroup(0, MappingList.create().addItem(FocusTarget.createFocus(slots[0]))
                .addItem(FocusTarget.createFocus(slots[1]))
                .addItem(FocusTarget.createFocus(slots[2])));

        return fMan;
    }

    /**
     * Each slot is a frame sprite holding an icon, a quantity badge and three buttons stacked in
     * one spot. Exactly one button is visible per state: plus for an occupied unchosen slot, minus
     * for the chosen slot, and the empty plus for an empty slot. Presses and scaling on the frame
     * are forwarded to whichever button is visible.
     */
    public class ItemSlot extends PressableSprite
    {
        private RegionSprite icon;
        private UncoloredSprite quantityFrame;
        private Text quantityText;
        private StateButton increaseButton;
        private StateButton decreaseButton;
        private StateButton emptyAddButton;
        private int index;

        public ItemSlot(int index)
        {
            super(0, 0, TextureCache.getRegion("basic_frame_3.png"), RGame.vbo);

            // A pressed scale of 1 keeps the frame still; press feedback is forwarded to the
            // visible button instead.
            this.pressedScale = 1.0f;
            this.index = index;

            this.icon = new RegionSprite(TextureCache.getRegion("i_b_0.png"), RGame.vbo);
            this.attachChild(icon);

            this.quantityFrame = new UncoloredSprite(-3 * RGame.SCALE_FACTOR, -3 * RGame.SCALE_FACTOR,
                    TextureCache.getRegion("quantity_frame.png"), RGame.vbo);
            this.attachChild(this.quantityFrame);

            // The placeholder text is replaced by showItem and showSelectedItem before a quantity
            // is ever displayed.
            quantityText = EntityHelper.createText("x10", 5, FontManager.getFont("font50.fnt"));
            quantityText.setColor(Color.BLACK);
            this.quantityFrame.attachChild(quantityText);

            // The slot registers itself with the enclosing scene's touch areas so that frame
            // presses reach the listener below.
            EquipBoostScene.this.registerTouchArea(this);

            setListener(new PressListener()
            {

                @Override
                public void onPressed(PressableSprite p)
                {
                    // A tap anywhere on the frame is routed to the visible button's title, so the
                    // frame acts like that button.
                    if (increaseButton.isVisible())
                    {
                        increaseButton.getTitleText().onPressed(p);
                    }
                    else if (decreaseButton.isVisible())
                    {
                        decreaseButton.getTitleText().onPressed(p);
                    }
                    else if (emptyAddButton.isVisible())
                    {
                        emptyAddButton.getTitleText().onPressed(p);
                    }
                }
            });

            increaseButton = EntityHelper.createImageButtonShort("b_plus.png", "b_plus_hold.png", this, EquipBoostScene.this, new PressListener()
            {

                @Override
                public void onPressed(PressableSprite p)
                {
                    // Any previously chosen slot is first restored from the bag, then this slot
                    // becomes the choice and previews boostItem. For example, with slot 0 chosen,
                    // pressing plus on slot 2 reverts slot 0 to its bag item, sets selectedIndex
                    // to 2 and shows the boost with a minus on slot 2.
                    okayButton.setEnabled(true);
                    ItemData selected;

                    if (selectedIndex != -1)
                    {
                        selected = GameData.getInstance().getItemBag().getSlots()[selectedIndex];

                        if (selected == null)
                        {
                            slots[selectedIndex].showEmptySlot();
                        }
                        else
                        {
                            slots[selectedIndex].showItem(selected);
                        }
                    }

                    selectedIndex = ItemSlot.this.index;

                    ItemSlot.this.showSelectedItem(boostItem);
                }
            });

            decreaseButton = EntityHelper.createImageButtonShort("b_minus.png", "b_minus_hold.png", this, EquipBoostScene.this, new PressListener()
            {

                @Override
                public void onPressed(PressableSprite p)
                {
                    // Minus cancels the choice, disables okay and redraws this slot from the bag,
                    // showing either its own item or the empty state.
                    selectedIndex = -1;
                    okayButton.setEnabled(false);

                    ItemData selected = GameData.getInstance().getItemBag().getSlots()[ItemSlot.this.index];

                    if (selected == null)
                    {
                        ItemSlot.this.showEmptySlot();
                    }
                    else
                    {
                        ItemSlot.this.showItem(selected);
                    }
                }
            });

            emptyAddButton = EntityHelper.createImageButtonShort("b_plus.png", "b_plus_hold.png", this, EquipBoostScene.this, new PressListener()
            {

                @Override
                public void onPressed(PressableSprite p)
                {
                    // The empty-slot plus follows the same steps as the occupied-slot plus:
                    // restore the old choice, select this slot and preview the boost.
                    okayButton.setEnabled(true);
                    ItemData selected;

                    if (selectedIndex != -1)
                    {
                        selected = GameData.getInstance().getItemBag().getSlots()[selectedIndex];

                        if (selected == null)
                        {
                            slots[selectedIndex].showEmptySlot();
                        }
                        else
                        {
                            slots[selectedIndex].showItem(selected);
                        }
                    }

                    selectedIndex = ItemSlot.this.index;

                    ItemSlot.this.showSelectedItem(boostItem);

                }
            });

            increaseButton.setPosition(this.getWidth() - increaseButton.getWidth() - RGame.SCALE_FACTOR * 7.5f,
                    this.getHeight() - increaseButton.getHeight() - RGame.SCALE_FACTOR * 7.5f);
            // All three buttons share one position, because the show methods keep only one of them
            // visible.
            emptyAddButton.setPosition(increaseButton);
            decreaseButton.setPosition(increaseButton);
        }

        @Override
        public void setAlpha(float alpha)
        {
        }

        @Override
        public void applyPressedScale()
        {
            // The null check skips forwarding until the constructor has assigned increaseButton.
            if (increaseButton == null)
            {
                return;
            }

            if (increaseButton.isVisible())
            {
                increaseButton.applyPressedScale();
            }
            else if (decreaseButton.isVisible())
            {
                decreaseButton.applyPressedScale();
            }
            else if (emptyAddButton.isVisible())
            {
                emptyAddButton.applyPressedScale();
            }
        }

        @Override
        public void applyNormalScale()
        {
            if (increaseButton == null)
            {
                return;
            }

            if (increaseButton.isVisible())
            {
                increaseButton.applyNormalScale();
            }
            else if (decreaseButton.isVisible())
            {
                decreaseButton.applyNormalScale();
            }
            else if (emptyAddButton.isVisible())
            {
                emptyAddButton.applyNormalScale();
            }
        }

        public void showItem(ItemData item)
        {
            icon.setTextureRegion(TextureCache.getRegion("i_b_" + item.getItemId() + ".png"));
            icon.setVisible(true);
            MiscUtils.centerShape(icon, getWidth(), getHeight());

            // getBackOff supplies the badge count, capped at 99, so a value of 150 displays as
            // "99".
            int quantity = item.getBackOff();

            if (quantity > 99)
            {
                quantity = 99;
            }

            quantityText.setText(String.valueOf(quantity));
            MiscUtils.centerShape(quantityText, quantityFrame.getWidth(), quantityFrame.getHeight() - 3 * RGame.SCALE_FACTOR);

            quantityFrame.setVisible(true);

            increaseButton.setVisible(true);
            decreaseButton.setVisible(false);
            emptyAddButton.setVisible(false);
            // The frame texture marks the state: basic_frame_2 for occupied, basic_frame_3 for
            // chosen and basic_frame_4 for empty.
            this.setTextureRegion(TextureCache.getRegion("basic_frame_2.png"));
        }

        /**
         * This mirrors showItem but shows the given item's icon and count with the minus button
         * and the chosen frame; callers pass boostItem.
         */
        public void showSelectedItem(ItemData item)
        {
            icon.setTextureRegion(TextureCache.getRegion("i_b_" + item.getItemId() + ".png"));
            icon.setVisible(true);
            MiscUtils.centerShape(icon, getWidth(), getHeight());

            int quantity = item.getBackOff();

            if (quantity > 99)
            {
                quantity = 99;
            }

            quantityText.setText(String.valueOf(quantity));
            MiscUtils.centerShape(quantityText, quantityFrame.getWidth(), quantityFrame.getHeight() - 3 * RGame.SCALE_FACTOR);

            quantityFrame.setVisible(true);

            increaseButton.setVisible(false);
            emptyAddButton.setVisible(false);
            decreaseButton.setVisible(true);

            this.setTextureRegion(TextureCache.getRegion("basic_frame_3.png"));
        }

        /**
         * Hiding the icon and badge leaves only the empty plus button on the empty frame.
         */
        public void showEmptySlot()
        {
            quantityFrame.setVisible(false);
            decreaseButton.setVisible(false);
            increaseButton.setVisible(false);
            icon.setVisible(false);
            emptyAddButton.setVisible(true);
            this.setTextureRegion(TextureCache.getRegion("basic_frame_4.png"));
        }

    }

}

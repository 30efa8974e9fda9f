/*
 * An ItemSelector whose own alpha is zero and which ignores bindQuest, used as a blank row; its
 * top and bottom lines show unless the constructor is told otherwise.
 */
package com.zensarel.game.zombieage3.card.card;

public class EmptyCard extends com.zensarel.game.zombieage3.card.ItemSelector {

    public EmptyCard(float pWidth, float pHeight) {
        this(pWidth, pHeight, true);
    }

    @Override
    public void bindQuest(Object pQuest) {

    }

    public EmptyCard(float pWidth, float pHeight, boolean isDrawLine) {
        super(pWidth, pHeight);
        setAlpha(0f);

        bottomLine.setVisible(isDrawLine);
        topLine.setVisible(isDrawLine);
    }
}

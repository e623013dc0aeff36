/*
 * Pairs a list position with the Poetry at that position. Both are fixed at construction, since
 * there are no setters, so one object says which item changed and its data.
 */
package com.torbelia.poetry.util;

import com.torbelia.poetry.model.Poetry;

public class PoetryUpdateEvent {

    private int position;
    private Poetry poetry;

    public PoetryUpdateEvent(int position, Poetry poetry) {
        this.position = position;
        this.poetry = poetry;
    }

    public int getPosition() {
        return position;
    }

    public Poetry getPoetry() {
        return poetry;
    }
}

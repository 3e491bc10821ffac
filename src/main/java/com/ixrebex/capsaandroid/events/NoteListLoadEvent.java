/*
 * Carries an item count, fixed at construction and read through getItemsNumber.
 */
package com.ixrebex.capsaandroid.events;

public class NoteListLoadEvent {
    private int itemsNumber;

    public NoteListLoadEvent(int items)
    {
        this.itemsNumber = items;
    }

    public int getItemsNumber() {
        return itemsNumber;
    }
}

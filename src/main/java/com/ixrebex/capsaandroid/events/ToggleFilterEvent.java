/*
 * Carries an int type and a long duration, both set by the constructor.
 */
package com.ixrebex.capsaandroid.events;

public class ToggleFilterEvent {
    private int type;
    private long duration;

    public ToggleFilterEvent(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    public int getType() {
        return type;
    }
}

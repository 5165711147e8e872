/*
 * Value object for one gesture, made by the constructor that matches its type: a magnitude for
 * pinch, position and finger for swipe, finger and tap count for tap. Fields a constructor does
 * not set keep their default of 0. toString formats only the fields that matter for the event's
 * type.
 */
package com.zennolor.pavc.viera.utility;

public final class GestureEvent {
    private GestureType type;
    private float x;
    private float y;
    private float value;
    private int finger;
    private int count;

    /**
     * Sets only the magnitude, which toString prints for PINCH.
     */
    public GestureEvent(GestureType type, float value) {
        super();
        this.type = type;
        this.value = value;
    }

    /**
     * Sets only position and finger, which toString prints for SWIPE.
     */
    public GestureEvent(GestureType type, float x, float y, int finger) {
        super();
        this.type = type;
        this.x = x;
        this.y = y;
        this.finger = finger;
    }

    /**
     * Sets only finger and count, which toString prints for TAP.
     */
    public GestureEvent(GestureType type, int finger, int count) {
        super();
        this.type = type;
        this.finger = finger;
        this.count = count;
    }

    public final GestureType getType() {
        return this.type;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getFinger() {
        return this.finger;
    }

    public final float getValue() {
        return this.value;
    }

    public final float getX() {
        return this.x;
    }

    public final float getY() {
        return this.y;
    }

    @Override
    public final String toString() {
        String text;
        // A null type makes this enum switch throw a NullPointerException.
        switch(this.type) {
            case SWIPE: {
                text = String.valueOf(this.type.name()) + String.format(" : finger=%d, x=%f, y=%f", Integer.valueOf(this.finger), Float.valueOf(this.x), Float.valueOf(this.y));
                break;
            }
            case TAP: {
                text = String.valueOf(this.type.name()) + String.format(" : finger=%d, count=%d", Integer.valueOf(this.finger), Integer.valueOf(this.count));
                break;
            }
            case PINCH: {
                text = String.valueOf(this.type.name()) + String.format(" : v=%f", Float.valueOf(this.value));
                break;
            }
            default: {
                // NONE prints just "NONE", with no field values.
                text = "NONE";
                break;
            }
        }

        return text;
    }
}

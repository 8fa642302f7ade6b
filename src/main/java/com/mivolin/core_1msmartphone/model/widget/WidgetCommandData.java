/*
 * Holds one widget command: widget id, target entity key, command key, an int value and a time
 * stamp. All fields are mutable through setters. createEmpty builds a sentinel whose keys are
 * empty strings and whose id, value and time are the undefined markers, and isEmpty recognises it
 * by the keys alone.
 */
package com.mivolin.core_1msmartphone.model.widget;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so default Java serialization covers the whole state.
 */
public class WidgetCommandData implements Serializable {

    private static final String COMMAND_KEY_EMPTY = "";
    private static final String ENTITY_KEY_EMPTY = "";
    private static final int WIDGET_ID_UNDEFINED = -1;
    private static final long TIME_UNDEFINED = 0;

    private int    mWidgetId;
    private String mEntityKey;
    private String mCommandKey;
    private long   mTime;
    private int mValue;

    /**
     * The parameter order puts value before time, unlike the field order.
     */
    public WidgetCommandData(int widgetId, @NonNull String entityKey, @NonNull String commandKey, int value, long time) {
        mWidgetId = widgetId;
        mEntityKey = entityKey;
        mCommandKey = commandKey;
        mTime = time;
        mValue = value;
    }

    public String getEntityKey() {
        return mEntityKey;
    }

    public void setEntityKey(String entityKey) {
        this.mEntityKey = entityKey;
    }

    public String getCommandKey() {
        return mCommandKey;
    }

    public void setCommandKey(String commandKey) {
        this.mCommandKey = commandKey;
    }

    public static WidgetCommandData createEmpty() {
        WidgetCommandData commandData = new WidgetCommandData(WIDGET_ID_UNDEFINED, ENTITY_KEY_EMPTY, COMMAND_KEY_EMPTY, WidgetConstants.VALUE_UNDEFINED, TIME_UNDEFINED);
        return commandData;
    }

    /**
     * Only the two keys are compared, so an instance with empty keys counts as empty whatever its
     * id, value or time; both keys must be non-null here, since equals is called on them.
     */
    public boolean isEmpty() {
        return mEntityKey.equals(ENTITY_KEY_EMPTY) && mCommandKey.equals(COMMAND_KEY_EMPTY);
    }

    /**
     * mValue is not included in this text.
     */
    @Override
    public String toString() {
        return "[" +
                "widgetId = " + mWidgetId +
                ", mEntityKey=" + mEntityKey + ", mCommandKey=" + mCommandKey +
                ", time=" + mTime + "]";
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public int getWidgetId() {
        return mWidgetId;
    }

    public void setWidgetId(int widgetId) {
        this.mWidgetId = widgetId;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        this.mValue = value;
    }
}

/*
 * Holds one selectable value of a controller channel: its position in the order values are
 * considered, the tag shown to the user and the value string. Equality and hashing use all three
 * fields, so instances can be compared field by field or used as hash keys. Because it is
 * Serializable, all three fields travel with it.
 */
package com.mivolin.imcontrollers.model.channels.allowable_values;

import java.io.Serializable;

public class ChannelAllowableValue implements Serializable {

    /**
     * Позиция в порядке рассмотрения возможных значений
     */
    public int position;
    /**
     * Тэг значения, который будет пользователю отображаться на экране
     */
    public String tag;
    /**
     * Значение в контроллере должно иметь два символа, что из себя представляет байт (16 формат)
     */
    public String valueStr;

    public ChannelAllowableValue(int position, String tag, String valueStr) {
        this.position = position;
        this.tag = tag;
        this.valueStr = valueStr;
    }

    @Override
    public int hashCode() {
        // Folds every char of tag, then every char of valueStr, then position into a hash that
        // starts at 17 and multiplies by 31 at each step, so it agrees with equals. Int overflow
        // simply wraps, and a null tag or valueStr throws NullPointerException.
        int result = 17;

        int n = this.tag.length();
        char[] cc = new char[n];
        this.tag.getChars(0, n, cc, 0);
        for(int i = 0; i < cc.length; i++) {
            int c = cc[i];
            result = 31 * result + c;
        }

        n = this.valueStr.length();
        cc = new char[n];
        this.valueStr.getChars(0, this.valueStr.length(), cc, 0);
        for(int i = 0; i < cc.length; i++) {
            int c = cc[i];
            result = 31 * result + c;
        }

        result = 31 * result + this.position;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (!(obj instanceof ChannelAllowableValue)) {
            return false;
        }
        // Any subclass instance passes the instanceof check above. The two objects are then equal
        // only if position, tag and valueStr all match, with position checked first.
        ChannelAllowableValue another = (ChannelAllowableValue) obj;
        return isEqual(this, another);
    }

    private static boolean isEqual(ChannelAllowableValue value1, ChannelAllowableValue value2) {
        if (value1 == null || value2 == null) {
            return false;
        }

        return value1.position == value2.position &&
            value1.tag.equals(value2.tag) &&
            value1.valueStr.equals(value2.valueStr);
    }

    @Override
    public String toString() {
        return "[position=" + this.position +
            " tag=" + this.tag +
            " valueStr=" + this.valueStr + "]";
    }
}

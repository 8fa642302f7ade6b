/*
 * Holds one allowed value of a channel: its position, a tag and the value text, and can be
 * serialized. Equality and hashing both use all three fields, so two instances with the same
 * position, tag and text are interchangeable as keys in sets and maps.
 */
package com.mivolin.core_1msmartphone.model.channels.allowable_values;

import java.io.Serializable;

public class ChannelAllowableValue  implements Serializable {
    public int position;
    public String tag;
    public String valueStr;

    public ChannelAllowableValue (int position, String tag, String valueStr){
        this.position = position;
        this.tag = tag;
        this.valueStr = valueStr;
    }

    @Override
    public int hashCode(){
        // The hash starts at 17 and folds in every char of tag, then every char of valueStr, then
        // position, multiplying by 31 at each step. For example, tag "a", valueStr "b" and
        // position 1 give 17*31+97=624, then 624*31+98=19442, then 19442*31+1=602703. A null tag
        // or valueStr throws.
        int result = 17;
        char []tagArr = new char[tag.length()];
        tag.getChars (0, tag.length(), tagArr, 0);
        for ( char tmpSymb : tagArr){
            result = 31 * result + tmpSymb;
        }
        char []valueStrArr = new char[valueStr.length()];
        valueStr.getChars (0, valueStr.length(), valueStrArr, 0);
        for ( char tmpSymb : valueStrArr){
            result = 31 * result + tmpSymb;
        }
        result = 31 * result + position;
        return result;
    }

    @Override
    public boolean equals(Object obj){
        if (this == obj){
            return true;
        }
        if (obj == null){
            return false;
        }
        if (!(obj instanceof ChannelAllowableValue)){
            return false;
        }
        // The fields are public and mutable, so changing one after the object is placed in a
        // hash-based collection leaves it filed under its old hash.
        return isEqual(this, (ChannelAllowableValue)obj);
    }

    private static boolean isEqual (ChannelAllowableValue value1, ChannelAllowableValue value2){
        if (value1 == null || value2 == null){
            return false;
        }
        return value1.position == value2.position &&
                value1.tag.equals(value2.tag) &&
                value1.valueStr.equals(value2.valueStr);
    }

    @Override
    public String toString (){
        String result = "[position=" + position + " tag=" + tag + " valueStr=" + valueStr + "]";
        return result;
    }
}

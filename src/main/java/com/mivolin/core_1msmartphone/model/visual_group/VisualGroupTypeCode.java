/*
 * Integer codes behind the VisualGroupType constants.
 */
package com.mivolin.core_1msmartphone.model.visual_group;

public class VisualGroupTypeCode {
    static final int CODE_UNDEFINED = -1;
    static final int CODE_COMMON    = 0;
    static final int CODE_ALL       = 1;
}

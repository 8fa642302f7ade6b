/*
 * Numeric codes that ControllerPort's constants carry and that getTypeByCode matches on.
 */
package com.mivolin.core_1msmartphone.model.controllers.port;

class ControllerPortConstants {
    static final int CODE_UNDEFINED = 0;

    static final int CODE_GPIO0  = 1;
    static final int CODE_GPIO1  = 2;
    static final int CODE_GPIO2  = 3;
    static final int CODE_GPIO3  = 4;
    static final int CODE_GPIO4  = 5;
    static final int CODE_GPIO5  = 6;
    /**
     * Codes skip GPIO-number order: GPIO9 and GPIO10 take 12 and 13, after GPIO16's 11, so a code
     * cannot be derived from the pin number.
     */
    static final int CODE_GPIO9  = 12;
    static final int CODE_GPIO10 = 13;
    static final int CODE_GPIO12 = 7;
    static final int CODE_GPIO13 = 8;
    static final int CODE_GPIO14 = 9;
    static final int CODE_GPIO15 = 10;
    static final int CODE_GPIO16 = 11;
}

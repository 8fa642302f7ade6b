package com.mivolin.core_1msmartphone.model.http;

/**
 * The offset of 1000 is a public non-final static, so any code can reassign it at runtime.
 */
public class HttpConstants {

    //Offset applied to channels numbers
    public static int OFFSET_CHANNELS_NUMBERS = 1000;
}

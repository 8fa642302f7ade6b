/*
 * Holds one shared string constant of five spaces, named as an undefined tag.
 */
package com.mivolin.core_1msmartphone.model.controllers.speech;

public class SpeechHelper {
    public static final String TAG_UNDEFINED = "     ";
}

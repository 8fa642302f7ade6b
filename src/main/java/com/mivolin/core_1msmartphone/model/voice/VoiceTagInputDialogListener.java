/*
 * Callback that receives the voice tag text a user entered in an input dialog.
 */
package com.mivolin.core_1msmartphone.model.voice;

public interface VoiceTagInputDialogListener {
     void onVoiceTagInputted(String voiceTag);
}

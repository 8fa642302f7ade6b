/*
 * Turns a SpeechRecognizer error code into a message from string resources. Network and timeout
 * errors join a network-error text with a hint from getVocabularyError. Server and client errors
 * get either a try-again text or that same hint, depending on connectivity. A permission error has
 * its own text, and every other code gives an empty string.
 */
package com.mivolin.imcontrollers.gui.voice;

import android.content.Context;
import android.os.Build;
import android.speech.SpeechRecognizer;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.imcontrollers.R;

public class VoiceErrorUtils {
    public static String getErrorMessage(Context context, int errorCode) {
        String message;
        switch (errorCode) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            case SpeechRecognizer.ERROR_NETWORK:
                // The result reads as the network-error text, then ". ", then the hint. With a
                // connection the hint is the try-again text.
                message = context.getString(R.string.voice_tags_listening_error_network_error) + ". " +
                        getVocabularyError();
                break;
            case SpeechRecognizer.ERROR_SERVER:
            case SpeechRecognizer.ERROR_CLIENT:
                // Connectivity is checked through the application context from AppCore, while the
                // try-again text comes from the caller's context.
                message = NetworkManager.isAnyInternetAvailable(AppCore.getContext()) ? context.getString(R.string.voice_tags_listening_error_try_again) :
                        getVocabularyError();
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = context.getString(R.string.voice_tags_listening_error_permission);
                break;
            default:
                // Unhandled codes yield "" rather than null, so callers can test the result with
                // equals.
                message = "";
                break;
        }

        return message;
    }

    private static String getVocabularyError() {
        String message;
        if (NetworkManager.isAnyInternetAvailable(AppCore.getContext())) {
            message = AppCore.getContext().getResources().
                    getString(R.string.voice_tags_listening_error_try_again);
        } else {
            // With no connection, the hint is chosen by platform level. Below Jelly Bean it is the
            // offline-disable string, and from Jelly Bean on it is the try-download-offline
            // string.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                message = AppCore.getContext().getResources().
                        getString(R.string.voice_tags_listening_error_offline_disable);
            } else {
                message = AppCore.getContext().getResources().
                        getString(R.string.voice_tags_listening_error_try_download_offline);
            }
        }

        return message;
    }
}

package com.mivolin.core_1msmartphone.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class EmailHelper {

    /**
     * Opens the chooser of mail apps with a letter to the given addresses and the file attached.
     * Throws ActivityNotFoundException when no app can send it.
     */
    public static void sendEmailIntent(Activity activity, String[] emailAddress, String subject, String text, Uri attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}

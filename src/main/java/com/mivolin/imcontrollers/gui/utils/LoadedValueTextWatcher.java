package com.mivolin.imcontrollers.gui.utils;

import android.text.SpannableStringBuilder;
import android.text.TextWatcher;

/**
 * A watcher for a field that is filled with a stored value before the watcher is attached. On the
 * first change, before it is made, afterTextChanged runs on a copy of that loaded text, so a
 * watcher that rolls back to its last valid text takes the loaded value as its first target when
 * it passes the watcher's checks.
 */
public abstract class LoadedValueTextWatcher implements TextWatcher {

    private boolean loadedTextTaken = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!loadedTextTaken) {
            loadedTextTaken = true;
            afterTextChanged(new SpannableStringBuilder(s));
        }
    }
}

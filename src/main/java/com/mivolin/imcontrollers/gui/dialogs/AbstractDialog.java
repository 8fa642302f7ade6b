/*
 * Base type for the app's progress-style dialogs: a ProgressDialog that is also marked
 * Serializable, adding no behaviour beyond passing the context through.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.Serializable;

public abstract class AbstractDialog extends ProgressDialog implements Serializable {

    /**************************************** Constructors **************************************/
    public AbstractDialog(Context context) {
        super(context);
    }
    /********************************************************************************************/
}

/*
 * Progress dialog that shows a fixed message, uses determinate progress mode and cannot be
 * dismissed by tapping outside it.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.content.Context;

public class CircleServiceDialog extends AbstractDialog{

    /**************************************** Constructors **************************************/
    public CircleServiceDialog(Context context, String msg){
        super(context);

        setIndeterminate(false);
        setMessage(msg);
        setCanceledOnTouchOutside(false);
    }
    /********************************************************************************************/
}

/*
 * Shows short user messages as toasts or as info dialogs. Every toast method funnels into
 * showToastInUiThread, which posts the toast to the main looper, so callers on any thread may use
 * it. Overloads without a duration use Toast.LENGTH_LONG. The error and success dialogs go through
 * DialogFactory with a title taken from resources.
 */
package com.mivolin.imcontrollers.gui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;

public class ToastUtils
{

    private final static String TAG = "1m_cToastUtils";
    private final static String TAG_LOG = "cToastUtils ";

    private final static int TOAST_TYPE_COMMON = 0;
    private final static int TOAST_TYPE_ERROR = 1;
    private final static int TOAST_TYPE_SUCCESS = 2;

    public static void showErrToast(final Context context, final String text, int duration)
    {
        showToastInUiThread(context, text, TOAST_TYPE_ERROR, duration);
    }


    public static void showErrToast(final Context context, final String text)
    {
        showToastInUiThread(context, text, TOAST_TYPE_ERROR, Toast.LENGTH_LONG);
    }

    public static void showSuccessToast(final Context context, final String text, int duration)
    {
        showToastInUiThread(context, text, TOAST_TYPE_SUCCESS, duration);
    }

    public static void showSuccessToast(final Context context, final String text)
    {
        showToastInUiThread(context, text, TOAST_TYPE_SUCCESS, Toast.LENGTH_LONG);
    }

    public static void showToast(final Context context, final String text, int duration)
    {
        showToastInUiThread(context, text, TOAST_TYPE_COMMON, duration);
    }

    public static void showToast(final Context context, final String text)
    {
        showToastInUiThread(context, text, TOAST_TYPE_COMMON, Toast.LENGTH_LONG);
    }

    /**
     * The title comes from the AppCore context, while the dialog itself needs the caller's
     * activity.
     */
    public static void showErrDialog(final Activity activity, final String text)
    {
        final String TITLE = AppCore.getContext().getString(R.string.error);
        DialogFactory.createAndShowDialogInfo(activity, TITLE, text);
    }

    public static void showSuccessDialog(final Activity activity, final String text)
    {
        final String TITLE = AppCore.getContext().getString(R.string.but_info);
        DialogFactory.createAndShowDialogInfo(activity, TITLE, text);
    }

    /**
     * Posting to the main looper makes the call return at once, and the toast appears later.
     * Because the work runs after the call returns, failures can only be logged there, never
     * thrown back to the caller.
     */
    private static void showToastInUiThread(final Context context, final String text, final int toastType, final int duration)
    {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                Toast.makeText(context, text, duration).show();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showToastInUiThread() finish Exception = " + e);
            }
        });



    }

}

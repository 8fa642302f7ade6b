/*
 * Reflects the voice-recognition state on every placed microphone home-screen widget and forwards
 * taps on that widget to the voice control. Each public state callback asks AppWidgetManager for
 * the ids of all instances of the microphone widget class supplied by the widgets UI. It then
 * hands each id to a private setter that redraws that widget as listening, suspended or pending.
 * If the widgets UI or its widget class is missing, or the lookup throws, the id list is empty and
 * the callback changes nothing.
 */
package com.mivolin.core_1msmartphone.model.widget.widget_microphone;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.IUserNotificator;
import com.mivolin.core_1msmartphone.model.widget.IWidgetsUi;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class WidgetVoiceListener {

    /**
     * Created lazily in getInstance; the synchronized accessor makes concurrent first calls share
     * one instance.
     */
    private static WidgetVoiceListener mInstance;

    private static final String TAG = "1m_cWidgetVoiceListener";
    private static final String TAG_LOG = "cWidgetVoiceListener ";

    private WidgetVoiceListener() {

    }

    public static synchronized WidgetVoiceListener getInstance() {
        if (mInstance == null) {
            mInstance = new WidgetVoiceListener();
        }

        return mInstance;
    }

    /**
     * Only logs and delegates the tap to Control, passing true and the notificator; the widget
     * visuals change later, when the listening callbacks below are invoked.
     */
    public void onClickWidgetMicrophone(IUserNotificator iUserNotificator) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickWidgetMicrophone() ");

        //нажатие на кнопку распознавания голоса
        Control.getInstance().toggleVoiceControlState(true, iUserNotificator);
    }

    /**
     * Redraws every placed microphone widget in the listening state; with no widgets on the home
     * screen the loop runs zero times.
     */
    public void onStartListening() {
        int[] widgetIds = getIdsOfWidgetsMicrophone();

        for (int widgetId : widgetIds) {
            setUpdatingStateForWidget(widgetId);
        }
    }

    /**
     * The widgets UI is fetched again for each id, so if it has become null the widget is skipped
     * silently; an id of -1 is also skipped.
     */
    private static void setUpdatingStateForWidget(int widgetId) {
        IWidgetsUi widgetsUi = Control.getInstance().getWidgetsUi();
        if (widgetsUi == null) {
            return ;
        }

        if (widgetId != -1) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppCore.getContext());

            widgetsUi.widgetMicrophone_setListeningState(AppCore.getContext(), appWidgetManager, widgetId);
        }
    }

    /**
     * Same pattern as onStartListening, but each widget is drawn in the suspended state.
     */
    public void onSuspendListening() {
        int[] widgetIds = getIdsOfWidgetsMicrophone();

        for (int widgetId : widgetIds) {
            setSuspendStateForWidget(widgetId);
        }
    }

    private static void setSuspendStateForWidget(int widgetId) {
        IWidgetsUi widgetsUi = Control.getInstance().getWidgetsUi();
        if (widgetsUi == null) {
            return ;
        }

        if (widgetId != -1) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppCore.getContext());

            widgetsUi.widgetMicrophone_setSuspendState(AppCore.getContext(), appWidgetManager, widgetId);
        }
    }

    /**
     * Same pattern again, leaving each widget in the pending state once listening stops.
     */
    public void onStopListening() {
        int[] widgetIds = getIdsOfWidgetsMicrophone();

        for (int widgetId : widgetIds) {
            setPendingStateForWidget(widgetId);
        }
    }

    private static void setPendingStateForWidget(int widgetId) {
        IWidgetsUi widgetsUi = Control.getInstance().getWidgetsUi();
        if (widgetsUi == null) {
            return ;
        }

        if (widgetId != -1) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppCore.getContext());

            widgetsUi.widgetMicrophone_setPendingState(AppCore.getContext(), appWidgetManager, widgetId);
        }
    }



    //------------------------------------------------------- Private Methods



    private int[] getIdsOfWidgetsMicrophone() {
        // Every failure path returns an empty array rather than null, so the callers' for-each
        // loops stay valid.
        try {
            IWidgetsUi widgetsUi = Control.getInstance().getWidgetsUi();
            if (widgetsUi == null) {
                return new int[]{};
            }

            Class classWidgetMicrophone = widgetsUi.getClassWidgetMicrophone();
            if (classWidgetMicrophone == null) {
                return new int[]{};
            }

            // The provider is identified by the app context plus the widget class from the UI, and
            // AppWidgetManager returns the ids of all placed instances of that provider.
            ComponentName componentName = new ComponentName(AppCore.getContext(), classWidgetMicrophone);

            int[] ids = AppWidgetManager.getInstance(AppCore.getContext()).getAppWidgetIds(componentName);
            return ids;

        } catch (Exception e) {
            // Any exception is logged and collapsed into an empty array, so a failed lookup simply
            // updates no widgets.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIdsOfWidgetsMicrophone() Exception = " + e);
            return new int[]{};
        }
    }

}

/*
 * Drives one statistics request for a controller. getStatistics stores the model listener and sets
 * the work flag. If the controller is inactive, the user is told; otherwise the model is asked, on
 * a daemon thread, to fetch statistics with this singleton as the callback. Packet progress is
 * forwarded to Control. On success, the raw bytes are unpacked for the controller and shown; on a
 * parse or fetch failure, Control is notified. Callbacks are ignored once stopWork clears the
 * flag, which a shown result or a fetch failure also does.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics;

import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsingException;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;

public class StatisticsManager implements IStatisticsGetCallback {
    private final static String TAG = "1m_cStatisticsManager";
    private static final String TAG_LOG = "cStatisticsManager ";

    private static StatisticsManager mInstance;
    private ModelListener mModel;
    /**
     * Gate for every callback; false means results from a fetch still running are dropped.
     */
    private boolean mNeedWork;

    public static synchronized StatisticsManager getInstance() {
        if (mInstance == null)
            mInstance = new StatisticsManager();

        return mInstance;
    }

    private StatisticsManager() {
    }

    /**
     * After this, later callbacks from a fetch already under way do nothing.
     */
    public void stopWork() {
        mNeedWork = false;
        mModel = null;
    }

    public void getStatistics(final ControllerIdentifier controllerIdentifier, ModelListener model) {
        // Set before the activity check, so for an inactive controller the flag stays set until
        // stopWork.
        mNeedWork = true;
        mModel = model;

        final boolean controllerActive = ControllersManager.getInstance().isControllerActive(controllerIdentifier);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getStatistics() controllerIdentifier = " + controllerIdentifier
                + ", controllerActive = " + controllerActive);
        if (controllerActive)
            startGetStatistics(controllerIdentifier);
        else
            Control.getInstance().notifyUserControllerNotActive(controllerIdentifier);
    }

    private void startGetStatistics(final ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startGetStatistics() controllerIdentifier = " + controllerIdentifier);

        Control.getInstance().onStartGetGetStatistics();
        // Copied into a local so that a stopWork made while the thread starts cannot null the
        // listener it uses.
        final ModelListener model = mModel;
        new DaemonThread(new Runnable() {

            @Override
            public void run() {
                // Passes the singleton as the callback, so results come back through the methods
                // below.
                model.getStatistics(controllerIdentifier, mInstance);
            }
        }).start();
    }

    @Override
    public void onReceiveStatisticsPacket(int currentPacket, int maxPacketsCount) {
        if (!mNeedWork) return;

        Control.getInstance().onReceiveStatisticsPacket(currentPacket, maxPacketsCount);
    }

    @Override
    public void onStatisticsGotSuccess(ControllerIdentifier controllerIdentifier, ArrayList<byte[]> statisticsBytesData) {
        // Logs before the flag check, so the log also records results that arrive after stopWork.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStatisticsGotSuccess() controllerIdentifier = " + controllerIdentifier
                + ", statisticsData.size = " + statisticsBytesData.size());

        if (!mNeedWork) return;

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        // An unknown controller ends the handling here, without a stop notice to Control and with
        // the flag left set.
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStatisticsGotSuccess() RETURN, controller == null"
                    + ", controllerIdentifier = " + controllerIdentifier);
            return;
        }

        StatisticsDataModel statisticsDataModel;
        try {
            statisticsDataModel = StatisticsUnpacker.unpack(controller, statisticsBytesData);
        } catch (StatisticsParsingException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStatisticsGotSuccess() StatisticsParsingException = " + e);

            // The stop notice is sent first; the user notice follows only while work is still
            // flagged, and the flag is left set.
            Control.getInstance().onStopGetStatistics();
            handleStatisticsParsingException(controllerIdentifier);
            return;
        }
        Control.getInstance().onStopGetStatistics();
        Control.getInstance().showStatistics(controller.getSystemKey(), statisticsDataModel);

        // Cleared only after the result has been shown, so callbacks arriving later are ignored.
        stopWork();
    }

    private void handleStatisticsParsingException(ControllerIdentifier controllerIdentifier) {
        if (!mNeedWork) return;

        Control.getInstance().notifyUserStatisticsParsingFailed(controllerIdentifier);
    }

    @Override
    public void onStatisticsGotFailed(ControllerIdentifier controllerIdentifier) {
        // Control hears of the failure only while work is flagged; the flag is then cleared.
        if (!mNeedWork) return;

        Control.getInstance().onStatisticsGotFailed(controllerIdentifier);

        stopWork();
    }
}

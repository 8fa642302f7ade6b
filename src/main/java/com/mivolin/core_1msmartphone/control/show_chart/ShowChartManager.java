/*
 * Fetches a controller's statistics, unpacks them and hands the charts to Control, reporting
 * progress and failures along the way. showChartsFromUi checks that the controller is active, then
 * getStatisticsForChart starts ControllersManager.getStatistics on a DaemonThread with this
 * singleton as the callback. Results come back through the IStatisticsGetCallback methods, which
 * do nothing unless mNeedWork is set. stopWork clears that flag, so it works as a cancel for a
 * fetch already running.
 */
package com.mivolin.core_1msmartphone.control.show_chart;

import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.statistics.IStatisticsGetCallback;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsUnpacker;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsingException;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;

public class ShowChartManager implements IStatisticsGetCallback {

    private static final String TAG = "1m_cShowChartManager";
    private static final String TAG_LOG = "cShowChartManager ";

    /**
     * getStatistics receives mInstance as its callback, so every callback reaches this single
     * instance.
     */
    private static ShowChartManager mInstance;
    
    public static synchronized ShowChartManager getInstance(){
        if(mInstance == null){
            mInstance = new ShowChartManager();
        }
		
        return mInstance;
    }
    
    // true -> продолжить работу, false -> прервать работу
    private boolean mNeedWork;
    
    private ShowChartManager(){}
    
    /**
     * An inactive controller is reported to Control and nothing is fetched, so no callbacks
     * follow.
     */
    public void showChartsFromUi(final ControllerIdentifier controllerIdentifier){
        boolean isControllerActive = ControllersManager.getInstance().isControllerActive(controllerIdentifier);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"showChartsFromUi() controllerIdentifier = " + controllerIdentifier + ", controllerActive = " + isControllerActive);
        
        if (!isControllerActive) {
            Control.getInstance().notifyUserControllerNotActive(controllerIdentifier);      
            return;
        }

        getStatisticsForChart(controllerIdentifier);
    }
    
    /**
     * Only clears the flag; the running getStatistics keeps going, but its later callbacks are
     * ignored.
     */
    public void stopWork(){
        mNeedWork = false;
    }
    
    private void getStatisticsForChart(final ControllerIdentifier controllerIdentifier){
        // Set before Control is notified and before the thread starts, so callbacks that arrive
        // right away are not dropped.
        mNeedWork = true;
        Control.getInstance().onStartGetGetStatisticsForCharts();
        
        DaemonThread thread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                ControllersManager.getInstance().getStatistics(controllerIdentifier, mInstance);
            }
        });
        
        thread.start();
    }

    private void onFailGetCharts_NotConnectedHomeNetwork(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onFailGetCharts_NotConnectedHomeNetwork() ");

        // Control receives the controller's alias looked up here, not the identifier.
        String controllerAlias = ControllersManager.getInstance().getControllerAlias(controllerIdentifier);
        Control.getInstance().onFailGetCharts_NotConnectedHomeNetwork(controllerAlias);
    }

    @Override
    public void onReceiveStatisticsPacket(final int gettedPacketsCount, int needSendPacketsCount) {
        if (!mNeedWork) {
            return;
        }
        
        // Progress is forwarded as counts, for example 3 received of 10 packets.
        Control.getInstance().onReceiveStatisticsPacket(gettedPacketsCount, needSendPacketsCount);
    }

    @Override
    public void onStatisticsGotFailed(ControllerIdentifier controllerIdentifier) {
        if (!mNeedWork) {
            return;
        }
        
        // Failure is reported once; stopWork then turns later callbacks for this fetch into
        // no-ops.
        Control.getInstance().onStatisticsGotFailed(controllerIdentifier);
        stopWork();
    }

    @Override
    public void onStatisticsGotSuccess(ControllerIdentifier controllerIdentifier, ArrayList<byte[]> statisticsData) {
        if (!mNeedWork) {
            return;
        }
        
        Control.getInstance().onStopGetStatistics();
        
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onStatisticsGotSuccess() controllerIdentifier = " + controllerIdentifier + ", statisticsData.size = " + statisticsData.size());
        
        // Checked again after onStopGetStatistics, so a stopWork made during that call stops the
        // charts from being shown.
        if (!mNeedWork) {
            return;
        }
        
        // The controller is looked up again because unpacking needs it; if none is found, nothing
        // is shown.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onStatisticsGotSuccess() RETURN, controller == null, controllerIdentifier = " + controllerIdentifier);
            return;
        }
        
        StatisticsDataModel statisticsDataModel;
        try {
            // A parse failure is logged and reported to the user through Control instead of being
            // thrown on.
            statisticsDataModel = StatisticsUnpacker.unpack(controller, statisticsData);
        } catch (StatisticsParsingException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onStatisticsGotSuccess() StatisticsParsingException = " + e);
            handleStatisticsParsingException(controllerIdentifier);
            return;
        }
        
        showCharts(controller, statisticsDataModel);
        
        stopWork();
    }
    
    private void handleStatisticsParsingException(ControllerIdentifier controllerIdentifier){
        if (!mNeedWork) {
            return;
        }
        
        Control.getInstance().notifyUserStatisticsParsingFailed(controllerIdentifier);
    }
        
    private void showCharts(Controller controller, StatisticsDataModel statisticsDataModel) {
        
        // The controller's helper picks the channel that the charts open on.
        int defaultChartChannelNumber = controller.getHelper().getChannelNumberForDefaultChart();
        Control.getInstance().showCharts(controller, statisticsDataModel, defaultChartChannelNumber);   
    }
}

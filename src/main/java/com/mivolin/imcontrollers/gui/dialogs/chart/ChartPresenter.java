/*
 * Drives the chart dialog as one shared presenter: setData checks the statistics model and its
 * controller, builds titled entity keys from the newest data block, then either asks the attached
 * view for a selection list or goes straight to a chart for one channel. A selection from the
 * view, or a channel number, becomes a set of ChartEntityKey values that ChartDataMapper turns
 * into chart data on a daemon thread, with the result posted back to the main thread. mState
 * records whether the list or the chart is showing, so onBackPressed can go from the chart back to
 * the list before stopping the view. Each call into the view is wrapped so view exceptions are
 * logged instead of thrown.
 */
package com.mivolin.imcontrollers.gui.dialogs.chart;

import android.os.Handler;
import android.os.Looper;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.chart.ChartDataMapper;
import com.mivolin.core_1msmartphone.model.chart.ui.ChartEntityKey;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataBlockModel;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.ui.StatisticsDataBlockUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.ui.StatisticsDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.ui.StatisticsUiDataMapper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Held as one process-wide instance, so the view, model, controller, titles and mode bits keep
 * their values between dialogs until attachView, setData or clearData replaces them.
 */
public class ChartPresenter implements IChartPresenter{

    private static ChartPresenter mInstance;

    /**
     * All eight bits set; used as the mode bits of additional-parameter keys instead of a block's
     * own mode bits.
     */
    private static final byte MODE_BITS_ALL_MODES = -1;

    /**
     * Values of mState: the selection list or a chart is on screen; onBackPressed branches on
     * them.
     */
    private static final int STATE_CHANNELS_LIST= 0;
    private static final int STATE_CHART = 1;

    /**
     * Bound to the main looper so results computed on the worker thread in showChart reach the
     * view on the UI thread.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

    private ChartPresenter(){
    }

    /**
     * Creates the instance on first use; synchronized so concurrent first calls still get a single
     * object.
     */
    public static synchronized ChartPresenter getInstance(){
        if (mInstance == null) {
            mInstance = new ChartPresenter();
        }
        return mInstance;
    }

    private static final String TAG = "1m_c"+ChartPresenter.class.getSimpleName();
    private static final String TAG_LOG = "c"+ChartPresenter.class.getSimpleName()+" ";

    private IChartView mView;

    private StatisticsDataUi mDataUi;

    private int mState;

    @Override
    public void attachView(IChartView view) {
        mView = view;
    }

    @Override
    public void clearView() {
        mView = null;
    }

    private StatisticsDataModel mDataModel;

    /**
     * Set by getEntitiesTitlesByKeys from the newest block only; the per-kind title builders
     * iterate over its lists.
     */
    private StatisticsDataBlockUi mLastBlockUi;

    /**
     * Mode bits of the newest block, passed to ChartDataMapper together with the titles.
     */
    private byte mModeBits;

    /**
     * Keys in display order: out channels, in channels, kept params, then additional params.
     */
    private LinkedHashMap<ChartEntityKey, String> mEntitiesTitlesByKeys =new LinkedHashMap<ChartEntityKey, String>();

    private Controller mController;

    /**
     * A null model gives a null controller, so the first test covers it before the later tests
     * dereference mDataModel. Titles are rebuilt before either path because both the selection
     * list and ChartDataMapper read mEntitiesTitlesByKeys.
     */
    @Override
    public void setData(StatisticsDataModel dataModel, int channelNumber) {
        mDataModel=dataModel;
        mController= dataModel==null?null:ControllersManager.getInstance().getControllerByIdentifier(dataModel.controllerIdentifier);
        if(mController==null||mDataModel==null||mDataModel.blocks==null||mDataModel.blocks.size()==0){
            showItemsAbsent();
            return;
        }
        mEntitiesTitlesByKeys=getEntitiesTitlesByKeys();
        if(channelNumber==ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
            showSelectChartItems();
        }
        else{
            showChartOfChannel(channelNumber);
        }
    }

    private void showChartOfChannel(int channelNumber){
        LinkedHashSet<ChartEntityKey> keySet=getKeyByChannelNumber(channelNumber);
        showChart(keySet);
    }

    /**
     * Builds a one-key set for a channel: mode bits come from the last block and the controller's
     * helper decides whether the number names an in channel. For example channel 3 that is not an
     * in channel gives key (last block's mode bits, 0, 3).
     */
    private LinkedHashSet<ChartEntityKey> getKeyByChannelNumber(int channelNumber){
        LinkedHashSet<ChartEntityKey> keySet=new LinkedHashSet<ChartEntityKey>();
        byte modeBits = StatisticsUiDataMapper.getModeBits(mDataModel.blocks.get(mDataModel.blocks.size()-1));
        // entity type: 0 - out channel, 1 - in channel
        byte entityType=0;
        if(isInChannel(channelNumber)){
            entityType=1;
        }
        ChartEntityKey entityKey=new ChartEntityKey(modeBits, entityType, channelNumber);
        keySet.add(entityKey);
        return keySet;
    }

    private boolean isInChannel(int channelNumber){
      return   mController.getHelper().isInChannel(mController.getChannels(), channelNumber);
    }

    /**
     * This and the other view helpers below return without effect when no view is attached.
     */
    private void showItemsAbsent() {
        if (mView == null) {
            return;
        }
        try {
            mView.showItemsAbsent();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showItemsAbsent() ");
        }
    }

    private void showSelectChartItems() {
        if (mView == null) {
            return;
        }
        // Set before the call so onBackPressed treats the list as the current screen; left
        // unchanged when no view is attached.
        mState=STATE_CHANNELS_LIST;
        try {
            mView.showSelectChartItems(mEntitiesTitlesByKeys);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showSelectChartItems() ");
        }
    }

    /**
     * Maps only the newest block to UI form by wrapping it in a one-block model, so block 0 of the
     * result is that block. It also stores mLastBlockUi and mModeBits; mLastBlockUi must be
     * assigned before getEntitiesTitlesByKeysOfBlock runs because every per-kind builder reads it.
     */
    private LinkedHashMap<ChartEntityKey, String> getEntitiesTitlesByKeys(){
        if(mDataModel.blocks.size()==0){
            return new LinkedHashMap<ChartEntityKey, String>();
        }
        LinkedHashMap<ChartEntityKey, String> entitiesTitlesByKeys=new LinkedHashMap<ChartEntityKey, String>();
        StatisticsDataBlockModel lastDataBlockModel=mDataModel.blocks.get(mDataModel.blocks.size()-1);
        StatisticsDataModel dataModel=createDataModelWithLastBlockOnly(lastDataBlockModel);
        StatisticsDataUi dataUi=new StatisticsUiDataMapper().mapDataFromModel(AppCore.getContext(), mDataModel.controllerIdentifier.systemKey, dataModel);
        mLastBlockUi=dataUi.blocks.get(0);
        mModeBits=StatisticsUiDataMapper.getModeBits(lastDataBlockModel);
        LinkedHashMap<ChartEntityKey, String> entitiesTitlesByKeysOfBlock=getEntitiesTitlesByKeysOfBlock(0, lastDataBlockModel);
        entitiesTitlesByKeys.putAll(entitiesTitlesByKeysOfBlock);
        return entitiesTitlesByKeys;
    }

    /**
     * Copies the identifier and date bounds from the current model so the mapper sees the same
     * range with a single block.
     */
    private StatisticsDataModel createDataModelWithLastBlockOnly(StatisticsDataBlockModel lastDataBlockModel){
        StatisticsDataModel  dataModel=new StatisticsDataModel();
        dataModel.blocks.add(lastDataBlockModel);
        dataModel.controllerIdentifier=mDataModel.controllerIdentifier;
        dataModel.minCorrectDate=mDataModel.minCorrectDate;
        dataModel.maxCorrectDate=mDataModel.maxCorrectDate;
        return dataModel;
    }

    /**
     * Merges the four kinds in a fixed order; since the maps are linked, that order becomes the
     * order of rows in the selection list.
     */
    private LinkedHashMap<ChartEntityKey, String> getEntitiesTitlesByKeysOfBlock(int blockIndex, StatisticsDataBlockModel dataBlockModel){
        LinkedHashMap<ChartEntityKey, String> entitiesTitlesByKeys=new LinkedHashMap<ChartEntityKey, String>();
        byte modeBits = StatisticsUiDataMapper.getModeBits(dataBlockModel);
        LinkedHashMap<ChartEntityKey, String> entitiesTitlesByKeysInBlock= getEntitiesTitlesByKeysOfBlock_OutChannels(blockIndex, modeBits, dataBlockModel);
        entitiesTitlesByKeys.putAll(entitiesTitlesByKeysInBlock);
        entitiesTitlesByKeysInBlock= getEntitiesTitlesByKeysOfBlock_InChannels(blockIndex, modeBits, dataBlockModel);
        entitiesTitlesByKeys.putAll(entitiesTitlesByKeysInBlock);
        entitiesTitlesByKeysInBlock= getEntitiesTitlesByKeysOfBlock_Params(blockIndex, modeBits, dataBlockModel);
        entitiesTitlesByKeys.putAll(entitiesTitlesByKeysInBlock);
        entitiesTitlesByKeysInBlock= getEntitiesTitlesByKeysOfBlock_AddParams(blockIndex);
        entitiesTitlesByKeys.putAll(entitiesTitlesByKeysInBlock);
        return  entitiesTitlesByKeys;
    }

    /**
     * Entity type 0, keyed by each UI entry's entityNumber; the list also holds controller-state
     * entries, which are keyed the same way.
     */
    private LinkedHashMap<ChartEntityKey, String> getEntitiesTitlesByKeysOfBlock_OutChannels(int blockIndex,  byte modeBits, StatisticsDataBlockModel blockModelReference){
        LinkedHashMap<ChartEntityKey, String> entitiesTitlesByKeysOfBlock_OutChannels=new LinkedHashMap<ChartEntityKey, String>();
        Iterator<StatisticsEntityDataUi> iterator=mLastBlockUi.valuesOfOutChannelsOrControllerStateByNames.iterator();
        StatisticsEntityDataUi entityData;
        while (iterator.hasNext()){
            entityData=iterator.next();
            ChartEntityKey key=new ChartEntityKey(modeBits, (byte)0, entityData.entityNumber);
            entitiesTitlesByKeysOfBlock_OutChannels.put(key, entityData.name);
        }
        return entitiesTitlesByKeysOfBlock_OutChannels;
    }

    /**
     * Entity type 1, keyed by each UI entry's entityNumber.
     */
    private LinkedHashMap<ChartEntityKey, String> getEntitiesTitlesByKeysOfBlock_InChannels(int blockIndex, byte modeBits, StatisticsDataBlockModel blockModelReference){
        LinkedHashMap<ChartEntityKey, String> entitiesTitlesByKeysOfBlock_InChannels=new LinkedHashMap<ChartEntityKey, String>();
        int startInd=mLastBlockUi.valuesOfOutChannelsOrControllerStateByNames.size();
       Iterator<StatisticsEntityDataUi> iterator=mLastBlockUi.valuesOfInChannelsByNames.iterator();
        StatisticsEntityDataUi entityData;
        while (iterator.hasNext()){
            entityData=iterator.next();
            ChartEntityKey key=new ChartEntityKey(modeBits, (byte)1, entityData.entityNumber);
            entitiesTitlesByKeysOfBlock_InChannels.put(key, entityData.name);
        }
        return entitiesTitlesByKeysOfBlock_InChannels;
    }

    /**
     * Entity type 2. The n-th UI entry is paired with the n-th key of the model's
     * paramsValuesByNumbers, so both must list parameters in the same order and the model must
     * hold at least as many keys as the UI list has entries. Entries rejected by needThisParam
     * still advance the index.
     */
    private LinkedHashMap<ChartEntityKey, String> getEntitiesTitlesByKeysOfBlock_Params(int blockIndex, byte modeBits, StatisticsDataBlockModel blockModelReference){
        LinkedHashMap<ChartEntityKey, String> entitiesTitlesByKeysOfBlock_Params=new LinkedHashMap<ChartEntityKey, String>();
        Iterator<StatisticsEntityDataUi> iterator=mLastBlockUi.valuesOfParamsByNames.iterator();
        StatisticsEntityDataUi entityData;
        int paramNumber;
        int ind=0;
        while (iterator.hasNext()){
            entityData=iterator.next();
            paramNumber=blockModelReference.paramsValuesByNumbers.keyAt(ind);
            ChartEntityKey key=new ChartEntityKey(modeBits, (byte)2, paramNumber);
            if(needThisParam(entityData.value, paramNumber)) {
                entitiesTitlesByKeysOfBlock_Params.put(key, entityData.name);
            }
            ind++;
        }
        return entitiesTitlesByKeysOfBlock_Params;
    }

    /**
     * Keeps a parameter only when its number is non-zero and the passed string, which is the UI
     * entry's value, contains the localized comfort-level title or the localized auto or manual
     * channel-mode text.
     */
    private boolean needThisParam(String name, int paramNumber){
        if(paramNumber==0){
            return false;
        }
        if(
        name.contains(AppCore.getContext().getString(R.string.param_title_comfort_level))||
                name.contains(AppCore.getContext().getString(R.string.controllers_channel_mode_auto))|| name.contains(AppCore.getContext().getString(R.string.controllers_channel_mode_manual))
        ){
            return true;
        }
        return false;
    }

    /**
     * Entity type 3 with MODE_BITS_ALL_MODES; the key number is the entry's position in the list
     * (0, 1, 2, ...), not an entity number.
     */
    private LinkedHashMap<ChartEntityKey, String> getEntitiesTitlesByKeysOfBlock_AddParams(int blockIndex){
        LinkedHashMap<ChartEntityKey, String> entitiesTitlesByKeysOfBlock_AddParams=new LinkedHashMap<ChartEntityKey, String>();
        int ind=0;
        Iterator<StatisticsEntityDataUi> iterator=mLastBlockUi.valuesOfAddParamsByNames.iterator();
        StatisticsEntityDataUi entityData;
        while (iterator.hasNext()){
            entityData=iterator.next();
            ChartEntityKey key=new ChartEntityKey(MODE_BITS_ALL_MODES, (byte)3, ind);
            entitiesTitlesByKeysOfBlock_AddParams.put(key, entityData.name);
            ind++;
        }
        return entitiesTitlesByKeysOfBlock_AddParams;
    }

    /**
     * Controller, titles, last block and mode bits keep their values until the next setData.
     */
    @Override
    public void clearData() {
        mDataModel=null;
        mDataUi=null;
    }

    /**
     * From the chart, calls setData again with the stored model and no channel, which rebuilds the
     * list and sets mState back to the list when a view is attached. From the list, stops the view
     * and logs any exception it throws.
     */
    @Override
    public void onBackPressed() {
        if(mState==STATE_CHART){
            setData(mDataModel, ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
            return;
        }
        try {
            mView.stop();
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onBackPressed() Exception = "+e);
        }
    }

    /**
     * An empty selection only notifies the user; mState and the screen stay as they are.
     */
    @Override
    public void onItemsSelected(final LinkedHashSet<ChartEntityKey> itemsKeys) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onItemsSelected() itemsKeys = "+itemsKeys.size());
        if(itemsKeys.size()==0){
            notifyUserNothingSelected();
        }
        else{
            showChart(itemsKeys);
        }
    }

    private void notifyUserNothingSelected(){
        if (mView == null) {
            return;
        }
        try {
            mView.notifyUserNothingSelected();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserNothingSelected() Exception = "+e);
        }
    }

    /**
     * Shows the wait indicator, builds chart data off the UI thread, then on the main thread hides
     * the indicator, marks the chart state and hands the data to the view. The worker reads the
     * controller, titles, model and mode bits when it runs, so a setData made in between changes
     * what is charted.
     */
    private void showChart(final LinkedHashSet<ChartEntityKey> itemsKeys){
        showWait();
        Thread thread=new DaemonThread(new Runnable() {
            @Override
            public void run() {
                ChartDataMapper dataMapper=new ChartDataMapper(mController, mEntitiesTitlesByKeys, mDataModel, mModeBits);
                final LinkedHashMap chartDataUi=dataMapper.createChartDataUi(itemsKeys);
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopWait();
                        mState=STATE_CHART;
                        try {
                            mView.showChart(chartDataUi);
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showChart() Exception = "+e);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    private void showWait() {
        if (mView == null) {
            return;
        }
        try {
            mView.showWait();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showWait() Exception = "+e);
        }
    }

    private void stopWait() {
        if (mView == null) {
            return;
        }
        try {
            mView.stopWait();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showWait() Exception = "+e);
        }
    }

    private void postOnUiThread(Runnable runnable){
        HANDLER_OF_UI_THREAD.post(runnable);
    }
}

/*
 * Turns one controller's statistics model into display data. mapDataFromModel finds the controller
 * by identifier, then passes each block in order through mapModelBlock. mapModelBlock reads the
 * mode from parameter 0 and fetches the channel commands for that mode. It then fills the block's
 * time, output and input channel values, parameter values and internet and cloud flags. Channel
 * commands are cached in an instance map keyed only by mode byte and never cleared, so a mapper
 * reused across blocks fetches each mode once and keeps whatever commands first filled that mode,
 * even if later calls pass another system key or controller.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics.ui;

import android.content.Context;
import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataBlockModel;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StatisticsUiDataMapper {

    private static final String TAG = "1m_cStatisticsUiDataMapper";
    private static final String TAG_LOG = "cStatisticsUiDataMapper ";

    /**
     * Maps mode byte to channel key to commands; filled lazily in mapModelBlock, one entry per
     * distinct mode byte seen.
     */
    private Map<Byte, Map<String, Set<ChannelCommand_v2>>> mCommandsByChannelsKeysByControllerMode
            = new HashMap<>();

    public StatisticsUiDataMapper() {
    }

    /**
     * Applies ControllersParametersHelper.getModeBits to the mode from getMode, so a block with no
     * parameters gets the bits of mode 0.
     */
    public static byte getModeBits(StatisticsDataBlockModel blockModel) {
        return ControllersParametersHelper.getModeBits(getMode(blockModel));
    }

    // The controller mode is stored as parameter number 0
    public static int getMode(StatisticsDataBlockModel blockModel) {
        // The size check returns 0 for a null or empty array; a non-empty array without key 0 also
        // yields 0, because SparseIntArray.get returns 0 for an absent key.
        if (blockModel.paramsValuesByNumbers != null && blockModel.paramsValuesByNumbers.size() != 0) {
            return blockModel.paramsValuesByNumbers.get(0);
        }
        return 0;
    }

    /**
     * After logging, returns an empty result, alias "" and no blocks, when no controller matches
     * the identifier; otherwise returns one display block per model block, in the same order.
     */
    public StatisticsDataUi mapDataFromModel(Context context, String keyOfSystem, StatisticsDataModel dataModel) {
        StatisticsDataUi uiData = new StatisticsDataUi();

        Controller controller = ControllersManager.getInstance().
                getControllerByIdentifier(dataModel.controllerIdentifier);

        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "mapDataFromModel() RETURN, controller == NULL" +
                    ", controllerIdentifier = " + dataModel.controllerIdentifier);
            return uiData;
        }

        uiData.controllerAlias = controller.getAlias();

        int blockIndex = 0;
        for (StatisticsDataBlockModel blockModel : dataModel.blocks) {
            StatisticsDataBlockUi blockUi = mapModelBlock(context, keyOfSystem, controller, blockModel);
            // Records the position so a display block can be traced back to its model block, e.g.
            // the third block gets 2.
            blockUi.indexInModel = blockIndex;
            uiData.blocks.add(blockUi);
            blockIndex++;
        }

        return uiData;
    }

    private StatisticsDataBlockUi mapModelBlock(Context context, String keyOfSystem, Controller controller,
                                                StatisticsDataBlockModel blockModel) {
        StatisticsDataBlockUi uiBlock = new StatisticsDataBlockUi();

        // Gives the same value as getMode, but a null parameter array is caught as an exception
        // and logged rather than checked, giving mode 0.
        int mode = getControllerModeFromModelBlock(blockModel);

        // Both the cache key and the command lookup use this byte, so blocks whose modes give the
        // same byte share one command set.
        byte modeBits = ControllersParametersHelper.getModeByte(mode);

        // Commands of channels are cached per controller mode
        Map<String, Set<ChannelCommand_v2>> commandsByChannelsKeys = mCommandsByChannelsKeysByControllerMode.get(modeBits);
        // The first block with a given mode byte triggers a ChannelCommandsManager lookup and
        // later blocks reuse the stored map; a null lookup result is stored as null, so the next
        // get sees a miss and looks up again.
        if (commandsByChannelsKeys == null) {
            commandsByChannelsKeys = ChannelCommandsManager.getInstance().
                    getCommandsOfChannelsOfController(keyOfSystem, controller, modeBits);
            mCommandsByChannelsKeysByControllerMode.put(modeBits, commandsByChannelsKeys);
        }

        uiBlock.time = mapTime(context, blockModel.timeMillisecond);
        // Output and input values both read the same channel array, mode and commands;
        // ControllersHelper decides which channels go into which list.
        uiBlock.valuesOfOutChannelsOrControllerStateByNames = mapOutChannelsValuesFromModel(controller,
                blockModel.channelsValuesByNumbers, mode, keyOfSystem, commandsByChannelsKeys);
        uiBlock.valuesOfInChannelsByNames = mapInChannelsValuesFromModel(controller,
                blockModel.channelsValuesByNumbers, mode, keyOfSystem, commandsByChannelsKeys);
        // Parameter values go through ControllersHelper without the mode or channel commands.
        uiBlock.valuesOfParamsByNames = mapParamsValuesFromModel(controller,
                blockModel.paramsValuesByNumbers);
        uiBlock.valuesOfAddParamsByNames = mapAddParamsValuesFromModel(blockModel);

        return uiBlock;
    }

    private String mapTime(Context context, long timeMillisecond) {
        return ImTimeHelper.mapTimeForUi(context, timeMillisecond);
    }

    /**
     * Any exception, such as one from a null parameter array, is logged and mode stays 0.
     */
    private static int getControllerModeFromModelBlock(StatisticsDataBlockModel blockModel) {
        int mode = 0;

        try {
            mode = blockModel.paramsValuesByNumbers.get(0);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerModeFromModelBlock() Exception = " + e);
        }

        return mode;
    }

    private static ArrayList<StatisticsEntityDataUi> mapOutChannelsValuesFromModel(Controller controller, SparseIntArray channelsValuesByNumbers,
                                                                                   int mode, String keyOfSystem,
                                                                                   Map<String, Set<ChannelCommand_v2>> commandsByChannelsKeys) {
        return ControllersHelper.getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
                controller, channelsValuesByNumbers, mode, keyOfSystem, commandsByChannelsKeys);
    }

    private static ArrayList<StatisticsEntityDataUi> mapInChannelsValuesFromModel(Controller controller, SparseIntArray channelsValuesByNumbers,
                                                                                  int mode, String keyOfSystem,
                                                                                  Map<String, Set<ChannelCommand_v2>> commandsByChannelsKeys) {
        return ControllersHelper.getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
                controller, channelsValuesByNumbers, mode, keyOfSystem, commandsByChannelsKeys);
    }

    private static ArrayList<StatisticsEntityDataUi> mapParamsValuesFromModel(Controller controller, SparseIntArray paramsValuesByNumbers) {
        return ControllersHelper.getCommandsOfParamsForStatistics(controller, paramsValuesByNumbers);
    }

    /**
     * Order is fixed, internet entry first and then cloud; each is left out when its exist flag is
     * false, so the list holds zero, one or two items.
     */
    private static ArrayList<StatisticsEntityDataUi> mapAddParamsValuesFromModel(StatisticsDataBlockModel blockModel) {
        ArrayList<StatisticsEntityDataUi> addParamsValues = new ArrayList<>();

        StatisticsEntityDataUi internetAddValue = mapInternetConnection(blockModel);
        if (internetAddValue != null) {
            addParamsValues.add(internetAddValue);
        }
        StatisticsEntityDataUi cloudAddValue = mapCloudConnection(blockModel);
        if (cloudAddValue != null) {
            addParamsValues.add(cloudAddValue);
        }

        return addParamsValues;
    }

    private static StatisticsEntityDataUi mapInternetConnection(StatisticsDataBlockModel blockModel) {
        StatisticsEntityDataUi statisticsEntityDataUi = null;

        if (!blockModel.internetParamExist) {
            return statisticsEntityDataUi;
        }

        // Strings come from AppCore's context rather than the context passed to mapDataFromModel.
        String title = AppCore.getContext().getString(R.string.statistics_flag_internet);
        String value = blockModel.internetAvailable
                ? AppCore.getContext().getString(R.string.statistics_flag_internet_ok)
                : AppCore.getContext().getString(R.string.statistics_flag_internet_failed);
        // The third argument is empty; the last argument is 0 here and 1 for the cloud entry.
        statisticsEntityDataUi = new StatisticsEntityDataUi(title, value, "", 0);

        return statisticsEntityDataUi;
    }

    private static StatisticsEntityDataUi mapCloudConnection(StatisticsDataBlockModel blockModel) {
        StatisticsEntityDataUi statisticsEntityDataUi = null;

        if (!blockModel.cloudParamExist) {
            return statisticsEntityDataUi;
        }

        String title = AppCore.getContext().getString(R.string.statistics_flag_cloud);
        String value = blockModel.cloudAvailable
                ? AppCore.getContext().getString(R.string.statistics_flag_cloud_ok)
                : AppCore.getContext().getString(R.string.statistics_flag_cloud_failed);
        statisticsEntityDataUi = new StatisticsEntityDataUi(title, value, "", 1);

        return statisticsEntityDataUi;
    }

    /**
     * Pairs a mode byte with a channel number as a value key; equals holds when both fields match,
     * e.g. (3, 5) equals another (3, 5) but not (3, 6).
     */
    private class KeyByControllerModeAndChanneNumber {
        private byte modeBits;
        private int channelNumber;

        public KeyByControllerModeAndChanneNumber(byte modeBits, int channelNumber) {
            this.modeBits = modeBits;
            this.channelNumber = channelNumber;
        }

        public byte getModeBits() {
            return modeBits;
        }

        public int getChannelNumber() {
            return channelNumber;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null) {
                return false;
            }
            if (!(other instanceof KeyByControllerModeAndChanneNumber)) {
                return false;
            }
            return isEqual(this, (KeyByControllerModeAndChanneNumber) other);
        }

        /**
         * Returns true only when both keys are non-null and their mode bytes and channel numbers
         * are equal.
         */
        private boolean isEqual(KeyByControllerModeAndChanneNumber one,
                                KeyByControllerModeAndChanneNumber two) {
            if (one == null) {
                return false;
            }
            if (two == null) {
                return false;
            }
            if ((one.getModeBits() == two.getModeBits())
                    && (one.getChannelNumber() == two.getChannelNumber())) {
                return true;
            } else {
                return false;
            }
        }
    }

}

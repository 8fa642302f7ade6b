/*
 * Turns raw statistics payloads from a controller into a StatisticsDataModel. unpack() has
 * StatisticsParser split the payloads into blocks and lets ControllersHelper adjust the parsed
 * channel values. It then maps each block's positional value lists onto the controller's channel
 * and param numbers. Last, it keeps in each block only the channels and params of the mode that
 * block recorded. While mapping, it also reads each block's connection flags byte and tracks the
 * earliest and latest block times that pass the date check.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedBlock;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParser;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsingException;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;

public class StatisticsUnpacker {

    private static final String TAG = "1m_cStatisticsUnpacker";
    private static final String TAG_LOG = "cStatisticsUnpacker ";

    /**
     * Bit positions inside the flags byte that the parser stores as the first addParams entry, and
     * the bit value that means the connection was up.
     */
    private static final int INTERNET_CONNECTION_BIT_NUMBER = 0;
    private static final int INTERNET_CONNECTION_BIT_VALUE_TRUE = 1;

    private static final int CLOUD_CONNECTION_BIT_NUMBER = 1;
    private static final int CLOUD_CONNECTION_BIT_VALUE_TRUE = 1;


    /**
     * A payload that cannot be parsed throws StatisticsParsingException, so no partial model is
     * returned. The mode filtering runs last because it reads the param number 0 value that
     * mapParsedData puts into each block.
     */
    public static StatisticsDataModel unpack(Controller controller, ArrayList<byte[]> packets_payloads) throws StatisticsParsingException {
        StatisticsParsedData statisticsDataParsed;

        StatisticsDataModel statisticsDataModel;

        statisticsDataParsed = StatisticsParser.parse(packets_payloads);
        //unpack only 1 level: statistics raw data unpacked below

        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"unpack() parsedData.parsedBlocks.size() = "+statisticsDataParsed.parsedBlocks.size());

        statisticsDataParsed = ControllersHelper.convertStatisticsChannelsValuesIfNecessary(controller, statisticsDataParsed);

        statisticsDataModel = mapParsedData(controller, statisticsDataParsed);


        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"unpack() statisticsData " +
                " controllerIdentifier = "+statisticsDataModel.controllerIdentifier+
                ", statisticsDataModel.minCorrectDate = "+statisticsDataModel.minCorrectDate+
                ", statisticsDataModel.maxCorrectDate = "+statisticsDataModel.maxCorrectDate+
                ", blocksSize = "+statisticsDataModel.blocks.size()
        );



        leftChannelsAndParamsByMode(controller, statisticsDataModel);

        return statisticsDataModel;
    }

    /**
     * Every block is added in parsed order, even if its time fails
     * ImTimeHelper.isTimeWithCorrectDate; only the min/max tracking skips it. If no block has a
     * correct time, minCorrectDate stays Long.MAX_VALUE and maxCorrectDate stays 0, so min is
     * above max.
     */
    private static StatisticsDataModel mapParsedData(Controller controller, StatisticsParsedData statisticsDataParsed) {
        StatisticsDataModel resMapModel = new StatisticsDataModel();
        resMapModel.controllerIdentifier = controller.getIdentifier();

        ArrayList<Integer> channelsNumbersInController = ControllersHelper.getChannelsNumbersOfStatistics(controller);
        ArrayList<Integer> paramsNumbersInController = ControllersHelper.getParamsNumbersOfStatistics(controller);

        long minTime = Long.MAX_VALUE;
        long maxTime = 0L;

        for(StatisticsParsedBlock curParsedBlock : statisticsDataParsed.parsedBlocks) {
            resMapModel.blocks.add(unpackBlock(curParsedBlock, channelsNumbersInController, paramsNumbersInController));

            long curTime = resMapModel.blocks.get(resMapModel.blocks.size()-1).timeMillisecond;

            if(ImTimeHelper.isTimeWithCorrectDate(curTime)) {

                if(curTime < minTime)
                    minTime = curTime;

                if(curTime > maxTime)
                    maxTime = curTime;
            } else {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"mapParsedData() time is not correct curTime = "+curTime+" ("+ DateHelper.getDateAndTime_Short(AppCore.getContext(), curTime)+")");
            }
        }

        resMapModel.minCorrectDate = minTime;
        resMapModel.maxCorrectDate = maxTime;

        return resMapModel;
    }

    private static StatisticsDataBlockModel unpackBlock(StatisticsParsedBlock curParsedBlock, ArrayList<Integer> channelsNumbersInController, ArrayList<Integer> paramsNumbersInController) {
        StatisticsDataBlockModel blockRes = new StatisticsDataBlockModel();
        // Parsed timestamps are seconds, so 1000 becomes 1000000 ms.
        blockRes.timeMillisecond = curParsedBlock.timestamp * 1000L; //sec to ms



        int index = 0;

        // Channel values are looked up with the channel number itself as the list index, not by
        // position. With numbers [2, 4] and three parsed values, channel 2 gets the value at index
        // 2. Channel 4 is left out because 4 is not below the size 3.
        for(int curNumber : channelsNumbersInController) {
            Integer valueOfParsedBlockByCurNumber = null;

            if(curParsedBlock.channelsValues.size()>curNumber)
                valueOfParsedBlockByCurNumber = curParsedBlock.channelsValues.get(curNumber);

            if(valueOfParsedBlockByCurNumber!=null)
                blockRes.channelsValuesByNumbers.put(curNumber, valueOfParsedBlockByCurNumber.intValue());
        }

        index = 0;
        // Params are matched by position instead: the index-th configured number takes the
        // index-th parsed value. So numbers [0, 3, 5] with parsed values [7, 9] give 0→7 and 3→9,
        // with no entry for 5.
        for(int curNumber : paramsNumbersInController) {

            if(curParsedBlock.paramsValues.size()>index)
                blockRes.paramsValuesByNumbers.put(curNumber, curParsedBlock.paramsValues.get(index));

            index++;
        }


        fillInternetParams(curParsedBlock, blockRes);

        fillCloudConnectionParams(curParsedBlock, blockRes);

        return blockRes;
    }

    /**
     * Without add-params, both flags become false, so a missing flags byte reads like an offline
     * connection unless internetParamExist is checked.
     */
    private static void fillInternetParams(StatisticsParsedBlock curParsedBlock, StatisticsDataBlockModel blockRes) {
        int valueOfParamFlags;
        try {
            valueOfParamFlags = getValueOfParamFlags(curParsedBlock);
        } catch (StatisticUnpackAddParamException e) {
            blockRes.internetParamExist = false;
            blockRes.internetAvailable = false;
            return;
        }

        blockRes.internetParamExist = true;
        blockRes.internetAvailable = isInternetAvailable(valueOfParamFlags);
    }

    private static void fillCloudConnectionParams(StatisticsParsedBlock curParsedBlock, StatisticsDataBlockModel blockRes) {
        int valueOfParamFlags;
        try {
            valueOfParamFlags = getValueOfParamFlags(curParsedBlock);
        } catch (StatisticUnpackAddParamException e) {
            blockRes.cloudParamExist = false;
            blockRes.cloudAvailable = false;
            return;
        }

        blockRes.cloudParamExist = true;
        blockRes.cloudAvailable = isCloudAvailable(valueOfParamFlags);
    }

    /**
     * Only the first addParams entry is used. The parser puts the flags byte there when the
     * add-params version matches and leaves the list empty otherwise.
     */
    private static int getValueOfParamFlags(StatisticsParsedBlock curParsedBlock) throws StatisticUnpackAddParamException {
        if(curParsedBlock.addParams.size() == 0)
            throw new StatisticUnpackAddParamException();
        return curParsedBlock.addParams.iterator().next();
    }

    /**
     * True only when HexHelper.getBit for bit 0 of the flags returns exactly 1; isCloudAvailable
     * does the same on bit 1.
     */
    private static boolean isInternetAvailable(int valueOfParamFlags) {
        int internetConnectionBitAllValue = HexHelper.getBit(INTERNET_CONNECTION_BIT_NUMBER, valueOfParamFlags);

        return internetConnectionBitAllValue == INTERNET_CONNECTION_BIT_VALUE_TRUE;
    }

    private static boolean isCloudAvailable(int valueOfParamFlags) {
        int cloudConnectionBitAllValue = HexHelper.getBit(CLOUD_CONNECTION_BIT_NUMBER, valueOfParamFlags);

        return cloudConnectionBitAllValue == CLOUD_CONNECTION_BIT_VALUE_TRUE;
    }

    /**
     * Channels must be filtered first. Both filters read the mode from param number 0, and the
     * params filter replaces paramsValuesByNumbers with only the mode's params, which could drop
     * param 0 before the channel filter reads it.
     */
    private static void leftChannelsAndParamsByMode(Controller controller, StatisticsDataModel statisticsDataModel) {
        leftChannelsByModeOnly(statisticsDataModel, controller);
        leftParamsByModeOnly(statisticsDataModel, controller);
    }

    private static void leftChannelsByModeOnly(StatisticsDataModel statisticsDataModel, Controller controller) {

        // The mode is taken per block, so blocks with different modes keep different channel sets.
        // SparseIntArray.get(0) returns 0 when a block has no param 0, so such a block is filtered
        // as mode 0.
        for(StatisticsDataBlockModel curBlock : statisticsDataModel.blocks) {

            // param number 0 holds the controller mode
            final Collection<Integer> channelsNumbersInControllerinCurrentMode =
                    ControllersHelper.getChannelsNumbersOfStatisticsByControllerMode(controller, curBlock.paramsValuesByNumbers.get(0));

            leftChannelsByModeOnlyInBlock(curBlock, channelsNumbersInControllerinCurrentMode);
        }

    }

    /**
     * Rebuilds the channel map from the mode's channel list alone, dropping numbers outside it. A
     * listed number the block lacks is still added, with 0 from SparseIntArray.get's default, so
     * the result can hold zeros that were never received.
     */
    private static void leftChannelsByModeOnlyInBlock(StatisticsDataBlockModel curBlock, Collection<Integer> channelsNumbersInControllerinCurrentMode) {
        SparseIntArray resultChannelsValues = new SparseIntArray();

        for(Integer curNumber : channelsNumbersInControllerinCurrentMode) {
            int curValue = curBlock.channelsValuesByNumbers.get(curNumber);

            resultChannelsValues.put(curNumber, curValue);
        }

        curBlock.channelsValuesByNumbers = resultChannelsValues;
    }

    private static void leftParamsByModeOnly(StatisticsDataModel statisticsDataModel, Controller controller) {

        for(StatisticsDataBlockModel curBlock : statisticsDataModel.blocks) {

            final Collection<Integer> paramsNumbersInControllerinCurrentMode =
                    ControllersHelper.getParamsNumbersOfStatisticsByControllerMode(controller, curBlock.paramsValuesByNumbers.get(0));

            leftParamsByModeOnlyInBlock(curBlock, paramsNumbersInControllerinCurrentMode);
        }
    }

    /**
     * Same rebuild for params: listed numbers missing from the block come out as 0, and unlisted
     * ones are removed, including param 0 if the mode's list lacks it.
     */
    private static void leftParamsByModeOnlyInBlock(StatisticsDataBlockModel curBlock, Collection<Integer> paramsNumbersInControllerinCurrentMode) {
        SparseIntArray resultParamsValues = new SparseIntArray();

        for(Integer curNumber : paramsNumbersInControllerinCurrentMode) {
            int curValue = curBlock.paramsValuesByNumbers.get(curNumber);

            resultParamsValues.put(curNumber, curValue);
        }

        curBlock.paramsValuesByNumbers = resultParamsValues;
    }

}

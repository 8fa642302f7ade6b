/*
 * Turns a statistics model of timestamped blocks into chart data for each entity: labelled entry
 * sets, axis ranges, value formatters, a Y label count and a line draw mode. The public
 * createChartDataUi walks the requested keys in order and builds one ChartDataUi for each. For
 * each build, the model's blocks are filtered to those whose mode bits match the constructor's
 * mode and whose date is valid. Every kept block then becomes an Entry: X is whole seconds from a
 * fixed base time, and Y is the entity's converted value. Key types 0 and 1 are read as channels,
 * 2 as params and 3 as two on/off flags. The controller, the copied titles, the model and the mode
 * bits are fixed at construction and shared by every step.
 */
package com.mivolin.core_1msmartphone.model.chart;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.charting.data.Entry;
import com.mivolin.core_1msmartphone.charting.data.LineDataSet;
import com.mivolin.core_1msmartphone.charting.formatter.ValueFormatter;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.chart.formatters.ValueFormatterAlwaysEmpty;
import com.mivolin.core_1msmartphone.model.chart.formatters.ValueFormatterCloud;
import com.mivolin.core_1msmartphone.model.chart.formatters.ValueFormatterCommandAlias;
import com.mivolin.core_1msmartphone.model.chart.formatters.ValueFormatterDefault;
import com.mivolin.core_1msmartphone.model.chart.formatters.ValueFormatterInternet;
import com.mivolin.core_1msmartphone.model.chart.ui.ChartDataUi;
import com.mivolin.core_1msmartphone.model.chart.ui.ChartEntityKey;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataBlockModel;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.core_1msmartphone.model.controllers.statistics.ui.StatisticsUiDataMapper;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ChartDataMapper {


    private static final String TAG = "1m_c" + "ChartDataMapper";
    private static final String TAG_LOG = "cChartDataMapper ";

    /**
     * Private copy of the caller's titles, so later changes to the caller's map do not alter
     * labels; a key with no title gets an empty label.
     */
    private LinkedHashMap<ChartEntityKey, String> mEntitiesTitlesByKeys;
    /**
     * Kept by reference; every chart build reads its blocks again, so the model must stay filled
     * while this mapper is used.
     */
    private StatisticsDataModel mDataModel;
    /**
     * Only blocks whose StatisticsUiDataMapper.getModeBits value equals this byte are charted.
     */
    private byte mModeBits;
    /**
     * Sentinel returned by getChannelNumberFromItemKey for keys whose type is neither 0 nor 1.
     */
    private static final int NUMBER_UNDEFINED = Integer.MIN_VALUE;

    private Controller mController;


    public ChartDataMapper(Controller controller, LinkedHashMap<ChartEntityKey, String> entitiesTitlesByKeys, StatisticsDataModel dataModel, byte modeBits)
    {
        mController = controller;
        // Shallow copy: the keys and strings are shared, but the map itself is separate.
        mEntitiesTitlesByKeys = new LinkedHashMap<>(entitiesTitlesByKeys);
        mDataModel = dataModel;
        mModeBits = modeBits;
    }

    /**
     * Returns keys in the same order as the input set, because both collections are linked;
     * duplicates cannot occur because the input is a set.
     */
    public LinkedHashMap<ChartEntityKey, ChartDataUi> createChartDataUi(LinkedHashSet<ChartEntityKey> entitiesKey)
    {
        LinkedHashMap<ChartEntityKey, ChartDataUi> chartDataUiByKey = new LinkedHashMap<>();
        for(ChartEntityKey key : entitiesKey)
        {
            chartDataUiByKey.put(key, createChartDataUi(key));
        }
        return chartDataUiByKey;
    }

    private ChartDataUi createChartDataUi(ChartEntityKey entityKey)
    {
        ChartDataUi chartDataUi = new ChartDataUi();
        chartDataUi.label = getEntityLabel(entityKey);
        chartDataUi.sets = createSetsOfItems(entityKey);
        // The Y range must be computed from the finished sets, so this step has to follow
        // createSetsOfItems.
        AxisData axisData = getDataAxisY(chartDataUi.sets);
        chartDataUi.minY = axisData.minValue;
        chartDataUi.maxY = axisData.maxValue;
        chartDataUi.minX = getMinX(chartDataUi.sets);
        chartDataUi.maxX = getMaxX(chartDataUi.sets);
        // The formatters and the label count take the mode from the model's first block, not from
        // mModeBits, so they can differ from the filtered data if the model mixes modes.
        chartDataUi.yAxisValueFormatter = createYAxisValueFormatter(entityKey);
        chartDataUi.valueFormatter = createValueFormatter(entityKey);
        chartDataUi.labelCountAxisY = createLabelCountAxisY(entityKey);
        chartDataUi.drawMode = createDrawMode(entityKey);
        return chartDataUi;
    }

    private String getEntityLabel(ChartEntityKey entityKey)
    {
        String entityLabel = mEntitiesTitlesByKeys.get(entityKey);
        return entityLabel == null ? "" : entityLabel;
    }

    /**
     * Always builds exactly one set, labelled with the "section" string plus " 0", and holding
     * every filtered block as an entry.
     */
    private LinkedHashMap<String, ArrayList<Entry>> createSetsOfItems(ChartEntityKey entityKey)
    {
        LinkedHashMap<String, ArrayList<Entry>> sets = new LinkedHashMap<>();
        String label = getSetLabel(0);
        ArrayList<Entry> values = getSetValues(entityKey);
        sets.put(label, values);
        return sets;
    }

    private String getSetLabel(int index)
    {
        return AppCore.getContext().getString(R.string.section) + " " + index;
    }

    /**
     * The shape is decided from the first filtered block only: a smooth-changing entity is drawn
     * LINEAR, any other STEPPED, and an empty selection falls back to LINEAR.
     */
    private LineDataSet.Mode createDrawMode(ChartEntityKey entityKey)
    {
        ArrayList<StatisticsDataBlockModel> set = getBlocksWithModeBitsAndCorrectTime();
        if(set.size() == 0)
            return LineDataSet.Mode.LINEAR;
        return isSmoothChangingValue(entityKey, set.iterator().next()) ? LineDataSet.Mode.LINEAR : LineDataSet.Mode.STEPPED;
    }

    /**
     * One entry per filtered block, in model order; entity values are not validated here, so
     * blocks without the channel still yield entries.
     */
    private ArrayList<Entry> getSetValues(ChartEntityKey entityKey)
    {
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<StatisticsDataBlockModel> set = getBlocksWithModeBitsAndCorrectTime();
        if(set.size() == 0)
            return values;

        for (StatisticsDataBlockModel block : set)
        {
            Entry entry = createEntry(entityKey, block);
            values.add(entry);
        }
        return values;
    }

    /**
     * Splits the model into runs of consecutive valid blocks: a break starts when needCreateNewSet
     * says so, and a non-empty run is copied into the result before a new one begins.
     */
    private ArrayList<ArrayList<Entry>> getSetsValues(ChartEntityKey entityKey)
    {
        ArrayList<ArrayList<Entry>> sets = new ArrayList<>();
        ArrayList<Entry> currentSet = new ArrayList<>();
        StatisticsDataBlockModel previousBlock = null;
        for (StatisticsDataBlockModel block : mDataModel.blocks) {
            if(needCreateNewSet(previousBlock, block, entityKey))
            {
                //добавляем текущий набор значений в наборы
                if(currentSet.size() > 0)
                    sets.add(new ArrayList<>(currentSet));
                //создаем новый набор значений
                currentSet = new ArrayList<>();
            }
            //заполняем значения в набор значений
            if(isBlockWithCorrectData(block, entityKey))
            {
                Entry entry = createEntry(entityKey, block);
                currentSet.add(entry);
            }
            previousBlock = block;
        }
        return sets;
    }

    /**
     * A new run starts when the current block is invalid, when time goes backwards, or when the
     * previous time counted from device start but the current one does not. On the first block
     * previousBlock is null, so the time check throws; the exception is logged and true is
     * returned.
     */
    private boolean needCreateNewSet(StatisticsDataBlockModel previousBlock, StatisticsDataBlockModel currentBlock, ChartEntityKey entityKey)
    {
        try {
            if(!isBlockWithCorrectData(currentBlock, entityKey))
                return true;
            if(currentBlock.timeMillisecond < previousBlock.timeMillisecond) //если текущее время меньше, чем предыдущее, то создаем новый набор
                return true;
            boolean isFromStartWorkPrevious = ImTimeHelper.isTimeFromStartWorkOfDevice(previousBlock.timeMillisecond);
            boolean isFromStartWorkCurrent = ImTimeHelper.isTimeFromStartWorkOfDevice(currentBlock.timeMillisecond);
            if(isFromStartWorkPrevious && !isFromStartWorkCurrent)
                return true; //если текущее время не от старта работы устройства, выходим.
            return false;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "needCreateNewSet() Exception = " + e);
        }
        return true;
    }

    /**
     * Valid means the time passes ImTimeHelper.isTimeCorrect and, for channel keys, the channel
     * has an acceptable value.
     */
    private boolean isBlockWithCorrectData(StatisticsDataBlockModel block, ChartEntityKey entityKey)
    {
        return ImTimeHelper.isTimeCorrect(block.timeMillisecond) && isCorrectEntityValue(block, entityKey);
    }

    private boolean isCorrectEntityValue(StatisticsDataBlockModel block, ChartEntityKey entityKey)
    {
        // Only types 0 and 1 carry a channel to check; every other type counts as valid.
        if((entityKey.getType() != 0) && (entityKey.getType() != 1))
            return true;
        int numberChannel = entityKey.getNumber();
        byte modeBits = entityKey.getModeBits();
        return isCorrectEntityValue_Channel(block.channelsValuesByNumbers, numberChannel, modeBits);
    }

    private boolean isCorrectEntityValue_Channel(SparseIntArray channelsValuesByNumbers, int numberChannel, byte modeBits)
    {
        // A channel missing from the block reads as VALUE_UNDEFINED and is rejected before the
        // controller's range check runs.
        int value = channelsValuesByNumbers.get(numberChannel, ChannelsHelper.VALUE_UNDEFINED);
        if(value == ChannelsHelper.VALUE_UNDEFINED)
            return false;
        return ControllersHelper.isValueCorrectOfChannel(mController, numberChannel, value, modeBits);
    }

    private int getChannelNumberFromItemKey(ChartEntityKey entityKey)
    {
        if((entityKey.getType() != 1) && (entityKey.getType() != 0))
            return NUMBER_UNDEFINED;
        int numberChannel = entityKey.getNumber();
        return numberChannel;
    }

    /**
     * Before each block after the first, inserts a copy of the previous block stamped with the
     * current time whenever the channel value changed. Example: 5 at t=10 and 8 at t=20 become
     * 5@10, 5@20, 8@20, giving a vertical step at 20.
     */
    private ArrayList<StatisticsDataBlockModel> createBlocksModelWithTransitionalPoints(ArrayList<StatisticsDataBlockModel> blocks, int numberChannel)
    {
        ArrayList<StatisticsDataBlockModel> result = new ArrayList<>();
        for(int i = 0; i < blocks.size(); i++)
        {
            if(i == 0)
            {
                result.add(blocks.get(i));
            } else
            {
                StatisticsDataBlockModel blockTransitional = createTransitionalBlock(blocks, i, numberChannel);
                if(blockTransitional != null)
                    result.add(blockTransitional);
                result.add(blocks.get(i));
            }
        }
        return result;
    }

    /**
     * Returns null when the value did not change, and also when any step throws, so the caller
     * just skips the extra point.
     */
    private StatisticsDataBlockModel createTransitionalBlock(ArrayList<StatisticsDataBlockModel> blocks, int i, int numberChannel)
    {
        try {
            StatisticsDataBlockModel previousBlock = blocks.get(i - 1);
            StatisticsDataBlockModel currentBlock = blocks.get(i);
            if(isChannelValuesEquals(previousBlock, currentBlock, numberChannel))
            {
                return null;
            }
            // The copy keeps all of the previous block's values; only the time is moved forward.
            StatisticsDataBlockModel blockTransitional = previousBlock.cloneThis();
            blockTransitional.timeMillisecond = currentBlock.timeMillisecond;
            return blockTransitional;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createTransitionalBlock() Exception = " + e + ", index = " + i + ", blocks.size = " + blocks.size());
        }
        return null;
    }

    private boolean isChannelValuesEquals(StatisticsDataBlockModel previousBlock, StatisticsDataBlockModel currentBlock, int numberChannel)
    {
        // SparseIntArray.get returns 0 for a missing key, so a channel absent from both blocks
        // counts as equal, as does one absent beside a stored 0.
        int previousChannelValue = previousBlock.channelsValuesByNumbers.get(numberChannel);
        int currentChannelValue = currentBlock.channelsValuesByNumbers.get(numberChannel);
        if(previousChannelValue == currentChannelValue)
            return true;
        return false;
    }

    /**
     * Channel types ask the controller, type 3 is always treated as stepped, and any other type is
     * drawn as a smooth line.
     */
    private boolean isSmoothChangingValue(ChartEntityKey entityKey, StatisticsDataBlockModel oneBlock)
    {
        switch (entityKey.getType())
        {
            case 0:
            case 1:
                return isSmoothChangingValueOfChannel(entityKey.getNumber(), oneBlock);
            case 3:
                return isAnalogValue_AddParam(entityKey.getNumber());
            default:
                return true;
        }
    }

    private boolean isSmoothChangingValueOfChannel(int numberChannel, StatisticsDataBlockModel oneBlock)
    {
        // The mode comes from the given block rather than from mModeBits, and is looked up against
        // the model's controller identifier.
        int modeBits = StatisticsUiDataMapper.getMode(oneBlock);
        return ControllersManager.getInstance().isSmoothChangingValueOfChannel(mDataModel.controllerIdentifier, modeBits, numberChannel);
    }

    private boolean isAnalogValue_AddParam(int numberParam)
    {
        return false;
    }


    /**
     * Order is preserved; this is called separately by createDrawMode and getSetValues, so both
     * see the same selection as long as the model is unchanged.
     */
    private ArrayList<StatisticsDataBlockModel> getBlocksWithModeBitsAndCorrectTime()
    {
        ArrayList<StatisticsDataBlockModel> blocksCorrect = new ArrayList<>();
        for (StatisticsDataBlockModel block : mDataModel.blocks) {
            byte modeBits = StatisticsUiDataMapper.getModeBits(block);
            if(modeBits == mModeBits && ImTimeHelper.isTimeWithCorrectDate(block.timeMillisecond))
            {
                blocksCorrect.add(block);
            }
        }
        return blocksCorrect;
    }

    /**
     * Smallest X over all sets; with no entries it stays Float.MAX_VALUE.
     */
    private float getMinX(Map<String, ArrayList<Entry>> sets)
    {
        float minX = Float.MAX_VALUE;
        for(String key : sets.keySet())
        {
            ArrayList<Entry> setValues = sets.get(key);
            if(setValues == null)
                continue;
            for(Entry entry : setValues)
                if(entry.getX() < minX)
                    minX = entry.getX();
        }
        return minX;
    }

    private float getMaxX(Map<String, ArrayList<Entry>> sets)
    {
        // Float.MIN_VALUE is the smallest positive float, not the most negative, so this start
        // value only works while X values are positive.
        float maxX = Float.MIN_VALUE;
        for(String key : sets.keySet())
        {
            ArrayList<Entry> setValues = sets.get(key);
            if(setValues == null)
                continue;
            for(Entry entry : setValues)
                if(entry.getX() > maxX)
                    maxX = entry.getX();
        }
        return maxX;
    }

    /**
     * An empty model gives the default formatter; otherwise the choice depends on the key type,
     * with the mode read from the first unfiltered block.
     */
    private ValueFormatter createYAxisValueFormatter(ChartEntityKey entityKey)
    {
        if(mDataModel.blocks.size() == 0)
            return createYAxisValueFormatter_Default();
        StatisticsDataBlockModel oneBlock = mDataModel.blocks.iterator().next();
        int modeBits = StatisticsUiDataMapper.getMode(oneBlock);

        switch (entityKey.getType())
        {
            case 0:
            case 1:
                return createYAxisValueFormatter_Channel(entityKey.getNumber(), modeBits);
            case 3:
                return createYAxisValueFormatter_AddParam();
            default:
                return createYAxisValueFormatter_Default();
        }
    }

    private ValueFormatter createYAxisValueFormatter_Default()
    {
        return new ValueFormatterDefault();
    }

    private ValueFormatter createYAxisValueFormatter_Channel(int numberChannel, int modeBits)
    {
        String commandKey = createEntityKey(numberChannel, modeBits);
        return new ValueFormatterCommandAlias(commandKey);
    }

    /**
     * CHANNEL_NUMBER_UNDEFINED selects a key for the whole controller in this mode; any other
     * number selects a key for that channel in this mode.
     */
    private String createEntityKey(int numberChannel, int modeBits)
    {
        if(numberChannel == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
        {
            return UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithMode(mController, (byte)modeBits);
        }
        Channel channel = mController.getChannel(numberChannel);
        return UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(mController, channel, (byte)modeBits);
    }

    private ValueFormatter createYAxisValueFormatter_AddParam()
    {
        return new ValueFormatterAlwaysEmpty();
    }

    private ValueFormatter createValueFormatter(ChartEntityKey entityKey)
    {
        if(mDataModel.blocks.size() == 0)
            return createValueFormatter_Default();
        StatisticsDataBlockModel oneBlock = mDataModel.blocks.iterator().next();
        int modeBits = StatisticsUiDataMapper.getMode(oneBlock);

        switch (entityKey.getType())
        {
            case 0:
            case 1:
                return createValueFormatter_Channel(entityKey.getNumber(), modeBits);
            case 3:
                return createValueFormatter_AddParam(entityKey.getNumber());
            default:
                return createValueFormatter_Default();
        }
    }

    private ValueFormatter createValueFormatter_Default()
    {
        return new ValueFormatterDefault();
    }

    private ValueFormatter createValueFormatter_Channel(int numberChannel, int modeBits)
    {
        String commandKey = createEntityKey(numberChannel, modeBits);
        return new ValueFormatterCommandAlias(commandKey);
    }

    /**
     * Param 0 gets the internet formatter, 1 the cloud formatter, and anything else a formatter
     * that is always empty.
     */
    private ValueFormatter createValueFormatter_AddParam(int numberParam)
    {
        switch (numberParam)
        {
            case 0:
                return new ValueFormatterInternet();
            case 1:
                return new ValueFormatterCloud();
            default:
                return new ValueFormatterAlwaysEmpty();
        }
    }

    /**
     * Returns -1 for an empty model, for types other than 0, 1 and 3, and for the controller-wide
     * channel key; only specific channels and type 3 can give a fixed count.
     */
    private int createLabelCountAxisY(ChartEntityKey entityKey)
    {
        if(mDataModel.blocks.size() == 0)
            return -1;
        StatisticsDataBlockModel oneBlock = mDataModel.blocks.iterator().next();
        int modeBits = StatisticsUiDataMapper.getMode(oneBlock);

        switch (entityKey.getType())
        {
            case 0:
            case 1:
                if(entityKey.getNumber() == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
                    return createLabelCountAxisY_Controller(modeBits);
                else
                    return createLabelCountAxisY_Channel(entityKey.getNumber(), modeBits);
            case 3:
                return createLabelCountAxisY_AddParam(entityKey.getNumber(), modeBits);
            default:
                return -1;
        }
    }

    /**
     * Smooth channels and channels with an InValue or OutSetValue command give -1. Otherwise the
     * count is the number of command keys; for example, three keys with neither command give 3,
     * and none gives -1.
     */
    private int createLabelCountAxisY_Channel(int numberChannel, int modeBits) {
        boolean smoothChangingValue = mController.getHelper().isSmoothChangingValueOfChannel(modeBits, numberChannel);
        if(smoothChangingValue)
            return -1;
        Channel channel = mController.getChannel(numberChannel);
        LinkedHashSet<String> setOfCommands = mController.getHelper().getCommandsKeysOfChannel(channel, modeBits);
        if(setOfCommands.contains(ChannelCommandType.InValue.toString()) || setOfCommands.contains(ChannelCommandType.OutSetValue.toString()))
            return -1;
        if(setOfCommands.size() > 0)
            return setOfCommands.size();
        return -1;
    }

    private int createLabelCountAxisY_Controller(int modeBits)
    {
        return -1;
    }

    private int createLabelCountAxisY_AddParam(int numberParam, int modeBits)
    {
        // Type 3 values are only 0 or 1, so two labels cover them.
        return 2;
    }

    /**
     * Copies the controller identifier and blocks into a new model and records their earliest and
     * latest times. With no blocks, min stays Long.MAX_VALUE and max stays 0.
     */
    private StatisticsDataModel createDataModelWithBlocksOnly(ArrayList<StatisticsDataBlockModel> blocks)
    {
        StatisticsDataModel dataModel = new StatisticsDataModel();
        dataModel.controllerIdentifier = mDataModel.controllerIdentifier;
        dataModel.blocks.addAll(blocks);
        long min = Long.MAX_VALUE;
        long max = 0;
        for(StatisticsDataBlockModel block : blocks)
        {
            if(block.timeMillisecond < min)
                min = block.timeMillisecond;
            if(block.timeMillisecond > max)
                max = block.timeMillisecond;
        }
        dataModel.minCorrectDate = min;
        dataModel.maxCorrectDate = max;
        return dataModel;
    }

    private Entry createEntry(ChartEntityKey entityKey, StatisticsDataBlockModel block)
    {
        long timeMillisecond = getTime(block);
        // Example: a time 90,500 ms after the base gives an offset of 90,500, so the X value is 90
        // after integer division. A time before the base gives a negative X.
        long initTime = timeMillisecond - 1525122000000L; //время относительно базовой даты
        // Whole seconds keep X small: a float stores integers exactly only up to 16,777,216, and a
        // raw millisecond time is far above that. The int cast also limits the offset to about 68
        // years either side of the base.
        int valueTime = (int)(initTime / 1000);
        BigDecimal bigValue = new BigDecimal(valueTime);
        float value = bigValue.floatValue();
        float valueOfEntity = getEntityValue(entityKey, block);
        EntryAddData addData = getEntryAddData(entityKey, block);
        return new Entry (value, valueOfEntity, addData);
    }

    private long getTime(StatisticsDataBlockModel block)
    {
        return block.timeMillisecond;
    }

    private EntryAddData getEntryAddData(ChartEntityKey entityKey, StatisticsDataBlockModel block)
    {
        // The long millisecond time is widened automatically to EntryAddData's float parameter,
        // which keeps only about seven significant digits.
        return new EntryAddData(block.timeMillisecond);
    }

    /**
     * Types 0 and 1 read a channel, 2 a param and 3 a flag; any other type plots as 0.
     */
    private float getEntityValue(ChartEntityKey entityKey, StatisticsDataBlockModel block)
    {
        switch (entityKey.getType())
        {
            case 0:
            case 1:
                return getEntityValue_Channel(entityKey.getNumber(), block);
            case 2:
                return getEntityValue_Param(entityKey.getNumber(), block);
            case 3:
                return getEntityValue_AddParam(entityKey.getNumber(), block);
            default:
                return 0;
        }
    }

    /**
     * The raw value may be built from two words when the controller type and mode need it. It is
     * converted to the UI string and parsed; text that is not numeric is logged and plotted as 0.
     */
    private float getEntityValue_Channel(int numberChannelFromKey, StatisticsDataBlockModel block)
    {
        int modeBits = StatisticsUiDataMapper.getMode(block);
        int value = getNotConvertedValue(numberChannelFromKey, modeBits, block.channelsValuesByNumbers);
        String convertedValueStr = ControllersHelper.convertChannelValueFromModelToUi(mController, numberChannelFromKey, value, modeBits);
        float valueOfEntity = 0;
        try {
            valueOfEntity = Float.parseFloat(convertedValueStr);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getEntityValue_Channel() Exception = " + e +  ", convertedValueStr = " + convertedValueStr);
        }
        return valueOfEntity;
    }

    private int getNotConvertedValue(int numberChannelFromKey, int modeBits, SparseIntArray channelsValuesByNumbers)
    {
        return ControllersHelper.getChannelValueBySmallAndBigWordsIfNecessary(mController.getType(), modeBits, numberChannelFromKey, channelsValuesByNumbers);
    }

    /**
     * Works like the channel version but reads the block's param values; the conversion is still
     * done through the channel converter, with the param number.
     */
    private float getEntityValue_Param(int numberParamFromKey, StatisticsDataBlockModel block)
    {
        int modeBits = StatisticsUiDataMapper.getMode(block);
        int value = getNotConvertedValue(numberParamFromKey, modeBits, block.paramsValuesByNumbers);
        String convertedValueStr = ControllersHelper.convertChannelValueFromModelToUi(mController, numberParamFromKey, value, modeBits);
        float valueOfEntity = 0;
        try {
            valueOfEntity = Float.parseFloat(convertedValueStr);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getEntityValue_Param() Exception = " + e + ", convertedValueStr = " + convertedValueStr);
        }
        return valueOfEntity;
    }

    private float getEntityValue_AddParam(int numberParamFromKey, StatisticsDataBlockModel block)
    {
        switch (numberParamFromKey)
        {
            case 0:
                return getEntityValue_AddParam_Internet(block);
            case 1:
                return getEntityValue_AddParam_Cloud(block);
            default:
                return 0;
        }
    }

    /**
     * 1 when the cloud was available, 0 when it was not or when the block did not record the flag.
     */
    private float getEntityValue_AddParam_Cloud(StatisticsDataBlockModel block)
    {
        if(!block.cloudParamExist)
            return 0;
        return (block.cloudAvailable ? 1 : 0);
    }

    /**
     * 1 when the internet was available, 0 when it was not or when the block did not record the
     * flag.
     */
    private float getEntityValue_AddParam_Internet(StatisticsDataBlockModel block)
    {
        if(!block.internetParamExist)
            return 0;
        return (block.internetAvailable ? 1 : 0);
    }

    /**
     * Scans every Y value, then widens the range to integer limits: the minimum is floored and the
     * maximum moves to the next integer above, as NumberHelper computes it.
     */
    private AxisData getDataAxisY(Map<String, ArrayList<Entry>> sets)
    {
        float minY = Float.MAX_VALUE;
        float maxY = Float.MIN_VALUE;
        for(ArrayList<Entry> itemSet : sets.values())
        {
            for(Entry entry : itemSet)
            {
                float floatValue = entry.getY();
                if(floatValue < minY)
                    minY = floatValue;
                if(floatValue > maxY)
                    maxY = floatValue;
            }
        }
        minY = createMinLimitAxisY(minY);
        maxY = createMaxLimitAxisY(maxY);
        return new AxisData(minY, maxY);
    }

    private float createMinLimitAxisY(float minValue)
    {
        // Floors only non-zero minimums, for example 3.7 becomes 3.0 and -0.5 becomes -1.0; an
        // exact zero stays 0.
        if(minValue != 0)
            return (float)Math.floor(minValue);
        return 0;
    }

    private float createMaxLimitAxisY(float maxValue)
    {
        float nextIntegerMore = NumberHelper.getNextInteger_More(maxValue);
        return nextIntegerMore;
    }

    /**
     * Holds the Y limits computed by getDataAxisY until createChartDataUi copies them into the
     * chart data.
     */
    private class AxisData
    {
        float minValue;
        float maxValue;

        AxisData(float minValue, float maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }


    }

}

/*
 * Converts scenario delays between the text and measure the user picks and a packed integer model
 * value, and validates UI input. The low 14 bits hold the amount, and bits 14–15 hold the index of
 * the measure in the delay_measure_keys resource array. Seconds are stored in tenths (factor 10),
 * while minutes and hours are stored as whole units. Measure keys are resolved against that
 * resource array, so the app context must be ready. ScenarioDelayManager uses the packing helpers
 * to keep or change a delay's measure when its value changes.
 */
package com.mivolin.core_1msmartphone.model.config.scenariodelay;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashSet;

//////////////////////////
//DELAY VALUE (WITHOUT MEASURE) CAN BE FROM 0 to 16383
//////////////////////////
public class ScenarioDelayHelper {
    private static final String TAG_LOG = "cScenarioDelayHelper ";

    private static final int VALUE_FACTOR_SEC = 10;
    private static final int VALUE_FACTOR_MIN = 1;
    private static final int VALUE_FACTOR_HOUR = 1;

    private static final int BITS_OFFSET_MEASURE = 14;
    /**
     * The upper two bits, 0xC000, carry a measure index from 0 to 3.
     */
    private static final int BIT_MASK_MEASURE = 3 << BITS_OFFSET_MEASURE;//bits in 0xC000

    /**
     * Largest amount that fits in the 14 bits below the measure bits; a larger amount would
     * overlap them once combined with OR.
     */
    private static final int VALUE_MAX_WITHOUT_MEASURE = 16383;
    private static final int VALUE_MIN_WITHOUT_MEASURE = 0;

    //user can choose different delay measures when delay is set
    private static final int MEASURE_INDEX_SEC = 0;
    private static final int MEASURE_INDEX_MIN = 1;
    private static final int MEASURE_INDEX_HOUR = 2;

    //value from string only WITHOUT temp
    public static int convertValueOfDelayFromUiToModel(String valueStr, String measureKey) {

        // Example: "2.55" with the seconds key gives factor 10 and 25.5, which the int cast
        // truncates to 25; OR with index 0 bits leaves 25. "3" with the minutes key gives 3 | (1
        // << 14) = 16387. Empty or unparsable input returns Integer.MIN_VALUE instead.
        int VALUE_FACTOR = getFactorByMeasureKey(measureKey);

        if (valueStr.equals("")) {
            return Integer.MIN_VALUE;
        }
        double value;

        try {
            value = Double.parseDouble(valueStr) * VALUE_FACTOR;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfDelayFromUiToModel() valueStr = " + valueStr + ", Exception = " + e);
            return Integer.MIN_VALUE;

        }
        //valueStr is correct in any way
        int valueInt = (int) value;

        valueInt = valueInt | getMeasureBitsByMeasureKey(measureKey);

        return valueInt;
    }

    /**
     * Reverses the packing. For 25, index 0 gives factor 10, and 25 / 10 = 2.5 is rounded to one
     * decimal and shown as "2.5". For 16387, index 1 gives factor 1, and the masked amount 3 is
     * shown as "3". If rounding throws, an empty string is returned.
     */
    public static String convertValueOfDelayFromModelToUi(int value) {
        int VALUE_FACTOR = getFactorByValue(value);
        // The measure bits must be cleared before the amount is used, or they would be counted as
        // part of it.
        value = value & (~BIT_MASK_MEASURE);
        if (VALUE_FACTOR == 1) {
            return String.valueOf(value);
        }

        double valueToRound = (double) value / (double) VALUE_FACTOR;
        String valueToUi;
        try {
            valueToUi = String.valueOf(NumberHelper.round(valueToRound, 1));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfDelayFromModelToUi() Exception = " + e);
            valueToUi = "";
        }
        return valueToUi;
    }

    //because it is calculated as: value / 10 - we can't set delay in some values
    // and temp - it is the same as empty for us

    public static boolean isValueOfDelayCorrect(String uiValueStr, String measureKey) {
        // Empty input is accepted. With factor 1 the text must be an integer in 0..16383. With
        // factor 10 it may carry one decimal, and the upper bound is 16383 / 10 in integer
        // arithmetic, that is 1638, so the stored tenths stay within 14 bits.
        int VALUE_FACTOR = getFactorByMeasureKey(measureKey);

        if (VALUE_FACTOR == 1) {
            return uiValueStr.equals("") ||
                    StringHelper.isStrIsIntegerInRange(uiValueStr, VALUE_MIN_WITHOUT_MEASURE, VALUE_MAX_WITHOUT_MEASURE);
        } else {
            return uiValueStr.equals("") || StringHelper.isDoubleWithOnlyOneDecimalAfterPointAndInRange(uiValueStr,
                    VALUE_MIN_WITHOUT_MEASURE, (double) (VALUE_MAX_WITHOUT_MEASURE / VALUE_FACTOR));
        }
    }

    //package-private for ScenarioDelayManager
    static int getMeasureBitsByMeasureKey(String measureKey) {
        // A key that matches nothing gets index 0, the same bits as the first key, so such a value
        // later reads back as the first measure.
        String[] delayMeasureKeys = AppCore.getContext().getResources().getStringArray(R.array.delay_measure_keys);
        int resBits;
        if (measureKey.equals(delayMeasureKeys[0])) {
            //sec
            resBits = MEASURE_INDEX_SEC;
        } else if (measureKey.equals(delayMeasureKeys[1])) {
            //min
            resBits = MEASURE_INDEX_MIN;
        } else if (measureKey.equals(delayMeasureKeys[2])) {
            //hour
            resBits = MEASURE_INDEX_HOUR;
        } else {
            resBits = 0;//just in case
        }
        return resBits << BITS_OFFSET_MEASURE;
    }

    /**
     * A key that matches nothing gets factor 1, so the value is used unscaled.
     */
    public static int getFactorByMeasureKey(String measureKey) {
        String[] delayMeasureKeys = AppCore.getContext().getResources().getStringArray(R.array.delay_measure_keys);
        if (measureKey.equals(delayMeasureKeys[0])) {
            //sec
            return VALUE_FACTOR_SEC;
        } else if (measureKey.equals(delayMeasureKeys[1])) {
            //min
            return VALUE_FACTOR_MIN;
        } else if (measureKey.equals(delayMeasureKeys[2])) {
            //hour
            return VALUE_FACTOR_HOUR;
        } else {
            return 1;
        }
    }

    private static int getFactorByValue(int value) {
        String measureKey = getMeasureKeyByValue(value);
        return getFactorByMeasureKey(measureKey);
    }

    public static String getMeasureKeyByValue(int value) {
        // Extracts bits 14–15 as an index from 0 to 3; an index past the end of the resource array
        // yields an empty key.
        int measureInt = (value & BIT_MASK_MEASURE) >> BITS_OFFSET_MEASURE;
        String[] delayMeasureKeys = AppCore.getContext().getResources().getStringArray(R.array.delay_measure_keys);
        if (measureInt < delayMeasureKeys.length) {
            return delayMeasureKeys[measureInt];
        } else {
            return "";
        }

    }

    /**
     * The first array entry is the seconds measure, matching index 0 above.
     */
    public static String getDefaultMeasureKey() {
        String[] delayMeasureKeys = AppCore.getContext().getResources().getStringArray(R.array.delay_measure_keys);
        return delayMeasureKeys[0];
    }

    /**
     * Linear search that returns null when no delay has the key.
     */
    public static ScenarioDelay getDelayByKey(Collection<ScenarioDelay> delays, String delayKey) {
        for (ScenarioDelay delay : delays) {
            if (delay.getKey().equals(delayKey)) {
                return delay;
            }
        }
        return null;
    }

    //step
    static LinkedHashSet<ScenarioDelay> getDelaysOfSteps(Collection<ScenarioStep> steps, Collection<ScenarioDelay> sourceDelays) {
        // Keeps the source delays referenced by delay steps, in step order and without duplicates.
        // Non-delay steps and keys with no matching delay are skipped.
        LinkedHashSet<ScenarioDelay> res = new LinkedHashSet<>();
        for (ScenarioStep step : steps) {
            if (!ScenarioStepHelper.isDelay(step)) {
                continue;
            }
            ScenarioDelay scenarioDelay = getDelayByKey(sourceDelays, step.getDataKey());
            if (scenarioDelay != null) {
                res.add(scenarioDelay);
            }
        }
        return res;
    }

}

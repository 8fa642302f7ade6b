/*
 * Converts an enable flag to parameter value 1 or 0 and back; any value other than 0 reads back as
 * enabled.
 */
package com.mivolin.core_1msmartphone.model.external_statistics;

public class ExternalStatisticUtils {


    public static int EXTERNAL_STATISTICS_DISABLE = 0;
    private static int EXTERNAL_STATISTICS_ENABLE = 1;

    public static int getParamValueExternalStatistics(boolean isEnable) {
        return isEnable ? EXTERNAL_STATISTICS_ENABLE : EXTERNAL_STATISTICS_DISABLE;
    }

    public static boolean isEnableExternalStatistics(int paramValue){
        return paramValue != EXTERNAL_STATISTICS_DISABLE;
    }
}

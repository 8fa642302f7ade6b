package com.mivolin.imcontrollers.model.external_statistics;

public class ExternalStatisticUtils {
    /**********	КОНСТАНТЫ	******************************************************************/

    private static int EXTERNAL_STATISTICS_ENABLE = 1;
    public static int EXTERNAL_STATISTICS_DISABLE = 0;

    /**********	МЕТОДЫ	STATIC	**************************************************************/

    /**
     * получить значение для параметра "Включить пересыл статистики"
     * POST-условие: enable == true, значение параметра == EXTERNAL_STATISTICS_ENABLE
     * enable == false, значение параметра == EXTERNAL_STATISTICS_DISABLE
     * @param enable - включить ли пересыл статистики
     */
    public static int getParamValueStatistics(boolean enable) {
        // Round-trips with isEnableStatistics: true is stored as 1 and reads back as enabled,
        // false as 0.
        return enable ? EXTERNAL_STATISTICS_ENABLE : EXTERNAL_STATISTICS_DISABLE;
    }

    /**
     * включалась ли отправка статистики
     */
    public static boolean isEnableStatistics(int paramValue) {
        // Any value other than EXTERNAL_STATISTICS_DISABLE counts as enabled, so a stored 2 or -1
        // also reads as true.
        return paramValue != EXTERNAL_STATISTICS_DISABLE;
    }

}

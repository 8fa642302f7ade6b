/*
 * Maps a backup structure version number to the supported range and to the format features that
 * differ between versions, each decided by a single threshold comparison.
 */
package com.mivolin.core_1msmartphone.model.backup;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

public class BackupStructureVersionUtils {

    public static final int SUPPORTED_VERSION_MIN = 1;
    public static final int SUPPORTED_VERSION_MAX = 6;

    /**
     * Versions 1 to 4 get true from both migration checks below.
     */
    private static final int MIN_VERSION_WITH_UI_CHANNELS_NUMBERS = 5;

    private static final int LAST_VERSION_WITHOUT_NOTIFICATIONS       = 2;
    private static final int LAST_VERSION_WITH_ONE_BYTE_STEPS_COUNT   = 3;
    private static final int LAST_VERSION_WITHOUT_COUNTERS            = 5;
    public static final int CURRENT_VERSION                           = SUPPORTED_VERSION_MAX;

    /**
     * Требуется ли миграция ключей каналов в ключи "UI нумерации"
     */
    public static boolean needMigrateToUiChannelsNumbers(final int version) {
        return version < MIN_VERSION_WITH_UI_CHANNELS_NUMBERS;
    }

    public static boolean needUpdateSystemsKeyInControllerKeyInNotification(final int version) {
        return version < MIN_VERSION_WITH_UI_CHANNELS_NUMBERS;
    }

    /**
     * Описание для пользователя,
     * в случае, когда обнаружена несоответствующая версия структуры бэкапа
     */
    public static String getDescriptionUnsupportedVersion(int version) {
        String message;

        // Needs the AppCore context to be set, since the text comes from a string resource with
        // the version filled in.
        message = AppCore.getContext().getString(R.string.backup_unsupported_version, String.valueOf(version));

        return message;
    }

    public static boolean isSupportedVersion(int version) {
        // Both bounds are inclusive, so 0 and 7 are rejected.
        return version <= SUPPORTED_VERSION_MAX && version >= SUPPORTED_VERSION_MIN;

    }

    /**
     * Only version 6 within the supported range has counters.
     */
    public static boolean isCounters(int version) {
        return version > LAST_VERSION_WITHOUT_COUNTERS;
    }

    /**
     * True from version 3 on.
     */
    public static boolean isNotifications(int version) {
        return version > LAST_VERSION_WITHOUT_NOTIFICATIONS;
    }

    /**
     * True from version 4 on; versions 1 to 3 use a one-byte steps count.
     */
    public static boolean isStepsCountTwoBytes(int version) {
        return version > LAST_VERSION_WITH_ONE_BYTE_STEPS_COUNT;
    }

}

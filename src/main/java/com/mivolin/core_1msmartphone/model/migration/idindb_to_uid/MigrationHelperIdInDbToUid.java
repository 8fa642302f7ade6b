/*
 * Defines the failure codes carried by MigrationException_ToControllerUid and turns them into
 * user-facing messages from string resources. The isFailed methods let callers outside the package
 * test which stage failed without seeing the package-private constants. Voice tag and scenario
 * failures share one message template with the name of the failed object filled in, while a cache
 * failure has a message of its own.
 */
package com.mivolin.core_1msmartphone.model.migration.idindb_to_uid;

import android.content.Context;

import com.mivolin.core_1msmartphone.R;

public class MigrationHelperIdInDbToUid {

    public static boolean isFailedMigrateToControllersUids_CacheData(MigrationException_ToControllerUid exception) {
        return exception.getCode() == MigrationHelperIdInDbToUid.CODE_CACHE_DATA;
    }

    /**
     * Codes 0, 1 and 2 map to the caching, voice tag and scenario stages; createErrorMessage
     * switches on these same values.
     */
    static final int CODE_CACHE_DATA = 0;

    static final int CODE_VOICE_TAGS = 1;

    public static boolean isFailedMigrateToControllersUids_VoiceTags(MigrationException_ToControllerUid exception) {
        return exception.getCode() == MigrationHelperIdInDbToUid.CODE_VOICE_TAGS;
    }

    static final int CODE_SCENARIOS = 2;

    public static boolean isFailedMigrateToControllersUids_Scenarios(MigrationException_ToControllerUid exception) {
        return exception.getCode() == MigrationHelperIdInDbToUid.CODE_SCENARIOS;
    }





    public static String createErrorMessage(Context context, int code) {
        switch (code) {
            case MigrationHelperIdInDbToUid.CODE_CACHE_DATA:
                return createMessageForException_ToControllersUids_CacheData(context);

            case MigrationHelperIdInDbToUid.CODE_VOICE_TAGS:
                return createMessageForException_ToControllersUids_VoiceTags(context);

            case MigrationHelperIdInDbToUid.CODE_SCENARIOS:
                return createMessageForException_ToControllersUids_Scenarios(context);

            default:
                // Any other code yields an empty message rather than an exception.
                return "";
        }
    }



    static String createMessageForException_ToControllersUids_VoiceTags(Context context) {
        String failedObject = context.getString(R.string.migration_to_controller_identifiers_exception_migration_voice_tags);
        return createMessageForException_ToControllersUids(context, failedObject);
    }



    static String createMessageForException_ToControllersUids_Scenarios(Context context) {
        String failedObject = context.getString(R.string.migration_to_controller_identifiers_exception_migration_scenarios);
        return createMessageForException_ToControllersUids(context, failedObject);
    }



    private static String createMessageForException_ToControllersUids(Context context, String failedObject) {
        // The failed object string is passed as the format argument of the shared template.
        return context.getString(R.string.migration_to_controller_identifiers_exception_migration, failedObject);
    }



    static String createMessageForException_ToControllersUids_CacheData(Context context) {
        return context.getString(R.string.migration_to_controller_identifiers_exception_cache);
    }

}

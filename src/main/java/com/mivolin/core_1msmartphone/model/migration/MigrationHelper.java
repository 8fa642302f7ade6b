/*
 * Names the four migration failure codes, lets callers test an exception against each one, and
 * turns a code into a localized message. Step codes 1 to 3 insert a step-specific detail string
 * into one shared template, while cache code 0 has a whole message of its own.
 */
package com.mivolin.core_1msmartphone.model.migration;

import android.content.Context;

import com.mivolin.core_1msmartphone.R;

public class MigrationHelper {

  /**
   * These constants are package-private, so only classes in this package refer to them. Code 0
   * marks a failed snapshot; codes 1 to 3 mark the controller, voice tag and scenario steps.
   */
  static final int CODE_CACHE_DATA = 0;
  static final int CODE_CONTROLLERS_IDENTIFIERS = 1;
  static final int CODE_VOICE_TAGS = 2;
  static final int CODE_SCENARIOS = 3;

  /**
   * Each of these predicates compares only the stored code and ignores the message.
   */
  public static boolean isFailedMigrateToControllersIdentifiers_CacheData(MigrationException_ToControllerIdentifier exception) {
    return (exception.getCode() == CODE_CACHE_DATA);
  }

  public static boolean isFailedMigrateToControllersIdentifiers_Controllers(MigrationException_ToControllerIdentifier exception) {
    return (exception.getCode() == CODE_CONTROLLERS_IDENTIFIERS);
  }

  public static boolean isFailedMigrateToControllersIdentifiers_VoiceTags(MigrationException_ToControllerIdentifier exception) {
    return (exception.getCode() == CODE_VOICE_TAGS);
  }

  public static boolean isFailedMigrateToControllersIdentifiers_Scenarios(MigrationException_ToControllerIdentifier exception) {
    return (exception.getCode() == CODE_SCENARIOS);
  }

  /**
   * For example, code 3 loads the scenarios detail string and inserts it into the shared template
   * as its format argument.
   */
  public static String createErrorMessage(Context context, int code) {
    switch (code) {
      case CODE_CACHE_DATA:
        return createMessageForException_ToControllerIdentifiers_CacheData(context);
      case CODE_CONTROLLERS_IDENTIFIERS:
        return createMessageForException_ToControllerIdentifiers_Controllers(context);
      case CODE_VOICE_TAGS:
        return createMessageForException_ToControllerIdentifiers_VoiceTags(context);
      case CODE_SCENARIOS:
        return createMessageForException_ToControllerIdentifiers_Scenarios(context);
    }
    // Any code outside 0 to 3 falls through to an empty message rather than an error.
    return "";
  }

  private static String createMessageForException_ToControllerIdentifiers_Controllers(Context context) {
    String detail = context.getString(R.string.migration_to_controller_identifiers_exception_migration_controllers);
    return createMessageForException_ToControllerIdentifiers(context, detail);
  }

  private static String createMessageForException_ToControllerIdentifiers_VoiceTags(Context context) {
    String detail = context.getString(R.string.migration_to_controller_identifiers_exception_migration_voice_tags);
    return createMessageForException_ToControllerIdentifiers(context, detail);
  }

  private static String createMessageForException_ToControllerIdentifiers_Scenarios(Context context) {
    String detail = context.getString(R.string.migration_to_controller_identifiers_exception_migration_scenarios);
    return createMessageForException_ToControllerIdentifiers(context, detail);
  }

  private static String createMessageForException_ToControllerIdentifiers(Context context,
                                                                          String detail) {
    // getString with an argument formats the template, so the detail appears wherever the template
    // places its format specifier.
    return context.getString(R.string.migration_to_controller_identifiers_exception_migration, detail);
  }

  private static String createMessageForException_ToControllerIdentifiers_CacheData(Context context) {
    return context.getString(R.string.migration_to_controller_identifiers_exception_cache);
  }
}

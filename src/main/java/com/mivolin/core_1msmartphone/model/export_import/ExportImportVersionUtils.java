/*
 * Checks export and import protocol versions against fixed supported ranges, and turns versions
 * outside a range into localized messages or one-byte answer codes. The request and QR-code
 * description methods make the same three-way choice: below the range, above it, or otherwise a
 * generic message that includes the version number.
 * getAnswerForCommandForUnsupportedProtocolVersion encodes "below" and "above" as 2 and 3, and
 * getDescriptionOfUnsupportedProtocolVersion_Answer turns those same codes back into text. The
 * remaining predicates decide whether channel-number migration or common-data JSON applies to a
 * given version.
 */
package com.mivolin.core_1msmartphone.model.export_import;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

public class ExportImportVersionUtils {

    public static final int MIN_SUPPORT_VERSION_FOR_EXPORT = 2;//MIN DIGIMATICK_EXPORT_PROTOCOL_VERSION in mobile
    public static final int MAX_SUPPORT_VERSION_FOR_EXPORT = 4;//MAX DIGIMATICK_EXPORT_PROTOCOL_VERSION in mobile

    /**
     * Equal to VERSION_UNDEFINED, so isSupportedProtocolVersionForImport(-1) is true and a version
     * of -1 still passes the import check.
     */
    public static final int MIN_SUPPORT_VERSION_FOR_IMPORT = -1;    //MIN DIGIMATICK_EXPORT_PROTOCOL_VERSION for import
    public static final int MAX_SUPPORT_VERSION_FOR_IMPORT = 4;     //MAX DIGIMATICK_EXPORT_PROTOCOL_VERSION for import

    private static final int MIN_PROTOCOL_VERSION_WITH_UI_CHANNELS_NUMBERS =
            3;  //In commands with channels number is sent uiChannelNumber  (if protocol version >= 3), not channelNumber
    private static final int MIN_PROTOCOL_VERSION_SEPARATE_JSON = 4;
    //from the version  json in imported file contains not only scenarios but also common data (discovered systems, tags, sequences, etc)

    public static final int CURRENT_VERSION_FOR_EXPORT = 4;
    public static final int VERSION_UNDEFINED = -1;

    public static String getDescriptionOfUnsupportedProtocolVersion_Request(int protocolVersionFromDevice) {
        String des;

        // Example: device version 1 is below 2 and gets the update-for-export message, and 5 is
        // above 4 and gets the update-this-device message. An in-range value such as 3 falls to
        // the generic message, formatted with "3".
        if (protocolVersionFromDevice < MIN_SUPPORT_VERSION_FOR_EXPORT) {
            des = AppCore.getContext().getString(R.string.export_unsupported_version_update_app_device_for_export);
        } else if (protocolVersionFromDevice > MAX_SUPPORT_VERSION_FOR_EXPORT) {
            des = AppCore.getContext().getString(R.string.export_unsupported_version_update_app_this_device);
        } else {
            des = AppCore.getContext().getString(R.string.export_unsupported_version, String.valueOf(protocolVersionFromDevice));
        }

        return des;
    }

    /**
     * Only codes 2 and 3 give text. Any other code, including the -1 that the answer method
     * returns for an in-range version, leaves the empty string.
     */
    public static String getDescriptionOfUnsupportedProtocolVersion_Answer(byte errorCode) {
        String des = "";

        switch (errorCode) {
            case 2:
                des = AppCore.getContext().getString(R.string.export_unsupported_version_update_app_this_device);
                break;
            case 3:

                des = AppCore.getContext().getString(R.string.export_unsupported_version_update_app_device_of_export);

                break;
        }

        return des;
    }

    public static String getDescriptionOfUnsupportedProtocolVersion_QrCode(int versionExportFromQrCode) {
        String des;
        // Because the import minimum is -1, only values of -2 or lower take this branch.
        if (versionExportFromQrCode < MIN_SUPPORT_VERSION_FOR_IMPORT) {
            des = AppCore.getContext().getString(R.string.export_unsupported_version_update_app_device_of_export);
        } else if (versionExportFromQrCode > MAX_SUPPORT_VERSION_FOR_IMPORT) {
            des = AppCore.getContext().getString(R.string.export_unsupported_version_update_app_this_device);
        } else {
            des = AppCore.getContext().getString(R.string.export_unsupported_version, String.valueOf(versionExportFromQrCode));
        }
        return des;
    }

    /**
     * ************************************** Протоколы **************************************
     */

    public static byte getAnswerForCommandForUnsupportedProtocolVersion(int protocolVersionFromDevice) {

        // Example: 1 gives 2, 5 gives 3, and 3 falls through to -1. The caller gets a byte, so
        // these codes must stay within the byte range.
        if (protocolVersionFromDevice < MIN_SUPPORT_VERSION_FOR_EXPORT) {
            return 2;
        } else if (protocolVersionFromDevice > MAX_SUPPORT_VERSION_FOR_EXPORT) {
            return 3;
        }

        return -1;
    }

    /**
     * True for any version below 3, e.g. 2 or the undefined -1. Per the constant's comment, such
     * imports carry raw channel numbers rather than UI channel numbers.
     */
    public static boolean needMigrateToUiChannelsNumbersAfterImport(int protocolVersionImport) {
        return protocolVersionImport < MIN_PROTOCOL_VERSION_WITH_UI_CHANNELS_NUMBERS;
    }

    public static boolean isSupportedProtocolVersionForExport(int protocolVersion) {
        return protocolVersion >= MIN_SUPPORT_VERSION_FOR_EXPORT &&
                protocolVersion <= MAX_SUPPORT_VERSION_FOR_EXPORT;
    }

    public static boolean isSupportedProtocolVersionForImport(int protocolVersion) {
        return protocolVersion >= MIN_SUPPORT_VERSION_FOR_IMPORT &&
                protocolVersion <= MAX_SUPPORT_VERSION_FOR_IMPORT;
    }

    /**
     * Only a lower bound is checked, so every version from 4 upward reports that the JSON holds
     * common data besides scenarios.
     */
    public static boolean isAvailableSeparateJsonExportImport(int protocolVersion) {
        return protocolVersion >= MIN_PROTOCOL_VERSION_SEPARATE_JSON;
    }
}

/*
 * Picks the error-message builder by migration type: 0 goes to MigrationHelperIdInDbToUid, 1 to
 * MigrationHelper, each given the context and error code, and any other type yields an empty
 * string.
 */
package com.mivolin.imcontrollers.gui.export_import;

import android.content.Context;

import com.mivolin.core_1msmartphone.model.migration.MigrationHelper;
import com.mivolin.core_1msmartphone.model.migration.idindb_to_uid.MigrationHelperIdInDbToUid;

public class ImportErrorUtils {
    public static String createMessage(Context context, int error, int migrationType) {
        switch (migrationType) {
            case 0:
                return MigrationHelperIdInDbToUid.createErrorMessage(context, error);
            case 1:
                return MigrationHelper.createErrorMessage(context, error);
        }
        return "";
    }

}

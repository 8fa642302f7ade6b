/*
 * Checked exception that carries a migration stage code; the code also becomes the message, so
 * code 2 gives the message "2".
 */
package com.mivolin.core_1msmartphone.model.migration.idindb_to_uid;

public class MigrationException_ToControllerUid extends Exception {
    private int mCode;

    public MigrationException_ToControllerUid(int code) {
        super(String.valueOf(code));
        mCode = code;
    }



    public int getCode() {
        return mCode;
    }

}

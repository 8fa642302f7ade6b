/*
 * Checked exception with no message or cause, for backup build or decrypt failures.
 */
package com.mivolin.core_1msmartphone.model.backup;

public class BackupEncryptDecryptException extends Exception {
    public BackupEncryptDecryptException() {
        super();
    }
}

/*
 * Plain checked exception with no message or cause.
 */
package com.mivolin.core_1msmartphone.model.backup;

public class BackupFileException extends Exception {
    public BackupFileException() {
        super();
    }
}

/*
 * A checked exception with no fields or constructors of its own.
 */
package com.mivolin.core_1msmartphone.model.backup;

public class BackupParseException extends Exception {
}

/*
 * Empty checked exception type with no state of its own.
 */
package com.mivolin.core_1msmartphone.model.migration;

public class MigrationException extends Exception {
}

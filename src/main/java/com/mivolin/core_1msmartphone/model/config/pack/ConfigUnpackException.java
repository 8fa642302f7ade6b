/*
 * Checked exception with no fields of its own, signalling only that unpacking failed.
 */
package com.mivolin.core_1msmartphone.model.config.pack;

public class ConfigUnpackException extends Exception {
}

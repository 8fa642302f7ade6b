/*
 * Checked exception holding a migration step code, also used as its message; code 2 gives "2".
 */
package com.mivolin.core_1msmartphone.model.migration;

public class MigrationException_ToControllerIdentifier extends Exception {

  private int mCode;

  public MigrationException_ToControllerIdentifier(int code) {
    super(String.valueOf(code));
    mCode = code;
  }

  public int getCode() {
    return mCode;
  }
}

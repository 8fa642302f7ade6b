/*
 * Mode values for DirectControlMode; Undefined is its starting state.
 */
package com.mivolin.imcontrollers.model.controllers.mode;

public enum  ModeType {
    Undefined,
    Decrypt,
    EncryptControlling,
    EncryptExportImport,
    Mqtt,
}

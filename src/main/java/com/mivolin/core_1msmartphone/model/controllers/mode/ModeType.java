package com.mivolin.core_1msmartphone.model.controllers.mode;

/**
 * Only EncryptControlling enables the timers, scenarios and statistics menu items.
 */
public enum  ModeType {
    // Режим не определен
    Undefined,
    // Дешифрация
    Decrypt,
    // Шифрованные команды
    EncryptControlling,
    // Шифрованные команды
    EncryptExportImport,
    //Облако
    Cloud
}

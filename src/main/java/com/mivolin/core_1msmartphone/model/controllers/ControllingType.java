package com.mivolin.core_1msmartphone.model.controllers;

/**
 * Selects how controllers are searched; each mode excludes the others.
 */
public enum ControllingType {
    None, // контроллеры не искать и не прослушивать
    Direct, // контроллеры искать только через WiFi
    Cloud // контроллеры искать только через облачные соединения
}

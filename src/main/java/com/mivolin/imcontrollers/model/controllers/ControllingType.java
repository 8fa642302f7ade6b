/*
 * Three controlling types, declared in order: None, Direct, Mqtt.
 */
package com.mivolin.imcontrollers.model.controllers;

public enum ControllingType {
    None,
    Direct,
    Mqtt;
}

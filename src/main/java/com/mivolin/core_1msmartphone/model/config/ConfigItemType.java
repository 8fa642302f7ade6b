/*
 * Lists the kinds of configuration entry; ConfigItem starts from Undefined.
 */
package com.mivolin.core_1msmartphone.model.config;

public enum ConfigItemType {

    Undefined,

    Channel,
    Param,

    Timer,
    Clause


}

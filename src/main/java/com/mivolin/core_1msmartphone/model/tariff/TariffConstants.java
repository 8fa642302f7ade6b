/*
 * Default factor and value that TariffManager.createTariff gives each new tariff.
 */
package com.mivolin.core_1msmartphone.model.tariff;

public class TariffConstants {
    public static final float DEFAULT_VALUE = 1.0f;
    public static final float DEFAULT_FACTOR = 1.0f;
}

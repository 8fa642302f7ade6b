/*
 * Holds a solar zenith angle in degrees as a BigDecimal, with named constants for astronomical,
 * nautical, civil and official angles.
 */
package com.mivolin.core_1msmartphone.utils.sunrise_sunset;

import java.math.BigDecimal;

public class Zenith {

    public static final Zenith ASTRONOMICAL = new Zenith(108d);
    public static final Zenith NAUTICAL = new Zenith(102d);
    public static final Zenith CIVIL = new Zenith(96d);
    public static final Zenith OFFICIAL = new Zenith(90.8333);

    private final BigDecimal degrees;

    public Zenith(double degrees) {
        // valueOf goes through the double's shortest decimal string, so 90.8333 is stored as
        // exactly 90.8333.
        this.degrees = BigDecimal.valueOf(degrees);
    }

    public BigDecimal degrees() {
        return degrees;
    }
}

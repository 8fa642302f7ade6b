/*
 * Stores a latitude and longitude pair as BigDecimal values for the solar calculations.
 */
package com.mivolin.core_1msmartphone.utils.sunrise_sunset.dto;

import java.math.BigDecimal;

public class Location {
    private BigDecimal latitude;
    private BigDecimal longitude;

    public Location(final double latitude, final double longitude) {
        // new BigDecimal(double) keeps the double's exact binary value, so 52.1 becomes a long
        // expansion rather than 52.1.
        this.latitude = new BigDecimal(latitude);
        this.longitude = new BigDecimal(longitude);
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }
}

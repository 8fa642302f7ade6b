/*
 * Wraps a SolarEventCalculator built once from a location and time zone, and answers sunrise and
 * sunset lookups for any given date using the official zenith. The location is kept here as well
 * so getLocation can return it.
 */
package com.mivolin.core_1msmartphone.utils.sunrise_sunset;

import com.mivolin.core_1msmartphone.utils.sunrise_sunset.calculator.SolarEventCalculator;
import com.mivolin.core_1msmartphone.utils.sunrise_sunset.dto.Location;

import java.util.Calendar;
import java.util.TimeZone;

public class SunriseSunsetCalculator {
    private Location location;
    private SolarEventCalculator calculator;
    public SunriseSunsetCalculator(Location location, TimeZone timeZone) {
        this.location = location;
        this.calculator = new SolarEventCalculator(location, timeZone);
    }

    /**
     * Both lookups pass Zenith.OFFICIAL; other zenith constants would need new methods.
     */
    public Calendar getOfficialSunriseCalendarForDate(Calendar date) {
        return calculator.computeSunriseCalendar(Zenith.OFFICIAL, date);
    }

    public Calendar getOfficialSunsetCalendarForDate(Calendar date) {
        return calculator.computeSunsetCalendar(Zenith.OFFICIAL, date);
    }



    public Location getLocation() {
        return location;
    }
}

package com.mivolin.core_1msmartphone.utils.sunrise_sunset;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivolin.core_1msmartphone.utils.sunrise_sunset.dto.Location;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Official sunrise and sunset as LocationHelper builds its yearly table, checked against published
 * times (to within two minutes), and the polar branch that makes LocationHelper drop the table.
 */
public class SunriseSunsetCalculatorTest {

    @Test
    public void sunriseAndSunsetMatchPublishedTimesInLocalZone() {
        // London, 21 June 2024: 04:43 and 21:21 BST (UTC+1).
        assertEvents(51.5074, -0.1278, "Europe/London", 2024, Calendar.JUNE, 21, 4 * 60 + 43, 21 * 60 + 21);
        // New York, 20 June 2024: 05:25 and 20:31 EDT (UTC-4), west of Greenwich.
        assertEvents(40.7128, -74.0060, "America/New_York", 2024, Calendar.JUNE, 20, 5 * 60 + 25, 20 * 60 + 31);
    }

    @Test
    public void polarDayAndPolarNightGiveNoSunriseOrSunset() {
        TimeZone zone = TimeZone.getTimeZone("Europe/Oslo");
        // Tromsø: midnight sun in June, polar night in December.
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(new Location(69.6492, 18.9553), zone);
        Calendar june = date(zone, 2024, Calendar.JUNE, 21);
        Calendar december = date(zone, 2024, Calendar.DECEMBER, 21);
        assertNull(calculator.getOfficialSunriseCalendarForDate(june));
        assertNull(calculator.getOfficialSunsetCalendarForDate(june));
        assertNull(calculator.getOfficialSunriseCalendarForDate(december));
        assertNull(calculator.getOfficialSunsetCalendarForDate(december));
        // Same place in March: the sun rises and sets.
        assertNotNull(calculator.getOfficialSunriseCalendarForDate(date(zone, 2024, Calendar.MARCH, 20)));
    }

    private static void assertEvents(double latitude, double longitude, String zoneId, int year, int month, int day,
                                     int sunriseMinutes, int sunsetMinutes) {
        TimeZone zone = TimeZone.getTimeZone(zoneId);
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(new Location(latitude, longitude), zone);
        Calendar date = date(zone, year, month, day);
        assertWithinTwoMinutes(zoneId + " sunrise", sunriseMinutes, day, calculator.getOfficialSunriseCalendarForDate(date));
        assertWithinTwoMinutes(zoneId + " sunset", sunsetMinutes, day, calculator.getOfficialSunsetCalendarForDate(date));
    }

    private static void assertWithinTwoMinutes(String what, int expectedMinutes, int day, Calendar actual) {
        assertNotNull(what, actual);
        int actualMinutes = actual.get(Calendar.HOUR_OF_DAY) * 60 + actual.get(Calendar.MINUTE);
        assertTrue(what + " was " + actualMinutes / 60 + ":" + actualMinutes % 60,
                Math.abs(actualMinutes - expectedMinutes) <= 2 && actual.get(Calendar.DAY_OF_MONTH) == day);
    }

    private static Calendar date(TimeZone zone, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.clear();
        calendar.set(year, month, day, 12, 0);
        return calendar;
    }
}

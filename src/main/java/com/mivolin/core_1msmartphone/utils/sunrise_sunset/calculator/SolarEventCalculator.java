package com.mivolin.core_1msmartphone.utils.sunrise_sunset.calculator;

import com.mivolin.core_1msmartphone.utils.sunrise_sunset.Zenith;
import com.mivolin.core_1msmartphone.utils.sunrise_sunset.dto.Location;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset by the sunrise equation of the Almanac for Computers (1990): mean anomaly,
 * true longitude and right ascension of the sun, its declination, then the local hour angle at
 * which the sun's centre crosses the given zenith.
 */
public class SolarEventCalculator {

    private final double latitude;
    private final double longitude;
    private final TimeZone timeZone;

    public SolarEventCalculator(Location location, TimeZone timeZone) {
        this.latitude = location.getLatitude().doubleValue();
        this.longitude = location.getLongitude().doubleValue();
        this.timeZone = timeZone;
    }

    /**
     * Returns the sunrise of the date in the calculator's time zone, or null when the sun does not
     * rise or set that day (polar day or night).
     */
    public Calendar computeSunriseCalendar(Zenith solarZenith, Calendar date) {
        return computeSolarEventCalendar(solarZenith, date, true);
    }

    public Calendar computeSunsetCalendar(Zenith solarZenith, Calendar date) {
        return computeSolarEventCalendar(solarZenith, date, false);
    }

    private Calendar computeSolarEventCalendar(Zenith solarZenith, Calendar date, boolean isSunrise) {
        Calendar day = Calendar.getInstance(timeZone);
        day.clear();
        day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));

        Double localHour = computeLocalHour(solarZenith.degrees().doubleValue(), day, isSunrise);
        if (localHour == null) return null;

        int minutes = (int) Math.round(localHour * 60);
        if (minutes >= 24 * 60) minutes -= 24 * 60;

        day.set(Calendar.HOUR_OF_DAY, minutes / 60);
        day.set(Calendar.MINUTE, minutes % 60);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    // местное время события в часах [0, 24) или null, если события нет
    private Double computeLocalHour(double zenith, Calendar day, boolean isSunrise) {
        int dayOfYear = day.get(Calendar.DAY_OF_YEAR);
        double lngHour = longitude / 15;

        // приближённое время события в днях от начала года
        double t = dayOfYear + ((isSunrise ? 6 : 18) - lngHour) / 24;

        // средняя аномалия Солнца
        double meanAnomaly = 0.9856 * t - 3.289;

        // истинная долгота Солнца
        double sunLongitude = normalize(meanAnomaly
                + 1.916 * sinDeg(meanAnomaly)
                + 0.020 * sinDeg(2 * meanAnomaly)
                + 282.634, 360);

        // прямое восхождение, в той же четверти, что и долгота
        double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764 * tanDeg(sunLongitude))), 360);
        double longitudeQuadrant = Math.floor(sunLongitude / 90) * 90;
        double ascensionQuadrant = Math.floor(rightAscension / 90) * 90;
        rightAscension = (rightAscension + longitudeQuadrant - ascensionQuadrant) / 15;

        // склонение Солнца
        double sinDeclination = 0.39782 * sinDeg(sunLongitude);
        double cosDeclination = Math.cos(Math.asin(sinDeclination));

        // часовой угол
        double cosHourAngle = (cosDeg(zenith) - sinDeclination * sinDeg(latitude))
                / (cosDeclination * cosDeg(latitude));
        if (cosHourAngle > 1 || cosHourAngle < -1) return null;

        double hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
        if (isSunrise) hourAngle = 360 - hourAngle;
        hourAngle /= 15;

        double localMeanTime = hourAngle + rightAscension - 0.06571 * t - 6.622;
        double universalTime = localMeanTime - lngHour;

        double offsetHours = timeZone.getOffset(day.getTimeInMillis()) / 3600000.0;
        return normalize(universalTime + offsetHours, 24);
    }

    private static double normalize(double value, double range) {
        double result = value % range;
        return result < 0 ? result + range : result;
    }

    private static double sinDeg(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cosDeg(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    private static double tanDeg(double degrees) {
        return Math.tan(Math.toRadians(degrees));
    }
}

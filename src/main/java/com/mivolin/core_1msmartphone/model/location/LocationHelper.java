/*
 * Static helpers for controller systems' locations: checking that a GPS or network provider is on,
 * storing a system's coordinates, turning them into a locality name through the platform Geocoder,
 * and mapping location error codes to text. Storing a location also builds a one-year
 * sunrise/sunset table for those coordinates with SunriseSunsetCalculator on a daemon thread. The
 * table is packed into 1460 bytes and saved Base64-encoded under the system key.
 * getSunriseSunsetData decodes it, rebuilding it synchronously when it is missing but coordinates
 * exist. On any failure it substitutes a 4-byte all-zero record, so readers must check the array
 * length.
 */
package com.mivolin.core_1msmartphone.model.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.core_1msmartphone.utils.sunrise_sunset.SunriseSunsetCalculator;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper to get information needed by application:
 *  - LAST known lon/lat
 */
public class LocationHelper {

    private static final String TAG = "1m_c" + LocationHelper.class.getSimpleName();
    private static final String TAG_LOG = "c" + LocationHelper.class.getSimpleName() + " ";

    /**
     * One 4-byte record per day for 365 days gives 1460 bytes; day n starts at index 4 * n.
     */
    public static final int SIZE_SUNRISE_SUNSET_DATA = 365 * 4;
    /**
     * Undefined-coordinate sentinel. Compared against doubles it widens exactly, so a stored
     * Float.MIN_VALUE still matches.
     */
    public static final float COORDINATE_UNDEFINED = Float.MIN_VALUE;
    /**
     * Resolved once during class initialization, so AppCore's context must exist before
     * LocationHelper is first touched.
     */
    public static final String LOCATION_UNDEFINED = AppCore.getContext().getString(R.string.undefined);
    public static final int TIMEOUT_GET_COARSE_LOCATION = 30000;

    /**
     * Error codes translated to text by getErrorText.
     */
    public static final int ERROR_CODE_OS_LOCATION_MANAGER_NULL = 0;
    public static final int ERROR_CODE_PERMISSION_NOT_GRANTED = 1;
    public static final int ERROR_CODE_LOCATION_TIMEOUT = 2;
    public static final int ERROR_CODE_CONNECTION_SUSPENDED = 3;
    public static final int ERROR_CODE_CONNECTION_FAILED = 4;

    /**
     * Record size, used both as the stride through the full table and as the length of the zero
     * fallback.
     */
    private static final int SIZE_SUNRISE_SUNSET_DATA_ONE_DAY = 4;

    /**
     * Returns false when the system service is missing. Each provider is queried in its own try,
     * so an exception from one still lets the other count, and either one enabled is enough.
     */
    public static boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if(locationManager == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isLocationEnable() RETURN false, LocationManager == NULL");
            return false;
        }

        // Both default to false, so a provider whose check throws counts as disabled.
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isLocationEnable() GPS_PROVIDER Exception = " + ex);
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isLocationEnable() NETWORK_PROVIDER Exception = " + ex);
        }
        return gps_enabled || network_enabled;
    }

    public static boolean isPreviousLocation(String systemKey) {
        return PreferencesHelper.isPreviousLocation(systemKey);
    }

    /**
     * The location is saved on the caller's thread, but the table is built on a daemon thread, so
     * a read right after may find it absent and rebuild it itself. location is dereferenced on
     * that thread and must be non-null.
     */
    public static void saveLocationAndSunriseSunsetData(String systemKey, Location location) {
        PreferencesHelper.saveLocation(systemKey, location);
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                createAndSaveSunriseSunsetData(systemKey, location.getLatitude(), location.getLongitude());
            }
        }).start();
    }

    /**
     * Encodes with Base64.DEFAULT, the same flag getSunriseSunsetData decodes with.
     */
    private static void createAndSaveSunriseSunsetData(String systemKey, double latitude, double longitude) {
        byte[] sunriseSunsetData = createSunriseSunsetData(latitude, longitude);
        String encodeToString = Base64.encodeToString(sunriseSunsetData, Base64.DEFAULT);
        PreferencesHelper.saveSunriseSunsetData(systemKey, encodeToString);
    }

    private static byte[] createSunriseSunsetData(double startlatitude, double longitude) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createSunriseSunsetData() startlatitude = " + startlatitude + ", longitude = " + longitude);
        // Fully qualified because android.location.Location is already imported; this is the
        // calculator's own location type.
        com.mivolin.core_1msmartphone.utils.sunrise_sunset.dto.Location locationSunriseSunset =
                new com.mivolin.core_1msmartphone.utils.sunrise_sunset.dto.Location(startlatitude, longitude);

        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(locationSunriseSunset, TimeZone.getDefault());
        // Allocated zeroed; slots are filled in day order.
        byte[] sunriseSunsetData = new byte[SIZE_SUNRISE_SUNSET_DATA];
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // Starts at January 1 of the current year in the default time zone; only the date is
        // reset, so the time of day stays as now.
        cal.set(Calendar.getInstance().get(Calendar.YEAR), 0, 1);
        // Counts filled day slots, not calendar days. In a leap year the loop walks 366 dates to
        // fill 365 slots, so December 31 lands in slot 364 either way.
        int curDayNumber = 0;
        // 365 days are stored, Feb 29 is skipped
        while (curDayNumber < 365) {
            int sunriseHour;
            int sunriseMinute;
            int sunsetHour;
            int sunsetMinute;

            Calendar sunrise = calculator.getOfficialSunriseCalendarForDate(cal);
            // A missing sunrise or sunset on any day discards the whole year. The error is logged
            // and recorded to Crashlytics, and the 4-byte zero record is returned instead of a
            // partial table.
            if (sunrise == null) {
                String error = "createSunriseSunsetData() RETURN NULL SUNRISE_SUNSET DATA, sunrise == NULL, curDayNumber = " + curDayNumber +
                        ", locationSunriseSunset = " + locationSunriseSunset + ", TimeZone.getDefaultProvider() = " + TimeZone.getDefault();
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + " " + error);

                FirebaseCrashlytics.getInstance().recordException(new Throwable(error));
                return createNullSunriseSunsetData();
            }
            int idxSunrise = sunrise.get(Calendar.HOUR_OF_DAY);
            sunriseHour = idxSunrise;
            int idxSunset = sunrise.get(Calendar.MINUTE);
            sunriseMinute = idxSunset;

            Calendar sunset = calculator.getOfficialSunsetCalendarForDate(cal);
            if (sunset == null) {
                String error = "createSunriseSunsetData() RETURN NULL SUNRISE_SUNSET DATA, sunset == NULL, curDayNumber = " + curDayNumber +
                        ", locationSunriseSunset = " + locationSunriseSunset + ", TimeZone.getDefaultProvider() = " + TimeZone.getDefault();
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + " " + error);

                FirebaseCrashlytics.getInstance().recordException(new Throwable(error));
                return createNullSunriseSunsetData();
            }
            int idxOfSunset = sunset.get(Calendar.HOUR_OF_DAY);
            sunsetHour = idxOfSunset;

            int idxOfSunsetMinute = sunset.get(Calendar.MINUTE);
            sunsetMinute = idxOfSunsetMinute;


            // The date is read from the returned sunrise calendar. curDayNumber advances only for
            // kept days, while cal advances on every pass.
            if (needAddCurDay(sunrise)) {
                addDataOfCurDay(sunriseSunsetData, curDayNumber,
                        sunriseHour, sunriseMinute, sunsetHour, sunsetMinute);

                curDayNumber++;
            }

            cal.add(Calendar.DATE, 1);
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createSunriseSunsetData() finishlatitude = " + startlatitude + ", longitude = " + longitude +
                ", sunriseSunsetData.length = " + sunriseSunsetData.length);
        return sunriseSunsetData;
    }

    private static boolean needAddCurDay(Calendar sunrise) {
        int idxMonth = sunrise.get(Calendar.MONTH);
        // Calendar months are zero-based, so index 1 plus one gives February; only February 29
        // makes this method return false.
        int curMonth = idxMonth + 1;
        int idxOfDay = sunrise.get(Calendar.DATE);
        int curDay = idxOfDay;
        return (curMonth != 2) || (curDay != 29);
    }

    // day layout: sunrise minute, sunrise hour, sunset minute, sunset hour
    private static void addDataOfCurDay(byte[] sunriseSunsetData, int curDayNumber,
                                        int sunriseHour, int sunriseMinute, int sunsetHour, int sunsetMinute) {
        // Day n occupies bytes 4n to 4n+3; for example day 10 (January 11) fills 40 to 43. Hours
        // 0-23 and minutes 0-59 fit in a byte without sign issues.
        int idxForCurDay = SIZE_SUNRISE_SUNSET_DATA_ONE_DAY * curDayNumber;
        sunriseSunsetData[idxForCurDay] = (byte) sunriseMinute;
        idxForCurDay++;
        sunriseSunsetData[idxForCurDay] = (byte) sunriseHour;
        idxForCurDay++;
        sunriseSunsetData[idxForCurDay] = (byte) sunsetMinute;
        idxForCurDay++;
        sunriseSunsetData[idxForCurDay] = (byte) sunsetHour;
    }

    public static byte[] getSunriseSunsetData(String systemKey) {
        // A null or empty key gives the zero record without touching preferences.
        if (systemKey == null || systemKey.equals("")) {
            return createNullSunriseSunsetData();
        } else {
            try {
                String sunriseSunsetData = PreferencesHelper.getSunriseSunsetData(systemKey);
                // An empty stored table with a saved location is rebuilt here synchronously from
                // the stored float coordinates, then read back.
                if(sunriseSunsetData.length() == 0 && isPreviousLocation(systemKey)) {
                    createAndSaveSunriseSunsetData(systemKey, getStoredLatitude(systemKey), getStoredLongitude(systemKey));
                    sunriseSunsetData = PreferencesHelper.getSunriseSunsetData(systemKey);
                }
                if (sunriseSunsetData.length() == 0) {
                    return createNullSunriseSunsetData();
                }
                else {
                    return Base64.decode(sunriseSunsetData, Base64.DEFAULT);
                }
            } catch (Exception e) {
                // Any exception, including a Base64 decode failure, falls back to the zero record.
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSunriseSunsetData() RETURN createNullSunriseSunsetData(), Exception = " + e);
                return createNullSunriseSunsetData();
            }
        }
    }

    /**
     * Four zero bytes, one day-sized record, marking absent data; callers tell it from a real
     * table by length 4 versus 1460.
     */
    public static byte[] createNullSunriseSunsetData() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createNullSunriseSunsetData() ");
        byte[] sunriseSunsetData = new byte[SIZE_SUNRISE_SUNSET_DATA_ONE_DAY];
        Arrays.fill(sunriseSunsetData, (byte) 0);
        return sunriseSunsetData;
    }

    //*********************************************************************************************************************
    // Location helpers:
    //*********************************************************************************************************************

    public static float getStoredLatitude(String systemKey) {
        return PreferencesHelper.getLocationLatitude(systemKey);
    }

    public static float getStoredLongitude(String systemKey) {
        return PreferencesHelper.getLocationLongitude(systemKey);
    }

    public static String getStoredLocality(String systemKey) {
        // Stored coordinates are floats widened to double, so the coordinate fallback text shows
        // their widened digits.
        return getAddressByLatitudeAndLongitude(getStoredLatitude(systemKey), getStoredLongitude(systemKey));
    }

    /**
     * Codes 0 to 4 map to their own messages; any other value falls through to the generic
     * undefined message.
     */
    public static String getErrorText(int errorCode) {
        switch (errorCode) {
            case ERROR_CODE_OS_LOCATION_MANAGER_NULL:
                return AppCore.getContext().getString(R.string.location_error_os_location_manager_null);
            case ERROR_CODE_PERMISSION_NOT_GRANTED:
                return AppCore.getContext().getString(R.string.location_error_permission_not_granted);
            case ERROR_CODE_LOCATION_TIMEOUT:
                return AppCore.getContext().getString(R.string.location_error_timeout);
            case ERROR_CODE_CONNECTION_SUSPENDED:
                return AppCore.getContext().getString(R.string.location_error_connection_suspended);
            case ERROR_CODE_CONNECTION_FAILED:
                return AppCore.getContext().getString(R.string.location_error_connection_failed);
        }

        return AppCore.getContext().getString(R.string.location_error_undefined);
    }


    public static String getAddressByLocation(Location location) {
        if (location == null) {
            return LOCATION_UNDEFINED;
        }
        return getAddressByLatitudeAndLongitude(location.getLatitude(), location.getLongitude());
    }

    /**
     * Reverse-geocodes to at most one address and prefers its locality. An IOException, no result,
     * or a null or empty locality all fall back to the raw pair; for example 48.5 and 2.25 give
     * "48.5, 2.25". Either sentinel coordinate gives the undefined text instead.
     */
    private static String getAddressByLatitudeAndLongitude(double latitude, double longitude) {
        if (latitude == COORDINATE_UNDEFINED || longitude == COORDINATE_UNDEFINED) {
            return LOCATION_UNDEFINED;
        }

        Geocoder geocoder = new Geocoder(AppCore.getContext(), Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(
                    latitude,
                    longitude,
                    1);
        } catch (IOException ioException) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAddressByLatitudeAndLongitude() Exception = " + ioException);
        }

        if (addresses == null || addresses.size() == 0) {
            return getAddressAsCoordinates(latitude, longitude);
        }

        return (addresses.get(0).getLocality() != null && !addresses.get(0).getLocality().equals(""))
                ? addresses.get(0).getLocality() : getAddressAsCoordinates(latitude, longitude);
    }

    private static String getAddressAsCoordinates(double latitude, double longitude) {
        return String.valueOf(latitude) + ", " + String.valueOf(longitude);
    }

    /**
     * Only systems with both coordinates set are written. A coordinate equal to Float.MIN_VALUE
     * skips that system and leaves its earlier stored values as they were.
     */
    public static void saveSystemsLocation(Collection<ControllersSystem_v2> controllersSystems) {
        for (ControllersSystem_v2 model : controllersSystems) {
            if (model.getLongitude() != Float.MIN_VALUE && model.getLatitude() != Float.MIN_VALUE) {
                PreferencesHelper.saveLocationLongitude(model.getKey(), model.getLongitude());
                PreferencesHelper.saveLocationLatitude(model.getKey(), model.getLatitude());
            }
        }
    }
}

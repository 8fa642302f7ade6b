/*
 * Serializes scheduler days to JSON and rebuilds them from an array of system objects. Writing
 * turns each SchedulerDay into an object with "number", "time_zones_numbers" and "date_data".
 * Reading walks each system object, takes its key through JsonSystemsHelper and its
 * "scheduler_days" array, and creates one SchedulerDay per entry, tagged with that system key.
 * Each level catches and logs its own failures, so a bad system or day drops only itself, and
 * LinkedHashSet keeps the input order.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonSchedulerDaysHelper
{
        static private final String TAG_LOG = "cJsonSchedulerDaysHelper ";
        static private final String TAG = "1m_cJsonSchedulerDaysHelper";

        /**
         * A null collection gives an empty array rather than null, and days that fail to serialize
         * are left out, so the array can be shorter than the input.
         */
        static JSONArray getJsonArrayOfSchedulerDays(Collection<SchedulerDay> schedulerDays)
        {
            if(schedulerDays == null)
            {
                return new JSONArray();
            }

            JSONArray schedulerDaysJsonArray = new JSONArray();

            for(SchedulerDay schedulerDay : schedulerDays)
            {
                JSONObject schedulerDayJson = getJsonOfSchedulerDay(schedulerDay);

                if(schedulerDayJson != null)
                {
                    schedulerDaysJsonArray.put(schedulerDayJson);
                }
            }

            return schedulerDaysJsonArray;
        }

        /**
         * Returns null on any failure, including a null day, whose getter call throws inside the
         * try.
         */
        static JSONObject getJsonOfSchedulerDay(SchedulerDay schedulerDay)
        {
            JSONObject schedulerDayJson = new JSONObject();

            try
            {
                schedulerDayJson.put("number", schedulerDay.getNumber());
                schedulerDayJson.put("time_zones_numbers", schedulerDay.getTimeZoneNumbers_Str());
                schedulerDayJson.put("date_data", schedulerDay.getDateData());
            }
            catch(Exception error)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfSchedulerDays() Exception = " + error);
                return null;
            }

            return schedulerDayJson;
        }

        /**
         * Flattens the days of all systems into one set; entries equal under SchedulerDay's own
         * equals and hashCode appear once, at their first position.
         */
        public static LinkedHashSet<SchedulerDay> getSchedulerDaysFromSystemsJsonArray(JSONArray systemsJsonArray)
        {
            LinkedHashSet<SchedulerDay> allSchedulerDays = new LinkedHashSet<>();

            for(int i = 0; i < systemsJsonArray.length(); i++)
            {
                try
                {
                    // A non-object element makes getJSONObject throw; only that system is skipped.
                    JSONObject systemJson =  systemsJsonArray.getJSONObject(i);

                    Collection<SchedulerDay> schedulerDaysOfSystem = getSchedulerDaysFromSystemJson(systemJson);

                    if(schedulerDaysOfSystem != null)
                    {
                        allSchedulerDays.addAll(schedulerDaysOfSystem);
                    }
                }
                catch(Exception error)
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSchedulerDaysFromSystemJsonArray() Exception = " + error);
                }
            }

            return allSchedulerDays;
        }

        /**
         * Returns null instead of an empty collection when the system can't be read, and the
         * caller above skips null.
         */
        private static Collection<SchedulerDay> getSchedulerDaysFromSystemJson(JSONObject systemJson)
        {
            try
            {
                String systemKey = JsonSystemsHelper.getSystemKeyFromJson(systemJson);

                // Days are only built for systems with a non-empty key, since every SchedulerDay
                // carries the key of its system. A null key makes equals throw, which ends in the
                // catch below and also returns null.
                if(systemKey.equals(""))
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSchedulerDaysFromSystemJson() RETURN NULL, systemKey is empty");
                    return null;
                }

                // A missing "scheduler_days" key makes getJSONArray throw, so such a system
                // contributes no days.
                JSONArray schedulerDaysJsonArray = systemJson.getJSONArray("scheduler_days");

                if(schedulerDaysJsonArray == null)
                {
                    return null;
                }

                Collection<SchedulerDay> schedulerDays = getSchedulerDaysFromSchedulerDaysJsonArrays(systemKey, schedulerDaysJsonArray);

                return schedulerDays;
            }
            catch(Exception error)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSchedulerDaysFromSystemJson() RETURN NULL, Exception = " + error);
                return null;
            }
        }

        /**
         * Per-system pass: each element that is not an object, or that lacks a field, is dropped
         * while the rest are kept.
         */
        private static Collection<SchedulerDay> getSchedulerDaysFromSchedulerDaysJsonArrays(String systemKey, JSONArray schedulerDaysJsonArrays)
        {
            Collection<SchedulerDay> schedulerDays = new LinkedHashSet<>();

            for(int i = 0; i < schedulerDaysJsonArrays.length(); i++)
            {
                try
                {
                    JSONObject schedulerDayJson = schedulerDaysJsonArrays.getJSONObject(i);

                    SchedulerDay schedulerDay = getSchedulerDayFromJson(systemKey, schedulerDayJson);

                    if(schedulerDay != null)
                    {
                        schedulerDays.add(schedulerDay);
                    }
                }
                catch(Exception error)
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSchedulerDaysFromSchedulerDaysJsonArrays() Exception = " + error);
                }
            }

            return schedulerDays;
        }

        /**
         * All three fields are required; for example {"number":2} with no "time_zones_numbers"
         * returns null and the day is skipped. Values are passed on as read, with no range checks
         * here.
         */
        private static SchedulerDay getSchedulerDayFromJson(String systemKey, JSONObject dayJson)
        {
            int dayNumber;
            String timeZoneNumbers;
            long dateData;

            try
            {
                dayNumber = dayJson.getInt("number");
                timeZoneNumbers = dayJson.getString("time_zones_numbers");
                // "date_data" is read as a long, matching the value written by
                // getJsonOfSchedulerDay.
                dateData = dayJson.getLong("date_data");
            }
            catch(Exception error)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTariffFromJson() RETURN NULL, dayJson = " + dayJson + ", Exception = " + error);
                return null;
            }

            return new SchedulerDay(systemKey, dayNumber, timeZoneNumbers, dateData);
        }
}

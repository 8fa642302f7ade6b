/*
 * Serializes scheduler time zones to JSON and rebuilds them from an array of system objects.
 * Writing stores each zone's number, start and end hour and minute, and tariff number as separate
 * integer fields. Reading takes each system's key through JsonSystemsHelper and its
 * "scheduler_time_zones" array, and builds one SchedulerTimeZone per entry, tagged with that key.
 * Failures are logged and skipped at the level where they occur, and LinkedHashSet keeps input
 * order throughout.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZone;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonSchedulerTimeZoneHelper
{
        static private final String TAG_LOG = "cJsonSchedulerTimeZoneHelper ";
        static private final String TAG = "1m_cJsonSchedulerTimeZoneHelper";

        /**
         * A null collection gives an empty array rather than null. A zone whose serialization
         * fails is left out, so the output can be shorter than the input.
         */
        static JSONArray getJsonArrayOfSchedulerTimeZones(Collection<SchedulerTimeZone> schedulerTimeZones)
        {
            if(schedulerTimeZones == null)
            {
                return new JSONArray();
            }

            JSONArray schedulerTimeZonesJsonArray = new JSONArray();

            for(SchedulerTimeZone schedulerTimeZone : schedulerTimeZones)
            {
                JSONObject schedulerTimeZoneJson = getJsonOfSchedulerTimeZone(schedulerTimeZone);

                if(schedulerTimeZoneJson != null)
                {
                    schedulerTimeZonesJsonArray.put(schedulerTimeZoneJson);
                }
            }

            return schedulerTimeZonesJsonArray;
        }

        /**
         * Times are stored as separate hour and minute fields, so a zone from 22:30 to 06:00 is
         * written as start_time_hour 22, start_time_minute 30, end_time_hour 6, end_time_minute 0.
         * Returns null on any failure, including a null zone.
         */
        static JSONObject getJsonOfSchedulerTimeZone(SchedulerTimeZone schedulerTimeZone)
        {
            JSONObject schedulerTimeZoneJson = new JSONObject();

            try
            {
                schedulerTimeZoneJson.put("number", schedulerTimeZone.getNumber());
                schedulerTimeZoneJson.put("start_time_hour", schedulerTimeZone.getStartTimeHour());
                schedulerTimeZoneJson.put("start_time_minute", schedulerTimeZone.getStartTimeMinute());
                schedulerTimeZoneJson.put("end_time_hour", schedulerTimeZone.getEndTimeHour());
                schedulerTimeZoneJson.put("end_time_minute", schedulerTimeZone.getEndTimeMinute());
                schedulerTimeZoneJson.put("tariff_number", schedulerTimeZone.getTariffNumber());
            }
            catch(Exception error)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfSchedulerTimeZone() Exception = " + error);
                return null;
            }

            return schedulerTimeZoneJson;
        }

        /**
         * Merges the zones of all systems into one ordered set. Entries equal under
         * SchedulerTimeZone's equals and hashCode are kept once, at their first position.
         */
        public static LinkedHashSet<SchedulerTimeZone> getSchedulerTimeZonesFromSystemsJsonArray(JSONArray systemsJsonArray)
        {
            LinkedHashSet<SchedulerTimeZone> allSchedulerTimeZones = new LinkedHashSet<>();

            for(int i = 0; i < systemsJsonArray.length(); i++)
            {
                try
                {
                    // A non-object element makes getJSONObject throw, and only that system is
                    // skipped.
                    JSONObject systemJson =  systemsJsonArray.getJSONObject(i);

                    Collection<SchedulerTimeZone> schedulerTimeZonesOfSystem = getSchedulerTimeZonesFromSystemJson(systemJson);

                    if(schedulerTimeZonesOfSystem != null)
                    {
                        allSchedulerTimeZones.addAll(schedulerTimeZonesOfSystem);
                    }
                }
                catch(Exception error)
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSchedulerTimeZonesFromJsonArray() Exception = " + error);
                }
            }

            return allSchedulerTimeZones;
        }

        /**
         * Returns null rather than an empty collection when the system's key or zone array can't
         * be read; the caller skips null.
         */
        private static Collection<SchedulerTimeZone> getSchedulerTimeZonesFromSystemJson(JSONObject systemJson)
        {
            try
            {
                String systemKey = JsonSystemsHelper.getSystemKeyFromJson(systemJson);

                // Zones are only built under a non-empty system key. A null key makes equals
                // throw, and the catch below also returns null.
                if(systemKey.equals(""))
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSchedulerTimeZonefsFromSystemJson() RETURN NULL, systemKey is empty");
                    return null;
                }

                // A missing "scheduler_time_zones" key makes getJSONArray throw, so that system
                // contributes no zones.
                JSONArray schedulerTimeZonesJsonArray = systemJson.getJSONArray("scheduler_time_zones");

                if(schedulerTimeZonesJsonArray == null)
                {
                    return null;
                }

                Collection<SchedulerTimeZone> schedulerTimeZones = getSchedulerTimeZonesFromSchedulerTimeZonesJsonArrays(systemKey, schedulerTimeZonesJsonArray);

                return schedulerTimeZones;
            }
            catch(Exception error)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSchedulerTimeZonesFromSystemJson() RETURN NULL, Exception = " + error);
                return null;
            }
        }

        /**
         * Per-system pass: elements that are not objects, or that lack a field, are dropped while
         * the remaining zones are kept.
         */
        private static Collection<SchedulerTimeZone> getSchedulerTimeZonesFromSchedulerTimeZonesJsonArrays(String systemKey, JSONArray schedulerTimeZonesJsonArrays)
        {
            Collection<SchedulerTimeZone> schedulerTimeZones = new LinkedHashSet<>();

            for(int i = 0; i < schedulerTimeZonesJsonArrays.length(); i++)
            {
                try
                {
                    JSONObject schedulerTimeZoneJson = schedulerTimeZonesJsonArrays.getJSONObject(i);

                    SchedulerTimeZone schedulerTimeZone = getSchedulerTimeZoneFromJson(systemKey, schedulerTimeZoneJson);

                    if(schedulerTimeZone != null)
                    {
                        schedulerTimeZones.add(schedulerTimeZone);
                    }
                }
                catch(Exception error)
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSchedulerTimeZonesFromSchedulerTimeZonefsJsonArrays() Exception = " + error);
                }
            }

            return schedulerTimeZones;
        }

        /**
         * All six fields are required integers, and any missing one makes the whole zone null. No
         * check is made here that hours or minutes lie in a valid range, or that the end comes
         * after the start.
         */
        private static SchedulerTimeZone getSchedulerTimeZoneFromJson(String systemKey, JSONObject zoneJson)
        {
            int zoneNumber;
            int startTimeHour;
            int startTimeMinute;
            int endTimeHour;
            int endTimeMinute;
            int tariffNumber;

            try
            {
                zoneNumber = zoneJson.getInt("number");
                startTimeHour = zoneJson.getInt("start_time_hour");
                startTimeMinute = zoneJson.getInt("start_time_minute");
                endTimeHour = zoneJson.getInt("end_time_hour");
                endTimeMinute = zoneJson.getInt("end_time_minute");
                tariffNumber = zoneJson.getInt("tariff_number");
            }
            catch(Exception error)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSchedulerTimeZoneFromJson() RETURN NULL, zoneJson = " + zoneJson + ", Exception = " + error);
                return null;
            }

            // The system key is taken from the enclosing system object, not from the zone entry,
            // so the same zone number can exist once per system.
            return new SchedulerTimeZone(systemKey, zoneNumber, startTimeHour, startTimeMinute, endTimeHour, endTimeMinute, tariffNumber);
        }
}

/*
 * Stores the app's controllers with their channels and parameters, plus systems, control groups,
 * visual groups, channel groups, channel commands, allowable channel values, guard zones, tariffs
 * and scheduler data, in one SQLite database. It turns rows into model objects and model objects
 * back into rows. One instance owns the shared SQLiteDatabase field. Nearly every public method
 * first reopens that field through openDB when it is null or closed, then hands the open handle to
 * a private helper. Writes use an update-then-insert pattern keyed on each table's natural key,
 * mostly inside transactions, and reads return empty collections instead of throwing. Most public
 * methods are synchronized on the instance, the same monitor openDB locks, so callers on different
 * threads take turns.
 */
package com.mivolin.core_1msmartphone.model.controllers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.AnalogIn;
import com.mivolin.core_1msmartphone.model.channels.AnalogOut;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.adddata.HomeNetworkData;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneManager;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZone;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupType;
import com.mivolin.core_1msmartphone.model.visual_group.visual_group_item.VisualGroupItem;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton whose private constructor opens the database at once. The first getInstance call
 * therefore pays the opening cost. If all open attempts fail there, the instance is still created,
 * with db left null until a later call reopens it.
 */
public class ControllersDbManager
{
    private static final String TAG     = "1m_ControllersDbManager";
    private static final String TAG_LOG = "ControllersDbManager ";

    /**
     * The sole instance, created lazily inside the class-locked getInstance.
     */
    private static ControllersDbManager controllersDbManager;
    /**
     * Handle shared by every query and write in the class. It can be null after forciblyCloseDb or
     * clearDb, or closed after closeDB, which is why each public entry point checks it and calls
     * openDB before use.
     */
    private        SQLiteDatabase       db;

    /**
     * Static synchronized, so two threads racing on first use still produce one instance and one
     * openDB call.
     */
    public static synchronized ControllersDbManager getInstance()
    {
        if (null == controllersDbManager)
        {
            controllersDbManager = new ControllersDbManager();
        }
        return controllersDbManager;
    }

    private ControllersDbManager()
    {
        openDB();
    }

    /**
     * Returns every stored scheduler time zone in row order. Any exception, including one caused
     * by a null handle after a failed open, is logged and turned into an empty list. Callers
     * therefore cannot tell an empty table from a failed read.
     */
    public synchronized List<SchedulerTimeZone> getSchedulerTimeZones()
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }
            List<SchedulerTimeZone> schedulerTimeZones = getSchedulerTimeZonesFromOpenDb(db);
            return schedulerTimeZones;
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getSchedulerTimeZones() Exception = " + ex);
        }
        return new ArrayList<SchedulerTimeZone>();
    }

    /**
     * Reads the whole scheduler_time_zones table into objects. It runs on the caller's open handle
     * and leaves transaction handling to the caller.
     */
    private List<SchedulerTimeZone> getSchedulerTimeZonesFromOpenDb(SQLiteDatabase db)
    {
        List<SchedulerTimeZone> schedulerTimeZones = new ArrayList<SchedulerTimeZone>();
        // The selection _id>-1 is the filter this class uses for its full-table reads; it keeps
        // every row whose _id is greater than -1.
        Cursor cursor = db.query("scheduler_time_zones",
                new String[] {"system_key", "number",
                        "start_time_hour", "start_time_minute",
                        "end_time_hour", "end_time_minute",
                        "tariff_number"},
                "_id>-1", null, null, null, null);
        // Column indexes are resolved once before the loop, since the projection is fixed. A
        // column missing from the table gives index -1.
        int idColSystemKey = cursor.getColumnIndex("system_key");
        int idColNumber = cursor.getColumnIndex("number");
        int idColStartTimeHour = cursor.getColumnIndex("start_time_hour");
        int idColStartTimeMinute = cursor.getColumnIndex("start_time_minute");
        int idColEndTimeHour = cursor.getColumnIndex("end_time_hour");
        int idColEndTimeMinute = cursor.getColumnIndex("end_time_minute");
        int idColTariffNumber = cursor.getColumnIndex("tariff_number");
        if (cursor.moveToFirst())
        {
            do
            {
                String systemKey = cursor.getString(idColSystemKey);
                int number = cursor.getInt(idColNumber);
                int startTimeHour = cursor.getInt(idColStartTimeHour);
                int startTimeMinute = cursor.getInt(idColStartTimeMinute);
                int endTimeHour = cursor.getInt(idColEndTimeHour);
                int endTimeMinute = cursor.getInt(idColEndTimeMinute);
                int tariffNumber = cursor.getInt(idColTariffNumber);

                // Start and end are kept as separate hour and minute integers, exactly as stored.
                // A zone from 7:30 to 22:00 on tariff 2 comes back as 7, 30, 22, 0, 2.
                SchedulerTimeZone schedulerTimeZone = new SchedulerTimeZone(
                        systemKey, number, startTimeHour, startTimeMinute,
                        endTimeHour, endTimeMinute, tariffNumber);

                schedulerTimeZones.add(schedulerTimeZone);
            }
            while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return schedulerTimeZones;
    }

    /**
     * Returns every stored scheduler day, or an empty list after logging if anything fails. This
     * mirrors getSchedulerTimeZones.
     */
    public synchronized List<SchedulerDay> getSchedulerDays()
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }
            List<SchedulerDay> days = getSchedulerDaysFromOpenDb(db);
            return days;
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getSchedulerDays() Exception = " + ex);
        }
        return new ArrayList<SchedulerDay>();
    }

    /**
     * Reads the whole scheduler_days table into SchedulerDay objects on the caller's open handle.
     */
    private List<SchedulerDay> getSchedulerDaysFromOpenDb(SQLiteDatabase db)
    {
        List<SchedulerDay> schedulerDays = new ArrayList<SchedulerDay>();
        Cursor cursor = db.query("scheduler_days",
                new String[] {"system_key", "number",
                        "time_zone", "date_data"},
                "_id>-1", null, null, null, null);
        int idColSystemKey = cursor.getColumnIndex("system_key");
        int idColNumber = cursor.getColumnIndex("number");
        int idColTimeZone = cursor.getColumnIndex("time_zone");
        int idColDateData = cursor.getColumnIndex("date_data");
        if (cursor.moveToFirst())
        {
            do
            {
                String systemKey = cursor.getString(idColSystemKey);
                int number = cursor.getInt(idColNumber);
                // time_zone is text produced by getTimeZoneNumbers_Str when saving, so it is read
                // back as a String and handed unparsed to the SchedulerDay constructor.
                String timeZone = cursor.getString(idColTimeZone);
                // date_data is read with getLong, matching the long value stored from getDateData.
                long dateData = cursor.getLong(idColDateData);

                SchedulerDay schedulerDay = new SchedulerDay(
                        systemKey, number, timeZone, dateData);

                schedulerDays.add(schedulerDay);
            }
            while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return schedulerDays;
    }

    /**
     * Returns all tariffs in row order, or an empty set after logging on failure. A LinkedHashSet
     * keeps insertion order and drops any row whose Tariff is equal to one already added.
     */
    public synchronized LinkedHashSet<Tariff> getTariffs()
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }
            LinkedHashSet<Tariff> tariffs = getTariffsFromOpenDb(db);
            return tariffs;
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getTariffs() Exception = " + ex);
        }
        return new LinkedHashSet<Tariff>();
    }

    /**
     * Reads the whole tariffs table on the caller's open handle.
     */
    private LinkedHashSet<Tariff> getTariffsFromOpenDb(SQLiteDatabase db)
    {
        LinkedHashSet<Tariff> tariffs = new LinkedHashSet<Tariff>();
        Cursor cursor = db.query("tariffs",
                new String[] {"system_key", "number"
                        ,"factor", "value"
                        ,"name", "value_mea", "color"},
                "_id>-1", null, null, null, null);
        int idColSystemKey = cursor.getColumnIndex("system_key");
        int idColNumber = cursor.getColumnIndex("number");
        int idColFactor = cursor.getColumnIndex("factor");
        int idColValue = cursor.getColumnIndex("value");
        int idColName = cursor.getColumnIndex("name");
        int idColMea = cursor.getColumnIndex("value_mea");
        int idColColor = cursor.getColumnIndex("color");
        if (cursor.moveToFirst())
        {
            do
            {
                String systemKey = cursor.getString(idColSystemKey);
                int number = cursor.getInt(idColNumber);
                // factor and value are read as floats, the same type written by
                // createContentValuesForTariff.
                float factor = cursor.getFloat(idColFactor);
                float value = cursor.getFloat(idColValue);
                String name = cursor.getString(idColName);
                String mea = cursor.getString(idColMea);
                int color = cursor.getInt(idColColor);
                Tariff tariff = new Tariff(
                        systemKey, number, factor, value, name, mea, color);
                tariffs.add(tariff);
            }
            while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return tariffs;
    }

    /**
     * Returns all guard zones in row order, or an empty set after logging on failure.
     */
    public synchronized LinkedHashSet<GuardZone> getGuardZones()
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }
            LinkedHashSet<GuardZone> guardZones = getGuardZonesFromOpenDb(db);
            return guardZones;
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getGuardZones() Exception = " + ex);
        }
        return new LinkedHashSet<GuardZone>();
    }

    /**
     * Reads the whole guard_zones table. Each row's controller key text is rebuilt into a
     * ControllerIdentifier, and its sensor channel list is rebuilt from a string.
     */
    private LinkedHashSet<GuardZone> getGuardZonesFromOpenDb(SQLiteDatabase db)
    {
        LinkedHashSet<GuardZone> guardZones = new LinkedHashSet<GuardZone>();
        Cursor cursor = db.query("guard_zones",
                new String[] {"key", "alias", "controller_identifier"
                        , "channels_numbers", "number", "number_for_display"},
                "_id>-1", null, null, null, null);
        int idColKey = cursor.getColumnIndex("key");
        int idColAlias = cursor.getColumnIndex("alias");
        int idColControllerIdentifier = cursor.getColumnIndex("controller_identifier");
        int idColChannelsNumbers = cursor.getColumnIndex("channels_numbers");
        int idColNumber = cursor.getColumnIndex("number");
        int idColNumberForDisplay = cursor.getColumnIndex("number_for_display");
        if (cursor.moveToFirst())
        {
            do
            {
                String key = cursor.getString(idColKey);
                String alias = cursor.getString(idColAlias);
                String controllerIdentifierKey = cursor.getString(idColControllerIdentifier);
                String channelsNumbers = cursor.getString(idColChannelsNumbers);
                int number = cursor.getInt(idColNumber);
                int numberForDisplay = cursor.getInt(idColNumberForDisplay);

                // The stored text is the key written with createKeyForControllerWithoutModeAndMac
                // in createContentValuesForGuardZone. getControllerIdentifierFromKey is its
                // reverse, so both sides must keep using this pair of helpers.
                ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerIdentifierKey);
                GuardZone guardZone = new GuardZone(key, controllerIdentifier, number, numberForDisplay);
                guardZone.setAlias(alias);
                // channels_numbers holds the sensor channel numbers as one string, in the form
                // produced by getChannelsNumbersOfSensorsAsString on save.
                guardZone.setChannelsNumbersOfSensorsFromString(channelsNumbers);
                guardZones.add(guardZone);
            }
            while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return guardZones;
    }

    /**
     * Returns all channel groups with their ordered member channels, or an empty set after logging
     * on failure.
     */
    public synchronized LinkedHashSet<ChannelsGroup> getChannelsGroups()
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }
            LinkedHashSet<ChannelsGroup> channelsGroups = getGroupsOfChannelsFromOpenDb(db);
            return channelsGroups;
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getChannelsGroups() Exception = "+ex);
        }
        return new LinkedHashSet<ChannelsGroup>();
    }

    /**
     * Loads each group row and then runs one more query per group for its members. Loading N
     * groups takes N+1 queries, all on the same handle while the outer cursor stays open.
     */
    private LinkedHashSet<ChannelsGroup> getGroupsOfChannelsFromOpenDb(SQLiteDatabase db)
    {
        LinkedHashSet<ChannelsGroup> groupsOfChannels = new LinkedHashSet<ChannelsGroup>();
        Cursor cursor = db.query("groups_of_channels",
                new String[] {"key_of_group", "name",
                        "id_for_groups_data", "system_key",
                        "type"},
                "_id>-1", null, null, null, null);
        int idColKeyOfGroup = cursor.getColumnIndex("key_of_group");
        int idColName = cursor.getColumnIndex("name");
        int idColIdForGroupsData = cursor.getColumnIndex("id_for_groups_data");
        int idColSystemKey = cursor.getColumnIndex("system_key");
        int idColType = cursor.getColumnIndex("type");
        if (cursor.moveToFirst())
        {
            do
            {
                String keyOfGroup = cursor.getString(idColKeyOfGroup);
                String name = cursor.getString(idColName);
                int idForGroupsData = cursor.getInt(idColIdForGroupsData);
                String systemKey = cursor.getString(idColSystemKey);
                // The type column holds the text from type.getKey(), written in
                // createContentValuesForGroupOfChannels; getTypeByKey maps it back.
                ChannelsGroupType type = ChannelsGroupType.getTypeByKey(cursor.getString(idColType));

                ChannelsGroup channelsGroup = new ChannelsGroup(keyOfGroup, type);
                channelsGroup.name = name;
                channelsGroup.channels = getChannelsOfGroupFromOpenDb(db, keyOfGroup);
                channelsGroup.idForGroupsData = idForGroupsData;
                channelsGroup.systemKey = systemKey;
                groupsOfChannels.add(channelsGroup);
            }
            while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return groupsOfChannels;
    }

    /**
     * Reads the member rows of one group and splits each channel_key into a controller identifier
     * and a channel number. The query has no ORDER BY, so the rows are sorted by number_in_group
     * afterwards. For example, rows stored with numbers 2, 0, 1 come back as the channels numbered
     * 0, 1, 2.
     */
    private ArrayList<ChannelData> getChannelsOfGroupFromOpenDb(SQLiteDatabase db, String keyOfGroup)
    {
        ArrayList<ChannelData> channels = new ArrayList<ChannelData>();
        Cursor cursor = db.query("channels_of_groups",
                new String[] {"channel_key", "number_in_group"},
                "key_of_group=?", new String[]{keyOfGroup}, null, null, null);
        int idColChannelKey = cursor.getColumnIndex("channel_key");
        int idColNumberInGroup = cursor.getColumnIndex("number_in_group");

        ArrayList<ChannelDataWithNumberInGroup> channelsWithNumbersInGroup = new ArrayList<ChannelDataWithNumberInGroup>();
        if (cursor.moveToFirst())
        {
            do
            {
                String channelKey = cursor.getString(idColChannelKey);
                // channel_key was built with
                // createKeyForChannelWithoutModesOfControllerAndChannel. These two parser calls
                // take the identifier part and the channel number part back out of it.
                ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(channelKey);
                int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);
                int numberInGroup = cursor.getInt(idColNumberInGroup);
                channelsWithNumbersInGroup.add(new ChannelDataWithNumberInGroup(controllerIdentifier, channelNumber, numberInGroup));
            }
            while (cursor.moveToNext());
        }
        closeCursor(cursor);
        // channels are returned in the order of their numbers in group
        Collections.sort(channelsWithNumbersInGroup);
        for(ChannelDataWithNumberInGroup channelWithNumberInGroup : channelsWithNumbersInGroup)
        {
            // asChannelData drops numberInGroup, so callers receive plain ChannelData in sorted
            // order.
            channels.add(channelWithNumberInGroup.asChannelData());
        }
        return channels;
    }

    /**
     * Upserts a batch of time zones in one transaction. Null or empty input returns before the
     * database is touched. Content values are built before the try, so an exception thrown by a
     * SchedulerTimeZone getter reaches the caller instead of being logged.
     */
    public synchronized void saveSchedulerTimeZones(Collection<SchedulerTimeZone> schedulerTimeZones)
    {
        if(null==schedulerTimeZones  ||  0==schedulerTimeZones.size())
        {
            return;
        }
        ArrayList<ContentValues> values = createContentValuesForSchedulerTimeZones(schedulerTimeZones);
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            // Each row's own failure is caught inside saveSchedulerTimeZonesInOpenDb. A bad row is
            // therefore logged and skipped, and the transaction still commits the rest.
            db.beginTransaction();
            try
            {
                for(ContentValues value : values)
                {
                    saveSchedulerTimeZonesInOpenDb(db, value);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveSchedulerTimeZones() Exception = "+ex);
        }
    }

    /**
     * Turns each time zone into one ContentValues, keeping the collection's iteration order.
     */
    private ArrayList<ContentValues> createContentValuesForSchedulerTimeZones(Collection<SchedulerTimeZone> schedulerTimeZones)
    {
        ArrayList<ContentValues> schedulerTimeZonesList = new ArrayList<ContentValues>();
        Iterator<SchedulerTimeZone> iterator = schedulerTimeZones.iterator();
        SchedulerTimeZone schedulerTimeZone;
        while (iterator.hasNext())
        {
            schedulerTimeZone = iterator.next();
            schedulerTimeZonesList.add(createContentValuesForSchedulerTimeZone(schedulerTimeZone));
        }
        return schedulerTimeZonesList;
    }

    /**
     * Maps a SchedulerTimeZone onto the scheduler_time_zones columns that
     * getSchedulerTimeZonesFromOpenDb reads back.
     */
    private ContentValues createContentValuesForSchedulerTimeZone(SchedulerTimeZone schedulerTimeZone)
    {
        ContentValues values = new ContentValues();
        values.put("system_key", schedulerTimeZone.getSystemKey());
        values.put("number", schedulerTimeZone.getNumber());
        values.put("start_time_hour", schedulerTimeZone.getStartTimeHour());
        values.put("start_time_minute", schedulerTimeZone.getStartTimeMinute());
        values.put("end_time_hour", schedulerTimeZone.getEndTimeHour());
        values.put("end_time_minute", schedulerTimeZone.getEndTimeMinute());
        values.put("tariff_number", schedulerTimeZone.getTariffNumber());
        return values;
    }

    /**
     * Upserts on the pair (system_key, number). The update runs first; zero matched rows means no
     * stored zone has that pair, so the row is inserted. Saving system key A with number 3 twice
     * leaves one row, and the second call updates it. getAsString turns the stored Integer into
     * its text, for example 3 into 3.
     */
    private void saveSchedulerTimeZonesInOpenDb(SQLiteDatabase db, ContentValues values)
    {
        try
        {
            int updatedCount = db.update("scheduler_time_zones", values, "system_key=? AND number=? "
                    , new String[]
                            {
                                    values.getAsString("system_key"),
                                    values.getAsString("number"),
                            }
            );
            if (updatedCount == 0)
            {
                db.insert("scheduler_time_zones", null, values);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveSchedulerTimeZonesInOpenDb() Exception = " + ex);
        }
    }

    /**
     * Upserts a batch of scheduler days in one transaction, with the same early return and per-row
     * error handling as saveSchedulerTimeZones.
     */
    public synchronized void saveSchedulerDays(Collection<SchedulerDay> schedulerDays)
    {
        if(null==schedulerDays  ||  0==schedulerDays.size())
        {
            return;
        }
        ArrayList<ContentValues> values = createContentValuesForSchedulerDays(schedulerDays);
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for(ContentValues value : values)
                {
                    saveSchedulerDaysInOpenDb(db, value);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveSchedulerDays() Exception = "+ex);
        }
    }

    /**
     * Turns each scheduler day into one ContentValues, keeping iteration order.
     */
    private ArrayList<ContentValues> createContentValuesForSchedulerDays(Collection<SchedulerDay> schedulerDays)
    {
        ArrayList<ContentValues> schedulerDaysList = new ArrayList<ContentValues>();
        Iterator<SchedulerDay> iterator = schedulerDays.iterator();
        SchedulerDay schedulerDay;
        while (iterator.hasNext())
        {
            schedulerDay = iterator.next();
            schedulerDaysList.add(createContentValuesForSchedulerDay(schedulerDay));
        }
        return schedulerDaysList;
    }

    /**
     * time_zone is written as the text form of the day's time zone numbers, which
     * getSchedulerDaysFromOpenDb passes back unparsed.
     */
    private ContentValues createContentValuesForSchedulerDay(SchedulerDay schedulerDay)
    {
        ContentValues values = new ContentValues();
        values.put("system_key", schedulerDay.getSystemKey());
        values.put("number", schedulerDay.getNumber());
        values.put("time_zone", schedulerDay.getTimeZoneNumbers_Str());
        values.put("date_data", schedulerDay.getDateData());
        return values;
    }

    /**
     * Upserts on (system_key, number). An update that matches nothing falls through to an insert,
     * so repeated saves of the same day keep a single row.
     */
    private void saveSchedulerDaysInOpenDb(SQLiteDatabase db, ContentValues values)
    {
        try
        {
            int updatedCount = db.update("scheduler_days", values, "system_key=? AND number=? "
                    , new String[]
                            {
                                    values.getAsString("system_key"),
                                    values.getAsString("number"),
                            }
            );
            if (updatedCount == 0)
            {
                db.insert("scheduler_days", null, values);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveSchedulerDaysInOpenDb() Exception = " + ex);
        }
    }

    /**
     * Upserts a batch of tariffs in one transaction. Null or empty input returns early, and
     * per-row failures are logged inside saveTariffsInOpenDb.
     */
    public synchronized void saveTariffs(Collection<Tariff> tariffs)
    {
        if(null==tariffs  ||  0==tariffs.size())
        {
            return;
        }
        ArrayList<ContentValues> values = createContentValuesForTariffs(tariffs);
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for(ContentValues value : values)
                {
                    saveTariffsInOpenDb(db, value);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveTariffs() Exception = "+ex);
        }
    }

    /**
     * Turns each tariff into one ContentValues, keeping iteration order.
     */
    private ArrayList<ContentValues> createContentValuesForTariffs(Collection<Tariff> tariffs)
    {
        ArrayList<ContentValues> tariffsList = new ArrayList<ContentValues>();
        Iterator<Tariff> iterator = tariffs.iterator();
        Tariff tariff;
        while (iterator.hasNext())
        {
            tariff = iterator.next();
            tariffsList.add(createContentValuesForTariff(tariff));
        }
        return tariffsList;
    }

    /**
     * Maps every Tariff field that getTariffsFromOpenDb reads back. factor and value go in as
     * floats, name, unit text and color as they are.
     */
    private ContentValues createContentValuesForTariff(Tariff tariff)
    {
        ContentValues values = new ContentValues();
        values.put("system_key", tariff.getSystemKey());
        values.put("number", tariff.getNumber());
        values.put("factor", tariff.getFactor());
        values.put("value", tariff.getValue());

        values.put("name", tariff.getName());
        values.put("value_mea", tariff.getValueMea());
        values.put("color", tariff.getColor());
        return values;
    }

    /**
     * Upserts on (system_key, number). Two tariffs with the same system key and number overwrite
     * each other, and the later one in the batch wins.
     */
    private void saveTariffsInOpenDb(SQLiteDatabase db, ContentValues values)
    {
        try
        {
            int updatedCount = db.update("tariffs", values, "system_key=? AND number=? "
                , new String[]
                    {
                            values.getAsString("system_key"),
                            values.getAsString("number"),
                    }
            );
            if (updatedCount == 0)
            {
                db.insert("tariffs", null, values);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveTariffsInOpenDb() Exception = " + ex);
        }
    }

    /**
     * Upserts a batch of guard zones in one transaction. Null or empty input returns early.
     */
    public synchronized void saveGuardZones(Collection<GuardZone> guardZones)
    {
        if(null==guardZones  ||  0==guardZones.size())
        {
            return;
        }
        ArrayList<ContentValues> values = createContentValuesForGuardZones(guardZones);
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for(ContentValues value : values)
                {
                    saveGuardZonesInOpenDb(db, value);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveGuardZones() Exception = "+ex);
        }
    }

    /**
     * Turns each guard zone into one ContentValues, keeping iteration order.
     */
    private ArrayList<ContentValues> createContentValuesForGuardZones(Collection<GuardZone> guardZones)
    {
        ArrayList<ContentValues> guardZonesList = new ArrayList<ContentValues>();
        Iterator<GuardZone> iterator = guardZones.iterator();
        GuardZone guardZone;
        while (iterator.hasNext())
        {
            guardZone = iterator.next();
            guardZonesList.add(createContentValuesForGuardZone(guardZone));
        }
        return guardZonesList;
    }

    /**
     * The controller identifier is stored as its key string, not as separate columns. The read
     * side rebuilds it with getControllerIdentifierFromKey.
     */
    private ContentValues createContentValuesForGuardZone(GuardZone guardZone)
    {
        ContentValues values = new ContentValues();
        values.put("key", guardZone.getKey());
        values.put("alias", guardZone.getAlias());
        values.put("controller_identifier", UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(guardZone.getControllerIdentifier()));
        values.put("channels_numbers", guardZone.getChannelsNumbersOfSensorsAsString());
        values.put("number", guardZone.getNumber());
        return values;
    }

    /**
     * Upserts on the zone key alone, so a zone keeps its row when its alias, controller or sensors
     * change.
     */
    private void saveGuardZonesInOpenDb(SQLiteDatabase db, ContentValues values)
    {
        try
        {
            int updatedCount = db.update("guard_zones", values, "key=?"
                , new String[]
                    {
                            values.getAsString("key")
                    }
            );
            if (updatedCount == 0)
            {
                db.insert("guard_zones", null, values);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveGuardZonesInOpenDb() Exception = " + ex);
        }
    }

    /**
     * Writes groups and their members in one transaction. The first loop upserts each group row
     * and then deletes all of that group's member rows; the second loop writes the new members.
     * Every delete runs before any member insert, so each saved group's stored member list is
     * replaced rather than merged. A group that held channels x and z, saved with x and y, ends
     * with x at position 0 and y at position 1 only.
     */
    public synchronized void saveChannelsGroups(Collection<ChannelsGroup> channelsGroups)
    {
        if(null==channelsGroups  ||  0==channelsGroups.size())
        {
            return;
        }
        ArrayList<ContentValues> values = createContentValuesForGroupsOfChannels(channelsGroups);
        // Both value lists are built before the handle is opened, so an exception from a group's
        // fields reaches the caller rather than being logged.
        ArrayList<ContentValues> channels_values = createContentValuesForChannelsOfGroups(channelsGroups);
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for(ContentValues value : values)
                {
                    saveGroupOfChannelsInOpenDb(db, value);
                    db.delete("channels_of_groups", "key_of_group=?",
                            new String[]{value.getAsString("key_of_group")});
                }
                for(ContentValues value : channels_values)
                {
                    saveChannelOfGroupsInOpenDb(db, value);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveChannelsGroups() Exception = "+ex);
        }
    }

    /**
     * Flattens the member rows of all groups into one list, group by group in iteration order.
     */
    private ArrayList<ContentValues> createContentValuesForChannelsOfGroups(Collection<ChannelsGroup> groupsOfChannels)
    {
        ArrayList<ContentValues> channelsOfGroupsList = new ArrayList<ContentValues>();
        Iterator<ChannelsGroup> iterator = groupsOfChannels.iterator();
        ChannelsGroup groupOfChannels;
        while (iterator.hasNext())
        {
            groupOfChannels = iterator.next();
            channelsOfGroupsList.addAll(createContentValuesForChannelsOfGroup(groupOfChannels));
        }
        return channelsOfGroupsList;
    }

    /**
     * numberInGroup counts from 0 in the in-memory list order, and getChannelsOfGroupFromOpenDb
     * restores that order by sorting. Three channels get positions 0, 1 and 2.
     */
    private ArrayList<ContentValues> createContentValuesForChannelsOfGroup(ChannelsGroup groupOfChannels)
    {
        ArrayList<ContentValues> channelsOfGroup = new ArrayList<ContentValues>();
        int numberInGroup = 0;
        for(ChannelData channelData : groupOfChannels.channels)
        {
            // Channel keys are built without controller and channel modes. This is the form that
            // getControllerIdentifierFromKey and getChannelNumberFromKey split again when reading.
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelWithoutModesOfControllerAndChannel(channelData.controllerIdentifier, channelData.channelNumber);
            ContentValues value = new ContentValues();
            value.put("key_of_group", groupOfChannels.key);
            value.put("number_in_group", numberInGroup);
            value.put("channel_key", channelKey);
            channelsOfGroup.add(value);
            numberInGroup++;
        }
        return channelsOfGroup;
    }

    /**
     * Builds one group-row ContentValues per group, keeping iteration order.
     */
    private ArrayList<ContentValues> createContentValuesForGroupsOfChannels(Collection<ChannelsGroup> groupsOfChannels)
    {
        ArrayList<ContentValues> groupsOfChannelsList = new ArrayList<ContentValues>();
        Iterator<ChannelsGroup> iterator = groupsOfChannels.iterator();
        ChannelsGroup groupOfChannels;
        while (iterator.hasNext())
        {
            groupOfChannels = iterator.next();
            groupsOfChannelsList.add(createContentValuesForGroupOfChannels(groupOfChannels));
        }
        return groupsOfChannelsList;
    }

    /**
     * type is stored through getKey(), the text that ChannelsGroupType.getTypeByKey expects on
     * reading.
     */
    private ContentValues createContentValuesForGroupOfChannels(ChannelsGroup groupOfChannels)
    {
        ContentValues values = new ContentValues();
        values.put("key_of_group", groupOfChannels.key);
        values.put("name", groupOfChannels.name);
        values.put("id_for_groups_data", groupOfChannels.idForGroupsData);
        values.put("system_key", groupOfChannels.systemKey);
        values.put("type", groupOfChannels.type.getKey());
        return values;
    }

    /**
     * Upserts the group row on key_of_group, so a renamed group keeps its row.
     */
    private void saveGroupOfChannelsInOpenDb(SQLiteDatabase db, ContentValues value)
    {
        try
        {
            int updatedCount = db.update("groups_of_channels", value, "key_of_group=?"
                , new String[]
                {
                        value.getAsString("key_of_group")
                }
            );
            if (updatedCount == 0)
            {
                db.insert("groups_of_channels", null, value);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveGroupOfChannelsInOpenDb() Exception = " + ex);
        }
    }

    /**
     * Upserts on (key_of_group, channel_key). saveChannelsGroups has already deleted the group's
     * members, so the update matches only when a channel appears twice in one group's list. The
     * later position then overwrites the earlier one: a list x, y, x leaves two rows, y at 1 and x
     * at 2.
     */
    private void saveChannelOfGroupsInOpenDb(SQLiteDatabase db, ContentValues value)
    {
        try
        {
            int updatedCount = db.update("channels_of_groups", value,
                    "key_of_group=? AND channel_key=?"
                    , new String[]
                            {
                                    value.getAsString("key_of_group"),
                                    value.getAsString("channel_key")
                            }
            );
            if (updatedCount == 0)
            {
                db.insert("channels_of_groups", null, value);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveChannelOfGroupsInOpenDb() Exception = " + ex);
        }
    }

    /**
     * Renames channel keys in every group-membership row. Each map entry, old key to new key,
     * rewrites all channels_of_groups rows whose channel_key equals the old key, across all
     * groups, inside one transaction. If one entry's new key equals another entry's old key, rows
     * renamed earlier can be renamed again, so the result then depends on the map's iteration
     * order.
     */
    public synchronized void replaceChannelsKeysOfChannelsOfGroups(Map<String, String> keysOfChannelsForReplace)
    {
        if(null==keysOfChannelsForReplace  ||  0==keysOfChannelsForReplace.size())
        {
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                Iterator<String> keysIterator = keysOfChannelsForReplace.keySet().iterator();
                String channelGroupNewKey;
                while (keysIterator.hasNext())
                {
                    String channelGroupPrevKey = keysIterator.next();
                    channelGroupNewKey = keysOfChannelsForReplace.get(channelGroupPrevKey);
                    replaceChannelKeyOfChannelOfGroupInOpenDb(db, channelGroupPrevKey, channelGroupNewKey);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"replaceChannelsKeysOfChannelsOfGroups() Exception = "+ex);
        }
    }

    /**
     * Update only, with no insert. Zero matching rows is silent, and a failure is logged without
     * stopping the other replacements.
     */
    private void replaceChannelKeyOfChannelOfGroupInOpenDb(SQLiteDatabase db, String channelGroupPrevKey, String channelGroupNewKey)
    {
        try
        {
            ContentValues value = new ContentValues();
            value.put("channel_key", channelGroupNewKey);
            db.update("channels_of_groups", value,
                    "channel_key=?"
                    , new String[]
                            {
                                    channelGroupPrevKey
                            }
            );
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"replaceChannelKeyOfChannelOfGroupInOpenDb() Exception = " + ex);
        }
    }

    /**
     * Rewrites the identity columns of the stored controller row that matches prevIdentifier's
     * system key, number in system, creator and creation time. Null arguments, or identifiers that
     * are equal, return without touching the database. It runs without a transaction of its own.
     * Only direct_control_controllers changes; channels and parameters rows, keyed by the
     * controller key string, keep the key built from the previous identifier.
     */
    public synchronized void updateControllerIdentifier(ControllerIdentifier prevIdentifier, ControllerIdentifier newIdentifier)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"updateControllerIdentifier() start");
        if(null==prevIdentifier  ||  null==newIdentifier  ||  prevIdentifier.equals(newIdentifier))
        {
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }
            updateControllerIdentifierInOpenDb(db, prevIdentifier, newIdentifier);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"updateControllerIdentifier() Exception = "+ex);
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"updateControllerIdentifier() finish");
    }

    /**
     * Builds the new identity values and matches the row on the four previous identity columns.
     * The previous creator bytes go through the same byteArrayToString conversion used when the
     * row was written, so the text compares equal.
     */
    private void updateControllerIdentifierInOpenDb(SQLiteDatabase db, ControllerIdentifier prevIdentifier
            , ControllerIdentifier newIdentifier)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("system_key", newIdentifier.systemKey);
            values.put("id_in_system", newIdentifier.uid.getNumberInSystemAsInt());
            // Creator bytes are stored as text with Converter.byteArrayToString.
            // getControllersFromOpenDb reads them back with getByteArrayFromHexString, so these
            // two conversions must stay inverse.
            values.put("id_of_creator", Converter.byteArrayToString(newIdentifier.uid.getCreator()));
            values.put("id_confirmed", newIdentifier.confirmed);
            values.put("id_creation_time", newIdentifier.uid.getCreationTimeAsLong());
            values.put("id_creation_time_confirmed", newIdentifier.confirmedUidCreationTime);

            int prevSystemId = prevIdentifier.uid.getNumberInSystemAsInt();
            String prevIdOfCreatorStr = Converter.byteArrayToString(prevIdentifier.uid.getCreator());
            long prevUidCreationTime = prevIdentifier.uid.getCreationTimeAsLong();
            int updatedCount = db.update("direct_control_controllers", values,
                    "system_key=? AND "
                            + "id_in_system=? AND "
                            + "id_of_creator=? AND "
                            + "id_creation_time=?"
                    , new String[]
                            {
                                    prevIdentifier.systemKey,
                                    String.valueOf(prevSystemId),
                                    prevIdOfCreatorStr,
                                    String.valueOf(prevUidCreationTime)
                            }
            );
            // An updated count of 0 means no stored row carried the previous identity. The log
            // line is the only trace of that case.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"updateControllerIdentifierInOpenDb() updated = "+updatedCount
            +", prevIdentifier = "+prevIdentifier+", newIdentifier = "+newIdentifier);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"updateControllerIdentifierInOpenDb() Exception = " + ex);
        }
    }

    /**
     * Null or empty input returns early. Because saveController catches its own exceptions, a
     * failure inside one controller undoes only that controller's writes, and the rest of the
     * batch proceeds.
     */
    public synchronized void saveControllers(Collection<Controller> controllers)
    {
        if(null==controllers  ||  0==controllers.size())
        {
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }
            // every controller is saved in its own transaction
            for(Controller controller : controllers)
            {
                saveController(db, controller);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveControllers() Exception = "+ex);
        }
    }

    /**
     * Writes one controller with its changed channels and changed parameters in one transaction on
     * the given handle. Channels and parameters are keyed by the string from
     * createKeyForControllerWithoutModeAndMac, the same string getControllersFromOpenDb uses to
     * attach them back. An exception is logged before setTransactionSuccessful runs, so
     * endTransaction rolls the whole controller back. Inside an outer transaction, as in
     * saveSystemsData, Android then rolls back the outer transaction as well.
     */
    private void saveController(SQLiteDatabase db, Controller controller)
    {
        db.beginTransaction();
        try
        {
            String controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controller.getIdentifier());
            // Channels and parameters are written before the controller row, all inside this
            // transaction. A failure building the row therefore also undoes them.
            saveControllerChannels(db, controllerIdentifier, controller.getChannels());
            saveControllerParams(db, controllerIdentifier, controller.getParameters());
            ContentValues values = new ContentValues();
            // The MAC is normalized through ControllersHelper.formatMac.
            // replaceControllerWithoutIdentifierByControllerWithIdentifierInOpenDb searches by the
            // same formatted MAC, so both must format alike.
            values.put("mac", ControllersHelper.formatMac(controller.getMAC()));
            values.put("home_net_ssid", controller.getHomeNetworkSsidHash());
            values.put("home_net_pass", controller.getHomeNetworkPasswordHash());

            ControllerIdentifier controllerIdentifierId = controller.getIdentifier();
            values.put("system_key", controllerIdentifierId.systemKey);
            values.put("id_in_system", controllerIdentifierId.uid.getNumberInSystemAsInt());
            String idOfCreatorStr = Converter.byteArrayToString(controllerIdentifierId.uid.getCreator());
            values.put("id_of_creator", idOfCreatorStr);
            values.put("id_confirmed", controllerIdentifierId.confirmed);
            long idCreationTime = controllerIdentifierId.uid.getCreationTimeAsLong();
            values.put("id_creation_time", idCreationTime);
            values.put("id_creation_time_confirmed", controllerIdentifierId.confirmedUidCreationTime);

            // remove_wifi is stored inverted: 0 when the controller needs its Wi-Fi removed from
            // the phone after app exit, 1 otherwise. getControllersFromOpenDb maps 0 back to true,
            // so the value round-trips.
            values.put("remove_wifi", controller.needRemoveWifiOfThisControllerAtPhoneAfterAppExit() ? 0 : 1);
            values.put("partner_id", controller.getPartnerId());
            values.put("mac_net_interface", controller.getMacNetInterface());
            values.put("channels_at_list", controller.getChannelsAtScreenList());
            values.put("ui_flags", controller.getUiFlags());
            values.put("name", controller.getName());
            // A controller without home network data stores empty strings. On reading, the row
            // therefore yields a HomeNetworkData with empty ssid and password rather than null.
            values.put("home_network_ssid", controller.getHomeNetworkData() == null ? "" : controller.getHomeNetworkData().mSsid);
            values.put("home_network_password", controller.getHomeNetworkData() == null ? "" : controller.getHomeNetworkData().mPassword);
            values.put("ip_in_master_network", controller.getIpInMasterNetwork());
            values.put("status", controller.getStatus().getKey());
            values.put("home_network_status", controller.getHomeNetworkStatus().getKey());
            values.put("alias", controller.getAlias());
            values.put("image", controller.getImage());
            values.put("hardware", controller.getType().getHardwareVersion());
            values.put("firmware", controller.getFirmwareVersion());
            values.put("system_id", controller.getSystemId());
            values.put("description", controller.getDescription());
            values.put("prev_gate_mac", controller.getPrevGateMacForConnectionToThisController());
            // The secret key is serialized by ControllersDbUtils.secretKeyToStr and parsed back by
            // strToSecretKey on reading.
            values.put("last_success_secret_key", ControllersDbUtils.secretKeyToStr(controller.getLastSuccessSecretKey()));
            // state is stored as its toString() text, which
            // ControllersDbUtils.strToNetworkDeviceState parses on reading.
            values.put("state", controller.getState().toString());
            values.put("need_send_params", ControllersDbUtils.booleanToInt(controller.isNeedSendParameters()));
            values.put("ssid", controller.getSsid());

            // The first attempt matches on the database row id that the identifier carries as
            // idInDb. That id is filled in from _id when a controller is loaded, so loaded
            // controllers usually hit this branch, even after their identity columns changed.
            int updatedCount = db.update("direct_control_controllers", values,
                    "_id=?"
                    , new String[]
                            {
                                    String.valueOf(controllerIdentifierId.idInDb)
                            }
            );
            // not found by id in db: try by identifier, then insert
            if (updatedCount == 0
                    &&  db.update("direct_control_controllers", values
                    ,   "system_key=? AND "
                    + "id_in_system=? AND "
                    + "id_of_creator=? AND "
                    + "id_creation_time=?"
                    , new String[]
                            {
                                    controllerIdentifierId.systemKey,
                                    String.valueOf(controllerIdentifierId.uid.getNumberInSystemAsInt()),
                                    idOfCreatorStr,
                                    String.valueOf(idCreationTime)
                            }
            ) == 0
            )
            {
                // Reached only when neither the row id nor the four identity columns match any
                // stored row, so the controller is new to the table. The log records its
                // identifier and cached row id.
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveController() insert controller = "
                        +controller.getIdentifier()+", alias = "+controller.getAlias()
                        +", identifier.idInDb = "+controllerIdentifierId.idInDb);
                db.insert("direct_control_controllers", null, values);
            }
            // Marked successful only when every step above ran without throwing. Channel and
            // parameter failures do not count, because they are caught inside their own savers.
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveController() Exception = "+ex);
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Synchronized on the instance, but called only from methods that already hold that monitor,
     * which is re-entrant, so it never blocks here. The collection must be non-null; null entries
     * inside it are skipped by saveControllerChannel.
     */
    private synchronized void saveControllerChannels(SQLiteDatabase db, String controllerIdentifier, Collection<Channel> channels)
    {
        for (Channel channel : channels)
        {
            saveControllerChannel(db, controllerIdentifier, channel);
        }
    }

    /**
     * Writes a channel only when it is non-null and flagged changedAfterReadFromDb. Channels built
     * from the database have that flag cleared, so unchanged channels cost no write. The upsert
     * key is (controller key, channel number). A failure is logged per channel and does not abort
     * the controller.
     */
    private static void saveControllerChannel(SQLiteDatabase db, String controllerIdentifier, Channel channel)
    {
        if (null != channel
            && channel.changedAfterReadFromDb()
            )
        {
            try
            {
                ContentValues values = new ContentValues();
                values.put("controller_identifier", controllerIdentifier);
                values.put("channel_number", channel.getNumber());
                values.put("type", channel.getChannelType());
                values.put("name", channel.getName());
                // The channel value is converted to an integer by ChannelsHelper.
                // getChannelsByControllerIdentifier feeds it back with setValue(int).
                values.put("value", ChannelsHelper.getChannelValueAsInteger(channel));
                // Booleans are stored as integers through ControllersDbUtils, and intToBoolean
                // reverses them on reading.
                values.put("impulse", ControllersDbUtils.booleanToInt(channel.getIsImpulse()));
                values.put("active", ControllersDbUtils.booleanToInt(channel.getActive()));
                values.put("permissions", channel.getPermissions());
                values.put("channel_id", channel.getID());
                values.put("image", channel.getImg());
                int updatedCount = db.update("channels", values
                        , "controller_identifier=? AND "
                                + "channel_number=?"
                        , new String[]
                                {
                                        controllerIdentifier,
                                        String.valueOf(channel.getNumber())
                                }
                );
                if (updatedCount == 0)
                {
                    db.insert("channels", null, values);
                }
            }
            catch (Exception ex)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveControllerChannels() Exception = " + ex);
            }
        }
    }

    /**
     * Same pattern as saveControllerChannels, for parameters: a re-entrant lock, a non-null
     * collection required, null entries skipped.
     */
    private synchronized void saveControllerParams(SQLiteDatabase db, String controllerIdentifier, Collection<ControllersParameter> parameters)
    {
        for (ControllersParameter parameter : parameters)
        {
            saveControllerParam(db, controllerIdentifier, parameter);
        }
    }

    /**
     * Writes a parameter only if it is non-null and changed since it was read. The upsert key is
     * (controller key, parameter number), so saving a parameter twice keeps one row.
     */
    private static void saveControllerParam(SQLiteDatabase db, String controllerIdentifier, ControllersParameter parameter)
    {
        if (null != parameter
            && parameter.changedAfterReadFromDb()
            )
        {
            try
            {
                ContentValues values = new ContentValues();
                values.put("controller_identifier", controllerIdentifier);
                values.put("number", parameter.getNumber());
                values.put("title", parameter.getTitle());
                values.put("value", parameter.getValue());
                int updatedCount = db.update("parameters", values, "controller_identifier=? AND "
                                + "number=?"
                        , new String[]
                                {
                                        controllerIdentifier,
                                        String.valueOf(parameter.getNumber())
                                }
                );
                if (updatedCount == 0)
                {
                    db.insert("parameters", null, values);
                }
            }
            catch (Exception ex)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveControllerParam() Exception = " + ex);
            }
        }
    }

    /**
     * Attaches a newly known identifier to the stored row of a controller that was saved before it
     * had one, finding that row by MAC. A null controller or an undefined identifier returns
     * early, since there is nothing to attach. The work runs in one transaction. The controller's
     * identifier must be non-null, because isUndefined is called on it outside the try.
     */
    public synchronized void replaceControllerWithoutIdentifierByControllerWithIdentifier(Controller controller)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replaceControllerWithoutIdentifierByControllerWithIdentifier()"
            + " mac = "+ (null == controller ? "NULL" : controller.getMAC())
            + ", identifier = "+ (null == controller ? "NULL" : controller.getIdentifier()));
        if (null == controller  || controller.getIdentifier().isUndefined())
        {
            return;
        }
        try
        {
            if (null == db || !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                replaceControllerWithoutIdentifierByControllerWithIdentifierInOpenDb(db, controller);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replaceControllerWithoutIdentifierByControllerWithIdentifier() "
                + "Exception = " + ex);
        }
    }

    /**
     * Writes channels and parameters under the new key, then moves the identity and all other
     * fields onto the row found by MAC. Unlike saveController it never inserts: if no row has this
     * formatted MAC, only the channels and parameters are written. The values also omit ssid, so
     * the stored ssid stays as it was.
     */
    private void replaceControllerWithoutIdentifierByControllerWithIdentifierInOpenDb(SQLiteDatabase db, Controller controller)
    {
        try
        {
            String controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controller.getIdentifier());
            saveControllerChannels(db, controllerIdentifier, controller.getChannels());
            saveControllerParams(db, controllerIdentifier, controller.getParameters());
            ContentValues values = new ContentValues();
            values.put("mac", ControllersHelper.formatMac(controller.getMAC()));
            values.put("home_net_ssid", controller.getHomeNetworkSsidHash());
            values.put("home_net_pass", controller.getHomeNetworkPasswordHash());

            ControllerIdentifier controllerIdentifierId = controller.getIdentifier();
            values.put("system_key", controllerIdentifierId.systemKey);
            values.put("id_in_system", controllerIdentifierId.uid.getNumberInSystemAsInt());
            String idOfCreatorStr = Converter.byteArrayToString(controllerIdentifierId.uid.getCreator());
            values.put("id_of_creator", idOfCreatorStr);
            values.put("id_confirmed", controllerIdentifierId.confirmed);
            long idCreationTime = controllerIdentifierId.uid.getCreationTimeAsLong();
            values.put("id_creation_time", idCreationTime);
            values.put("id_creation_time_confirmed", controllerIdentifierId.confirmedUidCreationTime);

            values.put("remove_wifi", controller.needRemoveWifiOfThisControllerAtPhoneAfterAppExit() ? 0 : 1);
            values.put("partner_id", controller.getPartnerId());
            values.put("mac_net_interface", controller.getMacNetInterface());
            values.put("channels_at_list", controller.getChannelsAtScreenList());
            values.put("ui_flags", controller.getUiFlags());
            values.put("name", controller.getName());
            values.put("home_network_ssid", controller.getHomeNetworkData() == null ? "" : controller.getHomeNetworkData().mSsid);
            values.put("home_network_password", controller.getHomeNetworkData() == null ? "" : controller.getHomeNetworkData().mPassword);
            values.put("ip_in_master_network", controller.getIpInMasterNetwork());
            values.put("status", controller.getStatus().getKey());
            values.put("home_network_status", controller.getHomeNetworkStatus().getKey());
            values.put("alias", controller.getAlias());
            values.put("image", controller.getImage());
            values.put("hardware", controller.getType().getHardwareVersion());
            values.put("firmware", controller.getFirmwareVersion());
            values.put("system_id", controller.getSystemId());
            values.put("description", controller.getDescription());
            values.put("prev_gate_mac", controller.getPrevGateMacForConnectionToThisController());
            values.put("last_success_secret_key", ControllersDbUtils.secretKeyToStr(controller.getLastSuccessSecretKey()));
            values.put("state", controller.getState().toString());
            values.put("need_send_params", ControllersDbUtils.booleanToInt(controller.isNeedSendParameters()));

            // the record without identifier has an empty or null system key
            int updatedCount = db.update("direct_control_controllers", values, "mac=? "
                            + "AND " + "system_key=?"
                    , new String[]
                            {
                                    ControllersHelper.formatMac(controller.getMAC()),
                                    ""
                            }
            );
            // The second attempt targets rows whose system_key is NULL. Such rows never match
            // system_key=? with an empty-string argument, because in SQL NULL equals nothing.
            if (updatedCount == 0
                    && db.update("direct_control_controllers", values
                         , "mac=? AND "
                            + "system_key" + " is null"
                        , new String[]
                                {
                                    ControllersHelper.formatMac(controller.getMAC())
                                }
            ) == 0
                )
            {
                // Last attempt: update every row with this MAC whatever its system key. If several
                // rows share the MAC, all of them receive the same identifier and fields.
                db.update("direct_control_controllers", values
                        , "mac=?"
                        , new String[]
                                {
                                        ControllersHelper.formatMac(controller.getMAC())
                                }
                );
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replaceControllerWithoutIdentifierByControllerWithIdentifierInOpenDb() "
                + "Exception = " + ex);
        }
    }

    /**
     * Loads all controllers inside one transaction on one handle, so the channel, parameter and
     * controller reads see the same state of the database. A failure is logged and yields an empty
     * set.
     */
    public LinkedHashSet<Controller> getControllers()
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            LinkedHashSet<Controller> controllers;
            try
            {
                controllers = getControllersFromOpenDb(db);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return controllers;
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getControllers() Exception = "+ex);
        }
        return new LinkedHashSet<Controller>();
    }

    /**
     * Builds Controller objects in three passes: all channels grouped by controller key, all
     * parameters grouped the same way, then one pass over controller rows that attaches the
     * matching lists. A failure in one row is logged and that row skipped. A failure outside the
     * row loop returns an empty set.
     */
    private LinkedHashSet<Controller> getControllersFromOpenDb(SQLiteDatabase db)
    {
        try
        {
            LinkedHashMap<String, ArrayList<Channel>> channelsByControllerIdentifier = getChannelsByControllerIdentifier(db);
            LinkedHashMap<String, ArrayList<ControllersParameter>> paramsByControllerIdentifier = getParamsByControllerIdentifier(db);
            LinkedHashSet<Controller> controllers = new LinkedHashSet<Controller>();
            Cursor cursor = db.query("direct_control_controllers",
                    new String[]
                            {
                                    "_id", "mac"
                                    , "system_key", "id_in_system", "id_of_creator"
                                    , "id_confirmed", "home_net_ssid", "home_net_pass"
                                    , "id_creation_time", "id_creation_time_confirmed"
                                    , "remove_wifi", "partner_id", "mac_net_interface"
                                    , "channels_at_list", "ui_flags"
                                    , "name", "home_network_ssid", "home_network_password", "ip_in_master_network"
                                    , "status", "home_network_status"
                                    , "alias", "image"
                                    , "hardware", "firmware", "system_id"
                                    , "description", "prev_gate_mac", "last_success_secret_key"
                                    , "state", "need_send_params", "ssid"
                            },
                    "_id>-1", null, null, null, null);
            LinkedHashSet<Integer> numbers = new LinkedHashSet<Integer>();
            if (cursor.moveToFirst())
            {
                do
                {
                    // a broken row is logged and skipped
                    try
                    {
                        // Indexes are resolved inside the per-row try, so a column missing from an
                        // older table makes each row fail separately rather than aborting the
                        // read.
                        int idColId = cursor.getColumnIndex("_id");
                        int idColMac = cursor.getColumnIndex("mac");
                        int idColSystemKey = cursor.getColumnIndex("system_key");
                        int idColSystemId = cursor.getColumnIndex("id_in_system");
                        int idColIdOfCreator = cursor.getColumnIndex("id_of_creator");
                        int idColIdConfirmed = cursor.getColumnIndex("id_confirmed");
                        int idColHomeNetSsid = cursor.getColumnIndex("home_net_ssid");
                        int idColHomeNetPass = cursor.getColumnIndex("home_net_pass");
                        int idColIdCreationTime = cursor.getColumnIndex("id_creation_time");
                        int idColIdCreationTimeConfirmed = cursor.getColumnIndex("id_creation_time_confirmed");
                        int idColNeedRemoveWifi = cursor.getColumnIndex("remove_wifi");
                        int idColPartnerId = cursor.getColumnIndex("partner_id");
                        int idColMacNetInterface = cursor.getColumnIndex("mac_net_interface");
                        int idColChannelsAtScreenList = cursor.getColumnIndex("channels_at_list");
                        int idColUiFlags = cursor.getColumnIndex("ui_flags");
                        int idColName = cursor.getColumnIndex("name");
                        int idColHomeNetworkSsid = cursor.getColumnIndex("home_network_ssid");
                        int idColHomeNetworkPassword = cursor.getColumnIndex("home_network_password");
                        int idColIpInMasterNetwork = cursor.getColumnIndex("ip_in_master_network");
                        int idColStatus = cursor.getColumnIndex("status");
                        int idColHomeNetworkStatus = cursor.getColumnIndex("home_network_status");
                        int idColAlias = cursor.getColumnIndex("alias");
                        int idColImage = cursor.getColumnIndex("image");
                        int idColHardware = cursor.getColumnIndex("hardware");
                        int idColFirmware = cursor.getColumnIndex("firmware");
                        int idColSystem_ID = cursor.getColumnIndex("system_id");
                        int idColDescription = cursor.getColumnIndex("description");
                        int idColPrevGateMacForConnectionToThisController = cursor.getColumnIndex("prev_gate_mac");
                        int idColLastSuccessSecretKey = cursor.getColumnIndex("last_success_secret_key");
                        int idColState = cursor.getColumnIndex("state");
                        int idColNeedSendParams = cursor.getColumnIndex("need_send_params");
                        int idColSsid = cursor.getColumnIndex("ssid");

                        // Row fields are first gathered into a NetworkDevice, which the Controller
                        // constructor below then wraps along with the identifier and network data.
                        NetworkDevice networkDevice = new NetworkDevice();
                        networkDevice.setMAC(cursor.getString(idColMac));
                        networkDevice.setName(cursor.getString(idColName));
                        networkDevice.setIpInMasterNetwork(cursor.getString(idColIpInMasterNetwork));
                        networkDevice.setStatus(NetworkDevice.Status.getStatusByKey(cursor.getString(idColStatus)));
                        networkDevice.setHomeNetworkStatus(NetworkDevice.Status.getStatusByKey(cursor.getString(idColHomeNetworkStatus)));
                        networkDevice.setAlias(cursor.getString(idColAlias));
                        networkDevice.setImage(cursor.getString(idColImage));
                        // The stored hardware integer is mapped back to a ControllerType. save
                        // writes it through getType().getHardwareVersion().
                        networkDevice.setType(ControllerType.getTypeByHardwareVersion(cursor.getInt(idColHardware)));
                        networkDevice.setFirmwareVersion(cursor.getInt(idColFirmware));
                        networkDevice.setSystemId(cursor.getInt(idColSystem_ID));
                        networkDevice.setDescription(cursor.getString(idColDescription));
                        networkDevice.setPrevGateMacForConnectionToThisController(cursor.getString(idColPrevGateMacForConnectionToThisController));
                        networkDevice.setLastSuccessSecretKey(ControllersDbUtils.strToSecretKey(cursor.getString(idColLastSuccessSecretKey)));
                        networkDevice.setState(ControllersDbUtils.strToNetworkDeviceState(cursor.getString(idColState)));
                        networkDevice.setNeedSendParameters(ControllersDbUtils.intToBoolean(cursor.getInt(idColNeedSendParams)));
                        networkDevice.setSsid(cursor.getString(idColSsid));

                        HomeNetworkData homeNetworkData = new HomeNetworkData(cursor.getString(idColHomeNetworkSsid), cursor.getString(idColHomeNetworkPassword));
                        // A NULL system key becomes an empty string, so later key building and
                        // comparisons never see null.
                        String systemKey = cursor.getString(idColSystemKey) == null ? "" : cursor.getString(idColSystemKey);
                        int systemId = cursor.getInt(idColSystemId);
                        String idOfCreatorStr = cursor.getString(idColIdOfCreator);
                        byte[] idOfCreator;
                        // A NULL creator column means the controller has no identity yet. Text
                        // that fails to parse as hex is treated the same way, falling back to the
                        // undefined creator with a log entry.
                        try
                        {
                            idOfCreator = idOfCreatorStr == null
                                    ? ControllerIdentifierUtils.getUndefinedIdOfCreator()
                                    : Converter.getByteArrayFromHexString(cursor.getString(idColIdOfCreator));
                        }
                        catch (Exception e)
                        {
                            idOfCreator = ControllerIdentifierUtils.getUndefinedIdOfCreator();
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersFromOpenDb() FAILED idOfCreator, Exception = " + e);
                        }
                        long idCreationTime = cursor.getLong(idColIdCreationTime);
                        if(0 == idCreationTime)
                        {
                            idCreationTime = 0;
                        }
                        // The uid is built from the number in system, the creator bytes and the
                        // creation time, the same three parts the save path splits into columns.
                        ControllerUid uid = new ControllerUid(systemId, idOfCreator, idCreationTime);

                        // Any nonzero stored integer reads as true, for example 2 becomes true.
                        boolean idConfirmed = cursor.getInt(idColIdConfirmed) == 0 ? false : true,
                                idCreationTimeConfirmed = cursor.getInt(idColIdCreationTimeConfirmed) == 0 ? false : true;
                        int idInDb = cursor.getInt(idColId);
                        // When the creator bytes are the undefined marker, the row's system key,
                        // uid and row id are all replaced by a fresh undefined identifier. Such a
                        // controller's channels and parameters are then looked up under the
                        // undefined identifier's key.
                        ControllerIdentifier controllerIdentifier = ControllerIdentifierUtils.isCreatorUndefined(idOfCreator)
                                ? ControllerIdentifierUtils.createUndefined()
                                : new ControllerIdentifier(systemKey, uid, idConfirmed, idCreationTimeConfirmed, idInDb);
                        // This key must equal the controller_identifier text that
                        // saveControllerChannel and saveControllerParam wrote. Otherwise the
                        // controller loads with empty channel and parameter lists.
                        String controllerIdentifierStr = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controllerIdentifier);
                        ArrayList<Channel> channels = channelsByControllerIdentifier.get(controllerIdentifierStr);
                        // A controller without stored channels gets an empty list, never null.
                        // Parameters below follow the same rule.
                        if(null == channels)
                        {
                            channels = new ArrayList<Channel>();
                        }
                        networkDevice.setChannels(channels);
                        ArrayList<ControllersParameter> params = paramsByControllerIdentifier.get(controllerIdentifierStr);
                        if(null == params)
                        {
                            params = new ArrayList<ControllersParameter>();
                        }
                        networkDevice.setParameters(params);
                        // Each optional column is read in its own try with a fixed fallback, so
                        // one unreadable column gives a default instead of dropping the
                        // controller. Partner id falls back to PartnerIdUtils.createDefault.
                        long partnerId;
                        try
                        {
                            partnerId = cursor.getLong(idColPartnerId);
                        }
                        catch (Exception ex)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersFromOpenDb() idColPartnerId Exception = "+ex);
                            partnerId = PartnerIdUtils.createDefault();
                        }
                        String macNetInterface;
                        try
                        {
                            macNetInterface = cursor.getString(idColMacNetInterface);
                        }
                        catch (Exception ex)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersFromOpenDb() macNetInterface Exception = "+ex);
                            macNetInterface = "00:00:00:00:00:00";
                        }
                        // NULL, empty, or the literal text null all become the all-zero MAC
                        // 00:00:00:00:00:00, so the Controller always receives a MAC-shaped
                        // string.
                        if(null == macNetInterface || macNetInterface.equals("null") || macNetInterface.equals(""))
                        {
                            macNetInterface = "00:00:00:00:00:00";
                        }
                        int channelsAtScreenList;
                        try
                        {
                            channelsAtScreenList = cursor.getInt(idColChannelsAtScreenList);
                        }
                        catch (Exception ex)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersFromOpenDb() channelsAtScreenList Exception = "+ex);
                            // Fallback for an unreadable column: 1 channel row shown on the screen
                            // list; uiFlags below falls back to 0.
                            channelsAtScreenList = 1;
                        }
                        int uiFlags;
                        try
                        {
                            uiFlags = cursor.getInt(idColUiFlags);
                        }
                        catch (Exception ex)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersFromOpenDb() uiFlags Exception = "+ex);
                            uiFlags = 0;
                        }
                        Controller controller = new Controller(networkDevice, controllerIdentifier
                                , cursor.getString(idColHomeNetSsid), cursor.getString(idColHomeNetPass)
                                , homeNetworkData, partnerId, macNetInterface
                        );
                        int needRemoveWifi;
                        try
                        {
                            needRemoveWifi = cursor.getInt(idColNeedRemoveWifi);
                        }
                        catch (Exception ex)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersFromOpenDb() needRemoveWifi Exception = "+ex);
                            needRemoveWifi = 0;
                        }
                        // Reverses the inverted encoding used by saveController: a stored 0 means
                        // Wi-Fi removal is needed.
                        controller.setNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit(needRemoveWifi == 0);
                        controller.setChannelsAtScreenList(channelsAtScreenList);
                        controller.setUiFlags(uiFlags);
                        // A row is dropped when its uid equals one already added, or when its uid
                        // is undefined and the set already holds a controller. With an empty set
                        // the loop does not run, so the first row that gets this far is added
                        // whatever its uid. For example, rows with uids U1, U1 and undefined yield
                        // only the first U1 controller.
                        boolean controllerFoundInControllers = false;
                        for(Controller suchController : controllers)
                        {
                            if(ControllerUidUtils.isUidUndefined(controller.getUid())
                                    || suchController.getUid().equals(controller.getUid()))
                            {
                                controllerFoundInControllers = true;
                                break;
                            }
                        }
                        if(!controllerFoundInControllers)
                        {
                            controllers.add(controller);
                        }
                    }
                    catch (Exception e1)
                    {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersFromOpenDb() Exception e1 = " + e1);
                    }
                }
                while (cursor.moveToNext());
            }
            closeCursor(cursor);
            return controllers;
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersFromOpenDb() Exception = " + ex);
        }
        return new LinkedHashSet<Controller>();
    }

    /**
     * Reads every channel row once and groups the rows by controller_identifier text, keeping row
     * order within each list. On any failure the partial map is discarded for an empty one, so
     * every controller then loads with no channels.
     */
    private LinkedHashMap<String, ArrayList<Channel>> getChannelsByControllerIdentifier(SQLiteDatabase db)
    {
        LinkedHashMap<String, ArrayList<Channel>> channelsByControllerIdentifier = new LinkedHashMap<String, ArrayList<Channel>>();
        try
        {
            Cursor cursor = db.query("channels",
                    new String[] {"controller_identifier", "channel_number"
                            , "type", "name"
                            , "value", "impulse"
                            , "active", "permissions"
                            , "channel_id", "image"},
                    "_id>-1", null, null, null, null);
            if (cursor.moveToFirst())
            {
                int idColControllerIdentifier = cursor.getColumnIndex("controller_identifier");
                int idColNumber = cursor.getColumnIndex("channel_number");
                int idColType = cursor.getColumnIndex("type");
                int idColName = cursor.getColumnIndex("name");
                int idColValue = cursor.getColumnIndex("value");
                int idColIsImpulse = cursor.getColumnIndex("impulse");
                int idColActive = cursor.getColumnIndex("active");
                int idColPermissions = cursor.getColumnIndex("permissions");
                int idColChannelId = cursor.getColumnIndex("channel_id");
                int idColImg = cursor.getColumnIndex("image");
                do
                {
                    Channel channel = null;
                    int type = cursor.getInt(idColType);
                    // The stored type decides the concrete class: output types become AnalogOut,
                    // all others AnalogIn.
                    if (ChannelsHelper.isOutChannelByType(type))
                    {
                        channel = new AnalogOut();
                    }
                    else
                    {
                        channel = new AnalogIn();
                    }
                    channel.setNumber(cursor.getInt(idColNumber));
                    channel.setChannelType(type);
                    channel.setName(cursor.getString(idColName));
                    channel.setValue(cursor.getInt(idColValue));
                    channel.setIsImpulse(ControllersDbUtils.intToBoolean(cursor.getInt(idColIsImpulse)));
                    channel.setActive(ControllersDbUtils.intToBoolean(cursor.getInt(idColActive)));
                    // Permissions are narrowed to a byte, so stored values above 127 wrap around;
                    // for example 200 becomes -56.
                    channel.setPermissions((byte) cursor.getInt(idColPermissions));
                    channel.setID(cursor.getInt(idColChannelId));
                    channel.setImg(cursor.getString(idColImg));
                    // The changed flag is cleared, so a channel that is saved again untouched is
                    // skipped by saveControllerChannel.
                    channel.setChangedAfterReadFromDb(false);

                    String controllerIdentifier = cursor.getString(idColControllerIdentifier);
                    ArrayList<Channel> channels = channelsByControllerIdentifier.get(controllerIdentifier);
                    if(null==channels)
                    {
                        channels = new ArrayList<Channel>();
                    }
                    channels.add(channel);
                    channelsByControllerIdentifier.put(controllerIdentifier, channels);
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsByControllerIdentifier() Exception = " + ex);
            return new LinkedHashMap<String, ArrayList<Channel>>();
        }
        return channelsByControllerIdentifier;
    }

    /**
     * Reads every parameter row once and groups the rows by controller key, in row order. Any
     * failure returns an empty map, so controllers then load without parameters.
     */
    private LinkedHashMap<String, ArrayList<ControllersParameter>> getParamsByControllerIdentifier(SQLiteDatabase db)
    {
        LinkedHashMap<String, ArrayList<ControllersParameter>> paramsByControllerIdentifier = new LinkedHashMap<String, ArrayList<ControllersParameter>>();
        try
        {
            Cursor cursor = db.query("parameters",
                    new String[] {"controller_identifier", "number"
                            , "title", "value"},
                    "_id>-1", null, null, null, null);
            if (cursor.moveToFirst())
            {
                int idColControllerIdentifier = cursor.getColumnIndex("controller_identifier");
                int idColNumber = cursor.getColumnIndex("number");
                int idColTitle = cursor.getColumnIndex("title");
                int idColValue = cursor.getColumnIndex("value");
                do
                {
                    ControllersParameter param = new ControllersParameter(cursor.getInt(idColNumber), cursor.getString(idColTitle));
                    param.setValue(cursor.getInt(idColValue));
                    // The changed flag is cleared so that saveControllerParam writes this
                    // parameter only after it is modified.
                    param.setChangedAfterReadFromDb(false);
                    String controllerIdentifier = cursor.getString(idColControllerIdentifier);
                    ArrayList<ControllersParameter> parameters = paramsByControllerIdentifier.get(controllerIdentifier);
                    if(null==parameters)
                    {
                        parameters = new ArrayList<ControllersParameter>();
                    }
                    parameters.add(param);
                    paramsByControllerIdentifier.put(controllerIdentifier, parameters);
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getParamsByControllerIdentifier() Exception = " + ex);
            return new LinkedHashMap<String, ArrayList<ControllersParameter>>();
        }
        return paramsByControllerIdentifier;
    }

    /**
     * Returns the _id of every stored controller row in row order, or an empty set after logging
     * on failure.
     */
    public synchronized LinkedHashSet<Integer> getControllersIds()
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getControllersIds() ");
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }
            LinkedHashSet<Integer> controllers = getControllersIdsFromOpenDb(db);
            return controllers;
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getControllers() Exception = "+ex);
        }
        return new LinkedHashSet<Integer>();
    }

    /**
     * Reads only the _id column of direct_control_controllers.
     */
    private LinkedHashSet<Integer> getControllersIdsFromOpenDb(SQLiteDatabase db)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getControllersIdsFromOpenDb() start");
        LinkedHashSet<Integer> controllers = new LinkedHashSet<Integer>();
        Cursor cursor = db.query("direct_control_controllers",
                new String[] {"_id"},
                "_id>-1", null, null, null, null);
        if (cursor.moveToFirst())
        {
            int idColId = cursor.getColumnIndex("_id");

            do
            {
                controllers.add(cursor.getInt(idColId));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getControllersIdsFromOpenDb() finish");
        return controllers;
    }

    /**
     * Reads every system row and wraps each in a ControllersSystem_v2 carrying its key. Any
     * failure returns an empty set, discarding rows already read.
     */
    public synchronized LinkedHashSet<ControllersSystem_v2> getSystems()
    {
        LinkedHashSet<ControllersSystem_v2> systems = new LinkedHashSet<ControllersSystem_v2>();
        try
        {
            if (null == db || !db.isOpen())
            {
                openDB();
            }
            String [] columns = {"system_id", "system_key",
                "name", "description",
                "password", "net_ssid",
                "net_password", "secret_key",
                "user_set_password", "permissions"};

            Cursor cursor = db.query("direct_control_systems",
                    columns,
                    "_id>-1", null, null, null, null);
            if (cursor.moveToFirst())
            {
                int idColSystemId = cursor.getColumnIndex("system_id");
                int idColKey = cursor.getColumnIndex("system_key");
                int idColName = cursor.getColumnIndex("name");
                int idColDescription = cursor.getColumnIndex("description");
                int idColPassword = cursor.getColumnIndex("password");
                int idColNetSsid = cursor.getColumnIndex("net_ssid");
                int idColNetPassword = cursor.getColumnIndex("net_password");
                int idColSecretKey = cursor.getColumnIndex("secret_key");
                int idColUserSetPassword = cursor.getColumnIndex("user_set_password");
                int idColPermissions = cursor.getColumnIndex("permissions");
                ControllersSystem_v2 system;
                do
                {
                    String systemKey = cursor.getString(idColKey);
                    // A missing key is replaced by the current count of systems read. If the third
                    // row has an empty key and two systems precede it, that system gets key 2, so
                    // keyless rows still get distinct keys within one read.
                    if(null==systemKey  ||  systemKey.equals(""))
                    {
                        systemKey = String.valueOf(systems.size());
                    }
                    int systemId;
                    try
                    {
                        // An unreadable system_id falls back to -1.
                        systemId = cursor.getInt(idColSystemId);
                    }
                    catch (Exception ex)
                    {
                        systemId = -1;
                    }

                    // The stored id, name and password form the inner ControllersSystem; the
                    // remaining columns are applied by setters.
                    ControllersSystem underlyingSystem = new ControllersSystem(systemId, cursor.getString(idColName)
                            , cursor.getString(idColPassword));
                    underlyingSystem.setDescription(cursor.getString(idColDescription));
                    underlyingSystem.setHomeNetworkSsid(cursor.getString(idColNetSsid));
                    underlyingSystem.setHomeNetworkPassword(cursor.getString(idColNetPassword));
                    underlyingSystem.setSecretKey(ControllersDbUtils.strToSecretKey(cursor.getString(idColSecretKey)));
                    underlyingSystem.setUserSetPassword(ControllersDbUtils.intToBoolean(cursor.getInt(idColUserSetPassword)));
                    underlyingSystem.setPermissions(cursor.getInt(idColPermissions));
                    system = new ControllersSystem_v2(underlyingSystem, systemKey);

                    systems.add(system);
                }
                while (cursor.moveToNext());
            }
            closeCursor(cursor);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystems() Exception = " + ex);
            return new LinkedHashSet<ControllersSystem_v2>();
        }
        return systems;
    }

    /**
     * Loads all control group items first, keyed by group key only, then builds each control group
     * row and attaches its list. Items are grouped without regard to system, so two systems using
     * the same group key share one merged item list. A failing group row is logged and skipped.
     */
    public synchronized ArrayList<ControlGroup_v2> getAllControlGroupsOfAllSystems()
    {
        ArrayList<ControlGroup_v2> systemsControlGroups = new ArrayList<ControlGroup_v2>();
        String [] groupColumns = {"system_key", "control_group_key", "name"
                , "type", "permissions"};
        try
        {
            if (null == db || !db.isOpen())
            {
                openDB();
            }

            LinkedHashMap<String, ArrayList<ControlGroupItem_v2>> groupsItemsByGroupsKeys = getControlGroupsItemsByGroupsKeys();

            Cursor cursor = db.query("control_groups",
                    groupColumns,
                    "_id>-1", null, null, null, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    try
                    {
                        int idColSystemKey = cursor.getColumnIndex("system_key");
                        int idColKey = cursor.getColumnIndex("control_group_key");
                        int idColName = cursor.getColumnIndex("name");
                        int idColType = cursor.getColumnIndex("type");
                        int idColPermissions = cursor.getColumnIndex("permissions");

                        String groupKey = cursor.getString(idColKey);
                        // type holds the text from getType().toString(), written in
                        // saveControlGroup; ControlGroupHelper.getType maps it back.
                        ControlGroupType type = ControlGroupHelper.getType(cursor.getString(idColType));
                        String systemKey = cursor.getString(idColSystemKey);
                        ControlGroup_v2 systemControlGroup = new ControlGroup_v2(groupKey, type, systemKey);
                        systemControlGroup.setName(cursor.getString(idColName));
                        systemControlGroup.setPermissions(cursor.getInt(idColPermissions));

                        ArrayList<ControlGroupItem_v2> groupItems = groupsItemsByGroupsKeys.get(groupKey);
                        if (null == groupItems)
                        {
                            groupItems = new ArrayList<ControlGroupItem_v2>();
                        }
                        systemControlGroup.setItems(groupItems);
                        systemsControlGroups.add(systemControlGroup);
                    } catch (Exception e1)
                    {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllControlGroupsOfAllSystems() Exception e1 = " + e1);
                    }
                }
                while (cursor.moveToNext());
            }
            closeCursor(cursor);
        }
        catch (Exception ex1)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllControlGroupsOfAllSystems() Exception = " + ex1);
            return new ArrayList<ControlGroup_v2>();
        }

        return systemsControlGroups;
    }

    /**
     * Reads every control group item across all systems and groups the items by control_group_key
     * in row order. Any failure yields an empty map, so groups then load without items.
     */
    private synchronized LinkedHashMap<String, ArrayList<ControlGroupItem_v2>> getControlGroupsItemsByGroupsKeys()
    {
        LinkedHashMap<String, ArrayList<ControlGroupItem_v2>> groupsItemsByGroupsKeys = new LinkedHashMap<String, ArrayList<ControlGroupItem_v2>>();

        String [] groupsItemsColumns = {"control_group_key", "name",
                "item_id", "system_key",
                "channels_keys", "permissions"};
        try
        {
            if (null == db || !db.isOpen())
            {
                openDB();
            }

            Cursor cursor = db.query("control_groups_items",
                    groupsItemsColumns,
                    "_id>-1", null, null, null, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    int idColGroupKey = cursor.getColumnIndex("control_group_key");
                    int idColName = cursor.getColumnIndex("name");
                    int idColId = cursor.getColumnIndex("item_id");
                    int idColSystemKey = cursor.getColumnIndex("system_key");
                    int idColChannelsKeys = cursor.getColumnIndex("channels_keys");
                    int idColPermissions = cursor.getColumnIndex("permissions");

                    int groupItemId = cursor.getInt(idColId);
                    // channels_keys is a single text column decoded by strToChannelsKeys, the
                    // reverse of the channelsKeysToStr used in saveControlGroupItem.
                    ArrayList<String> channelsKeys = ControllersDbUtils.strToChannelsKeys(cursor.getString(idColChannelsKeys));
                    String systemKey = cursor.getString(idColSystemKey);

                    ControlGroupItem_v2 controlGroupItem = new ControlGroupItem_v2(groupItemId, channelsKeys, systemKey);
                    controlGroupItem.setName(cursor.getString(idColName));
                    controlGroupItem.setPermissions(cursor.getInt(idColPermissions));

                    String groupKey = cursor.getString(idColGroupKey);

                    ArrayList<ControlGroupItem_v2> groupItems = groupsItemsByGroupsKeys.get(groupKey);
                    if (null == groupItems)
                    {
                        groupItems = new ArrayList<ControlGroupItem_v2>();
                    }
                    groupItems.add(controlGroupItem);
                    groupsItemsByGroupsKeys.put(groupKey, groupItems);
                }
                while (cursor.moveToNext());
            }
            closeCursor(cursor);
        }
        catch (Exception ex1)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControlGroupsItemsByGroupsKeys() Exception = " + ex1);
            return new LinkedHashMap<String, ArrayList<ControlGroupItem_v2>>();
        }

        return groupsItemsByGroupsKeys;
    }

    /**
     * Loads the control groups of one system. Both the item query and the group query filter on
     * that system key. Unlike getAllControlGroupsOfAllSystems there is no per-row try, so one bad
     * row makes the whole call return an empty list.
     */
    public synchronized ArrayList<ControlGroup_v2> getAllControlGroupsOfSystem(String systemKey)
    {
        ArrayList<ControlGroup_v2> systemsControlGroups = new ArrayList<ControlGroup_v2>();
        String [] groupColumns = {"control_group_key", "name"
                , "type", "permissions"};

        // Selection argument for system_key=?; the name random_stub is used for every such
        // argument array in this class.
        String[] random_stub = {systemKey};
        try
        {
            if (null == db || !db.isOpen())
            {
                openDB();
            }

            LinkedHashMap<String, ArrayList<ControlGroupItem_v2>> groupsItemsByGroupsKeys = getControlGroupsItemsByGroupsKeysOfSystem(systemKey);

            Cursor cursor = db.query("control_groups",
                    groupColumns,
                    "system_key=?",
                    random_stub, null, null, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    int idColKey = cursor.getColumnIndex("control_group_key");
                    int idColName = cursor.getColumnIndex("name");
                    int idColType = cursor.getColumnIndex("type");
                    int idColPermissions = cursor.getColumnIndex("permissions");

                    String groupKey = cursor.getString(idColKey);

                    ControlGroup_v2 systemControlGroup = new ControlGroup_v2(groupKey,
                            ControlGroupHelper.getType(cursor.getString(idColType)),
                            systemKey);
                    systemControlGroup.setName(cursor.getString(idColName));
                    systemControlGroup.setPermissions(cursor.getInt(idColPermissions));

                    // get returns null for a group with no items, so such a group gets an empty
                    // list here, as in getAllControlGroupsOfAllSystems.
                    ArrayList<ControlGroupItem_v2> groupItems = groupsItemsByGroupsKeys.get(groupKey);
                    systemControlGroup.setItems(null == groupItems ? new ArrayList<ControlGroupItem_v2>() : groupItems);
                    systemsControlGroups.add(systemControlGroup);
                }
                while (cursor.moveToNext());
            }
            closeCursor(cursor);
        }
        catch (Exception ex1)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllControlGroupsOfSystem() Exception = " + ex1);
            return new ArrayList<ControlGroup_v2>();
        }

        return systemsControlGroups;
    }

    /**
     * Reads the items of one system only and groups them by group key, in row order. Any failure
     * returns an empty map.
     */
    private synchronized LinkedHashMap<String, ArrayList<ControlGroupItem_v2>> getControlGroupsItemsByGroupsKeysOfSystem(String systemKey)
    {
        LinkedHashMap<String, ArrayList<ControlGroupItem_v2>> groupsItemsByGroupsKeys = new LinkedHashMap<String, ArrayList<ControlGroupItem_v2>>();

        String [] groupsItemsColumns = {"control_group_key", "name",
                "item_id",
                "channels_keys", "permissions"};

        String[] random_stub = {systemKey};
        try
        {
            if (null == db || !db.isOpen())
            {
                openDB();
            }

            Cursor cursor = db.query("control_groups_items",
                    groupsItemsColumns,
                    "system_key=?",
                    random_stub, null, null, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    int idColGroupKey = cursor.getColumnIndex("control_group_key");
                    int idColName = cursor.getColumnIndex("name");
                    int idColId = cursor.getColumnIndex("item_id");
                    int idColChannelsKeys = cursor.getColumnIndex("channels_keys");
                    int idColPermissions = cursor.getColumnIndex("permissions");

                    int groupItemId = cursor.getInt(idColId);
                    ArrayList<String> channelsKeys = ControllersDbUtils.strToChannelsKeys(cursor.getString(idColChannelsKeys));

                    // The item's system key comes from the argument, since this query does not
                    // select the system_key column.
                    ControlGroupItem_v2 controlGroupItem = new ControlGroupItem_v2(groupItemId, channelsKeys, systemKey);
                    controlGroupItem.setName(cursor.getString(idColName));
                    controlGroupItem.setPermissions(cursor.getInt(idColPermissions));

                    String groupKey = cursor.getString(idColGroupKey);

                    ArrayList<ControlGroupItem_v2> groupItems = groupsItemsByGroupsKeys.get(groupKey);
                    if (null == groupItems)
                    {
                        groupItems = new ArrayList<ControlGroupItem_v2>();
                    }
                    groupItems.add(controlGroupItem);
                    groupsItemsByGroupsKeys.put(groupKey, groupItems);
                }
                while (cursor.moveToNext());
            }
            closeCursor(cursor);
        }
        catch (Exception ex1)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControlGroupsItemsByGroupsKeysOfSystem() Exception = " + ex1);
            return new LinkedHashMap<String, ArrayList<ControlGroupItem_v2>>();
        }

        return groupsItemsByGroupsKeys;
    }

    /**
     * Writes a full snapshot of systems, visual groups, control groups, commands, controllers,
     * guard zones, tariffs and scheduler data in one outer transaction. saveController and the
     * public savers for guard zones, tariffs and scheduler data open nested transactions on the
     * same handle. The instance monitor is re-entrant, so those synchronized calls do not block.
     * The first five sets must be non-null because they are iterated directly. A null makes the
     * call log and roll back everything.
     */
    public synchronized void saveSystemsData(Set<ControllersSystem_v2> systems
            , Set<VisualGroup> visualGroups
            , Set<Controller> controllers
            , Set<ControlGroup_v2> controlGroups
            , Set<ChannelCommand_v2> commands
            , LinkedHashSet<GuardZone> guardZones
            , Collection<Tariff> tariffs
            , Collection<SchedulerDay> schedulerDays
            , Collection<SchedulerTimeZone> schedulerTimeZones
    )
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for (ControllersSystem_v2 system : systems)
                {
                    saveSystemOfDirectControl(db, system);
                }
                for(VisualGroup visualGroup : visualGroups)
                {
                    saveVisualGroupInOpenDb(db, visualGroup);
                }
                for(ControlGroup_v2 controlGroup : controlGroups)
                {
                    saveControlGroup(db, controlGroup);
                }
                for(ChannelCommand_v2 command : commands)
                {
                    saveCommand(db, command);
                }
                for(Controller controller : controllers)
                {
                    saveController(db, controller);
                }
                saveGuardZones(guardZones);
                saveTariffs(tariffs);
                saveSchedulerDays(schedulerDays);
                saveSchedulerTimeZones(schedulerTimeZones);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveSystemsData() Exception = "+ex);
        }
    }

    /**
     * Upserts a batch of systems in one transaction, logging the batch size. Null or empty input
     * returns after the start log.
     */
    public synchronized void saveSystemsOfDirectControl(Collection<ControllersSystem_v2> systems)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveSystemsOfDirectControl() start"
                +", systems.size = "+(null==systems?"NULL" : systems.size()));
        if(null==systems  ||  0==systems.size())
        {
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for (ControllersSystem_v2 system : systems)
                {
                    saveSystemOfDirectControl(db, system);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveSystemsOfDirectControl() Exception = "+ex);
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveSystemsOfDirectControl() finish");
    }

    /**
     * Upserts one system on system_key. A failure is logged and swallowed, so the surrounding
     * transaction still commits.
     */
    private void saveSystemOfDirectControl(SQLiteDatabase db, ControllersSystem_v2 systemOfDirectControl)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("system_key", systemOfDirectControl.getKey());
            values.put("name", systemOfDirectControl.getName());
            values.put("description", systemOfDirectControl.getDescription());
            values.put("password", systemOfDirectControl.getPassword());

            values.put("net_ssid", systemOfDirectControl.getHomeNetworkSsid());
            values.put("net_password", systemOfDirectControl.getHomeNetworkPassword());
            // The secret key is serialized by secretKeyToStr, and getSystems reads it back with
            // strToSecretKey.
            values.put("secret_key", ControllersDbUtils.secretKeyToStr(systemOfDirectControl.getSecretKey()));
            values.put("user_set_password", ControllersDbUtils.booleanToInt(systemOfDirectControl.isUserSetPassword()));
            values.put("permissions", systemOfDirectControl.getPermissions());

            int updatedCount = db.update("direct_control_systems", values, "system_key=?"
                    , new String[]
                    {
                            systemOfDirectControl.getKey()
                    }
            );
            if (updatedCount == 0)
            {
                db.insert("direct_control_systems", null, values);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveSystemOfDirectControl() Exception = " + ex);
        }
    }

    /**
     * Upserts a single system in its own transaction. A null argument fails inside
     * saveSystemOfDirectControl, where it is logged.
     */
    public synchronized void updateSystemOfDirectControl(ControllersSystem_v2 systemOfDirectControl)
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }
            db.beginTransaction();
            try
            {
                saveSystemOfDirectControl(db, systemOfDirectControl);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"updateSystemOfDirectControl() Exception = "+ex);
        }
    }

    /**
     * Upserts a batch of control groups and their items in one transaction. Null or empty input is
     * logged and returns.
     */
    public synchronized void saveControlGroups(Collection<ControlGroup_v2> groups)
    {
        if(null==groups  ||  0==groups.size())
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveControlGroups() RETURN, groups.size = "
                    +(null==groups ? "NULL" : groups.size()));
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for (ControlGroup_v2 group : groups)
                {
                    saveControlGroup(db, group);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveControlGroups() Exception = "+ex);
        }
    }

    /**
     * Upserts the group's items first, then the group row on (system_key, control_group_key).
     * Items are upserted and never deleted here, so an item dropped from the group's list keeps
     * its stored row. replaceControlGroup and the remove methods are the paths that delete items.
     */
    private void saveControlGroup(SQLiteDatabase db, ControlGroup_v2 controlGroup)
    {
        try
        {
            saveControlGroupItems(db, controlGroup.getKey(), controlGroup.getItems());

            ContentValues values = new ContentValues();
            values.put("system_key", controlGroup.getSystemKey());
            values.put("control_group_key", controlGroup.getKey());
            values.put("name", controlGroup.getName());
            values.put("type", controlGroup.getType().toString());
            values.put("permissions", controlGroup.getPermissions());

            int updatedCount = db.update("control_groups", values, "system_key=? AND control_group_key=?"
                    , new String[]
                            {
                                    controlGroup.getSystemKey(),
                                    controlGroup.getKey()
                            }
            );
            if (updatedCount == 0)
            {
                db.insert("control_groups", null, values);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveControlGroup() Exception = " + ex);
        }
    }

    /**
     * The item list must be non-null; the for-each loop dereferences it.
     */
    private void saveControlGroupItems(SQLiteDatabase db, String controlGroupKey, ArrayList<ControlGroupItem_v2> items)
    {
        for (ControlGroupItem_v2 item : items)
        {
            saveControlGroupItem(db, controlGroupKey, item);
        }
    }

    /**
     * Upserts one item on (control_group_key, item_id). Item ids are therefore unique only within
     * a group key.
     */
    private void saveControlGroupItem(SQLiteDatabase db, String controlGroupKey, ControlGroupItem_v2 item)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("control_group_key", controlGroupKey);
            values.put("name", item.getName());
            values.put("item_id", item.getId());
            values.put("system_key", item.getSystemKey());
            values.put("channels_keys", ControllersDbUtils.channelsKeysToStr(item.getChannelsKeys()));
            values.put("permissions", item.getPermissions());

            int updatedCount = db.update("control_groups_items", values, "control_group_key=? AND item_id=?"
                    , new String[]
                            {
                                    controlGroupKey,
                                    String.valueOf(item.getId())
                            }
            );
            if (updatedCount == 0)
            {
                db.insert("control_groups_items", null, values);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveControlGroup() Exception = " + ex);
        }
    }

    /**
     * Re-keys control groups: each map entry pairs a previous group key with the group as it
     * should now be stored. All entries are applied in one transaction.
     */
    public synchronized void replaceControlGroups(Map<String, ControlGroup_v2> groupsByPrevKeys)
    {
        if(null==groupsByPrevKeys  ||  0==groupsByPrevKeys.size())
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveControlGroups() RETURN, groupsByPrevKeys.size = "
                    +(null==groupsByPrevKeys ? "NULL" : groupsByPrevKeys.size()));
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                ControlGroup_v2 group;
                String prevGroupKey;
                Iterator<String> iterator = groupsByPrevKeys.keySet().iterator();
                while (iterator.hasNext())
                {
                    prevGroupKey = iterator.next();
                    group = groupsByPrevKeys.get(prevGroupKey);
                    replaceControlGroup(db, prevGroupKey, group);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveControlGroups() Exception = "+ex);
        }
    }

    /**
     * Deletes the items stored under the previous key, writes the group's current items under its
     * new key, then updates the group row found by the previous key. When no row has the previous
     * key, the group is inserted fresh.
     */
    private void replaceControlGroup(SQLiteDatabase db, String prevGroupKey, ControlGroup_v2 controlGroup)
    {
        try
        {
            removeControlGroupItems(db, prevGroupKey);
            saveControlGroupItems(db, controlGroup.getKey(), controlGroup.getItems());

            ContentValues values = new ContentValues();
            values.put("system_key", controlGroup.getSystemKey());
            values.put("control_group_key", controlGroup.getKey());
            values.put("name", controlGroup.getName());
            values.put("type", controlGroup.getType().toString());
            values.put("permissions", controlGroup.getPermissions());

            // The match is on the previous key alone, not the system key, so a key reused by two
            // systems updates both group rows.
            int updatedCount = db.update("control_groups", values
                    , "control_group_key=?"
                    , new String[]
                    {
                            prevGroupKey
                    }
            );
            if (updatedCount == 0)
            {
                db.insert("control_groups", null, values);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"replaceControlGroup() Exception = " + ex);
        }
    }

    /**
     * Deletes each group's items by group key and its row by (system key, group key), in one
     * transaction. groups must be non-null; a null is logged and nothing is deleted.
     */
    public synchronized void removeControlGroups(Collection<ControlGroup_v2> groups)
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for (ControlGroup_v2 group : groups)
                {
                    // Items are deleted by group key only, across systems, which matches how
                    // getControlGroupsItemsByGroupsKeys groups them.
                    removeControlGroupItems(db, group.getKey());
                    String[] random_stub = {group.getSystemKey(), group.getKey()};
                    db.delete("control_groups",
                            "system_key=? AND control_group_key=?",
                            random_stub);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeControlGroups() Exception = "+ex);
        }
    }

    private void removeControlGroupItems(SQLiteDatabase db, String groupKey)
    {
        String[] random_stub = {groupKey};
        db.delete("control_groups_items",
                "control_group_key=?",
                random_stub);
    }

    /**
     * Deletes every control group and control group item of one system in one transaction. Items
     * go first, by their own system_key column.
     */
    public synchronized void removeControlGroupsOfSystem(String systemKey)
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                removeControlGroupsItemsOfSystem(db, systemKey);
                String [] random_stub = {systemKey};
                db.delete("control_groups",
                        "system_key=?",
                        random_stub);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeControlGroupsOfSystem() Exception = "+ex);
        }
    }

    private void removeControlGroupsItemsOfSystem(SQLiteDatabase db, String systemKey)
    {
        String [] random_stub = {systemKey};
        db.delete("control_groups_items",
                "system_key=?",
                random_stub);
    }

    /**
     * For each key, deletes the system row together with its visual groups and their items;
     * afterwards tariffs, scheduler days and scheduler time zones of those systems are removed.
     * The three trailing calls are public synchronized methods that open nested transactions.
     * Everything commits together, or rolls back together if one of them throws.
     */
    public synchronized void removeSystems(Collection<String> systemKeys)
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for (String systemKey : systemKeys)
                {
                    // String.valueOf turns a null key into the text null, so such an entry matches
                    // only rows whose key is that text.
                    String [] random_stub = {String.valueOf(systemKey)};
                    db.delete("direct_control_systems",
                            "system_key=?",
                            random_stub);
                    removeVisualGroupsAndItItemsOfSystem(db, systemKey);
                }
                removeTariffsOfSystems(systemKeys);
                removeSchedulerDaysOfSystems(systemKeys);
                removeSchedulerTimeZonesOfSystems(systemKeys);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeSystems() Exception = "+ex);
        }
    }

    /**
     * Deletes all scheduler time zones of the given systems in one transaction. The collection
     * must be non-null.
     */
    public synchronized void removeSchedulerTimeZonesOfSystems(Collection<String> systemKeys)
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for (String systemKey : systemKeys)
                {
                    String [] random_stub = {String.valueOf(systemKey)};
                    db.delete("scheduler_time_zones",
                            "system_key=?",
                            random_stub);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeSchedulerTimeZonesOfSystems() Exception = "+ex);
        }
    }

    /**
     * Deletes time zones by (system_key, number). Each delete has its own try, so one failing item
     * is logged and the others are still removed.
     */
    public synchronized void removeSchedulerTimeZones(Collection<SchedulerTimeZone> schedulerTimeZones)
    {
        if(null==schedulerTimeZones  ||  0==schedulerTimeZones.size())
        {
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for(SchedulerTimeZone schedulerTimeZone : schedulerTimeZones)
                {
                    try
                    {
                        String[] random_stub = {schedulerTimeZone.getSystemKey(), String.valueOf(schedulerTimeZone.getNumber())};
                        db.delete("scheduler_time_zones",
                                "system_key=? AND number=?",
                                random_stub);
                    }
                    catch (Exception ex1)
                    {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeSchedulerTimeZones() Exception = " + ex1);
                    }
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeSchedulerTimeZone() Exception = "+ex);
        }
    }

    /**
     * Deletes all scheduler days of the given systems in one transaction.
     */
    public synchronized void removeSchedulerDaysOfSystems(Collection<String> systemKeys)
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for (String systemKey : systemKeys)
                {
                    String [] random_stub = {String.valueOf(systemKey)};
                    db.delete("scheduler_days",
                            "system_key=?",
                            random_stub);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeSchedulerDaysOfSystems() Exception = "+ex);
        }
    }

    /**
     * Deletes scheduler days by (system_key, number), logging and skipping any single failure.
     */
    public synchronized void removeSchedulerDays(Collection<SchedulerDay> schedulerDays)
    {
        if(null==schedulerDays  ||  0==schedulerDays.size())
        {
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for(SchedulerDay schedulerDay : schedulerDays)
                {
                    try
                    {
                        String[] random_stub = {schedulerDay.getSystemKey(), String.valueOf(schedulerDay.getNumber())};
                        db.delete("scheduler_days",
                                "system_key=? AND number=?",
                                random_stub);
                    }
                    catch (Exception ex1)
                    {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeSchedulerDays() Exception = " + ex1);
                    }
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeSchedulerDays() Exception = "+ex);
        }
    }

    /**
     * Deletes all tariffs of the given systems in one transaction.
     */
    public synchronized void removeTariffsOfSystems(Collection<String> systemKeys)
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for (String systemKey : systemKeys)
                {
                    String [] random_stub = {String.valueOf(systemKey)};
                    db.delete("tariffs",
                            "system_key=?",
                            random_stub);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeTariffsOfSystems() Exception = "+ex);
        }
    }

    /**
     * Deletes tariffs by (system_key, number), logging and skipping any single failure.
     */
    public synchronized void removeTariffs(Collection<Tariff> tariffs)
    {
        if(null==tariffs  ||  0==tariffs.size())
        {
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for(Tariff tariff : tariffs)
                {
                    try
                    {
                        String[] random_stub = {tariff.getSystemKey(), String.valueOf(tariff.getNumber())};
                        db.delete("tariffs",
                                "system_key=? AND number=?",
                                random_stub);
                    }
                    catch (Exception ex1)
                    {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeTariffs() Exception = " + ex1);
                    }
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeTariff() Exception = "+ex);
        }
    }

    /**
     * Deletes guard zones by key in one transaction. A null collection fails in the loop and is
     * logged, with nothing deleted.
     */
    public synchronized void removeGuardZones(Collection<String> guardZoneKeys)
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for(String guardZoneKey : guardZoneKeys)
                {
                    String[] random_stub = {String.valueOf(guardZoneKey)};

                    db.delete("guard_zones",
                            "key=?",
                            random_stub);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeGuardZones() Exception = "+ex);
        }
    }

    /**
     * For each group key, deletes the group row and all of its member rows together.
     */
    public synchronized void removeChannelsGroups(Collection<String> groupsKeys)
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for(String groupKey : groupsKeys)
                {
                    String[] random_stub = {String.valueOf(groupKey)};
                    db.delete("groups_of_channels",
                            "key_of_group=?",
                            random_stub);
                    db.delete("channels_of_groups",
                            "key_of_group=?",
                            random_stub);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeChannelsGroups() Exception = "+ex);
        }
    }

    /**
     * Removes controllers together with their commands, visual group entries, guard zones,
     * channels and parameters, in one transaction. controllersIdentifiers must be non-null, since
     * its size is logged before any check. An empty collection returns after that log.
     */
    public synchronized void removeControllers(Collection<ControllerIdentifier> controllersIdentifiers
            , Collection<Controller> controllers)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeControllers() start, controllersIdentifiers.size = "
            +controllersIdentifiers.size());
        if(controllersIdentifiers.size()==0)
        {
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }
            db.beginTransaction();
            try
            {
                removeControllersFromOpenDb(db, controllersIdentifiers, controllers);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeControllers() Exception = "+ex);
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeControllers() finish");
    }

    /**
     * For each identifier that matches a controller in the given collection, removes that
     * controller's commands, its entries in every visual group, its guard zones, and finally its
     * channels, parameters and row. The work runs in a nested transaction on the shared handle.
     */
    private void removeControllersFromOpenDb(SQLiteDatabase db, Collection<ControllerIdentifier> controllersIdentifiers
    , Collection<Controller> controllers)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeControllersFromOpenDb() start");
        // Command keys are collected for all given controllers before the loop, from a single read
        // of the commands table.
        Map<ControllerIdentifier, Collection<String>> commandsKeysByControllersIdentifiers = getCommandsKeysByControllersIdentifiers(controllers);

        Controller controller;
        db.beginTransaction();
        try
        {
            for(ControllerIdentifier controllerIdentifier : controllersIdentifiers)
            {
                controller = ControllersHelper.getControllerByIdentifier(controllers, controllerIdentifier);
                if(null == controller) // controller not exists
                {
                    // Identifiers without a matching controller are skipped entirely, so their
                    // rows stay in every table.
                    continue;
                }
                // get returns null for an identifier absent from the map;
                // removeChannelsCommandsFromOpenDb treats null as nothing to delete.
                removeChannelsCommandsFromOpenDb(commandsKeysByControllersIdentifiers.get(controllerIdentifier));
                removeItemsOfVisualGroupByControllerIdentifier(db, controllerIdentifier);
                // Guard zone keys come from GuardZoneManager's current state, not from the
                // database. removeGuardZones is a public synchronized method that opens its own
                // nested transaction.
                removeGuardZones(GuardZoneManager.getInstance().getKeysOfGuardZonesOfController(controllerIdentifier));
                removeController(controllerIdentifier);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeControllersFromOpenDb() finish");
    }

    /**
     * Reads every command once through the shared handle and maps each controller's identifier to
     * the keys of its commands. A failed read leaves an empty command set, so no commands get
     * removed.
     */
    private Map<ControllerIdentifier, Collection<String>> getCommandsKeysByControllersIdentifiers(Collection<Controller> controllers)
    {
        Map<ControllerIdentifier, Collection<String>> commands = new HashMap<ControllerIdentifier, Collection<String>>();
        Set<ChannelCommand_v2> allCommands;
        try
        {
            allCommands = getCommands(db);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getCommandsKeysOfController() Exception = "+ex);
            allCommands = new HashSet<ChannelCommand_v2>();
        }

        for(Controller controller : controllers)
        {
            HashSet<String> controllerCommandsKeys = new HashSet<String>(getCommandsKeysOfController(controller, allCommands));
            commands.put(controller.getIdentifier(), controllerCommandsKeys);
        }
        return commands;
    }

    /**
     * A command belongs to a controller when its key contains the controller key as a substring.
     * The match is textual, so any command key that embeds this controller key counts.
     */
    private Collection<String> getCommandsKeysOfController(Controller controller, Set<ChannelCommand_v2> allCommands)
    {
        Set<String> commandsKeysOfController = new HashSet<String>();
        String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controller.getIdentifier());
        for(ChannelCommand_v2 command : allCommands)
        {
            if(command.getKey().contains(controllerKey))
            {
                commandsKeysOfController.add(command.getKey());
            }
        }
        return commandsKeysOfController;
    }

    /**
     * Deletes the controller's channels and parameters by key string, then its row by the four
     * identity columns. It uses the shared db field, and the deleted count is logged because zero
     * means no row matched.
     */
    private void removeController(ControllerIdentifier controllerIdentifier)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeController() start");
        String controllerIdentifierKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controllerIdentifier);
        removeControllerChannels(controllerIdentifierKey);
        removeControllerParams(controllerIdentifierKey);

        String[] random_stub =
                {
                        controllerIdentifier.systemKey,
                        String.valueOf(controllerIdentifier.uid.getNumberInSystemAsInt()),
                        Converter.byteArrayToString(controllerIdentifier.uid.getCreator()),
                        String.valueOf(controllerIdentifier.uid.getCreationTimeAsLong())
                };
        int deletedCount = db.delete("direct_control_controllers",
                "system_key=? AND "
                        + "id_in_system=? AND "
                        + "id_of_creator=? AND "
                        + "id_creation_time=? ",
                random_stub);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"finish removeController() deletedCount = "+deletedCount
                +", controllerIdentifier = "+controllerIdentifier+", idInDb = "+controllerIdentifier.idInDb);
    }

    /**
     * Deletes every channel row stored under this controller key.
     */
    private void removeControllerChannels(String controllerIdentifier)
    {
        String[] random_stub = {controllerIdentifier};
        int deletedCount = db.delete("channels",
                "controller_identifier=? ",
                random_stub);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeControllerChannels() controllerIdentifier = "+controllerIdentifier
        +", deleted = "+deletedCount);
    }

    /**
     * Deletes every parameter row stored under this controller key.
     */
    private void removeControllerParams(String controllerIdentifier)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeControllerParams() start controllerIdentifier = "+controllerIdentifier);
        String[] random_stub = {controllerIdentifier};
        int deletedCount = db.delete("parameters",
                "controller_identifier=? ",
                random_stub);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeControllerParams() controllerIdentifier = "+controllerIdentifier
        +", deleted = "+deletedCount);
    }

    /**
     * Returns the commands of one system, or an empty set after logging on failure.
     */
    public synchronized Set<ChannelCommand_v2> getCommandsOfSystem(String systemKey)
    {
        try
        {
            if(null == db  || !db.isOpen())
            {
                openDB();
            }
            return getCommandsOfSystem(systemKey, db);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getCommandsOfSystem() Exception = "+ex);
        }
        return new HashSet<ChannelCommand_v2>();
    }

    /**
     * Reads the commands of one system. Each command's useZones flag is derived from its key
     * format through isKeyOfControlGroup. Unlike getCommands, a type text that matches no
     * ChannelCommandType is passed on as returned by getTypeByKey.
     */
    private Set<ChannelCommand_v2> getCommandsOfSystem(String systemKey, SQLiteDatabase db)
    {
        Set<ChannelCommand_v2> commands = new HashSet<ChannelCommand_v2>();
        Cursor cursor = db.query("channel_commands",
                new String[] {"system_key", "command_key"
                        , "type"
                        , "alias"
                        , "channel", "value"
                        , "code", "permission"},
                "system_key=? AND _id>-1"
                , new String[]{systemKey}, null, null, null);

        int idColSystemKey = cursor.getColumnIndex("system_key");
        int idColKey = cursor.getColumnIndex("command_key");
        int idColType = cursor.getColumnIndex("type");
        int idColAlias = cursor.getColumnIndex("alias");
        int idColChannelKey = cursor.getColumnIndex("channel");
        int idColValue = cursor.getColumnIndex("value");
        int idColCode = cursor.getColumnIndex("code");
        int idColPermissions = cursor.getColumnIndex("permission");
        if (cursor.moveToFirst())
        {
            String commandKey;
            ChannelCommandType commandType;
            ChannelCommand_v2 command;
            boolean useZones;
            do
            {
                commandKey = cursor.getString(idColKey);
                useZones = UniversalKeyHelper_ControllerIdentifier.isKeyOfControlGroup(commandKey);
                commandType = ChannelCommandType.getTypeByKey(cursor.getString(idColType));
                command = new ChannelCommand_v2(commandType, cursor.getString(idColSystemKey), cursor.getString(idColChannelKey), useZones);
                command.setKey(commandKey);
                command.setAlias(cursor.getString(idColAlias));
                command.setValue(cursor.getInt(idColValue));
                command.setCode(cursor.getInt(idColCode));
                command.setPermissions(cursor.getInt(idColPermissions));
                commands.add(command);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);

        return commands;
    }

    /**
     * Returns the commands of every system, or an empty set after logging on failure.
     */
    public synchronized Set<ChannelCommand_v2> getCommandsOfAllChannelsOfAllSystems()
    {
        try
        {
            if(null == db  || !db.isOpen())
            {
                openDB();
            }
            return getCommands(db);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getCommandsOfAllChannelsOfAllSystems() Exception = "+ex);
        }
        return new HashSet<ChannelCommand_v2>();
    }

    /**
     * Reads every command row. A type text that matches no ChannelCommandType becomes Undefined,
     * so every command has a type.
     */
    private Set<ChannelCommand_v2> getCommands(SQLiteDatabase db)
    {
        Set<ChannelCommand_v2> commands = new HashSet<ChannelCommand_v2>();
        Cursor cursor = db.query("channel_commands",
                new String[] {"system_key", "command_key"
                        , "type"
                        , "alias"
                        , "channel", "value"
                        , "code", "permission"},
                "_id>-1", null, null, null, null);

        if (cursor.moveToFirst())
        {
            int idColSystemKey = cursor.getColumnIndex("system_key");
            int idColKey = cursor.getColumnIndex("command_key");
            int idColType = cursor.getColumnIndex("type");
            int idColAlias = cursor.getColumnIndex("alias");
            int idColChannelKey = cursor.getColumnIndex("channel");
            int idColValue = cursor.getColumnIndex("value");
            int idColCode = cursor.getColumnIndex("code");
            int idColPermissions = cursor.getColumnIndex("permission");
            String commandKey;
            ChannelCommandType commandType;
            ChannelCommand_v2 command;
            do
            {
                commandKey = cursor.getString(idColKey);
                commandType = ChannelCommandType.getTypeByKey(cursor.getString(idColType));
                if(commandType == null)
                {
                    commandType = ChannelCommandType.Undefined;
                }
                command = new ChannelCommand_v2(commandKey, commandType, cursor.getString(idColSystemKey),
                        cursor.getString(idColChannelKey));
                command.setAlias(cursor.getString(idColAlias));
                command.setValue(cursor.getInt(idColValue));
                command.setCode(cursor.getInt(idColCode));
                command.setPermissions(cursor.getInt(idColPermissions));
                commands.add(command);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);

        return commands;
    }

    /**
     * Upserts a set of commands in one transaction. Null or empty input returns early.
     */
    public synchronized void saveChannelCommands(Set<ChannelCommand_v2> commands)
    {
        if(null==commands  ||  0==commands.size())
        {
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for (ChannelCommand_v2 command : commands)
                {
                    saveCommand(db, command);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveChannelCommands() Exception = "+ex);
        }
    }

    /**
     * Upserts one command on (system_key, command_key). type is stored as toString() text, which
     * ChannelCommandType.getTypeByKey reads back.
     */
    private void saveCommand(SQLiteDatabase db, ChannelCommand_v2 command)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("command_key", command.getKey());
            values.put("system_key", command.getSystemKey());
            values.put("type", command.getType().toString());
            values.put("alias", command.getAlias());
            values.put("channel", command.getChannelKey());
            values.put("value", command.getValue());
            values.put("code", command.getCode());
            values.put("permission", command.getPermissions());

            int updatedCount = db.update("channel_commands", values, "system_key=?"
                    + " AND " + "command_key=?"
                    , new String[]
                            {
                                    command.getSystemKey(),
                                    command.getKey()
                            }
            );
            if (updatedCount == 0)
            {
                db.insert("channel_commands", null, values);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveCommand() Exception = " + ex);
        }
    }

    /**
     * Re-keys commands: each map entry pairs a previous command key with the command as it should
     * now be stored, all within one transaction.
     */
    public synchronized void replaceChannelCommands(Map<String, ChannelCommand_v2> commandsByPrevKeys)
    {
        if(null==commandsByPrevKeys  ||  0==commandsByPrevKeys.size())
        {
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                ChannelCommand_v2 command;
                String prevCommandKey;
                Iterator<String> iterator = commandsByPrevKeys.keySet().iterator();
                while (iterator.hasNext())
                {
                    prevCommandKey = iterator.next();
                    command = commandsByPrevKeys.get(prevCommandKey);
                    replaceCommand(db, prevCommandKey, command);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"replaceChannelCommands() Exception = "+ex);
        }
    }

    /**
     * Updates the row found by the command's system key and previous key, writing the new key with
     * it. When no such row exists, saveCommand upserts under the new key, so the command ends up
     * stored either way.
     */
    private void replaceCommand(SQLiteDatabase db, String prevCommandKey, ChannelCommand_v2 command)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("command_key", command.getKey());
            values.put("system_key", command.getSystemKey());
            values.put("type", command.getType().toString());
            values.put("alias", command.getAlias());
            values.put("channel", command.getChannelKey());
            values.put("value", command.getValue());
            values.put("code", command.getCode());
            values.put("permission", command.getPermissions());

            int updatedCount = db.update("channel_commands", values
                    , "system_key=?"
                            + " AND " + "command_key=?"
                    , new String[]
                            {
                                    command.getSystemKey(),
                                    prevCommandKey
                            }
            );
            if (updatedCount == 0)
            {
                saveCommand(db, command);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replaceCommand() Exception = " + ex);
        }
    }

    /**
     * Deletes every command of one system in one transaction.
     */
    public synchronized void removeChannelCommandsOfSystem(String systemKey)
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                String [] random_stub = {systemKey};
                db.delete("channel_commands",
                        "system_key=?",
                        random_stub);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeChannelCommandsOfSystem() Exception = "+ex);
        }
    }

    /**
     * Deletes commands by key in one transaction. A null collection is accepted and deletes
     * nothing.
     */
    public synchronized void removeChannelCommands(Collection<String> commandsKeys)
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                removeChannelsCommandsFromOpenDb(commandsKeys);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeChannelCommands() Exception = "+ex);
        }
    }

    /**
     * Deletes by command key across all systems, using the shared db field rather than a passed
     * handle.
     */
    private void removeChannelsCommandsFromOpenDb(Collection<String> commandsKeys)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeChannelsCommandsFromOpenDb() start");
        if(null==commandsKeys)
        {
            return;
        }

        for(String command_key : commandsKeys)
        {
            String[] random_stub =
                    {
                            command_key
                    };
            db.delete("channel_commands",
                    "command_key=? ",
                    random_stub);
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeChannelsCommandsFromOpenDb() finish");
    }

    /**
     * Deletes all allowable string values of one controller in one transaction.
     */
    public synchronized void removeAllAllowableChannelsValuesStrOfController(String controllerIdentifier)
    {
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                removeAllAllowableChannelsValuesStrOfControllerInOpenDb(db, controllerIdentifier);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeAllAllowableChannelsValuesStrOfController() Exception = "+ex);
        }
    }

    /**
     * Deletes every allowable-value row stored under this controller key.
     */
    private void removeAllAllowableChannelsValuesStrOfControllerInOpenDb(SQLiteDatabase db, String controllerIdentifier)
    {
        String[] random_stub =
                {
                        controllerIdentifier
                };
        db.delete("allowable_channels_values",
                "controller_identifier=? ",
                random_stub);
    }

    /**
     * Upserts allowable string values for one controller in one transaction. The map is keyed by
     * channel number, with one list of values per channel. Null or empty input is logged and
     * returns.
     */
    public synchronized void saveAllowableChannelsValues_Str(String controllerIdentifier
            , LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableChannelsValues_Str)
    {
        if(null==allowableChannelsValues_Str  ||  0==allowableChannelsValues_Str.size())
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveAllowableChannelsValues_Str() RETURN");
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                saveAllowableChannelsValuesStrInOpenDb(controllerIdentifier, allowableChannelsValues_Str);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveAllowableChannelsValues_Str() Exception = "+ex);
        }
    }

    /**
     * Walks the map in its insertion order, skipping null channel numbers and null value lists. It
     * writes through the shared db field.
     */
    private void saveAllowableChannelsValuesStrInOpenDb(String controllerIdentifier
            , LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesStrByChannelNumbers)
    {
        Integer channelNumber;
        ArrayList<ChannelAllowableValue> allowableValues;
        Iterator<Integer> iterator = allowableValuesStrByChannelNumbers.keySet().iterator();
        while (iterator.hasNext())
        {
            channelNumber = iterator.next();
            if(null == channelNumber)
            {
                continue;
            }
            allowableValues = allowableValuesStrByChannelNumbers.get(channelNumber);
            if(null == allowableValues)
            {
                continue;
            }
            for(ChannelAllowableValue allowableValue : allowableValues)
            {
                saveAllowableChannelValueStrInOpenDb(db, controllerIdentifier, channelNumber, allowableValue);
            }
        }
    }

    /**
     * Upserts on (controller, channel number, position). Saving channel 5 with positions 0 and 1
     * twice keeps two rows, each updated in place, while a value at a new position adds a row.
     */
    private void saveAllowableChannelValueStrInOpenDb(SQLiteDatabase db, String controllerIdentifier, int channelNumber, ChannelAllowableValue allowableValueStr)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("controller_identifier", controllerIdentifier);
            values.put("channel_number", channelNumber);
            values.put("value_str", allowableValueStr.valueStr);
            values.put("tag", allowableValueStr.tag);
            values.put("position", allowableValueStr.position);
            int updatedCount = db.update("allowable_channels_values", values
                    , "controller_identifier=? AND channel_number=? "
                            + "AND " + "position=? "
                    , new String[]
                            {
                                    controllerIdentifier,
                                    String.valueOf(channelNumber),
                                    String.valueOf(allowableValueStr.position)
                            }
            );
            if(updatedCount == 0)
            {
                db.insert("allowable_channels_values", null, values);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveVisualGroupInOpenDb() Exception = "+ex);
        }
    }

    /**
     * Saves several visual groups in one transaction. Null or empty input is logged and returns.
     */
    public synchronized void saveVisualGroups(Collection<VisualGroup> visualGroups)
    {
        if(null==visualGroups  ||  0==visualGroups.size())
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveVisualGroup() RETURN");
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                for(VisualGroup visualGroup : visualGroups)
                {
                    saveVisualGroupInOpenDb(db, visualGroup);
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveVisualGroup() Exception = "+ex);
        }
    }

    /**
     * Saves one visual group in its own transaction. A null group is logged and returns.
     */
    public synchronized void saveVisualGroup(VisualGroup visualGroup)
    {
        if(null==visualGroup)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveVisualGroup() RETURN, visualGroup == NULL");
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }

            db.beginTransaction();
            try
            {
                saveVisualGroupInOpenDb(db, visualGroup);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveVisualGroup() Exception = "+ex);
        }
    }

    /**
     * Upserts the group row on group_key, then replaces its items. A failure anywhere is logged,
     * and the caller's transaction continues.
     */
    private void saveVisualGroupInOpenDb(SQLiteDatabase db, VisualGroup visualGroup)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("group_key", visualGroup.key);
            // type is stored as its integer code, which VisualGroupType.getTypeByCode maps back.
            values.put("type", visualGroup.type.getCode());
            values.put("system_key", visualGroup.systemKey);
            values.put("name", visualGroup.name);
            values.put("number_for_display", visualGroup.numberForDisplay);
            int updatedCount = db.update("visual_groups", values
                    , "group_key=? "
                    , new String[]
                            {
                                    visualGroup.key
                            }
            );
            if(updatedCount == 0)
            {
                db.insert("visual_groups", null, values);
            }
            saveItemsOfVisualGroupInOpenDb(db, visualGroup);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveVisualGroupInOpenDb() Exception = "+ex);
        }
    }

    /**
     * Deletes all of the group's stored items before writing the current ones, so the stored list
     * always mirrors the in-memory list. A null item list leaves the group with no items.
     */
    private void saveItemsOfVisualGroupInOpenDb(SQLiteDatabase db, VisualGroup visualGroup)
    {
        removePrevItemsOfVisualGroup(db, visualGroup);
        if(null==visualGroup.items)
        {
            return;
        }
        for(VisualGroupItem item : visualGroup.items)
        {
            saveItemOfVisualGroupInOpenDb(db, visualGroup.key, item);
        }
    }

    private void removePrevItemsOfVisualGroup(SQLiteDatabase db, VisualGroup visualGroup)
    {
        if(null==visualGroup)
        {
            return;
        }
        removeItemsOfVisualGroup(db, visualGroup.key);
    }

    private void removeItemsOfVisualGroup(SQLiteDatabase db, String visualGroupKey)
    {
        db.delete("visual_groups_items", "group_key=? ",
                new String[]{visualGroupKey});
    }

    /**
     * Deletes this controller from every visual group at once, matching on its key string.
     */
    private void removeItemsOfVisualGroupByControllerIdentifier(SQLiteDatabase db, ControllerIdentifier controllerIdentifier)
    {
        db.delete("visual_groups_items", "controller_identifier=? ",
                new String[]{UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controllerIdentifier)});
    }

    /**
     * Upserts on (group key, controller key). The group's items were just deleted, so the update
     * only matches a controller listed twice, and the later numberForDisplay then wins.
     */
    private void saveItemOfVisualGroupInOpenDb(SQLiteDatabase db, String visualGroupKey, VisualGroupItem item)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("group_key", visualGroupKey);
            String controllerIdentifierKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(item.controllerIdentifier);
            values.put("controller_identifier", controllerIdentifierKey);
            values.put("number_for_display", item.numberForDisplay);
            int updatedCount = db.update("visual_groups_items", values
                    , "group_key=? "
                            + "AND " + "controller_identifier=? "
                    , new String[]
                            {
                                    visualGroupKey,
                                    controllerIdentifierKey
                            }
            );
            if(updatedCount == 0)
            {
                db.insert("visual_groups_items", null, values);
            }
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveVisualGroupInOpenDb() Exception = "+ex);
        }
    }

    /**
     * Returns every allowable string value grouped by controller key and then channel number, or
     * an empty map after logging on failure.
     */
    public LinkedHashMap<String, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>> getAllowableChannelsValuesByControllersIdentifiers()
    {
        try
        {
            if(null == db || !db.isOpen())
            {
                openDB();
            }
            return getAllowableChannelsValuesByControllersIdentifiersFromOpenDb(db);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getAllowableChannelsValuesByControllersIdentifiers() Exception = "+ex);
        }
        return new LinkedHashMap<String, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>>();
    }

    /**
     * Nests the values by controller key and channel number, keeping row order at both levels and
     * within each list. Rows K1/3/a, K1/3/b and K1/4/c give K1 mapped to 3 with a and b, and to 4
     * with c. Positions are stored in each value but not used for sorting.
     */
    private LinkedHashMap<String, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>>
        getAllowableChannelsValuesByControllersIdentifiersFromOpenDb(SQLiteDatabase db)
    {
        LinkedHashMap<String, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>> allowableChannelsValus
                = new  LinkedHashMap<String, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>>();
        Cursor cursor = db.query("allowable_channels_values", new String[]
                        {"controller_identifier", "channel_number",
                        "value_str", "tag",
                        "position"},
                "_id>-1", null, null, null, null
        );
        if(cursor.moveToFirst())
        {
            int idColControllerIdentifier = cursor.getColumnIndex("controller_identifier");
            int idColChannelNumber = cursor.getColumnIndex("channel_number");
            int idColValueStr = cursor.getColumnIndex("value_str");
            int idColTag = cursor.getColumnIndex("tag");
            int idColPosition = cursor.getColumnIndex("position");
            String controllerIdentifier;
            int channelNumber;
            String valueStr;
            String tag;
            int position;
            LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesByChannelNumbers;
            ArrayList<ChannelAllowableValue> allowableValusStr;
            ChannelAllowableValue allowableValueStr;
            do
            {
                controllerIdentifier = cursor.getString(idColControllerIdentifier);
                channelNumber = cursor.getInt(idColChannelNumber);
                valueStr = cursor.getString(idColValueStr);
                tag = cursor.getString(idColTag);
                position = cursor.getInt(idColPosition);
                allowableValueStr = new ChannelAllowableValue(position, tag, valueStr);
                allowableValuesByChannelNumbers = allowableChannelsValus.get(controllerIdentifier);
                if(null == allowableValuesByChannelNumbers)
                {
                    allowableValuesByChannelNumbers = new LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>();
                }

                allowableValusStr = allowableValuesByChannelNumbers.get(channelNumber);
                if(null == allowableValusStr)
                {
                    allowableValusStr = new ArrayList<ChannelAllowableValue>();
                }
                allowableValusStr.add(allowableValueStr);
                allowableValuesByChannelNumbers.put(channelNumber, allowableValusStr);
                allowableChannelsValus.put(controllerIdentifier, allowableValuesByChannelNumbers);
            }
            while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return allowableChannelsValus;
    }

    /**
     * Returns all visual groups with their items in VisualGroup's natural order, or an empty list
     * after logging on failure.
     */
    public ArrayList<VisualGroup> getVisualGroups()
    {
        try
        {
            if(null == db || !db.isOpen())
            {
                openDB();
            }
            return getVisualGroupsFromOpenDb(db);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getVisualGroups() Exception = "+ex);
        }
        return new ArrayList<VisualGroup>();
    }

    /**
     * Reads each group row and then queries that group's items, one extra query per group, before
     * sorting the result with VisualGroup's compareTo.
     */
    private ArrayList<VisualGroup> getVisualGroupsFromOpenDb(SQLiteDatabase db)
    {
        ArrayList<VisualGroup> visualGroups = new ArrayList<VisualGroup>();
        Cursor cursor = db.query("visual_groups",
                new String[]{"group_key", "type", "system_key",
                        "name", "number_for_display"},
                "_id>-1", null, null, null, null
                );
        if(cursor.moveToFirst())
        {
            int idColGroupKey = cursor.getColumnIndex("group_key");
            int idColType = cursor.getColumnIndex("type");
            int idColSystemKey = cursor.getColumnIndex("system_key");
            int idColName = cursor.getColumnIndex("name");
            int idColNumberForDisplay = cursor.getColumnIndex("number_for_display");
            String groupKey;
            VisualGroupType type;
            String systemKey;
            String name;
            int numberForDisplay;
            ArrayList<VisualGroupItem> items;
            do
            {
                groupKey = cursor.getString(idColGroupKey);
                type = VisualGroupType.getTypeByCode(cursor.getInt(idColType));
                systemKey = cursor.getString(idColSystemKey);
                name = cursor.getString(idColName);
                numberForDisplay = cursor.getInt(idColNumberForDisplay);
                items = getItemsOfVisualGroup(db, groupKey);
                visualGroups.add(new VisualGroup(type, groupKey, systemKey, name, numberForDisplay, items));
            }
            while (cursor.moveToNext());
        }
        closeCursor(cursor);
        Collections.sort(visualGroups);
        return visualGroups;
    }

    /**
     * Reads the items of one group, rebuilding each controller identifier from the stored key
     * string, in row order.
     */
    private ArrayList<VisualGroupItem> getItemsOfVisualGroup(SQLiteDatabase db, String visualGroupKey)
    {
        ArrayList<VisualGroupItem> items = new ArrayList<VisualGroupItem>();
        Cursor cursor = db.query("visual_groups_items",
                new String[]{"controller_identifier", "number_for_display"},
                "group_key=? ", new String[]{visualGroupKey}, null, null, null
        );
        if(cursor.moveToFirst())
        {
            int idColIdentifier = cursor.getColumnIndex("controller_identifier");
            int idColNumberForDisplay = cursor.getColumnIndex("number_for_display");
            ControllerIdentifier controllerIdentifier;
            int numberForDisplay;
            do
            {
                controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(cursor.getString(idColIdentifier));
                numberForDisplay = cursor.getInt(idColNumberForDisplay);
                items.add(new VisualGroupItem(controllerIdentifier, numberForDisplay));
            }
            while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return items;
    }

    /**
     * Deletes visual groups with their items. Null or empty input returns early. Errors, including
     * a failed transaction, are logged and swallowed.
     */
    public void removeVisualGroups(Collection<String> visualGroupsKeys)
    {
        if(null==visualGroupsKeys  ||  0==visualGroupsKeys.size())
        {
            return;
        }
        try
        {
            if(null==db  ||  !db.isOpen())
            {
                openDB();
            }
            removeVisualGroupsFromOpenDb(db, visualGroupsKeys);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeVisualGroups() Exception = "+ex);
        }
    }

    /**
     * All groups are removed in one transaction, so a failure partway leaves every group in place.
     */
    private void removeVisualGroupsFromOpenDb(SQLiteDatabase db, Collection<String> visualGroupsKeys)
    {
        db.beginTransaction();
        try
        {
            for(String visualGroupKey : visualGroupsKeys)
            {
                removeVisualGroupAndItItems(db, visualGroupKey);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Deletes the group's items first and then the group row, both by group key.
     */
    private void removeVisualGroupAndItItems(SQLiteDatabase db, String visualGroupKey)
    {
        db.delete("visual_groups_items", "group_key=? ", new String[]{visualGroupKey});
        db.delete("visual_groups", "group_key=? ", new String[]{visualGroupKey});
    }

    /**
     * Collects the system's group keys first, because items are keyed by group key rather than
     * system. Each group's items are deleted, then all group rows of the system.
     */
    private void removeVisualGroupsAndItItemsOfSystem(SQLiteDatabase db, String systemKey)
    {
        Set<String> visualGroupsKeys = getKeysOfVisualGroupsOfSystem(db, systemKey);
        for(String visualGroupKey : visualGroupsKeys)
        {
            removeItemsOfVisualGroup(db, visualGroupKey);
        }
        db.delete("visual_groups", "system_key=? ", new String[]{systemKey});
    }

    /**
     * Returns the keys of the system's visual groups as a set, with no order.
     */
    private Set<String> getKeysOfVisualGroupsOfSystem(SQLiteDatabase db, String systemKey)
    {
        Set<String> visualGroupsKeys = new HashSet<String>();
        Cursor cursor = db.query("visual_groups", new String[]{"group_key"},
                "system_key=? ", new String[]{systemKey}, null, null, null
        );
        int idColKey = cursor.getColumnIndex("group_key");
        if (cursor.moveToFirst())
        {
            do
            {
                visualGroupsKeys.add(cursor.getString(idColKey));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return visualGroupsKeys;
    }

    /**
     * Removes every stored controller that no system currently claims. It takes all stored
     * identifiers, subtracts those ControllersManager reports for each system read from the
     * database, and removes the rest. removeAll modifies the set returned by
     * getControllersIdentifiers.
     */
    public synchronized void removeUnusedInAnySystemControllersFromDb()
    {
        try
        {
            LinkedHashSet<Controller> controllers = getControllers();
            Set<ControllerIdentifier> allControllersIdentifiers = ControllersHelper.getControllersIdentifiers(controllers);
            Set<ControllerIdentifier> usedControllersIdentifiers = new HashSet<ControllerIdentifier>();
            for(ControllersSystem_v2 system : getSystems())
            {
                usedControllersIdentifiers.addAll(ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system.getKey()));
            }
            allControllersIdentifiers.removeAll(usedControllersIdentifiers);

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeUnusedInAnySystemControllersFromDb() call removeControllers() for unusedControllersIdentifiers.size = "
            +allControllersIdentifiers.size());
            removeControllers(allControllersIdentifiers, controllers);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeUnusedInAnySystemControllersFromDb() Exception = "+ex);
        }
    }

    /**
     * Opens the writable database through ControllersDbHelper with up to three attempts, 50 ms
     * apart. It does nothing when the handle is already open. The synchronized block uses the same
     * monitor as the synchronized methods, so callers that already hold it re-enter without
     * blocking.
     */
    private void openDB()
    {
        synchronized (this)
        {
            if(null!=db  &&  db.isOpen())
            {
                return;
            }
            boolean dbOpened = false;
            byte attempts = 0;
            while (!dbOpened && attempts<3)
            {
                try
                {
                    db = ControllersDbHelper.getInstance().getWritableDatabase();
                    dbOpened = true;
                }
                catch(SQLiteException ex)
                {
                    // If a handle from an earlier call is still open despite this failure, it is
                    // kept and no more attempts are made.
                    if(null!=db  &&  db.isOpen())
                    {
                        return;
                    }
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "openDB() attempts = " + attempts+", SQLiteException = "+ex);
                    // After the first and second failures the helper is closed before retrying;
                    // the third failure goes through forciblyCloseDb, which also drops the handle.
                    if(attempts<2)
                    {
                        closeDB();
                    }
                    else
                    {
                        forciblyCloseDb();
                    }
                    attempts++;
                    try
                    {
                        // A short pause before the next attempt; three failures add about 150 ms
                        // in all.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // After three failures db is null. Callers then fail on their first query, and their
            // own try blocks log the exception.
            if (!dbOpened)
            {
                forciblyCloseDb();
            }
        }
    }

    /**
     * Closes a cursor, logging rather than throwing any error so that read methods can still
     * return their results.
     */
    private void closeCursor(Cursor cursor)
    {
        try
        {
            cursor.close();
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeDbAndCursor() cursor close Exception = "+ex);
        }
    }

    /**
     * Closes the helper, which closes the database it handed out; the db field itself is left for
     * openDB to replace. This method is public and not synchronized.
     */
    public void closeDB()
    {
        try
        {
            ControllersDbHelper.getInstance().close();
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeDbAndCursor() db close Exception = " + ex);
        }
    }

    /**
     * Closes the helper if the handle is open and always clears the field, so the next openDB
     * starts from scratch.
     */
    private synchronized void forciblyCloseDb()
    {
        try
        {
            if (db != null && db.isOpen())
            {
                closeDB();
            }
            db = null;
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "forciblyCloseDb() Exception = " + ex);
        }
    }

    /**
     * Closes the helper, clears the handle and deletes the controllers.db file through the app
     * context. The next call that checks the handle reopens it through openDB.
     */
    public synchronized void clearDb()
    {
        closeDB();
        db = null;
        AppCore.getContext().deleteDatabase("controllers.db");
    }

    /**
     * ChannelData plus its stored position in the group, used only to sort a group's members
     * before they are returned as plain ChannelData.
     */
    private class ChannelDataWithNumberInGroup extends ChannelData implements Comparable
    {
        int numberInGroup;
        ChannelDataWithNumberInGroup(ControllerIdentifier controllerIdentifier, int channelNumber, int numberInGroup)
        {
            super(controllerIdentifier, channelNumber);
            this.numberInGroup = numberInGroup;
        }

        /**
         * Orders by numberInGroup through subtraction; comparing position 2 with position 5 gives
         * -3, so position 2 sorts first. An argument of another type or null makes the cast or the
         * field access throw, and the method then returns 0, treating the two as equal.
         */
        @Override
        public int compareTo(Object o)
        {
            try
            {
                return this.numberInGroup - ((ChannelDataWithNumberInGroup) o).numberInGroup;
            }
            catch (Exception ex)
            {
                return 0;
            }
        }

        /**
         * Returns a new plain ChannelData with the same identifier and channel number, without the
         * position.
         */
        ChannelData asChannelData()
        {
            return new ChannelData(controllerIdentifier, channelNumber);
        }
    }
}

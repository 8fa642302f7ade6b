/*
 * Moves the local SQLite database from integer system and channel ids to string system keys and
 * universal channel keys. The entry method reads the system id-to-key table and all controllers
 * once, then passes that map and controller set, in a fixed order, to steps that rewrite
 * controllers, channel commands, control groups and channels of groups. The controller step runs
 * first because it sets each identifier's creation time and saves it, and the later steps work
 * from those same controller objects. Each step reads rows through a cursor, converts them with
 * helper migraters, and writes back with update-then-insert, logging per-row exceptions instead of
 * rethrowing them. Most methods are synchronized on the class, and the unsynchronized helpers are
 * reached only from synchronized callers, so one migration at a time holds the class lock.
 */
package com.mivolin.core_1msmartphone.model.controllers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsMigrater;
import com.mivolin.core_1msmartphone.model.channels.commands.CommandsBuilder;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.adddata.HomeNetworkData;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.migration.import_migration.ControlGroupsMigrater;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DataBaseConverter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Keeps no mutable state: all data moves between steps through method parameters and the database.
 */
public class ControllersDbMigrater {
    private final static String TAG = "1m_ControllersDbMigrater";
    private final static String TAG_LOG = "ControllersDbMigrater ";



    /**
     * Both the system map and the controllers are read before anything is written. The controller
     * save comes before the command and group steps, so those steps get controllers that already
     * carry their creation time. Being static synchronized, concurrent calls run one after
     * another.
     */
    static synchronized void migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey(SQLiteDatabase db) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey() start");

        // Maps old integer system id to string key; later steps skip any system id that has no
        // entry here.
        Map<Integer, String> systemsKeysByIds = getSystemsKeysByIds(db);

        // Loaded once and shared by every step; rows whose device data deserializes to null are
        // not in this set.
        LinkedHashSet<Controller> controllers = getControllers(db);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey() call migrateToControllerIdentifier16Bytes()");
        // Mutates the shared controllers, which the command, group and channel-of-group steps read
        // afterwards, so it must stay first.
        migrateToControllerIdentifier16Bytes(db, controllers);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey() call migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands()");
        migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands(db, systemsKeysByIds, controllers);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey() migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ControlGroups()");
        // Gets the same system map and controller set as the command step.
        migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ControlGroups(db, systemsKeysByIds, controllers);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey() call migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey()");
        // Needs no system map, because channel-of-group rows point at controllers by their
        // database id.
        migrateFromIdInDbAndNumberInControllerToUniversalChannelKey_ChannelsGroups(db, controllers);



        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey() finish");
    }



    /**
     * Reads every row of direct_control_systems; the filter _id>-1 admits all rows with a
     * non-negative id. A row whose id or key cannot be read is logged and skipped, and a repeated
     * system_id keeps the last key read because Map.put replaces. LinkedHashMap keeps table order.
     */
    private static synchronized Map<Integer, String> getSystemsKeysByIds(SQLiteDatabase db) {
        Map<Integer, String> systemsKeysByIds = new LinkedHashMap<>();

        Cursor cursor = db.query(
                "direct_control_systems",
                new String[]{"system_id", "system_key"},
                "_id>-1",
                null,
                null, null, null
        );

        // moveToFirst is false on an empty table, so the column lookups are skipped and an empty
        // map is returned.
        if (cursor.moveToFirst()) {
            int index_systemId = cursor.getColumnIndex("system_id");
            int index_systemKey = cursor.getColumnIndex("system_key");

            do {
                try {
                    int systemId = cursor.getInt(index_systemId);
                    String systemKey = cursor.getString(index_systemKey);
                    systemsKeysByIds.put(systemId, systemKey);
                } catch (Exception exception) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemsKeysByIds() Exception = " + exception);
                }
            } while (cursor.moveToNext());
        }

        closeCursor(cursor);

        return systemsKeysByIds;
    }

    /**
     * Rebuilds each controller from its stored columns, with a placeholder partner id and MAC, and
     * returns them in table order.
     */
    private static synchronized LinkedHashSet<Controller> getControllers(SQLiteDatabase db) {
        LinkedHashSet<Controller> controllers = new LinkedHashSet<>();

        Cursor cursor = db.query(
                "direct_control_controllers",
                new String[]{
                        "_id",
                        "controller_data",
                        "system_key",
                        "id_in_system",
                        "id_of_creator",
                        "id_confirmed",
                        "home_net_ssid",
                        "home_net_pass",
                        "home_net_data"
                },
                "_id>-1",
                null,
                null, null, null
        );

        if (cursor.moveToFirst()) {
            do {
                int index_id = cursor.getColumnIndex("_id");
                int index_controllerData = cursor.getColumnIndex("controller_data");
                int index_systemKey = cursor.getColumnIndex("system_key");
                int index_idInSystem = cursor.getColumnIndex("id_in_system");
                int index_idOfCreator = cursor.getColumnIndex("id_of_creator");
                int index_idConfirmed = cursor.getColumnIndex("id_confirmed");
                int index_home_net_ssid = cursor.getColumnIndex("home_net_ssid");
                int index_home_net_pass = cursor.getColumnIndex("home_net_pass");
                int index_home_net_data = cursor.getColumnIndex("home_net_data");

                // A null result drops the row only at the end of the loop, so the other columns
                // are still parsed first.
                NetworkDevice dev = (NetworkDevice) DataBaseConverter.createObject(cursor.getString(index_controllerData));
                String homeNetData_string = cursor.getString(index_home_net_data);
                HomeNetworkData homeNetData = null;
                if (homeNetData_string != null) {
                    homeNetData = (HomeNetworkData) DataBaseConverter.createObject(homeNetData_string);
                }
                // Covers both a null column and a null deserialization result, so every built
                // controller has non-null home network data.
                if (homeNetData == null) {
                    homeNetData = new HomeNetworkData("-", "");
                }

                // Null system keys become the empty string, so later equals checks on the key
                // never receive null.
                String systemKey = cursor.getString(index_systemKey) == null ? "" : cursor.getString(index_systemKey);

                int idInSystem = cursor.getInt(index_idInSystem);

                String idOfCreatorString = cursor.getString(index_idOfCreator);

                byte[] idOfCreator;
                // A null column and a hex string that fails to parse both fall back to the
                // undefined creator, so one bad row never aborts the load.
                try {
                    if (idOfCreatorString == null) {
                        idOfCreator = ControllerIdentifierUtils.getUndefinedIdOfCreator();
                    } else {
                        idOfCreator = Converter.getByteArrayFromHexString(cursor.getString(index_idOfCreator));
                    }
                } catch (Exception e) {
                    idOfCreator = ControllerIdentifierUtils.getUndefinedIdOfCreator();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllers() FAILED idOfCreator, Exception = " + e);
                }

                // Stored as an integer flag: 0 gives false, any other value such as 1 gives true.
                boolean idConfirmed = cursor.getInt(index_idConfirmed) != 0;

                int id = cursor.getInt(index_id);

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllers() new ControllerUid(), idInSystem = " + idInSystem + ", idOfCreator = " + Converter.bytesToHex(idOfCreator));

                // Creation time starts at 0L here; addCreationTimeOfControllerUid fills it in
                // before the first save.
                ControllerUid uid = new ControllerUid(idInSystem, idOfCreator, 0L);

                ControllerIdentifier identifier;
                // An undefined creator replaces the whole identifier with the undefined one, so
                // this row's system key, number in system, confirmation flag and database id are
                // not kept in it.
                if (ControllerIdentifierUtils.isCreatorUndefined(idOfCreator)) {
                    identifier = ControllerIdentifierUtils.createUndefined();
                } else {
                    identifier = new ControllerIdentifier(systemKey, uid, idConfirmed, false, id);
                }

                // Rows whose device did not deserialize are left out of the result entirely.
                if (dev != null) {
                    controllers.add(new Controller(dev, identifier, cursor.getString(index_home_net_ssid), cursor.getString(index_home_net_pass),
                            homeNetData, PartnerIdUtils.createDefault(), "00:00:00:00:00:00"));
                }
            } while (cursor.moveToNext());
        }

        closeCursor(cursor);

        return controllers;
    }

    /**
     * First migration step: sets each creation time in memory, then writes the controllers back
     * with the creation-time columns filled.
     */
    private static synchronized void migrateToControllerIdentifier16Bytes(SQLiteDatabase db, Collection<Controller> controllers) {
        addCreationTimeOfControllerUid(controllers);

        saveControllers(db, controllers);
    }

    /**
     * One base time is taken for the whole batch and each controller's database id is added to it.
     * With base T, ids 3 and 7 give T+3 and T+7, so controllers with distinct ids never share a
     * creation time.
     */
    private static synchronized void addCreationTimeOfControllerUid(Collection<Controller> controllers) {
        long creationTimeMs = ControllerUidUtils.createCreationTime();

        for (Controller controller : controllers) {
            controller.setCreationTimeOfIdentifier(controller.getIdInDb() + creationTimeMs);
        }
    }

    /**
     * All controllers are written in one transaction. saveController catches its own exceptions,
     * so a failing row is only logged and the commit still happens; endTransaction in finally
     * commits only when setTransactionSuccessful was reached.
     */
    private static synchronized void saveControllers(SQLiteDatabase db, Collection<Controller> controllers) {
        db.beginTransaction();

        try {
            for (Controller controller : controllers) {
                saveController(db, controller);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites the controller's columns in an existing row matched by formatted MAC. It only
     * updates: if none of the three filters matches a row, nothing is written and nothing is
     * logged.
     */
    private static synchronized void saveController(SQLiteDatabase db, Controller dev) {
        try {
            String data = DataBaseConverter.createString(dev.asNetworkDevice());

            ContentValues cv = new ContentValues();
            cv.put("mac", ControllersHelper.formatMac(dev.getMAC()));
            cv.put("controller_data", data);
            cv.put("home_net_ssid", dev.getHomeNetworkSsidHash());
            cv.put("home_net_pass", dev.getHomeNetworkPasswordHash());
            cv.put("home_net_data", DataBaseConverter.createString(dev.getHomeNetworkData()));

            ControllerIdentifier identifier = dev.getIdentifier();

            cv.put("system_key", identifier.systemKey);
            cv.put("id_in_system", identifier.uid.getNumberInSystemAsInt());
            cv.put("id_of_creator", Converter.byteArrayToString(identifier.uid.getCreator()));
            cv.put("id_confirmed", identifier.confirmed);

            // Set by addCreationTimeOfControllerUid just before this save.
            cv.put("id_creation_time", identifier.uid.getCreationTimeAsLong());
            cv.put("id_creation_time_confirmed", identifier.confirmedUidCreationTime);

            // Rows with an empty system key first, then rows without one, then this MAC in this system
            if (db.update("direct_control_controllers", cv, "mac=? AND system_key=?"
                    , new String[]{ControllersHelper.formatMac(dev.getMAC()), ""}) == 0) {
                // Reached only when no row has an empty system key; SQL = never matches NULL, so
                // null keys need this separate IS NULL filter.
                if (db.update("direct_control_controllers", cv, "mac=? AND system_key is null"
                        , new String[]{ControllersHelper.formatMac(dev.getMAC())}) == 0) {
                    // Last fallback matches the key being written, which is the update that lands
                    // for a row whose key is already in place. When that key is the empty string,
                    // it repeats the first filter.
                    db.update("direct_control_controllers", cv, "mac=? AND system_key=?"
                            , new String[]{ControllersHelper.formatMac(dev.getMAC()), identifier.systemKey});
                }
            }
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveController() Exception = " + exception);
        }
    }

    /**
     * Reads all v1 commands, converts them per system id through ChannelCommandsMigrater, works
     * out which physical-channel commands of each controller are missing from the converted ones,
     * and saves both sets in one transaction.
     */
    private static synchronized void migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands(SQLiteDatabase db, Map<Integer, String> systemsKeysByIds, Collection<Controller> controllers) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands() start");

        LinkedHashSet<ChannelCommand> commands_v1 = getCommands_v1(db);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands() call migrateFromV1ToV2()");

        // Each CommandV2MigrateData pairs a converted command with its v1 command id, which
        // saveCommandData uses to find the old row.
        Map<Integer, Collection<CommandV2MigrateData>> commandsBySystemsIds = ChannelCommandsMigrater.migrateFromV1ToV2(commands_v1, systemsKeysByIds, controllers);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands() call verifyCommandsAndAddIfNecessary()");

        // Holds only commands to insert as new rows; converted commands stay in
        // commandsBySystemsIds and are not repeated here.
        Collection<ChannelCommand_v2> absentCommands = verifyCommandsAndAddIfNecessary(systemsKeysByIds, controllers, commandsBySystemsIds);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands() call saveChannelsCommands_v2(), absentCommands.size = " + absentCommands.size());

        saveChannelsCommands_v2(db, commandsBySystemsIds, absentCommands);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands() finish");
    }

    /**
     * Only the serialized command_data column is read; rows that deserialize to null are skipped,
     * and table order is kept by the LinkedHashSet.
     */
    private static synchronized LinkedHashSet<ChannelCommand> getCommands_v1(SQLiteDatabase db) {
        LinkedHashSet<ChannelCommand> commands = new LinkedHashSet<>();

        Cursor cursor = db.query(
                "channel_commands",
                new String[]{"command_data"},
                "_id>-1",
                null,
                null, null, null
        );

        if (cursor.moveToFirst()) {
            do {
                ChannelCommand command = (ChannelCommand) DataBaseConverter.createObject(cursor.getString(cursor.getColumnIndex("command_data")));
                if (command != null) {
                    commands.add(command);
                }

            } while (cursor.moveToNext());
        }

        closeCursor(cursor);

        return commands;
    }

    /**
     * Close failures are logged and printed but not rethrown, so the caller still returns its
     * result.
     */
    private static synchronized void closeCursor(Cursor cursor) {
        try {
            cursor.close();
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeCursor() Exception = " + exception);
            exception.printStackTrace();
        }
    }

    /**
     * Visits only system ids present in commandsBySystemsIds, so a system with no v1 commands gets
     * no generated commands at all. Ids with no key in systemsKeysByIds are skipped as well, and
     * results from all systems merge into one set in visiting order.
     */
    private static Collection<ChannelCommand_v2> verifyCommandsAndAddIfNecessary(Map<Integer, String> systemsKeysByIds, Collection<Controller> controllers, Map<Integer, Collection<CommandV2MigrateData>> commandsBySystemsIds) {
        Collection<ChannelCommand_v2> absentCommands = new LinkedHashSet<>();

        for (Integer systemId : commandsBySystemsIds.keySet()) {
            if (systemId == null) {
                continue;
            }

            String systemKey = systemsKeysByIds.get(systemId);
            if (systemKey == null) {
                continue;
            }

            absentCommands.addAll(verifyCommandsAndAddIfNecessaryOfSystem(systemKey, controllers, commandsBySystemsIds.get(systemId)));
        }

        return absentCommands;
    }

    /**
     * Picks controllers by exact string equality of system key and merges each one's missing
     * commands into a single set.
     */
    private static Collection<ChannelCommand_v2> verifyCommandsAndAddIfNecessaryOfSystem(String systemKey, Collection<Controller> controllers, Collection<CommandV2MigrateData> commandsOfSystem) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCommandsAndAddIfNecessaryOfSystem() start, systemKey = " + systemKey);

        Collection<ChannelCommand_v2> commandsForAdding = new LinkedHashSet<>();

        for (Controller controller : controllers) {
            if (controller.getSystemKey().equals(systemKey)) {
                commandsForAdding.addAll(verifyCommandsOfController(systemKey, controller, commandsOfSystem));
            }
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCommandsAndAddIfNecessaryOfSystem() finish, systemKey = " + systemKey + ", commandsForAdding.size = " + commandsForAdding.size());

        return commandsForAdding;
    }

    /**
     * Builds the full command set for the controller's physical channels and keeps each built
     * command whose key has no match among that controller's converted commands. Example: builder
     * keys A, B and C against converted keys A and C return only B for insertion.
     */
    private static Collection<ChannelCommand_v2> verifyCommandsOfController(String systemKey, Controller controller, Collection<CommandV2MigrateData> commandsOfSystem) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCommandsOfController() start, systemKey = " + systemKey + ", controller = " + controller.getAlias());

        Collection<ChannelCommand_v2> commandsForAdding = new LinkedHashSet<>();
        LinkedHashSet<CommandV2MigrateData> commandsOfAllChannelsOfController = getCommandsOfAllChannelsOfController(commandsOfSystem, controller.getIdentifier());
        Collection<ChannelCommand_v2> buildedCommands = CommandsBuilder.buildCommandsOfPhysicalChannels(systemKey, controller);
        for (ChannelCommand_v2 command : buildedCommands) {
            CommandV2MigrateData commandV2MigrateData = getCommandV2MigrateDataByCommandV2(commandsOfAllChannelsOfController, command);

            if (commandV2MigrateData == null) {
                commandsForAdding.add(command);
            }
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCommandsOfController() finish, systemKey = " + systemKey + ", controller = " + controller.getAlias() + ", commandsForAdding.size = " + commandsForAdding.size());

        return commandsForAdding;
    }

    /**
     * The owning controller of a converted command is recovered by parsing its channel key and
     * compared with equals against the given identifier. Converted commands of other controllers
     * in the same system are dropped.
     */
    private static LinkedHashSet<CommandV2MigrateData> getCommandsOfAllChannelsOfController(Collection<CommandV2MigrateData> commandsOfSystem, ControllerIdentifier controllerIdentifier) {
        LinkedHashSet<CommandV2MigrateData> commandsOfAllChannelsOfController = new LinkedHashSet<>();

        for (CommandV2MigrateData commandV2MigrateData : commandsOfSystem) {
            ControllerIdentifier currentControllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(commandV2MigrateData.command_v2.getChannelKey());

            if (currentControllerIdentifier.equals(controllerIdentifier)) {
                commandsOfAllChannelsOfController.add(commandV2MigrateData);
            }
        }

        return commandsOfAllChannelsOfController;
    }

    /**
     * Linear search by command key that returns the first match, or null when none matches; the
     * caller treats null as a command that must be added.
     */
    private static CommandV2MigrateData getCommandV2MigrateDataByCommandV2(Collection<CommandV2MigrateData> commandsV2MigrateData, ChannelCommand_v2 command) {
        for (CommandV2MigrateData commandV2MigrateData : commandsV2MigrateData) {
            if (commandV2MigrateData.command_v2.getKey().equals(command.getKey())) {
                return commandV2MigrateData;
            }
        }

        return null;
    }

    /**
     * Writes converted commands first, then absent ones, inside one transaction. A null map, a
     * null system id and a null per-system collection are skipped rather than failing. Per-row
     * failures are logged inside the save helpers, so they do not stop the commit.
     */
    private static synchronized void saveChannelsCommands_v2(SQLiteDatabase db, Map<Integer, Collection<CommandV2MigrateData>> commandsBySystemsIds, Collection<ChannelCommand_v2> absentCommands) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveChannelsCommands_v2() start commandsBySystemsIds.size = " + (commandsBySystemsIds == null ? "NULL" : commandsBySystemsIds.size()) + ", absentCommands.size = " + (absentCommands == null ? "NULL" : absentCommands.size()));

        db.beginTransaction();

        try {
            if (commandsBySystemsIds != null) {

                for (Integer systemId : commandsBySystemsIds.keySet()) {
                    if (systemId == null) {
                        continue;
                    }

                    Collection<CommandV2MigrateData> commandsOfCurSystem = commandsBySystemsIds.get(systemId);
                    if (commandsOfCurSystem == null) {
                        continue;
                    }

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveChannelsCommands_v2() commandsOfCurSystem.size = " + commandsOfCurSystem.size());
                    for (CommandV2MigrateData commandV2MigrateData : commandsOfCurSystem) {
                        saveCommandData(db, systemId, commandV2MigrateData);
                    }
                }
            }

            if (absentCommands != null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveChannelsCommands_v2() call save absent commands absentCommands.size = " + absentCommands.size());
                for (ChannelCommand_v2 command : absentCommands) {
                    addCommand(db, command);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveChannelsCommands_v2() finish");
    }

    /**
     * The v1 row is found by its old system_id and command_id and overwritten with the v2 columns.
     * Those two v1 columns are not in cv, so an updated row keeps them, while a row inserted after
     * a miss does not get them.
     */
    private static synchronized void saveCommandData(SQLiteDatabase db, int systemId, CommandV2MigrateData commandV2MigrateData) {
        try {
            ChannelCommand_v2 command_v2 = commandV2MigrateData.command_v2;
            int commandId_v1 = commandV2MigrateData.commandId_v1;

            ContentValues cv = new ContentValues();

            cv.put("command_key", command_v2.getKey());
            cv.put("system_key", command_v2.getSystemKey());
            // Type is stored by its toString; a null type throws here, and the command is then
            // only logged, not saved.
            cv.put("type", command_v2.getType().toString());
            cv.put("alias", command_v2.getAlias());
            cv.put("channel", command_v2.getChannelKey());
            cv.put("value", command_v2.getValue());
            cv.put("code", command_v2.getCode());
            cv.put("permission", command_v2.getPermissions());

            if (db.update("channel_commands", cv, "system_id=? AND command_id=?",
                    new String[]{String.valueOf(systemId), String.valueOf(commandId_v1)}) == 0) {

                db.insert("channel_commands", null, cv);
            }

        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveCommand() Exception = " + exception);
        }
    }

    /**
     * Unlike saveCommandData there is no v1 row to match, so the command is inserted directly with
     * the same columns.
     */
    private static synchronized void addCommand(SQLiteDatabase db, ChannelCommand_v2 command) {
        try {
            ContentValues cv = new ContentValues();

            cv.put("command_key", command.getKey());
            cv.put("system_key", command.getSystemKey());
            cv.put("type", command.getType().toString());
            cv.put("alias", command.getAlias());
            cv.put("channel", command.getChannelKey());
            cv.put("value", command.getValue());
            cv.put("code", command.getCode());
            cv.put("permission", command.getPermissions());

            db.insert("channel_commands", null, cv);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveCommand() Exception = " + exception);
        }
    }

    /**
     * Loads v1 groups keyed by control_group_key, converts them through ControlGroupsMigrater into
     * v2 groups bucketed by integer system id, then saves them.
     */
    private static synchronized void migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ControlGroups(SQLiteDatabase db, Map<Integer, String> systemsKeysByIds, Collection<Controller> controllers) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ControlGroups() start");

        Map<Integer, Collection<ControlGroup_v2>> groupsByKeys = ControlGroupsMigrater.migrateFromV1ToV2(getControlGroupsV1ByKeys(db), systemsKeysByIds, controllers);
        saveControlGroups_v2(db, groupsByKeys);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ControlGroups() finish");
    }

    /**
     * A later row with the same control_group_key replaces an earlier one in the map, and rows
     * whose data deserializes to null are dropped.
     */
    private static synchronized Map<String, ControlGroup> getControlGroupsV1ByKeys(SQLiteDatabase db) {
        Map<String, ControlGroup> controlGroups = new LinkedHashMap<>();

        Cursor cursor = db.query("control_groups",
                new String[]{
                        "control_group_data",
                        "control_group_key"
                },
                "_id>-1",
                null,
                null, null, null
        );

        if (cursor.moveToFirst()) {
            int indexOfControlGroupData = cursor.getColumnIndex("control_group_data");
            int indexOfControlGroupKey = cursor.getColumnIndex("control_group_key");

            do {
                String controlGroupData = cursor.getString(indexOfControlGroupData);
                String controlGroupKey = cursor.getString(indexOfControlGroupKey);
                ControlGroup controlGroup = (ControlGroup) DataBaseConverter.createObject(controlGroupData);
                if (controlGroup != null) {
                    controlGroups.put(controlGroupKey, controlGroup);
                }

            } while (cursor.moveToNext());
        }

        closeCursor(cursor);

        return controlGroups;
    }

    private static synchronized void saveControlGroups_v2(SQLiteDatabase db, Map<Integer, Collection<ControlGroup_v2>> groupsByKeys) {
        // A null or empty result returns before any transaction is opened, leaving control_groups
        // untouched.
        if (groupsByKeys == null || groupsByKeys.size() == 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveControlGroups() RETURN, groupsByKeys.size = " + (groupsByKeys == null ? "NULL" : groupsByKeys.size()));

            return;
        }

        db.beginTransaction();

        try {
            for (Integer systemId : groupsByKeys.keySet()) {
                if (systemId == null) {
                    continue;
                }

                Collection<ControlGroup_v2> controlGroupCur = groupsByKeys.get(systemId);

                for (ControlGroup_v2 controlGroup : controlGroupCur) {
                    saveControlGroup_v2(db, controlGroup, systemId);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Puts the v2 serialization in control_group_data_v2 and leaves the v1 control_group_data
     * column of an updated row as it was. The match needs both the old system id and the group
     * key, and a miss inserts a new row.
     */
    private static synchronized void saveControlGroup_v2(SQLiteDatabase db, ControlGroup_v2 controlGroup, int systemId) {
        try {
            ContentValues cv = new ContentValues();

            String controlGroupData = DataBaseConverter.createString(controlGroup);

            cv.put("system_key", controlGroup.getSystemKey());
            cv.put("control_group_data_v2", controlGroupData);
            cv.put("control_group_key", controlGroup.getKey());

            if (db.update("control_groups",
                    cv,
                    "system_id=? AND control_group_key=?",
                    new String[]{String.valueOf(systemId), String.valueOf(controlGroup.getKey())}) == 0) {

                db.insert("control_groups", null, cv);
            }
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveControlGroup() Exception = " + exception);
        }
    }

    /**
     * Gives each channel-of-group row a universal channel key built from its controller's
     * identifier and channel number. All rows are collected and the cursor is closed before any
     * write, so updates never run while the table is still being read.
     */
    private static synchronized void migrateFromIdInDbAndNumberInControllerToUniversalChannelKey_ChannelsGroups(SQLiteDatabase db, Collection<Controller> controllers) {
        Map<DataOfChannelOfGroup, String> channelsKeysOfGroups_Map = new LinkedHashMap<>();

        Cursor cursor = db.query(
                "channels_of_groups",
                new String[]{
                        "controller_id_in_db",
                        "number_in_controller",
                        "number_in_group",
                        "key_of_group",
                },
                "_id> -1",
                null,
                null, null, null
        );

        // Indexes are looked up once before the loop, since the projection is the same for every
        // row.
        int indexOfControllerId = cursor.getColumnIndex("controller_id_in_db");
        int indexOfNumberInController = cursor.getColumnIndex("number_in_controller");
        int indexOfNumberInGroup = cursor.getColumnIndex("number_in_group");
        int indexOfKeyOfGroup = cursor.getColumnIndex("key_of_group");

        if (cursor.moveToFirst()) {
            do {
                int controllerId = cursor.getInt(indexOfControllerId);
                int numberInController = cursor.getInt(indexOfNumberInController);
                int numberInGroup = cursor.getInt(indexOfNumberInGroup);
                String groupKey = cursor.getString(indexOfKeyOfGroup);
                String universalChannelKey;

                Controller controller = ControllersHelper.getControllerByIdInDb(controllers, controllerId);
                // A controller id that matches none of the loaded controllers skips the row and
                // leaves its channel_key unset. continue inside do-while still evaluates
                // moveToNext, so the loop advances.
                if (controller == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromIdInDbAndNumberInControllerToUniversalChannelKey_ChannelsGroups() CONTINUE, controller == NULL, controllerIdInDb = " + controllerId);
                    continue;
                }

                ControllerIdentifier controllerIdentifier = controller.getIdentifier();
                // Built from the controller identifier and numberInController.
                universalChannelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelWithoutModesOfControllerAndChannel(controllerIdentifier, numberInController);

                // The row's four identifying values become the map key so the write can locate the
                // same row again.
                channelsKeysOfGroups_Map.put(new DataOfChannelOfGroup(controllerId, numberInController, numberInGroup, groupKey), universalChannelKey);

            } while (cursor.moveToNext());
        }

        closeCursor(cursor);

        saveUniversalKeysOfChannelsOfGroups(db, channelsKeysOfGroups_Map);
    }

    /**
     * Not wrapped in a transaction, so each update or insert commits on its own; the caller's
     * class lock still keeps this on one thread.
     */
    private static void saveUniversalKeysOfChannelsOfGroups(SQLiteDatabase db, Map<DataOfChannelOfGroup, String> channelsKeysOfGroups_Map) {
        for (DataOfChannelOfGroup dataOfChannelOfGroup : channelsKeysOfGroups_Map.keySet()) {
            String universalChannelKey = channelsKeysOfGroups_Map.get(dataOfChannelOfGroup);

            saveUniversalKeyOfChannelOfGroup(db, dataOfChannelOfGroup, universalChannelKey);
        }
    }

    /**
     * Matches the row by its four original values and sets channel_key, rewriting key_of_group and
     * number_in_group with the same values. If the row is gone, a new row is inserted holding only
     * those three columns, so its controller id and channel number are not written.
     */
    private static void saveUniversalKeyOfChannelOfGroup(SQLiteDatabase db, DataOfChannelOfGroup dataOfChannelOfGroup, String universalChannelKey) {
        String keyOfGroup = dataOfChannelOfGroup.groupKey;
        String controllerIdString = String.valueOf(dataOfChannelOfGroup.controllerIdInDb);
        String numberInGroupString = String.valueOf(dataOfChannelOfGroup.numberInGroup);
        // channelNumber holds the number_in_controller value read from the row.
        String numberInControllerString = String.valueOf(dataOfChannelOfGroup.channelNumber);

        String[] selectionArgs = new String[]{keyOfGroup, numberInGroupString, controllerIdString, numberInControllerString};

        ContentValues cv = new ContentValues();
        cv.put("key_of_group", dataOfChannelOfGroup.groupKey);
        cv.put("number_in_group", dataOfChannelOfGroup.numberInGroup);
        cv.put("channel_key", universalChannelKey);

        if (db.update("channels_of_groups", cv, "key_of_group=? AND " +
                "number_in_group=? AND " +
                "controller_id_in_db=? AND " +
                "number_in_controller=?"
                , selectionArgs) == 0){
            db.insert("channels_of_groups", null, cv);
        }
    }
}

/*
 * Keeps a local SQLite store of voice tags, which are spoken phrases linked to systems,
 * controllers, control groups, channels, parameters, commands and channels groups, and keeps it in
 * step with the in-memory device model. A lazily created singleton opens the database when it is
 * built and loads entity ids and rows into caches. If the tags table is empty, it seeds every
 * table from the system, controller and group managers and from default phrase arrays in
 * resources. Entity rows are keyed by a string key or by (master_id, number), and tag rows by
 * (master_type, master_id, value). Writes check for the row with an update first and insert only
 * when nothing matched, so repeated calls add no duplicates. Parent ids are read back after each
 * parent table is filled, because child rows and tags store those ids, and most public writers
 * reload VoiceData's caches once the transaction ends.
 */
package com.mivolin.core_1msmartphone.model.voice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.voice.app_commands.VoiceAppCommandType;
import com.mivolin.core_1msmartphone.model.voice.app_commands.VoiceAppCommandsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class VoiceDBManager {

    private static final String TAG = "1m_" + "cVoiceDBManager";
    /**
     * Prefix for every log line this class writes through the log writer.
     */
    private static final String TAG_LOG = "cVoiceDBManager ";

    /**
     * Singleton instance, built on first getInstance and set back to null by recreateDb so that
     * the next call builds a fresh one.
     */
    private static VoiceDBManager voiceDBManager;

    /**
     * Writable handle from VoiceDBHelper. It is null after recreateDb, clearDb or a failed openDB,
     * so most methods call openDB first when it is null or closed.
     */
    private SQLiteDatabase db;

    /**
     * Maps each system key known to ControllersSystemsManager to its systems._id, or to -1 when
     * the table has no row for it. Rows whose keys the manager no longer lists never appear here.
     */
    private Map<String, Integer> systemsIDsInVoiceDbByKeys = new HashMap<>();
    /**
     * Maps controller keys to controllers._id. getAllChannelsDataFromDB and getAllParamsDataFromDB
     * search it in reverse to turn a master_id back into a key, so it must be reloaded before
     * those are.
     */
    private Map<String, Integer> controllersIDsInVoiceDbByKeys = new HashMap<>();
    /**
     * Maps control group keys from ControlGroupManager to groups._id, with -1 for keys that have
     * no row.
     */
    private Map<String, Integer> controlGroupsIDsInVoiceDbByKeys = new HashMap<>();
    /**
     * Cached channel rows; addController and fillChannelsOfControllerAndItsTags filter it per
     * controller to find the new channels that need default tags.
     */
    private LinkedHashSet<VoiceChannel> channels = new LinkedHashSet<>();
    /**
     * Cached parameter rows, filtered per controller by getParamsOfController in the same way as
     * channels.
     */
    private LinkedHashSet<VoiceParam> params = new LinkedHashSet<>();
    /**
     * Cached command rows; init scans them for an app-control command, and the seeding step walks
     * them to attach default phrases.
     */
    private LinkedHashSet<VoiceCommand> commands = new LinkedHashSet<>();

    /**
     * Maps a command type's toString() to the string-array resource holding its default phrases.
     * Only keys present here ever get default tags, and the key set also filters which command
     * rows the seeding code creates.
     */
    private static final Map<String, Integer> commonCommandsDefVoiceTagsIDsInResources = new HashMap<>();

    static {
        // Channel command types map to their default phrase arrays, so for example the OutOn key
        // resolves to voice_tags_command_on_default when tags are seeded.
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.OutOn.toString(), R.array.voice_tags_command_on_default);
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.OutOff.toString(), R.array.voice_tags_command_off_default);
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.OutStop.toString(), R.array.voice_tags_command_stop_default);
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.OutOpen.toString(), R.array.voice_tags_command_open_default);
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.OutPartOpen.toString(), R.array.voice_tags_command_part_open_default);
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.OutClose.toString(), R.array.voice_tags_command_close_default);
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.OutLift.toString(), R.array.voice_tags_command_lift_default);
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.OutLower.toString(), R.array.voice_tags_command_lower_default);
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.OutTurnUp.toString(), R.array.voice_tags_command_turn_up_default);
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.OutTurnDown.toString(), R.array.voice_tags_command_turn_down_default);
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.OutComfort.toString(), R.array.voice_tags_command_comfort_default);
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.OutSetValue.toString(), R.array.voice_tags_command_setValues_default);
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.InActive.toString(), R.array.voice_tags_command_inChannel_active_default);
        commonCommandsDefVoiceTagsIDsInResources.put(ChannelCommandType.InInactive.toString(), R.array.voice_tags_command_inChannel_inactive_default);

        // The app close command shares this map, so default tags for channel and app commands are
        // found with the same lookup.
        commonCommandsDefVoiceTagsIDsInResources.put(VoiceAppCommandType.AppClose.toString(), R.array.voice_tags_command_app_close_default);
    }

    /**
     * Creates the instance on first use, which runs init and touches the database. The method is
     * not synchronized.
     */
    public static VoiceDBManager getInstance() {
        if (voiceDBManager == null)
            voiceDBManager = new VoiceDBManager();

        return voiceDBManager;
    }

    /**
     * Private so that instances come only from getInstance; all database setup happens in init.
     */
    private VoiceDBManager() {
        init();
    }

    /**
     * Closes the helper, deletes the database file, drops the singleton and builds a new one. The
     * new instance's init finds an empty tags table and reseeds everything from the current model.
     * This object's handle is left null.
     */
    public void recreateDb() {
        closeDB();
        db = null;
        AppCore.getContext().deleteDatabase("voicetags.db");
        voiceDBManager = null;
        getInstance();
    }

    /**
     * Loads every id map and row cache in one read transaction, then seeds defaults when no tags
     * exist. After that it makes sure the app-control commands and their tags exist, which happens
     * on every start and not only on first run.
     */
    public void init() {
        openDB();
        db.beginTransaction();
        try {
            // The order is required: the controller ids must be loaded, with missing rows added by
            // verifyControllersIds, before channels and params are read, because those resolve
            // master_id through the controller map.
            systemsIDsInVoiceDbByKeys = getSystemsIDsFromDb();
            controllersIDsInVoiceDbByKeys = getControllersIdsFromVoiceDb();
            verifyControllersIds();
            controlGroupsIDsInVoiceDbByKeys = getControlGroupsIdsFromVoiceDb();
            channels = getAllChannelsDataFromDB();
            params = getAllParamsDataFromDB();
            commands = getAllCommandsDataFromDB();

            db.setTransactionSuccessful();
        } finally {
            try {
                // A failure while ending the transaction is only logged, so init carries on to the
                // seeding checks.
                db.endTransaction();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "init() db.endTransaction() Exception = " + e.toString());
            }
        }
        // An empty tags table means a new or cleared database. Seeding reads the managers, so they
        // should already hold the systems, controllers and groups.
        if (isVoiceTagsDbEmpty()) {
            fillDbByDefaultVoiceTags();
        }

        // If no app-control command row exists, the rows are inserted, the command cache is
        // reloaded so the new _id values are known, and their default phrases are attached. Those
        // tag inserts run without an explicit transaction.
        if (!isAnyVoiceCommandsOfAppControl()) {
            fillTableCommandsByDefaultValuesForAllCommandsOfApplication();
            commands = getAllCommandsDataFromDB();
            fillDefaultAppCommandsTags(commands);
        }
    }

    /**
     * Returns true on the first matching command; a null cache counts as having none.
     */
    private boolean isAnyVoiceCommandsOfAppControl() {
        if (commands == null)
            return false;

        for (VoiceCommand voiceCommand : commands) {
            // command type -10 marks commands of the application itself
            if (voiceCommand.getType() == VoiceData.COMMAND_TYPE_APP_CONTROL) {
                return true;
            }
        }

        return false;
    }

    /**
     * Treats the database as empty exactly when the tags table has no rows, whatever the other
     * tables hold.
     */
    private boolean isVoiceTagsDbEmpty() {
        return isTableTagsEmpty();
    }

    private boolean isTableTagsEmpty() {
        String tag = "tags";
        return isTableEmpty(tag);
    }

    /**
     * Counts the rows of the named table, whose name is put into the SQL text directly and which
     * here is always "tags". Any exception leaves the result false, so a failed count is read as
     * not empty and seeding is skipped.
     */
    private boolean isTableEmpty(String tag) {
        boolean isTableEmpty = false;
        Cursor cursor;
        int count;
        String selectQuery;
        try {
            if (db == null || !db.isOpen()) {
                openDB();
            }
            selectQuery = "SELECT count(*) FROM " + tag;
            cursor = db.rawQuery(selectQuery, null);
            // count(*) always returns one row, so moveToFirst is expected to succeed.
            cursor.moveToFirst();
            count = cursor.getInt(0);
            closeCursor(cursor);
            if (count == 0)
                isTableEmpty = true;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isTableEmpty() Exception = " + e.toString());
        }
        return isTableEmpty;
    }

    /**
     * Holder for one pending tag, used to collect many tags before addVoiceTags writes them in a
     * single transaction. masterType uses the tag master-type numbers and masterID the parent
     * row's _id.
     */
    private class VoiceTagData {
        String value;
        int masterType;
        int masterID;

        VoiceTagData(String value, int masterType, int masterID) {
            this.value = value;
            this.masterType = masterType;
            this.masterID = masterID;
        }
    }

    /**
     * Seeds every table from the live model inside one transaction. Each table is filled and its
     * ids are read back before the next one, because children store their parent's _id. Any
     * exception skips setTransactionSuccessful, so the whole seed rolls back and is only logged.
     */
    private void fillDbByDefaultVoiceTags() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDbByDefaultVoiceTags() ");
        if (db == null || !db.isOpen()) {
            openDB();
        }
        try {
            db.beginTransaction();
            try {
                fillTableSystemsForAllSystems();
                systemsIDsInVoiceDbByKeys = getSystemsIDsFromDb();

                // Inserts one row per controller, then reloads the id map so that channels and
                // params can resolve their controller's _id.
                fillTableControllersByDefaultValuesForAllSystems();
                controllersIDsInVoiceDbByKeys = getControllersIdsFromVoiceDb();
                verifyControllersIds();

                fillTableControlGroupsByDefaultValuesForAllSystems();
                controlGroupsIDsInVoiceDbByKeys = getControlGroupsIdsFromVoiceDb();

                // Channels and params use the controller map just rebuilt; a controller whose key
                // is still missing there gets no channel or param rows.
                fillTableChannelsByDefaultValuesForAllSystems();
                channels = getAllChannelsDataFromDB();

                fillTableParamsByDefaultValuesForAllSystems();
                params = getAllParamsDataFromDB();

                // Commands come in four groups, none bound to one entity: common ones with master
                // type 0, type-level ones for controllers, channels and params with master types
                // 2, 4 and 5, and app commands.
                fillTableCommandsByDefaultValuesForCommonCommands();
                fillTableCommandsByDefaultValuesForAllControllersTypes();
                fillTableCommandsByDefaultValuesForAllCommandsOfApplication();
                commands = getAllCommandsDataFromDB();

                // Tags are written last, because they need every id cache and row cache filled
                // above.
                fillTableTagsByDefaultValuesForAllSystems();
                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDbByDefaultVoiceTags() db.endTransaction() Exception = " + e.toString());
                }
            }
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateNumbersOfVoiceChannels() Exception e1 = " + e1.toString());
        }
    }

    /**
     * Returns default phrases for the keys VoiceData lists as common commands; keys with no
     * resource array are left out.
     */
    private Map<String, Set<String>> getDefaultVoiceTagsForCommonCommands() {
        return getDefaultVoiceTagsForCommonCommandsByKeys(VoiceData.COMMON_COMMANDS_KEYS);
    }

    /**
     * Default phrases for the command keys that any controller type offers at controller level.
     */
    private Map<String, Set<String>> getDefaultVoiceTagsForCommonCommandsOfControllerOfAllControllersTypes() {
        return getDefaultVoiceTagsForCommonCommandsByKeys(ControllersHelper.getAllCommandsKeysOfControllerOfAllControllerTypes());
    }

    /**
     * Default phrases for the command keys that any controller type offers on its channels.
     */
    private Map<String, Set<String>> getDefaultVoiceTagsForCommonCommandsOfChannelsOfAllControllersTypes() {
        return getDefaultVoiceTagsForCommonCommandsByKeys(ControllersHelper.getAllCommandsKeysOfChannelsOfAllControllerTypes());
    }

    /**
     * Default phrases for the command keys that any controller type offers on its parameters.
     */
    private Map<String, Set<String>> getDefaultVoiceTagsForCommonCommandsOfParametersOfAllControllersTypes() {
        return getDefaultVoiceTagsForCommonCommandsByKeys(ControllersHelper.getAllCommandsKeysOfParametersOfAllControllerTypes());
    }

    /**
     * Default phrases for the application's own command keys.
     */
    private Map<String, Set<String>> getDefaultVoiceTagsForCommandsOfApp() {
        return getDefaultVoiceTagsForCommonCommandsByKeys(VoiceAppCommandsHelper.getAllCommandsKeys());
    }

    /**
     * For each key, looks up its resource id in the static map and loads the string array. Keys
     * with no mapping, with an array that fails to load, or with an empty array are left out. For
     * example, keys {OutOn, X} with X unmapped give only an OutOn entry. Most callers use only
     * keySet(), so this acts as a filter down to keys that have defaults. Duplicate phrases
     * collapse in the HashSet.
     */
    private Map<String, Set<String>> getDefaultVoiceTagsForCommonCommandsByKeys(Set<String> commonCommandsKeys) {
        Map<String, Set<String>> defaultVoiceTagsForCommonCommands = new HashMap<>();
        try {
            String[] defaultCommandVoiceTags;
            Set<String> keys = commonCommandsKeys;
            for (String curCommandKey : keys) {
                try {
                    Integer tagsLinkResource = commonCommandsDefVoiceTagsIDsInResources.get(curCommandKey);
                    if (tagsLinkResource == null)
                        continue;
                    // Resources.getStringArray throws for an unknown id; the catch turns that into
                    // an empty array, so the key is dropped.
                    defaultCommandVoiceTags = AppCore.getContext().getResources().getStringArray(tagsLinkResource);
                } catch (Exception e) {
                    defaultCommandVoiceTags = new String[0];
                    MivoLinLogWriter.getInstance().addLog(
                            TAG_LOG + "getDefaultVoiceTagsForCommonCommandsByKeys() curCommandKey = " + curCommandKey + ", Exception e = " + e.toString());
                }
                if (defaultCommandVoiceTags.length > 0) {
                    defaultVoiceTagsForCommonCommands.put(curCommandKey, new HashSet<>(Arrays.asList(defaultCommandVoiceTags)));
                }
            }
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDefaultVoiceTagsForCommonCommandsByKeys() Exception = " + e1.toString());
            // An unexpected failure outside the per-key try returns an empty map, so callers
            // insert nothing rather than a partial set.
            defaultVoiceTagsForCommonCommands = new HashMap<>();
        }
        return defaultVoiceTagsForCommonCommands;
    }

    /**
     * Makes sure every system key known to ControllersSystemsManager has a row in the systems
     * table.
     */
    private void fillTableSystemsForAllSystems() {
        ControllersSystemsManager save = ControllersSystemsManager.getInstance();
        ArrayList<String> allSystemsIdentifiers = save.getAllSystemsKeys();
        insertSystemsKeysToTable(allSystemsIdentifiers);
    }

    /**
     * Writes each key with update-then-insert. The update sets key to the value it already has, so
     * it only reveals whether the row exists; insert runs only when zero rows matched. The first
     * exception stops the remaining keys and is logged.
     */
    private void insertSystemsKeysToTable(Collection<String> allSystemsIdentifiers) {
        try {
            for (String curKey : allSystemsIdentifiers) {
                ContentValues cv = new ContentValues();
                cv.put("key", curKey);
                String selection = "key=?";
                String[] selectionArgs = new String[1];
                selectionArgs[0] = curKey;
                int updCount = db.update("systems", cv, selection, selectionArgs);
                if (updCount == 0) {
                    db.insert("systems", null, cv);
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "insertSystemsKeysToTable() Exception = " + e.toString());
        }
    }

    /**
     * Builds the key-to-_id map for all systems the manager knows; keys without a row map to -1.
     */
    private HashMap<String, Integer> getSystemsIDsFromDb() {
        ArrayList<String> allSystemsIdentifiers = ControllersSystemsManager.getInstance().getAllSystemsKeys();
        HashMap<String, Integer> systemsIDsInVoiceDbByKeys = new HashMap<>();
        for (String curKey : allSystemsIdentifiers) {
            int curID = getSystemIdFromVoiceDb(curKey);
            systemsIDsInVoiceDbByKeys.put(curKey, curID);
        }
        return systemsIDsInVoiceDbByKeys;
    }

    private int getSystemIdFromVoiceDb(String curKey) {
        return getSystemIdFromDbBySystemKey(curKey);
    }

    /**
     * Returns the _id of the first matching row, or -1 when there is none or the cursor is null
     * because the query threw.
     */
    private int getSystemIdFromDbBySystemKey(String systemKey) {
        int systemId = -1;
        Cursor cursor;
        cursor = createCursorForSystemId(systemKey);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                systemId = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        }
        return systemId;
    }


    private Cursor createCursorForSystemId(String extKey) {
        return createCursorForId(extKey, "systems");
    }

    /**
     * Shared single-column query for "_id WHERE key=?" on the given table. It returns null if the
     * query throws, and the caller must close the cursor.
     */
    private Cursor createCursorForId(String extKey, String tableName) {
        Cursor cursor = null;
        try {
            String[] columns = new String[1];
            columns[0] = "_id";
            String selection = "key=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = extKey;
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCursorForId() Exception = " + e.toString());
        }
        return cursor;
    }

    /**
     * Inserts one controller row per controller known to ControllersManager. Each controller gives
     * a single key, so the inner loop runs once.
     */
    private void fillTableControllersByDefaultValuesForAllSystems() {
        ControllersManager controllersManager = ControllersManager.getInstance();
        ArrayList<String> controllersKeys;
        Collection<Controller> allControllers = controllersManager.getAllControllers();
        for (Controller curController : allControllers) {
            controllersKeys = new ArrayList<>();
            controllersKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(curController.getIdentifier()));
            for (String curKey : controllersKeys) {
                insertControllerIntoTable(curKey);
            }
        }
    }

    /**
     * Update-then-insert on the controllers table by key; failures are logged and the row is
     * skipped.
     */
    private void insertControllerIntoTable(String curKey) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("key", curKey);
            String selection = "key=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = curKey;
            int updCount = db.update("controllers", cv, selection, selectionArgs);
            if (updCount == 0) {
                db.insert("controllers", null, cv);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "insertControllerIntoTable() Exception = " + e.toString());
        }
    }

    /**
     * Builds the controller key-to-_id map from the identifiers of all live controllers, with -1
     * for keys that have no row. Controllers that produce the same key share one entry.
     */
    private HashMap<String, Integer> getControllersIdsFromVoiceDb() {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Collection<Controller> allControllers = controllersManager.getAllControllers();
        Collection<ControllerIdentifier> identifiers = ControllersHelper.getControllersIdentifiers(allControllers);
        HashMap<String, Integer> controllersIDsInVoiceDbByKeys = new HashMap<>();
        ArrayList<String> controllersKeys;
        for (ControllerIdentifier identifier : identifiers) {
            controllersKeys = new ArrayList<>();
            controllersKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(identifier));
            for (String curKey : controllersKeys) {
                int curId = getControllerIdFromVoiceDb(curKey);
                controllersIDsInVoiceDbByKeys.put(curKey, curId);
            }
        }
        return controllersIDsInVoiceDbByKeys;
    }

    /**
     * Any key cached with a negative id gets its row inserted, and then the whole map is read
     * again once, so every key ends up with a real id. For example, {A:3, B:-1} leads to a row for
     * B and a map in which B has its new _id.
     */
    private void verifyControllersIds() {
        Set<String> keys = controllersIDsInVoiceDbByKeys.keySet();
        Integer value;
        boolean reassignmentNecessary = false;
        for (String key : keys) {
            value = controllersIDsInVoiceDbByKeys.get(key);
            if ((value != null) && (value < 0)) {
                insertControllerIntoTable(key);
                reassignmentNecessary = true;
            }
        }
        if (reassignmentNecessary) {
            controllersIDsInVoiceDbByKeys = getControllersIdsFromVoiceDb();
        }
    }

    private int getControllerIdFromVoiceDb(String curKey) {
        return getControllerIdFromDbByControllerKey(curKey);
    }

    /**
     * Returns the first matching _id or -1 and closes the cursor.
     */
    private int getControllerIdFromDbByControllerKey(String controllerKey) {
        int controllerId = -1;
        Cursor cursor = createCursorForControllerId(controllerKey);
        if (cursor.moveToFirst()) {
            controllerId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        closeCursor(cursor);
        return controllerId;
    }

    private Cursor createCursorForControllerId(String extKey) {
        return createCursorForId(extKey, "controllers");
    }

    /**
     * Makes sure each group in ControlGroupManager has a row in the groups table.
     */
    private void fillTableControlGroupsByDefaultValuesForAllSystems() {
        ControlGroupManager groupManager = ControlGroupManager.getInstance();
        Collection<ControlGroup_v2> allControlGroups = groupManager.getAllGroups();
        for (ControlGroup_v2 group : allControlGroups) {
            insertGroupIntoTable(group);
        }
    }

    /**
     * Update-then-insert by the group's key, so existing rows keep their _id and the tags attached
     * to it.
     */
    private void insertGroupIntoTable(ControlGroup_v2 group) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("key", group.getKey());
            String selection = "key=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = group.getKey();
            int updCount = db.update("groups", cv, selection, selectionArgs);
            if (updCount == 0) {
                db.insert("groups", null, cv);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "insertGroupIntoTable() Exception = " + e.toString());
        }
    }

    /**
     * Builds the group key-to-_id map for the keys ControlGroupManager lists, with -1 where no row
     * exists.
     */
    private HashMap<String, Integer> getControlGroupsIdsFromVoiceDb() {
        ControlGroupManager controlGroupManager = ControlGroupManager.getInstance();
        Collection<String> allControlGroupsKeys = controlGroupManager.getAllGroupsKeys();
        HashMap<String, Integer> controlGroupsIDsInVoiceDbByKeys = new HashMap<>();
        for (String curKey : allControlGroupsKeys) {
            int curId = getControlGroupIdFromVoiceDb(curKey);
            controlGroupsIDsInVoiceDbByKeys.put(curKey, curId);
        }
        return controlGroupsIDsInVoiceDbByKeys;
    }

    private int getControlGroupIdFromVoiceDb(String curKey) {
        return getControllerIdFromDbByControlGroupKey(curKey);
    }

    /**
     * Returns the first _id from groups matching the key, or -1 when none matches.
     */
    private int getControllerIdFromDbByControlGroupKey(String controlGroupKey) {
        int controllerId = -1;
        Cursor cursor = createCursorForControlGroupId(controlGroupKey);
        if (cursor.moveToFirst()) {
            controllerId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        return controllerId;
    }

    private Cursor createCursorForControlGroupId(String extKey) {
        return createCursorForId(extKey, "groups");
    }

    /**
     * Inserts channel rows for every controller ControllersManager holds.
     */
    private void fillTableChannelsByDefaultValuesForAllSystems() {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Collection<Controller> allControllers = controllersManager.getAllControllers();
        for (Controller curController : allControllers) {
            fillChannelsOfController(curController);
        }
    }

    /**
     * Finds the controller's _id in the cache. If the key is missing, it reloads the map once, and
     * if the key is still missing the controller is skipped. Then it writes one channel row per
     * non-null channel number. An exception is logged and ends only this controller.
     */
    private void fillChannelsOfController(Controller controller) {
        if (controller == null)
            return;

        if (controllersIDsInVoiceDbByKeys == null) {
            controllersIDsInVoiceDbByKeys = getControllersIdsFromVoiceDb();
        }
        try {
            String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controller.getIdentifier());
            Integer controllerId = controllersIDsInVoiceDbByKeys.get(controllerKey);
            if (controllerId == null) {
                controllersIDsInVoiceDbByKeys = getControllersIdsFromVoiceDb();
                controllerId = controllersIDsInVoiceDbByKeys.get(controllerKey);
                if (controllerId == null)
                    return;
            }

            ArrayList<Channel> allChannels = controller.getChannels();
            if (allChannels == null)
                return;

            for (Channel curChannel : allChannels) {
                if (curChannel == null)
                    continue;
                insertChannelIntoTable(controllerId, curChannel.getNumber());
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillChannelsOfController() Exception = " + e.toString());
        }
    }

    /**
     * Package entry that adds a controller's channels and their default tags in one transaction.
     * It does not reload VoiceData; callers must do that.
     */
    void createChannelsOfControllerAndItsTags(Controller controller) {
        try {
            if (db == null || !db.isOpen()) {
                openDB();
            }
            db.beginTransaction();
            try {
                fillChannelsOfControllerAndItsTags(controller);
                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveControllers() db.endTransaction() Exception = " + e.toString());
                }
            }
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveControllers() Exception = " + e1.toString());
        }
    }

    /**
     * Unlike fillChannelsOfController, it does not reload the id map when the key is missing; it
     * simply returns. After inserting, the channel cache is reloaded so the new channel ids exist
     * before tags are attached to them.
     */
    private void fillChannelsOfControllerAndItsTags(Controller controller) {
        String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controller.getIdentifier());
        Integer controllerId = controllersIDsInVoiceDbByKeys.get(controllerKey);

        if (controllerId == null)
            return;

        ArrayList<Channel> allChannels = controller.getChannels();
        if (allChannels == null || allChannels.size() == 0)
            return;

        for (Channel curChannel : allChannels) {
            if (curChannel == null)
                continue;
            insertChannelIntoTable(controllerId, curChannel.getNumber());
        }

        channels = getAllChannelsDataFromDB();

        fillDefaultChannelsTags(getChannelsOfController(controller.getIdentifier()));
    }

    /**
     * Update-then-insert on channels keyed by (master_id, number). There is no try here, so
     * exceptions go to the caller's handler.
     */
    private void insertChannelIntoTable(int controllerId, int channelNumber) {
        ContentValues cv = new ContentValues();
        cv.put("master_id", controllerId);
        cv.put("number", channelNumber);

        String selection = "master_id=? AND number=? ";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(controllerId);
        selectionArgs[1] = String.valueOf(channelNumber);

        int updCount = db.update("channels", cv, selection, selectionArgs);
        if (updCount == 0) {
            db.insert("channels", null, cv);
        }
    }

    /**
     * Inserts parameter rows for every controller ControllersManager holds.
     */
    private void fillTableParamsByDefaultValuesForAllSystems() {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Collection<Controller> allControllers = controllersManager.getAllControllers();
        for (Controller curController : allControllers) {
            fillParamsOfController(curController);
        }
    }

    /**
     * Resolves the controller's _id with the same one-reload fallback as channels. Then it writes
     * rows only for parameters whose numbers ControllersHelper lists as control parameters, so
     * other parameters get no voice row.
     */
    private void fillParamsOfController(Controller controller) {
        if (controller == null)
            return;

        if (controllersIDsInVoiceDbByKeys == null) {
            controllersIDsInVoiceDbByKeys = getControllersIdsFromVoiceDb();
        }
        String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controller.getIdentifier());
        Integer controllerId = controllersIDsInVoiceDbByKeys.get(controllerKey);
        if (controllerId == null) {
            controllersIDsInVoiceDbByKeys = getControllersIdsFromVoiceDb();
            controllerId = controllersIDsInVoiceDbByKeys.get(controllerKey);
            if (controllerId == null)
                return;
        }

        ArrayList<ControllersParameter> allParams = controller.getParameters();
        if (allParams == null) {
            return;
        }

        Set<Integer> numbers = ControllersHelper.getControlParametersNumbers(controller);
        Collection<ControllersParameter> controlParameters = ControllersParametersHelper.getParamsByNumbers(allParams, numbers);
        for (ControllersParameter curParam : controlParameters) {
            insertParamIntoTable(controllerId, curParam.getNumber());
        }
    }

    /**
     * Same update-then-insert as insertChannelIntoTable, but on params; the channelNumber argument
     * holds the parameter number.
     */
    private void insertParamIntoTable(int controllerId, int channelNumber) {
        ContentValues cv = new ContentValues();
        cv.put("master_id", controllerId);
        cv.put("number", channelNumber);

        String selection = "master_id=? AND number=? ";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(controllerId);
        selectionArgs[1] = String.valueOf(channelNumber);

        int updCount = db.update("params", cv, selection, selectionArgs);
        if (updCount == 0) {
            db.insert("params", null, cv);
        }
    }

    /**
     * Reads every channel row. "_id>-1" matches every row with a non-negative id. Each master_id
     * is mapped back to a controller key through the cached controller map, and rows whose
     * controller id is not in that map are dropped. Any exception returns an empty set.
     */
    private LinkedHashSet<VoiceChannel> getAllChannelsDataFromDB() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllChannelsDataFromDB() start");
        LinkedHashSet<VoiceChannel> allChannels = new LinkedHashSet<>();
        if (db == null || !db.isOpen()) {
            openDB();
        }
        Cursor cursor;

        try {
            String[] columns = new String[3];
            columns[0] = "_id";
            columns[1] = "master_id";
            columns[2] = "number";
            String selection = "_id>-1";
            String[] selectionArgs = null;
            cursor = db.query("channels", columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int id;
                int number;

                int idColIndex = cursor.getColumnIndex("_id");
                int numberColIndex = cursor.getColumnIndex("number");
                int masterIdColIndex = cursor.getColumnIndex("master_id");
                do {
                    id = cursor.getInt(idColIndex);
                    number = cursor.getInt(numberColIndex);
                    ControllerIdentifier controllerIdentifier;
                    String controllerKey = getControllerKeyById(cursor.getInt(masterIdColIndex));
                    // The identifier is parsed before the empty-key check, so the parser also
                    // receives "" for rows that are then dropped.
                    controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);
                    if(!controllerKey.equals("")) {
                        allChannels.add(new VoiceChannel(id, controllerIdentifier, number));
                    }

                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllChannelsDataFromDB() Exception e");
            return new LinkedHashSet<>();
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllChannelsDataFromDB() finish, allChannels.size = " + allChannels.size());
        return allChannels;
    }


    /**
     * Reads every parameter row the same way as channels, dropping rows whose controller id is not
     * in the cache and returning an empty set on any exception.
     */
    private LinkedHashSet<VoiceParam> getAllParamsDataFromDB() {
        LinkedHashSet<VoiceParam> allParams = new LinkedHashSet<>();
        if (db == null || !db.isOpen()) {
            openDB();
        }
        Cursor cursor;
        try {
            String[] columns = new String[3];
            columns[0] = "_id";
            columns[1] = "master_id";
            columns[2] = "number";
            String selection = "_id>-1";
            String[] selectionArgs = null;
            cursor = db.query("params", columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int id;
                int number;

                int idColIndex = cursor.getColumnIndex("_id");
                int numberColIndex = cursor.getColumnIndex("number");
                int masterIdColIndex = cursor.getColumnIndex("master_id");
                do {
                    id = cursor.getInt(idColIndex);
                    number = cursor.getInt(numberColIndex);
                    ControllerIdentifier controllerIdentifier;
                    String controllerKey = getControllerKeyById(cursor.getInt(masterIdColIndex));
                    controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);
                    if(!controllerKey.equals("")) {
                        allParams.add(new VoiceParam(id, controllerIdentifier, number));
                    }
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllParamsDataFromDB() Exception = " + e.toString());
            allParams = new LinkedHashSet<>();
        }
        return allParams;
    }

    /**
     * Reverse lookup by scanning the controller map, which takes time linear in the number of
     * controllers. It returns "" when no key has that id, which the callers use as the "drop this
     * row" signal.
     */
    private String getControllerKeyById(int masterId) {
        Set<String> keys = controllersIDsInVoiceDbByKeys.keySet();
        Integer value;
        for (String key : keys) {
            value = controllersIDsInVoiceDbByKeys.get(key);
            if ((value != null) && (value == masterId))
                return key;
        }
        return "";
    }

    /**
     * Inserts one common command row per key that has default phrases, with command type -2,
     * master type 0 and master id -1.
     */
    private void fillTableCommandsByDefaultValuesForCommonCommands() {
        Set<String> keys = getDefaultVoiceTagsForCommonCommands().keySet();
        for (String key : keys) {
            insertCommandIntoTable(key, -2, 0, -1);
        }
    }

    /**
     * Type-level commands use master id -1 and are therefore not bound to any single row: master
     * type 2 for controller commands, 4 for channel commands and 5 for parameter commands.
     */
    private void fillTableCommandsByDefaultValuesForAllControllersTypes() {
        Set<String> keys = getDefaultVoiceTagsForCommonCommandsOfControllerOfAllControllersTypes().keySet();
        for (String key : keys) {
            insertCommandIntoTable(key, -2, 2, -1);
        }
        keys = getDefaultVoiceTagsForCommonCommandsOfChannelsOfAllControllersTypes().keySet();
        for (String key : keys) {
            insertCommandIntoTable(key, -2, 4, -1);
        }
        keys = getDefaultVoiceTagsForCommonCommandsOfParametersOfAllControllersTypes().keySet();
        for (String key : keys) {
            insertCommandIntoTable(key, -2, 5, -1);
        }
    }

    /**
     * Inserts the app command rows with type -10 and master type and master id both -1, the triple
     * init checks for before calling this.
     */
    private void fillTableCommandsByDefaultValuesForAllCommandsOfApplication() {
        Set<String> keys = getDefaultVoiceTagsForCommandsOfApp().keySet();
        for (String key : keys) {
            insertCommandIntoTable(key, -10, -1, -1);
        }
    }

    /**
     * Adds a command's default phrases inside its own transaction. It only acts for common or
     * app-control commands whose key has a resource array and does nothing otherwise. Each phrase
     * is formatted here and goes through insertVoiceTag, which formats it again and ignores
     * duplicates.
     */
    public void fillDefaultCommandsTagsForCommandType(VoiceCommand command) {
        String commandKey = command.getKey();
        if ((command.getType() == VoiceData.COMMAND_TYPE_COMMON) || (command.getType() == VoiceData.COMMAND_TYPE_APP_CONTROL)) {
            Set<String> commandKeys = commonCommandsDefVoiceTagsIDsInResources.keySet();
            if (!commandKeys.contains(commandKey))
                return;
        } else
            return;

        Integer tagsLinkID = commonCommandsDefVoiceTagsIDsInResources.get(commandKey);
        if (tagsLinkID == null)
            return;
        String[] defaultCommandVoiceTags = AppCore.getContext().getResources().getStringArray(tagsLinkID);
        db.beginTransaction();
        try {
            for (String curTag : defaultCommandVoiceTags) {
                insertVoiceTag(VoiceTagFormatter.formatVoiceTag(curTag), VoiceData.MASTER_TYPE_COMMAND, command.getId());
            }
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDefaultCommandsTagsForCommandType() db.endTransaction() Exception = " + e.toString());
            }
        }
    }

    /**
     * Writes one command row in its own transaction; existing identical rows are left as they are.
     */
    public void saveCommand(String key, int type, int masterType, int masterId) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        db.beginTransaction();
        try {
            insertCommandIntoTable(key, type, masterType, masterId);
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveCommand() db.endTransaction() Exception = " + e.toString());
            }
        }
    }

    /**
     * Update-then-insert keyed on all four fields. The update writes back the same values, so it
     * only tests for the row; insert runs when none matched. Failures are logged and swallowed.
     */
    private void insertCommandIntoTable(String key, int type, int masterType, int masterId) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("command_type", type);
            cv.put("master_type", masterType);
            cv.put("master_id", masterId);

            String selection = "master_id=? AND master_type=? AND command_type=? AND key=? ";

            String[] selectionArgs = new String[4];
            selectionArgs[0] = String.valueOf(masterId);
            selectionArgs[1] = String.valueOf(masterType);
            selectionArgs[2] = String.valueOf(type);
            selectionArgs[3] = key;

            int updCount = db.update("commands", cv, selection, selectionArgs);
            if (updCount == 0) {
                db.insert("commands", null, cv);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "insertCommandIntoTable() Exception = " + e.toString());
        }
    }

    /**
     * Reads every command row into a new set in table order, or returns an empty set on any
     * exception.
     */
    private LinkedHashSet<VoiceCommand> getAllCommandsDataFromDB() {
        LinkedHashSet<VoiceCommand> allCommands = new LinkedHashSet<>();
        if (db == null || !db.isOpen()) {
            openDB();
        }
        Cursor cursor;
        try {
            String[] columns = new String[5];
            columns[0] = "_id";
            columns[1] = "key";
            columns[2] = "command_type";
            columns[3] = "master_type";
            columns[4] = "master_id";
            String selection = "_id>-1";

            String[] selectionArgs = null;
            cursor = db.query("commands", columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int id;
                String key;
                int type;
                int masterType;
                int masterId;

                int idColIndex = cursor.getColumnIndex("_id");
                int keyColIndex = cursor.getColumnIndex("key");
                int typeColIndex = cursor.getColumnIndex("command_type");
                int masterTypeColIndex = cursor.getColumnIndex("master_type");
                int masterIdColIndex = cursor.getColumnIndex("master_id");
                do {

                    id = cursor.getInt(idColIndex);
                    key = cursor.getString(keyColIndex);
                    type = cursor.getInt(typeColIndex);
                    masterType = cursor.getInt(masterTypeColIndex);
                    masterId = cursor.getInt(masterIdColIndex);

                    allCommands.add(new VoiceCommand(id, key, type, masterType, masterId));

                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllCommandsDataFromDB() Exception = " + e.toString());
            allCommands = new LinkedHashSet<>();
        }
        return allCommands;
    }

    /**
     * Writes default tags for all cached entities. It reads the caches, so they must have been
     * reloaded after the matching tables were filled.
     */
    private void fillTableTagsByDefaultValuesForAllSystems() {
        fillDefaultSystemsTags(systemsIDsInVoiceDbByKeys.keySet());
        fillDefaultControllersTags(controllersIDsInVoiceDbByKeys.keySet());
        fillDefaultControlGroupsTags(controlGroupsIDsInVoiceDbByKeys.keySet());
        fillDefaultChannelsTags(channels);
        fillDefaultParamsTags(params);
        fillDefaultCommandsTags(commands);
    }

    /**
     * Uses each live system's name as its first tag; systems missing from the manager or from the
     * id map are skipped.
     */
    private void fillDefaultSystemsTags(Set<String> systemsIds) {
        try {
            for (String curSystemKey : systemsIds) {
                ControllersSystem_v2 curSystem = ControllersSystemsManager.getInstance().getSystemByKey(curSystemKey);
                if (curSystem != null) {
                    Integer systemId = systemsIDsInVoiceDbByKeys.get(curSystemKey);
                    if (systemId == null)
                        continue;
                    insertVoiceTag(curSystem.getName(), VoiceData.MASTER_TYPE_SYSTEM, systemId);
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDefaultSystemsTags() Exception = " + e.toString());
        }
    }

    /**
     * Parses each key back into an identifier and uses the live controller's alias as its tag.
     * Controllers that are no longer live are logged and skipped.
     */
    private void fillDefaultControllersTags(Set<String> controllersIds) {
        try {
            for (String cController : controllersIds) {

                ControllerIdentifier curControllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(cController);
                Controller curController = ControllersManager.getInstance().getControllerByIdentifier(curControllerIdentifier);
                if (curController == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDefaultControllersTags() CONTINUE, curController == NULL, controllerIdentifier = " + curControllerIdentifier);
                    continue;
                }
                Integer controllerId = controllersIDsInVoiceDbByKeys.get(cController);
                if (controllerId != null) {
                    insertVoiceTag(curController.getAlias(), VoiceData.MASTER_TYPE_CONTROLLER, controllerId);
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDefaultControllersTags() Exception = " + e.toString());
        }
    }

    /**
     * Uses each live group's name as its tag when both the group and its cached id are found.
     */
    private void fillDefaultControlGroupsTags(Set<String> controlGroupsIds) {
        try {
            for (String cControlGroup : controlGroupsIds) {
                ControlGroup_v2 curControlGroup = ControlGroupManager.getInstance().getGroupByKey(cControlGroup);
                if (curControlGroup != null) {
                    Integer controlGroupId = controlGroupsIDsInVoiceDbByKeys.get(cControlGroup);
                    if (controlGroupId != null) {
                        insertVoiceTag(curControlGroup.getName(), VoiceData.MASTER_TYPE_CONTROL_GROUP, controlGroupId);
                    }
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDefaultControlGroupsTags() Exception = " + e.toString());
        }
    }

    /**
     * Looks up the live controller and the channel with the same number, and tags the channel row
     * with that channel's name. A missing controller or channel is logged and skipped. Channel
     * tags also get derived variants in insertVoiceTag.
     */
    private void fillDefaultChannelsTags(Set<VoiceChannel> voiceChannels) {
        for (VoiceChannel curChannel : voiceChannels) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(curChannel.getControllerIdentifier());
            if (controller == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDefaultChannelsTags() CONTINUE, controller == NULL, mac = " + curChannel.getControllerMac());
                continue;
            }
            Channel realChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), curChannel.getNumber());
            if (realChannel != null) {
                insertVoiceTag(realChannel.getName(), VoiceData.MASTER_TYPE_CHANNEL, curChannel.getId());
                continue;
            }
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDefaultChannelsTags() channel == NULL, number = " + curChannel.getNumber());
        }
    }

    /**
     * Tags each parameter row with the live parameter's title; parameters whose controller or
     * number is no longer found are skipped without a log.
     */
    private void fillDefaultParamsTags(Set<VoiceParam> voiceParams) {
        for (VoiceParam curParam : voiceParams) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(curParam.getControllerIdentifier());
            if (controller == null) {
                continue;
            }
            ControllersParameter realParameter = ControllersParametersHelper.getParamByNumber(curParam.getNumber(), controller.getParameters());
            if (realParameter != null) {
                insertVoiceTag(realParameter.getTitle(), VoiceData.MASTER_TYPE_PARAM, curParam.getId());
            }
        }
    }

    /**
     * Same filter as fillDefaultCommandsTagsForCommandType, applied to a whole set: only common or
     * app-control commands whose key has a resource array receive that array's phrases.
     */
    private void fillDefaultCommandsTags(Set<VoiceCommand> commands) {
        for (VoiceCommand curCommand : commands) {
            String commandKey = curCommand.getKey();
            if ((curCommand.getType() == VoiceData.COMMAND_TYPE_COMMON) || (curCommand.getType() == VoiceData.COMMAND_TYPE_APP_CONTROL)) {
                Set<String> commandKeys = commonCommandsDefVoiceTagsIDsInResources.keySet();
                if (!commandKeys.contains(commandKey))
                    continue;
            } else
                continue;

            Integer tagsLinkID = commonCommandsDefVoiceTagsIDsInResources.get(commandKey);
            if (tagsLinkID == null)
                continue;
            String[] defaultCommandVoiceTags = AppCore.getContext().getResources().getStringArray(tagsLinkID);
            for (String curTag : defaultCommandVoiceTags) {
                insertVoiceTag(VoiceTagFormatter.formatVoiceTag(curTag), VoiceData.MASTER_TYPE_COMMAND, curCommand.getId());
            }
        }
    }

    /**
     * Like fillDefaultCommandsTags but limited to app-control commands, so that init can add app
     * tags without adding common ones again.
     */
    private void fillDefaultAppCommandsTags(Set<VoiceCommand> commands) {
        for (VoiceCommand curCommand : commands) {
            String commandKey = curCommand.getKey();
            if (curCommand.getType() == VoiceData.COMMAND_TYPE_APP_CONTROL) {
                Set<String> commandKeys = commonCommandsDefVoiceTagsIDsInResources.keySet();
                if (!commandKeys.contains(commandKey))
                    continue;
            } else
                continue;

            Integer tagsLinkID = commonCommandsDefVoiceTagsIDsInResources.get(commandKey);
            if (tagsLinkID == null)
                continue;
            String[] defaultCommandVoiceTags = AppCore.getContext().getResources().getStringArray(tagsLinkID);
            for (String curTag : defaultCommandVoiceTags) {
                insertVoiceTag(VoiceTagFormatter.formatVoiceTag(curTag), VoiceData.MASTER_TYPE_COMMAND, curCommand.getId());
            }
        }
    }

    // master types of tags: 1 system, 2 controller, 3 control group, 4 channel, 5 param, 6 command, 7 channels group
    private void insertVoiceTag(String value, int masterType, int masterId) {
        // Null values are skipped. The value is formatted, and a result that is empty once spaces
        // are removed, for example "  ", is dropped.
        if (value == null) {
            return;
        }
        String preparedValue = VoiceTagFormatter.formatVoiceTag(value);
        if (preparedValue.replace(" ", "").equals(""))
            return;

        ContentValues cv = new ContentValues();
        cv.put("value", preparedValue);
        cv.put("master_type", masterType);
        cv.put("master_id", masterId);

        // Update-then-insert keyed on (master_id, master_type, value), so the same phrase on the
        // same entity is stored once.
        String selection = "master_id=? AND master_type=? AND value=? ";

        String[] selectionArgs = new String[3];
        selectionArgs[0] = String.valueOf(masterId);
        selectionArgs[1] = String.valueOf(masterType);
        selectionArgs[2] = preparedValue;


        try {
            int updCount = db.update("tags", cv, selection, selectionArgs);
            if (updCount == 0) {
                db.insert("tags", null, cv);
            }
            // Derived tags go through insertVoiceTag again, so each one is also formatted,
            // deduplicated and asked for its own derived tags.
            insertDerivativeTags(preparedValue, masterType, masterId);
        } catch (IllegalStateException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "insertVoiceTag() IllegalStateException = " + e.toString());
        }
    }

    /**
     * Only channel tags get derived variants from VoiceAssistant; other master types store just
     * the phrase given.
     */
    private void insertDerivativeTags(String tag, int masterType, int masterId) {
        if (masterType == VoiceData.MASTER_TYPE_CHANNEL) {
            for (String curTag : VoiceAssistant.getDerivativeTags(tag)) {
                insertVoiceTag(curTag, masterType, masterId);
            }
        }
    }

    /**
     * Stores the tag exactly as given, without the formatting and derived tags that insertVoiceTag
     * applies. The check and the insert share one transaction. VoiceData is not reloaded here.
     */
    void saveVoiceTag(VoiceTag voiceTagInfo) {
        ContentValues newRowValues = createContentValuesForVoiceTag(voiceTagInfo);

        if (db == null || !db.isOpen()) {
            openDB();
        }
        try {
            db.beginTransaction();
            try {
                if (isThisObjectAbsentInDb(voiceTagInfo)) {
                    addNewObjectAndItsVoiceTagToDB(newRowValues);
                }
                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveVoiceTag() db.endTransaction() Exception = " + e.toString());
                }
            }
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveVoiceTag() Exception e1 = " + e1.toString());
        }
    }

    /**
     * Maps a VoiceTag onto the three tag columns; _id is left for the database to assign.
     */
    private ContentValues createContentValuesForVoiceTag(VoiceTag voiceTagInfo) {
        ContentValues newRowValues = new ContentValues();
        newRowValues.put("master_type", voiceTagInfo.getMasterType());
        newRowValues.put("master_id", voiceTagInfo.getMasterID());
        newRowValues.put("value", voiceTagInfo.getValue());
        return newRowValues;
    }

    /**
     * True when no tag row matches all three fields exactly; the cursor is closed before
     * returning.
     */
    private boolean isThisObjectAbsentInDb(VoiceTag voiceTagInfo) {
        String masterTypeValue = String.valueOf(voiceTagInfo.getMasterType());
        String masterIDValue = String.valueOf(voiceTagInfo.getMasterID());
        String tagValue = voiceTagInfo.getValue();

        String columns[] = new String[1];
        columns[0] = "_id";

        String selection = "master_type=? AND master_id=? AND value=?";

        String[] selectionArgs = new String[3];
        selectionArgs[0] = masterTypeValue;
        selectionArgs[1] = masterIDValue;
        selectionArgs[2] = tagValue;


        Cursor cursor = db.query("tags", columns, selection, selectionArgs, null, null, null);

        boolean noObjectsInDb = !cursor.moveToFirst();
        closeCursor(cursor);
        return noObjectsInDb;
    }

    /**
     * Plain insert with no duplicate check; saveVoiceTag calls isThisObjectAbsentInDb first.
     */
    private void addNewObjectAndItsVoiceTagToDB(ContentValues newRowValues) {
        db.insert("tags", null, newRowValues);
    }

    /**
     * Deletes the tag rows that match type, id and value exactly; the value is not formatted, so
     * it must match the stored text. Deleting zero rows is not an error. VoiceData is not
     * reloaded.
     */
    void removeTag(VoiceTag curVoiceTagInfo) {
        String masterTypeValue = String.valueOf(curVoiceTagInfo.getMasterType());
        String masterIDValue = String.valueOf(curVoiceTagInfo.getMasterID());
        String tagValue = curVoiceTagInfo.getValue();

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeTag() value = " + tagValue +
                ", masterType = " + masterTypeValue + ", masterID = " + masterIDValue);

        String selection = "master_type=? AND master_id=? AND value=?";

        String[] selectionArgs = new String[3];
        selectionArgs[0] = masterTypeValue;
        selectionArgs[1] = masterIDValue;
        selectionArgs[2] = tagValue;

        if (db == null || !db.isOpen()) {
            openDB();
        }
        db.beginTransaction();
        try {
            db.delete("tags", selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeTag() db.endTransaction() Exception = " + e.toString());
            }
        }
    }

    /**
     * Reads every systems row straight from the database on each call; the result is not stored in
     * the id cache.
     */
    public LinkedHashSet<VoiceSystem> getSystems() {
        LinkedHashSet<VoiceSystem> allSystems = new LinkedHashSet<>();
        if (db == null || !db.isOpen()) {
            openDB();
        }
        Cursor cursor;
        try {
            String[] columns = new String[2];
            columns[0] = "_id";
            columns[1] = "key";
            String selection = "_id>-1";

            String[] selectionArgs = null;
            cursor = db.query("systems", columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int id;
                String key;

                int idColIndex = cursor.getColumnIndex("_id");
                int keyColIndex = cursor.getColumnIndex("key");
                do {
                    id = cursor.getInt(idColIndex);
                    key = cursor.getString(keyColIndex);
                    allSystems.add(new VoiceSystem(id, key));
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystems() Exception = " + e.toString());
            allSystems = new LinkedHashSet<>();
        }
        return allSystems;
    }


    /**
     * Reads every controller row, parsing each stored key back into an identifier for the
     * VoiceController.
     */
    public LinkedHashSet<VoiceController> getControllers() {
        LinkedHashSet<VoiceController> allControllers = new LinkedHashSet<>();
        if (db == null || !db.isOpen()) {
            openDB();
        }
        Cursor cursor;
        try {
            String[] columns = new String[2];
            columns[0] = "_id";
            columns[1] = "key";
            String selection = "_id>-1";

            String[] selectionArgs = null;
            cursor = db.query("controllers", columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int id;
                String key;

                int idColIndex = cursor.getColumnIndex("_id");
                int keyColIndex = cursor.getColumnIndex("key");
                do {
                    id = cursor.getInt(idColIndex);
                    key = cursor.getString(keyColIndex);
                    ControllerIdentifier controllerIdentifier;
                    controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(key);
                    allControllers.add(new VoiceController(id, controllerIdentifier, key));
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllers() Exception = " + e.toString());
            allControllers = new LinkedHashSet<>();
        }
        return allControllers;
    }

    /**
     * Reads every control group row as (_id, key) pairs.
     */
    LinkedHashSet<VoiceControlGroup> getControlGroups() {
        LinkedHashSet<VoiceControlGroup> allControlGroups = new LinkedHashSet<>();
        if (db == null || !db.isOpen()) {
            openDB();
        }
        Cursor cursor;
        try {
            String[] columns = new String[2];
            columns[0] = "_id";
            columns[1] = "key";
            String selection = "_id>-1";

            String[] selectionArgs = null;
            cursor = db.query("groups", columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int id;
                String key;

                int idColIndex = cursor.getColumnIndex("_id");
                int keyColIndex = cursor.getColumnIndex("key");
                do {
                    id = cursor.getInt(idColIndex);
                    key = cursor.getString(keyColIndex);
                    allControlGroups.add(new VoiceControlGroup(id, key));
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControlGroups() Exception = " + e.toString());
            allControlGroups = new LinkedHashSet<>();
        }
        return allControlGroups;
    }

    /**
     * Reads every channels group row as (_id, key) pairs; this table is filled only by
     * addChannelsGroup and addData.
     */
    LinkedHashSet<VoiceChannelsGroup> getChannelsGroups() {
        LinkedHashSet<VoiceChannelsGroup> allChannelsGroups = new LinkedHashSet<>();
        if (db == null || !db.isOpen()) {
            openDB();
        }
        Cursor cursor;
        try {
            String[] columns = new String[2];
            columns[0] = "_id";
            columns[1] = "key";
            String selection = "_id>-1";

            String[] selectionArgs = null;
            cursor = db.query("channels_groups", columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int id;
                String key;

                int idColIndex = cursor.getColumnIndex("_id");
                int keyColIndex = cursor.getColumnIndex("key");
                do {
                    id = cursor.getInt(idColIndex);
                    key = cursor.getString(keyColIndex);
                    allChannelsGroups.add(new VoiceChannelsGroup(id, key));
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsGroups() Exception = " + e.toString());
            allChannelsGroups = new LinkedHashSet<>();
        }
        return allChannelsGroups;
    }

    /**
     * Returns a fresh read of the channel table; the cached field is not replaced.
     */
    public LinkedHashSet<VoiceChannel> getChannels() {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        return getAllChannelsDataFromDB();
    }

    /**
     * Returns a fresh read of the params table; the cached field is not replaced.
     */
    public LinkedHashSet<VoiceParam> getParams() {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        return getAllParamsDataFromDB();
    }

    /**
     * Returns a fresh read of the commands table; the cached field is not replaced.
     */
    public LinkedHashSet<VoiceCommand> getCommands() {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        return getAllCommandsDataFromDB();
    }

    /**
     * Finds one command by all four identifying fields; it returns null when the row is absent.
     */
    VoiceCommand getCommand(String key, int type, int masterType, int masterId) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        return getCommandDataFromDB(key, type, masterType, masterId);
    }

    /**
     * Builds the command from the arguments and fills in the _id of the first matching row; with
     * no match, the result is null.
     */
    private VoiceCommand getCommandDataFromDB(String key, int type, int masterType, int masterId) {
        VoiceCommand command = new VoiceCommand(key, type, masterType, masterId);
        String[] columns = new String[1];
        columns[0] = "_id";
        String selection = "key=? AND command_type=? AND master_type=? AND master_id=?";
        String[] selectionArgs = new String[4];
        selectionArgs[0] = key;
        selectionArgs[1] = String.valueOf(type);
        selectionArgs[2] = String.valueOf(masterType);
        selectionArgs[3] = String.valueOf(masterId);
        Cursor cursor = db.query("commands", columns, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            int idColIndex = cursor.getColumnIndex("_id");
            command.setId(cursor.getInt(idColIndex));
        } else {
            command = null;
        }
        closeCursor(cursor);
        return command;
    }

    LinkedHashSet<VoiceTag> getTags() {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        return getAllTagsDataFromDB();
    }

    /**
     * Reads all tag rows. An OutOfMemoryError while building one tag drops that tag and keeps
     * reading. An exception while reading or creating the query returns an empty set, not a
     * partial one.
     */
    private LinkedHashSet<VoiceTag> getAllTagsDataFromDB() {
        try {
            LinkedHashSet<VoiceTag> allTags = new LinkedHashSet<>();
            String[] columns = new String[3];
            columns[0] = "master_type";
            columns[1] = "master_id";
            columns[2] = "value";
            String selection = "_id>-1";

            String[] selectionArgs = null;
            Cursor cursor = db.query("tags", columns, selection, selectionArgs, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    int masterType;
                    int masterId;
                    String value;

                    int masterTypeColIndex = cursor.getColumnIndex("master_type");
                    int masterIdColIndex = cursor.getColumnIndex("master_id");
                    int valueColIndex = cursor.getColumnIndex("value");
                    do {
                        value = cursor.getString(valueColIndex);
                        masterType = cursor.getInt(masterTypeColIndex);
                        masterId = cursor.getInt(masterIdColIndex);
                        try {
                            allTags.add(new VoiceTag(value, masterType, masterId));
                        } catch(OutOfMemoryError err){
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllTagsDataFromDB() OutOfMemoryError()");
                        }

                    } while (cursor.moveToNext());
                }
                closeCursor(cursor);
            } catch (Exception e2) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllTagsDataFromDB() Exception = " + e2.toString());
                return new LinkedHashSet<>();
            }
            return allTags;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllTagsDataFromDB() Exception = " + e.toString());
            return new LinkedHashSet<>();
        }
    }

    /**
     * Writes the command's row in its own transaction; an existing identical row is left
     * unchanged.
     */
    void addNewVoiceCommand(VoiceCommand curVoiceCommand) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        db.beginTransaction();
        try {
            insertCommandIntoTable(curVoiceCommand.getKey(), curVoiceCommand.getType(), curVoiceCommand.getMasterType(), curVoiceCommand.getMasterID());
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewVoiceCommand() db.endTransaction() Exception = " + e.toString());
            }
        }
    }

    /**
     * Each key is first resolved through VoiceData's cache. Keys it does not know are skipped
     * entirely, and their systems rows stay. Known systems lose their tags (master type 1) and
     * then their row, all in one transaction. After that VoiceData's systems and unique tags are
     * reloaded.
     */
    public void removeSystems(Collection<String> allCurSystemsKeys) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        try {
            db.beginTransaction();
            try {
                for (String curSystemKey : allCurSystemsKeys) {
                    VoiceSystem voiceSystem = VoiceData.getSystemByKey(curSystemKey);
                    if (voiceSystem == null)
                        continue;
                    String selection = "key=?";
                    String[] selectionArgs = new String[1];
                    selectionArgs[0] = curSystemKey;

                    removeTagsOfEntityFromDB(1, voiceSystem.getId());
                    db.delete("systems", selection, selectionArgs);
                }
                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeSystems() db.endTransaction() Exception = " + e.toString());
                }
            }
            VoiceData.updateSystems();
            VoiceData.updateUniqueVoiceTags();
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeSystems() Exception e1 = " + e1.toString());
        }

    }

    /**
     * Unlike removeSystems, the systems row is deleted even when VoiceData does not know the key;
     * tags are removed only when the id was found.
     */
    public void removeSystem(String systemKey) {
        VoiceSystem voiceSystem = VoiceData.getSystemByKey(systemKey);
        if (db == null || !db.isOpen()) {
            openDB();
        }
        String selection = "key=?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = systemKey;
        try {
            db.beginTransaction();
            try {
                if (voiceSystem != null) {
                    removeTagsOfEntityFromDB(1, voiceSystem.getId());
                }
                db.delete("systems", selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeSystem() db.endTransaction() Exception = " + e.toString());
                }
            }
            VoiceData.updateSystems();
            VoiceData.updateUniqueVoiceTags();
        } catch (Exception e2) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeSystem() Exception e1 = " + e2.toString());
        }
    }

    /**
     * Controller ids come from VoiceData before anything is deleted. Tags go first, then command,
     * channel and param rows, then controller rows. Most steps look the controller up in
     * ControllersManager and return early when it is gone, so the controllers must still be live
     * there. Channel and param rows are removed by controller id regardless. If ending the
     * transaction throws, the method returns before reloading VoiceData.
     */
    public void removeControllersAndItsChildrenEntitiesFromDb(Collection<ControllerIdentifier> controllers) {
        Collection<Integer> controllersIds = VoiceData.getControllersIdsByIdentifiers(controllers);
        if (db == null || !db.isOpen()) {
            openDB();
        }
        try {
            db.beginTransaction();
            try {

                removeTagsOfIndividualControllersChannelsCommands(controllers);
                removeTagsOfIndividualControllersParamsCommands(controllers);
                removeTagsOfIndividualControllersCommands(controllers);
                removeTagsOfControllersChannels(controllers);
                removeTagsOfControllersParams(controllers);
                removeTagsOfControllers(controllersIds);

                removeIndividualCommandsOfControllersChannels(controllers);
                removeIndividualCommandsOfControllersParams(controllers);
                removeIndividualCommandsOfControllers(controllers);
                removeChannelsAndParamsOfControllers(controllersIds);
                removeControllers(controllers);

                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(
                            TAG_LOG + "removeControllersAndItsChildrenEntitiesFromDb() db.endTransaction() Exception = " + e.toString());
                    return;
                }
            }
            // VoiceData reloads every cache that referred to the removed rows, ending with the
            // unique phrase set and the app command tags.
            VoiceData.updateTags();
            VoiceData.updateCommands();
            VoiceData.updateChannels();
            VoiceData.updateParams();
            VoiceData.updateControllers();
            VoiceData.updateUniqueVoiceTags();

            VoiceData.updateVoiceTagsOfCommandsOfApp();
            VoiceData.updateVoiceTagsOfCommandsOfApp();
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeControllersAndItsChildrenEntitiesFromDb() Exception e1 = " + e1.toString());
        }

    }

    /**
     * Deletes tags of master type 7 for each id given.
     */
    private void removeTagsOfChannelsGroups(Collection<Integer> controlGroups) {
        for (Integer id : controlGroups) {
            removeTagsOfEntityFromDB(7, id);
        }
    }

    /**
     * Deletes controller tags (master type 2) for each controller id.
     */
    private void removeTagsOfControllers(Collection<Integer> controllersIds) {
        for (int curId : controllersIds) {
            removeTagsOfEntityFromDB(2, curId);
        }
    }

    /**
     * Removes channel tags for each controller in turn.
     */
    private void removeTagsOfControllersChannels(Collection<ControllerIdentifier> controllers) {
        for (ControllerIdentifier controllerIdentifier : controllers) {
            removeTagsOfControllerChannels(controllerIdentifier);
        }
    }

    /**
     * Only channels that the live controller still lists, and that VoiceData maps to a row, lose
     * their tags (master type 4). A controller missing from ControllersManager is skipped.
     */
    private void removeTagsOfControllerChannels(ControllerIdentifier controllerIdentifier) {
        Controller controllerToRemove = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controllerToRemove == null)
            return;
        ArrayList<Channel> channels = controllerToRemove.getChannels();
        for (Channel curChannel : channels) {
            VoiceChannel voiceChannel = VoiceData.getChannelByNumber(controllerIdentifier, curChannel.getNumber());
            if (voiceChannel == null)
                continue;
            removeTagsOfEntityFromDB(4, voiceChannel.getId());
        }
    }

    /**
     * Removes parameter tags for each controller in turn.
     */
    private void removeTagsOfControllersParams(Collection<ControllerIdentifier> controllers) {
        for (ControllerIdentifier controller : controllers) {
            removeTagsOfControllerParams(controller);
        }
    }

    /**
     * Removes tags (master type 5) for each live parameter that VoiceData maps to a row.
     */
    private void removeTagsOfControllerParams(ControllerIdentifier controllerIdentifier) {
        Controller controllerToRemove = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controllerToRemove == null)
            return;
        ArrayList<ControllersParameter> params = controllerToRemove.getParameters();
        for (ControllersParameter curParam : params) {
            VoiceParam voiceParam = VoiceData.getParamByNumber(controllerIdentifier, curParam.getNumber());
            if (voiceParam == null)
                continue;
            removeTagsOfEntityFromDB(5, voiceParam.getId());
        }
    }

    /**
     * Removes tags of channel-level commands for each controller in turn.
     */
    private void removeTagsOfIndividualControllersChannelsCommands(Collection<ControllerIdentifier> controllers) {
        for (ControllerIdentifier identifier : controllers) {
            removeTagsOfIndividualControllerChannelsCommands(identifier);
        }
    }

    /**
     * For each live channel with a voice row, asks VoiceData for its individual commands by
     * channel number, with an empty key and -1 for the parameter number, and deletes those
     * commands' tags (master type 6).
     */
    private void removeTagsOfIndividualControllerChannelsCommands(ControllerIdentifier controllerIdentifier) {
        Controller controllerToRemove = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controllerToRemove == null)
            return;
        ArrayList<Channel> channels = controllerToRemove.getChannels();
        for (Channel curChannel : channels) {
            VoiceChannel voiceChannel = VoiceData.getChannelByNumber(controllerIdentifier, curChannel.getNumber());
            if (voiceChannel == null)
                continue;
            Collection<VoiceCommand> channelIndividualCommands = VoiceData.getAllIndividualCommands(controllerIdentifier, "", curChannel.getNumber(), -1);
            for (VoiceCommand command : channelIndividualCommands) {
                removeTagsOfEntityFromDB(6, command.getId());
            }
        }
    }

    /**
     * Removes tags of parameter-level commands for each controller in turn.
     */
    private void removeTagsOfIndividualControllersParamsCommands(Collection<ControllerIdentifier> controllers) {
        for (ControllerIdentifier identifier : controllers) {
            removeTagsOfIndividualControllerParamsCommands(identifier);
        }
    }

    /**
     * Same as the channel version but by parameter number. The loop ends at the first parameter
     * with a negative number, so parameters after it in the list are not visited.
     */
    private void removeTagsOfIndividualControllerParamsCommands(ControllerIdentifier controllerIdentifier) {
        Controller controllerToRemove = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controllerToRemove == null)
            return;
        ArrayList<ControllersParameter> parameters = controllerToRemove.getParameters();
        for (ControllersParameter curParam : parameters) {
            if (curParam.getNumber() < 0)
                return;
            VoiceParam voiceParam = VoiceData.getParamByNumber(controllerIdentifier, curParam.getNumber());
            if (voiceParam == null)
                continue;
            Collection<VoiceCommand> curParamIndividualCommands = VoiceData.getAllIndividualCommands(controllerIdentifier, "", -1, curParam.getNumber());
            for (VoiceCommand voiceCommand : curParamIndividualCommands) {
                removeTagsOfEntityFromDB(6, voiceCommand.getId());
            }
        }
    }

    /**
     * Removes tags of controller-level commands for each controller in turn.
     */
    private void removeTagsOfIndividualControllersCommands(Collection<ControllerIdentifier> controllers) {
        for (ControllerIdentifier identifier : controllers) {
            removeTagsOfIndividualControllerCommands(identifier);
        }
    }

    /**
     * Asks VoiceData for the controller's individual commands with an empty key and -1 for both
     * channel and parameter numbers, and deletes their tags.
     */
    private void removeTagsOfIndividualControllerCommands(ControllerIdentifier controllerIdentifier) {
        Collection<VoiceCommand> individualCommands;
        individualCommands = VoiceData.getAllIndividualCommands(controllerIdentifier, "", -1, -1);
        for (VoiceCommand voiceCommand : individualCommands) {
            removeTagsOfEntityFromDB(6, voiceCommand.getId());
        }
    }

    /**
     * Deletes all tags of one entity by master type and id. It opens no transaction itself; the
     * calling methods provide one.
     */
    private void removeTagsOfEntityFromDB(int entityType, int associatedEntityID) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        String selection;
        String[] selectionArgs;
        selection = "master_type=? AND master_id=?";

        selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(entityType);
        selectionArgs[1] = String.valueOf(associatedEntityID);

        db.delete("tags", selection, selectionArgs);

    }

    /**
     * Deletes channel-level individual command rows for each controller in turn.
     */
    private void removeIndividualCommandsOfControllersChannels(Collection<ControllerIdentifier> controllers) {
        for (ControllerIdentifier identifier : controllers) {
            removeIndividualCommandsOfControllerChannels(identifier);
        }
    }

    /**
     * Mirrors removeTagsOfIndividualControllerChannelsCommands but deletes the command rows, so it
     * must run after the tags, which are found through the same VoiceData lookups.
     */
    private void removeIndividualCommandsOfControllerChannels(ControllerIdentifier controllerIdentifier) {
        Controller controllerToRemove = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controllerToRemove == null)
            return;
        ArrayList<Channel> channels = controllerToRemove.getChannels();
        for (Channel curChannel : channels) {
            VoiceChannel voiceChannel = VoiceData.getChannelByNumber(controllerIdentifier, curChannel.getNumber());
            if (voiceChannel == null)
                continue;
            Collection<VoiceCommand> channelIndividualCommands = VoiceData.getAllIndividualCommands(controllerIdentifier, "", curChannel.getNumber(), -1);
            for (VoiceCommand command : channelIndividualCommands) {
                removeCommandFromDB(command.getId());
            }
        }
    }

    /**
     * Deletes parameter-level individual command rows for each controller in turn.
     */
    private void removeIndividualCommandsOfControllersParams(Collection<ControllerIdentifier> controllers) {
        for (ControllerIdentifier identifier : controllers) {
            removeIndividualCommandsOfControllerParams(identifier);
        }
    }

    /**
     * Mirrors the tag removal for parameter commands, including stopping at the first parameter
     * with a negative number.
     */
    private void removeIndividualCommandsOfControllerParams(ControllerIdentifier controllerIdentifier) {
        Controller controllerToRemove = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controllerToRemove == null)
            return;
        ArrayList<ControllersParameter> params = controllerToRemove.getParameters();
        for (ControllersParameter curParam : params) {
            if (curParam.getNumber() < 0)
                return;
            VoiceParam voiceParam = VoiceData.getParamByNumber(controllerIdentifier, curParam.getNumber());
            if (voiceParam == null)
                continue;
            Collection<VoiceCommand> curParamIndividualCommands = VoiceData.getAllIndividualCommands(controllerIdentifier, "", -1, curParam.getNumber());
            for (VoiceCommand voiceCommand : curParamIndividualCommands) {
                removeCommandFromDB(voiceCommand.getId());
            }
        }
    }

    /**
     * Deletes controller-level individual command rows for each controller in turn.
     */
    private void removeIndividualCommandsOfControllers(Collection<ControllerIdentifier> controllers) {
        for (ControllerIdentifier identifier : controllers) {
            removeIndividualCommandsOfController(identifier);
        }
    }

    /**
     * Deletes the rows of the commands VoiceData lists for the controller itself.
     */
    private void removeIndividualCommandsOfController(ControllerIdentifier controllerIdentifier) {
        Collection<VoiceCommand> individualCommands;
        individualCommands = VoiceData.getAllIndividualCommands(controllerIdentifier, "", -1, -1);
        for (VoiceCommand voiceCommand : individualCommands) {
            removeCommandFromDB(voiceCommand.getId());
        }
    }

    /**
     * Deletes a command row by _id only; its tags must be removed beforehand.
     */
    private void removeCommandFromDB(int id) {
        String selection;
        String[] selectionArgs;

        selection = "_id=?";
        selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(id);
        db.delete("commands", selection, selectionArgs);
    }

    /**
     * Deletes channel and parameter rows for each controller id.
     */
    private void removeChannelsAndParamsOfControllers(Collection<Integer> controllersIds) {
        for (Integer controllerId : controllersIds) {
            removeChannelsAndParamsOfController(controllerId);
        }
    }

    /**
     * Both tables store the controller's _id in master_id, so one selection serves both deletes.
     */
    private void removeChannelsAndParamsOfController(int controllerId) {
        String selection;
        String[] selectionArgs;

        selection = "master_id=?";
        selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(controllerId);
        db.delete("channels", selection, selectionArgs);
        db.delete("params", selection, selectionArgs);
    }

    /**
     * Deletes each controller row by the key built from its identifier, the same key used when the
     * row was inserted.
     */
    private void removeControllers(Collection<ControllerIdentifier> controllers) {
        for (ControllerIdentifier controller : controllers) {
            String selection;
            String[] selectionArgs;
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controller);
            selection = "key=?";
            selectionArgs = new String[1];
            selectionArgs[0] = key;
            db.delete("controllers", selection, selectionArgs);
        }
    }

    /**
     * Rewrites the key of one controller row in place, keeping its _id, so its channels, params
     * and tags stay attached. The local id map is not rebuilt; VoiceData's controllers and unique
     * phrases are.
     */
    public void updateControllerKey(int controllerId, String newKey) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        ContentValues cv = new ContentValues();
        cv.put("key", newKey);
        String selection = "_id=?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(controllerId);
        try {
            db.beginTransaction();
            try {
                db.update("controllers", cv, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateControllerKey() db.endTransaction() Exception = " + e.toString());
                }
            }
            VoiceData.updateControllers();
            VoiceData.updateUniqueVoiceTags();
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateControllerKey() Exception e1 = " + e1.toString());
        }
    }

    /**
     * Resolves ids through VoiceData before the transaction so their tags (master type 3) can be
     * removed. Every given key's row is then deleted, including keys VoiceData did not know, which
     * therefore keep any tags.
     */
    public void removeControlGroups(Collection<String> groupsToRemove) {
        Set<VoiceControlGroup> curVoiceGroups = new HashSet<>();
        for (String cValue : groupsToRemove) {
            VoiceControlGroup groupToRemove = VoiceData.getControlGroupByKey(cValue);
            if (groupToRemove == null)
                continue;
            curVoiceGroups.add(groupToRemove);
        }
        if (db == null || !db.isOpen()) {
            openDB();
        }
        try {
            db.beginTransaction();
            try {
                for (VoiceControlGroup curGroup : curVoiceGroups) {
                    removeTagsOfEntityFromDB(3, curGroup.getId());
                }
                for (String cValue : groupsToRemove) {
                    String selection;
                    String[] selectionArgs;
                    selection = "key=?";
                    selectionArgs = new String[1];
                    selectionArgs[0] = cValue;
                    db.delete("groups", selection, selectionArgs);
                }
                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeControlGroups() db.endTransaction() Exception = " + e.toString());
                }
            }
            VoiceData.updateControlGroups();
            VoiceData.updateUniqueVoiceTags();
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeControlGroups() Exception e1 = " + e1.toString());
        }
    }

    /**
     * Same as removeControlGroups for channels groups: tags of master type 7 first, then the
     * channels_groups rows.
     */
    public void removeChannelsGroupsAndTheirTags(Collection<String> groupsToRemove) {
        Set<VoiceChannelsGroup> curVoiceChannelsGroups = new HashSet<>();
        for (String cValue : groupsToRemove) {
            VoiceChannelsGroup groupToRemove = VoiceData.getChannelsGroupByKey(cValue);
            if (groupToRemove == null)
                continue;
            curVoiceChannelsGroups.add(groupToRemove);
        }
        if (db == null || !db.isOpen()) {
            openDB();
        }
        try {
            db.beginTransaction();
            try {
                for (VoiceChannelsGroup curGroup : curVoiceChannelsGroups) {
                    removeTagsOfEntityFromDB(7, curGroup.getId());
                }
                for (String cValue : groupsToRemove) {
                    String selection;
                    String[] selectionArgs;
                    selection = "key=?";
                    selectionArgs = new String[1];
                    selectionArgs[0] = cValue;
                    db.delete("channels_groups", selection, selectionArgs);
                }
                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeChannelsGroupsAndTheirTags() db.endTransaction() Exception = " + e.toString());
                }
            }
            VoiceData.updateChannelsGroups();
            VoiceData.updateUniqueVoiceTags();
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeChannelsGroupsAndTheirTags() Exception e1 = " + e1.toString());
        }
    }

    /**
     * Writes all tags in one transaction and then reloads VoiceData's tags, and its unique phrases
     * if asked. When called inside another transaction, Android nests it, so the tags commit only
     * with the outer one.
     */
    private void addVoiceTags(Collection<VoiceTagData> tagsData, boolean fillUniqueVoiceTagsHolder) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        try {
            db.beginTransaction();
            try {
                for (VoiceTagData curTagInfo : tagsData) {
                    insertVoiceTag(curTagInfo.value, curTagInfo.masterType, curTagInfo.masterID);
                }

                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addVoiceTags() db.endTransaction() Exception = " + e.toString());
                }
            }
            VoiceData.updateTags();
            if (fillUniqueVoiceTagsHolder) {
                VoiceData.updateUniqueVoiceTags();
            }

            VoiceData.updateVoiceTagsOfCommandsOfApp();
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addVoiceTags() Exception e1 = " + e1.toString());
        }
    }


    /**
     * Writes one tag in its own transaction, then reloads VoiceData's tags and app command tags,
     * and its unique phrases if asked.
     */
    void addVoiceTag(String value, int masterType, int masterId, boolean fillUniqueVoiceTagsHolder) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        db.beginTransaction();
        try {
            insertVoiceTag(value, masterType, masterId);
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addVoiceTag() db.endTransaction() Exception = " + e.toString());
            }
        }
        VoiceData.updateTags();

        if (fillUniqueVoiceTagsHolder) {
            VoiceData.updateUniqueVoiceTags();
        }

        VoiceData.updateVoiceTagsOfCommandsOfApp();
    }

    /**
     * For callers that already hold a transaction: it writes the tag directly but still reloads
     * VoiceData before that transaction ends.
     */
    private void addVoiceTag_WithoutTransaction(String value, int masterType, int masterId, boolean fillUniqueVoiceTagsHolder) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        insertVoiceTag(value, masterType, masterId);
        VoiceData.updateTags();

        if (fillUniqueVoiceTagsHolder) {
            VoiceData.updateUniqueVoiceTags();
        }

        VoiceData.updateVoiceTagsOfCommandsOfApp();
    }


    /**
     * Adds or keeps the system row, reads its id back and tags it with master type 1. The inner
     * catch lets endTransaction run without setTransactionSuccessful, so a failure rolls back both
     * the row and the tag. The system id map is rebuilt afterwards.
     */
    void addSystemAndItTag(String key, String tag) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        try {
            db.beginTransaction();
            try {
                try {
                    ArrayList<String> allSystemsKeys = new ArrayList<>();
                    allSystemsKeys.add(key);
                    insertSystemsKeysToTable(allSystemsKeys);
                    int systemId = getSystemIdFromVoiceDb(key);
                    if (systemId != -1) {
                        addVoiceTag_WithoutTransaction(tag, 1, systemId, false);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addSystemAndItTag() Exception = " + e.toString());
                }
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addSystemAndItTag() db.endTransaction() Exception = " + e.toString());
                }
            }
            systemsIDsInVoiceDbByKeys = getSystemsIDsFromDb();
            VoiceData.updateSystems();
            VoiceData.updateTags();
            VoiceData.updateUniqueVoiceTags();

            VoiceData.updateVoiceTagsOfCommandsOfApp();
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addSystemAndItTag() Exception e1 = " + e1.toString());
        }
    }

    /**
     * Adds one group row and rebuilds the group id map before reloading VoiceData; no tag is
     * written.
     */
    void addControlGroup(String key) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        try {
            db.beginTransaction();
            try {

                insertGroupKeyIntoTable(key);
                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addControlGroup() db.endTransaction() Exception = " + e.toString());
                }
            }
            controlGroupsIDsInVoiceDbByKeys = getControlGroupsIdsFromVoiceDb();
            VoiceData.updateControlGroups();
            VoiceData.updateTags();
            VoiceData.updateUniqueVoiceTags();

            VoiceData.updateVoiceTagsOfCommandsOfApp();
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addControlGroup() Exception e1 = " + e1.toString());
        }
    }

    /**
     * Adds many group rows in one transaction, then rebuilds the id map and reloads VoiceData
     * once.
     */
    void addControlsGroups(Collection<String> keys) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        try {
            db.beginTransaction();
            try {
                for (String cKey : keys) {
                    insertGroupKeyIntoTable(cKey);
                }
                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addControlGroup() db.endTransaction() Exception = " + e.toString());
                }
            }
            controlGroupsIDsInVoiceDbByKeys = getControlGroupsIdsFromVoiceDb();
            VoiceData.updateControlGroups();
            VoiceData.updateTags();
            VoiceData.updateUniqueVoiceTags();

            VoiceData.updateVoiceTagsOfCommandsOfApp();
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addControlGroup() Exception e1 = " + e1.toString());
        }
    }

    /**
     * Update-then-insert on groups by a plain key; insertGroupIntoTable does the same from a group
     * object.
     */
    private void insertGroupKeyIntoTable(String groupKey) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("key", groupKey);
            String selection = "key=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = groupKey;
            int updCount = db.update("groups", cv, selection, selectionArgs);
            if (updCount == 0) {
                db.insert("groups", null, cv);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "insertGroupKeyIntoTable() Exception = " + e.toString());
        }
    }

    /**
     * Adds or keeps a channels_groups row, reads its id back and tags it with master type 7 in the
     * same transaction.
     */
    void addChannelsGroup(String key, String tag) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        try {
            db.beginTransaction();
            try {
                insertChannelsGroupKeyIntoTable(key);
                int channelsGroupId = getChannelsGroupIdFromVoiceDb(key);
                if (channelsGroupId != -1) {
                    addVoiceTag_WithoutTransaction(tag, 7, channelsGroupId, false);
                }
                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addChannelsGroup() db.endTransaction() Exception = " + e.toString());
                }
            }
            controlGroupsIDsInVoiceDbByKeys = getControlGroupsIdsFromVoiceDb();
            VoiceData.updateChannelsGroups();
            VoiceData.updateTags();
            VoiceData.updateUniqueVoiceTags();

            VoiceData.updateVoiceTagsOfCommandsOfApp();
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addChannelsGroup() Exception e1 = " + e1.toString());
        }
    }

    /**
     * Update-then-insert on channels_groups by key; failures are logged and the row is skipped.
     */
    private void insertChannelsGroupKeyIntoTable(String groupKey) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("key", groupKey);
            String selection = "key=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = groupKey;
            int updCount = db.update("channels_groups", cv, selection, selectionArgs);
            if (updCount == 0) {
                db.insert("channels_groups", null, cv);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "insertChannelsGroupKeyIntoTable() Exception = " + e.toString());
        }
    }


    /**
     * Looks up the _id of a channels_groups row by key.
     */
    private int getChannelsGroupIdFromVoiceDb(String curKey) {
        return getChannelsGroupIdFromDbByChannelsGroupKey(curKey);
    }

    /**
     * Returns the first matching _id, or -1 when there is no match or the cursor is null.
     */
    private int getChannelsGroupIdFromDbByChannelsGroupKey(String channelsGroupKey) {
        int controllerId = -1;

        Cursor cursor = createCursorForChannelsGroupId(channelsGroupKey);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                controllerId = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        }
        return controllerId;
    }


    private Cursor createCursorForChannelsGroupId(String extKey) {
        return createCursorForId(extKey, "channels_groups");
    }

    /**
     * Registers one controller with its channels, params and default tags in a single transaction.
     * The row is inserted and the id map rebuilt, then channels and params are written and their
     * caches reloaded. Only the new controller's channels and params are then picked out for
     * tagging. A null controller is ignored.
     */
    void addController(Controller newController) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addController() start");
        if (newController == null)
            return;

        if (db == null || !db.isOpen()) {
            openDB();
        }
        try {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addController() beginTransaction");
            db.beginTransaction();
            try {
                String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(newController.getIdentifier());
                insertControllerIntoTable(controllerKey);
                controllersIDsInVoiceDbByKeys = getControllersIdsFromVoiceDb();
                verifyControllersIds();
                fillChannelsOfController(newController);
                channels = getAllChannelsDataFromDB();
                fillParamsOfController(newController);
                params = getAllParamsDataFromDB();
                Set<String> controllerKeys = new HashSet<>();
                controllerKeys.add(controllerKey);
                fillDefaultControllersTags(controllerKeys);
                fillDefaultChannelsTags(getChannelsOfController(newController.getIdentifier()));
                fillDefaultParamsTags(getParamsOfController(newController.getIdentifier()));
                db.setTransactionSuccessful();
            } finally {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addController() call endTransaction");
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addController() db.endTransaction() Exception = " + e.toString());
                }
            }
            VoiceData.updateControllers();
            VoiceData.updateChannels();
            VoiceData.updateParams();
            VoiceData.updateTags();
            VoiceData.updateUniqueVoiceTags();

            VoiceData.updateVoiceTagsOfCommandsOfApp();
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addController() Exception e1 = " + e1.toString());
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addController() finish");
    }

    /**
     * Keeps the cached channels whose identifier equals the given one; it relies on the cache
     * having been reloaded after the insert.
     */
    private Set<VoiceChannel> getChannelsOfController(ControllerIdentifier controllerIdentifier) {
        Set<VoiceChannel> controllerChannels = new HashSet<>();
        for (VoiceChannel curChannel : channels) {
            if (curChannel.getControllerIdentifier().equals(controllerIdentifier)) {
                controllerChannels.add(curChannel);
            }
        }
        return controllerChannels;
    }

    /**
     * Keeps the cached parameters whose identifier equals the given one.
     */
    private Set<VoiceParam> getParamsOfController(ControllerIdentifier controllerIdentifier) {
        Set<VoiceParam> controllerParams = new HashSet<>();
        for (VoiceParam curParam : params) {
            if (curParam.getControllerIdentifier().equals(controllerIdentifier)) {
                controllerParams.add(curParam);
            }
        }
        return controllerParams;
    }

    /**
     * Imports tags grouped by entity in one transaction, creating missing entity and command rows
     * on the way. Parents go first and their id maps are rebuilt before children are resolved.
     * Controllers go before channels, params and commands, which look up controller ids.
     */
    public void addData(Map<String, LinkedHashSet<String>> systemsTagsData,
                        Map<String, LinkedHashSet<String>> controllersTagsData,
                        Map<String, LinkedHashSet<String>> controlGroupsTagsData,
                        Map<String, Map<Integer, LinkedHashSet<String>>> controllersChannelsTagsData,
                        Map<String, Map<Integer, LinkedHashSet<String>>> controllersParamsTagsData,
                        Map<String, Map<String, LinkedHashSet<String>>> controllersCommandsTagsData,
                        Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>> controllersChannelsCommandsTagsData,
                        Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>> controllersParamsCommandsTagsData,
                        Map<Integer, Map<String, LinkedHashSet<String>>> commonCommandsTagsData,
                        Map<String, LinkedHashSet<String>> channelsGroupsTagsData) {
        try {
            if (db == null || !db.isOpen()) {
                openDB();
            }
            db.beginTransaction();
            try {
                insertSystemsAndItsTags(systemsTagsData);
                systemsIDsInVoiceDbByKeys = getSystemsIDsFromDb();
                insertControlGroupsAndItsTags(controlGroupsTagsData);
                controlGroupsIDsInVoiceDbByKeys = getControlGroupsIdsFromVoiceDb();
                insertChannelsGroupsAndItsTags(channelsGroupsTagsData);
                insertControllersAndItsTags(controllersTagsData);
                controllersIDsInVoiceDbByKeys = getControllersIdsFromVoiceDb();
                verifyControllersIds();
                insertControllersChannelsAndItsTags(controllersChannelsTagsData);
                channels = getAllChannelsDataFromDB();
                insertControllersParamsAndItsTags(controllersParamsTagsData);
                params = getAllParamsDataFromDB();
                insertControllersCommandsTags(controllersCommandsTagsData);
                insertControllersChannelsCommandsTags(controllersChannelsCommandsTagsData);
                insertControllersParamsCommandsTags(controllersParamsCommandsTagsData);
                insertCommonCommandsTags(commonCommandsTagsData);
                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addData() db.endTransaction() Exception = " + e.toString());
                }
            }
            VoiceData.updateSystems();
            VoiceData.updateControlGroups();
            VoiceData.updateControllers();
            VoiceData.updateChannels();
            VoiceData.updateParams();
            VoiceData.updateCommands();
            VoiceData.updateTags();
            VoiceData.updateUniqueVoiceTags();

            VoiceData.updateVoiceTagsOfCommandsOfApp();
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addData() Exception = " + e1.toString());
        }
    }

    /**
     * Adds the system rows, then collects each key's tags with master type 1 and writes them
     * together. Keys whose id could not be read back are skipped.
     */
    private void insertSystemsAndItsTags(Map<String, LinkedHashSet<String>> data) {
        ArrayList<VoiceTagData> allTags = new ArrayList<>();
        insertSystemsKeysToTable(data.keySet());
        for (String curSystemKey : data.keySet()) {
            int systemId = getSystemIdFromVoiceDb(curSystemKey);
            LinkedHashSet<String> curTags = data.get(curSystemKey);
            if (curTags == null)
                continue;
            for (String curTag : curTags) {
                if (systemId != -1)
                    allTags.add(new VoiceTagData(curTag, 1, systemId));
            }
        }
        addVoiceTags(allTags, false);
    }

    /**
     * Same as for systems, with groups and master type 3.
     */
    private void insertControlGroupsAndItsTags(Map<String, LinkedHashSet<String>> data) {
        ArrayList<VoiceTagData> allTags = new ArrayList<>();
        for (String curGroupKey : data.keySet()) {
            insertGroupKeyIntoTable(curGroupKey);
            int controlGroupId = getControlGroupIdFromVoiceDb(curGroupKey);
            LinkedHashSet<String> curTags = data.get(curGroupKey);
            if (curTags == null)
                continue;
            for (String curTag : curTags) {
                if (controlGroupId != -1)
                    allTags.add(new VoiceTagData(curTag, 3, controlGroupId));
            }
        }
        addVoiceTags(allTags, false);
    }

    /**
     * Same as for systems, with channels groups and master type 7.
     */
    private void insertChannelsGroupsAndItsTags(Map<String, LinkedHashSet<String>> data) {
        ArrayList<VoiceTagData> allTags = new ArrayList<>();
        for (String curGroupKey : data.keySet()) {
            insertChannelsGroupKeyIntoTable(curGroupKey);
            int controlGroupId = getChannelsGroupIdFromVoiceDb(curGroupKey);
            LinkedHashSet<String> curTags = data.get(curGroupKey);
            if (curTags == null)
                continue;
            for (String curTag : curTags) {
                if (controlGroupId != -1)
                    allTags.add(new VoiceTagData(curTag, 7, controlGroupId));
            }
        }
        addVoiceTags(allTags, false);
    }

    /**
     * Same as for systems, with controllers and master type 2. The map keys are stored unchanged
     * as controller keys.
     */
    private void insertControllersAndItsTags(Map<String, LinkedHashSet<String>> data) {
        ArrayList<VoiceTagData> allTags = new ArrayList<>();
        for (String curControllerKey : data.keySet()) {
            insertControllerIntoTable(curControllerKey);
            int controllerId = getControllerIdFromVoiceDb(curControllerKey);
            LinkedHashSet<String> curTags = data.get(curControllerKey);
            if (curTags == null)
                continue;
            for (String curTag : curTags) {
                if (controllerId != -1)
                    allTags.add(new VoiceTagData(curTag, 2, controllerId));
            }
        }

        addVoiceTags(allTags, false);
    }

    /**
     * For each controller key, then each channel number, the channel row is created if needed and
     * its id read back. Its tags are then queued with master type 4. Controllers or channels
     * without ids are skipped.
     */
    private void insertControllersChannelsAndItsTags(Map<String, Map<Integer, LinkedHashSet<String>>> data) {
        ArrayList<VoiceTagData> allTags = new ArrayList<>();
        for (String curControllerKey : data.keySet()) {
            Map<Integer, LinkedHashSet<String>> channelsNumbers = data.get(curControllerKey);
            if (channelsNumbers == null)
                continue;

            int controllerId = getControllerIdFromVoiceDb(curControllerKey);
            if (controllerId == -1)
                continue;
            for (int curChannelNumber : channelsNumbers.keySet()) {
                insertChannelIntoTable(controllerId, curChannelNumber);
                int channelId = getChannelIdFromDb(controllerId, curChannelNumber);
                if (channelId == -1)
                    continue;
                LinkedHashSet<String> channelsTags = channelsNumbers.get(curChannelNumber);
                if (channelsTags == null)
                    continue;
                for (String curTag : channelsTags) {
                    allTags.add(new VoiceTagData(curTag, 4, channelId));

                }
            }
        }
        addVoiceTags(allTags, false);

    }

    /**
     * Returns the _id of the channel with the given controller and number. If several rows match,
     * the last one read wins; with none, it returns -1.
     */
    private int getChannelIdFromDb(int controllerId, int channelNumber) {
        String selection;
        String columns[] = new String[1];
        columns[0] = "_id";

        selection = "master_id=? AND number=?";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(controllerId);
        selectionArgs[1] = String.valueOf(channelNumber);

        Cursor cursor = db.query("channels", columns, selection, selectionArgs, null, null, null);
        int channelIndex;
        int channelId = -1;
        if (cursor.moveToFirst()) {
            channelIndex = cursor.getColumnIndex("_id");
            do {
                channelId = cursor.getInt(channelIndex);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return channelId;
    }

    /**
     * Same as for channels, for parameter rows and master type 5.
     */
    private void insertControllersParamsAndItsTags(Map<String, Map<Integer, LinkedHashSet<String>>> data) {
        ArrayList<VoiceTagData> allTags = new ArrayList<>();
        for (String curControllerKey : data.keySet()) {
            Map<Integer, LinkedHashSet<String>> paramsNumbers = data.get(curControllerKey);
            if (paramsNumbers == null)
                continue;

            int controllerId = getControllerIdFromVoiceDb(curControllerKey);
            if (controllerId == -1)
                continue;
            for (int curParamNumber : paramsNumbers.keySet()) {
                insertParamIntoTable(controllerId, curParamNumber);
                int paramId = getParamIdFromDb(controllerId, curParamNumber);
                if (paramId == -1)
                    continue;
                LinkedHashSet<String> paramTags = paramsNumbers.get(curParamNumber);
                if (paramTags == null)
                    continue;
                for (String curTag : paramTags) {
                    allTags.add(new VoiceTagData(curTag, 5, paramId));

                }
            }
        }
        addVoiceTags(allTags, false);

    }

    /**
     * Same lookup as getChannelIdFromDb on params: the last matching _id, or -1.
     */
    private int getParamIdFromDb(int controllerId, int paramNumber) {
        String selection;
        String columns[] = new String[1];
        columns[0] = "_id";

        selection = "master_id=? AND number=?";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(controllerId);
        selectionArgs[1] = String.valueOf(paramNumber);

        Cursor cursor = db.query("params", columns, selection, selectionArgs, null, null, null);
        int paramIndex;
        int paramId = -1;
        if (cursor.moveToFirst()) {
            paramIndex = cursor.getColumnIndex("_id");
            do {
                paramId = cursor.getInt(paramIndex);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return paramId;
    }

    /**
     * Walks controller key, then command key, then phrase, and attaches each phrase to that
     * controller's own command row.
     */
    private void insertControllersCommandsTags(Map<String, Map<String, LinkedHashSet<String>>> data) {
        for (String curControllerKey : data.keySet()) {
            Map<String, LinkedHashSet<String>> commandsData = data.get(curControllerKey);
            if (commandsData == null)
                continue;
            for (String curCommandKey : commandsData.keySet()) {
                LinkedHashSet<String> curCommandsTags = commandsData.get(curCommandKey);
                if (curCommandsTags == null)
                    continue;
                for (String curTag : curCommandsTags) {
                    addNewVoiceTagsForCommandOfControllerIfNecessary(curControllerKey, curCommandKey, curTag);
                }
            }
        }
    }

    /**
     * Uses the controller-level command row (type -1, master type 2, master id the controller's
     * _id), inserting it if absent and reading it back for its _id before adding the tag.
     */
    private void addNewVoiceTagsForCommandOfControllerIfNecessary(String controllerKey, String commandKey, String commandTag) {
        int controllerId = getControllerIdFromVoiceDb(controllerKey);
        if (controllerId == -1)
            return;
        VoiceCommand curCommand = getCommand(commandKey, -1, 2, controllerId);

        if (curCommand == null) {
            insertCommandIntoTable(commandKey, -1, 2, controllerId);
            curCommand = getCommand(commandKey, -1, 2, controllerId);
        }
        insertVoiceTag(commandTag, VoiceData.MASTER_TYPE_COMMAND, curCommand.getId());
    }

    /**
     * Walks controller key, channel number, command key and phrase, resolving the controller id
     * once per key.
     */
    private void insertControllersChannelsCommandsTags(Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>> data) {
        for (String curControllerKey : data.keySet()) {
            Map<Integer, Map<String, LinkedHashSet<String>>> controllersChannelsNumbers = data.get(curControllerKey);
            if (controllersChannelsNumbers == null)
                continue;
            int controllerId = getControllerIdFromVoiceDb(curControllerKey);
            if (controllerId == -1)
                continue;
            for (Integer curChannelNumber : controllersChannelsNumbers.keySet()) {
                Map<String, LinkedHashSet<String>> channelsCommandsData = controllersChannelsNumbers.get(curChannelNumber);
                if (channelsCommandsData == null)
                    continue;
                for (String curCommandKey : channelsCommandsData.keySet()) {
                    LinkedHashSet<String> curCommandsTags = channelsCommandsData.get(curCommandKey);
                    if (curCommandsTags == null)
                        continue;
                    for (String curTag : curCommandsTags) {
                        addNewVoiceTagsForCommandOfControllerChannelIfNecessary(controllerId, curChannelNumber, curCommandKey, curTag);
                    }
                }
            }
        }
    }

    /**
     * Resolves the channel row and then its command row (type -1, master type 4, master id the
     * channel's _id), creating the command when absent. The tag is written only when the command
     * was found.
     */
    private void addNewVoiceTagsForCommandOfControllerChannelIfNecessary(int controllerId, int channelNumber, String commandKey, String commandTag) {
        int channelId = getChannelIdFromDb(controllerId, channelNumber);
        if (channelId == -1)
            return;
        VoiceCommand curCommand = getCommand(commandKey, -1, 4, channelId);

        if (curCommand == null) {
            insertCommandIntoTable(commandKey, -1, 4, channelId);
            curCommand = getCommand(commandKey, -1, 4, channelId);
        }
        if (curCommand != null) {
            insertVoiceTag(commandTag, VoiceData.MASTER_TYPE_COMMAND, curCommand.getId());
        }
    }

    /**
     * Walks controller key, parameter number, command key and phrase for parameter-level commands.
     */
    private void insertControllersParamsCommandsTags(Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>> data) {
        for (String curControllerKey : data.keySet()) {
            Map<Integer, Map<String, LinkedHashSet<String>>> controllersParamsNumbers = data.get(curControllerKey);
            if (controllersParamsNumbers == null)
                continue;
            int controllerId = getControllerIdFromVoiceDb(curControllerKey);
            if (controllerId == -1)
                continue;
            for (Integer curParamNumber : controllersParamsNumbers.keySet()) {
                Map<String, LinkedHashSet<String>> paramsCommandsData = controllersParamsNumbers.get(curParamNumber);
                if (paramsCommandsData == null)
                    continue;
                for (String curCommandKey : paramsCommandsData.keySet()) {
                    LinkedHashSet<String> curCommandsTags = paramsCommandsData.get(curCommandKey);
                    if (curCommandsTags == null)
                        continue;
                    for (String curTag : curCommandsTags) {
                        addNewVoiceTagsForCommandOfControllerParamIfNecessary(controllerId, curParamNumber, curCommandKey, curTag);
                    }
                }
            }
        }
    }

    /**
     * Same as the channel case, with master type 5 and the parameter's _id.
     */
    private void addNewVoiceTagsForCommandOfControllerParamIfNecessary(int controllerId, int paramNumber, String commandKey, String commandTag) {
        int paramId = getParamIdFromDb(controllerId, paramNumber);
        if (paramId == -1)
            return;
        VoiceCommand curCommand = getCommand(commandKey, -1, 5, paramId);

        if (curCommand == null) {
            insertCommandIntoTable(commandKey, -1, 5, paramId);
            curCommand = getCommand(commandKey, -1, 5, paramId);
        }
        if (curCommand != null)
            insertVoiceTag(commandTag, VoiceData.MASTER_TYPE_COMMAND, curCommand.getId());
    }

    /**
     * The outer key is the master type that each common command row is stored under.
     */
    private void insertCommonCommandsTags(Map<Integer, Map<String, LinkedHashSet<String>>> data) {
        for (Integer curMasterType : data.keySet()) {
            Map<String, LinkedHashSet<String>> typeCommands = data.get(curMasterType);
            if (typeCommands == null)
                continue;

            for (String curCommandKey : typeCommands.keySet()) {
                LinkedHashSet<String> curCommandsTags = typeCommands.get(curCommandKey);
                if (curCommandsTags == null)
                    continue;
                for (String curTag : curCommandsTags) {
                    addNewVoiceTagsForCommonCommandIfNecessary(curMasterType, curCommandKey, curTag);
                }
            }
        }
    }

    /**
     * Common commands use type -2 and master id -1, with the master type taken from the import
     * map; the row is created if absent before it is tagged.
     */
    private void addNewVoiceTagsForCommonCommandIfNecessary(int curMasterType, String commandKey, String commandTag) {
        VoiceCommand curCommand = getCommand(commandKey, -2, curMasterType, -1);

        if (curCommand == null) {
            insertCommandIntoTable(commandKey, -2, curMasterType, -1);
            curCommand = getCommand(commandKey, -2, curMasterType, -1);
        }
        if (curCommand != null)
            insertVoiceTag(commandTag, VoiceData.MASTER_TYPE_COMMAND, curCommand.getId());
    }

    /**
     * Inserts the common command rows, those with master type 0 and a default phrase array, inside
     * one transaction.
     */
    void fillDefaultValuesForCommonCommands() {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        if (!db.isOpen()) {
            openDB();
        }
        try {
            db.beginTransaction();
            try {
                Set<String> keys = getDefaultVoiceTagsForCommonCommands().keySet();
                for (String commandKey : keys) {
                    insertCommandIntoTable(commandKey, -2, 0, -1);
                }
                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDefaultValuesForCommonCommands() db.endTransaction() Exception = " + e.toString());
                }
            }
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDefaultValuesForCommonCommands() Exception e1 = " + e1.toString());
        }
    }

    /**
     * Sets new channel numbers by _id, so a channel keeps its tags when its number changes. Null
     * channels or numbers are skipped. The local channels variable hides the cache field, which is
     * not reloaded.
     */
    void updateNumbersOfVoiceChannels(Map<VoiceChannel, Integer> newChannelsNumbers) {
        if (db == null || !db.isOpen()) {
            openDB();
        }
        try {
            db.beginTransaction();
            try {
                Set<VoiceChannel> channels = newChannelsNumbers.keySet();
                for (VoiceChannel curChannel : channels) {
                    if (curChannel == null)
                        continue;

                    Integer channelNumber = newChannelsNumbers.get(curChannel);
                    if (channelNumber == null)
                        continue;

                    ContentValues cv = new ContentValues();
                    cv.put("number", channelNumber);
                    String selection = "_id=?";
                    String[] selectionArgs = new String[1];
                    selectionArgs[0] = String.valueOf(curChannel.getId());
                    db.update("channels", cv, selection, selectionArgs);
                }

                db.setTransactionSuccessful();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateNumbersOfVoiceChannels() db.endTransaction() Exception = " + e.toString());
                }
            }
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateNumbersOfVoiceChannels() Exception e1 = " + e1.toString());
        }
    }

    /**
     * Deletes the database file and reopens through the helper without building a new instance, so
     * the id maps and row caches keep their old values until something reloads them.
     */
    public void clearDb() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "clearDb() ");
        closeDB();
        db = null;
        AppCore.getContext().deleteDatabase("voicetags.db");
        openDB();
    }


    /**
     * Makes up to three tries to get the writable database, pausing 50 ms after each failure. The
     * first two failures close the helper before retrying, and the third also sets the handle to
     * null. If every try fails, db is null on return, so callers that use it right away can still
     * fail.
     */
    private synchronized void openDB() {
        if (db != null && db.isOpen()) return;
        boolean opened = false;
        for (byte attempts = 0; !opened && attempts < 3; attempts++) {
            try {
                db = VoiceDBHelper.getInstance().getWritableDatabase();
                opened = true;
            } catch (SQLiteException ex) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "openDB() attempts = " + attempts + ", SQLiteException = " + ex.toString());
                if (attempts < 2)
                    closeDB();
                else
                    forciblyCloseDb();

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!opened)
            forciblyCloseDb();
    }

    /**
     * Closes the cursor and only logs errors; a null cursor ends up in the same catch.
     */
    private void closeCursor(Cursor cursor) {
        try {
            cursor.close();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeCursor() cursor close Exception = " + e.toString());
        }
    }

    /**
     * Closes the shared helper, which closes the database it opened; the db field keeps its now
     * closed handle.
     */
    private void closeDB() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeDB() ");
        try {
            VoiceDBHelper.getInstance().close();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeDB() db close Exception = " + e.toString());
        }
    }

    /**
     * Closes the helper and clears the handle so that the next openDB starts from scratch.
     */
    private void forciblyCloseDb() {
        try {
            closeDB();
            db = null;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "forciblyCloseDb() Exception = " + e.toString());
        }
    }
}

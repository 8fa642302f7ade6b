/*
 * Stores voice tags and the commands, systems, controllers, groups, channels and params they
 * attach to in one SQLite database, reached through a single lazily built helper. onCreate saves
 * the database in dbGlobal and then builds every table. The creation methods that take no
 * parameter read that field, so they only work after onCreate has set it. onUpgrade adds the
 * common stop command and its voice tags for databases older than version 2, and the
 * channels_groups table for those older than 5. Both insert helpers try an update first and insert
 * only when no row matched, so repeated runs do not duplicate rows.
 */
package com.mivolin.core_1msmartphone.model.voice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class VoiceDBHelper extends SQLiteOpenHelper {
    private static final String TAG_LOG = "cVoiceDBHelper ";

    /**
     * Set only in onCreate, and never set on the onUpgrade path, which is why the upgrade helpers
     * take the database as a parameter.
     */
    private SQLiteDatabase dbGlobal;

    private static VoiceDBHelper voiceDBHelper;

    /**
     * Synchronized so that two threads calling it first at the same moment cannot build two
     * helpers over the same file.
     */
    public static synchronized VoiceDBHelper getInstance() {
        if (null == voiceDBHelper) {
            voiceDBHelper = new VoiceDBHelper();
        }
        return voiceDBHelper;
    }

    public static final String DB_NAME = "voicetags.db";
    /**
     * Raising this makes existing databases go through onUpgrade, whose steps test oldVersion
     * against 2 and 5.
     */
    private static final int DB_VERSION = 5;

    static final String TABLE_CHANNELS_GROUPS = "channels_groups";

    static final String TABLE_TAGS = "tags";
    static final String TABLE_SYSTEMS = "systems";
    static final String TABLE_CONTROLLERS = "controllers";
    static final String TABLE_GROUPS = "groups";
    static final String TABLE_CHANNELS = "channels";
    static final String TABLE_PARAMS = "params";
    static final String TABLE_COMMANDS = "commands";
    private static final String TABLE_COMMANDS_TYPES = "commands_types";

    static final String COL_ID = "_id";
    static final String COL_KEY = "key";
    static final String COL_NUMBER = "number";
    static final String COL_COMMAND_TYPE = "command_type";
    static final String COL_VALUE = "value";
    static final String COL_MASTER_TYPE = "master_type";
    static final String COL_MASTER_ID = "master_id";

    private VoiceDBHelper() {
        super(AppCore.getContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        dbGlobal = db;
        createTables();
    }

    private void createTables(){
        createTableTags();
        createTableSystems();
        createTableControllers();
        createTableGroups();
        createTableChannels();
        createTableParams();
        createTableCommands();
        createTableCommandsTypes();
        // Takes the database explicitly because onUpgrade calls it too.
        createTableChannelsGroups(dbGlobal);
    }

    private void createTableTags(){
        dbGlobal.execSQL("create table " + TABLE_TAGS + " ("
                + COL_ID + " integer primary key,"
                + COL_MASTER_TYPE + " integer, "
                + COL_MASTER_ID + " integer, "
                + COL_VALUE + " text );");
    }

    private void createTableSystems(){
        dbGlobal.execSQL("create table " + TABLE_SYSTEMS + " ("
                + COL_ID + " integer primary key,"
                + COL_KEY + " text );");
    }

    private void createTableControllers(){
        dbGlobal.execSQL("create table " + TABLE_CONTROLLERS + " ("
                + COL_ID + " integer primary key,"
                + COL_KEY + " text );");
    }

    private void createTableGroups(){
        dbGlobal.execSQL("create table " + TABLE_GROUPS + " ("
                + COL_ID + " integer primary key,"
                + COL_KEY + " text );");
    }

    private void createTableChannels(){
        dbGlobal.execSQL("create table " + TABLE_CHANNELS + " ("
                + COL_ID + " integer primary key,"
                + COL_MASTER_ID + " integer, "
                + COL_NUMBER + " integer "
                + ");");
    }

    private void createTableParams(){
        dbGlobal.execSQL("create table " + TABLE_PARAMS + " ("
                + COL_ID + " integer primary key,"
                + COL_MASTER_ID + " integer, "
                + COL_NUMBER + " integer "
                + ");");
    }

    private void createTableCommands(){
        dbGlobal.execSQL("create table " + TABLE_COMMANDS + " ("
                + COL_ID + " integer primary key,"
                + COL_KEY + " text, "
                + COL_COMMAND_TYPE + " integer, "
                + COL_MASTER_TYPE + " integer, "
                + COL_MASTER_ID + " integer"
                +");");
    }

    private void createTableCommandsTypes(){
        dbGlobal.execSQL("create table " + TABLE_COMMANDS_TYPES + " ("
                + COL_ID + " integer primary key,"
                + COL_KEY + " text );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Each block tests oldVersion on its own, so a version 1 database runs both blocks while a
        // version 3 database runs only the second.
        if(oldVersion < 2 ){
            addCommonCommandStop(database);
            addVoiceTagsOfCommonCommandStop(database);
        }

        if(oldVersion < 5 ){
            // A failure, such as the table already existing, is logged and swallowed, so the
            // upgrade still completes.
            try {
                createTableChannelsGroups(database);
            } catch (Exception exception) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 5 Exception = " + exception);
            }
        }
    }

    private void createTableChannelsGroups(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_CHANNELS_GROUPS + " ("
                + COL_ID + " integer primary key,"
                + COL_KEY + " text );");
    }

    private void addCommonCommandStop(SQLiteDatabase db) {
        // Command type -2, master type 0 and master id -1 must match the values
        // getIdOOfCommonCommandStop searches for, or its tags will not be added.
        insertCommandIntoTable(db, ChannelCommandType.OutStop.toString(),
                -2, 0, -1);
    }

    private void insertCommandIntoTable(SQLiteDatabase db, String key, int command_type, int master_type, int master_id) {
        try {
            // For a common command key with master id -1, master type becomes 0 whatever was
            // passed, and that forced value is used in both the update filter and the inserted
            // row.
            if (VoiceData.COMMON_COMMANDS_KEYS.contains(key) && master_id == -1) {
                master_type = 0;
            }

            ContentValues cv = new ContentValues();
            cv.put(COL_KEY, key);
            cv.put(COL_COMMAND_TYPE, command_type);
            cv.put(COL_MASTER_TYPE, master_type);
            cv.put(COL_MASTER_ID, master_id);

            // The update filter uses the same values being written, so a matching row counts as
            // updated and nothing new is inserted. Any exception is logged and swallowed, which
            // leaves no row for the caller.
            if (db.update(VoiceDBHelper.TABLE_COMMANDS, cv, COL_MASTER_ID + "=? AND " + COL_MASTER_TYPE + "=? AND "
                            + COL_COMMAND_TYPE + "=? AND " + COL_KEY + "=? ",
                    new String[]{String.valueOf(master_id), String.valueOf(master_type), String.valueOf(command_type), key}) == 0) {
                db.insert(VoiceDBHelper.TABLE_COMMANDS, null, cv);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "insertCommandIntoTable() Exception = " + e);
            e.printStackTrace();
        }
    }

    private void addVoiceTagsOfCommonCommandStop(SQLiteDatabase db) {
        // Yields -1 when the stop command row is missing, for example because its insert failed,
        // and then no tags are added.
        int voiceTagsCommandStopId = getIdOOfCommonCommandStop(db);
        if (voiceTagsCommandStopId == -1)
            return;

        // The tags come from a resource string array, and each one is stored with master type 6
        // and the stop command's row id.
        int voiceTagsCommandStopOfLang = R.array.voice_tags_command_stop_default;
        String[] voiceTags = AppCore.getContext().getResources().getStringArray(voiceTagsCommandStopOfLang);

        for (String voiceTag : voiceTags) {
            insertVoiceTag(db, VoiceTagFormatter.formatVoiceTag(voiceTag), 6, voiceTagsCommandStopId);
        }
    }

    private int getIdOOfCommonCommandStop(SQLiteDatabase db) {
        Cursor cursor = db.query(VoiceDBHelper.TABLE_COMMANDS, new String[]{
            VoiceDBHelper.COL_ID, VoiceDBHelper.COL_KEY, VoiceDBHelper.COL_COMMAND_TYPE, VoiceDBHelper.COL_MASTER_TYPE,
                VoiceDBHelper.COL_MASTER_ID},
                        VoiceDBHelper.COL_KEY + "=? AND " + VoiceDBHelper.COL_COMMAND_TYPE + "=? AND " + VoiceDBHelper.COL_MASTER_TYPE + "=? AND " + VoiceDBHelper.COL_MASTER_ID + "=?",
                        new String[]{ChannelCommandType.OutStop.toString(), String.valueOf(-2), String.valueOf(0), String.valueOf(-1)},
                        null, null, null);

        // Stays -1 when no row matches. When several rows match, only the first one's id is
        // returned.
        int id = -1;
        if (cursor.moveToFirst())
            id = cursor.getInt(cursor.getColumnIndex(VoiceDBHelper.COL_ID));
        cursor.close();
        return id;
    }

    private void insertVoiceTag(SQLiteDatabase db, String voiceTag, int master_type, int master_id) {
        if (null == voiceTag)
            return;

        voiceTag = VoiceTagFormatter.formatVoiceTag(voiceTag);

        // Skips tags that are empty or contain only spaces after formatting. For example, "?!"
        // becomes spaces, because every listed symbol is replaced by a space.
        if(voiceTag.replace(" ", "").equals(""))
            return;

        ContentValues cv = new ContentValues();
        cv.put(COL_VALUE, voiceTag);
        cv.put(COL_MASTER_TYPE, master_type);
        cv.put(COL_MASTER_ID, master_id);

        // Keyed on owner id, owner type and the formatted value, so the same tag is never stored
        // twice for one owner.
        if (db.update(VoiceDBHelper.TABLE_TAGS, cv, COL_MASTER_ID + "=? AND " + COL_MASTER_TYPE + "=? AND "
                    + COL_VALUE + "=? ",
                new String[]{String.valueOf(master_id), String.valueOf(master_type), voiceTag}) == 0) {
            db.insert(VoiceDBHelper.TABLE_TAGS, null, cv);
        }

        // Runs even when the tag already existed, so derived tags are still filled in on repeat
        // calls.
        insertDerivativeTags(db, voiceTag, master_type, master_id);
    }

    private void insertDerivativeTags(SQLiteDatabase db, String tag, int master_type, int master_id) {
        // Only master type 4 gets derived tags. Each one passes back through insertVoiceTag, so it
        // is formatted, filtered, deduplicated and may yield derived tags of its own.
        if (master_type == 4) {
            for (String derivativeTag : VoiceAssistant.getDerivativeTags(tag))
                insertVoiceTag(db, derivativeTag, master_type, master_id);
        }
    }
}

/*
 * Serves as a single shared gateway to a SQLite database obtained from ControllersDbHelper: it
 * reads controllers, controller systems and control groups, and writes systems and control groups.
 * Every public method that touches the shared db field first reopens it when it is null or closed,
 * then queries or writes, and catches exceptions, logging them through MivoLinLogWriter instead of
 * throwing; reads then return an empty collection. Reads turn serialized text columns back into
 * objects with DataBaseConverter and drop rows that decode to null. Writes serialize with
 * DataBaseConverter and update the row matching the keys, inserting only when no row was updated.
 * Those public methods are synchronized on the single instance, so the shared connection and its
 * transactions are used by one thread at a time.
 */
package com.mivolin.imcontrollers.model.controllers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.NetworkDevice;
import com.mivolin.imcontrollers.model.controllers.adddata.HomeNetworkData;
import com.mivolin.imcontrollers.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.imcontrollers.model.controllers.guard.GuardZone;
import com.mivolin.imcontrollers.model.controllers.systems.ControllersSystem;
import com.mivolin.imcontrollers.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.imcontrollers.model.partners.PartnerIdUtils;
import com.mivolin.imcontrollers.utils.Converter;
import com.mivolin.imcontrollers.utils.DataBaseConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;

public class ControllersDbManager {
    ////////////////////////////////////////////////
    //Variables private
    ////////////////////////////////////////////////
    private static final String TAG = "1m_" + "ControllersDbManApp";
    /**
     * Prefix for messages sent to MivoLinLogWriter; TAG is used only with android.util.Log.
     */
    private static final String TAG_LOG = "ControllersDbManApp ";


    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ControllersDbManager controllersDbManager;//points to instance of this class

    /**
     * Shared connection used by every read and write; forciblyCloseDb sets it to null, and the
     * next public call then reopens it.
     */
    private SQLiteDatabase db;

    /**
     * Static synchronized, so two threads calling at once cannot build two instances; building one
     * opens the database at once.
     */
    public static synchronized ControllersDbManager getInstance() {
        if (controllersDbManager == null) {
            Log.d(TAG,"getInstance() app");
            controllersDbManager = new ControllersDbManager();
        }
        return controllersDbManager;
    }

    /**
     * If openDB fails after its retries, db stays null and each later public call tries to open it
     * again.
     */
    private ControllersDbManager() {
        openDB();
    }

    ///////////////////////////////////////////////////////////////
    //Working with controllers
    ///////////////////////////////////////////////////////////////
    public synchronized LinkedHashSet<Controller> getControllers() {
        try {
            if (db == null || !db.isOpen()) {
                openDB();
            }
            return getControllersFromOpenDb(db);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+ "getControllers() Exception = " + e);
        }
        return new LinkedHashSet<>();
    }

    /**
     * Builds one Controller per row of direct_control_controllers; the filter _id>-1 keeps rows
     * with a non-negative id, and the LinkedHashSet keeps query order but skips a controller equal
     * to one already added. The caller must pass an open database.
     */
    private  LinkedHashSet<Controller> getControllersFromOpenDb(SQLiteDatabase db) {
        LinkedHashSet<Controller> newControllers = new LinkedHashSet<>();
        Cursor cursor = db.query("direct_control_controllers", new String[]{"_id", "controller_data", "system_key", "id_in_system", "id_of_creator", "id_confirmed",
                        "home_net_ssid", "home_net_pass", "home_net_data", "id_creation_time", "id_creation_time_confirmed",
                        "remove_wifi", "partner_id", "mac_net_interface",
                        "channels_at_list", "ui_flags"},
                "_id" +">-1", null, null, null, null);


        if (cursor.moveToFirst()) {
            do {

                // Column indexes are looked up again on every row; the projection is fixed, so
                // each lookup returns the same index each time.
                int colIdID = cursor.getColumnIndex("_id");
                int colIdData = cursor.getColumnIndex("controller_data");
                int colSystemKey = cursor.getColumnIndex("system_key");
                int colIdInSystem = cursor.getColumnIndex("id_in_system");
                int colIdOfCreator = cursor.getColumnIndex("id_of_creator");
                int colIdConfirmed = cursor.getColumnIndex("id_confirmed");
                int colHomeNetSsid = cursor.getColumnIndex("home_net_ssid");
                int colHomeNetPass = cursor.getColumnIndex("home_net_pass");
                int colHomeNetData = cursor.getColumnIndex("home_net_data");
                int colIdCreationTime = cursor.getColumnIndex("id_creation_time");
                int colIdCreationTimeConfirmed = cursor.getColumnIndex("id_creation_time_confirmed");
                int colRemoveWifi = cursor.getColumnIndex("remove_wifi");
                int idColPartnerId = cursor.getColumnIndex("partner_id");
                String macNetInterfaceStr = null;
                int idMacNet = cursor.getColumnIndex("mac_net_interface");
                int idCCHANNELS_AT_SCREEN_LIST = cursor.getColumnIndex("channels_at_list");
                int idCCHANNELS_AT_SCREEN_LIST_UI_FLAGS = cursor.getColumnIndex("ui_flags");



                // A row whose controller_data does not decode to a NetworkDevice is still read but
                // is dropped at the device null check below, with nothing logged.
                NetworkDevice device = (NetworkDevice) DataBaseConverter.createObject(cursor.getString(colIdData));

                String stringTemp = cursor.getString(colHomeNetData);
                // A null home_net_data column, or one that decodes to null, is replaced by the
                // placeholder HomeNetworkData("-", "").
                HomeNetworkData homeNetworkData = stringTemp == null ? null : (HomeNetworkData) DataBaseConverter.createObject(stringTemp);
                if (homeNetworkData == null) homeNetworkData = new HomeNetworkData("-","");

                // A null system_key becomes the empty string.
                String systemKey = (cursor.getString(colSystemKey) == null) ? "" : cursor.getString(colSystemKey);
                int idInSystem = cursor.getInt(colIdInSystem);

                byte[] idOfCreatorArray;
                try {
                    // id_of_creator is stored as a hex string; a null value or a failed conversion
                    // both give the undefined creator, which in turn makes the whole identifier
                    // undefined below.
                    idOfCreatorArray = (cursor.getString(colIdOfCreator) == null) ? ControllerIdentifierUtils.getUndefinedIdOfCreator() : Converter.getByteArrayFromHexString(cursor.getString(colIdOfCreator));
                } catch (Exception e) {
                    idOfCreatorArray = ControllerIdentifierUtils.getUndefinedIdOfCreator();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getControllersFromOpenDb() FAILED idOfCreator, Exception = " + e);
                }

                long idCreationTime = cursor.getLong(colIdCreationTime);
                if(idCreationTime == 0L){
                    idCreationTime = 0;
                }
                ControllerUid controllerUid = new ControllerUid(idInSystem, idOfCreatorArray, idCreationTime);
                // Booleans are stored as integers: 0 reads as false, any other value as true.
                boolean idConfirmed = cursor.getInt(colIdConfirmed) != 0;
                boolean idCreationTimeConfirmed = cursor.getInt(colIdCreationTimeConfirmed) != 0;
                int id = cursor.getInt(colIdID); //we set this id into another parameter of ControllerIdentifier
                ControllerIdentifier controllerIdentifier = null;
                // With an undefined creator, the system key, uid, both confirmation flags and the
                // row _id are all discarded in favour of an undefined identifier.
                if (ControllerIdentifierUtils.isCreatorUndefined(idOfCreatorArray)) {
                    controllerIdentifier = ControllerIdentifierUtils.createUndefined();
                } else {
                    controllerIdentifier = new ControllerIdentifier(systemKey, controllerUid,
                            idConfirmed, idCreationTimeConfirmed, id);
                }

                // The next four reads (partner_id, mac_net_interface, channels_at_list, ui_flags)
                // are each wrapped so a failing read falls back to a default and the row is still
                // kept.
                long partnerId;
                try{
                    partnerId = cursor.getLong(idColPartnerId);
                }catch(Exception e){
                    partnerId = PartnerIdUtils.createDefault();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getControllersFromOpenDb() idColPartnerId Exception = " + e);
                }


                try {
                    macNetInterfaceStr = cursor.getString(idMacNet);
                } catch (Exception e) {
                    macNetInterfaceStr = "00:00:00:00:00:00";
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getControllersFromOpenDb() macNetInterface Exception = " + e);
                }


                // A missing, empty or literal "null" MAC text is normalized to the all-zero MAC,
                // so Controller always gets a non-null MAC string.
                if (macNetInterfaceStr == null || macNetInterfaceStr.equals("null") || macNetInterfaceStr.equals("")) {
                    macNetInterfaceStr = "00:00:00:00:00:00";
                }

                // Falls back to 1 when the column cannot be read.
                int channelsAtScreen = 1;
                try{
                    channelsAtScreen = cursor.getInt(idCCHANNELS_AT_SCREEN_LIST);
                } catch (Exception e) {
                    channelsAtScreen = 1;
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getControllersFromOpenDb() channelsAtScreenList Exception = " + e);
                }

                int uiFlags = 0;
                try{
                    uiFlags = cursor.getInt(idCCHANNELS_AT_SCREEN_LIST_UI_FLAGS);
                } catch (Exception e) {
                    uiFlags = 0;
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getControllersFromOpenDb() uiFlags Exception = " + e);
                }

                // Only a decoded device produces a Controller; every other column read above is
                // discarded for rows that fail to decode.
                if (device != null) {
                    Controller controller = new Controller(device, (ControllerIdentifier) controllerIdentifier,
                            cursor.getString(colHomeNetSsid),
                            cursor.getString(colHomeNetPass), homeNetworkData, partnerId,
                            macNetInterfaceStr);

                    // Stays 0 when the column cannot be read.
                    int removeWifi = 0;
                    try {
                        removeWifi = cursor.getInt(colRemoveWifi);
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getControllersFromOpenDb() Exception = " + e);
                    }

                    boolean removeWifiBool = removeWifi != 0;

                    // The stored value is negated here: remove_wifi 0, or an unreadable column,
                    // passes true; any nonzero value passes false.
                    controller.setNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit(!removeWifiBool);
                    controller.setChannelsAtScreenList(channelsAtScreen);
                    controller.setUiFlags(uiFlags);
                    newControllers.add(controller);
                }
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return newControllers;
    }

    /**
     * Wraps each decodable row of direct_control_systems in a ControllersSystem_v2 with its key;
     * on any exception the partly built set is discarded and an empty set returned.
     */
    public synchronized LinkedHashSet<ControllersSystem_v2> getSystems() {
        LinkedHashSet<ControllersSystem_v2> systems = new LinkedHashSet<>();

        try {
            if (db == null || !db.isOpen()) {
                openDB();
            }

            String[] columnsSystem = {"system_data", "system_key"};
            Cursor cursor = db.query("direct_control_systems", columnsSystem, "_id" + ">-1", null, null, null, null);

            if (cursor.moveToFirst()) {
                // Looked up once, outside the loop, because the projection never changes between
                // rows.
                int colSystemData = cursor.getColumnIndex("system_data");
                int colSystemKey = cursor.getColumnIndex("system_key");
                do {
                    //read system key
                    String fromDbkey = cursor.getString(colSystemKey);
                    String systemKey = null;
                    // A null or empty stored key is replaced by the count of systems collected so
                    // far: with two systems already added the key becomes "2", and the first valid
                    // row with a blank key gets "0". Rows that failed to decode are not counted.
                    if(fromDbkey == null || fromDbkey.equals("")){
                        systemKey = String.valueOf(systems.size());
                    }else{
                        systemKey = fromDbkey;
                    }
                    ControllersSystem controllersSystem = (ControllersSystem) DataBaseConverter.createObject(cursor.getString(colSystemData));
                    if (controllersSystem != null) {
                        ControllersSystem_v2 system_v2 = new ControllersSystem_v2(controllersSystem, systemKey);
                        systems.add(system_v2);
                    }
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
            return systems;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getSystems() Exception = " + e);
            return new LinkedHashSet<>();
        }
    }


    /**
     * Returns the groups of every system in one list, in query order; only the v2 data column is
     * read, and duplicates are kept since this is a list.
     */
    public synchronized ArrayList<ControlGroup_v2> getAllControlGroupsOfAllSystems() {
        ArrayList<ControlGroup_v2> allGroups = new ArrayList<>();
        String[] columnsSystem = {"control_group_data_v2"};
        try {
            if (db == null || !db.isOpen()) {
                openDB();
            }

            Cursor cursor = db.query("control_groups", columnsSystem, "_id" + ">-1", null, null, null, null);

            if (cursor.moveToFirst()) {
                do {

                    // The column index is looked up per row.
                    String str_dataV2 = cursor.getString(cursor.getColumnIndex("control_group_data_v2"));
                    ControlGroup_v2 channelGroup_v2 = (ControlGroup_v2) DataBaseConverter.createObject(str_dataV2);

                    if (channelGroup_v2 != null) {
                        allGroups.add(channelGroup_v2);
                    }

                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
            return allGroups;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getAllControlGroupsOfAllSystems() Exception = " + e);
            return new ArrayList<>();
        }
    }


    /**
     * Updates the row whose system_key equals the system's key and inserts a new row only when
     * none matched; the key is also written into the values, so an update leaves it unchanged. The
     * caller must pass an open database, and failures are logged, not thrown.
     */
    private void saveSystemOfDirectControl(SQLiteDatabase db, ControllersSystem_v2 system_v2) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("system_data", DataBaseConverter.createString(system_v2.getSystem_v1()));
            cv.put("system_key", system_v2.getKey());

            int updCount = db.update("direct_control_systems", cv, "system_key" + "=?", new String[]{system_v2.getKey()});
            if (updCount == 0) {
                db.insert("direct_control_systems", null, cv);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveSystemOfDirectControl() Exception = " + e);
        }
    }


    /**
     * A null or empty collection is logged and returns without opening the database.
     */
    public synchronized void saveControlGroups(Collection<ControlGroup_v2> groups) {

        if (groups == null || groups.size() == 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveControlGroups() RETURN, groups.size = " + (groups == null ? "NULL" : groups.size()));
            return;
        }

        try {
                if (db == null || !db.isOpen()) {
                    openDB();
                }

                // All groups are written in one transaction; saveControlGroup catches its own
                // failures, so one bad group is logged and skipped while the rest still commit.
                // endTransaction in finally ends the transaction even if the loop throws, and
                // then, with setTransactionSuccessful not reached, the writes are rolled back.
                db.beginTransaction();
                try {
                    for (ControlGroup_v2 channelsGroup : groups) {
                        saveControlGroup(db, channelsGroup);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }


        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveControlGroups() Exception = " + e);
        }
    }

    /**
     * Matches on the pair (system_key, control_group_key), so the same group key in two systems
     * gives two separate rows; the row is updated in place or inserted when no pair matched.
     */
    private void saveControlGroup(SQLiteDatabase db, ControlGroup_v2 channelsGroup) {
        try {
            ContentValues cv = new ContentValues();
            String channelsGroupStrData = DataBaseConverter.createString(channelsGroup);
            cv.put("system_key", channelsGroup.getSystemKey());
            cv.put("control_group_key", channelsGroup.getKey());
            cv.put("control_group_data_v2", channelsGroupStrData);

            int updCount = db.update("control_groups", cv, "system_key" + "=? AND " + "control_group_key" + "=?", new String[]{channelsGroup.getSystemKey(), channelsGroup.getKey()});
            if (updCount == 0) {
                db.insert("control_groups", null, cv);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveControlGroup() Exception = " + e);
        }
    }

    /**
     * Map keys are the groups' previous keys and values are the groups as they are now, possibly
     * with new keys. For example, {"g1" -> group "g2" of system "s"} rewrites row (s, g1) into (s,
     * g2), or inserts (s, g2) if (s, g1) does not exist. All entries run in one transaction.
     */
    public synchronized void replaceControlGroups(Map<String, ControlGroup_v2> groupsByPrevKeys) {

        if (groupsByPrevKeys == null || groupsByPrevKeys.size() == 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveControlGroups() RETURN, groupsByPrevKeys.size = " + (groupsByPrevKeys == null ? "NULL" : groupsByPrevKeys.size()));
            return;
        }

        try {
            if (db == null || !db.isOpen()) {
                openDB();
            }

            db.beginTransaction();
            try {
                for (String prevChannelsGroupKey:groupsByPrevKeys.keySet()) {
                    // A null value makes replaceControlGroup fail inside its own try; that entry
                    // is logged and the loop carries on with the rest.
                    ControlGroup_v2 channelsGroup = groupsByPrevKeys.get(prevChannelsGroupKey);
                    replaceControlGroup(db, prevChannelsGroupKey, channelsGroup);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"saveControlGroups() Exception = " + e);
        }
    }

    private void replaceControlGroup(SQLiteDatabase db, String prevChannelsGroupKey, ControlGroup_v2 channelsGroup) {
        try {
            ContentValues cv = new ContentValues();
            String channelsGroupStrData = DataBaseConverter.createString(channelsGroup);
            cv.put("system_key", channelsGroup.getSystemKey());
            cv.put("control_group_key", channelsGroup.getKey());
            cv.put("control_group_data_v2", channelsGroupStrData);

            // Matches on the previous group key within this group's system only. That row is
            // rewritten with the new group key and data. If none matches, the group is
            // inserted as a new row.
            int updCount = db.update("control_groups", cv, "system_key" + "=? AND " + "control_group_key" + "=?", new String[]{channelsGroup.getSystemKey(), prevChannelsGroupKey});
            if (updCount == 0) {
                db.insert("control_groups", null, cv);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"replaceControlGroup() Exception = " + e);
        }
    }



    public synchronized void removeChannelsGroups(Collection<String> groupToRemove) {
    }

    /**
     * Returns at once when the connection is already open; otherwise makes up to three attempts to
     * get a writable database. Only SQLiteException triggers a retry; any other exception reaches
     * the caller.
     */
    private synchronized void openDB() {
        if (db != null && db.isOpen()) {
            return;
        }

        boolean dbReceived = false;
        // Trace of three failures: i=0 and i=1 close the helper and sleep 50 ms, i=2 forcibly
        // clears db and sleeps, the loop ends, and the check below clears db again.
        for (byte i = 0; !dbReceived && i < 3; i++) {
            try {
                db = ControllersDbHelper.getInstance().getWritableDatabase();
                dbReceived = true;
            } catch (SQLiteException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"openDB() attempts = " + i + ", SQLiteException = " + e);

                // The first two failures close the helper before the next attempt; the last one
                // also sets the db field to null.
                if (i < 2) {
                    closeDB();
                } else {
                    forciblyCloseDb();
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // After three failures db is left null, so the next public call's null check calls openDB
        // again.
        if (!dbReceived) forciblyCloseDb();
    }

    /**
     * Closes the helper only when db is open, then sets db to null either way so the next null
     * check reopens it.
     */
    private synchronized void forciblyCloseDb() {
        try {
            if (db != null && db.isOpen()) {
                closeDB();
            }
            db = null;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"forciblyCloseDb() Exception = " + e);
        }
    }

    /**
     * A failure while closing is logged, not thrown, so results already read are still returned; a
     * null cursor is caught the same way.
     */
    private void closeCursor(Cursor cursor) {
        try {
            cursor.close();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"closeDbAndCursor() cursor close Exception = " + e);
        }
    }

    /**
     * Closes through the ControllersDbHelper singleton rather than through the db field, and logs
     * instead of throwing.
     */
    private void closeDB() {
        try {
            ControllersDbHelper.getInstance().close();
        } catch (Exception e1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"closeDbAndCursor() db close Exception = " + e1);
        }
    }

    public void saveGuardZones(Collection<GuardZone> guardZones) {

    }

    public synchronized LinkedHashSet<GuardZone> getGuardZones() {
        return new LinkedHashSet<>();
    }
}

/*
 * Rewrites the controllers database in two passes, each started by one of the two package-level
 * entry points. migrateFromSerializableObjects deserializes controllers, systems and control
 * groups stored as Java-serialized strings. It spreads their fields into plain columns and into
 * the channels, parameters and control_groups_items tables.
 * migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey first builds a map from system
 * id to system key and one controller collection, then sets creation times on those controllers.
 * It passes both to the command, control group and channels-of-groups steps, which switch
 * references to universal keys. Most writes update a matching row and insert only when no row
 * matched, and most per-row saves log and swallow their own exception.
 */
package com.mivolin.imcontrollers.model.controllers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommand;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommand_v2;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandsMigrater;
import com.mivolin.imcontrollers.model.channels.commands.CommandsBuilder;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.ControllersHelper;
import com.mivolin.imcontrollers.model.controllers.NetworkDevice;
import com.mivolin.imcontrollers.model.controllers.adddata.HomeNetworkData;
import com.mivolin.imcontrollers.model.controllers.controlgroups.ControlGroup;
import com.mivolin.imcontrollers.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.imcontrollers.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.controllers.systems.ControllersSystem;
import com.mivolin.imcontrollers.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.imcontrollers.model.migration.import_migration.ControlGroupsMigrater;
import com.mivolin.imcontrollers.model.partners.PartnerIdUtils;
import com.mivolin.imcontrollers.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.imcontrollers.utils.Converter;
import com.mivolin.imcontrollers.utils.DataBaseConverter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Мигратор данных БД контроллеров. Если необходимо изменить данные БД, но меняя также структуру объектов данных, то для проведения
 * миграции используется данный класс.
 */

class ControllersDbMigrater {
  private static final String TAG = "1m_DbMigrater";
  /**
   * Prefix placed before every message this class passes to MivoLinLogWriter.addLog.
   */
  private static final String TAG_LOG = "DbMigrater ";

  /**
   * Переводит данные из таблиц хранения контроллеров, систем, групп каналов, где данные хранились в виде сериализованных Java объектов на хранение данных
   * объектов просто в виде полей таблицы для возсожности через коммандный интерфейс SQLite получить полный набор полей сущьности.
   *
   * @param db database (write)
   */
  static synchronized void migrateFromSerializableObjects(final SQLiteDatabase db) {
    // The method is static synchronized, so it shares the class lock with the other synchronized
    // helpers here, and two migrations cannot interleave in one process.
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromSerializableObjects() start");
    // Row-level saves in each of the three steps catch and log their own exceptions, so one row
    // that fails does not stop the remaining rows or the later steps. An exception while reading
    // the controllers cursor is not caught anywhere on this path and would end the whole call.
    migrateFromSerializableObjects_NetworkDevices(db);
    migrateFromSerializableObjects_Systems(db);
    migrateFromSerializableObjects_ControlGroups(db);
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromSerializableObjects() finish");
  }

  // ******** ********** ******** NetworkDevices ******** ********** ********

  private static synchronized void migrateFromSerializableObjects_NetworkDevices(final SQLiteDatabase db) {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromSerializableObjects_NetworkDevices() start");

    // Reads controllers together with their stored creation time and its confirmation flag, so the
    // column rewrite below writes back the same identifier values. Rows whose controller_data
    // yields no device object are not in this collection and keep their old columns.
    final Collection<Controller> controllers = getControllersWithUidCreationTime(db);
    for (final Controller controller : controllers) {
      // Each controller is migrated separately; there is no transaction around the loop, so each
      // successful write stands on its own.
      migrateFromSerializableObjects_NetworkDevice(db, controller);
    }

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromSerializableObjects_NetworkDevices() finish");
  }

  private static synchronized void migrateFromSerializableObjects_NetworkDevice(final SQLiteDatabase db, final Controller controller) {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromSerializableObjects_NetworkDevice() start, controller = " + controller.getIdentifier());

    // Device columns first, then channels, then parameters. Channel and parameter rows are keyed
    // by a string built from the identifier, not by the row id, so they are written even if the
    // device update below matched no row.
    saveNotSerializableNetworkDeviceFields(db, controller);
    saveNotSerializableChannels(db, controller);
    saveNotSerializableParams(db, controller);

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromSerializableObjects_NetworkDevice() finish, controller = " + controller.getIdentifier());
  }

  private static void saveNotSerializableNetworkDeviceFields(final SQLiteDatabase db, final Controller controller) {
    try {
      final ContentValues values = new ContentValues();

      values.put("mac", ControllersHelper.formatMac(controller.getMAC()));  // MivoLinTODO нужно ли здесь formatMac() ?
      // The two hash getters fill home_net_ssid and home_net_pass, while the plain SSID and
      // password from HomeNetworkData go to home_network_ssid and home_network_password further
      // down; both pairs are written.
      values.put("home_net_ssid", controller.getHomeNetworkSsidHash());
      values.put("home_net_pass", controller.getHomeNetworkPasswordHash());

      // The identifier is flattened into separate columns: the creator byte array becomes a string
      // through Converter, the number in system an int, and the creation time a long.
      ControllerIdentifier cIdentifier = controller.getIdentifier();
      values.put("system_key", cIdentifier.systemKey);
      values.put("id_in_system", cIdentifier.uid.getNumberInSystemAsInt());
      values.put("id_of_creator", Converter.byteArrayToString(cIdentifier.uid.getCreator()));
      values.put("id_confirmed", cIdentifier.confirmed);
      values.put("id_creation_time", cIdentifier.uid.getCreationTimeAsLong());
      values.put("id_creation_time_confirmed", cIdentifier.confirmedUidCreationTime);

      values.put("name", controller.getName());
      values.put("home_network_ssid", controller.getHomeNetworkData().mSsid);
      values.put("home_network_password", controller.getHomeNetworkData().mPassword);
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
      values.put("ssid", controller.getSsid());

      // The row is matched by the identifier's idInDb, which the reader took from that row's own
      // _id. No insert follows, so when no row matches, nothing is written for the device itself.
      db.update("direct_control_controllers", values, "_id=?", new String[]{String.valueOf(cIdentifier.idInDb)});

    } catch (Exception exc) {
      // Any failure, including a null returned by one of the getters above, is only logged; the
      // caller still goes on to save this controller's channels and parameters.
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveNotSerializableNetworkDeviceFields() Exception = " + exc);
    }
  }

  private static void saveNotSerializableChannels(final SQLiteDatabase db, final Controller controller) {
    // The controller key is computed once from the identifier without mode and MAC, and it links
    // every channel row to its controller.
    String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controller.getIdentifier());
    for (Channel channel : controller.getChannels()) {
      saveNotSerializableChannel(db, controllerKey, channel);
    }
  }

  private static void saveNotSerializableChannel(final SQLiteDatabase db, final String controllerKey, final Channel channel) {
    try {
      final ContentValues values = new ContentValues();

      values.put("controller_identifier", controllerKey);
      values.put("channel_number", channel.getNumber());
      values.put("type", channel.getChannelType());
      values.put("name", channel.getName());
      // The value column receives an integer produced by ChannelsHelper from the channel, not the
      // channel's own value object.
      values.put("value", ChannelsHelper.getChannelValueAsInteger(channel));
      values.put("impulse", ControllersDbUtils.booleanToInt(channel.getIsImpulse()));
      values.put("active", ControllersDbUtils.booleanToInt(channel.getActive()));
      values.put("permissions", channel.getPermissions());
      values.put("channel_id", channel.getID());
      values.put("image", channel.getImg());

      // Update the row for this controller key and channel number, and insert only when nothing
      // matched. Running the migration again therefore rewrites the same rows instead of adding
      // duplicates.
      if (db.update("channels", values,
              "controller_identifier=? AND channel_number=?",
              new String[]{controllerKey, String.valueOf(channel.getNumber())}) == 0) {
        db.insert("channels", null, values);
      }

    } catch (Exception exc) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveNotSerializableChannel() Exception = " + exc);
    }
  }

  private static void saveNotSerializableParams(final SQLiteDatabase db, final Controller controller) {
    // Same controller key as used for channels, so parameter rows and channel rows of one
    // controller carry the same controller_identifier.
    String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controller.getIdentifier());
    for (ControllersParameter parameter : controller.getParameters()) {
      saveNotSerializableParam(db, controllerKey, parameter);
    }
  }

  private static void saveNotSerializableParam(final SQLiteDatabase db, final String controllerKey, final ControllersParameter parameter) {
    try {
      final ContentValues values = new ContentValues();

      values.put("controller_identifier", controllerKey);
      values.put("number", parameter.getNumber());
      values.put("title", parameter.getTitle());
      values.put("value", parameter.getValue());

      // Upsert keyed by controller key and parameter number. If one controller lists two
      // parameters with the same number, the second update matches the row the first one wrote, so
      // the later parameter's title and value win.
      if (db.update("parameters", values,
              "controller_identifier=? AND number=?",
              new String[]{controllerKey, String.valueOf(parameter.getNumber())}) == 0) {
        db.insert("parameters", null, values);
      }

    } catch (Exception exc) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveNotSerializableParam() Exception = " + exc);
    }
  }

  // ******** ********** ******** Systems ******** ********** ********

  private static void migrateFromSerializableObjects_Systems(final SQLiteDatabase db) {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromSerializableObjects_Systems() start");

    // Reading also writes: rows without a key get a generated key stored back into the table
    // before the save loop below runs.
    final Collection<ControllersSystem_v2> systems = getSerializableSystems(db);

    for (final ControllersSystem_v2 system : systems) {
      // Each system is upserted by its key; a system whose save fails is logged and the loop
      // continues.
      saveNotSerializableSystem(db, system);
    }

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromSerializableObjects_Systems() finish");
  }

  private static void saveNotSerializableSystem(final SQLiteDatabase db, final ControllersSystem_v2 system) {
    try {
      final ContentValues values = new ContentValues();

      // Only these plain fields are written; the serialized system_data column is left as it was.
      values.put("system_key", system.getKey());
      values.put("name", system.getName());
      values.put("description", system.getDescription());
      values.put("password", system.getPassword());
      values.put("net_ssid", system.getHomeNetworkSsid());
      values.put("net_password", system.getHomeNetworkPassword());
      values.put("secret_key", ControllersDbUtils.secretKeyToStr(system.getSecretKey()));
      values.put("user_set_password", ControllersDbUtils.booleanToInt(system.isUserSetPassword()));
      values.put("permissions", system.getPermissions());

      // A row whose key was made up while reading has that key written to it during the read, so
      // the update below finds the row it came from.
      if (db.update("direct_control_systems", values,
              "system_key=?",
              new String[]{system.getKey()}) == 0) {
        db.insert("direct_control_systems", null, values);
      }

    } catch (Exception exc) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveNotSerializableSystem() Exception = " + exc);
    }

  }

  private static LinkedHashSet<ControllersSystem_v2> getSerializableSystems(final SQLiteDatabase db) {

    try {
      final LinkedHashSet<ControllersSystem_v2> systems = new LinkedHashSet<>();

      // The filter _id>-1 selects every row with a non-negative id; the other readers in this
      // class use the same filter.
      final Cursor cursor = db.query(
              "direct_control_systems",
              new String[]{"_id", "system_data", "system_key"},
              "_id>-1",
              null, null, null, null);

      if (cursor.moveToFirst()) {
        final int stringSerializedDataColumnIndex = cursor.getColumnIndex("system_data");
        final int keyColumnIndex = cursor.getColumnIndex("system_key");
        final int idColumnIndex = cursor.getColumnIndex("_id");
        do {
          String key = cursor.getString(keyColumnIndex);
          // A missing or empty key is replaced by the number of systems collected so far. For
          // example, if the first two rows deserialize and the third has no key, the third gets
          // "2". Rows that fail to deserialize do not raise the count.
          if (key == null || key.equals("")) {
            key = String.valueOf(systems.size());
          }
          final ControllersSystem v1System = (ControllersSystem)DataBaseConverter.createObject(cursor.getString(stringSerializedDataColumnIndex));
          if (v1System != null) {
            // A null stored key never equals the generated one, so both null and empty keys are
            // written back to the row, matched by _id.
            if (!key.equals(cursor.getString(keyColumnIndex))) {
              final ContentValues keyValues = new ContentValues();
              keyValues.put("system_key", key);
              db.update("direct_control_systems", keyValues, "_id=?", new String[]{String.valueOf(cursor.getLong(idColumnIndex))});
            }
            // The v1 object is wrapped into a v2 system together with the key, and that is how the
            // key reaches saveNotSerializableSystem.
            systems.add(new ControllersSystem_v2(v1System, key));
          }
        } while (cursor.moveToNext());
      }
      closeCursor(cursor);

      return systems;

    } catch (Exception exc) {
      // On any failure the systems gathered so far are dropped and an empty set is returned, so
      // the save loop writes nothing. Keys already written back to rows stay written.
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSerializableSystems() Exception = " + exc);
      return new LinkedHashSet<>();
    }
  }


  // ******** ********** ******** ControlGroups ******** ********** ********

  private static void migrateFromSerializableObjects_ControlGroups(final SQLiteDatabase db) {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromSerializableObjects_ControlGroups() start");

    final Collection<ControlGroup_v2> groups = getSerializableControlGroups(db);

    for (final ControlGroup_v2 group : groups) {
      saveNotSerializableControlGroup(db, group);
    }

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromSerializableObjects_ControlGroups() finish");
  }

  private static LinkedHashSet<ControlGroup_v2> getSerializableControlGroups(SQLiteDatabase db) {
    final LinkedHashSet<ControlGroup_v2> groups = new LinkedHashSet<>();
    final String[] tableColumns = new String[] {
            "control_group_data_v2"
    };
    try {
      final String whereClause = "_id>-1"; // get ALL controlGroups
      final String[] whereArgs = null;
      final String groupBy = null;
      final String having = null;
      final String orderBy = null;
      // Only control_group_data_v2 is read: the column saveControlGroup_v2 fills with a serialized
      // v2 group.
      final Cursor groupsCursor = db.query("control_groups", tableColumns, whereClause, whereArgs, groupBy, having, orderBy);

      if (groupsCursor.moveToFirst()) {
        do {
          final ControlGroup_v2 group =  (ControlGroup_v2)DataBaseConverter.createObject(groupsCursor.getString(groupsCursor.getColumnIndex("control_group_data_v2")));
          // Rows whose data yields no group object are skipped.
          if (group != null) {
            groups.add(group);
          }
        } while (groupsCursor.moveToNext());
      }
      closeCursor(groupsCursor);
      return groups;
    } catch (Exception exc) {
      // As with systems, any failure discards the groups read so far and returns an empty set.
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSerializableControlGroups() Exception = " + exc);
      return new LinkedHashSet<>();
    }
  }

  private static void saveNotSerializableControlGroup(final SQLiteDatabase db, final ControlGroup_v2 group) {
    // Items are saved before the group row and outside its try block, so they are written even if
    // saving the group row then fails.
    saveNotSerializableControlGroupItems(db, group.getKey(), group.getItems());
    try {
      final ContentValues values = new ContentValues();

      values.put("system_key", group.getSystemKey());
      values.put("control_group_key", group.getKey());
      values.put("name", group.getName());
      values.put("type", group.getType().toString());
      values.put("permissions", group.getPermissions());

      // Upsert keyed by system key and group key; the serialized columns of an existing row are
      // left untouched.
      if (db.update("control_groups", values,
          "system_key=? AND control_group_key=?",
              new String[]{group.getSystemKey(), group.getKey()}) == 0) {
        db.insert("control_groups", null, values);
      }

    } catch (Exception exc) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveNotSerializableControlGroup() Exception = " + exc);
    }
  }

  private static void saveNotSerializableControlGroupItems(final SQLiteDatabase db, final String controlGroupKey, final Collection<ControlGroupItem_v2> items) {
    // Each item is saved under the group's key, not under a key the item carries itself.
    for (ControlGroupItem_v2 item : items) {
      saveNotSerializableControlGroupItem(db, controlGroupKey, item);
    }
  }

  private static void saveNotSerializableControlGroupItem(final SQLiteDatabase db, final String controlGroupKey, final ControlGroupItem_v2 item) {
    try {
      final ContentValues values = new ContentValues();

      values.put("control_group_key", controlGroupKey);
      values.put("name", item.getName());
      values.put("item_id", item.getId());
      values.put("system_key", item.getSystemKey());
      values.put("channels_keys", ControllersDbUtils.channelsKeysToStr(item.getChannelsKeys()));
      values.put("permissions", item.getPermissions());

      // The match uses only the group key and the item id and ignores system_key. Items with the
      // same id under the same group key therefore share one row, and the last one saved wins.
      if (db.update("control_groups_items", values,
              "control_group_key=? AND item_id=?",
              new String[]{controlGroupKey, String.valueOf(item.getId())}) == 0) {
        db.insert("control_groups_items", null, values);
      }

    } catch (Exception exc) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveNotSerializableControlGroupItem() Exception = " + exc);
    }
  }


  // ******** ********** ******** ChannelIdAndSystemId -> UniversalChannelKeyAndSystemKey ******** ********** ********

  /**
   * Переводит данные из таблиц хранения контроллеров, систем, команд, групп каналов, где все ссылки на контроллеры, системы были переведены с целочисленных
   * ID и номеров в системе на универсальные Ключи.
   *
   * @param db database (write)
   */
  static synchronized void migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey(final SQLiteDatabase db) {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey() start");

    // Read before anything is rewritten, so the old integer system ids can still be translated to
    // keys in the command and control group steps.
    final Map<Integer, String> systemsKeysByIds = getSystemsKeysByIds(db);

    // One controller collection is shared by all later steps. migrateToControllerIdentifier16Bytes
    // sets creation times on these same objects, so the steps after it receive controllers that
    // already carry those times.
    final LinkedHashSet<Controller> controllers = getControllers(db);

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey() call migrateToControllerIdentifier16Bytes()");
    migrateToControllerIdentifier16Bytes(db, controllers);

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey() call migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands()");
    migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands(db, systemsKeysByIds, controllers);

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey() migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ControlGroups()");
    migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ControlGroups(db, systemsKeysByIds, controllers);

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey() call migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey()");
    // This step takes no system map: rows in channels_of_groups are resolved only through the
    // controllers' database ids.
    migrateFromIdInDbAndNumberInControllerToUniversalChannelKey_ChannelsGroups(db, controllers);

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey() finish");
  }

  // ******** ********** ******** NetworkDevices ******** ********** ********

  private static synchronized LinkedHashSet<Controller> getControllersWithUidCreationTime(final SQLiteDatabase db) {

    final LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
    final Cursor cursor = db.query(
        "direct_control_controllers",
        new String[]{
            "_id",
            "mac",
            "controller_data",
            "system_key",
            "id_in_system",
            "id_of_creator",
            "id_confirmed",
            "id_creation_time",
            "id_creation_time_confirmed",
            "home_net_ssid",
            "home_net_pass",
            "home_net_data"
        },
        "_id>-1",
        null,
        null,
        null,
        null);

    if (cursor.moveToFirst()) {
      final int _idColumnIndex = cursor.getColumnIndex("_id");
      final int macColumnIndex = cursor.getColumnIndex("mac");
      final int controllerStringSerializedDataColumnIndex = cursor.getColumnIndex("controller_data");
      final int systemKeyColumnIndex = cursor.getColumnIndex("system_key");
      final int numberInSystemColumnIndex = cursor.getColumnIndex("id_in_system");
      final int idOfCreatorColumnIndex = cursor.getColumnIndex("id_of_creator");
      final int uidCreationTimeColumnIndex = cursor.getColumnIndex("id_creation_time");
      final int confirmedUidCreationTimeColumnIndex = cursor.getColumnIndex("id_creation_time_confirmed");
      final int confirmedColumnIndex = cursor.getColumnIndex("id_confirmed");
      final int homeNetSsidColumnIndex = cursor.getColumnIndex("home_net_ssid");
      final int homeNetPassColumnIndex = cursor.getColumnIndex("home_net_pass");
      final int homeNetDataIndex = cursor.getColumnIndex("home_net_data");

      do {
        // All the other columns are read even when this device object is null; the null check
        // further down then leaves the row out.
        final NetworkDevice networkDevice = (NetworkDevice)DataBaseConverter.createObject(cursor.getString(controllerStringSerializedDataColumnIndex));
        final HomeNetworkData homeNetworkData;
        final String homeNetDataSerialized = cursor.getString(homeNetDataIndex);
        if (homeNetDataSerialized == null) {
          homeNetworkData = null;
        } else {
          homeNetworkData = (HomeNetworkData) DataBaseConverter.createObject(homeNetDataSerialized);
        }

        // A missing or undeserializable home network blob is replaced by a placeholder with SSID
        // "-" and an empty password, so every Controller built here receives a non-null
        // HomeNetworkData.
        final HomeNetworkData homeNetworkData_ = (homeNetworkData == null) ? new HomeNetworkData("-", "") : homeNetworkData;

        final String confirmedColumnIndexData = cursor.getString(systemKeyColumnIndex);
        // A null system_key column becomes an empty string.
        final String systemKey = (confirmedColumnIndexData == null) ? "" : cursor.getString(systemKeyColumnIndex);
        final int numberInSystem = cursor.getInt(numberInSystemColumnIndex);
        final String idOfCreatorStr = cursor.getString(idOfCreatorColumnIndex);
        byte[] idOfCreator;
        try {
          // A null creator column and a creator string that fails hex parsing both fall back to
          // the undefined creator, and that later yields an undefined identifier.
          idOfCreator = (idOfCreatorStr == null ? ControllerIdentifierUtils.getUndefinedIdOfCreator() : Converter.getByteArrayFromHexString(cursor.getString(idOfCreatorColumnIndex)));
        } catch (Exception exc) {
          idOfCreator = ControllerIdentifierUtils.getUndefinedIdOfCreator();
          MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllers() FAILED idOfCreator, Exception = " + exc);
        }
        // Any nonzero stored value counts as confirmed; the same rule is used for the creation
        // time confirmation flag.
        final boolean confirmed = cursor.getInt(confirmedColumnIndex) == 0 ? false : true;
        final int _id = cursor.getInt(_idColumnIndex);
        final long uidCreationTimeV1 = 0;
        long uidCreationTime = cursor.getLong(uidCreationTimeColumnIndex);
        // A stored time of 0 is replaced by uidCreationTimeV1, which is also 0, so a row without a
        // creation time keeps 0.
        uidCreationTime = uidCreationTime == 0 ? uidCreationTimeV1 : uidCreationTime;
        final ControllerUid uid = new ControllerUid(numberInSystem, idOfCreator, uidCreationTime);
        final boolean confirmedUidCreationTime = cursor.getInt(confirmedUidCreationTimeColumnIndex) == 0 ? false : true;
        // controllers with undefined creator get an undefined identifier
        final ControllerIdentifier identifier =
                ControllerIdentifierUtils.isCreatorUndefined(idOfCreator) ? ControllerIdentifierUtils.createUndefined() : new ControllerIdentifier(systemKey, uid, confirmed, confirmedUidCreationTime, _id);

        if (networkDevice != null) {
          // The mac column overrides the MAC stored inside the serialized device.
          networkDevice.setMAC(cursor.getString(macColumnIndex));

          controllers.add(
              new Controller(
                  networkDevice,
                  identifier,
                  cursor.getString(homeNetSsidColumnIndex),
                  cursor.getString(homeNetPassColumnIndex),
                  homeNetworkData_,
                  PartnerIdUtils.createDefault(),
                  "00:00:00:00:00:00")
              );
        }
      } while (cursor.moveToNext());
    }
    closeCursor(cursor);

    return controllers;
  }

  private static synchronized Map<Integer, String> getSystemsKeysByIds(final SQLiteDatabase db) {

    // Later rows with the same system_id overwrite earlier ones in the map; a row that fails to
    // read is logged and skipped.
    final Map<Integer, String> systemsKeysByIds = new LinkedHashMap<>();
    final Cursor cursor = db.query(
        "direct_control_systems",
        new String[]{
            "system_id",
            "system_key"
        },
        "_id>-1",
        null,
        null,
        null,
        null);

    if (cursor.moveToFirst()) {
      final int systemIdColumnIndex = cursor.getColumnIndex("system_id");
      final int systemKeyColumnIndex = cursor.getColumnIndex("system_key");

      do {
        try {
          final int systemId = cursor.getInt(systemIdColumnIndex);
          final String systemKey = cursor.getString(systemKeyColumnIndex);
          systemsKeysByIds.put(systemId, systemKey);
        } catch (Exception exc) {
          MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemsKeysByIds() Exception = " + exc);
        }
      } while (cursor.moveToNext());
    }
    closeCursor(cursor);

    return systemsKeysByIds;
  }

  private static synchronized LinkedHashSet<Controller> getControllers(final SQLiteDatabase db) {

    final LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
    final Cursor cursor = db.query(
        "direct_control_controllers",
        new String[]{
            "_id",
            "mac",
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
        null,
        null,
        null);

    if (cursor.moveToFirst()) {
      final int _idColumnIndex = cursor.getColumnIndex("_id");
      final int macColumnIndex = cursor.getColumnIndex("mac");
      final int controllerStringSerializedDataColumnIndex = cursor.getColumnIndex("controller_data");
      final int systemKeyColumnIndex = cursor.getColumnIndex("system_key");
      final int numberInSystemColumnIndex = cursor.getColumnIndex("id_in_system");
      final int idOfCreatorColumnIndex = cursor.getColumnIndex("id_of_creator");
      final int confirmedColumnIndex = cursor.getColumnIndex("id_confirmed");
      final int homeNetSsidColumnIndex = cursor.getColumnIndex("home_net_ssid");
      final int homeNetPassColumnIndex = cursor.getColumnIndex("home_net_pass");
      final int homeNetDataIndex = cursor.getColumnIndex("home_net_data");

      do {
        final NetworkDevice networkDevice = (NetworkDevice)DataBaseConverter.createObject(cursor.getString(controllerStringSerializedDataColumnIndex));
        final HomeNetworkData homeNetworkData;
        final String homeNetDataSerialized = cursor.getString(homeNetDataIndex);
        if (homeNetDataSerialized == null) {
          homeNetworkData = null;
        } else {
          homeNetworkData = (HomeNetworkData) DataBaseConverter.createObject(homeNetDataSerialized);
        }

        final HomeNetworkData homeNetworkData_ = (homeNetworkData == null) ? new HomeNetworkData("-", "") : homeNetworkData;

        final String confirmedColumnIndexData = cursor.getString(systemKeyColumnIndex);
        final String systemKey = (confirmedColumnIndexData == null) ? "" : cursor.getString(systemKeyColumnIndex);
        final int numberInSystem = cursor.getInt(numberInSystemColumnIndex);
        final String idOfCreatorStr = cursor.getString(idOfCreatorColumnIndex);
        byte[] idOfCreator;
        try {
          idOfCreator = (idOfCreatorStr == null ? ControllerIdentifierUtils.getUndefinedIdOfCreator() : Converter.getByteArrayFromHexString(cursor.getString(idOfCreatorColumnIndex)));
        } catch (Exception exc) {
          idOfCreator = ControllerIdentifierUtils.getUndefinedIdOfCreator();
          MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllers() FAILED idOfCreator, Exception = " + exc);
        }
        final boolean confirmed = cursor.getInt(confirmedColumnIndex) == 0 ? false : true;
        final int _id = cursor.getInt(_idColumnIndex);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllers() new ControllerUid(), idInSystem = " + numberInSystem + ", idOfCreator = " + Converter.bytesToHex(idOfCreator));
        // Unlike getControllersWithUidCreationTime, the creation time is fixed at 0 here and the
        // creation time confirmation is false. migrateToControllerIdentifier16Bytes sets real
        // times right after this read.
        final ControllerUid uid = new ControllerUid(numberInSystem, idOfCreator, 0L);
        // controllers with undefined creator get an undefined identifier
        final ControllerIdentifier identifier =
            ControllerIdentifierUtils.isCreatorUndefined(idOfCreator) ? ControllerIdentifierUtils.createUndefined() : new ControllerIdentifier(systemKey, uid, confirmed, false, _id);

        if (networkDevice != null) {
          networkDevice.setMAC(cursor.getString(macColumnIndex));

          controllers.add(
              new Controller(
                  networkDevice,
                  identifier,
                  cursor.getString(homeNetSsidColumnIndex),
                  cursor.getString(homeNetPassColumnIndex),
                  homeNetworkData_,
                  PartnerIdUtils.createDefault(),
                  "00:00:00:00:00:00")
          );
        }
      } while (cursor.moveToNext());
    }
    closeCursor(cursor);

    return controllers;
  }

  /**
   * Добавляет контроллерам время создания UID и сохраняет их в БД.
   */
  private static synchronized void migrateToControllerIdentifier16Bytes(final SQLiteDatabase db, final Collection<Controller> controllers) {
    // Times are set on the objects in memory first, and then all controllers are written in one
    // transaction.
    migrateToControllerIdentifier16Bytes_addCidTime(controllers);
    saveControllers(db, controllers);
  }

  private static synchronized void migrateToControllerIdentifier16Bytes_addCidTime(final Collection<Controller> controllers) {
    final long systemTimeStamp = ControllerUidUtils.createCreationTime();
    for (final Controller controller : controllers) {
      // Creation time is the controller's id in the database plus one timestamp taken once before
      // the loop. For example, timestamp T with ids 3 and 7 gives T+3 and T+7, so controllers with
      // different ids get different times.
      controller.setCreationTimeOfIdentifier(controller.getIdInDb() + systemTimeStamp);
    }
  }

  private static synchronized void saveControllers(final SQLiteDatabase db, final Collection<Controller> controllers) {
    // добавляем данные контроллеров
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

  private static synchronized void saveController(final SQLiteDatabase db, final Controller controller) {

    try {
      // In this pass the serialized blobs are kept: the device and the home network data are
      // serialized again into controller_data and home_net_data, next to the identifier columns.
      final String lNetworkDeviceStr = DataBaseConverter.createString(controller.asNetworkDevice());

      final ContentValues values = new ContentValues();
      values.put("mac", ControllersHelper.formatMac(controller.getMAC())); // MivoLinTODO нужно ли здесь formatMac() ?
      values.put("controller_data", lNetworkDeviceStr);
      values.put("home_net_ssid", controller.getHomeNetworkSsidHash());
      values.put("home_net_pass", controller.getHomeNetworkPasswordHash());
      values.put("home_net_data", DataBaseConverter.createString(controller.getHomeNetworkData()));
      ControllerIdentifier cIdentifier = controller.getIdentifier();
      values.put("system_key", cIdentifier.systemKey);
      values.put("id_in_system", cIdentifier.uid.getNumberInSystemAsInt());
      values.put("id_of_creator", Converter.byteArrayToString(cIdentifier.uid.getCreator()));
      values.put("id_confirmed", cIdentifier.confirmed);
      values.put("id_creation_time", cIdentifier.uid.getCreationTimeAsLong());
      values.put("id_creation_time_confirmed", cIdentifier.confirmedUidCreationTime);

      // update by MAC with an empty system key, then with a null system key, then by MAC only
      if (db.update("direct_control_controllers", values,
          "mac=? AND system_key=?",
              new String[]{ControllersHelper.formatMac(controller.getMAC()), ""}) == 0) {

        if (db.update("direct_control_controllers", values,
                "mac=? AND system_key is null",
                new String[]{ControllersHelper.formatMac(controller.getMAC())}) == 0) {

            // This last fallback updates the row with this MAC and this controller's system key. If
            // no such row exists, nothing is written, because this method never inserts.
            db.update("direct_control_controllers", values,
                    "mac=? AND system_key=?",
                    new String[]{ControllersHelper.formatMac(controller.getMAC()), cIdentifier.systemKey});
        }
      }

    } catch (Exception exc) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveController() Exception = " + exc);
    }
  }

  // ******** ********** ******** ChannelsCommands ******** ********** ********

  private static synchronized void migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands(final SQLiteDatabase db,
                                                                                                                    final Map<Integer, String> systemsKeysByIds,
                                                                                                                    final Collection<Controller> controllers) {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands() start");

    final LinkedHashSet<ChannelCommand> commands_v1 = getCommands_v1(db);

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands() call migrateFromV1ToV2()");
    // Returns the v2 commands grouped by old integer system id. Each command is paired with its v1
    // command id, which saveCommandData uses to find the original row.
    final Map<Integer, Collection<CommandV2MigrateData>> commandsBySystemsIds = ChannelCommandsMigrater.migrateFromV1ToV2(commands_v1, systemsKeysByIds, controllers);

    // физические каналы контроллеров, для которых нет команд, получают новые команды
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands() call verifyCommandsAndAddIfNecessary()");
    final Collection<ChannelCommand_v2> absentCommands = verifyCommandsAndAddIfNecessary(systemsKeysByIds, controllers, commandsBySystemsIds);

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands() call saveChannelsCommands_v2(), absentCommands.size = " + absentCommands.size());
    // Migrated commands and generated commands are written in one transaction.
    saveChannelsCommands_v2(db, commandsBySystemsIds, absentCommands);

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ChannelsCommands() finish");
  }

  private static synchronized LinkedHashSet<ChannelCommand> getCommands_v1(final SQLiteDatabase db) {

    final LinkedHashSet<ChannelCommand> commands = new LinkedHashSet<>();

    final Cursor cursor = db.query("channel_commands",
        new String[]{
            "command_data",
        },
        "_id>-1",
        null,
        null,
        null,
        null);
    if (cursor.moveToFirst()) {
      do {
        // Rows that deserialize to null are dropped. This reader has no try block, so a failure
        // here propagates out of the whole migration call.
        final ChannelCommand command = (ChannelCommand)DataBaseConverter.createObject(cursor.getString(cursor.getColumnIndex("command_data")));
        if (command != null) {
          commands.add(command);
        }
      } while (cursor.moveToNext());
    }
    closeCursor(cursor);

    return commands;
  }

  private static synchronized void closeCursor(final Cursor cursor) {
    try {
      // Close failures are logged and printed but not rethrown, so callers go on with the result
      // they already built.
      cursor.close();
    } catch (Exception exc) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeCursor() Exception = " + exc);
      exc.printStackTrace();
    }
  }

  /**
   * Проверяет, что для каждого физического канала контроллеров системы есть команда среди мигрированных команд, и возвращает недостающие команды.
   *
   * @param systemsKeysByIds system keys by ids
   * @param controllers controllers
   * @param commandsBySystemsIds commands by systems ids
   * @return absent channels commands
   */
  private static Collection<ChannelCommand_v2> verifyCommandsAndAddIfNecessary(final Map<Integer, String> systemsKeysByIds,
                                                                               Collection<Controller> controllers,
                                                                               final Map<Integer, Collection<CommandV2MigrateData>> commandsBySystemsIds) {
    final Collection<ChannelCommand_v2> commandsForAdding = new LinkedHashSet<>();
    // Only systems that appear as keys of commandsBySystemsIds are checked, so a system with no
    // migrated commands gets no generated commands. Null ids and ids missing from the system map
    // are skipped.
    for (final Integer systemId : commandsBySystemsIds.keySet()) {
      if (systemId == null) {
        continue;
      }
      final String systemKey = systemsKeysByIds.get(systemId);
      if (systemKey == null) {
        continue;
      }
      final Collection<ChannelCommand_v2> commandsForAddingAll = verifyCommandsAndAddIfNecessaryOfSystem(systemKey, controllers, commandsBySystemsIds.get(systemId));
      commandsForAdding.addAll(commandsForAddingAll);
    }
    return commandsForAdding;
  }

  private static Collection<ChannelCommand_v2> verifyCommandsAndAddIfNecessaryOfSystem(final String systemKey,
                                                                                       Collection<Controller> controllers,
                                                                                       final Collection<CommandV2MigrateData> commandsOfSystem) {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCommandsAndAddIfNecessaryOfSystem() start, systemKey = " + systemKey);
    final Collection<ChannelCommand_v2> commandsForAdding = new LinkedHashSet<>();
    for (final Controller controller : controllers) {
      // Controllers are matched to the system by key string, so each controller is checked only
      // against the commands of its own system.
      if (controller.getSystemKey().equals(systemKey)) {
        final Collection<ChannelCommand_v2> commandsForAddingOfController = verifyCommandsOfController(systemKey, controller, commandsOfSystem);
        commandsForAdding.addAll(commandsForAddingOfController);
      }
    }
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCommandsAndAddIfNecessaryOfSystem() finish, systemKey = " + systemKey + ", commandsForAdding.size = " + commandsForAdding.size());
    return commandsForAdding;
  }

  private static Collection<ChannelCommand_v2> verifyCommandsOfController(final String systemKey, final Controller controller,
                                                                          final Collection<CommandV2MigrateData> commandsOfSystem) {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCommandsOfController() start, systemKey = " + systemKey + ", controller = " + controller.getAlias());
    final Collection<ChannelCommand_v2> commandsForAdding = new LinkedHashSet<>();
    LinkedHashSet<CommandV2MigrateData> commandsOfAllChannelsOfController =
        getCommandsOfAllChannelsOfController(commandsOfSystem, controller.getIdentifier());
    // CommandsBuilder produces the commands the controller's physical channels should have, and
    // every one whose key is absent from the migrated commands is collected. For example, if the
    // builder yields keys A, B and C and the migrated commands hold A and C, only B is returned.
    final Collection<ChannelCommand_v2> commandsOfPhysicalChannelsOfController = CommandsBuilder.buildCommandsOfPhysicalChannels(systemKey, controller);
    for (final ChannelCommand_v2 channelCommand_v2 : commandsOfPhysicalChannelsOfController) {
      final CommandV2MigrateData command = getCommandV2MigrateDataByCommandV2(commandsOfAllChannelsOfController, channelCommand_v2);
      if (command == null) {  // команда канала не найдена среди мигрированных команд
        commandsForAdding.add(channelCommand_v2);
      }
    }
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCommandsOfController() finish, systemKey = " + systemKey + ", controller = " + controller.getAlias() + ", commandsForAdding.size = " + commandsForAdding.size());
    return commandsForAdding;
  }

  private static LinkedHashSet<CommandV2MigrateData> getCommandsOfAllChannelsOfController(final Collection<CommandV2MigrateData> commandsOfSystem,
                                                                                          final ControllerIdentifier controllerIdentifierToFind) {
    final LinkedHashSet<CommandV2MigrateData> commandsOfAllChannelsOfController = new LinkedHashSet<>();
    for (final CommandV2MigrateData command : commandsOfSystem) {
      // The controller identifier is parsed back from each command's channel key and compared with
      // equals, so a command counts for this controller only when the whole identifier matches.
      final ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(command.command_v2.getChannelKey());
      if (controllerIdentifier.equals(controllerIdentifierToFind)) {
        commandsOfAllChannelsOfController.add(command);
      }
    }
    return commandsOfAllChannelsOfController;
  }

  private static CommandV2MigrateData getCommandV2MigrateDataByCommandV2(final Collection<CommandV2MigrateData> commandsV2Migrated,
                                                                         final ChannelCommand_v2 commandV2ToFind) {
    for (final CommandV2MigrateData commandV2Migrated : commandsV2Migrated) {
      // Linear search by command key that returns the first match, or null when none matches.
      if (commandV2Migrated.command_v2.getKey().equals(commandV2ToFind.getKey())) { // если нашли
        return commandV2Migrated;
      }
    }
    return null;
  }

  /**
   * Сохраняет команды контроллеров
   *
   * @param commandsBySystemsIds commands by systems ids
   * @param absentCommands absent commands
   */
  private static synchronized void saveChannelsCommands_v2(final SQLiteDatabase db,
                                                           final Map<Integer, Collection<CommandV2MigrateData>> commandsBySystemsIds,
                                                           final Collection<ChannelCommand_v2> absentCommands) {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveChannelsCommands_v2() start" +
        " commandsBySystemsIds.size = " + ((commandsBySystemsIds == null) ? "NULL" : commandsBySystemsIds.size()) +
        ", absentCommands.size = " + (absentCommands == null ? "NULL" : absentCommands.size()));

    db.beginTransaction();
    try {

      if (commandsBySystemsIds != null) {
        for (final Integer systemId: commandsBySystemsIds.keySet()) {
          // Null system ids are skipped here, as in verifyCommandsAndAddIfNecessary.
          if (systemId == null) {
            continue;
          }
          final Collection<CommandV2MigrateData> commandsOfCurSystem = commandsBySystemsIds.get(systemId);
          if (commandsOfCurSystem != null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveChannelsCommands_v2() commandsOfCurSystem.size = " + commandsOfCurSystem.size());
            for (final CommandV2MigrateData commandData : commandsOfCurSystem) {
              // Each migrated command overwrites the old row found by its v1 system id and command
              // id, or is inserted when that row is gone.
              saveCommandData(db, systemId, commandData);
            }
          }
        }
      }

      if (absentCommands != null) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveChannelsCommands_v2() call save absent commands absentCommands.size = " + absentCommands.size());
        for (final ChannelCommand_v2 command_v2 : absentCommands)
          addCommand(db, command_v2);
      }

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveChannelsCommands_v2() finish");
  }

  /**
   * Сохраняет данные одной мигрированной команды
   *
   * @param systemId system id
   * @param commandData command data
   */
  private static synchronized void saveCommandData(final SQLiteDatabase db, final int systemId, final CommandV2MigrateData commandData) {

    try {
      final ChannelCommand_v2 command_v2 = commandData.command_v2;
      final int commandId_v1 = commandData.commandId_v1;

      final ContentValues values = new ContentValues();
      values.put("command_key", command_v2.getKey());
      values.put("system_key", command_v2.getSystemKey());
      values.put("type", command_v2.getType().toString());
      values.put("alias", command_v2.getAlias());
      values.put("channel", command_v2.getChannelKey());
      values.put("value", command_v2.getValue());
      values.put("code", command_v2.getCode());
      values.put("permission", command_v2.getPermissions());

      // The old row is found by system_id and command_id. Neither column is in values, so an
      // updated row keeps its v1 values in them, while an inserted row leaves them unset.
      if (db.update("channel_commands", values,
          "system_id=? AND command_id=?",
              new String[]{String.valueOf(systemId), String.valueOf(commandId_v1)}) == 0) {
        db.insert("channel_commands", null, values);
      }

    } catch (Exception exc) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveCommand() Exception = " + exc);
    }
  }

  private static synchronized void addCommand(final SQLiteDatabase db, final ChannelCommand_v2 command) {
    try {

      final ContentValues values = new ContentValues();
      values.put("command_key", command.getKey());
      values.put("system_key", command.getSystemKey());
      values.put("type", command.getType().toString());
      values.put("alias", command.getAlias());
      values.put("channel", command.getChannelKey());
      values.put("value", command.getValue());
      values.put("code", command.getCode());
      values.put("permission", command.getPermissions());

      // No update is tried: these commands were built by CommandsBuilder and their keys matched
      // none of the migrated commands.
      db.insert("channel_commands", null, values);

    } catch (Exception exc) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveCommand() Exception = " + exc);
    }
  }

  // ******** ********** ******** ControlGroups ******** ********** ********

  private static synchronized void migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ControlGroups(final SQLiteDatabase db,
                                                                                                                  final Map<Integer, String> systemsKeysByIds,
                                                                                                                  final Collection<Controller> controllers) {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ControlGroups() start");

      // v1 groups keyed by control_group_key go through ControlGroupsMigrater together with the
      // system map and the controllers, and the result arrives grouped by system id.
      saveControlGroups_v2(db, ControlGroupsMigrater.migrateFromV1ToV2(getControlGroupsV1ByKeys(db), systemsKeysByIds, controllers));

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey_ControlGroups() finish");
  }

  static synchronized private Map<String, ControlGroup> getControlGroupsV1ByKeys(final SQLiteDatabase db) {
    Map<String, ControlGroup> groupsByKeys = new LinkedHashMap<>();
    final Cursor cursor = db.query("control_groups",
        new String[]{
            "control_group_data",
            "control_group_key"
        },
        "_id>-1", null, null, null, null);
    if (cursor.moveToFirst()) {
      final int stringSerializedDataColumnIndex = cursor.getColumnIndex("control_group_data");
      final int groupKeyColumnIndex = cursor.getColumnIndex("control_group_key");
      do {
        final String groupDataStr = cursor.getString(stringSerializedDataColumnIndex);
        final String groupKey = cursor.getString(groupKeyColumnIndex);
        final ControlGroup controlGroup = (ControlGroup)DataBaseConverter.createObject(groupDataStr);
        if (controlGroup != null) {
          // A later row with the same group key replaces an earlier one in the map; rows that
          // deserialize to null are skipped.
          groupsByKeys.put(groupKey, controlGroup);
        }
      } while (cursor.moveToNext());
    }
    closeCursor(cursor);

    return groupsByKeys;
  }

  private static synchronized void saveControlGroups_v2(final SQLiteDatabase db,
                                                        final Map<Integer, Collection<ControlGroup_v2>> groupsByKeys) {

    // Nothing to save, so the method returns before a transaction is opened.
    if (groupsByKeys == null || groupsByKeys.size() == 0) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveControlGroups() RETURN, groupsByKeys.size = " + ((groupsByKeys == null) ? "NULL" : groupsByKeys.size()));
      return;
    }

    db.beginTransaction();
    try {

      // The keys of this map are system ids, and each system's groups are saved with that id.
      for (final Integer systemId: groupsByKeys.keySet()) {
        if (systemId == null) {
          continue;
        }
        final Collection<ControlGroup_v2> groups = groupsByKeys.get(systemId);

        if (groups != null) {
          // добавляем их содержимое
          for (final ControlGroup_v2 group : groups) {
            saveControlGroup_v2(db, group, systemId);
          }
        }
      }

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  static synchronized private void saveControlGroup_v2(final SQLiteDatabase db, final ControlGroup_v2 group_v2, final int systemId) {

    try {

      final ContentValues values = new ContentValues();
      // The v2 group is stored serialized in control_group_data_v2, next to its key and system
      // key; getSerializableControlGroups later reads this column.
      final String groupData = DataBaseConverter.createString(group_v2);
      values.put("system_key", group_v2.getSystemKey());
      values.put("control_group_data_v2", groupData);
      values.put("control_group_key", group_v2.getKey());

      // Matched by the old system_id and the group key. system_id is not in values, so an updated
      // row keeps it, while an inserted row has no system_id.
      if (db.update("control_groups",
          values,
          "system_id=? AND control_group_key=?",
          new String[]{String.valueOf(systemId), String.valueOf(group_v2.getKey())}) == 0) {
        db.insert("control_groups", null, values);
      }

    } catch (Exception exc) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveControlGroup() Exception = " + exc);
    }
  }

  // ******** ********** ******** ChannelsOfGroups to UniversalChannelKey ******** ********** ********

  private static synchronized void migrateFromIdInDbAndNumberInControllerToUniversalChannelKey_ChannelsGroups(final SQLiteDatabase db,
                                                                                                               final Collection<Controller> controllers) {
    // Maps each old tuple of controller db id, channel number, position in group and group key to
    // the channel's new universal key. The map is filled first and written after the cursor is
    // closed.
    final Map<DataOfChannelOfGroup, String> universalKeysOfChannelsByDataOfChannelOfGroup = new LinkedHashMap<>();
    final Cursor cursorControllers = db.query("channels_of_groups",
        new String[]{
            "controller_id_in_db",
            "number_in_controller",
            "number_in_group",
            "key_of_group"
        },
        "_id> -1", null, null, null, null);

    final int controllerIdInDbColumnIndex = cursorControllers.getColumnIndex("controller_id_in_db");
    final int numberInControllerColumnIndex = cursorControllers.getColumnIndex("number_in_controller");
    final int numberInGroupColumnIndex = cursorControllers.getColumnIndex("number_in_group");
    final int groupKeyColumnIndex = cursorControllers.getColumnIndex("key_of_group");

    if (cursorControllers.moveToFirst()) {
      do {
        final int controllerIdInDb = cursorControllers.getInt(controllerIdInDbColumnIndex);
        final int numberInController = cursorControllers.getInt(numberInControllerColumnIndex);
        final int numberInGroup = cursorControllers.getInt(numberInGroupColumnIndex);
        final String groupKey = cursorControllers.getString(groupKeyColumnIndex);

        // The controller is looked up by database id among the controllers read earlier. Rows
        // whose controller is not there, for example because its serialized data did not
        // deserialize, are logged and left unchanged.
        Controller controller = ControllersHelper.getControllerByIdInDb(controllers, controllerIdInDb);
        if (controller == null) {
          MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromIdInDbAndNumberInControllerToUniversalChannelKey_ChannelsGroups() CONTINUE, controller == NULL, controllerIdInDb = " + controllerIdInDb);
          continue;
        }

        final DataOfChannelOfGroup dataOfChannelOfGroup = new DataOfChannelOfGroup(controllerIdInDb, numberInController, numberInGroup, groupKey);
        // The key is built from the controller's identifier, which already carries the creation
        // time set earlier in this migration, and the channel's number within the controller.
        final String channelUniversalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelWithoutModesOfControllerAndChannel(controller.getIdentifier(), numberInController);
        universalKeysOfChannelsByDataOfChannelOfGroup.put(dataOfChannelOfGroup, channelUniversalKey);
      } while (cursorControllers.moveToNext());
    }
    closeCursor(cursorControllers);

    // Nothing on this path catches exceptions, so a failing read or write here ends the whole call
    // after the earlier steps have already written their data.
    saveUniversalKeysOfChannelsOfGroups(db, universalKeysOfChannelsByDataOfChannelOfGroup);
  }

  private static void saveUniversalKeysOfChannelsOfGroups(final SQLiteDatabase db, final Map<DataOfChannelOfGroup, String> universalKeysOfChannelsByDataOfChannelOfGroup) {

    for (final DataOfChannelOfGroup dataOfChannelOfGroup : universalKeysOfChannelsByDataOfChannelOfGroup.keySet()) {
      // Each entry is written separately and outside any transaction.
      saveUniversalKeyOfChannelOfGroup(db, dataOfChannelOfGroup, universalKeysOfChannelsByDataOfChannelOfGroup.get(dataOfChannelOfGroup));
    }
  }

  private static void saveUniversalKeyOfChannelOfGroup(final SQLiteDatabase db, final DataOfChannelOfGroup dataOfChannelOfGroup, final String universalKeyOfChannel) {
    final String groupKey = dataOfChannelOfGroup.groupKey;
    final String controllerIdInDb = String.valueOf(dataOfChannelOfGroup.controllerIdInDb);
    final String numberInController = String.valueOf(dataOfChannelOfGroup.channelNumber);
    // The argument order must follow the where clause below: group key, number in group,
    // controller db id, number in controller.
    final String[] args = new String[]{groupKey, String.valueOf(dataOfChannelOfGroup.numberInGroup), controllerIdInDb, numberInController };

    final ContentValues values = new ContentValues();
    values.put("key_of_group", dataOfChannelOfGroup.groupKey);
    values.put("number_in_group", dataOfChannelOfGroup.numberInGroup);
    values.put("channel_key", universalKeyOfChannel);

    // the row is found by its old fields, the universal key is not needed for that
    final String whereClause =
        "key_of_group=? AND " +
            "number_in_group=? AND " +
            "controller_id_in_db=? AND " +
            "number_in_controller=?";

    if (db.update("channels_of_groups", values, whereClause, args) == 0) {
      // The insert carries only key_of_group, number_in_group and channel_key, so a newly inserted
      // row has no controller_id_in_db or number_in_controller.
      db.insert("channels_of_groups", null, values);
    }
  }

}

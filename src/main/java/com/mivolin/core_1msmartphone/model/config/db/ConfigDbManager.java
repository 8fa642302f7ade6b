/*
 * Stores and loads scenario configuration (scenarios, steps, clauses, actions, counters,
 * constants, delays, timers, notifications with their addresses and messages, and seeded constant
 * states and actions) in the SQLite file config.db through one lazily created instance. Public
 * methods share the `db` handle: each reopens it when it is null or closed, then hands off to a
 * private method that expects an open handle. Those private methods can be nested inside one
 * caller's transaction. Writes update a row by key and insert only when no row changed. Reads
 * rebuild domain objects into insertion-ordered sets. Most failures are logged through
 * MivoLinLogWriter instead of thrown.
 */
package com.mivolin.core_1msmartphone.model.config.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioconstant.ScenarioConstant;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantState;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounter;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterConditionType;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterType;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelay;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressType;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessage;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimer;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Method pairs follow one pattern: the public method opens the handle, and its private
 * `...InOpenDb`, `...OnOpenDb` or `...FromOpenDb` partner does the SQL. A private partner never
 * opens the database itself, so it may only be called once `db` is non-null and open. This lets
 * batch methods such as saveConfigsDataInOpenDb chain many single-row saves inside one
 * transaction.
 */
public class ConfigDbManager {
    private static final String TAG = "1m_cdConfigDbManager";
    /**
     * Prefix added to every log line written by this class; each message then names the method and
     * the exception text.
     */
    private static final String TAG_LOG = "cdConfigDbManager ";

    /**
     * Process-wide instance built on the first getInstance call. recreateDb resets it to null so
     * that the next getInstance builds a fresh object, which seeds the new file again.
     */
    private static ConfigDbManager configDbManager = null;

    // переменная хранения базы данных
    private SQLiteDatabase db;

    /**
     * The method is synchronized on the class, so two threads making the first call at the same
     * time still get a single instance. Building that instance runs the constructor's seeding, so
     * the first call can open the database and write rows before it returns.
     */
    public synchronized static ConfigDbManager getInstance() {
        if (configDbManager == null){
            configDbManager = new ConfigDbManager();
        }

        return configDbManager;
    }

    /**
     * Closes the handle, deletes the config.db file, drops the static instance and builds a new
     * one, whose constructor seeds the default tables into the new file. The object this method
     * runs on is no longer the singleton afterwards. Its own `db` is left null, so if a caller
     * kept a reference to it, the next call through that reference reopens the database lazily.
     */
    public void recreateDb(){
        closeDb();
        db = null;
        AppCore.getContext().deleteDatabase("config.db");
        configDbManager = null;
        ConfigDbManager.getInstance();
    }



    // конструктор
    private ConfigDbManager() {
        // Seeding runs from the constructor, so every new instance checks the three default
        // tables. isTableEmpty opens the database on its first call.
        fillDefaultValuesIfNecessary();
    }

    /**
     * Each of the three tables is checked and filled on its own, in the order states, actions,
     * addresses. Only an empty table is filled, so calling this public method again on a seeded
     * database does nothing. isTableEmpty answers false when the count query fails, so a failed
     * check leaves that table unfilled instead of filling it twice.
     */
    public void fillDefaultValuesIfNecessary(){
        if (isTableEmpty("constant_states")){
            fillDbByConstantStates();
        }

        if (isTableEmpty("constant_actions")){
            fillDbByConstantActions();
        }

        if (isTableEmpty("notifications_addresses")){
            fillDefaultNotificationAddresses();
        }
    }

    //*********************************** Служебные методы и методы получения чего-либо

    private boolean isTableEmpty(String tableName){
        // False is the answer returned when the query throws, so an unreadable table is treated as
        // "already has data".
        boolean result = false;

        try {
            if (db == null || !db.isOpen()) {
                openDb();
            }

            // The table name is joined into the SQL text, not bound, so only the literal names
            // passed by fillDefaultValuesIfNecessary reach here. `count(*)` always yields exactly
            // one row, even for an empty table, so moveToFirst succeeds and getInt(0) reads 0 for
            // an empty table, which gives true.
            String queryText = "SELECT count(*) FROM " + tableName;
            Cursor cursor = db.rawQuery(queryText, null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);

            closeCursor(cursor);

            if (count == 0){
                result =  true;
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isTableEmpty() Exception = " + e);
        }

        return result;
    }

    /**
     * Runs under the instance monitor, the same one taken by openDb and forciblyCloseDb. All
     * default addresses go into one transaction. The inner method catches its own exceptions, so
     * setTransactionSuccessful is still reached after a partial failure, and the rows inserted
     * before the failure are committed.
     */
    private synchronized void fillDefaultNotificationAddresses(){
        try {
            if (db == null || !db.isOpen()) {
                openDb();
            }

            db.beginTransaction();
            try {
                fillDefaultNotificationAddressesInOpenDb();
                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDefaultNotificationAddresses() Exception = " + e);
        }
    }

    private void fillDefaultNotificationAddressesInOpenDb(){
        // ScenarioNotificationAddressHelper supplies the default address set; iteration follows
        // its insertion order.
        LinkedHashSet<ScenarioNotificationAddress> defaultNotificationAddresses = ScenarioNotificationAddressHelper.createDefaultAddresses();

        String tableName = "notifications_addresses";

        try {
            for (ScenarioNotificationAddress address: defaultNotificationAddresses){
                ContentValues cv = new ContentValues();

                // The column layout matches saveNotificationAddressInOpenDb and the reader
                // getAllNotificationsAddressesFromOpenDb. Type and provider are stored as their
                // integer codes.
                cv.put("key", address.getKey());
                cv.put("type", address.getType().getCode());
                cv.put("provider", address.getProvider().getCode());
                cv.put("system_key", address.getSystemKey());
                cv.put("value", address.getValue());
                cv.put("title", address.getTitle());

                // This is a plain insert, with no update by key first. It relies on the caller
                // having found the table empty; calling it on a filled table would add rows whose
                // keys repeat existing ones.
                db.insert(tableName, null, cv);
            }
        } catch (Exception e) {
            // One exception ends the loop, so the addresses after the failing one are not
            // inserted. The failure is logged here and does not reach the caller's transaction.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDefaultNotificationAddressesInOpenDb() table = " + tableName + ", Exception = " + e);
        }
    }

    /**
     * Same transaction shape as fillDefaultNotificationAddresses, for the constant_actions table.
     * The catch covers open failures: if openDb leaves `db` null, beginTransaction throws a
     * NullPointerException, which is logged here.
     */
    private synchronized void fillDbByConstantActions(){
        try {
            if (db == null || !db.isOpen()) {
                openDb();
            }

            db.beginTransaction();
            try {

                fillTableConstantActions();

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDbByConstantActions() Exception = " + e);
        }
    }

    /**
     * Fills constant_states inside one transaction, with the same open, commit and log steps as
     * fillDbByConstantActions.
     */
    private synchronized void fillDbByConstantStates(){
        try {
            if (db == null || !db.isOpen()) {
                openDb();
            }

            db.beginTransaction();
            try {

                fillTableConstantStates();

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillDbByConstantStates() Exception = " + e);
        }
    }

    private void fillTableConstantStates(){
        // States are carried in ConstantActionData as well, keyed by entity type, so the same
        // upsert routine can write both constant tables.
        Map<Integer, Set<ConstantActionData>> constantStatesOfAllEntities = ConfigHelper.getAllStatesOfAllEntitiesByEntityType();

        String tableName = "constant_states";

        insertConstantValuesToTable(constantStatesOfAllEntities, tableName);
    }

    private void fillTableConstantActions(){
        // Map from entity type code to the set of action entries for that type. Each entry becomes
        // one row in constant_actions.
        Map<Integer, Set<ConstantActionData>> constantActionsOfAllEntities = ConfigHelper.getAllActionsOfAllEntitiesByEntityType();
        String tableName = "constant_actions";

        insertConstantValuesToTable(constantActionsOfAllEntities, tableName);
    }

    /**
     * Upserts every (entity type, value, type) triple into the given table. A row is matched by
     * that triple, not by its key, so feeding the same map twice does not duplicate rows. The
     * method begins no transaction of its own; callers wrap it in one.
     */
    private void insertConstantValuesToTable(Map<Integer, Set<ConstantActionData>> constantActionsOfAllEntities, String tableName){
        try {
            for (int entityType : constantActionsOfAllEntities.keySet()){
                Set<ConstantActionData> constantActions = constantActionsOfAllEntities.get(entityType);

                for (ConstantActionData constantActionData : constantActions){
                    ContentValues cv = new ContentValues();

                    // A fresh 10-character key is drawn for every entry on every call. The
                    // alphabet is 10 digits plus 26 lower-case and 26 upper-case letters, 62
                    // symbols in all. Because the same ContentValues feeds the update, an existing
                    // row matched by its triple also gets its key replaced with the new random
                    // one.
                    cv.put("key", StringHelper.generateRandomString(10, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));
                    cv.put("entity_type", entityType);
                    cv.put("value", constantActionData.value);
                    cv.put("type", constantActionData.actionType);

                    // The three arguments bind in placeholder order: entity_type, value, type. The
                    // numeric fields are passed as their decimal strings.
                    String[] whereData = new String[]{String.valueOf(entityType), constantActionData.value,  String.valueOf(constantActionData.actionType)};
                    String where = "entity_type=? AND value=? AND type=?";

                    // update returns the number of rows changed. For example, a triple already
                    // stored once updates 1 row and nothing is inserted, while a new triple
                    // updates 0 rows and falls through to insert. When several rows share a
                    // triple, all of them receive the same new values.
                    if(db.update(tableName, cv, where, whereData) == 0) {
                        db.insert(tableName, null, cv);
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops both loops. Entries already written stay in the caller's
            // transaction, and that transaction still commits because the exception does not leave
            // this method.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "insertConstantValuesToTable() table = " + tableName + ", Exception = " + e);
        }
    }

    //********************************************* методы составления D базы данных

    //******* добавление констант

    //добавление констант действий
    public void addConstantActions(Map<Integer, Set<ConstantActionData>> constantActionsOfAllEntities){
        // Public way to merge extra constant actions into constant_actions. It uses the same
        // triple-matched upsert as the seeding path and wraps the whole map in one transaction.
        // Open or transaction failures are logged, not thrown.
        try {
            if (db == null || !db.isOpen()) {
                openDb();
            }

            db.beginTransaction();
            try {
                insertConstantValuesToTable(constantActionsOfAllEntities, "constant_actions");

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addConstantActions() Exception = " + e);
        }
    }

    //********** сохранение данных конфигурации (полученных после распаковки)

    //сохранение данных массива конфигураций
    public void saveConfigsData(LinkedHashMap<String, ConfigUnpackedData> configsData){
        // Every config in the map is saved inside one outer transaction. The nested transactions
        // that some private savers begin join it, so the whole batch commits once at
        // endTransaction.
        try {
            if (db == null || !db.isOpen()) {
                openDb();
            }

            db.beginTransaction();
            try {
                saveConfigsDataInOpenDb(configsData);

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveConfigsData() Exception = " + e);
        }
    }

    /**
     * Within each config the saving order is scenarios, steps, clauses, actions, timers, delays,
     * constants, then counters. Every single-row saver catches its own exceptions, so one bad row
     * is logged and skipped while the rest of the config and the following configs are still
     * written.
     */
    private void saveConfigsDataInOpenDb(LinkedHashMap<String, ConfigUnpackedData> configsData){
        for (String configKey : configsData.keySet()){
            ConfigUnpackedData unpackedConfigData = configsData.get(configKey);

            // A null config, or one without scenarios, is skipped with continue. Configs that come
            // after it in the map's insertion order are still saved.
            if (unpackedConfigData == null || unpackedConfigData.scenarios == null){
                continue;
            }

            //сохранение сценариев
            for (Scenario scenario: unpackedConfigData.scenarios){
                // Scenarios are known to be non-null here, because configs with a null scenarios
                // list are skipped above. Each scenario is upserted by its key.
                saveScenarioInOpenDb(scenario);
            }

            //сохранение шагов
            if (unpackedConfigData.steps != null) {
                // Unlike the other lists, steps and counters are passed whole to batch helpers. A
                // null list skips that kind of object only.
                saveScenarioStepsInOpenDb(unpackedConfigData.steps);
            }

            //сохранение условий, действий, таймеров, задержек, констант
            if (unpackedConfigData.clauses != null) {
                for (Clause clause : unpackedConfigData.clauses) {
                    saveClauseInOpenDb(clause);
                }
            }

            if (unpackedConfigData.actions != null) {
                for (Action action : unpackedConfigData.actions) {
                    saveActionInOpenDb(action);
                }
            }

            if (unpackedConfigData.timers != null) {
                for (ScenarioTimer timer : unpackedConfigData.timers) {
                    saveTimerInOpenDb(timer);
                }
            }

            if (unpackedConfigData.delays != null) {
                for (ScenarioDelay delay : unpackedConfigData.delays) {
                    saveDelayInOpenDb(delay);
                }
            }

            if (unpackedConfigData.constants != null) {
                for (ScenarioConstant constant : unpackedConfigData.constants) {
                    saveConstantInOpenDb(constant);
                }
            }

            //сохранение счетчиков
            if (unpackedConfigData.counters != null) {
                // saveCountersInOpenDb begins its own transaction. Under Android's nested
                // transaction rules it becomes part of the outer one from saveConfigsData, and it
                // marks itself successful unless an exception escapes, which the per-counter catch
                // prevents.
                saveCountersInOpenDb(unpackedConfigData.counters);
            }
        }
    }

    //сохранение данных распакованных данных по уведомлениям
    public void saveNotificationsObjects(Collection<ScenarioNotification> notifications, Collection<ScenarioNotificationAddress> addresses, Collection<ScenarioNotificationMessage> messages){
        // All three collections are written in one transaction. Open failures and transaction
        // errors are logged here and not rethrown, so a caller cannot tell from the return whether
        // anything was stored.
        try {
            if (db == null || !db.isOpen()) {
                openDb();
            }

            db.beginTransaction();
            try {
                saveNotificationsObjectsInOpenDb(notifications, addresses, messages);

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveNotificationsObjects() Exception = " + e);
        }
    }

    /**
     * Notifications are written first, then addresses, then messages. A null collection is
     * skipped, and an empty one writes nothing. Each item is upserted by its key on its own, so a
     * failing item does not stop the others.
     */
    private void saveNotificationsObjectsInOpenDb(Collection<ScenarioNotification> notifications, Collection<ScenarioNotificationAddress> addresses, Collection<ScenarioNotificationMessage> messages){
        if (notifications != null) {
            for (ScenarioNotification notification : notifications) {
                saveNotificationInOpenDb(notification);
            }
        }

        if (addresses != null) {
            for (ScenarioNotificationAddress address : addresses) {
                saveNotificationAddressInOpenDb(address);
            }
        }

        if (messages != null) {
            for (ScenarioNotificationMessage message : messages) {
                saveNotificationMessageInOpenDb(message);
            }
        }
    }

    //********** сохранение данных сценария

    //--------сценарий

    //сохранение сценария
    public void saveScenario(Scenario scenario){
        // A null scenario returns before the database is touched. This method has no catch, so if
        // openDb gives up after its retries and leaves `db` null, beginTransaction throws a
        // NullPointerException to the caller.
        if (scenario == null) {return;}

        if (db == null || !db.isOpen()) {
            openDb();
        }

        db.beginTransaction();
        try {
            saveScenarioInOpenDb(scenario);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts one row of the scenarios table, matched by key. For example, saving a scenario whose
     * key is already stored rewrites its title, description, status, number and system key in
     * place. A new key updates 0 rows and is inserted.
     */
    private void saveScenarioInOpenDb(Scenario scenario){

        try {
            ContentValues cv = new ContentValues();

            cv.put("key", scenario.getKey());
            cv.put("system_key", scenario.getSystemKey());
            cv.put("title", scenario.getTitle());
            cv.put("description", scenario.getDescription());
            cv.put("status", scenario.getStatus());
            // The column stores getNumberForDisplay. The readers pass it back as the constructor's
            // last argument.
            cv.put("number", scenario.getNumberForDisplay());

            String whereClause = "key=? ";
            String[] whereArgs = new String[]{scenario.getKey()};

            if(db.update("scenarios", cv, whereClause, whereArgs) == 0) {
                db.insert("scenarios", null, cv);
            }

        } catch (Exception e) {
            // Errors are logged and swallowed, so a row that fails does not abort the enclosing
            // transaction or loop.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveScenarioInOpenDb() Exception = " + e);
        }
    }

    //получение всех сценариев из базы
    public LinkedHashSet<Scenario> getAllScenarios(){

        // Reads need no transaction. Only the handle is reopened if a previous failure cleared or
        // closed it.
        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllScenariosFromOpenDb();
    }

    /**
     * Builds a Scenario for every row that matches the selection. The LinkedHashSet keeps cursor
     * order and keeps only one of any objects that Scenario's equals treats as the same.
     */
    private LinkedHashSet<Scenario> getAllScenariosFromOpenDb(){
        LinkedHashSet<Scenario> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "scenarios";
            String[] columns = {
                    "key",
                    "title",
                    "description",
                    "status",
                    "system_key",
                    "number"
            };
            // The filter keeps every row whose _id is above -1. With no selection arguments,
            // nothing is bound.
            String selection = "_id>-1 ";
            String[] selectionArgs = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            // An empty table makes moveToFirst return false, so the empty set is returned. Column
            // indices are looked up once before the loop, not once per row.
            if (cursor.moveToFirst()) {
                int fieldTitle = cursor.getColumnIndex("title");
                int fieldDescription = cursor.getColumnIndex("description");
                int fieldKey = cursor.getColumnIndex("key");
                int fieldStatus = cursor.getColumnIndex("status");
                int fieldSystemKey = cursor.getColumnIndex("system_key");
                int fieldNumber = cursor.getColumnIndex("number");
                do{
                    String title = cursor.getString(fieldTitle);
                    String description = cursor.getString(fieldDescription);
                    String key = cursor.getString(fieldKey);
                    int status = cursor.getInt(fieldStatus);
                    String systemKey = cursor.getString(fieldSystemKey);
                    int number = cursor.getInt(fieldNumber);

                    // The constructor takes systemKey first, in a different order from the
                    // projection. Keep the two in step when adding columns.
                    Scenario scenario = new Scenario(systemKey, title, description, key, status, number);
                    resultFromDb.add(scenario);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllScenariosFromOpenDb() Exception = " + e);

            // After a read error the handle is dropped, so the next public call reopens it.
            // Scenarios built before the failing row are still returned, so a partial set is
            // possible.
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //получение всех сценариев сиситемы
    public LinkedHashSet<Scenario> getAllScenariosOfSystem(String systemKey){

        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllScenariosOfSystemFromOpenDb(systemKey);
    }

    private LinkedHashSet<Scenario> getAllScenariosOfSystemFromOpenDb(String systemKey){
        LinkedHashSet<Scenario> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "scenarios";
            String[] columns = {
                    "key",
                    "title",
                    "description",
                    "status",
                    "number"
            };
            // Only scenarios whose system_key equals the argument are selected.
            String selection = "system_key=? ";
            String[] selectionArgs = {systemKey};
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldTitle = cursor.getColumnIndex("title");
                int fieldDescription = cursor.getColumnIndex("description");
                int fieldKey = cursor.getColumnIndex("key");
                int fieldStatus = cursor.getColumnIndex("status");
                int fieldNumber = cursor.getColumnIndex("number");
                do{
                    String title = cursor.getString(fieldTitle);
                    String description = cursor.getString(fieldDescription);
                    String key = cursor.getString(fieldKey);
                    int status = cursor.getInt(fieldStatus);
                    int number = cursor.getInt(fieldNumber);

                    // The system key given by the caller is reused for every row, since it equals
                    // the column value by the selection.
                    Scenario scenario = new Scenario(systemKey, title, description, key, status, number);
                    resultFromDb.add(scenario);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllScenariosOfSystemFromOpenDb() Exception = " + e);
            // Error handling matches getAllScenariosFromOpenDb: log the error, drop the handle,
            // and return whatever was read so far.
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //-------шаги

    //сохранение шагов
    public void saveScenarioSteps(Collection<ScenarioStep> steps){
        // A null or empty collection returns before the database is opened. Otherwise every step
        // is saved inside one transaction.
        if (steps == null || steps.size() == 0) return;

        if (db == null || !db.isOpen()) {
            openDb();
        }

        db.beginTransaction();
        try {
            saveScenarioStepsInOpenDb(steps);
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    //сохранение шагов (без транзакции)
    private void saveScenarioStepsInOpenDb(Collection<ScenarioStep> steps){

        // This method starts no transaction. When it is called from saveConfigsDataInOpenDb or
        // saveScenarioSteps, the caller's transaction covers the whole loop.
        for (ScenarioStep step: steps){
            saveScenarioStepInOpenDb(step);
        }
    }

    //сохранение шага
    public void saveScenarioStep(ScenarioStep step){
        // A null step returns early. A single step still gets its own transaction, and failures to
        // open or begin it propagate to the caller.
        if (step == null) {return;}

        if (db == null || !db.isOpen()) {
            openDb();
        }

        db.beginTransaction();
        try {
            saveScenarioStepInOpenDb(step);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts one row of the steps table, matched by step key. The scenario key, number and data
     * reference are overwritten on update.
     */
    private void saveScenarioStepInOpenDb(ScenarioStep step){
        try {
            ContentValues cv = new ContentValues();

            cv.put("key", step.getKey());
            cv.put("scenario_key", step.getScenarioKey());
            cv.put("number", step.getNumber());
            cv.put("data_type", step.getDataType());
            cv.put("data_key", step.getDataKey());

            String whereClause = "key=? ";
            String[] whereArgs = new String[]{step.getKey()};

            if(db.update("steps", cv, whereClause, whereArgs) == 0) {
                db.insert("steps", null, cv);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveScenarioInOpenDb() Exception = " + e);
        }

    }

    //получение всех шагов из базы
    public LinkedHashSet<ScenarioStep> getAllSteps(){

        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllStepsFromOpenDb();
    }

    /**
     * Loads every step with the same read pattern as the scenarios reader. The steps come back in
     * cursor order, not sorted by number.
     */
    private LinkedHashSet<ScenarioStep> getAllStepsFromOpenDb(){
        LinkedHashSet<ScenarioStep> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "steps";
            String[] columns = {
                    "key",
                    "scenario_key",
                    "number",
                    "data_type",
                    "data_key"
            };
            // Same "_id above -1" filter as the other full-table reads, with no bound arguments.
            String selection = "_id>-1 ";
            String[] selectionArgs = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldKey = cursor.getColumnIndex("key");
                int fieldScenarioKey = cursor.getColumnIndex("scenario_key");
                int fieldNumber = cursor.getColumnIndex("number");
                int fieldDataType = cursor.getColumnIndex("data_type");
                int fieldDataKey = cursor.getColumnIndex("data_key");
                do{
                    String key = cursor.getString(fieldKey);
                    String scenarioKey = cursor.getString(fieldScenarioKey);
                    int number = cursor.getInt(fieldNumber);
                    int dataType = cursor.getInt(fieldDataType);
                    String dataKey = cursor.getString(fieldDataKey);


                    // Every column read here maps straight onto the constructor arguments in the
                    // same order.
                    ScenarioStep scenarioStep = new ScenarioStep(key, scenarioKey, number, dataType, dataKey);
                    resultFromDb.add(scenarioStep);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllStepsFromOpenDb() Exception = " + e);
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //получение всех шагов сценария из базы
    public LinkedHashSet<ScenarioStep> getAllStepsOfScenario(String scenarioKey){

        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllStepsOfScenarioFromOpenDb(scenarioKey);
    }

    /**
     * Reads the steps of one scenario. The scenario key is not in the projection because the
     * selection already fixes it, and the argument is passed to each ScenarioStep.
     */
    private LinkedHashSet<ScenarioStep> getAllStepsOfScenarioFromOpenDb(String scenarioKey){
        LinkedHashSet<ScenarioStep> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "steps";
            String[] columns = {
                    "key",
                    "number",
                    "data_type",
                    "data_key"
            };
            // The selection binds the scenario key as its single argument.
            String selection = "scenario_key=? ";
            String[] selectionArgs = {scenarioKey};
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldKey = cursor.getColumnIndex("key");
                int fieldNumber = cursor.getColumnIndex("number");
                int fieldDataType = cursor.getColumnIndex("data_type");
                int fieldDataKey = cursor.getColumnIndex("data_key");
                do{
                    String key = cursor.getString(fieldKey);
                    int number = cursor.getInt(fieldNumber);
                    int dataType = cursor.getInt(fieldDataType);
                    String dataKey = cursor.getString(fieldDataKey);

                    ScenarioStep scenarioStep = new ScenarioStep(key, scenarioKey, number, dataType, dataKey);
                    resultFromDb.add(scenarioStep);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllStepsOfScenarioFromOpenDb() Exception = " + e);
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //-------условия

    //сохранение условия
    public void saveClause(Clause clause){
        // A null clause returns early. Only this single-clause path and saveClauses open a
        // transaction around clause writes.
        if (clause == null) {return;}

        if (db == null || !db.isOpen()) {
            openDb();
        }

        db.beginTransaction();
        try {
            saveClauseInOpenDb(clause);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts one clause by key. Type and both parameter types are stored as the integer codes of
     * their enum-like objects, and getAllClausesFromOpenDb passes those ints back to the Clause
     * constructor. A null type object throws inside the try, so that clause is logged and skipped.
     */
    private void saveClauseInOpenDb(Clause clause){

        try {
            ContentValues cv = new ContentValues();

            cv.put("key", clause.getKey());
            cv.put("type", clause.getType().getCode());

            cv.put("param1_type", clause.getTypeOfParam1().getCode());
            cv.put("param1_key", clause.getKeyOfParam1());

            cv.put("param2_type", clause.getTypeOfParam2().getCode());
            cv.put("param2_key", clause.getKeyOfParam2());

            // These columns hold the keys of the steps for the else branch and for the end of the
            // if branch, stored as text.
            cv.put("step_key_for_else", clause.getKeyOfStepForElse());
            cv.put("step_key_for_end_if", clause.getKeyOfStepForEndIf());

            cv.put("clause_entity_mode", clause.getEntityMode());

            cv.put("value", clause.getValue());
            cv.put("clause_add_param", clause.getAddParam());

            String whereClause = "key=? ";
            String[] whereArgs = new String[]{clause.getKey()};
            // Update first, then insert when no row carries this key, the same upsert used for
            // every keyed table here.
            if(db.update("clauses", cv, whereClause, whereArgs) == 0) {
                db.insert("clauses", null, cv);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveClauseInOpenDb() Exception = " + e);
        }
    }

    //сохранение условий
    public void saveClauses(Collection<Clause> clauses){
        // A null or empty collection returns before the database is opened.
        if (clauses == null || clauses.size() == 0) {return;}

        if (db == null || !db.isOpen()) {
            openDb();
        }

        db.beginTransaction();
        try {

            saveClausesInOpenDb(clauses);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    private void saveClausesInOpenDb(Collection<Clause> clauses){
        // This transaction is nested inside the one begun by saveClauses. Under Android's rules,
        // only the outer endTransaction actually commits.
        db.beginTransaction();
        try {

            for (Clause clause : clauses) {
                saveClauseInOpenDb(clause);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //-------счетчики

    //сохранение счетчика
    public void saveCounter(ScenarioCounter counter){
        // A null counter returns early. Otherwise the single upsert runs inside its own
        // transaction.
        if (counter == null) {return;}

        if (db == null || !db.isOpen()) {
            openDb();
        }

        db.beginTransaction();
        try {
            saveCounterInOpenDb(counter);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

    }

    private void saveCounterInOpenDb(ScenarioCounter counter){

        try {
            ContentValues cv = new ContentValues();

            cv.put("key", counter.getKey());
            // Type and condition type are stored as codes. The reader turns them back into objects
            // through getTypeByCode.
            cv.put("type", counter.getType().getCode());

            cv.put("entity_number", counter.getEntityNumber());
            cv.put("entity_value", counter.getEntityValue());
            cv.put("condition_type", counter.getConditionType().getCode());
            cv.put("counter_value", counter.getCounterValue());
            cv.put("reset_time", counter.getResetTime());
            // The column named status_key is filled from getStatusKeyForClause.
            cv.put("status_key", counter.getStatusKeyForClause());
            cv.put("entity_key", counter.getEntityKey());
            cv.put("entity_command_key", counter.getEntityCommandKey());

            String whereClause = "key=? ";
            String[] whereArgs = new String[]{counter.getKey()};
            if(db.update("counters", cv, whereClause, whereArgs) == 0) {
                db.insert("counters", null, cv);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveCounterInOpenDb() Exception = " + e);
        }

    }

    //сохранение счетчиков
    public void saveCounters(Collection<ScenarioCounter> counters){
        // No outer transaction is begun here. The transaction inside saveCountersInOpenDb covers
        // the batch.
        if (counters == null || counters.size() == 0) return;

        if (db == null || !db.isOpen()) {
            openDb();
        }

        saveCountersInOpenDb(counters);
    }

    private void saveCountersInOpenDb(Collection<ScenarioCounter> counters){
        // This transaction stands alone when reached from saveCounters, and is nested when reached
        // from saveConfigsDataInOpenDb.
        db.beginTransaction();
        try {

            for (ScenarioCounter counter : counters) {
                saveCounterInOpenDb(counter);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //получение всех счетчиков
    public LinkedHashSet<ScenarioCounter> getAllCounters(){

        // Opens the handle if needed and returns every counter. A read error yields a partial or
        // empty set.
        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllCountersFromOpenDb();
    }

    //получение всех условий
    public LinkedHashSet<Clause> getAllClauses(){

        // Opens the handle if needed and returns every clause. A read error yields a partial or
        // empty set.
        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllClausesFromOpenDb();
    }

    /**
     * Rebuilds every Clause from its eleven stored columns. The integer columns are passed as
     * plain ints, and the Clause constructor receives the type codes, not resolved objects.
     */
    private LinkedHashSet<Clause> getAllClausesFromOpenDb(){
        LinkedHashSet<Clause> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "clauses";
            String[] columns = {
                    "key",
                    "type",
                    "param1_type",
                    "param1_key",
                    "param2_type",
                    "param2_key",
                    "step_key_for_else",
                    "step_key_for_end_if",
                    "clause_entity_mode",
                    "value",
                    "clause_add_param"
            };
            String selection = "_id>-1 ";
            String[] selectionArgs = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldKey = cursor.getColumnIndex("key");
                int fieldType = cursor.getColumnIndex("type");

                int fieldParam1Type = cursor.getColumnIndex("param1_type");
                int fieldParam1Key = cursor.getColumnIndex("param1_key");

                int fieldParam2Type = cursor.getColumnIndex("param2_type");
                int fieldParam2Key = cursor.getColumnIndex("param2_key");

                int fieldKeyForElse = cursor.getColumnIndex("step_key_for_else");
                int fieldKeyForEndIf = cursor.getColumnIndex("step_key_for_end_if");

                int fieldEntityMode = cursor.getColumnIndex("clause_entity_mode");

                int fieldValue = cursor.getColumnIndex("value");
                int fieldClauseAddParam = cursor.getColumnIndex("clause_add_param");

                do{
                    String key = cursor.getString(fieldKey);
                    int type = cursor.getInt(fieldType);

                    int param1Type = cursor.getInt(fieldParam1Type);
                    String param1Key = cursor.getString(fieldParam1Key);

                    int param2Type = cursor.getInt(fieldParam2Type);
                    String param2Key = cursor.getString(fieldParam2Key);

                    String keyForElse = cursor.getString(fieldKeyForElse);
                    String keyForEndIf = cursor.getString(fieldKeyForEndIf);

                    int entityMode = cursor.getInt(fieldEntityMode);

                    // value and clause_add_param are read as ints. A NULL column reads as 0
                    // through getInt.
                    int value = cursor.getInt(fieldValue);
                    int clauseAddParam = cursor.getInt(fieldClauseAddParam);

                    Clause clause = new Clause(key, type,
                            param1Type, param1Key,
                            param2Type, param2Key,
                            keyForElse, keyForEndIf,
                            entityMode, value, clauseAddParam);

                    resultFromDb.add(clause);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllClausesFromOpenDb() Exception = " + e);
            forciblyCloseDb();
        }

        return resultFromDb;
    }


    private LinkedHashSet<ScenarioCounter> getAllCountersFromOpenDb(){
        LinkedHashSet<ScenarioCounter> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "counters";
            String[] columns = {
                    "key",
                    "type",
                    "entity_number",
                    "entity_value",
                    "condition_type",
                    "counter_value",
                    "reset_time",
                    "status_key",
                    "entity_key",
                    "entity_command_key"
            };
            String selection = "_id>-1 ";
            String[] selectionArgs = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldKey = cursor.getColumnIndex("key");
                int fieldType = cursor.getColumnIndex("type");
                int fieldEntityNumber = cursor.getColumnIndex("entity_number");
                int fieldEntityValue = cursor.getColumnIndex("entity_value");
                int fieldConditionType = cursor.getColumnIndex("condition_type");
                int fieldCounterValue = cursor.getColumnIndex("counter_value");
                int fieldResetTime = cursor.getColumnIndex("reset_time");
                int fieldStatusKey = cursor.getColumnIndex("status_key");
                int fieldEntityKey = cursor.getColumnIndex("entity_key");
                int fieldEntityCommandKey = cursor.getColumnIndex("entity_command_key");

                do{
                    String key = cursor.getString(fieldKey);

                    // Stored codes are mapped back through ScenarioCounterType.getTypeByCode. The
                    // condition type goes through ScenarioCounterConditionType.getTypeByCode in
                    // the same way.
                    ScenarioCounterType type = ScenarioCounterType.getTypeByCode(cursor.getInt(fieldType));
                    int entityNumber = cursor.getInt(fieldEntityNumber);
                    int entityValue = cursor.getInt(fieldEntityValue);

                    ScenarioCounterConditionType conditionType = ScenarioCounterConditionType.getTypeByCode(cursor.getInt(fieldConditionType));
                    int counterValue = cursor.getInt(fieldCounterValue);
                    int resetTime = cursor.getInt(fieldResetTime);

                    String statusKey = cursor.getString(fieldStatusKey);
                    // Both a SQL NULL and the literal text "null" become an empty string. The same
                    // rule applies to entity_key and entity_command_key below, so a
                    // ScenarioCounter never receives null for these three keys.
                    if (statusKey == null || statusKey.equals("null")){
                        statusKey = "";
                    }

                    String entityKey = cursor.getString(fieldEntityKey);
                    if (entityKey == null || entityKey.equals("null")){
                        entityKey = "";
                    }

                    String entityCommandKey = cursor.getString(fieldEntityCommandKey);
                    if (entityCommandKey == null || entityCommandKey.equals("null")){
                        entityCommandKey = "";
                    }

                    ScenarioCounter counter = new ScenarioCounter(key, type, entityNumber, entityValue, conditionType, counterValue, resetTime, statusKey, entityKey, entityCommandKey);
                    resultFromDb.add(counter);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllCountersFromOpenDb() Exception = " + e);
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //-------константы

    //сохранение констант
    public void saveConstants(Collection<ScenarioConstant> constants){
        // A null or empty collection returns early. Otherwise all constants are written in the
        // transaction begun by saveConstantsInOpenDb.
        if (constants == null || constants.size() == 0) return;

        if (db == null || !db.isOpen()) {
            openDb();
        }

        saveConstantsInOpenDb(constants);
    }

    private void saveConstantsInOpenDb(Collection<ScenarioConstant> constants){
        db.beginTransaction();
        try {
            for (ScenarioConstant constant: constants){
                saveConstantInOpenDb(constant);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //сохранение константы
    public void saveConstant(ScenarioConstant constant){
        // A single constant is written without a transaction. The update and the possible insert
        // therefore each commit on their own.
        if (constant == null){return;}
        if (db == null || !db.isOpen()) {
            openDb();
        }

        saveConstantInOpenDb(constant);
    }

    /**
     * Upserts one row of the constants table, matched by key. Only the value changes on update.
     */
    private void saveConstantInOpenDb(ScenarioConstant constant){
        try {
            ContentValues cv = new ContentValues();

            cv.put("key", constant.getKey());
            cv.put("value", constant.getValue());

            String whereClause = "key=? ";
            String[] whereArgs = new String[]{constant.getKey()};
            if(db.update("constants", cv, whereClause, whereArgs) == 0) {
                db.insert("constants", null, cv);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveConstantInOpenDb() Exception = " + e);
        }

    }

    //получение всех констант
    public LinkedHashSet<ScenarioConstant> getAllConstants(){

        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllConstantsFromOpenDb();
    }

    private LinkedHashSet<ScenarioConstant> getAllConstantsFromOpenDb(){
        LinkedHashSet<ScenarioConstant> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "constants";
            String[] columns = {
                    "key",
                    "value"
            };
            String selection = "_id>-1 ";
            String[] selectionArgs = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldKey = cursor.getColumnIndex("key");
                int fieldValue = cursor.getColumnIndex("value");

                do{
                    String key = cursor.getString(fieldKey);
                    // Constant values are read back as ints.
                    int value = cursor.getInt(fieldValue);

                    ScenarioConstant constant = new ScenarioConstant(key, value);
                    resultFromDb.add(constant);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllConstantsFromOpenDb() Exception = " + e);
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //-------задержки

    //сохранение задержек
    public void saveDelays(Collection<ScenarioDelay> delays){
        // A null or empty collection returns early. Otherwise all delays are written in one
        // transaction.
        if (delays == null || delays.size() == 0) return;

        if (db == null || !db.isOpen()) {
            openDb();
        }

        saveDelaysInOpenDb(delays);
    }

    private void saveDelaysInOpenDb(Collection<ScenarioDelay> delays){
        db.beginTransaction();
        try {
            for (ScenarioDelay delay: delays){
                saveDelayInOpenDb(delay);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //сохранение задержки
    public void saveDelay(ScenarioDelay delay){
        // Like saveConstant, a single delay is upserted with no transaction.
        if (delay == null) {return;}

        if (db == null || !db.isOpen()) {
            openDb();
        }

        saveDelayInOpenDb(delay);
    }

    /**
     * Upserts one row of the delays table by key. The reader gets its value back through getInt.
     */
    private void saveDelayInOpenDb(ScenarioDelay delay){

        try {
            ContentValues cv = new ContentValues();

            cv.put("key", delay.getKey());
            cv.put("value", delay.getValue());

            String whereClause = "key=? ";
            String[] whereArgs = new String[]{delay.getKey()};

            if(db.update("delays", cv, whereClause, whereArgs) == 0) {
                db.insert("delays", null, cv);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveDelayInOpenDb() Exception = " + e);
        }

    }

    //получение всех задержек
    public LinkedHashSet<ScenarioDelay> getAllDelays(){

        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllDelaysFromOpenDb();
    }

    private LinkedHashSet<ScenarioDelay> getAllDelaysFromOpenDb(){
        LinkedHashSet<ScenarioDelay> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "delays";
            String[] columns = {
                    "key",
                    "value"
            };
            String selection = "_id>-1 ";
            String[] selectionArgs = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldKey = cursor.getColumnIndex("key");
                int fieldValue = cursor.getColumnIndex("value");

                do{
                    String key = cursor.getString(fieldKey);
                    int value = cursor.getInt(fieldValue);

                    ScenarioDelay delay = new ScenarioDelay(key, value);
                    resultFromDb.add(delay);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllDelaysFromOpenDb() Exception = " + e);
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //-------уведомления

    //сохранение уведомления
    public void saveNotification(ScenarioNotification notification){
        // A null notification returns early. The single upsert runs without a transaction.
        if (notification == null) {return;}

        if (db == null || !db.isOpen()) {
            openDb();
        }

        saveNotificationInOpenDb(notification);
    }

    /**
     * Loops inline inside its own transaction instead of going through
     * saveNotificationsObjectsInOpenDb. A null or empty collection returns first.
     */
    public void saveNotifications(Collection<ScenarioNotification> notifications){
        if (notifications == null || notifications.size() == 0) return;

        if (db == null || !db.isOpen()) {
            openDb();
        }

        db.beginTransaction();
        try {
            for (ScenarioNotification notification: notifications){
                saveNotificationInOpenDb(notification);
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    private void saveNotificationInOpenDb(ScenarioNotification notification){

        try {
            ContentValues cv = new ContentValues();

            cv.put("key", notification.getKey());
            cv.put("master_key", notification.getControllerKey());
            // The provider is stored as its string key and read back through
            // NotificationProviderType.getTypeByKey. The notifications_addresses table stores its
            // provider as a numeric code instead, so the two columns are decoded differently.
            cv.put("provider", notification.getProvider().getKey());
            //массив адресов преобразуем в стринг
            cv.put("addresses", ScenarioNotificationAddressHelper.getKeysOfAddressesAsString(notification.getKeysOfAddresses()));
            cv.put("message", notification.getKeyOfMessage());
            cv.put("visual_type", notification.getVisualType());

            String whereClause = "key=? ";
            String[] whereArgs = new String[]{notification.getKey()};

            if(db.update("notifications", cv, whereClause, whereArgs) == 0) {
                db.insert("notifications", null, cv);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveNotificationInOpenDb() Exception = " + e);
        }
    }

    //получение всех уведомлений
    public LinkedHashSet<ScenarioNotification> getAllNotifications(){
        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllNotificationsFromOpenDb();
    }

    private LinkedHashSet<ScenarioNotification> getAllNotificationsFromOpenDb(){
        LinkedHashSet<ScenarioNotification> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "notifications";
            String[] columns = {
                    "key",
                    "master_key",
                    "provider",
                    "addresses",
                    "message",
                    "visual_type",
            };
            String selection = "_id>-1 ";
            String[] selectionArgs = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldKey = cursor.getColumnIndex("key");
                int fieldMasterKey = cursor.getColumnIndex("master_key");
                int fieldProviderKey = cursor.getColumnIndex("provider");
                int fieldAddresses = cursor.getColumnIndex("addresses");
                int fieldMessage = cursor.getColumnIndex("message");
                int fieldVisualType = cursor.getColumnIndex("visual_type");

                do{
                    String key = cursor.getString(fieldKey);
                    String masterKey = cursor.getString(fieldMasterKey);
                    // The stored text key is turned back into a provider type, the reverse of
                    // getKey in saveNotificationInOpenDb.
                    NotificationProviderType providerType = NotificationProviderType.getTypeByKey(cursor.getString(fieldProviderKey));

                    // The joined address string goes back through
                    // ScenarioNotificationAddressHelper, the reverse of getKeysOfAddressesAsString
                    // used when saving.
                    String addressesAsString = cursor.getString(fieldAddresses);
                    String messageKey = cursor.getString(fieldMessage);

                    //раскладываем строку адресов в массив
                    ArrayList<String> addresses = ScenarioNotificationAddressHelper.getKeysOfAddressesAsArrayList(addressesAsString);

                    int visualType;
                    // Only this read is wrapped separately. If reading visual_type throws, the
                    // error is logged and -1 is used, and the notification is still built and
                    // added instead of ending the whole read.
                    try{
                        visualType = cursor.getInt(fieldVisualType);

                    } catch (Exception e){
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllNotificationsFromOpenDb() Exception = " + e);
                        visualType = -1;
                    }

                    ScenarioNotification notification = new ScenarioNotification(key, masterKey, providerType, addresses, messageKey, visualType);
                    resultFromDb.add(notification);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllNotificationsFromOpenDb() Exception = " + e);
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //-------адреса уведомлений

    //сохранение адресов уведомлений
    public void saveNotificationAddresses(Collection<ScenarioNotificationAddress> addresses){
        // A null or empty collection returns early. Otherwise the addresses are upserted inside
        // one transaction.
        if (addresses == null || addresses.size() == 0) return;

        if (db == null || !db.isOpen()) {
            openDb();
        }

        saveNotificationAddressesInOpenDb(addresses);
    }

    private void saveNotificationAddressesInOpenDb(Collection<ScenarioNotificationAddress> addresses){
        db.beginTransaction();
        try {

            for (ScenarioNotificationAddress address: addresses){
                saveNotificationAddressInOpenDb(address);

            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    //сохранение адреса уведомлений
    public synchronized void saveNotificationAddress(ScenarioNotificationAddress address){
        // Synchronized on the instance like openDb. It logs the address type and title before
        // opening, then upserts the address in its own transaction.
        if (address == null) {return;}

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveNotificationAddress() address type = " + address.getType() + ", title = " + address.getTitle());

        if (db == null || !db.isOpen()) {
            openDb();
        }

        db.beginTransaction();
        try {
            saveNotificationAddressInOpenDb(address);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

    }

    private void saveNotificationAddressInOpenDb(ScenarioNotificationAddress address){
        // This log call sits before the try, so it runs ahead of any write and is not covered by
        // the catch below.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveNotificationAddressInOpenDb() address: type = " + address.getType() + ", title = " + address.getTitle());
        try {
            ContentValues cv = new ContentValues();

            cv.put("key", address.getKey());
            // Type and provider are written as numeric codes. The reader decodes both with
            // getTypeByCode.
            cv.put("type", address.getType().getCode());
            cv.put("provider", address.getProvider().getCode());
            cv.put("system_key", address.getSystemKey());
            cv.put("value", address.getValue());
            cv.put("title", address.getTitle());

            String whereClause = "key=? ";
            String[] whereArgs = new String[]{address.getKey()};
            // An address whose key already exists is rewritten in place. This is also how the
            // seeded default addresses can be edited later.
            if(db.update("notifications_addresses", cv, whereClause, whereArgs) == 0) {
                db.insert("notifications_addresses", null, cv);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveNotificationAddressInOpenDb() Exception = " + e);
        }
    }

    //получение всех адресов уведомлений
    public LinkedHashSet<ScenarioNotificationAddress> getAllNotificationsAddresses(){
        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllNotificationsAddressesFromOpenDb();
    }

    private LinkedHashSet<ScenarioNotificationAddress> getAllNotificationsAddressesFromOpenDb(){
        LinkedHashSet<ScenarioNotificationAddress> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "notifications_addresses";
            String[] columns = {
                    "key",
                    "type",
                    "provider",
                    "system_key",
                    "value",
                    "title"
            };
            String selection = "_id>-1 ";
            String[] selectionArgs = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldKey = cursor.getColumnIndex("key");
                int fieldType = cursor.getColumnIndex("type");
                int fieldProvider = cursor.getColumnIndex("provider");
                int fieldSystemKey = cursor.getColumnIndex("system_key");
                int fieldValue = cursor.getColumnIndex("value");
                int fieldTitle = cursor.getColumnIndex("title");

                do{
                    String key = cursor.getString(fieldKey);
                    // The numeric codes are mapped back to ScenarioNotificationAddressType and
                    // NotificationProviderType.
                    ScenarioNotificationAddressType type = ScenarioNotificationAddressType.getTypeByCode(cursor.getInt(fieldType));
                    NotificationProviderType provider = NotificationProviderType.getTypeByCode(cursor.getInt(fieldProvider));

                    String systemKey = cursor.getString(fieldSystemKey);
                    String value = cursor.getString(fieldValue);
                    String title = cursor.getString(fieldTitle);

                    // The constructor order (key, type, value, title, systemKey, provider) differs
                    // from both the projection and the saved column order.
                    ScenarioNotificationAddress notificationAddress = new ScenarioNotificationAddress(key, type, value, title, systemKey, provider);

                    resultFromDb.add(notificationAddress);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllNotificationsAddressesFromOpenDb() Exception = " + e);
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //-------сообщения уведомлений

    //сохранение сообщений уведомлений
    public void saveNotificationMessages(Collection<ScenarioNotificationMessage> messages){
        // A null or empty collection returns early. Otherwise all messages are written in the
        // transaction begun by saveNotificationMessagesInOpenDb.
        if (messages == null || messages.size() == 0) return;

        if (db == null || !db.isOpen()) {
            openDb();
        }

        saveNotificationMessagesInOpenDb(messages);
    }

    private void saveNotificationMessagesInOpenDb(Collection<ScenarioNotificationMessage> messages){
        db.beginTransaction();
        try {
            for (ScenarioNotificationMessage message: messages){
                saveNotificationMessageInOpenDb(message);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //сохранение сообщения уведомлений
    public void saveNotificationMessage(ScenarioNotificationMessage message){
        // A single message is upserted with no transaction around it.
        if (message == null) {return;}

        if (db == null || !db.isOpen()) {
            openDb();
        }

        saveNotificationMessageInOpenDb(message);
    }

    private void saveNotificationMessageInOpenDb(ScenarioNotificationMessage message){

        try {
            ContentValues cv = new ContentValues();

            cv.put("key", message.getKey());
            cv.put("message", message.getMessage());

            String whereClause = "key=? ";
            String[] whereArgs = new String[]{message.getKey()};

            // Messages are matched by key. On update only the message text is replaced.
            if(db.update("notifications_messages", cv, whereClause, whereArgs) == 0) {
                db.insert("notifications_messages", null, cv);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveNotificationMessageInOpenDb() Exception = " + e);
        }

    }

    //получение всех сообщений уведомлений
    public LinkedHashSet<ScenarioNotificationMessage> getAllNotificationsMessages(){
        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllNotificationsMessagesFromOpenDb();
    }

    private LinkedHashSet<ScenarioNotificationMessage> getAllNotificationsMessagesFromOpenDb(){
        LinkedHashSet<ScenarioNotificationMessage> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "notifications_messages";
            String[] columns = {
                    "key",
                    "message"
            };
            String selection = "_id>-1 ";
            String[] selectionArgs = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldKey = cursor.getColumnIndex("key");
                int fieldMessage = cursor.getColumnIndex("message");

                do{
                    String key = cursor.getString(fieldKey);
                    String messageStr = cursor.getString(fieldMessage);

                    ScenarioNotificationMessage notificationMessage = new ScenarioNotificationMessage(key, messageStr);

                    resultFromDb.add(notificationMessage);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllNotificationsMessagesFromOpenDb() Exception = " + e);
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //-------таймеры

    //сохранение таймеров
    public void saveTimers(Collection<ScenarioTimer> timers){
        // A null or empty collection returns early. Otherwise every timer is upserted inside one
        // transaction.
        if (timers == null || timers.size() == 0) return;

        if (db == null || !db.isOpen()) {
            openDb();
        }

        saveTimersOnOpenDb(timers);
    }

    private void saveTimersOnOpenDb(Collection<ScenarioTimer> timers){
        db.beginTransaction();
        try {
            for (ScenarioTimer timer: timers){
                saveTimerInOpenDb(timer);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //сохранение таймера
    public void saveTimer(ScenarioTimer timer){
        // A single timer is upserted with no transaction.
        if (timer == null) {return;}

        if (db == null || !db.isOpen()) {
            openDb();
        }

        saveTimerInOpenDb(timer);
    }

    private void saveTimerInOpenDb(ScenarioTimer timer){

        try {
            ContentValues cv = new ContentValues();

            cv.put("key", timer.getKey());
            // The timer's data value goes into the data column, and the reader reads it back with
            // getLong.
            cv.put("data", timer.getData());

            String whereClause = "key=? ";
            String[] whereArgs = new String[]{timer.getKey()};
            if(db.update("timers", cv, whereClause, whereArgs) == 0) {
                db.insert("timers", null, cv);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveTimerInOpenDb() Exception = " + e);
        }

    }

    //получение всех таймеров
    public LinkedHashSet<ScenarioTimer> getAllTimers(){

        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllTimersFromOpenDb();
    }

    private LinkedHashSet<ScenarioTimer> getAllTimersFromOpenDb(){
        LinkedHashSet<ScenarioTimer> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "timers";
            String[] columns = {
                    "key",
                    "data"
            };
            String selection = "_id>-1 ";
            String[] selectionArgs = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldKey = cursor.getColumnIndex("key");
                int fieldTime = cursor.getColumnIndex("data");

                do{
                    String key = cursor.getString(fieldKey);
                    // data is read as a long, so values beyond the int range survive the round
                    // trip.
                    long value = cursor.getLong(fieldTime);

                    ScenarioTimer timer = new ScenarioTimer(key, value);
                    resultFromDb.add(timer);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllTimersFromOpenDb() Exception = " + e);
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //-------действия

    //сохранение действия
    public void saveAction(Action action){
        // A null action returns early. The single upsert runs without a transaction.
        if (action == null) {return;}

        if (db == null || !db.isOpen()) {
            openDb();
        }

        saveActionInOpenDb(action);
    }

    /**
     * Upserts one row of the actions table by key, with all eight fields written on every save.
     */
    private void saveActionInOpenDb(Action action){

        try {
            ContentValues cv = new ContentValues();

            cv.put("key", action.getKey());
            cv.put("command_key", action.getCommandKey());
            cv.put("master_type", action.getMasterType());
            cv.put("master_key", action.getMasterKey());
            cv.put("value_master_type", action.getValueMasterType());
            cv.put("value_master_key", action.getValueMasterKey());
            cv.put("value", action.getValue());
            cv.put("type", action.getType());

            String whereClause = "key=? ";
            String[] whereArgs = new String[]{action.getKey()};
            if(db.update("actions", cv, whereClause, whereArgs) == 0) {
                db.insert("actions", null, cv);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveActionInOpenDb() Exception = " + e);
        }

    }

    //сохранение действий
    public void saveActions(Collection<Action> actions){
        // A null or empty collection returns early. saveActionsOnOpenDb begins its own transaction
        // inside this one, and only the outer one commits.
        if (actions == null || actions.size() == 0) return;

        if (db == null || !db.isOpen()) {
            openDb();
        }

        db.beginTransaction();
        try {

            saveActionsOnOpenDb(actions);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void saveActionsOnOpenDb(Collection<Action> actions){
        db.beginTransaction();
        try {
            for (Action action : actions) {
                saveActionInOpenDb(action);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //получение всех действий
    public LinkedHashSet<Action> getAllActions(){

        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllActionsFromOpenDb();
    }

    /**
     * Rebuilds every Action from its eight columns. The constructor takes them in the same order
     * as the projection.
     */
    private LinkedHashSet<Action> getAllActionsFromOpenDb(){
        LinkedHashSet<Action> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "actions";
            String[] columns = {
                    "key",
                    "command_key",
                    "master_type",
                    "master_key",
                    "value_master_type",
                    "value_master_key",
                    "value",
                    "type"
            };
            String selection = "_id>-1 ";
            String[] selectionArgs = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldKey = cursor.getColumnIndex("key");
                int fieldCommandKey = cursor.getColumnIndex("command_key");
                int fieldMasterType = cursor.getColumnIndex("master_type");
                int fieldMasterKey = cursor.getColumnIndex("master_key");
                int fieldValueMasterType = cursor.getColumnIndex("value_master_type");
                int fieldValueMasterKey = cursor.getColumnIndex("value_master_key");
                int fieldValue = cursor.getColumnIndex("value");
                int fieldType = cursor.getColumnIndex("type");

                do{
                    String key = cursor.getString(fieldKey);
                    String commandKey = cursor.getString(fieldCommandKey);
                    int masterType = cursor.getInt(fieldMasterType);
                    String masterKey = cursor.getString(fieldMasterKey);
                    int valueMasterType = cursor.getInt(fieldValueMasterType);
                    String valueMasterKey = cursor.getString(fieldValueMasterKey);
                    int value = cursor.getInt(fieldValue);
                    int type = cursor.getInt(fieldType);

                    Action action = new Action(key, commandKey, masterType, masterKey, valueMasterType, valueMasterKey, value, type);
                    resultFromDb.add(action);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllActionsFromOpenDb() Exception = " + e);
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //получение всех постоянных действий
    public LinkedHashSet<Action> getAllConstantActions(){

        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllConstantActionsFromOpenDb();
    }

    /**
     * Presents rows of constant_actions as Action objects. The value column becomes the command
     * key, entity_type becomes the master type, and type is kept. Every field with no matching
     * column gets the fixed values set below.
     */
    private LinkedHashSet<Action> getAllConstantActionsFromOpenDb(){
        LinkedHashSet<Action> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "constant_actions";
            // The value column is listed twice. The loop looks it up only once, by name.
            String[] columns = {
                    "key",
                    "entity_type",
                    "value",
                    "value",
                    "type"
            };
            String selection = "_id>-1 ";
            String[] selectionArgs = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldKey = cursor.getColumnIndex("key");
                int fieldCommandKey = cursor.getColumnIndex("value");
                int fieldMasterType = cursor.getColumnIndex("entity_type");
                int fieldType = cursor.getColumnIndex("type");

                do{
                    String key = cursor.getString(fieldKey);
                    String commandKey = cursor.getString(fieldCommandKey);
                    int masterType = cursor.getInt(fieldMasterType);
                    // These fields have no column in constant_actions, so every returned object
                    // carries an empty master key, -1 as value master type, an empty value master
                    // key and Integer.MIN_VALUE as value.
                    String masterKey = "";
                    int valueMasterType = -1;
                    String valueMasterKey = "";
                    int value = Integer.MIN_VALUE;
                    int type = cursor.getInt(fieldType);

                    Action action = new Action(key, commandKey, masterType, masterKey, valueMasterType, valueMasterKey, value, type);
                    resultFromDb.add(action);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllConstantActionsFromOpenDb() Exception = " + e);
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //получение всех постоянных состояний
    public LinkedHashSet<ScenarioConstantState> getAllConstantStates(){

        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllConstantStatesFromOpenDb();
    }

    /**
     * Reads constant_states into ScenarioConstantState objects of key, entity type and value text,
     * in cursor order.
     */
    private LinkedHashSet<ScenarioConstantState> getAllConstantStatesFromOpenDb(){
        LinkedHashSet<ScenarioConstantState> resultFromDb = new LinkedHashSet<>();

        try {
            String tableName = "constant_states";
            String[] columns = {
                    "key",
                    "entity_type",
                    "value"
            };
            String selection = "_id>-1 ";
            String[] selectionArgs = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int fieldKey = cursor.getColumnIndex("key");
                int fieldEntityType = cursor.getColumnIndex("entity_type");
                int fieldValue = cursor.getColumnIndex("value");

                do{
                    ScenarioConstantState state = new ScenarioConstantState(cursor.getString(fieldKey), cursor.getInt(fieldEntityType), cursor.getString(fieldValue));
                    resultFromDb.add(state);

                }while (cursor.moveToNext());
            }

            closeCursor(cursor);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllConstantStatesFromOpenDb() Exception = " + e);
            forciblyCloseDb();
        }

        return resultFromDb;
    }

    //****************************************************************** Методы удаления

    public void removeScenarios(Collection<String> keys){
        // Every remove method only picks a table name. removeEntities then deletes the rows whose
        // key is in the collection.
        removeEntities(keys, "scenarios");
    }

    public void removeSteps(Collection<String> keys){
        removeEntities(keys, "steps");
    }

    public void removeActions(Collection<String> keys){
        removeEntities(keys, "actions");
    }

    public void removeClauses(Collection<String> keys){
        removeEntities(keys, "clauses");
    }

    public void removeCounters(Collection<String> keys){
        removeEntities(keys, "counters");
    }

    public void removeConstantStates(Collection<String> keys){
        removeEntities(keys, "constant_states");
    }

    public void removeConstantActions(Collection<String> keys){
        removeEntities(keys, "constant_actions");
    }

    public void removeDelays(Collection<String> keys){
        removeEntities(keys, "delays");
    }

    public void removeNotifications(Collection<String> keys){
        removeEntities(keys, "notifications");
    }

    public void removeNotificationsAddresses(Collection<String> keys){
        removeEntities(keys, "notifications_addresses");
    }

    public void removeNotificationsMessages(Collection<String> keys){
        removeEntities(keys, "notifications_messages");
    }

    public void removeConstants(Collection<String> keys){
        removeEntities(keys, "constants");
    }

    public void removeTimers(Collection<String> keys){
        removeEntities(keys, "timers");
    }

    /**
     * Opens the handle if needed. Unlike most savers, it leaves all failure handling to
     * removeEntitiesInOpenDb.
     */
    private void removeEntities(Collection<String> keys, String tableName){
        if (db == null || !db.isOpen()) {
            openDb();
        }

        removeEntitiesInOpenDb(keys, tableName);
    }

    /**
     * All deletes for one call share a transaction. For example, keys a, b and a delete the a row
     * and the b row, and the second a matches nothing. A key with no row is not an error. A null
     * collection, or a null handle after a failed open, throws inside the try and is only logged.
     */
    private void removeEntitiesInOpenDb(Collection<String> keys, String tableName){
        try {

            db.beginTransaction();
            try {

                for (String key : keys){
                    String whereClause = "key=? ";
                    String[] whereArgs = new String[]{key};
                    db.delete(tableName, whereClause, whereArgs);

                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeEntitiesInOpenDb() table = " + tableName + "Exception = " + e);
        }
    }

    //************************************************************************* вспомогательные функции

    // функция открытия базы данных (до 3 попыток с паузой 50 мс)
    private synchronized void openDb(){
        // Up to three attempts, counted from 0. Each failure is logged, and the helper is closed
        // before the next attempt.
        byte attempts = 0;
        boolean success = false;

        while (!success && (attempts < 3)) {
            try {
                // Only SQLiteException is caught and retried. Any other exception from
                // ConfigDbHelper leaves this method and reaches the caller.
                db = ConfigDbHelper.getInstance().getWritableDatabase();
                success = true;
            } catch (SQLiteException e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "openDb() attempts = " + attempts + ", SQLiteException = " + e);
                // After attempts 0 and 1 only the helper is closed. After attempt 2,
                // forciblyCloseDb also sets `db` to null.
                if (attempts < 2) {
                    closeDb();
                } else {
                    forciblyCloseDb();
                }

                try {
                    // The 50 ms pause follows every failed attempt, the third one included, so
                    // three failures cost about 150 ms in sleeps. An interrupt is printed and the
                    // loop carries on.
                    Thread.sleep(50L);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
            attempts++;
        }

        // After three failures `db` is left null. Callers without a catch then fail on their first
        // use of it.
        if (!success) {
            forciblyCloseDb();
        }
    }

    // функция принудительного закрытия базы данных
    private synchronized void forciblyCloseDb(){
        // Closes through closeDb only if the handle is open, then always sets `db` to null. The
        // null is what makes every public method's null check reopen the database on the next
        // call.
        try {
            if (db != null) {
                if (db.isOpen()) {
                    closeDb();
                }
            }
            db = null;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "forciblyCloseDb() Exception = " + e);
        }
    }

    /**
     * Exceptions from close are logged and not thrown, so a failed close never hides a result that
     * was already read.
     */
    private void closeCursor(Cursor cursor){
        try{
            cursor.close();
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeDbAndCursor() cursor close Exception = " + e);
        }
    }

    // функция закрытия базы данных
    public void closeDb(){
        // Closes through ConfigDbHelper but does not clear `db`. recreateDb, clearDb and
        // forciblyCloseDb set it to null themselves so that the next call reopens it.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeDb() ");
        try{
            ConfigDbHelper.getInstance().close();
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeDbAndCursor() db close Exception = " + e);
        }

    }

    //функция принудительной очистки базы данных
    public synchronized void clearDb(){
        // Runs under the instance monitor. It deletes config.db and opens it again on the same
        // instance. Unlike recreateDb, it does not run fillDefaultValuesIfNecessary, so no default
        // states, actions or addresses are inserted here.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "clearDb() ");
        closeDb();
        db = null;
        AppCore.getContext().deleteDatabase("config.db");
        openDb();
    }
}

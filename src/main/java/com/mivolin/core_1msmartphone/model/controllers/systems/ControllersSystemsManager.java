/*
 * Keeps an in-memory cache of controller systems loaded from ControllersDbManager, tracks which
 * system is active, and writes changes back to the database and out to a single listener. Most
 * reads reload the cache lazily when it is empty. Some do this through updateSystemsFromDb, which
 * also drops controller MACs no longer known to ControllersManager and re-resolves the active
 * system; others read the database directly. Changes edit a cached system object and then write
 * either that one system or the whole set. Creation, removal and home-network changes also reach
 * voice tags, preferences, scenarios, smartphones and controllers, some of them on daemon threads.
 * The class also builds controller identifiers by picking free ids inside a system and in the
 * database, and collects command keys that occur exactly once across a system's controllers and
 * groups.
 */
package com.mivolin.core_1msmartphone.model.controllers.systems;

import android.preference.PreferenceManager;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSequenceHelper;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.IDGenerator;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;

/**
 * Process-wide singleton, reached through getInstance. Only getInstance is synchronized, and
 * several methods start DaemonThread work that reads and writes the same fields.
 */
public class ControllersSystemsManager {
    private static final String TAG_LOG = "ControllersSystemsManager ";
    private final static String TAG = "1m_ControllersSystemsManager";

    private static ControllersSystemsManager mInstance;

    /**
     * Currently entered system. It is null before onEnteredInSystem finds one, after stop or
     * resetSystems, and when a reload no longer contains its key. updateSystemsFromDb swaps it for
     * the reloaded object with the same key, so it does not keep pointing into a replaced set.
     */
    private ControllersSystem_v2 activeSystem;
    /**
     * Cache of all systems in database order, replaced as a whole on each reload. An empty set is
     * read as "not loaded yet": many accessors reload before use, so a database that truly holds
     * no systems is queried again on each such call.
     */
    private LinkedHashSet<ControllersSystem_v2> systems = new LinkedHashSet<>();
    /**
     * Single receiver of system events. setSystemListener replaces it, and every notification is
     * skipped while it is null.
     */
    private ControllersSystemListener systemListener;

    private ControllersSystemsManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static ControllersSystemsManager getInstance() {
        if (mInstance == null) {
            mInstance = new ControllersSystemsManager();
        }
        return mInstance;
    }


    //region SYSTEMS UPDATE

    public void updateSystemsFromDb() {
        // The cached set is replaced, not merged, so in-memory edits to systems that were not
        // saved yet are lost here.
        systems = ControllersDbManager.getInstance().getSystems();

        // Pruning runs on the freshly loaded set, before the active system is re-resolved against
        // it.
        verifyControllersInSystems();

        // Если систем нет, то и активной системы нет.
        if (systems.size() == 0) {
            activeSystem = null;

            // The listener receives null so it can clear whatever it shows for the active system.
            if (systemListener != null) systemListener.updateActiveSystem(null);
        } else {
            // если была обновлена уже активная система, то необходимо обновить также и активную систему.
            if (activeSystem != null) {
                // Looks the old key up in the new set. If that system was deleted this yields
                // null, and the listener then receives null. Without this step activeSystem would
                // keep referring to an object from the discarded set.
                activeSystem = getSystemByKey(activeSystem.getKey());

                if (systemListener != null) systemListener.updateActiveSystem(activeSystem);
            }
        }
    }

    /**
     * Compares each system's MAC list with the MACs of all controllers ControllersManager
     * currently holds. Any MAC with no matching controller is removed from its system, and that
     * system is saved.
     */
    public void verifyControllersInSystems() {
        LinkedHashSet<String> macDevices = ControllersHelper.getControllersMacs(ControllersManager.getInstance().getAllControllers());

        for (ControllersSystem_v2 system : systems) {
            verifyControllersInSystem(system, macDevices);
        }
    }

    private void verifyControllersInSystem(ControllersSystem_v2 system, Set<String> macDevices) {
        // With no known controllers at all, nothing is pruned. An empty or not yet loaded
        // controller list therefore never wipes every system's MACs.
        if (macDevices.size() == 0) return;

        Set<String> macsToRemove = new HashSet<>();

        // Находим mac, которые надо удалить
        for (String macControllerOfSystem : system.getControllersMac()) {
            String curMac = ControllersHelper.formatMac(macControllerOfSystem);

            // A stored MAC counts as present if either its stored form or its formatMac form is
            // among the device MACs. Systems that saved MACs in another format keep them.
            if (!(macDevices.contains(macControllerOfSystem)     // если сохранено в таком же формате как и в системе
                    || macDevices.contains(curMac))) {              // если сохранено в формате с двоеточиями

                macsToRemove.add(macControllerOfSystem);
            }
        }
        // Удаляем macs из системы
        if (macsToRemove.size() > 0) {
            // Removal waits until the loop over getControllersMac has finished. The database is
            // written only when at least one MAC was removed.
            for (String mac : macsToRemove) {
                system.removeControllerMac(mac);
            }

            // сохраняем изменения в бд.
            ControllersDbManager.getInstance().updateSystemOfDirectControl(system);
        }
    }

    /**
     * Writes the whole cached set, so callers first edit an object inside systems and then call
     * this.
     */
    private void saveSystemsInDb() {
        ControllersDbManager.getInstance().saveSystemsOfDirectControl(systems);
    }

    /**
     * Создает систему с новым ключом.
     *
     * @param systemPassword пароль
     * @return ключ системы, или пустая строка, если пароль null
     */
    private String createSystemAndReturnKey(String systemName, String systemPassword) {
        // A null password creates nothing, and the caller receives "" as the key.
        if (systemPassword == null) {
            return "";
        }

        String key = ControllersSystemsHelper.createSystemKey();

        ControllersSystem_v2 system = createSystem(systemName, key, systemPassword);
        return system.getKey();
    }

    /**
     * Adds a new system to the cache, saves the full set, and reloads the cache from the database.
     * It then adds the default voice tags and informs SmartphonesManager. The object returned is
     * the one built here, while later lookups go through the reloaded set.
     */
    private ControllersSystem_v2 createSystem(String systemName, String systemKey, String password) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createSystem() systemName = " + systemName);

        // Вначале необходимо дозагрузить данные.
        if (systems.size() == 0) {
            updateSystemsFromDb();
        }

        ControllersSystem system = new ControllersSystem(-2, systemName, password);
        ControllersSystem_v2 systemV2 = new ControllersSystem_v2(system, systemKey);
        // Добавляем систему в лист, чтобы сохранить актуальный список систем.
        systems.add(systemV2);

        // Saving the entire cache is why it was loaded first when empty: the stored systems must
        // be in the set before the set is written back with the new one added.
        saveSystemsInDb();

        // Загружаем в лист список систем из БД.
        systems = ControllersDbManager.getInstance().getSystems();

        // Voice tags are written on a daemon thread, so creation does not wait for them.
        // SmartphonesManager is informed right after, possibly before the tags exist.
        addDefaultVoiceTagsForSystem(systemV2);

        SmartphonesManager.getInstance().onSystemAdded(systemKey);

        return systemV2;
    }

    private void addDefaultVoiceTagsForSystem(ControllersSystem_v2 system) {
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                VoiceData.addSystemAndItTag(system.getKey(), system.getName());
            }
        }).start();
    }

    /**
     * Makes systemKey the active system and tells the listener. The last-active key goes to
     * PreferencesHelper even when no system with that key exists. The "system_key" preference and
     * the listener call happen only when the system is found. If it is not found, activeSystem
     * becomes null without any notification.
     */
    public void onEnteredInSystem(String systemKey) {
        String keyOfActiveSystem = getActiveSystemKey();

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onEnteredInSystem() " +
                "systemKey = " + systemKey + ", keyOfActiveSystem = " + keyOfActiveSystem);

        // если вошли в ту же пока что еще активную систему, то просто выходим. Ничего делать больше не нужно.
        if (activeSystem != null && keyOfActiveSystem.equals(systemKey)) return;

        // сохраняем ключ последней активной системы.
        PreferencesHelper.setLastActiveSystemKey(systemKey);

        // Если список систем пуст, вначале загружаем системы.
        if (systems.size() == 0) {
            updateSystemsFromDb();
        }

        activeSystem = getSystemByKey(systemKey);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onEnteredInSystem() " +
                "activeSystem = " + ((activeSystem == null) ? "NULL" : activeSystem.getName()) +
                ", systemListener = " + systemListener);

        if (activeSystem != null) {
            saveSystemKeyToPref(systemKey);

            if (systemListener != null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onEnteredInSystem() call onActiveSystemChanged()" );

                systemListener.onActiveSystemChanged(activeSystem);
            }
        }
    }

    /**
     * Stored in the app's default SharedPreferences under "system_key". apply() writes
     * asynchronously, so the value may reach disk after this returns.
     */
    private void saveSystemKeyToPref(final String systemKey) {
        PreferenceManager.getDefaultSharedPreferences(AppCore.getContext()).edit()
                .putString("system_key", systemKey)
                .apply();
    }

    /**
     * Renames the cached system and saves the whole set; an unknown key is ignored. Voice tags for
     * the new name are added on a daemon thread that runs alongside the save.
     */
    public void changeSystemName(final String systemKey, final String newSystemName) {
        ControllersSystem_v2 system = getSystemByKey(systemKey);

        if (system == null) return;

        system.setName(newSystemName);

        // добавляем для нового имени системы новые tags.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                VoiceData.addNewVoiceTagsForSystemIfNecessary(systemKey, newSystemName);
            }
        }).start();

        saveSystemsInDb();
    }

    public void changeSystemPassword(final String systemKey, String newPassword) {
        ControllersSystem_v2 system = getSystemByKey(systemKey);

        if (system == null) return;

        // The secret key is derived before anything changes. If derivation throws IOException or
        // yields null, the method returns and the stored password and key stay as they were, so
        // the two never get out of step.
        SecretKey secretKey = null;
        try {
            secretKey = Security.generateSecretKeyForDirectControl(newPassword);
        } catch (IOException exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSystemPasswordChanged() IOException = " + exception);
            exception.printStackTrace();
        }

        if (secretKey == null) return;

        system.setPassword(newPassword);
        system.setSecretKey(secretKey);

        // Only this system is written, not the whole cache. The listener hears of the change after
        // it is stored.
        ControllersDbManager.getInstance().updateSystemOfDirectControl(system);

        if (systemListener != null) systemListener.onSystemPasswordChanged(system);
    }

    /**
     * Names come in cache order, and duplicates are kept because the result is a list.
     */
    public ArrayList<String> getAllSystemsName() {
        if (systems.size() == 0) {
            updateSystemsFromDb();
        }

        ArrayList<String> list = new ArrayList<>();

        for (ControllersSystem_v2 system : systems) {
            list.add(system.getName());
        }
        return list;
    }

    public ArrayList<String> getAllSystemsKeysAsArrayList() {
        if (systems.size() == 0) {
            updateSystemsFromDb();
        }

        ArrayList<String> list = new ArrayList<>();

        for (ControllersSystem_v2 system : systems) {
            list.add(system.getKey());
        }

        return list;
    }

    /**
     * Returns a new set, so callers may add or remove entries without touching the cache. The
     * system objects inside are the cached ones, so changing them changes the cache.
     */
    public LinkedHashSet<ControllersSystem_v2> getAllSystems() {
        if (systems.size() == 0) {
            updateSystemsFromDb();
        }

        LinkedHashSet<ControllersSystem_v2> copyOfSystems = new LinkedHashSet<>();
        copyOfSystems.addAll(systems);

        return copyOfSystems;
    }

    public ControllersSystem_v2 getActiveSystem() {
        return activeSystem;
    }

    public String getActiveSystemName() {
        if (activeSystem == null) return "";

        return activeSystem.getName();
    }

    public String getNameOfSystem(String systemKey) {
        ControllersSystem_v2 system = getSystemByKey(systemKey);

        if (system == null) return "";

        return system.getName();
    }

    /**
     * Also false when no system is active, because getActiveSystemHomeNetworkSsid returns "" in
     * that case.
     */
    public boolean isSetHomeNetworkInActiveSystem() {
        if (getActiveSystemHomeNetworkSsid().equals("")) return false;
        else return true;
    }

    public String getActiveSystemHomeNetworkSsid() {
        if (activeSystem == null) return "";

        return activeSystem.getHomeNetworkSsid();
    }

    /**
     * A null key returns "" before any loading. Otherwise the cache is loaded through
     * updateSystemsFromDb if it is empty, and an unknown key also gives "".
     */
    public String getHomeNetworkSsid(String systemKey) {
        if (systemKey == null) return "";

        if (systems.size() == 0) {
            updateSystemsFromDb();
        }

        ControllersSystem_v2 system = getSystemByKey(systemKey);

        if (system != null) {
            return system.getHomeNetworkSsid();
        }

        return "";
    }

    public String getActiveSystemKey() {
        if (activeSystem == null) return "";

        return activeSystem.getKey();
    }

    /**
     * Replays the current active system to a newly set listener at once, so a listener attached
     * after onEnteredInSystem still learns it. Passing null detaches the listener.
     */
    public void setSystemListener(ControllersSystemListener systemListener) {
        this.systemListener = systemListener;

        if (systemListener != null) {
            if (activeSystem != null) {

                systemListener.onActiveSystemChanged(activeSystem);
            }
        }
    }

    /**
     * Only resolves the system and hands the actual adding to the listener. The connector's
     * try-connect flag is set first, and it is set even when no listener is attached.
     */
    public void tryAddControllerToSystem(String systemKey, ControllerIdentifier controllerIdentifier) {
        ControllersSystem_v2 system = getSystemByKey(systemKey);

        if (system == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryAddControllerToSystem() " +
                    "systemKey = " + systemKey + ", system = NULL, return");

            return;
        }

        Connector.getInstance().setNeedTryConnect(true);
        if (systemListener != null) {
            systemListener.tryAddControllerToSystem(system, controllerIdentifier);
        }
    }

    /**
     * Stores controllerMac exactly as given. addControllerMacOfSystem instead normalizes it with
     * formatMac and saves the whole set rather than this one system.
     */
    public void addControllerMacToSystemBySystemKey(String systemKey, String controllerMac) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addControllerMacToSystemBySystemKey() " +
                "systemKey = " + systemKey + ", controllerMac = " + controllerMac);

        ControllersSystem_v2 system = getSystemByKey(systemKey);

        if (system == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addControllerMacToSystemBySystemKey() " +
                    "RETURN, systemKey = " + systemKey + ", system = NULL");

            return;
        }

        addControllerMacToSystem(system, controllerMac);
    }


    private void addControllerMacToSystem(ControllersSystem_v2 system, String controllerMac) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addControllerMacToSystem() start");

        if (system == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addControllerMacToSystem() " +
                    "system = NULL, return");

            return;
        }

        system.addControllerMac(controllerMac);

        // Сохраняем mac контроллера в бд.
        ControllersDbManager.getInstance().updateSystemOfDirectControl(system);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addControllerMacToSystem() finish");
    }

    /**
     * Looks the system up by key, so the listener receives the cached instance rather than the
     * caller's object. Unknown keys end here silently.
     */
    public void tryRemoveControllersFromSystem(ControllersSystem_v2 system, Collection<ControllerIdentifier> controllerIdentifiers) {
        ControllersSystem_v2 systemInDatabase = getSystemByKey(system.getKey());
        if (systemInDatabase == null) return;

        if (systemListener != null)
            systemListener.onRemoveControllersFromSystem(systemInDatabase, controllerIdentifiers);
    }

    /**
     * Called after a controller has been removed. It deletes the MAC from the cached system with
     * the same key and writes only that system.
     */
    public void onRemovedController(ControllersSystem_v2 system, String controllerMac) {
        if (system == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onRemovedController() system == NULL");

            return;
        }

        ControllersSystem_v2 systemInDatabase = getSystemByKey(system.getKey());

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onRemovedController() " +
                "controllerMac = " + controllerMac + ", tmpSystem = " +
                ((systemInDatabase == null) ? "NULL" : systemInDatabase.getName()));


        if (systemInDatabase == null) return;

        // Удаляем MAC контроллера из системы и сохраняем в бд.
        systemInDatabase.removeControllerMac(controllerMac);
        ControllersDbManager.getInstance().updateSystemOfDirectControl(systemInDatabase);

    }

    /**
     * Same as onRemovedController but for many MACs, with one database write after all of them are
     * removed.
     */
    public void onRemovedControllers(ControllersSystem_v2 system, Collection<String> controllerMacs) {
        if (system == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onRemovedControllers() system = NULL, return");

            return;
        }

        ControllersSystem_v2 systemInDatabase = getSystemByKey(system.getKey());

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onRemovedControllers() , tmpSystem = " +
                ((systemInDatabase == null) ? "NULL" : systemInDatabase.getName()));

        if (systemInDatabase == null) return;

        // Удаляем MAC контроллеров из системы
        for (String mac: controllerMacs) {
            systemInDatabase.removeControllerMac(mac);
        }

        ControllersDbManager.getInstance().updateSystemOfDirectControl(systemInDatabase);
    }

    /**
     * The match is done by ControllersSystemsHelper.isSystemContainsController, and the method
     * returns at the first system that contains the controller.
     */
    public boolean isAnySystemContainsController(String controllerMac) {
        if (systems.size() == 0) {
            updateSystemsFromDb();
        }

        for (ControllersSystem_v2 system : systems) {
            if (ControllersSystemsHelper.isSystemContainsController(system, controllerMac)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears only the active system. The cache and listener stay, so later lookups need no reload.
     */
    public void stop() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "close() ");

        activeSystem = null;
    }

    /**
     * Picks a free default name from the current cache and a random password, then creates the
     * system under a freshly generated key.
     */
    public String createNewDefaultSystemAndReturnKey() {
        String systemName = ControllersSystemsHelper.getNextFreeSystemName(AppCore.getContext(), systems);

        String systemKey = createSystemAndReturnKey(systemName, ControllersSystemsHelper.generateRandomSystemPassword());
        return systemKey;
    }

    /**
     * The requested name may come back with a suffix from getNextFreeSystemName, so it does not
     * clash with cached names.
     */
    public String createNewSystemAndReturnKey(String systemName) {
        String systemNameWithSuffix = ControllersSystemsHelper.getNextFreeSystemName(AppCore.getContext(), systemName, systems);

        String systemKey = createSystemAndReturnKey(systemNameWithSuffix, ControllersSystemsHelper.generateRandomSystemPassword());
        return systemKey;
    }

    /**
     * Unlike the two methods above, key, password and name come from the caller and are used as
     * given. The name gets no suffix, and a null password is not turned away here.
     */
    public ControllersSystem_v2 createNewSystem(String systemKey, String systemPassword, String name) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createNewSystem() name = " + name + ", key = " + systemKey);

        return createSystem(name, systemKey, systemPassword);
    }

    /**
     * Runs entirely on a daemon thread and returns before controllers are told or anything is
     * saved. Inside, the order is: send the new network data to the system's controllers, store
     * SSID and password on the cached system, save the whole set, reload from the database, wait
     * one second, then notify ControllersManager. An interrupted sleep is only printed, and the
     * notification still follows.
     */
    public void changeSystemHomeNetwork(final String systemKey, final String ssid, final String password) {
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                ControllersManager.getInstance().sendHomeNetworkDataForAllSystemControllers(systemKey, ssid, password);

                ControllersSystem_v2 system = getSystemByKey(systemKey);
                system.setHomeNetworkSsid(ssid);
                system.setHomeNetworkPassword(password);

                saveSystemsInDb();

                updateSystemsFromDb();

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ControllersManager.getInstance().onSystemHomeNetworkDataChanged(systemKey);
            }
        }).start();
    }

    /**
     * Empties the in-memory cache only. The database is untouched, and the next accessor that sees
     * the empty set reloads from it.
     */
    public void resetSystems() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "resetSystems() ");

        systems = new LinkedHashSet<>();

        activeSystem = null;
    }

    /**
     * Union of all systems' MACs as stored. A MAC held by two systems appears once, but two
     * formats of one address count as different strings.
     */
    public Set<String> getMacsOfAllControllersAllSystems() {
        if (systems.size() == 0) {
            updateSystemsFromDb();
        }

        Set<String> macsAllControllersAllSystems = new HashSet<>();

        for (ControllersSystem_v2 system : systems) {
            macsAllControllersAllSystems.addAll(system.getControllersMac());
        }

        return macsAllControllersAllSystems;
    }

    /**
     * Clears every store tied to the key in this order: system rows, voice tags, scenario
     * configuration, per-system preferences, then SmartphonesManager. The final reload drops the
     * system from the cache. If it was active, activeSystem becomes null and the listener is told.
     */
    public void removeSystem(final String systemKey) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeSystem() systemKey = " + systemKey);

        Set<String> systemsKeys = new HashSet<>();
        systemsKeys.add(systemKey);
        // Удаление системы из БД
        ControllersDbManager.getInstance().removeSystems(systemsKeys);

        // Удаляем VoiceTagSystem
        VoiceDBManager.getInstance().removeSystem(systemKey);

        // Очистка всей конфигурации сценариев для системы
        ControlScenarios.getInstance().removeConfigOfSystem(systemKey);

        PreferencesHelper.clearAllPrefsOfSystem(systemKey);
        SmartphonesManager.getInstance().onSystemRemoved(systemKey);

        updateSystemsFromDb();
    }

    /**
     * @return system names by system keys
     */
    public LinkedHashMap<String, String> getAllSystemsNamesByKeys() {
        // Loads straight from the database when the cache is empty. This skips the MAC pruning and
        // active-system refresh that updateSystemsFromDb performs, and the same holds for the
        // other accessors written this way.
        if (systems.size() == 0) {
            systems = ControllersDbManager.getInstance().getSystems();
        }

        LinkedHashMap<String, String> namesByKeys = new LinkedHashMap<>();

        for (ControllersSystem_v2 system : systems) {
            // Null entries are skipped, and since insertion follows the set, the map keeps the
            // systems' order.
            if (system == null) continue;

            namesByKeys.put(system.getKey(), system.getName());
        }

        return namesByKeys;
    }

    /**
     * Gets all systems keys.
     *
     * @return keys
     */
    public ArrayList<String> getAllSystemsKeys() {
        if (systems.size() == 0) {
            systems = ControllersDbManager.getInstance().getSystems();
        }

        ArrayList<String> keys = new ArrayList<>();
        keys.addAll(ControllersSystemsHelper.getKeysOfSystems(systems));
        return keys;
    }

    public SecretKey[] getSecretKeysOfAllSystems() {
        if (systems.size() == 0) {
            systems = ControllersDbManager.getInstance().getSystems();
        }

        // The array length equals the number of cached systems, filled in iteration order, so
        // index i belongs to the i-th system of the set.
        SecretKey[] secretKeys = new SecretKey[systems.size()];
        int count = 0;
        for (ControllersSystem_v2 system : systems) {
            secretKeys[count] = system.getSecretKey();
            count++;
        }

        return secretKeys;
    }

    /**
     * Unknown keys are skipped, and repeated keys collapse into one entry. The result follows the
     * order of keys.
     */
    public LinkedHashSet<ControllersSystem_v2> getSystemsByKeys(Collection<String> keys) {
        LinkedHashSet<ControllersSystem_v2> tmpSystems = new LinkedHashSet<>();

        for (String key : keys) {
            ControllersSystem_v2 system = getSystemByKey(key);
            if (system == null) continue;

            tmpSystems.add(system);
        }

        return tmpSystems;
    }

    /**
     * Linear scan comparing keys with equals; a null or unknown key yields null.
     */
    public ControllersSystem_v2 getSystemByKey(String systemKey) {
        if (systems.size() == 0) {
            systems = ControllersDbManager.getInstance().getSystems();
        }

        for (ControllersSystem_v2 system : systems) {
            if (system.getKey().equals(systemKey)) return system;
        }

        return null;
    }

    /**
     * Zero for an unknown key and when the system has no MAC set.
     */
    public int getCountOfControllersOfSystem(String systemKey) {
        ControllersSystem_v2 system = getSystemByKey(systemKey);

        if (system == null) return 0;

        return (system.getControllersMac() != null) ? system.getControllersMac().size() : 0;
    }

    public ControllersSystem_v2 getSystemByControllerMac(String controllerMac) {
        if (systems.size() == 0) {
            updateSystemsFromDb();
        }

        for (ControllersSystem_v2 system : systems) {
            Set<String> controllersMacOfSystem = system.getControllersMac();

            // Exact string match, so a MAC stored as formatMac output does not match the same
            // address given in another form. The first system in cache order that holds it wins.
            if (controllersMacOfSystem.contains(controllerMac)) {
                return system;
            }
        }
        return null;
    }

    /**
     * Finding system by key of controller identifier.
     *
     * @param controllerIdentifier of controller
     * @return system, null if not exist.
     */
    public ControllersSystem_v2 getSystemOfController(ControllerIdentifier controllerIdentifier) {
        // Uses the system key carried by the identifier; the controller's MAC is not consulted.
        if (controllerIdentifier == null) return null;

        if (systems.size() == 0) {
            updateSystemsFromDb();
        }

        return getSystemByKey(controllerIdentifier.systemKey);
    }

    /**
     * Gets unique commands of all controllers, channels, data types params, groups of system.
     *
     * @param systemKey system key.
     * @return unique commands.
     */
    public LinkedHashSet<String> getKeysOfUniqueCommandsOfSystemAndItsChildEntities(String systemKey) {
        ControllersSystem_v2 system = getSystemByKey(systemKey);
        if (system == null) return new LinkedHashSet<>();

        LinkedHashSet<String> unique = new LinkedHashSet<>();
        LinkedHashSet<String> nonUnique = new LinkedHashSet<>();

        LinkedHashSet<ControllerIdentifier> identifiers = ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(systemKey);
        LinkedHashSet<String> keysOfUniqueCommandsOfControllersAndItsChannelsAndParams = ControllersManager.getInstance().getKeysOfUniqueCommandsOfControllersAndItsChannelsAndParams(identifiers);
        LinkedHashSet<String> keysOfUniqueCommandsOfGroupsOfSystem = ControlGroupManager.getInstance().getKeysOfUniqueCommandsOfGroupsOfSystem(systemKey);

        // The same unique and nonUnique sets go to both calls, so controller keys and group keys
        // are sorted together and a key found in both sources is judged across them. Only unique
        // is returned.
        CollectionHelper.sortStringsToUniqueAndNotUnique(unique, nonUnique, keysOfUniqueCommandsOfControllersAndItsChannelsAndParams);
        CollectionHelper.sortStringsToUniqueAndNotUnique(unique, nonUnique, keysOfUniqueCommandsOfGroupsOfSystem);

        return unique;
    }

    /**
     * @param systemKey system key.
     * @return commands keys and universal keys
     */
    public LinkedHashMap<String, String> getKeysOfUniqueCommandsOfSystemAndItsChildEntitiesAndItsUniversalKeys(String systemKey) {
        ControllersSystem_v2 system = getSystemByKey(systemKey);
        if (system == null) return new LinkedHashMap<>();

        LinkedHashMap<String, String> commandsKeysWitsUniversalKeys = new LinkedHashMap<>();

        LinkedHashSet<String> uniqueCommands = new LinkedHashSet<>();
        LinkedHashSet<String> nonUniqueCommands = new LinkedHashSet<>();

        LinkedHashSet<ControllerIdentifier> identifiers = ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(systemKey);
        LinkedHashMap<String, String> keysUnique = ControllersManager.getInstance().getKeysOfUniqueCommandsOfControllersAndItsChannelsAndParamsWithItsUniversalKeys(identifiers);
        // A key seen for the first time goes into the result and uniqueCommands. Seeing it again
        // removes it from both and records it in nonUniqueCommands, so any later occurrence stays
        // out. Since keysUnique is a map, repeats arise only between it and the group map below.
        // Example: controller keys {a, b} and group keys {b, c} give a result holding only a and
        // c.
        for (String key : keysUnique.keySet()) {
            if (uniqueCommands.contains(key) || nonUniqueCommands.contains(key)) {
                commandsKeysWitsUniversalKeys.remove(key);
                uniqueCommands.remove(key);
                nonUniqueCommands.add(key);
            } else {
                commandsKeysWitsUniversalKeys.put(key, keysUnique.get(key));
                uniqueCommands.add(key);
            }
        }

        // Group keys pass the same test, so a key shared by a controller and a group is dropped
        // from the result.
        LinkedHashMap<String, String> keysOfGroups = ControlGroupManager.getInstance().getKeysOfUniqueCommandsOfGroupsOfSystemWithItsUniversalKeys(systemKey);
        for (String key : keysOfGroups.keySet()) {
            if (uniqueCommands.contains(key) || nonUniqueCommands.contains(key)) {
                commandsKeysWitsUniversalKeys.remove(key);
                uniqueCommands.remove(key);
                nonUniqueCommands.add(key);
            } else {
                commandsKeysWitsUniversalKeys.put(key, keysOfGroups.get(key));
                uniqueCommands.add(key);
            }
        }

        return commandsKeysWitsUniversalKeys;
    }

    /**
     * An empty set when no system is active, because getActiveSystemKey returns "" then.
     */
    private LinkedHashSet<ControllerIdentifier> getIdentifiersControllersOfActiveSystem() {
        String systemKey = getActiveSystemKey();
        if (systemKey.equals("")) return new LinkedHashSet<>();

        Collection<Controller> controllers = ControllersManager.getInstance().getAllControllers();
        LinkedHashSet<ControllerIdentifier> identifiers = ControllersHelper.getControllersIdentifiersOfSystem(controllers, systemKey);

        return identifiers;
    }

    /**
     * Order comes from ControllersSequenceHelper. Controllers waiting to be added to the system
     * are not included.
     */
    public ArrayList<ControllerIdentifier> getIdentifiersOfControllersOfSystem_WithoutAddingToSystem_SortedBySequence(String systemKey) {
        ArrayList<Controller> controllers = ControllersSequenceHelper.getSortedControllersOfSystem(systemKey);

        return new ArrayList<>(ControllersHelper.getControllersIdentifiers(controllers));
    }

    /**
     * Works on a copy of the manager's controllers, sorts that copy by id in system, then keeps
     * those of the given system. Controllers pending addition are left out.
     */
    public LinkedHashSet<ControllerIdentifier> getIdsInDbOfControllersOfSystem_WithoutAddingToSystem_SortedByIdInSystem(String systemKey) {
        // Копируем все контроллеры из менеджера в новый набор
        LinkedHashSet<Controller> allControllers = new LinkedHashSet<>();
        allControllers.addAll(ControllersManager.getInstance().getAllControllers());

        // сортируем по id в системе
        LinkedHashSet<Controller> controllersSorted = ControllersHelper.sortControllersByIdInSystem(allControllers);

        return ControllersHelper.getControllersIdentifiersOfSystem(controllersSorted, systemKey);
    }

    public LinkedHashSet<Controller> getControllersOfSystem_WithoutAddingToSystem_SortedByIdInSystem(String systemKey) {
        // Копируем все контроллеры из менеджера в новый набор
        LinkedHashSet<Controller> allControllers = new LinkedHashSet<>();
        allControllers.addAll(ControllersManager.getInstance().getAllControllers());

        // сортируем по id в системе
        LinkedHashSet<Controller> controllersSorted = ControllersHelper.sortControllersByIdInSystem(allControllers);

        return ControllersHelper.getControllersOfSystemBySystemKey(controllersSorted, systemKey);
    }

    /**
     * Includes controllers waiting to be added to the system as well as stored ones, so ids chosen
     * from this set also avoid the pending controllers' ids.
     */
    public LinkedHashSet<ControllerIdentifier> getIdentifiersOfControllersOfSystem(String systemKey) {
        // Копируем контроллеры из менеджера и контроллеры для добавления в систему в новый набор
        LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
        controllers.addAll(ControllersManager.getInstance().getAllControllers());
        controllers.addAll(ControllersManager.getInstance().getControllersForAddingToSystem(systemKey));

        return ControllersHelper.getControllersIdentifiersOfSystem(controllers, systemKey);
    }

    /**
     * Returns an undefined identifier when no system is active. Database ids of the system's
     * stored controllers and of controllers pending addition to the active system are all treated
     * as taken.
     */
    public ControllerIdentifier createControllerIdentifierForNewControllerOfActiveSystem() {
        String systemKey = getActiveSystemKey();
        if (systemKey.equals("")) return ControllerIdentifierUtils.createUndefined();

        Set<Integer> idsDb = ControllersManager.getInstance().getIdsInDbOfControllersOfSystem(systemKey);

        // there are controllers in db or controllers that not yet in db, so we need to add ids of controllers for adding.
        idsDb.addAll(ControllersManager.getInstance().getIdsInDbOfControllersOfForAddingToActiveSystem());

        return createControllerIdentifierForControllerOfSystem_TempIdInDb(systemKey, idsDb);
    }

    /**
     * Creates identifier with a temporary id in db taken from the top of the int range.
     *
     * @param systemKey system key.
     * @param idsDB occupied ids in db.
     * @return identifier, or undefined identifier if no id in system is available.
     */
    private ControllerIdentifier createControllerIdentifierForControllerOfSystem_TempIdInDb(String systemKey, Collection<Integer> idsDB) {
        // The id inside the system comes from getNextIdForController. The value -2 is treated as
        // "none available" and yields the undefined identifier.
        int idInSystem = getNextIdForController(systemKey);

        if (idInSystem == -2) return ControllerIdentifierUtils.createUndefined();

        // The creator id is this device's MAC as bytes, and the uid also records a creation time
        // from ControllerUidUtils.
        byte[] creatorId = DeviceHelper.getDeviceMacAsByteArray(AppCore.getContext());

        // The temporary database id is taken from the range Integer.MAX_VALUE - 100 to
        // Integer.MAX_VALUE, avoiding every id in idsDB.
        int idDb = IDGenerator.createNewId_FromMaxToMin(idsDB, (Integer.MAX_VALUE - 100), Integer.MAX_VALUE);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createControllerIdentifierForControllerOfSystem_TempIdInDb() new ControllerUid()" +
                " idInDb = " + idDb +
                ", idInSystem = " + idInSystem +
                ", idOfCreator = " + Converter.bytesToHex(creatorId));

        ControllerUid controllerUid = new ControllerUid(idInSystem, creatorId, ControllerUidUtils.createCreationTime());

        return new ControllerIdentifier(systemKey, controllerUid, false, false, idDb);
    }

    /**
     * Unlike the temporary variant, the database id here is chosen by IDGenerator.createNewId and
     * avoids every controller id already stored in the database, across all systems. Each occupied
     * id is logged first.
     */
    public ControllerIdentifier createControllerIdentifierForControllerOfSystem(String systemKey) {
        int idInSystem = getNextIdForController(systemKey);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createControllerIdentifierForControllerOfSystem() " +
                "systemKey = " + systemKey + ", idInSystem = " + idInSystem);

        if (idInSystem == -2) return ControllerIdentifierUtils.createUndefined();

        byte[] creatorId = DeviceHelper.getDeviceMacAsByteArray(AppCore.getContext());

        int idDb;
        Set<Integer> curOccupiedIdsDb = ControllersDbManager.getInstance().getControllersIds();
        for (Integer curOccupiedIdInDb : curOccupiedIdsDb) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createControllerIdentifierForControllerOfSystem() curOccupiedIdInDb = " + curOccupiedIdInDb);
        }
        idDb = IDGenerator.createNewId(curOccupiedIdsDb);

        ControllerUid controllerUid = new ControllerUid(idInSystem, creatorId, ControllerUidUtils.createCreationTime());
        ControllerIdentifier controllerIdentifier = new ControllerIdentifier(systemKey, controllerUid, false, false, idDb);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createControllerIdentifierForControllerOfSystem() new ControllerUid()" +
                " idInDb = " + idDb +
                ", idInSystem = " + idInSystem +
                ", idOfCreator = " + Converter.bytesToHex(creatorId) +
                ", controllerIdentifier = " + controllerIdentifier);

        return controllerIdentifier;
    }

    /**
     * Ids in system are gathered from the system's stored and pending controllers, so a new id
     * never repeats one of them.
     */
    private int getNextIdForController(String systemKey) {
        LinkedHashSet<ControllerIdentifier> controllerIdentifiers = getIdentifiersOfControllersOfSystem(systemKey);

        LinkedHashSet<Integer> ids = ControllerIdentifierUtils.getIdsInSystem(controllerIdentifiers);

        // id 0 is never given out
        ids.add(0);
        int idInSystemByLogic = IDGenerator.createNewId(ids);

        return idInSystemByLogic;
    }

    /**
     * First identifier in the order of the set built by getIdentifiersOfControllersOfSystem.
     * Returns the undefined identifier when the system has no controllers.
     */
    public ControllerIdentifier getIdentifierOfFirstControllerOfSystem(String systemKey) {
        LinkedHashSet<ControllerIdentifier> identifiers = getIdentifiersOfControllersOfSystem(systemKey);

        if (identifiers.size() == 0) return ControllerIdentifierUtils.createUndefined();
        else {
            return identifiers.iterator().next();
        }
    }

    /**
     * Same for the active system, but built only from the manager's controllers, so pending ones
     * are not considered.
     */
    public ControllerIdentifier getIdentifierOfFirstControllerOfActiveSystem() {
        LinkedHashSet<ControllerIdentifier> identifiers = getIdentifiersControllersOfActiveSystem();

        if (identifiers.size() == 0) return ControllerIdentifierUtils.createUndefined();
        else {
            return identifiers.iterator().next();
        }
    }

    /**
     * Unlike most accessors, it does not load from the database when the cache is empty. It
     * returns "" until something has filled the cache.
     */
    public String getKeyOfFirstSystem() {
        if (systems.size() == 0) {
            return "";
        } else {
            Iterator<ControllersSystem_v2> iterator = systems.iterator();
            return iterator.next().getKey();
        }
    }

    /**
     * Finds a system whose MAC list holds the controller's MAC exactly. If the controller has no
     * last successful secret key, the first such system is taken; otherwise its encoded bytes must
     * equal the system's key. Example: a MAC listed in systems A and B, with a key matching B's,
     * returns B's key. Returns "" when nothing matches.
     */
    public String getSystemKeyForControllerWithoutIdentifier(Controller controller) {
        if (systems.size() == 0) {
            systems = ControllersDbManager.getInstance().getSystems();
        }

        for (ControllersSystem_v2 system : systems) {
            if (system.getControllersMac().contains(controller.getMAC())) {

                if (controller.getLastSuccessSecretKey() == null || Arrays.equals(controller.getLastSuccessSecretKey().getEncoded(), system.getSecretKey().getEncoded())) {

                    return system.getKey();
                }
            }
        }

        return "";
    }

    /**
     * @return single string sequences from each system
     */
    public Map<String, String> getControllersSequenceBySystemKey() {
        // Maps each cached system key to the controller sequence string kept in preferences for
        // it, in cache order.
        if (systems.size() == 0) {
            systems = ControllersDbManager.getInstance().getSystems();
        }

        Map<String, String> systemSequences = new LinkedHashMap<>();

        for (ControllersSystem_v2 system : systems) {
            String sequence = PreferencesHelper.getControllersSequenceAsString(system.getKey());
            systemSequences.put(system.getKey(), sequence);
        }

        return systemSequences;
    }

    /**
     * Normalizes the MAC with formatMac before storing it, then writes the whole cached set.
     */
    public void addControllerMacOfSystem(String systemKey, String mac) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addControllerMacOfSystem() " +
                "systemKey = " + systemKey + ", mac = " + mac);


        ControllersSystem_v2 system = getSystemByKey(systemKey);
        if (system == null) return;

        mac = ControllersHelper.formatMac(mac);
        system.addControllerMac(mac);

        saveSystemsInDb();
    }

    public void removeControllerMacOfSystem(String systemKey, String mac) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeControllerMacOfSystem() " +
                "systemKey = " + systemKey + ", mac = " + mac);


        ControllersSystem_v2 system = getSystemByKey(systemKey);
        if (system == null) return;

        String formattedMac = ControllersHelper.formatMac(mac);
        // Both stored forms are removed: the formatMac form and the upper-case form without
        // colons. Example: "aa:bb:cc" becomes "AABBCC" for the second removal.
        String formattedMacUpperCase = mac.toUpperCase().replace(":", "");

        system.removeControllerMac(formattedMac);
        system.removeControllerMac(formattedMacUpperCase);

        saveSystemsInDb();
    }

    /**
     * Returns "" instead of null both for an unknown key and for a system without a name.
     */
    public String getSystemName(String systemKey) {
        ControllersSystem_v2 system = getSystemByKey(systemKey);
        if (system == null) return "";
        if (system.getName() == null) return "";

        return system.getName();
    }

    /**
     * Returns null when the key is unknown.
     */
    public SecretKey getSecretKeyOfSystem(String systemKey) {
        ControllersSystem_v2 system = getInstance().getSystemByKey(systemKey);

        if (system == null) return null;

        return system.getSecretKey();
    }

    /**
     * The SSID is normalized with NetworkManager.formatSsid before matching, and the search runs
     * on the copy from getAllSystems.
     */
    public Collection<ControllersSystem_v2> getSystemsWithSsid(String ssid_) {
        String ssid = NetworkManager.formatSsid(ssid_);

        return ControllersSystemsHelper.getSystemsWithSsid(getAllSystems(), ssid);
    }

    /**
     * Only systems whose per-system preference to use location for the home zone is true count,
     * with false as the default. The list may hold the same SSID more than once.
     */
    public ArrayList<String> getHomeNetworkSsidOfSystemsUseLocationForHomeZone() {
        if (systems.size() == 0) {
            updateSystemsFromDb();
        }

        ArrayList<String> ssids = new ArrayList<>();
        for (ControllersSystem_v2 system : systems) {
            if (PreferencesHelper.getUseLocationForHomeZone(system.getKey(), false)) {
                ssids.add(system.getHomeNetworkSsid());
            }
        }

        return ssids;
    }

    //region UPDATE/ADD SYSTEM

    /**
     * Adds the system, or updates it if a system with the same key exists.
     *
     * @param system system to add or update
     */
    public void addOrUpdateSystem(ControllersSystem_v2 system) {
        // Existence is decided by key through getSystemByKey, which loads the cache first if it is
        // empty.
        if (isExistSystem(system.getKey())) {
            updateSystem(system);
        } else {
            addSystem(system);
        }
    }

    private boolean isExistSystem(String systemKey) {
        ControllersSystem_v2 systemInDatabase = getSystemByKey(systemKey);
        return systemInDatabase != null;
    }

    /**
     * Before saving, the incoming system gets the stored system's controller MACs added, so an
     * update that lacks them does not drop the controllers. Only this system is written. The cache
     * is then reloaded directly, without MAC pruning or an active-system refresh.
     */
    private void updateSystem(ControllersSystem_v2 system) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateSystem() " +
                "systemKey = " + system.getKey() + ", name = " + system.getName());

        // Загружаем данные системы.
        ControllersSystem_v2 systemInDatabase = getSystemByKey(system.getKey());

        if(systemInDatabase == null) return;

        // добавляем контроллеры, которые были в системе.
        system.addControllersMac(systemInDatabase.getControllersMac());

        // сохраняем обновленную систему в бд.
        ControllersDbManager.getInstance().saveSystemsOfDirectControl(Collections.singleton(system));

        // Загружаем в лист список систем из БД.
        systems = ControllersDbManager.getInstance().getSystems();
    }

    /**
     * The reload goes through updateSystemsFromDb, so MACs of unknown controllers are pruned and
     * the active system is refreshed, which updateSystem does not do.
     */
    private void addSystem(ControllersSystem_v2 system) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addSystem() " +
                "systemKey = " + system.getKey() + ", name = " + system.getName());

        // сохраняем добавленную систему в бд.
        ControllersDbManager.getInstance().saveSystemsOfDirectControl(Collections.singleton(system));

        // Перезагружаем системы.
        updateSystemsFromDb();
    }

    //endregion

    public String getCommonInfoForLog() {
        // Always reloads through updateSystemsFromDb, so calling it for logging also prunes MACs
        // and may notify the listener. Any exception, such as a null name reaching concat, is
        // returned as text instead of thrown.
        try {
            updateSystemsFromDb();

            String info = "size = " + systems.size();

            for (ControllersSystem_v2 system : systems) {
                info = info.concat("\n").concat("name: ").concat(system.getName()).concat(", key = ")
                        .concat(system.getKey()).concat(", permissions = ")
                        .concat(String.valueOf(system.getPermissions()));
            }
            return info;
        } catch (Exception e) {
            return "getCommonInfoForLog Exception = " + e;
        }
    }
}

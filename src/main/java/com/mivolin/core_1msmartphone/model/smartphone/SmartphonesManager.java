/*
 * Keeps an in-memory set of smartphone records that mirrors the smartphone database, and keeps
 * scenario notification addresses in step with each phone's system keys. Writes follow one order:
 * change records, save them through SmartphoneDbManager, then refill the set from the database
 * with updateDataFromDb. Each pair of phone uid and system key maps to one Firebase,
 * CustomSmartphone address. That address is added or updated when a phone gains a key and removed
 * when it loses one or is removed. The own phone is created on first request from device data, and
 * each time it is fetched it takes its key list from ControllersSystemsManager.
 */
package com.mivolin.core_1msmartphone.model.smartphone;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.firebase.FirebaseUtils;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressType;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressesManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.smartphone.db.SmartphoneDbManager;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SmartphonesManager {

    private static final String TAG = "1m_cSmartphonesManager";

    private static final String TAG_LOG = "cSmartphonesManager ";

    /**
     * Cache of records; every access locks on this set, and updateDataFromDb replaces its whole
     * content.
     */
    private final LinkedHashSet<Smartphone> SMARTPHONES =
            new LinkedHashSet<>();

    private static SmartphonesManager mInstance;

    /**
     * Lazily creates the single instance under the class lock; the first call also loads all
     * records from the database.
     */
    public static synchronized SmartphonesManager getInstance() {
        if (mInstance == null) {
            mInstance = new SmartphonesManager();
        }
        return mInstance;
    }

    private SmartphonesManager() {
        this.updateDataFromDb();
    }

    /**
     * Looks up the own uid in the cache and, when it is absent, builds and stores a new record.
     * When it is found, its keys are overwritten in memory only with the current systems from
     * ControllersSystemsManager. They reach the database only if a caller saves the record
     * afterwards, as onSystemAdded and the update methods do.
     */
    public Smartphone getOwnSmartphone() {
        Smartphone smartphone =
                this.getSmartphoneByUid(
                        SmartphonesUtils.getUidOwnSmartphone());
        if (smartphone == null)
            return createDataOfThisSmartphone();

        smartphone.setSystemKeys(
                ControllersSystemsManager.getInstance().getAllSystemsKeys());
        return smartphone;
    }

    private Smartphone createDataOfThisSmartphone() {
        String uid = SmartphonesUtils.getUidOwnSmartphone();
        String model = DeviceHelper.getBrand() + " " + DeviceHelper.getModel();
        String description = DeviceHelper.getBrand() + " " + DeviceHelper.getModel();
        ArrayList<String> systemsKeys =
                ControllersSystemsManager.getInstance().getAllSystemsKeys();
        String fcm = FirebaseUtils.getDeviceIdForFCM();

        // Strips colons and upper-cases the MAC, e.g. "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
        String mac = DeviceHelper.getDeviceMacAsString(AppCore.getContext());
        mac = mac.replace(":", "");
        mac = mac.toUpperCase();

        // Brand plus model serves as model, description and server description alike; the
        // last-seen time starts at 0.
        Smartphone smartphone =
                new Smartphone(uid, model, description, fcm, systemsKeys, 0, mac, description);

        this.addSmartphonesData(Collections.singleton(smartphone));
        return smartphone;
    }

    public Smartphone getSmartphoneByUid(String uid) {
        synchronized (SMARTPHONES) {
            return SmartphonesUtils.getDataByUid(SMARTPHONES, uid);
        }
    }

    /**
     * Order matters: save first, then reload so the cache reflects the database, then register one
     * address for each key of each given phone.
     */
    public void addSmartphonesData(Collection<Smartphone> smartphones) {
        SmartphoneDbManager.getInstance().saveSmartphonesData(smartphones);
        updateDataFromDb();
        addSmartphonesAsScenarioNotificationAddresses(smartphones);
    }

    /**
     * Reads outside the lock, then swaps the cache content in one locked step, so readers see
     * either the old set or the new one.
     */
    public void updateDataFromDb() {
        LinkedHashSet<Smartphone> smartphonesFromDb =
                SmartphoneDbManager.getInstance().getAllSmartphonesData();
        synchronized (SMARTPHONES) {
            SMARTPHONES.clear();
            SMARTPHONES.addAll(smartphonesFromDb);
        }
    }

    /**
     * Drops phones with an undefined MAC first, then phones sharing a MAC, both as
     * SmartphonesUtils decides.
     */
    public LinkedHashSet<Smartphone> getSmartphonesUniqueMacWithoutNullMac() {
        return SmartphonesUtils.getSmartphonesWithoutSameMac(
                SmartphonesUtils.getSmartphonesWithoutUndefinedMac(
                        this.getAllSmartphones()));
    }

    /**
     * Copies references into a new set; the records themselves are shared with the cache, so
     * changing them changes the cached objects.
     */
    private LinkedHashSet<Smartphone> getAllSmartphones() {
        LinkedHashSet<Smartphone> smartphones = new LinkedHashSet();
        synchronized (SMARTPHONES) {
            smartphones.addAll(SMARTPHONES);
        }
        return smartphones;
    }

    /**
     * Applies incoming values only to phones whose uid is already cached; unknown uids are
     * skipped. Addresses for keys the incoming record lacks are removed before the key list is
     * replaced, because after that the old keys are gone. Then the whole cache is saved and every
     * cached phone's addresses are re-added, all while holding the cache lock.
     */
    public void updateData(ArrayList<Smartphone> smartphones) {
        synchronized (SMARTPHONES) {
            for (Smartphone smartphone : smartphones) {
                Smartphone smartphoneData =
                        SmartphonesUtils.getDataByUid(SMARTPHONES,
                                smartphone.getUid());
                if (smartphoneData == null)
                    continue;

                smartphoneData.setDescription(smartphone.getDescription());
                smartphoneData.setModel(smartphone.getModel());
                smartphoneData.setFcm(smartphone.getFcm());
                for (String systemKey : smartphoneData.getSystemsKeys()) {
                    if (!smartphone.getSystemsKeys().contains(systemKey))
                        this.removeScenarioNotificationAddresses(smartphoneData.getUid(),
                                systemKey);
                }
                smartphoneData.setSystemKeys(smartphone.getSystemsKeys());
                smartphoneData.setLastSeenAtServer(smartphone.getLastSeenAtServer());
                smartphoneData.setMac(smartphone.getMac());
                smartphoneData.setDescriptionAtServer(smartphone.getDescriptionAtServer());
            }

            SmartphoneDbManager.getInstance().saveSmartphonesData(SMARTPHONES);
            this.addSmartphonesAsScenarioNotificationAddresses(SMARTPHONES);
        }

        // Reloads after leaving the lock, replacing the edited records with what the database now
        // holds.
        this.updateDataFromDb();
    }

    /**
     * Syncs the local set with a received list. An empty list returns at once, so it never wipes
     * local data. Old phones missing from the received list are removed. Those still present are
     * updated in place from the received values, and the received phones left over are added.
     * Updated and added phones are then saved. Key maps by uid, taken before and after, drive a
     * final address reconciliation.
     */
    public void onReceiveSmartphonesData(Collection<Smartphone> smartphones) {
        if (smartphones.size() == 0)
            return;

        LinkedHashSet<Smartphone> oldSmartphones = this.getAllSmartphones();
        LinkedHashMap<String, ArrayList<String>> oldSystemsKeys =
                SmartphonesUtils.getSystemsKeysBySmartphoneUid(oldSmartphones);

        LinkedHashSet<Smartphone> smartphonesToRemove =
                SmartphonesUtils.getSmartphonesFromFirstCollectionAbsentInSecond(
                        oldSmartphones, smartphones);
        LinkedHashSet<Smartphone> smartphonesToUpdate =
                SmartphonesUtils.leftSmartphonesFromFirstCollectionWhichPresentAtSecond(
                        oldSmartphones, smartphones);
        // updateSmartphoneByReceivedData edits the records in smartphonesToUpdate, which are the
        // cached objects themselves.
        for (Smartphone smartphone : smartphones) {
            updateSmartphoneByReceivedData(smartphonesToUpdate,
                    smartphone);
        }

        removeSmartphones(smartphonesToRemove);

        // Whatever remains of the received list after taking out the updated phones is new and is
        // saved as received.
        LinkedHashSet<Smartphone> smartphonesToAdd =
                SmartphonesUtils.getSmartphonesFromFirstCollectionAbsentInSecond(
                        smartphones, smartphonesToUpdate);
        LinkedHashSet<Smartphone> smartphonesToSave =
                new LinkedHashSet(smartphonesToUpdate);
        smartphonesToSave.addAll(smartphonesToAdd);
        SmartphoneDbManager.getInstance().saveSmartphonesData(smartphonesToSave);
        this.updateDataFromDb();
        this.addSmartphonesAsScenarioNotificationAddresses(smartphonesToSave);

        //Verify systems keys:
        LinkedHashMap<String, ArrayList<String>> newSystemsKeys =
                SmartphonesUtils.getSystemsKeysBySmartphoneUid(smartphonesToSave);
        this.verifyScenarioNotificationAddresses_SystemsKeys(oldSystemsKeys,
                newSystemsKeys);
    }

    private void removeSmartphones(Collection<Smartphone> smartphones) {
        Collection<String> uids = SmartphonesUtils.getUids(smartphones);
        // keep the data of this smartphone in the db
        uids.remove(DeviceHelper.getUid(AppCore.getContext()));
        SmartphoneDbManager.getInstance().removeSmartphonesData(uids);

        // Addresses are removed for every phone passed in, including the own one, whose record the
        // line above keeps in the database.
        this.removeSmartphonesFromScenarioNotificationAddresses(smartphones);
    }

    /**
     * Copies model, keys, last-seen time, MAC and server description. The local description is
     * kept, and an empty received FCM does not replace the stored one. A uid not found in the
     * collection is ignored.
     */
    private void updateSmartphoneByReceivedData(Collection<Smartphone> oldSmartphones,
                                                Smartphone newSmartphone) {
        Smartphone oldSmartphone =
                SmartphonesUtils.getDataByUid(oldSmartphones,
                        newSmartphone.getUid());
        if (oldSmartphone == null)
            return;
        oldSmartphone.setModel(newSmartphone.getModel());
        oldSmartphone.setSystemKeys(newSmartphone.getSystemsKeys());
        if (!newSmartphone.getFcm().equals(""))
            oldSmartphone.setFcm(newSmartphone.getFcm());
        oldSmartphone.setLastSeenAtServer(newSmartphone.getLastSeenAtServer());
        oldSmartphone.setMac(newSmartphone.getMac());
        oldSmartphone.setDescriptionAtServer(newSmartphone.getDescriptionAtServer());
    }

    /**
     * Addresses are removed from a snapshot before the database and cache are cleared, because the
     * removal needs each phone's keys.
     */
    public void removeAllSmartphones() {
        LinkedHashSet<Smartphone> oldSmartphones = new LinkedHashSet<>();
        synchronized (SMARTPHONES) {
            oldSmartphones.addAll(SMARTPHONES);
        }
        removeSmartphonesFromScenarioNotificationAddresses(oldSmartphones);

        SmartphoneDbManager.getInstance().removeAllSmartphonesData();
        synchronized (SMARTPHONES) {
            SMARTPHONES.clear();
        }
    }

    private void removeSmartphonesFromScenarioNotificationAddresses(
            Collection<Smartphone> smartphones) {
        for (Smartphone smartphone : smartphones)
            this.removeSmartphoneFromScenarioNotificationAddresses(smartphone);
    }

    private void removeSmartphoneFromScenarioNotificationAddresses(
            Smartphone smartphone) {
        for (String systemKey : smartphone.getSystemsKeys()) {
            removeScenarioNotificationAddresses(smartphone.getUid(),
                    systemKey);
        }
    }

    private void addSmartphonesAsScenarioNotificationAddresses(
            Collection<Smartphone> smartphones) {
        for (Smartphone smartphone : smartphones) {
            addSmartphoneAsScenarioNotificationAddresses(smartphone);
        }
    }

    private void addSmartphoneAsScenarioNotificationAddresses(
            Smartphone smartphone) {
        for (String systemKey : smartphone.getSystemsKeys()) {
            addOrUpdateScenarioNotificationAddresses(smartphone.getUid(),
                    smartphone.getDescription(), systemKey);
        }
    }

    /**
     * For each uid in the old map, compares the old and new key sets. For example, old [k1, k2]
     * and new [k2, k3] share k2, so k1 is removed and k3 added. A uid missing from the new map, or
     * with no keys, loses all its old keys. Uids found only in the new map are not visited here.
     */
    private void verifyScenarioNotificationAddresses_SystemsKeys(
            Map<String, ArrayList<String>> oldData,
            Map<String, ArrayList<String>> newData) {
        for (String uid : oldData.keySet()) {
            Set<String> oldSystemsKeys = new HashSet(oldData.get(uid));
            ArrayList<String> newSystemsKeysTemp = newData.get(uid);

            Set<String> systemsKeysToRemove = new HashSet<>();
            Set<String> systemsKeysToAdd = new HashSet<>();

            if (newSystemsKeysTemp == null ||
                    newSystemsKeysTemp.size() == 0) {
                systemsKeysToRemove.addAll(oldSystemsKeys);
            } else {
                Set<String> newSystemsKeys = new HashSet<>(newSystemsKeysTemp);
                LinkedHashSet<String> commonSystemsKeys =
                        CollectionHelper.getCommonStrings(oldSystemsKeys,
                                newSystemsKeys);

                systemsKeysToRemove.addAll(oldSystemsKeys);
                systemsKeysToRemove.removeAll(commonSystemsKeys);

                systemsKeysToAdd.addAll(newSystemsKeys);
                systemsKeysToAdd.removeAll(commonSystemsKeys);
            }

            if (systemsKeysToRemove.size() > 0)
                removeScenarioNotificationAddresses_SystemsKeys(uid,
                        systemsKeysToRemove);

            if (systemsKeysToAdd.size() > 0)
                addScenarioNotificationAddresses_SystemsKeys(uid,
                        systemsKeysToAdd);
        }
    }

    /**
     * Does nothing when the uid is no longer cached. After onReceiveSmartphonesData deletes a
     * phone, its addresses were already removed by removeSmartphones.
     */
    private void removeScenarioNotificationAddresses_SystemsKeys(String uid,
                                                                 Collection<String> systemsKeys) {
        Smartphone smartphone = this.getSmartphoneByUid(uid);
        if (smartphone == null)
            return;

        for (String systemKey : systemsKeys) {
            removeScenarioNotificationAddresses(uid, systemKey);
        }
    }


    private void addScenarioNotificationAddresses_SystemsKeys(String uid,
                                                              Collection<String> systemsKeys) {
        // The address label comes from the cached record's description, so an uncached uid is
        // skipped.
        Smartphone smartphone = this.getSmartphoneByUid(uid);
        if (smartphone == null)
            return;

        for (String systemKey : systemsKeys)
            addOrUpdateScenarioNotificationAddresses(uid,
                    smartphone.getDescription(), systemKey);
    }


    private void removeScenarioNotificationAddresses(
            String uid, String systemKey) {
        ScenarioNotificationAddressesManager.getInstance()
                .removeAddress(systemKey, NotificationProviderType.Firebase,
                        ScenarioNotificationAddressType.CustomSmartphone, uid);
    }

    private void addOrUpdateScenarioNotificationAddresses(String uid,
                                                          String description, String systemKey) {
        // The address value is derived from the uid, while the description is the label stored
        // with it.
        String value = SmartphonesUtils.createScenarioNotificationAddressValue(uid);

        ScenarioNotificationAddressesManager.getInstance()
                .addOrUpdateAddress(systemKey, NotificationProviderType.Firebase,
                        ScenarioNotificationAddressType.CustomSmartphone, description, value);
    }

    /**
     * Adds the key to the own record, whose keys were just refreshed from
     * ControllersSystemsManager, then saves and reloads it, then registers the address.
     */
    public void onSystemAdded(String systemKey) {
        Smartphone ownSmartphone = this.getOwnSmartphone();
        ownSmartphone.addSystemKey(systemKey);
        SmartphoneDbManager.getInstance().saveSmartphoneData(ownSmartphone);
        this.updateDataFromDb();

        this.addOrUpdateScenarioNotificationAddresses(
                ownSmartphone.getUid(), ownSmartphone.getDescription(), systemKey);

    }

    /**
     * Mirrors onSystemAdded: drops the key from the own record, saves and reloads, then removes
     * that key's address.
     */
    public void onSystemRemoved(String systemKey) {
        Smartphone ownSmartphone = this.getOwnSmartphone();
        ownSmartphone.removeSystemKey(systemKey);
        SmartphoneDbManager.getInstance().saveSmartphoneData(ownSmartphone);
        this.updateDataFromDb();

        this.removeScenarioNotificationAddresses(ownSmartphone.getUid(),
                systemKey);
    }

    //ValueOfNotificationAddress:
    public String getScenarioNotificationAddressValueOwnSmartphone() {
        return SmartphonesUtils.createScenarioNotificationAddressValue(
                this.getOwnSmartphone().getUid());
    }

    /**
     * Looks up under the cache lock; SmartphonesUtils does the matching of the value.
     */
    public Smartphone getSmartphoneByValueOfNotificationAddress(String value) {
        synchronized (SMARTPHONES) {
            return SmartphonesUtils.getSmartphoneByValueOfNotificationAddress(SMARTPHONES, value);
        }
    }

    /**
     * Saving also persists the key list that getOwnSmartphone refreshed in memory.
     */
    public void updateFcmOwnSmartphone(String fcm) {
        Smartphone ownSmartphone = this.getOwnSmartphone();
        ownSmartphone.setFcm(fcm);
        SmartphoneDbManager.getInstance().saveSmartphoneData(ownSmartphone);
        this.updateDataFromDb();
    }

    /**
     * The MAC is stored as given, without the colon stripping and upper-casing applied at
     * creation.
     */
    public void updateMacOwnSmartphone(String mac) {
        Smartphone ownSmartphone = this.getOwnSmartphone();
        ownSmartphone.setMac(mac);
        SmartphoneDbManager.getInstance().saveSmartphoneData(ownSmartphone);
        this.updateDataFromDb();
    }
}

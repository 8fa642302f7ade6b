/*
 * Keeps an insertion-ordered in-memory set of scenario notification addresses that mirrors the
 * config database, reached through a lazily created singleton. Writes go to ConfigDbManager, and
 * most are followed by updateAddressesFromDb, which swaps the whole set under a lock on the set
 * itself. addAddress instead appends to the set first and then saves. Each read of the set copies
 * it inside a synchronized block and then filters the copy, mostly through
 * ScenarioNotificationAddressHelper. Creation, add-or-update, value-based removal and the
 * provider-filtered title lookup all pass the provider through changeProviderSmsToCall before
 * storing or matching.
 */
package com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address;

import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.smartphone.Smartphone;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesManager;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesUtils;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class ScenarioNotificationAddressesManager {

    /**
     * Not used by any code in this class; only TAG_LOG prefixes the log lines here.
     */
    private static final String TAG = "1m_c" + ScenarioNotificationAddressesManager.class.getSimpleName();
    private static final String TAG_LOG = "c" + ScenarioNotificationAddressesManager.class.getSimpleName() + " ";

    /**
     * The set is both the cache and the lock object for every access to it, so it must stay final.
     * Its insertion order comes from the database load and decides the order of every result map
     * and list built from it.
     */
    private final LinkedHashSet<ScenarioNotificationAddress> mAddresses = new LinkedHashSet<>();

    // SINGLETON
    private ScenarioNotificationAddressesManager() {
        // Loads the cache on construction, so the first getInstance call returns a populated
        // manager; that database read runs while getInstance holds the class lock.
        updateAddressesFromDb();
    }

    public void updateAddressesFromDb() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateAddressesFromDb() start");
        // The database read happens outside the lock so readers are not blocked during it; only
        // clear and addAll are locked, so a reader's copy holds either the whole old set or the
        // whole new one.
        LinkedHashSet<ScenarioNotificationAddress> addresses = getAddressesFromDb();
        synchronized (mAddresses) {
            mAddresses.clear();
            mAddresses.addAll(addresses);
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateAddressesFromDb() finish");
    }

    private static ScenarioNotificationAddressesManager mInstance;

    /**
     * Synchronized on the class so two threads cannot each build an instance and run two initial
     * loads.
     */
    public synchronized static ScenarioNotificationAddressesManager getInstance() {
        if (mInstance == null) {
            mInstance = new ScenarioNotificationAddressesManager();
        }
        return mInstance;
    }

    private LinkedHashSet<ScenarioNotificationAddress> getAddressesFromDb() {
        return ConfigDbManager.getInstance().getAllNotificationsAddresses();
    }

    // END SINGLETON

    // -------------------- RAW METHODS --------------------

    public String createNewAddressAndReturnItsKey(String systemKey,
                                                  NotificationProviderType provider,
                                                  ScenarioNotificationAddressType addressType,
                                                  String newAddressTitle,
                                                  String newAddressValue) {
        MivoLinLogWriter.getInstance()
                .addLog(TAG_LOG + "createNewAddressAndReturnItsKey() systemKey = " + systemKey
                        + ", providerType = " + provider + ", addressType = " + addressType);

        NotificationProviderType providerChanged = ScenarioNotificationAddressHelper.changeProviderSmsToCall(provider);
        // A fresh key is generated for each new address; the caller gets it back to reference the
        // address later.
        String addressKey = ScenarioNotificationAddressHelper.createKeyForAddress();
        ScenarioNotificationAddress address = new ScenarioNotificationAddress(addressKey, addressType, newAddressValue,
                newAddressTitle, systemKey, providerChanged);

        saveAddressInDb(address);
        // Reloads the full cache so the new row appears in the set exactly as the database stored
        // it.
        updateAddressesFromDb();

        return addressKey;
    }

    public void removeAddress(String systemKey, NotificationProviderType providerType, ScenarioNotificationAddressType addressType, String addressValue) {
        MivoLinLogWriter.getInstance()
                .addLog(TAG_LOG + "removeAddress() systemKey = " + systemKey + ", providerType = "
                        + providerType + ", addressType = " + addressType + ", addressValue = " + addressValue);

        // Matches on system key, mapped provider, address type and value; when nothing matches the
        // call does nothing.
        ScenarioNotificationAddress address = getAddress(systemKey,
                ScenarioNotificationAddressHelper.changeProviderSmsToCall(providerType), addressType, addressValue);
        if (address == null) return;

        // Delegates to the key-based overload, which deletes in the database and reloads the
        // cache.
        removeAddress(address.getKey());
    }

    public void addOrUpdateAddress(String systemKey, NotificationProviderType providerType,
                                   ScenarioNotificationAddressType addressType, String addressTitle, String addressValue) {
        ScenarioNotificationAddress address = getAddress(systemKey,
                ScenarioNotificationAddressHelper.changeProviderSmsToCall(providerType), addressType, addressValue);
        // The lookup already matched system, provider, type and value, so an existing entry can
        // differ only in its title, and the title is the only field updated.
        if (address == null) {
            // The raw provider is passed on because addAddress applies changeProviderSmsToCall
            // itself.
            addAddress(systemKey, providerType, addressType, addressTitle, addressValue);
        } else {
            updateAddressTitle(address, addressTitle);
        }
    }

    private void addAddress(String systemKey, NotificationProviderType provider,
                            ScenarioNotificationAddressType addressType, String addressTitle, String addressValue) {
        MivoLinLogWriter.getInstance()
                .addLog(TAG_LOG + "addAddress() systemKey = " + systemKey + ", providerType = "
                        + provider + ", addressType = " + addressType + ", addressName = " + addressTitle
                        + ", addressValue = " + addressValue);

        NotificationProviderType providerChanged = ScenarioNotificationAddressHelper.changeProviderSmsToCall(provider);
        String addressKey = ScenarioNotificationAddressHelper.createKeyForAddress();
        ScenarioNotificationAddress address =
                new ScenarioNotificationAddress(addressKey, addressType, addressValue, addressTitle, systemKey, providerChanged);

        // Appends to the cache before the database write instead of reloading, so the new entry is
        // visible to readers immediately.
        synchronized (mAddresses) {
            mAddresses.add(address);
        }

        saveAddressInDb(address);
    }

    private void updateAddressTitle(ScenarioNotificationAddress address, String addressTitle) {
        // Skips the database write when the title is unchanged.
        if (address.getTitle().equals(addressTitle)) return;
        // The copy made in getAddress holds the same object references as the cache, so this also
        // changes the cached entry without a reload.
        address.setTitle(addressTitle);
        saveAddressInDb(address);
    }

    private void saveAddressInDb(ScenarioNotificationAddress address) {
        ConfigDbManager.getInstance().saveNotificationAddress(address);
    }

    private void saveAddressesInDb(Collection<ScenarioNotificationAddress> addresses) {
        ConfigDbManager.getInstance().saveNotificationAddresses(addresses);
    }

    /**
     * Merges three title maps in order: controller addresses, this system's addresses, then
     * any-system addresses. With putAll, a key seen again keeps its first position but takes the
     * later title. For example, a key K in both the controller and system maps stays first, with
     * the system map's title.
     */
    public LinkedHashMap<String/*address key*/, String/*address title*/> getTitlesByKeysOfAllAddressesByProviderAndCommonAddresses(String systemKey,
            Controller controller, NotificationProviderType provider) {
        LinkedHashSet<ScenarioNotificationAddress> addresses;
        synchronized (mAddresses) {
            addresses = new LinkedHashSet<>(mAddresses);
        }
        NotificationProviderType providerChanged = ScenarioNotificationAddressHelper.changeProviderSmsToCall(provider);

        LinkedHashMap<String, String> res = new LinkedHashMap<>();

        // адреса контроллера
        LinkedHashMap<String, String> addressesOfController = ScenarioNotificationAddressHelper.
                getTitlesByKeysOfAllAddressesByControllerAndProvider(addresses, controller, providerChanged);
        res.putAll(addressesOfController);

        // адреса данной системы
        LinkedHashMap<String, String> addressesOfSystem = ScenarioNotificationAddressHelper.
                getTitlesByKeysOfAllAddressesByProvider(addresses, systemKey, providerChanged, true);
        res.putAll(addressesOfSystem);

        // общие адреса  = адреса любых систем
        LinkedHashMap<String, String> addressesOfAnySystem = ScenarioNotificationAddressHelper.
                getTitlesByKeysOfAllAddressesByProvider(addresses,
                        ScenarioNotificationAddressHelper.getSystemKeyForAddressOfAnySystem(), providerChanged, true);
        res.putAll(addressesOfAnySystem);

        return res;
    }

    /**
     * Returns saved addresses that belong to current smartphones of the system, ordered by the
     * smartphone iteration. Saved keys with no matching smartphone, and smartphones with no saved
     * address, are both left out.
     */
    public LinkedHashMap<String/*address key*/, String/*address title*/> getTitlesByKeysOfAllAddressesByProviderAndCommonAddresses_NewestSmartphonesOnly(
            String systemKey, Collection<String> savedAddressesKeys) {

        // получить адреса которые были указаны
        LinkedHashSet<ScenarioNotificationAddress> addresses;
        synchronized (mAddresses) {
            addresses = new LinkedHashSet<>(mAddresses);
        }

        // Keeps only cached addresses whose key is among the saved keys; unknown saved keys are
        // silently dropped.
        LinkedHashSet<ScenarioNotificationAddress> addressesOfSavedKeys = new LinkedHashSet<>();
        for (ScenarioNotificationAddress address : addresses) {
            if (savedAddressesKeys.contains(address.getKey())) {
                addressesOfSavedKeys.add(address);
            }
        }

        // получить смартфоны системы
        Collection<Smartphone> allSmartphones = SmartphonesManager.getInstance().getSmartphonesUniqueMacWithoutNullMac();
        LinkedHashSet<Smartphone> smartphonesOfSystem = SmartphonesUtils.getSmartphonesOfSystem(allSmartphones, systemKey);

        // цикл по смартфонам системы:
        // для каждого смартфона находим по value адрес в addressesOfSavedKeys
        LinkedHashMap<String, String> newestSmartphonesWhichContainedInSavedAddresses = new LinkedHashMap<>();
        for (Smartphone smartphone : smartphonesOfSystem) {

            // найти сохраненный адрес, созданный для смартфона:
            // сделать адрес из смартфона и искать его value в сохраненных адресах
            ScenarioNotificationAddress tempSmartphoneAddress = createAddressOfSmartphone(systemKey, smartphone);
            ScenarioNotificationAddress foundAddress =
                    ScenarioNotificationAddressHelper.getAddressByRawValue(addressesOfSavedKeys, tempSmartphoneAddress.getRawValue());
            if (foundAddress == null) continue;

            // If two smartphones resolve to the same saved address, that key appears once, with
            // its stored title.
            newestSmartphonesWhichContainedInSavedAddresses.put(foundAddress.getKey(), foundAddress.getTitle());
        }

        return newestSmartphonesWhichContainedInSavedAddresses;
    }

    /**
     * Builds a CustomSmartphone address from the Firebase provider after mapping, a value derived
     * from the smartphone uid, and the smartphone description as title.
     */
    private static ScenarioNotificationAddress createAddressOfSmartphone(String systemKey, Smartphone smartphone) {
        NotificationProviderType provider = ScenarioNotificationAddressHelper.changeProviderSmsToCall(NotificationProviderType.Firebase);
        String key = ScenarioNotificationAddressHelper.createKeyForAddress();
        String addressValue = SmartphonesUtils.createScenarioNotificationAddressValue(smartphone.getUid());
        String title = smartphone.getDescription();

        return new ScenarioNotificationAddress(key, ScenarioNotificationAddressType.CustomSmartphone, addressValue, title, systemKey, provider);
    }

    public ArrayList<String> getKeysOfFirebaseAddresses() {
        LinkedHashSet<ScenarioNotificationAddress> addresses;
        synchronized (mAddresses) {
            addresses = new LinkedHashSet<>(mAddresses);
        }
        // Only Firebase addresses under the any-system key are returned; the provider is used as
        // given, without changeProviderSmsToCall.
        LinkedHashMap<String, String> res = ScenarioNotificationAddressHelper.getTitlesByKeysOfAllAddressesByProvider(addresses,
                ScenarioNotificationAddressHelper.getSystemKeyForAddressOfAnySystem(), NotificationProviderType.Firebase, true);
        return new ArrayList<>(res.keySet());
    }

    /**
     * Returns the key of the first Firebase ThisDevice address in set order, or an empty string
     * when none exists, so callers must test for empty rather than null.
     */
    public String getKeyOfFirebaseAddress_ThisDevice() {
        LinkedHashSet<ScenarioNotificationAddress> addresses;
        synchronized (mAddresses) {
            addresses = new LinkedHashSet<>(mAddresses);
        }
        for (ScenarioNotificationAddress address : addresses) {
            if (address.getProvider() == NotificationProviderType.Firebase) {
                if (address.getType() == ScenarioNotificationAddressType.ThisDevice) {
                    return address.getKey();
                }
            }
        }
        return "";
    }

    public String getValueOfAddress(String addressKey) {
        ScenarioNotificationAddress address = getAddressByKey(addressKey);
        // An unknown key yields an empty string instead of null.
        if (address == null) return "";
        return address.getValue();
    }

    public ScenarioNotificationAddress getAddressByKey(String addressKey) {
        LinkedHashSet<ScenarioNotificationAddress> addresses;
        synchronized (mAddresses) {
            addresses = new LinkedHashSet<>(mAddresses);
        }
        return ScenarioNotificationAddressHelper.getAddressByKey(addresses, addressKey);
    }

    private ScenarioNotificationAddress getAddress(String systemKey, NotificationProviderType type,
                                                   ScenarioNotificationAddressType addressType,
                                                   String addressValue) {
        LinkedHashSet<ScenarioNotificationAddress> addresses;
        synchronized (mAddresses) {
            addresses = new LinkedHashSet<>(mAddresses);
        }
        return ScenarioNotificationAddressHelper.getAddress(addresses, systemKey, type, addressType, addressValue);
    }

    public LinkedHashSet<ScenarioNotificationAddress> getAddressesOfSystems(Collection<String> systemKeys) {
        LinkedHashSet<ScenarioNotificationAddress> addresses;
        synchronized (mAddresses) {
            addresses = new LinkedHashSet<>(mAddresses);
        }
        return ScenarioNotificationAddressHelper.getAddressesOfSystems(addresses, systemKeys);
    }

    public void removeAddressesOfSystems(Collection<String> systemKeys) {
        // The keys come from the cache, so the deletion covers only addresses the cache held at
        // this moment.
        ArrayList<String> addressesKeys = ScenarioNotificationAddressHelper.getKeysOfAddresses(getAddressesOfSystems(systemKeys));
        ConfigDbManager.getInstance().removeNotificationsAddresses(addressesKeys);

        // The reload drops the deleted rows from the set.
        updateAddressesFromDb();
    }

    public void removeAddress(String addressKey) {
        ConfigDbManager.getInstance().removeNotificationsAddresses(Collections.singleton(addressKey));

        updateAddressesFromDb();
    }

    /**
     * True only for a Call or Sms manual phone-number address owned by the any-system key.
     * isPhoneNumberInputtedByUser makes the same test but requires a system-specific key, so for
     * any address at most one of the two returns true.
     */
    public boolean needInputAddress(String addressKey) {
        ScenarioNotificationAddress holder = getAddressByKey(addressKey);
        if (holder == null) return false;

        return (holder.getProvider() == NotificationProviderType.Call || holder.getProvider() == NotificationProviderType.Sms)
                && (holder.getType() == ScenarioNotificationAddressType.PhoneNumberManualInput)
                && ScenarioNotificationAddressHelper.isAddressOfAnySystemBySystemKey(holder.getSystemKey());
    }

    public ScenarioNotificationAddressType getAddressTypeByKey(String addressKey) {
        ScenarioNotificationAddress address = getAddressByKey(addressKey);
        // Unknown keys map to Undefined rather than null.
        return (address == null) ? ScenarioNotificationAddressType.Undefined : address.getType();
    }

    public boolean isPhoneNumberInputtedByUser(String addressKey) {
        ScenarioNotificationAddress address = getAddressByKey(addressKey);
        if (address == null) return false;

        return (address.getProvider() == NotificationProviderType.Call
                || address.getProvider() == NotificationProviderType.Sms)
                && (address.getType() == ScenarioNotificationAddressType.PhoneNumberManualInput)
                && !ScenarioNotificationAddressHelper.isAddressOfAnySystemBySystemKey(address.getSystemKey());
    }

    /**
     * The channel number and the allowable-value position are both decoded from the address key,
     * and the value is then read from the controller's channel data. Each failed step logs its
     * reason and returns an empty string.
     */
    public String getAddressValueByAllowableChannelValueOfController(ControllerIdentifier controllerIdentifier, String addressKey) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAddressByAllowableChannelValueOfController() RETURN, " +
                    "controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return "";
        }

        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(addressKey);
        // -1 is the value this code treats as a key with no channel number.
        if (channelNumber == -1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAddressByAllowableChannelValueOfController() RETURN, " +
                    "channelNumber == -1, addressKey = " + addressKey);
            return "";
        }

        ArrayList<ChannelAllowableValue> allowableValues = controller.getAllowableValuesOfChannels_Str().get(channelNumber);
        // A null result means the controller has no allowable values recorded for that channel.
        if (allowableValues == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAddressByAllowableChannelValueOfController() RETURN, " +
                    "allowableValues == NULL, channelNumber = " + channelNumber
                    + ", controller.getAllowableValuesOfChannels_Str().size = " + controller.getAllowableValuesOfChannels_Str().size());
            return "";
        }

        int numberOfAllowableChannelValue = UniversalKeyHelper_ControllerIdentifier.getNumberOfAllowableChannelValueFromKey(addressKey);
        // Looks up the value at the decoded position; null means no value sits there.
        ChannelAllowableValue allowableValue = ChannelAllowableValueUtils.getValueByPosition(allowableValues, numberOfAllowableChannelValue);
        if (allowableValue == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAddressByAllowableChannelValueOfController() RETURN, " +
                    "allowableValue == NULL, numberOfAllowableChannelValue = " + numberOfAllowableChannelValue);
            return "";
        }

        return allowableValue.valueStr;
    }

    public void saveNotificationsAddressesOfNotifications(Collection<ScenarioNotification> notifications, Collection<ScenarioNotificationAddress> allAddresses) {
        // Keeps only the addresses that the given notifications use, then drops the any-system
        // ones, so only system-specific addresses are written here.
        LinkedHashSet<ScenarioNotificationAddress> addresses = ScenarioNotificationAddressHelper.removeAddressesOfAnySystem(
                ScenarioNotificationAddressHelper.getAddressesOfNotifications(allAddresses, notifications));

        saveAddressesInDb(addresses);

        // Reloads so the cache matches what was just saved.
        updateAddressesFromDb();
    }

    public ScenarioNotificationAddress getAddressOfAnySystemsByProviderTypeAndAddressType(NotificationProviderType providerType,
                                                                                          ScenarioNotificationAddressType addressType) {
        LinkedHashSet<ScenarioNotificationAddress> addresses;
        synchronized (mAddresses) {
            addresses = new LinkedHashSet<>(mAddresses);
        }
        return ScenarioNotificationAddressHelper.getAddressOfAnySystemsByProviderTypeAndAddressType(addresses, providerType, addressType);
    }

    public ScenarioNotificationAddress getAddressFirebaseOwnSmartphone(String systemKey) {
        LinkedHashSet<ScenarioNotificationAddress> addresses;
        synchronized (mAddresses) {
            addresses = new LinkedHashSet<>(mAddresses);
        }
        // The value for the own smartphone comes from SmartphonesManager, so the match changes if
        // that device identity changes.
        String address = SmartphonesManager.getInstance().getScenarioNotificationAddressValueOwnSmartphone();
        return ScenarioNotificationAddressHelper.getAddressByProviderTypeAddressTypeSystemKeyAndValue(addresses,
                NotificationProviderType.Firebase, ScenarioNotificationAddressType.CustomSmartphone, systemKey, address);
    }

    public ScenarioNotificationAddress getAddressFirebaseThisDevice() {
        LinkedHashSet<ScenarioNotificationAddress> addresses;
        synchronized (mAddresses) {
            addresses = new LinkedHashSet<>(mAddresses);
        }
        // Searches with fixed literals for system key and value; a ThisDevice entry stored under
        // other values is not found here.
        return ScenarioNotificationAddressHelper.getAddressByProviderTypeAddressTypeSystemKeyAndValue(addresses,
                NotificationProviderType.Firebase, ScenarioNotificationAddressType.ThisDevice, "UNDEFINED0SYSTEM0KEY", "0");
    }

    public ScenarioNotificationAddress getAddressByProviderTypeAddressTypeSystemKeyAndValue(String systemKey,
                                                                                            NotificationProviderType providerType,
                                                                                            ScenarioNotificationAddressType addressType,
                                                                                            String value) {
        LinkedHashSet<ScenarioNotificationAddress> addresses;
        synchronized (mAddresses) {
            addresses = new LinkedHashSet<>(mAddresses);
        }
        // The parameter order differs from the helper: systemKey comes first here but is passed
        // fourth to the helper.
        return ScenarioNotificationAddressHelper.getAddressByProviderTypeAddressTypeSystemKeyAndValue(addresses, providerType, addressType, systemKey, value);
    }

}

/*
 * Builds, filters, orders and looks up ScenarioNotificationAddress collections for scenario
 * notifications. createDefaultAddresses makes four built-in addresses, all stored under the shared
 * key from getSystemKeyForAddressOfAnySystem, with freshly generated random keys.
 * getTitlesByKeysOfAllAddressesByProvider turns a collection into an ordered key-to-label map for
 * one system and provider. In that map Sms and Call count as one provider, and the phone
 * manual-input entry is moved to the end. Address keys are joined into one string and split back
 * with ADDRESSES_DIVIDER, and the remaining helpers classify an address type or find addresses by
 * key, raw value, or provider, type, system key and value.
 */
package com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesUtils;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

//if this device and all devices - special notification addresses (the special key in the smartphone system is used)
public class ScenarioNotificationAddressHelper {

    private static final String TAG = "1m_c" + "ScenarioNotificationAddressHelper";
    private static final String TAG_LOG = "cScenarioNotificationAddressHelper ";

    /**
     * createKeyForAddress draws 8 characters from 62 symbols (10 digits and 26 letters in each
     * case), which allows 62^8 = 218,340,105,584,896 possible keys.
     */
    private static final int LENGTH_OF_KEY = 8; //key of ScenarioNotificationAddress
    /**
     * getKeysOfAddressesAsString joins with this divider and getKeysOfAddressesAsArrayList(String)
     * splits on it, so a change must keep both in step with strings already stored.
     */
    private static final String ADDRESSES_DIVIDER = "_;"; //keys of ScenarioNotificationAddress in a line

//init-----------------------------------------------------------------------------------------------------------------------------

    public static LinkedHashSet<ScenarioNotificationAddress> createDefaultAddresses(){
        // The Firebase defaults are added before the phone defaults, and the LinkedHashSet keeps
        // that insertion order. Each call produces new random keys, so two calls give sets whose
        // addresses have different keys.
        LinkedHashSet<ScenarioNotificationAddress> newAddresses = new LinkedHashSet<>();

        newAddresses.addAll(createDefaultAddresses_Firebase());
        newAddresses.addAll(createDefaultAddresses_PhonesAndSms());

        return newAddresses;
    }

    /**
     * Builds the ThisDevice and AllDevices addresses for Firebase. Each one stores its type's code
     * as a string value: "0" for ThisDevice and "-1" for AllDevices.
     */
    private static LinkedHashSet<ScenarioNotificationAddress> createDefaultAddresses_Firebase(){
        LinkedHashSet<ScenarioNotificationAddress> newAddresses = new LinkedHashSet<>();

        //if this device and all devices - special notification addresses (the special key in the smartphone system is used)
        String systemKeyForAddressOfAnySystem = getSystemKeyForAddressOfAnySystem();

        // Each default address gets its own freshly generated key, so the two Firebase defaults
        // can be told apart by key.
        String key = ScenarioNotificationAddressHelper.createKeyForAddress();
        ScenarioNotificationAddress scenarioNotificationAddress = new ScenarioNotificationAddress(key, ScenarioNotificationAddressType.ThisDevice,
                String.valueOf(ScenarioNotificationAddressType.ThisDevice.getCode()), ScenarioNotificationAddressType.ThisDevice.getTitle(), systemKeyForAddressOfAnySystem, NotificationProviderType.Firebase);
        newAddresses.add(scenarioNotificationAddress);

        key = ScenarioNotificationAddressHelper.createKeyForAddress();
        scenarioNotificationAddress = new ScenarioNotificationAddress(key, ScenarioNotificationAddressType.AllDevices,
                String.valueOf(ScenarioNotificationAddressType.AllDevices.getCode()), ScenarioNotificationAddressType.AllDevices.getTitle(), systemKeyForAddressOfAnySystem, NotificationProviderType.Firebase);
        newAddresses.add(scenarioNotificationAddress);

        return newAddresses;
    }

    /**
     * Builds PhoneNumberManualInput (value "3") and PhoneNumberAllStored (value "4"), both with
     * provider Call. No Sms defaults are created, because listings fold Sms into Call through
     * changeProviderSmsToCall.
     */
    public static LinkedHashSet<ScenarioNotificationAddress> createDefaultAddresses_PhonesAndSms(){
        LinkedHashSet<ScenarioNotificationAddress> newAddresses = new LinkedHashSet<>();

        String systemKeyForAddressOfAnySystem = getSystemKeyForAddressOfAnySystem();

        String key = ScenarioNotificationAddressHelper.createKeyForAddress();
        ScenarioNotificationAddress scenarioNotificationAddress = new ScenarioNotificationAddress(key, ScenarioNotificationAddressType.PhoneNumberManualInput,
                String.valueOf(ScenarioNotificationAddressType.PhoneNumberManualInput.getCode()), ScenarioNotificationAddressType.PhoneNumberManualInput.getTitle(), systemKeyForAddressOfAnySystem, NotificationProviderType.Call);
        newAddresses.add(scenarioNotificationAddress);

        key = ScenarioNotificationAddressHelper.createKeyForAddress();
        scenarioNotificationAddress = new ScenarioNotificationAddress(key, ScenarioNotificationAddressType.PhoneNumberAllStored,
                String.valueOf(ScenarioNotificationAddressType.PhoneNumberAllStored.getCode()), ScenarioNotificationAddressType.PhoneNumberAllStored.getTitle(), systemKeyForAddressOfAnySystem, NotificationProviderType.Call);
        newAddresses.add(scenarioNotificationAddress);

        return newAddresses;
    }

    /**
     * Produces a random 8-character key from digits and upper- and lower-case Latin letters.
     */
    public static String createKeyForAddress(){
        return StringHelper.generateRandomString(LENGTH_OF_KEY, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
    }

    /**
     * Returns key to display label for every address of the given system whose provider matches,
     * with Sms counted as Call. For Firebase, the address returned by getAddressFirebaseThisDevice
     * and any AllDevices address are dropped. When the flag is set, addresses that
     * SmartphonesUtils reports as having an undefined MAC in their raw value are dropped as well.
     * Null entries in the collection are skipped.
     */
    public static LinkedHashMap<String, String> getTitlesByKeysOfAllAddressesByProvider(Collection<ScenarioNotificationAddress> allScenarioNotificationAddresses, String systemKey, NotificationProviderType provider, boolean isExcludeAddressOfCurrentSmartphone){
        LinkedHashMap<String, String> addresses = new LinkedHashMap<>();

        // Both the requested provider and each address's provider are folded, so a request for Sms
        // also lists Call addresses and the reverse. For example, requested Sms and an address
        // with Call both become Call and match.
        NotificationProviderType providerType = changeProviderSmsToCall(provider);
        // This may be null; the Firebase condition checks for that before comparing keys.
        ScenarioNotificationAddress addressOfThisDevice = ScenarioNotificationAddressesManager.getInstance().getAddressFirebaseThisDevice();

        for (ScenarioNotificationAddress scenarioNotificationAddress: allScenarioNotificationAddresses){
            //safely
            if (scenarioNotificationAddress==null) continue;

            NotificationProviderType scenarioNotificationProviderType = changeProviderSmsToCall(scenarioNotificationAddress.getProvider());

            // Firebase addresses must pass four tests: same system key, same provider, not this
            // device's address, and not AllDevices. The last test is applied only when the flag
            // asks for it.
            if (providerType==NotificationProviderType.Firebase){
                //other smartphones of the system, without this device and all devices

                if (scenarioNotificationAddress.getSystemKey().equals(systemKey) && scenarioNotificationProviderType==providerType &&
                        !(addressOfThisDevice!=null && addressOfThisDevice.getKey().equals(scenarioNotificationAddress.getKey()))&&
                        !(scenarioNotificationAddress.getType()== ScenarioNotificationAddressType.AllDevices)&&
                        !(isExcludeAddressOfCurrentSmartphone && SmartphonesUtils.isScenarioNotificationAddressValueWithUndefinedMac(scenarioNotificationAddress.getRawValue()))){

                    String title = createAddressLabelByProviderType(scenarioNotificationAddress);
                    addresses.put(scenarioNotificationAddress.getKey(), title);
                }

                // Firebase is handled in full above; continue keeps it out of the general provider
                // match below.
                continue;
            }

            // Call, Sms and other providers need only a matching system key and a matching
            // (folded) provider.
            if (scenarioNotificationAddress.getSystemKey().equals(systemKey) && scenarioNotificationProviderType==providerType){
                String title = createAddressLabelByProviderType(scenarioNotificationAddress);
                addresses.put(scenarioNotificationAddress.getKey(), title);
            }
        }

        // The insertion order of the filtered map is kept except for the manual phone input entry,
        // which is moved last.
        addresses = sortProviders(allScenarioNotificationAddresses, addresses);

        return addresses;
    }

    private static LinkedHashMap<String, String> sortProviders(Collection<ScenarioNotificationAddress> allScenarioNotificationAddresses, LinkedHashMap<String, String> addresses){
        // Ordering is a single step here; further reorderings would be chained onto
        // sortedAddresses in this method.
        LinkedHashMap<String, String> sortedAddresses = addresses;

        sortedAddresses = setManualInputOfPhoneNumberToEnd(allScenarioNotificationAddresses, sortedAddresses);

        return sortedAddresses;
    }

    /**
     * Rebuilds the map with the manual-input key moved to the end. For example, keys [M, A, B]
     * with M as manual input become [A, B, M]. If the key is not in the map, the result is the
     * same entries in the same order.
     */
    private static LinkedHashMap<String, String> setManualInputOfPhoneNumberToEnd(Collection<ScenarioNotificationAddress> allScenarioNotificationAddresses, LinkedHashMap<String, String> addresses){
        LinkedHashMap<String, String> sorted = new LinkedHashMap<>();

        String keyOfAddress_PhoneNumberManualInput = getKeyOfAddress_PhoneNumberManualInput(allScenarioNotificationAddresses);
        // With no matching address in the collection, the input map instance itself is returned
        // unchanged.
        if (keyOfAddress_PhoneNumberManualInput.equals("")) return addresses;

        boolean wasFound = false;
        for (String key: addresses.keySet()){
            String title = addresses.get(key);

            if (key.equals(keyOfAddress_PhoneNumberManualInput)) {
                wasFound = true;
                continue;
            }

            sorted.put(key, title);
        }

        // The manual entry is appended only if the input had it, so it is never added to a list
        // such as a Firebase one that lacked it.
        if (wasFound){
            //write manual input in the end
            sorted.put(keyOfAddress_PhoneNumberManualInput, addresses.get(keyOfAddress_PhoneNumberManualInput));
        }

        return sorted;
    }

    /**
     * Returns the key of the first address whose provider is Call, or of the first Sms address of
     * type PhoneNumberManualInput, or "" if there is none. When the collection keeps the order
     * made by createDefaultAddresses_PhonesAndSms, the first Call address met is the manual-input
     * one.
     */
    private static String getKeyOfAddress_PhoneNumberManualInput(Collection<ScenarioNotificationAddress> allScenarioNotificationAddresses){
        for (ScenarioNotificationAddress scenarioNotificationAddress: allScenarioNotificationAddresses){

            if (scenarioNotificationAddress.getProvider()==NotificationProviderType.Call || (scenarioNotificationAddress.getProvider()==NotificationProviderType.Sms && scenarioNotificationAddress.getType()==ScenarioNotificationAddressType.PhoneNumberManualInput)){
                return scenarioNotificationAddress.getKey();
            }
        }

        return "";
    }

    /**
     * Maps Sms to Call and returns every other provider unchanged, so phone lists are shared
     * between the two providers.
     */
    static NotificationProviderType changeProviderSmsToCall(NotificationProviderType notificationProviderType){
        //it is believed that there is a list of the same phone numbers on the phone and on the sms

        NotificationProviderType providerType = notificationProviderType;
        if (notificationProviderType == NotificationProviderType.Sms){
            providerType = NotificationProviderType.Call;
        }

        return providerType;
    }

    /**
     * Call and Sms addresses get phone-specific labels; every other provider uses the stored title
     * as is.
     */
    private static String createAddressLabelByProviderType(ScenarioNotificationAddress address){
        String title = address.getTitle();
        NotificationProviderType type = address.getProvider();

        switch (type){
            case Call:
            case Sms:{
                title = createAddressLabelByProviderType_CallSms(address);
                break;
            }
        }

        return title;
    }

    /**
     * A manual-input phone address that belongs to a real system is shown as "name (number)", for
     * example title "Office" and value "5550100" give "Office (5550100)". The shared default
     * manual-input address, stored under the any-system key, keeps its plain type title.
     */
    private static String createAddressLabelByProviderType_CallSms(ScenarioNotificationAddress address){
        String title = address.getTitle();

        if (address.getType()==ScenarioNotificationAddressType.PhoneNumberManualInput && !isAddressOfAnySystemBySystemKey(address.getSystemKey())){
            title = createPhoneLabelByNameAndNumber(address.getTitle(), address.getValue());
        }

        return title;
    }

    public static String createPhoneLabelByNameAndNumber(String phoneName, String phoneNumber){
        return phoneName +" ("+phoneNumber+")";
    }

    /**
     * Linear scan that returns the first address with an equal key, or null if none matches. Each
     * address must have a non-null key.
     */
    public static ScenarioNotificationAddress getAddressByKey(Collection<ScenarioNotificationAddress> addresses, String key){
        for (ScenarioNotificationAddress address: addresses){
            if (address.getKey().equals(key)) return address;
        }

        return null;
    }

    /**
     * The result follows the order of addresses_keys, not of addresses. Keys with no matching
     * address are skipped, and a repeated key adds its address only once because the result is a
     * set.
     */
    public static LinkedHashSet<ScenarioNotificationAddress> getAddressesByKeys(Collection<ScenarioNotificationAddress> addresses, Collection<String> addresses_keys){
        LinkedHashSet<ScenarioNotificationAddress> addressesByKeys = new LinkedHashSet<>();

        for (String addressKey: addresses_keys){
            for (ScenarioNotificationAddress address: addresses){
                if (address.getKey().equals(addressKey)){
                    addressesByKeys.add(address);
                    break;
                }
            }
        }

        return addressesByKeys;
    }

    /**
     * A null or empty collection gives "", which getKeysOfAddressesAsArrayList(String) turns back
     * into an empty list.
     */
    public static String getKeysOfAddressesAsString(Collection<String> addressesKeys){
        if (addressesKeys==null || addressesKeys.size()==0) return "";

        return StringHelper.createStringByWordsWithDivider(addressesKeys, ADDRESSES_DIVIDER);
    }

    /**
     * Inverse of getKeysOfAddressesAsString: a null or empty string gives an empty list, and
     * anything else is split on ADDRESSES_DIVIDER.
     */
    public static ArrayList<String> getKeysOfAddressesAsArrayList(String addressesKeysAsString){
        if (addressesKeysAsString==null || addressesKeysAsString.equals("")) return new ArrayList<>();

        return StringHelper.getSubstrings_ArrayList(addressesKeysAsString, ADDRESSES_DIVIDER);
    }

    /**
     * Keeps the iteration order of addresses; a null collection gives an empty list.
     */
    public static ArrayList<String> getKeysOfAddressesAsArrayList(Collection<ScenarioNotificationAddress> addresses){
        if (addresses==null) return new ArrayList<>();

        ArrayList<String> addressesKeys = new ArrayList<>();

        for (ScenarioNotificationAddress address: addresses){
            addressesKeys.add(address.getKey());
        }
        return addressesKeys;
    }

    public static boolean isEqualKeysOfAddresses(ArrayList<String> oldKeys, ArrayList<String> newKeys){
        return CollectionHelper.isEqualArraysList(oldKeys, newKeys);
    }

    //select addresses by the key of the system
    public static LinkedHashSet<ScenarioNotificationAddress> getAddressesOfSystems(Collection<ScenarioNotificationAddress> allAddresses, Collection<String> systemKeys){
        // Keeps the order of allAddresses. Built-in addresses are included only if systemKeys
        // contains the any-system key itself.
        LinkedHashSet<ScenarioNotificationAddress> addresses = new LinkedHashSet<>();

        for (ScenarioNotificationAddress address: allAddresses){
            if (systemKeys.contains(address.getSystemKey())){
                addresses.add(address);
            }
        }

        return addresses;
    }

    static ArrayList<String> getKeysOfAddresses(Collection<ScenarioNotificationAddress> addresses){
        if (addresses==null) return new ArrayList<>();

        ArrayList<String> keys = new ArrayList<>();
        for (ScenarioNotificationAddress address: addresses){
            keys.add(address.getKey());
        }

        return keys;
    }

//create lists of addresses if there is a controller------------------------------------------------------------

    //addresses from the controller (for the given provider)
    static LinkedHashMap<String, String> getTitlesByKeysOfAllAddressesByControllerAndProvider(LinkedHashSet<ScenarioNotificationAddress> allAddressesInSystem, Controller controller, NotificationProviderType scenarioNotificationProviderType){
        // Only Call and Sms produce entries, and those come from the controller's phone list;
        // every other provider, or a null controller, gives an empty map.
        if (controller==null) return new LinkedHashMap<>();

        LinkedHashMap<String, String> allProviders = new LinkedHashMap<>();

        switch (scenarioNotificationProviderType){
            case Call:
            case Sms:{
                allProviders.putAll(createTitlesByKeysOfPhoneNumbers(controller));
                break;
            }
            default:{
                break;
            }
        }

        return allProviders;
    }

    private static LinkedHashMap<String, String> createTitlesByKeysOfPhoneNumbers(Controller controller){
        if (controller==null || controller.getType()==null) return new LinkedHashMap<>();

        // When ControllersHelper returns no GsmHelper for the controller type, the result is an
        // empty map instead of a failure.
        GsmHelper gsmHelper = ControllersHelper.getGsmHelper(controller.getType());

        return gsmHelper==null ? new LinkedHashMap<>() : gsmHelper.getPhonesNamesWithNumbersByKeysForScenarioNotification(controller);
    }

//make scenario notification address------------------------------------------------------------------------------------------------------------------

    public static ScenarioNotificationAddressType getAddressTypeByProviderAndValue(NotificationProviderType provider, String value){
        // Call and Sms share one rule and Firebase has its own; any other provider, such as Email,
        // gives Undefined.
        ScenarioNotificationAddressType type = ScenarioNotificationAddressType.Undefined;

        switch (provider){

            case Call:
            case Sms:{
                type = getAddressTypeByProviderType_CallSms(value);
                break;
            }
            case Firebase:{
                type = getAddressTypeByProviderType_Firebase(value);
                break;
            }
            default:{
                break;
            }
        }

        return type;
    }

    private static ScenarioNotificationAddressType getAddressTypeByProviderType_Firebase(String value){
        boolean isValueOfSmartphone = SmartphonesUtils.isValueOfScenarioNotificationAddressOfSmartphone(value);

        // Values that SmartphonesUtils recognises as a smartphone's become CustomSmartphone and
        // all others become ThisDevice, so AllDevices is never returned here.
        ScenarioNotificationAddressType addressType = isValueOfSmartphone ? ScenarioNotificationAddressType.CustomSmartphone : ScenarioNotificationAddressType.ThisDevice;

        return addressType;
    }

    private static ScenarioNotificationAddressType getAddressTypeByProviderType_CallSms(String value){
        ScenarioNotificationAddressType addressType = ScenarioNotificationAddressType.PhoneNumberManualInput;
        // Only the exact string "4" (the PhoneNumberAllStored code) is recognised. Any other
        // value, such as a typed number or "3", counts as manual input.
        if (String.valueOf(ScenarioNotificationAddressType.PhoneNumberAllStored.getCode()).equals(value)){
            addressType = ScenarioNotificationAddressType.PhoneNumberAllStored;
        }

        return addressType;
    }

//prepare data to save in the scenario notification--------------------------------------------------------------------------------------------------

    static LinkedHashSet<ScenarioNotificationAddress> getAddressesOfNotifications(Collection<ScenarioNotificationAddress> allAddressesInTheSystem, Collection<ScenarioNotification> notifications){
        // Unions the addresses referenced by each notification, in notification order and then key
        // order. An address used by several notifications appears once.
        LinkedHashSet<ScenarioNotificationAddress> addressesOfNotifications = new LinkedHashSet<>();

        for (ScenarioNotification notification: notifications){
            addressesOfNotifications.addAll(getAddressesByKeys(allAddressesInTheSystem, notification.getKeysOfAddresses()));
        }

        return addressesOfNotifications;
    }

    /**
     * Every default address carries this system key; isAddressOfAnySystemBySystemKey and
     * removeAddressesOfAnySystem compare against it to tell built-in addresses from
     * system-specific ones.
     */
    public static String getSystemKeyForAddressOfAnySystem(){
        return "UNDEFINED0SYSTEM0KEY";
    }

    /**
     * Firebase and Email count ThisDevice and AllDevices, while Call and Sms count only
     * PhoneNumberAllStored. Every other provider gives false, so PhoneNumberManualInput is false
     * even though its default address is stored under the any-system key.
     */
    public static boolean isAddressOfAnySystems(NotificationProviderType provider, ScenarioNotificationAddressType addressType){
        boolean isAddressOfAnySystems = false;

        switch (provider){

            case Call:
            case Sms:{
                isAddressOfAnySystems = isAddressOfAnySystems_CallSms(addressType);
                break;
            }
            case Firebase:{
                isAddressOfAnySystems = isAddressOfAnySystems_Firebase(addressType);
                break;
            }
            case Email:{
                isAddressOfAnySystems = isAddressOfAnySystems_Email(addressType);
                break;
            }
            default:{
                break;
            }
        }

        return isAddressOfAnySystems;
    }

    private static boolean isAddressOfAnySystems_Firebase(ScenarioNotificationAddressType addressType){
        boolean isAddressOfAnySystemOfFirebase = (addressType==ScenarioNotificationAddressType.ThisDevice) || (addressType==ScenarioNotificationAddressType.AllDevices);

        return isAddressOfAnySystemOfFirebase;
    }

    private static boolean isAddressOfAnySystems_Email(ScenarioNotificationAddressType addressType){
        boolean isAddressOfAnySystemOfEmail = (addressType==ScenarioNotificationAddressType.ThisDevice) || (addressType==ScenarioNotificationAddressType.AllDevices);

        return isAddressOfAnySystemOfEmail;
    }

    private static boolean isAddressOfAnySystems_CallSms(ScenarioNotificationAddressType addressType){
        boolean isAddressOfAnySystemOfCallSms = (addressType==ScenarioNotificationAddressType.PhoneNumberAllStored);

        return isAddressOfAnySystemOfCallSms;
    }

    static ScenarioNotificationAddress getAddressOfAnySystemsByProviderTypeAndAddressType(Collection<ScenarioNotificationAddress> allAddresses, NotificationProviderType provider, ScenarioNotificationAddressType addressType){
        ScenarioNotificationAddress newAddress = null;

        for (ScenarioNotificationAddress address: allAddresses){

            // The provider must match exactly, without Sms folding, so asking for Sms with
            // PhoneNumberAllStored finds none of the defaults, which use Call.
            if (isAddressOfAnySystemBySystemKey(address.getSystemKey()) && address.getProvider()==provider && address.getType()==addressType){
                newAddress = address;
                break;
            }
        }

        return newAddress;
    }

    static ScenarioNotificationAddress getAddressByProviderTypeAddressTypeSystemKeyAndValue(Collection<ScenarioNotificationAddress> allAddresses, NotificationProviderType provider, ScenarioNotificationAddressType addressType, String systemKey, String value){

        for (ScenarioNotificationAddress address: allAddresses){

            // Returns the first address matching all four fields exactly, or null. Provider is
            // compared without Sms folding.
            if (address.getProvider()==provider && address.getType()==addressType && address.getSystemKey().equals(systemKey) && address.getValue().equals(value)){
                return address;
            }
        }

        return null;
    }

    //prepare data to save in the scenario notification

    static LinkedHashSet<ScenarioNotificationAddress> removeAddressesOfAnySystem(Collection<ScenarioNotificationAddress> allAddresses){
        // Drops every address stored under the any-system key and keeps the rest in their original
        // order.
        LinkedHashSet<ScenarioNotificationAddress> customAddresses = new LinkedHashSet<>();

        for (ScenarioNotificationAddress address: allAddresses){
            if (!isAddressOfAnySystemBySystemKey(address.getSystemKey())){
                customAddresses.add(address);
            }
        }

        return customAddresses;
    }

    static boolean isAddressOfAnySystemBySystemKey(String systemKey){
        // systemKey must be non-null, because equals is called on it.
        return systemKey.equals(getSystemKeyForAddressOfAnySystem());
    }

    public static LinkedHashSet<ScenarioNotificationAddress> getAddressesOfNotificationsOnly(Collection<ScenarioNotificationAddress> addresses, Collection<ScenarioNotification> notifications){
        // A HashSet of all referenced keys lets the result follow the order of addresses rather
        // than of the notifications, unlike getAddressesOfNotifications.
        Set<String> addressesKeysFromNotifications = new HashSet<>();

        for (ScenarioNotification notification: notifications){
            addressesKeysFromNotifications.addAll(notification.getKeysOfAddresses());
        }

        LinkedHashSet<ScenarioNotificationAddress> addressesOfNotifications = new LinkedHashSet<>();

        for (ScenarioNotificationAddress address: addresses){
            if (addressesKeysFromNotifications.contains(address.getKey())){
                addressesOfNotifications.add(address);
            }
        }

        return addressesOfNotifications;
    }

    static ScenarioNotificationAddress getAddress(Collection<ScenarioNotificationAddress> addresses, String systemKey, NotificationProviderType provider, ScenarioNotificationAddressType addressType, String addressValue){
        ScenarioNotificationAddress foundAddress = null;

        for (ScenarioNotificationAddress address: addresses){
            // Returns the first address matching system key, provider, type and value, or null
            // when none matches.
            if (address.getSystemKey().equals(systemKey) && address.getProvider()==provider && address.getType()==addressType && address.getValue().equals(addressValue)){
                foundAddress = address;
                break;
            }
        }

        return foundAddress;
    }

    static ScenarioNotificationAddress getAddressByRawValue(Collection<ScenarioNotificationAddress> addresses, String rawValue){
        ScenarioNotificationAddress foundAddress = null;

        for (ScenarioNotificationAddress address: addresses){
            // Returns the first address whose raw value equals rawValue, or null when none
            // matches.
            if (address.getRawValue().equals(rawValue)){
                foundAddress = address;
                break;
            }
        }

        return foundAddress;
    }
}

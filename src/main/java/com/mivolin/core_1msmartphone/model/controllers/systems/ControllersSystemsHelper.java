/*
 * Helper methods for controller systems: naming, ids, keys, lookups and clones, Wi-Fi checks, and
 * moving per-system settings between the system objects and preferences. Most methods are
 * stateless scans over a collection of systems that return the first match, a filtered ordered
 * set, or a map keyed by system key or id. Per-system settings are stored in preferences under
 * each system's key: the add methods copy them into the objects before export or backup, and the
 * save methods write them back. Each flag helper reads the current flags and stores the updated
 * value, so the flag steps build on one another in the order they are called.
 */
package com.mivolin.core_1msmartphone.model.controllers.systems;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.IDGenerator;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;

public class ControllersSystemsHelper {
    private static final String TAG = "1m_ControllersSystemsHelper";
    private static final String TAG_LOG = "ControllersSystemsHelper ";
    public static final String SYSTEM_KEY_UNDEFINED = "UNDEFINED0SYSTEM0KEY";
    public static final String SYSTEM_KEY_BROADCAST = "BROADCAST0SYSTEM0KEY";
    public static final int SYSTEM_KEY_LENGTH = 20;
    public static final int SYSTEM_ID_UNDEFINED = -1;
    public static final int SYSTEM_ID_ABSENT = -2;

    /**
     * Tries "<default name> 1", "<default name> 2", and so on, and returns the first candidate no
     * system uses. For example, if "<default> 1" and "<default> 2" are taken, it returns
     * "<default> 3". The bare default name is returned only if every number up to
     * Integer.MAX_VALUE is taken.
     */
    static String getNextFreeSystemName(Context context, Collection<ControllersSystem_v2> systems){
        String defSystemName = context.getResources().getString(R.string.controllers_systems_default_name);

        for(int num = 1; num < Integer.MAX_VALUE; num++){
            String checkedName = defSystemName + " " + num;

            if(!isSystemNameExistAlready(systems, checkedName)){
                return checkedName;
            }
        }

        return defSystemName;
    }

    /**
     * Returns the requested name unchanged when it is free. Otherwise it appends a number starting
     * at 2, so if "Home" exists it tries "Home 2", then "Home 3", and so on. The unnumbered name
     * is returned only if the loop runs out of numbers.
     */
    static String getNextFreeSystemName(Context context, String systemName, Collection<ControllersSystem_v2> systems){
        if(!isSystemNameExistAlready(systems, systemName)){
            return systemName;
        }

        String defSystemName = systemName + " ";

        for(int num = 2; num < Integer.MAX_VALUE; num++){
            String checkedName = defSystemName + num;

            if(!isSystemNameExistAlready(systems, checkedName)){
                return checkedName;
            }
        }

        return systemName;
    }

    /**
     * Uses String.equals, so the match is exact and case-sensitive: "home" and "Home" count as
     * different names.
     */
    public static boolean isSystemNameExistAlready(Collection<ControllersSystem_v2> systems, String systemName){
        for(ControllersSystem_v2 system: systems){
            if(system.getName().equals(systemName)){
                return true;
            }
        }

        return false;
    }

    /**
     * Gathers the ids already in use and lets IDGenerator pick a new one from that set.
     */
    public static int getNextSystemsId(Collection<ControllersSystem> systems){
        return IDGenerator.createNewId(getSystemsIds(systems));
    }

    private static Set<Integer> getSystemsIds(Collection<ControllersSystem> systems){
        Set<Integer> ids = new HashSet<>();

        for(ControllersSystem cs: systems){
            ids.add(cs.getId());
        }

        return ids;
    }

    /**
     * Keeps the order of the input collection. A key shared by several systems appears only once.
     */
    public static LinkedHashSet<String> getKeysOfSystems(Collection<ControllersSystem_v2> systems){
        LinkedHashSet<String> setOfKeys = new LinkedHashSet<>();

        for(ControllersSystem_v2 system: systems){
            setOfKeys.add(system.getKey());
        }

        return setOfKeys;
    }

    /**
     * Returns null when key generation throws IOException, after logging it, so callers must
     * handle a null key.
     */
    static SecretKey createSecretKeyByPassword(String password) {

        try {
            return Security.generateSecretKeyForDirectControl(password);

        } catch (IOException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onPasswordForRegistrationControllerInputted() IOException = " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A name is accepted only if it is non-empty and no existing system already uses it exactly.
     */
    public static boolean isSystemNameCorrect(Collection<ControllersSystem_v2> systems, String systemName){
        return isSystemNameFormatCorrect(systemName) && !isSystemNameExistAlready(systems, systemName);
    }

    /**
     * Checks only the length, so a name of spaces such as " " (length 1) passes.
     */
    public static boolean isSystemNameFormatCorrect(String systemName){
        return systemName.length() > 0;
    }

    /**
     * Returns the first system whose name and password both match exactly, or null if none does.
     */
    public static ControllersSystem verifySystem(Collection<ControllersSystem> systems, String systemName, String systemPass){

        for(ControllersSystem system: systems){
            if(system.getName().equals(systemName) && system.getPassword().equals(systemPass)){
                return system;
            }
        }

        return null;
    }

    public static ControllersSystem getSystemById(Collection<ControllersSystem> systems, int systemId){

        for(ControllersSystem system: systems){
            if(system.getId() == systemId){
                return system;
            }
        }

        return null;
    }

    /**
     * The result follows the order of keys, not the order of systems. For each key only the first
     * system with that key is taken, because of the break. Keys with no matching system add
     * nothing.
     */
    public static LinkedHashSet<ControllersSystem_v2> getSystemsByKeys(Collection<ControllersSystem_v2> systems, Collection<String> keys){
        LinkedHashSet<ControllersSystem_v2> systemsWithTheseKeys = new LinkedHashSet<>();

        for(String key: keys){
            for(ControllersSystem_v2 system: systems){

                if(system.getKey().equals(key)){
                    systemsWithTheseKeys.add(system);
                    break;
                }
            }
        }

        return systemsWithTheseKeys;
    }

    /**
     * Returns the first available SSID that no system already uses, or "" when all are taken. For
     * example, available [A, B] and system SSIDs [A] give B.
     */
    public static String getSsidFromAvailable(Collection<String> availableSsid, Collection<String> systemsSsid){

        for(String ssid: availableSsid){
            if(!systemsSsid.contains(ssid)){
                return ssid;
            }
        }

        return "";
    }

    /**
     * A system with an empty home SSID never counts as connected. The current SSID is compared
     * exactly, with no formatSsid normalisation, unlike getSystemsWithHomeNetwork.
     */
    public static boolean isConnectedToHomeNetworkOfSystem(ControllersSystem_v2 system){

        if(system == null){
            return false;
        }

        if(system.getHomeNetworkSsid().equals("")){
            return false;
        }

        String currentSsid = ImWiFiManager.getInstance().getSsid();

        return currentSsid.equals(system.getHomeNetworkSsid());
    }

    /**
     * Returns false when Wi-Fi is unavailable or the system is null. When the BSSID is the zero
     * MAC and the SSID is empty, it returns true without looking at the system's controllers.
     * Otherwise it compares the MAC exactly against each controller MAC, without the formatMac
     * step that isSystemContainsController uses.
     */
    public static boolean isConnectedToNetworkOfOneOfSystemController(ControllersSystem_v2 system){

        if(!NetworkManager.isWiFiAvailable(AppCore.getContext()) || system == null){
            return false;
        }

        String currentMac = ImWiFiManager.getInstance().getBssid();
        String currentSsid = ImWiFiManager.getInstance().getSsid();

        if(currentMac.equals("00:00:00:00:00:00") && currentSsid.equals("")){
            return true;
        }else if(currentMac.equals("00:00:00:00:00:00")
                && ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentSsid)){
            // BSSID is hidden: take the controller MAC from its SSID
            currentMac = ControllersSsidHelper.getControllerMacBySsid(currentSsid);
        }

        for(String controllerMac: system.getControllersMac()){
            if(controllerMac.equals(currentMac)){
                return true;
            }
        }

        return false;
    }

    /**
     * True as soon as ImWiFiManager reports a connection in progress to any of the system's
     * controller MACs.
     */
    public static boolean isConnectingToNetworkOfOneOfSystemController(ControllersSystem_v2 system){

        if(system == null){
            return false;
        }

        for(String controllerMac: system.getControllersMac()){
            if(ImWiFiManager.getInstance().isConnectingToMac(controllerMac)){
                return true;
            }
        }

        return false;
    }

    /**
     * Builds 8 characters drawn from 26 lowercase letters and 10 digits.
     */
    static String generateRandomSystemPassword(){
        return StringHelper.generateRandomString(8, "qwertyuioplkjhgfdsazxcvbnm1234567890");
    }

    /**
     * Both the given MAC and each stored MAC go through ControllersHelper.formatMac before
     * comparison. Two MACs written differently therefore match whenever formatMac turns them into
     * the same string.
     */
    public static boolean isSystemContainsController(ControllersSystem_v2 system, String controllerMac){

        if(system == null){
            return false;
        }

        controllerMac = ControllersHelper.formatMac(controllerMac);

        for(String controllerMacInList: system.getControllersMac()){
            controllerMacInList = ControllersHelper.formatMac(controllerMacInList);

            if(controllerMacInList.equals(controllerMac)){
                return true;
            }
        }

        return false;
    }

    /**
     * Uses a HashMap, so the result has no order, and if two systems share a key the later one in
     * the iteration replaces the earlier.
     */
    public static Map<String, Collection<String>> getControllersMacsBySystemsKeys(Collection<ControllersSystem_v2> systems){

        Map<String, Collection<String>> controllersMacsBySystemsKeys = new HashMap<>();

        for(ControllersSystem_v2 system: systems){
            controllersMacsBySystemsKeys.put(system.getKey(), system.getControllersMac());
        }

        return controllersMacsBySystemsKeys;
    }

    /**
     * Systems whose key has no entry in the map keep their current permissions.
     */
    public static void setPermissions(Collection<ControllersSystem_v2> systems, Map<String, Integer> permissionsBySystemsKeys){

        for(ControllersSystem_v2 system: systems){
            Integer systemPermissions = permissionsBySystemsKeys.get(system.getKey());

            if(systemPermissions != null){
                system.setPermissions(systemPermissions);
            }
        }
    }

    /**
     * Matches on password alone and returns the first system found, or null.
     */
    public static ControllersSystem_v2 getSystemByPassword(Collection<ControllersSystem_v2> systems, String pass){

        for(ControllersSystem_v2 system: systems){
            if(system.getPassword().equals(pass)){
                return system;
            }
        }

        return null;
    }

    /**
     * Clones each system in the input set's iteration order into a new LinkedHashSet.
     */
    public static LinkedHashSet<ControllersSystem_v2> cloneSystems(Set<ControllersSystem_v2> systems){
        LinkedHashSet<ControllersSystem_v2> systemsClone = new LinkedHashSet<>();

        for(ControllersSystem_v2 system: systems){
            systemsClone.add(cloneSystemObject(system));
        }

        return systemsClone;
    }


    /**
     * Copies the same fields as cloneSystemObject, but sets the id to the given value instead of
     * the source system's id.
     */
    public static ControllersSystem cloneSystemWithNewId(ControllersSystem system, int id){
        ControllersSystem clone = new ControllersSystem(id, system.getName(), system.getPassword());
        clone.setSecretKey(system.getSecretKey());
        clone.addControllersMac(system.getControllersMac());
        clone.setHomeNetworkSsid(system.getHomeNetworkSsid());
        clone.setHomeNetworkPassword(system.getHomeNetworkPassword());
        clone.setPermissions(system.getPermissions());
        clone.setUserSetPassword(system.isUserSetPassword());
        clone.setDescription(system.getDescription());

        return clone;
    }

    /**
     * Rebuilds a system from its id, name and password, then copies the secret key, controller
     * MACs, home network SSID and password, permissions, user-set-password flag and description.
     */
    private static ControllersSystem cloneSystemObject(ControllersSystem system){
        if(system == null){
            return null;
        }

        ControllersSystem clone = new ControllersSystem(system.getId(), system.getName(), system.getPassword());
        clone.setSecretKey(system.getSecretKey());
        clone.addControllersMac(system.getControllersMac());
        clone.setHomeNetworkSsid(system.getHomeNetworkSsid());
        clone.setHomeNetworkPassword(system.getHomeNetworkPassword());
        clone.setPermissions(system.getPermissions());
        clone.setUserSetPassword(system.isUserSetPassword());
        clone.setDescription(system.getDescription());

        return clone;
    }

    /**
     * Clones the wrapped first-version system and wraps the copy under the same key.
     */
    public static ControllersSystem_v2 cloneSystemObject(ControllersSystem_v2 system){
        if(system == null){
            return null;
        }

        ControllersSystem clonedSystem_v1 = cloneSystemObject(system.getSystem_v1());
        ControllersSystem_v2 clone = new ControllersSystem_v2(clonedSystem_v1, system.getKey());

        return clone;
    }


    /**
     * Any key shorter than SYSTEM_KEY_LENGTH, including "", gets a freshly generated 20-character
     * key. The result maps system id to the new key and leaves the input map unchanged, so the
     * caller has to apply the new keys. Entries whose system is null are skipped.
     */
    public static Map<Integer, String> createSystemsKeysForEmptySystemsKeys(Map<String, ControllersSystem> controllersSystemsByKeys){
        Map<Integer, String> systemsKeysByIds = new HashMap<>();

        for(String key: controllersSystemsByKeys.keySet()){

            if(key.length() < SYSTEM_KEY_LENGTH){
                String newKey = createSystemKey();
                ControllersSystem system = controllersSystemsByKeys.get(key);

                if(system != null) {
                    systemsKeysByIds.put(system.getId(), newKey);
                }
            }
        }

        return systemsKeysByIds;
    }

    /**
     * Builds SYSTEM_KEY_LENGTH (20) characters from 62 symbols: digits plus lowercase and
     * uppercase letters.
     */
    static String createSystemKey(){
        return StringHelper.generateRandomString(SYSTEM_KEY_LENGTH, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
    }

    /**
     * A direct map lookup. A missing key is logged and returns SYSTEM_ID_UNDEFINED (-1).
     */
    public static int getSystemIdBySystemKey(String systemKey, Map<String, ControllersSystem> controllersSystemsByKeys){

        ControllersSystem system = controllersSystemsByKeys.get(systemKey);

        if(system != null){
            return system.getId();

        }else{
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemIdBySystemKey() NOT FOUND ID for systemKey = " + systemKey);
            return SYSTEM_ID_UNDEFINED;
        }
    }

    /**
     * Despite its name, this overload returns the system object, not an id. It returns the first
     * system with an exactly matching key, or null.
     */
    public static ControllersSystem_v2 getSystemIdBySystemKey(String systemKey, Collection<ControllersSystem_v2> systems){
        for(ControllersSystem_v2 system: systems){
            if(system.getKey().equals(systemKey)){
                return system;
            }
        }

        return null;
    }

    /**
     * A reverse lookup that scans the whole map and returns the first key, in the map's iteration
     * order, whose system has the id. If there is none it logs and returns "".
     */
    public static String getSystemKeyBySystemId(int systemId, Map<String, ControllersSystem> controllersSystemsByKeys){

        for(String systemKey: controllersSystemsByKeys.keySet()){
            ControllersSystem system = controllersSystemsByKeys.get(systemKey);

            if(system != null) {

                if (system.getId() == systemId) {
                    return systemKey;
                }
            }
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemKeyBySystemId() NOT FOUND systemKey for systemId = " + systemId);
        return "";
    }

    /**
     * Collects the values into a HashSet, so the map's order is not kept.
     */
    public static Set<ControllersSystem_v2> getSystemsFromMap(Map<String, ControllersSystem_v2> systemsMap){

        Set<ControllersSystem_v2> systemsSet = new HashSet<>();

        for(String key: systemsMap.keySet()){
            systemsSet.add(systemsMap.get(key));
        }

        return systemsSet;
    }

    /**
     * Unlike getSystemsByKeys, the result follows the order of systems, and every system whose key
     * is listed is kept, even when several systems share one key.
     */
    public static LinkedHashSet<ControllersSystem_v2> getNeedfulSystemsOnly(Collection<ControllersSystem_v2> systems, Collection<String> systemsKeys){
        LinkedHashSet<ControllersSystem_v2> needfulSystems = new LinkedHashSet<>();

        for(ControllersSystem_v2 system: systems){

            if(systemsKeys.contains(system.getKey())){
                needfulSystems.add(system);
            }
        }

        return needfulSystems;
    }

    /**
     * Skips null systems and systems with null names. If two systems share a key, the later name
     * replaces the earlier, but the entry keeps the position where the key first appeared.
     */
    public static LinkedHashMap<String, String> getSystemsNamesByKeys(Collection<ControllersSystem_v2> systems){
        LinkedHashMap <String, String> namesByKeys = new LinkedHashMap<>();

        for(ControllersSystem_v2 system: systems){

            if(system != null && system.getName() != null) {
                namesByKeys.put(system.getKey(), system.getName());
            }
        }

        return namesByKeys;
    }

    /**
     * Names are de-duplicated in first-seen order, so two systems with the same name give one
     * entry.
     */
    public static LinkedHashSet<String> getSystemsNames(Collection<ControllersSystem_v2> systems){
        LinkedHashSet <String> names = new LinkedHashSet<>();

        for(ControllersSystem_v2 system: systems){

            if(system != null && system.getName() != null){
                names.add(system.getName());
            }
        }

        return names;
    }

    public static LinkedHashMap<String, LinkedHashSet<String>> getVoiceTagsOfNeedfulSystemsOnly(LinkedHashMap<String, LinkedHashSet<String>> allVoiceTagsOfSystems, Collection<String> needfulSystemsKeys){

        return CollectionHelper.getLinkedHashSetOfNeedfulKeysOnly(allVoiceTagsOfSystems, needfulSystemsKeys);
    }

    /**
     * The id comes from the wrapped first-version system. If two selected systems share an id, the
     * later key replaces the earlier one.
     */
    public static LinkedHashMap<Integer, String> getSystemsKeysBySystemsIds(Collection<ControllersSystem_v2> systems, Collection<String> systemKeys){
        LinkedHashMap<Integer, String> systemsKeysBySystemsIds = new LinkedHashMap<>();

        for(ControllersSystem_v2 system: systems){
            if(systemKeys.contains(system.getKey())){
                systemsKeysBySystemsIds.put(system.getSystem_v1().getId(), system.getKey());
            }
        }

        return systemsKeysBySystemsIds;
    }

    /**
     * Output order follows checkedSystemsKeys. Keys with no sequence in the source map are left
     * out, not stored as null.
     */
    public static Map<String, String> getControllersSequencesOfSystems(Map<String, String> allControllersSequencesBySystemsKeys, Collection<String> checkedSystemsKeys){
        Map<String, String> controllersSequences = new LinkedHashMap<>();

        for(String systemKey: checkedSystemsKeys){
            String systemControllersSequence = allControllersSequencesBySystemsKeys.get(systemKey);

            if(systemControllersSequence != null){
                controllersSequences.put(systemKey, systemControllersSequence);
            }
        }

        return controllersSequences;
    }

    /**
     * A null collection or a null SSID gives an empty set instead of failing. The SSID comparison
     * is exact.
     */
    public static LinkedHashSet<ControllersSystem_v2> getSystemsWithSsid(Collection<ControllersSystem_v2> systems, String ssid){
        if(systems == null || ssid == null){
            return new LinkedHashSet<>();
        }

        LinkedHashSet<ControllersSystem_v2> systemsWithSsid = new LinkedHashSet<>();

        for(ControllersSystem_v2 system: systems){
            if(system.getHomeNetworkSsid().equals(ssid)){
                systemsWithSsid.add(system);
            }
        }

        return systemsWithSsid;
    }

    /**
     * Reads each system's preference under its key, defaulting to false, and stops at the first
     * system that has it set.
     */
    public static boolean isAnySystemUseLocationForHomeZone(Collection<ControllersSystem_v2> systems){
        for(ControllersSystem_v2 system: systems){
            if(PreferencesHelper.getUseLocationForHomeZone(system.getKey(), false)){
                return true;
            }
        }

        return false;
    }

    public static LinkedHashSet<ControllersSystem_v2> getSystemUseLocationForHomeZone(Collection<ControllersSystem_v2> systems){
        LinkedHashSet<ControllersSystem_v2> systemsWhichUseLocationForHomeZone = new LinkedHashSet<>();

        for(ControllersSystem_v2 system: systems){
            if(PreferencesHelper.getUseLocationForHomeZone(system.getKey(), false)){
                systemsWhichUseLocationForHomeZone.add(system);
            }
        }

        return systemsWhichUseLocationForHomeZone;
    }

    /**
     * Both sides go through NetworkManager.formatSsid before comparison, so SSIDs that differ only
     * in what formatSsid normalises still match.
     */
    public static LinkedHashSet<ControllersSystem_v2> getSystemsWithHomeNetwork(String ssid, Collection<ControllersSystem_v2> systems){
        LinkedHashSet<ControllersSystem_v2> systemsWithHomeNetwork = new LinkedHashSet<>();
        ssid = NetworkManager.formatSsid(ssid);

        for(ControllersSystem_v2 system: systems){
            if(NetworkManager.formatSsid(system.getHomeNetworkSsid()).equals(ssid)){
                systemsWithHomeNetwork.add(system);
            }
        }

        return systemsWithHomeNetwork;
    }

    /**
     * Fills each system object with the settings stored in preferences under its key, so export or
     * backup data carries them.
     */
    public static void addDataOfSystemsForExportOrBackupFromPreferences(Collection<ControllersSystem_v2> systems){

        for(ControllersSystem_v2 system: systems){
            addDataOfSystemForExportOrBackupFromPreferences(system);
        }

    }

    /**
     * Copies location, time zone, UI flags, connection type and home-network net mask, in that
     * order. Only the UI flag steps catch exceptions.
     */
    private static void addDataOfSystemForExportOrBackupFromPreferences(ControllersSystem_v2 system){
        addLocationData(system);
        addTimeZone(system);
        addUiFlags(system);
        addConnectionType(system);
        addNetMaskConnectionTypeHomeNetwork(system);
    }

    private static void addLocationData(ControllersSystem_v2 system){
        system.setLongitude(PreferencesHelper.getLocationLongitude(system.getKey()));
        system.setLatitude(PreferencesHelper.getLocationLatitude(system.getKey()));
    }

    /**
     * The default is "" when no offset is stored for the key.
     */
    private static void addTimeZone(ControllersSystem_v2 system){
        system.setTimeZone(PreferencesHelper.getTimeZoneOffset(system.getKey(), ""));
    }

    /**
     * Each step reads system.getFlags() and writes back the updated value, so every step starts
     * from the result of the one before it.
     */
    private static void addUiFlags(ControllersSystem_v2 system){
        addDayLightTime(system);
        addUseLocationHomeArea(system);
        addShowDevicesTimeAtDevicesList(system);
        addAutoNetMaskConnectionTypeHomeNetwork(system);
        addShowDeviceInformIcons(system);
    }

    /**
     * If the preference read throws, the error is logged and the flag is stored as false.
     */
    private static void addDayLightTime(ControllersSystem_v2 system){
        boolean isDayLightTime = false;

        try{
            isDayLightTime = PreferencesHelper.getDaylightTime(system.getKey(), false);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addDayLightTime() Exception = " + e);
        }

        system.setFlags(ControllersSystemFlagsUtils.setDayLightTime(system.getFlags(), isDayLightTime));
    }

    /**
     * Falls back to false, both as the preference default and when the read throws.
     */
    private static void addUseLocationHomeArea(ControllersSystem_v2 system){
        boolean isUseLocationHomeArea = false;

        try{
            isUseLocationHomeArea = PreferencesHelper.getUseLocationForHomeZone(system.getKey(), false);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addUseLocationHomeArea() Exception = " + e);
        }

        system.setFlags(ControllersSystemFlagsUtils.setUseLocationForHomeArea(system.getFlags(), isUseLocationHomeArea));
    }

    private static void addShowDevicesTimeAtDevicesList(ControllersSystem_v2 system){
        boolean isShowTimeAtDevicesList = false;

        try{
            isShowTimeAtDevicesList = PreferencesHelper.needShowTimeAtControllersList(system.getKey(), false);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addShowDevicesTimeAtDevicesList() Exception = " + e);
        }

        system.setFlags(ControllersSystemFlagsUtils.setShowDevicesTimeAtDevicesList(system.getFlags(), isShowTimeAtDevicesList));
    }

    /**
     * The preference default is true, but if the read throws the flag is set to false.
     */
    private static void addShowDeviceInformIcons(ControllersSystem_v2 system){
        boolean isShowDeviceInformIcons = false;

        try{
            isShowDeviceInformIcons = PreferencesHelper.needShowDeviceInformIcons(system.getKey(), true);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addShowDeviceInformIcons() Exception = " + e);
        }

        system.setFlags(ControllersSystemFlagsUtils.setShowDeviceInformIcons(system.getFlags(), isShowDeviceInformIcons));
    }

    /**
     * Unlike the other flags, the result is true both when no value is stored and when the read
     * throws.
     */
    private static void addAutoNetMaskConnectionTypeHomeNetwork(ControllersSystem_v2 system){
        boolean isAutoNetMaskConnectionType = true;

        try{
            isAutoNetMaskConnectionType = PreferencesHelper.isAutoNetMaskConnectionHomeNetwork(system.getKey(), true);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addAutoNetMaskConnectionTypeHomeNetwork() Exception = " + e);
        }

        system.setFlags(ControllersSystemFlagsUtils.setAutoNetMaskConnectionTypeHomeNetwork(system.getFlags(), isAutoNetMaskConnectionType));
    }

    /**
     * Uses the key of ConnectionType.Auto when nothing is stored.
     */
    private static void addConnectionType(ControllersSystem_v2 system){
        system.setConnectionType(PreferencesHelper.getConnectionType(system.getKey(), ConnectionType.Auto.getKey()));
    }

    private static void addNetMaskConnectionTypeHomeNetwork(ControllersSystem_v2 system){
        system.setNetMaskConnectionTypeHomeNetwork(PreferencesHelper.getNetMaskConnectionHomeNetwork(system.getKey(), ""));
    }

    /**
     * Saves the location of every system through LocationHelper first, then writes each system's
     * remaining settings. This mirrors the add path, except that location is saved for all systems
     * in one call.
     */
    public static void saveDataOfSystemsToPreferences(Collection<ControllersSystem_v2> systems){
        LocationHelper.saveSystemsLocation(systems);

        for(ControllersSystem_v2 system: systems){
            saveDataOfSystemToPreferences(system);
        }
    }

    private static void saveDataOfSystemToPreferences(ControllersSystem_v2 system){
        saveTimeZoneToPreferences(system);
        saveUiFlagsToPreferences(system);
        saveConnectionTypeToPreferences(system);
        saveNetMaskConnectionTypeHomeNetworkToPreferences(system);
    }

    private static void saveTimeZoneToPreferences(ControllersSystem_v2 system){
        PreferencesHelper.setTimeZoneOffset(system.getKey(), system.getTimeZone());
    }

    /**
     * Each flag is read from system.getFlags() and written to its own preference under the system
     * key. These are the same five flags the add path reads back.
     */
    private static void saveUiFlagsToPreferences(ControllersSystem_v2 system){
        saveToPreferences_DayLightTime(system);
        saveToPreferences_UseLocationHomeArea(system);
        saveToPreferences_ShowDevicesTimeAtDevicesList(system);
        saveToPreferences_AutoNetMaskConnectionTypeHomeNetwork(system);
        saveToPreferences_ShowDeviceInformIcons(system);
    }

    private static void saveToPreferences_DayLightTime(ControllersSystem_v2 system){
        boolean isDayLightTime = ControllersSystemFlagsUtils.isDayLightTime(system.getFlags());

        PreferencesHelper.setDaylightTime(system.getKey(), isDayLightTime);
    }

    private static void saveToPreferences_UseLocationHomeArea(ControllersSystem_v2 system){
        boolean isUseLocationHomeArea = ControllersSystemFlagsUtils.isUseLocationForHomeArea(system.getFlags());

        PreferencesHelper.setUseLocationForHomeZone(system.getKey(), isUseLocationHomeArea);
    }

    private static void saveToPreferences_ShowDevicesTimeAtDevicesList(ControllersSystem_v2 system){
        boolean isShowTimeAtDevicesList = ControllersSystemFlagsUtils.isShowDevicesTimeAtDevicesList(system.getFlags());

        PreferencesHelper.setShowTimeAtControllersList(system.getKey(), isShowTimeAtDevicesList);
    }

    private static void saveToPreferences_ShowDeviceInformIcons(ControllersSystem_v2 system){
        boolean isShowDeviceInformIcons = ControllersSystemFlagsUtils.isShowDeviceInformIcons(system.getFlags());

        PreferencesHelper.setShowDeviceInformIcons(system.getKey(), isShowDeviceInformIcons);
    }

    private static void saveToPreferences_AutoNetMaskConnectionTypeHomeNetwork(ControllersSystem_v2 system){
        boolean isAutoNetMaskConnectionType = ControllersSystemFlagsUtils.isAutoNetMaskConnectionTypeHomeNetwork(system.getFlags());

        PreferencesHelper.setAutoNetMaskConnectionHomeNetwork(system.getKey(), isAutoNetMaskConnectionType);
    }

    private static void saveConnectionTypeToPreferences(ControllersSystem_v2 system){
        PreferencesHelper.setConnectionType(system.getKey(), system.getConnectionType());
    }

    private static void saveNetMaskConnectionTypeHomeNetworkToPreferences(ControllersSystem_v2 system){
        PreferencesHelper.setNetMaskConnectionHomeNetwork(system.getKey(), system.getNetMaskConnectionTypeHomeNetwork());
    }
}

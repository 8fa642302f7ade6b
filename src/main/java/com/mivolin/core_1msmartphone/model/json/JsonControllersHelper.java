/*
 * Turns a Controller into a JSONObject and rebuilds Controllers and several per-controller side
 * tables from arrays of such objects. When writing, it takes fields from the Controller itself and
 * joins in data from the shared singletons ChannelCommandsManager, GuardZoneManager and VoiceData,
 * keyed by the controller's identifier. Nested helpers produce each channel, parameter, guard zone
 * and command object. When reading, getControllerFromJson first builds a NetworkDevice, then
 * applies the channel and parameter arrays to it, then wraps it in a Controller using add data
 * parsed from the same object; that add data includes the identifier, which falls back to building
 * a uid from separate keys. The array readers handle each element on its own: an element that
 * throws or yields null is logged and skipped, and the map-building readers key their results by
 * "mac".
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelDataByControllerMac;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupDataOfChannel;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.adddata.ControllerAddData;
import com.mivolin.core_1msmartphone.model.controllers.adddata.HomeNetworkData;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneManager;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.migration.ui_channels.ChannelsUiMigrater;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonControllersHelper {

    /**
     * Prefix put in front of every message this class writes through MivoLinLogWriter, so its log
     * lines can be picked out.
     */
    private final static String TAG_LOG = "cJsonControllersHelper ";
    private final static String TAG = "1m_cJsonControllersHelper";

    /**
     * Builds the plain controller object first, then adds a "commands" array. It returns null only
     * when the base object fails. If adding the array throws JSONException, the error is logged
     * and the object is still returned without "commands".
     */
    static JSONObject getJsonOfControllerWithCommands(Controller controller, Map<Integer, ChannelsGroupDataOfChannel> channelsGroupData) {
        JSONObject controllerJO = getJsonOfController(controller, channelsGroupData);
        if (controllerJO == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfControllerWithCommands() RETURN NULL, getJsonOfController == NULL");
            return null;
        }

        // Commands are gathered by controller identifier from the shared command manager, across
        // all of the controller's entities, not per channel.
        Set<ChannelCommand_v2> controllerCommands = ChannelCommandsManager.getInstance().getCommandsOfAllControllerEntities(controller.getIdentifier());
        try {
            controllerJO.put("commands", createJsonCommands(controllerCommands));
        } catch (JSONException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfControllerWithCommands() Exception = " + e);
        }

        return controllerJO;
    }

    /**
     * Produces one array element per command, in the collection's iteration order, and each
     * element includes that command's voice tags. An empty collection gives an empty array.
     */
    private static JSONArray createJsonCommands(Collection<ChannelCommand_v2> commands) {
        JSONArray ja = new JSONArray();
        for (ChannelCommand_v2 command : commands) {
            JSONObject jo = JsonCommandsHelper.getJsonOfCommandWithVoiceTags(command);
            ja.put(jo);
        }

        return ja;
    }

    /**
     * Any exception while writing, including one from a nested channel, parameter or guard-zone
     * helper, or a null identifier or uid, drops the whole object: the method logs and returns
     * null rather than a partial object. Null strings become "", null statuses become Undefined,
     * and a null type is written using ControllerType.Undefined's hardware version.
     */
    static JSONObject getJsonOfController(Controller controller, Map<Integer, ChannelsGroupDataOfChannel> channelsGroupData) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", "controller");

            jo.put("ssid", controller.getSsid() == null ? "" : controller.getSsid());
            jo.put("mac", controller.getMAC() == null ? "" : controller.getMAC());

            // The same local is reused for the home-network status, so each value must be put
            // before it is overwritten.
            NetworkDevice.Status status = controller.getStatus() == null ? NetworkDevice.Status.Undefined : controller.getStatus();
            jo.put("status", status.getKey());
            status = controller.getHomeNetworkStatus() == null ? NetworkDevice.Status.Undefined : controller.getHomeNetworkStatus();
            jo.put("home_network_status", status.getKey());

            jo.put("alias", controller.getAlias() == null ? "" : controller.getAlias());
            // The alias is stored twice. getControllerFromJson reads alias_base64 first and uses
            // the plain alias only if decoding or reading it throws.
            jo.put("alias_base64", StringHelper.encodeBase64(controller.getAlias()));
            ControllerType controllerType = controller.getType() == null ? ControllerType.Undefined : controller.getType();
            jo.put("hardware_ver", controllerType.getHardwareVersion());
            jo.put("firmware_ver", controller.getFirmwareVersion());
            jo.put("description", controller.getDescription() == null ? "" : controller.getDescription());
            // The key is written from its encoded bytes through Converter.byteArrayToString. The
            // reader parses it back with Converter.getByteArrayFromHexString, so the two
            // conversions have to stay compatible for a saved key to survive a round trip.
            jo.put("last_success_secret_key", controller.getLastSuccessSecretKey() == null
                                            ? ""
                                            : Converter.byteArrayToString(controller.getLastSuccessSecretKey().getEncoded()));

            jo.put("partner_id", controller.getPartnerId());
            jo.put("mac_net", controller.getMacNetInterface());

            jo.put("need_send_params", controller.isNeedSendParameters());
            jo.put("remove_wifi", controller.needRemoveWifiOfThisControllerAtPhoneAfterAppExit());
            jo.put("image", controller.getImage());
            jo.put("ssid_hash", controller.getHomeNetworkSsidHash());
            jo.put("password_hash", controller.getHomeNetworkPasswordHash());

            // With no home network data, both keys are written as "". The reader always builds a
            // HomeNetworkData from them, so a null here reads back as a HomeNetworkData holding
            // two empty strings, not as null.
            if (controller.getHomeNetworkData() == null) {
                jo.put("home_network_ssid", "");
                jo.put("home_network_password", "");
            } else {
                jo.put("home_network_ssid", controller.getHomeNetworkData().mSsid);
                jo.put("home_network_password", controller.getHomeNetworkData().mPassword);
            }

            // These four values are what getControllerIdentifierFromJson reads back. If the system
            // key is written as "", the reader ignores the rest and produces an undefined
            // identifier.
            jo.put("controller_system_key", controller.getIdentifier().systemKey);
            // The uid is stored as its toString form, and the reader hex-decodes "uid". An empty
            // value makes the reader fall back to the controller_id_in_system and
            // controller_id_of_creator keys, which this method never writes.
            jo.put("uid", controller.getUid().toString());

            jo.put("controller_id_confirmed", controller.getIdentifier().confirmed);
            jo.put("uid_creation_time_confirmed", controller.getIdentifier().confirmedUidCreationTime);

            JSONArray channelsJA = new JSONArray();
            // Every channel gets a group-data object. When the map is null, or has no entry for
            // the channel's number, a fresh ChannelsGroupDataOfChannel is used instead. For
            // example, a map holding only channel 2 gives channel 1 a new empty instance.
            for (final Channel channel : controller.getChannels()) {
                ChannelsGroupDataOfChannel channelGroupData;
                if (channelsGroupData == null) {
                    channelGroupData = new ChannelsGroupDataOfChannel();
                } else {
                    channelGroupData = channelsGroupData.get(channel.getNumber());
                    if (channelGroupData == null) {
                        channelGroupData = new ChannelsGroupDataOfChannel();
                    }
                }

                // The per-channel key comes from both the controller and the channel, and is
                // passed to the channel helper along with the identifier.
                String keyForChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                JSONObject channelJO = JsonChannelsHelper.getJsonOfChannel(controller.getIdentifier(), channel, channelGroupData, keyForChannel);
                channelsJA.put(channelJO);
            }
            jo.put("channels", channelsJA);

            JSONArray paramsJA = new JSONArray();
            for (final ControllersParameter param : controller.getParameters()) {
                JSONObject paramJO = JsonParamsHelper.getJsonOfParam(controller.getIdentifier(), param);
                paramsJA.put(paramJO);
            }
            jo.put("params", paramsJA);

            JSONArray guardZonesJA = new JSONArray();
            // Zones are written without their controller identifier. getGuardZonesOfController
            // re-attaches one when reading, rebuilt from this same object's identifier keys.
            for (final GuardZone guardZone : GuardZoneManager.getInstance().getGuardZonesOfController(controller.getIdentifier())) {
                JSONObject guardZoneJO = JsonGuardZoneHelper.createJsonOfGuardZoneWithoutControllerIdentifier(guardZone);
                guardZonesJA.put(guardZoneJO);
            }
            jo.put("guard_zones", guardZonesJA);

            JSONArray controllerVoiceTagsJA = new JSONArray();
            for (String voiceTag : VoiceData.getVoiceTagsOfController(controller.getIdentifier())) {
                controllerVoiceTagsJA.put(voiceTag);
            }
            jo.put("voice_tags", controllerVoiceTagsJA);

            JSONObject commandsVoiceTagsJO = new JSONObject();
            // The candidate command keys come from the controller's type through
            // ControllersHelper. VoiceData returns a map of command key to tags, and each entry is
            // written as a JSON array under that key.
            Map<String, Set<String>> commands_vt = VoiceData.getCommandsVoiceTagsOfControllerIndividualOnly(controller.getIdentifier(), ControllersHelper.getAllCommandsKeysOfControllerByControllerType(controller));
            for (String commandKey : commands_vt.keySet()) {
                JSONArray commandJA = new JSONArray();
                Set<String> commandVoiceTags = commands_vt.get(commandKey);
                for (String commandVT : commandVoiceTags) {
                    commandJA.put(commandVT);
                }
                commandsVoiceTagsJO.put(commandKey, commandJA);
            }
            jo.put("commands_voice_tags", commandsVoiceTagsJO);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfController() Exception = " + e);
            return null;
        }

        return jo;
    }

    /**
     * Elements that throw or give a null controller are skipped and logged, so a bad entry never
     * stops the rest. The LinkedHashSet keeps array order and merges entries that Controller's
     * equals treats as the same.
     */
    public static LinkedHashSet<Controller> getControllersFromJsonArray(JSONArray ja, boolean checkAndUpdateUiChannels) {
        LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject jo = ja.getJSONObject(i);
                Controller controller = getControllerFromJson(jo, checkAndUpdateUiChannels);
                if (controller != null) {
                    controllers.add(controller);
                }

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersFromJsonArray() Exception = " + e);
            }
        }

        return controllers;
    }

    /**
     * Required keys are ssid, mac, hardware_ver, firmware_ver, channels and params. If any is
     * missing or of the wrong type, the outer catch logs and returns null. Every other key has a
     * default, handled in its own try block.
     */
    public static Controller getControllerFromJson(JSONObject jo, boolean checkAndUpdateUiChannels) {
        try {
            NetworkDevice device = new NetworkDevice();
            device.setSsid(jo.getString("ssid"));
            device.setMAC(jo.getString("mac"));
            try {
                // If reading the key or looking up the status throws, the status falls back to
                // DirectControlWithPassword. The home-network status falls back to
                // HomeNetworkUndefined.
                device.setStatus(NetworkDevice.Status.getStatusByKey(jo.getString("status")));
            } catch (Exception e) {
                device.setStatus(NetworkDevice.Status.DirectControlWithPassword);
            }
            try {
                device.setHomeNetworkStatus(NetworkDevice.Status.getStatusByKey(jo.getString("home_network_status")));
            } catch (Exception e) {
                device.setHomeNetworkStatus(NetworkDevice.Status.HomeNetworkUndefined);
            }

            // The type may be null, as the alias fallback below checks. It is set on the device
            // before the channel migration and channel loading below use the device's channels.
            ControllerType type = ControllerType.getTypeByHardwareVersion(jo.getInt("hardware_ver"));
            device.setType(type);
            try {
                // The alias falls back in three steps: decoded alias_base64, then the plain alias,
                // then a label. That label is the localized "device" string when the type is null,
                // and the type's model label otherwise.
                device.setAlias(StringHelper.decodeBase64(jo.getString("alias_base64")));
            } catch (Exception e) {
                try {
                    device.setAlias(jo.getString("alias"));
                } catch (Exception e2) {
                    device.setAlias(type == null
                            ? AppCore.getContext().getString(R.string.device)
                            : type.getModelLabel());
                }
            }
            // The channel numbers are converted only on request. This runs on the device's channel
            // collection before the JSON channel data below is merged into that same collection,
            // so the merge sees the converted numbers.
            if (checkAndUpdateUiChannels) {
                ChannelsUiMigrater.convertUiChannelsNumbersToModelChannelsNumbers(type, device.getChannels());
            }
            device.setFirmwareVersion(jo.getInt("firmware_ver"));

            try {
                device.setDescription(jo.getString("description"));
            } catch (Exception e) {
                device.setDescription("");
            }

            try {
                device.setNeedSendParameters(jo.getBoolean("need_send_params"));
            } catch (Exception e) {
                device.setNeedSendParameters(false);
            }

            SecretKey lastSuccessSecretKey;
            try {
                // A missing or unparsable value leaves the controller with a null key. The error
                // is logged, and parsing goes on.
                lastSuccessSecretKey = Security.createSecretKeyByBytes(Converter.getByteArrayFromHexString(jo.getString("last_success_secret_key")));
            } catch (Exception e) {
                lastSuccessSecretKey = null;
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerFromJson() last success secret key Exception = " + e);
            }
            device.setLastSuccessSecretKey(lastSuccessSecretKey);

            long partnerId;
            try {
                // A missing partner id is replaced by PartnerIdUtils.createDefault() and logged.
                // It does not fail the controller.
                partnerId = jo.getLong("partner_id");
            } catch (Exception e) {
                partnerId = PartnerIdUtils.createDefault();
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerFromJson() partnerId Exception = " + e);
            }

            String macNetInterface;
            try {
                // If "mac_net" is missing, the all-zero MAC-formatted string below is used and the
                // error is logged.
                macNetInterface = jo.getString("mac_net");
            } catch (Exception e) {
                macNetInterface = "00:00:00:00:00:00";
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerFromJson() macNetInterface Exception = " + e);
            }

            // getJSONArray throws when the key is absent, so a controller without "channels" or
            // "params" is rejected as a whole. The helpers update the device's existing
            // collections in place rather than replacing them.
            JSONArray channelsJA = jo.getJSONArray("channels");
            JsonChannelsHelper.updateChannelsByDataFromJsonArray(device.getChannels(), channelsJA);

            JSONArray paramsJA = jo.getJSONArray("params");
            JsonParamsHelper.updateParamsByDataFromJsonArray(device.getParameters(), paramsJA);

            Controller controller = null;
            // The add data is parsed again from this same object to get the identifier, the hashes
            // and the home network data. If that parse fails, controller stays null and null is
            // returned.
            ControllerAddData controllerAddData = getControllerAddDataFromJson(jo);
            if (controllerAddData != null) {
                controller = new Controller(device, controllerAddData.controllerIdentifier,
                        controllerAddData.homeNetworkSsidHash, controllerAddData.homeNetworkPasswordHash,
                        controllerAddData.homeNetworkData, partnerId, macNetInterface);
            }

            if (controller != null) {
                try {
                    // If "remove_wifi" is absent or not a boolean, it defaults to true; if "image"
                    // is absent it defaults to "". These are set only after the Controller exists,
                    // because they belong to Controller and not to NetworkDevice.
                    controller.setNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit(jo.getBoolean("remove_wifi"));
                } catch (Exception e) {
                    controller.setNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit(true);
                }
                try {
                    controller.setImage(jo.getString("image"));
                } catch (Exception e) {
                    controller.setImage("");
                }
            }

            return controller;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerFromJson() Exception = " + e);
            return null;
        }
    }


    /**
     * Reads only the add data of each element, with the same rule as the controller reader:
     * elements that throw or give null are logged and skipped, and the rest keep array order.
     */
    public static LinkedHashSet<ControllerAddData> getControllersAddDatasFromJsonArray(JSONArray ja) {

        LinkedHashSet<ControllerAddData> adds = new LinkedHashSet<>();

        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject jsonObject = ja.getJSONObject(i);
                ControllerAddData addData = getControllerAddDataFromJson(jsonObject);
                if (addData != null) {
                    adds.add(addData);
                }

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersAddDatasFromJsonArray() Exception = " + e);
            }
        }

        return adds;
    }

    /**
     * "mac" is the only required key; without it the method returns null. The two hashes and the
     * home network SSID and password each default to "" on their own. The HomeNetworkData passed
     * on is therefore never null.
     */
    private static ControllerAddData getControllerAddDataFromJson(JSONObject addJO) {
        ControllerAddData addData;
        try {
            String mac = addJO.getString("mac");

            String ssidHash;
            try {
                ssidHash = addJO.getString("ssid_hash");
            } catch (Exception e) {
                ssidHash = "";
            }

            String passwordHash;
            try {
                passwordHash = addJO.getString("password_hash");
            } catch (Exception e) {
                passwordHash = "";
            }

            String homeNetworkSsid;
            try {
                homeNetworkSsid = addJO.getString("home_network_ssid");
            } catch (Exception e) {
                homeNetworkSsid = "";
            }

            String homeNetworkPassword;
            try {
                homeNetworkPassword = addJO.getString("home_network_password");
            } catch (Exception e) {
                homeNetworkPassword = "";
            }

            ControllerIdentifier controllerIdentifier = getControllerIdentifierFromJson(addJO);

            addData = new ControllerAddData(mac, ssidHash, passwordHash, new HomeNetworkData(homeNetworkSsid, homeNetworkPassword), controllerIdentifier);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerAddDataFromJson() Exception = " + e);
            return null;
        }

        return addData;
    }

    /**
     * A missing or empty system key gives ControllerIdentifierUtils.createUndefined() at once, and
     * the uid is never parsed. Otherwise both confirmation flags default to false, and the last
     * constructor argument is always -2.
     */
    private static ControllerIdentifier getControllerIdentifierFromJson(JSONObject addJO) {
        String systemKey;
        try {
            systemKey = addJO.getString("controller_system_key");
        } catch (Exception e) {
            systemKey = "";
        }
        if (systemKey.equals("")) {
            return ControllerIdentifierUtils.createUndefined();
        }
        ControllerUid controllerUid = getControllerUidFromJson(addJO);

        boolean confirmed;
        try {
            confirmed = addJO.getBoolean("controller_id_confirmed");
        } catch (Exception e) {
            confirmed = false;
        }

        boolean confirmedCreationTime;
        try {
            confirmedCreationTime = addJO.getBoolean("uid_creation_time_confirmed");
        } catch (Exception e) {
            confirmedCreationTime = false;
        }

        return new ControllerIdentifier(systemKey, controllerUid, confirmed, confirmedCreationTime, -2);
    }

    /**
     * Prefers the hex-decoded "uid". If "uid" is missing or empty, or decoding yields null, the
     * uid is rebuilt from the separate in-system id and creator id keys.
     */
    private static ControllerUid getControllerUidFromJson(JSONObject addJO) {
        String controllerUidStr;
        try {
            controllerUidStr = addJO.getString("uid");
        } catch (Exception e) {
            controllerUidStr = "";
        }
        byte[] controllerUid = controllerUidStr.equals("") ? null : Converter.getByteArrayFromHexString(controllerUidStr);

        return controllerUid != null
                ? new ControllerUid(controllerUid)
                : getControllerUidFromJsonByIdInSystemAndCreator(addJO);
    }

    /**
     * The in-system id becomes -2 when the key is absent, unreadable or 0. For example, no key or
     * 0 gives -2, and 7 stays 7. The value is then converted with Converter.intToByteArray_2 using
     * its true flag.
     */
    private static ControllerUid getControllerUidFromJsonByIdInSystemAndCreator(JSONObject addJO) {
        int idInSystemInt;
        try {
            idInSystemInt = addJO.getInt("controller_id_in_system");
            if (idInSystemInt == 0) {
                idInSystemInt = -2;
            }
        } catch (Exception e) {
            idInSystemInt = -2;
        }
        byte[] idInSystemByteArray = Converter.intToByteArray_2(idInSystemInt, true);

        byte[] creatorIdByteArray;
        String idOfCreatorKs;
        try {
            idOfCreatorKs = addJO.getString("controller_id_of_creator");
        } catch (Exception e) {
            idOfCreatorKs = "";
        }
        // A missing creator key is decoded from "". Any result that ControllerIdentifierUtils
        // reports as failed is replaced by the undefined creator id, so the uid always gets a
        // creator array, paired with an undefined creation time.
        creatorIdByteArray = Converter.getByteArrayFromHexString(idOfCreatorKs);
        if (ControllerIdentifierUtils.isFailedIdOfCreator(creatorIdByteArray)) {
            creatorIdByteArray = ControllerIdentifierUtils.getUndefinedIdOfCreator();
        }

        return new ControllerUid(idInSystemByteArray, creatorIdByteArray, ControllerUidUtils.createUndefinedCreationTime());
    }

    /**
     * Maps each element's mac to its controller voice tags. Elements whose mac is missing or empty
     * are left out. If a mac appears twice, the later tags replace the earlier ones, and the mac
     * keeps the position of its first occurrence, as LinkedHashMap does when a key is put again.
     */
    public static LinkedHashMap<String, LinkedHashSet<String>> getControllersVoiceTagsFromJsonArray(JSONArray ja) {

        LinkedHashMap<String, LinkedHashSet<String>> controllers_VoiceTags = new LinkedHashMap<>();

        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject jo = ja.getJSONObject(i);
                String mac = getControllerMacFromJson(jo);
                LinkedHashSet<String> vt = getControllersVoiceTagsFromJson(jo);

                if (!mac.equals("")) {
                    controllers_VoiceTags.put(mac, vt);
                }

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersFromJsonArray() Exception = " + e);
            }
        }

        return controllers_VoiceTags;
    }

    /**
     * Same mac-keyed pattern, with per-channel voice tags taken from each element by
     * JsonChannelsHelper. An element that throws is logged and skipped.
     */
    public static LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> getControllersChannelsVoiceTagsFromJsonArray(JSONArray ja) {

        LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> controllers_channels_voiceTags = new LinkedHashMap<>();

        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject jo = ja.getJSONObject(i);
                String mac = getControllerMacFromJson(jo);
                Map<Integer, LinkedHashSet<String>> channelsVoiceTags_keys = JsonChannelsHelper.getControllerChannelsVoiceTagsFromJson(jo);

                if (!mac.equals("")) {
                    controllers_channels_voiceTags.put(mac, channelsVoiceTags_keys);
                }

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersChannelsVoiceTagsFromJsonArray() Exception = " + e);
            }
        }

        return controllers_channels_voiceTags;
    }

    /**
     * Same mac-keyed pattern, with per-parameter voice tags taken from each element by
     * JsonParamsHelper.
     */
    public static LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> getControllersParamsVoiceTagsFromJsonArray(JSONArray ja) {

        LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> controllers_params_voiceTags = new LinkedHashMap<>();

        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject jo = ja.getJSONObject(i);
                String mac = getControllerMacFromJson(jo);
                Map<Integer, LinkedHashSet<String>> channelsVoiceTags_keys = JsonParamsHelper.getControllerParamsVoiceTagsFromJson(jo);

                if (!mac.equals("")) {
                    controllers_params_voiceTags.put(mac, channelsVoiceTags_keys);
                }

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersParamsVoiceTagsFromJsonArray() Exception = " + e);
            }
        }

        return controllers_params_voiceTags;
    }

    /**
     * Same mac-keyed pattern, with per-command voice tags taken from each element by
     * JsonCommandsHelper.
     */
    public static LinkedHashMap<String, Map<String, LinkedHashSet<String>>> getControllersCommandsVoiceTagsFromJsonArray(JSONArray ja) {

        LinkedHashMap<String, Map<String, LinkedHashSet<String>>> controllers_commands_voiceTags = new LinkedHashMap<>();

        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject jo = ja.getJSONObject(i);
                String mac = getControllerMacFromJson(jo);
                Map<String, LinkedHashSet<String>> channelsVoiceTags_keys = JsonCommandsHelper.getVoiceTagsOfCommandOfControllerFromJson(jo);

                if (!mac.equals("")) {
                    controllers_commands_voiceTags.put(mac, channelsVoiceTags_keys);
                }

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersCommandsVoiceTagsFromJsonArray() Exception = " + e);
            }
        }

        return controllers_commands_voiceTags;
    }

    /**
     * Same mac-keyed pattern, nested one level deeper: channel number, then command key, then
     * tags, as built by JsonChannelsHelper.
     */
    public static LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> getControllersChannelsCommandsVoiceTagsFromJsonArray(JSONArray ja) {

        LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> result = new LinkedHashMap<>();

        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject jo = ja.getJSONObject(i);
                String mac = getControllerMacFromJson(jo);
                Map<Integer, Map<String, LinkedHashSet<String>>> voiceTagsOfCommandsOfControllerChannelsFromJson = JsonChannelsHelper.getVoiceTagsOfCommandsOfControllerChannelsFromJson(jo);

                if (!mac.equals("")) {
                    result.put(mac, voiceTagsOfCommandsOfControllerChannelsFromJson);
                }

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersChannelsCommandsVoiceTagsFromJsonArray() Exception = " + e);
            }
        }

        return result;
    }

    /**
     * Same nested pattern as the channel version, with parameter numbers in place of channel
     * numbers, as built by JsonParamsHelper.
     */
    public static LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> getControllersParamsCommandsVoiceTagsFromJsonArray(JSONArray ja) {

        LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> result = new LinkedHashMap<>();

        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject jo = ja.getJSONObject(i);
                String mac = getControllerMacFromJson(jo);
                Map<Integer, Map<String, LinkedHashSet<String>>> voiceTagsOfCommandsOfControllerParamsFromJson = JsonParamsHelper.getVoiceTagsOfCommandsOfControllerParamsFromJson(jo);

                if (!mac.equals("")) {
                    result.put(mac, voiceTagsOfCommandsOfControllerParamsFromJson);
                }

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersParamsCommandsVoiceTagsFromJsonArray() Exception = " + e);
            }
        }

        return result;
    }

    /**
     * Never throws. A missing or non-string "mac" gives "", which every mac-keyed reader treats as
     * a signal to drop the element.
     */
    private static String getControllerMacFromJson(JSONObject jo) {
        String mac;
        try {
            mac = jo.getString("mac");
        } catch (Exception e) {
            mac = "";
        }

        return mac;
    }


    /**
     * A missing or non-array "voice_tags" gives an empty set after the error is logged, so callers
     * always receive a non-null set.
     */
    public static LinkedHashSet<String> getControllersVoiceTagsFromJson(JSONObject jo) {

        LinkedHashSet<String> controllersVoiceTags = new LinkedHashSet<>();

        try {
            JSONArray ja = jo.getJSONArray("voice_tags");
            controllersVoiceTags = getControllerVoiceTagsFromJsonArray(ja);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersVoiceTagsFromJson() Exception = " + e);
        }

        return controllersVoiceTags;
    }

    /**
     * Each element is cast to String. A non-string element throws ClassCastException, which is
     * logged, and only that element is skipped. Duplicates merge. For example, ["on", 3, "on"]
     * gives {"on"}.
     */
    private static LinkedHashSet<String> getControllerVoiceTagsFromJsonArray(JSONArray ja) {

        LinkedHashSet<String> controllersVoiceTags = new LinkedHashSet<>();

        for (int i = 0; i < ja.length(); i++) {
            try {
                controllersVoiceTags.add(((String)ja.get(i)));

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerVoiceTagsFromJsonArray() Exception = " + e);
            }
        }

        return controllersVoiceTags;
    }


    /**
     * Flattens the per-controller records of every element into one set in array order. An element
     * that throws is logged and skipped.
     */
    static LinkedHashSet<ChannelDataByControllerMac> getChannelsGroupData(JSONArray ja) {

        LinkedHashSet<ChannelDataByControllerMac> channels_dataOfChannelsGroup = new LinkedHashSet<>();

        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject jo = ja.getJSONObject(i);

                LinkedHashSet<ChannelDataByControllerMac> channelsDataOfController = getChannelsGroupDataOfController(jo);
                channels_dataOfChannelsGroup.addAll(channelsDataOfController);

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsGroupData() Exception = " + e);
            }
        }

        return channels_dataOfChannelsGroup;
    }

    /**
     * Both mac and controller_system_key must be non-empty, or an empty set is returned. Each
     * channel's group data from JsonChannelsHelper becomes one ChannelDataByControllerMac tagged
     * with that mac and system key. If reading "channels" or the group data throws, the method
     * returns null rather than an empty set.
     */
    public static LinkedHashSet<ChannelDataByControllerMac> getChannelsGroupDataOfController(JSONObject jo) {
        LinkedHashSet<ChannelDataByControllerMac> channels_dataOfChannelsGroup = new LinkedHashSet<>();

        try {
            String mac = "";
            try {
                mac = jo.getString("mac");
            } catch (Exception e) {
            }

            String systemKey = "";
            try {
                systemKey = jo.getString("controller_system_key");
            } catch (Exception e) {
            }

            if (mac.equals("") || systemKey.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsGroupDataOfController() RETURN, mac = " + mac + ", systemKey = " + systemKey);
                return new LinkedHashSet<>();
            }

            JSONArray channelsJA = jo.getJSONArray("channels");
            LinkedHashSet<ChannelsGroupDataOfChannel> channelsGroupsData = JsonChannelsHelper.getChannelsGroupsData(channelsJA);
            for (ChannelsGroupDataOfChannel dataOfChannel : channelsGroupsData) {
                ChannelDataByControllerMac channelDataByControllerMac = new ChannelDataByControllerMac(mac, systemKey, dataOfChannel.numberInController,
                        dataOfChannel.keyOfChannelsGroup, dataOfChannel.numberInGroup);
                channels_dataOfChannelsGroup.add(channelDataByControllerMac);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsGroupDataOfController() Exception = " + e);
            return null;
        }

        return channels_dataOfChannelsGroup;
    }

    /**
     * Collects every controller's guard zones into one set in array order. An element that throws
     * is logged and skipped.
     */
    public static LinkedHashSet<GuardZone> getGuardZones(JSONArray ja) {
        LinkedHashSet<GuardZone> guardZones = new LinkedHashSet<>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject controllerJO = ja.getJSONObject(i);
                guardZones.addAll(getGuardZonesOfController(controllerJO));

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGuardZones() Exception = " + e);
            }
        }
        return guardZones;
    }

    /**
     * Returns an empty set when "guard_zones" is missing, because getJSONArray throws and the
     * catch handles it, or when any zone fails. Each zone is bound to an identifier rebuilt from
     * this same object, so an empty system key binds the zones to an undefined identifier.
     */
    private static LinkedHashSet<GuardZone> getGuardZonesOfController(JSONObject controllerJO) {
        try {
            JSONArray guardZonesJA = controllerJO.getJSONArray("guard_zones");
            if (guardZonesJA == null) {
                return new LinkedHashSet<>();
            }

            ControllerIdentifier controllerIdentifier = getControllerIdentifierFromJson(controllerJO);
            return JsonGuardZoneHelper.getGuardZones(guardZonesJA, controllerIdentifier);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGuardZonesOfController() Exception = " + e);
            return new LinkedHashSet<>();
        }
    }
}

package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.hardware.HardwareHelper;
import com.mivolin.core_1msmartphone.model.network.NetInfo;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collection;

public class ControllersSsidHelper {
    private static final String TAG="1m_c"+ControllersSsidHelper.class.getSimpleName();
    private static final String TAG_LOG = "c"+ControllersSsidHelper.class.getSimpleName()+" ";

    public static final String WIFI_SSID_PREFIX_FOR_ACTIVATED_CONTROLLER_DEVICE1M="DEVICE1M";

    public static final String NULL_SSID_ACTIVATED_CONTROLLER="DEVICE1M";

    private static final String DIVIDER="_";
    private static final int LENGTH_DIVIDER_IN_SSID =1;

    private static final int LENGTH_MAC_IN_SSID =12;
    private static final int LENGTH_HARDWARE_IN_SSID =8;

    /**
     * Each length counts the literal prefix plus divider and fields: "STATION1M" is 9 chars, so
     * 9+1+12 = 22, and with hardware 22+1+8 = 31. "DEVICE1M" is 8, giving 21 and 30.
     */
    private static final int LENGTH_SSID_STATION1M_WITHOUT_HARDWARE=9+LENGTH_DIVIDER_IN_SSID+LENGTH_MAC_IN_SSID;
    private static final int LENGTH_SSID_STATION1M_WITH_HARDWARE=LENGTH_SSID_STATION1M_WITHOUT_HARDWARE+LENGTH_DIVIDER_IN_SSID+LENGTH_HARDWARE_IN_SSID;
    private static final int LENGTH_SSID_DEVICE1M_WITHOUT_HARDWARE=8+LENGTH_DIVIDER_IN_SSID+LENGTH_MAC_IN_SSID;
    private static final int LENGTH_SSID_DEVICE1M_WITH_HARDWARE=LENGTH_SSID_DEVICE1M_WITHOUT_HARDWARE+LENGTH_DIVIDER_IN_SSID+LENGTH_HARDWARE_IN_SSID;


    // ---------------------------- FOR ACTIVATED CONTROLLERS ------------------------------------
    public static boolean isSsidOfActivatedController(String mac,String ssid) {
        String matchedSsid="DEVICE1M"+DIVIDER+mac.toUpperCase().replace(":","");
        // The match must start at index 0. Any suffix after the MAC, such as "_" + hardware, is
        // still accepted. Unlike the other checks, ssid is not passed through formatSsid here.
        int indexMatched=ssid.indexOf(matchedSsid);
        if (indexMatched==0) return true;
        return false;
    }

    /**
     * Builds "DEVICE1M_" + MAC without colons, uppercased, plus "_" + hardware when hardware is
     * non-empty. For example, "0c:53:71:55:25:3b" and "12b26100" give
     * "DEVICE1M_0C537155253B_12B26100", 30 chars.
     */
    public static String getControllerSsidForActivatedControllerByMac_DEVICE1M(String controllerMac, String controllerHardware) {
        if (controllerHardware.equals("")) {
            return WIFI_SSID_PREFIX_FOR_ACTIVATED_CONTROLLER_DEVICE1M + DIVIDER + controllerMac.replace(":", "").toUpperCase();
        } else {
            return WIFI_SSID_PREFIX_FOR_ACTIVATED_CONTROLLER_DEVICE1M + DIVIDER + controllerMac.replace(":", "").toUpperCase()+DIVIDER + controllerHardware.toUpperCase();
        }
    }


    /**
     * @param ssid for controller 1M, may be both in additional connection formats and not
     * @return boolean: true if it is controllers ssid in activated format with network DEVICE1M, otherwise - false
     */
    public static boolean isSsidOfActivatedControllerWithNetworkDEVICE1M(String ssid) {
        // "DEVICE1M_0C537155253B_12B26100"
        ssid = NetworkManager.formatSsid(ssid);
        // Only the 30-character form with hardware passes. A 21-character "DEVICE1M_" + MAC SSID
        // is not reported as an activated controller here.
        if (ssid.indexOf(WIFI_SSID_PREFIX_FOR_ACTIVATED_CONTROLLER_DEVICE1M) == 0 && isCorrectLengthOfSsid_Device1m(ssid)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * check for length of ssid of activated controller in 1m network
     * @param ssid
     * @return true if the length of the ssid corresponds to DEVICE1M ssid with hardware, otherwise - false
     */
    private static boolean isCorrectLengthOfSsid_Device1m(String ssid) {
        ssid = NetworkManager.formatSsid(ssid);
        if (ssid.length()==LENGTH_SSID_DEVICE1M_WITH_HARDWARE){
            return true;
        }else {
            return false;
        }

    }

    /**
     * check that controller has firmware with DEVICE1M feature
     * @return boolean true - if actual firmware version of controller support activated ssid becoming
     */
    public static boolean isControllerWithActivatedSsidDEVICE1M(Controller controller) {
        return controller!=null && FirmwareHelper.isFirmwareWithActivatedSsidDEVICE1M(controller.getFirmwareVersion());
    }

    /**
     * @param ssid
     * @return Mac in regular format by part from ssid (ABABABABABAB)
     */
    public static String getControllerMacBySsid(String ssid) {
        ssid= NetworkManager.formatSsid(ssid);
        String sMac="";
        if (!isSsidOfControllerWithAnyStatus(ssid)) {
            return "";
        }else {
            // The hardware suffix must be stripped before the prefixes, so that only the 12 MAC
            // characters remain. For example, "DEVICE1M_0C537155253B_12B26100" becomes
            // "0C537155253B" before formatMac.
            sMac=getSsidWithoutHardware(ssid).replace("STATION1M" +DIVIDER,"");
            sMac=sMac.replace(ControllersSsidHelper.WIFI_SSID_PREFIX_FOR_ACTIVATED_CONTROLLER_DEVICE1M +DIVIDER,"");
            sMac=ControllersHelper.formatMac(sMac);
        }
        return  sMac;
    }

    /**
     * @param ssid
     * @return ssid without the trailing hardware part, if it has one
     */
    private static String getSsidWithoutHardware(String ssid) {
        ssid = NetworkManager.formatSsid(ssid);
        if (!isSsidWithHardware(ssid)) {
            return ssid;
        }else {
            // The hardware part is the text after the last "_". Removing "_" + that text leaves
            // prefix + "_" + MAC.
            return ssid.replace(DIVIDER+getHardwareStrFromSsid(ssid),"");
        }
    }

    /**
     * @param controllerMac
     * @return ssid in format STATION1M_ABABABABABAB_HARDWARE
     */
    public static String getSsidOfNotActivatedController_WithHardware(String controllerMac, String hardwareTypeAsStr) {
        // A null, empty or all-zero MAC yields "" instead of an SSID. The hardware length is not
        // checked, so the result is 31 chars only when hardwareTypeAsStr has 8.
        if (controllerMac==null || controllerMac.equals("00:00:00:00:00:00") || controllerMac.equals("")) {
            return "";
        }else {
            return "STATION1M" +DIVIDER+controllerMac.toUpperCase().replace(":","")+DIVIDER+hardwareTypeAsStr.toUpperCase();
        }
    }

    /**
     * @param controllerMac
     * @return ssid in format STATION1M_ABABABABABAB
     */
    public static String getSsidOfNotActivatedController_WithoutHardware(String controllerMac) {
        if (controllerMac==null || controllerMac.equals("00:00:00:00:00:00") || controllerMac.equals("")) {
            return "";
        }else {
            return "STATION1M" +DIVIDER+controllerMac.toUpperCase().replace(":","");
        }
    }

    public static boolean isSsidWithHardware_Device1m(String ssid) {
        ssid = NetworkManager.formatSsid(ssid);
        // isSsidOfActivatedControllerWithNetworkDEVICE1M already requires length 30, so this
        // returns the same result as that check.
        if (isSsidOfActivatedControllerWithNetworkDEVICE1M(ssid) && ssid.length()==LENGTH_SSID_DEVICE1M_WITH_HARDWARE) {
            return true;
        }else {
            return false;
        }
    }

    public static boolean isSsidWithHardware(String ssid) {
        ssid = NetworkManager.formatSsid(ssid);
        if (isSsidWithHardware_Station1m(ssid) || isSsidWithHardware_Device1m(ssid)) {
            return true;
        }else {
            return false;
        }
    }

    public static boolean isSsidWithHardware_Station1m(String ssid) {
        ssid = NetworkManager.formatSsid(ssid);
        // isSsidOfNotActivatedController already requires length 31, so this returns the same
        // result as that check.
        if (isSsidOfNotActivatedController(ssid) && ssid.length()==LENGTH_SSID_STATION1M_WITH_HARDWARE) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * it does not checks hardware, only defines that it is a controller
     * @param ssid
     * @return true if ssid is a SSID of any type controller
     */
    public static boolean isSsidOfControllerWithAnyStatus(String ssid) {
        ssid = NetworkManager.formatSsid(ssid);
        boolean isSsidForControllerWithAnyStatus=false;
        if (ControllersSsidHelper.isSsidOfNotActivatedController(ssid) ||
                ControllersSsidHelper.isSsidOfActivatedControllerWithNetworkDEVICE1M(ssid)) {
            isSsidForControllerWithAnyStatus=true;
        }
        return isSsidForControllerWithAnyStatus;
    }

    public static boolean isSsidOfNotActivatedController(String ssid) {
        ssid = NetworkManager.formatSsid(ssid);
        // Only the 31-character form with hardware counts. A 22-character "STATION1M_" + MAC SSID
        // is rejected even if isSsidOfNetworkDevice accepts it.
        if (NetworkDevice.isSsidOfNetworkDevice(ssid) && isCorrectLengthOfSsid_Station1m(ssid)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * defines controller type by the hardware part of ssid
     * @return controller type, or {@code ControllerType.Undefined} if it can not be defined
     */
    public static ControllerType getControllerTypeBySsid(String ssid){
        ssid = NetworkManager.formatSsid(ssid);
        String hardwareStr=getHardwareStrFromSsid(ssid);


        // The text after the last "_" must be exactly 8 hex characters. This rejects SSIDs without
        // hardware, whose last part is the 12-character MAC.
        if (hardwareStr.equals("") || hardwareStr.length()!=LENGTH_HARDWARE_IN_SSID || !StringHelper.isHexOnly(hardwareStr)) {
            return ControllerType.Undefined;
        }else {
            ControllerType controllerType= getControllerTypeByHardwareStr(hardwareStr);
            // An unknown hardware value maps to Undefined, so this method never returns null.
            if (controllerType==null) {
                controllerType=ControllerType.Undefined;
            }
            return controllerType;
        }
    }

    /**
     * @return hardware from ssid, for example 08CBB057 or "" if it can not be taken
     */
    private static String getHardwareStrFromSsid(String ssid) {
        ssid = NetworkManager.formatSsid(ssid);
        String hardwareStr="";
        // With no "_" the index is -1 and the whole SSID is taken. A trailing "_" yields "".
        int lastIndexOfDivider=ssid.lastIndexOf(DIVIDER); // search for last "_" in case of ssid contains addition hardware info
        int startIndexInTextWithoutSpacesSymbols=lastIndexOfDivider+1;
        try {
            hardwareStr=ssid.substring(startIndexInTextWithoutSpacesSymbols);
        }catch (Exception e){
            return "";
        }
        return hardwareStr;
    }

    /**
     * @param hardwareStr
     * @return type of controller by hardware string from ssid
     */
    private static ControllerType getControllerTypeByHardwareStr(String hardwareStr){
        int hardWare=HardwareHelper.convertHardwareFromSsidToInt(hardwareStr);
        return ControllerType.getTypeByHardwareVersion(hardWare);
    }

    private static boolean isCorrectLengthOfSsid_Station1m(String ssid){
        ssid = NetworkManager.formatSsid(ssid);
       if (ssid.length()==LENGTH_SSID_STATION1M_WITH_HARDWARE){
           return true;
       }else {
           return false;
       }
    }

    public static ArrayList<String> getSsidsOfControllers(Collection<Controller> controllers) {
        ArrayList<String> ssids=new ArrayList<>();
        // One entry per controller, in iteration order, including duplicates.
        for (Controller controller: controllers) {
            ssids.add(controller.getSsid());
        }
        return ssids;
    }

    /**
     * @param netInfos to verify
     * @return boolean: true if is any not activated controller among the list of ssids of
     *
     */
    public static boolean isAnySsidOfNotActivatedControllers(Collection<NetInfo> netInfos) {
        // Stops at the first match. An empty collection gives false.
        for (NetInfo netInfo: netInfos) {
            if (isSsidOfNotActivatedController(netInfo.ssid)){
                return true;
            }
        }
        return false;
    }

    /**
     * Removes from the list those ssids, which are ssids of controllers.
     * Uses {@link #isSsidOfControllerWithAnyStatus(String)}
     * @param ssids
     * @return {@code ArrayList<String>} list with elements of input collection {@code ssids}, except ssids of controllers.
     *
     */
    public static ArrayList<String> removeSsidOfControllersWithAnyStatus(Collection<String> ssids) {
        // Keeps the input order and duplicates. The input collection is not modified.
        ArrayList<String> ssidsCleared=new ArrayList<>();
        for (String ssid:
             ssids) {
            if (!isSsidOfControllerWithAnyStatus(ssid)){
                ssidsCleared.add(ssid);
            }
        }
        return ssidsCleared;
    }

    public static String createSsidWithHardware(String ssidWithoutHardware, String hardwareStr, int hardware){
        // The second argument becomes the middle part (colons removed, uppercased). The suffix is
        // built from the int hardware, not from hardwareStr.
        return createSsidWithoutHardware(ssidWithoutHardware, hardwareStr)+DIVIDER+ HardwareHelper.convertHardwareToStringForSsid(hardware);
    }

    public static String createSsidWithoutHardware(String ssidWithoutHardware, String controllerMac){
        // For example, ("STATION1M", "0c:53:71:55:25:3b") gives "STATION1M_0C537155253B".
        return ssidWithoutHardware+DIVIDER +controllerMac.replace(":","").toUpperCase();
    }
}

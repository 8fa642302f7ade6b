/*
 * Builds the connection status shown on the main screen from controller, Wi-Fi and network state
 * read through singleton managers: icons, title text, text colors and the text of the weak Wi-Fi
 * detail dialog. Instance methods return icons that the private constructor loads once, so callers
 * must reach them through getInstance. Static methods read the managers again on every call.
 * getConnectionTitle builds the title, and getConnectionTitleTextColor picks its color by matching
 * that text against the same string resources, so the wording and leading spaces of the two must
 * stay in step.
 */
package com.mivolin.imcontrollers.gui.activities.helpers;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.NetworkStateReceiver;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.LinkedHashMap;

public class MainActivityConnectionViewHelper {
    private final static String TAG = "1m_cMainActivityConnectionViewHelper";
    private final static String TAG_LOG = "cMainActivityConnectionViewHelper ";
    /**
     * Icons created once in initDrawables. Any of them stays null if VectorDrawableCompat.create
     * returns null, and every getter below can then hand out null.
     */
    private Drawable drWiFi;
    private Drawable drWiFiAccent;
    private Drawable drWiFiOffAccent;
    private Drawable drInternet;
    private Drawable drInternetAccent;
    private Drawable drWiFiLevelInDeviceAccent;
    private Drawable drWiFiLevelInDeviceWhite;
    private Drawable drButtonClickable;
    private Drawable drTransparent;

    /**
     * Created lazily. getInstance is synchronized, so concurrent first calls still build a single
     * instance and load the icons only once.
     */
    private static MainActivityConnectionViewHelper mInstance;
    /**
     * Loads the icons from AppCore's context, so that context must be ready by the first
     * getInstance call.
     */
    private MainActivityConnectionViewHelper(){
        initDrawables();

    }

    public static synchronized MainActivityConnectionViewHelper getInstance() {
        if(mInstance == null) {
            mInstance = new MainActivityConnectionViewHelper();
        }
        return mInstance;
    }

    public static String getTitleOfDetailWiFiInfoOfActiveController(){//title диалога слабого wifi
        return AppCore.getContext().getResources().getString(R.string.wifi_detail_info_dialog_title);
    }
    /**
     * Builds a chain of RSSI lines that starts at the active controller alias. Each map key is
     * paired with the key before it, so the LinkedHashMap insertion order sets the order of the
     * chain. Example: with active "A" and entries B=-60, C=-70, the lines are "-60: A - B" and
     * "-70: B - C". The last line adds the phone's own RSSI.
     */
    public static String getMessageOfDetailWiFiInfoOfActiveController(){//message диалога слабого wifi (расстояние от каждого контроллера до активного + телефона до активного)
        LinkedHashMap<String, Integer> rssiMap = ControllersManager.getInstance().getDetailInfoOfWifiInActiveController();
        String txt = AppCore.getContext().getString(R.string.rssi_between_devices)+"\n";

        String nameActive = ControllersManager.getInstance().getActiveControllerAlias();
        for(String key : rssiMap.keySet()) {
            txt += "\n"+rssiMap.get(key)+": "+nameActive + " - " + key;
            // The next line starts from this controller, not from the active one, which is what
            // makes the lines a chain.
            nameActive = key;
        }
        String nameMine = AppCore.getContext().getString(R.string.smartphone);
        // The phone's RSSI is measured against the BSSID it is connected to now.
        String bssidActive = ImWiFiManager.getInstance().getBssid();
        int rssiMine = ImWiFiManager.getInstance().getWiFiRssiByMac(bssidActive);
        // The phone line is labelled with the alias of the connected controller, which can differ
        // from the active controller used at the start of the chain.
        nameActive = ControllersManager.getInstance().getAliasOfConnectedController();
        txt+="\n"+rssiMine+": "+nameActive+" - "+nameMine;
        return txt;
    }

    /**
     * Uses the same condition as getBgOfWifiLevelInDevice, so the indicator looks clickable
     * exactly when it can be clicked.
     */
    public static boolean isClickableWiFiLevelInDevice() {
        return ControllersManager.getInstance().canGetDetailInfoOfWifiInActiveController();
    }

    /**
     * Weak levels, as judged by NetworkManager.isWeakWifi, get the accent color; all other levels
     * get the main light text color.
     */
    public static int getTextColorForWifiLevelInDevice(int level){
        if(NetworkManager.isWeakWifi(level)) return ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        else return ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);

    }
    /**
     * Uses the clickable button background only while detail RSSI info can be fetched; otherwise
     * uses the transparent one.
     */
    public Drawable getBgOfWifiLevelInDevice(){
        if(ControllersManager.getInstance().canGetDetailInfoOfWifiInActiveController()) return drButtonClickable;
        else return  drTransparent;
    }
    /**
     * Uses the same weak-level test as getTextColorForWifiLevelInDevice, so the icon and the text
     * switch to accent together.
     */
    public Drawable getWifiLevelInDevice(int level){
        if(NetworkManager.isWeakWifi(level)) return drWiFiLevelInDeviceAccent;
        else return drWiFiLevelInDeviceWhite;
    }

    /**
     * Maps the SSID to a controller MAC, then looks that MAC up in the active system. Returns the
     * controller's alias, or its SSID when the alias is empty, followed by a state suffix. Returns
     * "" when no controller matches or when anything throws, including a null networkState, which
     * is logged and swallowed.
     */
    public static String getNetworkTextWithControllerAlias(String curSsid, String networkState){
        String strControllerAlias = "";
        try{
            String controllerMac = ControllersSsidHelper.getControllerMacBySsid(curSsid);
            Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemByMac(controllerMac);

            String strStateSuffix = "";
            // The suffix is left out when the state is empty or equals the "connected" text.
            // Example: alias "Kitchen" with state "Connecting" gives "Kitchen (Connecting)".
            if(!networkState.equals("")&&!networkState.equals(AppCore.getContext().getString(R.string.wifi_connected))) strStateSuffix = " ("+networkState+")";
            if(controller!=null){
                if(controller.getAlias().equals("")) {
                    strControllerAlias = ControllersManager.getInstance().getControllerSsidByMac(controller.getMAC())+strStateSuffix;
                } else strControllerAlias = controller.getAlias()+strStateSuffix;
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivityConnectionViewHelper getNetworkTextWithControllerAlias_Auto() Exception = "+e);
        }
        return strControllerAlias;
    }


    /**
     * The checks run in order: disabled, then mobile data, then Wi-Fi with a non-empty SSID. Any
     * other case falls through to the Wi-Fi-off icon.
     */
    public Drawable getConnectionDrawable(NetState networkState, String ssid){
        String connectingController = ImWiFiManager.getInstance().getConnectingMac();
        String connectingSsid = ImWiFiManager.getInstance().getConnectingSsid();
        if(networkState == NetState.Disabled) return drWiFiOffAccent;
        if(networkState == NetState.GPRS) return drInternet;
        if(networkState == NetState.WiFi && !ssid.equals("")) {
            // While a connection attempt is pending, meaning a connecting MAC or SSID is set, the
            // off icon is shown even on Wi-Fi. Only once the attempt is idle does a controller
            // SSID get the accent icon and any other SSID get the plain Wi-Fi icon.
            if (connectingController.equals("")&&connectingSsid.equals("")) {
                if(ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) return drWiFiAccent;
                else return drWiFi;
            }
            else
                return drWiFiOffAccent;
        }
        return drWiFiOffAccent;
    }

    /**
     * A connection type stored for wifiHash takes priority and returns a fixed label. Every other
     * case builds a title from the initiator SSID, the pending connecting MAC, the network state
     * and the mode. macAtSystem is used here only as the state suffix text.
     */
    public static String getConnectionTitle(String wifiHash, NetState networkState, String ssid, ModeType modeType, String ssidControllerFromInitiator, String macAtSystem){
        String contrFromInitiatorAlias = ssidControllerFromInitiator;

        String result = "";
        ConnectionType storedConnectionType = ConnectorHelper.getStoredConnectionType(wifiHash);
        switch (storedConnectionType) {
            case HomeNetwork:
                result = AppCore.getContext().getString(R.string.connection_type_home_network);
                break;
            case Internet:
                result = AppCore.getContext().getString(R.string.connection_type_internet);
                break;
            default:
                Resources resources = AppCore.getContext().getResources();
                ControllersSystemsManager systemsManager = ControllersSystemsManager.getInstance();

                // While the controller is waiting to set the home network, that message replaces
                // every other title.
                if (ControllersManager.getInstance().isWaitingControllerSetHomeNetwork()) {
                    result = AppCore.getContext().getString(R.string.waiting_controller_set_home_network);
                    break;
                }
                String connectingMac = ImWiFiManager.getInstance().getConnectingMac();

                String strStateSuffix = "";
                if (!macAtSystem.equals("") && !macAtSystem.equals(AppCore.getContext().getString(R.string.wifi_connected)))
                    strStateSuffix = " (" + macAtSystem + ")";

                // Resolves a display name in order: alias by initiator SSID, alias by connecting
                // MAC, the raw initiator SSID, and finally the connecting MAC itself.
                String strControllerAlias = ControllersManager.getInstance().getAliasOfControllerOfActiveSystemBySsid(ssidControllerFromInitiator);

                if (strControllerAlias.equals("")) {
                    strControllerAlias = ControllersManager.getInstance().getAliasOfControllerOfActiveSystemByMac(connectingMac);
                    if (strControllerAlias.equals("")) strControllerAlias = contrFromInitiatorAlias;
                    if (strControllerAlias.equals("") && !connectingMac.equals("")) strControllerAlias = connectingMac;
                }
                // The name is kept, with its suffix, only when the initiator SSID belongs to a
                // controller or a connection is pending. Otherwise it is cleared, so later
                // branches treat the case as having no target.
                if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssidControllerFromInitiator) || !connectingMac.equals(""))
                    strControllerAlias += strStateSuffix;
                else strControllerAlias = "";

                // Idle case, with no initiator SSID and no pending MAC. The first matching branch
                // wins, so the order of these checks decides the title.
                if (ssidControllerFromInitiator.equals("") && connectingMac.equals("")) {
                    if (networkState == NetState.Disabled || networkState == NetState.GPRS) {
                        // Mobile data counts as connected only in EncryptControlling mode;
                        // otherwise both disabled and mobile data show "no connection".
                        if (networkState == NetState.GPRS && modeType == ModeType.EncryptControlling)
                            result = " " + resources.getString(R.string.connectedByInternet) + " (" + resources.getString(R.string.mobile_internet) + ")";
                        else
                            result = " " + resources.getString(R.string.no_connection);
                    } else if (modeType == ModeType.Cloud) {//только в этом режиме имеет смысл выводить соединение по инету из Manager connectedSsid
                        if (networkState == NetState.GPRS)//в этом случае трафик идет через моб интернет
                            result = " " + resources.getString(R.string.connectedByInternet) + " (" + resources.getString(R.string.mobile_internet) + ")";
                        else
                            result = " " + resources.getString(R.string.connectedByInternet) + " (" + ssid + ")";
                    } else if (networkState == NetState.WiFi && NetworkManager.isFailedSsid(ssid)) {
                        if (strControllerAlias.equals("")) {//нет обобщенного режима - просто выводим no connection или переходный статус
                            if (NetworkStateReceiver.isTransitionModeOfWiFi())
                                result = " " + resources.getString(R.string.connection_wifi_transition_mode);
                            else
                                result = " " + resources.getString(R.string.no_connection);
                        } else//если пытаемся подключиться к контроллеру
                            result = " " + resources.getString(R.string.connectionTo) + " " + ssidControllerFromInitiator + "...";

                    } else if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) {//обобщенный режим (т.е. контроллеры) с активным подключением - дублируем информацию о текущем контроллере
                        // Strips everything up to the first underscore, so "IM_Kitchen" becomes
                        // "Kitchen". With no underscore, indexOf gives -1 and the whole SSID is
                        // kept. Unlike the other branches, no leading space is added.
                        result = ssid.substring(ssid.indexOf("_") + 1);
                    } else if (systemsManager.getActiveSystem() != null
                            && (systemsManager.getActiveSystem().getHomeNetworkSsid().equals(ssid) || NetworkManager.isFailedSsid(ssid))) {

                        if (NetworkManager.isFailedSsid(ssid))
                            result = " " + resources.getString(R.string.no_connection);
                        else
                            result = " " + resources.getString(R.string.connectedByHomeNetwork) + " " + ssid;
                    } else if (modeType == ModeType.EncryptControlling) {
                        result = " " + resources.getString(R.string.connectedByInternet) + " (" + ssid + ")";
                    } else {
                        result = " " + ssid;//для всех остальных случаев выводим просто подключение кроме wifi

                    }

                } else if ((strControllerAlias.equals(""))) {
                    if (ssidControllerFromInitiator.equals("")) {
                        if (NetworkManager.isScanningWiFi())
                            result = " " + resources.getString(R.string.scanning_wifi);
                        else
                            result = " " + resources.getString(R.string.connection);
                    } else
                        result = " " + resources.getString(R.string.connectionTo) + " " + ssidControllerFromInitiator + "...";
                } else {
                    // A name was resolved, so the title shows the attempt, for example "
                    // Connecting to Kitchen (state)...".
                    result = " " + resources.getString(R.string.connectionTo) + " " + strControllerAlias + "...";
                }
                break;
        }
        return  result;
    }

    /**
     * Returns accent when the title contains any in-progress phrase, or equals exactly " " plus
     * the no-connection text. That is the form getConnectionTitle produces, so a title without the
     * leading space would not match.
     */
    public static int getConnectionTitleTextColor(String connectionTitle){
        Resources resources = AppCore.getContext().getResources();

        if(connectionTitle.contains(resources.getString(R.string.connectionTo))||
                connectionTitle.contains(resources.getString(R.string.scanning_wifi))||
                connectionTitle.contains(resources.getString(R.string.connection))||
                connectionTitle.contains(resources.getString(R.string.connection_wifi_transition_mode))||
                connectionTitle.equals(" " + resources.getString(R.string.no_connection))){
            return ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        } else
            return ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
    }

    /**
     * Creates each vector with no theme. The first seven icons are halved with
     * ViewHelper.scaleDrawable, and only when creation succeeded, so a null result is never passed
     * in.
     */
    private void initDrawables(){
        drWiFi = VectorDrawableCompat.create(AppCore.getContext().getResources(),R.drawable.wifi_with_internet, null);
            if(drWiFi!=null)
            drWiFi = ViewHelper.scaleDrawable(drWiFi,0.5f);
        drWiFiAccent = VectorDrawableCompat.create(AppCore.getContext().getResources(),R.drawable.wifi_without_internet, null);
            if(drWiFiAccent!=null)
                drWiFiAccent = ViewHelper.scaleDrawable(drWiFiAccent,0.5f);
        drWiFiOffAccent = VectorDrawableCompat.create(AppCore.getContext().getResources(),R.drawable.wifi_off, null);
            if(drWiFiOffAccent!=null)
                drWiFiOffAccent = ViewHelper.scaleDrawable(drWiFiOffAccent,0.5f);

        drInternet = VectorDrawableCompat.create(AppCore.getContext().getResources(),R.drawable.internet, null);
            if(drInternet!=null)
                drInternet = ViewHelper.scaleDrawable(drInternet,0.5f);
        drInternetAccent = VectorDrawableCompat.create(AppCore.getContext().getResources(),R.drawable.internet_connecting, null);
            if(drInternetAccent!=null)
                drInternetAccent = ViewHelper.scaleDrawable(drInternetAccent,0.5f);

        drWiFiLevelInDeviceAccent = VectorDrawableCompat.create(AppCore.getContext().getResources(),R.drawable.device_wireless_accent, null);
            if(drWiFiLevelInDeviceAccent!=null)
                drWiFiLevelInDeviceAccent = ViewHelper.scaleDrawable(drWiFiLevelInDeviceAccent,0.5f);
        drWiFiLevelInDeviceWhite = VectorDrawableCompat.create(AppCore.getContext().getResources(),R.drawable.device_wireless_white, null);
            if(drWiFiLevelInDeviceWhite!=null)
                drWiFiLevelInDeviceWhite = ViewHelper.scaleDrawable(drWiFiLevelInDeviceWhite,0.5f);

        // The two backgrounds are left unscaled, because getBgOfWifiLevelInDevice uses them as
        // view backgrounds rather than as icons.
        drButtonClickable = VectorDrawableCompat.create(AppCore.getContext().getResources(),R.drawable.button_clickable, null);
        drTransparent = VectorDrawableCompat.create(AppCore.getContext().getResources(),R.drawable.transparent, null);


    }
}

/*
 * Decides which entries of a controller's menu are hidden and which are disabled, returning sets
 * of the ACTION_CODE constants. The hidden set holds only the connect code. The disabled set is
 * built by running one private predicate per feature against the controller and adding that
 * feature's code when the predicate is false. The predicates read shared state at call time: the
 * current mode, controller activity and UDP capability from ControllersManager, firmware support
 * from FirmwareHelper, and visible Wi-Fi networks from ImWiFiManager.
 */
package com.mivolin.core_1msmartphone.model.controllers.menu;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;

import java.util.Collection;
import java.util.HashSet;

public class ControllerMenuHelper {

    private static final String TAG = "1m_c" + ControllerMenuHelper.class.getSimpleName();
    private static final String TAG_LOG = "c" + ControllerMenuHelper.class.getSimpleName() + " ";

    /**
     * Action codes that identify menu items; these are the values placed in the returned sets, and
     * their distinct values keep set membership unambiguous.
     */
    public static final int ACTION_CODE_SETTINGS = 0;
    public static final int ACTION_CODE_STATISTICS = 1;
    public static final int ACTION_CODE_INFO = 2;
    public static final int ACTION_CODE_SET_TIME = 3;
    public static final int ACTION_CODE_CONNECT = 4;
    public static final int ACTION_CODE_RESET = 5;
    public static final int ACTION_CODE_REACTIVATE = 6;
    public static final int ACTION_CODE_DELETE = 7;
    public static final int ACTION_CODE_SCENARIOS = 8;
    public static final int ACTION_CODE_TIMERS = 9;



    public static Collection<Integer> getCodesOfHiddenItemsOfControllerMenu(Controller controller) {

        Collection<Integer> codesOfHiddenItemsOfControllerMenu = new HashSet<>();

        codesOfHiddenItemsOfControllerMenu.add(ACTION_CODE_CONNECT);

        return codesOfHiddenItemsOfControllerMenu;
    }

    /**
     * Each feature is checked independently. For example, an inactive controller gets both RESET
     * and SET_TIME in the set, since both checks need the controller to be active.
     */
    public static Collection<Integer> getCodesOfDisabledItemsOfControllerMenu(Controller controller) {

        Collection<Integer> codesOfDisabledItemsOfControllerMenu = new HashSet<>();

        if (!needItemConnectOfControllerMenu(controller)) {

            codesOfDisabledItemsOfControllerMenu.add(ACTION_CODE_CONNECT);
        }

        if (!needItemScenariosOfControllerMenu(controller)) {

            codesOfDisabledItemsOfControllerMenu.add(ACTION_CODE_SCENARIOS);
        }

        if (!needItemStatisticsOfControllerMenu(controller)) {

            codesOfDisabledItemsOfControllerMenu.add(ACTION_CODE_STATISTICS);
        }

        if (!needItemTimersOfControllerMenu(controller)) {

            codesOfDisabledItemsOfControllerMenu.add(ACTION_CODE_TIMERS);
        }

        if (!needItemResetControllerMenu(controller)) {

            codesOfDisabledItemsOfControllerMenu.add(ACTION_CODE_RESET);
        }

        if (!canSendSetTimeCommandToController(controller)) {

            codesOfDisabledItemsOfControllerMenu.add(ACTION_CODE_SET_TIME);
        }

        codesOfDisabledItemsOfControllerMenu.add(ACTION_CODE_CONNECT);

        return codesOfDisabledItemsOfControllerMenu;
    }

    //----------------------------------------------------------------------------------------------

    private static boolean needItemConnectOfControllerMenu(Controller controller) {

        // Looks up the SSID of a currently visible network by the controller's MAC; connect is
        // wanted only when that SSID is non-empty and is not the SSID of a not-activated
        // controller.
        String ssid = ImWiFiManager.getInstance().getSsidByMacOfAvailableNetworks(controller.getMAC());

        if (!ssid.equals("") && !ControllersSsidHelper.isSsidOfNotActivatedController(ssid)) {

            return true;
        }

        return false;
    }

    private static boolean needItemResetControllerMenu(Controller controller) {

        // Reset is offered only while the manager reports the controller as active.
        boolean active = ControllersManager.getInstance().isControllerActive(controller.getIdentifier());

        return active;
    }

    private static boolean needItemTimersOfControllerMenu(Controller controller) {

        // All three conditions must hold: encrypted controlling mode, timer support in the
        // firmware, and the manager allowing multiple UDP tasks for this controller. The && stops
        // at the first false, so the later calls are skipped outside that mode.
        boolean withTimers = (ControllersManager.getInstance().getMode().getType() == ModeType.EncryptControlling) && FirmwareHelper.isFirmwareWithTimers(controller.getFirmwareVersion()) && ControllersManager.getInstance().canSendUdpMultipleTask(controller.getIdentifier());

        return withTimers;
    }

    private static boolean needItemScenariosOfControllerMenu(Controller controller) {

        // Same three-part rule as for timers, but with the scenario firmware check.
        boolean withScenarios = (ControllersManager.getInstance().getMode().getType() == ModeType.EncryptControlling) && FirmwareHelper.isFirmwareWithScenarios(controller.getFirmwareVersion()) && ControllersManager.getInstance().canSendUdpMultipleTask(controller.getIdentifier());

        return withScenarios;
    }

    private static boolean needItemStatisticsOfControllerMenu(Controller controller) {

        boolean can = canGetStatisticsOfController(controller);

        return can;
    }

    /**
     * Same three-part rule again, using the statistics firmware check.
     */
    private static boolean canGetStatisticsOfController(Controller controller) {

        boolean can = (ControllersManager.getInstance().getMode().getType() == ModeType.EncryptControlling) && FirmwareHelper.isFirmwareWithStatistics(controller.getFirmwareVersion()) && ControllersManager.getInstance().canSendUdpMultipleTask(controller.getIdentifier());

        return can;
    }

    private static boolean canSendSetTimeCommandToController(Controller controller) {

        // Needs both firmware support for the set-time command and an active controller; the
        // firmware is checked first.
        boolean canSendSetTime = (FirmwareHelper.isFirmwareWithCommandSetTime(controller.getFirmwareVersion())) && (ControllersManager.getInstance().isControllerActive(controller.getIdentifier()));

        return canSendSetTime;
    }
}

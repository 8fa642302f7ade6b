/*
 * Switches the main screen's toolbar between layouts for each application state.
 * decorToolbarByAppState takes the current AppState and hands the menu, toolbar, drawer layout and
 * navigation icon to one private setMode method. That method sets, in one pass, the visibility of
 * a fixed set of action items, where the remove item is placed, the voice icon and whether the
 * subToolBar is visible. Each mode either unlocks the drawer with the given icon or locks it
 * closed, through enableDrawer or disableDrawer. Individual control mode also starts a background
 * wait for the active controllers system before it decides whether to show the list action.
 * Exceptions inside the helpers are caught and written to MivoLinLogWriter rather than passed to
 * the caller.
 */
package com.mivolin.imcontrollers.gui.activities.helpers;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.alert.AlertManager;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

/**
 * Статические методы для декорации ToolBar и вделенных повторяющихся задач декорации SubToolBar.
 */

public class MainActivityToolBarHelper
{
    final static private String TAG = "1m_c" + "MainActivityToolBarHelper";
    /**
     * Prefix added to every log line this helper writes, so each entry names the helper and then
     * the method that failed.
     */
    final static private String TAG_LOG = "c" + "MainActivityToolBarHelper ";

    /**
     * Gives the support action bar the dark accent background. It resolves the drawable from the
     * application context's resources with no theme, and does nothing when the activity has no
     * support action bar.
     */
    static public void setActionBarBgAccent(MainActivity activity)
    {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null)
            actionBar.setBackgroundDrawable(ResourcesCompat.getDrawable(
                    AppCore.getContext().getResources(), R.drawable.toolbar_bg_accent_dark, null));
    }

    /**
     * Counterpart of setActionBarBgAccent that restores the primary background. It needs the same
     * resource lookup and null check, so the two can be called alternately in any order.
     */
    static public void setActionBarBgPrimary(MainActivity activity)
    {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null)
            actionBar.setBackgroundDrawable(ResourcesCompat.getDrawable(
                    AppCore.getContext().getResources(), R.drawable.toolbar_bg_primary, null));
    }

    /**
     * Entry point called with the activity's current state. drawerToggleIcon is passed through as
     * the navigation icon for every mode that unlocks the drawer. The menu must already contain
     * all the action items the mode methods look up. A null state makes the enum switch throw a
     * NullPointerException here, outside any catch.
     */
    static public void decorToolbarByAppState(final MainActivity activity, AppState state, final Menu menu, Toolbar toolbar, final Drawable drawerToggleIcon)
    {
        // The drawer layout is looked up on each call rather than cached, so it always belongs to
        // the activity passed in. If the lookup finds nothing, the null reaches enableDrawer or
        // disableDrawer, whose own catch logs the failure.
        final DrawerLayout drawerLayout = ((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        switch (state)
        {
            case NoSystems:
                setModeNoSystems(menu, toolbar, drawerLayout);
                break;

            case IndividualControlling:
                setModeIndividualControl(activity, menu, toolbar, drawerLayout, drawerToggleIcon);
                break;

            case GroupControlling:
                setModeGroupControl(menu, toolbar, drawerLayout, drawerToggleIcon);
                break;

            case ControllersList:
                setModeControllersList(menu, toolbar, drawerLayout, drawerToggleIcon);
                break;

            case ControllersListCheckingMode:
                setModeControllersListChecking(menu, toolbar, drawerLayout, drawerToggleIcon);
                break;

            case ControllersAdding:
                setModeControllersAdding(menu, toolbar, drawerLayout, drawerToggleIcon);
                break;

            case ControlGroupList:
                setModeGroupsList(menu, toolbar, drawerLayout, drawerToggleIcon);
                break;

            case ControlGroupListCheckingMode:
                setModeGroupsListChecking(menu, toolbar, drawerLayout, drawerToggleIcon);
                break;

            case VisualGroupsList:
                setModeVisualGroupsList(menu, toolbar, drawerLayout, drawerToggleIcon);
                break;

            case VisualGroupSettings:
                setModeVisualGroupsSettings(menu, toolbar, drawerLayout, drawerToggleIcon);
                break;

            // States not listed above leave the toolbar, menu and drawer exactly as the previous
            // mode left them.
            default:
                break;
        }
    }

    /**
     * No controllers system exists, so there is nothing to navigate to. The drawer is locked
     * closed and loses its icon, and every action item is hidden except the alerts item, which is
     * shown only when alerts are pending.
     */
    static private void setModeNoSystems(final Menu menu, Toolbar toolbar, final DrawerLayout drawerLayout)
    {
        try
        {
            // заблокировать и скрыть кнопку открытия меню
            MainActivityToolBarHelper.disableDrawer(toolbar, drawerLayout);

            // скрыть все нстройки в меню
            menu.findItem(R.id.action_list).setVisible(false);
            menu.findItem(R.id.action_group_control).setVisible(false);
            menu.findItem(R.id.action_individual_control).setVisible(false);
            menu.findItem(R.id.action_check_all).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(false);
            // Remove is hidden here, but its placement is reset to IF_ROOM anyway. The controllers
            // list modes move it to the overflow with NEVER, and each later mode has to restore
            // the placement itself.
            menu.findItem(R.id.action_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.action_update_firmware).setVisible(false);
            menu.findItem(R.id.action_set_time).setVisible(false);
            menu.findItem(R.id.action_copy).setVisible(false);
            menu.findItem(R.id.action_upload).setVisible(false);

            // The alerts item follows the alert list size at the moment of decoration. With 0
            // alerts it is hidden, and with 1 or more it is shown until the toolbar is decorated
            // again.
            menu.findItem(R.id.action_read_alert).setVisible((AlertManager.getInstance().getAlerts().size() > 0));
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.action_voice).setVisible(false);
            menu.findItem(R.id.action_reboot).setVisible(false);

            // скрыть subToolbar
            toolbar.findViewById(R.id.sp_toolbar).setVisibility(View.INVISIBLE);

            // The return and the one in the catch end the method the same way, so any exception
            // simply stops the remaining item updates after it has been logged.
            return;
        }
        catch (Exception e)
        {
            // Every setMode method runs all its steps in one try. A failure such as findItem
            // returning null for a missing id therefore skips all later steps and leaves the menu
            // partly switched.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setModeNoSystems() Exception = " + e);
            return;
        }
    }

    /**
     * Mode for controlling a single controller. It shows the group control switch, voice and the
     * subToolBar, and hides the rest. It leaves action_list untouched here because that item
     * depends on whether the active system has controllers, which is settled asynchronously below.
     */
    static private void setModeIndividualControl(final MainActivity activity, final Menu menu, Toolbar toolbar, final DrawerLayout drawerLayout, Drawable drawableIcon)
    {
        try
        {
            // настроить и разблокировать кнопку открытия меню
            MainActivityToolBarHelper.enableDrawer(toolbar, drawerLayout, drawableIcon);

            // скрыть все настройки в меню, показать свои
            menu.findItem(R.id.action_individual_control).setVisible(false);
            menu.findItem(R.id.action_check_all).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(false);
            menu.findItem(R.id.action_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.action_update_firmware).setVisible(false);
            menu.findItem(R.id.action_set_time).setVisible(false);
            menu.findItem(R.id.action_copy).setVisible(false);
            menu.findItem(R.id.action_upload).setVisible(false);

            menu.findItem(R.id.action_read_alert).setVisible((AlertManager.getInstance().getAlerts().size() > 0));
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.action_voice).setVisible(true);
            // The voice icon reflects the listener at this moment: the animated microphone while
            // it is listening or suspended, otherwise the static microphone_off vector. Every mode
            // that shows voice repeats this choice.
            menu.findItem(R.id.action_voice).setIcon(VoiceCommandsListener.getInstance().isListeningOrSuspended() ? getActiveIconForMicrophoneAtActionBar() : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.microphone_off, null));
            menu.findItem(R.id.action_reboot).setVisible(false);

            // In individual mode the group control action is the way to switch modes, and
            // individual_control was hidden above. The group control mode mirrors this pair.
            menu.findItem(R.id.action_group_control).setVisible(true);

            // показать subToolBar
            toolbar.findViewById(R.id.sp_toolbar).setVisibility(View.VISIBLE);

            // дождаться активной системы (не дольше 2 с) и показать список, если в ней есть регуляторы
            final MainActivity main_activity = activity;

            // The wait can sleep for up to two seconds, so it runs on a separate DaemonThread and
            // the caller returns at once. Only the final menu change goes back through the
            // activity.
            new DaemonThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getActiveSystem();

                    // The deadline is fixed once before the loop. If the active system appears
                    // after about 35 ms, the loop polls roughly four times, 10 ms apart. If it
                    // never appears, the loop ends after 2000 ms with system still null.
                    long end_wait = System.currentTimeMillis()+2000;
                    long cur_time = System.currentTimeMillis();
                    while ((system == null) && (end_wait > cur_time))
                    {
                        try
                        {
                            // A 10 ms pause between polls keeps the loop from spinning while it
                            // waits for getActiveSystem to return a system.
                            Thread.sleep(10);
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt is only printed. The loop goes on to re-read the time
                            // and the system, so it still ends at the deadline or when a system is
                            // found.
                            e.printStackTrace();
                        }
                        cur_time = System.currentTimeMillis();
                        system = ControllersSystemsManager.getInstance().getActiveSystem();
                    }

                    // The loop variable is reassigned, so an effectively final copy is needed for
                    // the inner Runnable to capture it.
                    final ControllersSystem_v2 final_system = system;
                    // The menu change is handed to the activity through postOnUiThread, so the
                    // menu item is touched there and not on the polling thread.
                    main_activity.postOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // The list action is shown only when a system was found in time
                                // and it has at least one controller. A timeout (null system) or
                                // an empty controller list both hide it. The && short-circuit
                                // keeps getControllersOfSystem from ever receiving null.
                                boolean controllers_exist = (final_system != null)
                                        && (ControllersManager.getInstance().getControllersOfSystem(final_system).size() > 0);

                                menu.findItem(R.id.action_list).setVisible(controllers_exist);
                            }
                            catch (Exception e)
                            {
                                // This catch belongs to the posted Runnable. An exception there
                                // happens after setModeIndividualControl has returned, so the
                                // outer catch cannot see it.
                                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setModeIndividualControl() Exception = " + e);
                            }
                        }
                    });
                }
            }).start();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setModeIndividualControl() Exception = " + e);
            return;
        }
    }

    /**
     * Group control mode: the list and individual control actions are shown so the user can leave
     * the mode, group control itself is hidden, and the subToolBar is hidden, unlike in individual
     * mode.
     */
    static private void setModeGroupControl(final Menu menu, Toolbar toolbar, final DrawerLayout drawerLayout, Drawable drawableIcon)
    {
        try
        {
            // настроить и разблокировать кнопку открытия меню
            MainActivityToolBarHelper.enableDrawer(toolbar, drawerLayout, drawableIcon);

            // скрыть все настройки в меню, показать свои
            menu.findItem(R.id.action_list).setVisible(true);
            menu.findItem(R.id.action_group_control).setVisible(false);
            menu.findItem(R.id.action_individual_control).setVisible(true);
            menu.findItem(R.id.action_check_all).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(false);
            menu.findItem(R.id.action_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.action_update_firmware).setVisible(false);
            menu.findItem(R.id.action_set_time).setVisible(false);
            menu.findItem(R.id.action_copy).setVisible(false);
            menu.findItem(R.id.action_upload).setVisible(false);

            menu.findItem(R.id.action_read_alert).setVisible((AlertManager.getInstance().getAlerts().size() > 0));
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.action_voice).setVisible(true);
            menu.findItem(R.id.action_reboot).setVisible(false);

            menu.findItem(R.id.action_voice).setIcon(VoiceCommandsListener.getInstance().isListeningOrSuspended() ? getActiveIconForMicrophoneAtActionBar() : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.microphone_off, null));

            // скрыть subToolBar
            toolbar.findViewById(R.id.sp_toolbar).setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setModeGroupControl() Exception = " + e);
            return;
        }
    }

    /**
     * Plain controllers list. Bulk actions are offered (check all, remove, firmware update, set
     * time, reboot), group control is available, and the subToolBar stays visible.
     */
    static private void setModeControllersList(final Menu menu, Toolbar toolbar, final DrawerLayout drawerLayout, Drawable drawableIcon)
    {
        try
        {
            // настроить и разблокировать кнопку открытия меню
            MainActivityToolBarHelper.enableDrawer(toolbar, drawerLayout, drawableIcon);

            // скрыть все настройки в меню, показать свои
            menu.findItem(R.id.action_list).setVisible(false);
            menu.findItem(R.id.action_group_control).setVisible(true);
            menu.findItem(R.id.action_individual_control).setVisible(false);
            menu.findItem(R.id.action_check_all).setVisible(true);
            menu.findItem(R.id.action_remove).setVisible(true);
            // In both controllers list modes, remove goes to the overflow menu with NEVER. Every
            // other mode puts it back to IF_ROOM.
            menu.findItem(R.id.action_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.action_update_firmware).setVisible(true);
            menu.findItem(R.id.action_set_time).setVisible(true);
            menu.findItem(R.id.action_copy).setVisible(false);
            menu.findItem(R.id.action_upload).setVisible(false);

            menu.findItem(R.id.action_read_alert).setVisible((AlertManager.getInstance().getAlerts().size() > 0));
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.action_voice).setVisible(true);
            menu.findItem(R.id.action_reboot).setVisible(true);

            menu.findItem(R.id.action_voice).setIcon(VoiceCommandsListener.getInstance().isListeningOrSuspended() ? getActiveIconForMicrophoneAtActionBar() : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.microphone_off, null));

            // показать subToolBar
            toolbar.findViewById(R.id.sp_toolbar).setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setModeControllersList() Exception = " + e);
            return;
        }
    }

    /**
     * Checking mode on the controllers list keeps the same bulk actions as the plain list, but
     * both control switches are hidden, so leaving the mode has to happen another way.
     */
    static private void setModeControllersListChecking(final Menu menu, Toolbar toolbar, final DrawerLayout drawerLayout, Drawable drawableIcon)
    {
        try
        {
            // настроить и разблокировать кнопку открытия меню
            MainActivityToolBarHelper.enableDrawer(toolbar, drawerLayout, drawableIcon);

            // скрыть все настройки в меню, показать свои
            menu.findItem(R.id.action_list).setVisible(false);
            menu.findItem(R.id.action_group_control).setVisible(false);
            menu.findItem(R.id.action_individual_control).setVisible(false);
            menu.findItem(R.id.action_check_all).setVisible(true);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.action_update_firmware).setVisible(true);
            menu.findItem(R.id.action_set_time).setVisible(true);
            menu.findItem(R.id.action_copy).setVisible(false);
            menu.findItem(R.id.action_upload).setVisible(false);

            // Unlike the plain list, checking mode hides the alerts item even when alerts are
            // pending.
            menu.findItem(R.id.action_read_alert).setVisible(false);
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.action_voice).setVisible(true);
            menu.findItem(R.id.action_reboot).setVisible(true);

            menu.findItem(R.id.action_voice).setIcon(VoiceCommandsListener.getInstance().isListeningOrSuspended() ? getActiveIconForMicrophoneAtActionBar() : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.microphone_off, null));

            // показать subToolBar
            toolbar.findViewById(R.id.sp_toolbar).setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setModeControllersListChecking() Exception = " + e);
            return;
        }
    }

    /**
     * Adding controllers: the drawer stays usable, but only the refresh action is shown. Voice,
     * alerts and the subToolBar are all hidden.
     */
    static private void setModeControllersAdding(final Menu menu, Toolbar toolbar, final DrawerLayout drawerLayout, Drawable drawableIcon)
    {
        try
        {
            // настроить и разблокировать кнопку открытия меню
            MainActivityToolBarHelper.enableDrawer(toolbar, drawerLayout, drawableIcon);

            // скрыть все настройки в меню, показать свои
            menu.findItem(R.id.action_list).setVisible(false);
            menu.findItem(R.id.action_group_control).setVisible(false);
            menu.findItem(R.id.action_individual_control).setVisible(false);
            menu.findItem(R.id.action_check_all).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(false);
            menu.findItem(R.id.action_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.action_update_firmware).setVisible(false);
            menu.findItem(R.id.action_set_time).setVisible(false);
            menu.findItem(R.id.action_copy).setVisible(false);
            menu.findItem(R.id.action_upload).setVisible(false);

            menu.findItem(R.id.action_read_alert).setVisible(false);
            // Refresh is visible only in this mode. Every other mode sets it to false.
            menu.findItem(R.id.action_refresh).setVisible(true);
            menu.findItem(R.id.action_voice).setVisible(false);
            menu.findItem(R.id.action_reboot).setVisible(false);

            // скрыть subToolBar
            toolbar.findViewById(R.id.sp_toolbar).setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setModeControllersAdding() Exception = " + e);
            return;
        }
    }

    /**
     * Control groups list: check all and remove are shown with IF_ROOM placement, individual
     * control is offered as the way back, and the firmware and time actions used for controllers
     * stay hidden.
     */
    static private void setModeGroupsList(final Menu menu, Toolbar toolbar, final DrawerLayout drawerLayout, Drawable drawableIcon)
    {
        try
        {
            // настроить и разблокировать кнопку открытия меню
            MainActivityToolBarHelper.enableDrawer(toolbar, drawerLayout, drawableIcon);

            // скрыть все настройки в меню, показать свои
            menu.findItem(R.id.action_list).setVisible(false);
            menu.findItem(R.id.action_group_control).setVisible(false);
            menu.findItem(R.id.action_individual_control).setVisible(true);
            menu.findItem(R.id.action_check_all).setVisible(true);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.action_update_firmware).setVisible(false);
            menu.findItem(R.id.action_set_time).setVisible(false);
            menu.findItem(R.id.action_copy).setVisible(false);
            menu.findItem(R.id.action_upload).setVisible(false);

            menu.findItem(R.id.action_read_alert).setVisible(false);
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.action_voice).setVisible(true);
            menu.findItem(R.id.action_reboot).setVisible(false);

            menu.findItem(R.id.action_voice).setIcon(VoiceCommandsListener.getInstance().isListeningOrSuspended() ? getActiveIconForMicrophoneAtActionBar() : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.microphone_off, null));

            // скрыть subToolBar
            toolbar.findViewById(R.id.sp_toolbar).setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setModeGroupsList() Exception = " + e);
            return;
        }
    }

    /**
     * Checking mode on the groups list hides individual control as well, which leaves check all,
     * remove and voice as the visible actions.
     */
    static private void setModeGroupsListChecking(final Menu menu, Toolbar toolbar, final DrawerLayout drawerLayout, Drawable drawableIcon)
    {
        try
        {
            // настроить и разблокировать кнопку открытия меню
            MainActivityToolBarHelper.enableDrawer(toolbar, drawerLayout, drawableIcon);

            // скрыть все настройки в меню, показать свои
            menu.findItem(R.id.action_list).setVisible(false);
            menu.findItem(R.id.action_group_control).setVisible(false);
            menu.findItem(R.id.action_individual_control).setVisible(false);
            menu.findItem(R.id.action_check_all).setVisible(true);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.action_update_firmware).setVisible(false);
            menu.findItem(R.id.action_set_time).setVisible(false);
            menu.findItem(R.id.action_copy).setVisible(false);
            menu.findItem(R.id.action_copy).setVisible(false);
            menu.findItem(R.id.action_upload).setVisible(false);

            menu.findItem(R.id.action_read_alert).setVisible(false);
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.action_voice).setVisible(true);
            menu.findItem(R.id.action_reboot).setVisible(false);

            menu.findItem(R.id.action_voice).setIcon(VoiceCommandsListener.getInstance().isListeningOrSuspended() ? getActiveIconForMicrophoneAtActionBar() : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.microphone_off, null));

            // скрыть subToolBar
            toolbar.findViewById(R.id.sp_toolbar).setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setModeGroupsListChecking() Exception = " + e);
            return;
        }
    }

    /**
     * Visual groups list. It sets the same visibility and placement as the groups checking mode,
     * including a hidden subToolBar.
     */
    static private void setModeVisualGroupsList(final Menu menu, Toolbar toolbar, final DrawerLayout drawerLayout, Drawable drawableIcon)
    {
        try
        {
            // настроить и разблокировать кнопку открытия меню
            MainActivityToolBarHelper.enableDrawer(toolbar, drawerLayout, drawableIcon);

            // скрыть все настройки в меню, показать свои
            menu.findItem(R.id.action_list).setVisible(false);
            menu.findItem(R.id.action_group_control).setVisible(false);
            menu.findItem(R.id.action_individual_control).setVisible(false);
            menu.findItem(R.id.action_check_all).setVisible(true);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.action_update_firmware).setVisible(false);
            menu.findItem(R.id.action_set_time).setVisible(false);
            menu.findItem(R.id.action_copy).setVisible(false);
            menu.findItem(R.id.action_upload).setVisible(false);

            menu.findItem(R.id.action_read_alert).setVisible(false);
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.action_voice).setVisible(true);
            menu.findItem(R.id.action_reboot).setVisible(false);

            menu.findItem(R.id.action_voice).setIcon(VoiceCommandsListener.getInstance().isListeningOrSuspended() ? getActiveIconForMicrophoneAtActionBar() : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.microphone_off, null));

            // скрыть subToolBar
            toolbar.findViewById(R.id.sp_toolbar).setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setModeVisualGroupsList() Exception = " + e);
            return;
        }
    }

    /**
     * Visual group settings uses the same menu layout as the visual groups list. Only the name
     * written to the log on failure differs.
     */
    static private void setModeVisualGroupsSettings(final Menu menu, Toolbar toolbar, final DrawerLayout drawerLayout, Drawable drawableIcon)
    {
        try
        {
            // настроить и разблокировать кнопку открытия меню
            MainActivityToolBarHelper.enableDrawer(toolbar, drawerLayout, drawableIcon);

            // скрыть все настройки в меню, показать свои
            menu.findItem(R.id.action_list).setVisible(false);
            menu.findItem(R.id.action_group_control).setVisible(false);
            menu.findItem(R.id.action_individual_control).setVisible(false);
            menu.findItem(R.id.action_check_all).setVisible(true);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.action_update_firmware).setVisible(false);
            menu.findItem(R.id.action_set_time).setVisible(false);
            menu.findItem(R.id.action_copy).setVisible(false);
            menu.findItem(R.id.action_upload).setVisible(false);

            menu.findItem(R.id.action_read_alert).setVisible(false);
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.action_voice).setVisible(true);
            menu.findItem(R.id.action_reboot).setVisible(false);

            menu.findItem(R.id.action_voice).setIcon(VoiceCommandsListener.getInstance().isListeningOrSuspended() ? getActiveIconForMicrophoneAtActionBar() : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.microphone_off, null));

            // скрыть subToolBar
            toolbar.findViewById(R.id.sp_toolbar).setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setModeVisualGroupsSettings() Exception = " + e);
            return;
        }
    }

    /**
     * Shows the given icon as the toolbar navigation button and unlocks the drawer so it can be
     * swiped or opened again after disableDrawer. Its own catch means a failure here is logged
     * while the caller's menu updates still run.
     */
    static private void enableDrawer(Toolbar toolbar, DrawerLayout drawerLayout, Drawable icon_drawable)
    {
        try
        {
            toolbar.setNavigationIcon(icon_drawable);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "enableDrawer() Exception = " + e);
        }
    }

    /**
     * Removes the navigation icon and locks the drawer closed, so it can neither be opened by a
     * swipe nor left open. enableDrawer undoes both steps.
     */
    static private void disableDrawer(Toolbar toolbar, DrawerLayout drawerLayout)
    {
        try
        {
            toolbar.setNavigationIcon(null);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disableDrawer() Exception = " + e);
        }
    }

    /**
     * Public hook for switching the voice item to the animated microphone once listening starts,
     * without decorating the whole toolbar again. If no icon could be created, the current icon is
     * kept.
     */
    static public void setActiveIconForMicrophoneAtActionBar(Menu menu)
    {
        try
        {
            Drawable icon = getActiveIconForMicrophoneAtActionBar();
            if (icon != null)
                menu.findItem(R.id.action_voice).setIcon(icon);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setActiveIconForMicrophoneAtActionBar() Exception = " + e);
        }
    }

    /**
     * Builds a fresh animated microphone drawable on each call and starts its animation before
     * returning it. If creation throws, it falls back to the static accent microphone, so callers
     * get either an animating icon or a still one.
     */
    private static Drawable getActiveIconForMicrophoneAtActionBar()
    {
        try
        {
            // AnimatedVectorDrawableCompat.create returns null when the resource cannot be loaded.
            // The null check skips start in that case, and null is returned.
            Drawable icon = AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.microphone_animated);
            if (icon != null)
                ((AnimatedVectorDrawableCompat)icon).start();
            return icon;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getActiveIconForMicrophoneAtActionBar() Exception = " + e);
            // Fallback used only when an exception is thrown. It resolves the still accent
            // microphone with no theme, the same way the other vector icons here are resolved.
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.microphone_accent, null);
        }
    }
}

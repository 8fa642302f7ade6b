/*
 * Builds and shows the app's dialogs from static methods, and holds no state of its own apart from
 * two log tag constants. Confirmation and notice dialogs use the framework AlertDialog builder
 * with the current theme and a title view from ViewHelper. They recolour their buttons in an
 * OnShowListener, because the buttons exist only once the dialog is shown. Simpler notices use the
 * androidx AlertDialog with a title inflated here and no button styling. Other methods only
 * construct dedicated dialog classes and either show them or hand them back to the caller. The
 * controller menu and the channel test dialog are assembled from inflated rows whose click
 * listeners send the chosen action to AppCore.getModel().
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.add_controller.ControllersAddingType;
import com.mivolin.core_1msmartphone.control.add_controller.ISelectControllersAddingTypeCallback;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.reactivate_controller.ControllerReactivater;
import com.mivolin.core_1msmartphone.control.reactivate_controller.IReactivaterControllerView;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogConnectionTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogControllerTimersCallback;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupCommand;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.update_info.FirmwareUpdateInfo;
import com.mivolin.core_1msmartphone.model.controllers.menu.ControllerMenuHelper;
import com.mivolin.core_1msmartphone.model.controllers.menu.ControllerMenuItemData;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimer;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.partners.Partner;
import com.mivolin.core_1msmartphone.model.partners.PartnerContacts;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.controllers.menu.ControllerMenuUiHelper;
import com.mivolin.imcontrollers.gui.notifications.INotificationsActivityPresenter;
import com.mivolin.imcontrollers.gui.statistics.DialogControllersStatistics;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Only static methods and constants live here, so every call builds a new dialog and nothing is
 * kept between calls. No method keeps a reference to a dialog after it returns; any dialog the
 * caller needs to dismiss later is returned to it.
 */
public class DialogFactory {

    private static final String TAG = "1m_cDialogFactory";
    /** Тэг для добавления в лог */
    private final static String TAG_LOG = "cDialogFactory ";


    /**
     * Asks the user to confirm that all scenarios of one controller should be cleared. The whole
     * build-and-show sequence sits in a try block. Any exception is logged and swallowed, so the
     * caller gets no result and no error. The button listeners run later, on a click, so
     * exceptions thrown inside them are not caught by this try.
     */
    public static void showDialogConfirmClearScenariosOfController(final Activity activity, final ControllerIdentifier controllerIdentifier) {

        try {

            // The controller is looked up only to put its alias into the message. The clearing
            // itself later uses the identifier, not this object.
            final Controller c = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
            // If the identifier matches no controller, no dialog appears and only a log line
            // records why.
            if (c == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogConfirmClearScenariosOfController() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
            String title = activity.getResources().getString(R.string.clear_scenarios_of_controller_dialog_title);
            builder.setCustomTitle(ViewHelper.createDialogTitle(activity, title));
            // The alias is passed as a format argument, so the string resource must hold a
            // placeholder for it.
            String message = activity.getResources().getString(R.string.clear_scenarios_of_controller_dialog_text, c.getAlias());
            builder.setMessage(message);

            String textOk = activity.getResources().getString(R.string.clear_scenarios_of_controller_dialog_positive_but_text);
            builder.setPositiveButton(textOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Each button gives haptic feedback first, then does its work, then closes the
                    // dialog.
                    VibrateHelper.vibrateIfNecessary();

                    // Clearing runs only on this click, never while the dialog is being built.
                    ControlScenarios.getInstance().clearScenariosOfController(controllerIdentifier);

                    dialog.dismiss();
                }
            });

            // The cancel label resource is shared with the statistics dialog below.
            String textCancel = activity.getResources().getString(R.string.clear_data_dialog_negative_but_text);
            builder.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    VibrateHelper.vibrateIfNecessary();

                    dialog.dismiss();
                }
            });

            // A cancelable dialog can be closed with the back key, which runs neither button
            // listener, so nothing is cleared.
            builder.setCancelable(true);

            // The dialog is created rather than shown by the builder, so the show listener can be
            // attached before the first show.
            final AlertDialog d = builder.create();
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Button styling must wait for onShow because AlertDialog creates its button
                    // views only when the dialog is first shown. The application context from
                    // AppCore is passed here, not the activity.
                    ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), d);
                }
            });
            // show() needs a live activity window, so an activity that is finishing can make this
            // throw; the catch below logs such a failure.
            d.show();
        }
        catch (Exception e) {
            // The exception's string form goes into the app log; the method then returns normally.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogConfirmClearScenariosOfController() Exception = " + e);
        }
    }


    /**
     * Same flow as the scenarios dialog, but confirming clears the controller's statistics through
     * ControllersManager.
     */
    public static void showDialogConfirmClearStatisticsOfController(final Activity activity, final ControllerIdentifier controllerIdentifier) {

        try {

            // Lookup is needed only for the alias in the message; if it fails, the method logs and
            // shows nothing.
            final Controller c = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
            if (c == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogConfirmClearStatisticsOfController() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
            String title = activity.getResources().getString(R.string.clear_statistics_of_controller_dialog_title);
            builder.setCustomTitle(ViewHelper.createDialogTitle(activity, title));
            String message = activity.getResources().getString(R.string.clear_statistics_of_controller_dialog_text, c.getAlias());
            builder.setMessage(message);

            String textOk = activity.getResources().getString(R.string.clear_statistics_of_controller_dialog_positive_but_text);
            builder.setPositiveButton(textOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    VibrateHelper.vibrateIfNecessary();

                    // Clearing is keyed by the captured identifier, as in the scenarios dialog.
                    ControllersManager.getInstance().clearStatisticsController(controllerIdentifier);

                    dialog.dismiss();
                }
            });

            String textCancel = activity.getResources().getString(R.string.clear_data_dialog_negative_but_text);
            builder.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    VibrateHelper.vibrateIfNecessary();

                    dialog.dismiss();
                }
            });

            builder.setCancelable(true);

            final AlertDialog d = builder.create();
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), d);
                }
            });
            d.show();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogConfirmClearStatisticsOfController() Exception = " + e);
        }
    }


    /**
     * Asks the user to confirm reactivating a controller. Unlike the clearing dialogs, no
     * controller lookup happens, so an unknown identifier still gets a dialog. The check is left
     * to the reactivation code.
     */
    public static void showDialogConfirmReactivateController(final Activity activity, final ControllerIdentifier controllerIdentifier, final IReactivaterControllerView view) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
            String title = activity.getResources().getString(R.string.dialog_reactivate_controller_title);
            builder.setCustomTitle(ViewHelper.createDialogTitle(activity, title));
            String message = activity.getResources().getString(R.string.dialog_reactivate_controller_text);
            builder.setMessage(message);

            String textReactivate = activity.getResources().getString(R.string.but_reactivate);
            builder.setPositiveButton(textReactivate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    VibrateHelper.vibrateIfNecessary();

                    // The caller's view and the identifier go straight to the
                    // ControllerReactivater singleton. Nothing else is done here after
                    // reactivation starts.
                    ControllerReactivater.getInstance().start(view, controllerIdentifier);

                    dialog.dismiss();
                }
            });

            String textCancel = activity.getResources().getString(R.string.but_cancel);
            builder.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    VibrateHelper.vibrateIfNecessary();

                    dialog.dismiss();
                }
            });

            builder.setCancelable(true);

            final AlertDialog d = builder.create();
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), d);
                }
            });
            d.show();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogConfirmReactivateController() Exception " + e);
        }
    }


    /**
     * Asks the user to confirm deleting a controller. No lookup is done, so the dialog shows for
     * any identifier.
     */
    public static void showDialogConfirmDeleteController(final Activity activity, final ControllerIdentifier controllerIdentifier) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
            String title = activity.getResources().getString(R.string.dialog_delete_controller_title);
            builder.setCustomTitle(ViewHelper.createDialogTitle(activity, title));
            String message = activity.getResources().getString(R.string.dialog_delete_controller_text);
            builder.setMessage(message);

            String textDelete = activity.getResources().getString(R.string.but_remove);
            builder.setPositiveButton(textDelete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VibrateHelper.vibrateIfNecessary();

                    // The model command takes a collection, so the single identifier is wrapped in
                    // Collections.singleton, an immutable one-element set.
                    AppCore.getModel().onCommandRemoveControllersFromUser(Collections.singleton(controllerIdentifier));

                    dialog.dismiss();
                }
            });

            String textCancel = activity.getResources().getString(R.string.but_cancel);
            builder.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    VibrateHelper.vibrateIfNecessary();

                    dialog.dismiss();
                }
            });

            builder.setCancelable(true);

            final AlertDialog d = builder.create();
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), d);
                }
            });
            d.show();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogConfirmDeleteController() Exception " + e);
        }
    }


    /**
     * Plain notice with one acknowledge button. It reuses the reactivation title with a success
     * message and triggers no action when pressed.
     */
    public static void showDialogUploadScenariosToReactivatedController(final Activity activity) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
            String title = activity.getResources().getString(R.string.dialog_reactivate_controller_title);
            builder.setCustomTitle(ViewHelper.createDialogTitle(activity, title));
            String message = activity.getResources().getString(R.string.dialog_reactivation_success_text);
            builder.setMessage(message);

            String textUnderstand = activity.getResources().getString(R.string.but_understand);
            builder.setPositiveButton(textUnderstand, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    VibrateHelper.vibrateIfNecessary();

                    dialog.dismiss();
                }
            });

            builder.setCancelable(true);

            final AlertDialog d = builder.create();
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), d);
                }
            });
            d.show();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogUploadScenariosToReactivatedController() Exception = " + e);
        }
    }


    /**
     * Asks the user to confirm removing notifications. The decision goes back through the
     * presenter passed in, not to a singleton.
     */
    public static void showDialogConfirmRemoveNotifications(final Activity activity, final INotificationsActivityPresenter listener) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
            String title = activity.getResources().getString(R.string.dialog_confirm_remove_notification_title);
            builder.setCustomTitle(ViewHelper.createDialogTitle(activity, title));
            String message = activity.getResources().getString(R.string.dialog_confirm_remove_notification_text);
            builder.setMessage(message);

            String textOk = activity.getResources().getString(R.string.but_remove);
            builder.setPositiveButton(textOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    VibrateHelper.vibrateIfNecessary();

                    // The presenter is called only on this click, so a null listener would fail
                    // when the button is pressed, not while the dialog is built.
                    listener.onConfirmRemoveNotifications();

                    dialog.dismiss();
                }
            });

            String textCancel = activity.getResources().getString(R.string.but_cancel);
            builder.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    VibrateHelper.vibrateIfNecessary();

                    dialog.dismiss();
                }
            });

            builder.setCancelable(true);

            final AlertDialog d = builder.create();
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), d);
                }
            });
            d.show();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogConfirmReactivateController() Exception " + e);
        }
    }


    /**
     * Only constructs the statistics dialog; the caller decides when to show it.
     */
    public static DialogControllersStatistics createDialogControllerStatistics(MainActivity mainActivity) {
        return new DialogControllersStatistics(mainActivity);
    }


    /**
     * Returns the dialog without showing it.
     */
    public static DialogControllerInfo createDialogShowInfoOfController(Activity activity, ControllerIdentifier identifier) {
        return new DialogControllerInfo(activity, identifier);
    }


    /**
     * Shows the dialog at once and keeps no reference, so the caller cannot dismiss it from
     * outside.
     */
    public static void createAndShowDialogShowScenariosInfoOfController(MainActivity activity, ControllerIdentifier identifier) {

        DialogControllerScenariosInfo dialog = new DialogControllerScenariosInfo(activity, identifier);
        dialog.show();
    }


    /**
     * Same pattern as the scenarios info dialog: created, shown and not returned.
     */
    public static void createAndShowDialogShowStatisticsInfoOfController(MainActivity activity, ControllerIdentifier identifier) {

        DialogControllerStatisticsInfo dialog = new DialogControllerStatisticsInfo(activity, identifier);
        dialog.show();
    }


    /**
     * The maps and sets go to the dialog constructor unchanged; this method makes no copies.
     */
    public static DialogSelectControllersForFilter createDialogBuilderSelectControllersForFilter(Activity activity, LinkedHashMap<String, String> filters, String currentFilterType, LinkedHashSet<Controller> controllers, LinkedHashSet<ControllerIdentifier> currentSelectedControllers, INotificationsActivityPresenter presenter) {
        return new DialogSelectControllersForFilter(activity, filters, currentFilterType, controllers, currentSelectedControllers, presenter);
    }


    /**
     * Shows a controller's action menu and returns it, so the caller can dismiss it later. Item
     * clicks in the menu do not close it themselves. Title and content are built first, and the
     * builder gets no positive or negative buttons, so the dialog closes by cancelling or through
     * the returned reference.
     */
    public static Dialog showDialogMenuOfController(Activity activity, final ControllerIdentifier identifier, Collection<Integer> hiddenCodes, Collection<Integer> disabledCodes, final String controllerAlias, final boolean onControllersListToUser, IControllerTimersView controllerTimersView) {

        // The title comes from the private createDialogTitle below, which fills the dialog_title
        // layout with the alias.
        View title = createDialogTitle(controllerAlias, activity.getLayoutInflater());
        View content = createViewForDialogMenuOfController(activity, identifier, hiddenCodes, disabledCodes, onControllersListToUser, controllerTimersView);

        final AlertDialog d = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(title)
                .setView(content)
                .create();
        // Same onShow styling step as the confirmation dialogs, even though no buttons were set on
        // this builder.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), d);
            }
        });
        d.show();

        return d;
    }

    private static View createViewForDialogMenuOfController(Activity activity, ControllerIdentifier identifier, Collection<Integer> hiddenCodes, Collection<Integer> disabledCodes, boolean onControllersListToUser, IControllerTimersView controllerTimersView) {

        // Inflated without a parent, so the root's layout_ attributes in the XML are ignored until
        // setView places the view in the dialog.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_controller_menu, null, false);

        // информация о владельце контроллера
        ViewGroup partnerInfoContainer = (ViewGroup) view.findViewById(R.id.ll_controller_menu_container);
        // Partner details come first; if the controller is unknown, that block is hidden but the
        // menu items below are still built.
        initPartnerInfoOfControllerInfo(partnerInfoContainer, identifier);

        // кнопки пунктов меню
        ViewGroup itemsContainer = (ViewGroup) view.findViewById(R.id.ll_controller_menu_items_container);
        // Menu rows are added in the order ControllerMenuUiHelper returns them.
        addItemsOfControllerMenu(activity, itemsContainer, identifier, hiddenCodes, disabledCodes, onControllersListToUser, controllerTimersView);


        return view;
    }

    /**
     * Fills the partner header (logo, title and web link) from the partner recorded on the
     * controller.
     */
    private static void initPartnerInfoOfControllerInfo(ViewGroup container, ControllerIdentifier identifier) {

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initPartnerInfoOfControllerInfo() RETURN, controller == NULL");
            // GONE rather than INVISIBLE, so the hidden header takes no space and the menu items
            // move up.
            container.findViewById(R.id.controller_menu_partner_container).setVisibility(View.GONE);
            return;
        }

        // The partner is looked up by the id stored on the controller, and the same object feeds
        // all three helpers.
        Partner partner = Partner.getPartnerById(controller.getPartnerId());
        initPartnerIconOfControllerInfo(container, partner);
        initPartnerTitleOfControllerInfo(container, partner);
        initPartnerWebOfControllerInfo(container, partner);
    }

    private static void initPartnerIconOfControllerInfo(ViewGroup container, Partner partner) {

        ImageView iv = container.findViewById(R.id.controller_menu_partner_icon);
        // Replaces whatever image the layout declares with the partner's logo drawable.
        iv.setImageDrawable(partner.getLogo());
    }

    private static void initPartnerTitleOfControllerInfo(ViewGroup container, Partner partner) {

        TextView tv = container.findViewById(R.id.controller_menu_partner_title);
        tv.setText(partner.getTitle());
    }

    private static void initPartnerWebOfControllerInfo(ViewGroup container, Partner partner) {

        // Only the web field of the partner's contacts is used in this header.
        PartnerContacts contacts = partner.getContacts();
        TextView tv = container.findViewById(R.id.controller_menu_partner_web);
        tv.setText(contacts.web);
        // Only web addresses in the text become clickable links. Phone numbers and e-mail
        // addresses stay plain text.
        Linkify.addLinks(tv, Linkify.WEB_URLS);
    }

    /**
     * Which items exist, and which are hidden or disabled, is decided by ControllerMenuUiHelper
     * from the two code collections. This method only turns each returned item into a view.
     */
    private static void addItemsOfControllerMenu(Activity activity, ViewGroup container, ControllerIdentifier identifier, Collection<Integer> hiddenCodes, Collection<Integer> disabledCodes, boolean onControllersListToUser, IControllerTimersView controllerTimersView) {

        Collection<ControllerMenuItemData> itemsData = ControllerMenuUiHelper.createItems(identifier, hiddenCodes, disabledCodes);

        // An empty collection leaves the container empty, so the dialog shows only the title and
        // partner header.
        for (ControllerMenuItemData data : itemsData) {
            addItemOfControllerMenu(activity, container, data, onControllersListToUser, controllerTimersView);
        }
    }

    private static void addItemOfControllerMenu(Activity activity, ViewGroup container, ControllerMenuItemData data, boolean onControllersListToUser, IControllerTimersView controllerTimersView) {

        View.OnClickListener listener = createOnClickListenerForControllerMenuItem(data, onControllersListToUser, controllerTimersView);
        // data.enable goes to setEnabled. A disabled clickable view still takes touches but does
        // not call its click listener, so a disabled item does nothing when tapped.
        View view = createViewOfImageButton(activity, data.title, data.icon, data.enable, listener);
        // the info item is highlighted when a firmware update is available
        boolean activated = ( (data.actionCode == ControllerMenuHelper.ACTION_CODE_INFO) && ControllersManager.getInstance().canUpdateFirmware(data.controllerIdentifier) );
        // setActivated only switches the activated drawable state; the view stays enabled or
        // disabled as set above.
        view.setActivated(activated);
        container.addView(view);
    }

    /**
     * Builds the listener for one menu row; the item data and both flags are captured when the
     * menu is built.
     */
    private static View.OnClickListener createOnClickListenerForControllerMenuItem(final ControllerMenuItemData itemData, final boolean onControllersListToUser, final IControllerTimersView controllerTimersView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                // All behaviour of a menu item lives in the model, which gets the item data, the
                // list-origin flag and the timers view. The menu dialog stays open after the call.
                AppCore.getModel().onClickControllerMenuItem(itemData, onControllersListToUser, controllerTimersView);
            }
        };
    }


    /**
     * Shows one button per test command of a channels group and returns nothing. The dialog has no
     * builder buttons, so it stays open while the user taps several commands, and it is closed by
     * cancelling.
     */
    public static void showDialogChannelsConsoleTestAfterActivation(Activity activity, ChannelsGroup channelsGroup) {

        // The title text is read through the application context from AppCore, not through the
        // activity.
        View title = createDialogTitle(AppCore.getContext().getString(R.string.params_rf_console_test_after_activation_dialog_title), activity.getLayoutInflater());
        View content = createViewForDialogTestAfterActivation(activity, channelsGroup, activity.getLayoutInflater());

        final AlertDialog d = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(title)
                .setView(content)
                .create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), d);
            }
        });
        d.show();
    }

    /**
     * The inflated root itself is cast to TextView, so the dialog_title layout's root element must
     * be a TextView or the cast throws ClassCastException.
     */
    private static View createDialogTitle(String title, LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.dialog_title, null);
        TextView tv = (TextView) view;
        tv.setText(title);
        return view;
    }

    /**
     * The buttons go into an inner container of the inflated layout, not into the root view.
     */
    private static View createViewForDialogTestAfterActivation(Activity activity, ChannelsGroup channelsGroup, LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.dialog_channels_group_test_after_activation, null, false);
        ViewGroup buttonsContainer = (ViewGroup) view.findViewById(R.id.ll_channels_group_test_after_activation_buttons_container);
        addButtonsForTestAfterActivation(activity, buttonsContainer, channelsGroup);
        return view;
    }

    private static void addButtonsForTestAfterActivation(Activity activity, ViewGroup buttonsContainer, ChannelsGroup channelsGroup) {

        // ChannelsGroupHelper chooses the commands for this group. An empty result gives a dialog
        // with a title and no buttons.
        Collection<ChannelsGroupCommand> commands = ChannelsGroupHelper.getCommandsForTestAfterActivation(channelsGroup);
        for (ChannelsGroupCommand command : commands) {
            addViewOfCommandToContainer(activity, buttonsContainer, channelsGroup, command);
        }
    }

    private static void addViewOfCommandToContainer(Activity activity, ViewGroup buttonsContainer, ChannelsGroup channelsGroup, ChannelsGroupCommand command) {

        View.OnClickListener listener = createOnClickListenerForChannelsGroupCommand(channelsGroup, command);
        // Each button is labelled with the command's default title.
        View buttonView = createViewOfButton(activity, command.getDefaultTitle(), listener);
        buttonsContainer.addView(buttonView);
    }

    /**
     * Unlike menu items, these clicks give no haptic feedback. Every tap calls the model once, so
     * repeated taps send the test command repeatedly.
     */
    private static View.OnClickListener createOnClickListenerForChannelsGroupCommand(final ChannelsGroup channelsGroup, final ChannelsGroupCommand command) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCore.getModel().testChannelsGroupAfterActivation(channelsGroup, command);
            }
        };
    }

    /**
     * Builds a text button row that has its own bottom margin and the given click listener.
     */
    private static View createViewOfButton(Activity activity, String title, View.OnClickListener clickListener) {

        View view = activity.getLayoutInflater().inflate(R.layout.item_button, null);
        TextView tv = view.findViewById(R.id.tv_item_button);
        tv.setText(title);
        // Applies the LinearLayout margin params before the view is added, so consecutive buttons
        // in the container are spaced apart.
        decorViewOfItemOfPalette(view);
        view.setClickable(true);
        view.setOnClickListener(clickListener);
        return view;
    }

    private static View createViewOfImageButton(Activity activity, String title, Drawable icon, boolean enable, View.OnClickListener clickListener) {

        // Menu rows get no explicit layout params, so the container's defaults apply when addView
        // is called.
        View view = activity.getLayoutInflater().inflate(R.layout.item_image_button, null);
        // With a null icon the image view keeps whatever the item_image_button layout declares.
        if (icon != null) {
            ImageView iv = view.findViewById(R.id.iv_item_image_button);
            iv.setImageDrawable(icon);
        }
        TextView tv = view.findViewById(R.id.tv_item_image_button);
        tv.setText(title);
        view.setEnabled(enable);
        view.setClickable(true);
        view.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Gives a view wrap-content size and a bottom margin equal to the small layout margin
     * dimension.
     */
    private static void decorViewOfItemOfPalette(View view) {

        // getDimension returns pixels as a float, and the int cast truncates: 10.5 becomes 10.
        int itemPadding = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);

        // The margins are set on a LinearLayout.LayoutParams, so they take effect in a
        // LinearLayout parent.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) lp).setMargins(0, 0, 0, itemPadding);
        view.setLayoutParams(lp);
    }


    /**
     * Constructs the sensor selection dialog and shows it at once; no reference is returned.
     */
    public static void showDialogSelectSensorForAddToGuardZone(Activity activity, ControllerIdentifier identifier, LinkedHashSet<Integer> sensors, int channelNumber, GuardZoneParamsView view) {
        new DialogSelectSensorForAddToGuardZone(activity, identifier, sensors, channelNumber, view).show();
    }


    /**
     * Notice about changed calibration parameters. It uses the androidx AlertDialog, has no onShow
     * button styling, and stays cancelable by default.
     */
    public static void createAndShowDialogChangedCalibrationParams(Activity activity, String message) {
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View customTitle = createDialogTitle(AppCore.getContext().getString(R.string.params_changed_dialog_title), activity.getLayoutInflater());
        b.setCustomTitle(customTitle);
        b.setMessage(message);
        b.setPositiveButton(AppCore.getContext().getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VibrateHelper.vibrateIfNecessary();

                dialog.dismiss();
            }
        });
        // Only one acknowledge button is set; pressing it vibrates and dismisses without further
        // action.
        androidx.appcompat.app.AlertDialog d = b.create();
        d.show();
    }


    /**
     * Notice stating the minimum firmware needed for the broker setting this method's name refers
     * to. It has one acknowledge button.
     */
    public static void createAndShowDialogUseMqttBroker_Cloud1msmartCom(Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View customTitle = createDialogTitle(AppCore.getContext().getString(R.string.dialog_firmware_with_mqtt_broker_cloud_1msmart_com_title), activity.getLayoutInflater());
        b.setCustomTitle(customTitle);
        // The minimum firmware value from FirmwareHelper is a format argument, so the text
        // resource must hold a matching placeholder.
        b.setMessage(AppCore.getContext().getString(R.string.dialog_firmware_with_mqtt_broker_cloud_1msmart_com_text, FirmwareHelper.getMinFirmwareForMqttBroker_Cloud1msmartCom()));
        b.setPositiveButton(AppCore.getContext().getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VibrateHelper.vibrateIfNecessary();

                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog d = b.create();
        d.show();
    }


    /**
     * Generic notice showing the caller's title and message with one acknowledge button.
     */
    public static void createAndShowDialogInfo(Activity activity, String title, String message) {
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View customTitle = createDialogTitle(title, activity.getLayoutInflater());
        b.setCustomTitle(customTitle);
        b.setMessage(message);
        b.setPositiveButton(AppCore.getContext().getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VibrateHelper.vibrateIfNecessary();

                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog d = b.create();
        d.show();
    }


    /**
     * Error notice: a fixed error title with the caller's message and one acknowledge button.
     */
    public static void createAndShowDialogFileSaveFailed(Activity activity, String message) {
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View customTitle = createDialogTitle(AppCore.getContext().getString(R.string.error), activity.getLayoutInflater());
        b.setCustomTitle(customTitle);
        b.setMessage(message);
        b.setPositiveButton(AppCore.getContext().getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VibrateHelper.vibrateIfNecessary();

                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog d = b.create();
        d.show();
    }


    /**
     * Constructs the countdown dialog for one channel of one controller and shows it at once.
     */
    public static void showDialogChannelValueCountdown(Activity activity, ControllerIdentifier controllerIdentifier, int channelNumber, IDirectControlListener listener) {
        new DialogChannelValueCountdown(activity, controllerIdentifier, channelNumber, listener).show();
    }

    /**
     * All time values and flags go unchanged to DialogTime, which is shown at once; the listener
     * type is declared inside that class.
     */
    public static void showDialogTime(Activity activity, String title, int hours, int minutes, int seconds, boolean showSeconds, int decorator, DialogTime.IDialogTimeListener listener) {
        new DialogTime(activity, title, hours, minutes, seconds, showSeconds, decorator, listener).show();
    }

    /**
     * Group variant of the countdown dialog, addressed by alias, action, channel id and target,
     * and shown at once.
     */
    public static void showDialogChannelValueCountdown_ControlGroup(Activity activity, String alias, String action, int channelId, int target, ControlGroupChannelsListener controlGroupChannelsListener) {
        new DialogChannelValueCountdown_ControlGroup(activity, alias, action, channelId, target, controlGroupChannelsListener).show();
    }

    /**
     * Returns the dialog unshown; rfOrIr is passed through unchanged, and its meaning is decided
     * by DialogRfIrControl.
     */
    public static DialogRfIrControl createDialogRfIrControl(MainActivity mainActivity, ControllerIdentifier controllerIdentifier, IDirectControlListener directControlListener, boolean rfOrIr) {
        return new DialogRfIrControl(mainActivity, controllerIdentifier, directControlListener, rfOrIr);
    }

    /**
     * Offers an application update with two buttons. Only the positive one does anything beyond
     * closing the dialog.
     */
    public static void showDialogNewVersionAtPlayMarket(Activity activity, int requestCode) {
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View customTitle = createDialogTitle(AppCore.getContext().getString(R.string.dialog_new_version_at_play_market_title), activity.getLayoutInflater());
        b.setCustomTitle(customTitle);
        b.setMessage(activity.getResources().getString(R.string.dialog_new_version_at_play_market_text));
        b.setPositiveButton(AppCore.getContext().getString(R.string.dialog_new_version_at_play_market_but_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VibrateHelper.vibrateIfNecessary();

                // The activity and request code go to the model before the dialog closes, so the
                // update flow starts while the dialog is still on screen.
                AppCore.getModel().updateApplicationFromPlayMarket(activity, requestCode);
                dialog.dismiss();
            }
        });
        b.setNegativeButton(AppCore.getContext().getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VibrateHelper.vibrateIfNecessary();

                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog d = b.create();
        d.show();
    }


    /**
     * Builds but does not show a notice about a failed Wi-Fi state change. The caller must show
     * it. All four strings come from the application context.
     */
    public static androidx.appcompat.app.AlertDialog createDialogWiFiChangeStateException(Activity activity) {
        String title = AppCore.getContext().getString(R.string.attention);
        String message = AppCore.getContext().getString(R.string.dialog_wifi_change_state_exception_state);
        String textOk = AppCore.getContext().getString(R.string.but_go_to_app_settings);
        String textCancel = AppCore.getContext().getString(R.string.but_understand);

        // The builder is themed through the activity so the dialog uses the activity's window.
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View customTitle = createDialogTitle(title, activity.getLayoutInflater());
        b.setCustomTitle(customTitle);
        b.setMessage(message);
        if (!textCancel.equals("")) {
            b.setPositiveButton(textOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VibrateHelper.vibrateIfNecessary();

                    // открыть системные настройки приложения
                    Intent intent = new Intent();
                    // This settings action opens the system details screen of a single app, so the
                    // intent must also carry a package URI.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Uri.fromParts("package", name, null) yields a URI of the form package:name,
                    // which picks this app's own settings page.
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    // The settings screen is launched from the activity that owns the dialog, and
                    // the dialog is dismissed right after.
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
        }
        if (!textCancel.equals("")) {
            b.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    VibrateHelper.vibrateIfNecessary();

                    dialog.dismiss();
                }
            });
        }
        // Only create() is called here; the caller shows the dialog and can dismiss it.
        return b.create();
    }


    /**
     * Package-private builder for a help notice; it returns the dialog unshown.
     */
    static androidx.appcompat.app.AlertDialog createDialogHelpInfo(final Activity activity, final HelpInfo helpInfo) {
        String title = helpInfo.title;
        // Main text and after-image text are joined with one line break. String concatenation
        // turns a null field into the word null.
        String text = helpInfo.text + "\n" + helpInfo.textAfterImage;
        String textOk = AppCore.getContext().getString(R.string.but_understand);
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View customTitle = createDialogTitle(title, activity.getLayoutInflater());
        b.setCustomTitle(customTitle);
        b.setMessage(text);
        b.setPositiveButton(textOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VibrateHelper.vibrateIfNecessary();

                dialog.dismiss();
            }
        });
        return b.create();
    }

    /**
     * Wraps DialogConnectionType and makes the Material bottom sheet container's background
     * transparent, so only the dialog's own layout draws its background.
     */
    public static BottomSheetDialog createConnectionTypeDialog(final Context context,
                                                               final String title,
                                                               IDialogConnectionTypeCallback callback) {
        // The dialog is created before the try, so it is returned even when the background change
        // fails.
        BottomSheetDialog dialog = new DialogConnectionType(context, title, callback);
        try {
            Window window = dialog.getWindow();
            // A null window skips the change; the sheet keeps its default background.
            if (window != null)
                window.findViewById(R.id.design_bottom_sheet)
                        .setBackgroundResource(android.R.color.transparent);
        }
        catch (Exception e) {
            // Failure here is only logged, and the dialog is still returned.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createConnectionTypeDialog() Exception = " + e);
        }
        return dialog;
    }

    public static DialogWizardDelayOnRollet showDialogWizardDelayOnRollet(final Activity activity,
                                                                          final ControllerIdentifier controllerIdentifier,
                                                                          final int channelNumberFrom,
                                                                          final int channelNumberTo,
                                                                          DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet callback) {
        // Constructs the wizard dialog and returns it; show() is not called here.
        return new DialogWizardDelayOnRollet(activity, controllerIdentifier,
                channelNumberFrom, channelNumberTo, callback);
    }

    /**
     * Single-button notice about trouble adding controllers. It uses the same themed builder,
     * custom title and onShow styling as the confirmation dialogs.
     */
    public static void showDialogControllerAddingTroubles(final Activity activity) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
            String title = activity.getResources().getString(R.string.dialog_controller_adding_troubles_title);
            builder.setCustomTitle(ViewHelper.createDialogTitle(activity, title));
            String message = activity.getResources().getString(R.string.dialog_controller_adding_troubles_text);
            builder.setMessage(message);

            String textOk = activity.getResources().getString(R.string.but_understand);
            builder.setPositiveButton(textOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    VibrateHelper.vibrateIfNecessary();

                    dialog.dismiss();
                }
            });

            builder.setCancelable(true);

            final AlertDialog d = builder.create();
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), d);
                }
            });
            d.show();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogControllerAddingTroubles() Exception = " + e);
        }
    }

    /**
     * Returns the Wi-Fi requirement notice without showing it, and returns null if building it
     * throws. Callers must check for null before calling show().
     */
    public static AlertDialog createDialogNeedWifiForControllersAddingRouterWifiSniffer(final Activity activity) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
            String title = activity.getResources().getString(R.string.dialog_controller_adding_need_wifi_router_wifi_sniffer_title);
            builder.setCustomTitle(ViewHelper.createDialogTitle(activity, title));
            String message = activity.getResources().getString(R.string.dialog_controller_adding_need_wifi_router_wifi_sniffer_text);
            builder.setMessage(message);

            String textOk = activity.getResources().getString(R.string.but_understand);
            builder.setPositiveButton(textOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    VibrateHelper.vibrateIfNecessary();

                    dialog.dismiss();
                }
            });

            builder.setCancelable(true);

            final AlertDialog d = builder.create();
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), d);
                }
            });
            // The show listener is already attached, so button styling runs whenever the caller
            // shows the dialog.
            return d;
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createDialogNeedWifiForControllersAddingRouterWifiSniffer() Exception = " + e);
        }

        // Reached only through the catch block above.
        return null;
    }


    /**
     * Generic single-button dialog that shows whatever title, message and button label the caller
     * passes, with the same onShow button styling.
     */
    public static void showAlertDialogSingleButton(final Activity activity, final String title, final String message, final String textOk) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
            builder.setCustomTitle(ViewHelper.createDialogTitle(activity, title));
            builder.setMessage(message);

            builder.setPositiveButton(textOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    VibrateHelper.vibrateIfNecessary();

                    dialog.dismiss();
                }
            });

            builder.setCancelable(true);

            final AlertDialog d = builder.create();
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), d);
                }
            });
            d.show();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showAlertDialogSingleButton() Exception = " + e);
        }
    }


    /**
     * Passes the timers collection and count unchanged to DialogControllerTimers and returns the
     * unshown dialog.
     */
    public static DialogControllerTimers createDialogControllerTimers(Activity activity,
                                                                      ControllerIdentifier controllerId,
                                                                      Collection<ControllerTimer> controllerTimers,
                                                                      int timersCount, IDialogControllerTimersCallback callback) {
        return new DialogControllerTimers(activity, controllerId, controllerTimers, timersCount,
                callback);
    }

    /**
     * Returns the unshown firmware update dialog; both flags go through unchanged.
     */
    public static DialogFirmwareUpdateInfo createDialogFirmwareUpdateInfo(Activity activity,
                                                                          ArrayList<FirmwareUpdateInfo> firmwareUpdateInfos,
                                                                          LinkedHashSet<ControllerIdentifier> controllerIds,
                                                                          boolean mainMenu, boolean isCurrentSessionVeryFirst) {
        return new DialogFirmwareUpdateInfo(activity, firmwareUpdateInfos, controllerIds, mainMenu,
                isCurrentSessionVeryFirst);
    }

    /**
     * Returns the unshown export type dialog; its callback type is declared inside that class.
     */
    public static DialogSelectExportType createDialogSelectExportType(Activity activity,
                                                               DialogSelectExportType.IDialogSelectExportTypeCallback listener) {
        return new DialogSelectExportType(activity, listener);
    }

    /**
     * Returns the unshown dialog for choosing how to add controllers, with the list of modes,
     * listener and callback passed straight through.
     */
    public static DialogSelectControllersAddingType createDialogSelectControllersAddingType(Activity activity, ArrayList<ControllersAddingType> adding_modes, MainUiControllersListener listener, ISelectControllersAddingTypeCallback callback) {
        return new DialogSelectControllersAddingType(activity, adding_modes, listener, callback);
    }
}

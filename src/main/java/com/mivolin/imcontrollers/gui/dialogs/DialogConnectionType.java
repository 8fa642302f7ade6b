/*
 * Bottom sheet for choosing how the app reaches a system: Auto, HomeNetwork or Internet. A net
 * mask prefix editor is shown only for HomeNetwork. The starting selection is the type
 * ConnectorHelper has stored for the system key, and user choices only update mConnectionType in
 * memory. That choice is reported only from the cancel listener, so closing the sheet is what
 * hands it to the callback. The auto-mask checkbox and a valid mask text, by contrast, are written
 * to PreferencesHelper as soon as they change.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogConnectionTypeCallback;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.network.IpUtils;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.imcontrollers.R;

public class DialogConnectionType extends BottomSheetDialog{

    /**************************************** Private fields ************************************/
    private String mSystemKey;
    private IDialogConnectionTypeCallback mCallback;

    /**
     * Current selection. It stays null if the stored type matches none of the three radio buttons,
     * and that null is what the cancel listener would report.
     */
    private ConnectionType mConnectionType;

    /**
     * Mask field; it is read by the checkbox listener and by updateNetMask, so it must be assigned
     * before either runs.
     */
    private EditText mEtNetMask;
    /********************************************************************************************/

    /**************************************** Constructors **************************************/

    DialogConnectionType(Context context, String systemKey, IDialogConnectionTypeCallback callback){
        super(context);
        setContentView(R.layout.dialog_connection_type);

        mSystemKey = systemKey;
        mCallback = callback;
    }

    /********************************************************************************************/

    /**************************************** Events ********************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancel is the only place the selection is reported; it passes the last selected type,
        // whatever its source.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mCallback != null) {
                    mCallback.onConnectionTypeChangedByUser(mSystemKey, mConnectionType);
                }
            }
        });

        initViews();
    }

    /********************************************************************************************/

    /**************************************** Private methods ***********************************/

    /******************************************* init *******************************************/
    private void initViews(){
        // Order matters. Each radio init may set mConnectionType. The mask field is set up before
        // the checkbox because the checkbox listener uses mEtNetMask. Visibility comes last
        // because it depends on mConnectionType.
        initViewAuto();
        initViewHomeNetwork();
        initViewInternet();

        initEditTextNetMask();
        initCheckBoxNetMask();

        setVisibilityViewsNetMaskByConnectionType();
    }

    private void initViewAuto(){
        initViewConnectionType(ConnectionType.Auto);
    }
    private void initViewHomeNetwork(){
        initViewConnectionType(ConnectionType.HomeNetwork);
    }

    private void initViewInternet(){
        initViewConnectionType(ConnectionType.Internet);
    }

    private void initViewConnectionType(final ConnectionType connectionType){
        RadioButton radioButton = getRadioButton(connectionType);
        if (radioButton == null){
            return;
        }

        boolean isChecked = isChecked(connectionType);
        // The checked state is set before the listener is attached, so this initial call does not
        // run onSelectConnectionType; the stored type is recorded into mConnectionType directly
        // instead.
        radioButton.setChecked(isChecked);
        if (isChecked){
            mConnectionType = connectionType;
        }

        radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    onSelectConnectionType(connectionType);
                }
            }
        });
    }

    /**
     * Any type without a case gives null, which makes initViewConnectionType skip it.
     */
    private RadioButton getRadioButton(ConnectionType connectionType){
        switch (connectionType){
            case Auto:
                return findViewById(R.id.dialog_connection_type_auto);
            case HomeNetwork:
                return findViewById(R.id.dialog_connection_type_home_network);
            case Internet:
                return findViewById(R.id.dialog_connection_type_internet);
        }

        return null;
    }

    private boolean isChecked(ConnectionType connectionType){
        // Reads the stored type on every call, so building the three radio buttons reads it three
        // times.
        ConnectionType storedConnectionType = ConnectorHelper.getStoredConnectionType(mSystemKey);

        return connectionType == storedConnectionType;
    }

    private void onSelectConnectionType(ConnectionType connectionType){
        mConnectionType = connectionType;

        setVisibilityViewsNetMaskByConnectionType();
    }

    /**
     * The auto checkbox, the mask field and the last-octet view are shown or hidden together.
     * Every type except HomeNetwork, including null, hides them.
     */
    private void setVisibilityViewsNetMaskByConnectionType(){
        int visibility = View.GONE;

        if (mConnectionType == ConnectionType.HomeNetwork){
            visibility = View.VISIBLE;
        }

        int id = R.id.dialog_connection_type_home_network_net_mask_auto;
        findViewById(id).setVisibility(visibility);

        id = R.id.dialog_connection_type_home_network_net_mask;
        findViewById(id).setVisibility(visibility);

        id = R.id.dialog_connection_type_home_network_net_mask_last_oktant;
        findViewById(id).setVisibility(visibility);
    }

    private void initCheckBoxNetMask(){
        CheckBox cbAutoNetMask = findViewById(R.id.dialog_connection_type_home_network_net_mask_auto);
        if (cbAutoNetMask == null){
            return;
        }

        // With no stored preference, auto mask counts as on.
        boolean isAutoNetMask = PreferencesHelper.isAutoNetMaskConnectionHomeNetwork(mSystemKey, true);
        cbAutoNetMask.setChecked(isAutoNetMask);

        cbAutoNetMask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesHelper.setAutoNetMaskConnectionHomeNetwork(mSystemKey, isChecked);

                // The field is editable only while auto mode is off. updateNetMask then replaces
                // its text with either the auto-derived prefix or the stored one.
                mEtNetMask.setEnabled(!isChecked);

                updateNetMask();
            }
        });
    }

    private void initEditTextNetMask(){
        mEtNetMask = findViewById(R.id.dialog_connection_type_home_network_net_mask);

        boolean isAutoNetMask = PreferencesHelper.isAutoNetMaskConnectionHomeNetwork(mSystemKey, true);
        mEtNetMask.setEnabled(!isAutoNetMask);

        updateNetMask();

        mEtNetMask.addTextChangedListener(new TextWatcher(){

            // Last text accepted by the validator. It starts empty because the initial
            // updateNetMask call runs before this watcher is attached.
            private String previousText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String curText = s.toString();
                // Only text that IpUtils accepts as an address without its last octet is kept.
                // Accepted text is saved only while auto mode is off. Rejected text is replaced
                // with the last accepted value, and that replacement passes through this watcher
                // again.
                if (IpUtils.isIPValidWithoutLastOktant(curText)){
                    previousText = curText;

                    if (!PreferencesHelper.isAutoNetMaskConnectionHomeNetwork(mSystemKey, true)){
                        PreferencesHelper.setNetMaskConnectionHomeNetwork(mSystemKey, previousText);
                    }
                }else{
                    s.replace(0, s.length(), previousText);
                }
            }
        });
    }

    private void updateNetMask(){
        String netMask;

        boolean isAutoNetMask = PreferencesHelper.isAutoNetMaskConnectionHomeNetwork(mSystemKey, true);
        if (isAutoNetMask){
            byte[] broadCastPacket = NetworkManager.getBroadcastIpForCurNetwork(AppCore.getContext());
            String broadCastIP = StringHelper.getIpFromByteArray(broadCastPacket);

            int lastPointIndex = broadCastIP.lastIndexOf(".");
            netMask = broadCastIP.substring(0, lastPointIndex);
        }else{
            // Manual mode: a stored prefix that is non-empty and valid is read again, with a
            // default built from NetworkManager.UNDEFINED_NET_MASK. Otherwise the field keeps the
            // text it already shows.
            String defValue = "";

            netMask = PreferencesHelper.getNetMaskConnectionHomeNetwork(mSystemKey, defValue);
            if (!netMask.equals("") && IpUtils.isIPValidWithoutLastOktant(netMask)){
                defValue = StringHelper.getIpFromByteArray(NetworkManager.UNDEFINED_NET_MASK);
                netMask = PreferencesHelper.getNetMaskConnectionHomeNetwork(mSystemKey, defValue);
            }else{
                netMask = mEtNetMask.getText().toString();
            }
        }

        // Once the watcher is attached, this setText passes through it, so the shown value is
        // checked by the same rule as typed text.
        mEtNetMask.setText(netMask);
    }

    /********************************************************************************************/
}

/*
 * Serves as the parameter view for a controller that has no dedicated parameter screen: it
 * inflates the controlling_view_undefined layout, applies the app fonts and contributes nothing
 * else. Every event callback does nothing, and every query returns 0, false, an empty string or a
 * new empty map, so a caller merging parameters from this view gets no entries.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UndefinedParametersView extends ControllerParametersViewBase{
    public UndefinedParametersView(@NonNull Context context, @NonNull LayoutInflater inflater, ViewGroup parentViewGroup, @NonNull Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);

        // initViews reads the inherited inflater and parentViewGroup, so it runs after super.
        initViews();
    }

    private void initViews() {
        // Inflated unattached, then added explicitly with addView.
        View root = inflater.inflate(R.layout.controlling_view_undefined, parentViewGroup, false);
        addView(root);

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)root);
    }

    @Override
    public void addChannelsGroups(Collection<String> channelGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelGroups) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> newChannelsChanged) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> newParams) {

    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerTime) {

    }

    /**
     * Returns a fresh empty map on each call, so this view contributes no controller parameters,
     * and the same holds for the UI parameters, command titles and allowable values below.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        return new HashMap<>();
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        return new HashMap<>();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return new HashMap<>();
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {

    }
}

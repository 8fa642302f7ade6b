/*
 * Fallback controlling view that inflates a fixed placeholder layout and leaves every listener
 * callback empty. The display builders return it when the controller or its type is null, or the
 * type is not one they handle. Its display never changes after construction.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class UndefinedControllingView extends ControllingView {

    public UndefinedControllingView(Context context, MainActivity mainActivity,
                                    LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller,  IDirectControlListener iDirectControlListener) {
        // This view has no needRecreateAfterParamChanging parameter, so it always passes false.
        super(context, mainActivity, inflater, parentViewGroup, controller,iDirectControlListener,false);
        // initViews relies on the inherited inflater and parentViewGroup, so it runs after the
        // super call.
        initViews();

    }

    /**
     * Enabled state is ignored; this and the callbacks below leave the placeholder untouched.
     */
    @Override
    public void onControllerStateChanged(boolean enable)
    {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels)
    {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> parameters)
    {

    }

    // get time from controller
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersWithTime)
    {

    }

    @Override
    public void addChannelsGroups(Collection<String> groups)
    {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups)
    {

    }

    private void initViews() {

        // Inflated without attaching to the parent, then added as the only content of this view.
        View mainView = inflater.inflate(R.layout.controlling_view_undefined, parentViewGroup, false);
        addView(mainView);

    }
}

/*
 * Maps a gateway output channel's parameter to an icon. The public entry points find the parameter
 * by number in the given collection, extract a mode code from its value with GatewayHelper, and
 * turn that code into a vector drawable. Each step can end the chain early with null.
 */
package com.mivolin.imcontrollers.gui.controllers.helpers;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GatewayHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.R;

import java.util.Collection;

public class GatewayUiHelper {

    /**************************************** Public methods ************************************/

    public static Drawable getDrawableOfOutAdd1(Collection<ControllersParameter> params, int paramPackedValue){
        // Swaps the argument order and delegates to the shared lookup; getDrawableOfOutAdd2 does
        // exactly the same.
        return getDrawableOfOutChannel(paramPackedValue, params);
    }

    public static Drawable getDrawableOfOutAdd2(Collection<ControllersParameter> params, int paramPackedValue){
        return getDrawableOfOutChannel(paramPackedValue, params);
    }

    private static Drawable getDrawableOfOutChannel(int paramNumberNeededValue, Collection<ControllersParameter> params){
        // Integer.MIN_VALUE means no parameter number is given, so no lookup is attempted and no
        // icon is produced.
        if (paramNumberNeededValue == Integer.MIN_VALUE){
            return null;
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumberNeededValue, params);
        if (param == null){
            return null;
        }

        return getDrawableOfOutChannelByModeCode(GatewayHelper.getModeCodeOutChannel(param.getValue()));
    }

    private static Drawable getDrawableOfOutChannelByModeCode(int outChannelModeCode){
        // Only mode codes 0, 2 and 3 have icons; code 1 or any other value gives null. Resources
        // come from AppCore.getContext(), which must return a context here.
        switch (outChannelModeCode){
            case 0:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.lock_white, null);
            case 2:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.lightbulb_white, null);
            case 3:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.alarm_light, null);
            default: //Неизвестный тип выходного канала
                return null;
        }
    }
}

/*
 * A ControllingView whose only live state is curState, a Boolean that stays null until the first
 * controller-state or channel event. onControllerStateChanged records the new state only when it
 * differs from the stored one. onChannelStateChanged sets the state to true when the active
 * controller reports at least one channel. Every other ControllingView callback is overridden with
 * an empty body, so the view adds nothing to a parent and reacts to neither parameters nor time.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control.modules.ambients;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.ControllingView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class AirCondView extends ControllingView {

    private static final String
            TAG = "1m_cAirCondViewHelper"
            , TAG_LOG = "cAirCondViewHelper ";

    /**
     * Null means no state has been received yet. This lets the first onControllerStateChanged call
     * always be recorded.
     */
    private   Boolean curState = null;
    /**
     * Field initialisers run after the super constructor returns, so getContext() already has the
     * context passed to ControllingView when this line executes.
     */
    private   Resources res = getContext().getResources();



    public AirCondView(Context pContext,
                       MainActivity pActivity
            , LayoutInflater pLayoutInflater
            , ViewGroup pViewGroup
            , Controller pController
            , IDirectControlListener pDirectControlListener
            , boolean pNeedRecreateAfterParamChanging
    ) {

        // All arguments, including pNeedRecreateAfterParamChanging, are passed unchanged to
        // ControllingView; this class does no setup of its own.
        super( pContext, pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener, pNeedRecreateAfterParamChanging );

    }



    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> pControllersWithParameters) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> pControllersLongs) {

    }

    /**
     * The null test comes first and short-circuits, so curState is unboxed for the comparison only
     * once it holds a value. A repeated value such as true after true leaves curState unchanged.
     */
    @Override
    public void onControllerStateChanged(boolean pIsStateOk) {
        // реагируем только на изменение состояния контроллера
        if(
                (curState==null)
                        ||
                        (curState!=pIsStateOk)
                )
        {

            curState = pIsStateOk;


        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> pControllersWithChannels) {

        // Updates are skipped for a controller the manager does not report as active, even if the
        // map holds channels for it.
        ControllersManager controllersManger = ControllersManager.getInstance();

        // проверим, можно ли приводить виджет одного устройства к текущему состоянию каналов.
        // для этого проверим, является ли его контроллер активным
        if( !controllersManger.isControllerActive( mControllerIdentifier ) ){
            return;
        }


        // проверим, присутствует ли в наборе изменившихся каналов те каналы,
        // которые принадлежат текущему контроллеру.
        ArrayList<Channel> channels = pControllersWithChannels.get(mControllerIdentifier);
        // A missing or empty channel list for this controller returns before curState is touched,
        // so its earlier value, possibly null, stays.
        if (
                (channels == null)
                        ||
                        (channels.size() == 0)
                ) {
            return;
        }


        // curState is set directly here rather than through onControllerStateChanged.
        curState = true;

    }


    /**
     * Returns -1 for any view passed in.
     */
    private int getChannelByView(View pViewClicked){
        return -1;
    }




    //////////////////////////////////////////////////////////////////////////
    //                                                                      //
    //                   Методы интерфейса ControllingView                  //
    //                                                                      //
    //////////////////////////////////////////////////////////////////////////



    public void addToParentView( ViewGroup pVGParent ){

    }


    @Override
    public void addChannelsGroups( Collection<String> pNewSection ){

    }


    @Override
    public void removeChannelsGroups( Collection<String> pSection ){

    }

}

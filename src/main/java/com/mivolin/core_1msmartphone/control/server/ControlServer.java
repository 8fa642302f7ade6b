/*
 * Singleton listener for ServerFacade events in which only controller tasks are acted on:
 * onReceiveControllerTask passes the raw data and address bytes unchanged to ControllersManager.
 * Every other callback has an empty body, so server state, smartphone data, ping failures and
 * multi-packet progress are dropped here.
 */
package com.mivolin.core_1msmartphone.control.server;

import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.server.ServerFacade;
import com.mivolin.core_1msmartphone.model.smartphone.Smartphone;

import java.util.ArrayList;

public class ControlServer implements ServerFacade.IServerFacadeListener{

    /**
     * Created lazily by the synchronized getInstance; the private constructor keeps it the only
     * instance.
     */
    private static ControlServer mInstance;
    
    public static synchronized ControlServer getInstance(){
        if(mInstance == null){
            mInstance = new ControlServer();
        }

        return mInstance;
    }
	
    private ControlServer(){}
    
    @Override
    public void onReceiveControllerTask(byte[] data, byte[] address) {
        ControllersManager.getInstance().onReceiveControllerTaskByServerUdp(data, address);
    }

    @Override
    public void onFailGetSmartphonesInfoFromServer() {
    }

    @Override
    public void onReceiveServerState(byte state) {
    }

    @Override
    public void onReceiveSmartphonesData(ArrayList<Smartphone> newSmartphones) {
    }

    @Override
    public void onFailPingServer() {
    }

    @Override
    public void onFailReceiveMultiplePacketsTask(byte controllerId, byte packetId) {
    }

    @Override
    public void onReceiveMultiplePacketsTask(byte controllerId, byte packetId, int packetsCount, int sendedPacketsCount) {
    }
}

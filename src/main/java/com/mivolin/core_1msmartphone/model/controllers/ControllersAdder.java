/*
 * Lazily creates one shared ControllersAdder; getInstance is synchronized, so concurrent first
 * calls still build exactly one instance, and the private constructor prevents creation elsewhere.
 */
package com.mivolin.core_1msmartphone.model.controllers;

public class ControllersAdder {
    private static final String TAG = "1m_cControllersAdder";
    private static final String TAG_LOG = "cControllersAdder ";

    private static ControllersAdder mInstance;

    private ControllersAdder(){
    }

    public synchronized static ControllersAdder getInstance(){
        if (mInstance == null){
            mInstance = new ControllersAdder();
        }
        return mInstance;
    }

}

package com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address;

/**
 * Codes must stay distinct, because getTypeByCode returns the first match and default addresses
 * store these numbers as their values.
 */
public class ScenarioNotificationAddressTypeCodes {

    //Addresses to send notification to.

    //keys are fixed, do not change them!

    //notification to this smartphone
    static final int THIS_DEVICE                  =  0;

    //a smartphone selected from those available
    static final int CUSTOM_SMARTPHONE            =  5;

    //notification to all the smartphones
    static final int ALL_DEVICES                  = -1;

    static final int UNDEFINED                    = -2;

    //phone number entered manually
    static final int PHONE_NUMBER_MANUAL_INPUT    =  3;

    //all the stored phone numbers
    static final int PHONE_NUMBER_ALL_STORED      =  4;
}

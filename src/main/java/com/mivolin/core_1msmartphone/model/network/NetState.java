/*
 * Kind of active network; IpUtils picks its address source by this value.
 */
package com.mivolin.core_1msmartphone.model.network;

public enum NetState  {Undefined, WiFi, GPRS, Disabled}

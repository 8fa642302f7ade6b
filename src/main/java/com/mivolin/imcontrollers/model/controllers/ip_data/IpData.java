/*
 * Holds a controller's IP settings: a dynamic flag plus the IP, net mask and router address as
 * byte arrays. Arrays are copied on construction, in every setter and in every getter, so no
 * caller shares the stored arrays. createUndefined gives dynamic with the four-byte UNDEFINED_*
 * arrays, and isUndefined compares only the IP against UNDEFINED_IP.
 */
package com.mivolin.imcontrollers.model.controllers.ip_data;

import java.io.Serializable;
import java.util.Arrays;

public class IpData implements Serializable {

    private static final boolean UNDEFINED_DYNAMIC = true;
    private static final byte UNDEFINED_IP[] = new byte[4];
    private static final byte UNDEFINED_NET_MASK[] = new byte[4];
    private static final byte UNDEFINED_IP_ROUTER[] = new byte[4];

    private boolean mDynamic;
    private byte[] mIp;
    private byte[] mNetMask;
    private byte[] mRouterIp;

    public IpData(boolean dynamic, byte[] ip, byte[] netMask, byte[] routerIp)
    {
        mDynamic = dynamic;
        // Any null array throws NullPointerException here, and lengths are kept as given, not
        // forced to four.
        mIp = Arrays.copyOf(ip, ip.length);
        mNetMask = Arrays.copyOf(netMask, netMask.length);
        mRouterIp = Arrays.copyOf(routerIp, routerIp.length);
    }

    public boolean isDynamic() {
        return mDynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.mDynamic = dynamic;
    }

    public byte[] getIp() {
        return Arrays.copyOf(mIp, mIp.length);
    }

    public void setIp(byte[] ip) {
        this.mIp = Arrays.copyOf(ip, ip.length);
    }

    public byte[] getNetMask() {
        return Arrays.copyOf(mNetMask, mNetMask.length);
    }

    public void setNetMask(byte[] netMask) {
        this.mNetMask = Arrays.copyOf(netMask, netMask.length);
    }

    public byte[] getRouterIp() {
        return Arrays.copyOf(mRouterIp, mRouterIp.length);
    }

    public void setRouterIp(byte[] routerIp) {
        this.mRouterIp = Arrays.copyOf(routerIp, routerIp.length);
    }

    public static IpData createUndefined() {
        return new IpData(UNDEFINED_DYNAMIC, UNDEFINED_IP, UNDEFINED_NET_MASK, UNDEFINED_IP_ROUTER);
    }

    public static boolean isUndefined(IpData ipData) {
        // Mask and router are ignored, so an IP equal to UNDEFINED_IP reads as undefined whatever
        // else is set; a null ipData throws.
        return Arrays.equals(ipData.mIp, UNDEFINED_IP);
    }

    @Override
    public String toString() {
        return "[Dynamic = " + mDynamic;
    }
}

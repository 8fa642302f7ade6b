/*
 * Holds one controller's IP setup: a dynamic flag plus address, netmask and router address as byte
 * arrays. Every constructor, getter and setter copies the arrays, so callers cannot change the
 * stored bytes through a reference they passed in or received. createUndefined builds the marker
 * value for an unknown setup, and isUndefined tests for it.
 */
package com.mivolin.core_1msmartphone.model.controllers.ip_data;

import com.mivolin.core_1msmartphone.model.network.IpUtils;

import java.io.Serializable;
import java.util.Arrays;

public class IpData implements Serializable {

    /**
     * The undefined marker counts as dynamic.
     */
    private static final boolean     UNDEFINED_DYNAMIC = true;
    private static final byte[] UNDEFINED_IP = new byte[]{0, 0, 0, 0};
    private static final byte[] UNDEFINED_NET_MASK = new byte[]{0, 0, 0, 0};
    private static final byte[] UNDEFINED_IP_ROUTER = new byte[]{0, 0, 0, 0};

    private boolean mDynamic;
    private byte[] mIp;
    private byte[] mNetMask;
    private byte[] mRouterIp;

    public IpData(boolean dynamic, byte[] ip, byte[] netMask, byte[] routerIp) {

        mDynamic = dynamic;
        // A null array throws NullPointerException here; lengths are not checked, so an array of
        // any size is stored.
        mIp = Arrays.copyOf(ip, ip.length);
        mNetMask = Arrays.copyOf(netMask, netMask.length);
        mRouterIp = Arrays.copyOf(routerIp, routerIp.length);
    }

    public boolean isDynamic() {
        return mDynamic;
    }

    public void setDynamic(boolean dynamic) {
        mDynamic = dynamic;
    }

    public byte[] getIp() {
        return Arrays.copyOf(mIp, mIp.length);
    }

    public void setIp(byte[] ip) {
        mIp = Arrays.copyOf(ip, ip.length);
    }

    public byte[] getNetMask() {
        return Arrays.copyOf(mNetMask, mNetMask.length);
    }

    public void setNetMask(byte[] netMask) {
        mNetMask = Arrays.copyOf(netMask, netMask.length);
    }

    public byte[] getRouterIp() {
        return Arrays.copyOf(mRouterIp, mRouterIp.length);
    }

    public void setRouterIp(byte[] routerIp) {
        mRouterIp = Arrays.copyOf(routerIp, routerIp.length);
    }

    public static IpData createUndefined() {

        IpData ipData = new IpData(UNDEFINED_DYNAMIC, UNDEFINED_IP, UNDEFINED_NET_MASK, UNDEFINED_IP_ROUTER);

        return ipData;
    }

    public static boolean isUndefined(IpData ipData) {

        // Only the address is compared, so an instance with the undefined address counts as
        // undefined whatever its netmask, router or dynamic flag. A null argument throws
        // NullPointerException.
        boolean isUndefined = Arrays.equals(ipData.mIp, UNDEFINED_IP);

        return isUndefined;
    }

    @Override
    public String toString() {

        return "[Dynamic = " + mDynamic + ", ip = " + IpUtils.getIpAsStringFromByteArray(mIp) + ", netMask = " + IpUtils.getIpAsStringFromByteArray(mNetMask) + ", routerIp = " + IpUtils.getIpAsStringFromByteArray(mRouterIp) + "]";
    }
}

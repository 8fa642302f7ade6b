/*
 * Packs a user's rights on a controller system into an int bit set: bit 0 monitoring, 1 control, 2
 * changing system parameters, 3 changing controller parameters, 4 adding or removing controllers,
 * 5 export, 6 local control only, 7 remote control only, 8 local monitor only, 9 remote monitor
 * only. Each setter returns a new int: false ANDs with a negative mask that has only its bit
 * clear, and true ORs with that mask's complement, which is the bit alone. Each is* check tests a
 * single bit, so flags are independent and setters can be chained in any order.
 */
package com.mivolin.core_1msmartphone.model.controllers.systems;

public class ControllersPermissionsHelper {
    /**
     * (byte)0xFF is -1, so this is an int with all 32 bits set, and every is* check, bits 8 and 9
     * included, returns true for admin permissions.
     */
    private static final int ALL_PERMISSIONS_GRANTED = (byte)0xFF;
    public static final int ALL_PERMISSIONS_NOT_GRANTED = 0;

    public static int getAdminPermissions() {
        return ALL_PERMISSIONS_GRANTED;
    }

    public static int setMonitoringPermission(int permissions, boolean hasPermission) {
        // (byte)0xFE sign-extends to -2, clearing bit 0 and keeping all higher bits. Passing true
        // ORs with its complement, 1, and turns bit 0 on.
        return hasPermission ? permissions | ~(byte)0xFE : permissions & (byte)0xFE;
    }

    public static int setControlPermission(int permissions, boolean hasPermission) {
        // (byte)0xFD is -3 and its complement is 2, so true sets bit 1 and false clears only bit
        // 1, e.g. 7 becomes 5.
        return hasPermission ? permissions | ~(byte)0xFD : permissions & (byte)0xFD;
    }

    public static int setChangeSystemParamPermission(int permissions, boolean hasPermission) {
        return hasPermission ? permissions | ~(byte)0xFB : permissions & (byte)0xFB;
    }

    public static int setChangeControllersParamPermission(int permissions, boolean hasPermission) {
        return hasPermission ? permissions | ~(byte)0xF7 : permissions & (byte)0xF7;
    }

    public static int setAddRemoveControllersParamPermission(int permissions, boolean hasPermission) {
        return hasPermission ? permissions | ~(byte)0xEF : permissions & (byte)0xEF;
    }

    public static int setExportSystemPermission(int permissions, boolean hasPermission) {
        return hasPermission ? permissions | ~(byte)0xDF : permissions & (byte)0xDF;
    }

    public static boolean isMonitoringPermission(int permissions) {
        // Example: permissions 5 has bits 0 and 2 set, so the monitoring check is true and the
        // control check is false.
        return (permissions & 1) == 1;
    }

    public static boolean isControlPermission(int permissions) {
        return (permissions & 2) == 2;
    }

    public static boolean isChangeSystemParamPermission(int permissions) {
        return (permissions & 4) == 4;
    }

    public static boolean isChangeControllersParamPermission(int permissions) {
        return (permissions & 8) == 8;
    }

    public static boolean isAddRemoveControllersPermission(int permissions) {
        return (permissions & 16) == 16;
    }

    public static boolean isExportSystemPermission(int permissions) {
        return (permissions & 32) == 32;
    }

    public static int setLocalControlOnlyPermission(int permissions, boolean hasPermission) {
        // (byte)0xBF is -65, the complement of 64, so this setter works on bit 6.
        return hasPermission ? permissions | ~(byte)0xBF : permissions & (byte)0xBF;
    }

    public static boolean isLocalControlOnlyPermission(int permissions) {
        return (permissions & 64) == 64;
    }

    public static int setRemoteControlOnlyPermission(int permissions, boolean hasPermission) {
        // Bit 7 uses the int literal -129, which is ~128; a byte mask (byte)0x7F would be 127 and
        // would also clear bits 8 and up.
        return hasPermission ? permissions | ~(-129) : permissions & -129;
    }

    public static boolean isRemoteControlOnlyPermission(int permissions) {
        return (permissions & 128) == 128;
    }

    public static int setRemoteMonitorOnlyPermission(int permissions, boolean hasPermission) {
        // -513 is ~512, so this setter works on bit 9, the bit read by
        // isRemoteMonitorOnlyPermission.
        return hasPermission ? permissions | ~(-513) : permissions & -513;
    }

    public static boolean isRemoteMonitorOnlyPermission(int permissions) {
        return (permissions & 512) == 512;
    }

    public static int setLocalMonitorOnlyPermission(int permissions, boolean hasPermission) {
        // -257 is ~256, bit 8; local monitor sits one bit below remote monitor.
        return hasPermission ? permissions | ~(-257) : permissions & -257;
    }

    public static boolean isLocalMonitorOnlyPermission(int permissions) {
        return (permissions & 256) == 256;
    }

}

/*
 * Stores ten yes/no permissions as single bits of an int, from bit 0 (0x01) to bit 9 (0x200), with
 * one test method and one setter for each bit. Each is* method masks its bit and compares the
 * result with that bit, so the other bits never change the answer. Each set* method starts from a
 * mask with only its own bit cleared. Denying ANDs the source with that mask; granting ORs the
 * source with the mask's complement, which is the lone bit. Setters return a new value and change
 * nothing themselves, so callers must store the result, for example through
 * ControllersSystem.setPermissions.
 */
package com.mivolin.imcontrollers.model.controllers.systems;

public class ControllersPermissionsHelper {
    /**
     * Zero has no bit set, so every is* check returns false for it.
     */
    public static final int ALL_PERMISSIONS_NOT_GRANTED = 0;
    private static final int ALL_PERMISSIONS_GRANTED = 0xFF_FF_FF_FF;


    /**
     * Returns the value with all 32 bits set (the int -1), so every is* check returns true,
     * including both the local-only and the remote-only flags.
     */
    public static int getAdminPermissions(){
        int permissions = ALL_PERMISSIONS_GRANTED;
        return permissions;
    }

    public static boolean isMonitoringPermission(int permissions){
        // Example: 0x03 & 0x01 = 0x01, so true; 0x02 & 0x01 = 0, so false.
        permissions = permissions & 0x01;
        return permissions == 0x01;
    }

    public static int setMonitoringPermission(int permissionsSource, boolean isGranted){
        // Only bit 0 is clear in this mask, and its complement ~0xFFFFFFFE is 0x01, the bit to
        // set.
        int permissions =  0xFF_FF_FF_FE;
        if (!isGranted) {
            // Denying clears just bit 0 and keeps the rest, e.g. 0x07 & 0xFFFFFFFE = 0x06.
            permissions = permissions & permissionsSource;
        } else {
            // Granting sets just bit 0, and input that already has it comes back unchanged: 0x06
            // becomes 0x07, and 0x07 stays 0x07.
            permissions = ~permissions | permissionsSource;
        }
        return permissions;
    }

    public static boolean isControlPermission(int permissions){
        permissions = permissions & 0x02;
        return permissions == 0x02;
    }

    public static int setControlPermission(int permissionsSource, boolean isGranted){
        // Same scheme for bit 1: (0x05, true) gives 0x02 | 0x05 = 0x07, and (0x07, false) gives
        // 0x07 & 0xFFFFFFFD = 0x05.
        int permissions =  0xFF_FF_FF_FD;
        if (!isGranted) {
            permissions = permissions & permissionsSource;
        } else {
            permissions = ~permissions | permissionsSource;
        }
        return permissions;
    }

    public static boolean isChangeSystemParamPermission(int permissions){
        permissions = permissions & 0x04;
        return permissions == 0x04;
    }

    public static int setChangeSystemParamPermission(int permissionsSource, boolean isGranted){
        int permissions =  0xFF_FF_FF_FB;
        if (!isGranted) {
            permissions = permissions & permissionsSource;
        } else {
            permissions = ~permissions | permissionsSource;
        }
        return permissions;
    }

    public static boolean isChangeControllersParamPermission(int permissions){
        permissions = permissions & 0x08;
        return permissions == 0x08;
    }

    public static int setChangeControllersParamPermission(int permissionsSource, boolean isGranted){
        int permissions =  0xFF_FF_FF_F7;
        if (!isGranted) {
            permissions = permissions & permissionsSource;
        } else {
            permissions = ~permissions | permissionsSource;
        }
        return permissions;
    }

    public static boolean isAddRemoveControllersPermission(int permissions){
        permissions = permissions & 0x10;
        return permissions == 0x10;
    }

    /**
     * Clears or sets bit 4 (0x10), the bit that isAddRemoveControllersPermission reads.
     */
    public static int setAddRemoveControllersParamPermission(int permissionsSource, boolean isGranted){
        int permissions =  0xFF_FF_FF_EF;
        if (!isGranted) {
            permissions = permissions & permissionsSource;
        } else {
            permissions = ~permissions | permissionsSource;
        }
        return permissions;
    }

    public static boolean isExportSystemPermission(int permissions){
        permissions = permissions & 0x20;
        return permissions == 0x20;
    }

    public static int setExportSystemPermission(int permissionsSource, boolean isGranted){
        int permissions =  0xFF_FF_FF_DF;
        if (!isGranted) {
            permissions = permissions & permissionsSource;
        } else {
            permissions = ~permissions | permissionsSource;
        }
        return permissions;
    }

    /**
     * The four *Only bits (0x40 to 0x200) are independent. Setting one never clears another, so a
     * value can carry both the local-only and the remote-only bit.
     */
    public static boolean isLocalControlOnlyPermission(int permissions){
        permissions = permissions & 0x40;
        return permissions == 0x40;
    }

    public static int setLocalControlOnlyPermission(int permissionsSource, boolean isGranted){
        int permissions =  0xFF_FF_FF_BF;
        if (!isGranted) {
            permissions = permissions & permissionsSource;
        } else {
            permissions = ~permissions | permissionsSource;
        }
        return permissions;
    }

    public static boolean isRemoteControlOnlyPermission(int permissions){
        permissions = permissions & 0x80;
        return permissions == 0x80;
    }

    public static int setRemoteControlOnlyPermission(int permissionsSource, boolean isGranted){
        int permissions =  0xFF_FF_FF_7F;
        if (!isGranted) {
            permissions = permissions & permissionsSource;
        } else {
            permissions = ~permissions | permissionsSource;
        }
        return permissions;
    }

    public static boolean isLocalMonitorOnlyPermission(int permissions){
        permissions = permissions & 0x100;
        return permissions == 0x100;
    }

    public static int setLocalMonitorOnlyPermission(int permissionsSource, boolean isGranted){
        // Mask 0xFFFFFEFF has bit 8 clear, and its complement is 0x100.
        int permissions =  0xFF_FF_FE_FF;
        if (!isGranted) {
            permissions = permissions & permissionsSource;
        } else {
            permissions = ~permissions | permissionsSource;
        }
        return permissions;
    }

    public static boolean isRemoteMonitorOnlyPermission(int permissions){
        permissions = permissions & 0x200;
        return permissions == 0x200;
    }

    public static int setRemoteMonitorOnlyPermission(int permissionsSource, boolean isGranted){
        // Bit 9: ~0xFFFFFDFF is 0x200, the highest bit any method here reads or writes.
        int permissions =  0xFF_FF_FD_FF;
        if (!isGranted) {
            permissions = permissions & permissionsSource;
        } else {
            permissions = ~permissions | permissionsSource;
        }
        return permissions;
    }
}

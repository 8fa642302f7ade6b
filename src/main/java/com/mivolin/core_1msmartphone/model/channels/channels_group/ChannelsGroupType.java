/*
 * Enumerates the channel group types. Each carries its numeric code, localized title and default
 * name, visual layout, radio protocol, device and command code lengths, an interface parameter and
 * its ordered control commands. The constants read string resources and build their command sets
 * in the constructor, so the enum is usable only once the app context exists. Types can be looked
 * up by name or by code, falling back to Undefined, and each type can turn itself into the byte
 * block built by createActivationData.
 */
package com.mivolin.core_1msmartphone.model.channels.channels_group;

import android.content.res.Resources;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.rf_palette.RfPaletteProtocolType;
import com.mivolin.core_1msmartphone.model.rf_palette.RfPaletteVisualType;
import com.mivolin.core_1msmartphone.utils.Converter;

import java.io.Serializable;
import java.util.LinkedHashSet;

public enum ChannelsGroupType implements Serializable {
    /**
     * Undefined and Standard have no visual or protocol type and, through their codes, an empty
     * control command set.
     */
    Undefined(ChannelsGroupCodes.UNDEFINED,
            R.string.undefined,
            R.string.undefined,
            RfPaletteVisualType.Undefined,
            RfPaletteProtocolType.Undefined, (byte) 0, (byte) 0, 0, true),
    Standard(ChannelsGroupCodes.STANDARD,
            R.string.channels_group_type_standard,
            R.string.channels_group_type_standard,
            RfPaletteVisualType.Undefined,
            RfPaletteProtocolType.Undefined, (byte) 24, (byte) 0, 0, true),
    /**
     * The three Sunny types share device code length 24, command code length 8 and interface
     * parameter 433. They differ in protocol, titles and command codes.
     */
    SunnyT25D (ChannelsGroupCodes.SUNNY_T25D,
            R.string.channels_group_type_sunny_t25d,
            R.string.default_group_title_sunny_t25d,
            RfPaletteVisualType.UpStopDown,
            RfPaletteProtocolType.YR, (byte) 24, (byte) 8, 433, true),
    SunnyNew (ChannelsGroupCodes.SUNNY_NEW,
            R.string.channels_group_type_sunny_new,
            R.string.default_group_title_sunny_new,
            RfPaletteVisualType.UpStopDown,
            RfPaletteProtocolType.DOOYA, (byte)24, (byte)8, 433, true),
    SunnyBesta (ChannelsGroupCodes.SUNNY_BESTA,
            R.string.channels_group_type_sunny_besta,
            R.string.default_group_title_sunny_besta,
            RfPaletteVisualType.UpStopDown,
            RfPaletteProtocolType.DOOYA, (byte)24, (byte)8, 433, true);

    /**
     * Byte widths of the activation data fields, in the order they are written: protocol,
     * interface parameter, device code length, command code length, then one byte per command.
     */
    private static final int BYTES_COUNT_PROTOCOL = 1;
    private static final int BYTES_COUNT_PARAM_OF_INTERFACE = 2;
    private static final int BYTES_COUNT_LENGTH_DEVICE_CODE = 1;
    private static final int BYTES_COUNT_LENGTH_COMMAND_CODE = 1;
    private static final int BYTES_COUNT_COMMAND_CODE = 1;

    private RfPaletteVisualType visualType;
    private int code;
    private String title;
    private String defaultName;
    private RfPaletteProtocolType protocol;
    private byte lengthOfDeviceCode;
    private byte lengthOfCommandCode;
    private int paramOfInterface;
    private boolean outChannels;
    /**
     * Control commands from ChannelsGroupCommandsFactory, kept in up, stop, down order; their
     * count is what getChannelsCount returns.
     */
    private LinkedHashSet<ChannelsGroupCommand> codesOfCommands;

    ChannelsGroupType (int code, int titleResId, int defaultNameResId, RfPaletteVisualType visualType,
                       RfPaletteProtocolType protocol, byte lengthOfDeviceCode, byte lengthOfCommandCode,
                       int paramOfInterface, boolean outChannels){
        // Runs while the enum class initializes, so AppCore.getContext() must already return a
        // context when any constant is first used.
        Resources res = AppCore.getContext().getResources();

        this.title = res.getString(titleResId);
        this.defaultName = res.getString(defaultNameResId);

        this.visualType = visualType;
        this.code = code;

        this.protocol = protocol;
        this.lengthOfDeviceCode = lengthOfDeviceCode;
        this.lengthOfCommandCode = lengthOfCommandCode;
        this.paramOfInterface = paramOfInterface;

        this.codesOfCommands = ChannelsGroupCommandsFactory.createControlCommands(code);
        this.outChannels = outChannels;
    }

    /**
     * Matches by enum constant name through getKey; for example, "SunnyNew" returns SunnyNew. A
     * null or unknown name gives Undefined.
     */
    public static ChannelsGroupType getTypeByKey (String key){
        if (key == null){
            return Undefined;
        }
        for (ChannelsGroupType tmpType : ChannelsGroupType.values()){
            if (tmpType.getKey().equals(key)){
                return tmpType;
            }
        }
        return Undefined;
    }

    /**
     * The Integer is unboxed for the comparison; for example, 3 returns SunnyNew. A null or
     * unknown code gives Undefined.
     */
    public static ChannelsGroupType getTypeByCode (Integer code) {
        if (code == null){
            return Undefined;
        }
        for (ChannelsGroupType tmpType : ChannelsGroupType.values()){
            if (tmpType.getCode() == code){
                return tmpType;
            }
        }
        return Undefined;
    }

    public RfPaletteVisualType getVisualType(){
        return this.visualType;
    }

    public int getCode (){
        return this.code;
    }

    public String getTitle(){
        return this.title;
    }

    public String getDefaultName(){
        return defaultName;
    }

    public String getKey (){
        return this.toString();
    }

    public int getParamOfInterface() {
        return paramOfInterface;
    }

    public byte getLengthOfDeviceCode() {
        return lengthOfDeviceCode;
    }

    public byte getLengthOfCommandCode() {
        return lengthOfCommandCode;
    }

    public LinkedHashSet<ChannelsGroupCommand> getCodesOfCommands() {
        return codesOfCommands;
    }

    /**
     * Counted from the control commands, so 3 for the Sunny types and 0 for Undefined and
     * Standard.
     */
    public int getChannelsCount(){
        return this.codesOfCommands.size();
    }

    public boolean isOutChannels(){
        return this.outChannels;
    }

    public byte[] createActivationData () {
        // Compares this type's own code with the Undefined protocol code. On a match the result is
        // the single Undefined protocol byte; otherwise it is the full block.
        if (code == RfPaletteProtocolType.Undefined.getCode()){
            return createActivationData_UndefinedProtocol();
        }
        return createActivationData_WithProtocol();
    }

    private byte[] createActivationData_UndefinedProtocol () {
        byte[] dataArr = new byte[]{RfPaletteProtocolType.Undefined.getCode()};
        return dataArr;
    }

    private byte[] createActivationData_WithProtocol (){
        byte protocolCode = protocol.getCode();
        // The interface parameter takes the two bytes produced by Converter.intToByteArray_2; for
        // the Sunny types it holds 433.
        byte[] paramOfInterfaceArr = Converter.intToByteArray_2(paramOfInterface, true);
        byte[] commandsCodeArr =
                new byte[BYTES_COUNT_COMMAND_CODE * (byte) getChannelsCount()];

        // Total length is 5 header bytes plus one per command. For example, SunnyNew gives 8
        // bytes: protocol, two parameter bytes, 24, 8, then the up, stop and down codes.
        byte[] resultArr = new byte[BYTES_COUNT_PROTOCOL + BYTES_COUNT_PARAM_OF_INTERFACE +
                BYTES_COUNT_LENGTH_DEVICE_CODE + BYTES_COUNT_LENGTH_COMMAND_CODE +
                commandsCodeArr.length];
        resultArr[0] = protocolCode;
        System.arraycopy(paramOfInterfaceArr, 0, resultArr, 1, 2);
        resultArr[3] = lengthOfDeviceCode;
        resultArr[4] = lengthOfCommandCode;
        int i = 5;
        // Commands are written in set order starting at index 5. Codes above 0x7f wrap when cast;
        // for example, 0x88 becomes -120.
        for (ChannelsGroupCommand tmpCommand : codesOfCommands){
            resultArr[i] = (byte)tmpCommand.getCommandCode();
            i++;
        }
        return resultArr;
    }
}

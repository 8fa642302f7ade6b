/*
 * Enumerates the supported channel group types. Each constant pairs a numeric code with display
 * strings, an RF palette visual layout and protocol, two length bytes, an interface parameter and
 * a control command set from ChannelsGroupCommandsFactory. All strings and commands are resolved
 * once, when the enum class initializes, through App.getContext(). Lookups by key (the constant
 * name) or by code fall back to Undefined. createActivationData turns a type into the byte array
 * for activating a group.
 */
package com.mivolin.imcontrollers.model.channels.channels_group;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.rf_palette.RfPaletteProtocolType;
import com.mivolin.imcontrollers.model.rf_palette.RfPaletteVisualType;
import com.mivolin.imcontrollers.utils.Converter;

import java.io.Serializable;
import java.util.LinkedHashSet;

public enum ChannelsGroupType implements Serializable {

    /**
     * Argument order: type code, title resource, default-name resource, visual type, protocol,
     * lengthOfDeviceCode, lengthOfCommandCode, paramOfInterface, outChannels.
     */
    Undefined(ChannelsGroupCodes.UNDEFINED, R.string.undefined, R.string.undefined, RfPaletteVisualType.Undefined, RfPaletteProtocolType.Undefined, (byte) 0x00, (byte) 0, 0, true),
    Standard(ChannelsGroupCodes.STANDARD, R.string.channels_group_type_standard, R.string.channels_group_type_standard, RfPaletteVisualType.Undefined, RfPaletteProtocolType.Undefined, (byte) 24, (byte) 0, 0, true),
    SunnyT25D(ChannelsGroupCodes.SUNNY_T25D, R.string.channels_group_type_sunny_t25d, R.string.default_group_title_sunny_t25d, RfPaletteVisualType.UpStopDown, RfPaletteProtocolType.YR, (byte) 24, (byte) 8, 433, true),
    SunnyNew(ChannelsGroupCodes.SUNNY_NEW, R.string.channels_group_type_sunny_new, R.string.default_group_title_sunny_new, RfPaletteVisualType.UpStopDown, RfPaletteProtocolType.DOOYA, (byte) 24, (byte) 8, 433, true),
    SunnyBesta(ChannelsGroupCodes.SUNNY_BESTA, R.string.channels_group_type_sunny_besta, R.string.default_group_title_sunny_besta, RfPaletteVisualType.UpStopDown, RfPaletteProtocolType.DOOYA, (byte) 24, (byte) 8, 433, true);

    /**
     * 1 байт - это тип протокола
     * 2 байта - это код частоты протокола
     * 1 бейт - это сколько байт отводится под адрес/код устройства, которое надо заполнить при реализации команды, например, 3 (в 3 байтах номер устройства)
     * 1 байт - это сколько отводится под код команды, 1 (потом просто пишем код команды)
     * Набор допустимых кодов команд
     */
    private static final int BYTES_COUNT_PROTOCOL = 1;
    /**
     * Byte widths of the activation header fields, in the order they are written: protocol 1,
     * interface parameter 2, device-code length 1, command-code length 1, for 4 header bytes,
     * followed by one byte per command code.
     */
    private static final int BYTES_COUNT_PARAM_OF_INTERFACE = 2;
    private static final int BYTES_COUNT_LENGTH_DEVICE_CODE = 1;
    private static final int BYTES_COUNT_LENGTH_COMMAND_CODE = 1;
    private static final int BYTES_COUNT_COMMAND_CODE = 1;


    private String title;
    private String defaultName;
    private int code;
    private LinkedHashSet<ChannelsGroupCommand> codesOfCommands;
    private boolean outChannels;
    private RfPaletteVisualType visualType;
    private RfPaletteProtocolType protocol;
    private int paramOfInterface;
    private byte lengthOfDeviceCode;
    private byte lengthOfCommandCode;

    /**
     * Runs once per constant during enum initialization, so the application context must already
     * be available. An exception here fails the class initialization and leaves the whole enum
     * unusable.
     */
    ChannelsGroupType(int typeCode, int titleResourceId, int titleDefaultResourceId, RfPaletteVisualType visualType, RfPaletteProtocolType protocol, byte lengthOfDeviceCode, byte lengthOfCommandCode, int paramOfInterface, boolean outChannels) {
        this.title = App.getContext().getResources().getString(titleResourceId);
        this.defaultName = App.getContext().getResources().getString(titleDefaultResourceId);
        this.visualType = visualType;
        this.code = typeCode;
        this.protocol = protocol;
        this.lengthOfDeviceCode = lengthOfDeviceCode;
        this.lengthOfCommandCode = lengthOfCommandCode;
        this.paramOfInterface = paramOfInterface;
        // The command set depends only on the code: Undefined and Standard get an empty set, and
        // each of the three Sunny types gets three commands.
        this.codesOfCommands = ChannelsGroupCommandsFactory.createControlCommands(this.code);
        this.outChannels = outChannels;
    }

    /**
     * Возвращает enum, соответствующий заданному названию (key)
     * @param key Уникальный идентификатор группы (по сути строковое название)
     */
    public static ChannelsGroupType getTypeByKey(String key) {
        // Keys are the constant names returned by getKey(), for example "SunnyNew". A null or
        // unknown key yields Undefined, never null.
        if (key == null) {
            return ChannelsGroupType.Undefined;
        }

        for (ChannelsGroupType curGroupType : ChannelsGroupType.values()) {
            if (curGroupType.getKey().equals(key)) {
                return curGroupType;
            }
        }

        return ChannelsGroupType.Undefined;
    }

    /**
     * Возвращает enum, соответствующий заданному коду
     * @param code Код типа группы
     */
    public static ChannelsGroupType getTypeByCode(Integer code) {
        if (code == null) {
            return ChannelsGroupType.Undefined;
        }

        for (ChannelsGroupType curGroupType : ChannelsGroupType.values()) {
            // The null check above keeps the unboxing of code from throwing; codes that match no
            // constant fall through to Undefined.
            if (curGroupType.getCode() == code) {
                return curGroupType;
            }
        }

        return ChannelsGroupType.Undefined;
    }

    public RfPaletteVisualType getVisualType() {
        return this.visualType;
    }

    public int getCode() {
        return this.code;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDefaultName() {
        return this.defaultName;
    }

    /**
     * No constant overrides toString, so the key is the enum constant name and changes if a
     * constant is renamed.
     */
    public String getKey() {
        return this.toString();
    }

    public int getParamOfInterface() {
        return this.paramOfInterface;
    }

    public byte getLengthOfDeviceCode() {
        return this.lengthOfDeviceCode;
    }

    public byte getLengthOfCommandCode() {
        return this.lengthOfCommandCode;
    }

    public LinkedHashSet<ChannelsGroupCommand> getCodesOfCommands() {
        return this.codesOfCommands;
    }

    /**
     * Counts commands, not physical channels: 3 for each Sunny type and 0 for Undefined and
     * Standard.
     */
    public int getChannelsCount() {
        return this.codesOfCommands.size();
    }

    public boolean isOutChannels() {
        return this.outChannels;
    }

    /**
     * Возвращает данные для активации группы
     */
    public byte[] createActivationData() {
        if (this.code == RfPaletteProtocolType.Undefined.getCode()) {
            return this.createActivationData_UndefinedProtocol();
        }

        return this.createActivationData_WithProtocol();
    }

    /**
     * A one-byte payload holding only the Undefined protocol code.
     */
    private byte[] createActivationData_UndefinedProtocol() {
        return new byte[] {RfPaletteProtocolType.Undefined.getCode()};
    }

    private byte[] createActivationData_WithProtocol() {
        int startIndexOfCodesOfCommands = ChannelsGroupType.BYTES_COUNT_PROTOCOL +
            ChannelsGroupType.BYTES_COUNT_PARAM_OF_INTERFACE +
            ChannelsGroupType.BYTES_COUNT_LENGTH_DEVICE_CODE +
            ChannelsGroupType.BYTES_COUNT_LENGTH_COMMAND_CODE;

        int countCodesOfCommand = (byte) this.getChannelsCount() * ChannelsGroupType.BYTES_COUNT_COMMAND_CODE;

        byte[] data = new byte[startIndexOfCodesOfCommands + countCodesOfCommand];
        data[0] = this.protocol.getCode();
        // paramOfInterface, 433 for every Sunny constant, is split into two bytes by Converter and
        // copied to indices 1 and 2. The byte order is set by Converter and its true flag.
        byte[] paramInterfaceData = Converter.intToByteArray_2(this.paramOfInterface, true);
        System.arraycopy(paramInterfaceData, 0, data, ChannelsGroupType.BYTES_COUNT_PROTOCOL, ChannelsGroupType.BYTES_COUNT_PARAM_OF_INTERFACE);
        // Index 3 gets lengthOfDeviceCode, which is 24 for every constant except Undefined, and
        // index 4 gets lengthOfCommandCode, which is 8 for the Sunny types.
        data[ChannelsGroupType.BYTES_COUNT_PROTOCOL + ChannelsGroupType.BYTES_COUNT_PARAM_OF_INTERFACE] = this.lengthOfDeviceCode;
        data[ChannelsGroupType.BYTES_COUNT_PROTOCOL + ChannelsGroupType.BYTES_COUNT_PARAM_OF_INTERFACE + 1] = this.lengthOfCommandCode;
        int startIndexToFillCodesOfCommands = ChannelsGroupType.BYTES_COUNT_PROTOCOL + ChannelsGroupType.BYTES_COUNT_PARAM_OF_INTERFACE + 2;
        for (ChannelsGroupCommand curGroupCommand : this.codesOfCommands) {
            data[startIndexToFillCodesOfCommands] = (byte) curGroupCommand.getCommandCode();
            startIndexToFillCodesOfCommands += ChannelsGroupType.BYTES_COUNT_COMMAND_CODE;
        }

        return data;
    }
}

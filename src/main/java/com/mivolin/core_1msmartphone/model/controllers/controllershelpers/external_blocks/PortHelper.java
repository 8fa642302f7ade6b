/*
 * Maps controller ports to and from 4-bit codes packed four to an integer parameter, with up to
 * four parameters, giving sixteen port slots. A slot index picks both the parameter (slot / 4) and
 * the nibble inside its value (slot % 4). The helper keeps the full port list and the
 * energy-monitor-compatible subset, and list positions index into one of them. Reading goes slot,
 * then parameter, then nibble, then code, then position. Writing goes position, then port, then
 * code, and sets that nibble in a value the caller supplies and then stores.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks;

import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPortUtils;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Collection;

public class PortHelper {
    /**
     * A parameter value of 0 puts code 0 in every nibble.
     */
    public static final int PARAM_VALUE_ALL_UNDEFINED = 0;
    /**
     * Marks a parameter slot that this controller does not have. It is compared by value, so no
     * real parameter number may equal Integer.MIN_VALUE.
     */
    public static final int ENTITY_NUMBER_ABSENT = Integer.MIN_VALUE;
    private static final int PARAM_VALUE_DEFAULT = 0;
    private static final int BITS_COUNT_PORT_CODE = 4;
    private static final int COUNT_PORTS_IN_PARAM = 4;
    private static final int DEFAULT_POSITION = 0;
    private ArrayList<ControllerPort> mPorts;
    /**
     * A subset of mPorts built once in the constructor. Positions in it differ from positions in
     * mPorts for the same port, so each position must be used only with its matching _AllPorts or
     * _CompatEnergyMonitor method.
     */
    private ArrayList<ControllerPort> mPortsCompatibleEnergyMonitor;

    // number = ENTITY_NUMBER_ABSENT - param absent
    private int mNumberParam1;
    private int mNumberParam2;
    private int mNumberParam3;
    private int mNumberParam4;
    private int mDefaultValueParam1;
    private int mDefaultValueParam2;
    private int mDefaultValueParam3;
    private int mDefaultValueParam4;

    public PortHelper(ArrayList<ControllerPort> ports, int numberParam1, int numberParam2, int numberParam3, int numberParam4,
                      int defaultValueParam1, int defaultValueParam2, int defaultValueParam3, int defaultValueParam4) {
        // The port list is copied into a new list, so later changes to the caller's list do not
        // affect positions here.
        mPorts = new ArrayList<>(ports);
        mPortsCompatibleEnergyMonitor = ControllerPortUtils.getPortsCompatibleEnergyMonitor(mPorts);
        mNumberParam1 = numberParam1;
        mNumberParam2 = numberParam2;
        mNumberParam3 = numberParam3;
        mNumberParam4 = numberParam4;
        mDefaultValueParam1 = defaultValueParam1;
        mDefaultValueParam2 = defaultValueParam2;
        mDefaultValueParam3 = defaultValueParam3;
        mDefaultValueParam4 = defaultValueParam4;
    }

    /**
     * Gives a helper with no ports and all four parameters absent. In it, every position lookup
     * returns 0 and every position-to-port lookup returns ControllerPort.Undefined.
     */
    public static PortHelper createUndefined() {
        return new PortHelper(new ArrayList<ControllerPort>(), ENTITY_NUMBER_ABSENT, ENTITY_NUMBER_ABSENT,
                ENTITY_NUMBER_ABSENT, ENTITY_NUMBER_ABSENT, PARAM_VALUE_DEFAULT, PARAM_VALUE_DEFAULT,
                PARAM_VALUE_DEFAULT, PARAM_VALUE_DEFAULT);
    }

    public boolean isPortsPresent() {
        return mPorts != null && mPorts.size() > 0;
    }

    public ArrayList<String> getPortsTitles_AllPorts() {
        return ControllerPortUtils.getTitlesOfPorts(mPorts);
    }

    public ArrayList<String> getPortsTitles_CompatEnergyMonitor() {
        return ControllerPortUtils.getTitlesOfPorts(mPortsCompatibleEnergyMonitor);
    }

    /**
     * Returns the index in mPorts of the port stored in this slot. It falls back to position 0
     * when the slot's parameter is missing from the entities or absent for this controller. It
     * also falls back to 0 when the stored code matches no port, so position 0 cannot be told
     * apart from a lookup miss.
     */
    public int getPositionOfCurrentPort_AllPorts(Collection<ControllersParameter> entities, int portIndex) {
        ControllersParameter entity = getParamByPortIndex(entities, portIndex);
        if (entity == null) {
            return DEFAULT_POSITION;
        } else {
            int indexInParamValue = getPortIndexInParamValue(portIndex);
            return getPositionOfCurrentPortByParamValue_AllPorts(entity.getValue(), indexInParamValue);
        }
    }

    public int getPositionOfCurrentPort_CompatEnergyMonitor(Collection<ControllersParameter> entities, int portIndex) {
        ControllersParameter entity = getParamByPortIndex(entities, portIndex);
        if (entity == null) {
            return DEFAULT_POSITION;
        } else {
            int indexInParamValue = getPortIndexInParamValue(portIndex);
            return getPositionOfCurrentPortByParamValue_CompatEnergyMonitor(entity.getValue(), indexInParamValue);
        }
    }

    private ControllersParameter getParamByPortIndex(Collection<ControllersParameter> entities, int portIndex) {
        int paramNumber = getParamNumberByPortIndex(portIndex);
        return ControllersParametersHelper.getParamByNumber(paramNumber, entities);
    }

    /**
     * Uses a 0-based parameter index, unlike the 1-based getNumberOfParam. A slot index of 16 or
     * more gives index 4 or more and so ENTITY_NUMBER_ABSENT.
     */
    private int getParamNumberByPortIndex(int portIndex) {
        int paramIndex = getIndexOfParamByPortIndex(portIndex);
        switch (paramIndex) {
            case 0:
                return mNumberParam1;
            case 1:
                return mNumberParam2;
            case 2:
                return mNumberParam3;
            case 3:
                return mNumberParam4;
            default:
                return ENTITY_NUMBER_ABSENT;
        }
    }

    /**
     * For example, slot 6 gives parameter index 6 / 4 = 1 (mNumberParam2) and nibble 6 % 4 = 2.
     */
    private int getIndexOfParamByPortIndex(int portIndex) {
        return portIndex / COUNT_PORTS_IN_PARAM;
    }

    private int getPortIndexInParamValue(int portIndex) {
        return portIndex % COUNT_PORTS_IN_PARAM;
    }

    /**
     * Reads the slot's 4-bit field by passing its highest and lowest bit numbers. For nibble 2
     * these are bits 11 down to 8.
     */
    private int getPositionOfCurrentPortByParamValue_AllPorts(int value, int portIndexInParamValue) {
        int portCode = HexHelper.getBitsAsInteger(value,
                getBiggestBitNumberByPortIndexInParamValue(portIndexInParamValue),
                getSmallestBitNumberByPortIndexInParamValue(portIndexInParamValue));
        return getPortPositionByPortCode_AllPorts(portCode);
    }

    private int getPositionOfCurrentPortByParamValue_CompatEnergyMonitor(int value, int portIndexInParamValue) {
        int portCode = HexHelper.getBitsAsInteger(value,
                getBiggestBitNumberByPortIndexInParamValue(portIndexInParamValue),
                getSmallestBitNumberByPortIndexInParamValue(portIndexInParamValue));
        return getPortPositionByPortCode_CompatEnergyMonitor(portCode);
    }

    /**
     * Linear search by code. The first matching port wins if codes repeat, and an unknown code
     * gives DEFAULT_POSITION.
     */
    public int getPortPositionByPortCode_AllPorts(int portCode) {
        int position = DEFAULT_POSITION;
        for (ControllerPort controllerPort : mPorts) {
            if (controllerPort.getCode() == portCode) {
                return position;
            }
            position++;
        }
        return DEFAULT_POSITION;
    }

    public int getPortPositionByPortCode_CompatEnergyMonitor(int portCode) {
        int position = DEFAULT_POSITION;
        for (ControllerPort controllerPort : mPortsCompatibleEnergyMonitor) {
            if (controllerPort.getCode() == portCode)
                return position;
            position++;
        }
        return DEFAULT_POSITION;
    }

    /**
     * An out-of-range position resolves to ControllerPort.Undefined, and that port's code is
     * written into the nibble. The result is a new value that the caller must store into the
     * parameter for this slot.
     */
    public int addCodeOfPortToParamValueByPortPosition_AllPorts(int paramValue, int portPosition, int portIndex) {
        return addCodeOfPortToParamValue(paramValue, getPortIndexInParamValue(portIndex), getPortByPosition_AllPorts(portPosition).getCode());
    }

    public int addCodeOfPortToParamValueByPortPosition_CompatEnergyMonitor(int paramValue, int portPosition, int portIndex) {
        return addCodeOfPortToParamValue(paramValue, getPortIndexInParamValue(portIndex),
                getPortByPosition_CompatEnergyMonitor(portPosition).getCode());
    }

    /**
     * Only the 4 bits starting at bit 4 × index are set, so the other three ports in the value are
     * kept. For example, index 1 with code 5 writes 5 into bits 7 to 4.
     */
    public static int addCodeOfPortToParamValue(int paramValue, int indexOfPortInParamValue, int portCode) {
        return HexHelper.setBits(paramValue, getSmallestBitNumberByPortIndexInParamValue(indexOfPortInParamValue), BITS_COUNT_PORT_CODE, portCode);
    }

    public ControllerPort getPortByPosition_AllPorts(int position) {
        return (position >= 0 && position < mPorts.size()) ? mPorts.get(position) : ControllerPort.Undefined;
    }

    public ControllerPort getPortByPosition_CompatEnergyMonitor(int position) {
        return (position >= 0 && position < mPortsCompatibleEnergyMonitor.size()) ?
                mPortsCompatibleEnergyMonitor.get(position) : ControllerPort.Undefined;
    }

    /**
     * Takes a 1-based index from 1 to 4. Any other index returns Integer.MIN_VALUE, which equals
     * ENTITY_NUMBER_ABSENT.
     */
    public int getNumberOfParam(int indexOfParam) {
        switch (indexOfParam) {
            case 1:
                return mNumberParam1;
            case 2:
                return mNumberParam2;
            case 3:
                return mNumberParam3;
            case 4:
                return mNumberParam4;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Keeps slot order and skips absent slots, so list positions do not match parameter indexes
     * once a slot is absent.
     */
    public ArrayList<Integer> getNumbersOfParamsNotAbsent() {
        ArrayList<Integer> paramNumbers = new ArrayList<>();
        if (mNumberParam1 != ENTITY_NUMBER_ABSENT) {
            paramNumbers.add(mNumberParam1);
        }
        if (mNumberParam2 != ENTITY_NUMBER_ABSENT) {
            paramNumbers.add(mNumberParam2);
        }
        if (mNumberParam3 != ENTITY_NUMBER_ABSENT) {
            paramNumbers.add(mNumberParam3);
        }
        if (mNumberParam4 != ENTITY_NUMBER_ABSENT) {
            paramNumbers.add(mNumberParam4);
        }
        return paramNumbers;
    }

    /**
     * Takes a 1-based index, like getNumberOfParam. Out-of-range indexes give 0.
     */
    public int getDefaultValueOfParam(int indexOfParam) {
        switch (indexOfParam) {
            case 1:
                return mDefaultValueParam1;
            case 2:
                return mDefaultValueParam2;
            case 3:
                return mDefaultValueParam3;
            case 4:
                return mDefaultValueParam4;
        }
        return PARAM_VALUE_DEFAULT;
    }

    /**
     * Returns the 1-based index of the first slot holding this number. Because absent slots hold
     * ENTITY_NUMBER_ABSENT, passing that value returns the first absent slot's index rather than
     * Integer.MIN_VALUE.
     */
    public int getParamIndexByParamNumber(int paramNumber) {
        if (paramNumber == mNumberParam1) {
            return 1;
        }
        if (paramNumber == mNumberParam2) {
            return 2;
        }
        if (paramNumber == mNumberParam3) {
            return 3;
        }
        if (paramNumber == mNumberParam4) {
            return 4;
        }
        return Integer.MIN_VALUE;
    }

    private static byte getBiggestBitNumberByPortIndexInParamValue(int indexOfPortInParamValue) {
        // For nibble k this is 4k + 3. For example, k = 3 gives 15, the top bit of the lowest 16
        // bits.
        return (byte) ((indexOfPortInParamValue + 1) * BITS_COUNT_PORT_CODE - 1);
    }

    private static byte getSmallestBitNumberByPortIndexInParamValue(int indexOfPortInParamValue) {
        return (byte) (indexOfPortInParamValue * BITS_COUNT_PORT_CODE);
    }
}

/*
 * Stores the ports chosen for a controller's external blocks inside up to four integer parameters,
 * with four ports per parameter. Port index i is kept in the parameter at slot i/4, in bits
 * 4*(i%4) to 4*(i%4)+3. Reading a port takes that 4-bit code and finds the position of the port
 * with the same code, either in the full port list or in the subset that is compatible with an
 * energy monitor. Writing a port does the reverse: it takes the port at a list position and puts
 * its code into the right 4 bits. The instance also holds each slot's parameter number and default
 * value, indexed 1 to 4.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.external_blocks;

import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPortUtils;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.utils.HexHelper;

import java.util.ArrayList;
import java.util.Collection;

public class PortHelper {

    /**
     * With four ports per parameter and four parameters, port indexes 0 to 15 map to a slot. Index
     * 16 and higher map to ENTITY_NUMBER_ABSENT.
     */
    private static final int COUNT_PORTS_IN_PARAM = 4;
    /**
     * Each port code takes 4 bits, so only codes 0 to 15 can be stored.
     */
    private static final int BITS_COUNT_PORT_CODE = 4;
    private static final int DEFAULT_POSITION = 0;
    /**
     * Marks a slot that has no parameter number. getParamIndexByParamNumber also returns it when
     * no slot matches.
     */
    public static final int ENTITY_NUMBER_ABSENT = Integer.MIN_VALUE;
    private static final int PARAM_VALUE_DEFAULT = 0;

    public static final int PARAM_VALUE_ALL_UNDEFINED = 0;

    private ArrayList<ControllerPort> mPorts;
    /**
     * This list is derived once in the constructor. A port's position here can differ from its
     * position in mPorts, so positions from one list must not be used with the other.
     */
    private ArrayList<ControllerPort> mPortsCompatibleEnergyMonitor;

    /**
     * Parameter numbers for slots 1 to 4. An unused slot holds ENTITY_NUMBER_ABSENT.
     */
    private int mNumberParam1;
    private int mNumberParam2;
    private int mNumberParam3;
    private int mNumberParam4;

    /**
     * Per-slot default values, returned by getDefaultValueOfParam.
     */
    private int mDefaultValueParam1;
    private int mDefaultValueParam2;
    private int mDefaultValueParam3;
    private int mDefaultValueParam4;

    public PortHelper(ArrayList<ControllerPort> ports, int numberParam1, int numberParam2, int numberParam3, int numberParam4,
                      int defaultValueParam1, int defaultValueParam2, int defaultValueParam3, int defaultValueParam4) {
        // The list is copied, so later changes to the caller's list do not affect this helper. A
        // null list throws here.
        mPorts = new ArrayList<>(ports);

        // The energy-monitor subset is taken from the copy and is never recomputed.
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
     * No ports and every slot absent. Lookups on this instance give position 0 or
     * ControllerPort.Undefined.
     */
    public static PortHelper createUndefined() {
        return new PortHelper(new ArrayList<>(), ENTITY_NUMBER_ABSENT, ENTITY_NUMBER_ABSENT, ENTITY_NUMBER_ABSENT, ENTITY_NUMBER_ABSENT,
                PARAM_VALUE_DEFAULT, PARAM_VALUE_DEFAULT, PARAM_VALUE_DEFAULT, PARAM_VALUE_DEFAULT);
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
     * Example: indexOfPort 6 uses slot index 6/4 = 1 (mNumberParam2) and 4-bit group 6%4 = 2,
     * which is bits 11 to 8. If that parameter's value is 0x0A00, the code is 10, and the result
     * is the position in mPorts of the port whose code is 10.
     */
    public int getPositionOfCurrentPort_AllPorts(Collection<ControllersParameter> parameters, int indexOfPort) {
        ControllersParameter param = getParamByPortIndex(parameters, indexOfPort);

        // A missing parameter gives position 0, the same result as a code with no matching port,
        // so callers cannot tell the two cases apart.
        if (param == null) {
            return DEFAULT_POSITION;
        }

        int portIndexInParamValue = getPortIndexInParamValue(indexOfPort);

        return getPositionOfCurrentPortByParamValue_AllPorts(param.getValue(), portIndexInParamValue);
    }

    /**
     * Same lookup as getPositionOfCurrentPort_AllPorts, but the position is counted in the
     * energy-monitor subset.
     */
    public int getPositionOfCurrentPort_CompatEnergyMonitor(Collection<ControllersParameter> parameters, int indexOfPort) {
        ControllersParameter param = getParamByPortIndex(parameters, indexOfPort);

        if (param == null) {
            return DEFAULT_POSITION;
        }

        int portIndexInParamValue = getPortIndexInParamValue(indexOfPort);

        return getPositionOfCurrentPortByParamValue_CompatEnergyMonitor(param.getValue(), portIndexInParamValue);
    }

    private ControllersParameter getParamByPortIndex(Collection<ControllersParameter> parameters, int indexOfPort) {
        int paramNumber = getParamNumberByPortIndex(indexOfPort);
        return ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
    }

    /**
     * The slot index here is 0-based (0 to 3), unlike getNumberOfParam, which takes 1 to 4.
     */
    private int getParamNumberByPortIndex(int indexOfPort) {
        int indexOfParam = getIndexOfParamByPortIndex(indexOfPort);

        switch (indexOfParam) {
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

    private int getIndexOfParamByPortIndex(int indexOfPort) {
        // Integer division picks the slot, for example port 5 gives 1 and port 15 gives 3.
        return (int) indexOfPort / COUNT_PORTS_IN_PARAM;
    }

    /**
     * Gives the 4-bit group inside the parameter, 0 to 3 for a non-negative index.
     */
    private int getPortIndexInParamValue(int portIndex) {
        return portIndex % COUNT_PORTS_IN_PARAM;
    }

    private int getPositionOfCurrentPortByParamValue_AllPorts(int paramValue, int portIndexInParamValue) {
        int portCode = getCodeOfPortByParamValue_AllPorts(paramValue, portIndexInParamValue);
        return getPortPositionByPortCode_AllPorts(portCode);
    }

    private int getPositionOfCurrentPortByParamValue_CompatEnergyMonitor(int paramValue, int portIndexInParamValue) {
        int portCode = getCodeOfPortByParamValue_CompatEnergyMonitor(paramValue, portIndexInParamValue);
        return getPortPositionByPortCode_CompatEnergyMonitor(portCode);
    }

    private int getCodeOfPortByParamValue_AllPorts(int paramValue, int portIndexInParamValue) {
        return HexHelper.getBitsAsInteger(paramValue, getBiggestBitNumberByPortIndexInParamValue(portIndexInParamValue), getSmallestBitNumberByPortIndexInParamValue(portIndexInParamValue));
    }

    /**
     * Reads exactly the same bits as the all-ports version; only the list searched afterward is
     * different.
     */
    private int getCodeOfPortByParamValue_CompatEnergyMonitor(int paramValue, int portIndexInParamValue) {
        return HexHelper.getBitsAsInteger(paramValue, getBiggestBitNumberByPortIndexInParamValue(portIndexInParamValue), getSmallestBitNumberByPortIndexInParamValue(portIndexInParamValue));
    }

    /**
     * Top bit of the group, for example group 2 gives 3*4-1 = 11.
     */
    private static byte getBiggestBitNumberByPortIndexInParamValue(int portIndexInParamValue) {
        return (byte) ((portIndexInParamValue + 1) * BITS_COUNT_PORT_CODE - 1);
    }

    /**
     * Lowest bit of the group, for example group 2 gives 8.
     */
    private static byte getSmallestBitNumberByPortIndexInParamValue(int portIndexInParamValue) {
        return (byte) (portIndexInParamValue * BITS_COUNT_PORT_CODE);
    }

    /**
     * Linear scan in which the first port with a matching code wins. An unknown code returns 0,
     * the same as a match on the first port.
     */
    public int getPortPositionByPortCode_AllPorts(int code) {
        int position = 0;

        for (ControllerPort port : mPorts) {
            if (port.getCode() == code) {
                return position;
            }

            position++;
        }

        return 0;
    }

    /**
     * Same scan over the energy-monitor subset, and also 0 when no port matches.
     */
    public int getPortPositionByPortCode_CompatEnergyMonitor(int code) {
        int position = 0;

        for (ControllerPort port : mPortsCompatibleEnergyMonitor) {
            if (port.getCode() == code) {
                return position;
            }

            position++;
        }

        return 0;
    }

    /**
     * Only portIndex % 4 is used here, so the caller must pass the value of the parameter that
     * portIndex actually belongs to. A position out of range writes the code of
     * ControllerPort.Undefined.
     */
    public int addCodeOfPortToParamValueByPortPosition_AllPorts(int paramValue, int position, int portIndex) {
        int portIndexInParamValue = getPortIndexInParamValue(portIndex);
        int portCode = getPortByPosition_AllPorts(position).getCode();
        return addCodeOfPortToParamValue(paramValue, portIndexInParamValue, portCode);
    }

    public int addCodeOfPortToParamValueByPortPosition_CompatEnergyMonitor(int paramValue, int position, int portIndex) {
        int portIndexInParamValue = getPortIndexInParamValue(portIndex);
        int portCode = getPortByPosition_CompatEnergyMonitor(position).getCode();
        return addCodeOfPortToParamValue(paramValue, portIndexInParamValue, portCode);
    }

    /**
     * Example: group 2 with code 5 calls setBits(paramValue, 8, 4, 5), which targets bits 8 to 11.
     * The method is static, so callers without an instance can use it.
     */
    public static int addCodeOfPortToParamValue(int paramValue, int portIndexInParamValue, int portCode) {
        return HexHelper.setBits(paramValue, getSmallestBitNumberByPortIndexInParamValue(portIndexInParamValue), BITS_COUNT_PORT_CODE, portCode);
    }

    /**
     * An out-of-range position returns ControllerPort.Undefined instead of throwing.
     */
    public ControllerPort getPortByPosition_AllPorts(int position) {
        if (position < 0 || position >= mPorts.size()) {
            return ControllerPort.Undefined;
        }

        return mPorts.get(position);
    }

    public ControllerPort getPortByPosition_CompatEnergyMonitor(int position) {
        if (position < 0 || position >= mPortsCompatibleEnergyMonitor.size()) {
            return ControllerPort.Undefined;
        }

        return mPortsCompatibleEnergyMonitor.get(position);
    }

    /**
     * Slot index is 1-based; any other value gives ENTITY_NUMBER_ABSENT.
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

            default:
                return ENTITY_NUMBER_ABSENT;
        }
    }

    /**
     * Numbers are listed in slot order 1 to 4 and absent slots are skipped. Duplicate numbers are
     * kept.
     */
    public ArrayList<Integer> getNumbersOfParamsNotAbsent() {
        ArrayList<Integer> numbers = new ArrayList<>();

        if (mNumberParam1 != ENTITY_NUMBER_ABSENT) {
            numbers.add(mNumberParam1);
        }
        if (mNumberParam2 != ENTITY_NUMBER_ABSENT) {
            numbers.add(mNumberParam2);
        }
        if (mNumberParam3 != ENTITY_NUMBER_ABSENT) {
            numbers.add(mNumberParam3);
        }
        if (mNumberParam4 != ENTITY_NUMBER_ABSENT) {
            numbers.add(mNumberParam4);
        }

        return numbers;
    }

    /**
     * Slot index is 1-based; any other index gives PARAM_VALUE_DEFAULT (0).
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

            default:
                return PARAM_VALUE_DEFAULT;
        }
    }

    /**
     * The first slot with a matching number wins. Passing ENTITY_NUMBER_ABSENT matches the first
     * absent slot, for example 1 on an instance from createUndefined.
     */
    public int getParamIndexByParamNumber(int paramNumber) {
        if (paramNumber == mNumberParam1) {
            return 1;
        } else if (paramNumber == mNumberParam2) {
            return 2;
        } else if (paramNumber == mNumberParam3) {
            return 3;
        } else if (paramNumber == mNumberParam4) {
            return 4;
        } else {
            return ENTITY_NUMBER_ABSENT;
        }
    }
}

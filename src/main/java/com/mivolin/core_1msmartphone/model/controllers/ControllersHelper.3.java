package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersHelper_Utils_UiParamsSetter;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Esp01Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffCislHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffMiniHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffR3Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ControllersHelper
{
    /////////////////////////////////////////////// Work with controller visual type
//--------------------------------------------------------------------------------------------------
    //возвращает visual type для sonoff100
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static int getVisualTypeOfSonoff100( Controller controller )
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber( 0, controller.getParameters() );
        if( param == null ) return 0;
        int mode = param.getValue();

        RelaySonoff100Helper helper = RelaySonoff100Helper.getInstance();
        final int visualType = helper.getVisualTypeByMode( mode );
        return visualType;
    }
//--------------------------------------------------------------------------------------------------
    //возвращает visual type для sonoffMini
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static int getVisualTypeOfSonoffMini( Controller controller )
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber( 0, controller.getParameters() );
        if( param == null ) return 0;
        int mode = param.getValue();

        SonoffMiniHelper helper = SonoffMiniHelper.getInstance();
        final int visualType = helper.getVisualTypeByMode( mode );
        return visualType;
    }
//--------------------------------------------------------------------------------------------------
    //возвращает visual type для sonoff r3
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static int getVisualTypeOfSonoffR3( Controller controller )
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber( 0, controller.getParameters() );
        if( param == null ) return 0;
        int mode = param.getValue();

        SonoffR3Helper helper = SonoffR3Helper.getInstance();
        final int visualType = helper.getVisualTypeByMode( mode );
        return visualType;
    }
//--------------------------------------------------------------------------------------------------
    //возвращает visual type для esp01
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static int getVisualTypeOfEsp01( Controller controller )
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber( 0, controller.getParameters() );
        if( param == null ) return 0;
        int mode = param.getValue();

        Esp01Helper helper = Esp01Helper.getInstance();
        final int visualType = helper.getVisualTypeByMode( mode );
        return visualType;
    }
//--------------------------------------------------------------------------------------------------
    //возвращает visual type для sonoffCisl
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static int getVisualTypeOfSonoffCisl( Controller controller )
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber( 0, controller.getParameters() );
        if( param == null ) return 0;
        int mode = param.getValue();

        SonoffCislHelper helper = SonoffCislHelper.getInstance();
        final int visualType = helper.getVisualTypeByMode( mode );
        return visualType;
    }
//--------------------------------------------------------------------------------------------------
    static void setSpeechStatus( Controller controller, Map<Integer, String> uiParameters )
    {
        // Key -100 carries the speech setting, and the same number addresses the controller
        // parameter below.
        String speechParamValue = uiParameters.get( -100 );
        if( speechParamValue == null )
            MivoLinLogWriter.getInstance().addLog( "ControllersHelper setSpeechStatus() FAILED SPEECH STATUS DATA, uiParameters = " + uiParameters );
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber( -100, controller.getParameters() );
        // Without a -100 parameter on the controller there is nothing to store, and the call is a
        // no-op apart from the log.
        if( parameter == null ) return;
        int valueInteger = 0;
        // Only the exact string "speech_disable" (case-sensitive) gives 0. Any other non-null
        // text, including an empty string, gives 1.
        if( speechParamValue != null ) if( !speechParamValue.equals( "speech_disable" ) ) valueInteger = 1;
        parameter.setValue( valueInteger );
    }
//--------------------------------------------------------------------------------------------------
    public static String getParamValueByNumb( int numb, Map<Integer, String> params )
    {
        // Linear scan over the keys rather than a map lookup. Null keys are skipped, so a map that
        // allows them does not fail here.
        Set<Integer> keysSet = params.keySet();
        Integer keyValue;
        String value;

        Iterator<Integer> iterator = keysSet.iterator();
        while( iterator.hasNext() )
        {
            keyValue = iterator.next();
            // Integer compared with int unboxes, so this compares values, not references, and
            // works outside the Integer cache range.
            if( keyValue != null) if( keyValue == numb )
            {
                value = params.get( keyValue );
                // The stored value can itself be null, so callers may get null as well as "".
                return value;
            }
        }

        // An absent number gives an empty string, not null.
        return "";
    }
//--------------------------------------------------------------------------------------------------
    //задаёт пользовательские параметры
    static void setUiParameters( Controller controller, Map<Integer, String> uiParameters )
    {
        // All work is delegated to ControllersHelper_Utils_UiParamsSetter.
        ControllersHelper_Utils_UiParamsSetter.setUiParameters( controller, uiParameters );
    }
//--------------------------------------------------------------------------------------------------
    //the received number is fresh if it is ahead of the stored one by at most 500, counting wrap-around past 65535
    static boolean isFreshData( Map<ControllerIdentifier, Integer> mapNumbers, ControllerIdentifier controllerIdentifier, int rcvNumber )
    {
        boolean isFresh = true;

        try
        {
            // If the map holds no entry for this identifier, get() returns null and unboxing it
            // throws. The catch below swallows that, so the first number ever seen from a
            // controller counts as fresh. A null map ends the same way.
            int defNumber = mapNumbers.get( controllerIdentifier );
            // A repeated number counts as fresh, so a packet seen twice is still accepted.
            if( defNumber == rcvNumber ) return true;

            int border = 500;

            boolean isFreshUp = false;
            // Forward case without wrap: with stored 1000, any number from 1001 to 1500 is fresh.
            // Anything below 1000, or above 1500, is not fresh by this test.
            if( rcvNumber > defNumber ) if( rcvNumber - defNumber <= border) isFreshUp = true;

            int negBorder = 65535;
            // Wrap case: with stored 65300, 65300 + 500 = 65800 passes 65535, so negBorder becomes
            // 265 and received numbers 0..264 count as fresh. With stored 100 no wrap is possible,
            // and -1 makes the next test always false.
            if( defNumber + border > negBorder ) negBorder = defNumber + border - negBorder;
            else negBorder = -1;

            boolean isFreshDown = false;
            // The comparison is strict, so with stored 65300 a received 265 is not fresh. A number
            // just below the stored one, such as 65299, is never fresh.
            if( rcvNumber < negBorder ) isFreshDown = true;

            // Non-short-circuit OR of two flags already computed. Either window alone makes the
            // data fresh.
            isFresh = isFreshUp | isFreshDown;
        }
        catch ( Exception e ) { }

        // Stays true when the try block throws, so any failure errs toward accepting the data.
        return isFresh;
    }
//--------------------------------------------------------------------------------------------------
    static String getDefaultAlias( Collection<Controller> list, NetworkDevice networkDevice )
    {
        // Builds "<base> <n>": a base name from the type title plus the lowest number not yet
        // taken. Returns "" for a null or undefined type.
        String resultAlias;

        ControllerType type = networkDevice.getType();
        if( type == null ) return "";
        switch( type )
        {
            case MagicLed5A:
            case H801Dimmer5:
            case RelaySonoffPowerR2:
            case RelaySonoffPowerR2Http:
            case RelaySonoffDualR2:
                resultAlias = StringHelper.substringByUnderline( type.getTitle() );
                break;

            case Roller100_1M:
            case Roller110_1M:
            case SonoffT1Roll:
            case RollerSwitch1M:
            case Roller120_1M:
            case Roller140_1M:
            case Roller141_1M:
            case Roller220_1M:
            case Roller221_1M:
            case Barrier100_1M:
            case Barrier120_1M:
            case Socket100_1M:
            case SonoffB1:
            case BW_SHP2:
            case BW_SHP6:
            case BW_SHP8:
            case BW_SHP6_15:
            case SmartWallSocket_KS621:
            case SmartSocket_DE2:
            case SmartSocket_SP10:
            case DigooNXSP202:
            case BW_SHP5:
            case BW_SHP7:
            case BW_SS1:
            case KOOGEEK_KLSP2:
            case Esp01:
            case Esp01Inverse:
            case Meteo100_1M:
            case GateSys_1M:
            case DualPS1606:
            case Power100_1M:
            case Link2Ch:
            case SonoffR3:
            case Boiler100_1M:
            case Boiler110_1M:
            case JingvooSMAW713:
            case ValveJXS002:
            case AnaviThermo:
            case SonoffS55:
            case DownLightFKDL101RGBW:
            case DownLightFKDL101RGBWC:
            case MeterDDS238_4W:
            case MeterZMAi90:
            case MeterDC100:
            case BLSP3:
            case AlbohesSh08:
            case PZEM3_1M:
            case PZEM3CH4_1M:
            case Thermo8:
            case Thermo6:
            case GosundP1:
            case AeroClim9S:
            case FL50W:
                resultAlias = type.getTitle();
                break;
            default:
                // Every other type is cut by substringByNumberOrUnderline, so a type newly added
                // to the enum falls here unless it is listed above.
                resultAlias = StringHelper.substringByNumberOrUnderline( type.getTitle() );
        }

        // The check runs after the cut, so it matches when the shortened base equals the
        // undefined-type resource string. No alias is offered then.
        if( resultAlias.equals( AppCore.getContext().getResources().getString( R.string.controllers_Type_Undefined) ) ) return "";

        // Numbering starts at 1 and is counted per base name: with "Esp01 1" and "Esp01 3" present
        // this gives 2, and the result is "Esp01 2".
        int nextNumber = getNextFreeNumberForAliasForControllerType( list, resultAlias );

        resultAlias = resultAlias + " " + nextNumber;

        return resultAlias;
    }
//--------------------------------------------------------------------------------------------------
    private static int getNextFreeNumberForAliasForControllerType( Collection<Controller> list, String alias )
    {
        // Returns the lowest i >= 1 for which "<alias> <i>" is not used by any controller in the
        // list. Gaps are reused before higher numbers. The loop ends because a finite list can
        // block only finitely many numbers.
        int i = 1;
        String aliasForSearch = alias + " " + i;

        while( true )
        {
            // Each pass scans the whole list, so the cost grows with list size times the number of
            // taken suffixes.
            if( isAliasExist( list, aliasForSearch ) == false ) break;

            i++;
            aliasForSearch = alias + " " + i;
        }

        return i;
    }
//--------------------------------------------------------------------------------------------------
    private static boolean isAliasExist( Collection<Controller> list, String alias )
    {
        Iterator<Controller> iterator = list.iterator();
        Controller controller;
        String aliasParam;

        while( iterator.hasNext() )
        {
            controller = iterator.next();

            aliasParam = controller.getAlias();

            if( aliasParam.equals( alias ) ) return true;
        }

        return false;
    }

//--------------------------------------------------------------------------------------------------
    public static void setParametersToController( Controller controller, Map<Integer, Integer> params )
    {
        ControllersParameter contrParam;
        Iterator<Integer> iterator;
        int numb;
        Integer objectValue;
        int value;

        try
        {
            iterator = params.keySet().iterator();
            while( iterator.hasNext() )
            {
                numb = iterator.next();

                contrParam = ControllersParametersHelper.getParamByNumber( numb, controller.getParameters() );
                if( contrParam == null ) continue;
                objectValue = params.get( numb );
                // A null value for a known number leaves the current parameter value unchanged.
                if( objectValue == null ) continue;
                value = objectValue;

                contrParam.setValue( value );
            }
        }
        catch ( Exception e )
        {
            // An exception stops the loop part way, so earlier entries stay applied and later ones
            // are not.
            MivoLinLogWriter.getInstance().addLog( "ControllersHelper setParametersToController() Exception = " + e );
        }

        // Runs after the values are set, even after an exception, so channel types follow whatever
        // parameters were actually applied.
        updateChannelsTypeByParameters( controller );
    }
//--------------------------------------------------------------------------------------------------
    private static void updateChannelsTypeByParameters( Controller controller )
    {
        // A null controller is ignored here. ControllersHelpersFactory is asked for a helper by
        // type on every call.
        if( controller == null ) return;

        ControllersHelpersFactory.getHelper( controller.getType() ).updateChannelsTypeByParameters( controller );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelay22( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // Relay122, Relay22_FE, Relay22E, RelaySonoffDualR2, AlbohesSh08 and Link2Ch all count as
        // Relay22 here. That makes isRelay22E a narrower check within this one.
        if( type == ControllerType.Relay122 ) return true;
        if( type == ControllerType.Relay22_FE ) return true;
        if( type == ControllerType.Relay22E ) return true;
        if( type == ControllerType.RelaySonoffDualR2 ) return true;
        if( type == ControllerType.AlbohesSh08 ) return true;
        if( type == ControllerType.Link2Ch ) return true;
        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelay220( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Relay220 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelay22E( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Relay22E ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelay133( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Relay133 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isMagicLed( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.MagicLed ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelay4Ch( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Relay4Ch ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelay4B( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Relay4B ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRgbDimmer130( Controller controller )
    {
        ControllerType type;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return false; }

        // A null type from getType() reaches isRgbDimmer130ByType, where it matches nothing and
        // gives false.
        return isRgbDimmer130ByType( type );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRgbDimmer130ByType( ControllerType type )
    {
        // MagicLed counts here too, so a MagicLed controller passes both isMagicLed and this
        // check.
        if( type == ControllerType.RgbDimmer130 ) return true;
        if( type == ControllerType.RgbDimmer130_FE ) return true;
        if( type == ControllerType.MagicLed ) return true;
        if( type == ControllerType.MagicLed3A ) return true;
        if( type == ControllerType.GosundSL2 ) return true;
        return false;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isDownLightFKDL101RGBW( Controller controller )
    {
        ControllerType type;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return false; }

        return isDownLightFKDL101RGBWByType( type );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isDownLightFKDL101RGBWByType( ControllerType type )
    {
        if( type == ControllerType.DownLightFKDL101RGBW ) return true;
        return false;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRgbDimmer4( Controller controller )
    {
        ControllerType type;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return false; }

        return isRgbDimmer4ByType( type );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRgbDimmer4ByType( ControllerType type )
    {
        // Lamp20, MagicLed4A and RgbDimmer140 count as RgbDimmer4 here.
        if( type == ControllerType.RgbDimmer4 ) return true;
        if( type == ControllerType.RgbDimmer140 ) return true;
        if( type == ControllerType.Lamp20 ) return true;
        if( type == ControllerType.MagicLed4A ) return true;
        return false;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isH801Dimmer5( Controller controller )
    {
        ControllerType type;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return false; }

        return isH801Dimmer5ByType( type );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isH801Dimmer5ByType( ControllerType type )
    {
        if( type == ControllerType.H801Dimmer5 ) return true;
        // MagicLed5A counts as H801Dimmer5 here. In getDefaultAlias both types are also named by
        // the underline rule.
        if( type == ControllerType.MagicLed5A ) return true;
        return false;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isSonoffB1( Controller controller )
    {
        ControllerType type;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return false; }

        return isSonoffB1ByType( type );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isSonoffB1ByType( ControllerType type )
    {
        if( type == ControllerType.SonoffB1 ) return true;
        return false;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isDownLightFKDL101RGBWC( Controller controller )
    {
        ControllerType type;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return false; }

        return isDownLightFKDL101RGBWCByType( type );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isDownLightFKDL101RGBWCByType( ControllerType type )
    {
        if( type == ControllerType.DownLightFKDL101RGBWC ) return true;
        return false;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isThermo111( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Thermo111 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isYewelinkRelay( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.YewelinkRelay ) return true;
        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoff100( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // RelaySonoffR2Power and BW_SS1 also pass this check, so they overlap with
        // isRelaySonoffR2Power and isBW_SS1. Any order of checks made by callers decides which
        // branch wins.
        if( type == ControllerType.RelaySonoff100 ) return true;
        if( type == ControllerType.RelaySonoff100Http ) return true;
        if( type == ControllerType.RelaySonoffR2Power ) return true;
        if( type == ControllerType.QiachipRelay ) return true;
        if( type == ControllerType.BW_SS1 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffMini( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.SonoffMini ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isSonoffR3( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.SonoffR3 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isEsp01( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // Esp01Inverse is included, so both variants share Esp01 handling.
        if( type == ControllerType.Esp01 ) return true;
        if( type == ControllerType.Esp01Inverse ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffR2Power( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.RelaySonoffR2Power ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isSonoffCisl( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.SonoffCisl ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoff300( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // SonoffS55 and OittmSmartPlug count as RelaySonoff300 here.
        if( type == ControllerType.RelaySonoff300 ) return true;
        if( type == ControllerType.SonoffS55 ) return true;
        if( type == ControllerType.OittmSmartPlug ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffTouch( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.RelaySonoffTouch ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffPower( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.RelaySonoffPower ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffPowerR2( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.RelaySonoffPowerR2 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffPowerHttp( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.RelaySonoffPowerHttp ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffPowerR2Http( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.RelaySonoffPowerR2Http ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isPower100( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Power100_1M ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isSocket100_1m( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Socket100_1M ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isBW_SHP2( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // BW_SHP6, BW_SHP8 and BW_SHP6_15 count as BW_SHP2 here. BW_SHP5 and BW_SHP7 have separate
        // checks.
        if( type == ControllerType.BW_SHP2 ) return true;
        if( type == ControllerType.BW_SHP6 ) return true;
        if( type == ControllerType.BW_SHP8 ) return true;
        if( type == ControllerType.BW_SHP6_15 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isBW_SHP5( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.BW_SHP5 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isBW_SHP7( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.BW_SHP7 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isBW_SS1( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.BW_SS1 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isKOOGEEK_KLSP2( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.KOOGEEK_KLSP2 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isKS621( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.SmartWallSocket_KS621 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isDE2( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.SmartSocket_DE2 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isSP10( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.SmartSocket_SP10 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isDigooNXSP202( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.DigooNXSP202 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isLeakage( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // Leakage200 and Leakage_FE count as Leakage here. Leakage100 is kept apart and checked by
        // isLeakage100.
        if( type == ControllerType.Leakage ) return true;
        if( type == ControllerType.Leakage200 ) return true;
        if( type == ControllerType.Leakage_FE ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isLeakage100( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Leakage100 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isGuardGsmRf1m( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.GuardGsmRf_1M ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isGateRfIr1m( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // Gate101 counts here alongside GateRf_1M.
        if( type == ControllerType.GateRf_1M ) return true;
        if( type == ControllerType.Gate101 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isGateIr1m( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // Gate111 counts here alongside GateIr_1M.
        if( type == ControllerType.GateIr_1M ) return true;
        if( type == ControllerType.Gate111 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isGateRfIrFe( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.GateRf_FE ) return true;

        return resultValue;
    }
}

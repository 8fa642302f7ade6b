package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import java.util.Map;

/**
 * Copies stored UI settings onto a controller's parameters. Each device type has its own method
 * listing the parameter numbers it handles. A number left off that list is never touched, even
 * when the map holds a value for it.
 */
public class ControllersHelper_Utils_UiParamsSetter {

    // Parameter -100 holds the speech flag; the other negative numbers get their titles from the stored values
    private static void setSpeechParamsRelayWatering(Controller controller, Map<Integer, String> LSParamsValues) {
        // Stays false when the controller has no -100 parameter. In that case the map is not read
        // for -100 and no flag value is written.
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (speechParam != null) {
            // The map is read only after a matching parameter is found. A null map therefore
            // throws NullPointerException only for a controller that carries one of the listed
            // numbers.
            String val = LSParamsValues.get(-100);
            // The match is exact and case-sensitive. "speech_enable" gives 1, while
            // "Speech_Enable", a missing key or a null value all give 0. The flag is always
            // overwritten, so a previously set 1 is cleared rather than kept.
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        // Titles follow a different rule from the flag. A missing or null map entry leaves the
        // current title in place instead of clearing it. If the controller has no parameter with
        // this number, the map entry is ignored.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        // param is reassigned before every null check, so a failed lookup never reuses the
        // parameter found by the step above. The steps do not depend on each other and can be
        // reordered.
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        // For this type, -109 and -110 follow -102 directly, and numbers -103 to -108 are never
        // copied even if the map contains them.
        param = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-109);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-110);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Handles the flag at -100 and titles for -99, -98 and -101 to -104.
     */
    private static void setSpeechParamsRelayCounter(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(-100);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Handles the flag at -100 and titles for -99, -98, -101 and -102 only.
     */
    private static void setSpeechParamsRelayOneOut(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(-100);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Covers the same numbers as setSpeechParamsRelayOneOut: the flag at -100 and titles for -99,
     * -98, -101 and -102.
     */
    private static void setSpeechParamsJingvooSMAW713(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(-100);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Only -100, -99 and -98 are handled here for every device. The remaining titles depend on the
     * device check below, so the range copied varies between -101 to -104 and -101 to -110.
     */
    private static void setSpeechParamsRelayOneInOneOut(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(-100);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }

        // Esp01 is tested before SonoffSlampher, so a controller matching both takes the Esp01
        // path. The return stops it from also running the Slampher or Touch branch.
        if (ControllersHelper.isEsp01(controller)){
            setSpeechParamsRelayOneInOneOut_Esp01(controller, LSParamsValues);
            return;
        }

        if (ControllersHelper.isSonoffSlampher(controller)){
            setSpeechParamsRelayOneInOneOut_SonoffSlampher(controller, LSParamsValues);
        } else {
            // This branch catches every controller that is neither Esp01 nor SonoffSlampher, not
            // only SonoffTouch devices. All of them get titles -101 to -104.
            setSpeechParamsRelayOneInOneOut_SonoffTouch(controller, LSParamsValues);
        }
    }
    // ESP-01 ONE IN ONE OUT
    private static void setSpeechParamsRelayOneInOneOut_Esp01(Controller controller, Map<Integer, String> LSParamsValues) {

        // Reached only from setSpeechParamsRelayOneInOneOut after -100, -99 and -98 are set. It
        // copies -101 to -104, the same numbers as the SonoffTouch path.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }
    // SONOFF SLAMPHER ONE IN ONE OUT
    private static void setSpeechParamsRelayOneInOneOut_SonoffSlampher(Controller controller, Map<Integer, String> LSParamsValues) {

        // The widest range in this class: titles -101 to -110, ten in all. The flag and the -99
        // and -98 titles are already set by the caller.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-105);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-106);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-107);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-108);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-109);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-110);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }
    // SonoffTouch ONE IN ONE OUT
    private static void setSpeechParamsRelayOneInOneOut_SonoffTouch(Controller controller, Map<Integer, String> LSParamsValues) {

        // Also serves as the fallback for any one-in-one-out controller that is neither Esp01 nor
        // SonoffSlampher. It copies -101 to -104 on top of what the caller already set.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Unlike setSpeechParamsRelayOneInOneOut, there is no per-device split here. Every controller
     * of this type gets the flag at -100 and titles -99, -98 and -101 to -104.
     */
    private static void setSpeechParamsRelayTwoInOneOut(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(-100);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Handles the flag at -100 and titles -99, -98 and -101 to -106, six numbers in the -101
     * range.
     */
    private static void setSpeechParamsPzem3_1m(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(-100);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-105);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-106);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Same pattern as setSpeechParamsPzem3_1m, extended by two numbers: titles -101 to -108
     * instead of -101 to -106.
     */
    private static void setSpeechParamsPzem3Ch4_1m(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(-100);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-105);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-106);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-107);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-108);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Handles the flag at -100 and titles for -99, -98, -101 and -102.
     */
    private static void setSpeechParamsRelaySonoffTempHum(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(-100);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

}

package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import java.util.Map;

/**
 * Static helpers that copy values stored under negative parameter numbers into the parameters of
 * one controller. Each method covers a fixed set of numbers. A number that is absent from either
 * the controller or the map is skipped, and that parameter keeps its current state.
 */
public class ControllersHelper_Utils_UiParamsSetter {

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsRelaySonoffPower(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        // The map is read only inside this check. A controller without any of these numbers never
        // touches databaseParameters, so a null map fails only when at least one parameter exists.
        // The controller itself must be non-null, because getParameters() is called before any
        // check.
        if (paramSpeech != null ) {
            // The key is autoboxed to Integer. A map filled with another key type, such as Long or
            // String, finds nothing, and the flag then goes to 0.
            String val = databaseParameters.get(-100);
            // Only the exact, case-sensitive text "speech_enable" switches the flag on. A missing
            // key, a stored "true", or any other text gives 0, so the "true/false" in the comment
            // above does not match what is compared.
            boolean enabled = (val != null && val.equals("speech_enable"));
            // Unlike the title blocks below, the flag is written on every call where the parameter
            // exists. A controller whose map lacks -100 is turned off, not left unchanged.
            paramSpeech.setValue(enabled ? 1 : 0);
        }

        // The same local variable is reassigned by a fresh lookup in each block. Nothing carries
        // over from the previous number, which is why every block repeats its own null check.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            // A missing entry leaves the current title in place rather than clearing it. A title
            // set on an earlier call stays after its key is removed from the map.
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // The numbers run -100, -99, -98, then -101 to -104. Each block reads only its own key, so
        // reordering the blocks does not change which text lands on which parameter.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // Same rule as above: the title is overwritten only when the map holds a value for -102.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsKS621(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        // This method has the same numbers, order and rules as setSpeechParamsRelaySonoffPower.
        // The flag is on only for the exact text "speech_enable" and is reset to 0 otherwise.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-100);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }


        // Titles for -99, -98 and -101 to -104 follow. Each is changed only when both the
        // parameter and a non-null map value exist.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsDE2(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        // Same flag rule as the other methods: the exact text "speech_enable" gives 1, and
        // anything else, including a missing key, gives 0.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-100);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }


        // The title number set matches setSpeechParamsRelaySonoffPower and setSpeechParamsKS621,
        // namely -99, -98 and -101 to -104.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsSP10(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        // The flag is overwritten on every call while the parameter exists. Only the exact text
        // "speech_enable" gives 1.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-100);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }


        // The title number set matches the preceding methods. A null map value leaves the old
        // title.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }



    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsPower100(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        // Same flag rule. A controller lacking parameter -100 keeps whatever value it had.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-100);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }


        // Same six title numbers as the methods above, with no extra ones.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsMeterDds238_4w(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        // Same flag rule as every other method in this class.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-100);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }


        // Same six title numbers, with missing entries ignored.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsRgbDimmer(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        // Same flag rule. The titles that follow cover -99, -98 and -101 to -109, a wider range
        // than the methods above.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-100);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // Here -107 is handled right after -102 and before -103. Since each block reads only its
        // own key, the order has no effect on the result.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-107);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // -108 comes after -104 and before -105 here. Each number is still applied independently
        // of the others.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-108);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // A title is replaced only when the map has a non-null value for -105. Otherwise the
        // current title stays.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-105);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-106);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // -109 is the highest number this method reads. Keys -110 to -112 in the map are ignored
        // here.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-109);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsRgbDimmer4(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        // Same flag rule. The titles below cover -99, -98 and -101 to -112, the widest set in this
        // class.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-100);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // In this method -109 is handled after -102, while setSpeechParamsRgbDimmer handles it
        // last. Only the key matters, not its position in the sequence.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-109);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // -110 is read only by this method. For any other controller type, a -110 entry in the map
        // has no effect.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-110);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-105);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-106);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // -111 is read only here. A null value leaves the existing title.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-111);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // -107 and -108 come late in this method but early in setSpeechParamsRgbDimmer. The same
        // key still maps to the same parameter number.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-107);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-108);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // -112 is the last and lowest number this class reads. A missing parameter or a null value
        // leaves the title unchanged.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-112);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }
    }

}

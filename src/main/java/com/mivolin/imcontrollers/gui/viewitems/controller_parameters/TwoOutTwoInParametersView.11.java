package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.content.res.Resources;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.features.FeaturesVisual;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/*
 * View logic for a two-output, two-input controller: reading command titles per mode,
 * computing element visibility, handling the display mode and rollet calibration callbacks,
 * and a few listener stubs.
 */
public class TwoOutTwoInParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    /**
     * These resources supply the fixed jalousie command titles.
     */
    private Resources r;


        private CheckBox   chbVisibilityOut1_Usual;
        private CheckBox   chbVisibilityOut2_Usual;

        private CheckBox   chbVisibilityIn1_Usual;
        private CheckBox   chbVisibilityIn1_Jalousie;
        private CheckBox   chbVisibilityIn1_Curtain;
        private CheckBox   chbVisibilityIn1_Rollet;

        private CheckBox   chbVisibilityIn2_Usual;
        private CheckBox   chbVisibilityIn2_Jalousie;
        private CheckBox   chbVisibilityIn2_Curtain;
        private CheckBox   chbVisibilityIn2_Rollet;


        private EditText   chOut1CommandComfort;
        private EditText   chOut1CommandOpenCurtain;
        private EditText   chOut1CommandPartOpenCurtain;
        private EditText   chOut1CommandOpenRollet;

        private EditText   etImpulseTime_Rollet;


        private EditText   etSpeechTagOpenCurtain;
        private EditText   etSpeechTagCloseCurtain;
        private EditText   etSpeechTagPartOpenCurtain;
        private EditText   chOut2CommandCloseCurtain;
        private EditText   chOut2CommandCloseRollet;


        private EditText   etSpeechTagIn1OnCurtain;
        private EditText   etSpeechTagIn1OffCurtain;

        private EditText   etSpeechTagIn2OnCurtain;
        private EditText   etSpeechTagIn2OffCurtain;

        private EditText   chIn1CommandActiveCurtainMode;
        private EditText   chIn1CommandInactiveCurtainMode;

        private EditText   chIn2CommandActiveCurtainMode;
        private EditText   chIn2CommandInactiveCurtainMode;


            private EditText   chOut1CommandOff;
            private EditText   chOut1CommandOn;

            private EditText   chIn1CommandActiveUsualMode;
            private EditText   chIn1CommandInactiveUsualMode;

            private EditText   chOut2CommandOff;
            private EditText   chOut2CommandOn;

            private EditText   chIn2CommandActiveUsualMode;
            private EditText   chIn2CommandInactiveUsualMode;

            private EditText   chIn1CommandActiveRolletMode;
            private EditText   chIn1CommandInactiveRolletMode;

            private EditText   chIn2CommandActiveRolletMode;
            private EditText   chIn2CommandInactiveRolletMode;

            private EditText   chIn1CommandActiveJalousieMode;
            private EditText   chIn1CommandInactiveJalousieMode;

            private EditText   chIn2CommandActiveJalousieMode;
            private EditText   chIn2CommandInactiveJalousieMode;



        /**
         * This spinner is read only when the controller supports rollet animation.
         */
        private Spinner spDisplayMode;

    /**
     * This is the raw mode value. The visibility methods pass it through getModeBits and switch on
     * the result. It starts at 0.
     */
    private int mMode = 0;


    /**
     * Each field is padded with one space on both sides so the alias is replaced only as a whole
     * space-separated word, including at the start or end. For example, with prevAlias "kitchen"
     * and newAlias "hall", "kitchen curtain" becomes " kitchen curtain ", then " hall curtain ",
     * then "hall curtain". An alias inside a longer word, such as "kitchenette", is left alone.
     * The trim also drops any leading or trailing spaces the user typed.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Curtain(String prevAlias, String newAlias) {
        // All seven fields share one try block. If one field fails, the fields before it stay
        // rewritten, the fields after it are not touched, and the error is only logged.
        try {
            String tag = " "+etSpeechTagOpenCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagOpenCurtain.setText(tag.trim());

            tag = " "+etSpeechTagCloseCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagCloseCurtain.setText(tag.trim());

            tag = " "+etSpeechTagPartOpenCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagPartOpenCurtain.setText(tag.trim());

            tag = " "+etSpeechTagIn1OnCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagIn1OnCurtain.setText(tag.trim());

            tag = " "+etSpeechTagIn1OffCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagIn1OffCurtain.setText(tag.trim());

            tag = " "+etSpeechTagIn2OnCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagIn2OnCurtain.setText(tag.trim());

            tag = " "+etSpeechTagIn2OffCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagIn2OffCurtain.setText(tag.trim());

        } catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Curtain() Exception = "+e);
        }
    }



        // keys: 0 = out 1, 1 = out 2, 2 = in 1, 3 = in 2
        private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
            Map<Integer, ArrayList<String>> commands = new HashMap<>();

            commands.put(0, getChOut1CommandsTitlesUsualMode());
            commands.put(1, getChOut2CommandsTitlesUsualMode());
            commands.put(2, getChIn1CommandsTitlesUsualMode());
            commands.put(3, getChIn2CommandsTitlesUsualMode());

            return commands;
        }

            /**
             * The order is on, then off, so callers can rely on the index. If either read throws,
             * the list is cleared, so the result holds both titles or none.
             */
            private ArrayList<String> getChOut1CommandsTitlesUsualMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chOut1CommandOn.getText().toString());
                    commandsTitles.add(chOut1CommandOff.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesUsualMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * The order is on, then off. A failure returns an empty list, never a single title.
             */
            private ArrayList<String> getChOut2CommandsTitlesUsualMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chOut2CommandOn.getText().toString());
                    commandsTitles.add(chOut2CommandOff.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesUsualMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * The order is active, then inactive. A failure returns an empty list.
             */
            private ArrayList<String> getChIn1CommandsTitlesUsualMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn1CommandActiveUsualMode.getText().toString());
                    commandsTitles.add(chIn1CommandInactiveUsualMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn1CommandsTitlesUsualMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * The order is active, then inactive. A failure returns an empty list.
             */
            private ArrayList<String> getChIn2CommandsTitlesUsualMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn2CommandActiveUsualMode.getText().toString());
                    commandsTitles.add(chIn2CommandInactiveUsualMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn2CommandsTitlesUsualMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }




        /**
         * Uses the same keys as the usual-mode map: 0 = out 1, 1 = out 2, 2 = in 1, 3 = in 2. Here
         * each output contributes a single title, open for out 1 and close for out 2.
         */
        private Map<Integer, ArrayList<String>> getAllCommandsTitlesForRolletMode() {
            Map<Integer, ArrayList<String>> commands = new HashMap<>();

            commands.put(0, getChOut1CommandsTitlesRolletMode());
            commands.put(1, getChOut2CommandsTitlesRolletMode());
            commands.put(2, getChIn1CommandsTitlesRolletMode());
            commands.put(3, getChIn2CommandsTitlesRolletMode());

            return commands;
        }

            /**
             * The result holds exactly one title on success and is empty on failure.
             */
            private ArrayList<String> getChOut1CommandsTitlesRolletMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chOut1CommandOpenRollet.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesRolletMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * The result holds exactly one title on success and is empty on failure.
             */
            private ArrayList<String> getChOut2CommandsTitlesRolletMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chOut2CommandCloseRollet.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesRolletMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * The order is active, then inactive. A failure returns an empty list.
             */
            private ArrayList<String> getChIn1CommandsTitlesRolletMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn1CommandActiveRolletMode.getText().toString());
                    commandsTitles.add(chIn1CommandInactiveRolletMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn1CommandsTitlesRolletMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * The order is active, then inactive. A failure returns an empty list.
             */
            private ArrayList<String> getChIn2CommandsTitlesRolletMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn2CommandActiveRolletMode.getText().toString());
                    commandsTitles.add(chIn2CommandInactiveRolletMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn2CommandsTitlesRolletMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }



        /**
         * Uses the same keys as the usual-mode map. The output lists differ in length: out 1 has
         * three titles and out 2 has two.
         */
        private Map<Integer, ArrayList<String>> getAllCommandsTitlesForJalousieMode() {
            Map<Integer, ArrayList<String>> commands = new HashMap<>();

            commands.put(0, getChOut1CommandsTitlesJalousieMode());
            commands.put(1, getChOut2CommandsTitlesJalousieMode());
            commands.put(2, getChIn1CommandsTitlesJalousieMode());
            commands.put(3, getChIn2CommandsTitlesJalousieMode());

            return commands;
        }

            private ArrayList<String> getChOut1CommandsTitlesJalousieMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    // The first two titles come from fixed string resources, not from editable
                    // fields. Only the third, the comfort command, is user-entered. A failure
                    // here, for example while r is unset, returns an empty list rather than a
                    // partial one.
                    commandsTitles.add(r.getString(R.string.controllers_but_lift));
                    commandsTitles.add(r.getString(R.string.controllers_but_turn_up));
                    commandsTitles.add(chOut1CommandComfort.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesJalousieMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            private ArrayList<String> getChOut2CommandsTitlesJalousieMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    // Both out 2 titles are fixed string resources, so this list has no
                    // user-entered text.
                    commandsTitles.add(r.getString(R.string.controllers_but_lower));
                    commandsTitles.add(r.getString(R.string.controllers_but_turn_down));

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesJalousieMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * The order is active, then inactive. A failure returns an empty list.
             */
            private ArrayList<String> getChIn1CommandsTitlesJalousieMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn1CommandActiveJalousieMode.getText().toString());
                    commandsTitles.add(chIn1CommandInactiveJalousieMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn1CommandsTitlesJalousieMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * The order is active, then inactive. A failure returns an empty list.
             */
            private ArrayList<String> getChIn2CommandsTitlesJalousieMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn2CommandActiveJalousieMode.getText().toString());
                    commandsTitles.add(chIn2CommandInactiveJalousieMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn2CommandsTitlesJalousieMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }




        /**
         * Uses the same keys as the usual-mode map. Out 1 has two titles (open, part open) and out
         * 2 has one (close).
         */
        private Map<Integer, ArrayList<String>> getAllCommandsTitlesForCurtainMode() {
            Map<Integer, ArrayList<String>> commands = new HashMap<>();

            commands.put(0, getChOut1CommandsTitlesCurtainMode());
            commands.put(1, getChOut2CommandsTitlesCurtainMode());
            commands.put(2, getChIn1CommandsTitlesCurtainMode());
            commands.put(3, getChIn2CommandsTitlesCurtainMode());

            return commands;
        }

            /**
             * The order is open, then part open. A failure returns an empty list.
             */
            private ArrayList<String> getChOut1CommandsTitlesCurtainMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chOut1CommandOpenCurtain.getText().toString());
                    commandsTitles.add(chOut1CommandPartOpenCurtain.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesCurtainMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * The result holds exactly one title on success and is empty on failure.
             */
            private ArrayList<String> getChOut2CommandsTitlesCurtainMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chOut2CommandCloseCurtain.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesCurtainMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * The order is active, then inactive. A failure returns an empty list.
             */
            private ArrayList<String> getChIn1CommandsTitlesCurtainMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn1CommandActiveCurtainMode.getText().toString());
                    commandsTitles.add(chIn1CommandInactiveCurtainMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn1CommandsTitlesCurtainMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * The order is active, then inactive. A failure returns an empty list.
             */
            private ArrayList<String> getChIn2CommandsTitlesCurtainMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn2CommandActiveCurtainMode.getText().toString());
                    commandsTitles.add(chIn2CommandInactiveCurtainMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn2CommandsTitlesCurtainMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }






        private String getVisibilityOut1() {
            return getVisibilityOfOutChannel(chbVisibilityOut1_Usual);
        }

        private String getVisibilityOut2() {
            return getVisibilityOfOutChannel(chbVisibilityOut2_Usual);
        }

        // mode bits: 0 = usual, 1 = rollet, 2 = jalousie, 3 = curtain
        private String getVisibilityIn1() {
            // If getModeBits returns a value outside 0..3, no case matches and the input reports
            // "visible".
            CheckBox visibilityChannel = null;

            int modeBits = ControllersParametersHelper.getModeBits(mMode);
            switch (modeBits) {
                case 0:
                    visibilityChannel = chbVisibilityIn1_Usual;
                    break;

                case 1:
                    visibilityChannel = chbVisibilityIn1_Rollet;
                    break;

                case 2:
                    visibilityChannel = chbVisibilityIn1_Jalousie;
                    break;

                case 3:
                    visibilityChannel = chbVisibilityIn1_Curtain;
                    break;
            }

            return visibilityChannel == null ? "visible" : getVisibilityOfInChannel(visibilityChannel);
        }

        /**
         * This mirrors getVisibilityIn1 for input 2. Mode bits outside 0..3 also report "visible".
         */
        private String getVisibilityIn2() {
            CheckBox visibilityChannel = null;

            int modeBits = ControllersParametersHelper.getModeBits(mMode);
            switch (modeBits) {
                case 0:
                    visibilityChannel = chbVisibilityIn2_Usual;
                    break;

                case 1:
                    visibilityChannel = chbVisibilityIn2_Rollet;
                    break;

                case 2:
                    visibilityChannel = chbVisibilityIn2_Jalousie;
                    break;

                case 3:
                    visibilityChannel = chbVisibilityIn2_Curtain;
                    break;
            }

            return visibilityChannel == null ? "visible" : getVisibilityOfInChannel(visibilityChannel);
        }


        private String getVisibilityOfOutChannel(CheckBox checkBox) {
            // A null checkbox counts as "visible" rather than throwing.
            if (checkBox == null) {
                return "visible";
            }

            // Only usual mode (mode bits 0) consults the checkbox. In any other mode both outputs
            // always report "visible", whatever the checkbox state.
            return ControllersParametersHelper.getModeBits(mMode) != 0 ? "visible" : (checkBox.isChecked() ? "visible" : "gone");
        }

        /**
         * Unlike outputs, inputs always honour the checkbox of the current mode.
         */
        private String getVisibilityOfInChannel(CheckBox checkBox) {
            if (checkBox == null) {
                return "visible";
            }

            return checkBox.isChecked() ? "visible" : "gone";
        }





        /**
         * The spinner is read only when the controller supports rollet animation. Otherwise, or if
         * reading the spinner throws, the mode is "0". A spinner with nothing selected yields its
         * position as is, so the result can be "-1".
         */
        private String getDisplayMode() {
            String mode;

            if (!FeaturesVisual.isAnimation_RolletMode(controller)) {
                mode = createDisplayModeButtons();
            } else {
                try {
                    mode = String.valueOf(spDisplayMode.getSelectedItemPosition());
                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getDisplayMode() Exception = "+e);
                    mode = createDisplayModeButtons();
                }
            }

            return mode;
        }

            /**
             * Always returns "0", whatever the controller.
             */
            private String createDisplayModeButtons() {
                return String.valueOf(0);
            }



        @Override
        public void onCalibratedRollet(int deciseconds_UpMovement) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView onCalibratedRollet() deciSec = "+deciseconds_UpMovement);

            // The dialog reports the up-movement time in deciseconds, and the field shows seconds.
            // For example, 125 deciseconds becomes 12.5 seconds and 7 becomes 0.7.
            String impulseTimeStr = String.valueOf(NumberHelper.round((double) deciseconds_UpMovement / 10.0, 1));
            etImpulseTime_Rollet.setText(impulseTimeStr);
        }

        @Override
        public void onCancelCalibrateRollet() {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView onCancelCalibrateRollet() ");
        }



    /**
     * Any positive typeValue selects index 1. Zero or a negative value selects index 0.
     */
    private int getSelectedIndexInChannelsLinkedRolletMode_NotRelay22(int typeValue) {
        int selectedIndex = (typeValue > 0) ? 1 : 0;

        return selectedIndex;
    }

    /**
     * Maps typeValue 3 to index 2 and typeValue 1 or 2 to index 1. Every other value, including 0,
     * negatives and values with extra bits such as 4 or 5, maps to index 0.
     */
    private int getSelectedIndexInChannelsLinkedRolletMode_Relay22(int typeValue) {
        int selectedIndex;

        switch (typeValue) {
            case 3:
                selectedIndex = 2;
                break;

            case 1:
            case 2:
                selectedIndex = 1;
                break;

            default:
                selectedIndex = 0;
                break;
        }

        return selectedIndex;
    }


    /**
     * The result is a bit set. Bit 1 is set when isRelay22 is false, and bit 4 is set when
     * spinnerValue is 0. For example, not relay22 with spinner 0 gives 5, relay22 with spinner 0
     * gives 4, not relay22 with spinner 2 gives 1, and relay22 with spinner 1 gives 0.
     */
    private int getTypeValueBySpinnerValue(boolean isRelay22, int spinnerValue) {
        int typeValue = 0;

        if (!isRelay22) {
            typeValue |= 1;
        }

        if (spinnerValue == 0) {
            typeValue |= 4;
        }

        return typeValue;
    }



    @Override
    public void addChannelsGroups(Collection<String> channelsList) {}

    @Override
    public void removeChannelsGroups(Collection<String> channelsList) {}

    /**
     * Always returns an empty string.
     */
    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean isWaitingForReceiveParams() {return false;}

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {}

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {}

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeAndControllerList) {}
}

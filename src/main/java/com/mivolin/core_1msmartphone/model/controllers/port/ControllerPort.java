/*
 * Enumerates controller ports, each pairing a localized title, a numeric code and a HelpInfo built
 * from a title and text resource. All strings are resolved once, when the enum class is
 * initialised, through AppCore's context, which must already be available. getTypeByCode and
 * getTypeByKey map stored codes or constant names back to a port, and both return Undefined when
 * nothing matches.
 */
package com.mivolin.core_1msmartphone.model.controllers.port;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;

import java.io.Serializable;

public enum ControllerPort implements Serializable {

    /**
     * Fallback for unmatched lookups; its code is 0, so getTypeByCode(0) also lands here.
     */
    Undefined  (R.string.undefined,
            ControllerPortConstants.CODE_UNDEFINED,
            R.string.empty_string,
            R.string.empty_string),

    Gpio0  (R.string.controller_port_gpio0_title,
            ControllerPortConstants.CODE_GPIO0,
            R.string.controller_port_gpio0_help_info_title,
            R.string.controller_port_gpio0_help_info_text),

    Gpio1  (R.string.controller_port_gpio1_title,
            ControllerPortConstants.CODE_GPIO1,
            R.string.controller_port_gpio1_help_info_title,
            R.string.controller_port_gpio1_help_info_text),

    Gpio2  (R.string.controller_port_gpio2_title,
            ControllerPortConstants.CODE_GPIO2,
            R.string.controller_port_gpio2_help_info_title,
            R.string.controller_port_gpio2_help_info_text),

    Gpio3  (R.string.controller_port_gpio3_title,
            ControllerPortConstants.CODE_GPIO3,
            R.string.controller_port_gpio3_help_info_title,
            R.string.controller_port_gpio3_help_info_text),

    Gpio4  (R.string.controller_port_gpio4_title,
            ControllerPortConstants.CODE_GPIO4,
            R.string.controller_port_gpio4_help_info_title,
            R.string.controller_port_gpio4_help_info_text),

    Gpio5  (R.string.controller_port_gpio5_title,
            ControllerPortConstants.CODE_GPIO5,
            R.string.controller_port_gpio5_help_info_title,
            R.string.controller_port_gpio5_help_info_text),

    /**
     * Gpio9 carries code 12 though it is declared after Gpio5 (6), so codes do not follow
     * declaration order.
     */
    Gpio9  (R.string.controller_port_gpio9_title,
            ControllerPortConstants.CODE_GPIO9,
            R.string.controller_port_gpio9_help_info_title,
            R.string.controller_port_gpio9_help_info_text),

    Gpio10  (R.string.controller_port_gpio10_title,
            ControllerPortConstants.CODE_GPIO10,
            R.string.controller_port_gpio10_help_info_title,
            R.string.controller_port_gpio10_help_info_text),

    Gpio12  (R.string.controller_port_gpio12_title,
            ControllerPortConstants.CODE_GPIO12,
            R.string.controller_port_gpio12_help_info_title,
            R.string.controller_port_gpio12_help_info_text),

    Gpio13  (R.string.controller_port_gpio13_title,
            ControllerPortConstants.CODE_GPIO13,
            R.string.controller_port_gpio13_help_info_title,
            R.string.controller_port_gpio13_help_info_text),

    Gpio14  (R.string.controller_port_gpio14_title,
            ControllerPortConstants.CODE_GPIO14,
            R.string.controller_port_gpio14_help_info_title,
            R.string.controller_port_gpio14_help_info_text),

    Gpio15  (R.string.controller_port_gpio15_title,
            ControllerPortConstants.CODE_GPIO15,
            R.string.controller_port_gpio15_help_info_title,
            R.string.controller_port_gpio15_help_info_text),

    Gpio16  (R.string.controller_port_gpio16_title,
            ControllerPortConstants.CODE_GPIO16,
            R.string.controller_port_gpio16_help_info_title,
            R.string.controller_port_gpio16_help_info_text);

    private String title;
    private HelpInfo helpInfo;

    private int code;

    ControllerPort(int titleInResources,
                   int code,
                   int helpInfoTitleInResources,
                   int helpInfoTextInResources){
        // Each getString call resolves at class initialisation, so changing the locale later does
        // not update titles.
        this.title = AppCore.getContext().getResources().getString(titleInResources);

        // The HelpInfo is built once per constant and getHelpInfo hands back that same instance
        // each time.
        this.helpInfo = createHelpInfo(helpInfoTitleInResources, helpInfoTextInResources);

        this.code = code;
    }

    private HelpInfo createHelpInfo(int helpInfoTitleInResources,
                                    int helpInfoTextInResources){
        String helpInfoTitle = AppCore.getContext().getResources().getString(helpInfoTitleInResources);
        String helpInfoText = AppCore.getContext().getResources().getString(helpInfoTextInResources);
        return new HelpInfo(helpInfoTitle, helpInfoText);
    }

    public static ControllerPort getTypeByCode(int code){
        // Scans in declaration order and returns the first port with the code. For example, 12
        // gives Gpio9, 7 gives Gpio12 and 99 gives Undefined, so codes must stay unique.
        for (ControllerPort type : ControllerPort.values()){
            if (type.getCode() == code)
                return type;
        }
        return ControllerPort.Undefined;
    }

    public static ControllerPort getTypeByKey(String key){
        for (ControllerPort type : ControllerPort.values()){
            // The key is the constant's name. Renaming a constant changes its key, and a lookup
            // with the old name then returns Undefined, as does null.
            if (type.getKey().equals(key))
                return type;
        }
        return ControllerPort.Undefined;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return this.toString();
    }

    public int getCode() {
        return code;
    }

    public HelpInfo getHelpInfo(){
        return this.helpInfo;
    }
}

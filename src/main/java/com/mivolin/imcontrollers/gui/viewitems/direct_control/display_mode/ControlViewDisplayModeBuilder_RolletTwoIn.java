/*
 * Picks and builds the ControllingView shown for a Rollet controller with two inputs. It uses
 * three checks: whether the controller has a display-mode parameter, whether its relay runs in
 * Rollet mode, and whether Rollet animation is supported. The public method looks up the
 * parameter. It builds RolletTwoInControllingView when the parameter is absent or the relay is not
 * in Rollet mode. Otherwise it passes the parameter's value to the private method. Every path
 * constructs a new view with the AppCore application context, and nothing is kept between calls.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control.display_mode;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.features.FeaturesVisual;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.ControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.RolletTwoInAnimatedControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.RolletTwoInControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.TwoOutTwoInControllingView;

public class ControlViewDisplayModeBuilder_RolletTwoIn {

    /**
     * The result is never null, because every branch below assigns a newly constructed view. The
     * two fallback branches build the same RolletTwoInControllingView, so only a present parameter
     * together with Rollet mode can lead to another view type.
     */
    public static ControllingView createControllingViewByDisplayMode_RolletTwoIn(
            MainActivity pActivity,
            LayoutInflater pLayoutInflater,
            ViewGroup pViewGroup,
            Controller pController,
            IDirectControlListener pDirectControlListener
    ){
        ControllingView controllingView = null;
        // получим параметр, определяющий вид кнопки управления (в каком виде отобразить).
        ControllersParameter paramDM = ControllersHelper.getParamDisplayMode(pController);
        // Without the parameter, the relay mode is never queried and animation support is never
        // checked.
        if( paramDM==null ){
            // на устройстве нет параметра, определяющего вид кнопки.
            // установим вид мод.выхода по умолчанию.
            controllingView = new RolletTwoInControllingView(
                    AppCore.getContext(),
                    pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener
            );
        } else {
            // параметр, определяющий вид кнопки присутствует на устройстве.
            // проверим, в режиме ролетной системы реле отработано устройство или нет.
            boolean isRoletMode = ControllersParametersHelper.isRelayInRolletMode(pController);
            // When the relay is in Rollet mode, the choice depends on the parameter's integer
            // value and on animation support. Otherwise the parameter's value is ignored.
            if( isRoletMode ){
                controllingView = createControllingViewByDisplayMode_RolletTwoIn_RolletMode(
                        paramDM.getValue(),
                        pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener
                );
            } else {
                // не, это совершенно простое устройство, без ролет.
                // будет отображаться из сконфигурированных режимов работы выходов.
                // установим вид мод.выхода по умолчанию.
                controllingView = new RolletTwoInControllingView(
                        AppCore.getContext(),
                        pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener
                );
            }

        }
        return controllingView;
    }

    /**
     * pVal is the raw value of the display-mode parameter. Animation support is tested before pVal
     * is looked at, so without animation pVal has no effect on the result.
     */
    private static ControllingView createControllingViewByDisplayMode_RolletTwoIn_RolletMode(int pVal
            ,MainActivity pActivity
            ,LayoutInflater pLayoutInflater
            ,ViewGroup pViewGroup
            ,Controller pController
            ,IDirectControlListener pDirectControlListener
    ){
        ControllingView controllingView = null;
        // проверим, поддерживает ли устройство анимацию окон.
        boolean isAnimationSupported = FeaturesVisual.isAnimation_RolletMode(pController);
        // Without animation support, a TwoOutTwoInControllingView is built whatever pVal is, so
        // the TwoIn-specific Rollet views are never used on this path.
        if( !isAnimationSupported ){

            // нет, анимация окон не поддерживается.
            // для этого случия однучные и двухключные отображаятся идентично
            controllingView = new TwoOutTwoInControllingView(
                    AppCore.getContext(),
                    pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener
            );

        } else {
            // анимация поддерживатеся, выбираем отображение
            switch (pVal) {

                // Value 1 is the only value that selects the animated view.
                case 1:
                {
                    controllingView = new RolletTwoInAnimatedControllingView(
                            AppCore.getContext(),
                            pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener
                    );
                }
                break;

                // Values 0 and 2 build the same view as the default branch. For example, pVal 7
                // falls to default and also gets RolletTwoInControllingView, so adding a new mode
                // value needs its own case here.
                case 0:
                case 2:
                {
                    controllingView = new RolletTwoInControllingView(
                            AppCore.getContext(),
                            pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener
                    );
                }
                break;

                default:
                {
                    // установим вид по умолчанию.
                    controllingView = new RolletTwoInControllingView(
                            AppCore.getContext(),
                            pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener
                    );
                }
                break;

            }
        }
        return controllingView;
    }

}

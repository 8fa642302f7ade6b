/*
 * Picks and builds the ControllingView for a Rollet controller with no inputs. It follows the same
 * steps as the two-input builder, but with different view classes. If the display-mode parameter
 * is absent, or the relay is not in Rollet mode, it builds RolletWithoutInControllingView.
 * Otherwise the private method decides from animation support and the parameter value. Without
 * animation it builds TwoOutTwoInControllingView. Value 1 gives RolletAnimatedControllingView, and
 * every other value gives RolletWithoutInControllingView. Each call builds a fresh view with the
 * AppCore context and keeps no state.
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
import com.mivolin.imcontrollers.gui.viewitems.direct_control.RolletAnimatedControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.RolletWithoutInControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.TwoOutTwoInControllingView;

public class ControlViewDisplayModeBuilder_RolletWithoutIn {

    /**
     * Every branch assigns a newly constructed view, so the null initialiser is always replaced
     * and the method never returns null.
     */
    public static ControllingView createControllingViewByDisplayMode_RolletWithoutIn(
            MainActivity pActivity
            ,LayoutInflater pLayoutInflater
            ,ViewGroup pViewGroup
            ,Controller pController
            ,IDirectControlListener pDirectControlListener
    ){
        ControllingView controllingView = null;
        // получим параметр, определяющий вид кнопки управления (в каком виде отобразить).
        ControllersParameter paramDM = ControllersHelper.getParamDisplayMode(pController);
        // A missing parameter short-circuits the relay-mode check, so a device without the
        // parameter always gets the plain no-input view.
        if( paramDM==null ){
            // на устройстве нет параметра, определяющего вид кнопки.
            // установим вид мод.выхода по умолчанию (ролеты с управлением и кнопками).
            controllingView = new RolletWithoutInControllingView(
                    AppCore.getContext(),
                    pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener
            );
        } else {
            // параметр, определяющий вид кнопки присутствует на устройстве.
            // проверим, в режиме ролетной системы реле отработано устройство или нет.
            boolean isRoletMode = ControllersParametersHelper.isRelayInRolletMode(pController);
            // Only this branch reads paramDM.getValue(). paramDM is known to be non-null here
            // because the null case was handled above.
            if( isRoletMode ){
                
                controllingView = createControllingViewByDisplayMode_RolletWithoutIn_RolletMode(
                        paramDM.getValue()
                        ,pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener
                );
                
            } else {
                // не, это совершенно простое устройство, без ролет.
                // будет отображаться из сконфигурированных режимов работы выходов.
                // установим вид мод.выхода по умолчанию (ролеты с управлением и кнопками).
                controllingView = new RolletWithoutInControllingView(
                        AppCore.getContext(),
                        pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener
                );
            }

        }
        return controllingView;
    }




    /**
     * pVal is the raw display-mode value. It is consulted only after animation support is
     * confirmed, so with animation off, any pVal yields the same view.
     */
    private static ControllingView createControllingViewByDisplayMode_RolletWithoutIn_RolletMode(int pVal
            ,MainActivity pActivity
            ,LayoutInflater pLayoutInflater
            ,ViewGroup pViewGroup
            ,Controller pController
            ,IDirectControlListener pDirectControlListener
    ){
        ControllingView controllingView = null;
        // проверим, поддерживает ли устройство анимацию окон.
        boolean isAnimationSupported = FeaturesVisual.isAnimation_RolletMode(pController);
        // With animation unsupported, this method returns the same TwoOutTwoInControllingView type
        // as the two-input builder does in this case.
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

                // Values 0 and 2 build the same view as the default branch. For example, pVal 3
                // also yields RolletWithoutInControllingView.
                case 0:
                case 2:
                {
                    controllingView = new RolletWithoutInControllingView(
                            AppCore.getContext(),
                            pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener
                    );
                }
                break;
                // Value 1 is the only value that yields the animated no-input view.
                case 1:
                {
                    controllingView = new RolletAnimatedControllingView(
                            AppCore.getContext(),
                            pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener
                    );
                }
                break;

                default:
                {
                    // установим вид ролет по умолчанию.
                    controllingView = new RolletWithoutInControllingView(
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

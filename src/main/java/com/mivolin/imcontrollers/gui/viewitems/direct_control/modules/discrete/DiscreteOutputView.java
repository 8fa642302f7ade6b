/*
 * Shows one row per discrete output channel, numbered from mChNumStart up to
 * mChNumStart+mChCount-1, and turns taps on each row's on/off buttons into channel values sent
 * through outListener. The constructor inflates the rows into arCh, titles them from the channel
 * names and command aliases, and creates any missing OutOn/OutOff command. It also wires the click
 * listeners, which map a clicked button back to its channel with getChannelByView.
 * onChannelStateChanged decodes incoming values, including countdown flag bits, into the buttons'
 * activated state and the countdown label. onControllerStateChanged enables or disables every
 * button. The rows appear on screen only after addToParentView adds them to a parent.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control.modules.discrete;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.ControllingView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DiscreteOutputView extends ControllingView {

    private static final String
            TAG = "1m_cDiscreteOutputHelper"
            , TAG_LOG = "cDiscreteOutputHelper ";

    /**
     * Null until the first state change or channel update. Once set, it drives the enabled state
     * of every on/off button.
     */
    private   Boolean curState = null;

    private   int mChNumStart;
    private   int mChCount;
    private   Resources res;
    /**
     * Row i of this array holds the inflated view for channel mChNumStart + i. Listeners and
     * updates convert between row index and channel number by adding or subtracting mChNumStart.
     */
    private   View[] arCh;



    public DiscreteOutputView(Context pContext,
                              MainActivity pActivity
            , LayoutInflater pLayoutInflater
            , ViewGroup pViewGroup
            , Controller pController
            , IDirectControlListener pDirectControlListener
            , boolean pNeedRecreateAfterParamChanging
            , int pChFirst
            , int pChCount
    ) {

        super( pContext, pActivity, pLayoutInflater, pViewGroup, pController, pDirectControlListener, pNeedRecreateAfterParamChanging );

        // сохраним номер первого канала.
        mChNumStart = pChFirst;
        // сохраним количество каналов.
        mChCount = pChCount;

        res = getContext().getResources();

        // The array is sized once from pChCount, so the number of rows is fixed for the life of
        // this view.
        arCh = new View[mChCount];

        // With no controller, the key list and command map are empty, so every lookup below
        // returns null and no row gets listeners.
        ArrayList<String> channels_keys = (pController==null) ? new ArrayList<String>() : ChannelsHelper.getChannelsKeys( pController, pController.getChannels() );
        Map<String, Set<ChannelCommand_v2>> channels_commands = (pController==null) ? new HashMap<String, Set<ChannelCommand_v2>>() : ChannelCommandsManager.getInstance().getCommandsOfChannels( pController.getSystemKey(), channels_keys );
        Channel ch;
        ChannelCommand_v2 channelCommand;
        for( int i=0; i< mChCount; i++){

            // attachToRoot is false, so the rows are only created here; addToParentView places
            // them into a parent later.
            arCh[i] = pLayoutInflater.inflate( R.layout.controlling_view_discrete_output, pViewGroup, false);

            if( pController==null ){
                // контроллер не задан - канала нет.
                ch = null;
            } else {
                // Channel numbers are absolute. With start 3 and count 2, row 0 looks up channel 3
                // and row 1 looks up channel 4.
                ch = ChannelsHelper.getChannelByNumb(pController.getChannels(),mChNumStart + i);
            }

            // определим заголовок группы - устройство или название канала.
            String strTitleGroup;
            // A missing channel or one with an empty name gets the generic output title from
            // resources.
            if( (ch==null)||(ch.getName().equals("")) ){
                // если канал не был сконфигурирован.
                strTitleGroup = res.getString(R.string.controllers_channel_out);
            } else {
                // канал был сконфигурирован.
                strTitleGroup = ch.getName();
            }
            ((TextView)arCh[i].findViewById(R.id.discrete_output_title)).setText(strTitleGroup);

            // With no controller the key is null and, because the map is empty then, the row gets
            // no commands.
            String channel_key = (pController==null) ? null : UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, ch);
            Set<ChannelCommand_v2> commands_for_channel = channels_commands.get( channel_key );
            // Listeners and the off-button visibility are set only when the channel already has at
            // least one command. Otherwise the row keeps the layout's default visibility and its
            // buttons have no handlers.
            if( (commands_for_channel!=null)&&(commands_for_channel.size()!=0) ){
                // на одном канале могут быть команды на включение и выключение. поработаем с ними.
                channelCommand = ChannelCommandsHelper.getCommandByType_v2( commands_for_channel, ChannelCommandType.OutOn );
                // When OutOn is missing it is created in the manager, but this pass leaves the
                // layout's default title on the on button.
                if( channelCommand==null ){
                    // команда не задана.
                    // создаем команду с псевдонимом (alias) по умолчанию.
                    ChannelCommandsManager.getInstance().createCommandOfChannel(
                            mControllerIdentifier.systemKey, channel_key, ChannelCommandType.OutOn
                    );
                } else {
                    // команда задана.
                    // заполним псевдониом кнопки
                    String strTitle = channelCommand.getAlias();
                    ((TextView)arCh[i].findViewById(R.id.discrete_output_on_title)).setText(strTitle);
                }

                // OutOff is handled the same way: if missing it is created, otherwise its alias
                // titles the off button.
                channelCommand = ChannelCommandsHelper.getCommandByType_v2( commands_for_channel, ChannelCommandType.OutOff );
                if( channelCommand==null ){
                    // команда не задана.
                    // создаем команду с псевдонимом (alias) по умолчанию.
                    ChannelCommandsManager.getInstance().createCommandOfChannel(
                            mControllerIdentifier.systemKey, channel_key, ChannelCommandType.OutOff
                    );
                } else {
                    // команда задана. заполним псевдониом кнопки
                    String strTitle = channelCommand.getAlias();
                    ((TextView)arCh[i].findViewById(R.id.discrete_output_off_title)).setText(strTitle);
                }


                // кнопку выключения показываем только для существующего неимпульсного канала.
                boolean channelIsPresent = (pController!=null)&&(ch!=null);
                // An impulse channel hides the off button. The on button's click handler then
                // reads that hidden state to decide to toggle rather than switch on.
                boolean channelIsImpulse = ((ch!=null)&&(ch.getIsImpulse()));
                boolean needShowRolletOffBtn =
                        channelIsPresent &&
                                !channelIsImpulse;
                arCh[i].findViewById(R.id.discrete_output_off).setVisibility(needShowRolletOffBtn ? View.VISIBLE : View.GONE);

                // The off button always sends value 0 for the channel of the row it belongs to.
                arCh[i].findViewById(R.id.discrete_output_off).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View pViewClicked) {
                        // вибрация.
                        vibrateIfNecessary();
                        // определим канал нажатой кнопки.
                        int channel = getChannelByView(pViewClicked);
                        // выключаем канал.
                        outListener.onChannelValueChanged( mControllerIdentifier, channel, 0 );
                    }
                });
                // The on button sends 1 when the off button is visible. When the off button is
                // hidden, it sends the inverse of the channel's current value.
                arCh[i].findViewById(R.id.discrete_output_on).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View pViewClicked) {
                        // вибрация.
                        vibrateIfNecessary();
                        // getChannelByView returns the absolute channel number, and the next line
                        // subtracts mChNumStart to get back to the row in arCh.
                        int channel = getChannelByView(pViewClicked);
                        int channelValOut;
                        // определим значение, которое надо отправить - включение или переключение.
                        if( arCh[channel-mChNumStart].findViewById(R.id.discrete_output_off).getVisibility()!=View.VISIBLE ){
                            // кнопка выключения скрыта, поэтому нужно реверсить состояние канала -
                            // если он включен - выключить, если выключен - включить.
                            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                            // The controller is looked up again by identifier at click time rather
                            // than reusing the constructor's pController. If it cannot be found,
                            // the tap sends nothing.
                            if( controller==null ){
                                return;
                            }
                            Channel channelObj = ChannelsHelper.getChannelByNumb( controller.getChannels(), channel );
                            // If the channel is not found in the controller at click time, the tap
                            // sends nothing.
                            if( channelObj==null ){
                                return;
                            }
                            // получим значение из канала
                            int currValue = ChannelsHelper.getChannelValueAsInteger( channelObj );
                            // Only a current value of 0 gives 1; any other value gives 0. For
                            // example 1 gives 0, and a countdown-flagged 0x8010 also gives 0.
                            channelValOut = 0==currValue?1:0;
                        } else {
                            // кнопка выключения видна, значит, просто надо включить.
                            channelValOut = 1;
                        }
                        outListener.onChannelValueChanged( mControllerIdentifier, channel, channelValOut );
                    }
                });
                // назначение таймера.
                arCh[i].findViewById(R.id.discrete_output_on).setOnLongClickListener(
                        new View.OnLongClickListener() {
                            // A long press on the on button asks the inherited timer sender to set
                            // a countdown for this row's channel.
                            @Override
                            public boolean onLongClick(View pViewClicked) {
                                // установим таймер отключения на кнопке
                                // для этого получим номер канала и отправим сигнал.
                                int channel = getChannelByView(pViewClicked);
                                trySendChannelValueCountdownTimer(channel);
                                // Returning true consumes the long press, so Android does not also
                                // deliver the normal click that would toggle or switch on the
                                // channel.
                                return true;
                            }
                        }
                );
            }

        }

    }



    /**
     * Scans every row and compares the clicked view with that row's off and on buttons. It returns
     * the row's absolute channel number on the first match, or -1 when the view belongs to no row.
     */
    private int getChannelByView(View pViewClicked){
    	    	
    	for (int i = 0; i < mChCount; i++) {

            if (pViewClicked.equals(arCh[i].findViewById(R.id.discrete_output_off)))
            {
                return mChNumStart + i;
            } else if (pViewClicked.equals(arCh[i].findViewById(R.id.discrete_output_on)))
            {
                return mChNumStart + i;
            }

    	}
    	return -1;
    }






    //////////////////////////////////////////////////////////////////////////
    //                                                                      //
    //                   Методы интерфейса ControllingView                  //
    //                                                                      //
    //////////////////////////////////////////////////////////////////////////


    public void addToParentView( ViewGroup pVGParent ){

        // заполним чилдренами вью.
        for( int i=0; i< mChCount; i++){

            if (pVGParent !=null){
                // Row i is inserted at child index i, so the rows keep channel order and come
                // before any children the parent already had. A null parent adds nothing.
                pVGParent.addView(arCh[i], i);
            }

        }

    }


    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> pControllersWithParameters) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> pControllersLongs) {

    }

    /**
     * The first call always applies its state. Later calls act only when the state changes, and
     * then enable or disable both buttons of every row.
     */
    @Override
    public void onControllerStateChanged(boolean pIsStateOk) {
        // реагируем только на изменение состояния контроллера
        if(
                (curState==null)
                        ||
                        (curState!=pIsStateOk)
                )
        {
            // в зависимости от состояния - погасим кнопки, если потерян контакт.
            curState = pIsStateOk;
            for( int i=0; i< mChCount; i++ ){
                arCh[i].findViewById(R.id.discrete_output_off).setEnabled(curState);
                arCh[i].findViewById(R.id.discrete_output_on).setEnabled(curState);
            }


        }
    }




    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> pControllersWithChannels) {

        ControllersManager controllersManger = ControllersManager.getInstance();

        // проверим, можно ли приводить виджет одного устройства к текущему состоянию каналов.
        // для этого проверим, является ли его контроллер активным
        if( !controllersManger.isControllerActive( mControllerIdentifier ) ){
            return;
        }


        // проверим, присутствует ли в наборе изменившихся каналов те каналы,
        // которые принадлежат текущему контроллеру.
        ArrayList<Channel> channels = pControllersWithChannels.get( mControllerIdentifier );
        // A missing or empty channel list for this controller leaves every button unchanged.
        if(
                (channels==null)
                        ||
                        (channels.size()==0)
                ){
            return;
        }

        // несколько предопределений
        int
            valueState = -1;


        // Any channel data for this controller marks the link as working and re-enables the
        // buttons of every row.
        onControllerStateChanged(true);

        // применим значения каналов к кнопкам.
        for( Channel channel : channels ){

            int channelNumber = channel.getNumber();
            // Only channels in mChNumStart to mChNumStart+mChCount-1 update a row. With start 3
            // and count 2, channel 5 is skipped.
            if (
                    (channelNumber < mChNumStart)
                            ||(channelNumber >= mChNumStart+mChCount)
            )
            {
                // канал не относится к этому виду.
                continue;
            }

            // The integer value carries flag bits that are tested below.
            int value = ChannelsHelper.getChannelValueAsInteger(channel);

            TextView tvCounter = (TextView) arCh[channelNumber - mChNumStart].findViewById(R.id.discrete_output_on_countdown);

            // Bit 0x8000 marks a countdown value, and then bit 0x4000 chooses the state: clear
            // means on (1), set means off (0). For example, 0x8010 gives 1 and shows the countdown
            // label, while 0xC010 gives 0. Without 0x8000 the label is hidden and the raw value is
            // used as the state.
            if ((value & 0x8000) != 0) {
                valueState = ((value & 0x4000) == 0) ? 1 : 0;
                // устанавливаем и показываем значение обратного отчёта
                tvCounter.setVisibility(View.VISIBLE);
                tvCounter.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
            } else {
                // прячем значение обратного отчёта
                tvCounter.setVisibility(View.GONE);

                valueState = value;
            }

            // управление состоянием кнопки ВКЛЮЧИТЬ.
            View vbDimmerOn = arCh[channelNumber - mChNumStart].findViewById(R.id.discrete_output_on);
            if( vbDimmerOn!=null ){
                // curState is true here, because onControllerStateChanged(true) ran before this
                // loop.
                vbDimmerOn.setEnabled(curState);
                // The on button is activated for any nonzero state and the off button for zero, so
                // exactly one of the two is activated for each updated row.
                vbDimmerOn.setActivated( 0 != valueState );
            }
            // управление состоянием кнопки ВЫКЛЮЧИТЬ.
            View vbDimmerOff = arCh[channelNumber - mChNumStart].findViewById(R.id.discrete_output_off)  ;
            if( vbDimmerOff!=null ) {
                vbDimmerOff.setEnabled(curState);
                vbDimmerOff.setActivated( 0 == valueState );
            }

        }

    }

    @Override
    public void addChannelsGroups( Collection<String> pNewSection ){

    }

    @Override
    public void removeChannelsGroups( Collection<String> pSection ){

    }



}

/*
 * A collapsible Android view for one group of RF or IR channels: a header text with an arrow, an
 * optional editable group name, a delete button, optional console-wide activate and deactivate
 * buttons, and per-channel child views built lazily. Only the full constructor sets the group,
 * inflater, listeners and helper and builds the layout; initObjects must run before initViews
 * because the header arrow drawables are applied while the container is set up. Clicks and
 * child-view events are forwarded to RfConsoleParamsListener, and channel renames also go to the
 * optional ChannelParamListener. Getters and update methods walk the child-view list, which stays
 * empty until the header is first expanded.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.rf_ir;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Passes itself to each child view as its ChannelParamListener, so child events come back here and
 * are relayed outward.
 */
public class RfIrConsoleParamsView extends LinearLayout implements RfIrChannelParamsView.ChannelParamListener {

    /**
     * Prefix for entries written through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cRfIrConsoleParamsView ";
    private static final String TAG = "1m_cRfIrConsoleParamsView";

    private ViewGroup mMainView;
    private TextView mTvConsoleContainer;
    private ViewGroup mConsoleParamsContainer;
    /**
     * Both arrows are sized in initArrowsDrawables and stay null when the group has no channels;
     * down is shown while collapsed, up while expanded.
     */
    private Drawable mArrowDown;
    private Drawable mArrowUp;
    /**
     * Set after the child views are built on first expansion, so a later expansion does not add
     * them a second time.
     */
    private boolean mChannelsParamsViewsInitialized;

    private RfIrChannelParamsView.ChannelParamListener mChannelParamsListener;
    /**
     * Child views in channel order, filled only by initChannelsParamsViews.
     */
    private ArrayList<RfIrChannelParamsView> mChannelsParamsViews=new ArrayList<>();

    private RfConsoleParamsListener mListener;

    private ChannelsGroup mChannelsGroup;
    private LayoutInflater mLayoutInflater;
    private String mControllerAlias;
    private boolean mHardwareParamsDisable;
    private ControllerHelperRfIrBase mRfIrControllerHelper;

    private String mStatusActivated;
    private String mStatusInactivated;
    /**
     * Cached from the group type in initViews; updateActivationStatus uses it to choose
     * console-wide or per-channel status.
     */
    private boolean mNeedActivateAllChannelsSimultaneously;

    /**
     * Sets no fields and inflates no layout; the other methods rely on the full constructor.
     */
    public RfIrConsoleParamsView(Context context) {
        super(context);
    }

    public RfIrConsoleParamsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RfIrConsoleParamsView(Context context,
                                 ChannelsGroup channelsGroup,
                                 LayoutInflater layoutInflater,
                                 RfConsoleParamsListener listener,
                                 String controllerAlias,
                                 boolean hardwareParamsDisable,
                                 ControllerHelperRfIrBase rfIrControllerHelper,
                                 RfIrChannelParamsView.ChannelParamListener channelParamsListener) {
        super(context);

        mChannelsGroup =channelsGroup;
        mLayoutInflater =layoutInflater;
        mListener=listener;

        mControllerAlias=controllerAlias;
        mHardwareParamsDisable=hardwareParamsDisable;
        mRfIrControllerHelper=rfIrControllerHelper;
        mChannelParamsListener=channelParamsListener;

        // Must come before initViews, because initConsoleContainer puts mArrowDown on the header.
        initObjects();

        initViews();

    }

    //---------------   ChannelParamListener implementation
    @Override
    public void onClickActivate(ChannelData channelData) {

        // mListener is not null-checked, so the full constructor must receive a listener.
        mListener.onClickActivateChannel(channelData);

    }

    @Override
    public void onClickDeactivate(ChannelData channelData) {

        mListener.onClickDeactivateChannel(channelData);

    }

    @Override
    public void onChangedChannelName(int channelNumber,String newName) {

        // The outer channel listener is optional and is skipped when null.
        if(mChannelParamsListener!=null)mChannelParamsListener.onChangedChannelName(channelNumber,newName);

        // With one channel the header shows that channel's name (see
        // getContainerNameByChannelsCount), so it follows the rename; with several it keeps
        // showing the group name.
        if(mChannelsGroup.channels.size()==1)mTvConsoleContainer.setText(newName);

    }
    //---------------          end


    private void initObjects(){

        initStrings();

        initArrowsDrawables();

    }

    private void initStrings(){

        mStatusActivated=AppCore.getContext().getString(R.string.params_rf_console_status_activated);
        mStatusInactivated=AppCore.getContext().getString(R.string.params_rf_console_status_inactivated);

    }

    private void initArrowsDrawables(){

        // getDimension returns pixels as a float; the cast truncates them.
        int sizeOfIco=(int)AppCore.getContext().getResources().getDimension(R.dimen.ico_size_normal);

        // No channels means no arrows; setCompoundDrawables accepts null, so the header then shows
        // none.
        if((mChannelsGroup.channels==null) || (mChannelsGroup.channels.size()==0)){
            mArrowDown=null;
            mArrowUp=null;
            return;
        }

        // The first channel's number alone decides whether RF or IR chevrons are used for the
        // whole group.
        int channelNumber=mChannelsGroup.channels.get(0).channelNumber;

        if(mRfIrControllerHelper.isRfChannel(channelNumber)) {
            mArrowDown = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.chevron_down_rf_white);
            mArrowUp = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.chevron_up_rf_white);
        }else{
            mArrowDown = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.chevron_down_ir_white);
            mArrowUp = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.chevron_up_ir_white);
        }
        // setCompoundDrawables draws with each drawable's own bounds, so without setBounds the
        // icons would have zero size.
        mArrowDown.setBounds(0,0,sizeOfIco,sizeOfIco);
        mArrowUp.setBounds(0,0,sizeOfIco,sizeOfIco);

    }


    private void initViews(){

        // With attachToRoot true the layout is added into this LinearLayout and inflate returns
        // this view, so mMainView and this share one tree.
        mMainView=(ViewGroup) mLayoutInflater.inflate(R.layout.rf_console_parameters_view,this,true);

        initConsoleName();

        initConsoleContainer();

        initButDelete();

        mNeedActivateAllChannelsSimultaneously=ChannelsGroupHelper.needActivateAllChannelsSimultaneously(mChannelsGroup.type);

        // Console-wide activation is shown only when hardware params are enabled and the group
        // type needs all channels activated together; otherwise the container is hidden and
        // channel views may show their own buttons.
        if(!mHardwareParamsDisable && mNeedActivateAllChannelsSimultaneously){
            initActivationStatusOfConsole();
            initButActivate();
            initButDeactivate();
        }else{
            hideActivationViews();
        }

        // Applied once the layout is complete; child views added later get another pass in
        // initChannelsParamsViews.
        FontHelper.replaceFonts(AppCore.getContext(), mMainView);

    }

    private void hideActivationViews(){
        View activationContainer=mMainView.findViewById(R.id.params_rf_console_parameters_activation_container);
        activationContainer.setVisibility(View.GONE);
    }

    private void initActivationStatusOfConsole(){

        // The console counts as activated only if every channel's controller exists and has the channel activated
        boolean consoleActivated=true;

        // Example: two channels, the first activated and the second's controller missing, gives
        // false at the second and stops the loop; an empty channel list leaves it true.
        for(ChannelData channelData:mChannelsGroup.channels){

            Controller controller= ControllersManager.getInstance().getControllerByIdentifier(channelData.controllerIdentifier);

            // A controller not found in ControllersManager counts as not activated.
            if(controller==null || !mRfIrControllerHelper.isChannelActivated(controller.getParameters(),channelData.channelNumber)){
                consoleActivated=false;
                break;
            }

        }

        setActivationStatusToView(consoleActivated);

    }

    private void setActivationStatusToView(boolean isActivated){

        String activationStatus = isActivated ? mStatusActivated : mStatusInactivated;

        // A NullPointerException, such as from a missing status view, is logged rather than
        // thrown.
        try{
            ((TextView) mMainView.findViewById(R.id.but_rf_console_parameters_activation_status)).setText(activationStatus);
        }catch (NullPointerException e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"setActivationStatusToView() Exception = "+e);
        }

    }

    private void initButActivate(){

        View butActivate=mMainView.findViewById(R.id.but_rf_console_parameters_activate);
        butActivate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                // The whole group is passed, not single channels.
                mListener.onClickActivateConsole(mChannelsGroup);

            }
        });

    }

    private void initButDeactivate(){

        View butDeactivate=mMainView.findViewById(R.id.but_rf_console_parameters_deactivate);
        butDeactivate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                mListener.onClickDeactivateConsole(mChannelsGroup);

            }
        });

    }

    private void initConsoleName(){

        // With zero or one channel the name field is hidden and no watcher is attached; the header
        // then shows the channel's name.
        if(mChannelsGroup.channels.size()<2){
            View etlName=mMainView.findViewById(R.id.etl_rf_console_parameters_name);
            etlName.setVisibility(View.GONE);
            return;
        }

        AppCompatEditText etConsoleName=(AppCompatEditText) mMainView.findViewById(R.id.et_rf_console_parameters_name);
        // The text is set before the watcher is added, so loading the stored name does not trigger
        // rename propagation.
        etConsoleName.setText(mChannelsGroup.name);

        etConsoleName.addTextChangedListener(createTextWatcherForNameOfConsole());

    }

    private TextWatcher createTextWatcherForNameOfConsole(){

        return new TextWatcher() {

            // Holds the text before each edit so afterTextChanged can pair it with the new text;
            // typing "2" after "Hall" gives old "Hall" and new "Hall2".
            String prevName="";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                prevName=s.toString();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {



            }

            @Override
            public void afterTextChanged(Editable s) {

                String newName=s.toString();

                // Runs on every edit, so renames propagate per keystroke.
                onNameOfConsoleChanged(prevName,newName);

            }
        };

    }

    private void onNameOfConsoleChanged(String oldName,String newName){

        // Before the first expansion the child list is empty, so only the header changes.
        mTvConsoleContainer.setText(newName);

        for(RfIrChannelParamsView ircv:mChannelsParamsViews)ircv.onChangedConsoleName(oldName,newName);

    }

    private void initConsoleContainer(){

        // Looked up on this view, which holds the same tree as mMainView.
        mTvConsoleContainer=findViewById(R.id.tv_gateRf1m_console_container);

        String consoleName=getContainerNameByChannelsCount();
        mTvConsoleContainer.setText(consoleName);

        mConsoleParamsContainer=findViewById(R.id.ll_gateRf1m_console_container);

        // Single-channel groups drop the inner padding, since there is no name field or nested
        // channel title.
        if(mChannelsGroup.channels.size()<2)mConsoleParamsContainer.setPadding(0,0,0,0);

        // The click handler below decides from the container's current visibility, not from a
        // stored flag.
        mTvConsoleContainer.setCompoundDrawables(null,null,mArrowDown,null);

        mTvConsoleContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mConsoleParamsContainer.getVisibility() == View.VISIBLE) {

                    mTvConsoleContainer.setCompoundDrawables(null,null,mArrowDown,null);

                    mConsoleParamsContainer.setVisibility(View.GONE);

                }else{

                    mTvConsoleContainer.setCompoundDrawables(null,null,mArrowUp,null);

                    mConsoleParamsContainer.setVisibility(View.VISIBLE);

                    // Child views are built only on first expansion; later toggles just show or
                    // hide them.
                    if(!mChannelsParamsViewsInitialized){

                        initChannelsParamsViews();

                    }

                }

            }
        });

    }

    private String getContainerNameByChannelsCount(){

        // Example: with one channel whose controller and channel are both found, the channel's own
        // name is used; a missing controller or channel falls back to the group name, as does any
        // count other than one.
        if (mChannelsGroup.channels.size() == 1) {

            ChannelData firstChannel=mChannelsGroup.channels.iterator().next();

            Controller controller= ControllersManager.getInstance().getControllerByIdentifier(firstChannel.controllerIdentifier);

            if (controller == null) {
                return mChannelsGroup.name;
            } else {
                Channel channel=controller.getChannel(firstChannel.channelNumber);

                if(channel==null){
                    return mChannelsGroup.name;
                }else{
                    return channel.getName();
                }

            }

        } else {
            return mChannelsGroup.name;
        }

    }

    private void initButDelete(){

        View butDelete=mMainView.findViewById(R.id.but_gateRf1m_console_delete);

        butDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                // The key is logged before the delete request is forwarded.
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() butDelete console, groupKey = " + mChannelsGroup.key);

                mListener.onClickButDelete(mChannelsGroup.key);

            }
        });

    }

    private void initChannelsParamsViews(){

        for(int i=0;i<mChannelsGroup.channels.size();i++){

            // Channel titles are shown only for groups of two or more; per-channel activation
            // buttons are requested only when the group type does not need simultaneous
            // activation.
            RfIrChannelParamsView ircv=createChannelParamsView(mChannelsGroup.channels.get(i),
                    i,
                    mChannelsGroup.channels.size()>1,
                    !ChannelsGroupHelper.needActivateAllChannelsSimultaneously(mChannelsGroup.type));
            mChannelsParamsViews.add(ircv);

            mConsoleParamsContainer.addView(ircv);
        }

        // Fonts are applied again so the newly added child views get them.
        FontHelper.replaceFonts(AppCore.getContext(), mMainView);

        mChannelsParamsViewsInitialized=true;

    }

    private RfIrChannelParamsView createChannelParamsView(ChannelData channelData,int index,boolean showNameOfChannel,boolean showButActivateDeactivate){

        // The fallback name depends on the group type and the channel's position in the group, not
        // on its channel number.
        String defaultNameOfChannel=ChannelsGroupHelper.getDefaultNameOfChannel(mChannelsGroup.type,index);

        // Passing this as the listener routes child clicks and renames through onClickActivate,
        // onClickDeactivate and onChangedChannelName.
        RfIrChannelParamsView ircv=new RfIrChannelParamsView(AppCore.getContext(),mLayoutInflater,channelData,defaultNameOfChannel,this,showNameOfChannel,mControllerAlias,mChannelsGroup.name,mHardwareParamsDisable,mRfIrControllerHelper,showButActivateDeactivate);

        return ircv;

    }

    /**
     * Returns the same key as getChannelsGroupKey.
     */
    public String getKeyOfChannelsGroup(){

        return mChannelsGroup.key;

    }

    /**
     * Reaches only child views already built, so it does nothing before the first expansion.
     */
    public void onChangedControllerAlias(String oldAlias,String newAlias){

        for(RfIrChannelParamsView ircv:mChannelsParamsViews){
            ircv.onChangedControllerAlias(oldAlias,newAlias);
        }

    }

    public void setVisibilityForSpeechTags(int visibility){

        for(RfIrChannelParamsView ircv:mChannelsParamsViews)ircv.setVisibilityForSpeechTags(visibility);

    }

    /**
     * putAll lets a later channel overwrite an equal key from an earlier one.
     */
    public Map<Integer,String> getSpeechTagsOfChannelsCommands(){

        Map<Integer,String> speechTags=new HashMap<>();

        for(RfIrChannelParamsView ircv:mChannelsParamsViews)speechTags.putAll(ircv.getSpeechTagsOfCommands());

        return speechTags;

    }

    public Map<Integer,ArrayList<String>> getAllCommandsTitles(){

        Map<Integer,ArrayList<String>> commandsTitles=new HashMap<>();

        for(RfIrChannelParamsView ircv:mChannelsParamsViews){
            // Keyed by channel number; if two views share a number, the later one wins.
            commandsTitles.put(ircv.getChannelNumber(),ircv.getNamesOfCommandsOnOff());
        }

        return commandsTitles;

    }

    public String getChannelsGroupKey(){

        return mChannelsGroup.key;

    }

    public String getConsoleName(){

        // Reads the header, which holds the channel name for a single-channel group and the
        // possibly edited group name otherwise.
        return mTvConsoleContainer.getText().toString();

    }

    public Map<Integer,String> getNamesOfChannels(){

        Map<Integer,String> namesOfChannels=new HashMap<>();

        for(RfIrChannelParamsView ircv:mChannelsParamsViews){
            // The key is the parameter number the helper maps from the channel number, not the
            // channel number itself.
            namesOfChannels.put(mRfIrControllerHelper.getNumberOfParamForChannelName(ircv.getChannelNumber()),ircv.getChannelName());
        }

        return namesOfChannels;

    }

    public int getIdInGroupsData(){

        return mChannelsGroup.idForGroupsData;

    }

    public void updateActivationStatus(Map<ControllerIdentifier,Collection<Integer>> activatedChannels){

        // In console-wide mode the map is ignored and the status is recomputed from
        // ControllersManager; in per-channel mode only built child views are updated.
        if(mNeedActivateAllChannelsSimultaneously){
            initActivationStatusOfConsole();
        }else{
            updateActivationStatusOfChannels(activatedChannels);
        }

    }

    private void updateActivationStatusOfChannels(Map<ControllerIdentifier,Collection<Integer>> activatedChannels){

        for(RfIrChannelParamsView ircv:mChannelsParamsViews){

            ChannelData channelData=ircv.getChannelData();
            // ChannelsGroupHelper decides from the map whether this channel counts as activated.
            ircv.updateActivationStatus(ChannelsGroupHelper.isChannelActivated(activatedChannels,channelData));

        }

    }

    //************************  interfaces
    public interface RfConsoleParamsListener{

        /**
         * Receives only the group key, not the group.
         */
        void onClickButDelete(String groupKey);

        void onClickDeactivateChannel(ChannelData channelData);

        void onClickActivateChannel(ChannelData channelData);

        void onClickActivateConsole(ChannelsGroup channelsGroup);

        void onClickDeactivateConsole(ChannelsGroup channelsGroup);

    }
    //************************ interfaces



}

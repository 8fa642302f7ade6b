/*
 * Builds a scrolling list of voice-tag rows for one controller: one row per output channel, then
 * one per control parameter, each showing that item's stored voice tags joined by commas.
 * onCreateView reads the arguments that newInstance stored, loads the controller and its channels
 * and parameters through initGlobalObjects, and only then inflates the layout and builds the rows.
 * Each row has two buttons: one opens VoiceTagsInputFragment to edit the item's own tags, and the
 * other opens VoiceSetCommandsTagsFragment for its commands. Both swap screens through the parent
 * fragment, which must be a BaseContainerFragment. The scroll offset is saved in onPause and
 * restored in onResume.
 */
package com.mivolin.imcontrollers.gui.fragments.voice;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceChannel;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.model.voice.VoiceParam;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Set;

public class VoiceSetChannelsAndParamsTagsFragment extends Fragment
{
    static private final String TAG = "1m_" + "cVoiceSetChannelsAndParamsTagsFragment";
    /**
     * Prefix for messages written through MivoLinLogWriter, so log lines from this screen can be
     * told apart.
     */
    static private final String TAG_LOG =  "cVoiceSetChannelsAndParamsTagsFragment ";

    /**
     * Key of the controller system; used to find the system name for the summary line and
     * forwarded to the commands screen.
     */
    private String systemKey;
    /**
     * Stays null when no controller matches controllerIdentifier; the summary and the lists check
     * for that case.
     */
    private Controller controller;
    /**
     * One LayoutParams object applied to every row; it is rebuilt before the channel rows and
     * again before the parameter rows.
     */
    private LayoutParams itemLayoutParams;
    private ControllerIdentifier controllerIdentifier;

    /**
     * Both lists start empty, so the row-building loops add nothing if initGlobalObjects returns
     * early.
     */
    private ArrayList<Channel>  channels = new ArrayList<>();
    private ArrayList<ControllersParameter>  params = new ArrayList<>();
    private ScrollView svContainer;
    /**
     * Group key forwarded to the next screens; its group name, if not empty, is appended to the
     * summary line.
     */
    private String keyOfChannelsGroup;

    /**
     * Arguments go into a Bundle rather than fields, so the framework can restore them when it
     * recreates the fragment.
     */
    public static VoiceSetChannelsAndParamsTagsFragment newInstance(String systemKey, ControllerIdentifier controllerIdentifier,
                                                                    String keyOfChannelsGroup) {
        Bundle args = createArguments(systemKey, controllerIdentifier, keyOfChannelsGroup);
        VoiceSetChannelsAndParamsTagsFragment fragment = new VoiceSetChannelsAndParamsTagsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The keys written here must match those read back in onCreateView.
     */
    private static Bundle createArguments(String systemKey, ControllerIdentifier controllerIdentifier,
                                              String keyOfChannelsGroup){
        Bundle args = new Bundle();
        args.putString("voice_tag_system_key", systemKey);
        args.putSerializable("voice_tag_controller_id_in_db", controllerIdentifier);
        args.putString("voice_tag_channels_group_key", keyOfChannelsGroup);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires a fragment built by newInstance; getArguments() is null otherwise and this line
        // would throw.
        systemKey = getArguments().getString("voice_tag_system_key");
        controllerIdentifier = (ControllerIdentifier) getArguments().getSerializable("voice_tag_controller_id_in_db");
        keyOfChannelsGroup = getArguments().getString("voice_tag_channels_group_key");

        // Must run before createViewObjects, which builds rows from channels and params and reads
        // controller for the summary.
        initGlobalObjects();
        View view = inflater.inflate(R.layout.voice_set_tags_list_fragment, container, false);
        createViewObjects(view);
        return view;
    }

    private void initGlobalObjects(){
        controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        // Unknown controller: the lists are reset to empty, a toast and a log entry are produced,
        // and the screen shows only its title.
        if (controller == null){
            channels = new ArrayList<>();
            params = new ArrayList<>();
            String errMsg = AppCore.getContext().getString(R.string.controller_with_number_not_found, String.valueOf(controllerIdentifier));
            ToastUtils.showErrToast(AppCore.getContext(), errMsg);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initGlobalObjects() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }
        // Only the output channels of the controller become rows.
        channels = ChannelsHelper.getOutChannelsOnly(controller.getChannels());
        Set<Integer> controlParamsNumbers = ControllersHelper.getControlParametersNumbers(controller);
        // Keeps only the parameters whose numbers ControllersHelper reports as control parameters
        // for this controller.
        params = ControllersParametersHelper.getParamsByNumbers(controller.getParameters(), controlParamsNumbers);
    }

    private void createViewObjects(View view) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_voice_set_tags_list_title);
        tvTitle.setText(AppCore.getContext().getString(R.string.voice_set_channels_tags_title));
        setSystemNameToView(view);
        LinearLayout container = initContainer(view);
        // Channel rows are added before parameter rows, so channels always come first in the list.
        addChannelsItemsToContainer(container);
        addParamsItemsToContainer(container);
        initScrollView(view);
    }

    private void setSystemNameToView(View view){
        TextView tvSummary = (TextView) view.findViewById(R.id.voice_set_tags_list_title_summary);
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        // The summary line is hidden unless both the system and the controller were found.
        if (system == null || controller == null) {
            tvSummary.setVisibility(View.GONE);
            return;
        }
        tvSummary.setText(getSummary(system.getName()));
    }

    /**
     * Joins system name, controller alias and group name with slashes; for example "Home", "Ctrl1"
     * and "Kitchen" give "Home/Ctrl1/Kitchen", and an empty group name gives "Home/Ctrl1". This
     * relies on getNameOfGroup returning a non-null string.
     */
    private String getSummary(String systemName){
        String nameOfGroup = ChannelsGroupsManager.getInstance().getNameOfGroup(keyOfChannelsGroup);
        nameOfGroup = nameOfGroup.equals("")? nameOfGroup : ("/" + nameOfGroup);
        return systemName + "/" + controller.getAlias() + nameOfGroup;
    }

    private LinearLayout initContainer(View view){
        return (LinearLayout) view.findViewById(R.id.voice_set_tags_list_container);
    }

    private void addChannelsItemsToContainer(LinearLayout container){
        // Must run before the loop, because decorTagView reads itemLayoutParams for each row.
        createLayoutParamsForItem();

        View itemView;
        for(Channel channel : channels){
            itemView = createChannelItem(channel);
            container.addView(itemView);
        }
    }

    private View createChannelItem(Channel channel){
        // The row is inflated with no parent, so the layout_ attributes of its XML root are
        // ignored; decorTagView sets the layout params explicitly instead.
        View tagView = getActivity().getLayoutInflater().inflate(R.layout.voice_tag_item_in_list, null, false);
        setItemTitle(tagView, channel.getName());
        setItemSummaryForChannel(tagView, channel.getNumber());
        decorTagView(tagView);

        // The button listeners capture the channel number rather than the row position, so the row
        // order doesn't affect which item they open.
        setButListenersForItemForChannel(tagView, channel.getNumber());
        return tagView;
    }

    private void addParamsItemsToContainer(LinearLayout container){
        createLayoutParamsForItem();

        View itemView;
        for(ControllersParameter parameter : params){
            itemView = createParamItem(parameter);
            container.addView(itemView);
        }
    }

    private View createParamItem(ControllersParameter param){
        View tagView = getActivity().getLayoutInflater().inflate(R.layout.voice_tag_item_in_list, null, false);
        setItemTitle(tagView, param.getTitle());
        setItemSummaryForParam(tagView, param.getNumber());
        decorTagView(tagView);

        setButListenersForItemForParam(tagView, param.getNumber());
        return tagView;
    }

    private void createLayoutParamsForItem(){
        Resources r = AppCore.getContext().getResources();
        // The dimension resource is converted to pixels and truncated to an int.
        int marginPx = (int) r.getDimension(R.dimen.layout_margin_s);
        itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins on the left, right and bottom only; with no top margin, rows are spaced by the
        // bottom margin of the row above.
        itemLayoutParams.setMargins(marginPx, 0, marginPx, marginPx);
    }

    private void setItemTitle(View itemView, String title){
        TextView tvItem = (TextView) itemView.findViewById(R.id.voice_tag_item_list_title);
        tvItem.setText(title);
    }

    private void setItemSummaryForChannel(View itemView, int channelNumber){
        String voiceTagsStr = getChannelVoiceTags(channelNumber);
        TextView tvItem = (TextView) itemView.findViewById(R.id.voice_tag_item_list_summary);
        tvItem.setText(voiceTagsStr);
    }

    /**
     * Looks up the voice record of the channel by controller and channel number; with no record,
     * -1 is passed as the id. Each tag is prefixed with ", " and the first separator is then
     * removed, for example {"lamp","light"} gives ", lamp, light" and then "lamp, light". An empty
     * set gives "".
     */
    private String getChannelVoiceTags(int channelNumber){
        VoiceChannel voiceChannel = VoiceData.getChannelByNumber(controllerIdentifier, channelNumber);
        Set<String> voiceActionTags = VoiceData.getVoiceTags(VoiceData.MASTER_TYPE_CHANNEL,
                voiceChannel == null ? -1 : voiceChannel.getId());

        String voiceTagsStr = "";
        for(String voiceActionTag : voiceActionTags){
            voiceTagsStr = voiceTagsStr.concat(", ").concat(voiceActionTag);
        }
        return voiceTagsStr.replaceFirst(", ", "");
    }

    private void setItemSummaryForParam(View itemView, int paramNumber){
        String voiceTagsStr = getParamVoiceTags(paramNumber);
        TextView tvItem = (TextView) itemView.findViewById(R.id.voice_tag_item_list_summary);
        tvItem.setText(voiceTagsStr);
    }

    /**
     * Same steps as getChannelVoiceTags, but for the parameter's voice record with
     * MASTER_TYPE_PARAM; the tag order follows the set's iteration order.
     */
    private String getParamVoiceTags(int paramNumber){
        VoiceParam voiceParam = VoiceData.getParamByNumber(controllerIdentifier, paramNumber);
        Set<String> voiceValueTags = VoiceData.getVoiceTags(VoiceData.MASTER_TYPE_PARAM,
                voiceParam == null ? -1 : voiceParam.getId());

        String voiceTagsStr = "";
        for (String voiceValueTag : voiceValueTags){
            voiceTagsStr = voiceTagsStr.concat(", ").concat(voiceValueTag);
        }
        return voiceTagsStr.replaceFirst(", ", "");
    }

    private void decorTagView(View itemView){
        itemView.setLayoutParams(itemLayoutParams);
    }

    private void initScrollView(View view){
        // Kept in a field so that onPause and onResume can read and restore its scroll offset.
        svContainer = view.findViewById(R.id.voice_set_tags_list_scroll_view);
    }

    private void setButListenersForItemForChannel(View itemView, int channelNumber){
        setOnClickListenerForButSetTagForChannel(itemView, channelNumber);
        setOnClickListenerForButOpenForChannel(itemView, channelNumber);
    }

    private void setOnClickListenerForButSetTagForChannel(View itemView, int channelNumber){
        LinearLayout butSetTag = (LinearLayout) itemView.findViewById(R.id.voice_tag_item_list_butSetTag);
        butSetTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenToVoiceTagOfChannel(channelNumber);
            }
        });
    }

    /**
     * Opens tag input for this channel, with -1 as the id when it has no voice record yet. The
     * channel number is passed with -1 for the parameter number and an empty group key. The cast
     * requires the parent to be a BaseContainerFragment.
     */
    private void listenToVoiceTagOfChannel(int channelNumber){
        VoiceChannel voiceChannel = VoiceData.getChannelByNumber(controllerIdentifier, channelNumber);
        VoiceTagsInputFragment voiceTagsFragment = VoiceTagsInputFragment.newInstance(VoiceData.MASTER_TYPE_CHANNEL,
                voiceChannel == null ? -1 : voiceChannel.getId(), false, "", controllerIdentifier, "",
                channelNumber, -1, "");
        ((BaseContainerFragment) getParentFragment()).replaceFragment(voiceTagsFragment, true);
    }

    private void setOnClickListenerForButOpenForChannel(View itemView, final int channelNumber){
        LinearLayout butOpen = (LinearLayout) itemView.findViewById(R.id.voice_tag_item_list_butOpen);
        butOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputCommandsVoiceTagsForChannel(systemKey, channelNumber);
            }
        });
    }

    /**
     * Passes -1 as the parameter number so the commands screen handles the channel, and forwards
     * keyOfChannelsGroup.
     */
    private void showInputCommandsVoiceTagsForChannel(String systemKey, int channelNumber){
        VoiceSetCommandsTagsFragment fragment = VoiceSetCommandsTagsFragment.newInstance(systemKey, controllerIdentifier, "",
                channelNumber, -1, keyOfChannelsGroup);
        ((BaseContainerFragment) getParentFragment()).replaceFragment(fragment, true);
    }

    private void setButListenersForItemForParam(View itemView, int paramNumber){
        setOnClickListenerForButSetTagForParam(itemView, paramNumber);
        setOnClickListenerForButOpenForParam(itemView, paramNumber);
    }

    private void setOnClickListenerForButSetTagForParam(View itemView, int paramNumber){
        LinearLayout butSetTag = (LinearLayout) itemView.findViewById(R.id.voice_tag_item_list_butSetTag);
        butSetTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenToVoiceTagOfParam(paramNumber);
            }
        });
    }

    /**
     * Mirror of listenToVoiceTagOfChannel: MASTER_TYPE_PARAM, -1 for the channel number and the
     * parameter number set.
     */
    private void listenToVoiceTagOfParam(int paramNumber){
        VoiceParam voiceParam = VoiceData.getParamByNumber(controllerIdentifier, paramNumber);
        VoiceTagsInputFragment voiceTagsFragment = VoiceTagsInputFragment.newInstance(VoiceData.MASTER_TYPE_PARAM,
                voiceParam == null? -1 : voiceParam.getId(), false, "", controllerIdentifier, "",
                -1, paramNumber, "");
        ((BaseContainerFragment) getParentFragment()).replaceFragment(voiceTagsFragment, true);
    }

    private void setOnClickListenerForButOpenForParam(View itemView, final int paramNumber){
        LinearLayout butOpen = (LinearLayout) itemView.findViewById(R.id.voice_tag_item_list_butOpen);
        butOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputCommandsVoiceTagsForParam(systemKey, paramNumber);
            }
        });
    }

    /**
     * Passes -1 as the channel number so the commands screen handles the parameter.
     */
    private void showInputCommandsVoiceTagsForParam(String systemKey, int paramNumber){
        VoiceSetCommandsTagsFragment fragment = VoiceSetCommandsTagsFragment.newInstance(systemKey, controllerIdentifier, "",
                -1, paramNumber, keyOfChannelsGroup);
        ((BaseContainerFragment) getParentFragment()).replaceFragment(fragment, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setScrollViewToPrevPosition();
    }

    /**
     * svContainer is null if no view was ever created for this instance; in that case nothing is
     * restored.
     */
    private void setScrollViewToPrevPosition(){
        if (svContainer == null)
        {
            return;
        }

        try {
            svContainer.scrollTo(0, prevScrollPosition);
        } catch (Exception e){
            svContainer.scrollTo(0, 0);
        }
    }

    /**
     * Set in onPause; it is 0 until the first pause, so the first resume scrolls to the top.
     */
    int prevScrollPosition;

    @Override
    public void onPause() {
        super.onPause();

        // Saves the current offset; with no scroll view it saves 0.
        prevScrollPosition = svContainer == null? 0 : svContainer.getScrollY();
    }
}

package com.mivolin.imcontrollers.gui.fragments.voice;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceAssistant;
import com.mivolin.core_1msmartphone.model.voice.VoiceChannel;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommand;
import com.mivolin.core_1msmartphone.model.voice.VoiceController;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.model.voice.VoiceParam;
import com.mivolin.core_1msmartphone.model.voice.VoiceTag;
import com.mivolin.core_1msmartphone.model.voice.VoiceTagFormatter;
import com.mivolin.core_1msmartphone.model.voice.VoiceTagInputDialogListener;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.VoiceTagInputDialog;
import com.mivolin.imcontrollers.gui.dialogs.VoiceTagTestDialog;

import java.util.LinkedHashSet;
import java.util.Set;

public class VoiceTagsInputFragment extends Fragment implements VoiceTagInputDialogListener {

    private static final String TAG = "1m_cVoiceTagsInputFragment";
    private static final String TAG_LOG = "cVoiceTagsInputFragment ";

    /**
     * Request codes passed to setTargetFragment to tell the input and test dialogs apart.
     */
    private static final int INPUT_VOICE_TAG_DIALOG = 0;
    private static final int TEST_VOICE_TAG_DIALOG = 1;


    private int masterType;
    private int masterID;
    private boolean canCommonAndIndividualTags;


    // Управляющий модуль.
    private String systemKey;
    // Контроллер системы.
    private ControllerIdentifier controllerIdentifier;
    // Управляющая группа.
    private String controlGroupKey;
    // Канал.
    private int channelNumber;
    // Параметр.
    private int paramNumber;
    // Команда.
    private String commandKey;
    private String channelsGroupKey;


    // Объекты View.
    private View fragmentView;
    private LinearLayout container;
    private LinearLayout butAdd;
    /**
     * Insertion order matches the on-screen order. InputVoiceTag has no equals or hashCode, so the
     * set compares by identity; duplicates by text are kept out by isTagAbsentInLocalData.
     */
    private LinkedHashSet<InputVoiceTag> tags = new LinkedHashSet<>();
    private LinearLayout.LayoutParams itemLayoutParams;




    /**
     * Creates the fragment for one object identified by masterType and masterID. All values travel
     * in the arguments Bundle, so a recreated fragment reads the same data. commandKey is not
     * passed; for a command it is derived from masterID.
     */
    public static VoiceTagsInputFragment newInstance (int masterType,
                                                      int masterID,
                                                      boolean canCommonAndIndividualTags,
                                                      String systemKey,
                                                      ControllerIdentifier controllerIdentifier,
                                                      String controlGroupKey,
                                                      int channelNumber,
                                                      int paramNumber,
                                                      String channelsGroupKey) {
        Bundle bundle = createArguments(masterType, masterID, canCommonAndIndividualTags,
                                        systemKey, controllerIdentifier,
                                        controlGroupKey, channelNumber, paramNumber, channelsGroupKey);
        VoiceTagsInputFragment vtif = new VoiceTagsInputFragment();
        vtif.setArguments(bundle);
        return vtif;
    }


    private static Bundle createArguments (int masterType,
                                           int masterID,
                                           boolean canCommonAndIndividualTags,
                                           String systemKey,
                                           ControllerIdentifier controllerIdentifier,
                                           String controlGroupKey,
                                           int channelNumber,
                                           int paramNumber,
                                           String channelsGroupKey) {
        Bundle bundle = new Bundle();
        // These keys must match the ones read in getObjectDataFromArguments and saveNewVoiceTag.
        bundle.putInt("voice_tag_master_type", masterType);
        bundle.putInt("voice_tag_master_id", masterID);
        bundle.putBoolean("voice_tag_can_common_and_individual_tags", canCommonAndIndividualTags);
        bundle.putString("voice_tag_system_key", systemKey);
        // putSerializable takes a Serializable, so ControllerIdentifier must implement it.
        bundle.putSerializable("voice_tag_controller_id_in_db", controllerIdentifier);
        bundle.putString("voice_tag_group_key", controlGroupKey);
        bundle.putString("voice_tag_channels_group_key", channelsGroupKey);
        bundle.putInt("voice_tag_channel_number", channelNumber);
        bundle.putInt("voice_tag_param_number", paramNumber);
        return bundle;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Список, в котором хранятся форматированные голосовые теги.
        tags = new LinkedHashSet<>();
        // Получаю все данные об объекте.
        getObjectDataFromArguments();
        // Получаю View по layout.
        View v = inflater.inflate(R.layout.voice_input_tags_fragment, container, false);
        // Создаю LayoutParams для добавляемых в container View.
        createLayoutParamsForItem();
        // Инициализирую все элементы View.
        createViewObjects(v);
        // Устанавливаю обработчики нажатий на кнопки.
        setViewListeners();
        // Возвращаю готовое View.
        this.fragmentView = v;
        // Kept for scrollToBottom, which looks up the ScrollView after creation.
        return v;
    }

    // Получить все данные об объекте, для которого вводятся голосовые теги.
    private void getObjectDataFromArguments() {
        // getArguments() is only set by newInstance; a fragment created without it fails here.
        masterType = getArguments().getInt("voice_tag_master_type");
        masterID = getArguments().getInt("voice_tag_master_id");
        canCommonAndIndividualTags = getArguments().getBoolean("voice_tag_can_common_and_individual_tags");
        getObjectDataByMasterTypeAndMasterID(masterType, masterID);
    }

    /**
     * Each case clears the fields not used by its type ("" or -1 or an undefined identifier), so
     * later lookups by another type find nothing. An unknown masterType leaves all fields
     * unchanged.
     */
    private void getObjectDataByMasterTypeAndMasterID (int masterType, int masterID) {
        switch (masterType) {
            // Управляющий модуль.
            case VoiceData.MASTER_TYPE_SYSTEM:
                // Получаю системный ключ управляющего модуля по masterID.
                systemKey = VoiceData.getSystemKeyById(masterID);
                controllerIdentifier = ControllerIdentifierUtils.createUndefined();
                controlGroupKey = "";
                channelNumber = -1;
                paramNumber = -1;
                commandKey = "";
                channelsGroupKey = "";
                break;
            // Контроллер системы.
            case VoiceData.MASTER_TYPE_CONTROLLER:
                systemKey = "";
                // Получаю controllerID по masterID.
                controllerIdentifier = getControllerIdentifiersByID(masterID);
                controlGroupKey = "";
                channelNumber = -1;
                paramNumber = -1;
                commandKey = "";
                channelsGroupKey = "";
                break;
            // Управляющая группа.
            case VoiceData.MASTER_TYPE_CONTROL_GROUP:
                systemKey = "";
                controllerIdentifier = ControllerIdentifierUtils.createUndefined();
                // Получаю controlGroupKey по masterID.
                controlGroupKey = VoiceData.getControlGroupKeyById(masterID);
                channelNumber = -1;
                paramNumber = -1;
                commandKey = "";
                channelsGroupKey = "";
                break;
            // Канал.
            case VoiceData.MASTER_TYPE_CHANNEL:
                systemKey = "";
                // Получаю controllerID и channelNumber по masterID.
                getControllerIdentifierAndChannelNumberByChannelID(masterID);
                controlGroupKey = "";
                paramNumber = -1;
                commandKey = "";
                channelsGroupKey = "";
                break;
            // Параметр.
            case VoiceData.MASTER_TYPE_PARAM:
                systemKey = "";
                // Получаю controllerID и paramNumber по masterID.
                getControllerIdentifierAndParamNumberByChannelID(masterID);
                controlGroupKey = "";
                channelNumber = -1;
                commandKey = "";
                channelsGroupKey = "";
                break;
            // Команда.
            case VoiceData.MASTER_TYPE_COMMAND:
                // Fields come from the command's own master, not from masterID. If the command is
                // missing, every field keeps its current value, including the commandKey of an
                // earlier pass.
                getObjectDataForCommand(masterID);
                break;
            // Группа каналов
            case VoiceData.MASTER_TYPE_CHANNELS_GROUP:
                systemKey = "";
                controllerIdentifier = ControllerIdentifierUtils.createUndefined();
                controlGroupKey = "";
                channelNumber = -1;
                paramNumber = -1;
                commandKey = "";
                channelsGroupKey = VoiceData.getChannelsGroupKeyById(masterID);
                break;
            }
    }

    private ControllerIdentifier getControllerIdentifiersByID (int masterID) {
        VoiceController controller = VoiceData.getControllerByID(masterID);
        if (controller == null) {
            return ControllerIdentifierUtils.createUndefined();
        }
        return controller.getControllerIdentifier();
    }

    private void getControllerIdentifierAndChannelNumberByChannelID (int channelID) {

        VoiceChannel channel = VoiceData.getChannelByID(channelID);
        // A missing channel resets both values, so the name lookup and individual command lookup
        // find nothing.
        if (channel == null) {
            channelNumber = -1;
            controllerIdentifier = ControllerIdentifierUtils.createUndefined();
            return;
        }
        channelNumber = channel.getNumber();
        controllerIdentifier = channel.getControllerIdentifier();
    }

    private void getControllerIdentifierAndParamNumberByChannelID (int paramID) {
        VoiceParam param = VoiceData.getParamByID(paramID);
        // A missing parameter resets both values, so the name lookup and individual command lookup
        // find nothing.
        if (param == null) {
            paramNumber = -1;
            controllerIdentifier = ControllerIdentifierUtils.createUndefined();
            return;
        }
        paramNumber = param.getNumber();
        controllerIdentifier = param.getControllerIdentifier();
    }

    private void getObjectDataForCommand (int commandID) {
        // Получаю команду по id.
        VoiceCommand command = VoiceData.getCommandById(commandID);
        if (command == null) {
            return;
        }
        // Получаю commandKey.
        commandKey = command.getKey();
        // masterType и masterID команды.
        int mType = command.getMasterType();
        int mID = command.getMasterID();
        // Master types other than 1 to 5 leave the object fields at their current values.
        switch (mType) {
            // Управляющий модуль.
            case 1:
                // Получаю системный ключ управляющего модуля по masterID.
                systemKey = VoiceData.getSystemKeyById(mID);
                controllerIdentifier = ControllerIdentifierUtils.createUndefined();
                controlGroupKey = "";
                channelNumber = -1;
                paramNumber = -1;
                channelsGroupKey = "";
                break;
            // Контроллер системы.
            case 2:
                systemKey = "";
                controllerIdentifier = getControllerIdentifiersByID(mID);
                controlGroupKey = "";
                channelNumber = -1;
                paramNumber = -1;
                channelsGroupKey = "";
                break;
            // Управляющая группа.
            case 3:
                systemKey = "";
                controllerIdentifier = ControllerIdentifierUtils.createUndefined();
                // Получаю controlGroupKey по masterID.
                controlGroupKey = VoiceData.getControlGroupKeyById(mID);
                channelNumber = -1;
                paramNumber = -1;
                channelsGroupKey = "";
                break;
            // Канал.
            case 4:
                systemKey = "";
                controlGroupKey = "";
                // Получаю controllerID и channelNumber по masterID.
                getControllerIdentifierAndChannelNumberByChannelID(mID);
                paramNumber = -1;
                channelsGroupKey = "";
                break;
            // Параметр.
            case 5:
                systemKey = "";
                controlGroupKey = "";
                // Получаю controllerID и paramNumber по masterID.
                getControllerIdentifierAndParamNumberByChannelID(mID);
                channelNumber = -1;
                channelsGroupKey = "";
                break;
        }
    }

    // Инициализация объектов View.
    private void createViewObjects (View v) {
        // Контейнер в ScrollInputVoiceTagView.
        container = v.findViewById(R.id.voice_tags_llContainer);
        // Кнопка для добавления нового голосового тега.
        butAdd = v.findViewById(R.id.voice_tags_but_add);

        // The common tags line appears only in common and individual mode and lists the tags of
        // the common command masterID.
        initCommonTagsTextView(v);

        // Отобразить название объекта, для которого установлены эти голосовые теги.
        setMasterNameToView(v);
        // Needs container assigned above and itemLayoutParams created before this call.
        showStoredVoiceTags();
    }



    private void initCommonTagsTextView (View v) {
        TextView tvCommontags = v.findViewById(R.id.voice_tag_common_tags);
        if (!canCommonAndIndividualTags) {
            tvCommontags.setVisibility(View.GONE);
        }else{
            tvCommontags.setVisibility(View.VISIBLE);

            // Получаю список голосовых тегов для общей команды.
            LinkedHashSet<String> commonTags = VoiceData.getVoiceTagsValuesOfCommonCommand(masterID);
            // Each value is prefixed with ", " and the leading one is removed below, e.g. {"on",
            // "light"} gives ", on, light" and then "on, light". An empty set stays "".
            String strCommonTags = "";
            for (String tagValue : commonTags) {
                strCommonTags = strCommonTags.concat(", ").concat(tagValue);
            }
            strCommonTags = strCommonTags.replaceFirst(", ", "");

            // With no common tags the label ends in a single trailing space.
            String str = AppCore.getContext().getResources().getString(R.string.voice_tags_common_tags) + " " + strCommonTags;
            // Добавляем текст с учетом текущего настроенного языка.
            tvCommontags.setText(str);
        }
    }

    // Отобразить имя объекта, для которого добавляются голосовые теги.
    private void setMasterNameToView (View v) {
        // Получить имя объекта для которого добавляются голосовые теги.
        String str = getMasterNameByType();
        // Обновляем данные на экране.
        TextView tvName = v.findViewById(R.id.voice_tag_object_name);
        tvName.setText(str);
    }

    private String getMasterNameByType() {
        String messageStr = "";
        ControllersSystem_v2 system;
        Controller controller;
        ControlGroup_v2 controlGroup;
        Channel channel;
        switch (masterType) {
            case 1:
                // Получаю название управляющего модуля.
                system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
                if (system != null) {
                    messageStr = system.getName();
                }
                break;
            case 2:
                // Получаю название контроллера.
                controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
                if (controller != null) {
                    messageStr = controller.getAlias();
                }
                break;
            case 3:
                // Получаю название управляющей группы.
                controlGroup = ControlGroupManager.getInstance().getGroupByKey(controlGroupKey);
                if (controlGroup != null) {
                    messageStr = controlGroup.getName();
                }
                break;
            case 4:
                // Получаю название канала.
                controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
                // Both channel and parameter need the controller's lists, so a missing controller
                // ends with an empty name.
                if (controller == null) {
                    return "";
                }
                channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
                if (channel != null) {
                    messageStr = channel.getName();
                }
                break;
            case 5:
                // Для параметра показываю название его контроллера, если параметр найден.
                controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
                if (controller == null) {
                    return "";
                }
                if (ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters()) != null) {
                    messageStr = controller.getName();
                }
                break;
            case 6:
                // Получаю название команды.
                messageStr = ChannelCommandsHelper.getCommandNameByKey(commandKey);
                break;
            // Группа каналов
            case 7:
                // Получаю название группы каналов.
                messageStr = ChannelsGroupsManager.getInstance().getNameOfGroup(channelsGroupKey);
                break;
        }
        // Empty when the object is not found or masterType is outside 1 to 7.
        return messageStr;
    }

    // Показать все ранее сохраненные голосовые теги.
    private void showStoredVoiceTags() {
        LinkedHashSet<String> voiceTags = getVoiceTags();
        for (String tagValue : voiceTags) {
            showVoiceTag(tagValue);
        }
    }

    private LinkedHashSet<String> getVoiceTags() {
        // In common and individual mode masterID is a common command id; the tags shown belong to
        // its individual command, looked up by id -1 when none exists.
        if (!canCommonAndIndividualTags) {
            // Обычные теги для конкретного объекта.
            return VoiceData.getVoiceTags(masterType, masterID);
        }else{
            // Теги для индивидуальной команды источника.
            return getIndividualCommandTags(masterID);
        }
    }

    private LinkedHashSet<String> getIndividualCommandTags (int commandID) {
        // Получить id индивидуальной команды.
        int individualCommandID = getIndividualCommandId(commandID);
        // Получаю список голосовых тегов для этой индивидуальной команды, опираясь на ее id.
        return VoiceData.getVoiceTags(masterType, individualCommandID);
    }

    /**
     * Resolves the individual command of a common command for the object held in the fields.
     * Returns -1 when the command is missing, its master type is not 2 to 5, or no individual
     * command exists. The local masterType hides the field.
     */
    private int getIndividualCommandId(int commandID) {
        // Получаю общую команду по commandId.
        VoiceCommand commonCommand = VoiceData.getCommandById(commandID);
        if (commonCommand == null) {
            return -1;
        }
        VoiceCommand individualCommand = null;
        // Получаю masterType общей команды.
        int masterType = commonCommand.getMasterType();
        // В зависимости от masterType получаем id индивидульной команды.
        switch (masterType) {
            // Контроллер системы.
            case 2:
                individualCommand = VoiceData.getIndividualCommandOfController(controllerIdentifier, commonCommand.getKey());
                break;
            // Управляющая группа.
            case 3:
                individualCommand = VoiceData.getIndividualCommandOfControlGroup(controlGroupKey, commonCommand.getKey());
                break;
            // Канал.
            case 4:
                individualCommand = VoiceData.getIndividualCommandOfChannel(controllerIdentifier, channelNumber, commonCommand.getKey());
                break;
            // Параметр.
            case 5:
                individualCommand = VoiceData.getIndividualCommandOfParam(controllerIdentifier, paramNumber, commonCommand.getKey());
                break;
        }
        // Возвращаем id найденной индивидуальной команды. Или -1.
        if (individualCommand != null) {
            return individualCommand.getId();
        }else{
            return -1;
        }
    }

    // Установить обработчики нажатий на кнопки в this.View.
    private void setViewListeners() {
        // Обработчик события нажатия на кнопку "Добавить".
        setButAddClickListener();
    }

    // Обработчик события нажатия на кнопку "Добавить".
    private void setButAddClickListener() {
        // Добавляем обработчик.
        butAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Открываем диалог ввода голосового сообщения.
                openInputVoiceTagDialog();
            }
        });
    }

    // Открыть диалог для ввода нового тега.
    private void openInputVoiceTagDialog() {
        // The dialog is opened in the current voice language; its result arrives in
        // onVoiceTagInputted.
        VoiceTagInputDialog dialog = VoiceTagInputDialog.newInstance(VoiceData.getCurrentVoiceLanguage());
        dialog.setTargetFragment(VoiceTagsInputFragment.this, INPUT_VOICE_TAG_DIALOG);
        dialog.show(getFragmentManager(), "voiceTagInputDialog");
    }

    // Диалог voice_tag_input_dialog передал в VoiceTagsInputFragment введенный голосовой тег.
    @Override
    public void onVoiceTagInputted(String tagText) {
        // Saved first and then shown, so a tag already on screen is still saved again.
        addNewVoiceTag(tagText);
    }

    // Добавляю новый тег в VoiceTagsInputFragment.LinkedHashSet<InputVoiceTag> tags.
    private void addNewVoiceTag(String tagText) {
        // Сохранение голосового тега в БД и в список локальных данных.
        saveNewVoiceTag(tagText);
        // Добавить тег на экран.
        showVoiceTag(VoiceTagFormatter.formatVoiceTag(tagText));
        // Если добавляется тег для канала, тогда нужно добавить еще несколько голосовых тегов - производные от заданного.
        if (masterType == 4) {
            // Добавляем несколько производных голосовых тегов от заданного.
            addDerivativeVoiceTags(tagText);
        }
        // Пролистать окно с тегами вниз, к последнему.
        scrollToBottom();
    }

    // Добавляем несколько производных голосовых тегов от заданного.
    private void addDerivativeVoiceTags (String tagText) {
        // Формирую производные теги от введенного.
        Set<String> tags = VoiceAssistant.getDerivativeTags(tagText);
        // Перебираю все теги и сохраняю в БД.
        for (String str : tags) {
            // Сохраняю один производный голосовой тег.
            saveNewVoiceTag(str);
            // Добавить тег на экран.
            showVoiceTag(VoiceTagFormatter.formatVoiceTag(str));
        }
    }

    // Сохранить голосовой тег в БД. В список локальных данных. Отфильтровать тег.
    private void saveNewVoiceTag(String tagText) {
        // Отфильтровать голосовой тег.
        String tagFormated = VoiceTagFormatter.formatVoiceTag(tagText);
        // Сохраняем тег в БД и список локальных данных в зависимости от canCommonAndIndividualTags.
        VoiceTag vtNew = new VoiceTag(tagFormated, masterType, masterID);
        // Plain mode stores the tag under masterType/masterID. Otherwise the key fields are read
        // again from the arguments, not from the fields. For a command (type 6) the fields hold
        // the command's own master, but the individual tag is keyed by what the caller passed.
        if (!canCommonAndIndividualTags) {
            // Обычный способ сохранения голосового тега.
            VoiceData.saveTag(vtNew);

        }else{
            ControllerIdentifier controllerIdentifier = (ControllerIdentifier) getArguments().getSerializable("voice_tag_controller_id_in_db");
            String controlGroupKey = getArguments().getString("voice_tag_group_key");
            String channelsGroupKey = getArguments().getString("voice_tag_channels_group_key");
            int channelNumber = getArguments().getInt("voice_tag_channel_number");
            int paramNumber = getArguments().getInt("voice_tag_param_number");
            // Способ сохранения голосового тега для индивидуальной команды источника.
            VoiceData.saveCommandIndividualTag(vtNew, controllerIdentifier, controlGroupKey, channelNumber, paramNumber, channelsGroupKey);
        }
        // Репликация локальных данных, чтоб сразу учитывался новый голосовой тег.
        VoiceData.readVoiceTagsIntoLocalVariable();
    }

    // Отобразить голосовой тег на экране, если его еще нет в списке tags.
    private void showVoiceTag(String tagValue) {
        // Проверяю, не добавлен ли уже тег в список tags.
        if (!isTagAbsentInLocalData(tagValue)) {
            return;
        }

        // Получаем пустой однотипный View для добавления голосового тега в контейнер.
        View view = createEmptyViewForTag();
        // When inflation fails the tag is not shown, although saveNewVoiceTag has already stored
        // it.
        if (view == null) {
            return;
        }
        // Создаю элемент для списка tags.
        InputVoiceTag tag = new InputVoiceTag(tagValue, view);
        // Добавляю тег в список.
        tags.add(tag);
        // Инициализирую дочерние View в whole_tag_view и добавляю whole_tag_view в контейнер.
        initChildViewsAndAddVoiceTagViewToContainer(tag);
    }

    // Проверить, не был ли уже добавлен тег в список this.tags.
    private boolean isTagAbsentInLocalData(String tagText) {
        // Linear scan over all rows, needed because the set cannot find entries by value.
        for (InputVoiceTag tag : tags) {
            if (tag.getValue().equals(tagText)) {
                return false;
            }
        }
        return true;
    }

    // Создать "пустой" однотипный View для каждого добавляемого голосового тега.
    private View createEmptyViewForTag() {
        try {
            // Inflated with a null root, so the item layout's own root layout params are dropped;
            // decorTagView sets them afterwards. A detached fragment has no activity, so this path
            // logs and returns null.
            View view = getActivity().getLayoutInflater().inflate(R.layout.voice_tag_item, null, false);
            return view;
        }catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createEmptyViewForTag() return NULL, Exception = " + e);
        }
        return null;
    }

    // Найду дочернии View у whole_tag_view и добавлю их в whole_tag_view и whole_tag_view в общий контейнер.
    private void initChildViewsAndAddVoiceTagViewToContainer(InputVoiceTag tag) {
        // Устанавливаю данные по голосовому тегу на дочерние View в whole_tag_view.
        setTagToTextView(tag);
        // Устанавливаю обработчики для кнопок в whole_tag_view.
        setListenersForItemButtons(tag);
        // Стиль и параметры whole_tag_view, чтоб он красиво смотрелся на экране и правильно добался в общий контейнер.
        decorTagView(tag);
        // Добавляю ранее созданный и настроенный whole_tag_view в общий контейнер шаблонов голосовых тегов.
        container.addView(tag.getView());
    }

    // Устанавляю значение тега в его TextView.
    private void setTagToTextView(InputVoiceTag tag) {
        // Получаю TextView.
        TextView tvTitle = tag.getView().findViewById(R.id.voice_tag_item_title);
        // Устанавливаю текст тега в TextView.
        tvTitle.setText(tag.getValue());
    }

    // Устанавливаю обработчики событий нажатия в each of Voice Tag View.
    private void setListenersForItemButtons(InputVoiceTag voiceTag) {
        // Получаю Voice Tag View.
        View v = voiceTag.getView();

        // Обработчик для testButton.
        LinearLayout butTest = (LinearLayout) v.findViewById(R.id.voice_tag_item_but_test);
        butTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures this row's tag, so each listener acts on its own row.
                testVoiceTag(voiceTag);
            }
        });

        // Обработчик для removeButton.
        LinearLayout butRemove= (LinearLayout) v.findViewById(R.id.voice_tag_item_but_remove);
        butRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeVoiceTag(voiceTag);
            }
        });
    }

    // Протестировать голосовой тег.
    private void testVoiceTag(InputVoiceTag tag) {
        // Открыть диалог voice_tag_test_dialog.
        openTestVoiceTagDialog(tag);
    }

    private void openTestVoiceTagDialog(InputVoiceTag tag) {
        VoiceTagTestDialog dialog = VoiceTagTestDialog.newInstance(VoiceData.getCurrentVoiceLanguage(), tag.getValue());
        dialog.setTargetFragment(VoiceTagsInputFragment.this, TEST_VOICE_TAG_DIALOG);
        dialog.show(getFragmentManager(), "voiceTagTestDialog");
    }

    // Удалить голосовой тег из списка и из контейнера.
    private void removeVoiceTag (InputVoiceTag tag) {
        // The tag leaves the list and the screen before the stored tag is deleted. Any exception
        // is logged and swallowed, and steps already done are not undone.
        try {
            // Убираю из списка.
            this.tags.remove(tag);
            // Убираю из контейнера shablons voice tags.
            this.container.removeView(tag.getView());
            // Удалить соответствующий тег из БД.
            int masterIDForRemoving = 0;
            if (!canCommonAndIndividualTags) {
                masterIDForRemoving = masterID;
            }else{
                // In common and individual mode the stored tag belongs to the individual command,
                // so it is deleted under that id; the id is -1 when none is found.
                masterIDForRemoving = getIndividualCommandId(masterID);
            }
            VoiceTag vt = new VoiceTag(tag.getValue(), this.masterType, masterIDForRemoving);
            VoiceData.removeTag(vt);
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeTag() Exception e = " + e);
            e.printStackTrace();
        }
    }

    // Стиль и параметры whole_tag_view, чтоб он красиво смотрелся на экране и правильно добался в общий контейнер.
    private void decorTagView(InputVoiceTag tag) {
        // Every tag row shares this one LayoutParams instance, so changing it changes all rows.
        tag.getView().setLayoutParams(itemLayoutParams);
    }

    // Пролистать окно с тегами вниз, к последнему.
    private void scrollToBottom () {
        final ScrollView scroll = (ScrollView) fragmentView.findViewById(R.id.voice_tags_scrollContainer);
        // Posting defers the scroll until after the pending layout pass, so rows just added count
        // in the scroll height.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    // Создание LayoutParams для добавляемых в container View.
    private void createLayoutParamsForItem() {
        // Получаю расстояние между добавляемыми View.
        int marginPix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_l),
                AppCore.getContext().getResources().getDisplayMetrics());
        // Создаю LayoutParams для добавляемых в container buttons.
        itemLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // getDimension already yields pixels and applyDimension with COMPLEX_UNIT_PX returns its
        // input unchanged, so marginPix is that value truncated, e.g. 24.75 becomes 24. Margins go
        // left, right and bottom only: items are spaced by one margin and the first sits flush
        // with the top.
        itemLayoutParams.setMargins(marginPix, 0, marginPix, marginPix);
    }

    /*
	 *  InputVoiceTag
	 */

    private class InputVoiceTag {
        /**
         * Pairs a tag's text with its row view. The row's buttons hold this object, so removal
         * acts on exactly this row.
         */
        private String value;
        private View view;

        InputVoiceTag (String value, View view) {
            this.value = value;
            this.view = view;
        }

        public View getView () {
            return this.view;
        }

        public String getValue () {
            return this.value;
        }
    }

}

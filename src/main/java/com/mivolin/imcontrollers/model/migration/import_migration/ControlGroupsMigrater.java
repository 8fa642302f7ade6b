package com.mivolin.imcontrollers.model.migration.import_migration;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.controlgroups.ControlGroup;
import com.mivolin.imcontrollers.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.imcontrollers.model.controllers.controlgroups.items.ControlGroupItem;
import com.mivolin.imcontrollers.model.controllers.controlgroups.items.ControlGroupItem_v2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Мигратор для управления группами для импорта данных
 */

public class ControlGroupsMigrater {
    /**********	КОНСТАНТЫ	******************************************************************/

    private static final String TAG = "1m_cControlGroupsMigrater";
    private static final String TAG_LOG = "cControlGroupsMigrater ";

    private static final String GROUP_ID = "groupId";
    private static final String SYSTEM_KEY = "systemKey";

    private static final String DIVIDER = "_";



    /**********	МЕТОДЫ	STATIC	**************************************************************/

    /** Создать {@link ControlGroup_v2} по входным данным для {@link ControlGroup}
     */
    public static Map<Integer, Collection<ControlGroup_v2>> migrateFromV1ToV2(Map<String, ControlGroup> groupsV1, Map<Integer, String> keysSystemsByIds, Collection<Controller> controllers) {
        // Insertion order follows groupsV1 iteration. Each system's groups go into a
        // LinkedHashSet, so equal groups collapse into one.
        final Map<Integer, Collection<ControlGroup_v2>> GROUPS_V2_BY_SYSTEM_ID = new LinkedHashMap<>();

        ControlGroup curGroup;
        ControlGroup_v2 curGroup_v2;
        for (String groupTempKey : groupsV1.keySet()) {
            curGroup = groupsV1.get(groupTempKey);
            curGroup_v2 = createGroupV2ByGroupV1(groupTempKey, curGroup, keysSystemsByIds, controllers);
            // Groups whose system id has no known key are dropped from the result rather than
            // carried over with a blank key.
            if (curGroup_v2 == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromV1ToV2() CONTINUE, curGroup_v2 == NULL");
                continue;
            }
            if (GROUPS_V2_BY_SYSTEM_ID.get(curGroup.getSystemId()) == null) {
                GROUPS_V2_BY_SYSTEM_ID.put(curGroup.getSystemId(), new LinkedHashSet<ControlGroup_v2>());
            }
            GROUPS_V2_BY_SYSTEM_ID.get(curGroup.getSystemId()).add(curGroup_v2);
        }
        return GROUPS_V2_BY_SYSTEM_ID;
    }

    /** По группе V1 создать группу V2
     */
    private static ControlGroup_v2 createGroupV2ByGroupV1(String groupTempKey, ControlGroup groupV1, Map<Integer, String> keysSystemsByIds, Collection<Controller> controllers) {
        // The v1 group carries only a numeric system id, so the real key must come from
        // keysSystemsByIds. A null or "" value means the group cannot be migrated.
        final String SYSTEM_KEY = keysSystemsByIds.get(groupV1.getSystemId());
        // если не получилось получить systemKey
        if (SYSTEM_KEY == null || SYSTEM_KEY.equals("")) {
            return null;
        }

        // The v1 temporary key is reused as the v2 key, so old and new groups can be matched by
        // it.
        ControlGroup_v2 groupV2 = new ControlGroup_v2(groupTempKey, groupV1.getType(), SYSTEM_KEY);
        groupV2.setName(groupV1.getName());
        groupV2.setPermissions(groupV1.getPermissions());
        groupV2.setItems(createItemsV2ByItemsV1(groupV1.getItems(), controllers, SYSTEM_KEY));

        return groupV2;
    }

    /** По ControlGroupsItems v1 создать ControlGroupsItems v2
     */
    private static ArrayList<ControlGroupItem_v2> createItemsV2ByItemsV1(ArrayList<ControlGroupItem> itemsV1, Collection<Controller> controllers, String systemKey) {
        final ArrayList<ControlGroupItem_v2> ITEMS_V2 = new ArrayList<>();

        ControlGroupItem_v2 curItem_v2;
        // для каждого ControlGroupItem системы
        for (ControlGroupItem curItem : itemsV1) {
            // если не создался ControlGroupItem_v2 из существующего ControlGroupItem
            curItem_v2 = createItemV2ByItemV1(curItem, controllers, systemKey);
            if (curItem_v2 == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createItemsV2ByItemsV1() CONTINUE, curItem_v2 == NULL");
                continue;
            }

            ITEMS_V2.add(curItem_v2);
        }

        return ITEMS_V2;
    }

    /** По ControlGroupItem v1 создать ControlGroupItem v2
     */
    private static ControlGroupItem_v2 createItemV2ByItemV1(ControlGroupItem itemV1, Collection<Controller> controllers, String systemKey) {
        // Channels whose keys cannot be resolved are left out, but the item is still created,
        // possibly with an empty key list.
        final ArrayList<String> CHANNELS_KEYS = createChannelsKeysByChannelsIds(itemV1.getChannelsIds(), controllers, systemKey);

        ControlGroupItem_v2 groupItem_v2 = new ControlGroupItem_v2(itemV1.getId(), CHANNELS_KEYS, systemKey);
        groupItem_v2.setName(itemV1.getName());
        groupItem_v2.setPermissions(itemV1.getPermissions());

        return groupItem_v2;
    }

    /** Создать входные ключи каналов, которые нужно сохранить
     */
    private static ArrayList<String> createChannelsKeysByChannelsIds(ArrayList<Integer> channelsIds, Collection<Controller> controllers, String systemKey) {
        final ArrayList<String> CHANNELS_KEYS = new ArrayList<>();

        String channelKey;
        // для каждого id канала
        for (Integer curChannelId : channelsIds) {
            // Null ids are skipped rather than unboxed.
            if (curChannelId == null) continue;

            // An empty result means the channel id was not found among the controllers. Only that
            // id is skipped; the item's other channels stay.
            channelKey = ChannelsHelper.createChannelKeyByChannelId(systemKey, controllers, curChannelId);
            // если ключ канала системы не найден
            if (channelKey.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createTempChannelsKeys() CONTINUE, curChannelKey is EMPTY");
                continue;
            }

            CHANNELS_KEYS.add(channelKey);
        }

        return CHANNELS_KEYS;
    }

    /** Создание временного ключа для {@link ControlGroup}
     */
    public static String createTempKeyOfControlGroupBySystemKeyAndGroupId(String systemKey, int groupId) {
        // Example: ("abc", 3) gives "systemKey_abc_groupId_3_". It shares the "systemKey_" prefix
        // with channel temp keys, so ChannelsMigrater.getSystemKeyFromTempKey can pull the system
        // part out of it.
        return SYSTEM_KEY + DIVIDER + systemKey + DIVIDER + GROUP_ID + DIVIDER + String.valueOf(groupId) + DIVIDER;
    }



    /**********	МЕТОДЫ	*STATIC*	******************************************************************/

    /** Нужно ли мигрировать группу при ее загрузке и если да, то мигрировать
     * @return ключи мигрированных групп и сами группы
     */
    static LinkedHashMap<String, ControlGroup_v2> migrateAfterImportDataIfNecessary(LinkedHashSet<ControlGroup_v2> groups, Map<String, Collection<Controller>> controllersBySystemKey, Map<Integer, String> systemsKeysByIds) {
        // Keys are the groups' keys as read before migration, so the caller can find and replace
        // the stored entries. Groups that need no migration are absent from the map.
        LinkedHashMap<String, ControlGroup_v2> migratedGroups = new LinkedHashMap<>();

        // для каждой группы
        for (ControlGroup_v2 curGroup : groups) {
            // если нужно мигрировать
            if (needMigrateGroupWhileImport(curGroup)) {
                // мигрировать и добавить в изменения
                final String OLD_KEY = curGroup.getKey();
                // обновляем группу
                migrateGroupAfterImport(curGroup, controllersBySystemKey, systemsKeysByIds);
                // сохраняем изменения
                migratedGroups.put(OLD_KEY, curGroup);
            }
        }

        return migratedGroups;
    }

    /** Нужно ли мигрировать группу с универсальным ключом
     */
    private static boolean needMigrateGroupWhileImport(ControlGroup_v2 group_v2) {
        return isChannelKeyOfItemContainsChannelId(group_v2);
    }

    /** Содержится ли в ключе канала в итеме ControlGroupItem_v2 информация о канале
     * Если содержится информация о канале, значит нужно мигрировать группу
     */
    private static boolean isChannelKeyOfItemContainsChannelId(ControlGroup_v2 groupV2) {
        // Only the first channel key of the first item is inspected, which assumes a group uses
        // one key format throughout. A group with no items, or whose first item has no channels,
        // is never migrated even if later items hold channel ids.
        if (groupV2.getItems().size() == 0) return false;

        // берем первый слот и проверяем, есть ли каналы, если есть канал, то и ключ проверяем
        final ControlGroupItem_v2 SOME_ITEM = groupV2.getItems().iterator().next();
        if (SOME_ITEM.getChannelsKeys().size() == 0) return false;
        final String CHANNEL_KEY = SOME_ITEM.getChannelsKeys().iterator().next();

        return ChannelsMigrater.isChannelKeyContainsChannelId(CHANNEL_KEY);
    }

    /** Мигрировать ключи каналов из токена системы в мои уникальные ключи
     */
    private static void migrateGroupAfterImport(ControlGroup_v2 groupV2, Map<String, Collection<Controller>> controllersBySystemKey, Map<Integer, String> systemsKeysByIds) {
        // мигрируем ключ системы группы
        groupV2.setSystemKey(ChannelsMigrater.getSystemKeyFromTempSystemKey(groupV2.getSystemKey(), systemsKeysByIds));
        // универсальный ключ
        updateChannelsKeysFromChannelsIdsToUniversalChannelsKeys(groupV2, controllersBySystemKey, systemsKeysByIds);
    }

    /** Обновить ключи каналов из старого ключа токена системы на уникальный ключ
     */
    private static void updateChannelsKeysFromChannelsIdsToUniversalChannelsKeys(ControlGroup_v2 groupV2, Map<String, Collection<Controller>> controllersBySystemKey, Map<Integer, String> systemsKeysByIds) {
        // для каждого итема
        for (ControlGroupItem_v2 curItem : groupV2.getItems()) {
            // обновляем ключи
            curItem.setChannelsKeys(
                    createUniversalChannelKeysByKeysWithChannelId(
                            curItem.getChannelsKeys(), controllersBySystemKey, systemsKeysByIds
                    )
            );
        }
    }

    /** Создать универсальные ключи каналов, используем сохраненный id канала, чтобы сделать уникальный ключ
     */
    private static ArrayList<String> createUniversalChannelKeysByKeysWithChannelId(ArrayList<String> oldKeys, Map<String, Collection<Controller>> controllersBySystemKey, Map<Integer, String> systemsKeysByIds) {
        final ArrayList<String> UNIVERSAL_KEYS = new ArrayList<>();

        String systemKeyFromTempKey;
        Collection<Controller> controllersOfSystem;
        int channelIdFromTempKey;
        String universalKeyOfChannel;
        // для каждого старого ключа
        for (String curOldKey : oldKeys) {
            // A key without the "systemKey_" prefix comes back unchanged and is then looked up
            // directly as a system key. The channel id is ID_UNDEFINED when the key has no
            // "channelId_" part.
            systemKeyFromTempKey = ChannelsMigrater.getSystemKeyFromTempKey(curOldKey, systemsKeysByIds);
            channelIdFromTempKey = ChannelsMigrater.getChannelIdFromTempKey(curOldKey);
            controllersOfSystem = controllersBySystemKey.get(systemKeyFromTempKey);
            // если нет контроллеров системы
            if (controllersOfSystem == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createUniversalChannelKeysByKeysWithChannelId() " +
                        "RETURN, controllersOfSystem == NULL, " +
                        "systemKey = " + systemKeyFromTempKey
                );
                // One unresolved key empties the whole item and discards keys already converted.
                // The v1-to-v2 path instead drops only the failing channel.
                return new ArrayList<>();
            }

            universalKeyOfChannel = ChannelsHelper.createChannelKeyByChannelId(
                    systemKeyFromTempKey,
                    controllersOfSystem, channelIdFromTempKey
            );

            // если не удалось получить ключ
            if (universalKeyOfChannel.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createUniversalChannelKeysByKeysWithChannelId() " +
                        "RETURN, universalKeyOfChannel is EMPTY, " +
                        "systemKey = " + systemKeyFromTempKey + ", controllersOfSystem.size = " + controllersOfSystem.size() + ", " +
                        "channelId = " + channelIdFromTempKey
                );
                // The same rule applies when the channel id has no match among the system's
                // controllers.
                return new ArrayList<>();
            }

            UNIVERSAL_KEYS.add(universalKeyOfChannel);
        }
        return UNIVERSAL_KEYS;
    }

    /** Получить группы для указанных систем
     */
    static LinkedHashSet<ControlGroup_v2> getControlGroupsOfSystems(Collection<ControlGroup_v2> groups, Collection<String> systemsKeys, Map<Integer, String> systemsKeysByIds) {
        // LinkedHashSet keeps the input order and drops duplicate groups.
        final LinkedHashSet<ControlGroup_v2> NEEDFUL_GROUPS = new LinkedHashSet<>();

        // для каждой группы
        for (ControlGroup_v2 groupV2 : groups) {
            if (isKeysOfNeedfulSystem(groupV2.getSystemKey(), systemsKeys, systemsKeysByIds)) {
                NEEDFUL_GROUPS.add(groupV2);
            }
        }

        return NEEDFUL_GROUPS;
    }

    /** Содержится ли ключ системы группы в списке
     */
    private static boolean isKeysOfNeedfulSystem(String tempSystemKey, Collection<String> systemsKeys, Map<Integer, String> systemsKeysByIds) {
        // Expects the group's system key in "systemId<n>" form. It is mapped to the real key
        // before the membership test, so an unknown id or a non-numeric suffix resolves to an
        // empty key.
        final String SYSTEM_KEY_OF_GROUP = ChannelsMigrater.getSystemKeyFromTempSystemKey(tempSystemKey, systemsKeysByIds);
        return systemsKeys.contains(SYSTEM_KEY_OF_GROUP);
    }
}

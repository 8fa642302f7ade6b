package com.mivolin.core_1msmartphone.model.controllers.guard;

import androidx.annotation.NonNull;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * обработчик зон "охраны": их создание, своевременное обновление данных.
 */
public class GuardZoneManager {

    private static final String TAG = "1m_c" + "GuardZoneManager";
    private static final String TAG_LOG = "c" + "GuardZoneManager" + " ";

    /** единственный экземпляр класса */
    private static GuardZoneManager mInstance;

    /** зоны "охраны" */
    private final LinkedHashSet<GuardZone> ZONES = new LinkedHashSet<>();

    /**
     * Private, so instances come only from getInstance; the zone set is loaded from the database
     * on creation.
     */
    private GuardZoneManager(){
        updateGuardZonesFromDb();
    }

    /**
     * Получить единственный экземпляр класса.
     * @return единственный экземпляр класса
     */
    public synchronized static GuardZoneManager getInstance(){
        // getInstance is synchronized, so concurrent first calls still create a single instance.
        if (mInstance == null) {
            mInstance = new GuardZoneManager();
        }

        return mInstance;
    }

    /**
     * Создает зоны для контроллера, если необходимо.
     * @param controller Контроллер.
     */
    public void createGuardZonesIfNecessary(Controller controller) {
        // A controller without a guard helper gets no zones.
        if (controller.getHelper().getGuardHelper() == null) {
            return;
        }

        int maxCountZones = controller.getHelper().getGuardHelper().getMaxCountZones();
        LinkedHashSet<GuardZone> zonesOfController = getGuardZonesOfController(controller.getIdentifier());
        // Only missing zones are created; when the controller already has maxCountZones or more,
        // nothing happens.
        if (zonesOfController.size() < maxCountZones) {
            createGuardZones(controller, zonesOfController, maxCountZones);
        }
    }

    void createGuardZones(Controller controller, Collection<GuardZone> alreadyExistsZones, int needCountZones) {
        // Zone numbers run from 1 to needCountZones and numbers already present are skipped. A new
        // zone's display number equals its zone number.
        for (int i = 1; i <= needCountZones; i++) {
            GuardZone notUsedZone = GuardZoneHelper.getGuardZoneByNumber(i, alreadyExistsZones);
            if (notUsedZone != null) {
                continue;
            }

            // Each created zone is saved and ZONES reloaded on its own, one database write per
            // zone.
            createGuardZone(controller, i, i);
        }
    }

    private void createGuardZone(Controller controller, int zoneNumber, int zoneNumberForDisplay) {
        String key;

        // The key is checked against every zone in ZONES, read under the lock.
        synchronized (ZONES) {
            key = GuardZoneHelper.createKey(ZONES);
        }

        GuardZone newZone = new GuardZone(key, controller.getIdentifier(), zoneNumber, zoneNumberForDisplay);
        newZone.setAlias(GuardZoneHelper.createDefaultAliasOfZone(zoneNumber));
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGuardZone() newZone: number = " + newZone.getNumber() + ", alias = " + newZone.getAlias() + ", controllerIdentifier = " + newZone.getControllerIdentifier());
        // ZONES is reloaded from the database after the save.
        addGuardZones(Collections.singleton(newZone));
    }

    /**
     * Возвращает ключи зон указанного контроллера.
     * @param controllerIdentifier Идентификатор контроллера.
     * @return Коллекция ключей зон контроллера.
     */
    public LinkedHashSet<String> getKeysOfGuardZonesOfController(ControllerIdentifier controllerIdentifier) {
        LinkedHashSet<String> zonesKeys = new LinkedHashSet<>();
        // Iterates under the lock because updateGuardZonesFromDb can clear and refill ZONES from
        // another thread.
        synchronized (ZONES) {
            for (GuardZone zone : ZONES) {
                ControllerIdentifier identifier = zone.getControllerIdentifier();
                if (!identifier.equals(controllerIdentifier)) {
                    continue;
                }

                zonesKeys.add(zone.getKey());
            }
        }

        return zonesKeys;
    }

    /**
     * Возвращает коллекцию всех зон указанного контроллера.
     * @param controllerIdentifier Идентификатор контроллера.
     * @return Коллекция зон контроллера
     */
    public LinkedHashSet<GuardZone> getGuardZonesOfController(ControllerIdentifier controllerIdentifier) {
        // Returns a new set, so callers may iterate it without the lock; the zone objects inside
        // are the ones held in ZONES.
        synchronized (ZONES) {
            return GuardZoneHelper.getZonesOfController(ZONES, controllerIdentifier);
        }
    }

    /**
     * Обновляет список зон "охраны", загрузив зоны из БД.
     */
    public void updateGuardZonesFromDb() {
        // Clear and refill run under one lock, so readers never see a half-loaded set.
        synchronized (ZONES) {
            ZONES.clear();
            ZONES.addAll(ControllersDbManager.getInstance().getGuardZones());
        }
    }

    /**
     * Добавляет зоны в БД и обновляет список зон.
     * @param zones Добавляемые зоны.
     */
    public void addGuardZones(@NonNull Collection<GuardZone> zones) {
        // Saving comes first; reloading first would drop the new zones from ZONES.
        saveGuardZones(zones);
        updateGuardZonesFromDb();
    }

    /**
     * Сохраняет зоны в БД.
     * @param zones Сохраняемые зоны.
     */
    private void saveGuardZones(@NonNull Collection<GuardZone> zones) {
        ControllersDbManager.getInstance().saveGuardZones(zones);
    }

    /**
     * Получает номера каналов для датчиков "охраны", не используемые в зонах контроллера.
     */
    public LinkedHashSet<Integer> getNumbersOfNotUsedChannelsInGuardZonesOfControllerFromChannelsNumbers(ControllerIdentifier controllerIdentifier, @NonNull Collection<Integer> allChannelsNumbers) {
        // Keeps the order of allChannelsNumbers, minus the channels used by any zone of this
        // controller.
        LinkedHashSet<Integer> forbiddenChannelsNumbers = getNumbersOfAllChannelsUsedInGuardZonesOfController(controllerIdentifier);

        LinkedHashSet<Integer> availableChannelsNumbers = new LinkedHashSet<>(allChannelsNumbers);
        availableChannelsNumbers.removeAll(forbiddenChannelsNumbers);

        return availableChannelsNumbers;
    }

    /**
     * Получает все номера каналов для датчиков "охраны", занятые зонами "охраны" контроллера, идентификатор которого передан как параметр.
     * @param controllerIdentifier Идентификатор контроллера.
     * @return Коллекцию номеров каналов для датчиков "охраны", занятых зонами "охраны" контроллера, идентификатор которого передан как параметр.
     */
    private LinkedHashSet<Integer> getNumbersOfAllChannelsUsedInGuardZonesOfController(ControllerIdentifier controllerIdentifier) {
        LinkedHashSet<GuardZone> guardZones = getGuardZonesOfController(controllerIdentifier);

        return GuardZoneHelper.getNumbersOfUsedChannelsInGuardZones(guardZones);
    }

    /**
     * Возвращает зону "охраны" с указанным ключом или null, если такая зона отсутствует.
     * @param zoneKey Ключ зоны
     * @return Зона "охраны" с указанным ключом или null, если такая зона отсутствует.
     */
    public GuardZone getGuardZoneByKey(String zoneKey) {
        synchronized (ZONES) {
            return GuardZoneHelper.getGuardZoneByKey(zoneKey, ZONES);
        }
    }

    /**
     * Добавляет к зоне "охраны" указанные датчики.
     * @param zoneKey Ключ зоны.
     * @param channelsNumbers Коллекция номеров каналов добавляемых каналов для датчиков
     */
    public void addSensorsToGuardZone(String zoneKey, Collection<Integer> channelsNumbers) {
        // The zone from ZONES is changed in place and then saved. An unknown key is only logged.
        GuardZone guardZone = getGuardZoneByKey(zoneKey);
        if (guardZone == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addSensorsToGuardZone() RETURN, guardZone == NULL, zoneKey = " + zoneKey);
            return;
        }

        guardZone.addSensors(channelsNumbers);

        saveGuardZones(Collections.singleton(guardZone));
        updateGuardZonesFromDb();
    }

    /**
     * Удаляет из зоны "охраны" указанные датчики.
     * @param zoneKey Ключ зоны.
     * @param channelsNumbers Коллекция номеров каналов для удаляемых каналов для датчиков.
     */
    public void removeSensorsFromGuardZone(String zoneKey, Collection<Integer> channelsNumbers) {
        GuardZone guardZone = getGuardZoneByKey(zoneKey);
        if (guardZone == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeSensorsFromGuardZone() RETURN, guardZone == NULL, zoneKey = " + zoneKey);
            return;
        }

        guardZone.removeSensors(channelsNumbers);

        saveGuardZones(Collections.singleton(guardZone));
        updateGuardZonesFromDb();
    }

    /**
     * Обрабатывает перемещение зоны на другую позицию в списке.
     * @param zones Коллекция зон в текущем положении.
     * @param fromPosition Исходная позиция зоны.
     * @param toPosition Целевая позиция зоны.
     */
    public void onMoveGuardZone(Collection<GuardZone> zones, int fromPosition, int toPosition) {
        // Zones are matched by key to the instances in ZONES, in the caller's order. fromPosition
        // and toPosition index this list.
        ArrayList<String> zonesKeys = GuardZoneHelper.getKeysOfZones(zones);

        ArrayList<GuardZone> allZones;
        synchronized (ZONES) {
            allZones = GuardZoneHelper.getZonesByKeys(ZONES, zonesKeys);
        }

        // A jump of several places is done as adjacent swaps, so the zones in between shift one
        // place. Example: A B C D moved from 0 to 3 swaps (0,1), (1,2), (2,3) and gives B C D A
        // with display numbers 0 to 3.
        if (Math.abs(fromPosition - toPosition) > 1) {
            onItemMoveBySeveralPosition(allZones, fromPosition, toPosition);
        }
        else {
            onItemMoveByOnePosition(allZones, fromPosition, toPosition);
        }

        // Every zone in the list is saved, because several display numbers may have changed.
        saveGuardZones(allZones);

        updateGuardZonesFromDb();
    }

    private void onItemMoveBySeveralPosition(ArrayList<GuardZone> zones, int fromPosition, int toPosition) {
        // A positive delta moves the zone toward index 0; a negative delta moves it toward the
        // end.
        int delta = fromPosition - toPosition;
        for (int i = 0; i < Math.abs(delta); i++) {
            int fromPositionTmp;
            int toPositionTmp;
            if (delta > 0) {
                fromPositionTmp = fromPosition - i;
                toPositionTmp = fromPositionTmp - 1;
            }
            else {
                fromPositionTmp = fromPosition + i;
                toPositionTmp = fromPositionTmp + 1;
            }

            onItemMoveByOnePosition(zones, fromPositionTmp, toPositionTmp);
        }
    }

    private void onItemMoveByOnePosition(ArrayList<GuardZone> zones, int fromPosition, int toPosition) {
        GuardZoneHelper.swapZones(zones, fromPosition, toPosition);
    }

    /**
     * Возвращает зоны в виде пар: "номер канала датчика" - "номер зоны"
     * @param controllerIdentifier Идентификатор контроллера.
     * @return Зоны в виде пар: "номер канала датчика" - "номер зоны", ключом является "номер канала датчика",
     * значением является номер зоны.
     */
    public HashMap<Integer, Integer> getZonesNumbersByChannelsNumbers(ControllerIdentifier controllerIdentifier) {
        // If a channel is in several zones of the controller, only one zone number is kept for it.
        LinkedHashSet<GuardZone> zones = getGuardZonesOfController(controllerIdentifier);

        return GuardZoneHelper.getZonesNumbersByChannelsNumbers(zones);
    }

    /**
     * Обновляет зоны на основании параметров контроллера.
     * @param controller Контроллер
     */
    public void updateChannelsOfGuardZonesByControllerParameter(Controller controller) {
        GuardHelper guardHelper = controller.getGuardHelper();
        if (guardHelper == null) {
            return;
        }

        // Zone number to channel numbers, as read from the controller parameters.
        LinkedHashMap<Integer, LinkedHashSet<Integer>> channelsNumbersByZonesNumbers = guardHelper.getChannelsNumbersByZonesNumbers(controller.getParameters());

        // Changes and the save happen under the lock. ZONES is not reloaded here, and nothing is
        // saved when nothing changed.
        synchronized (ZONES) {
            if (GuardZoneHelper.updateZonesByChannelsNumbersAndReturnWereChanges(ZONES, controller.getIdentifier(), channelsNumbersByZonesNumbers)) {
                // Saves the whole set, including zones of other controllers.
                saveGuardZones(ZONES);
            }
        }
    }
}

/*
 * Keeps an in-memory copy of all stored tariffs, grouped by system key, as a single shared
 * instance that loads it when first created. Every write goes to ControllersDbManager and is
 * followed by updateTariffsFromDb, which rebuilds the whole cache from the database. The cache
 * therefore only reflects the database as of the last reload. Reads lock the map and hand out new
 * lists sorted by number, so callers never hold the cached lists.
 */
package com.mivolin.core_1msmartphone.model.tariff;

import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TariffManager {

    private static final String TAG = "1m_cTariffManager";

    private static final String TAG_LOG = "cTariffManager ";

    /**
     * Guarded by synchronizing on the map itself; each list is kept sorted by number after each
     * change.
     */
    private final Map<String, List<Tariff>> TARIFFS_BY_SYSTEMS_KEYS = new HashMap<>();

    private static TariffManager mInstance = null;

    private TariffManager() {
        updateTariffsFromDb();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the first call pays for
     * the database load in the constructor.
     */
    public static synchronized TariffManager getInstance(){
        if(mInstance == null){
            mInstance = new TariffManager();
        }
        return mInstance;
    }

    /**
     * The new number is one above the system's highest. A system with no tariffs reports -1, so
     * its first tariff gets 0; existing numbers 0 and 2 give 3.
     */
    public Tariff createTariff(String systemKey, String tariffType, String unit, int color) {

        int tariffMaxNumber = getTariffMaxNumber(systemKey);
        String tariffName = getNextDefaultName(systemKey, tariffType);
        Tariff tariff = new Tariff(systemKey, tariffMaxNumber + 1, TariffConstants.DEFAULT_FACTOR, TariffConstants.DEFAULT_VALUE, tariffName, unit, color);
        addTariff(tariff);
        return tariff;
    }

    private int getTariffMaxNumber(String systemKey){
        synchronized (TARIFFS_BY_SYSTEMS_KEYS){
            List<Tariff> tariffs = TARIFFS_BY_SYSTEMS_KEYS.get(systemKey);
            if(tariffs == null){
                return TariffsUtils.UNDEFINED_TARIFF_NUMBER;
            }else {
                return TariffsUtils.getTariffMaxNumber(tariffs);
            }
        }
    }

    private String getNextDefaultName(String systemKey, String tariffType){
        synchronized (TARIFFS_BY_SYSTEMS_KEYS){
            List<Tariff> tariffs = TARIFFS_BY_SYSTEMS_KEYS.get(systemKey);
            // No list means no names to clash with, so the first default name is used directly.
            if(tariffs == null){
                return tariffType + " 1";
            }else {
                return TariffsUtils.getNextDefaultName(tariffs, tariffType);
            }
        }
    }

    /**
     * The tariff is put into the cache first, then saved. The reload that follows replaces the
     * cache with what the database holds.
     */
    private void addTariff(Tariff tariff){

        synchronized (TARIFFS_BY_SYSTEMS_KEYS){
            List<Tariff> tariffsOfSystem = TARIFFS_BY_SYSTEMS_KEYS.get(tariff.getSystemKey());

            if(tariffsOfSystem == null){
                tariffsOfSystem = new ArrayList<>();
                TARIFFS_BY_SYSTEMS_KEYS.put(tariff.getSystemKey(), tariffsOfSystem);
            }
            tariffsOfSystem.add(tariff);
            Collections.sort(tariffsOfSystem);
        }
        ControllersDbManager.getInstance().saveTariffs(Collections.singleton(tariff));
        updateTariffsFromDb();
    }

    public void saveTariff(Tariff tariff){
        ControllersDbManager.getInstance().saveTariffs(Collections.singleton(tariff));
        updateTariffsFromDb();
    }

    public void removeTariffs(Collection<Tariff> tariffs){
        ControllersDbManager.getInstance().removeTariffs(tariffs);
        updateTariffsFromDb();
    }

    public List<Tariff> getTariffs(String systemKey){

        synchronized (TARIFFS_BY_SYSTEMS_KEYS) {
            List<Tariff> tariffsOfSystem = TARIFFS_BY_SYSTEMS_KEYS.get(systemKey);

            if(tariffsOfSystem == null){
                return new ArrayList<>();
            }

            List<Tariff> tariffs = new ArrayList<>(tariffsOfSystem);
            Collections.sort(tariffs);

            return tariffs;
        }
    }

    /**
     * Reads the full set before taking the lock, then clears and refills the map under it, so
     * readers never see a half-built cache.
     */
    public void updateTariffsFromDb() {

        LinkedHashSet<Tariff> tariffs = ControllersDbManager.getInstance().getTariffs();

        synchronized (TARIFFS_BY_SYSTEMS_KEYS) {
            TARIFFS_BY_SYSTEMS_KEYS.clear();

            for(Tariff tariff : tariffs){

                List<Tariff> tariffsOfSystem = TARIFFS_BY_SYSTEMS_KEYS.get(tariff.getSystemKey());
                if(tariffsOfSystem == null){
                    tariffsOfSystem = new ArrayList<>();
                    TARIFFS_BY_SYSTEMS_KEYS.put(tariff.getSystemKey(), tariffsOfSystem);
                }
                tariffsOfSystem.add(tariff);
            }

            // Sorting happens once all tariffs are placed, so database order does not matter.
            Iterable<List<Tariff>> values = TARIFFS_BY_SYSTEMS_KEYS.values();
            for(List<Tariff> tariffsOfSystem : values){
                Collections.sort(tariffsOfSystem);
            }
        }
    }

    /**
     * Removes every stored tariff of the given systems before saving the new ones. The method
     * locks the instance, not the map, so it is serialized only with addTariffs.
     */
    public synchronized void replaceTariffsOfSystems(Collection<String> systemsKeys, Collection<Tariff> tariffs){

        ControllersDbManager.getInstance().removeTariffsOfSystems(systemsKeys);
        ControllersDbManager.getInstance().saveTariffs(tariffs);

        updateTariffsFromDb();
    }

    public synchronized void addTariffs(Collection<Tariff> tariffs){

        ControllersDbManager.getInstance().saveTariffs(tariffs);
        updateTariffsFromDb();
    }

    /**
     * Each entry is a fresh copy taken before the sort loop below. That loop sorts the cached
     * lists, not the returned copies, which rely on the cache already being sorted.
     */
    public Map<String, Collection<Tariff>> getTariffsBySystemsKeys(){

        Map<String, Collection<Tariff>> mapOfTariffs = new LinkedHashMap<>();

        synchronized (TARIFFS_BY_SYSTEMS_KEYS) {

            Set<String> keys = TARIFFS_BY_SYSTEMS_KEYS.keySet();
            for (String key : keys) {
                List<Tariff> tariffs = TARIFFS_BY_SYSTEMS_KEYS.get(key);
                if (tariffs == null) {
                    tariffs = new ArrayList<>();
                }
                mapOfTariffs.put(key, new ArrayList<>(tariffs));
            }

            for(List<Tariff> tariffs : TARIFFS_BY_SYSTEMS_KEYS.values()){
                Collections.sort(tariffs);
            }
        }

        return mapOfTariffs;
    }

    /**
     * Returns the lowest tariff number of the system, as getTariffs sorts ascending, or 0 when the
     * system has none.
     */
    public int getDefaultTariff(String systemKey){
        Collection<Tariff> tariffs = getTariffs(systemKey);
        if(tariffs == null || tariffs.size() == 0){
            return 0;
        }else{
            return tariffs.iterator().next().getNumber();
        }
    }
}

/*
 * Static helpers used by TariffManager and callers: the highest tariff number, the next free
 * default name, filtering by system, name lists and a range check for factors.
 */
package com.mivolin.core_1msmartphone.model.tariff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class TariffsUtils {

    /**
     * Returned for a null or empty collection, so adding 1 to it yields 0 as the first tariff
     * number.
     */
    public static final int UNDEFINED_TARIFF_NUMBER = -1;
    private static final float FACTOR_MIN_VALUE = 0;
    private static final float FACTOR_MAX_VALUE = 65534.99f;

    static int getTariffMaxNumber(Collection<Tariff> tariffs){

        if(null == tariffs){
            return UNDEFINED_TARIFF_NUMBER;
        }

        int tariffMaxNumber = UNDEFINED_TARIFF_NUMBER;

        for(Tariff tariff : tariffs){
            if(tariff.getNumber() > tariffMaxNumber){
                tariffMaxNumber = tariff.getNumber();
            }
        }
        return tariffMaxNumber;
    }

    /**
     * Tries "type 1", "type 2" and so on until one is absent from the existing names. For names
     * "Day 1" and "Day 3" the loop stops at "Day 2". Matching is exact, case included. The loop
     * ends because the name list is finite.
     */
    static String getNextDefaultName(Collection<Tariff> tariffs, String tariffType){

        boolean nameIsFree = true;
        int tariffNameIndex = 1;
        String newTariffName = null;

        Collection<String> existingNames = getNames(tariffs);

        do{
            newTariffName = createName(tariffType, tariffNameIndex);
            // The index advances before the check, but the returned name is the one built before
            // the increment.
            tariffNameIndex ++;
            nameIsFree = existingNames.contains(newTariffName) == false;
        }while(nameIsFree == false);

        return newTariffName;
    }

    private static List<String> getNames(Collection<Tariff> tariffs){
        List<String> names = new ArrayList<>();

        for(Tariff tariff : tariffs){
            names.add(tariff.getName());
        }

        return names;
    }

    private static String createName(String tariffType, int tariffNameIndex){
        return tariffType.concat(" ").concat(String.valueOf(tariffNameIndex));
    }

    /**
     * Keeps the input order. Duplicates by key and number collapse to the first one met.
     */
    public static LinkedHashSet<Tariff> getTariffsOfSystems(Collection<Tariff> tariffs, Collection<String> systemsKeys) {

        LinkedHashSet<Tariff> experimentalTariffs = new LinkedHashSet<>();

        for(Tariff tariff : tariffs){
            if(systemsKeys.contains(tariff.getSystemKey())){
                experimentalTariffs.add(tariff);
            }
        }

        return experimentalTariffs;
    }

    public static List<String> getTariffsNames(Collection<Tariff> tariffs) {
        List<String> names = new ArrayList<>();
        for(Tariff tariff : tariffs){
            names.add(tariff.getName());
        }
        return names;
    }


    /**
     * Inclusive range from 0 to 65534.99. NaN fails both comparisons and is rejected.
     */
    public static boolean isFactorCorrect(float factor) {
        return factor >= FACTOR_MIN_VALUE
                && factor <= FACTOR_MAX_VALUE;
    }
}

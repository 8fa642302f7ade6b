/*
 * Static helpers for the app's collections and byte arrays: converting between ordered sets,
 * lists, maps and arrays; splitting and joining byte buffers; searching, filtering, intersecting
 * and counting; and sorting a small integer map by key. The methods keep no state between calls,
 * and only swapElements_String writes to the log. Most results are new LinkedHashMap,
 * LinkedHashSet or ArrayList objects, so they keep the iteration order of the input.
 * removeIntFromSet, removeByteFromSet, sortStringsToUniqueAndNotUnique and the swap methods change
 * the collections or arrays passed to them.
 */
package com.mivolin.core_1msmartphone.utils;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionHelper {

    private static final String TAG_LOG = "CollectionHelper ";
    private static final String TAG = "1m_" + CollectionHelper.class.getSimpleName();

    /**
     * A null map gives a new empty list, and keys come out in the map's insertion order.
     */
    public static ArrayList<String> getKeysAsArrayList(LinkedHashMap<String, String> map) {
        if (map == null)
            return new ArrayList<>();

        return new ArrayList<>(map.keySet());
    }

    /**
     * Fills an array sized to the set in the set's own iteration order, so a LinkedHashSet keeps
     * its insertion order here.
     */
    public static Integer[] getSetOfIntegerAsArray(Set<Integer> setOfSfId) {
        Integer[] setSfIdArray = new Integer[setOfSfId.size()];
        int i = 0;
        for (Integer sfIdItem : setOfSfId) {
            setSfIdArray[i++] = sfIdItem;
        }
        return setSfIdArray;
    }

    public static ArrayList<String> getLinkedHashSetOfStringAsArrayList(LinkedHashSet<String> linkedHashSet) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (String strItem : linkedHashSet) {
            arrayList.add(strItem);
        }
        return arrayList;
    }

    public static ArrayList<Byte> getLinkedHashSetOfByteAsArrayList(LinkedHashSet<Byte> linkedHashSet) {
        ArrayList<Byte> arrayList = new ArrayList<>();
        for (Byte bItem : linkedHashSet) {
            arrayList.add(bItem);
        }
        return arrayList;
    }

    public static ArrayList<Integer> getLinkedHashSetOfIntegerAsArrayList(LinkedHashSet<Integer> linkedHashSet) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.addAll(linkedHashSet);
        return arrayList;
    }

    public static ArrayList<ControllerIdentifier> getLinkedHashSetOfControllersIdentifiersAsArrayList(LinkedHashSet<ControllerIdentifier> linkedHashSet) {
        ArrayList<ControllerIdentifier> arrayList = new ArrayList<>();
        arrayList.addAll(linkedHashSet);
        return arrayList;
    }

    public static ArrayList<Controller> getLinkedHashSetOfControllersAsArrayList(LinkedHashSet<Controller> linkedHashSet) {
        ArrayList<Controller> arrayList = new ArrayList<>();
        arrayList.addAll(linkedHashSet);
        return arrayList;
    }

    public static ArrayList<ScenarioStep> getLinkedHashSetOfScenarioStepsAsArrayList(LinkedHashSet<ScenarioStep> linkedHashSet) {
        ArrayList<ScenarioStep> arrayList = new ArrayList<>();
        for (ScenarioStep scStep : linkedHashSet) {
            arrayList.add(scStep);
        }
        return arrayList;
    }

    public static LinkedHashSet<ScenarioStep> getArrayListOfScenarioStepsAsLinkedHashSet(List<ScenarioStep> list) {
        LinkedHashSet<ScenarioStep> set = new LinkedHashSet<>();
        for (ScenarioStep scStep : list) {
            set.add(scStep);
        }
        return set;
    }

    /**
     * Copies values in the map's insertion order, keeping duplicate values.
     */
    public static ArrayList<String> getValuesAsArrayList(LinkedHashMap<String, String> map) {
        ArrayList<String> res = new ArrayList<>();
        for (String val : map.values()) {
            res.add(val);
        }
        return res;
    }

    /**
     * Makes two passes over the collection, one to size the result and one to copy, so both passes
     * must see the same blocks in the same order. Blocks are joined back to back: blocks of 3 and
     * 2 bytes give a 5-byte array with the second block starting at offset 3.
     */
    public static byte[] getByteArrayByBlocks(Collection<byte[]> allBlocks) {
        int sumLength = 0;
        for (byte[] blockItem : allBlocks) {
            sumLength += blockItem.length;
        }
        byte[] res = new byte[sumLength];
        int i = 0;
        for (byte[] blockItem : allBlocks) {
            System.arraycopy(blockItem, 0, res, i, blockItem.length);
            i += blockItem.length;
        }
        return res;
    }

    /**
     * Splits the data into consecutive blocks of typicalBlockSize bytes, and only the last block
     * can be shorter. Null or empty data, or a block size below 1, gives an empty list.
     */
    public static ArrayList<byte[]> getBlocksOfByteArray(byte[] allData, int typicalBlockSize) {
        if ((allData == null) || (allData.length == 0) || (typicalBlockSize < 1)) {
            return new ArrayList<>();
        }

        ArrayList<byte[]> allBlocks = new ArrayList<>();
        int currBlockIndex = 0;

        while (true) {
            // endPosBlock is the offset just past a full-size block. Example with 10 bytes and
            // size 4: block 0 ends at 4, block 1 ends at 8, block 2 would end at 12, which is not
            // below 10, so it gets 10 - 8 = 2 bytes and the loop stops.
            int endPosBlock = (currBlockIndex + 1) * typicalBlockSize;
            int sizeCurrBlock = typicalBlockSize;

            if (endPosBlock < allData.length) {
                sizeCurrBlock = typicalBlockSize;
            }
            else {
                sizeCurrBlock = allData.length - currBlockIndex*typicalBlockSize;
            }

            byte[] blockData = new byte[sizeCurrBlock];
            System.arraycopy(allData, currBlockIndex*typicalBlockSize, blockData, 0, blockData.length);

            allBlocks.add(blockData);

            // Stopping when the end reaches or passes the data length means an exact multiple,
            // such as 8 bytes with size 4, gives two full blocks and no empty trailing block.
            if (endPosBlock >= allData.length) {
                break;
            }

            currBlockIndex++;
        }
        return allBlocks;
    }

    /**
     * Returns the first matching position or -1; the search calls equals on each list element, so
     * a null element throws NullPointerException.
     */
    public static int getIndexOfElementInListOfString(List<String> allStrings, String elementToFind) {
        for (int i = 0; i < allStrings.size(); i++) {
            String item = allStrings.get(i);
            if (item.equals(elementToFind)) {
                return i;
            }
        }
        return -1;
    }

    public static int getIndexOfElementInListOfInteger(List<Integer> allIntegers, int elementToFind) {
        for (int i = 0; i < allIntegers.size(); i++) {
            int item = allIntegers.get(i);
            if (item == elementToFind) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The result is the key's position in the map's insertion order, not a hash lookup: keys a, b,
     * c give 2 for c. A null map or null key gives -1.
     */
    public static int getIndexOfElementInKeyOfMap_String_ByteArr(LinkedHashMap<String, byte[]> map, String elementToFind) {
        if ((map == null) || (elementToFind == null))
            return -1;

        int i = 0;
        for (String key : map.keySet()) {

            if (key.equals(elementToFind)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Each Integer is unboxed for ==, so values are compared numerically, but a null element
     * throws NullPointerException.
     */
    public static boolean isIntInCollection(Collection<Integer> listOfIntegers, int val) {
        for (Integer item : listOfIntegers) {
            if (item == val) {
                return true;
            }
        }
        return false;
    }

    public static boolean isByteInCollection(Collection<Byte> listOfBytes, byte val) {
        for (Byte item : listOfBytes) {
            if (item == val) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes the given set in place and returns that same set. Only the first matching element is
     * removed, and a set without the value is returned unchanged.
     */
    public static Set<Integer> removeIntFromSet(Set<Integer> set, int val) {
        Integer deletedItem = null;
        for (Integer item : set) {
            if (item == val) {
                deletedItem = item;
                break;
            }
        }
        if (deletedItem != null)
            set.remove(deletedItem);
        return set;
    }

    public static Set<Byte> removeByteFromSet(Set<Byte> set, byte val) {
        Byte deletedItem = null;
        for (Byte item : set) {
            if (item == val) {
                deletedItem = item;
                break;
            }
        }
        if (deletedItem != null)
            set.remove(deletedItem);
        return set;
    }

    // values are compared by their low byte
    public static int getMinValue(Collection<Integer> values) {
        // Each candidate is a byte in -128..127, so it can never equal Integer.MAX_VALUE, and that
        // start value survives only when there are no non-null elements. Example: 300 has low byte
        // 44 and 200 has low byte -56, so the result is -56.
        int minValue = Integer.MAX_VALUE;
        for (Integer item : values) {
            if ((item != null) && (item.byteValue() < minValue)) {
                minValue = item.byteValue();
            }
        }
        if (minValue == Integer.MAX_VALUE) {
            // Empty input or all-null input returns -1.
            minValue = -1;
        }
        return minValue;
    }

    // values are compared by their low byte
    public static int getMaxValue(Collection<Integer> values) {
        // Starting at -1 means a negative low byte never replaces it, so values such as 200 (low
        // byte -56) are ignored. Empty input, or input with only negative low bytes, returns -1.
        byte maxValue = -1;
        for (Integer item : values) {
            if ((item != null) && (item.byteValue() > maxValue)) {
                maxValue = item.byteValue();
            }
        }
        return maxValue;
    }

    /**
     * Matches on the low byte of each Integer, so 300 matches the byte value 44. A null element
     * throws NullPointerException.
     */
    public static boolean isValueInCollection(byte value, Collection<Integer> allValues) {
        boolean isValueExist = false;
        for (Integer item : allValues) {
            if (item.byteValue() == value) {
                isValueExist = true;
                break;
            }
        }
        return isValueExist;
    }

    /**
     * Split all strings from source collection into 2 sets:
     * 1st set contains strings that are unique
     * 2nd set contains strings that are not unique
     */
    public static void sortStringsToUniqueAndNotUnique(LinkedHashSet<String> unique,
                                                       LinkedHashSet<String> notUnique,
                                                       Collection<String> source) {
        // The two sets belong to the caller and may already hold strings, which count as earlier
        // occurrences. Example: source a, b, a, a into empty sets leaves unique = {b} and
        // notUnique = {a}.
        for (String item : source) {
            if (unique.contains(item) || notUnique.contains(item)) {
                unique.remove(item);
                notUnique.add(item);
            }
            else {
                unique.add(item);
            }
        }
    }

    /**
     * Keys keep the order in which each string first appears: x, y, x gives {x=2, y=1}.
     */
    public static LinkedHashMap<String, Integer> getCountOfEachString(List<String> stringsWithRepeats) {
        LinkedHashMap<String, Integer> res = new LinkedHashMap<>();
        for (String item : stringsWithRepeats) {
            if (res.keySet().contains(item)) {
                int count = res.get(item);
                count++;
                res.put(item, count);
            }
            else {
                res.put(item, 1);
            }
        }
        return res;
    }

    /**
     * toArray copies the whole set to reach one element, so the cost grows with the set's size. An
     * empty set gives null.
     */
    public static Object getFirstElement(LinkedHashSet collection) {
        if (collection.size() == 0)
            return null;

        return collection.toArray()[0];
    }

    public static Object getLastElement(LinkedHashSet collection) {
        if (collection.size() == 0)
            return null;

        return collection.toArray()[collection.size()-1];
    }

    /**
     * The result keeps firstSet's iteration order and holds only strings that are also in
     * secondSet.
     */
    public static LinkedHashSet<String> getCommonStrings(Set<String> firstSet, Set<String> secondSet) {
        LinkedHashSet<String> commonStrings = new LinkedHashSet<>();
        for (String itemStr : firstSet) {
            if (secondSet.contains(itemStr)) {
                commonStrings.add(itemStr);
            }
        }
        return commonStrings;
    }

    public static LinkedHashSet<Integer> getCommonIntegers(Set<Integer> firstSet, Set<Integer> secondSet) {
        LinkedHashSet<Integer> commonStrings = new LinkedHashSet<>();
        // Each element of firstSet is unboxed to int, so a null element throws
        // NullPointerException.
        for (int itemInt : firstSet) {
            if (secondSet.contains(itemInt)) {
                commonStrings.add(itemInt);
            }
        }
        return commonStrings;
    }

    public static LinkedHashSet<ControllerIdentifier> getCommonControllersIdentifiers(Set<ControllerIdentifier> firstSet, Set<ControllerIdentifier> secondSet) {
        LinkedHashSet<ControllerIdentifier> commonItems = new LinkedHashSet<>();
        for (ControllerIdentifier item : firstSet) {
            if (secondSet.contains(item)) {
                commonItems.add(item);
            }
        }
        return commonItems;
    }

    /**
     * Keeps values greater than or equal to the threshold in their original order and drops nulls:
     * threshold 5 on 3, 5, null, 8 gives 5, 8.
     */
    public static ArrayList<Integer> removeIntegersLessValue(int threshold, Collection<Integer> values) {
        ArrayList<Integer> resultValues = new ArrayList<>();
        for (Integer item : values) {
            if ((item != null) && (item >= threshold))
                resultValues.add(item);
        }
        return resultValues;
    }

    public static LinkedHashMap<Integer, Integer> removeElementsWithValue(Map<Integer, Integer> map, int valueToRemove) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        for (Integer key : map.keySet()) {
            Integer value = map.get(key);

            // value is unboxed for !=, so the test is numeric and not by reference. Entries whose
            // value is null are left out as well.
            if ((value != null) && (value != valueToRemove))
                result.put(key, value);
        }

        return result;
    }

    /**
     * Compares arrays by content with Arrays.equals and keeps the first occurrence of each
     * content. The result holds the same array objects as the source. Each item is checked against
     * every array kept so far, so time grows with the square of the input size.
     */
    public static ArrayList<byte[]> getUniqueOnlyBytesArrays(ArrayList<byte[]> source) {
        ArrayList<byte[]> uniqueSequences = new ArrayList<>();
        for (byte[] item : source) {
            if (!isByteArrayInCollection(uniqueSequences, item)) {
                uniqueSequences.add(item);
            }
        }
        return uniqueSequences;
    }

    private static boolean isByteArrayInCollection(Collection<byte[]> source, byte[] sequence) {
        for (byte[] item : source) {
            if (Arrays.equals(item, sequence)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result follows the order of needfulKeys, not the source's order, and holds the source's
     * own set objects. Keys that are missing or map to null are skipped. A repeated key keeps its
     * first position.
     */
    public static LinkedHashMap<String, LinkedHashSet<String>> getLinkedHashSetOfNeedfulKeysOnly(LinkedHashMap<String, LinkedHashSet<String>> source, Collection<String> needfulKeys) {
        LinkedHashMap<String, LinkedHashSet<String>> result = new LinkedHashMap<>();
        for (String key : needfulKeys) {
            LinkedHashSet<String> item = source.get(key);
            if (item != null) {
                result.put(key, item);
            }
        }
        return result;
    }

    public static LinkedHashMap<Byte, Integer> getLinkedHashSetOfNeedfulKeysOnly_ByteInteger(LinkedHashMap<Byte, Integer> source, Collection<Byte> needfulKeys) {
        LinkedHashMap<Byte, Integer> result = new LinkedHashMap<>();
        // Null keys are skipped before the lookup.
        for (Byte key : needfulKeys) {
            if (key == null)
                continue;

            Integer item = source.get(key);
            if (item != null) {
                result.put(key, item);
            }
        }
        return result;
    }

    public static LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> getMapsOfNeedfulKeysOnly_Integer(LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> source, Collection<String> needfulKeys) {
        LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> result = new LinkedHashMap<>();
        for (String key : needfulKeys) {
            Map<Integer, LinkedHashSet<String>> item = source.get(key);
            if (item != null) {
                result.put(key, item);
            }
        }
        return result;
    }

    public static LinkedHashMap<String, Map<String, LinkedHashSet<String>>> getMapsOfNeedfulKeysOnly_String(LinkedHashMap<String, Map<String, LinkedHashSet<String>>> source, Collection<String> needfulKeys) {
        LinkedHashMap<String, Map<String, LinkedHashSet<String>>> result = new LinkedHashMap<>();
        for (String key : needfulKeys) {
            Map<String, LinkedHashSet<String>> item = source.get(key);
            if (item != null) {
                result.put(key, item);
            }
        }
        return result;
    }

    public static LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> getMapsOfNeedfulKeysOnly_IntegerMapString(LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> source, Collection<String> needfulKeys) {
        LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> result = new LinkedHashMap<>();
        for (String key : needfulKeys) {
            Map<Integer, Map<String, LinkedHashSet<String>>> item = source.get(key);
            if (item != null) {
                result.put(key, item);
            }
        }
        return result;
    }

    /**
     * A null argument is treated as empty, so two nulls give a zero-length array. Otherwise the
     * first array's bytes come before the second's.
     */
    public static byte[] addSecondByteArrayToFirstByteArray(byte[] firstArray, byte[] secondArray) {
        byte[] resultArray = new byte[CollectionHelper.getSumLengthOfBytesArrays(firstArray, secondArray)];
        int position = 0;

        if (firstArray != null) {
            System.arraycopy(firstArray, 0, resultArray, 0, firstArray.length);
            position += firstArray.length;
        }
        if (secondArray != null) {
            System.arraycopy(secondArray, 0, resultArray, position, secondArray.length);
        }

        return resultArray;
    }

    private static int getSumLengthOfBytesArrays(byte[] firstArray, byte[] secondArray) {
        if ((firstArray == null) && (secondArray == null))
            return 0;
        if (firstArray == null)
            return secondArray.length;
        if (secondArray == null)
            return firstArray.length;
        return firstArray.length + secondArray.length;
    }

    /**
     * The indexes are positions 0..size()-1 inside the SparseIntArray, not its keys. The output
     * follows position order, so duplicate or out-of-range indexes add nothing.
     */
    public static ArrayList<Integer> getElementsByIndexes(SparseIntArray source, Collection<Integer> indexes) {
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            if (indexes.contains(i)) {
                result.add(source.valueAt(i));
            }
        }
        return result;
    }

    /**
     * Walks the iterator elementIndex steps and returns the next element. Null or empty input, or
     * an index at or past the size, gives an empty string.
     */
    public static String getElementByIndex_Strings(Collection<String> collection, int elementIndex) {
        if ((collection == null) || (collection.size() == 0) || (elementIndex >= collection.size()))
            return "";

        int i = 0;
        Iterator iterator = collection.iterator();
        while (i < elementIndex) {
            iterator.next();
            i++;
        }
        return (String)iterator.next();
    }

    /**
     * Arrays.asList is backed by the array, so the swap changes the caller's array directly. An
     * exception from a bad position is caught and logged, and the method returns without
     * rethrowing.
     */
    public static void swapElements_String(String[] strings, int pos1, int pos2) {
        try {
            swap(Arrays.asList(strings), pos1, pos2);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "swapElements_String() " + "Exception = " + e + ", source = " + Arrays.toString(strings) + ", pos1 = " + pos1 + ", pos2 = " + pos2);
        }
    }

    public static <T> void swap(List<T> list, int i, int j) {
        Collections.swap(list, i, j);
    }

    public static boolean isArrayContains_Byte(byte[] array, byte val) {
        if (array == null)
            return false;

        for (byte item : array) {
            if (item == val)
                return true;
        }
        return false;
    }

    /**
     * Each byte is widened to a signed int before the comparison, so only val values in -128..127
     * can match. The byte 0xC8 matches -56, not 200.
     */
    public static boolean isArrayContains_Integer(byte[] array, int val) {
        if (array == null)
            return false;

        for (byte item : array) {
            if (item == val)
                return true;
        }
        return false;
    }

    /**
     * Order matters, and strings are compared with equals. A null list on either side gives false.
     */
    public static boolean isEqualArraysList(ArrayList<String> firstList, ArrayList<String> secondList) {
        if ((firstList == null) || (secondList == null))
            return false;

        if (firstList.size() != secondList.size())
            return false;
        for (int i = 0; i < firstList.size(); i++) {
            if (!firstList.get(i).equals(secondList.get(i)))
                return false;
        }
        return true;
    }

    /**
     * An empty second collection gives false. Each lookup uses firstCollection.contains.
     */
    public static <T> boolean isFirstCollectionContainsAnyElementOfSecondCollection(Collection<T> firstCollection, Collection<T> secondCollection) {
        for (T secondItem : secondCollection) {
            if (firstCollection.contains(secondItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds up every array's length, and a null element throws NullPointerException.
     */
    public static int getSumLengthOfByteArrays(Collection<byte[]> saveResultDatas) {
        int result = 0;
        for (byte[] item : saveResultDatas) {
            result += item.length;
        }
        return result;
    }

    /**
     * Checks equal sizes and that each element of the first collection is in the second. How often
     * a value repeats is not compared, so 1, 1, 2 and 1, 2, 2 count as equal.
     */
    public static boolean isElementsOfCollectionsEquals_Integer(Collection<Integer> firstCollection, Collection<Integer> secondCollection) {
        if ((firstCollection == null) || (secondCollection == null))
            return false;

        if (firstCollection.size() != secondCollection.size())
            return false;

        for (Integer itemFirst : firstCollection) {
            if (!secondCollection.contains(itemFirst))
                return false;
        }
        return true;
    }

    /**
     * Works on a copy, so the caller's map is not changed. Each round finds the smallest remaining
     * key, moves that entry to the result and removes it from the copy. Example: {5=a, 2=b, 9=c}
     * comes out as 2, 5, 9. Time grows with the square of the number of entries.
     */
    public static LinkedHashMap<Integer, Integer> sortByKeys_IntInt(Map<Integer, Integer> map) {
        if (map == null)
            return new LinkedHashMap<>();

        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();
        Map<Integer, Integer> mapTemp = new LinkedHashMap<>(map);

        while (mapTemp.size() > 0) {
            Integer minKey = getMin(mapTemp.keySet());
            if (minKey == null)
                break;
            result.put(minKey, mapTemp.get(minKey));
            mapTemp.remove(minKey);
        }

        return result;
    }

    /**
     * Null or empty input gives null. Otherwise null elements are skipped and the smallest
     * non-null value is returned.
     */
    private static Integer getMin(Collection<Integer> integers) {
        if ((integers == null) || (integers.size() == 0))
            return null;

        int min = Integer.MAX_VALUE;
        for (Integer item : integers) {
            if ((item != null) && (item < min)) {
                min = item;
            }
        }
        return min;
    }
}

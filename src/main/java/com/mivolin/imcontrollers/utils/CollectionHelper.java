/*
 * Static helpers that copy, search, filter, intersect, sort and join collections, maps and byte
 * arrays, most of them returning ordered `ArrayList`, `LinkedHashSet` or `LinkedHashMap` results.
 * The class keeps no mutable state; apart from two log-tag constants, each method works only on
 * its arguments. A few methods lean on private partners: `getUniqueOnlyBytesArrays` on
 * `isByteArrayInCollection`, `addSecondByteArrayToFirstByteArray` on `getSumLengthOfBytesArrays`,
 * `sortByKeys_IntInt` on `getMin`, and `swapElements_String` on `swap`. `getBlocksOfByteArray` and
 * `getByteArrayByBlocks` are inverses: splitting an array into blocks and joining those blocks in
 * order gives the same bytes back. Several integer helpers compare values through `byteValue()`,
 * so only the low eight bits of each `Integer` count there.
 */
package com.mivolin.imcontrollers.utils;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;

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

/**
 * Holds only static methods. Results are new containers unless a method says it changes its
 * argument, as `removeIntFromSet`, `removeByteFromSet`, `sortStringsToUniqueAndNotUnique` and
 * `swapElements_String` do.
 */
public class CollectionHelper
{
    private static final String TAG = "1m_CollectionHelper";
    /**
     * Prefix placed before each message sent to the log writer, so log lines from this class can
     * be found.
     */
    private static final String TAG_LOG = "CollectionHelper ";


    //******************************************************************************************************************
    public static ArrayList<String> getKeysAsArrayList(LinkedHashMap<String, String> values_map)
    {
        // The list is built up front so that a null map still yields an empty list, not null.
        ArrayList<String> keys= new ArrayList<>();

        if(values_map==null)
        {
            return keys;
        }

        // Copies the keys in the map's insertion order into a new list; later changes to the list
        // do not touch the map.
        keys = new ArrayList<>(values_map.keySet());

        return keys;
    }

    //******************************************************************************************************************
    public static Integer[] getSetOfIntegerAsArray(Set<Integer> passed_set_of_values)
    {
        // The array is sized from the set, and its slots follow the set's iteration order; a
        // `HashSet` gives no fixed order.
        Integer[] integer_array = new Integer[passed_set_of_values.size()];

        //get values
        int i = 0;
        for(Integer zone_id : passed_set_of_values)
        {
            integer_array[i] = zone_id;
            i++;
        }

        return integer_array;
    }

    //******************************************************************************************************************
    static public ArrayList<String> getLinkedHashSetOfStringAsArrayList(LinkedHashSet<String> passed_set_of_values)
    {
        // Keeps the insertion order of the linked set; the set already rules out duplicates, so
        // the list has none.
        ArrayList<String> values = new ArrayList<>();

        for(String value : passed_set_of_values)
        {
            values.add(value);
        }

        return values;
    }

    //******************************************************************************************************************
    static public ArrayList<Byte> getLinkedHashSetOfByteAsArrayList(LinkedHashSet<Byte> passed_set_of_values)
    {
        ArrayList<Byte> values = new ArrayList<Byte>();

        for(Byte value : passed_set_of_values)
        {
            values.add(value);
        }

        return values;
    }

    //******************************************************************************************************************
    static public ArrayList<Integer> getLinkedHashSetOfIntegerAsArrayList(LinkedHashSet<Integer> passed_set_of_values)
    {
        ArrayList<Integer> values = new ArrayList<>();

        // `addAll` copies in the set's insertion order, just as the loop in the String and Byte
        // versions does.
        values.addAll(passed_set_of_values);

        return values;
    }
    
    //******************************************************************************************************************
    static public ArrayList<ControllerIdentifier> getLinkedHashSetOfControllersIdentifiersAsArrayList(LinkedHashSet<ControllerIdentifier> passed_set_of_controllers)
    {
        ArrayList<ControllerIdentifier> controllers_identifiers = new ArrayList<>();
        controllers_identifiers.addAll(passed_set_of_controllers);
        
        return controllers_identifiers;
    }

    //******************************************************************************************************************
    static public ArrayList<Controller> getLinkedHashSetOfControllersAsArrayList(LinkedHashSet<Controller> passed_set_of_controllers)
    {
        ArrayList<Controller> controllers = new ArrayList<>();
        controllers.addAll(passed_set_of_controllers);

        return controllers;
    }

    //******************************************************************************************************************
    public static ArrayList<String> getValuesAsArrayList(LinkedHashMap<String, String> passed_map)
    {
        // Values come in the map's insertion order. Duplicate values are all kept, because
        // different keys may map to the same string.
        ArrayList<String> values = new ArrayList<>();

        for(String value : passed_map.values())
        {
            values.add(value);
        }

        return values;
    }

    //******************************************************************************************************************
    public static byte[] getByteArrayByBlocks(final Collection<byte[]> blocks_collection)
    {
        // First pass sums the block lengths so the result can be sized exactly once. Example:
        // blocks of 4, 4 and 2 bytes give a 10-byte array.
        int length = 0;

        for (byte[] block : blocks_collection)
        {
            length+=block.length;
        }

        byte[] result = new byte[length];

        int index_offset = 0;

        // Second pass copies each block right after the one before it, in the collection's
        // iteration order, so the order of the blocks decides the order of the bytes.
        for (byte[] block : blocks_collection)
        {
            System.arraycopy(block, 0, result, index_offset, block.length);

            index_offset+=block.length;
        }

        return result;
    }

    //******************************************************************************************************************
    public static ArrayList<byte[]> getBlocksOfByteArray(byte[] byte_array, int block_size)
    {
        // A null or empty array, or a block size under 1, gives an empty list. The size check also
        // keeps the loop below from dividing the array into zero-length blocks forever.
        if(byte_array==null || byte_array.length==0 || block_size<1)
        {
            return new ArrayList<>();
        }

        ArrayList<byte[]> result = new ArrayList<>();
        int idx_block = 0;
        int idx_result_array = 0;

        while(true)
        {
            // `idx_next` is the offset just past the current block. Example with 10 bytes and
            // block size 4: the offsets are 4 and 8, both below 10, so those blocks are full. At
            // 12 the last block takes 10 - 8 = 2 bytes, giving blocks of 4, 4 and 2.
            int idx_next = (idx_block + 1) * block_size;

            // A full block is taken while the next offset stays inside the array; otherwise the
            // block takes what remains. With 8 bytes and block size 4, the second block has
            // `idx_next` equal to 8, so its length is 8 - 4 = 4 and no empty trailing block
            // appears.
            int length = (idx_next < byte_array.length) ? block_size : (byte_array.length - (idx_block * block_size));

            byte[] result_specified = new byte[length];

            // The target offset `idx_result_array` is never changed, so every block is written
            // from the start of its own fresh array.
            System.arraycopy(byte_array, idx_block * block_size, result_specified, idx_result_array, length);

            result.add(result_specified);

            // The loop stops once the block just added reaches or passes the array's end, which is
            // the same test that chose the shorter length above.
            if(idx_next >= byte_array.length)
            {
                break;
            }

            idx_block++;
        }

        return result;
    }

    //**********************************************************************************************
    //return index or -1 if not found
    static public int getIndexOfElementInListOfString(List<String> source_list, String find_element)
    {
        // Linear scan that returns the position of the first match; later duplicates are never
        // reached.
        for(int i=0; i<source_list.size(); i++)
        {
            if(source_list.get(i).equals(find_element))
            {
                return i;
            }
        }

        return -1;
    }

    //**********************************************************************************************
    //return index or -1 if not found
    static public int getIndexOfElementInListOfInteger(List<Integer> source_list, int find_element)
    {
        for(int i=0; i<source_list.size(); i++)
        {
            // Compares by `intValue()`, so the match depends on the numeric value and not on the
            // identity of the boxed `Integer`.
            if(source_list.get(i).intValue() == find_element)
            {
                return i;
            }
        }

        return -1;
    }

    //**********************************************************************************************
    static public int getIndexOfElementInKeyOfMap_String_ByteArr(LinkedHashMap<String, byte[]> source_map, String find_element)
    {
        // Null inputs give -1, the same result as a key that is not found.
        if(source_map==null || find_element == null)
        {
            return -1;
        }

        // Counts positions in the map's key insertion order. Example: keys inserted as "a", "b",
        // "c" give index 2 for "c".
        int i = 0;

        for(String element : source_map.keySet())
        {
            if(element.equals(find_element))
            {
                return i;
            }

            i++;
        }

        return -1;
    }

    //******************************************************************************************************************
    static public boolean isIntInCollection(Collection<Integer> source_collection, int element_to_find)
    {
        for(Integer source_element : source_collection)
        {
            // `Integer == int` unboxes the element, so this is a numeric comparison.
            if(source_element == element_to_find)
            {
                return true;
            }
        }

        return false;
    }

    //******************************************************************************************************************
    static public boolean isByteInCollection(Collection<Byte> source_collection, byte element_to_find)
    {
        for(Byte source_element : source_collection)
        {
            // `Byte == byte` likewise unboxes, so values are compared, not objects.
            if(source_element == element_to_find)
            {
                return true;
            }
        }

        return false;
    }

    //**********************************************************************************************
    static public Set<Integer> removeIntFromSet(Set<Integer> passed_source, int element_to_remove)
    {
        // The matching boxed element is found first and removed after the loop. Removing it inside
        // the for-each would change the set while it is being iterated.
        Integer element_find = null;

        for(Integer element:passed_source)
        {
            if(element==element_to_remove)
            {
                element_find=element;
                break;
            }
        }

        if(element_find != null)
        {
            passed_source.remove(element_find);
        }

        // The caller's set is changed in place and returned as well; no copy is made.
        return passed_source;
    }

    //**********************************************************************************************
    static public Set<Byte> removeByteFromSet(Set<Byte> passed_source, byte element_to_remove)
    {
        // Same two-step find-then-remove as `removeIntFromSet`, for `Byte` elements.
        Byte element_find = null;

        for(Byte element:passed_source)
        {
            if(element==element_to_remove)
            {
                element_find=element;
                break;
            }
        }

        if(element_find != null)
        {
            passed_source.remove(element_find);
        }

        return passed_source;
    }

    //**********************************************************************************************
    //values are compared as bytes
    public static int getMinValue(Collection<Integer> passed_keys)
    {
        // `MAX_VALUE` acts as the "nothing seen yet" marker, because no byte value can reach it.
        // Example: {3, 200} gives byte values 3 and -56, so the result is -56.
        int min_value = Integer.MAX_VALUE;

        for(Integer value : passed_keys)
        {
            if(value == null)
            {
                continue;
            }

            if(value.byteValue() < min_value)
            {
                min_value = value.byteValue();
            }
        }

        // An empty collection, or one holding only nulls, leaves the marker unchanged and returns
        // -1.
        if(min_value == Integer.MAX_VALUE)
        {
            min_value = -1;
        }

        return min_value;
    }

    //**********************************************************************************************
    //values are compared as bytes
    public static int getMaxValue(Collection<Integer> passed_keys)
    {
        // The maximum starts at -1, so the result is never below -1. If the collection is empty,
        // holds only nulls, or every byte value is under -1, -1 is returned. Example: {3, 200}
        // gives byte values 3 and -56, so the result is 3.
        byte max_value = -1;

        for(Integer value : passed_keys)
        {
            if(value == null)
            {
                continue;
            }

            if(value.byteValue() > max_value)
            {
                max_value = value.byteValue();
            }
        }

        return max_value;
    }

    //**********************************************************************************************
    public static boolean isValueInCollection(final byte value, Collection<Integer> collection)
    {
        for (Integer e : collection)
        {
            // Only the low byte of each `Integer` is compared. Example: 256 matches value 0 and
            // 255 matches value -1.
            if (e.byteValue() == value)
            {
                return true;
            }
        }

        return false;
    }

    //**********************************************************************************************
    //on input given list of strings, on output two different linked sets of strings
    //                                unique - first set
    //                                not unique - second set (removed all unique from list to second set)
    public static void sortStringsToUniqueAndNotUnique(LinkedHashSet<String> not_sorted,
                                                       LinkedHashSet<String> not_unique,
                                                       final Collection<String> candidates_to_find)
    {
        // A candidate seen for the first time goes into `not_sorted`. When it is seen again it is
        // moved to `not_unique`, and any later sighting changes nothing. Example: "a", "b", "a",
        // "a" leaves `not_sorted` = {b} and `not_unique` = {a}. Strings already in either set
        // count as earlier sightings.
        for (String candidate : candidates_to_find)
        {
            if(not_sorted.contains(candidate)==false && not_unique.contains(candidate)==false)
            {
                not_sorted.add(candidate);
            }
            else
            {
                not_sorted.remove(candidate);
                not_unique.add(candidate);
            }
        }
    }

    //**********************************************************************************************
    public static LinkedHashMap<String, Integer> getCountOfEachString(List<String> strings_all)
    {
        // Keys keep the order of their first occurrence. Example: "x", "y", "x" gives {x=2, y=1}.
        LinkedHashMap<String, Integer> pairs_actual = new LinkedHashMap<>();

        for (String s : strings_all)
        {
            if(pairs_actual.keySet().contains(s))
            {
                pairs_actual.put(s, pairs_actual.get(s) + 1);
            }
            else
            {
                pairs_actual.put(s, 1);
            }
        }

        return pairs_actual;
    }

    //********************************************************************************************************************
    public static Object getFirstElement(final LinkedHashSet linked_hash_set)
    {
        // An empty set returns null, so callers cannot tell an empty set from a stored null first
        // element.
        if(linked_hash_set.size()==0)
        {
            return null;
        }

        // `toArray()` copies the whole set just to read one element, so each call costs time in
        // proportion to the set's size.
        return linked_hash_set.toArray()[0];
    }

    //********************************************************************************************************************
    public static Object getLastElement(final LinkedHashSet linked_hash_set)
    {
        if(linked_hash_set.size()==0)
        {
            return null;
        }

        // The last element in insertion order sits at index `size - 1` of the copied array.
        return linked_hash_set.toArray()[linked_hash_set.size() - 1];
    }

    //*******************************************************************************************************
    public static LinkedHashSet<String> getCommonStrings(Set<String> first_set, Set<String> second_set)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        // The result keeps the iteration order of `first_set`; `second_set` is only used for
        // membership checks.
        for(String element : first_set)
        {
            if(second_set.contains(element))
            {
                result.add(element);
            }
        }

        return result;
    }

    //*******************************************************************************************************
    public static LinkedHashSet<Integer> getCommonIntegers(Set<Integer> first_set, Set<Integer> second_set)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        // Each `Integer` is unboxed into `int` and boxed again for `contains` and `add`.
        for(int element : first_set)
        {
            if(second_set.contains(element))
            {
                result.add(element);
            }
        }

        return result;
    }

    //*******************************************************************************************************
    public static LinkedHashSet<ControllerIdentifier> getCommonControllersIdentifiers(Set<ControllerIdentifier> set_1,
                                                                                       Set<ControllerIdentifier> set_2)
    {
        LinkedHashSet<ControllerIdentifier> common_controllers_identifiers = new LinkedHashSet<>();

        // The membership test relies on the `equals` and `hashCode` of `ControllerIdentifier`. The
        // order follows `set_1`.
        for(ControllerIdentifier controller_identifier : set_1)
        {
            if(set_2.contains(controller_identifier))
            {
                common_controllers_identifiers.add(controller_identifier);
            }
        }

        return common_controllers_identifiers;
    }

    //**************************************************************************************************
    public static ArrayList<Integer> removeIntegersLessValue(int value_to_check, Collection<Integer> collection)
    {
        ArrayList<Integer> new_collection = new ArrayList<>();

        // Returns a new filtered list and leaves the input alone. Example: a limit of 5 and [3, 5,
        // null, 7] give [5, 7]; nulls are dropped.
        for(Integer element : collection)
        {
            if(element==null)
            {
                continue;
            }

            if(element>= value_to_check)
            {
                new_collection.add(element);
            }
        }

        return new_collection;
    }

    //*********************************************************************************************
    public static LinkedHashMap<Integer, Integer> removeElementsWithValue(Map<Integer, Integer> map,
                                                                           int value_to_remove)
    {
        LinkedHashMap<Integer, Integer> result_map = new LinkedHashMap<>();

        // Entries whose value is null or equals `value_to_remove` are left out. The
        // `Integer`-to-`int` comparison unboxes, so it compares numbers. Example: {1=0, 2=4,
        // 3=null} with a value of 0 gives {2=4}.
        for(Integer element:map.keySet())
        {
            Integer value = map.get(element);

            if(value==null||value==value_to_remove)
            {
                continue;
            }

            result_map.put(element, value);
        }

        return result_map;
    }

    //*************************************************************************************************************
    public static ArrayList<byte[]> getUniqueOnlyBytesArrays(ArrayList<byte[]> bytes_arrays)
    {
        ArrayList<byte[]> result_not_duplicated_bytes_arrays = new ArrayList<>();

        // Keeps the first array of each distinct content, in input order. Each check scans all
        // kept arrays, so the cost grows with the square of the input size.
        for(byte[] bytes_array : bytes_arrays)
        {
            if(isByteArrayInCollection(result_not_duplicated_bytes_arrays, bytes_array)==false)
            {
                result_not_duplicated_bytes_arrays.add(bytes_array);
            }
        }

        return result_not_duplicated_bytes_arrays;
    }

    //*************************************************************************************************************
    private static boolean isByteArrayInCollection(final Collection<byte[]> byte_arrays_collection, final byte[] bytes_array)
    {
        for(final byte[] bytes_array_in_collection : byte_arrays_collection)
        {
            // `Arrays.equals` compares lengths and contents, not references. It also treats two
            // null arrays as equal.
            boolean is_equal = Arrays.equals(bytes_array_in_collection, bytes_array);

            if(is_equal==true)
            {
                return true;
            }
        }

        return false;
    }

    //*************************************************************************************************************
    public static LinkedHashMap<String, LinkedHashSet<String>>
    getLinkedHashSetOfNeedfulKeysOnly(final LinkedHashMap<String, LinkedHashSet<String>> map_links_from_one_id_to_several,
                                      final Collection<String> keys_active_filter_only
                                      )
    {
        LinkedHashMap<String, LinkedHashSet<String>> map_result = new LinkedHashMap<>();

        // The result follows the order of the filter keys, not the source map. A key that is
        // absent or maps to null is skipped. The same set objects are stored, so changes made
        // through the result show in the source.
        for(final String key: keys_active_filter_only)
        {
            final LinkedHashSet<String> links = map_links_from_one_id_to_several.get(key);

            if(links != null)
            {
                map_result.put(key, links);
            }
        }

        return map_result;
    }

    //*************************************************************************************************************
    public static LinkedHashMap<Byte, Integer> getLinkedHashSetOfNeedfulKeysOnly_ByteInteger(final LinkedHashMap<Byte, Integer> map_links_from_one_id_to_several,
                                                                                             final Collection<Byte> keys_active_filter_only
    )
    {
        LinkedHashMap<Byte, Integer> map_result = new LinkedHashMap<>();

        for(final Byte key: keys_active_filter_only)
        {
            // Null filter keys are skipped before the lookup. Otherwise the result follows the
            // same rules as the String version above.
            if(key == null)
            {
                continue;
            }

            final Integer links = map_links_from_one_id_to_several.get(key);

            if(links != null)
            {
                map_result.put(key, links);
            }
        }

        return map_result;
    }

    //*************************************************************************************************************
    public static LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>>
            getMapsOfNeedfulKeysOnly_Integer(final LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> map_links_from_one_id_to_several,
                                             final Collection<String> keys_active_filter_only
                                            )
    {
        LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> map_result = new LinkedHashMap<>();

        // Same filtering as `getLinkedHashSetOfNeedfulKeysOnly`. The inner maps are shared, not
        // copied.
        for(final String key: keys_active_filter_only)
        {
            final Map<Integer, LinkedHashSet<String>> maps = map_links_from_one_id_to_several.get(key);

            if(maps != null)
            {
                map_result.put(key, maps);
            }
        }

        return map_result;
    }

    //*************************************************************************************************************
    public static LinkedHashMap<String, Map<String, LinkedHashSet<String>>> getMapsOfNeedfulKeysOnly_String(
                                            final LinkedHashMap<String, Map<String, LinkedHashSet<String>>> map_links_from_one_id_to_several,
                                            final Collection<String> keys_active_filter_only)
    {
        LinkedHashMap<String, Map<String, LinkedHashSet<String>>> map_result = new LinkedHashMap<>();

        // Same key filtering; the order comes from `keys_active_filter_only`.
        for(final String key: keys_active_filter_only)
        {
            final Map<String, LinkedHashSet<String>> maps = map_links_from_one_id_to_several.get(key);

            if(maps != null)
            {
                map_result.put(key, maps);
            }
        }

        return map_result;
    }

    //*************************************************************************************************************
    public static LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>>
    getMapsOfNeedfulKeysOnly_IntegerMapString(final LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> map_links_from_one_id_to_several,
                                    final Collection<String> keys_active_filter_only)
    {
        LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> map_result = new LinkedHashMap<>();

        // Same key filtering for the three-level map. Each nested map is stored by reference.
        for(final String key: keys_active_filter_only)
        {
            final Map<Integer, Map<String, LinkedHashSet<String>>> maps = map_links_from_one_id_to_several.get(key);

            if(maps != null)
            {
                map_result.put(key, maps);
            }
        }

        return map_result;
    }

    //***************************************************************************************************************
    public static byte[] addSecondByteArrayToFirstByteArray(byte[] first_byte_array, byte[] second_byte_array)
    {
        // A null argument counts as an empty array, so two nulls give a zero-length array rather
        // than null.
        byte[] result_byte_array = new byte[getSumLengthOfBytesArrays(first_byte_array, second_byte_array)];

        int index_offset = 0;

        if(first_byte_array != null)
        {
            System.arraycopy(first_byte_array, 0, result_byte_array, 0, first_byte_array.length);

            // The second array starts where the first one ends, or at 0 when the first is null.
            index_offset += first_byte_array.length;
        }

        if(second_byte_array != null)
        {
            System.arraycopy(second_byte_array, 0, result_byte_array, index_offset, second_byte_array.length);
        }

        return result_byte_array;
    }

    //***************************************************************************************************************
    private static int getSumLengthOfBytesArrays(byte[] first_byte_arr, byte[] second_byte_arr)
    {
        // Null-tolerant length sum that sizes the result in `addSecondByteArrayToFirstByteArray`.
        if(first_byte_arr==null && second_byte_arr==null)
        {
            return 0;
        }

        if(first_byte_arr==null)
        {
            return second_byte_arr.length;
        }

        if(second_byte_arr==null)
        {
            return first_byte_arr.length;
        }

        return (first_byte_arr.length + second_byte_arr.length);
    }

    //******************************************************************************************************************
    public static ArrayList<Integer> getElementsByIndexes(SparseIntArray source_sparse_array,
                                                          Collection<Integer> indexes)
    {
        ArrayList<Integer> list_result = new ArrayList<>();

        // `indexes` are positions 0..size-1 in the sparse array, not keys. Positions run in
        // ascending key order, so the results come out in that order whatever the order of
        // `indexes`, and positions out of range are ignored.
        for(int i=0; i<source_sparse_array.size(); i++)
        {
            if(indexes.contains(i)==true)
            {
                int value = source_sparse_array.valueAt(i);

                list_result.add(value);
            }
        }

        return list_result;
    }

    //***************************************************************************************************
    public static String getElementByIndex_Strings(final Collection<String> source, int idx_element)
    {
        // A null or empty collection, or an index at or past the size, returns "". A negative
        // index skips the loop and returns the first element.
        if(source==null||source.size()==0|| idx_element>=source.size())
        {
            return "";
        }

        Iterator<String> iterator = source.iterator();

        // A `Collection` has no random access, so the iterator is advanced `idx_element` times
        // before the element is read.
        for (int i=0; i<idx_element; i++)
        {
            iterator.next();
        }

        String result = iterator.next();

        return result;
    }

    //***************************************************************************************************
    public static void swapElements_String(String[] source, int pos1, int pos2)
    {
        try
        {
            // `Arrays.asList` is backed by the array itself, so the swap changes `source` in
            // place.
            CollectionHelper.swap(Arrays.asList(source), pos1, pos2);
        }
        catch (Exception ex)
        {
            // Any exception, such as a position out of range or a null array, is logged with the
            // array and both positions and is not rethrown. In that case the array is left as it
            // was.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "swapElements_String() Exception = " + ex + ", source = " + Arrays.toString(source) + ", pos1 = " + pos1 + ", pos2 = " + pos2);
        }
    }

    public static <T> void swap (List<T> list, int i, int j)
    {
        Collections.swap(list, i, j);
    }

    //*****************************************************************************************************************
    static public boolean isArrayContains_Byte(byte[] source, byte element)
    {
        if(source==null)
        {
            return false;
        }

        for(byte element_source:source)
        {
            if(element_source==element)
            {
                return true;
            }
        }

        return false;
    }

    //*****************************************************************************************************************
    static public boolean isArrayContains_Integer(byte[] source, int element)
    {
        if(source==null)
        {
            return false;
        }

        // Each byte is widened to `int` with its sign kept. So a byte 0xFF matches -1, and an
        // element above 127 never matches.
        for(int element_source:source)
        {
            if(element_source==element)
            {
                return true;
            }
        }

        return false;
    }

    //*****************************************************************************************************************
    public static boolean isEqualArraysList(ArrayList<String> first_list, ArrayList<String> second_list)
    {
        // Null on either side returns false, even when both are null.
        if(first_list==null||second_list==null)
        {
            return false;
        }

        if(first_list.size()!=second_list.size())
        {
            return false;
        }

        // Compared position by position, so the same strings in a different order are not equal.
        for(int i=0; i<first_list.size(); i++)
        {
            if(!first_list.get(i).equals(second_list.get(i)))
            {
                return false;
            }
        }

        return true;
    }

    //*****************************************************************************************************************
    public static <T> boolean isFirstCollectionContainsAnyElementOfSecondCollection(Collection<T> first_collection, Collection<T> second_collection)
    {
        // Stops at the first element of the second collection found in the first. An empty second
        // collection gives false.
        for(T second_collection_elem : second_collection)
        {
            if(first_collection.contains(second_collection_elem))
            {
                return true;
            }
        }

        return false;
    }

    //*****************************************************************************************************************
    public static int getSumLengthOfByteArrays(final Collection<byte[]> bytes_arrays)
    {
        int sum = 0;

        // Gives the same total as the first pass of `getByteArrayByBlocks`.
        for(final byte[] bytes : bytes_arrays)
        {
            sum+=bytes.length;
        }

        return sum;
    }

    //*****************************************************************************************************************
    public static boolean isElementsOfCollectionsEquals_Integer(Collection<Integer> collection_1, Collection<Integer> collection_2)
    {
        if(collection_1==null||collection_2==null)
        {
            return false;
        }

        // Size match plus containment of each element in one direction. Duplicates are not
        // counted, so [1, 1, 2] and [1, 2, 2] compare as equal.
        if(collection_1.size()!=collection_2.size())
        {
            return false;
        }

        for(Integer element : collection_1)
        {
            if(!collection_2.contains(element))
            {
                return false;
            }
        }

        return true;
    }

    //*****************************************************************************************************************
    public static LinkedHashMap<Integer, Integer> sortByKeys_IntInt(Map<Integer, Integer> map)
    {
        // A null map gives an empty map, not null.
        if(map==null)
        {
            return new LinkedHashMap<>();
        }

        Map<Integer, Integer> result = new LinkedHashMap<>();

        // Works on a copy so the caller's map is untouched while entries are removed.
        Map<Integer, Integer> unsorted = new LinkedHashMap<>(map);

        // Selection sort: each round moves the smallest remaining key into `result`. Because
        // `LinkedHashMap` keeps insertion order, the keys come out ascending. Example: {5=a, 1=b,
        // 3=c} gives {1=b, 3=c, 5=a}.
        while(unsorted.size()>0)
        {
            Integer key_min = getMin(unsorted.keySet());

            if(key_min==null)
            {
                break;
            }

            Integer value_min = unsorted.get(key_min);

            result.put(key_min, value_min);

            unsorted.remove(key_min);
        }

        // The cast holds because `result` was created as a `LinkedHashMap`.
        return (LinkedHashMap)result;
    }

    //************************************************************************************************************
    private static Integer getMin(Collection<Integer> keys)
    {
        // Returns null only when there are no keys; `sortByKeys_IntInt` uses that null as its stop
        // signal.
        if(keys==null||keys.size()==0)
        {
            return null;
        }

        Integer min_value = Integer.MAX_VALUE;

        // Null keys are skipped. If every key is null, the starting `MAX_VALUE` is returned.
        for(Integer key : keys)
        {
            if(key==null)
            {
                continue;
            }

            if(key<min_value)
            {
                min_value = key;
            }
        }

        return min_value;
    }
}

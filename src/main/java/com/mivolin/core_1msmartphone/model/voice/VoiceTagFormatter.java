/*
 * Normalizes voice tags into one canonical form before they are stored or compared. The text is
 * lowercased, then each key in CHANGING_SUBSTRINGS is replaced by its value, then every listed
 * symbol becomes a space and runs of spaces are collapsed by Converter. formatVoiceTags applies
 * the same steps to each element of a collection.
 */
package com.mivolin.core_1msmartphone.model.voice;

import com.mivolin.core_1msmartphone.utils.Converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class VoiceTagFormatter {
    private static final String TAG = "1m_cVoiceTagFormatter";
    private static final Map<String, String> CHANGING_SUBSTRINGS = new HashMap<String, String>();
    static {
        CHANGING_SUBSTRINGS.put("ё", "е");
    }

    private static final String DEPRECATED_SYMBOLS = "~!@#$%^&*()_+`@№;%:?[]{}|/'<>?.,\"";

    public static ArrayList<String> formatVoiceTags(Collection<String> voiceTags) {
        // A null collection gives an empty list, but a null element inside a collection would
        // throw in formatVoiceTag.
        if (null == voiceTags)
            return new ArrayList<String>();

        ArrayList<String> formattedVoiceTags = new ArrayList<>();
        for (String voiceTag : voiceTags)
            formattedVoiceTags.add(formatVoiceTag(voiceTag));

        return formattedVoiceTags;
    }

    public static String formatVoiceTag(String voiceTag) {
        // Lowercasing comes first so that an uppercase "Ё" turns into "ё" and is then caught by
        // the substitution map.
        voiceTag = voiceTag.toLowerCase();
        voiceTag = changeSubstrings(voiceTag, CHANGING_SUBSTRINGS);
        voiceTag = removeDeprecatedSymbolsAndManySpaces(voiceTag);
        return voiceTag;
    }

    private static String changeSubstrings(String source, Map<String, String> substrings) {
        for (String substring : substrings.keySet())
            source = source.replace(substring, substrings.get(substring));
        return source;
    }

    private static String removeDeprecatedSymbolsAndManySpaces(String source) {
        for (int i = 0; i < DEPRECATED_SYMBOLS.length(); ++i)
            source = source.replace(DEPRECATED_SYMBOLS.charAt(i), ' ');
        return Converter.removeManySpaces(source);
    }
}

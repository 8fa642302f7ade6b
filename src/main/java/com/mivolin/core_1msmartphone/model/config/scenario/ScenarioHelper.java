package com.mivolin.core_1msmartphone.model.config.scenario;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.config.db.ConstantActionData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Static helpers for scenario statuses, commands, titles and lookups.
 */
public class ScenarioHelper {
    //-----------------------------------------------------------------------------
    // Public
    //-----------------------------------------------------------------------------

    /**
     * Статусы сценария
     */
    public final static int STATUS_ACTIVE = 0;
    /**
     * STATUS_UNDEFINED (-1), package-visible, is the default status set by the shorter Scenario
     * constructor.
     */
    public final static int STATUS_INACTIVE = 1;

    //-----------------------------------------------------------------------------
    // Package
    //-----------------------------------------------------------------------------

    final static int STATUS_UNDEFINED = -1;

    //-----------------------------------------------------------------------------
    // Public
    //-----------------------------------------------------------------------------

    /**
     * Получить все состояние сценария.
     * @return все состояние сценария.
     */
    public static LinkedHashSet<ConstantActionData> getAllScenarioStates() {
        // Insertion order is kept, Stopped and then Running. Undefined is left out, and both
        // entries carry 0 as the first argument.
        LinkedHashSet<ConstantActionData> result = new LinkedHashSet<>();
        result.add(new ConstantActionData(0, ScenarioState.Stopped.getKey()));
        result.add(new ConstantActionData(0, ScenarioState.Running.getKey()));
        return result;
    }

    /**
     * Получить все команды сценария.
     * @return все команды сценария.
     */
    public static LinkedHashSet<String> getAllScenarioCommandsKeys() {
        // Only Start and then Stop are included, and Undefined never is.
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ScenarioCommand.Start.getKey());
        result.add(ScenarioCommand.Stop.getKey());
        return result;
    }

    /**
     * Holds the same two command keys as getAllScenarioCommandsKeys, each wrapped with 0 as the
     * first argument.
     */
    public static LinkedHashSet<ConstantActionData> getAllScenarioCommandsKeys_ConstantActionData() {
        LinkedHashSet<ConstantActionData> result = new LinkedHashSet<>();
        result.add(new ConstantActionData(0, ScenarioCommand.Start.getKey()));
        result.add(new ConstantActionData(0, ScenarioCommand.Stop.getKey()));
        return result;
    }

    /**
     * Получить наименование команды по ключу.
     * @param commandKey - ключ команды.
     * @return наименование команды.
     */
    public static String getCommandTitle(String commandKey) {
        // getCommandByKey gives Undefined for an unknown key, so such a key yields the Undefined
        // title.
        ScenarioCommand command = ScenarioCommand.getCommandByKey(commandKey);
        if(command != null) {
            return command.getTitle();
        } else {
            return "";
        }
    }

    /**
     * Получить все наименования сценариев.
     * @param scenarios - массив сценариев из которого получить наименования.
     * @return массив наименований.
     */
    public static LinkedHashSet<String> getScenariosTitles(Collection<Scenario> scenarios) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        // Null entries are skipped, and equal titles collapse into one, so the result can be
        // smaller than the input.
        for (Scenario scenario : scenarios) {
            if(scenario != null) {
                result.add(scenario.getTitle());
            }
        }
        return result;
    }

    /**
     * Получить все ключи сценариев.
     * @param scenarios - массив сценариев из которого получить ключи.
     * @return массив ключей.
     */
    public static LinkedHashSet<String> getScenariosKeys(Collection<Scenario> scenarios) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Scenario scenario : scenarios) {
            if(scenario != null) {
                result.add(scenario.getKey());
            }
        }
        return result;
    }

    /**
     * Получить все наименования сценариев, ассоциированные с их ключами.
     * @param scenarios - массив сценариев из которого собираем наименования сценариев, ассоциированные с их ключами.
     * @return массив наименований сценариев, ассоциированные с их ключами.
     */
    static LinkedHashMap<String, String> getAllScenariosTitlesByKeysOfSystem(Collection<Scenario> scenarios) {
        // A null element here throws NullPointerException. A repeated key overwrites the earlier
        // title but keeps the position where the key first appeared.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (Scenario scenario : scenarios) {
            result.put(scenario.getKey(), scenario.getTitle());
        }
        return result;
    }

    /**
     * Получить сценарий по ключу.
     * @param scenarios - массив сценариев в которм производится поиск.
     * @param key - ключ, сценарий с которым, надо найти.
     * @return сценарий, если найден, иначе null.
     */
    public static Scenario getScenarioByKey(Collection<Scenario> scenarios, String key) {
        // The first scenario with an equal key wins, and null is returned when none matches. A
        // null element throws.
        for (Scenario scenario : scenarios) {
            if(scenario.getKey().equals(key)) {
                return scenario;
            }
        }
        return null;
    }

    /**
     * Созадть наименование сценария его контроллера.
     * @param sendedTitle - принятое наименование.
     * @param allControllerScenariosTitles - все наименования сценариев контроллера.
     * @param controllerTitle - наименование контроллера.
     * @return созданное наименование.
     */
    static String createTitleForScenarioOfController(
            String sendedTitle,
            Collection<String> allControllerScenariosTitles,
            String controllerTitle) {

        // ending already begins with a space and another is added before it, so "Lamp" on
        // controller "Hall" becomes "Lamp  (Hall)" with two spaces.
        String ending = " (" + controllerTitle + ")";

        String result = sendedTitle.concat(" ").concat(ending);
        if (!allControllerScenariosTitles.contains(result)) {
            return result;
        }

        // The first taken title moves numbering to 2, as in "Lamp  (Hall) - 2". Each later clash
        // adds one until a free title is found.
        int i = 2;
        String titleWNumber = createTitleForScenarioOfControllerWithNumber(sendedTitle, ending, i);
        boolean contains = allControllerScenariosTitles.contains(titleWNumber);
        while(contains) {
            i++;
            titleWNumber = createTitleForScenarioOfControllerWithNumber(sendedTitle, ending, i);
            contains = allControllerScenariosTitles.contains(titleWNumber);
        }

        result = titleWNumber;

        return result;
    }

    /**
     * Созадть наименование сценария его контроллера с номером.
     * @param sendedTitle - принятое наименование.
     * @return созданное наименование с номером.
     */
    private static String createTitleForScenarioOfControllerWithNumber(
            String sendedTitle,
            String ending,
            int number) {
        // Example: "Lamp", " (Hall)", 3 gives "Lamp  (Hall) - 3".
        String result = sendedTitle.concat(" ").concat(ending);
        result = result.concat(" - ").concat(String.valueOf(number));
        return result;
    }

    /**
     * Созадть наименование сценария - копии.
     * @param sendedTitle - принятое наименование.
     * @param allTitles - все наименования сценариев.
     * @return созданное наименование.
     */
    static String createTitleForCopyOfScenario(
            String sendedTitle,
            Collection<String> allTitles) {

        // Copies are always numbered, starting at 1, even when no copy exists yet: "Lamp" gives
        // "Lamp - <copy text> 1", and a clash moves it to 2.
        String ending = "- " + AppCore.getContext().getString(R.string.copy);

        int i = 1;
        String titleWNumber = createTitleForCopyOfScenarioWithNumber(sendedTitle, ending, i);
        boolean contains = allTitles.contains(titleWNumber);
        while(contains) {
            i++;
            titleWNumber = createTitleForCopyOfScenarioWithNumber(sendedTitle, ending, i);
            contains = allTitles.contains(titleWNumber);
        }

        String result = titleWNumber;

        return result;
    }

    /**
     * Созадть наименование сценария - копии с номером.
     * @param sendedTitle - принятое наименование.
     * @return созданное наименование с номером.
     */
    private static String createTitleForCopyOfScenarioWithNumber(
            String sendedTitle,
            String ending,
            int number) {
        // Example: "Lamp", "- <copy text>", 2 gives "Lamp - <copy text> 2".
        String result = sendedTitle.concat(" ").concat(ending);
        result = result.concat(" ").concat(String.valueOf(number));
        return result;
    }

    static int getMaxNumberForDisplay(Collection<Scenario> scenarios) {
        // Starting at 0 means an empty collection, or one with only negative numbers, yields 0.
        int result = 0;
        for (Scenario scenario : scenarios) {
            if(scenario.getNumberForDisplay() > result) {
                result = scenario.getNumberForDisplay();
            }
        }
        return result;
    }

    /**
     * Returns null for a null list or an index past the end. A negative index also yields null
     * because no position equals it.
     */
    public static Scenario getScenarioByIndexInArrayList(ArrayList<Scenario> items, int index) {
        if(items != null) {
            if(index < items.size()) {
                int i = 0;
                for (Scenario item : items) {
                    if(i == index) {
                        return item;
                    }
                    i++;

                }
            }
        }
        return null;
    }
}

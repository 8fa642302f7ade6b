/*
 * Serializable result of unpacking a configuration. ConfigMapper reads its scenarios and steps to
 * build UI data. The fields are public; counters and the three notification sets start empty,
 * while the other collections stay null until filled. The LinkedHashSets keep insertion order and
 * drop any element equal to one already present. Default Java serialization also writes every
 * element, so each element type must be Serializable or writing fails with
 * NotSerializableException.
 */
package com.mivolin.core_1msmartphone.model.config.pack;

import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioconstant.ScenarioConstant;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounter;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelay;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessage;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public class ConfigUnpackedData implements Serializable {

    public String timeOfCreation;
    public boolean existDataOfSunriseSunset;


    public int configStructureVersion;
    /**
     * Held as a String here, while ConfigParsedDataSettings stores the offset as int minutes.
     */
    public String timeZoneUtcOffset;


    public LinkedHashSet<Action> actions;

    public ArrayList<Scenario> scenarios;
    public ArrayList<ScenarioTimer> timers;
    public ArrayList<ScenarioCounter> counters = new ArrayList<>();
    public LinkedHashSet<ScenarioStep> steps;
    public LinkedHashSet<ScenarioConstant> constants;
    public LinkedHashSet<ScenarioDelay> delays;
    public LinkedHashSet<Clause> clauses;
    public LinkedHashSet<ScenarioNotification> notifications = new LinkedHashSet<>();
    public LinkedHashSet<ScenarioNotificationAddress> notificationsAddresses = new LinkedHashSet<>();
    public LinkedHashSet<ScenarioNotificationMessage> notificationsMessages = new LinkedHashSet<>();

}

/*
 * Scenarios are built through ControlScenarios, packed with ConfigPacker and read back with
 * ConfigUnpacker, and the tests check that timers, delays, counters and clause keys keep their
 * links after the round trip. Each test files its scenarios under systemKey, a key no earlier test
 * used, so the queries made per system key count only that test's scenarios. The counter test
 * swaps in a real system with two relays and unpacks with only one of them present. Failure paths
 * are checked too: a step whose clause is missing is reported through the packer's listener, and a
 * scenario whose clause names an unknown controller is kept out of the not-failed list.
 */
package com.mivolin.core_1msmartphone.model.config.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.ConfigMapper;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseParamType;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseType;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantStateManager;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounter;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterManager;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelay;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelayManager;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Scenarios built as the scenario screen builds them (ControlScenarios.createScenarioStep), packed by
 * ConfigPacker into the bytes a controller or a backup gets, and unpacked back by ConfigUnpacker.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigPackerTest {

    /**
     * Key under which each test files its scenarios; setUp gives it a fresh value, and the counter
     * test replaces it with the key of a real system so that controllers can be attached.
     */
    private String systemKey;

    @Before
    public void setUp() {
        // A fixed ANDROID_ID is stored before any manager runs, since Robolectric's settings start
        // without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        // The nanoTime suffix makes the key differ from test to test.
        systemKey = "sys" + System.nanoTime();
    }

    @Test
    public void timerClauseAndDelayStepsSurvivePackAndUnpack() throws Exception {
        Scenario scenario = ScenarioManager.getInstance().createNewScenarioAndSaveItInDb(systemKey);
        ControlScenarios.getInstance().createScenarioStep(12, scenario.getKey()); // clause by timer
        ControlScenarios.getInstance().createScenarioStep(2, scenario.getKey());  // delay
        // Sorted by step number, so index 0 is the timer clause created first and index 1 is the
        // delay.
        List<ScenarioStep> steps = new ArrayList<>(ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(scenario.getKey()));
        assertEquals(2, steps.size());
        Clause clause = ClauseManager.getInstance().getClauseByKey(steps.get(0).getDataKey());
        // The clause holds the timer's key in param1; the timer data is read here, before packing,
        // to compare with what comes back.
        long timerData = ScenarioTimerManager.getInstance().getTimerByKey(clause.getKeyOfParam1()).getData();
        ControlScenarios.getInstance().onDelayValueChanged(steps.get(1).getDataKey(), 25);
        // The stored value is read back rather than asserting 25, so the comparison holds whatever
        // the manager keeps for the 25 passed in.
        int delayValue = ScenarioDelayManager.getInstance().getDelayByKey(steps.get(1).getDataKey()).getValue();

        ConfigUnpackedData data = packAndUnpack(scenario.getKey());

        assertEquals(1, data.scenarios.size());
        assertEquals(1, data.timers.size());
        assertEquals(timerData, data.timers.get(0).getData());
        Clause unpackedClause = data.clauses.iterator().next();
        assertEquals(ClauseType.Equal, unpackedClause.getType());
        assertEquals(ClauseParamType.Timer, unpackedClause.getTypeOfParam1());
        // The clause is matched against the key the unpacked timer carries, not the original one,
        // so the link is checked inside the unpacked data.
        assertEquals(data.timers.get(0).getKey(), unpackedClause.getKeyOfParam1());
        ScenarioDelay unpackedDelay = data.delays.iterator().next();
        assertEquals(delayValue, unpackedDelay.getValue());
        List<ScenarioStep> unpackedSteps = new ArrayList<>(data.steps);
        assertEquals(2, unpackedSteps.size());
        // Data type 1 marks the clause step, whose data key must be the unpacked clause's key;
        // data type 2 is the delay step.
        assertEquals(1, unpackedSteps.get(0).getDataType());
        assertEquals(unpackedClause.getKey(), unpackedSteps.get(0).getDataKey());
        assertEquals(2, unpackedSteps.get(1).getDataType());
        // The second step carries number 1, so unpacked step numbers start at zero.
        assertEquals(1, unpackedSteps.get(1).getNumber());
    }

    @Test
    public void stepWhoseClauseIsMissingIsRefusedAndReported() throws Exception {
        Scenario scenario = ScenarioManager.getInstance().createNewScenarioAndSaveItInDb(systemKey);
        // The first step is a valid delay; the second, made directly through the manager with data
        // type 1, points at a clause key that exists nowhere.
        ControlScenarios.getInstance().createScenarioStep(2, scenario.getKey());
        ScenarioStepManager.getInstance().createNewScenarioStep(1, scenario.getKey(), "noSuchClause");
        final List<String> failed = new ArrayList<>();
        // Each report is recorded as "title#step", with a "clause " prefix for the clause
        // callback, so the assertion below also tells which callback fired.
        ConfigPacker packer = new ConfigPacker(new ConfigPacker.IConfigPackerListener() {
            @Override
            public void notifyPackStepFailed(String scenarioTitle, String stepNumber) {
                failed.add(scenarioTitle + "#" + stepNumber);
            }

            @Override
            public void notifyPackStepClauseFailed(String scenarioTitle, String stepNumber) {
                failed.add("clause " + scenarioTitle + "#" + stepNumber);
            }
        });
        byte[] config = packer.packFullConfigForSystemWithoutFailedScenarios(systemKey,
                new ArrayList<>(Collections.singletonList(scenario.getKey())), true, new ArrayList<String>());

        // Exactly one report, through notifyPackStepFailed for step "2", and none through
        // notifyPackStepClauseFailed.
        assertEquals(Collections.singletonList(scenario.getTitle() + "#2"), failed);
        ConfigUnpackedData data = unpack(config);
        // The scenario itself is still packed, but with no step at all: the valid delay step goes
        // along with the broken one. Steps may come back as null or as an empty collection, and
        // both are accepted.
        assertEquals(1, data.scenarios.size());
        assertTrue(data.steps == null || data.steps.isEmpty());
    }

    @Test
    public void emptyConfigForControllerReadsBackAsNoScenarios() throws Exception {
        // An identifier for a config that addresses all controllers.
        ControllerIdentifier identifier = ControllerIdentifierUtils.createIdentifierForConfigAllControllers();
        // The result maps identifiers to lists of byte blocks; the entry for the identifier asked
        // for must be present.
        ArrayList<byte[]> blocks = new ConfigPacker(null).createEmptyConfigForController(systemKey, identifier).get(identifier);
        assertNotNull(blocks);

        // As ControlScenarios.unpackConfig reads a config got from a controller.
        byte[] config = CollectionHelper.getByteArrayByBlocks(blocks);
        // The null is cast to Controller to pick the constructor that takes a controller instead
        // of the three lists the other unpacks pass; the controller set is empty.
        ConfigUnpackedData data = new ConfigUnpacker(config, systemKey, new LinkedHashSet<>(), ActionManager.getInstance().getAllConstantActions(),
                ScenarioConstantStateManager.getInstance().getAllConstantStates(), (Controller) null).unpack(true, systemKey, false);

        // Emptiness is judged through ConfigMapper, as the screens would see it, not on the raw
        // unpacked lists.
        assertEquals(0, ConfigMapper.getScenariosDataForUi(data).size());
    }

    @Test
    public void internetClauseWithConstantActionSurvivesPackAndUnpack() throws Exception {
        Scenario scenario = ScenarioManager.getInstance().createNewScenarioAndSaveItInDb(systemKey);
        ControlScenarios.getInstance().createScenarioStep(14, scenario.getKey()); // clause by internet action or state
        // A delay follows, so the scenario has two steps to pack.
        ControlScenarios.getInstance().createScenarioStep(2, scenario.getKey());
        ScenarioStep clauseStep = ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(scenario.getKey()).iterator().next();
        // The original clause is kept so that its param keys can be compared after the round trip.
        Clause clause = ClauseManager.getInstance().getClauseByKey(clauseStep.getDataKey());

        ConfigUnpackedData data = packAndUnpack(scenario.getKey());

        Clause unpacked = data.clauses.iterator().next();
        assertEquals(ClauseType.Equal, unpacked.getType());
        assertEquals(ClauseParamType.EntityAction, unpacked.getTypeOfParam1());
        // Unlike the timer key, the EntityAction and ConstantAction keys are compared with the
        // originals and must come back unchanged.
        assertEquals(clause.getKeyOfParam1(), unpacked.getKeyOfParam1());
        assertEquals(ClauseParamType.ConstantAction, unpacked.getTypeOfParam2());
        assertEquals(clause.getKeyOfParam2(), unpacked.getKeyOfParam2());
        assertEquals(2, data.steps.size());
    }

    @Test
    public void notEqualStopOnImpulseOutChannelUnpacksAsEqualOn() {
        // Equal OutOn packs as NotEqual OutOff (value 0), which an impulse out channel reads back
        // as OutStop; ConfigUnpacker then converts the clause as here.
        Clause clause = new Clause();
        clause.setType(ClauseType.NotEqual);
        clause.setTypeOfParam2(ClauseParamType.ConstantAction);
        // Only the type and param2 are set; param1 is left unset.
        clause.setKeyOfParam2(ActionManager.getInstance().getConstantActionKey(3, ChannelCommandType.OutStop.toString()));

        // Converts in place: both the clause type and its param2 key change on the object passed
        // in.
        ClauseHelper.convertClauseOfDiscreteChannelForUnpack(clause);

        assertEquals(ClauseType.Equal, clause.getType());
        assertEquals(ActionManager.getInstance().getConstantActionKey(3, ChannelCommandType.OutOn.toString()), clause.getKeyOfParam2());
    }

    @Test
    public void scenarioWithClauseOnUnknownControllerIsLeftOutOfUpload() {
        Scenario good = ScenarioManager.getInstance().createNewScenarioAndSaveItInDb(systemKey);
        // The good scenario gets a timer clause, which names no controller.
        ControlScenarios.getInstance().createScenarioStep(12, good.getKey());
        Scenario bad = ScenarioManager.getInstance().createNewScenarioAndSaveItInDb(systemKey);
        // The bad one gets an internet clause whose param1 is a channel key of the default form.
        ControlScenarios.getInstance().createScenarioStep(14, bad.getKey());
        ScenarioStep step = ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(bad.getKey()).iterator().next();
        Clause c = ClauseManager.getInstance().getClauseByKey(step.getDataKey());
        // The same channel key form, but of a controller this system does not have.
        String unknownKey = c.getKeyOfParam1().replace("BROADCAST0SYSTEM0KEY", systemKey).replace("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", "0123456789ABCDEF0123456789ABCDEF").replace("_c_254_", "_c_1_");
        // Every other clause field is passed back as it was, so only param1 changes.
        ClauseManager.getInstance().updateClauseData(c.getKey(), c.getType(), c.getTypeOfParam1(), unknownKey, c.getTypeOfParam2(), c.getKeyOfParam2(),
                c.getKeyOfStepForElse(), c.getKeyOfStepForEndIf(), c.getEntityMode(), c.getValue(), c.getAddParam());

        // Both queries work per system key, and the fresh systemKey keeps other tests' scenarios
        // out of these one-element lists.
        assertEquals(Collections.singletonList(good.getKey()),
                ScenarioManager.getInstance().getSortedKeysOfNotFailedScenariosBySystemsKeys(Collections.singletonList(systemKey)).get(systemKey));
        assertEquals(Collections.singletonList(bad.getTitle()),
                ScenarioManager.getInstance().getNamesOfFailedScenariosOfSystems(Collections.singletonList(systemKey)));
    }

    @Test
    public void counterClauseKeepsItsCounterWhenAnEarlierCounterIsOnAControllerThePhoneLacks() throws Exception {
        // Controllers must be attached to a system created through the manager, so the nanoTime
        // key is replaced here.
        systemKey = ControllersSystemsManager.getInstance().createNewSystemAndReturnKey("Flat");
        // Two relays that differ only in MAC; the first will be absent on the unpacking side.
        Controller missing = addRelay("5c:cf:7f:00:05:01");
        Controller present = addRelay("5c:cf:7f:00:05:02");
        // A scenario with a counter clause for each controller, its counter set on channel 0.
        ArrayList<String> scenariosKeys = new ArrayList<>();
        for (Controller controller : Arrays.asList(missing, present)) {
            Scenario scenario = ScenarioManager.getInstance().createNewScenarioAndSaveItInDb(systemKey);
            ControlScenarios.getInstance().createScenarioStep(16, scenario.getKey()); // clause by counter
            ScenarioStep step = ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(scenario.getKey()).iterator().next();
            // A counter clause keeps its counter's key in param1.
            ScenarioCounter counter = ScenarioCounterManager.getInstance().getCounterByKey(ClauseManager.getInstance().getClauseByKey(step.getDataKey()).getKeyOfParam1());
            // Binding the counter to channel 0 of the controller ties the scenario to that
            // controller.
            counter.setEntityKey(UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 0));
            // Saved so that the packer reads the changed entity key.
            ScenarioCounterManager.getInstance().saveCountersInDb(Collections.singleton(counter));
            scenariosKeys.add(scenario.getKey());
        }
        byte[] config = new ConfigPacker(null).packFullConfigForSystemWithoutFailedScenarios(systemKey, scenariosKeys, true, new ArrayList<String>());

        // As unpack, on a phone that has only the second controller.
        ConfigUnpackedData data = new ConfigUnpacker(config, systemKey, new LinkedHashSet<>(Collections.singleton(present)), ActionManager.getInstance().getAllConstantActions(),
                ScenarioConstantStateManager.getInstance().getAllConstantStates(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()).unpack(false, systemKey, false);

        // Only the counter on the present relay survives, with its channel key intact.
        assertEquals(1, data.counters.size());
        assertEquals(UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(present, 0), data.counters.get(0).getEntityKey());
        // The first scenario's clause is refused; the second's keeps its own counter.
        assertEquals(1, data.steps.size());
        ScenarioStep step = data.steps.iterator().next();
        // Both scenarios are unpacked in packing order, and the one step left belongs to the
        // second.
        assertEquals("the clause left is the second scenario's", data.scenarios.get(1).getKey(), step.getScenarioKey());
        // The clause left must point at the counter that survived, not at the first one, which was
        // dropped.
        assertEquals(data.counters.get(0).getKey(), data.clauses.iterator().next().getKeyOfParam1());
    }

    private Controller addRelay(String mac) {
        // As QrExportImportTest adds a controller to a system; as ControllersDbTest, waits for the
        // row, so the next controller gets another id.
        NetworkDevice device = new NetworkDevice();
        device.setMAC(mac);
        device.setType(ControllerType.Relay122);
        ControllerIdentifier identifier = ControllersSystemsManager.getInstance().createControllerIdentifierForControllerOfSystem(systemKey);
        Controller controller = new Controller(device, identifier, "-", "-", null, PartnerIdUtils.createDefault(), "00:00:00:00:00:00");
        ControllersManager.getInstance().addOrUpdateController(controller);
        ControllersSystemsManager.getInstance().addControllerMacToSystemBySystemKey(systemKey, mac);
        // The wait is bounded and the method returns either way; if the row never appears, the
        // failure shows up later in the test's assertions.
        long end = System.currentTimeMillis() + 5000;
        while (!ControllersDbManager.getInstance().getControllersIds().contains(identifier.idInDb) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        return controller;
    }

    private ConfigUnpackedData packAndUnpack(String scenarioKey) throws Exception {
        // Packs only the given scenario of systemKey, with the same arguments as every other pack
        // in this class.
        byte[] config = new ConfigPacker(null).packFullConfigForSystemWithoutFailedScenarios(systemKey,
                new ArrayList<>(Collections.singletonList(scenarioKey)), true, new ArrayList<String>());
        return unpack(config);
    }

    // As BackupParser reads the config of a system back.
    private ConfigUnpackedData unpack(byte[] config) throws ConfigUnpackException {
        // An empty controller set, every constant action and state, and three empty lists;
        // unpack's first flag is false here and true only in the test that reads a controller's
        // config.
        return new ConfigUnpacker(config, systemKey, new LinkedHashSet<>(), ActionManager.getInstance().getAllConstantActions(),
                ScenarioConstantStateManager.getInstance().getAllConstantStates(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()).unpack(false, systemKey, false);
    }
}

/*
 * Keeps the timer list most recently received from a controller and passes it on to ControlTimers.
 * Each device reply goes through onReceiveTimersData, whether it is a full read or the answer to
 * an add, set or delete. There the bytes are parsed, timers rejected by
 * ControllerTimerUtils.getNotAbsentTimers are dropped, and the cached set is replaced as a whole.
 * Lookups by controller and timer number read that cache under the same lock used for the
 * replacement, so they see either the old list or the new one.
 */
package com.mivolin.core_1msmartphone.model.controllers.timer;

import com.mivolin.core_1msmartphone.control.controller_timers.ControlTimers;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashSet;

public class ControllerTimerManager {

    private static final String TAG_LOG = "cControllerTimerManager ";

    private static final String TAG = "1m_cControllerTimerManager";

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still share one
     * manager.
     */
    private static ControllerTimerManager mInstance = null;

    public static synchronized ControllerTimerManager getInstance() {
        if (mInstance == null) {
            mInstance = new ControllerTimerManager();
        }

        return mInstance;
    }

    /**
     * Shared cache of timers; also the lock object for every read and write of it.
     */
    private final LinkedHashSet<ControllerTimer> TIMERS = new LinkedHashSet<>();

    private ControllerTimerManager() {
    }

    /**
     * Принять таймеры прибора из сети
     */
    public void onReceiveTimersData(ControllerIdentifier controllerIdentifier, byte[] data) {
        Collection<ControllerTimer> timers = ControllerTimerParser.parseTimers(
            controllerIdentifier, data);

        // Counted before filtering, so this is the number of slots the device reported, absent
        // ones included; ControlTimers receives it as the maximum timer count.
        int maxCountTimers = timers.size();

        Collection<ControllerTimer> notAbsentTimers =
            ControllerTimerUtils.getNotAbsentTimers(timers);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveTimersData() maxCountTimers = "
            + maxCountTimers
            + ", notAbsentTimers.size = "
            + notAbsentTimers.size());

        for (ControllerTimer curTimer: notAbsentTimers) {
            MivoLinLogWriter.getInstance().printDebugLogToConsole(
                TAG, "testTimer onReceiveTimersData() curTimer = " + curTimer);

            Collection<ControllerTimerEntity> entities =
                ControllerTimerEntityUtils.getNotEmptyEntities(curTimer.getEntities());

            for (ControllerTimerEntity curEntity: entities) {
                MivoLinLogWriter.getInstance().printDebugLogToConsole(
                    TAG, "testTimer onReceiveTimersData() curEntity = " + curEntity);
            }
        }

        onReceiveTimers(controllerIdentifier, notAbsentTimers, maxCountTimers);
    }

    private void onReceiveTimers(ControllerIdentifier controllerIdentifier,
                                 Collection<ControllerTimer> TIMERS, int maxCount) {
        // A separate copy is handed to ControlTimers so the listener never holds the locked cache
        // itself.
        LinkedHashSet<ControllerTimer> linkedHashSet = new LinkedHashSet<>();

        synchronized (this.TIMERS) {
            // The cache is cleared, not merged, so it keeps only the timers of the latest reply,
            // even when an earlier reply came from a different controller.
            this.TIMERS.clear();
            this.TIMERS.addAll(TIMERS);

            linkedHashSet.addAll(TIMERS);
        }

        // The listener is called after the lock is released, so its work does not hold up getTimer
        // lookups.
        ControlTimers.getInstance().onReceiveTimers(controllerIdentifier, linkedHashSet, maxCount);
    }

    /**
     * Добавление таймера
     */
    public void onAnswerAddTimer(ControllerIdentifier controllerIdentifier, byte[] data) {
        // Handled exactly like a full timer list, so the reply bytes must follow the same layout,
        // and the cache is replaced rather than patched.
        onReceiveTimersData(controllerIdentifier, data);
    }

    /**
     * Изменение таймера
     */
    public void onAnswerSetTimer(ControllerIdentifier controllerIdentifier, byte[] data) {
        // Same path as a full read: the whole cache is replaced by this reply's timers.
        onReceiveTimersData(controllerIdentifier, data);
    }

    /**
     * Удаление таймера
     */
    public void onAnswerDeleteTimer(ControllerIdentifier controllerIdentifier, byte[] data) {
        // Same path as a full read; a deleted timer disappears because the cache is rebuilt from
        // the reply.
        onReceiveTimersData(controllerIdentifier, data);
    }

    /**
     * Выбор таймеров для конкретного прибора, с соответствущими номерами
     */
    public Collection<ControllerTimer> getTimers(ControllerIdentifier controllerIdentifier,
                                                 Collection<Byte> TIMERS_NUMBERS) {

        // Numbers that are null or have no matching timer are skipped, so the result may be
        // smaller than the input; the set keeps input order and drops repeats.
        LinkedHashSet<ControllerTimer> result = new LinkedHashSet<>();
        for (Byte curTimerNumber: TIMERS_NUMBERS) {
            if (curTimerNumber == null) {
                continue;
            }

            ControllerTimer curTimer = getTimer(controllerIdentifier, curTimerNumber);
            if (curTimer == null) {
                continue;
            }

            result.add(curTimer);
        }

        return result;
    }

    /**
     * Возвратить объект таймера, по параметрам
     */
    public ControllerTimer getTimer(ControllerIdentifier controllerIdentifier, int TIMER_NUMBER) {
        // Locked so that a lookup never sees the cache half-cleared during a replacement.
        synchronized (TIMERS) {
            return ControllerTimerUtils.getTimer(
                TIMERS, controllerIdentifier, TIMER_NUMBER);
        }
    }
}

/*
 * Coordinates timer requests for controllers between views and ControllersManager: getting,
 * creating, updating and deleting timers. A request method registers the calling view in the UI
 * map under the controller identifier. It then tells the registered views that work has started,
 * on the caller's thread, and hands the ControllersManager call to a DaemonThread. The result and
 * failure handlers notify every view registered for that identifier and then empty its set. Views
 * must therefore be registered before a handler runs, or nobody is told. All access to UI goes
 * through its own monitor, and every notification loop iterates a copy taken by getAllUi.
 */
package com.mivolin.core_1msmartphone.control.controller_timers;

import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogControllerTimersCallback;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimer;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimerUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ControlTimers
        implements IDialogControllerTimersCallback {
    private static final String TAG      = "1m_cControlTimers";
    /**
     * Prefix put in front of every log message written by this class, so its entries can be found
     * in the shared log.
     */
    private static final String TAG_LOG  = "cControlTimers ";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ControlTimers mInstance = null;

    /**
     * For each controller, the views waiting for the current request cycle to finish. The
     * LinkedHashSet collapses repeated registrations of the same view and notifies views in the
     * order they registered. Sets are emptied but their keys stay in the map, so a controller seen
     * once keeps an empty set.
     */
    private final Map<ControllerIdentifier, LinkedHashSet<IControllerTimersView>>
            UI = new HashMap<>();

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private ControlTimers(){}

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized ControlTimers getInstance(){
        if(mInstance == null){
            mInstance = new ControlTimers();
        }
        return mInstance;
    }

    /**
     * Ignores a null identifier or view. The set for the controller is created on its first
     * registration, and adding a view that is already present changes nothing.
     */
    private void addUi(ControllerIdentifier controllerIdentifier, IControllerTimersView ui){
        if(controllerIdentifier == null || ui == null){
            return;
        }
        synchronized (UI){
            LinkedHashSet<IControllerTimersView>
                    ar = UI.get(controllerIdentifier);
            if(ar == null){
                ar = new LinkedHashSet<>();
                UI.put(controllerIdentifier, ar);
            }
            ar.add(ui);
        }
    }

    /**
     * Removes only this view. Other views registered for the same controller keep receiving later
     * callbacks.
     */
    private void removeUi(ControllerIdentifier controllerIdentifier, IControllerTimersView ui){
        if(controllerIdentifier == null || ui == null){
            return;
        }
        synchronized (UI){
            LinkedHashSet<IControllerTimersView>
                    ar = UI.get(controllerIdentifier);
            if(ar != null){
                ar.remove(ui);
            }
        }
    }

    /**
     * Ends the cycle for every view of the controller at once. The result and failure handlers
     * call it after they have notified the views.
     */
    private void removeAllUi(ControllerIdentifier controllerIdentifier){
        if(controllerIdentifier == null){
            return;
        }
        synchronized (UI){
            LinkedHashSet<IControllerTimersView>
                    ar = UI.get(controllerIdentifier);
            if(ar != null){
                ar.clear();
            }
        }
    }

    /**
     * Always returns a non-null set, empty when nothing is registered, so callers loop without a
     * null check. A view may register or deregister from inside its callback without disturbing
     * the loop over this copy.
     */
    private LinkedHashSet<IControllerTimersView> getAllUi(ControllerIdentifier controllerIdentifier){
        // возвращается копия, чтобы перебор шёл вне синхронизации
        LinkedHashSet<IControllerTimersView> ret
                = new LinkedHashSet<>();
        synchronized (UI){
            LinkedHashSet<IControllerTimersView>
                    ar = UI.get(controllerIdentifier);
            if(ar != null){
                ret.addAll(ar);
            }
        }
        return ret;
    }

    /**
     * If the controller is active, starts an asynchronous fetch and leaves the view registered
     * until a result or failure handler clears it. Otherwise it tells every view registered for
     * this controller that it is not active, not only the caller, and then deregisters the caller.
     * If the controller is not found, no view is told, but the caller is still deregistered.
     */
    public void onCommandGetTimersFromControllerMenu
            (IControllerTimersView ui, ControllerIdentifier controllerIdentifier){
        addUi(controllerIdentifier, ui);
        //  здесь addUi() потому что начали цикл запросов
        //      при завершение (успешное или неудачное) цикла будем вызывать removeUi()

        boolean controllerActive = ControllersManager.getInstance()
                .isControllerActive(controllerIdentifier);
        MivoLinLogWriter.getInstance().addLog
                (TAG_LOG+"onCommandGetTimersFromControllerMenu() "
                        +"controllerIdentifier = " + controllerIdentifier
                        +", controllerActive = " + controllerActive);
        // Returns without removeUi on purpose: the view must still be registered when
        // onReceiveTimers or a failure handler runs.
        if(controllerActive){
            startGetTimers(controllerIdentifier);
            return;
        }
        // если не Active

        final Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(controllerIdentifier);
        // The finally block drops this caller's registration even if the lookup or a notification
        // fails. Views registered earlier stay registered.
        try {
            if(controller != null){
                try {
                    LinkedHashSet<IControllerTimersView>
                            arUi = getAllUi(controllerIdentifier);
                    for(IControllerTimersView oneUi : arUi){
                        if(oneUi != null){
                            oneUi.notifyUserControllerNotActive
                                    (controllerIdentifier, controller.getAlias());
                        }
                    }
                }catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog
                            (TAG_LOG+"onCommandGetTimersFromControllerMenu() "
                                    +"Exception = " + e);
                }
            }
        } finally {
            removeUi(controllerIdentifier, ui);
        }
    }

    /**
     * Views are told first, on the caller's thread, so they can show progress before the network
     * work begins. The fetch's outcome is reported through the handlers in this class that end the
     * cycle.
     */
    private void startGetTimers(final ControllerIdentifier controllerIdentifier){
        // start собственное действие
        try {
            LinkedHashSet<IControllerTimersView>
                    arUi = getAllUi(controllerIdentifier);
            for(IControllerTimersView oneUi : arUi){
                if(oneUi != null){
                    oneUi.onStartGetTimers(controllerIdentifier);
                }
            }
        }catch (NullPointerException e){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"startGetTimers() "
                            +"Exception = " + e);
        }
        // end собственное действие

        DaemonThread threadGetTimers = new DaemonThread
                (new Runnable() {
                    @Override
                    public void run() {
                        ControllersManager.getInstance()
                                .getTimers(controllerIdentifier);
                    }
                });
        threadGetTimers.start();
    }

    /**
     * Each view first gets onStopGetTimers and then the failure notice with the alias. The alias
     * is read before removeAllUi, and then every registration for the controller is cleared.
     */
    public void onTimersGotFailed(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog
                (TAG_LOG+"onTimersGotFailed() "
                        +"controllerIdentifier = " + controllerIdentifier);

        //    здесь removeUi(controllerIdentifier) вызываем в конце
        //      так как нужно получить alias контроллера ниже
        //          по коду в методе
        final String alias = ControllersManager.getInstance()
                .getControllerAlias(controllerIdentifier);
        try {
            LinkedHashSet<IControllerTimersView>
                    arUi = getAllUi(controllerIdentifier);
            for(IControllerTimersView oneUi : arUi){
                if(oneUi != null){
                    oneUi.onStopGetTimers(controllerIdentifier);
                    oneUi.notifyUserTimersGotFailed
                            (controllerIdentifier, alias);
                }
            }
        }catch (NullPointerException e){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"onTimersGotFailed() "
                            +"Exception = " + e);
        }
        removeAllUi(controllerIdentifier);
    }

    /**
     * Each view gets its own new ArrayList copy of arTimers, so one view changing its list does
     * not affect the others. If arTimers is null and at least one view is registered, the copy
     * throws a NullPointerException. It is logged, and the registrations are still cleared.
     */
    public void onReceiveTimers(ControllerIdentifier controllerIdentifier, Collection<ControllerTimer> arTimers, int timersActualCurrent) {
        //    здесь removeUi(controllerIdentifier) вызываем в конце
        //      даже если exception была
        try {
            LinkedHashSet<IControllerTimersView>
                    arUi = getAllUi(controllerIdentifier);
            for(IControllerTimersView oneUi : arUi){
                if(oneUi != null){
                    oneUi.onReceiveTimers
                            (controllerIdentifier, new ArrayList<>(arTimers), timersActualCurrent);
                }
            }
        }catch (NullPointerException e){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"onReceiveTimers() "
                            +"Exception = " + e);
        }
        // Clearing happens after the loop, whether it finished or was cut short by the caught
        // exception, so the cycle always ends here.
        removeAllUi(controllerIdentifier);
    }

    /////////////////////////////////////////////////
    //      start IDialogControllerTimersCallback
    @Override
    public void getTimers(IControllerTimersView ui, ControllerIdentifier controllerIdentifier) {
        onCommandGetTimersFromControllerMenu
                (ui, controllerIdentifier);
    }

    /**
     * Registers the view, then decides whether a timer can be created at all. If the controller is
     * not found, it returns with the view still registered. Nothing is sent to the controller
     * here: a default timer is only shown for editing.
     */
    @Override
    public void onClickCreateControllerTimer
            (IControllerTimersView ui, ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog
                (TAG_LOG+"onClickCreateControllerTimer() "
                        +"controllerIdentifier = " + controllerIdentifier);
        //  здесь addUi() потому что начали цикл запросов
        //      при завершение (успешное или неудачное) цикла будем вызывать removeUi()
        addUi(controllerIdentifier, ui);

        final Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(controllerIdentifier);
        if(controller == null){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"onClickCreateControllerTimer() "
                            +"RETURN, controller == NULL"
                            +", controllerIdentifier = " + controllerIdentifier);
            return;
        }

            /////////////////////////////////////////
            //      будем проверять есть ли у контроллера
            //          команды или выходные каналы,
            //          которыми может управлять таймер

            LinkedHashSet<String> commandsKeysOfControllerByControllerTypeAndMode =
                    ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller);
            LinkedHashSet<Integer> outChannelsNumbersByControllerType =
                    ControllersHelper.getOutChannelsNumbersByControllerMode(controller);

            // A timer needs something to drive, either a command or an output channel. For
            // example, 0 commands and 2 channels gives 2 > 0, so the settings screen is shown; 0 +
            // 0 leads to the "out channels absent" notice.
            boolean isOutChannels = (commandsKeysOfControllerByControllerTypeAndMode.size()
                    + outChannelsNumbersByControllerType.size()) > 0;
            if(!isOutChannels){
                notifyUserFailCreateTimer_OutChannelsAbsent(controllerIdentifier);
            }else {
                // отображение экрана вновь созданного таймера

                final ControllerTimer timer = ControllerTimerUtils.createNewDefaultTimer(controllerIdentifier);
                try {
                    LinkedHashSet<IControllerTimersView>
                            arUi = getAllUi(controllerIdentifier);
                    for(IControllerTimersView oneUi : arUi){
                        if(oneUi != null){
                            oneUi.showTimerSettings(timer);
                        }
                    }
                }catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog
                            (TAG_LOG+"onClickCreateControllerTimer() "
                                    +"Exception = " + e);
                }
            }
    }

    /**
     * Tells every registered view that no timer can be created because the controller has no
     * commands or output channels. Any exception thrown by a view is caught and logged.
     */
    private void notifyUserFailCreateTimer_OutChannelsAbsent(ControllerIdentifier controllerIdentifier){
        MivoLinLogWriter.getInstance().addLog
                (TAG_LOG+"notifyUserFailCreateTimer_OutChannelsAbsent() ");
        try {
            LinkedHashSet<IControllerTimersView>
                    arUi = getAllUi(controllerIdentifier);
            for(IControllerTimersView oneUi : arUi){
                if(oneUi != null){
                    oneUi.notifyUserFailCreateTimer_OutChannelsAbsent(controllerIdentifier);
                }
            }
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"notifyUserFailCreateTimer_OutChannelsAbsent() "
                            +"Exception = " + e);
        }
    }

    /**
     * Same fan-out pattern as the notifier above, for the "device type not supported" notice. Any
     * exception is caught and logged.
     */
    private void notifyUserFailCreateTimer_DeviceTypeNotSupported(ControllerIdentifier controllerIdentifier){
        MivoLinLogWriter.getInstance().addLog
                (TAG_LOG+"notifyUserFailCreateTimer_DeviceTypeNotSupported() ");
        try {
            LinkedHashSet<IControllerTimersView>
                    arUi = getAllUi(controllerIdentifier);
            for(IControllerTimersView oneUi : arUi){
                if(oneUi != null){
                    oneUi.notifyUserFailCreateTimer_DeviceTypeNotSupported(controllerIdentifier);
                }
            }
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"notifyUserFailCreateTimer_DeviceTypeNotSupported() "
                            +"Exception = " + e);
        }
    }

    /**
     * Unlike onTimersGotFailed, this handler sends no onStopGetTimers; it only sends the failure
     * notice. The alias comes from the controller when it is found and is left empty otherwise,
     * and then the registrations are cleared.
     */
    public void onFailGetTimers(ControllerIdentifier controllerIdentifier){
        //    здесь removeUi(controllerIdentifier) вызываем в конце
        //      так как нужно получить alias контроллера ниже
        //          по коду в методе
        Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(controllerIdentifier);
        String alias = "";
        if(controller != null){
            alias = controller.getAlias();
        }
        String str = alias;
        try {
            LinkedHashSet<IControllerTimersView>
                    arUi = getAllUi(controllerIdentifier);
            for(IControllerTimersView oneUi : arUi){
                if(oneUi != null){
                    oneUi.notifyUserTimersGotFailed
                            (controllerIdentifier, str);
                }
            }
        }catch (NullPointerException e){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"onFailGetTimers() "
                            +"Exception = " + e);
        }
        removeAllUi(controllerIdentifier);
    }

    /**
     * Tells the registered views that adding a timer failed, then ends their cycle.
     */
    public void onFailAddTimer(ControllerIdentifier controllerIdentifier){
        //    здесь removeUi(controllerIdentifier) вызываем в конце
        try {
            LinkedHashSet<IControllerTimersView>
                    arUi = getAllUi(controllerIdentifier);
            for(IControllerTimersView oneUi : arUi){
                if(oneUi != null){
                    oneUi.notifyUserAddTimerFailed(controllerIdentifier);
                }
            }
        }catch (NullPointerException e){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"onFailAddTimer() "
                            +"Exception = " + e);
        }
        removeAllUi(controllerIdentifier);
    }

    /**
     * Passes timerNumber through unchanged; updateDataOfControllerTimer uses -1 when it had no
     * timer to send. The registrations are cleared afterwards.
     */
    public void onFailUpdateTimer(ControllerIdentifier controllerIdentifier, int timerNumber){
        //    здесь removeUi(controllerIdentifier) вызываем в конце
        try {
            LinkedHashSet<IControllerTimersView>
                    arUi = getAllUi(controllerIdentifier);
            for(IControllerTimersView oneUi : arUi){
                if(oneUi != null){
                    oneUi.notifyUserTimerChangeFailed(controllerIdentifier, timerNumber);
                }
            }
        }catch (NullPointerException e){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"onFailUpdateTimer() "
                            +"Exception = " + e);
        }
        removeAllUi(controllerIdentifier);
    }

    /**
     * Tells the registered views that deleting timers failed, then ends their cycle.
     */
    public void onFailDeleteTimers(ControllerIdentifier controllerIdentifier){
        //    здесь removeUi(controllerIdentifier) вызываем в конце
        try {
            LinkedHashSet<IControllerTimersView>
                    arUi = getAllUi(controllerIdentifier);
            for(IControllerTimersView oneUi : arUi){
                if(oneUi != null){
                    oneUi.notifyUserDeleteTimerFailed(controllerIdentifier);
                }
            }
        }catch (NullPointerException e){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"onFailDeleteTimers() "
                            +"Exception = " + e);
        }
        removeAllUi(controllerIdentifier);
    }

    /**
     * Registers the view and signals the start on the caller's thread. A null timer fails at once:
     * views get timer number -1, and this caller is deregistered. Otherwise a worker waits for a
     * view to show the start, then adds or updates the timer.
     */
    @Override
    public void updateDataOfControllerTimer
            (IControllerTimersView ui,
            final ControllerIdentifier controllerIdentifier, final ControllerTimer timer) {
        MivoLinLogWriter.getInstance().addLog
                (TAG_LOG+"updateDataOfControllerTimer() "+"timer = " + timer);
        //  здесь addUi() потому что начали цикл запросов
        //      при завершение (успешное или неудачное) цикла будем вызывать removeUi()
        addUi(controllerIdentifier, ui);

        //      собственные действия по реализации старта длительной задачи здесь, а не в новом Thread
        //          чтобы успеть заблаговременно показать, что выполняется длительная задача
        try {
            LinkedHashSet<IControllerTimersView>
                    arUi = getAllUi(controllerIdentifier);
            for(IControllerTimersView oneUi : arUi){
                if(oneUi != null){
                    oneUi.onStartUpdateTimer(controllerIdentifier);
                }
            }
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"updateDataOfControllerTimer() "
                            +"Exception = " + e);
        }
        // end      собственные действия по реализации старта длительной задачи здесь, а не в новом Thread

        if(timer == null){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"updateDataOfControllerTimer() "
                            +"RETURN, timer == NULL");

            try {
                LinkedHashSet<IControllerTimersView>
                        arUi = getAllUi(controllerIdentifier);
                for(IControllerTimersView oneUi : arUi){
                    if(oneUi != null){
                        oneUi.notifyUserTimerChangeFailed
                                (controllerIdentifier, -1);
                    }
                }
            }catch (Exception e){
                MivoLinLogWriter.getInstance().addLog
                        (TAG_LOG+"updateDataOfControllerTimer() "
                                +"Exception = " + e);
            } finally {
                removeUi(controllerIdentifier, ui);
            }
            return;
        }

        DaemonThread threadSetOfTimer = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // Blocks the worker, not the caller, until a view reports it is showing the long
                // task or the wait runs out.
                waitingNotifyUserStartLongTask(controllerIdentifier);

                // A timer whose number is still undefined has never been stored on the controller,
                // so it is added; a timer with a number replaces the existing one.
                if(ControllerTimerUtils.isNumberUndefined(timer.getNumber())) {
                    ControllersManager.getInstance().addTimer(controllerIdentifier, timer);
                } else {
                    ControllersManager.getInstance().updateTimer(controllerIdentifier,timer);
                }
            }
        });
        threadSetOfTimer.start();
    }

    /**
     * Polls the registered views every 50 ms for at most 2000 ms. If a view answers true on its
     * third check, about 100 ms in, the loop ends there. On timeout it returns silently, and the
     * caller sends its request anyway. Catching InterruptedException clears the thread's interrupt
     * flag, and polling continues.
     */
    private void waitingNotifyUserStartLongTask(ControllerIdentifier controllerIdentifier){
        // waiting, когда UI отреагирует start long task

        // ожидание не более 2 секунд,
        //  пока ни один UI не отреагировал на старт длительной задачи
        final long delayDoneUpdate = 2000L;
        final long timeStart = System.currentTimeMillis();
        long timeCurrent = timeStart;

        try {
            // The loop stops once the current time reaches timeStart + 2000, so it makes about 40
            // checks at most.
            while (timeCurrent < delayDoneUpdate + timeStart) {
                boolean resultIsNotify = isNotifyUserStartLongTaskAnyUi
                        (controllerIdentifier);
                if(resultIsNotify){
                    break;
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeCurrent = System.currentTimeMillis();
            }
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"waitingNotifyUserStartLongTask() "
                            +"Exception = " + e);
        }
    }

    /**
     * Returns true when no views are registered, since there is nobody to wait for, or when any
     * non-null view answers true. It returns false only when views exist and none has confirmed.
     */
    private boolean isNotifyUserStartLongTaskAnyUi(ControllerIdentifier controllerIdentifier) {
        LinkedHashSet<IControllerTimersView>
                arUi = getAllUi(controllerIdentifier);
        if(arUi.size() == 0){
            return true;
        }
        for(IControllerTimersView oneUi : arUi){
            if(oneUi != null){
                boolean isNotify = oneUi.isNotifyUserStartLongTask(controllerIdentifier);
                if(isNotify){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registers the view, signals the start of deletion on the caller's thread, then deletes from
     * a worker after the acknowledgement wait. A null arTimersNumbers throws a
     * NullPointerException to the caller. An empty collection returns early with the view still
     * registered.
     */
    @Override
    public void onClickDeleteControllerTimers
            (IControllerTimersView ui,
            final ControllerIdentifier controllerIdentifier, Collection<Byte> arTimersNumbers) {
        //    здесь addUi() потому что начали цикл запросов,
        //      затем завершение будем отслеживать removeUi()

        addUi(controllerIdentifier, ui);

        // The copy removes duplicates while keeping their order: [3, 1, 3] becomes [3, 1]. It also
        // keeps the worker unaffected by later changes to the caller's collection.
        final LinkedHashSet<Byte> timersNumbersLocal = new LinkedHashSet<>(arTimersNumbers);
        if(timersNumbersLocal.size() == 0){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"onClickDeleteControllerTimers() "
                            +"RETURN, timersNumbersLocal.size() == 0");
            return;
        }

        //      собственные действия по реализации старта длительной задачи здесь, а не в новом Thread
        //          чтобы успеть заблаговременно показать, что выполняется длительная задача
        try {
            LinkedHashSet<IControllerTimersView>
                    arUi = getAllUi(controllerIdentifier);
            for(IControllerTimersView oneUi : arUi){
                if(oneUi != null){
                    oneUi.onStartDeleteTimers(controllerIdentifier);
                }
            }
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog
                    (TAG_LOG+"onClickDeleteControllerTimers() "
                            +"Exception = " + e);
        }
        // end      собственные действия по реализации старта длительной задачи здесь, а не в новом Thread


        DaemonThread threadDeleteTimers = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                waitingNotifyUserStartLongTask(controllerIdentifier);

                // запрос на удаление таймеров
                ControllersManager.getInstance()
                        .deleteTimers(controllerIdentifier, timersNumbersLocal);
            }
        });
        threadDeleteTimers.start();
    }
}

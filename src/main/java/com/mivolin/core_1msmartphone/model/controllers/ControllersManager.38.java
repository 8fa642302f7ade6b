package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs the background loops for the active system: Wi-Fi scanning, handshakes with the active and
 * inactive controllers, and channel pings. Each loop runs while its need* flag is true and exits
 * within one sleep step after the flag is cleared.
 */
public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener,
        IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener,
        ModelListener
{
    private static ControllersManager controllersManager;

    private Context context = AppCore.getContext();

    private ControllersSystem_v2 activeSystem;
    /**
     * CopyOnWriteArraySet, so the loops can iterate while other threads add or remove controllers.
     * Each loop sees a snapshot.
     */
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();  //Активные контроллеры активной системы
    private final CopyOnWriteArraySet<ControllerIdentifier> CONTROLLERS_RECEIVED_CHANNELS = new CopyOnWriteArraySet<>();  //Контроллеры, от которых получены значения каналов
    /**
     * This set is a plain HashSet. Every read and write must hold its own monitor, which is why
     * callers copy it inside synchronized blocks.
     */
    private final Set<ControllerIdentifier> SUSPENDED_PING_CONTROLLERS_IDS_IN_DB = new HashSet<>();       //Идентификаторы контроллеров, которые временно исключаем из посылки пингов
    /**
     * Each need* flag is a stop request polled by its loop. Each is*Working flag stops a second
     * copy of the same loop from starting while one is running.
     */
    private boolean needScanWiFiThreadWork;
    private boolean isScanWiFiThreadWorking;
    private boolean needHandshakeActiveControllerThreadWork;
    private boolean isHandshakeActiveControllerThreadWorking;
    private boolean isWaitingBroadcastHandshakeAnswers;
    private boolean startHandshakeInHomeNetworkFinished;
    private boolean needPingThreadWork;
    private boolean isPingThreadWorking;
    private boolean needHandshakeNotActiveControllerThreadWork;
    private boolean isHandshakeNotActiveControllerThreadWorking;
    private Controller activeController;
    private String activeSystemKey = "";
    private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();     //Identifier контроллера, к которому сейчас подключены
    private boolean needWaitWiFiScan = false;
    private boolean exportingImportingData;

    /**
     * Loops while needScanWiFiThreadWork is set. Each pass starts a scan when conditions allow and
     * asks the Connector to change connection if needed.
     */
    private class PeriodicalScanWiFiThread extends DaemonThread
    {
        @Override
        public void run()
        {
            // A second instance returns at once, so only one scan loop runs at a time.
            if (isScanWiFiThreadWorking)
                return;

            MivoLinLogWriter.getInstance().addLog("ControllersManager PeriodicalScanWiFiThread() start");

            isScanWiFiThreadWorking = true;

            final int TIME_STEP = 1000;  //Делаем шаг ожидания в секунду
            try
            {
                Thread.sleep(TIME_STEP);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            while (needScanWiFiThreadWork)
            {
                setCurConnectionStateInUi();

                // Inside the inner parentheses && binds tighter than ||. So the third case needs
                // both an empty home SSID and a missing controller network. The first three
                // conditions must all hold before any state case is checked.
                if (NetworkManager.canScanWifi(context)
                        && !exportingImportingData  //Не во время экспорта/импорта данных
                        && activeSystem != null
                        && (AppState.isGroupControllingState(AppCore.getState())     //В экране группового управления
                        || AppState.isControllingListState(AppCore.getState())       //В списке управления
                        || getHomeNetworkSsidOfActiveSystem().equals("") && isNetworkOfAnyControllerOfActiveSystemAbsent()   //Домашняя сеть активной системы не задана и сеть какого-либо контроллера системы отсутствует
                        || (AppState.isIndividualControllingState(AppCore.getState()) && activeController != null && !ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(getIdentifierOfActiveController()))))     //В экране индивидуального управления, но активный контроллер не подключен
                {
                    // The static instance is passed as the scan result listener.
                    NetworkManager.getAllAvailableWiFiSSID(context, controllersManager);  //Запускаем сканирование Wi-Fi сетей

                    // Without waiting for a fresh scan, the last results stored on the device are
                    // applied straight away.
                    if (!needWaitWiFiScan)
                    {
                        // Обновляем информацию о сетях по последним результатам сканирования на устройстве
                        ImWiFiManager.getInstance().updateNetsInfoByLastStoredScanResultsAtDevice();
                    }

                    Connector.getInstance().changeConnectionIfNecessary();
                }

                long hereTimeout;
                // With no nets known the loop rescans after 1 s, otherwise after 10 s.
                int availableWiFiNets = ImWiFiManager.getInstance().getAvailableNetsInfo().size();
                if (availableWiFiNets == 0)  //Если доступных Wi-Fi сетей нет, уменьшаем таймаут
                    hereTimeout = 1000;
                else
                    hereTimeout = 10000;  //В остальных ситуациях используем дефолтный таймаут

                try
                {
                    Thread.sleep(hereTimeout);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // Cleared only after the loop ends, so a restart requested before this line returns at
            // the check above.
            isScanWiFiThreadWorking = false;
            MivoLinLogWriter.getInstance().addLog("ControllersManager PeriodicalScanWiFiThread() finish");
        }
    }

    /**
     * Every 2.5 s, while in a network of the active system, sends a handshake to the active
     * controller if it has not got one yet.
     */
    private class ThreadHandshakeActiveController extends DaemonThread
    {
        @Override
        public void run()
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeActiveController() start");

            waitingStartPingThreadDelay_ActiveController();

            // Checked after the start delay, so a stop requested during the delay ends the thread
            // without setting the working flag.
            if (isHandshakeActiveControllerThreadWorking || !needHandshakeActiveControllerThreadWork)
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeActiveController() " + "return, " +
                        "isHandshakeActiveControllerThreadWorking = " + isHandshakeActiveControllerThreadWorking + ", " +
                        "needPingThreadWork = " + needHandshakeActiveControllerThreadWork);
                return;
            }

            isHandshakeActiveControllerThreadWorking = true;

            // Starting at 0 lets the first check run on the first pass.
            long timeoutAfterStartSendHandshake = 0;  //Время следующей проверки
            while (needHandshakeActiveControllerThreadWork)
            {
                if (activeSystem != null &&
                        (ControllersSystemsHelper.isConnectedToNetworkOfOneOfSystemController(activeSystem) || ControllersSystemsHelper.isConnectedToHomeNetworkOfSystem(activeSystem))  //Если мы находимся в сети любого контроллера системы либо в домашней сети системы
                        && timeoutAfterStartSendHandshake < System.currentTimeMillis())
                {
                    // The loop polls every 5 ms, but handshakes go out at most once per 2.5 s.
                    timeoutAfterStartSendHandshake = System.currentTimeMillis() + 2500;  //Делаем таймаут 2,5 секунд для возобновления проверки

                    // Skipped while broadcast answers are awaited or start handshakes in the home
                    // network are not finished. The 2.5 s timeout still restarts.
                    if (!isWaitingBroadcastHandshakeAnswers && startHandshakeInHomeNetworkFinished)     //Не ждём ответов на broadcast рукопожатие и стартовые хендшейки в домашней сети завершены
                        sendHandshakeToActiveControllerIfNecessary();  //Получаем идентификатор активного контроллера в текущей системе и шлём ему хендшейк, если он его ещё не получил
                }

                final int TIME_STEP = 5;  //Делаем шаг ожидания в 5 миллисекунд
                try
                {
                    Thread.sleep(TIME_STEP);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            isHandshakeActiveControllerThreadWorking = false;
            MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeActiveController() finish");
        }

        private void waitingStartPingThreadDelay_ActiveController()  //Ждём перед стартом, пока работа трэда нужна
        {
            final long STEP = 10;  //Делаем шаг ожидания в 10 миллисекунд
            // Waits up to 3000 ms in 10 ms steps and returns early once the thread is no longer
            // needed.
            final long TIME_TO_WAIT = 1500 + 1500;  //Ждём 3 секунды
            long endTime = System.currentTimeMillis();
            endTime += TIME_TO_WAIT;

            long curTime = System.currentTimeMillis();
            while (endTime > curTime)
            {
                if (!needHandshakeActiveControllerThreadWork)
                    return;

                try
                {
                    Thread.sleep(STEP);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                curTime = System.currentTimeMillis();
            }
        }

        private void sendHandshakeToActiveControllerIfNecessary()  //Получаем идентификатор активного контроллера в текущей системе и шлём ему хендшейк, если он его ещё не получил
        {
            try
            {
                if (activeSystem == null)
                    return;

                ControllerIdentifier controllerIdentifier = getIdentifierOfActiveController();
                if (!controllerIdentifier.isUndefined())
                {
                    if (!isControllerGotHandshake(getIdentifierOfActiveController()))
                    {
                        addHandshakeTasksAsPing(controllerIdentifier);
                    }
                }
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager sendHandshakeToActiveControllerIfNecessary() Exception = " + e);
            }
        }
        
        private void addHandshakeTasksAsPing(ControllerIdentifier identifier)
        {
            // Only when no controller is connected and the active system has a non-empty home
            // SSID. Otherwise nothing is sent.
            if (identifierOfConnectedController.isUndefined()
                    && activeSystem != null && !getHomeNetworkSsidOfActiveSystem().equals(""))  //Хендшейки шлём только без подключённого контроллера и при заданной домашней сети активной системы
            {
                Set<ControllerIdentifier> suspendedControllersIdentifiers = new HashSet<>();
                // Copy under the lock and check outside it, so the lock is not held while a
                // handshake task is added.
                synchronized (SUSPENDED_PING_CONTROLLERS_IDS_IN_DB)
                {
                    suspendedControllersIdentifiers.addAll(SUSPENDED_PING_CONTROLLERS_IDS_IN_DB);
                }

                if (!suspendedControllersIdentifiers.contains(identifier))  //Если контроллер с переданным идентификатором не заблокирован на какое-то время
                {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeActiveController addHandshakeTasksAsPing() call addHandshakeTaskAsPing() controllerIdentifier = " + identifier);
                    addHandshakeTaskAsPing(identifier);
                }
            }
        }
    }

    /**
     * Every 1 s or 4 s, handshakes controllers of the active system that sent no channel values.
     * In the home network it broadcasts to one 17-address IP window per pass.
     */
    private class ThreadHandshakeNotActiveController extends DaemonThread
    {
        /**
         * 17 addresses per attempt, so 15 attempts cover the whole byte range from -128 to 127.
         */
        private static final byte IP_RANGE_PER_ATTEMPT = 17;  //Задаём за одну итерацию хендшейка диапазон из 17 IP адресов
        private byte ipMin = -128;  //Начинаем с минимума -128
        private byte ipMax;   //Диапазон от ipMin до ipMax

        @Override
        public void run()
        {
            if (isHandshakeNotActiveControllerThreadWorking || !needHandshakeNotActiveControllerThreadWork)
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeActiveController() " + "return, " +
                        "isHandshakeNotActiveControllerThreadWorking = " + isHandshakeNotActiveControllerThreadWorking + ", " +
                        "needHandshakeNotActiveControllerThreadWork = " + needHandshakeNotActiveControllerThreadWork);
                return;
            }

            isHandshakeNotActiveControllerThreadWorking = true;

            // The first pass runs 10 s after start.
            long handshakeCheckTimeout = System.currentTimeMillis() + 10000;
            while (needHandshakeNotActiveControllerThreadWork)
            {
                if (handshakeCheckTimeout < System.currentTimeMillis())
                {
                    final Set<ControllerIdentifier> receivedChannelsIds = new HashSet<>();
                    synchronized (CONTROLLERS_RECEIVED_CHANNELS)
                    {
                        receivedChannelsIds.addAll(CONTROLLERS_RECEIVED_CHANNELS);  //Копируем
                    }

                    // Inactive means in the DB for the active system but absent from
                    // CONTROLLERS_RECEIVED_CHANNELS.
                    Set<ControllerIdentifier> inactiveControllers = getInactiveControllersIdentifiers(getIdsInDbOfControllersOfActiveSystem(),
                            receivedChannelsIds);

                    // ipMax starts at 0, so the first pass moves ipMin from -128 to -111 and sends
                    // -111..-94. Windows then step by 17 up to 110..127. When ipMax reaches 127
                    // the range restarts at -128..-111. Each window's ipMax is the next window's
                    // ipMin.
                    if (ipMax == Byte.MAX_VALUE)
                        ipMin = Byte.MIN_VALUE;
                    else
                        ipMin += IP_RANGE_PER_ATTEMPT;
                    // The sum is computed as int and cast back to byte. Since 255 = 15 * 17, the
                    // last window ends at exactly 127 and never wraps past it.
                    ipMax = (byte) (ipMin + IP_RANGE_PER_ATTEMPT);

                    String ssid = ImWiFiManager.getInstance().getSsid();
                    // No handshakes are sent while connected to a controller's own network. The
                    // window still advances.
                    if (!ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid))
                        addHandshakeTasksAsPing(inactiveControllers, ipMin, ipMax);

                    long timeout;
                    //В домашней сети при наличии неактивных контроллеров проверяем чаще
                    if (isConnectedToHomeNetworkOfActiveSystem() && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid) ||
                            ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork)
                    {
                        if (inactiveControllers.size() != 0)
                            timeout = 1000;
                        else
                            timeout = 4000;
                    }
                    else
                        timeout = 4000;

                    handshakeCheckTimeout = System.currentTimeMillis() + timeout;
                }

                final int TIME_STEP = 5;  //Делаем шаг ожидания в 5 миллисекунд
                try
                {
                    Thread.sleep(TIME_STEP);
                }
                catch (InterruptedException e)
                {
                }
            }

            isHandshakeNotActiveControllerThreadWorking = false;
            MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeNotActiveController() finish");
        }

        private Set<ControllerIdentifier> getInactiveControllersIdentifiers(Collection<ControllerIdentifier> allControllerInDB,
                                                                            Collection<ControllerIdentifier> receivedChannelsIds)
        {
            // Set difference. It is empty when every controller has sent channels, and then the
            // per-controller path sends nothing.
            Set<ControllerIdentifier> result = new HashSet<>(allControllerInDB);
            result.removeAll(receivedChannelsIds);

            return result;
        }

        private void addHandshakeTasksAsPing(Set<ControllerIdentifier> identifiers, byte ipMin, byte ipMax)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeNotActiveController addHandshakeTasksAsPing() " +
                    "identifiers.size = " + identifiers.size() + ", ipMin = " + ipMin + ", ipMax = " + ipMax);

            if (identifierOfConnectedController.isUndefined()
                    && activeSystem != null && !getHomeNetworkSsidOfActiveSystem().equals(""))  //Хендшейки шлём только без подключённого контроллера и при заданной домашней сети активной системы
            {
                Set<ControllerIdentifier> suspendedControllersIdentifiers = new HashSet<>();
                synchronized (SUSPENDED_PING_CONTROLLERS_IDS_IN_DB)
                {
                    suspendedControllersIdentifiers.addAll(SUSPENDED_PING_CONTROLLERS_IDS_IN_DB);
                }

                //В домашней сети шлём broadcast хендшейк по диапазону IP, иначе - хендшейк каждому контроллеру
                String ssid = ImWiFiManager.getInstance().getSsid();
                // && binds tighter than ||, so this reads (home network, not a controller's SSID,
                // stored type not Internet) or stored type is HomeNetwork. The stored HomeNetwork
                // type alone is enough to choose the IP-range broadcast.
                if (isConnectedToHomeNetworkOfActiveSystem() && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid) &&
                        ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.Internet ||
                        ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork)
                {
                    sendBroadcastUdpHandshakeToAllIpExceptConnected_IpRange(ipMin, ipMax);
                }
                else
                    sendHandshakeBroadcastIpForControllers(identifiers, suspendedControllersIdentifiers);
            }
            else
                MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeNotActiveController addHandshakeTasksAsPing() " +
                        "RETURN, identifierOfConnectedController = " + identifierOfConnectedController + ", " +
                        "ssidOfActiveSystem = " + getHomeNetworkSsidOfActiveSystem());
        }

        private void sendHandshakeBroadcastIpForControllers(Collection<ControllerIdentifier> identifiers, Set<ControllerIdentifier> suspendedControllersIdentifiers)
        {
            // Each handshake adds a 5 ms pause, so 20 controllers add about 100 ms to one pass.
            for (ControllerIdentifier id : identifiers)
            {
                if (!suspendedControllersIdentifiers.contains(id))  //Если контроллер с переданным идентификатором не заблокирован на какое-то время
                {
                    addHandshakeTaskAsPing(id);
                    sleepPingTimeoutBetweenDifferentControllers();
                }
            }
        }

        private void sleepPingTimeoutBetweenDifferentControllers()
        {
            final int TIMEOUT = 5;  //Таймаут 5 мс между различными контроллерами
            try
            {
                Thread.sleep(TIMEOUT);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every 10 s while a network is up, asks active controllers for channel values. In between,
     * once a second, it checks whether a direct connection to the active controller is needed.
     */
    private class PingThread extends DaemonThread {
        @Override
        public void run() {
            waitingStartPingThreadDelay();

            // Checked after the 500 ms delay, so a stop during the delay exits without marking the
            // thread as working.
            if (isPingThreadWorking || !needPingThreadWork)
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager PingThread() " + "return, " +
                        "isPingThreadWorking = " + isPingThreadWorking + ", " +
                        "needPingThreadWork.size = " + needPingThreadWork);
                return;
            }
            else
                MivoLinLogWriter.getInstance().addLog("ControllersManager PingThread() " + needPingThreadWork +
                        " ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size = " + ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size());

            isPingThreadWorking = true;

            long pingTimeout = 0;
            long directModeCheckTimeout = 0;

            while (needPingThreadWork)
            {
                // The direct-mode branch runs only on passes where the ping branch is not taken.
                if (activeSystem != null && NetworkManager.checkNetwork(context) != NetState.Disabled &&
                        pingTimeout < System.currentTimeMillis())
                {
                    pingTimeout = System.currentTimeMillis() + 10000;   //Делаем таймаут 10 секунд

                    if (!isWaitingBroadcastHandshakeAnswers && startHandshakeInHomeNetworkFinished)     //Не ждём ответов на broadcast рукопожатие и стартовые хендшейки в домашней сети завершены
                    {
                        sendPing();
                    }
                }
                else if (activeSystem != null && !ControllersSystemsHelper.isConnectedToNetworkOfOneOfSystemController(activeSystem)  //Если не подключены к сети какого-либо контроллера активной системы
                        && !ControllersSystemsHelper.isConnectedToHomeNetworkOfSystem(activeSystem)  //И не подключены к домашней сети активной системы
                        && directModeCheckTimeout < System.currentTimeMillis())
                {
                    ControllerIdentifier identifierOfControllerForDirectConnection = getIdentifierOfActiveController();

                    // The direct-connection target is set only when the identifier is defined and
                    // its Wi-Fi is visible. The MAC comparison below runs either way.
                    if (!identifierOfControllerForDirectConnection.isUndefined() && isWiFiOfControllerAvailable(identifierOfControllerForDirectConnection))  //Если идентификатор контроллера задан и его Wi-Fi доступен
                    {
                        MivoLinLogWriter.getInstance().addLog("ControllersManager PingThread() set identifierOfControllerForDirectConnection = "
                                + identifierOfControllerForDirectConnection);
                        setIdentifierOfControllerForDirectConnection(identifierOfControllerForDirectConnection);
                    }

                    String mac = getMacByControllerIdentifier(identifierOfControllerForDirectConnection);
                    String connectingMac = ImWiFiManager.getInstance().getConnectingMac();
                    if (!connectingMac.equals(mac))
                    {
                        Connector.getInstance().changeConnectionIfNecessary();
                    }
                    // Direct-mode checks repeat at most once per second.
                    directModeCheckTimeout = System.currentTimeMillis() + 1000;
                }

                final int TIME_STEP = 10;  //Делаем шаг ожидания в 10 миллисекунд
                try
                {
                    Thread.sleep(TIME_STEP);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            isPingThreadWorking = false;

            MivoLinLogWriter.getInstance().addLog("ControllersManager PingThread() finish");
        }

        private void waitingStartPingThreadDelay()  //Ждём перед стартом, пока работа трэда нужна
        {
            final long STEP = 10;  //Делаем шаг ожидания в 10 миллисекунд
            final long TIME_TO_WAIT = 500;  //Ждём 500 мс
            long endTime = System.currentTimeMillis();
            endTime += TIME_TO_WAIT;

            long curTime = System.currentTimeMillis();
            while (endTime > curTime)
            {
                if (!needPingThreadWork)
                    return;

                try
                {
                    Thread.sleep(STEP);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                curTime = System.currentTimeMillis();
            }
        }

        private void sendPing() {
            try {
                if (activeSystem == null)
                    return;

                if (NetworkManager.checkNetwork(context) == NetState.Disabled)
                    return;

                // With no controllers, a broadcast handshake is sent only if the home SSID is set.
                // With an empty SSID nothing is sent.
                if (getCountOfControllersInActiveSystem() == 0)   //Если в активной системе нет контроллеров
                {
                    String ssidOfActiveSystem = getHomeNetworkSsidOfActiveSystem();  //Получаем домашнюю сеть активной системы

                    if (!ssidOfActiveSystem.equals(""))  //Если домашняя сеть задана, шлём broadcast хендшейк
                    {
                        sendBroadcastUdpHandshake();
                    }
                }
                else  //Запрашиваем значения каналов у каждого активного контроллера активной системы
                {
                    addGetChannelsValueTasksAsPing(ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM);

                    // Channel requests go first. A first handshake follows only when no controller
                    // is active, and then the request loop had nothing to send.
                    if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0) {
                        sendFirstHandshake();
                    }
                }
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager sendPing() " + "Exception = " + e);
            }
        }

        private void addGetChannelsValueTasksAsPing(Set<ControllerIdentifier> identifiers)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager addGetChannelsValueTasksAsPing() identifiers.size = " + identifiers.size());

            // Copy so the loop is not affected by concurrent changes to the passed set.
            Set<ControllerIdentifier> _ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new HashSet<>(identifiers);  //Копируем набор перед обходом

            // With a connected controller, one mesh request covers all controllers and suspended
            // IDs are not filtered.
            if (identifierOfConnectedController.isUndefined())  //Если нет подключённого контроллера, опрашиваем каждый контроллер отдельно
            {
                Set<ControllerIdentifier> suspendedControllersIdentifiers = new HashSet<>();
                synchronized (SUSPENDED_PING_CONTROLLERS_IDS_IN_DB)
                {
                    suspendedControllersIdentifiers.addAll(SUSPENDED_PING_CONTROLLERS_IDS_IN_DB);
                }

                for (ControllerIdentifier identifier : _ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM)
                {
                    if (!suspendedControllersIdentifiers.contains(identifier))  //Если контроллер с переданным идентификатором не заблокирован на какое-то время
                        addGetChannelsValueTaskAsPing(identifier);
                }
            }
            else
                getChannelsForAllControllersInMesh(true);
        }

        private void addGetChannelsValueTaskAsPing(ControllerIdentifier controllerIdentifier) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager addGetChannelsValueTaskAsPing() " + "controllerIdentifier = " + controllerIdentifier + " call getChannelsState()");

            getChannelsState(controllerIdentifier, true);
            // 5 ms gap after each request, so requests to different controllers are spread out.
            sleepPingTimeoutBetweenDifferentControllers();
        }

        private void sleepPingTimeoutBetweenDifferentControllers()
        {
            final int TIMEOUT = 5;  //Таймаут 5 мс между различными контроллерами
            try
            {
                Thread.sleep(TIMEOUT);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    private class TaskThreadEncryptMode extends DaemonThread {
        private boolean needSentHandshakeInPrevHomeNetworkOfActiveController = false;

        TaskThreadEncryptMode() {}
    }
}

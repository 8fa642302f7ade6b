/*
 * Broadcasts a list of prepared packets over and over until a timeout or stopSend. It uses a
 * singleton that runs two DaemonThread subclasses sharing boolean flags. startSend stores the
 * callback and clears the run flag, then waits up to a second for both threads' working flags to
 * drop. It then sets the run flag and starts SendThread and WaitingSendTimeoutThread. SendThread
 * cycles through the packets via RouterWifiSnifferUdpSender, and the timeout thread clears the run
 * flag when time is up, which ends SendThread's loop. Only an expired timeout, not stopSend,
 * triggers onStopSendByTimeout.
 */
package com.mivolin.core_1msmartphone.model.controllers.adding;

import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;

public class RouterWifiSnifferDataSender {

    private final static String TAG = "1m_c" + RouterWifiSnifferDataSender.class.getSimpleName();
    private final static String TAG_LOG = "c" + RouterWifiSnifferDataSender.class.getSimpleName() + " ";

    //флаги потока отправки
    private boolean mNeedSendThreadWork;
    /**
     * mNeedSendThreadWork is the request to run and is read by both threads. Each working flag is
     * set while that thread's run() is active, and it makes a second thread of the same kind
     * return at once.
     */
    private boolean mSendThreadWorking;

    //флаг потока ожидания таймаута
    private boolean mTimeoutSendThreadWorking;

    /**
     * Set on each startSend and read only when the timeout thread finishes; if it is null, no
     * notification is made.
     */
    private IRouterWifiSnifferDataSenderCallback mCallback;

    private static RouterWifiSnifferDataSender mInstance;

    public synchronized static RouterWifiSnifferDataSender getInstance() {
        if(mInstance == null) {
            mInstance = new RouterWifiSnifferDataSender();
        }
        return mInstance;
    }

    private RouterWifiSnifferDataSender(){

    }

    //начать отправку пакетов
    public void startSend(ArrayList<byte[]> packetsData, int timeoutMillisecond, IRouterWifiSnifferDataSenderCallback callback) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startSend() ");
        this.mCallback = callback;

        //прекратить текущую отправку
        stopSend();

        //подождать остановки отправки
        waitStopSend();

        //начали
        mNeedSendThreadWork = true;

        //поток отправки
        new SendThread(packetsData).start();

        //поток с таймаутом ожидания
        new WaitingSendTimeoutThread(timeoutMillisecond).start();
    }

    //окончить отправку
    public void stopSend() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopSend() ");
        mNeedSendThreadWork = false;
    }

    //подождать остановки, не дольше секунды
    private void waitStopSend() {
        // Polls every 50 ms and returns after 1000 ms even if a thread is still marked working. In
        // that case the new thread of that kind sees the working flag and returns without doing
        // anything.
        long timeoutStopWaiting = System.currentTimeMillis() + 1000;
        long timeCurrent = System.currentTimeMillis();
        while((mSendThreadWorking || mTimeoutSendThreadWorking) && timeoutStopWaiting > timeCurrent) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            timeCurrent = System.currentTimeMillis();
        }
    }

    //сам поток отправки
    private class SendThread extends DaemonThread {

        /**
         * Advances only after a successful send, so a packet that failed is retried after the
         * socket restart.
         */
        private int packetNumber = 0;
        private ArrayList<byte[]> data = new ArrayList<>();

        SendThread(ArrayList<byte[]> packetsData) {
            // Copies the list, so later changes to the caller's list do not affect this run; the
            // byte arrays themselves are shared.
            data.addAll(packetsData);
        }

        @Override
        public void run() {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "SendThread start()");

            //уже работает, либо уже зажжено указание на завершение работы
            if(!mNeedSendThreadWork || mSendThreadWorking) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "SendThread() RETURN, " +
                        "mNeedPing = " + mNeedSendThreadWork + ", mSendThreadWorking = " + mSendThreadWorking);
                return;
            }

            // Set only after the guard and cleared after the socket is stopped, so a later
            // waitStopSend treats this thread as running until its cleanup is done.
            mSendThreadWorking = true;

            //создание сокета для отправки пакетов, его инициализация
            RouterWifiSnifferUdpSender.getInstance().init();

            //пока просят работать
            while(mNeedSendThreadWork) {
                //прислать новый пакет
                if(sendNextPacket()) {
                    //циклически утановить следующий номер пакета
                    updatePacketNumber();
                } else {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendNextPacket() FAIL SEND");
                    restartSender();
                }

                try{
                    Thread.sleep(5);
                }catch (InterruptedException ignored) {}
            }

            //убить сокет
            RouterWifiSnifferUdpSender.getInstance().stop();

            mSendThreadWorking = false;

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "SendThread() finish");
        }

        //послать новый пакет
        private boolean sendNextPacket() {
            //взять пакет
            byte[] sendData = data.get(packetNumber);

            return RouterWifiSnifferUdpSender.getInstance().send(sendData);
        }

        //проверить порядковый номер пакета и установить следующий
        private void updatePacketNumber() {
            // Wraps to 0 after the last index: with 3 packets the order is 0, 1, 2, 0, 1 and so
            // on.
            packetNumber = (packetNumber == data.size() - 1) ? 0 : packetNumber + 1;
        }

        //переустановка отправщика в случае отваливания сокета при отправки
        private void restartSender() {
            RouterWifiSnifferUdpSender.getInstance().stop();

            try{
                Thread.sleep(200);
            }catch (InterruptedException e) {e.printStackTrace();}

            //если не просят завершения
            if(mNeedSendThreadWork) {
                // Checked after the 200 ms pause so that a stop requested in the meantime leaves
                // the socket closed; the main loop then exits, and its own stop() finds no socket
                // to close.
                RouterWifiSnifferUdpSender.getInstance().init();
            }
        }
    }

    //сам поток ожидания таймаута отправки данных
    private class WaitingSendTimeoutThread extends DaemonThread {

        //таймаут отправки данных, мс
        int timeoutMillisecond;

        WaitingSendTimeoutThread(int timeoutMillisecond) {
            this.timeoutMillisecond = timeoutMillisecond;
        }

        @Override
        public void run() {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "WaitingSendTimeoutThread start()");

            //уже работает, либо уже зажжено указание на завершение работы
            if(!mNeedSendThreadWork || mTimeoutSendThreadWorking) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "WaitingSendTimeoutThread() RETURN, " +
                        "mNeedPing = " + mNeedSendThreadWork + ", mTimeoutSendThreadWorking = " + mTimeoutSendThreadWorking);
                return;
            }

            mTimeoutSendThreadWorking = true;

            //таймаут
            long timeoutLimit = System.currentTimeMillis() + timeoutMillisecond;
            // A timeout of 0 or less skips the wait loop, so the run flag is cleared at once and
            // the callback fires immediately.
            long timeCurrent = System.currentTimeMillis();

            //ждать
            while(mNeedSendThreadWork && timeoutLimit > timeCurrent) {
                try{
                    Thread.sleep(5);
                }catch (InterruptedException ignored) {}

                timeCurrent = System.currentTimeMillis();
            }

            // Clearing the run flag here is what stops SendThread when time runs out.
            mNeedSendThreadWork = false;
            mTimeoutSendThreadWorking = false;

            //сработал таймаут
            if(timeoutLimit <= timeCurrent && mCallback != null) {
                // Runs on the timeout thread, not the caller's thread, and only when the limit has
                // passed; a stop that came earlier ends the loop with time left and makes no call.
                mCallback.onStopSendByTimeout();
            }


            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "WaitingSendTimeoutThread() finish");
        }
    }

    public interface IRouterWifiSnifferDataSenderCallback {
        //окончание по таймауту
        void onStopSendByTimeout();
    }
}

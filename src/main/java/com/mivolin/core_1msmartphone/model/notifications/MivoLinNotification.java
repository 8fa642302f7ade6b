package com.mivolin.core_1msmartphone.model.notifications;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One received notification as shown in the messages dialog; passed between components inside
 * an Intent, so it is Serializable.
 */
public class MivoLinNotification implements Serializable {

    public final String title;
    public final String body;
    // время в формате "yyyy-MM-dd HH:mm:ss"
    public final String time;
    public final long receivedTime;
    public final int visualFlags;
    public final String controllerKey;

    /**
     * @param strUnixUTCSecondsTime time of the event in unix seconds as sent, or ""; when it cannot
     *                              be read, receivedTime is used instead
     */
    public MivoLinNotification(String title, String body, String strUnixUTCSecondsTime, long receivedTime,
                               int visualFlags, String controllerKey) {
        this.title = (title == null) ? "" : title;
        this.body = (body == null) ? "" : body;
        this.receivedTime = receivedTime;
        this.visualFlags = visualFlags;
        this.controllerKey = (controllerKey == null) ? "" : controllerKey;

        long timeMillis = receivedTime;
        try {
            timeMillis = Long.parseLong(strUnixUTCSecondsTime) * 1000L;
        } catch (Exception e) {
            // нет времени события - берём время получения
        }
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeMillis));
    }

    public boolean needSpeakAloud() {
        return ScenarioNotificationHelper.getFlagValueFromInt_NeedSpeakAloud(visualFlags);
    }

    public boolean needVibrate() {
        return ScenarioNotificationHelper.getFlagValueFromInt_NeedVibrate(visualFlags);
    }
}

/*
 * Callback contract for fetching statistics: progress reported per packet, then either the raw
 * packet bytes for a controller on success or a failure notice for it.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.ArrayList;

public interface IStatisticsGetCallback {
    void onReceiveStatisticsPacket(int currentPacket, int maxPacketsCount);
    void onStatisticsGotSuccess(ControllerIdentifier controllerIdentifier, ArrayList<byte[]> statisticsBytesData);
    void onStatisticsGotFailed(ControllerIdentifier controllerIdentifier);
}

/*
 * Result of unpacking statistics for one controller: its identifier, undefined by default, lower
 * and upper correct-date bounds starting at zero, and the list of data blocks.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;

import java.util.ArrayList;

public class StatisticsDataModel {

    public ControllerIdentifier controllerIdentifier = ControllerIdentifierUtils.createUndefined();
    public long minCorrectDate = 0;
    public long maxCorrectDate = 0;
    public ArrayList<StatisticsDataBlockModel> blocks = new ArrayList<>();

}

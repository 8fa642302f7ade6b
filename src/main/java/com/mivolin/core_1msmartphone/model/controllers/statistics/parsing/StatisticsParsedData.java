/*
 * Holds every block parsed from all payloads, in read order.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics.parsing;

import java.util.ArrayList;

public class StatisticsParsedData {

    public ArrayList<StatisticsParsedBlock> parsedBlocks = new ArrayList<>();

}

package com.mivolin.core_1msmartphone.model.controllers.statistics.parsing;

import java.util.ArrayList;

/**
 * Timestamp is in seconds. addParams is either empty or holds the flags value as its only element.
 */
public class StatisticsParsedBlock {
    public long timestamp = 0l;
    public ArrayList<Integer> paramsValues = new ArrayList<>(); //без numbers !!! - как приходят из бинарных данных
    public ArrayList<Integer> channelsValues = new ArrayList<>(); //без numbers !!! - как приходят из бинарных данных
    public ArrayList<Integer> addParams = new ArrayList<>();
}

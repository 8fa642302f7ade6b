package com.mivolin.core_1msmartphone.charting.components;

/**
 * Part of a small line-chart library written for this project (a stand-in for the chart library
 * the callers were written against): 
 * the description of a chart. It holds no text, so it draws nothing.
 */
public class Description extends ComponentBase {
}

package com.mivolin.core_1msmartphone.charting.components;

/**
 * Part of a small line-chart library written for this project (a stand-in for the chart library
 * the callers were written against): 
 * the legend under a chart: one form per data set in its colour, followed by its label.
 */
public class Legend extends ComponentBase {

    /** The shape drawn for a data set. */
    public enum LegendForm {
        /** a short line with the data set's form line width and dash */
        LINE
    }

    private LegendForm mForm = LegendForm.LINE;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }
}

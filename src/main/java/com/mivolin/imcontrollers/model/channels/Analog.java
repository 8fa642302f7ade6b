/*
 * Abstract integer-valued channel that adds range, step and display settings to Channel, while
 * subclasses still supply identity and value accessors. The numeric settings are boxed Integers
 * with no defaults, so they stay null until a setter runs.
 */
package com.mivolin.imcontrollers.model.channels;

public abstract class Analog extends Channel<Integer>{

    protected Integer minValue;

    protected Integer maxValue;

    protected Integer initialValue;

    protected Integer steps;

    /**
     * measure starts as an empty string rather than null, unlike the numeric fields, so it can be
     * shown or joined without a null check.
     */
    protected String measure = "";

    protected Integer ratio;

    public Integer getMinValue() {
        return minValue;
    }

    public void setMinValue(Integer minValue) {
        this.minValue = minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public Integer getRatio() {
        return ratio;
    }

    public void setRatio(Integer ratio) {
        this.ratio = ratio;
    }

    public Integer getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(Integer initialValue) {
        this.initialValue = initialValue;
    }
}

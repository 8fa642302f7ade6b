/*
 * Abstract base for channels whose value is an Integer, adding unit of measure, min, max, steps,
 * ratio and initial value. These setters just assign the value and never raise the
 * changed-after-read-from-db flag, unlike Channel's own setters.
 */
package com.mivolin.core_1msmartphone.model.channels;

public abstract class Analog extends Channel<Integer> {
    /**
     * Starts as an empty string, while the Integer settings start as null.
     */
    protected String measure = "";
    protected Integer minValue;
    protected Integer maxValue;
    protected Integer steps;
    protected Integer ratio;
    protected Integer initialValue;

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

/*
 * Holds one controller parameter's description, range, step settings, value titles, current value
 * and image references, together with a dirty flag. The constructor and every setter raise the
 * flag whenever they store something. Scalar setters skip this when the value is unchanged, and
 * setChangedAfterReadFromDb is the only way to clear it. Code that loads a parameter from storage
 * through the setters must therefore clear the flag last, or the object still reports itself as
 * changed.
 */
package com.mivolin.core_1msmartphone.model.controllers.parameters;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class ControllersParameter implements Serializable {

    private int number;
    private String title;

    private String description;

    private int visualType;     //Тип отображения

    private int minValue;
    private int maxValue;

    private int stepsCount;
    private int ratio;

    private LinkedHashMap<Integer, String> valuesTitlesByValue;

    private int value = 0;   //Значение, установленное данному параметру
    private String image;
    private int drawableIdInResources;

    /**
     * True from construction on, and again after any setter stores a new value; only
     * setChangedAfterReadFromDb lowers it.
     */
    private boolean wasChangedAfterReadFromDb;

    public ControllersParameter(int number, String title){
        this.number = number;
        this.title = title;

        // A freshly built parameter counts as changed, so it is treated as unsaved until the flag
        // is cleared.
        wasChangedAfterReadFromDb = true;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        if (this.number == number)
            return;

        this.number = number;

        wasChangedAfterReadFromDb = true;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Only a non-null equal title is skipped. Null to null, null to "A" or "A" to null all
        // assign and raise the flag, while "A" to "A" returns early.
        if (this.title != null && title != null &&
            this.title.equals(title))
                return;

        this.title = title;

        wasChangedAfterReadFromDb = true;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // Same null rule as setTitle: a null on either side counts as a change.
        if (this.description != null && description != null &&
                this.description.equals(description))
            return;

        this.description = description;

        wasChangedAfterReadFromDb = true;
    }

    public int getVisualType() {
        return this.visualType;
    }

    public void setVisualType(int visualType) {
        if (this.visualType == visualType)
            return;

        this.visualType = visualType;

        wasChangedAfterReadFromDb = true;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        if (this.minValue == minValue)
            return;

        this.minValue = minValue;

        wasChangedAfterReadFromDb = true;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        if (this.maxValue == maxValue)
            return;

        this.maxValue = maxValue;

        wasChangedAfterReadFromDb = true;
    }

    public int getStepsCount() {
        return stepsCount;
    }

    public void setStepsCount(int stepsCount) {
        if (this.stepsCount == stepsCount)
            return;

        this.stepsCount = stepsCount;

        wasChangedAfterReadFromDb = true;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        if (this.ratio == ratio)
            return;

        this.ratio = ratio;

        wasChangedAfterReadFromDb = true;
    }

    public LinkedHashMap<Integer, String> getValuesTitlesByValue() {
        // Returns the stored map itself, so edits made through it do not raise the changed flag.
        return valuesTitlesByValue;
    }

    public void setValuesTitlesByValue(LinkedHashMap<Integer, String> valuesTitlesByValue) {
        // No equality check here: any call, even with the same map or null, marks the parameter as
        // changed.
        this.valuesTitlesByValue = valuesTitlesByValue;
        wasChangedAfterReadFromDb = true;
    }

    public int getValue() {
        return value;
    }

    /**
     * Does not clamp to minValue..maxValue; callers keep the value in range. Setting 5 when value
     * is already 5 leaves the flag untouched.
     */
    public void setValue(int value) {
        if (this.value == value)
            return;

        this.value = value;

        wasChangedAfterReadFromDb = true;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        // Same null rule as setTitle, so setting a null image over a null image still raises the
        // flag.
        if (this.image != null && image != null &&
                this.image.equals(image))
            return;

        this.image = image;

        wasChangedAfterReadFromDb = true;
    }

    public int getDrawableIdInResources() {
        return drawableIdInResources;
    }


    public void setDrawableIdInResources(int drawableIdInResources) {
        if (this.drawableIdInResources == drawableIdInResources)
            return;

        this.drawableIdInResources = drawableIdInResources;

        wasChangedAfterReadFromDb = true;
    }

    public boolean changedAfterReadFromDb(){
        return wasChangedAfterReadFromDb;
    }

    /**
     * Callers clear the flag with false after syncing with storage, and can force it with true.
     */
    public void setChangedAfterReadFromDb(boolean wasChangedAfterReadFromDb){
        this.wasChangedAfterReadFromDb = wasChangedAfterReadFromDb;
    }
}

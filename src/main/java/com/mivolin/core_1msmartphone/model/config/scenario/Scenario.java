/*
 * Holds one scenario's identity, display text, run status and failure flag as a serializable
 * model. ScenarioHelper looks scenarios up by key and title and builds new titles from them, while
 * sorting uses the display number. The two short constructors create a new scenario with a
 * generated key and an empty description. The six-argument constructor restores every stored field
 * as given. The failed flag starts false in all three constructors and changes only through
 * setFailed.
 */
package com.mivolin.core_1msmartphone.model.config.scenario;

import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.io.Serializable;

public class Scenario implements Comparable<Scenario>, Serializable {
    private String systemKey;
    private String title;
    private String description;
    private String key;
    private int status;
    private boolean failed;
    private int numberForDisplay;

    public Scenario(String systemKey, String title, int numberForDisplay){
        description = "";
        failed = false;
        // Without an explicit status a new scenario starts at ScenarioHelper.STATUS_UNDEFINED
        // (-1), which is neither active (0) nor inactive (1).
        status = ScenarioHelper.STATUS_UNDEFINED;
        key = StringHelper.generateRandomString(10, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        this.systemKey = systemKey;
        this.title = title;
        this.numberForDisplay = numberForDisplay;
    }

    public Scenario(String systemKey, String title, int status, int numberForDisplay){
        description = "";
        failed = false;
        key = StringHelper.generateRandomString(10, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        this.systemKey = systemKey;
        this.title = title;
        this.status = status;
        this.numberForDisplay = numberForDisplay;
    }

    /**
     * Key and description come from the caller here, so no key is generated and the given
     * description replaces the empty default the other constructors use.
     */
    public Scenario(String systemKey, String title, String description, String key, int status, int numberForDisplay) {
        failed = false;
        this.systemKey = systemKey;
        this.title = title;
        this.description = description;
        this.key = key;
        this.status = status;
        this.numberForDisplay = numberForDisplay;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSystemKey() {
        return systemKey;
    }

    public void setSystemKey(String systemKey) {
        this.systemKey = systemKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setNumberForDisplay(int numberForDisplay) {
        this.numberForDisplay = numberForDisplay;
    }

    public int getNumberForDisplay() {
        return numberForDisplay;
    }

    @Override
    public int compareTo(Scenario another) {
        // Orders scenarios ascending by display number: comparing 3 with 5 gives -2, so the first
        // sorts earlier, and equal numbers give 0.
        return numberForDisplay - another.numberForDisplay;
    }

    @Override
    public String toString() {
        // The failed flag and numberForDisplay are not part of this text.
        String result = "key = " + key + ", " +
                "title = " + title + ", " +
                "description = " + description + ", " +
                "systemKey = " + systemKey + ", " +
                "status = " + status;
        return result;
    }
}

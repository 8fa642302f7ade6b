/*
 * Defines the statuses a scenario counter reports to clauses, each with a numeric code and a
 * title. The title is read from app resources when the enum is first initialized, so AppCore's
 * context must exist before any constant is used. Keys are the constant names.
 */
package com.mivolin.core_1msmartphone.model.config.scenariocounter;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;

public enum ScenarioCounterStatus implements Serializable {
    Undefined(R.string.undefined, -1),
    NotRun(R.string.counter_status_title_for_clause_not_run, 0),
    Run_Time(R.string.counter_status_title_for_clause_run_time, 1),
    Done_Time(R.string.counter_status_title_for_clause_done_time, 2);


    private String titleForClause;
    private int code;

    ScenarioCounterStatus(int resIdTitleForClause, int code) {
        titleForClause = AppCore.getContext().getResources().getString(resIdTitleForClause);
        this.code = code;
    }

    /**
     * An unknown or null key maps to NotRun, not Undefined.
     */
    public static ScenarioCounterStatus getTypeByKey(String key) {
        ScenarioCounterStatus[] values = values();
        for (ScenarioCounterStatus type : values) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return NotRun;
    }

    /**
     * Codes must match exactly: an unknown code such as 5 returns NotRun, while -1 returns
     * Undefined.
     */
    public static ScenarioCounterStatus getByCode(int code) {
        ScenarioCounterStatus[] values = values();
        for (ScenarioCounterStatus status : values) {
            if (status.getCode() == code) {
                return status;
            }
        }
        return NotRun;
    }

    public String getTitleForClause() {
        return titleForClause;
    }

    public String getKey() {
        return toString();
    }

    public int getCode() {
        return code;
    }
}

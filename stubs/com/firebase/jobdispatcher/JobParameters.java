package com.firebase.jobdispatcher;

/**
 * Stand-in for JobParameters of the Firebase JobDispatcher library, written for this project: the
 * job handed to JobService; the callers read nothing from it.
 */
public interface JobParameters {
}

/*
 * Callback interface with one no-argument method, called when a group controlling task completes.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups;

public interface GroupControllingTaskListener {

    void onGroupControllingTaskCompleted();
}

/*
 * Callback invoked when a group controlling task completes.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups;

public interface GroupControllingTaskListener {

    void onGroupControllingTaskCompleted();
}

/*
 * Passed to IModel.removeSystemFromUi; both methods take a system key.
 */
package com.mivolin.core_1msmartphone.control;

public interface IRemoveSystemCallback
{
    void onSuccessRemoveSystem(String systemKey);

    void onFailRemoveSystem(String systemKey);
}

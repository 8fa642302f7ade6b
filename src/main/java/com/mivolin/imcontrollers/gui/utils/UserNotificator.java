/*
 * A lazily created singleton that implements IUserNotificator by turning each notification into a
 * ToastUtils toast built with the AppCore context, so callers need no Context of their own.
 */
package com.mivolin.imcontrollers.gui.utils;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.IUserNotificator;

public class UserNotificator implements IUserNotificator
{
    private static UserNotificator mInstance;

    private UserNotificator()
    {

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized UserNotificator getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new UserNotificator();
        }
        return mInstance;
    }

    @Override
    public void notify(String text)
    {
        ToastUtils.showToast(AppCore.getContext(), text);
    }

    @Override
    public void notifyError(String text)
    {
        ToastUtils.showErrToast(AppCore.getContext(), text);
    }

    @Override
    public void notifySuccess(String text)
    {
        ToastUtils.showSuccessToast(AppCore.getContext(), text);
    }
}

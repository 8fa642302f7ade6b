/*
 * Declares a single accessor that hands out an Android Context.
 */
package com.mivolin.core_1msmartphone.control;

import android.content.Context;

public interface IAppFacade
{
    Context getContext();
}

/*
 * Holds only a log tag constant and has no methods.
 */
package com.mivolin.core_1msmartphone.utils;

public class AccountHelper {

    private static final String TAG = "1m_AccountHelper";
}

/*
 * Holds THREAD_WAIT, a public static int set to 5 that is not final, so any code can reassign it.
 */
package com.mivolin.core_1msmartphone.utils;

public class ThreadHelper
{
  public static int THREAD_WAIT=5;
}

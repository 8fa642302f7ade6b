/*
 * Callback contract with a single no-argument method, checkAll, that implementers must provide.
 */
package com.mivolin.imcontrollers.gui.fragments;

public interface CheckingListener {
    void checkAll();
}

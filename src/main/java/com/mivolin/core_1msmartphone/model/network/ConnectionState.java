/*
 * Possible states of a connection attempt: Unknown, Connecting, Connected or Failed.
 */
package com.mivolin.core_1msmartphone.model.network;

public enum ConnectionState {Unknown, Connecting, Connected, Failed}

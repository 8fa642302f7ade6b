/*
 * An empty subclass of DiscretOut, so isBooleanChannelValue treats its instances as boolean.
 */
package com.mivolin.imcontrollers.model.channels;

public class DoubleDiscretOut extends DiscretOut
{
}

/*
 * Parsed scenario header holding the type byte, the first step's number and the step count.
 */
package com.mivolin.core_1msmartphone.model.config.pack;

public class ConfigParsedDataScenario {

    public byte type;
    public int numberOfFirstStep;
    public int countOfSteps;

}

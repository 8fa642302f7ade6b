/*
 * Thrown when statistics payload bytes cannot be parsed into blocks.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics.parsing;

public class StatisticsParsingException extends Exception {
}

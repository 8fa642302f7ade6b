/*
 * Checked exception with no message or fields, identified only by its type.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics;

class StatisticUnpackAddParamException extends Exception {
}

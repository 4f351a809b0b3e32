/*
 * A closed set of printer states, so a when over them can be exhaustive: unknown, connection flag,
 * a PrinterEventType, a jpos ErrorEvent, or TransformerException warnings and fatal errors.
 */
package com.mivovel.hospital.printer.bixolon

import javax.xml.transform.TransformerException

import jpos.events.ErrorEvent

sealed class PrinterStatus {
    object Unknown : PrinterStatus()
    class PrinterConnected(val isConnect: Boolean) : PrinterStatus()
    data class PrinterEvent(val eventType: PrinterEventType) : PrinterStatus()
    class Error(val error: ErrorEvent) : PrinterStatus()
    class WarningEvent(val warning: TransformerException) : PrinterStatus()
    class FatalError(val fatalError: TransformerException) : PrinterStatus()
}

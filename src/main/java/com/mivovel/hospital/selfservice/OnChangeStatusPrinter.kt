/*
 * Declares a single callback that starts observing the printer status.
 */
package com.mivovel.hospital.selfservice

interface OnChangeStatusPrinter {
    fun observeStatusPrinter()
}

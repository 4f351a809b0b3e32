/*
 * Lists two warning kinds, SCAN and INPUT.
 */
package com.mivovel.hospital.dialog

enum class TypeWarning {
    SCAN,
    INPUT,
}

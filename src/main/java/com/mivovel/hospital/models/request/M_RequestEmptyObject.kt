/*
 * Adds no fields, so it carries only what ReturnResponse defines.
 */
package com.mivovel.hospital.models.request

import com.mivovel.hospital.models.ReturnResponse

class M_RequestEmptyObject : ReturnResponse()

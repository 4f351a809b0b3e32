/*
 * Chooses the language configuration text file for the current server mode. The choice is made on
 * each read, so a change to GlobalVar.serverMode takes effect on the next access.
 */
package com.mivovel.hospital

import com.mivovel.hospital.helper.Constant
import com.mivovel.hospital.helper.GlobalVar

import timber.log.Timber

object RequestUrl {

    private const val configLanguageSIT = "http://docs-uat.example/lang/UAT/hp/self_service.txt"

    private const val configLanguageUAT = "http://docs-uat.example/lang/UAT/hp/self_service.txt"

    private const val configLanguageProduction  = "http://static.example/lang/hp/self_service.txt"

    /**
     * The SIT and UAT constants hold the same address, and any mode other than UAT or SIT falls
     * through to production.
     */
    val urlFileConfigLanguage: String get() {
        Timber.d("ConfigLanguage "+GlobalVar.serverMode)
        return when (GlobalVar.serverMode) {
            Constant.SERVER_UAT -> {
                configLanguageUAT
            }
            Constant.SERVER_SIT -> {
                configLanguageSIT
            }
            else -> {
                configLanguageProduction
            }
        }
    }
}

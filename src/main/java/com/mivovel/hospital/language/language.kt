package com.mivovel.hospital.language

import com.mivovel.hospital.AutoLogin

/**
 * Saves the kiosk's configured language code as the one a later automatic login uses.
 */
class language {
    fun writeFileLang(langCode: String) {
        val autoLogin = AutoLogin()
        autoLogin.clearAuthFileLang()
        autoLogin.writeAuthFileLang(langCode)
    }
}

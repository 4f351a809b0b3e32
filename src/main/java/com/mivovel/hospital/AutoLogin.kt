package com.mivovel.hospital

import android.os.Environment

import java.io.File

/**
 * Keeps the last login ("user,password,station code,server mode") and the chosen language code in
 * two small files, so that the kiosk can log in again by itself.
 */
class AutoLogin {
    private val folder = File(Environment.getExternalStorageDirectory(), "QueQ_Self_Service_Submit/Auth")
    private val authFile = File(folder, "auth.txt")
    private val langFile = File(folder, "lang.txt")

    fun createdFolder() {
        folder.mkdirs()
    }

    fun writeAuthFile(text: String) {
        createdFolder()
        authFile.writeText(text)
    }

    fun writeAuthFileLang(langCode: String) {
        createdFolder()
        langFile.writeText(langCode)
    }

    /**
     * "" when nothing is saved.
     */
    fun readAuthFile(): String = if (authFile.exists()) authFile.readText() else ""

    fun readAuthFileLang(): String = if (langFile.exists()) langFile.readText() else ""

    fun clearAuthFileUser() {
        authFile.delete()
    }

    fun clearAuthFileLang() {
        langFile.delete()
    }
}

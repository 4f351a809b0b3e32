package com.mivovel.hospital

import android.content.Context
import android.content.res.Configuration

import dev.b3nedikt.restring.Restring

import java.util.Locale

/**
 * The locales whose strings Restring holds; set before Restring.init.
 */
var APP_LOCALES: List<Locale> = emptyList()

/**
 * Gives Restring the app's own string resources as they read in each of APP_LOCALES.
 */
class StringsLoader(private val context: Context) : Restring.StringsLoader {

    override fun getLocales(): List<Locale> = APP_LOCALES

    override fun getStrings(locale: Locale): Map<String, CharSequence> {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        val resources = context.createConfigurationContext(configuration).resources
        return R.string::class.java.fields.associate { resources.getResourceEntryName(it.getInt(null)) to resources.getText(it.getInt(null)) }
    }
}

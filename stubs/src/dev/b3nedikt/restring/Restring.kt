// Stand-in for the Restring library (not served here): holds the strings of each locale that a
// StringsLoader gives, for RewordInterceptor to put on inflated views.
package dev.b3nedikt.restring

import android.content.Context

import java.util.Locale

object Restring {

    interface StringsLoader {
        fun getLocales(): List<Locale>
        fun getStrings(locale: Locale): Map<String, CharSequence>
    }

    var locale: Locale = Locale.getDefault()
    private val strings = HashMap<String, Map<String, CharSequence>>()

    fun init(context: Context, config: RestringConfig) {
        val loader = config.stringsLoader ?: return
        for (locale in loader.getLocales()) strings[locale.language] = loader.getStrings(locale)
    }

    /**
     * The text of the string resource with that name in the current locale, or null.
     */
    fun getString(name: String): CharSequence? = strings[locale.language]?.get(name)
}

class RestringConfig private constructor(val stringsLoader: Restring.StringsLoader?) {
    class Builder {
        private var stringsLoader: Restring.StringsLoader? = null

        fun stringsLoader(loader: Restring.StringsLoader): Builder {
            stringsLoader = loader
            return this
        }

        fun build() = RestringConfig(stringsLoader)
    }
}

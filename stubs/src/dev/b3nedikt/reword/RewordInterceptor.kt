// Stand-in for the Reword library (not served here): a ViewPump interceptor that gives an inflated
// TextView whose android:text is a string resource the text Restring holds for it.
package dev.b3nedikt.reword

import android.widget.TextView

import dev.b3nedikt.restring.Restring

import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

object RewordInterceptor : Interceptor {
    private const val ANDROID = "http://schemas.android.com/apk/res/android"

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val view = result.view
        val textId = result.attrs?.getAttributeResourceValue(ANDROID, "text", 0) ?: 0
        if (view is TextView && textId != 0) {
            Restring.getString(view.resources.getResourceEntryName(textId))?.let { view.text = it }
        }
        return result
    }
}

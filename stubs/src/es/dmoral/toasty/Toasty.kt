// Stand-in for the Toasty library (not served here): a plain toast tinted by its kind.
package es.dmoral.toasty

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.widget.Toast

object Toasty {
    /**
     * withIcon is ignored in this stub, unlike Toasty, which shows its kind's icon when it is
     * true.
     */
    @JvmStatic
    fun warning(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        make(context, message, duration, Color.rgb(0xF9, 0xA8, 0x25))

    @JvmStatic
    fun success(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        make(context, message, duration, Color.rgb(0x38, 0x8E, 0x3C))

    @JvmStatic
    fun error(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        make(context, message, duration, Color.rgb(0xD3, 0x2F, 0x2F))

    private fun make(context: Context, message: CharSequence, duration: Int, color: Int): Toast {
        val toast = Toast.makeText(context, message, duration)
        toast.view?.background?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        return toast
    }
}

// Stand-in for the PushDownAnim library (not served here): the view shrinks a little while pressed.
package com.thekhaeng.pushdownanim

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

class PushDownAnim private constructor(private val view: View) {

    @SuppressLint("ClickableViewAccessibility")
    private fun attach(): PushDownAnim {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(50).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(125).start()
            }
            false
        }
        return this
    }

    fun setOnClickListener(listener: View.OnClickListener?): PushDownAnim {
        view.setOnClickListener(listener)
        return this
    }

    companion object {
        @JvmStatic
        fun setPushDownAnimTo(view: View): PushDownAnim = PushDownAnim(view).attach()
    }
}

package com.privelor.shell

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

class GestureRoot(ctx: Context) : FrameLayout(ctx) {
    /**
     * consumed is reset on every DOWN but nothing here sets it, so every UP reaches the callback.
     */
    private var x0 = 0f; private var y0 = 0f; private var consumed = false
    var onGesture: ((x: Float, y: Float, dx: Float, dy: Float) -> Boolean)? = null
    /**
     * Intercepts at dispatch level so the callback sees the whole touch before children do,
     * measured from the down point.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { x0 = ev.x; y0 = ev.y; consumed = false }
            MotionEvent.ACTION_UP -> if (!consumed) {
                // A handled gesture reaches the children as CANCEL instead of UP, so a child resets
                // its press and does not fire a click; any other result passes the event on
                // unchanged.
                if (onGesture?.invoke(x0, y0, ev.x - x0, ev.y - y0) == true) { ev.action = MotionEvent.ACTION_CANCEL; super.dispatchTouchEvent(ev); return true }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}

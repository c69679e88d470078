/*
 * Draws a pill-shaped on/off switch at a fixed measured size and flips its state when a touch is
 * released. The `checked` setter triggers a redraw. onDraw reads `checked` to pick the track
 * colour and the knob's side. onTouchEvent shrinks the view on press, restores it on release or
 * cancel, and reports the new state through `onChange`.
 */
package com.privelor.shell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

/** iOS-style toggle switch; scales down slightly while pressed. */
class IosSwitch(ctx: Context) : View(ctx) {
    var checked = true
        set(v) { field = v; invalidate() }
    var accent = 0xFF34C759.toInt()
    var onChange: ((Boolean) -> Unit)? = null

    override fun onMeasure(w: Int, h: Int) {
        // Ignores the parent's measure specs, so layout params cannot resize the switch.
        setMeasuredDimension(dpi(context, 51f).toInt(), dpi(context, 31f).toInt())
    }

    override fun onDraw(c: Canvas) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        // Half the height is the corner radius, so the ends are full semicircles; with a height of
        // 31, r is 15.5.
        val r = height / 2f
        p.color = if (checked) accent else 0x59FFFFFF
        c.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), r, r, p)
        val inset = dpi(context, 2f)
        val kr = r - inset
        // The knob centre sits one radius in from whichever end is active, so it stays concentric
        // with that end cap.
        val kx = if (checked) width - r else r
        p.color = 0x33000000
        // Shadow: the same circle, shifted down and in translucent black, drawn before the white
        // knob covers most of it.
        c.drawCircle(kx, r + dpi(context, 1f), kr, p)
        p.color = Color.WHITE
        c.drawCircle(kx, r, kr, p)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Toggles on any ACTION_UP, even if the finger slid off the view; ACTION_CANCEL only
        // restores the scale.
        if (e.action == MotionEvent.ACTION_UP) {
            checked = !checked
            animate().scaleX(1f).scaleY(1f).setDuration(90).start()
            // Fires after `checked` is updated, so the callback sees the new value; setting
            // `checked` from code never fires it.
            onChange?.invoke(checked)
        } else if (e.action == MotionEvent.ACTION_CANCEL) {
            animate().scaleX(1f).scaleY(1f).setDuration(90).start()
        } else if (e.action == MotionEvent.ACTION_DOWN) {
            animate().scaleX(0.94f).scaleY(0.94f).setDuration(90).start()
        }
        // Claiming every event keeps the UP and CANCEL of the gesture coming to this view.
        return true
    }
}

package com.privelor.shell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/** Rounded track with the played part (value 0..1) filled; tall draws it at the view's full height. */
class ProgressLine(ctx: Context) : View(ctx) {
    var value = 0f; set(v) { field = v; invalidate() }
    private var tall = false
    fun setTall(t: Boolean) { tall = t; invalidate() }
    override fun onDraw(c: Canvas) {
        // When not tall, the track is half the view's height and centred. Corner radii of h / 2
        // make both ends fully round.
        val h = if (tall) height.toFloat() else height * 0.5f
        val top = (height - h) / 2
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33FFFFFF }
        c.drawRoundRect(0f, top, width.toFloat(), top + h, h / 2, h / 2, p)
        p.color = 0xCCFFFFFF.toInt()
        // The fill shares the track's bounds and stops at width * value, so 0.5 fills the left
        // half.
        c.drawRoundRect(0f, top, width * value, top + h, h / 2, h / 2, p)
    }
}

package com.privelor.shell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/**
 * Page indicator; draws nothing when count is 1 or less, and current is not range-checked, so an
 * out-of-range value just leaves every dot dim.
 */
class DotsView(ctx: Context) : View(ctx) {
    var count = 1; set(v) { field = v; invalidate() }
    var current = 0; set(v) { field = v; invalidate() }
    override fun onDraw(c: Canvas) {
        if (count <= 1) return
        val r = dpi(context, 3.2f); val gap = dpi(context, 9f)
        // Left edge of the row plus r gives the first centre; with count 3, r 3.2, gap 9 the span
        // is 19.2 + 5.2 = 24.4, so cx starts at width/2 - 9.
        var cx = width / 2f - (count * r * 2 + (count - 1) * (gap - r * 2)) / 2f + r; val cy = height * 0.5f
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        for (i in 0 until count) { p.color = if (i == current) 0xFFFFFFFF.toInt() else 0x66FFFFFF; c.drawCircle(cx, cy, r, p); cx += gap }
    }
}

/*
 * Vertical slider with a fixed 74dp width and the full offered height. It draws a translucent
 * rounded track, then an opaque fill clipped to the bottom fraction given by value, then a sun or
 * speaker glyph near the bottom. Touch down and move set value from the finger's height and report
 * it through onValue. The setter clamps every value to 0..1 and redraws, whether it comes from
 * code or from touch.
 */
package com.privelor.shell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

/** Vertical glass slider (brightness / volume). 0..1, bottom-up fill. */
class VSlider(ctx: Context) : View(ctx) {
    /**
     * A finger above the top gives a raw value above 1, which the setter clamps to 1; a finger
     * below the bottom clamps to 0.
     */
    var value = 0.75f
        set(v) { field = v.coerceIn(0f, 1f); invalidate() }
    var icon: Int = 0              // 0 = brightness, otherwise speaker
    var onValue: ((Float) -> Unit)? = null

    override fun onMeasure(w: Int, h: Int) {
        // Ignores the width spec, and takes the height spec's size whatever its mode.
        setMeasuredDimension(ctx.dpi(74f).toInt(), MeasureSpec.getSize(h))
    }
    private val ctx get() = context

    override fun onDraw(c: Canvas) {
        val track = Paint(Paint.ANTI_ALIAS_FLAG)
        val w = width.toFloat(); val h = height.toFloat()
        val r = RectF(0f, 0f, w, h)
        track.color = 0x33FFFFFF
        c.drawRoundRect(r, ctx.dpi(30f), ctx.dpi(30f), track)
        // fill from bottom
        val fillH = h * value
        track.color = 0xF2FFFFFF.toInt()
        // Clipping the same rounded rect to the lower fillH keeps the fill's bottom corners
        // rounded and leaves its top edge straight.
        c.save(); c.clipRect(0f, h - fillH, w, h)
        c.drawRoundRect(r, ctx.dpi(30f), ctx.dpi(30f), track)
        c.restore()
        // icon
        val ic = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = if (value > 0.18f) 0xFF4A4A4A.toInt() else 0xFF9A9A9A.toInt() }
        val cx = w / 2; val cy = h - ctx.dpi(30f)
        if (icon == 0) {
            // sun
            c.drawCircle(cx, cy, ctx.dpi(9f), ic)
            // Eight rays, each a small rounded bar from 11 to 16 dp above the centre, rotated
            // about the centre in 45° steps.
            for (i in 0 until 8) {
                c.save(); c.translate(cx, cy); c.rotate(i * 45f)
                c.drawRoundRect(RectF(-ctx.dpi(1.6f), -ctx.dpi(16f), ctx.dpi(1.6f), -ctx.dpi(11f)), ctx.dpi(1f), ctx.dpi(1f), ic)
                c.restore()
            }
        } else {
            // speaker
            val p = Path()
            // Outline of a box left of cx that widens into a cone reaching ±11dp at cx + 3dp.
            p.moveTo(cx - ctx.dpi(10f), cy - ctx.dpi(4f)); p.lineTo(cx - ctx.dpi(4f), cy - ctx.dpi(4f))
            p.lineTo(cx + ctx.dpi(3f), cy - ctx.dpi(11f)); p.lineTo(cx + ctx.dpi(3f), cy + ctx.dpi(11f))
            p.lineTo(cx - ctx.dpi(4f), cy + ctx.dpi(4f)); p.lineTo(cx - ctx.dpi(10f), cy + ctx.dpi(4f))
            ic.style = Paint.Style.FILL; c.drawPath(p, ic)
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN || e.action == MotionEvent.ACTION_MOVE) {
            // Inverts y so the bottom is 0: e.y = 150 on a 200 px view gives 0.25. The setter runs
            // first, so onValue receives the clamped value.
            value = 1f - (e.y / height.toFloat()); onValue?.invoke(value)
        }
        // Returns true for every action, including ones that change nothing, so the view keeps
        // receiving the rest of the gesture.
        return true
    }
}

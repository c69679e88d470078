/*
 * Draws a dark disc sized to the smaller half of the view, twelve tick marks, hour, minute and
 * second hands, and then a centre dot. The time is read from Calendar inside each onDraw call.
 * Nothing in this class schedules a redraw, so the hands move only when something else invalidates
 * the view. One Paint is shared by every step, and each hand call leaves its colour and width on
 * it.
 */
package com.privelor.shell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import java.util.Calendar

/** Round clock face whose hour, minute and second hands show the time at each draw. */
class AnalogClockView(ctx: Context) : View(ctx) {
    override fun onDraw(c: Canvas) {
        // Using the smaller half of width and height keeps the face inside the view whatever its
        // aspect ratio.
        val cx = width / 2f; val cy = height / 2f; val r = minOf(cx, cy)
        // Before layout, width and height are 0, so nothing is drawn.
        if (r <= 0) return
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF1C1C1E.toInt() }
        c.drawCircle(cx, cy, r, p)
        p.color = 0xFFFFFFFF.toInt(); p.strokeCap = Paint.Cap.ROUND
        for (i in 0 until 12) {
            // Ticks are 30° apart, and 12, 3, 6 and 9 (i % 3 == 0) are thicker. Each rotation sits
            // between save and restore, so the angles do not add up from tick to tick.
            c.save(); c.rotate(i * 30f, cx, cy); p.strokeWidth = dpi(context, if (i % 3 == 0) 3f else 1.5f)
            c.drawLine(cx, cy - r * 0.92f, cx, cy - r * 0.8f, p); c.restore()
        }
        val now = Calendar.getInstance()
        // The minute hand includes the seconds as a fraction. At 3:30:30, m = 30.5.
        val s = now.get(Calendar.SECOND); val m = now.get(Calendar.MINUTE) + s / 60f
        // Calendar.HOUR runs 0..11, so h * 30 stays under 360°. At 3:30:00, h = 3.5 and the hand
        // points at 105°.
        val h = now.get(Calendar.HOUR) + m / 60f
        hand(c, p, h * 30f, r * 0.5f, 5f, 0xFFFFFFFF.toInt())
        hand(c, p, m * 6f, r * 0.74f, 3.5f, 0xFFFFFFFF.toInt())
        // The seconds value s is a whole number, so the second hand jumps from one tick to the
        // next instead of sweeping.
        hand(c, p, s * 6f, r * 0.84f, 1.5f, 0xFFFF9F0A.toInt())
        // The dot is drawn with the Paint the second hand left behind, so it takes that orange
        // colour.
        c.drawCircle(cx, cy, dpi(context, 4f), p)
    }

    /**
     * Rotates the canvas about the centre and draws straight up, so 0° points at 12 and angles
     * grow clockwise.
     */
    private fun hand(c: Canvas, p: Paint, deg: Float, len: Float, widthDp: Float, color: Int) {
        val cx = width / 2f; val cy = height / 2f
        p.color = color; p.strokeWidth = dpi(context, widthDp)
        c.save(); c.rotate(deg, cx, cy); c.drawLine(cx, cy, cx, cy - len, p); c.restore()
    }
}

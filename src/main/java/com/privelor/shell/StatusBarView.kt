/*
 * Draws a status strip with a clock on the left and, moving in from the right edge, a battery
 * outline showing its level, three wifi arcs and four signal bars. A main-looper Runnable starts
 * when the view is attached and reformats the time every 10 seconds. It invalidates only when the
 * text changes, and detaching removes it. The right-hand glyphs share a running x cursor: each
 * glyph reads it and then moves it left, so hiding the battery shifts the others right. All glyphs
 * share one Paint, and each step resets its style and alpha.
 */
package com.privelor.shell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.view.View
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Minimal Aura status bar: time (left), status glyphs + battery (right). */
class StatusBarView(ctx: Context) : View(ctx) {
    /**
     * Colour for every glyph and for the clock text. It is a plain property, so a new value shows
     * only on the next redraw.
     */
    var tint: Int = 0xFFFFFFFF.toInt()
    var showBattery = true
    private val fmt = SimpleDateFormat("h:mm", Locale.ENGLISH)
    /**
     * Last formatted time. It is empty until the first tick, and until then onDraw formats the
     * time itself.
     */
    private var last = ""
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            val s = fmt.format(Date())
            if (s != last) { last = s; invalidate() }
            // Reposts itself, so one run() keeps a 10-second loop going until onDetachedFromWindow
            // removes it.
            handler.postDelayed(this, 10_000)
        }
    }

    init { setWillNotDraw(false) }

    override fun onAttachedToWindow() { super.onAttachedToWindow(); tick.run() }
    override fun onDetachedFromWindow() { super.onDetachedFromWindow(); handler.removeCallbacks(tick) }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        // Shared vertical centre for all glyphs, at 62% of the height; for a 40 px bar it is 24.8.
        val cyT = h * 0.62f
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = tint }
        // time
        val tp = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = tint; textSize = context.spi(16.5f); typeface = Fonts.semibold(context); textAlign = Paint.Align.LEFT
        }
        // Lowers the baseline by 0.36 of the text size so the digits sit roughly centred on cyT.
        canvas.drawText(if (last.isEmpty()) fmt.format(Date()) else last, context.dpi(30f), cyT + tp.textSize * 0.36f, tp)

        // Cursor that starts 20dp in from the right edge and only moves left.
        var x = w - context.dpi(20f)
        val s = context.dpi(12f)
        // battery
        if (showBattery) {
            val bw = context.dpi(25f); val bh = context.dpi(12.5f)
            // The body stops 2.5dp short of x to leave room for the terminal nub drawn just past
            // r.right.
            val r = RectF(x - bw, cyT - bh / 2, x - context.dpi(2.5f), cyT + bh / 2)
            p.style = Paint.Style.STROKE; p.strokeWidth = context.dpi(1.1f); p.alpha = 110
            canvas.drawRoundRect(r, bh * 0.32f, bh * 0.32f, p)
            p.alpha = 255; p.style = Paint.Style.FILL
            canvas.drawRoundRect(RectF(r.right + context.dpi(0.6f), cyT - bh * 0.18f, r.right + context.dpi(2.2f), cyT + bh * 0.18f), bh * 0.1f, bh * 0.1f, p)
            // Scales capacity from 0..100 to 0..1. At 50 the fill covers half of the inner width,
            // which is r.width() less a 1.5dp inset on each side.
            val fill = batteryLevel() / 100f
            val fr = RectF(r.left + context.dpi(1.5f), r.top + context.dpi(1.5f), r.left + context.dpi(1.5f) + (r.width() - context.dpi(3f)) * fill, r.bottom - context.dpi(1.5f))
            canvas.drawRoundRect(fr, bh * 0.22f, bh * 0.22f, p)
            x -= (bw + context.dpi(9f))
        }
        // wifi arcs
        drawWifi(canvas, x - s * 0.85f, cyT + s * 0.42f, s, p)
        // After the wifi glyph, the cursor moves left by the icon size plus an 8dp gap.
        x -= (s + context.dpi(8f))
        // signal bars
        val barW = context.dpi(3f); val gap = context.dpi(2f)
        for (i in 0 until 4) {
            // Heights are 3.2, 5.6, 8.0 and 10.4 dp for i = 0..3, and all bars share the bottom
            // edge cyT + 0.42s.
            val bh = context.dpi(3.2f + i * 2.4f)
            // The rightmost bar (i = 3) ends barW + gap to the left of x, and each earlier bar
            // sits one barW + gap further left.
            val bx = x - (4 - i) * (barW + gap) - barW
            val br = RectF(bx, cyT + s * 0.42f - bh, bx + barW, cyT + s * 0.42f)
            p.alpha = if (i < 4) 255 else 90
            canvas.drawRoundRect(br, barW * 0.45f, barW * 0.45f, p)
        }
    }

    private fun drawWifi(c: Canvas, cx: Float, baseY: Float, size: Float, p: Paint) {
        p.style = Paint.Style.STROKE; p.strokeCap = Paint.Cap.ROUND
        for (i in 0 until 3) {
            // Radii are 0.26, 0.52 and 0.78 of size, and each box extends further above baseY than
            // below it.
            val rr = size * (0.26f + i * 0.26f)
            val box = RectF(cx - rr, baseY - rr * 1.25f, cx + rr, baseY + rr * 0.75f)
            p.strokeWidth = context.dpi(1.7f)
            // A 110° sweep from 215° is centred on 270°, which points straight up in canvas
            // angles, so each arc opens upward over the dot.
            c.drawArc(box, 215f, 110f, false, p)
        }
        p.style = Paint.Style.FILL
        c.drawCircle(cx, baseY, context.dpi(1.5f), p)
    }

    /**
     * Reads the capacity property through BatteryManager; any Throwable gives a fixed fallback
     * level instead.
     */
    private fun batteryLevel(): Float = try {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toFloat()
    } catch (e: Throwable) { 82f }
}

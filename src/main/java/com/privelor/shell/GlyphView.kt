package com.privelor.shell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import kotlin.math.min

/**
 * Icons are drawn on a 24x24 unit grid scaled to the view, so all coordinates below are in grid
 * units.
 */
class GlyphView(ctx: Context, name: String, var color: Int = 0xFFFFFFFF.toInt()) : View(ctx) {
    var name = name; set(v) { field = v; invalidate() }
    var stroke = 1.9f
    override fun onMeasure(w: Int, h: Int) {
        // Always square, using the smaller of the two spec sizes, so the 24-unit grid is never
        // stretched.
        val s = MeasureSpec.getSize(w).coerceAtMost(MeasureSpec.getSize(h)); setMeasuredDimension(s, s)
    }
    override fun onDraw(c: Canvas) {
        // Skips drawing before the first layout, when size is still zero, so the scale below never
        // becomes zero.
        val d = min(width, height).toFloat(); if (d <= 0) return
        // The scale also applies to stroke, so a stroke of 1.9 on a 48 px view draws about 3.8 px
        // wide.
        c.save(); c.scale(d / 24f, d / 24f)
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = this@GlyphView.color; style = Paint.Style.STROKE; strokeWidth = stroke; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND }
        // Copy of the stroke paint that keeps colour and anti-aliasing but fills shapes.
        val fill = Paint(p).apply { style = Paint.Style.FILL }
        val path = Path()
        // An unknown name draws nothing but still balances the save and restore.
        when (name) {
            "calc" -> {
                path.addRoundRect(RectF(4.4f, 2.6f, 19.6f, 21.4f), 3f, 3f, Path.Direction.CW); c.drawPath(path, p)
                c.drawLine(7.6f, 7f, 16.4f, 7f, p)
                // Two rows of three dots: centres at x 8.4, 12.2, 16 and y 12, 16.2.
                for (row in 0..1) for (col in 0..2) c.drawCircle(8.4f + col * 3.8f, 12f + row * 4.2f, 0.9f, fill)
            }
            "cam" -> { path.addRoundRect(RectF(3f, 7.4f, 21f, 19.4f), 3.4f, 3.4f, Path.Direction.CW); c.drawPath(path, p)
                // path is reset between sub-shapes so earlier outlines are not drawn again with
                // the next paint.
                path.reset(); path.moveTo(8.4f, 7.4f); path.lineTo(9.8f, 4.6f); path.lineTo(14.2f, 4.6f); path.lineTo(15.6f, 7.4f); c.drawPath(path, p)
                c.drawCircle(12f, 13.4f, 3.5f, p) }
            "msg" -> { path.addRoundRect(RectF(3.4f, 4.6f, 20.6f, 17.2f), 5f, 5f, Path.Direction.CW); c.drawPath(path, fill)
                path.reset(); path.moveTo(8.2f, 16.6f); path.lineTo(6.6f, 20.6f); path.lineTo(11.4f, 17.2f); path.close(); c.drawPath(path, fill) }
            "phone" -> { path.moveTo(6.4f, 3.4f); path.lineTo(9.4f, 3.4f); path.lineTo(10.6f, 8.6f); path.lineTo(8.4f, 10.4f)
                path.cubicTo(9.6f, 13.6f, 11.4f, 15.4f, 14.2f, 16.4f); path.lineTo(16f, 14.2f); path.lineTo(20.8f, 15.6f); path.lineTo(20.8f, 18.6f)
                path.cubicTo(20.8f, 20.4f, 19.4f, 21.2f, 17.8f, 20.8f); path.cubicTo(10.4f, 18.8f, 5.4f, 13.6f, 4.2f, 6.4f); path.cubicTo(4f, 4.6f, 4.8f, 3.4f, 6.4f, 3.4f); path.close(); c.drawPath(path, fill) }
            "wifi" -> { for (i in 0..2) { val r = 4.2f + i * 5.2f; c.drawArc(RectF(12 - r, 11.6f - r * 0.72f, 12 + r, 11.6f + r * 1.28f), 218f, 104f, false, p) }
                c.drawCircle(12f, 17.6f, 1.35f, fill) }
            "wifi_off" -> { for (i in 0..2) { val r = 4.2f + i * 5.2f; c.drawArc(RectF(12 - r, 11.6f - r * 0.72f, 12 + r, 11.6f + r * 1.28f), 218f, 104f, false, p) }
                // Same arcs as wifi without the dot, crossed by a diagonal slash.
                c.drawLine(4f, 4f, 20f, 20f, p) }
            "search" -> { c.drawCircle(10.6f, 10.6f, 6.2f, p); c.drawLine(15.2f, 15.2f, 20.4f, 20.4f, p) }
            "plus" -> { c.drawLine(12f, 5f, 12f, 19f, p); c.drawLine(5f, 12f, 19f, 12f, p) }
            "x" -> { c.drawLine(5.6f, 5.6f, 18.4f, 18.4f, p); c.drawLine(18.4f, 5.6f, 5.6f, 18.4f, p) }
            "chev" -> { path.moveTo(9f, 5.4f); path.lineTo(15.6f, 12f); path.lineTo(9f, 18.6f); c.drawPath(path, p) }
            "play" -> { path.moveTo(7.6f, 4.6f); path.lineTo(19.4f, 12f); path.lineTo(7.6f, 19.4f); path.close(); c.drawPath(path, fill) }
            "pause" -> { c.drawRoundRect(RectF(7.4f, 4.6f, 10.8f, 19.4f), 1.2f, 1.2f, fill); c.drawRoundRect(RectF(13.2f, 4.6f, 16.6f, 19.4f), 1.2f, 1.2f, fill) }
            "next" -> { path.moveTo(5.6f, 5.2f); path.lineTo(15f, 12f); path.lineTo(5.6f, 18.8f); path.close(); c.drawPath(path, fill)
                c.drawRoundRect(RectF(16.4f, 5.2f, 18.6f, 18.8f), 1.1f, 1.1f, fill) }
            "prev" -> { path.moveTo(18.4f, 5.2f); path.lineTo(9f, 12f); path.lineTo(18.4f, 18.8f); path.close(); c.drawPath(path, fill)
                c.drawRoundRect(RectF(5.4f, 5.2f, 7.6f, 18.8f), 1.1f, 1.1f, fill) }
            "bt" -> { path.moveTo(9f, 7.5f); path.lineTo(15f, 12f); path.lineTo(9f, 16.5f); path.lineTo(9f, 4.5f); path.lineTo(15.5f, 9.6f); path.lineTo(8.4f, 15.2f); c.drawPath(path, p) }
            "flash" -> { path.moveTo(13.4f, 2.6f); path.lineTo(6.4f, 13.2f); path.lineTo(11.2f, 13.2f); path.lineTo(10.2f, 21.4f); path.lineTo(17.6f, 10.6f); path.lineTo(12.6f, 10.6f); path.close(); c.drawPath(path, fill) }
            "moon" -> { path.moveTo(15.4f, 3.4f); path.cubicTo(8.6f, 4.6f, 6f, 12.4f, 10.4f, 17.4f); path.cubicTo(13.4f, 20.6f, 18.6f, 19.6f, 20.4f, 16f); path.cubicTo(14.4f, 16.8f, 12.4f, 8.6f, 15.4f, 3.4f); path.close(); c.drawPath(path, fill) }
            "gear" -> { for (i in 0..7) { c.save(); c.rotate(45f * i, 12f, 12f); c.drawRoundRect(RectF(10.6f, 1.6f, 13.4f, 5.4f), 1f, 1f, fill); c.restore() }
                c.drawCircle(12f, 12f, 6.4f, p); c.drawCircle(12f, 12f, 2.6f, p) }
            "timer" -> { c.drawCircle(12f, 13.4f, 8f, p); path.moveTo(12f, 13.4f); path.lineTo(12f, 8.8f); c.drawPath(path, p)
                path.reset(); path.moveTo(9.6f, 3f); path.lineTo(14.4f, 3f); c.drawPath(path, p)
                path.reset(); path.moveTo(12f, 3f); path.lineTo(12f, 5.2f); c.drawPath(path, p) }
            "plane" -> { path.moveTo(12f, 3.2f); path.lineTo(13.6f, 3.2f); path.lineTo(13.6f, 10f); path.lineTo(21f, 13.5f); path.lineTo(21f, 15.4f); path.lineTo(13.6f, 12.9f); path.lineTo(13.6f, 19f); path.lineTo(16f, 20.4f); path.lineTo(16f, 21.6f); path.lineTo(12f, 20.4f); path.lineTo(8f, 21.6f); path.lineTo(8f, 20.4f); path.lineTo(10.4f, 19f); path.lineTo(10.4f, 12.9f); path.lineTo(3f, 15.4f); path.lineTo(3f, 13.5f); path.lineTo(10.4f, 10f); path.lineTo(10.4f, 3.2f); path.close(); c.drawPath(path, fill) }
            "rotate" -> { c.drawArc(RectF(4f, 4f, 20f, 20f), -60f, 250f, false, p); path.moveTo(17.2f, 3.2f); path.lineTo(20.4f, 6.4f); path.lineTo(16.2f, 7.2f); c.drawPath(path, fill) }
            "pencil" -> { path.moveTo(4f, 20f); path.lineTo(5.2f, 15.6f); path.lineTo(16f, 4.8f); path.lineTo(19.2f, 8f); path.lineTo(8.4f, 18.8f); path.close(); c.drawPath(path, fill) }
        }
        // Undoes the scale so later drawing on this canvas is unaffected.
        c.restore()
    }
}

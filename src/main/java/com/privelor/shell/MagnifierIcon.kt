/*
 * Draws a stroked magnifying-glass outline scaled to the view's bounds: a circle toward the upper
 * left and a round-capped handle toward the lower right.
 */
package com.privelor.shell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

class MagnifierIcon(ctx: Context) : View(ctx) {
    private val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xA6FFFFFF.toInt(); style = Paint.Style.STROKE
        strokeWidth = dpi(context, 1.9f); strokeCap = Paint.Cap.ROUND
    }
    override fun onDraw(c: Canvas) {
        // The radius follows the width only, so in a non-square view the circle stays round while
        // its centre and the handle follow the height.
        val r = width * 0.32f
        c.drawCircle(width * 0.44f, height * 0.42f, r, p)
        c.drawLine(width * 0.66f, height * 0.66f, width * 0.86f, height * 0.86f, p)
    }
}

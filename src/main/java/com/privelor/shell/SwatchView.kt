package com.privelor.shell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.view.View

/** Draws a wall's gradient. */
class SwatchView(ctx: Context, private val wall: Wall) : View(ctx) {
    override fun onDraw(c: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        // The base gradient runs from the top-left to the bottom at half width, blending top into
        // bottom.
        p.shader = LinearGradient(0f, 0f, w * 0.5f, h, intArrayOf(wall.top, wall.bottom), null, Shader.TileMode.CLAMP)
        c.drawRect(0f, 0f, w, h, p)
        // glow accents
        p.shader = RadialGradient(w * 0.8f, h * 0.25f, h * 0.9f, intArrayOf(wall.blob, Color.TRANSPARENT), floatArrayOf(0.1f, 1f), Shader.TileMode.CLAMP)
        c.drawCircle(w * 0.8f, h * 0.25f, h * 0.9f, p)
        p.shader = RadialGradient(w * 0.15f, h * 0.85f, h * 0.7f, intArrayOf(wall.accent, Color.TRANSPARENT), floatArrayOf(0.05f, 1f), Shader.TileMode.CLAMP)
        c.drawCircle(w * 0.15f, h * 0.85f, h * 0.7f, p)
    }
}

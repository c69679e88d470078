/*
 * Paints a full-screen background: a photo scaled to cover the view when one is set, otherwise a
 * procedural scene from the current Wall. Setting wall or calling setPhoto invalidates the view,
 * so onDraw repaints from those two fields. The scene stacks a gradient, three blobs, optional
 * dunes and a vignette in that order.
 */
package com.privelor.shell

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import kotlin.math.sin

/** Procedural wallpaper, or a center-cropped photo when one is set. */
class WallpaperView(ctx: Context) : View(ctx) {
    var wall: Wall = Wall.AURORA
        set(v) { field = v; invalidate() }

    private var photo: Bitmap? = null

    fun setPhoto(bmp: Bitmap?) {
        photo = bmp
        invalidate()
    }

    override fun onDraw(c: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        // Before layout the size is zero, and the scale and gradients divide by it, so nothing is
        // drawn.
        if (w <= 0 || h <= 0) return

        photo?.let { p ->
            // center-crop the image to fill the screen
            val s = maxOf(w / p.width, h / p.height)
            // Taking the larger ratio makes the photo cover both axes. For example, a 1000x1000
            // photo in a 1080x1920 view gives s = 1.92, so it is drawn 1920x1920 starting at left
            // -420, which crops the sides.
            val dw = p.width * s; val dh = p.height * s
            c.drawBitmap(p, Rect(0, 0, p.width, p.height),
                RectF((w - dw) / 2, (h - dh) / 2, (dw + w) / 2, (dh + h) / 2),
                Paint(Paint.FILTER_BITMAP_FLAG))
            // Alpha 0x1A of 255 gives a faint black dimming over the photo.
            val veil = Paint(); veil.color = 0x1A000000
            c.drawRect(0f, 0f, w, h, veil)
            return
        }

        val p = Paint(Paint.ANTI_ALIAS_FLAG)

        // base gradient
        p.shader = LinearGradient(0f, 0f, w * 0.4f, h, intArrayOf(wall.top, wall.bottom),
            null, Shader.TileMode.CLAMP)
        c.drawRect(0f, 0f, w, h, p)

        // dreamy color blobs
        drawBlob(c, w * 0.15f, h * 0.18f, w * 1.05f, wall.blob, 210)
        drawBlob(c, w * 0.92f, h * 0.62f, w * 0.95f, wall.accent, 170)
        drawBlob(c, w * 0.05f, h * 0.95f, w * 0.85f, wall.blob, 110)

        // style 1 adds layered dunes
        if (wall.style == 1) {
            // Four bands have base lines at 55%, 66%, 77% and 88% of the height with alpha 70, 96,
            // 122 and 148, so each nearer band is darker and overlays the farther ones.
            for (i in 0 until 4) {
                val path = Path()
                val baseY = h * (0.11f * i + 0.55f)
                path.moveTo(-20f, baseY)
                var x = -20f
                // The sine edge is sampled every 14 px from 20 px beyond each side, so no band end
                // shows.
                while (x < w + 20) {
                    val y = sin(x / w * 3.4f + i) * h * 0.035f + baseY - i * h * 0.012f
                    path.lineTo(x, y); x += 14f
                }
                path.lineTo(w + 20, h + 20); path.lineTo(-20f, h + 20); path.close()
                // Clears the base gradient's shader so the flat color takes effect.
                p.shader = null; p.color = Color.argb(i * 26 + 70, 0, 0, 0)
                c.drawPath(path, p)
            }
        }

        // vignette
        p.shader = RadialGradient(w / 2, h * 0.42f, h * 0.86f,
            intArrayOf(Color.TRANSPARENT, 0x66000000), floatArrayOf(0.55f, 1f), Shader.TileMode.CLAMP)
        c.drawRect(0f, 0f, w, h, p)
    }

    private fun drawBlob(c: Canvas, cx: Float, cy: Float, r: Float, color: Int, alpha: Int) {
        val bp = Paint(Paint.ANTI_ALIAS_FLAG)
        // The color's own alpha is replaced: the blob fades from the given alpha at the center to
        // transparent at radius r.
        bp.shader = RadialGradient(cx, cy, r,
            intArrayOf(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)),
                       Color.argb(0, Color.red(color), Color.green(color), Color.blue(color))),
            floatArrayOf(0f, 1f), Shader.TileMode.CLAMP)
        c.drawCircle(cx, cy, r, bp)
    }
}

/*
 * Shared drawing and view helpers. They convert dp and sp to pixels with the context's display
 * metrics, build a rounded-square Path, scale a colour's alpha, set fonts on text views and toggle
 * visibility. applyInter walks a view tree depth first and swaps each TextView's typeface for the
 * app's semibold font when the current one is bold, or the regular font otherwise.
 */
package com.privelor.shell

import android.content.Context
import android.graphics.Color
import android.graphics.Path
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * On a screen with density 2.0, dpi(12f) returns 24f.
 */
fun Context.dpi(v: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics)

fun Context.spi(v: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, resources.displayMetrics)

/**
 * The extension compiles to a static dpi(Context, Float) with the same JVM signature, so this
 * function needs a different JVM name.
 */
@JvmName("dpOf")
fun dpi(ctx: Context, v: Float): Float = ctx.dpi(v)

/**
 * Traces clockwise from (r, 0). Each side is a straight segment between corners, and each corner
 * is a cubic whose control points sit a fraction of r in from the corner. With size 100 and the
 * default ratio, r ≈ 22.37.
 */
fun squircle(size: Float, radiusRatio: Float = 0.2237f): Path {
    val path = Path()
    val r = size * radiusRatio
    // approximate continuous corners by cubic Bezier blends
    path.moveTo(r, 0f)
    path.lineTo(size - r, 0f)
    path.cubicTo(size - r * 0.4477f, 0f, size, r * 0.4477f, size, r)
    path.lineTo(size, size - r)
    path.cubicTo(size, size - r * 0.4477f, size - r * 0.4477f, size, size - r, size)
    path.lineTo(r, size)
    path.cubicTo(r * 0.4477f, size, 0f, size - r * 0.4477f, 0f, size - r)
    path.lineTo(0f, r)
    path.cubicTo(0f, r * 0.4477f, r * 0.4477f, 0f, r, 0f)
    path.close()
    return path
}

/**
 * Multiplies the existing alpha rather than replacing it: 128 × 0.5 gives 64. The result is
 * clamped to 0..255, and the RGB channels are unchanged.
 */
fun Int.alpha(a: Float): Int {
    val al = (Color.alpha(this) * a).toInt().coerceIn(0, 255)
    return Color.argb(al, Color.red(this), Color.green(this), Color.blue(this))
}

/**
 * textSize goes through TextView.setTextSize, which reads the value as sp; letterSpacing is in em.
 */
fun TextView.applyFont(f: Typeface, sizeSp: Float, color: Int = 0xFFFFFFFF.toInt(), tracking: Float = 0f, letterSpacingEm: Float = 0f) {
    typeface = f; textSize = sizeSp; setTextColor(color); letterSpacing = letterSpacingEm
    includeFontPadding = false
}

fun View.hide() { visibility = View.GONE }
fun View.show() { visibility = View.VISIBLE }

/** Recursively applies the app fonts to every TextView in a view tree. */
fun ViewGroup.applyInter(ctx: Context) {
    for (i in 0 until childCount) {
        val c = getChildAt(i)
        if (c is TextView) {
            // keep weight hierarchy: bold stays semibold feel
            val tf = c.typeface
            // A missing typeface and a non-bold one both become the regular font.
            c.typeface = if (tf == null) Fonts.regular(ctx) else if (tf.isBold) Fonts.semibold(ctx) else Fonts.regular(ctx)
        }
        if (c is ViewGroup) c.applyInter(ctx)
    }
}

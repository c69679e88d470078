/*
 * Builds styled views for the shell: rounded translucent panels, plain rounded backgrounds and
 * text labels in the app's font weights.
 */
package com.privelor.shell

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView

/** Helpers for building rounded / frosted surfaces and text labels. */

fun frosted(ctx: Context, radiusDp: Float = 26f, bg: Int = 0x33FFFFFF, border: Boolean = true): FrameLayout {
    return FrameLayout(ctx).apply {
        background = GradientDrawable().apply {
            cornerRadius = ctx.dpi(radiusDp)
            setColor(bg)
            if (border) setStroke(ctx.dpi(0.6f).toInt(), 0x26FFFFFF)
        }
        // Clips children to the rounded outline so content does not spill past the corners.
        clipToOutline = true
    }
}

fun bubble(ctx: Context, radiusDp: Float, bg: Int): FrameLayout {
    return FrameLayout(ctx).apply {
        background = GradientDrawable().apply { cornerRadius = ctx.dpi(radiusDp); setColor(bg) }
    }
}

fun label(ctx: Context, text: String, size: Float, color: Int = Color.WHITE, weight: Int = 600): TextView {
    return TextView(ctx).apply {
        this.text = text
        // Only 700, 600 and 500 map to their own faces, and any other weight falls back to
        // regular.
        typeface = when (weight) { 700 -> Fonts.bold(ctx); 600 -> Fonts.semibold(ctx); 500 -> Fonts.medium(ctx); else -> Fonts.regular(ctx) }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        setTextColor(color)
        includeFontPadding = false
    }
}

/**
 * The receiver becomes the first JVM parameter, so these would clash with the top-level functions'
 * signatures; JvmName keeps them apart. Unlike those functions, they have no default arguments.
 */
@JvmName("frostedOn") fun Context.frosted(radiusDp: Float, bg: Int, border: Boolean) = frosted(this, radiusDp, bg, border)
@JvmName("bubbleOn") fun Context.bubble(radiusDp: Float, bg: Int) = bubble(this, radiusDp, bg)
@JvmName("labelOn") fun Context.label(text: String, size: Float, color: Int, weight: Int) = label(this, text, size, color, weight)

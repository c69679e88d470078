package com.privelor.shell

import android.content.Context
import android.graphics.Typeface

object Fonts {
    private var regular: Typeface? = null
    private var medium: Typeface? = null
    private var semibold: Typeface? = null
    private var bold: Typeface? = null
    /**
     * Any failure building from the Inter asset, including a missing file, falls back to the
     * system sans-serif in the requested style.
     */
    private fun load(ctx: Context, wght: Int, style: Int): Typeface {
        return try {
            Typeface.Builder(ctx.assets, "fonts/Inter.ttf")
                .setFontVariationSettings("'wght' $wght")
                .setWeight(wght).setItalic(style == Typeface.ITALIC).build()
        } catch (e: Throwable) { Typeface.create("sans-serif", style) }
    }
    /**
     * Each weight is built once on first use and cached; a failed load caches the sans-serif
     * fallback too, so it is never retried.
     */
    fun regular(ctx: Context) = regular ?: load(ctx, 400, Typeface.NORMAL).also { regular = it }
    fun medium(ctx: Context) = medium ?: load(ctx, 500, Typeface.NORMAL).also { medium = it }
    fun semibold(ctx: Context) = semibold ?: load(ctx, 600, Typeface.NORMAL).also { semibold = it }
    fun bold(ctx: Context) = bold ?: load(ctx, 700, Typeface.NORMAL).also { bold = it }
    /**
     * Not cached, unlike the weighted faces.
     */
    fun mono(ctx: Context) = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL)
}

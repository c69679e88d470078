package com.privelor.shell

import android.graphics.Bitmap
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class IconView(
    ctx: Context,
    bmp: Bitmap,
    title: String,
    iconDp: Float = 60f,
    showLabel: Boolean = true,
    val onHold: (() -> Unit)? = null,
    val onTap: () -> Unit = {},
) : FrameLayout(ctx) {
    private val img = ImageView(ctx)
    private val lbl = TextView(ctx)
    // Setting true starts an endless wobble that stops itself once this is false; setting false
    // eases rotation back to zero.
    var jiggle = false
        set(v) {
            field = v
            if (v) {
                startWobble()
            } else {
                animate().rotation(0f).setDuration(80).start()
            }
        }

    init {
        val col = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        img.setImageBitmap(bmp)
        col.addView(img, LinearLayout.LayoutParams(dpi(ctx, iconDp).toInt(), dpi(ctx, iconDp).toInt()))
        lbl.text = title
        lbl.typeface = Fonts.regular(ctx)
        lbl.textSize = 11.5f
        lbl.setTextColor(Color.WHITE)
        lbl.maxLines = 1
        lbl.ellipsize = TextUtils.TruncateAt.END
        lbl.gravity = Gravity.CENTER
        lbl.includeFontPadding = false
        lbl.setShadowLayer(dpi(ctx, 2f), 0f, dpi(ctx, 0.5f), 0x66000000)
        val lp = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            topMargin = dpi(ctx, if (iconDp > 50f) 7f else 5f).toInt()
        }
        if (!showLabel) lbl.visibility = View.INVISIBLE
        col.addView(lbl, lp)
        addView(col, LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP))
        isClickable = true
        // Returning false on DOWN keeps the normal click and long-click handling alive while the
        // press animation runs.
        setOnTouchListener { _, e ->
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    downAt = System.currentTimeMillis()
                    animate().scaleX(0.88f).scaleY(0.88f).alpha(0.82f).setDuration(120).start()
                    false
                }
                MotionEvent.ACTION_UP -> {
                    reset()
                    // While jiggling, a release within 300 ms of the press counts as a tap and is
                    // consumed here, because the click listener ignores taps in that mode.
                    if (jiggle && System.currentTimeMillis() - downAt < 300) {
                        onTap()
                        true
                    } else {
                        false
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    reset()
                    false
                }
                else -> false
            }
        }
        // Normal taps go through the click listener only when not jiggling, so onTap never fires
        // twice for one release.
        setOnClickListener {
            if (!jiggle) {
                onTap()
            }
        }
        setOnLongClickListener {
            onHold?.invoke()
            // Reports the long press as handled only when onHold exists, so without it the touch
            // continues as a normal click.
            onHold != null
        }
    }

    // Declared after init but still usable by the listener, which runs only after construction.
    private var downAt = 0L

    // Restores scale and alpha with a small overshoot after the press shrink; the animator is
    // shared, so later press and wobble animations get the default interpolator back.
    private fun reset() {
        animate().scaleX(1f).scaleY(1f).alpha(1f).setInterpolator(OvershootInterpolator(2.4f)).setDuration(260).start()
        animate().interpolator = AccelerateDecelerateInterpolator()
    }

    private fun startWobble() {
        // Swings between -1.6 and 1.6 degrees, 110 ms each way; the flag is checked only at the
        // end of a full swing.
        animate().rotation(-1.6f).setDuration(110).withEndAction {
            animate().rotation(1.6f).setDuration(110).withEndAction {
                if (jiggle) startWobble()
            }
        }.start()
    }
}

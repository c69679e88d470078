/*
 * Renders square launcher icon bitmaps at a requested pixel size. builtin fills the shape returned
 * by squircle with a diagonal two-color gradient and a top gloss band, then scales the canvas so
 * glyphs laid out on a 100-unit grid cover the whole icon. masked instead draws a supplied
 * Drawable, inset, onto a transparent bitmap and erases everything outside the same squircle. Both
 * pass their result through tinted when a tint is given. path turns a small subset of SVG path
 * syntax into an android Path for the glyph routines.
 */
package com.privelor.shell

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import kotlin.math.cos
import kotlin.math.sin

/**
 * App icons. Real apps: the app's drawable, inset by 10% and masked to a squircle.
 * No-icon apps: filled gradient squircles with a glyph drawn directly on top.
 */
object Icons {

    /**
     * c1 and c2 are packed ARGB colors for the gradient's two ends; glyph is matched by name in
     * drawGlyph, which builtin only reaches for kinds without their own draw routine.
     */
    data class Spec(val c1: Int, val c2: Int, val glyph: String)

    // Gradient start/end colors per kind. glyph = name of the shape drawn on a 100x100 grid.
    private val specs = mapOf(
        Kind.PHONE to Spec(0xFF5BE86B.toInt(), 0xFF23B33F.toInt(), "phone"),
        Kind.BROWSER to Spec(0xFF7FD2FF.toInt(), 0xFF1567E0.toInt(), "browser"),
        Kind.MESSAGE to Spec(0xFF6BEA78.toInt(), 0xFF11A82B.toInt(), "message"),
        Kind.MUSIC to Spec(0xFFFF6A81.toInt(), 0xFFE01039.toInt(), "music"),
        Kind.CAMERA to Spec(0xFF6E6E75.toInt(), 0xFF2A2A2F.toInt(), "camera"),
        Kind.PHOTOS to Spec(0xFFFFFFFF.toInt(), 0xFFEDEDF2.toInt(), "photos"),
        Kind.SETTINGS to Spec(0xFF9A9AA0.toInt(), 0xFF5A5A62.toInt(), "settings"),
        Kind.CLOCK to Spec(0xFF2A2A2E.toInt(), 0xFF08080A.toInt(), "clock"),
        Kind.WEATHER to Spec(0xFF5FA8FF.toInt(), 0xFF1B4FCC.toInt(), "weather"),
        Kind.CALC to Spec(0xFF3A3A3E.toInt(), 0xFF16161A.toInt(), "calc"),
        Kind.NOTES to Spec(0xFFFFF3B8.toInt(), 0xFFFFD64A.toInt(), "notes"),
        Kind.MAPS to Spec(0xFFB9E8A8.toInt(), 0xFF4EA8E0.toInt(), "maps"),
        Kind.STORE to Spec(0xFF66C8FF.toInt(), 0xFF0A64D8.toInt(), "store"),
        Kind.MAIL to Spec(0xFF6EC6FF.toInt(), 0xFF0A72E8.toInt(), "mail"),
        Kind.FILES to Spec(0xFF7FC4FF.toInt(), 0xFF0B63CE.toInt(), "files"),
        Kind.HEALTH to Spec(0xFFFFFFFF.toInt(), 0xFFF0F0F5.toInt(), "health"),
        Kind.WALLET to Spec(0xFF3B3B40.toInt(), 0xFF111114.toInt(), "wallet"),
        Kind.REMINDERS to Spec(0xFFFFFFFF.toInt(), 0xFFE8E8EE.toInt(), "reminders"),
        Kind.VC to Spec(0xFFB18CFF.toInt(), 0xFF5B2CE0.toInt(), "vc"),
    )

    /** Drawn icon (gradient squircle + glyph) at px size x px. tint null = natural color. */
    fun builtin(ctx: Context, kind: Kind, px: Int, tint: Int? = null): Bitmap {
        // px must be positive, since Bitmap.createBitmap throws IllegalArgumentException for a
        // zero or negative size.
        val out = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
        val c = Canvas(out)
        val s = px.toFloat()
        // Any kind missing from specs borrows the SETTINGS colors and glyph; the !! cannot fail
        // because SETTINGS is a key in the map.
        val spec = specs[kind] ?: specs[Kind.SETTINGS]!!
        // squircle fill, not circle
        val sq = squircle(s, 0.2237f)
        // The clip bounds only the gradient and gloss; the restore before the glyph pass means
        // glyphs are not clipped to the squircle.
        c.save(); c.clipPath(sq)
        val g = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The gradient runs corner to corner, c1 at top-left and c2 at bottom-right, so the
            // kind's two colors meet along the diagonal.
            shader = LinearGradient(0f, 0f, s, s, intArrayOf(spec.c1, spec.c2), null, Shader.TileMode.CLAMP)
        }
        c.drawRect(0f, 0f, s, s, g)
        // gloss
        val gl = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // White at alpha 50 fading to fully transparent over the top 60%; at px = 120 the
            // gloss band is 72 pixels tall.
            shader = LinearGradient(0f, 0f, 0f, s * 0.6f, Color.argb(50, 255, 255, 255), Color.argb(0, 255, 255, 255), Shader.TileMode.CLAMP)
        }
        c.drawRect(0f, 0f, s, s * 0.6f, gl)
        c.restore()

        // glyph drawn in 100-grid, scaled to px
        c.save()
        // Scaling by px/100 maps the 100-unit glyph grid onto the bitmap; at px = 120, gs is 1.2
        // and grid point 50 lands at pixel 60, the center.
        val gs = s / 100f
        c.scale(gs, gs)
        val gp = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        // The listed kinds choose their own colors; every other kind gets a white paint and is
        // drawn by glyph name.
        when (kind) {
            Kind.PHOTOS -> drawPhotos(c, gp)
            Kind.CLOCK -> drawClock(c, gp)
            Kind.CALC -> drawCalc(c, gp)
            Kind.NOTES -> drawNotes(c, gp)
            Kind.WEATHER -> drawWeather(c, gp)
            Kind.MAPS -> drawMaps(c, gp)
            Kind.HEALTH -> drawHealth(c, gp)
            Kind.WALLET -> drawWallet(c, gp)
            Kind.REMINDERS -> drawReminders(c, gp)
            else -> { gp.color = Color.WHITE; drawGlyph(c, gp, spec.glyph) }
        }
        c.restore()
        return if (tint != null) tinted(out, tint) else out
    }

    /** Color-tinted copy: grayscale, then the tint blended over it at alpha 90. */
    fun tinted(src: Bitmap, color: Int): Bitmap {
        // tinted never modifies src; it always returns a new bitmap of the same size.
        val out = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(out)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        // Saturation 0 turns the first draw into a grayscale copy of src.
        val cm = ColorMatrix(); cm.setSaturation(0f)
        p.colorFilter = ColorMatrixColorFilter(cm)
        c.drawBitmap(src, 0f, 0f, p)
        // The filter is cleared so the tint fill itself is not desaturated.
        p.colorFilter = null
        // Setting color also overwrites the paint's alpha, so alpha must be assigned after it; 90
        // of 255 is roughly 35% opacity.
        p.color = color; p.alpha = 90
        // From Android Q, BlendMode.COLOR takes hue and saturation from the tint and keeps the
        // gray image's luminosity; older devices fall back to LIGHTEN, which keeps the lighter
        // value of each channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            p.blendMode = android.graphics.BlendMode.COLOR
        else @Suppress("DEPRECATION") p.xfermode = android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.LIGHTEN)
        c.drawRect(0f, 0f, src.width.toFloat(), src.height.toFloat(), p)
        return out
    }

    /** Real app icon: draw at 80% inside a centered squircle mask. tint optional. */
    fun masked(ctx: Context, d: android.graphics.drawable.Drawable, px: Int, tint: Int? = null): Bitmap {
        val out = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
        val c = Canvas(out)
        val s = px.toFloat()
        // The inset is truncated to whole pixels on each side: px = 100 gives bounds 10..90, and
        // any px below 10 gives no inset.
        val inset = (s * 0.10f).toInt()
        // setBounds changes the caller's Drawable, and the new bounds remain after this returns.
        d.setBounds(inset, inset, px - inset, px - inset) // 80% safe zone
        d.draw(c)  // no solid chip behind it
        // clip everything to the squircle
        val mask = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // DST_IN keeps existing pixels only where the drawn path covers them, so the opaque
            // black fill leaves the inside untouched and clears the corners, with anti-aliased
            // edges.
            xfermode = android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN)
            color = Color.BLACK
        }
        c.drawPath(squircle(s, 0.2237f), mask)
        return if (tint != null) tinted(out, tint) else out
    }

    // ---- SVG-path mini drawer: handles M L C S Z (abs+rel) for our glyph strings; S is drawn as a quad ----
    private fun path(d: String): Path {
        val p = Path()
        // Tokens are single command letters or unsigned or negative decimals; commas and spaces
        // never match and act only as separators. For example, "M32,28 L44,30" yields M, 32, 28,
        // L, 44, 30. Exponent notation is not recognized.
        val tok = Regex("[MmLlCcSsZz]|-?\\d*\\.?\\d+").findAll(d).map { it.value }.toList()
        // x and y track the current point for relative commands; cmd starts as 'M', so numbers
        // before any letter are read as a move.
        var i = 0; var x = 0f; var y = 0f; var cmd = 'M'
        fun n(): Float = tok[i++].toFloat()
        while (i < tok.size) {
            val t = tok[i]
            // A letter token switches the active command, and Z closes the subpath without reading
            // any numbers. Numbers with no letter in front repeat the previous command.
            if (t.length == 1 && t[0].isLetter()) { cmd = t[0]; i++; if (cmd == 'Z' || cmd == 'z') { p.close(); continue } }
            when (cmd) {
                // coordinates following a move continue as lines
                'M' -> { x = n(); y = n(); p.moveTo(x, y); cmd = 'L' }
                'm' -> { x += n(); y += n(); p.moveTo(x, y); cmd = 'l' }
                'L' -> { x = n(); y = n(); p.lineTo(x, y) }
                'l' -> { x += n(); y += n(); p.lineTo(x, y) }
                'C' -> { val x1=n();val y1=n();val x2=n();val y2=n();x=n();y=n(); p.cubicTo(x1,y1,x2,y2,x,y) }
                'c' -> { val x1=x+n();val y1=y+n();val x2=x+n();val y2=y+n();x+=n();y+=n(); p.cubicTo(x1,y1,x2,y2,x,y) }
                'S' -> { val x1=n();val y1=n();x=n();y=n(); p.quadTo(x1,y1,x,y) }
                's' -> { val x1=x+n();val y1=y+n();x+=n();y+=n(); p.quadTo(x1,y1,x,y) }
                else -> i++
            }
        }
        return p
    }

    /**
     * Shapes use the 100-unit grid set up in builtin, and p arrives white. Some branches recolor p
     * midway, which affects only this one icon because builtin creates p for each call.
     */
    private fun drawGlyph(c: Canvas, p: Paint, name: String) {
        when (name) {
            "phone" -> { c.save(); c.rotate(-24f, 50f, 50f); c.drawPath(path("M32,28 C32,24 36,22 40,26 L44,30 C47,33 46,37 43,39 C48,50 52,54 61,57 C63,54 67,53 70,56 L74,60 C78,64 76,68 72,68 C53,68 32,47 32,28 Z"), p); c.restore() }
            "message" -> c.drawPath(path("M50,26 C66,26 78,36 78,49 C78,62 66,72 50,72 C45,72 41,71 37,69 L27,73 L30,64 C26,60 23,55 23,49 C23,36 34,26 50,26 Z"), p)
            "browser" -> { p.color = Color.WHITE; val sp = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 3.2f }
                // The globe is a stroked outer circle plus a stroked lens-shaped meridian running
                // from (50,22) to (50,78).
                c.drawCircle(50f,50f,32f,sp); val globe = Path(); globe.moveTo(50f,22f); globe.cubicTo(62f,32f,62f,68f,50f,78f); globe.cubicTo(38f,68f,38f,32f,50f,22f); globe.close(); c.drawPath(globe, Paint(Paint.ANTI_ALIAS_FLAG).apply{style=Paint.Style.STROKE;strokeWidth=3.2f;color=Color.WHITE})
                // Two triangles share the center point: the upper one is solid white, and the
                // lower one uses the 60% alpha color.
                val com = Path(); com.moveTo(50f,50f); com.lineTo(50f,34f); com.lineTo(64f,46f); com.close(); c.drawPath(com, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
                // bottom-left triangle at ~60% alpha
                val low = Path(); low.moveTo(50f,50f); low.lineTo(50f,66f); low.lineTo(36f,54f); low.close()
                c.drawPath(low, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x99FFFFFF.toInt() })
            }
            "music" -> c.drawPath(path("M64,24 L64,64 C64,71 57,75 52,73 C46,71 45,63 51,60 C55,58 58,59 59,61 L59,34 L40,39 L40,72 C40,79 33,83 28,81 C22,79 21,71 27,68 C31,66 34,67 35,69 L35,32 L64,24 Z"), p)
            "camera" -> { p.color = Color.WHITE; c.drawRoundRect(24f,34f,76f,72f,8f,8f,p); c.drawRoundRect(38f,27f,56f,36f,4f,4f,p); p.color = 0xFF3A3A42.toInt(); c.drawCircle(50f,53f,12f,p); p.color = Color.WHITE; c.drawCircle(50f,53f,8f,p); p.color = 0xFF3A3A42.toInt(); c.drawCircle(50f,53f,5.5f,p); p.color = 0xCCFFFFFF.toInt(); c.drawCircle(71f,41f,3f,p) }
            "store" -> { c.drawRoundRect(28f,36f,72f,74f,8f,8f,p); p.color = 0xFF0A64D8.toInt(); c.drawCircle(50f,50f,6f,p); c.drawPath(path("M50,42 L56,58 L44,58 Z"), p) }
            "mail" -> { c.drawRoundRect(24f,34f,76f,68f,8f,8f,Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }); c.drawPath(path("M26,38 L50,54 L74,38 L74,46 L50,62 L26,46 Z"), Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF0A72E8.toInt() }) }
            "files" -> c.drawPath(path("M26,36 L44,36 L50,44 L74,44 C77,44 78,46 78,48 L78,68 C78,71 76,72 73,72 L27,72 C24,72 22,70 22,67 L22,41 C22,38 23,36 26,36 Z"), p)
            "settings" -> { p.color = Color.WHITE; val path = Path(); for (i in 0..11) { val a=Math.toRadians(i*30.0); val b=Math.toRadians(i*30.0-9.0); val e=Math.toRadians(i*30.0+9.0); path.moveTo(50+(26*cos(b)).toFloat(),50+(26*sin(b)).toFloat()); path.lineTo(50+(34*cos(a)).toFloat(),50+(34*sin(a)).toFloat()); path.lineTo(50+(26*cos(e)).toFloat(),50+(26*sin(e)).toFloat()); path.close() }; c.drawPath(path,p); c.drawCircle(50f,50f,26f,p); p.color=0xFF6E6E76.toInt(); c.drawCircle(50f,50f,12f,p) }
            "vc" -> { c.drawRoundRect(26f,36f,60f,64f,8f,8f,p); c.drawPath(path("M62,46 L76,40 L76,60 L62,54 Z"), p) }
            else -> c.drawCircle(50f,50f,24f,p)
        }
    }

    private fun drawPhotos(c: Canvas, p: Paint) {
        val cols = intArrayOf(0xFFFFC61A.toInt(),0xFFFF8A00.toInt(),0xFFFF3B30.toInt(),0xFFC724B1.toInt(),0xFF4B5BF5.toInt(),0xFF17C4E8.toInt(),0xFF25C759.toInt(),0xFFA8D914.toInt())
        // Eight petals are rotated 45° apart about the center. Alpha is reset after each color so
        // the overlaps blend, and it is restored to 255 at the end because p is shared.
        for (i in 0..7) { c.save(); c.translate(50f,50f); c.rotate(i*45f); p.color=cols[i]; p.alpha=190
            // Each petal is a teardrop from the center up to y = -30, in the translated and
            // rotated frame.
            val petal = Path(); petal.moveTo(0f,0f); petal.cubicTo(10f,-10f,10f,-26f,0f,-30f); petal.cubicTo(-10f,-26f,-10f,-10f,0f,0f); petal.close()
            c.drawPath(petal,p); c.restore() }
        p.alpha = 255
    }

    private fun drawClock(c: Canvas, p: Paint) {
        p.color=Color.WHITE; val ring=Paint(Paint.ANTI_ALIAS_FLAG).apply{color=Color.WHITE;style=Paint.Style.STROKE;strokeWidth=3f}
        c.drawCircle(50f,50f,40f,ring)
        // Every third tick (i = 0, 3, 6, 9) is 7 units long and fully white; the others are 4
        // units long and translucent.
        for (i in 0..11){ c.save(); c.translate(50f,50f); c.rotate(i*30f); val len=if(i%3==0)7f else 4f; p.color = if(i%3==0) Color.WHITE else 0x88FFFFFF.toInt(); c.drawRect(-1f,-36f,1f,-36f+len,p); c.restore() }
        val hands=Paint(Paint.ANTI_ALIAS_FLAG).apply{color=Color.WHITE;strokeWidth=4.5f;strokeCap=Paint.Cap.ROUND}
        // drawLine uses strokeWidth even though the paint style is FILL. The first hand points
        // straight up, 22 units long, and the second points toward (66,56).
        c.drawLine(50f,50f,50f,28f,hands); c.drawLine(50f,50f,66f,56f,hands)
        val hub=Paint(Paint.ANTI_ALIAS_FLAG).apply{color=0xFFFF8A00.toInt()}; c.drawCircle(50f,50f,3.5f,hub)
    }

    private fun drawCalc(c: Canvas, p: Paint) {
        p.color=0xFFEDEDF2.toInt(); c.drawRoundRect(24f,22f,76f,78f,10f,10f,p)
        p.color=0xFF2A2A2E.toInt(); c.drawRoundRect(30f,28f,70f,42f,4f,4f,p)
        val btn=floatArrayOf(30f,44f,58f); var row=48f
        // This draws three rows of three 10×8 buttons at x = 30, 44 and 58, with rows at y = 48,
        // 58 and 68. They reuse the dark display color still set on p.
        for(r in 0..2){ for(b in btn){ c.drawRoundRect(b,row,b+10f,row+8f,2.5f,2.5f,p) }; row+=10f }
        // The orange bar spans x 70..76, which is flush with the body's right edge, and runs to
        // the body's bottom at 78.
        p.color=0xFFFF9F0A.toInt(); c.drawRoundRect(70f,48f,76f,78f,3f,3f,p)
    }

    private fun drawNotes(c: Canvas, p: Paint) { p.color=Color.WHITE; c.drawRoundRect(24f,20f,76f,80f,8f,8f,p)
        // The loop draws lines at y = 40, 48, 56, 64 and 72; the next value, 80, fails the < 74
        // test.
        p.color=0xFFB8B8C0.toInt(); var y=40f; while(y<74f){ c.drawRect(32f,y,68f,y+2f,p); y+=8f } }

    private fun drawWeather(c: Canvas, p: Paint) { p.color=0xFFFFD60A.toInt(); c.drawCircle(38f,40f,14f,p)
        // The cloud is drawn after the sun, so its circles and rounded base cover the sun's lower
        // right.
        p.color=Color.WHITE; c.drawCircle(44f,58f,12f,p); c.drawCircle(58f,54f,15f,p); c.drawCircle(68f,60f,10f,p); c.drawRoundRect(34f,60f,74f,70f,5f,5f,p) }

    private fun drawMaps(c: Canvas, p: Paint) { p.color=0xFFF2F2F0.toInt(); c.drawRoundRect(20f,20f,80f,80f,8f,8f,p)
        p.color=0xFFA8E0A0.toInt(); c.drawPath(path("M20,60 L46,54 L54,80 L20,80 Z"), p)
        p.color=0xFF8FD2F5.toInt(); c.drawPath(path("M62,20 L80,20 L80,52 L62,44 Z"), p)
        // The yellow band is a closed strip whose upper and lower curves run roughly in parallel
        // across the map tile.
        p.color=0xFFFFC61A.toInt(); c.drawPath(path("M20,40 C34,34 44,48 58,42 C66,38 72,28 80,26 L80,32 C72,34 66,46 58,50 C44,56 34,42 20,48 Z"), p)
        p.color=0xFFE8342A.toInt(); c.drawCircle(50f,46f,7f,p) }

    private fun drawHealth(c: Canvas, p: Paint) { p.color=0xFFFF2D55.toInt()
        c.drawPath(path("M50,76 C50,76 22,58 22,42 C22,32 29,26 37,26 C44,26 48,31 50,36 C52,31 56,26 63,26 C71,26 78,32 78,42 C78,58 50,76 50,76 Z"), p) }

    private fun drawWallet(c: Canvas, p: Paint) { p.color=Color.WHITE; c.drawRoundRect(22f,28f,78f,74f,8f,8f,p)
        p.color=0xFF3B3B40.toInt(); c.drawRoundRect(26f,32f,74f,42f,4f,4f,p)
        val cards=intArrayOf(0xFF17C4E8.toInt(),0xFFFF2D55.toInt(),0xFF25C759.toInt())
        // Each later card is 3 units narrower on both sides and 6 units lower; at i = 2 it spans x
        // 34..66 and y 60..70.
        for(i in 0..2){ p.color=cards[i]; c.drawRoundRect(28f+i*3f,48f+i*6f,72f-i*3f,58f+i*6f,3f,3f,p) } }

    private fun drawReminders(c: Canvas, p: Paint) { val cols=intArrayOf(0xFFFF3B30.toInt(),0xFF17C4E8.toInt(),0xFFFF9500.toInt(),0xFF34C759.toInt())
        // Rows are spaced 13 units apart; at i = 3 the dot is centered at y = 71 and the bar spans
        // y 69..73.
        for(i in 0..3){ p.color=cols[i]; c.drawCircle(32f,32f+i*13f,5f,p); p.color=0xFF2A2A2E.toInt(); c.drawRoundRect(42f,30f+i*13f,72f,34f+i*13f,2f,2f,p) } }
}

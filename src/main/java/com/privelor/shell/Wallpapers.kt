/*
 * Stores the wallpaper choice in the private "aura" preferences: a Wall name under "wall" and an
 * optional photo path under "wall_img".
 */
package com.privelor.shell

import android.content.Context

object Wallpapers {
    fun current(ctx: Context): Wall {
        val name = ctx.getSharedPreferences("aura", Context.MODE_PRIVATE).getString("wall", "AURORA") ?: "AURORA"
        // An unknown stored name makes valueOf throw, so AURORA is returned instead.
        return try { Wall.valueOf(name) } catch (e: Throwable) { Wall.AURORA }
    }
    fun set(ctx: Context, w: Wall) {
        ctx.getSharedPreferences("aura", Context.MODE_PRIVATE).edit().putString("wall", w.name).apply()
    }

    /** Optional real photo wallpaper (file path). null = use the built-in gradients. */
    fun imagePath(ctx: Context): String? =
        ctx.getSharedPreferences("aura", Context.MODE_PRIVATE).getString("wall_img", null)
    fun setImage(ctx: Context, path: String?) {
        ctx.getSharedPreferences("aura", Context.MODE_PRIVATE).edit().putString("wall_img", path).apply()
    }
}

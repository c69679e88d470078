/*
 * Starts the home screen on a fixed 411×891 dp xhdpi screen with the battery at 76%. It draws the
 * whole window into target/home.png and prints the size and visible labels. There are no
 * assertions, so the test fails only if something throws.
 */
package com.privelor.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Starts Aura's home screen as Android would, draws it into target/home.png and prints its labels (`mvn -B test -Dtest=Start`). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test fun home() {
        val ctx = RuntimeEnvironment.getApplication()
        shadowOf(ctx.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The decor view covers the whole window, not just the content view.
        val view = home.window.decorView
        val png = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(png))
        // The path is relative to the working directory, so target/ must already exist.
        File("target/home.png").outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("target/home.png: ${view.width}x${view.height}; on screen: ${home.texts()}")
    }
}

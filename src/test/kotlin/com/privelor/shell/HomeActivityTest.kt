/*
 * Robolectric tests for the home screen, using the shared helpers (texts, text, tap, swipe,
 * install) to read visible labels and to find launched intents. They cover the icon order,
 * case-insensitive search, paging past 24 icons, jiggle mode, swipe-down routing, and the control
 * sheet's sliders, battery switch and wallpaper choices. Each test builds a fresh activity with
 * open(). Assertions on started activities use the shadow's queue, so each check consumes one
 * launch.
 */
package com.privelor.shell

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeActivityTest {
    private val builtins = listOf("Music", "Clock", "Weather", "Calculator", "Notes")

    /**
     * setup() runs create, start and resume, so views are laid out and have sizes before any touch
     * is sent.
     */
    private fun open() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    /**
     * single() fails unless exactly one GestureRoot is in the content tree.
     */
    private val HomeActivity.root get() = content.all().filterIsInstance<GestureRoot>().single()
    private inline fun <reified T : View> HomeActivity.find() = content.all().filterIsInstance<T>()
    /**
     * Swipes down by half the screen from near the top-right edge. This opens the control sheet,
     * whereas the same swipe starting on an icon opens notifications.
     */
    private fun HomeActivity.sheet() { swipe(root, root.width * 0.9f, 40f, 0f, root.height * 0.5f) }
    /**
     * Sends one raw event at the view's horizontal centre and, unlike tap and swipe, does not idle
     * the looper afterwards.
     */
    private fun View.touch(action: Int, y: Float) { val t = SystemClock.uptimeMillis(); dispatchTouchEvent(MotionEvent.obtain(t, t, action, width / 2f, y, 0)) }

    @Test fun showsBuiltinsThenInstalledApps() {
        install("Chat")
        // Built-in apps come first in their fixed order, then installed apps.
        assertEquals(builtins + "Chat", open().texts())
    }

    @Test fun tapsOpenTheirApps() {
        val chat = install("Chat")
        val a = open()
        tap(a.text("Calculator"))
        // nextStartedActivity removes the launch from the queue, so the next call sees the
        // following tap's intent.
        val calc = shadowOf(a).nextStartedActivity
        assertEquals(MiniAppActivity::class.java.name, calc.component!!.className)
        assertEquals("calc", calc.getStringExtra("kind"))
        tap(a.text("Music"))
        assertEquals(MusicActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        tap(a.text("Chat"))
        assertEquals(chat, shadowOf(a).nextStartedActivity.component)
    }

    @Test fun searchFiltersIgnoringCase() {
        val a = open()
        val search = a.find<EditText>().single()
        // "CAL" matches only Calculator regardless of case, and clearing the text brings back the
        // full list.
        search.setText("CAL")
        assertEquals(listOf("Calculator"), a.texts())
        search.setText("")
        assertEquals(builtins, a.texts())
    }

    @Test fun moreThan24AppsMakeTwoPages() {
        // 5 built-ins plus 20 installs make 25 icons. At 24 per page, that gives two pages with
        // one icon on the second.
        for (i in 1..20) install("App$i")
        val a = open()
        val dots = a.find<DotsView>().single()
        // Only the current page's icons are in the view tree, so the count reads 24 here and 1
        // after paging.
        assertEquals(24, a.find<IconView>().size)
        assertEquals(2, dots.count)
        // Starts at 80% width and moves left by half the width with a small vertical drift, which
        // counts as a page swipe.
        swipe(a.root, a.root.width * 0.8f, 300f, -a.root.width * 0.5f, 10f)
        assertEquals(1, dots.current)
        assertEquals(1, a.find<IconView>().size)
        swipe(a.root, a.root.width * 0.2f, 300f, a.root.width * 0.5f, 10f)
        assertEquals(0, dots.current)
    }

    @Test fun longPressJigglesAndATapEndsIt() {
        val a = open()
        val icons = a.find<IconView>()
        icons[0].performLongClick()
        assertTrue(icons.all { it.jiggle })
        // Raw down and up events, not performClick, so the tap goes through the jiggle-mode touch
        // handling. It must end jiggling without launching anything.
        icons[3].touch(MotionEvent.ACTION_DOWN, 10f); icons[3].touch(MotionEvent.ACTION_UP, 10f)
        assertFalse(icons.any { it.jiggle })
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun swipesDownOpenNotificationsOrTheSheet() {
        val a = open()
        // Window coordinates are needed because the swipe goes to the root, and starting 20 px
        // inside the icon makes it a swipe from an icon.
        val icon = a.find<IconView>()[0]; val at = IntArray(2).also { icon.getLocationInWindow(it) }
        swipe(a.root, at[0] + 20f, at[1] + 20f, 0f, a.root.height * 0.5f)
        assertEquals(NotifCenterActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Idling for a second lets press and scale effects settle. The icon must not stay pressed,
        // jiggling or shrunk after the swipe.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(icon.isPressed || icon.jiggle || icon.scaleX < 1f)
        a.sheet()
        assertTrue("Battery" in a.texts())
        // Back closes the open sheet instead of finishing the activity.
        @Suppress("DEPRECATION") a.onBackPressed()
        assertFalse("Battery" in a.texts() || a.isFinishing)
        a.sheet()
        // A down and up at the same spot near the bottom-left corner, with no movement, dismisses
        // the sheet.
        swipe(a.root, 20f, a.root.height - 20f, 0f, 0f)
        assertFalse("Battery" in a.texts())
    }

    @Test fun slidersSetBrightnessAndVolume() {
        val a = open()
        a.sheet()
        // Destructuring takes the first two VSliders in tree order, brightness then volume.
        val (bright, volume) = a.find<VSlider>()
        // Touching a quarter of the way down sets brightness to 0.75. The volume touch at half
        // height sets the volume to half the maximum, rounded.
        bright.touch(MotionEvent.ACTION_DOWN, bright.height * 0.25f)
        assertEquals(0.75f, a.window.attributes.screenBrightness, 0.01f)
        volume.touch(MotionEvent.ACTION_DOWN, volume.height * 0.5f)
        val audio = a.getSystemService(AudioManager::class.java)!!
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test fun batterySwitchHidesTheBattery() {
        val a = open()
        a.sheet()
        val switch = a.find<IosSwitch>().single()
        switch.touch(MotionEvent.ACTION_DOWN, 5f); switch.touch(MotionEvent.ACTION_UP, 5f)
        assertFalse(a.find<StatusBarView>().single().showBattery)
    }

    private fun HomeActivity.middle(): Int {
        val wall = find<WallpaperView>().single()
        val b = Bitmap.createBitmap(wall.width, wall.height, Bitmap.Config.ARGB_8888)
        wall.draw(Canvas(b)); return b.getPixel(b.width / 2, b.height / 2)
    }

    @Test fun pickedPhotoAndSwatchesSetTheWallpaper() {
        val a = open()
        val photo = File(a.cacheDir, "red.png")
        // An 8×8 solid red PNG in the cache dir acts as the picked photo.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        a.sheet()
        tap(a.text("Photo"))
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action); assertEquals("image/*", pick.intent.type)
        // Delivers the file Uri as the picker's result. The app must copy it into filesDir byte
        // for byte and draw it.
        shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val saved = File(Wallpapers.imagePath(a)!!)
        assertEquals(a.filesDir, saved.parentFile)
        assertTrue(saved.readBytes().contentEquals(photo.readBytes()))
        val red = a.middle()
        // Loose thresholds allow for scaling while the wallpaper is drawn.
        assertTrue(Color.red(red) > 200 && Color.green(red) < 30)

        tap(a.text("Mint"))
        assertEquals(Wall.MINT, Wallpapers.current(a))
        // Choosing a swatch clears the stored photo path.
        assertNull(Wallpapers.imagePath(a))
        assertEquals(Wall.MINT, a.find<WallpaperView>().single().wall)
        val mint = a.middle()
        assertTrue(Color.green(mint) > Color.red(mint))
    }
}

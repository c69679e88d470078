package com.privelor.shell

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Test helpers: walk an activity's views and tap them as a finger would reach them. */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

/**
 * android.R.id.content holds the activity's own layout, without the window decor.
 */
val Activity.content: View get() = window.decorView.findViewById<View>(android.R.id.content)!!

/**
 * Running the main looper first applies pending posts. Fields, hidden views and blank labels are
 * left out.
 */
fun Activity.texts(): List<String> { ShadowLooper.idleMainLooper(); return content.all().filterIsInstance<TextView>().filter { it.isShown && it !is EditText && it.text.isNotBlank() }.map { it.text.toString() } }

/**
 * Throws NoSuchElementException when no shown view has exactly this text.
 */
fun Activity.text(t: String): TextView = content.all().filterIsInstance<TextView>().first { it.isShown && it.text.toString() == t }

/** Clicks the nearest view, from v up, that has a click listener. */
fun tap(v: View) {
    var c: View? = v
    // Climbs to the nearest ancestor with a click listener, as a real touch would reach it. The !!
    // fails if there is none.
    while (c != null && !c.hasOnClickListeners()) c = c.parent as? View
    c!!.performClick(); ShadowLooper.idleMainLooper()
}

/** A finger going down at (x, y) and up (dx, dy) further on. */
fun swipe(v: View, x: Float, y: Float, dx: Float, dy: Float) {
    val t = SystemClock.uptimeMillis()
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    // The UP comes 50 ms after the DOWN, and idling the looper then runs any work the gesture
    // posted.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0)); ShadowLooper.idleMainLooper()
}

/** Installs an app whose launcher activity is com.example.<name lower case>.Main, labelled name. */
fun install(name: String): ComponentName {
    val pkg = "com.example.${name.lowercase()}"
    val main = ComponentName(pkg, "$pkg.Main")
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    // The label is set on both the activity and its application, so either lookup returns name.
    pm.addOrUpdateActivity(pm.addActivityIfNotPresent(main).apply { nonLocalizedLabel = name; applicationInfo.nonLocalizedLabel = name })
    // The MAIN and LAUNCHER filter is what makes the app show up among launchable apps.
    pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    return main
}

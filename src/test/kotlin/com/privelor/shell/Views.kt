package com.privelor.shell

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.shadows.ShadowLooper

/** Test helpers: walk an activity's views and tap them as a finger would reach them. */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

val Activity.content: View get() = window.decorView.findViewById<View>(android.R.id.content)!!

fun Activity.texts(): List<String> { ShadowLooper.idleMainLooper(); return content.all().filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() } }

fun Activity.text(t: String): TextView = content.all().filterIsInstance<TextView>().first { it.isShown && it.text.toString() == t }

/** Clicks the nearest view, from v up, that has a click listener. */
fun tap(v: View) {
    var c: View? = v
    while (c != null && !c.hasOnClickListeners()) c = c.parent as? View
    c!!.performClick(); ShadowLooper.idleMainLooper()
}

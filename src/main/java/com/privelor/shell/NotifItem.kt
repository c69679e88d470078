/*
 * Holds one captured notification, including its key, package, app label, title, text, post time
 * and icon.
 */
package com.privelor.shell

import android.graphics.Bitmap

data class NotifItem(val key: String, val pkg: String, val app: String, val title: String, val text: String, val time: Long, val icon: Bitmap)

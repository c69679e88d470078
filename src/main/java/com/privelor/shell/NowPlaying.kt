package com.privelor.shell

import android.graphics.Bitmap

/** What the active media session reports; the no-argument form means nothing plays. */
data class NowPlaying(val title: String = "Not Playing", val artist: String = "", val playing: Boolean = false,
                      val art: Bitmap? = null, val active: Boolean = false)

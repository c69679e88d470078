package com.privelor.shell

/** Shared colour tokens. */
object Look {
    /**
     * Values are packed ARGB ints; the top byte is alpha.
     */
    val label = 0xFF8E8E93.toInt()
    val card = 0x2EFFFFFF
    val cardDark = 0x33FFFFFF
}

package com.privelor.shell

/**
 * Colors are packed ARGB ints; top and bottom are the base gradient ends, blob and accent the blob
 * tints. Style 1 adds dunes over the blobs, and any other value draws none.
 */
enum class Wall(val label: String, val top: Int, val blob: Int, val bottom: Int,
                val accent: Int, val style: Int) {
    AURORA   ("Aurora",   0xFF1B2A6B.toInt(), 0xFF6D3BC4.toInt(), 0xFF0A0A1A.toInt(), 0xFFFF4F8B.toInt(), 0),
    DUNE     ("Dune",     0xFFF3C88B.toInt(), 0xFFB4643C.toInt(), 0xFF2B1B12.toInt(), 0xFFF0A45C.toInt(), 1),
    MIDNIGHT ("Midnight", 0xFF0B1026.toInt(), 0xFF123C6B.toInt(), 0xFF000000.toInt(), 0xFF2A6FA8.toInt(), 0),
    PEACH    ("Peach",    0xFFFFD9C2.toInt(), 0xFFE86A6A.toInt(), 0xFF2A1010.toInt(), 0xFFFFB37A.toInt(), 0),
    MINT     ("Mint",     0xFFCBEFE0.toInt(), 0xFF3BA98C.toInt(), 0xFF04140F.toInt(), 0xFF9BE7C4.toInt(), 1),
    GRAPHITE ("Graphite", 0xFF2A2A2E.toInt(), 0xFF0A0A0C.toInt(), 0xFF000000.toInt(), 0xFF4A4A52.toInt(), 0),
    CYBER    ("Cyber",    0xFF07131F.toInt(), 0xFF0E7C86.toInt(), 0xFF02121A.toInt(), 0xFF5BE1F0.toInt(), 0)
}

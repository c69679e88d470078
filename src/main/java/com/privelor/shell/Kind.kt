/*
 * A plain enum of nineteen constants, with no fields or methods.
 */
package com.privelor.shell

enum class Kind {
    PHONE, BROWSER, MESSAGE, MUSIC, CAMERA, PHOTOS, SETTINGS, CLOCK,
    WEATHER, CALC, NOTES, MAPS, STORE, MAIL, FILES, HEALTH, WALLET, REMINDERS, VC
}

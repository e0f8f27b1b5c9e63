/*
 * Activity extensions: configurePop makes the window background transparent and forces portrait
 * below API 26; configureKeyboard attaches KeyboardManager's tap-to-hide-keyboard listeners across
 * the whole window.
 */
package com.welderix.maincontainer.Utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build

fun Activity.configurePop(){
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
}

fun Activity.configureKeyboard() {
    KeyboardManager.init(this)
}

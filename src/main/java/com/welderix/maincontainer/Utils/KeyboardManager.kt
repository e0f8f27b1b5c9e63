/*
 * Hides the soft keyboard when the user taps anywhere but a text field. init caches the
 * InputMethodManager in companion state, then recursively visits the view tree, giving each
 * non-EditText view a touch listener; a down/up pair moving at most 5 pixels per axis counts as a
 * tap and hides the keyboard for the focused view's window.
 */
package com.welderix.maincontainer.Utils

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import kotlin.math.abs

class KeyboardManager {

    companion object {
        /**
         * Shared across all activities; each init call overwrites it, and hideKeyboard asserts it
         * is non-null.
         */
        private var inputMethodManager: InputMethodManager? = null

        fun init(activity: Activity) {
            inputMethodManager=activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            setupUI(activity.window.decorView.rootView, activity)
        }

        fun init(activity: Activity, view: View?) {
            inputMethodManager=activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            setupUI(view, activity)
        }

        private fun setupUI(view: View?, activity: Activity) {
            if (view != null) {
                if (view !is EditText) {
                    // Held per view by the closure, so each up event is compared with that view's
                    // last down.
                    var startX = 0.0f
                    var startY = 0.0f
                    view.setOnTouchListener { _, event ->
                        val endX: Float
                        val endY: Float
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                startX = event.getX()
                                startY = event.getY()
                            }
                            MotionEvent.ACTION_UP -> {
                                endX = event.getX()
                                endY = event.getY()
                                if (isAClick(startX, endX, startY, endY))
                                    hideKeyboard(activity)
                            }
                        }
                        // Not consuming the event lets the view's own click and scroll handling
                        // still run.
                        false
                    }
                }

                //If a layout container, iterate over children
                if (view is ViewGroup) {
                    for (i in 0 until view.childCount) {
                        setupUI(view.getChildAt(i), activity)
                    }
                }
            }
        }

        private fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
            val differenceX = abs(startX - endX)
            val differenceY = abs(startY - endY)
            // Example: down at (10,10) and up at (14,16) gives dx 4, dy 6, so it is not a tap.
            return !(differenceX > 5f || differenceY > 5f)
        }

        private fun hideKeyboard(activity: Activity){
            //Hide soft keyboard
            if (activity.currentFocus != null)
                inputMethodManager!!.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
    }

}

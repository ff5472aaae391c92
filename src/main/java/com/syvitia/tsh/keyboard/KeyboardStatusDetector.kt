package com.syvitia.tsh.keyboard

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment

/**
 * Infers the soft keyboard from the gap between the root view's bottom on screen and the visible
 * window frame bottom.
 */
public class KeyboardStatusDetector : ViewTreeObserver.OnPreDrawListener {
    companion object {
        const val TAG = "KeyboardStatusDetector"

        const val MIN_KEYBOARD_HEIGHT = 100
    }

    private var rootView: View? = null

    private var listener: KeyboardListener? = null
    private var keyboardShown = false
    constructor() {
    }

    override fun onPreDraw(): Boolean {
        val visibleFrame = Rect()
        rootView!!.getWindowVisibleDisplayFrame(visibleFrame)
        Log.i(TAG, "RootView Height:" + rootView!!.height)
        Log.i(TAG, "WindowVisibleDisplayFrame bottom:" + visibleFrame.bottom)
        Log.i(TAG, "WindowVisibleDisplayFrame top:" + visibleFrame.top)

        // A gap above MIN_KEYBOARD_HEIGHT counts as shown. For example, a root view ending at 2000
        // and frame bottom 1200 report a keyboard height of 800. Callbacks fire only on transitions.
        val location = IntArray(2)
        rootView!!.getLocationOnScreen(location)
        val keyboardHeight = location[1] + rootView!!.height - visibleFrame.bottom
        if (keyboardHeight > MIN_KEYBOARD_HEIGHT) {
            if (!keyboardShown) {
                keyboardShown = true
                if (listener != null) {
                    listener?.onKeyboardStateChanged(true, rootView!!.height, keyboardHeight)
                }
            }
        } else if (keyboardShown) {
            keyboardShown = false
            if (listener != null) {
                listener?.onKeyboardStateChanged(false, rootView!!.height, 0)
            }
        }
        // True lets the pending draw proceed.
        return true
    }

    fun attachToFragment(fragment: Fragment): KeyboardStatusDetector {
        // Requires the fragment's view to exist already, otherwise this throws.
        rootView = fragment.view!!
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)

        return this
    }

    fun attachToActivity(activity: Activity): KeyboardStatusDetector {
        rootView = activity.window.decorView.findViewById(android.R.id.content)
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)

        return this
    }

    fun setListener(listener: KeyboardListener): KeyboardStatusDetector {
        this.listener = listener

        return this
    }

    /**
     * Does nothing if never attached.
     */
    fun destory() {
        rootView?.viewTreeObserver?.removeOnPreDrawListener(this)
    }

}

package com.syvitia.tsh.keyboard

/**
 * KeyboardStatusDetector calls this only when the shown state flips.
 */
interface KeyboardListener {
    /**
     * 键盘显示/隐藏状态改变回调
     * @param isShown whether the keyboard is shown
     * @param rootViewHeight height of the root view
     * @param keyboardHeight (0, if !isShown)
     */
    fun onKeyboardStateChanged(
        isShown: Boolean,
        rootViewHeight: Int,
        keyboardHeight: Int
    )
}

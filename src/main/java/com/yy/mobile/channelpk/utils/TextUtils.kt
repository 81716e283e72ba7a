package com.yy.mobile.channelpk.utils

object TextUtils {
    /**
     * The text cut to max characters, with "..." after a cut; null gives "".
     */
    @JvmStatic
    fun handleMaxText(text: String?, max: Int): String {
        if (text == null) return ""
        return if (text.length > max) text.substring(0, max) + "..." else text
    }
}

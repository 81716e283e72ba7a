/*
 * Shows a Long as decimal text, so 120 shows as "120"; clearNum() empties the view instead of
 * showing 0.
 */
package com.yy.mobile.channelpk.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** The number shown over the rank animation. */
class RankNumView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    fun setNum(num: Long) {
        text = num.toString()
    }

    fun clearNum() {
        text = ""
    }
}

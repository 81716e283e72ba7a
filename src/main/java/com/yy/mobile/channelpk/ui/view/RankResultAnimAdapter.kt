package com.yy.mobile.channelpk.ui.view

import com.opensource.svgaplayer.SVGADynamicEntity

/**
 * What RankResultAnimView asks of its caller and tells it.
 */
open class RankResultAnimAdapter {
    open fun onStart() {}

    open fun onFinished() {}

    /** The number that RankNumView shows during the upgrade animation. */
    open fun onShowNum(): Long = 0

    open fun onCreatedResultEntity(entity: SVGADynamicEntity?) {}

    open fun onCreateUpgradeEntity(entity: SVGADynamicEntity?) {}
}

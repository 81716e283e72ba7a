package com.yy.mobile.channelpk.utils

import android.view.View
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

object RxViewUtlis {
    /**
     * The view's clicks, at most one per windowDuration ms; disposing removes the click listener.
     */
    @JvmStatic
    fun clicks(view: View?, windowDuration: Long): Observable<View> =
        Observable.create<View> { emitter ->
            view?.setOnClickListener { emitter.onNext(it) }
            emitter.setCancellable { view?.setOnClickListener(null) }
        }.throttleFirst(windowDuration, TimeUnit.MILLISECONDS)
}

package com.yy.mobile.plugin.pluginunionchannelpk

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The plug-in's event bus: post an event, or listen to the events of one class. */
class PluginBus private constructor() {
    private val mBus = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        mBus.onNext(event)
    }

    fun <T> register(eventType: Class<T>): Observable<T> = mBus.ofType(eventType)

    companion object {
        private val INSTANCE = PluginBus()

        @JvmStatic
        fun get() = INSTANCE
    }
}

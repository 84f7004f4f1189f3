/*
 * Base for use cases that gives subclasses the executor and UI schedulers and collects their
 * subscriptions. dispose() clears them all at once, and the composite still accepts new observers
 * afterwards.
 */
package com.brilatec.android.adbookfair.arch.domain

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class UseCase (executorThreadParam: Scheduler, uiThreadParam: Scheduler) {

    protected val executorThread = executorThreadParam
    protected val uiThread = uiThreadParam

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    fun addObserver(observer: Disposable) {
        compositeDisposable.add(observer)
    }

    fun dispose() {
        compositeDisposable.clear()
    }
}

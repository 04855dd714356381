/*
 * Presenter contract holding a view of type T and a CompositeDisposable.
 */
package com.drameto.letter.nightletter.board

import io.reactivex.disposables.CompositeDisposable

interface BasePresenter<T> {

    var view: T

    var compositeDisposable: CompositeDisposable

}

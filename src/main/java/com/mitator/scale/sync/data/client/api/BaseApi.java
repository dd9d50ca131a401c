/*
 * Gathers subclasses' Rx subscriptions in a CompositeDisposable created on first use. dispose
 * calls clear, which disposes every subscription but keeps the container open for new ones.
 */
package com.mitator.scale.sync.data.client.api;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseApi {

    private CompositeDisposable disposables;

    protected void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public void dispose() {
        if (disposables != null) {
            disposables.clear();
        }
    }
}

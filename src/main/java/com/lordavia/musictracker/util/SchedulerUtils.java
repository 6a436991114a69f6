/*
 * Shares one RxJava transformer that runs subscription work on the I/O pool, does unsubscription
 * on the computation pool and delivers results on the Android main thread, plus a helper that
 * replaces a missing or already unsubscribed CompositeSubscription.
 */
package com.lordavia.musictracker.util;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SchedulerUtils {
    /**
     * Built once and handed out for every element type; the raw type lets the generic getter
     * return it as Transformer<T, T> through an unchecked conversion.
     */
    private static Observable.Transformer schedulersTransformer = createSchedulersTransformer();

    public static <T> Observable.Transformer<T, T> getSchedulersTransformer() {
        return schedulersTransformer;
    }

    public static CompositeSubscription ensureSubscription(CompositeSubscription subscriptions) {
        // A CompositeSubscription that has been unsubscribed immediately unsubscribes anything
        // added to it later, so callers must keep the returned instance and add new subscriptions
        // to that one.
        if (subscriptions == null || subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        return subscriptions;
    }

    private static <T> Observable.Transformer<T, T> createSchedulersTransformer() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}

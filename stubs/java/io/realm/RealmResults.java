/*
 * Stand-in for Realm's io.realm.RealmResults: the objects a query found, in order. The list holds
 * the stored objects themselves; asFlowable() runs the query again after every committed change.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class RealmResults<E> extends ArrayList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query, Collection<E> found) {
        super(found);
        this.query = query;
    }

    public boolean isLoaded() {
        return true;
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query, RealmQuery.sorted(this, fieldName, sortOrder));
    }

    /**
     * No write-transaction check here; Realm throws IllegalStateException outside one.
     */
    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        for (E object : this) {
            Realm.remove(object);
        }
        clear();
        return any;
    }

    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.create(emitter -> {
            Runnable listener = () -> emitter.onNext(query.findAll());
            Realm.addCommitListener(listener);
            emitter.setCancellable(() -> Realm.removeCommitListener(listener));
            emitter.onNext(this);
        }, BackpressureStrategy.LATEST);
    }
}

/*
 * Stand-in for Realm's io.realm.RealmQuery: conditions on the fields of one model class, read by
 * reflection (a field name, or a path through linked models and lists such as "tags.value", where
 * any value at the end may match). Conditions joined one after another must all hold; or() starts
 * an alternative, so "a, b, or, c" finds (a and b) or c; beginGroup() and endGroup() bracket
 * conditions that count as one, so "a, begin, b, or, c, end" finds a and (b or c).
 */
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RealmQuery<E> {

    private interface Condition {
        boolean matches(Object value);
    }

    private interface Term {
        boolean holds(Object object);
    }

    private static final class FieldCondition implements Term {
        final String path;
        final Condition condition;

        FieldCondition(String path, Condition condition) {
            this.path = path;
            this.condition = condition;
        }

        @Override
        public boolean holds(Object object) {
            for (Object value : Realm.values(object, path)) {
                if (condition.matches(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Alternatives joined by or(), each a list of terms that must all hold; empty ones are skipped. */
    private static final class Group implements Term {
        final List<List<Term>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Term>());
        }

        @Override
        public boolean holds(Object object) {
            boolean anyCondition = false;
            for (List<Term> terms : alternatives) {
                if (terms.isEmpty()) {
                    continue;
                }
                anyCondition = true;
                if (allHold(object, terms)) {
                    return true;
                }
            }
            return !anyCondition;
        }
    }

    private final Class<E> clazz;
    private final Group root = new Group();
    private final Deque<Group> open = new ArrayDeque<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        open.push(root);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> v == null ? value == null : v.equals(value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> v == null ? value == null : v.equals(value));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (casing == Case.SENSITIVE) {
            return add(fieldName, v -> v != null && ((String) v).contains(value));
        }
        String lower = value.toLowerCase();
        return add(fieldName, v -> v != null && ((String) v).toLowerCase().contains(lower));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> wanted = new ArrayList<>();
        Collections.addAll(wanted, values);
        return add(fieldName, wanted::contains);
    }

    public RealmQuery<E> or() {
        open.peek().alternatives.add(new ArrayList<Term>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        addTerm(group);
        open.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        open.pop();
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : Realm.all(clazz)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        if (sortField != null) {
            found = sorted(found, sortField, sortOrder);
        }
        return new RealmResults<>(this, found);
    }

    /**
     * Runs the query at once on the calling thread and returns results that are already filled,
     * unlike Realm, where findAllAsync returns results that load in the background and stay empty
     * until they are reported loaded.
     */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        List<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return sort(fieldName, sortOrder).findAll();
    }

    /** The objects found, keeping only the first of those that have the same value in the field. */
    public RealmResults<E> distinct(String fieldName) {
        List<E> found = new ArrayList<>();
        Set<List<Object>> seen = new HashSet<>();
        for (E object : findAll()) {
            if (seen.add(Realm.values(object, fieldName))) {
                found.add(object);
            }
        }
        return new RealmResults<>(this, found);
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        addTerm(new FieldCondition(fieldName, condition));
        return this;
    }

    private void addTerm(Term term) {
        List<List<Term>> alternatives = open.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(term);
    }

    private boolean matches(Object object) {
        return root.holds(object);
    }

    private static boolean allHold(Object object, List<Term> terms) {
        for (Term term : terms) {
            if (!term.holds(object)) {
                return false;
            }
        }
        return true;
    }

    /** Sorted by one field, empty values first when ascending. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E> List<E> sorted(List<E> objects, String fieldName, Sort sortOrder) {
        List<E> sorted = new ArrayList<>(objects);
        Comparator<E> byField = (a, b) -> {
            Comparable x = (Comparable) Realm.values(a, fieldName).get(0);
            Comparable y = (Comparable) Realm.values(b, fieldName).get(0);
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            return x.compareTo(y);
        };
        Collections.sort(sorted, sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        return sorted;
    }
}

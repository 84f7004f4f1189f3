package io.realm;

import org.junit.Before;
import org.junit.Test;

import io.realm.annotations.PrimaryKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class RealmStandInTest {

    public static class Label extends RealmObject {
        private String value;

        public Label() {
        }

        Label(String value) {
            this.value = value;
        }
    }

    public static class Booth extends RealmObject {
        @PrimaryKey
        private String id;
        private String eventId;
        private String name;
        private int weight;
        private RealmList<Label> tags = new RealmList<>();

        public Booth() {
        }

        Booth(String id, String eventId, String name, int weight, String... tags) {
            this.id = id;
            this.eventId = eventId;
            this.name = name;
            this.weight = weight;
            for (String tag : tags) {
                this.tags.add(new Label(tag));
            }
        }
    }

    private Realm realm;

    @Before
    public void emptyStore() {
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }

    @Test
    public void aSecondCopyWithTheSameKeyUpdatesTheStoredObject() {
        realm.beginTransaction();
        Booth first = realm.copyToRealmOrUpdate(new Booth("b1", "e1", "Old name", 1));
        Booth second = realm.copyToRealmOrUpdate(new Booth("b1", "e1", "New name", 2, "Poetry"));
        realm.commitTransaction();

        assertSame(first, second);
        assertEquals(1, realm.where(Booth.class).findAll().size());
        assertEquals("New name", realm.where(Booth.class).equalTo("id", "b1").findFirst().name);
        assertSame(first, realm.where(Booth.class).equalTo("tags.value", "Poetry").findFirst());
        assertEquals(1, realm.where(Label.class).findAll().size());
    }

    @Test
    public void conditionsBindTighterThanOrAndSortingFollowsTheField() {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new Booth("b1", "e1", "Children's Books", 3));
        realm.copyToRealmOrUpdate(new Booth("b2", "e2", "Children's Corner", 1));
        realm.copyToRealmOrUpdate(new Booth("b3", "e2", "Maps", 2, "children"));
        realm.copyToRealmOrUpdate(new Booth("b4", "e1", "Atlases", 4));
        realm.commitTransaction();

        RealmResults<Booth> found = realm.where(Booth.class).equalTo("eventId", "e1")
                .contains("name", "CHILDREN", Case.INSENSITIVE)
                .or().contains("tags.value", "child", Case.INSENSITIVE)
                .findAllSorted("weight", Sort.DESCENDING);

        assertEquals(2, found.size());
        assertEquals("b1", found.get(0).id);
        assertEquals("b3", found.get(1).id);
    }

    @Test
    public void deletedObjectsAreNoLongerValidOrFound() {
        realm.beginTransaction();
        Booth stored = realm.copyToRealmOrUpdate(new Booth("b1", "e1", "Maps", 1));
        Booth detached = realm.copyFromRealm(stored);
        stored.deleteFromRealm();
        realm.commitTransaction();

        assertFalse(stored.isValid());
        assertNull(realm.where(Booth.class).equalTo("id", "b1").findFirst());
        assertEquals("Maps", detached.name);
    }
}

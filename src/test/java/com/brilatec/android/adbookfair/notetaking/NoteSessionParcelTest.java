package com.brilatec.android.adbookfair.notetaking;

import android.app.Application;
import android.os.Parcel;

import com.brilatec.android.adbookfair.notetaking.model.NoteSession;
import com.brilatec.android.adbookfair.notetaking.model.NoteSession$$Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoteSessionParcelTest {

    @Test
    public void aSessionLinkedToANoteSurvivesTheIntentParcel() {
        NoteSession session = new NoteSession();
        session.setName("Opening keynote");
        session.setId("s-1");
        session.setSource("agenda");
        session.setAddedTimestamp("2026-12-14T10:00:00Z");

        Parcel parcel = Parcel.obtain();
        Parcels.wrap(session).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NoteSession read = Parcels.unwrap(NoteSession$$Parcelable.CREATOR.createFromParcel(parcel));
        parcel.recycle();

        assertEquals("Opening keynote", read.getName());
        assertEquals("s-1", read.getId());
        assertEquals("agenda", read.getSource());
        assertEquals("2026-12-14T10:00:00Z", read.getAddedTimestamp());
        assertEquals(session.getLocalId(), read.getLocalId());
    }
}

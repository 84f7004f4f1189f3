package com.brilatec.android.adbookfair.data;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import io.realm.RealmObject;

/**
 * A string Realm can keep in a RealmList (tags, track ids). In JSON it is a bare string, so a
 * string array reads straight into a RealmList of these.
 */
@JsonAdapter(RealmString.StringAdapter.class)
public class RealmString extends RealmObject {
    private String value;

    /**
     * Realm needs a public no-argument constructor.
     */
    public RealmString() {
    }

    public RealmString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static class StringAdapter extends TypeAdapter<RealmString> {
        @Override
        public void write(JsonWriter out, RealmString item) throws IOException {
            // A null item is written as JSON null.
            out.value(item == null ? null : item.getValue());
        }

        @Override
        public RealmString read(JsonReader in) throws IOException {
            // nextString also accepts a JSON number and returns its text. A JSON null throws
            // IllegalStateException.
            return new RealmString(in.nextString());
        }
    }
}

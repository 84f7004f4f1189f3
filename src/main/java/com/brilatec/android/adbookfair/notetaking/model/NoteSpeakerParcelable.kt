/*
 * Carries a NoteSpeaker through an Android Parcel for Parceler. The companion's write and read
 * form a matched pair: each starts with an integer identity id from a shared IdentityCollection,
 * and the field strings follow only for a speaker not yet recorded. This lets one speaker
 * referenced twice survive as a single object. CREATOR rebuilds a wrapper from a parcel, and
 * writeToParcel serializes the wrapped speaker, each with its own new collection. Any field added
 * to NoteSpeaker must be added to both write and read at the same position.
 */
package com.brilatec.android.adbookfair.notetaking.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

// Parceler resolves the wrapper class by this exact name
class `NoteSpeaker$$Parcelable` : Parcelable, ParcelWrapper<NoteSpeaker> {
    private var noteSpeaker: NoteSpeaker

    constructor(noteSpeaker: NoteSpeaker) {
        this.noteSpeaker = noteSpeaker
    }

    companion object {
        @JvmStatic
        fun write(speaker: NoteSpeaker, parcel: Parcel, flags: Int, __identityCollection: IdentityCollection) {
            // Returns -1 when this speaker has not been written yet in the current collection.
            val __nextId = __identityCollection.getKey(speaker)
            if (__nextId != -1) {
                parcel.writeInt(__nextId)
            } else {
                // Recording the speaker before its fields are written means a later reference
                // within the same parcel emits only this id.
                val __id = __identityCollection.put(speaker)
                parcel.writeInt(__id)
                // Seven strings follow in this order: addedTimestamp, image_url, name, company,
                // id, source, localId. Read must consume them identically, or every later value
                // shifts into the wrong field.
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, NoteSpeaker::class.java, speaker, "addedTimestamp") as String?)
                parcel.writeString(speaker.image_url)
                parcel.writeString(speaker.name)
                parcel.writeString(speaker.company)
                parcel.writeString(speaker.id)
                parcel.writeString(speaker.source)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, NoteContent::class.java, speaker, "localId") as String?)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, __identityCollection: IdentityCollection): NoteSpeaker {
            val __id = parcel.readInt()
            // An id already present is either resolved to the stored speaker or, if still
            // reserved, reported as a loop.
            if (__identityCollection.containsKey(__id)) {
                if (__identityCollection.isReserved(__id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return __identityCollection.get(__id) as NoteSpeaker
                }
            } else {
                // Reserve then put ties a fresh key to the empty instance while its fields are
                // filled in.
                val __key = __identityCollection.reserve()
                val __instance = NoteSpeaker()
                __identityCollection.put(__key, __instance)
                // addedTimestamp and localId are set by field name through reflection, so their
                // names must match the declared fields.
                InjectionUtil.setField(NoteSpeaker::class.java, __instance, "addedTimestamp", parcel.readString())
                __instance.image_url = parcel.readString()
                __instance.name = parcel.readString()
                __instance.company = parcel.readString()
                __instance.id = parcel.readString()
                __instance.source = parcel.readString()
                InjectionUtil.setField(NoteContent::class.java, __instance, "localId", parcel.readString())
                // Registering under the parcel's id lets later occurrences of that id return this
                // same speaker.
                __identityCollection.put(__id, __instance)
                return __instance
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<`NoteSpeaker$$Parcelable`> = object : Parcelable.Creator<`NoteSpeaker$$Parcelable`> {
            override fun newArray(size: Int): Array<`NoteSpeaker$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): `NoteSpeaker$$Parcelable`? {
                // Each parcel gets a fresh IdentityCollection, so ids are only meaningful within
                // one parcel.
                return `NoteSpeaker$$Parcelable`(read(parcel, IdentityCollection()))
            }
        }
    }

    override fun getParcel(): NoteSpeaker {
        return noteSpeaker
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Starting a new collection here means this speaker is always written in full as the first
        // entry.
        write(noteSpeaker, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }


}

/*
 * Carries a NoteSession through an Android Parcel under Parceler's ParcelWrapper contract. write
 * emits an identity id and then, only the first time an instance is seen, its fields in a fixed
 * order. read consumes that same order and rebuilds the object. Both sides use an
 * IdentityCollection, so an instance met again is written as just its id and read back as the same
 * object. writeToParcel and CREATOR each start a fresh collection for every top-level call.
 */
package com.brilatec.android.adbookfair.notetaking.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

// Parceler resolves the wrapper class by this exact name
class `NoteSession$$Parcelable` : Parcelable, ParcelWrapper<NoteSession> {
    private var noteSession: NoteSession

    constructor(noteSession: NoteSession) {
        this.noteSession = noteSession
    }

    companion object {
        @JvmStatic
        fun write(session: NoteSession, parcel: Parcel, flags: Int, __identityCollection: IdentityCollection) {
            // A result of -1 means this session is not yet in the collection; otherwise only its
            // id is written.
            val __nextId = __identityCollection.getKey(session)
            if (__nextId != -1) {
                parcel.writeInt(__nextId)
            } else {
                val __id = __identityCollection.put(session)
                parcel.writeInt(__id)
                // Order must match read exactly: addedTimestamp, name, id, source, localId.
                // addedTimestamp and the inherited localId are reached by field name, so renaming
                // either fails only at runtime.
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, NoteSession::class.java, session, "addedTimestamp") as String?)
                parcel.writeString(session.name)
                parcel.writeString(session.id)
                parcel.writeString(session.source)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, NoteContent::class.java, session, "localId") as String?)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, __identityCollection: IdentityCollection): NoteSession {
            val __id = parcel.readInt()
            // Example: a session written twice into one parcel yields id plus five strings the
            // first time, then just the same id, which resolves here to the earlier instance.
            if (__identityCollection.containsKey(__id)) {
                // A reserved id belongs to an instance still being built, so reaching it is
                // treated as a loop and aborts.
                if (__identityCollection.isReserved(__id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return __identityCollection.get(__id) as NoteSession
                }
            } else {
                // The instance is registered under a reserved key before its fields are read, then
                // under the parcel's id at the end so later references to that id find it.
                val __key = __identityCollection.reserve()
                val __instance = NoteSession()
                __identityCollection.put(__key, __instance)
                InjectionUtil.setField(NoteSession::class.java, __instance, "addedTimestamp", parcel.readString())
                __instance.name = parcel.readString()
                __instance.id = parcel.readString()
                __instance.source = parcel.readString()
                InjectionUtil.setField(NoteContent::class.java, __instance, "localId", parcel.readString())
                __identityCollection.put(__id, __instance)
                return __instance
            }
        }


        @JvmField
        val CREATOR: Parcelable.Creator<`NoteSession$$Parcelable`> = object : Parcelable.Creator<`NoteSession$$Parcelable`> {
            override fun newArray(size: Int): Array<`NoteSession$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): `NoteSession$$Parcelable`? {
                // A new IdentityCollection per parcel keeps ids from one parcel from leaking into
                // another.
                return `NoteSession$$Parcelable`(read(parcel, IdentityCollection()))
            }
        }
    }

    override fun getParcel(): NoteSession {
        return noteSession
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(noteSession, dest, flags, IdentityCollection())
    }

    /**
     * No file descriptors are contained in this parcel's contents.
     */
    override fun describeContents(): Int {
        return 0
    }
}

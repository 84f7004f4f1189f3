/*
 * Holds one scanned lead as a Realm object in the local database. It keeps the event, rating,
 * notes, scanner, scan date and contact details as plain mutable fields.
 */
package com.brilatec.android.adbookfair.leadscanning.data.entities

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Realm creates proxy subclasses and needs a no-argument constructor, which is why the class is
 * open and every field has a default. code is the primary key, so two leads with the same code
 * cannot both be stored.
 */
@RealmClass
open class PendingLeadEntity(var eventId: String = "",
                             @PrimaryKey
                             var code: String = "",
                             var rate: Int = 0,
                             var notes: String = "",
                             var scannedById: String = "",
                             var scannedDate: String= "",
                             var firstName: String = "",
                             var lastName: String = "",
                             var title: String = "",
                             var company: String = "",
                             var email: String = "",
                             var phone: String = "",
                             var city: String = "",
                             var country: String = "",
                             var imageUrl: String = "") : RealmModel

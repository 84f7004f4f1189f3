/*
 * One scanned lead with scanner and contact details, reporting TYPE_LEAD as its item type.
 */
package com.brilatec.android.adbookfair.leadscanning.models

import java.io.Serializable

data class LeadModel(
    val leadId: String?,
    val code: String,
    val scannedById: String,
    val scannedByFullName: String,
    val scannedByTitle: String?,
    val scannedByImage: String,
    val scannedByMembershipId: String,
    val scannedByMembershipCompany: String,
    val firstName: String,
    val lastName: String,
    val title: String,
    val company: String,
    val email: String,
    val phone: String,
    val city: String,
    val country: String,
    val imageUrl: String,
    val notes: String?,
    val rate: Int) : LeadModelBase, Serializable {
    override val listItemType: Int
        get() = LeadModelBase.TYPE_LEAD

    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it. It starts empty
     * until set after construction.
     */
    var scannedDate: String = ""
}

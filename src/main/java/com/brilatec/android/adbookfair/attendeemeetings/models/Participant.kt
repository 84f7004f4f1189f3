/*
 * Gson model of a person on a meeting, used both as the requester and in the participants list.
 * Any field whose key is missing from the JSON stays null.
 */
package com.brilatec.android.adbookfair.attendeemeetings.models

import com.brilatec.android.adbookfair.data.Avatar
import com.google.gson.annotations.SerializedName

class Participant {

    @SerializedName("id")
    var id: String? = null
    @SerializedName("full_name")
    var fullName: String? = null
    @SerializedName("email")
    var email: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("company")
    var company: String? = null
    @SerializedName("avatar")
    var avatar: Avatar? = null
    @SerializedName("user_id")
    var userId: String? = null
}

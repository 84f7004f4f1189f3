/*
 * Describes one event membership as Gson reads it from JSON. Each property is bound to a
 * snake_case key through @SerializedName, so the Kotlin names can differ from the names in the
 * JSON, for example event_uid becomes eventId.
 */
package com.brilatec.android.adbookfair.leadscanning.data.entities

import com.brilatec.android.adbookfair.data.Avatar
import com.google.gson.annotations.SerializedName

/**
 * Only userTitle and membershipCompany are declared nullable, so those are the two keys meant to
 * be absent or null. membershipId holds the membershipable_id value and is separate from id.
 */
data class MembershipEntity(@SerializedName("id")
                            val id: String,

                            @SerializedName("event_uid")
                            val eventId: String,

                            @SerializedName("user_uid")
                            val userId: String,

                            @SerializedName("full_name")
                            val userFullName: String,

                            @SerializedName("title")
                            val userTitle: String?,

                            @SerializedName("avatar")
                            val userAvatar: Avatar,

                            @SerializedName("membershipable_id")
                            val membershipId: String,

                            @SerializedName("company_name")
                            val membershipCompany: String?,

                            @SerializedName("role")
                            val membershipRole: String)

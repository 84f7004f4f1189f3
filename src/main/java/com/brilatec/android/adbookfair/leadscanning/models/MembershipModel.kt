package com.brilatec.android.adbookfair.leadscanning.models

/**
 * The user's exhibitor membership for an event; role is a MembershipRole wire value.
 */
class MembershipModel(val id: String, val eventId: String, membershipRole: String) {
    /**
     * This is the raw string. Compare it with MembershipRole.role, not the enum name.
     */
    val role: String = membershipRole
}

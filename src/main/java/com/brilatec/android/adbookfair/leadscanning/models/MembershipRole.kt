/*
 * Membership roles and the strings that MembershipModel.role is compared against.
 */
package com.brilatec.android.adbookfair.leadscanning.models

enum class MembershipRole(val role: String) {
    ADMIN("admin"),
    TEAM_MEMBER("team_member")
}

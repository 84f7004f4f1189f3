package com.brilatec.android.adbookfair.leadscanning.data.entities

// Lead Item
class LeadEntity (val id:String,val rate: Int,val notes:String,val profile: LeadProfile
                  ,val scanned_by: MembershipEntity)

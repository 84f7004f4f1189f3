package com.brilatec.android.adbookfair.leadscanning.data.entities

// Group leads
// when it's not grouped [without any buckets like today, yesterday, etc.] the key defaults to "*"
class GroupLeadEntity (val group_key:String = "*",val group_size:Int,val leads:List<LeadEntity>)

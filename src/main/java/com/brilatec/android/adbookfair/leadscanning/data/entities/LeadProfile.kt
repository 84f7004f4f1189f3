/*
 * Holds a scanned attendee's identity, contact details, location and social links, tied to an
 * event by event_uid.
 */
package com.brilatec.android.adbookfair.leadscanning.data.entities

/**
 * Unlike LeadCountEntity, this class has no SerializedName annotations, so a Gson parse needs keys
 * spelled exactly like these properties, such as first_name.
 */
data class LeadProfile (val id:String,
                        val code:String,
                        val event_uid:String,
                        val first_name:String,
                        val last_name:String,
                        val title:String,
                        val company:String,
                        val department:String,
                        val email:String,
                        val image_url:String,
                        val phone:String,
                        val mobile:String,
                        val country:String,
                        val city:String,
                        val linkedin:String,
                        val facebook:String)

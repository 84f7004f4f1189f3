/*
 * Maps a nullable membership entity to a MembershipModel by copying its id, event id and
 * membership role by name; a null entity yields null.
 */
package com.brilatec.android.adbookfair.leadscanning.data.mappers

import com.brilatec.android.adbookfair.leadscanning.data.entities.MembershipEntity
import com.brilatec.android.adbookfair.leadscanning.models.MembershipModel

object MembershipMapper {

    fun transform(membershipEntity: MembershipEntity?):MembershipModel?{

        return if (membershipEntity!=null){
             MembershipModel(
                id = membershipEntity.id,
                eventId = membershipEntity.eventId,
                membershipRole = membershipEntity.membershipRole
            )
        }else{
            null
        }

    }





}

/*
 * Converts a nullable lead-count entity into the LeadsCount model by copying its personal and
 * overall lead counts; null maps to null.
 */
package com.brilatec.android.adbookfair.leadscanning.data.mappers

import com.brilatec.android.adbookfair.leadscanning.data.entities.LeadCountEntity
import com.brilatec.android.adbookfair.leadscanning.models.LeadsCount

object LeadCountMapper {

    fun transform(leadsCountEntity: LeadCountEntity?):LeadsCount?{
        return if (leadsCountEntity!=null){
            LeadsCount(leadsCountEntity.myLeadsCount,leadsCountEntity.allLeadsCount)
        }else{
            null
        }
    }


}

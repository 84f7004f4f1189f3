/*
 * Builds LeadModel objects from pending-lead entities, which have no id and carry only the
 * scanner's id, not the scanner's name or membership details. A construction failure produces
 * null, and the collection method drops those nulls.
 */
package com.brilatec.android.adbookfair.leadscanning.data.mappers

import com.brilatec.android.adbookfair.leadscanning.data.entities.PendingLeadEntity
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel

object PendingLeadEntityMapper {

    fun transform(pendingLeadEntity: PendingLeadEntity?): LeadModel? {
        return if (pendingLeadEntity!=null) {

            try {
                // The id is null, and the scanner's name, title, avatar, membership id and
                // membership company are empty strings, because the pending entity supplies only
                // the scanner's id.
                val model = LeadModel(
                    null,
                    pendingLeadEntity.code,
                    pendingLeadEntity.scannedById,
                    "",
                    "",
                    "",
                    "",
                    "",
                    pendingLeadEntity.firstName,
                    pendingLeadEntity.lastName,
                    pendingLeadEntity.title,
                    pendingLeadEntity.company,
                    pendingLeadEntity.email,
                    pendingLeadEntity.phone,
                    pendingLeadEntity.city,
                    pendingLeadEntity.country,
                    pendingLeadEntity.imageUrl,
                    pendingLeadEntity.notes,
                    pendingLeadEntity.rate
                )

              // The scanned date is set after construction because it is not a constructor
              // argument.
              model.scannedDate = pendingLeadEntity.scannedDate

              return model
            }catch (e:Exception){
                null
            }
        } else {
            null
        }

    }

    fun transform(leadEntityCollection: Collection<PendingLeadEntity>): List<LeadModel> {
        var result = mutableListOf<LeadModel>()

        leadEntityCollection.forEach {
            transform(it)?.let { it1 -> result.add(it1) }
        }

        return result

    }
}

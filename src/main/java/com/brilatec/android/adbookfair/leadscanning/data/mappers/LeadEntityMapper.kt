/*
 * Turns lead entities from the data layer into LeadModel objects. Single entities are mapped field
 * by field, and any exception during construction yields null, which the collection methods then
 * drop. Grouped results are flattened into one list in which each group's header model comes right
 * before that group's leads.
 */
package com.brilatec.android.adbookfair.leadscanning.data.mappers

import com.brilatec.android.adbookfair.leadscanning.data.entities.GroupLeadEntity
import com.brilatec.android.adbookfair.leadscanning.data.entities.LeadEntity
import com.brilatec.android.adbookfair.leadscanning.models.LeadGroupHeaderModel
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel
import com.brilatec.android.adbookfair.leadscanning.models.LeadModelBase

object LeadEntityMapper {

    /**
     * Copies the lead's id, notes and rate, the scanned profile's details, and the scanner's user
     * and membership details, using the large avatar. A null membership company becomes an empty
     * string.
     */
    fun transform(leadEntity: LeadEntity?): LeadModel? {
        return if (leadEntity!=null) {

            try {
            LeadModel(
                leadEntity.id,
                leadEntity.profile.code,
                leadEntity.scanned_by.userId,
                leadEntity.scanned_by.userFullName,
                leadEntity.scanned_by.userTitle,
                leadEntity.scanned_by.userAvatar.large,
                leadEntity.scanned_by.membershipId,
                leadEntity.scanned_by.membershipCompany ?: "",
                leadEntity.profile.first_name,
                leadEntity.profile.last_name,
                leadEntity.profile.title,
                leadEntity.profile.company,
                leadEntity.profile.email,
                leadEntity.profile.mobile,
                leadEntity.profile.city,
                leadEntity.profile.country,
                leadEntity.profile.image_url,
                leadEntity.notes,
                leadEntity.rate
            )
            }catch (e:Exception){
                // Incomplete entities are skipped
                null
            }
        } else {
            null
        }

    }

    /**
     * Keeps input order and leaves out entities that map to null, so the result can be shorter
     * than the input.
     */
    fun transform(leadEntityCollection: Collection<LeadEntity>): List<LeadModelBase> {
        var result = mutableListOf<LeadModelBase>()

        leadEntityCollection.forEach {
            transform(it)?.let { it1 -> result.add(it1) }
        }

        return result

    }

    /**
     * Requires every group to hold at least one lead, because the header key is read from the
     * first lead even if that lead later fails to map.
     */
    fun transformGroupCollection(groupLeadEntityCollection: Collection<GroupLeadEntity>): List<LeadModelBase> {
        var result = mutableListOf<LeadModelBase>()

        groupLeadEntityCollection.forEach {

                // Each group starts with a header keyed by the scanner's user id
                result.add(
                    LeadGroupHeaderModel(
                        groupKey = it.leads[0].scanned_by.userId,
                        groupTitle = it.group_key,
                        groupSize = it.group_size
                    )
                )

                result.addAll(transform(it.leads))
        }

        return result

    }
}

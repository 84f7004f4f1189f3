package com.brilatec.android.adbookfair.leadscanning.leadslist.leads

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log
import com.brilatec.android.adbookfair.leadscanning.models.LeadModelBase
import com.brilatec.android.adbookfair.leadscanning.models.LeadsCount
import com.brilatec.android.adbookfair.leadscanning.models.MembershipModel
import com.brilatec.android.adbookfair.leadscanning.usecase.ExhibitorRoleUseCase
import com.brilatec.android.adbookfair.leadscanning.usecase.LeadsListUseCase
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException

/**
 * Lead counts and the exhibitor role as LiveData; the lead pages are handed to the list as
 * Flowables.
 */
class LeadsListViewModel : ViewModel() {

    private val TAG = LeadsListViewModel::class.java.simpleName
    private val leadsCountData = MutableLiveData<LeadsCount>()
    private val exhibitorRoleData = MutableLiveData<MembershipModel>()
    private val disposables = CompositeDisposable()

    fun getLeadsCountLiveData(): LiveData<LeadsCount> = leadsCountData

    fun getLiveExhibitorRole(): LiveData<MembershipModel> = exhibitorRoleData

    /**
     * The role from the server; when the server can't be reached, the one stored for this event (a
     * server's answer, such as "not on a team" for another user of the device, is kept).
     */
    fun getExhibitorRole(eventId: String) {
        // An HttpException means the server answered, so it is passed on and not replaced by the
        // cached role. Only other errors fall back to the stored one.
        disposables.add(ExhibitorRoleUseCase.getExhibitorRole(eventId)
                .onErrorResumeNext { e: Throwable ->
                    if (e is HttpException) Flowable.error(e) else ExhibitorRoleUseCase.getCachedExhibitorRole(eventId)
                }
                .subscribe({ exhibitorRoleData.value = it }, { Log.e(TAG, it.message ?: "") }))
    }

    fun getLeadsCount(eventId: String, keyword: String, rates: Array<Int>, type: String) {
        // The result goes to leadsCountData. On failure the log gets the message and the previous
        // count stays.
        disposables.add(LeadsListUseCase.getLeadsCount(eventId, keyword, rates, type)
                .subscribe({ leadsCountData.value = it }, { Log.e(TAG, it.message ?: "") }))
    }

    /**
     * This is not subscribed here and not added to disposables: the caller subscribes and must
     * dispose it.
     */
    fun getLeads(keyword: String, eventId: String, rate: Array<Int>, type: String, groupBy: String, groupKey: String,
                 page: Int, perPage: Int): Flowable<List<LeadModelBase>> =
            LeadsListUseCase.getLeads(keyword, eventId, rate, type, groupBy, groupKey, page, perPage)

    fun getLeadsByGroup(eventId: String, type: String, keyword: String, rate: Array<Int>, groupBy: String,
                        page: Int, perPage: Int): Flowable<List<LeadModelBase>> =
            LeadsListUseCase.getLeadsByGroup(eventId, type, keyword, rate, groupBy, page, perPage)

    override fun onCleared() {
        super.onCleared()
        // This disposes the role and count requests, so they stop setting LiveData once the
        // ViewModel is gone.
        disposables.clear()
    }
}

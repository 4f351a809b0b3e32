/*
 * Each fetch method hands a StationDataSourceImpl Flowable to load. load posts Detail or Fail to
 * that request's own LiveData on the main thread. The four LiveData fields are independent, and
 * all subscriptions share one CompositeDisposable. Factory exists because the constructor needs a
 * data source that the default provider cannot supply.
 */
package com.mivovel.hospital.selfservice.station

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.mivovel.hospital.models.ReturnResponse
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.mivovel.hospital.models.receive.P_StationList2
import com.mivovel.hospital.models.request.CheckInNewQueue
import com.mivovel.hospital.models.request.M_RequestEmptyObject
import com.mivovel.hospital.models.request.M_RequestSubmitQueue
import com.mivovel.hospital.models.request.ResponseCheckInNewQueue
import com.mivovel.hospital.models.request.UpdateQueue

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Runs the requests off the main thread. Each result is handed to the observers once and the value
 * goes back to null, so an observer added for a later request does not get an earlier result.
 */
class StationServiceViewModel(application: Application, private val dataSource: StationDataSourceImpl) :
    AndroidViewModel(application) {

    val serviceList = MutableLiveData<ResponseData<P_StationList2>>()
    val submitQueue = MutableLiveData<ResponseData<M_SubmitQueue>>()
    val checkInNewQueue = MutableLiveData<ResponseData<ResponseCheckInNewQueue>>()
    val updateQueue = MutableLiveData<ResponseData<ReturnResponse>>()
    private val disposables = CompositeDisposable()

    fun fetchStationService(request: M_RequestEmptyObject) {
        // Only the station list emits Loading(true), and no Loading(false) ever follows, so
        // Detail, Fail or null marks the end.
        serviceList.value = ResponseData.Loading(true)
        load(serviceList, dataSource.reqStation(request))
    }

    /**
     * name is the tapped service, which the ticket prints.
     */
    fun fetchSubmitQueue(request: M_RequestSubmitQueue, name: String) {
        // The returned object is changed in place to carry the tapped name before observers see
        // it.
        load(submitQueue, dataSource.reqSubmitQueue(request).map { it.name = name; it })
    }

    fun fetchReqCheckInNewQueue(checkInNewQueue: CheckInNewQueue) {
        // The this. prefix is needed because the parameter shadows the LiveData field of the same
        // name.
        load(this.checkInNewQueue, dataSource.reqCheckInNewQueue(checkInNewQueue))
    }

    fun fetchReqUpdateQueue(request: UpdateQueue) {
        load(updateQueue, dataSource.reqUpdateQueue(request))
    }

    private fun <T> load(result: MutableLiveData<ResponseData<T>>, request: Flowable<T>) {
        disposables.add(request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                result.value = ResponseData.Detail(it)
                // Observers get this null right after the result, so each must skip null values.
                result.value = null
            }, {
                result.value = ResponseData.Fail(it)
                result.value = null
            }))
    }

    /**
     * Disposes of any running request, so no callback writes to the LiveData after the ViewModel
     * is cleared.
     */
    override fun onCleared() {
        disposables.clear()
    }

    /**
     * modelClass is never consulted: create always builds a StationServiceViewModel around the
     * same data source.
     */
    class Factory(private val application: Application, private val dataSource: StationDataSourceImpl) :
        ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            StationServiceViewModel(application, dataSource) as T
    }
}

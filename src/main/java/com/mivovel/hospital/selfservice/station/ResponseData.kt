package com.mivovel.hospital.selfservice.station

/**
 * What a request of StationServiceViewModel gives to its observers.
 */
sealed class ResponseData<out T> {
    class Loading(val isLoading: Boolean) : ResponseData<Nothing>()
    class Detail<T>(val data: T) : ResponseData<T>()
    class Fail(val data: Throwable) : ResponseData<Nothing>()
}

package com.mivovel.hospital.listener

import retrofit2.Call

/**
 * Result of a call made through NetworkConnect.callService.
 */
interface CallBack<T> {
    fun onSuccess(call: Call<T>, response: T)
    fun onError(call: Call<T>, t: Throwable)
}

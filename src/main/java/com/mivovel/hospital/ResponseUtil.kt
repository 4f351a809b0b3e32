/*
 * Turns Retrofit responses into their body or throws an ErrorException variant. checkTokenInvalid
 * rejects only the token-invalid code, while both response overloads reject any code other than
 * success.
 */
package com.mivovel.hospital

import com.mivovel.hospital.helper.Constant
import com.mivovel.hospital.models.ReturnResponse

import retrofit2.Response

object ResponseUtil {

    fun <T : ReturnResponse> checkTokenInvalid(response: Response<T>): T {
        // On HTTP success, only RETURN_TOKEN_INVALID throws here; every other return code is
        // passed back to the caller.
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                when (body.returnCode) {
                    Constant.RETURN_TOKEN_INVALID -> {
                        throw ErrorException.TokenException("token invalid.")
                    }
                }
            }
            return response.body() as T
        } else {
            // For a non-2xx status, the raw error body text, which may be null, becomes the
            // exception message.
            throw ErrorException.ResponseException(response.errorBody()?.string())
        }
    }

    fun <T : ReturnResponse> response(response: Response<T>): T {
        if (response.isSuccessful) {
            val body = response.body()
            body?.let {
                checkReturnCode(it.returnCode, it.returnMessage)
            }
            return response.body() as T
        } else {
            throw ErrorException.ResponseException(response.errorBody()?.string())
        }
    }

    /**
     * Applies the same return-code checks to a body already taken out of its Response; a null body
     * skips the checks.
     */
    fun <T : ReturnResponse> response(response: T?): T {
        response?.let {
            checkReturnCode(it.returnCode, it.returnMessage)
        }
        return response as T
    }

    /**
     * The checks run in order: token-invalid gives TokenException, "1007" gives ErrorCode carrying
     * both message and code, and any other non-success code gives ResponseException.
     */
    private fun checkReturnCode(code: String?, message: String?) {
        if (code == Constant.RETURN_TOKEN_INVALID) { // token invalid
            throw ErrorException.TokenException("token invalid.")
        } else if (code=="1007"){
            throw ErrorException.ErrorCode(message,code)
        }else if (code != Constant.RETURN_SUCCESS) {  // error
            throw ErrorException.ResponseException(message)
        }
    }
}

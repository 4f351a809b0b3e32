/*
 * Sealed exception types whose message is the text given at construction; ErrorCode also keeps a
 * code string, and the sealed parent lets a when cover all three.
 */
package com.mivovel.hospital

sealed class ErrorException : Exception() {
    class ResponseException(private val messageText: String?) : ErrorException() {
        override val message: String?
            get() = messageText
    }

    class ErrorCode(private val messageText: String?, val code: String) : ErrorException() {
        override val message: String?
            get() = messageText
    }

    class TokenException(private val messageText: String?) : ErrorException() {
        override val message: String?
            get() = messageText
    }
}

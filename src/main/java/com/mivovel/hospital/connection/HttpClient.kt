/*
 * Builds OkHttp clients that log full request and response bodies and use 60-second connect and
 * read timeouts. A second variant also limits server trust to the certificates read from a stream,
 * through SSLCertificates.
 */
package com.mivovel.hospital.connection

import java.io.InputStream
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object HttpClient {
    private var CONNECT_TIME_OUT = 60
    private var READ_TIME_OUT = 60

    /**
     * Each read of this property builds a new client, so callers share no connection pool or
     * dispatcher.
     */
    val okHttpClient: OkHttpClient
        get() {
            return OkHttpClient.Builder()
                    .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                    .connectTimeout(CONNECT_TIME_OUT.toLong(), TimeUnit.SECONDS)
                    .readTimeout(READ_TIME_OUT.toLong(), TimeUnit.SECONDS)
                    .build()
        }

    /**
     * Returns null only when SSLCertificates throws NoSuchAlgorithmException; other exceptions
     * raised while parsing the stream reach the caller.
     */
    fun getOkHttpClient(inputCertificates: InputStream): OkHttpClient? {
        try {
            val certificates = SSLCertificates(inputCertificates)
            return OkHttpClient.Builder()
                    .sslSocketFactory(certificates.sslSocketFactory!!,certificates.trustManager!!)
                    .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                    .connectTimeout(CONNECT_TIME_OUT.toLong(), TimeUnit.SECONDS)
                    .readTimeout(READ_TIME_OUT.toLong(), TimeUnit.SECONDS)
                    .build()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }

}

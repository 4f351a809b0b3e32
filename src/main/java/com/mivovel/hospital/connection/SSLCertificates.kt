/*
 * Turns a stream of X.509 certificates into a TLS socket factory whose trust manager accepts only
 * those certificates. The constructor builds the trust manager first and then initializes a TLS
 * SSLContext with it and no key managers. If the constructor returns normally, both fields are
 * non-null.
 */
package com.mivovel.hospital.connection

import java.io.IOException
import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Arrays

import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

public class SSLCertificates{
    var trustManager: X509TrustManager? = null
    var sslSocketFactory: SSLSocketFactory? = null

    constructor(inputCertificates: InputStream){
        trustManager = trustManagerForCertificates(inputCertificates)
        val sslContext: SSLContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustManager!!), null)
        sslSocketFactory = sslContext.getSocketFactory()
    }

    /**
     * Reads every certificate in the stream and throws IllegalArgumentException when there are
     * none. Each certificate is stored under its position as alias, so three certificates become
     * "0", "1" and "2". The trust manager factory built from that store supplies the result.
     */
    fun trustManagerForCertificates(inputCertificates: InputStream): X509TrustManager {
        val certificateFactory: CertificateFactory = CertificateFactory.getInstance("X.509")
        val  certificates = certificateFactory.generateCertificates(inputCertificates);
        if (certificates.isEmpty()) {
            throw IllegalArgumentException("expected non-empty set of trusted certificates");
        }

        // Put the certificates a key store.
        val password = "password".toCharArray() // Any password will work.
        val keyStore = newEmptyKeyStore(password);
        var index: Int = 0;
        for (certificate in certificates) {
            val certificateAlias = Integer.toString(index++);
            keyStore.setCertificateEntry(certificateAlias, certificate);
        }

        // Use it to build an X509 trust manager.
        val keyManagerFactory  = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        val trustManagers = trustManagerFactory.trustManagers
        // Anything other than exactly one X509TrustManager is rejected with IllegalStateException,
        // so the cast below cannot fail.
        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        return trustManagers[0] as X509TrustManager
    }

    /**
     * Loading with a null stream gives an empty store. An IOException from the load is rethrown as
     * AssertionError, so callers need not handle it.
     */
    private fun newEmptyKeyStore(password: CharArray): KeyStore {
        try {
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            val inputStream = null
            keyStore.load(inputStream, password);
            return keyStore;
        } catch (e: IOException) {
            throw AssertionError(e);
        }
    }
}

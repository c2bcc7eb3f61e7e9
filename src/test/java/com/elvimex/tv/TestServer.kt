/*
 * Handles the app's HTTPS requests inside the test JVM. before() starts a MockWebServer acting as
 * a TLS tunnel proxy. It then sets JVM properties so that clients route HTTPS through the proxy
 * and trust a certificate created once per class load. Each request is looked up in bodies by its
 * rebuilt URL, so tests fill bodies before the app fetches. after() stops the server but leaves
 * the properties set; the next test's before() overwrites them.
 */
package com.elvimex.tv

import java.io.File
import java.security.KeyStore
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.rules.ExternalResource

/**
 * Serves the app's https://tv-data.example/ and https://radio-list.example/ URLs from this
 * machine, with no change to the app's code: an HTTPS tunnel proxy that the JVM's proxy and trust
 * store settings point every new OkHttpClient at. `bodies` maps a full URL to its JSON; any other
 * URL answers 404.
 */
class TestServer : ExternalResource() {
    /**
     * Keys are full URLs, scheme and host included, in the form dispatch rebuilds them.
     */
    val bodies = mutableMapOf<String, String>()
    private val server = MockWebServer()

    override fun before() {
        // With HTTP/1.1 only, no HTTP/2 negotiation takes place inside the tunnel.
        server.protocols = listOf(Protocol.HTTP_1_1)
        // tunnelProxy = true makes the server first take a plain CONNECT and then speak TLS with
        // serverCertificates on the same socket.
        server.useHttps(serverCertificates.sslSocketFactory(), tunnelProxy = true)
        server.dispatcher = object : Dispatcher() {
            // Ends each CONNECT, so the tunnel turns to TLS.
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)

            override fun dispatch(request: RecordedRequest): MockResponse {
                // The CONNECT gets a plain 200, which opens the tunnel.
                if (request.method == "CONNECT") return MockResponse()
                // Inside the tunnel the request line carries only the path, so the Host header
                // supplies the host; the result is the same URL string that tests use as the key.
                val url = "https://" + request.getHeader("Host") + request.path
                val body = bodies[url] ?: return MockResponse().setResponseCode(404)
                return MockResponse().setBody(body)
            }
        }
        server.start()
        // These are set after start() so the port is known. They are JVM-wide, so they also reach
        // the new OkHttpClient that fetchJsonFromUrl builds on each call.
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        System.setProperty("https.proxyHost", server.hostName)
        System.setProperty("https.proxyPort", server.port.toString())
    }

    override fun after() {
        server.shutdown()
    }

    private companion object {
        const val PASSWORD = "password"

        /**
         * The certificate is made once per JVM in the companion, so every test shares it. It names
         * both hosts, so the TLS hostname check passes for either.
         */
        val certificate: HeldCertificate = HeldCertificate.Builder()
            .addSubjectAlternativeName("tv-data.example")
            .addSubjectAlternativeName("radio-list.example")
            .build()

        val serverCertificates: HandshakeCertificates =
            HandshakeCertificates.Builder().heldCertificate(certificate).build()

        /**
         * lazy writes the file once, on first use. Loading with a null stream gives an empty
         * PKCS12 store that then holds only this certificate.
         */
        val trustStore: File by lazy {
            val store = KeyStore.getInstance("PKCS12")
            store.load(null, null)
            store.setCertificateEntry("test", certificate.certificate)
            File.createTempFile("truststore", ".p12").apply {
                deleteOnExit()
                outputStream().use { store.store(it, PASSWORD.toCharArray()) }
            }
        }
    }
}

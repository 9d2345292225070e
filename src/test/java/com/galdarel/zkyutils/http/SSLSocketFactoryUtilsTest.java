/*
 * Checks that SSLSocketFactoryUtils.getSSLSocketFactory builds a client that trusts the
 * certificate read from a named asset and nothing else. A temporary zip holding that asset is
 * added to a separate AssetManager, which a ContextWrapper hands out, and handshakes runs a real
 * local TLS server to see whether the client accepts a given certificate. A second certificate
 * must be refused, and a missing asset must give null.
 */
package com.galdarel.zkyutils.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class SSLSocketFactoryUtilsTest {
    // two self-signed EC certificates for CN=localhost (valid 2000-2199) and their PKCS#8 keys
    static final String CERT_A = "MIIBQTCB56ADAgECAghuRXQVCgDikjAKBggqhkjOPQQDAjAUMRIwEAYDVQQDEwlsb2NhbGhvc3QwIBcNMDAwMTAxMDE0OTM3WhgPMjE5OTExMTMwMTQ5MzdaMBQxEjAQBgNVBAMTCWxvY2FsaG9zdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABCp+LCCUkTYvO2irbp508Ix0pSZVXU02kKfn0LihkvTh9CtpsoYs28dLg2pHsVOyuUjaDHtcb0uJpLyskCQGWE2jITAfMB0GA1UdDgQWBBRoFOt77HFjfs+4lQ+jAEs1ZYKCYjAKBggqhkjOPQQDAgNJADBGAiEAggidgFM4ymmnO9xWeB80HHSLz+WZgkybwdEe3fBors0CIQCM5GICVzMQMpqid+4NeIfBJomLiwxdioVPhz5BmJraOQ==";
    /**
     * handshakes puts a key and its certificate into one key store entry, so each key is passed
     * together with the certificate it belongs to.
     */
    static final String KEY_A = "MEECAQAwEwYHKoZIzj0CAQYIKoZIzj0DAQcEJzAlAgEBBCDUh1GRKManeX85s5afkcmTNqUYce03tVHi+zKFtOJcpA==";
    static final String CERT_B = "MIIBQTCB6KADAgECAgkA1dDk5K3DHCwwCgYIKoZIzj0EAwIwFDESMBAGA1UEAxMJbG9jYWxob3N0MCAXDTAwMDEwMTAxNDkzOVoYDzIxOTkxMTEzMDE0OTM5WjAUMRIwEAYDVQQDEwlsb2NhbGhvc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQn8l/Ex16v23l2YmKY8NDChwT6UxWewSMOi7X3Qn5A3kgc2PSKBgDgUUAUksJW5KpRjDWSqn/uNZefT5KuzlSloyEwHzAdBgNVHQ4EFgQUvRz9cSd8FD2kh02MOXZge1HwNmwwCgYIKoZIzj0EAwIDSAAwRQIgbVL+1IJleH5s7JlYqsXhNmb08v/wjP7IPgZy2nj2YRsCIQDF3HSXGUmqkhMD6b9Gky3Q7APjlF5/wZVeNDS193Akdg==";
    static final String KEY_B = "MEECAQAwEwYHKoZIzj0CAQYIKoZIzj0DAQcEJzAlAgEBBCAGhMw/ArhvFgNIdrxEXPvIP2SxJFaNi+OkuHEuGIghWA==";

    @Test
    public void trustsExactlyTheCertificateInItsAssets() throws Exception {
        File apk = File.createTempFile("certs", ".apk");
        // The entry sits under assets/ as in an APK, so the asset manager finds it by the bare
        // name server.cer.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            z.putNextEntry(new ZipEntry("assets/server.cer"));
            // The entry holds the decoded certificate bytes, not the Base64 text.
            z.write(Base64.getDecoder().decode(CERT_A));
        }
        // This AssetManager is filled with the temporary file only, and the wrapper below returns
        // it in place of the application's.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Context ctx = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // One factory is built and reused for both handshakes, so the same trust decision is tried
        // against each certificate.
        SSLSocketFactory factory = SSLSocketFactoryUtils.getSSLSocketFactory(ctx, "server.cer");
        assertTrue(handshakes(factory, CERT_A, KEY_A));
        // Both certificates name the same host, so this refusal shows the client checks the
        // certificate itself, not only the name.
        assertFalse(handshakes(factory, CERT_B, KEY_B));
        // A missing asset gives null, not an exception.
        assertNull(SSLSocketFactoryUtils.getSSLSocketFactory(ctx, "missing.cer"));
    }

    /** Runs a local TLS server with the given certificate and tells whether the client accepts it. */
    static boolean handshakes(SSLSocketFactory client, String cert, String key) throws Exception {
        Base64.Decoder b64 = Base64.getDecoder();
        // The certificate and key are decoded and paired in an in-memory PKCS12 store under one
        // alias with a fixed password, which the key manager factory must get again.
        Certificate c = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(b64.decode(cert)));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store, which must happen before any entry can be set.
        ks.load(null, null);
        ks.setKeyEntry("k", KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(b64.decode(key))),
                "pw".toCharArray(), new Certificate[]{c});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "pw".toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        // The server only needs its key managers to present the certificate; it does not ask for a
        // client certificate.
        server.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, read back through getLocalPort, and the try
        // closes the server socket on every path.
        try (SSLServerSocket ss = (SSLServerSocket) server.getServerSocketFactory().createServerSocket(0)) {
            // The server accepts one connection on its own thread so the client's handshake can
            // run on this one; its IOException, raised when the client refuses, is ignored.
            new Thread(() -> {
                try (SSLSocket s = (SSLSocket) ss.accept()) {
                    s.startHandshake();
                } catch (IOException ignored) {
                }
            }).start();
            try (SSLSocket s = (SSLSocket) client.createSocket("localhost", ss.getLocalPort())) {
                // A stalled handshake ends in a SocketTimeoutException after 5 seconds; it is not
                // an SSLException, so it fails the test instead of counting as refusal.
                s.setSoTimeout(5000);
                s.startHandshake();
                // Reaching this line needs a completed handshake, meaning the client accepted the
                // server's certificate.
                return true;
            } catch (SSLException refused) {
                // Only SSLException counts as refusal; any other IO error propagates and fails the
                // test.
                return false;
            }
        }
    }
}

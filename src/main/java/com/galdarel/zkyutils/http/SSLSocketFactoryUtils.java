/*
 * Loads one X.509 certificate from the app's assets, stores it under the alias "ca" in an empty
 * in-memory key store, and builds a trust manager factory from that store. It then initializes a
 * TLS context with those trust managers and returns that context's socket factory. Server
 * certificate chains are therefore checked against that single certificate as the anchor. Any
 * listed checked exception is printed and the method returns null, so callers must handle a null
 * factory.
 */
package com.galdarel.zkyutils.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SSLSocketFactoryUtils {
	public static SSLSocketFactory getSSLSocketFactory(Context context,
			String certFileName) {
		SSLSocketFactory socketFactory = null;
		try {
			CertificateFactory certificateFactory = CertificateFactory
					.getInstance("X.509");

			// The name is resolved relative to the assets folder, and a missing file ends in the
			// IOException branch.
			InputStream caInput = context.getAssets().open(certFileName);
			Certificate certificate = certificateFactory
					.generateCertificate(caInput);
			caInput.close();

			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// Loading with a null stream creates an empty store, and setCertificateEntry fails
			// unless the store has been loaded first.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", certificate);

			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			// Create an SSLContext that uses our TrustManager
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// The null key managers mean no client certificate is offered, and the null random
			// source selects the default one.
			sslContext.init(null, tmf.getTrustManagers(), null);

			socketFactory = sslContext.getSocketFactory();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		// This is still null if any step above threw.
		return socketFactory;
	}
}

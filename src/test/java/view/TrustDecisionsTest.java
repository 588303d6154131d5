package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;


import org.junit.jupiter.api.Test;

import comm.AppxTrustManager;
import comm.AppxTrustManager.TrustLevel;
import doc.Globals;

class TrustDecisionsTest {

    @Test
    void aSelfSignedCertificateIsRejectedAcceptedOnceOrKeptAndThenNotAskedFor() throws Exception {
        Path dir = Files.createTempDirectory("trust");
        SslLoginTest.keytool(dir.resolve("server.p12"));
        KeyStore server = KeyStore.getInstance("PKCS12");
        server.load(Files.newInputStream(dir.resolve("server.p12")), "changeit".toCharArray());
        X509Certificate cert = (X509Certificate) server.getCertificate("standin");
        Globals.setOptionValue("cacheRoot", dir.toString());
        Path kept = dir.resolve("keystore");

        Future<?> rejected = check(cert);
        press("Reject");
        ExecutionException e = assertThrows(ExecutionException.class, () -> rejected.get(10, TimeUnit.SECONDS));
        assertTrue(e.getCause() instanceof CertificateException);

        Future<?> once = check(cert);
        press("Accept");
        once.get(10, TimeUnit.SECONDS);
        assertEquals(TrustLevel.SELF_SIGNED, AppxTrustManager.getTrustLevel());
        assertFalse(Files.exists(kept));

        Future<?> always = check(cert);
        press("Accept Permenantly");
        always.get(10, TimeUnit.SECONDS);
        assertTrue(Files.exists(kept));

        // kept: not asked again
        check(cert).get(10, TimeUnit.SECONDS);
        assertNull(Client.onEdt(() -> SslLoginTest.button("Certificate Viewer", "Accept")));

        // self-signed certificates not allowed: refused by the JDK's trust store, without asking
        Globals.setOptionValue("SSLSelfSignedAllowed", "false");
        Future<?> refused = check(cert);
        e = assertThrows(ExecutionException.class, () -> refused.get(10, TimeUnit.SECONDS));
        assertTrue(e.getCause() instanceof CertificateException);
    }

    /** A new server trust check of the certificate (as at the start of a connection), on its own thread. */
    private static Future<?> check(X509Certificate cert) {
        AppxTrustManager.setTrustLevel(null);
        return Executors.newSingleThreadExecutor().submit(() -> {
            new AppxTrustManager(null).checkServerTrusted(new X509Certificate[] { cert }, "RSA");
            return null;
        });
    }

    private static void press(String text) throws Exception {
        SslLoginTest.press("Certificate Viewer", text);
    }
}

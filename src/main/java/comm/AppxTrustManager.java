/*
 * Decides, once per process, how far the server certificate of an SSL connection is trusted,
 * recording the result in a static TrustLevel that later handshakes reuse. A single-certificate
 * chain may be accepted as anonymous when it equals the embedded certificate, or as self-signed
 * when an option allows it; other chains go through the standard JSSE trust manager. Certificates
 * that are self-signed or not yet stored locally are shown to the user in a dialog, and a
 * permanent acceptance is saved in a keystore file under the cacheRoot option, keyed by serial
 * number. The static description and subject-name helpers read the certificate from Globals, which
 * approveCertificate sets.
 */
package comm;

import doc.AppxResource;
import doc.Globals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.JOptionPane;

import view.CharView;

public class AppxTrustManager implements X509TrustManager {
    
    /**
     * desc() gives the text printed as the second heading of the certificate description.
     */
    public static enum TrustLevel {
        UNPROTECTED("No SSL Certificate"),
        ANONYMOUS("Embedded APPX Certificate"),
        SELF_SIGNED("Untrusted Self-Signed Certificate"),
        APPX_SIGNED("APPX Signed Certificate"),
        AUTHENTICATED("Trusted Authority Signed Certificate");
        
        private final String desc;
        
        private TrustLevel(String str) { desc = str; }
        
        public String desc() { return desc; }
    }
    
    /**
     * Delegate built by the constructor; client checks, accepted issuers and the fall-back server
     * check all go to it.
     */
    private X509TrustManager standardTrustManager = null;
    /**
     * Static, so it is shared by all instances; it holds the leaf of the chain under evaluation
     * and is cleared at the start of every server check.
     */
    private static X509Certificate currentCertificate = null;
    /**
     * Filled lazily by getOurCert; while it is null, the anonymous match can never succeed because
     * equals(null) is false.
     */
    private static X509Certificate ourCert = null;
    /**
     * Embedded PEM certificate that a lone server certificate must equal to earn the anonymous
     * level.
     */
    private final static String cert =
            "-----BEGIN CERTIFICATE-----\nMIIDbDCCAtWgAwIBAgIJAIYJHffYskHyMA0GCSqGSIb3DQEBBAUAMIGBMQswCQYD\nVQQGEwJVUzEQMA4GA1UECBMHRmxvcmlkYTEVMBMGA1UEBxMMSmFja3NvbnZpbGxl\nMRwwGgYDVQQKExNBcHB4IFNvZnR3YXJlLCBJbmMuMQowCAYDVQQDFAEqMR8wHQYJ\nKoZIhvcNAQkBFhBzdXBwb3J0QGFwcHguY29tMB4XDTA2MDUyNDE5NTEyNFoXDTA2\nMDYyMzE5NTEyNFowgYExCzAJBgNVBAYTAlVTMRAwDgYDVQQIEwdGbG9yaWRhMRUw\nEwYDVQQHEwxKYWNrc29udmlsbGUxHDAaBgNVBAoTE0FwcHggU29mdHdhcmUsIElu\nYy4xCjAIBgNVBAMUASoxHzAdBgkqhkiG9w0BCQEWEHN1cHBvcnRAYXBweC5jb20w\ngZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMQU2IGYa/dina27SEj/fozvx7CR\nwjCA6MzeQMdzI3m7QohDPgG+G/YKnMhtr1YGVbnwDfcf7dMw5Ha8NnMp1St0g6c/\nSYqi0nR2OhvC8+eShEcrbGF/miSkbskEk2wL5VvLNCVwIf+RRshp+P0o/Iul6+dv\ncJqrDEnG1TBuWGrFAgMBAAGjgekwgeYwHQYDVR0OBBYEFC3cOrHd9FAmWR782Ned\n1ZeJuGHhMIG2BgNVHSMEga4wgauAFC3cOrHd9FAmWR782Ned1ZeJuGHhoYGHpIGE\nMIGBMQswCQYDVQQGEwJVUzEQMA4GA1UECBMHRmxvcmlkYTEVMBMGA1UEBxMMSmFj\na3NvbnZpbGxlMRwwGgYDVQQKExNBcHB4IFNvZnR3YXJlLCBJbmMuMQowCAYDVQQD\nFAEqMR8wHQYJKoZIhvcNAQkBFhBzdXBwb3J0QGFwcHguY29tggkAhgkd99iyQfIw\nDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQQFAAOBgQBLhpsXbI0Ex6AHn5P+u9Dl\n09m1+wXbPcn40oG/kbYSyfDiTt2jGIovEeEU0fnArWy2urmD7VpvFse8caAfp6ou\ngFTgSM5O+PBvg2KItfmDzd1/I3CfLf5p8J70Ph31OWdOs/2CUMlhV4NmBLsODQjE\n6jtVuI+41GuEDjjV6ek+RQ==\n-----END CERTIFICATE-----\n";

    /**
     * Opens the file named keystore under the cacheRoot directory, or creates an empty store when
     * that file does not exist, using the same fixed password that addCertificateToStore saves
     * with. Failures are only printed, so the caller may get null (if getInstance failed) or a
     * store that was never loaded and throws on use.
     */
    private final KeyStore getKeyStore() {
        KeyStore ks = null;
        char[] pwd = new char[]{'c', 'h', 'a', 'n', 'g', 'e', 'm', 'e'};
        try {
            ks = KeyStore.getInstance(KeyStore.getDefaultType());
            File file = new File(Globals.getOptionValueString("cacheRoot")
                    + java.io.File.separator + "keystore");
            if (file.exists()) {
                FileInputStream fi = new FileInputStream(file);
                ks.load(fi, pwd);
            } else {
                // Loading from null yields an empty store, so lookups on a fresh cache return null
                // rather than failing.
                ks.load(null, pwd);
            }
        } catch (Exception ex) {
            System.err.println("AppxTrustManager.getKeyStore() Exception=" + ex);
        }
        return ks;
    }

    /**
     * Null means not yet evaluated; once it is set, checkServerTrusted returns at once without
     * examining the chain.
     */
    private static TrustLevel trustLevel = null;
    
    /**
     * Reports UNPROTECTED until a server check sets a level, for example before any SSL handshake
     * or after a rejected certificate has reset it.
     */
    public static TrustLevel getTrustLevel() {
        if (trustLevel == null) {
            return TrustLevel.UNPROTECTED;
        } else {
            return trustLevel;
        }
    }
    
    /**
     * Parses the PEM text once and caches it; if parsing throws, the error is printed, null is
     * returned and the next call tries again.
     */
    private static X509Certificate getOurCert() {
        if (ourCert == null) {
            try {
                // The PEM text is plain ASCII, so ISO-8859-1 maps each character to exactly one
                // byte.
                byte[] byteArray = cert.getBytes("ISO-8859-1");
                InputStream is = new ByteArrayInputStream(byteArray);
                CertificateFactory cf = CertificateFactory.getInstance("X509");

                ourCert = (X509Certificate) cf.generateCertificate(is);
                is.close();
            } catch (Exception e) {
                System.err.println("AppxTrustManager.getOurCert() exception=" + e);
            }
        }
        return ourCert;
    }

    /**
     * The only trust manager is a new instance over a null keystore, so its delegate uses the
     * platform's default trust store; null key managers and random source select the installed
     * defaults.
     */
    static public SSLSocketFactory getAppxSSLSocketFactory() {
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("SSL");
            context.init(null, new TrustManager[]{new AppxTrustManager(null)}, null);
        } catch (Exception e) {
            System.err.println("AppxTrustManager.getAppxSSLSocketFactory() exception=" + e);
        }
        return context.getSocketFactory();
    }

    /**
     * Takes the first trust manager from a SunX509 factory initialised with keystore (null selects
     * the default trust store), and throws NoSuchAlgorithmException if the factory yields none.
     */
    public AppxTrustManager(KeyStore keystore)
            throws NoSuchAlgorithmException, KeyStoreException {

        TrustManagerFactory factory = TrustManagerFactory.getInstance("SunX509");
        factory.init(keystore);
        TrustManager[] trustmanagers = factory.getTrustManagers();
        if (trustmanagers.length == 0) {
            throw new NoSuchAlgorithmException("SunX509 trust manager not supported");
        }
        standardTrustManager = (X509TrustManager) trustmanagers[0];
    }

    public void checkClientTrusted(X509Certificate[] certificates,
            String authType)
            throws CertificateException {
        standardTrustManager.checkClientTrusted(certificates, authType);
    }

    /**
     * Returns the certificate currently being evaluated in the server trust check
     */
    public static X509Certificate getCurrentCertificate() {
        // Null after any check that returned early because the trust level was already set.
        return currentCertificate;
    }

    public void checkServerTrusted(X509Certificate[] certificates,
            String authType)
            throws CertificateException {

        // Cleared first so a leaf from an earlier handshake is never reported, even when the
        // method returns early below.
        currentCertificate = null;

        if (trustLevel != null) {
            // Trust Level has already been evaluated, return
            return;
        }

        if (certificates.length > 0) {
            currentCertificate = certificates[0];
        }

        // Only a chain of exactly one certificate can use the anonymous and self-signed shortcuts,
        // and both skip the standard check.
        if (currentCertificate != null && certificates.length == 1) {
            // Anonymous needs both the SSLAnonAllowed option and an exact match with the embedded
            // certificate; a lone certificate failing that falls to the self-signed test.
            if (Globals.getOptionValueBoolean("SSLAnonAllowed") == true && certificates[0].equals(getOurCert())) {
                trustLevel = TrustLevel.ANONYMOUS;
                return;
            } else if (Globals.getOptionValueBoolean("SSLSelfSignedAllowed") == true) {
                // The level is set before approveCertificate runs because the dialog text reads
                // trustLevel for its heading.
                trustLevel = TrustLevel.SELF_SIGNED;
                // Stored certificates are keyed by the decimal serial number, e.g. serial 255 is
                // looked up under alias "255".
                Certificate cert = getCertificateFromStore(
                        currentCertificate.getSerialNumber() + "");
                // The dialog is skipped only when the same certificate was accepted permanently
                // before; a stored certificate with the same serial but different content counts
                // as new.
                if (cert == null || !cert.equals(currentCertificate)) {
                    approveCertificate("Untrusted Self-signed Certificate",
                            currentCertificate);
                }
                return;
            }
        }

        try {
            // Throws CertificateException when the chain does not verify against the delegate's
            // trust store, leaving trustLevel null so the next handshake evaluates again.
            standardTrustManager.checkServerTrusted(certificates, authType);
            // At this point, it is verified to be trusted
            if (trustLevel == null) {
                // Set before the dialog for the same reason as above; here only the presence of an
                // entry under the serial number is checked, not its content.
                trustLevel = TrustLevel.AUTHENTICATED;
                Certificate cert = getCertificateFromStore(
                        currentCertificate.getSerialNumber() + "");
                if (cert == null) {
                    approveCertificate("Trusted Certificate", currentCertificate);
                }
            }
        } catch (CertificateException e) {
            throw e;
        }
    }

    /**
     * Re-reads the keystore, adds or replaces the entry under the certificate's serial number and
     * rewrites the whole file; failures such as an unusable cacheRoot are only printed, so the
     * connection still proceeds.
     */
    private void addCertificateToStore(X509Certificate cert) {
        try {
            char[] pwd = new char[]{'c', 'h', 'a', 'n', 'g', 'e', 'm', 'e'};
            KeyStore ks = getKeyStore();
            ks.setCertificateEntry(cert.getSerialNumber() + "", cert);
            FileOutputStream fo =
                    new FileOutputStream(Globals.getOptionValueString("cacheRoot") +
                    java.io.File.separator + "keystore");
            ks.store(fo, pwd);
        } catch (Exception ex) {
            System.err.println("AppxStrustManager.addCertificateToStore() Exception=" + ex);
        }
    }

    /**
     * Any failure, including a null store from getKeyStore, is treated as not found.
     */
    private Certificate getCertificateFromStore(String alias) {
        try {
            KeyStore ks = getKeyStore();
            return ks.getCertificate(alias);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows the description in a modal dialog with Accept (index 0, trusted for this process
     * only), Accept Permanently (index 1, also saved to the keystore) and Reject (index 2); Accept
     * Permanently is the default button.
     */
    private void approveCertificate(String certType, X509Certificate cert)
            throws CertificateException {

        Globals.setCurrentCertificate(cert);    // getCurrentCertificateDesc reads it from Globals
        Object[] options = {"Accept", "Accept Permenantly", "Reject"};
        int result = JOptionPane.showOptionDialog(CharView.view_2,
                getCurrentCertificateDesc(),
                "Certificate Viewer",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                AppxResource.Gfx.CERT_ICON.icon(),
                options,
                options[1]);

        if (result == 1) {
            addCertificateToStore(cert);
        }
        // Rejecting or closing the dialog clears trustLevel so a later connection is checked
        // again, and the exception makes the current handshake fail.
        if (result == 2 || result == JOptionPane.CLOSED_OPTION) {
            trustLevel = null;
            throw new CertificateException();
        }
    }

    /**
     * Builds HTML that Swing renders in the dialog from the certificate in Globals and the static
     * trustLevel, so both must be set first: subject rows, issuer rows, validity dates in the long
     * locale date format, and the serial number.
     */
    public static final String getCurrentCertificateDesc() {
        X509Certificate cert = Globals.getCurrentCertificate();
        String resultString = "<html>";
        resultString += "<font size=4><b>Server Certificate Information" +
                "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</b></font><br>";
        resultString += "<font size=3><b>" + trustLevel.desc() + "</b></font><br>&nbsp;";
        resultString += "<table cellspacing=1 cellpadding=0>";

        resultString += certName2HTML("Issued To", cert.getSubjectX500Principal().getName());
        // The issuer rows are left out for the anonymous and self-signed levels.
        if (trustLevel == TrustLevel.APPX_SIGNED ||
                trustLevel == TrustLevel.AUTHENTICATED) {
            resultString += certName2HTML("Issued By", cert.getIssuerX500Principal().getName());
        }

        // Expiration Date
        //ius: 2001-jan-01 7:59AM, ex: 2004-jan-01 7:59AM
        resultString += "<tr><th align=left colspan=2>Validity</th></tr>";
        resultString += "<tr><td>&nbsp;&nbsp;Issued On:&nbsp;&nbsp;</td><td>" +
                DateFormat.getDateInstance(DateFormat.LONG).format(cert.getNotBefore()) + "</td></tr>";
        resultString += "<tr><td>&nbsp;&nbsp;Expires On:&nbsp;&nbsp;</td><td>" +
                DateFormat.getDateInstance(DateFormat.LONG).format(cert.getNotAfter()) + "</td></tr>";

        // Serial Number
        // sn: 3801732892
        resultString += "<tr><td>&nbsp;&nbsp;Serial No:&nbsp;&nbsp;</td><td>" +
                cert.getSerialNumber() + "</td></tr>";
        resultString += "<tr><td colspan=2>&nbsp;</td></tr>";
        resultString += "</table>";
        resultString += "</html>";
        return resultString;
    }

    /**
     * Turns a distinguished name into HTML table rows under a heading row: O, L, ST, C and CN get
     * readable labels, and any other attribute is shown under its own key. For example,
     * CN=host,O=Example\, Ltd,C=US yields Common Name host, Company Example, Ltd and Country US.
     */
    private static final String certName2HTML(String title, String name) {
        // Component Name
        //ius: C=US, S=Delaware, L=New York City, O=The Equifax Secure Certificate Authority
        //ss:
        //ius: OU=GTE CyberTrust Solutions, Inc., OU=GTE CyberTrust Root, O="GTE Corporation", C=US
        //ss: O=GTE Corporation, C=US
        // etc.
        // Expecting some of: CN, O, OU, L, S, C

        // The following is a kludge to get around the tendency of:
        //            java.security.cert.X509Certificate
        // to return a string with a key word of form:   etc.,O=this\,and...\,thatthrown in
        // If so, each backslashed comma will be changed to a tab (remaining literal         
        // comma will be the delimiter) and will be changed back to comma before           
        // display.        
        // We must, because of the tokenizing, employ a different token scheme             
        //   to show attribute name from attribute value.                         

        StringTokenizer st = new StringTokenizer(name.replaceAll("\\\\,", "\t"), ",");
        String resultString = "";

        resultString += "<tr><th align=left colspan=2>" + title + "</th></tr>";
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            StringTokenizer st2 = new StringTokenizer(token.replaceAll("\t", ","), "=");
            // Tokens without '=' are dropped, and only the text up to the next '=' is printed as
            // the value.
            if (st2.countTokens() > 1) {
                String workStr = st2.nextToken();
                if (workStr.equals("O")) {
                    resultString += "<tr><td>&nbsp;&nbsp;Company:&nbsp;&nbsp;</td><td>" +
                            st2.nextToken() + "</td></tr>";
                } else if (workStr.equals("L")) {
                    resultString += "<tr><td>&nbsp;&nbsp;City:&nbsp;&nbsp;</td><td>" +
                            st2.nextToken() + "</td></tr>";
                } else if (workStr.equals("ST")) {
                    resultString += "<tr><td>&nbsp;&nbsp;State:&nbsp;&nbsp;</td><td>" +
                            st2.nextToken() + "</td></tr>";
                } else if (workStr.equals("C")) {
                    resultString += "<tr><td>&nbsp;&nbsp;Country:&nbsp;&nbsp;</td><td>" +
                            st2.nextToken() + "</td></tr>";
                } else if (workStr.equals("CN")) {
                    resultString += "<tr><td>&nbsp;&nbsp;Common Name:&nbsp;&nbsp;</td><td>" +
                            st2.nextToken() + "</td></tr>";
                } else {
                    resultString += "<tr><td>&nbsp;&nbsp;" + workStr + ":&nbsp;&nbsp;</td><td>" +
                            st2.nextToken() + "</td></tr>";
                }
            }
        }
        return resultString;
    }

    public X509Certificate[] getAcceptedIssuers() {
        return standardTrustManager.getAcceptedIssuers();
    }

    /**
     * Get the Common Name from the current cert.
     */
    public static final String getCurrentCertificateSubjectName() {

        // Returns null without a certificate, a fixed label for the embedded certificate, and
        // otherwise the CN value prefixed with Authenticated SSL.
        X509Certificate cert = Globals.getCurrentCertificate();

        if (cert != null) {
            if (cert.equals(getOurCert())) {
                return "Anonymous SSL";
            } else {
                StringBuffer buf = new StringBuffer(cert.getSubjectDN().getName());
                // Each flag flips between -1 (outside) and 1 (inside) at its quote character, so a
                // comma counts as a separator only while all three are -1.
                int quote0 = -1;
                int quote1 = -1;
                int quote2 = -1;

                // CN can be of form:
                // "MyCN",O=gmail,C=US  or 'MyCN',O=gmail,C=US or `MyCN`,O=gmail,C=US
                //      CN=MyCN,O=gmail,C=US goes to CN=MyCN<br>O=gmail<br>C=US
                // CN=MyCN,OU=gmail,C=US goes to CN=MyCN<br>OU=gmail<BR>C=US
                String cnString = null;

                // Replace every comma outside of quotes with <br>
                for (int i = 0; i < buf.length(); i++) {
                    if (buf.charAt(i) == '\"') {
                        quote2 *= -1;
                    }
                    if (buf.charAt(i) == '\'') {
                        quote1 *= -1;
                    }
                    if (buf.charAt(i) == '`') {
                        quote0 *= -1;
                    }
                    if (quote0 < 0 && quote1 < 0 && quote2 < 0 && buf.charAt(i) == ',') {
                        // Example: CN="a,b",O=x becomes CN="a,b"<br>O=x, since the first comma
                        // lies inside double quotes; the loop then steps over the inserted
                        // characters, none of which is a quote or comma.
                        buf.replace(i, i + 1, "<br>");
                    }
                }
                // The CN value runs from just after the first CN= to the next <br>, or to the end
                // when CN comes last; for the example above it is "a,b" with its quotes.
                String work = buf.substring(buf.indexOf("CN=") + 3);
                int end = work.indexOf("<br>");
                cnString = (end < 0) ? work : work.substring(0, end);

                return "Authenticated SSL: " + cnString;
            }
        } else {
            return null;
        }
    }

    /**
     * Lets other code set or clear the cached level; clearing it to null makes the next handshake
     * run the full check again.
     */
    public static void setTrustLevel(TrustLevel t) {
        trustLevel = t;
    }
}

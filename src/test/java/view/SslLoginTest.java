package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SslLoginTest {

    @Test
    void sslLoginAsksOnceForTheSelfSignedCertificateAndKeepsItAccepted() throws Exception {
        StandIn server = new StandIn("login demo demo1 \"Refused\" keystore=standin.p12 storepass=changeit\n"
                + "features 0x00010000\nattach\ninit 0\nprocid \"SSL test\"\nkeymap MAIN\n"
                + "clear\ntext 2 3 \"Secure\"\nshow mode=0x0A\n");
        keytool(server.dir.resolve("standin.p12"));
        UserDialog ud = Client.start("-showSplash=false", "-host=localhost", "-port=" + server.port,
                "-iniFile=" + server.dir.resolve("test.ini"));
        connect(ud, "demo", "demo1");
        assertEquals("ssl request=s answer=S", server.expect("ssl request"));
        press("Certificate Viewer", "Accept");
        server.expect("ssl handshake");
        assertTrue(server.expect("login ").endsWith("accepted"));
        server.expect("ssl close");
        server.expect("ssl handshake");            // the second handshake after the login asks nothing
        server.expect("attach");
        server.expect("keymap-ack");               // the process id (69) has renewed the option paths
        Client.waitFor(() -> CharView.view != null && CharView.view.isShowing());
        assertEquals(null, Client.onEdt(() -> button("Certificate Viewer", "Accept")));
    }

    /** Makes a self-signed key for the stand-in with the JDK's keytool. */
    static void keytool(Path store) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-alias", "standin",
                "-dname", "CN=localhost", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "changeit")
                .inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    /** Presses Connect without waiting for it: the login runs on the event thread and may open dialogs. */
    static void connect(UserDialog ud, String user, String password) {
        SwingUtilities.invokeLater(() -> {
            ud.username.setText(user);
            ud.password.setText(password);
            ud.getRootPane().getDefaultButton().doClick();
        });
    }

    /**
     * Presses the button of the option dialog once it shows. The dialog resets its answer when
     * the window system reports it shown, so the press waits for that first.
     */
    static JOptionPane press(String title, String text) throws Exception {
        AbstractButton b = Client.waitFor(() -> button(title, text));
        Thread.sleep(500);
        return Client.onEdt(() -> {
            b.doClick();
            return (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, b);
        });
    }

    /** The button with the text in the showing dialog with the title, or null. */
    static AbstractButton button(String title, String text) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                AbstractButton b = find(w, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static AbstractButton find(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            if (k instanceof Container) {
                AbstractButton b = find((Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}

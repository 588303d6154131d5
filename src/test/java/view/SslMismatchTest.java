package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import doc.Globals;

class SslMismatchTest {

    @Test
    void sslRequiredAgainstAPlainServerRefusesOrAsksWhenMismatchIsAllowed() throws Exception {
        StandIn server = new StandIn("login demo demo1 \"Refused\"\nfeatures 0x00010000\nattach\ninit 0\n"
                + "procid \"Mismatch\"\nkeymap MAIN\nclear\ntext 2 3 \"Plain\"\nshow mode=0x0A\n");
        UserDialog ud = Client.start("-showSplash=false", "-host=localhost", "-port=" + server.port,
                "-iniFile=" + server.dir.resolve("test.ini"), "-SSLMode=required");

        // not allowed: the message, and no login
        SslLoginTest.connect(ud, "demo", "demo1");
        assertEquals("ssl request=s answer=P", server.expect("ssl request"));
        assertTrue(answer("OK").contains("does not support\nSSL connections"));
        Client.waitFor(() -> ud.msg.getText().startsWith("Connection rejected"));
        server.expect("disconnect");

        // allowed: the user is asked; No refuses, Yes logs in without SSL
        Client.onEdt(() -> {
            Globals.setOptionValue("SSLMismatchAllowed", "true");
            ud.msg.setText("");
            return null;
        });
        SslLoginTest.connect(ud, "demo", "demo1");
        assertTrue(answer("No").contains("Continue to connect without using SSL?"));
        Client.waitFor(() -> ud.msg.getText().startsWith("Connection rejected"));
        server.expect("disconnect");

        SslLoginTest.connect(ud, "demo", "demo1");
        answer("Yes");
        assertTrue(server.expect("login ").endsWith("accepted"));
        Client.waitFor(() -> CharView.view != null && CharView.view.isShowing());
    }

    /** Presses the button of the "SSL Handshake Mismatch" dialog and returns its message. */
    private static String answer(String text) throws Exception {
        return SslLoginTest.press("SSL Handshake Mismatch", text).getMessage().toString();
    }
}

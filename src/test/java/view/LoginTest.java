package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class LoginTest {

    @Test
    void refusedPortAndWrongPasswordShowTheirMessagesThenTheRightPasswordLogsIn() throws Exception {
        int closed;
        try (ServerSocket probe = new ServerSocket(0)) {
            closed = probe.getLocalPort();
        }
        StandIn server = new StandIn("login demo demo1 \"Unknown user or wrong password\"\n"
                + "features 0x00010000\nattach\ninit 0\nprocid \"Login test\"\nkeymap MAIN\n"
                + "clear\ntext 2 3 \"Welcome\"\nshow mode=0x0A\n");
        UserDialog ud = Client.start("-showSplash=false", "-host=localhost", "-port=" + closed,
                "-iniFile=" + server.dir.resolve("test.ini"));
        // -host and -port are the options' old tags: they fill the dialog
        assertEquals("localhost", ud.remotehost.getText());
        assertEquals(Integer.toString(closed), ud.portid.getText());
        Client.login(ud, "demo", "demo1");
        String refused = Client.waitFor(() -> ud.msg.getText().contains("Attempting") ? null : ud.msg.getText());
        assertTrue(refused.toLowerCase().contains("refused"), refused);

        Client.onEdt(() -> {
            ud.portid.setText(Integer.toString(server.port));
            return null;
        });
        Client.login(ud, "demo", "wrong");
        assertTrue(server.expect("login ").contains("user=\"demo\""));
        Client.waitFor(() -> ud.msg.getText().contains("Unknown user or wrong password"));

        Client.login(ud, "demo", "demo1");
        assertTrue(server.expect("login ").endsWith("accepted"));
        server.expect("attach");
        Client.waitFor(() -> CharView.view != null && CharView.view.isShowing());
    }
}

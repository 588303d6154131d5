package view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

class ReconnectInterruptTest {

    @Test
    void aReconnectTakesTheServersSizeAndCtrlBreakInterruptsTheBusyServer() throws Exception {
        StandIn server = new StandIn("login demo demo1 \"Refused\" reconnect=27,100\nfeatures 0x00010000\nfeatures2 0x02\n"
                + "attach\ninit 0\nclear\nshow mode=0x0A\nsleep 5000\nshow mode=0x0A\n");
        UserDialog ud = Client.start(server);
        Client.onEdt(() -> {
            ud.reconid.setText("77");
            return null;
        });
        Client.login(ud, "demo", "demo1");
        server.expect("reconnect-ack 0");
        assertTrue(server.expect("attach ").startsWith("attach size=27x100"));

        Client.waitFor(() -> CharView.view != null && CharView.view.readyForInput);
        ScreenTest.keys(KeyEvent.VK_ENTER);
        server.expect("answer option=304");
        // the stand-in sleeps: Ctrl+Break interrupts the busy server
        Robot robot = new Robot();
        robot.keyPress(KeyEvent.VK_CONTROL);
        robot.keyPress(KeyEvent.VK_PAUSE);
        robot.keyRelease(KeyEvent.VK_PAUSE);
        robot.keyRelease(KeyEvent.VK_CONTROL);
        server.expect("request interrupt");
    }
}

package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import org.junit.jupiter.api.Test;

class TokenScanTest {

    @Test
    void scanOnATokenFieldListsTheTokensAndThePickGoesBackAsAnObjectEvent() throws Exception {
        StandIn server = new StandIn("login demo demo1\nfeatures 0x00090000\nattach\ninit\nset returnwait 300\n"
                + "answer tokens 5 1 \"Red\" 2 \"Green\" 3 \"Blue\"\n"
                + "clear\ntext 2 3 \"Colour:\"\n"
                + "field 2 11 1 10 \"\" attr=0x8000F token=5 cacheid=COLOURS cachesig=SIG00001 ap=ABC ver=01\n"
                + "show mode=0x0A cursor=2,11\n"
                + "create \"view.AppxTokenScan()\"\n"
                + "invoke last \"void addListItem(String)\" s:Red\n"
                + "invoke last \"void addListItem(String)\" s:Green\n"
                + "invoke last \"void addListItem(String)\" s:Blue\n"
                + "invoke last \"void showTheList()\"\n"
                + "wait event\ndestroy last\nsetfield 2 11 \"Green\"\nwait\n");
        Client.logIn(server);
        server.expect("attach");
        AppxComboBox field = Client.waitFor(() -> CharView.topBox == null ? null
                : (AppxComboBox) Arrays.stream(CharView.topBox.getComponents())
                        .filter(c -> c instanceof AppxComboBox).findFirst().orElse(null));
        // the token field holds the tokens the stand-in serves (79)
        Client.onEdt(() -> {
            field.showPopup();
            return null;
        });
        server.expect("request tokens group=5");
        Client.waitFor(() -> ((DefaultComboBoxModel<?>) field.getModel()).getIndexOf("Green") >= 0);
        Client.onEdt(() -> {
            field.hidePopup();
            CharView.view.bufferAppxEvent(new ActionEvent(CharView.view, ActionEvent.ACTION_PERFORMED, "257"));
            return null;
        });
        assertTrue(server.expect("answer ").contains("option=257"));
        assertEquals("create handle=1 error=0", server.expect("create "));
        AppxTokenScan scan = Client.waitFor(() -> {
            Object o = CharView.document.userObjects.isEmpty() ? null : CharView.document.userObjects.get(0);
            return o instanceof AppxTokenScan && ((AppxTokenScan) o).list != null
                    && ((AppxTokenScan) o).list.isShowing() ? (AppxTokenScan) o : null;
        });
        assertEquals(3, (int) Client.onEdt(() -> scan.list.getModel().getSize()));
        for (int call = 0; call < 4; call++) {
            server.expect("invoke handle=1"); // the stand-in is done waiting for returns: it reads events now
        }
        // the user picks the second entry and presses Enter
        Client.onEdt(() -> {
            scan.list.setSelectedIndex(1);
            scan.list.dispatchEvent(new KeyEvent(scan.list, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ENTER, '\n'));
            return null;
        });
        assertEquals("event handle=1 code=2", server.expect("event "));
        Client.waitFor(() -> "Green".equals(field.getAppxText().trim()) && !scan.list.isShowing());
        // the screen takes the user's keys again
        Client.onEdt(() -> {
            CharView.view.bufferAppxEvent(new ActionEvent(CharView.view, ActionEvent.ACTION_PERFORMED, "304"));
            return null;
        });
        assertTrue(server.expect("answer ").contains("option=304"));
    }
}

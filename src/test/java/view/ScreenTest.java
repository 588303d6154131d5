package view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ScreenTest {

    static final String SETUP = "login demo demo1 \"Login refused\"\nfeatures 0x00050000\nattach\ninit 0\nprocid \"Screen test\"\n"
            + "language ENG y n Y N\n";

    @Test
    void aScreenIsFilledInThenAnsweredWithEnterAButtonAndAFunctionKey() throws Exception {
        StandIn server = new StandIn(SETUP + "answer tokens 5 1 \"RED\" 2 \"GREEN\" 3 \"BLUE\"\nclear\n"
                + "field 2 14 1 20 \"\" attr=0x300F\n"
                + "field 3 14 1 8 \"   12.50\" attr=0x300F type=8\nattr 3 19 1 0x100F\n"
                + "field 4 14 1 1 \"Y\" attr=0x300F type=11 widget=\"@SWT=40\"\n"
                + "field 5 14 1 10 \"RED\" attr=0x300F token=5 cacheid=COLOURS cachesig=SIG1 ap=ABC ver=00\n"
                + "field 6 14 1 10 \"\" attr=0x300F widget=\"@SWT=50\"\n"
                + "field 7 14 1 6 \"ABCDEFGHIJKL\" attr=0x300F\n"
                + "field 8 14 1 6 \"\" attr=0x300F max=10\n"
                + "button 9 10 1 10 \"@SWT=1@ST=Save@SAC=12\"\n"
                + "box 1 1 20 60 0x88000000 widget=\"@ST=Customer\"\nshow cursor=2,14\nshow again=1\nshow again=1\nshow again=1\n");
        Client.logIn(server);
        Client.waitFor(() -> CharView.view != null && CharView.view.readyForInput && control(2, 14) instanceof AppxField);
        // the value too long for its field is cut to the field
        assertEquals("ABCDEF", Client.onEdt(() -> control(7, 14).getAppxText()));

        type(2, 14, "jones");
        type(3, 14, "0003450");
        type(4, 14, " ");
        type(5, 14, "");
        keys(KeyEvent.VK_DOWN);
        Thread.sleep(500);
        keys(KeyEvent.VK_DOWN, KeyEvent.VK_ENTER);
        type(6, 14, "secret");
        type(8, 14, "abcdefghij");
        keys(KeyEvent.VK_ENTER);
        server.expect("answer option=304");
        assertEquals("field 2 14 \"jones\"", server.expect("field "));
        assertEquals("field 3 14 \"00034.50\"", server.expect("field "));
        assertEquals("field 4 14 \"N\"", server.expect("field "));
        assertEquals("field 5 14 \"GREEN\"", server.expect("field "));
        assertEquals("field 6 14 \"secret\"", server.expect("field "));
        // a value longer than its 6 cells also goes whole as long data (86), at the field's cell
        assertEquals("longdata 8 14 \"abcdefghij\"", server.expect("longdata "));

        Client.waitFor(() -> CharView.view.readyForInput);
        Client.onEdt(() -> {
            ((AbstractButton) control(9, 10)).doClick();
            return null;
        });
        server.expect("answer option=12");

        // Enter in the combo box with its list closed answers the screen too
        Client.waitFor(() -> CharView.view.readyForInput);
        type(5, 14, "");
        keys(KeyEvent.VK_ENTER);
        server.expect("answer option=304");

        Client.waitFor(() -> CharView.view.readyForInput);
        type(2, 14, "");
        keys(KeyEvent.VK_F5);
        server.expect("answer option=272");
    }

    /** The control of the screen cell (1-based row and column). */
    static AppxControl control(int row, int col) {
        Display d = CharView.view.lookupDisplay(row - 1, col - 1);
        Rectangle r = d.getCellBounds();
        for (Object o : d.getAllSelectableObjects()) {
            AppxControl c = (AppxControl) o;
            if (c.getCellBounds() != null && c.getCellBounds().contains(col - 1 - r.x, row - 1 - r.y)) {
                return c;
            }
        }
        return null;
    }

    /** Puts the focus in the control of the cell, as the user does, and types the text (a-z, 0-9, blank). */
    static void type(int row, int col, String text) throws Exception {
        Component c = (Component) Client.onEdt(() -> control(row, col));
        Client.onEdt(() -> c.requestFocusInWindow());
        // an editable combo box hands the focus on to its editor
        Client.waitFor(() -> SwingUtilities.isDescendingFrom(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), c));
        for (char ch : text.toCharArray()) {
            keys(KeyEvent.getExtendedKeyCodeForChar(ch));
        }
    }

    static void keys(int... codes) throws Exception {
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        for (int code : codes) {
            robot.keyPress(code);
            robot.keyRelease(code);
        }
        robot.waitForIdle();
    }
}

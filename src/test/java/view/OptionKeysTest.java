package view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

class OptionKeysTest {

    @Test
    void optionNumbersTypedWithTheOptionKeyAndMappedKeysAreSentAndOtherKeysReachTheField() throws Exception {
        StandIn server = new StandIn(ScreenTest.SETUP + "clear\nfield 2 14 1 20 \"\" attr=0x300F\n"
                + "show cursor=2,14\nshow again=1\nshow again=1\nshow again=1\nshow again=1\n");
        Client.logIn(server);
        int bq = KeyEvent.VK_BACK_QUOTE;

        answer(bq, KeyEvent.VK_2, KeyEvent.VK_1, KeyEvent.VK_ENTER);
        server.expect("answer option=21 ");
        answer(bq, KeyEvent.VK_2, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_5, KeyEvent.VK_ENTER);
        server.expect("answer option=5 ");
        // Esc ends the option number: Enter is Enter again
        answer(bq, KeyEvent.VK_7, KeyEvent.VK_ESCAPE, KeyEvent.VK_ENTER);
        server.expect("answer option=304 ");
        // a mapped key with a modifier: Shift+F1 is help on the item
        Client.waitFor(() -> CharView.view.readyForInput);
        ScreenTest.type(2, 14, "");
        new java.awt.Robot().keyPress(KeyEvent.VK_SHIFT);
        ScreenTest.keys(KeyEvent.VK_F1);
        new java.awt.Robot().keyRelease(KeyEvent.VK_SHIFT);
        server.expect("answer option=276 ");

        // a character without a key code (e.g. from an input method) is typed into the field
        Client.waitFor(() -> CharView.view.readyForInput);
        ScreenTest.type(2, 14, "a");
        Component field = (Component) Client.onEdt(() -> ScreenTest.control(2, 14));
        for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED }) {
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(field, id, System.currentTimeMillis(), 0,
                    id == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : 0, '\u00e9'));
        }
        ScreenTest.keys(KeyEvent.VK_B);
        assertEquals("a\u00e9b", Client.onEdt(() -> ScreenTest.control(2, 14).getAppxText()));
    }

    /** Puts the focus in the field once the screen waits, then presses the keys. */
    private static void answer(int... codes) throws Exception {
        Client.waitFor(() -> CharView.view != null && CharView.view.readyForInput && ScreenTest.control(2, 14) != null);
        ScreenTest.type(2, 14, "");
        ScreenTest.keys(codes);
    }
}

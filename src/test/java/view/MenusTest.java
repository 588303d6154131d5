package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import doc.Document;
import doc.Globals;

class MenusTest {

    @Test
    void aMenuChoiceReachesTheServerAsItsOption() throws Exception {
        StandIn server = new StandIn("login demo demo1\nfeatures 0x01010000\nattach\ninit\n"
                + "clear\ntext 2 3 \"Pick a menu item\"\n"
                + "menu 0 \"@SMT=0@ST=Process\"\nitem \"@ST=Enter@SAC=304@SWU=3\"\nitem \"@ST=Cancel@SAC=278@SWU=3\"\n"
                + "item \"@ST=Reports@SAC=10\"\nitem \"@ST=Customer list@SAC=11@SGN=Reports\"\nshow\n");
        Client.logIn(server);
        // the group "Reports" is a menu of its own, named by the item "Reports" (without its "10:")
        JMenuItem item = Client.waitFor(() -> {
            JMenuBar mb = CharView.view == null ? null : CharView.view.getJMenuBar();
            for (int i = 0; mb != null && i < mb.getMenuCount(); i++) {
                JMenu m = mb.getMenu(i);
                for (int j = 0; m != null && "Reports".equals(m.getText()) && j < m.getItemCount(); j++) {
                    if ("Customer list".equals(m.getItem(j).getText())) {
                        return m.getItem(j);
                    }
                }
            }
            return null;
        });
        // Help > About APPX: its memory figures are renewed each second until the dialog is closed
        Globals.setOptionValue("memoryCheckTimer", "1");
        Client.onEdt(() -> {
            CharView.view.actionPerformed(new ActionEvent(CharView.view, ActionEvent.ACTION_PERFORMED,
                    Integer.toString(Document.OPT_ABOUT)));
            return null;
        });
        AboutDialog about = Client.waitFor(() -> Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof AboutDialog && f.isShowing()).map(f -> (AboutDialog) f).findFirst().orElse(null));
        AtomicInteger updates = new AtomicInteger();
        Client.onEdt(() -> {
            JScrollPane pane = (JScrollPane) about.getContentPane().getComponent(0);
            ((JTable) pane.getViewport().getView()).getModel().addTableModelListener(e -> updates.incrementAndGet());
            return null;
        });
        Client.waitFor(() -> updates.get() > 0);
        Client.onEdt(() -> {
            about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        Thread.sleep(1500);
        int closed = updates.get();
        Thread.sleep(2500);
        assertEquals(closed, updates.get());

        Client.onEdt(() -> {
            item.doClick();
            return null;
        });
        String answer = server.expect("answer ");
        assertTrue(answer.contains("option=11 "), answer);
    }
}

package view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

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
        Client.onEdt(() -> {
            item.doClick();
            return null;
        });
        String answer = server.expect("answer ");
        assertTrue(answer.contains("option=11 "), answer);
    }
}

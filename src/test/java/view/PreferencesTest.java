package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import doc.Globals;

class PreferencesTest {

    @Test
    void optionsEditedInThePreferencesLandInTheIniFileAndComeBackAtTheNextStart() throws Exception {
        Path ini = Files.createTempDirectory("prefs").resolve("test.ini");
        String[] args = { "-showSplash=false", "-iniFile=" + ini };
        UserDialog ud = Client.start(args);
        Client.onEdt(() -> {
            JTabbedPane tabs = (JTabbedPane) find(ud, c -> c instanceof JTabbedPane);
            tabs.setSelectedIndex(tabs.indexOfTab("Options"));
            ((AbstractButton) find(ud, c -> c instanceof AbstractButton && "Advanced...".equals(((AbstractButton) c).getText()))).doClick();
            return null;
        });
        JFrame sheet = Client.waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && f.getTitle().equals("Client Preferences: " + ini)) {
                    return (JFrame) f;
                }
            }
            return null;
        });
        Client.onEdt(() -> {
            JTable table = (JTable) find(sheet, c -> c instanceof JTable);
            edit(table, "runApplication", "TST");
            edit(table, "busyRepaintTimer", "750");
            edit(table, "useSSO", "true");
            sheet.dispatchEvent(new WindowEvent(sheet, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        String text = Files.readString(ini);
        for (String line : new String[] { "runApplication\\s+= TST", "busyRepaintTimer\\s+= 750", "useSSO\\s+= true" }) {
            assertTrue(Pattern.compile("(?m)^" + line + "$").matcher(text).find(), line + " in\n" + text);
        }

        // a new start (a second start.Appx.main in this JVM) reads them back from the file
        Client.onEdt(() -> {
            ud.dispose();
            Globals.setOptionValue("runApplication", "");
            Globals.setOptionValue("busyRepaintTimer", "0");
            Globals.setOptionValue("useSSO", "false");
            return null;
        });
        Client.start(args);
        assertEquals("TST", Globals.getOptionValueString("runApplication"));
        assertEquals(750, Globals.getOptionValueInteger("busyRepaintTimer"));
        assertTrue(Globals.getOptionValueBoolean("useSSO"));
    }

    /** The first component in the container that the test accepts. */
    private static Component find(Container c, Predicate<Component> test) {
        for (Component child : c.getComponents()) {
            if (test.test(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Edits the option's Value cell as the user does: through the row's editor. */
    private static void edit(JTable table, String tag, String value) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (tag.equals(table.getValueAt(row, 0))) {
                assertTrue(table.editCellAt(row, 1), tag);
                Component editor = table.getEditorComponent();
                if (editor instanceof JComboBox) {
                    ((JComboBox<?>) editor).setSelectedItem(value);
                } else {
                    ((JTextField) editor).setText(value);
                }
                if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }
                return;
            }
        }
        throw new AssertionError("no row " + tag);
    }
}

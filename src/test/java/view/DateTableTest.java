package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The date chooser, the table's selected keys and a drop of files, on one screen of the stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DateTableTest {

    static StandIn server;

    @BeforeAll
    static void showTheScreen() throws Exception {
        server = new StandIn("login demo demo1 \"Login refused\"\nfeatures 0x40054000\nfeatures2 0x08\nattach\ninit\n"
                + "answer date MM/dd/yyyy\nclear\n"
                + "field 2 10 1 10 \"2024061500000000\" attr=0x300F type=4 hi=6 lo=8 widget=\"@SWT=80\" screen=0\n"
                + "text 2 10 \"06/15/2024\"\nattr 2 12 1 0x100F\nattr 2 15 1 0x100F\n"
                + "field 3 10 1 10 \"2024023100000000\" attr=0x300F type=4 hi=6 lo=8 widget=\"@SWT=80\" screen=0\n"
                + "text 3 10 \"02/31/2024\"\nattr 3 12 1 0x100F\nattr 3 15 1 0x100F\n"
                + "field 5 3 6 40 \"\" attr=0x300F widget=\"@SWT=90@SDND=T@SVAC=336\" extra=\"Key\\tOrder\\tAmount\\n"
                + "0001\\tA-100\\t250\\n0002\\tA-101\\t75\\n0003\\tA-102\\t1200\\n0004\\tA-103\\t9\\n0005\\tA-104\\t310\"\n"
                + "show cursor=2,10\nshow again=1\nshow again=1\nshow again=1\n");
        Client.login(Client.start("-showSplash=false", "-host=localhost", "-port=" + server.port,
                "-iniFile=" + server.dir.resolve("test.ini")), "demo", "demo1");
        Client.waitFor(() -> CharView.view != null && CharView.view.readyForInput && ScreenTest.control(6, 3) instanceof AppxTable);
    }

    @Test
    @Order(1)
    void aPickedDayIsFormattedByTheServerAndSentWithTheAnswer() throws Exception {
        JDialog calendar = openCalendar(2, 10);
        Client.onEdt(() -> {
            ((AbstractButton) find(calendar, DayButton.class, "20")).doClick();
            return null;
        });
        server.expect("request date row=2 col=10 raw=\"2024062000000000\"");
        Client.waitFor(() -> "06/20/2024".equals(ScreenTest.control(2, 10).getAppxText()));
        Client.onEdt(() -> {
            ((JTable) ((AppxTable) ScreenTest.control(6, 3)).getViewport().getView()).setRowSelectionInterval(0, 0);
            return null;
        });
        ScreenTest.type(2, 10, "");
        ScreenTest.keys(KeyEvent.VK_ENTER);
        server.expect("answer option=304");
        // the answer holds the changed field only, though the client read the server for the date (84) meanwhile
        assertEquals("field 2 10 \"06/20/2024\"", server.expect(""));
        assertEquals("selkey row=6 col=3 sno=1 type=6 key=0001", server.expect(""));
    }

    @Test
    @Order(2)
    void anImpossibleDateInTheFieldOpensTheCalendarAtToday() throws Exception {
        Client.waitFor(() -> CharView.view.readyForInput);
        JDialog calendar = openCalendar(3, 10);
        String month = new SimpleDateFormat("MMMM yyyy").format(new Date());
        Component label = Client.onEdt(() -> find(calendar, JLabel.class, month));
        Client.onEdt(() -> {
            calendar.dispose();
            return null;
        });
        assertTrue(label != null, "the calendar shows " + month);
    }

    @Test
    @Order(3)
    void theKeysOfTheSelectedRowsGoWithTheAnswerInTheSortedOrder() throws Exception {
        Client.waitFor(() -> CharView.view.readyForInput);
        JTable table = Client.onEdt(() -> {
            JTable t = (JTable) ((AppxTable) ScreenTest.control(6, 3)).getViewport().getView();
            t.getRowSorter().toggleSortOrder(1);      // Amount: 9 75 250 310 1200
            t.setRowSelectionInterval(0, 0);
            t.addRowSelectionInterval(4, 4);
            t.requestFocusInWindow();
            return t;
        });
        Client.waitFor(() -> table.isFocusOwner());
        ScreenTest.keys(KeyEvent.VK_ENTER);
        server.expect("answer option=304");
        assertEquals("selkey row=6 col=3 sno=1 type=6 key=0004", server.expect("selkey "));
        assertEquals("selkey row=6 col=3 sno=2 type=6 key=0003", server.expect("selkey "));
    }

    @Test
    @Order(4)
    void twoDroppedFilesGoWithTheDropOption() throws Exception {
        Client.waitFor(() -> CharView.view.readyForInput);
        Path dir = Files.createDirectories(Path.of(System.getProperty("user.home"), "drop"));
        List<File> files = List.of(Files.writeString(dir.resolve("a.txt"), "one\n").toFile(),
                Files.writeString(dir.resolve("b.csv"), "second file\n").toFile());
        Transferable files2 = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return files;
            }
        };
        AppxTable table = (AppxTable) Client.onEdt(() -> ScreenTest.control(6, 3));
        Border border = table.getBorder();
        Client.onEdt(() -> {
            // as AWT hands on a drop of files: enter, then drop, on the table's drop target
            DropTarget dt = table.getDropTarget();
            Point p = new Point(20, 20);
            dt.dragEnter(new DropTargetDragEvent(dt.getDropTargetContext(), p, DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                public Transferable getTransferable() {
                    return files2;
                }
            });
            dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), p, DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                public Transferable getTransferable() {
                    return files2;
                }
            });
            return null;
        });
        server.expect("answer option=336");
        assertTrue(server.expect("drop ").matches("drop row=5 col=3 type=5 path=\".*\\.txt\" name=\".*\\.txt\" ext=\"txt\" mime=\"file\" size=4"));
        assertTrue(server.expect("drop ").matches("drop row=5 col=3 type=5 path=\".*\\.csv\" name=\".*\\.csv\" ext=\"csv\" mime=\"file\" size=12"));
        assertSame(border, Client.onEdt(table::getBorder));
    }

    /** Presses the calendar button of the date field (the dialog is modal) and returns the calendar. */
    static JDialog openCalendar(int row, int col) throws Exception {
        AbstractButton button = Client.waitFor(() -> {
            AppxControl field = ScreenTest.control(row, col);
            return (AbstractButton) find(SwingUtilities.getWindowAncestor((Component) field), AppxButton.class, null,
                    b -> ((AppxButton) b).getField() == field);
        });
        SwingUtilities.invokeLater(button::doClick);
        return Client.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && find(w, DayButton.class, "1") != null) {
                    return (JDialog) w;
                }
            }
            return null;
        });
    }

    static Component find(Component c, Class<?> type, String text) {
        return find(c, type, text, x -> true);
    }

    static Component find(Component c, Class<?> type, String text, java.util.function.Predicate<Component> also) {
        if (type.isInstance(c) && (text == null || text.equals(c instanceof JLabel ? ((JLabel) c).getText()
                : ((AbstractButton) c).getText())) && also.test(c)) {
            return c;
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                Component f = find(k, type, text, also);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}

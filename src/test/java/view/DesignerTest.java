package view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DesignerTest {

    @Test
    void aFieldIsDroppedFromThePaletteThenAnItemIsMovedAndResized() throws Exception {
        StandIn server = new StandIn("login demo demo1 \"Login refused\"\nfeatures 0x00030080\nconstants HOST=stand-in\nattach\ninit 0\n"
                + "answer apps ABC \"Accounts\" XYZ \"Inventory\"\n"
                + "answer files CUSTOMER \"Customer master\" 1 ORDERS \"Orders\" 1\n"
                + "answer fields CUSTOMER.NAME \"Customer name\" 1 CUSTOMER.CITY \"City\" 1\n"
                + "clear\ntext 2 3 \"Name:\"\nbutton 5 10 1 10 \"@SWT=1@ST=OK@SAC=12\"\n"
                + "box 1 1 24 80 0x88000000 widget=\"@SWT=200@ST=Image editor\"\nshow\n"
                + "clear\ntext 2 3 \"Name:\"\nbutton 6 13 1 10 \"@SWT=1@ST=OK@SAC=12\"\n"
                + "box 1 1 24 80 0x88000000 widget=\"@SWT=200@ST=Image editor\"\nshow\n");
        Client.logIn(server);
        ImgEditorPane pane = Client.waitFor(() -> editor(CharView.view));
        Client.onEdt(() -> { button(CharView.view.toolBar, "Data Palette").doClick(); return null; });
        server.expect("request apps");
        JTree tree = Client.waitFor(() -> tree());
        Client.waitFor(() -> tree.getRowCount() == 3);
        Client.onEdt(() -> { tree.expandRow(1); return null; });
        assertEquals("request files app=\"ABC\"", server.expect("request files"));
        Client.waitFor(() -> tree.getRowCount() == 6);
        Client.onEdt(() -> { tree.expandRow(3); return null; });
        server.expect("request fields app=\"ABC\" file=\"CUSTOMER\"");
        Client.waitFor(() -> tree.getRowCount() == 8);
        // the client places the palette at the right edge of the screen; with no window manager a late
        // event from the X server can leave it at the left edge, over the box, so it is put back there
        Window palette = SwingUtilities.getWindowAncestor(tree);
        Client.waitFor(() -> {
            int width = Toolkit.getDefaultToolkit().getScreenSize().width;
            if (palette.getBounds().getMaxX() != width) palette.setLocation(width - palette.getWidth(), 0);
            return palette.getBounds().getMaxX() == width;
        });

        // the field is dragged from the palette onto cell (row 8, column 20)
        Point from = Client.onEdt(() -> centre(tree, tree.getRowBounds(4)));
        drag(from, Client.onEdt(() -> screen(19, 7)));
        // the button at (5, 10) is moved one row down and three columns right
        Point button = Client.onEdt(() -> screen(9, 4));
        drag(button, new Point(button.x + 3 * CharView.charWidth, button.y + CharView.charHeight));
        // the add goes out with the next request
        assertEquals("request additem app=\"ABC\" field=\"CUSTOMER.NAME         \" row=8 col=20", server.expect("request additem"));
        assertEquals("request guiedit \"@3=11@4=102@5=5@6=10@7=6@8=13@9=1@10=10@13=0@14=0@15=0@16=0\"", server.expect("request guiedit"));
        server.expect("answer option=62");

        // the server shows the button at its new place, still selected: its lower right handle is dragged
        Point corner = Client.waitFor(() -> {
            if (!(ScreenTest.control(6, 13) instanceof MenuButton)) return null;
            Component b = (Component) ScreenTest.control(6, 13);
            Point p = b.getLocationOnScreen();
            p.translate(b.getWidth() + 3, b.getHeight() + 3);
            Point inPane = new Point(p);
            SwingUtilities.convertPointFromScreen(inPane, pane);
            return pane.selectState.getDragHandle(inPane) == Cursor.SE_RESIZE_CURSOR ? p : null;
        });
        drag(corner, new Point(corner.x + 4 * CharView.charWidth, corner.y + CharView.charHeight));
        assertEquals("request guiedit \"@3=11@4=102@5=6@6=13@7=6@8=13@9=2@10=14@13=0@14=0@15=0@16=0\"", server.expect("request guiedit"));
        server.expect("answer option=62");
    }

    static ImgEditorPane editor(Container c) {
        if (c == null) return null;
        for (Component k : c.getComponents()) {
            if (k instanceof ImgEditorPane && k.isShowing()) return (ImgEditorPane) k;
            if (k instanceof Container) {
                ImgEditorPane p = editor((Container) k);
                if (p != null) return p;
            }
        }
        return null;
    }

    static AbstractButton button(Container c, String tip) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && tip.equals(((AbstractButton) k).getToolTipText())) return (AbstractButton) k;
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, tip);
                if (b != null) return b;
            }
        }
        return null;
    }

    static JTree tree() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof DataPalette && f.isShowing()) return ((DataPalette) f).jt;
        }
        return null;
    }

    static Point centre(Component c, Rectangle r) {
        Point p = c.getLocationOnScreen();
        return new Point(p.x + r.x + r.width / 3, p.y + r.y + r.height / 2);
    }

    /** The screen point in the middle of cell (col, row) of the image editor's box. */
    static Point screen(int col, int row) {
        Display d = CharView.focusBox;
        Point p = d.getLocationOnScreen();
        return new Point(p.x + d.getInsets().left + col * CharView.charWidth + CharView.charWidth / 2,
                p.y + d.getInsets().top + row * CharView.charHeight + CharView.charHeight / 2);
    }

    static void drag(Point from, Point to) throws Exception {
        Robot robot = new Robot();
        robot.setAutoDelay(40);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 10; i++) {
            robot.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
        }
        robot.delay(300); // a drop between windows goes through the window system: let it catch up
        robot.mouseMove(to.x, to.y);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }
}

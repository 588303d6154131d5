package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import comm.msg.MGuiEditCmd;

/** The image editor's rules: cells and pixels, and the selection of items. */
class DesignerRulesTest {

    static StandIn server;
    static ImgEditorPane pane;
    static int cw, ch;
    static Insets in;

    @BeforeAll
    static void editorScreen() throws Exception {
        server = new StandIn("login demo demo1 \"Login refused\"\nfeatures 0x00030080\nattach\ninit 0\nclear\n"
                + "button 5 10 1 10 \"@SWT=1@ST=OK\"\nbutton 8 14 1 10 \"@SWT=1@ST=Cancel\"\n"
                + "box 1 1 24 80 0x88000000 widget=\"@SWT=200@ST=Image editor\"\nshow\n");
        Client.logIn(server);
        pane = Client.waitFor(() -> CharView.view != null && CharView.view.readyForInput && ScreenTest.control(8, 14) != null
                ? DesignerTest.editor(CharView.view) : null);
        cw = CharView.charWidth;
        ch = CharView.charHeight;
        in = Client.onEdt(() -> CharView.focusBox.getInsets());
    }

    @Test
    void pixelsOfTheBoxAreCellsBehindItsInsetsAndOffsetsAreHundredthsOfACell() throws Exception {
        Client.onEdt(() -> {
            // the pane lies on the whole box, insets included
            assertEquals(new Point(0, 0), new Point(pane.getX(), pane.getY()));
            assertEquals(new Point(5, 2), pane.point2rc(new Point(in.left + 5 * cw + cw - 1, in.top + 2 * ch)));
            assertEquals(new Point(0, 0), pane.point2rc(new Point(1, 1)));          // the insets: the first cell
            assertEquals(new Point(79, 23), pane.point2rc(new Point(100 * cw, 100 * ch)));    // past the box: its last cell
            assertEquals(new Point(5 * cw, 2 * ch), pane.rc2point(new Point(5, 2), false));
            assertEquals(new Point(6 * cw, 3 * ch), pane.rc2point(new Point(5, 2), true));
            assertEquals(3, pane.w2col(3 * cw + cw - 1));
            assertEquals(2, pane.h2row(2 * ch + 1));

            MGuiEditCmd cmd = new MGuiEditCmd();
            cmd.posNewColOffset = cw / 2;
            cmd.posNewRowOffset = ch;
            cmd.sizeColsOffset = -cw;
            pane.adjustOffsets(cmd);
            assertEquals(100, cmd.posNewRowOffset);
            assertEquals(-100, cmd.sizeColsOffset);
            assertEquals(cw / 2, cmd.posNewColOffset * cw / 100);
            return null;
        });
    }

    @Test
    void aClickSelectsTheItemItsHandlesResizeItAMoveOffTheBoxIsRefusedAndItemsAlign() throws Exception {
        Client.onEdt(() -> {
            ImgEditorPane.SelectState sel = pane.selectState;
            AppxControl ok = ScreenTest.control(5, 10);
            AppxControl cancel = ScreenTest.control(8, 14);
            Rectangle r = new Rectangle(ok.getLocation().x + in.left, ok.getLocation().y + in.top,
                    ok.getPreferredSize().width, ok.getPreferredSize().height);

            sel.addRect(ok, false, null, null);
            assertEquals(1, sel.getItemCount());
            assertEquals(new Rectangle(9, 4, 10, 1), sel.selectItems.get(0).getCurrentCellBounds());
            assertEquals(Cursor.MOVE_CURSOR, sel.getDragHandle(new Point(r.x + r.width / 2, r.y + r.height / 2)));
            assertEquals(Cursor.SE_RESIZE_CURSOR, sel.getDragHandle(new Point(r.x + r.width + 3, r.y + r.height + 3)));
            assertEquals(Cursor.W_RESIZE_CURSOR, sel.getDragHandle(new Point(r.x - 3, r.y + r.height / 2)));
            assertFalse(sel.contains(new Point(r.x + r.width + 20, r.y)));

            sel.addRect(ok, true, null, null);                      // already selected
            assertEquals(1, sel.getItemCount());
            sel.addRect(cancel, true, null, null);                  // with Ctrl: one more
            assertEquals(2, sel.getItemCount());
            assertEquals(Cursor.MOVE_CURSOR, sel.getDragHandle(new Point(r.x + r.width + 3, r.y + r.height + 3)));
            sel.addRect(cancel, false, null, null);                 // without: only this one
            assertEquals(1, sel.getItemCount());

            ImgEditorPane.SelectState.SelectItem item = sel.selectItems.get(0);
            Rectangle box = new Rectangle(0, 0, 80 * cw, 24 * ch);
            assertTrue(item.canMoveTo(new Point(0, 0), 2, box));
            assertFalse(item.canMoveTo(new Point(-cw, 0), 2, box));        // left of the box
            assertFalse(item.canMoveTo(new Point(0, 80 * cw), 1, box));    // below it
            sel.clearAllSelections(null);
            assertEquals(0, sel.getItemCount());

            sel.addRect(cancel, false, null, null);
            sel.addRect(ok, true, null, null);                      // the last one selected is the model
            pane.performAction(20066, null);                        // Align Left Sides, from the tool bar
            assertEquals(new Rectangle(9, 7, 10, 1), cancel.getCellBounds());
            return null;
        });
        assertEquals("request guiedit \"@3=11@4=102@5=8@6=14@7=8@8=10@9=1@10=10@13=0@14=0@15=0@16=0\"", server.expect("request guiedit"));
    }
}

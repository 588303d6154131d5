package view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

class AttributesTest {

    @Test
    void attributesAndExtendedAttributesMakeOneValuePerCellAndColourTheControls() throws Exception {
        StandIn server = new StandIn(ScreenTest.SETUP + "clear\ntext 2 3 \"Total\"\nattr 2 3 5 0x40\nxattr 2 3 5 0x5C\n"
                + "field 4 3 1 20 \"Please check\" widget=\"@SWT=2\"\nxattr 4 3 20 0x20\nattr 24 1 3 0x140\n"
                + "field 6 3 1 5 \"\" attr=0x300F\nshow cursor=6,3\nattr 2 3 1 0x0F\nshow again=1\n");
        Client.logIn(server);
        Client.waitFor(() -> CharView.view != null && CharView.view.readyForInput && ScreenTest.control(6, 3) != null);
        long[][] attr = CharView.document.attributes;
        // 22 gives the low, 27 the high half of the cell's attributes
        assertEquals(0x5C00000040L, attr[1][2]);
        // 0x100 is taken off the last row of the application area
        assertEquals(0x40L, attr[23][0]);
        // the foreground colour of the extended attributes (2) is colour 2 of the colour table
        assertEquals(CharView.colorTable[1], Client.onEdt(() -> ((java.awt.Component) ScreenTest.control(4, 3)).getForeground()));

        ScreenTest.type(6, 3, "");
        ScreenTest.keys(KeyEvent.VK_ENTER);
        server.expect("answer option=304");
        Client.waitFor(() -> CharView.view.readyForInput);
        // -1 leaves a cell's half as it was
        assertEquals(0x5C0000000FL, attr[1][2]);
        assertEquals(0x5C00000040L, attr[1][3]);
    }
}

package doc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import comm.IOHandler;
import comm.TMenu;
import comm.msg.MMenu;
import comm.msg.MMnu;

/** The rules the server's menus (81) rest on: labels and group names, and the sort of the group menus. */
class MenuRulesTest {

    @BeforeAll
    static void options() {
        Globals.reset();
    }

    /** A menu as the server sends it (81): type, data, then each item's widget string. */
    static TMenu menu(int type, String data, String... items) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(type);
        o.writeByte(0);
        o.writeShort(items.length);
        o.writeShort(data.length());
        o.writeBytes(data);
        for (String w : items) {
            o.writeByte('F');
            o.writeByte(0);
            o.writeShort(w.length());
            o.writeBytes(w);
        }
        TMenu t = new TMenu();
        t.menu = new MMenu();
        t.menu.read(new DataInputStream(new java.io.ByteArrayInputStream(b.toByteArray())));
        return t;
    }

    /** Each menu of the document as "Label: item, item". */
    static List<String> shown(Document doc) {
        List<String> out = new ArrayList<String>();
        for (Enumeration<TMenu> e = doc.getMenus(); e.hasMoreElements();) {
            TMenu tm = e.nextElement();
            StringBuilder s = new StringBuilder(tm.tmenuMnu != null ? tm.tmenuMnu.widgetData.wLabel : tm.getLabel()).append(":");
            for (Enumeration<MMnu> i = tm.getMenuItems(); i.hasMoreElements();) {
                s.append(" ").append(i.nextElement().widgetData.wLabel);
            }
            out.add(s.toString());
        }
        return out;
    }

    static Document document() {
        Document doc = new Document(80, 24);
        new IOHandler(doc, null);
        return doc;
    }

    @Test
    void itemsNamedLikeAGroupSplitItByOptionNumberAndLoseTheirNumbersAndAReusedMenuComesBackTheSame() throws Exception {
        Document doc = document();
        doc.addMenu(menu(0, "@SMT=0@ST=Process", "@ST=Enter@SAC=304", "@ST=Reports@SAC=10", "@ST=Orders@SAC=12@SGN=Reports",
                "@ST=Reports@SAC=20", "@ST=Yearly@SAC=21@SGN=Reports", "@ST=Early@SAC=5@SGN=Reports",
                "@ST=Tools@SAC=30@SGN=Lists", "@ST=Tool A@SAC=31@SGN=Tools"));
        List<String> first = shown(doc);
        assertEquals(List.of("Process: Enter", "Reports: Orders Early", "Reports: Yearly", "Lists: Tools", "Tools: Tool A"), first);
        TMenu tools = Collections.list(doc.getMenus()).get(4);
        assertEquals("Lists", tools.tmenuMnu.parent.getLabel());
        assertSame(tools, tools.tmenuMnu.definesTMenu);

        doc.resetMenus();
        doc.addMenu(menu(0, "@SMT=0@USE=T"));
        assertEquals(first, shown(doc));
    }

    @Test
    void groupMenusSortByOptionNumberAndSorterSortsOnlyItsRange() throws Exception {
        Document doc = document();
        doc.addMenu(menu(1, "@SMT=1@ST=Application", "@ST=Zeta@SAC=100@SGN=Z", "@ST=Alpha@SAC=20@SGN=A", "@ST=Mid@SAC=3@SGN=M"));
        assertEquals(List.of("M: Mid", "A: Alpha", "Z: Zeta"), shown(doc));

        String[] a = { "x", "d", "b", "c", "a", "y" };
        Sorter.Comparer byText = (p, q) -> ((String) p).compareTo((String) q);
        Sorter.sort(a, 1, 4, true, byText);
        assertArrayEquals(new String[] { "x", "a", "b", "c", "d", "y" }, a);
        Sorter.sort(a, 1, 4, false, byText);
        assertArrayEquals(new String[] { "x", "d", "c", "b", "a", "y" }, a);
        Sorter.sort(a, 0, -1, true, byText);
        assertArrayEquals(new String[] { "x", "d", "c", "b", "a", "y" }, a);

        String[] keys = { "b.two", "a.one", "b.one" }, values = { "2", "1", "3" };
        Sorter.sort(keys, values);
        assertArrayEquals(new String[] { "a.one", "b.one", "b.two" }, keys);
        assertArrayEquals(new String[] { "1", "3", "2" }, values);
    }
}

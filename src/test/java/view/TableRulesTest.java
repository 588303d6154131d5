package view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.RowSorter.SortKey;

import org.junit.jupiter.api.Test;

import comm.msg.MSlctkeysData;

/** The rules of the table widget: sort order, the keys of the selected rows and how they are packed. */
class TableRulesTest {

    static final String ROWS = "Key\tName\tAmount\n01\tbeta\t10\n02\tAlpha\t9\n03\tgamma\t100\n0A1B\tDelta\t-5";

    @Test
    void numbersSortByValueAndTextIgnoresCase() {
        AppxTable t = new AppxTable(null, 2, 5, 30, 5);
        t.setExtraData(ROWS);
        JTable table = (JTable) t.getViewport().getView();
        table.getRowSorter().toggleSortOrder(1);
        assertEquals(List.of("-5", "9", "10", "100"), column(table, 1));
        table.getRowSorter().toggleSortOrder(0);
        assertEquals(List.of("Alpha", "beta", "Delta", "gamma"), column(table, 0));
        // numbers and codes in one column: the numbers by value, then the codes
        AppxTable mixed = new AppxTable(null, 2, 5, 30, 5);
        mixed.setExtraData("Key\tCode\n1\t5A\n2\t9\n3\t10");
        JTable codes = (JTable) mixed.getViewport().getView();
        codes.getRowSorter().toggleSortOrder(0);
        assertEquals(List.of("9", "10", "5A"), column(codes, 0));
    }

    @Test
    void selectedKeysComeInDisplayOrderAndOutliveNewRowsAndTheSort() throws Exception {
        AppxTable t = new AppxTable(null, 2, 5, 30, 5);
        t.setExtraData(ROWS);
        JTable table = (JTable) t.getViewport().getView();
        table.getRowSorter().setSortKeys(List.of(new SortKey(1, SortOrder.DESCENDING)));   // 100 10 9 -5
        table.getSelectionModel().setValueIsAdjusting(true);                                 // as while the mouse drags: no client to tell
        table.setRowSelectionInterval(1, 1);
        table.addRowSelectionInterval(3, 3);
        t.setExtraData(ROWS + "\n04\tepsilon\t50");                                      // 100 50 10 9 -5
        ArrayList<MSlctkeysData> keys = t.getSelectedKeys();
        assertEquals(2, keys.size());
        assertArrayEquals(new byte[] {0, 0, 0, 6, 0, 0, 0, 3, 0, 0, 0, 1, 6, 1, 0x01}, packed(keys.get(0)));
        assertArrayEquals(new byte[] {0, 0, 0, 6, 0, 0, 0, 3, 0, 0, 0, 2, 6, 2, 0x0A, 0x1B}, packed(keys.get(1)));
    }

    private static byte[] packed(MSlctkeysData key) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        key.write(new DataOutputStream(b));
        return b.toByteArray();
    }

    private static List<String> column(JTable table, int col) {
        List<String> list = new ArrayList<String>();
        for (int r = 0; r < table.getRowCount(); r++) {
            list.add((String) table.getValueAt(r, col));
        }
        return list;
    }
}

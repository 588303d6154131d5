package view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

class FieldRulesTest {

    @Test
    void aFieldKeepsAtMostItsLengthInItsCase() throws BadLocationException {
        FixedLengthPlainDocument doc = new FixedLengthPlainDocument(6, true, null, null);
        doc.insertString(0, "abcdefghijkl", null);
        assertEquals("ABCDEF", doc.getText(0, doc.getLength()));
        doc.insertString(6, "x", null);
        assertEquals("ABCDEF", doc.getText(0, doc.getLength()));
        doc.remove(0, 4);
        doc.setMaxLength(4);
        doc.setUpperCaseOnly(false);
        doc.insertString(2, "xyz", null);
        assertEquals("EFxy", doc.getText(0, doc.getLength()));
    }

    @Test
    void aMaskTakesInputOnlyInItsPositionsAndKeepsItsLiterals() {
        // a numeric field of 8 cells with the decimal point as a literal (Display.getMaskForFormatterOld)
        MaskEngine mask = new MaskEngine();
        mask.setMask("CCCCC\\.CC");
        mask.setDatatype(JMaskedTextField.numbtype);
        assertEquals("___12.50", mask.getMatchedText("   12.50"));
        assertEquals("12345.67", mask.getMatchedText("1234567"));

        JTextField src = new JTextField();
        StringBuffer out = new StringBuffer();
        // typed at the last position before the literal: the next input position is after it
        assertEquals(6, mask.processKey(typed(src, '9'), 4, "___12.50", out, 4, 5));
        assertEquals("___19.50", out.toString());
        // a letter does not go into a numeric position
        assertEquals(-1, mask.processKey(typed(src, 'x'), 0, "___12.50", new StringBuffer(), 0, 1));
        // the last position filled: the caret goes after the field (-(8 + 3))
        out.setLength(0);
        assertEquals(-11, mask.processKey(typed(src, '1'), 7, "___12.50", out, 7, 8));
        assertEquals("___12.51", out.toString());

        out.setLength(0);
        mask.stripMask("___12.50", out);
        assertEquals("   1250", out.toString());
    }

    private static KeyEvent typed(JTextField src, char c) {
        return new KeyEvent(src, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c);
    }
}

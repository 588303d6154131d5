package view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class TransferErrorsTest {

    @Test
    void anEmptyClipboardTypeTwoAndAMissingFileAnswerFailure() throws Exception {
        Path dir = Files.createTempDirectory("errors");
        StandIn server = new StandIn("login demo demo1 \"Login refused\"\nfeatures 0x00010000\nattach\ninit\n"
                + "clipboard-get\nclipboard-set \"two\" type=2\nclipboard-get\nclipboard-set \"one\"\nclipboard-get type=2\n"
                + "upload \"" + dir.resolve("missing.txt") + "\"\n");
        Client.login(Client.start("-showSplash=false", "-host=localhost", "-port=" + server.port,
                "-iniFile=" + dir.resolve("test.ini")), "demo", "demo1");
        // the clipboard of a new display is empty: size 0 and failure
        assertEquals("clipboard size=0 ok=0", server.expect("clipboard "));
        // only type 1 (text) is known: a type 2 write is skipped, a type 2 read fails although text is there
        assertEquals("clipboard size=0 ok=0", server.expect("clipboard "));
        assertEquals("clipboard size=0 ok=0", server.expect("clipboard "));
        assertEquals("one", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // a file that is not there: the client answers failure alone
        assertEquals("upload src=\"" + dir.resolve("missing.txt") + "\" status=0 (client cannot read)", server.expect("upload "));
    }
}

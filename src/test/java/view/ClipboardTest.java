package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ClipboardTest {

    @Test
    void theServerWritesTheClipboardAndReadsItBackAtOnce() throws Exception {
        StandIn server = new StandIn("login demo demo1 \"Login refused\"\nfeatures 0x00010000\nattach\ninit\n"
                + "clipboard-set \"Copied by the stand-in\"\nclipboard-get\n");
        Client.login(Client.start("-showSplash=false", "-host=localhost", "-port=" + server.port,
                "-iniFile=" + Files.createTempDirectory("clip").resolve("test.ini")), "demo", "demo1");
        assertTrue(server.expect("clipboard ").endsWith("size=22 ok=1 text=\"Copied by the stand-in\""));
        assertEquals("Copied by the stand-in", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }
}

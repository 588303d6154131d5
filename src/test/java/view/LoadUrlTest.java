package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import doc.Globals;
import doc.LocalPrint;

class LoadUrlTest {

    static Path dir;

    @BeforeAll
    static void logIn() throws Exception {
        dir = Files.createTempDirectory("loadurl");
        // the client's folder holds appx_display, which opens documents on Linux
        System.setProperty("user.dir", dir.toString());
        for (String name : new String[] {"appx_display", "txt", "pdf"}) {
            Client.recorder(dir.resolve(name));
        }
        StandIn server = new StandIn("login demo demo1 \"Login refused\"\nfeatures 0x00010000\nattach\ninit\n"
                + "url \"display:" + dir.resolve("report.txt") + "\"\n");
        UserDialog ud = Client.start("-showSplash=false", "-host=localhost", "-port=" + server.port,
                "-iniFile=" + dir.resolve("test.ini"), "-txtReportViewer=" + dir.resolve("txt"));
        Client.login(ud, "demo", "demo1");
        server.expect("init");
    }

    /** Waits for what the viewer NAME was given, and forgets it. */
    static List<String> seen(String name) throws Exception {
        Path out = dir.resolve(name + ".out");
        Client.waitFor(() -> Files.exists(out));
        List<String> args = Files.readAllLines(out);
        Files.delete(out);
        return args;
    }

    @Test
    void aDisplayUrlOfTheServerOpensTheReportInTheTextViewerOfTheOptions() throws Exception {
        assertEquals(List.of(dir.resolve("report.txt").toString()), seen("txt"));
    }

    @Test
    void fileAndOpenUrlsHandTheWholePathOnAndTheViewerTakesItsPlace() throws Exception {
        CharView.view.loadUrl("file://" + dir.toUri().getRawPath() + "a%20b.doc");
        assertEquals(List.of(dir.resolve("a b.doc").toString()), seen("appx_display"));
        CharView.view.loadUrl("open:/w \"" + dir.resolve("c d.odt") + "\"");
        assertEquals(List.of(dir.resolve("c d.odt").toString()), seen("appx_display"));

        Globals.setProp("pdfReportViewer=" + dir.resolve("pdf") + " -view %1 -ro");
        LocalPrint.displayFile("\"" + dir.resolve("r.pdf") + "\"");
        assertEquals(List.of("-view", dir.resolve("r.pdf").toString(), "-ro"), seen("pdf"));
        // a report named with a space reaches the viewer whole
        LocalPrint.displayFile("\"" + dir.resolve("r s.pdf") + "\"");
        assertEquals(List.of("-view", dir.resolve("r s.pdf").toString(), "-ro"), seen("pdf"));
    }

    @Test
    void aLinkInHtmlOpensItsDocumentButRunsNoCommand() throws Exception {
        Path cmd = dir.resolve("cmd"), ran = Client.recorder(cmd);
        for (String link : new String[] {"exec:" + cmd, "START:" + cmd, "file://" + dir.toUri().getRawPath() + "linked.doc"}) {
            CharView.view.hyperlinkUpdate(new HyperlinkEvent(CharView.view, HyperlinkEvent.EventType.ACTIVATED, null, link));
        }
        assertEquals(List.of(dir.resolve("linked.doc").toString()), seen("appx_display"));
        Thread.sleep(500);
        assertFalse(Files.exists(ran));
    }
}

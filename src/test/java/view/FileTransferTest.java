package view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

class FileTransferTest {

    @Test
    void downloadsTextAndBinaryThenUploadsAPickedFileAndOneByPath() throws Exception {
        Path dir = Files.createTempDirectory("files");
        System.setProperty("files.dir", dir.toString());
        StandIn server = new StandIn("login demo demo1 \"Login refused\"\nfeatures 0x00010000\nattach\ninit\n"
                + "download text.txt \"$(files.dir)/text.txt\"\ndownload bin.dat \"" + dir.resolve("bin.dat") + "\"\n"
                + "upload \"\"\nupload \"" + dir.resolve("bin.dat") + "\"\n");
        byte[] text = "Line one.\nLine two.\n".getBytes();
        byte[] bin = new byte[5000];
        new Random(7).nextBytes(bin);
        Files.write(server.dir.resolve("text.txt"), text);
        Files.write(server.dir.resolve("bin.dat"), bin);

        Client.login(Client.start("-showSplash=false", "-host=localhost", "-port=" + server.port,
                "-iniFile=" + dir.resolve("test.ini")), "demo", "demo1");
        assertTrue(server.expect("download ").endsWith("size=20 path=\"" + dir.resolve("text.txt") + "\" status=1"));
        assertTrue(server.expect("download ").endsWith("size=5000 path=\"" + dir.resolve("bin.dat") + "\" status=1"));
        assertArrayEquals(text, Files.readAllBytes(dir.resolve("text.txt")));
        assertArrayEquals(bin, Files.readAllBytes(dir.resolve("bin.dat")));

        // the server gave no path: the user picks the file in the chooser
        JFileChooser chooser = Client.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
                    return (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                }
            }
            return null;
        });
        Client.onEdt(() -> {
            chooser.setSelectedFile(dir.resolve("text.txt").toFile());
            chooser.approveSelection();
            return null;
        });
        assertTrue(server.expect("upload ").endsWith("size=20 announced=20 sha256=" + sha256(text) + " status=1"));
        assertTrue(server.expect("upload ").endsWith("size=5000 announced=5000 sha256=" + sha256(bin) + " status=1"));
    }

    private static String sha256(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }
}

package doc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import comm.IOHandler;
import comm.msg.MToken;
import view.CharView;

/** The rules of the resource and token caches: names, signatures and scaled copies (the server's part is faked). */
class ResourceCacheTest {

    static Path dir;
    static CharView view;
    static final List<String> requests = new ArrayList<String>();

    /** The server's part (IOHandler.getResource): stores a 16x8 PNG where TResource would and counts the requests. */
    static final IOHandler server = new IOHandler(null, null) {
        @Override
        public String getResource(String cacheSig, String group, String cachePath) {
            requests.add(cacheSig + " " + group);
            String[] k = cacheSig.split("\\.");
            File f = new File(cachePath + (k[0] + k[1] + k[2]).toLowerCase() + ".dat");
            try {
                ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_ARGB), "png", f);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return f.getPath();
        }

        @Override
        public MToken getToken(int group, int start, int max) {
            requests.add("tokens " + group);
            return null;
        }
    };

    @BeforeAll
    static void cacheDirAndView() throws Exception {
        dir = Files.createTempDirectory("resources");
        Globals.setOptionValue("resourceCachePath", dir.toString());
        Globals.setOptionValue("tokenCachePath", dir.toString());
        SwingUtilities.invokeAndWait(() -> view = new CharView(null, null));
    }

    static Image get(String key, float w, float h, char type) {
        return new ResourceCache(server, null).getImageResource(view, key, w, h, type);
    }

    @Test
    void aResourceIsFetchedOnceThenComesFromItsFilesNamedByApplicationVersionAndNameInLowerCase() throws Exception {
        requests.clear();
        ResourceCache session = new ResourceCache(server, null);
        assertEquals(16, session.getImageResource(view, "ABC.00.ONE.1,SIG1,0.1.1", 1, 1, ' ').getWidth(null));
        session.getImageResource(view, "ABC.00.ONE.1,SIG1,0.1.1", 1, 1, ' ');
        assertEquals(8, get("ABC.00.ONE.1,SIG1,0.1.1", 1, 1, ' ').getHeight(null));
        assertEquals(List.of("ABC.00.ONE.1 0.1.1"), requests);
        assertEquals(List.of("abc.00.one.1,sig1", "default," + dir.resolve("abc00one.dat")), Files.readAllLines(dir.resolve("abc00one")));
    }

    @Test
    void anotherSignatureDeletesTheCachedFilesAndFetchesTheResourceAgain() throws Exception {
        requests.clear();
        get("ABC.00.TWO.1,SIG1,0.2.1", 200, 8, '%');
        assertEquals(3, dir.toFile().list((d, n) -> n.startsWith("abc00two")).length);
        get("ABC.00.TWO.1,SIG2,0.2.1", 1, 1, ' ');
        assertFalse(Files.exists(dir.resolve("abc00two-32x16.dat")));
        assertEquals(List.of("abc.00.two.1,sig2", "default," + dir.resolve("abc00two.dat")), Files.readAllLines(dir.resolve("abc00two")));

        ResourceCache session = new ResourceCache(server, null);
        session.getImageResource(view, "ABC.00.TWO.1,SIG2,0.2.1", 1, 1, ' ');
        session.getImageResource(view, "ABC.00.TWO.1,SIG3,0.2.1", 1, 1, ' ');
        assertEquals(List.of("ABC.00.TWO.1 0.2.1", "ABC.00.TWO.1 0.2.1", "ABC.00.TWO.1 0.2.1"), requests);
        assertEquals("abc.00.two.1,sig3", Files.readAllLines(dir.resolve("abc00two")).get(0));
    }

    @Test
    void aScaledCopyIsStoredBesideTheResourceAndReadBackInTheNextSession() throws Exception {
        requests.clear();
        Image scaled = get("ABC.00.THREE.1,SIG1,0.3.1", 200, 8, '%');
        assertEquals(32, scaled.getWidth(null));
        assertEquals(16, scaled.getHeight(null));
        assertTrue(Files.readAllLines(dir.resolve("abc00three")).contains("32x16," + dir.resolve("abc00three") + "-32x16.dat"));

        try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(Files.newInputStream(dir.resolve("abc00three-32x16.dat"))))) {
            assertEquals(32, ((ImageIcon) in.readObject()).getIconWidth());
        }
        assertEquals(16, get("ABC.00.THREE.1,SIG1,0.3.1", 200, 8, '%').getHeight(null));
        assertEquals(1, requests.size());
    }

    @Test
    void tokensComeFromTheirFileNamedByApplicationVersionIdAndLanguageWhileItsSignatureHolds() throws Exception {
        requests.clear();
        Files.write(dir.resolve("abc00colors-en"), List.of("abc,00,colors,s1,2", "RED", "BLUE"));
        assertArrayEquals(new Object[] {"RED", "BLUE"}, new TokenCache(server, null).getTokenElementsArray("ABC", "00", "COLORS", "S1", 7, "EN"));
        assertNull(new TokenCache(server, null).getTokenElementsArray("ABC", "00", "COLORS", "S2", 7, "EN"));
        assertEquals(List.of("tokens 7"), requests);
    }
}

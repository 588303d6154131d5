package view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import doc.Globals;

class ResourceTest {

    @Test
    void anIconKeyOfAButtonIsFetchedFromTheServerShownScaledOnTheButtonAndKeptInTheCache() throws Exception {
        StandIn server = new StandIn("login demo demo1\nfeatures 0x00010000\nattach\ninit\nresources res\nclear\n"
                + "box 1 1 24 80 0x88000000\n"
                + "button 4 3 2 12 \"@SWT=1@ST=Logo@SAC=304@SI=ABC.00.ICON.1,5A,0.1.1@SIS=21\"\nshow\n");
        BufferedImage red = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        red.setRGB(8, 8, Color.red.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        Files.createDirectories(server.dir.resolve("res"));
        Files.write(server.dir.resolve("res/icon.png"), png.toByteArray());

        Client.logIn(server);
        String request = server.expect("request resource");
        assertTrue(request.contains("ap=\"ABC\" ver=\"00\" name=\"ICON\" state=1 id=1 ctx=0 type=1"), request);

        AbstractButton logo = Client.waitFor(() -> button(CharView.view.getContentPane(), "Logo"));
        int size = logo.getIcon().getIconHeight();
        assertEquals(size, logo.getIcon().getIconWidth());
        assertTrue(size > 16, "scaled to 300% of the font height: " + size);
        Path cache = Paths.get(Globals.getOptionValueString("resourceCachePath"));
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(cache.resolve("abc00icon.dat")));
        List<String> index = Files.readAllLines(cache.resolve("abc00icon"));
        assertEquals("abc.00.icon.1,5a", index.get(0));
        assertTrue(index.contains("default," + cache.resolve("abc00icon.dat")), index.toString());
        assertTrue(index.contains(size + "x" + size + "," + cache.resolve("abc00icon") + "-" + size + "x" + size + ".dat"), index.toString());
    }

    /** The button with the text, once it has an icon. */
    private static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()) && ((AbstractButton) k).getIcon() != null) {
                return (AbstractButton) k;
            }
            AbstractButton b = k instanceof Container ? button((Container) k, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}

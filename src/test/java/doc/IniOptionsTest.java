package doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class IniOptionsTest {

    @Test
    void iniFileParsing() throws Exception {
        Path file = Files.createTempDirectory("ini").resolve("a.ini");
        Files.writeString(file, "[Default:Screen]\ntitle = Sales [North]\n  baseFontSize =  14  \nwindowTitle=A = B\nno equals sign\n"
                + "[ Other ]\nkey = {default}\n");
        INIFile ini = new INIFile();
        assertTrue(ini.setIniFileName(file.toString()));
        assertEquals("14", ini.getIniString("Default:Screen", "baseFontSize", null));
        assertEquals("A = B", ini.getIniString("Default:Screen", "windowTitle", null));
        // brackets inside a value start no section
        assertEquals("Sales [North]", ini.getIniString("Default:Screen", "title", null));
        assertEquals(14, ini.getIniInteger("Default:Screen", "baseFontSize", 0));
        assertEquals(0, ini.getIniInteger("Default:Screen", "windowTitle", 0));
        // {default} stands for no value
        assertEquals("d", ini.getIniString("Other", "key", "d"));

        // saved sorted by section, a null value as {default}, and read back alike
        ini.setIniString("Default:Screen", "baseFontSize", null);
        ini.setIniString("Default:Input", "autoSelect", "false");
        ini.save();
        String text = Files.readString(file);
        assertTrue(text.indexOf("[Default:Input]") < text.indexOf("[Default:Screen]"), text);
        assertTrue(text.matches("(?s).*\\nbaseFontSize *= \\{default\\}\\n.*"), text);
        INIFile again = new INIFile();
        assertTrue(again.setIniFileName(file.toString()));
        assertEquals("false", again.getIniString("Default:Input", "autoSelect", null));
        assertNull(again.getIniString("Default:Screen", "baseFontSize", null));

        assertFalse(new INIFile().setIniFileName(file.resolveSibling("none.ini").toString()));
    }

    @Test
    void optionTypeRules() {
        // a number option keeps its value when given a non-number
        Globals.setOptionValue("busyRepaintTimer", "750");
        Globals.setOptionValue("busyRepaintTimer", "abc");
        assertEquals(750, Globals.getOptionValueInteger("busyRepaintTimer"));
        // an empty value gives the default back
        Globals.setOptionValue("busyRepaintTimer", "");
        assertNull(Globals.getRawOptionValueString("busyRepaintTimer", false));
        assertEquals("0", Globals.getOptionValueString("busyRepaintTimer"));

        // booleans: only "true" (any case) is true
        Globals.setOptionValue("useSSO", "TRUE");
        assertTrue(Globals.getOptionValueBoolean("useSSO"));
        Globals.setOptionValue("useSSO", "yes");
        assertFalse(Globals.getOptionValueBoolean("useSSO"));

        // floats, read as an integer too
        Globals.setOptionValue("editorFullMinRows", "7.5");
        assertEquals(7.5f, Globals.getOptionValueFloat("editorFullMinRows"));
        assertEquals(7, Globals.getOptionValueInteger("editorFullMinRows"));

        // a number option with a list holds the index of the name chosen; an unknown name changes nothing
        Globals.setOptionListValue("debugLogLevel", "HIGH", true);
        assertEquals(4, Globals.getOptionValueInteger("debugLogLevel"));
        Globals.setOptionListValue("debugLogLevel", "LOUD", true);
        assertEquals("HIGH", Globals.getRawOptionValueListString("debugLogLevel", true));
    }

    @Test
    void saveWritesTheOptionsSetAndNotTheDefaults() throws Exception {
        Path file = Files.createTempDirectory("ini").resolve("b.ini");
        Globals.setIniFile(file.toString(), null);
        Globals.setOptionValue("runApplication", "TST", true);
        Globals.setOptionValue("screenRows", "24", true); // the default
        Globals.setOptionValue("runDatabase", "DB1"); // neither forced nor saved automatically
        Globals.save(null, true);
        String text = Files.readString(file);
        assertTrue(text.contains("[Default:Connection]"), text);
        assertTrue(text.matches("(?s).*\\nrunApplication *= TST\\n.*"), text);
        assertTrue(text.matches("(?s).*\\nscreenRows *= \\{default\\}\\n.*"), text);
        assertFalse(text.contains("DB1"), text);
    }
}

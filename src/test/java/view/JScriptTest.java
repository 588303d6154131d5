package view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class JScriptTest {

    @Test
    void theServerRunsScriptFunctionsAndOneOpensTheLogWindow() throws Exception {
        Path js = Files.createTempFile("hello", ".js");
        Files.writeString(js, "function hello(name, greeting) { return greeting + \" \" + name; }\n"
                + "function note(text) { APPX.logPrint(text); return \"logged\"; }\n");
        StandIn server = new StandIn("login demo demo1\nfeatures 0x00090000\nattach\ninit\nset returnwait 3000\n"
                + "clear\ntext 2 3 \"Script\"\nshow mode=0x02\n"
                + "create \"doc.jscript.AppxJScript(String)\" s:" + js + "\n"
                + "invoke last \"String runFunction(String,String)\" s:hello \"s:World\\x03Good day\"\n"
                + "invoke last \"String runFunction(String,String)\" s:note \"s:written by the script\"\n"
                + "invoke last \"String runFunction(String,String)\" s:nothere s:x\n"
                + "destroy last\nshow mode=0x0A\n");
        Client.logIn(server);
        assertEquals("create handle=1 error=0", server.expect("create "));
        assertEquals("invoke handle=1 error=0 value=\"Good day World\"", server.expect("invoke "));
        assertEquals("invoke handle=1 error=0 value=\"logged\"", server.expect("invoke "));
        Client.waitFor(() -> CharView.logFrame != null && CharView.logFrame.isVisible()
                && CharView.logText.getText().contains("written by the script"));
        // a function the script does not have: the script returns an empty text
        assertEquals("invoke handle=1 error=0 value=\"\"", server.expect("invoke "));
        // destroyed: the handle's slot is free
        Client.waitFor(() -> CharView.document.userObjects.size() == 1 && CharView.document.userObjects.get(0) == null);
    }
}

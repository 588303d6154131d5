package view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import comm.msg.MArgBlock;
import doc.AppxExtension;
import doc.Document;

class ObjectRulesTest {

    @Test
    void argumentsAreReadByTypeAndTheReturnIsAlwaysAString() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1); out.writeInt(1); out.writeBoolean(true);
        out.writeInt(2); out.writeInt(1); out.writeByte(-5);
        out.writeInt(3); out.writeInt(2); out.writeChar('x');
        out.writeInt(4); out.writeInt(8); out.writeDouble(2.5);
        out.writeInt(5); out.writeInt(4); out.writeFloat(1.5f);
        out.writeInt(6); out.writeInt(4); out.writeInt(42);
        out.writeInt(7); out.writeInt(8); out.writeLong(1L << 40);
        out.writeInt(8); out.writeInt(2); out.writeShort(-2);
        out.writeInt(9); out.writeInt(1); out.writeByte(0xFF);
        out.writeInt(10); out.writeInt(2); out.writeShort(0xFFFF);
        out.writeInt(11); out.writeInt(6); out.writeBytes("abc   ");     // trailing blanks go
        out.writeInt(12); out.writeInt(16); out.writeBytes("2026121021301599");
        Object[] expected = {true, (byte) -5, 'x', 2.5, 1.5f, 42, 1L << 40, (short) -2, 255, 65535, "abc"};
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        for (Object e : expected) {
            MArgBlock arg = new MArgBlock();
            arg.read(in);
            assertEquals(e, arg.getDataObject());
        }
        MArgBlock date = new MArgBlock();
        date.read(in);
        assertEquals("2026121021301599", new SimpleDateFormat("yyyyMMddHHmmssSS").format((Date) date.getDataObject()));

        MArgBlock ret = new MArgBlock();
        ret.setDataObject("xyz");
        bytes.reset();
        ret.write(out);
        assertArrayEquals(new byte[] {0, 0, 0, 11, 0, 0, 0, 3, 'x', 'y', 'z'}, bytes.toByteArray());
    }

    @Test
    void handlesAreSlotsUsedAgainAndErrorsFollowTheCodes() throws Exception {
        Path js = Files.createTempFile("twice", ".js");
        Files.writeString(js, "function twice(n) { return n * 2; }\n");
        String create = "create \"doc.jscript.AppxJScript(String)\" s:" + js + "\n";
        StandIn server = new StandIn("login demo demo1\nfeatures 0x00090000\nattach\ninit\nset returnwait 1500\n"
                + "clear\ntext 2 3 \"Objects\"\nshow mode=0x02\n"
                + create + create + "destroy 1\n" + create
                + "invoke 2 \"String runFunction(String,String)\" s:twice s:21\n"
                + "invoke 2 \"String runFunction(String,String)\" s:twice i:21\n"
                + "invoke 2 \"String noSuchMethod(String)\" s:x\n"
                + "create \"view.ObjectRulesTest$Failing()\"\ninvoke 3 \"String fail(String)\" s:x\ninvoke 3 \"int getHandle()\"\n"
                + "create \"java.lang.String()\"\ncreate \"no.such.Thing()\"\ncreate \"view.AppxTokenScan(String)\" s:x\n"
                + "show mode=0x0A\n");
        Client.logIn(server);
        assertEquals("create handle=1 error=0", server.expect("create "));
        assertEquals("create handle=2 error=0", server.expect("create "));
        assertEquals("create handle=1 error=0", server.expect("create "));      // the destroyed slot
        assertEquals("invoke handle=2 error=0 value=\"42\"", server.expect("invoke "));
        // an Integer argument does not match a String parameter, a method not found, and a method that
        // throws: each answers error 3; a return that is no String goes back as one
        assertEquals("invoke handle=2 error=3", server.expect("invoke "));
        assertEquals("invoke handle=2 error=3", server.expect("invoke "));
        assertEquals("create handle=3 error=0", server.expect("create "));
        assertEquals("invoke handle=3 error=3", server.expect("invoke "));
        assertEquals("invoke handle=3 error=0 value=\"3\"", server.expect("invoke "));
        assertEquals("create handle=0 error=3", server.expect("create "));      // not an AppxExtension
        assertEquals("create handle=0 error=3", server.expect("create "));      // no such class
        assertEquals("create handle=0 error=4", server.expect("create "));      // no such constructor
    }

    /** A local object whose method fails. */
    public static class Failing implements AppxExtension {
        private int handle;

        public String fail(String why) {
            throw new IllegalStateException(why);
        }

        public void cleanup() {
        }

        public int getHandle() {
            return handle;
        }

        public int getSelectedIndex() {
            return 0;
        }

        public void setDocument(Document doc) {
        }

        public void setHandle(int handle) {
            this.handle = handle;
        }
    }
}

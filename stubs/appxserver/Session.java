/*
 * Stand-in for the APPX application server (NOT the real APPX server).
 * Test helper only: it lets the APPX thin client run end to end.
 *
 * One client connection: carries out the script's steps in order, encodes
 * what the script says in the client's wire format, and prints on stdout,
 * one line per message, what the client sent (decoded). What the stand-in
 * sends is noted on stderr. Byte layouts follow src/main/java/comm and
 * comm/msg (the class named next to each step).
 */
package appxserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import appxserver.Script.Step;
import appxserver.Wire.Buf;

final class Session {
    // Feature bits that change the wire format (comm/IOHandler.java).
    private static final int F_BOX_ITM_WDGT = 0x00010000;
    private static final int F_LONG_DATA = 0x00040000;
    private static final int F_TABLE_WIDGETS = 0x40000000;

    /** Codes the client sends with an 8-byte header (IOHandler: TCommand(len, code)). */
    private static final Set<Integer> CLIENT_CODES =
        Set.of(12, 28, 29, 49, 70, 76, 77, 78, 79, 82, 83, 84, 86, 90, 92, 95);

    private final List<Step> script;
    private final Path base;
    private final Socket sock;
    private final PushbackInputStream pin;
    private final DataInputStream in;
    private OutputStream out;
    private InputStream raw;          // the socket's input, or the TLS layer's once secured
    private SSLContext tls;           // the login step's keystore=FILE storepass=PASS
    private boolean reconnectAckPending;
    private boolean closed;

    private Charset cs = StandardCharsets.ISO_8859_1;
    private int returnWait = 1500;
    private int rows;                 // H: screen rows including the 3 footer rows
    private int cols;                 // W
    private int comMask;
    private int comMask2;

    // The client's screen as far as the stand-in knows it, and what the next show sends.
    private byte[] screen;
    private byte[] pScreen;
    private int[] pAttr;
    private int[] pXattr;
    private boolean dScreen;
    private boolean dAttr;
    private boolean dXattr;
    private List<Step> pFields = new ArrayList<>();
    private List<Step> shownFields = new ArrayList<>();
    private final List<Step> pBoxes = new ArrayList<>();
    private final List<Step> pButtons = new ArrayList<>();
    private final List<Step> shownBoxes = new ArrayList<>();
    private final List<Step> shownButtons = new ArrayList<>();
    private final List<Step> pMenus = new ArrayList<>();
    private final Map<Step, List<Step>> menuItems = new HashMap<>();
    private final List<Step> pMessages = new ArrayList<>();
    private final Set<String> keymapIds = new HashSet<>();
    private int lastHandle;

    // Answers to what the client asks on its own (set by script steps).
    private List<String> apps = new ArrayList<>();
    private List<String> files = new ArrayList<>();
    private List<String> fieldList = new ArrayList<>();
    private final Map<Integer, List<String>> tokens = new HashMap<>();
    private String datePattern;
    private Path resourceDir;
    private final Map<String, List<Step>> handlers = new HashMap<>();

    Session(List<Step> script, Path base, Socket sock) throws IOException {
        this.script = script;
        this.base = base;
        this.sock = sock;
        raw = new BufferedInputStream(sock.getInputStream());
        InputStream ack = new InputStream() {
            @Override
            public int read() throws IOException {
                skipAck();
                return raw.read();
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                skipAck();
                return raw.read(b, off, len);
            }

            private void skipAck() throws IOException {
                if (reconnectAckPending) {
                    reconnectAckPending = false;
                    byte[] a = raw.readNBytes(4);
                    log("reconnect-ack " + (a.length == 4 ? Wire.int32(a, 0) : -1));
                }
            }
        };
        this.pin = new PushbackInputStream(ack, 64);
        this.in = new DataInputStream(pin);
        this.out = sock.getOutputStream();
    }

    // ------------------------------------------------------------------ running

    void run() {
        try {
            runSteps(script, false);
            if (!closed) {
                note("script done; answering the client until it disconnects");
                serve(null);
            }
        } catch (EOFException e) {
            log("disconnect");
        } catch (IOException e) {
            log("disconnect " + e.getMessage());
        }
    }

    private void runSteps(List<Step> steps, boolean inHandler) throws IOException {
        for (Step s : steps) {
            if (closed) {
                return;
            }
            try {
                step(s, inHandler);
            } catch (IllegalArgumentException | IllegalStateException e) {
                System.err.println("stand-in: " + e.getMessage() + " (step skipped)");
            }
        }
    }

    private void step(Step s, boolean inHandler) throws IOException {
        switch (s.name) {
            case "login": login(s); break;
            case "features": {                                    // TFeatureExch
                send(68, new Buf().i32(s.num(0)));
                int cli = in.readInt();
                comMask = s.num(0) & cli;
                log(String.format("features client=0x%08x common=0x%08x", cli, comMask));
                break;
            }
            case "features2": {                                   // TFeature2Exch
                send(94, new Buf().i32(s.num(0)));
                int cli = in.readInt();
                comMask2 = s.num(0) & cli;
                log(String.format("features2 client=0x%08x common=0x%08x", cli, comMask2));
                break;
            }
            case "constants": constants(s); break;
            case "attach": {                                      // TAttach
                send(17, new Buf());
                int[] v = new int[6];
                for (int i = 0; i < 6; i++) {
                    v[i] = in.readInt();
                }
                setSize(v[4], v[5]);
                log(String.format("attach size=%dx%d min=%dx%d max=%dx%d", v[0], v[1], v[2], v[3], v[4], v[5]));
                break;
            }
            case "init": {                                        // TInit
                send(10, new Buf().i8(s.has(0) ? s.num(0) : 0));
                byte[] h = readN(8);
                byte[] st = readN(2);
                log("init reply-code=" + h[4] + " source=" + st[0] + " version=" + st[1]);
                break;
            }
            case "procid": send(69, new Buf().str16(b(s.arg(0)))); break;     // TProcId
            case "language": {                                    // TUpdateLangId
                Buf p = new Buf().fixed(b(s.arg(0)), 3, ' ');
                for (int i = 1; i <= 4; i++) {
                    p.i8(s.arg(i).isEmpty() ? ' ' : s.arg(i).charAt(0));
                }
                send(74, p);
                break;
            }
            case "keymap": keymap(s); break;
            case "clear": {
                needSize();
                Arrays.fill(pScreen, (byte) ' ');
                Arrays.fill(pAttr, 0);
                Arrays.fill(pXattr, 0);
                dScreen = dAttr = dXattr = true;
                break;
            }
            case "text": {
                needSize();
                putText(s.num(0), s.num(1), b(s.arg(2)));
                break;
            }
            case "attr":
            case "xattr": {
                needSize();
                int at = cell(s.num(0), s.num(1));
                int[] a = s.name.equals("attr") ? pAttr : pXattr;
                for (int i = 0; i < s.num(2) && at + i < a.length; i++) {
                    a[at + i] = s.num(3);
                }
                if (s.name.equals("attr")) {
                    dAttr = true;
                } else {
                    dXattr = true;
                }
                break;
            }
            case "field": field(s); break;
            case "box": pBoxes.add(s); break;
            case "button": pButtons.add(s); break;
            case "menu": pMenus.add(s); menuItems.put(s, new ArrayList<>()); break;
            case "item": {
                if (pMenus.isEmpty()) {
                    throw new IllegalArgumentException(s.where() + ": 'item' needs a 'menu' before it");
                }
                menuItems.get(pMenus.get(pMenus.size() - 1)).add(s);
                break;
            }
            case "message": pMessages.add(s); break;
            case "show": show(s, inHandler); break;
            case "wait": {
                if (inHandler) {
                    throw new IllegalArgumentException(s.where() + ": 'wait' cannot be used inside 'on'");
                }
                serve(s.has(0) ? s.arg(0) : "answer");
                break;
            }
            case "setfield":                                      // TSetField
                send(85, new Buf().i8(s.num(0)).i8(s.num(1)).str16(b(s.arg(2))));
                break;
            case "ping": {                                        // TPing
                send(25, new Buf());
                byte[] st = readN(2);
                log("ping source=" + st[0] + " status=" + st[1]);
                break;
            }
            case "url": send(26, new Buf().str16(b(s.arg(0)))); break;         // TLoadUrl
            case "download": download(s); break;
            case "upload": upload(s); break;
            case "clipboard-set":                                 // TWriteClipboard
                send(87, new Buf().i32(s.optNum("type", 1)).str32(b(s.arg(0))));
                break;
            case "clipboard-get": clipboardGet(s); break;
            case "create": {                                      // TCreateObject
                send(64, objBlock(s, 0, s.arg(0), 1));
                int h = in.readInt();
                int err = in.readInt();
                if (err == 0) {
                    lastHandle = h;
                }
                log("create handle=" + h + " error=" + err);
                break;
            }
            case "invoke": invoke(s); break;
            case "destroy": {                                     // TDestroyObject
                int h = handle(s.arg(0));
                send(66, new Buf().i16(0).i8(0).i8(h));
                break;
            }
            case "pcb": {                                         // TPcbStack
                Buf p = new Buf();
                for (String a : s.args) {
                    p.i32((int) Script.parseNum(a, s));
                }
                send(93, p.i32(0));
                break;
            }
            case "finish":                                        // IOHandler case 14
                send(14, new Buf());
                close();
                break;
            case "close": close(); break;
            case "sleep":
                try {
                    Thread.sleep(s.num(0));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                break;
            case "set":
                if (s.arg(0).equals("returnwait")) {
                    returnWait = s.num(1);
                } else if (s.arg(0).equals("charset")) {
                    cs = Charset.forName(s.arg(1));
                } else {
                    throw new IllegalArgumentException(s.where() + ": unknown setting " + s.arg(0));
                }
                break;
            case "answer": answerTable(s); break;
            case "resources": resourceDir = base.resolve(s.arg(0)); break;
            case "on": handlers.put(s.arg(0), s.block); break;
            default: throw new IllegalArgumentException(s.where() + ": unknown step");
        }
    }

    // ------------------------------------------------------------------ login and setup

    /** SSL negotiation, MLogin block (331 bytes), MStatus replies, TReconnect. */
    private void login(Step s) throws IOException {
        byte[] blk = new byte[331];
        int first = in.read();
        if (first < 0) {
            throw new EOFException();
        }
        if (first == 0x04) {                  // IOHandler.negotiateSslType: 04 's'
            int want = in.read();
            char answer = s.opt("keystore", null) != null ? 'S' : 'P';
            write(new byte[] {0x04, (byte) answer});
            log("ssl request=" + (char) want + " answer=" + answer);
            if (answer == 'S') {
                secure(base.resolve(s.opt("keystore", null)), s.opt("storepass", "changeit").toCharArray(), null);
            }
            in.readFully(blk);
        } else {
            blk[0] = (byte) first;
            in.readFully(blk, 1, 330);
        }
        String user = Wire.cstr(blk, 0, 21, cs);
        String pass = Wire.cstr(blk, 21, 21, cs);
        String recon = Wire.cstr(blk, 320, 10, cs);
        boolean ok = user.equals(s.arg(0)) && pass.equals(s.arg(1));
        log("login user=" + Wire.q(user) + " password=" + Wire.q(pass)
            + " app=" + Wire.q(Wire.cstr(blk, 74, 3, cs)) + " database=" + Wire.q(Wire.cstr(blk, 77, 3, cs))
            + " type=" + Wire.q(Wire.cstr(blk, 80, 10, cs)) + " process=" + Wire.q(Wire.cstr(blk, 90, 30, cs))
            + " reconnect=" + Wire.q(recon) + " remap=" + blk[73] + " version=" + blk[330]
            + (ok ? " -> accepted" : " -> rejected"));
        if (!ok) {
            byte[] msg = b(s.has(2) ? s.arg(2) : "");
            write(new Buf().i8(1).i8(0).str32(msg).bytes());
            note("login failure sent: " + Wire.q(s.has(2) ? s.arg(2) : ""));
            close();
            return;
        }
        if (tls == null) {
            write(new byte[] {1, 4, 2, 4});   // status #1 (daemon) and #2 (server), protocol version 4
        } else {
            write(new byte[] {1, 4});         // status #1; the client ends TLS and shakes hands again
            secure(null, null, closeRecords());   // IOHandler.secureConnection2
            write(new byte[] {2, 4});         // status #2 over the second TLS session
        }
        int id = 0;
        try {
            id = Integer.parseInt(recon.trim());
        } catch (NumberFormatException e) {
            id = 0;
        }
        if (id > 0) {                          // TReconnect: "<v><p>R<v>rows<p>C<v>cols"
            String size = s.opt("reconnect", null);
            if (size == null) {
                System.err.println("stand-in: reconnect id " + id + " but no reconnect=ROWS,COLS on the login step");
                return;
            }
            String[] rc = size.split(",");
            int r = (int) Script.parseNum(rc[0], s);
            int c = (int) Script.parseNum(rc[1], s);
            write(new Buf().str32(b("=;R=" + r + ";C=" + c)).bytes());
            note("reconnect size sent R=" + r + " C=" + c);
            setSize(r, c);
            reconnectAckPending = true;        // the client's i32 0 comes with its next message
        }
    }

    /** TLS server side over the connection (IOHandler.secureConnection); the keystore is read once. */
    private void secure(Path keystore, char[] pass, byte[] consumed) throws IOException {
        try {
            if (tls == null) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream f = Files.newInputStream(keystore)) {
                    ks.load(f, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException("keystore " + keystore + ": " + e, e);
        }
        SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(sock,
            consumed == null ? null : new ByteArrayInputStream(consumed), false);
        ssl.startHandshake();
        raw = new BufferedInputStream(ssl.getInputStream());
        out = ssl.getOutputStream();
        log("ssl handshake " + ssl.getSession().getProtocol());
    }

    /**
     * Passes over the records that end the client's first TLS session (read from the socket
     * itself: an answering close_notify would spoil the client's second handshake) and
     * returns the header of its next ClientHello.
     */
    private byte[] closeRecords() throws IOException {
        DataInputStream s = new DataInputStream(sock.getInputStream());
        byte[] h = new byte[5];
        for (int n = 0;; n++) {
            s.readFully(h);
            if (h[0] == 22) {                  // handshake
                log("ssl close records=" + n);
                return h;
            }
            s.skipNBytes(((h[3] & 0xFF) << 8) | (h[4] & 0xFF));
        }
    }

    private void constants(Step s) throws IOException {      // TConstantsExch
        Buf p = new Buf().i32(s.opts.size());
        for (Map.Entry<String, String> e : s.opts.entrySet()) {
            p.str32(b(e.getKey())).str32(b(e.getValue()));
        }
        send(89, p);
        int n = in.readInt();
        TreeMap<String, String> got = new TreeMap<>();
        for (int i = 0; i < n; i++) {
            String k = new String(readN(in.readInt()), cs);
            got.put(k, new String(readN(in.readInt()), cs));
        }
        StringBuilder line = new StringBuilder("constants count=" + n);
        got.forEach((k, v) -> line.append(' ').append(k).append('=').append(Wire.q(v)));
        log(line.toString());
    }

    private void keymap(Step s) throws IOException {         // TKeymap + MKeymap
        byte[] id = b(s.arg(0));
        Buf p = new Buf().fixed(id, 10, 0);
        String data = s.opt("data", null);
        if (data == null) {
            p.i16(0);
        } else {
            p.i16(1);
            Wire.byteBlock(p, Wire.unhex(data));
        }
        send(19, p);
        keymapIds.add(s.arg(0));
        if (keymapIds.size() > 3) {
            // IOHandler case 19 reads one more 8-byte header once it holds more than 3 maps
            write(new Buf().i32(0).i32(0).bytes());
            note("extra header sent (client holds " + keymapIds.size() + " keymaps)");
        }
        log("keymap-ack " + in.readInt());
    }

    // ------------------------------------------------------------------ screens

    private void setSize(int h, int w) {
        if (h == rows && w == cols && screen != null) {
            return;
        }
        rows = h;
        cols = w;
        screen = new byte[h * w];
        pScreen = new byte[h * w];
        pAttr = new int[h * w];
        pXattr = new int[h * w];
        Arrays.fill(pAttr, -1);
        Arrays.fill(pXattr, -1);
        dScreen = dAttr = dXattr = false;
    }

    private void needSize() {
        if (rows <= 0 || cols <= 0) {
            throw new IllegalStateException("screen size unknown: run 'attach' (or a reconnect login) first");
        }
    }

    private int cell(int row, int col) {
        if (row < 1 || col < 1 || row > rows || col > cols) {
            throw new IllegalArgumentException("row/column " + row + "," + col + " outside " + rows + "x" + cols);
        }
        return (row - 1) * cols + (col - 1);
    }

    private void putText(int row, int col, byte[] t) {
        int at = cell(row, col);
        for (int i = 0; i < t.length && at + i < pScreen.length; i++) {
            pScreen[at + i] = t[i];
        }
        dScreen = true;
    }

    /** field ROW COL ROWS COLS "VALUE": the value also goes on the screen unless screen=0. */
    private void field(Step s) {
        needSize();
        int r = s.num(0);
        int c = s.num(1);
        int h = s.num(2);
        int w = s.num(3);
        cell(r, c);
        byte[] v = b(s.arg(4));
        String a = s.opt("attr", null);
        for (int i = 0; i < h; i++) {
            if (r + i > rows) {
                break;
            }
            for (int j = 0; j < w && c + j <= cols; j++) {
                int at = cell(r + i, c + j);
                if (s.optNum("screen", 1) != 0) {
                    int k = i * w + j;
                    pScreen[at] = k < v.length ? v[k] : (byte) ' ';
                    dScreen = true;
                }
                if (a != null) {
                    pAttr[at] = (int) Script.parseNum(a, s);
                    dAttr = true;
                }
            }
        }
        pFields.add(s);
    }

    private boolean has(int feature) {
        return (comMask & feature) == feature;
    }

    /** MWidget: i16 or i32 length + bytes, then i32 extra length + bytes with TABLE_WIDGETS. */
    private void widget(Buf p, String w, String extra, boolean len32) {
        byte[] d = w == null ? new byte[0] : b(w);
        if (len32) {
            p.i32(d.length).raw(d);
        } else {
            p.str16(d);
        }
        if (has(F_TABLE_WIDGETS)) {
            p.str32(extra == null ? new byte[0] : b(extra));
        }
    }

    /** MFld.read(). */
    private void encodeField(Buf p, Step s) {
        int max = s.optNum("max", 0);
        int special = s.optNum("special", 0) | (s.opts.containsKey("token") ? 2 : 0);
        p.i8(s.num(0)).i8(s.num(1)).i8(s.num(2)).i8(s.num(3)).i8(s.optNum("just", 0))
            .i8(s.optNum("hi", max >> 8)).i8(s.optNum("lo", max)).i8(s.optNum("nullok", 0))
            .i8(s.optNum("type", 1)).i8(special).str16(b(s.arg(4)));
        if ((special & 2) != 0) {
            p.fixed(b(s.opt("cacheid", "")), 8, ' ').fixed(b(s.opt("cachesig", "")), 8, ' ')
                .i16(s.optNum("token", 0)).fixed(b(s.opt("ap", "")), 3, ' ').fixed(b(s.opt("ver", "")), 2, ' ').i8(0);
        }
        if (has(F_BOX_ITM_WDGT)) {
            widget(p, s.opt("widget", null), s.opt("extra", null), false);
        }
    }

    /** Sends 21, 22, 27, 72, 75, 81, 91 as needed, then 12; waits for the answer if mode has WAIT. */
    private void show(Step s, boolean inHandler) throws IOException {
        needSize();
        if (s.optNum("again", 0) != 0) {                      // redisplay: reuse the previous show's parts
            if (pFields.isEmpty()) {
                pFields.addAll(shownFields);
            }
            if (pBoxes.isEmpty()) {
                pBoxes.addAll(shownBoxes);
            }
            if (pButtons.isEmpty()) {
                pButtons.addAll(shownButtons);
            }
        }
        if (dScreen) {                                        // TUpdateScreen
            Buf p = new Buf();
            Wire.byteBlock(p, pScreen);
            send(21, p);
            for (int i = 0; i < pScreen.length; i++) {
                if (pScreen[i] != 0) {
                    screen[i] = pScreen[i];
                }
            }
            Arrays.fill(pScreen, (byte) 0);
            dScreen = false;
        }
        if (dAttr) {                                          // TUpdateAttribute
            Buf p = new Buf();
            Wire.intBlock(p, pAttr);
            send(22, p);
            Arrays.fill(pAttr, -1);
            dAttr = false;
        }
        if (dXattr) {                                         // TUpdateExtendedAttribute
            Buf p = new Buf();
            Wire.intBlock(p, pXattr);
            send(27, p);
            Arrays.fill(pXattr, -1);
            dXattr = false;
        }
        if (!pFields.isEmpty() || !shownFields.isEmpty()) {   // TAddField, ended by cols == 0
            Buf p = new Buf();
            for (Step f : pFields) {
                encodeField(p, f);
            }
            p.fixed(new byte[0], 12, 0);
            if (has(F_BOX_ITM_WDGT)) {
                widget(p, null, null, false);
            }
            send(72, p);
            shownFields = pFields;
            pFields = new ArrayList<>();
        }
        if (!pButtons.isEmpty() || !shownButtons.isEmpty()) { // TButton + MBtn
            Buf p = new Buf().i32(pButtons.size());
            for (Step bt : pButtons) {
                p.i8(bt.optNum("type", 1)).i8(0).i16(bt.optNum("box", 0))
                    .i32(bt.num(0)).i32(bt.num(1)).i32(bt.num(2)).i32(bt.num(3));
                widget(p, bt.arg(4), bt.opt("extra", null), true);
            }
            send(75, p);
            shownButtons.clear();
            shownButtons.addAll(pButtons);
            pButtons.clear();
        }
        for (Step m : pMenus) {                               // TMenu + MMenu + MMnu
            List<Step> items = menuItems.get(m);
            Buf p = new Buf().i8(m.num(0)).i8(0).i16(items.size()).str16(b(m.arg(1)));
            for (Step it : items) {
                p.i8(it.optNum("disabled", 0) != 0 ? 'T' : 'F').i8(0);
                widget(p, it.arg(0), it.opt("extra", null), false);
            }
            send(81, p);
        }
        pMenus.clear();
        menuItems.clear();
        if (!pMessages.isEmpty()) {                           // TDisplayMessages
            Buf p = new Buf();
            for (Step m : pMessages) {
                p.i32(m.num(0)).i16(m.num(1)).str16(b(m.arg(2)));
            }
            send(91, p.i32(0).i16(0).i16(0));
            pMessages.clear();
        }
        int mode = s.optNum("mode", 0x0A);
        int[] cur = {1, 1};
        if (s.opts.containsKey("cursor")) {
            String[] rc = s.opt("cursor", "").split(",");
            cur[0] = (int) Script.parseNum(rc[0], s);
            cur[1] = (int) Script.parseNum(rc[1], s);
        } else if (!shownFields.isEmpty()) {
            cur[0] = shownFields.get(0).num(0);
            cur[1] = shownFields.get(0).num(1);
        }
        Buf p = new Buf().fixed(b(s.opt("terminal", "")), 4, 0).i8(mode).i8(0).i8(0).i8(0)
            .fixed(b(s.opt("keymap", "")), 4, 0).i32(cur[0]).i32(cur[1]).i32(s.optNum("timeout", 0))
            .fixed(b(s.opt("charid", "")), 4, 0).i32(s.optNum("option", 0)).i32(s.optNum("status", 0))
            .i32(pBoxes.size()).i32(0);
        for (Step bx : pBoxes) {                              // MBox
            p.i32(bx.num(0)).i32(bx.num(1)).i32(bx.num(2)).i32(bx.num(3)).i32(bx.num(4));
            if (has(F_BOX_ITM_WDGT)) {
                widget(p, bx.opt("widget", null), bx.opt("extra", null), false);
            }
        }
        shownBoxes.clear();
        shownBoxes.addAll(pBoxes);
        pBoxes.clear();
        send(12, p);                                          // TShow + MDisplay
        if ((mode & 0x08) != 0 && !inHandler) {
            serve("answer");
        }
    }

    // ------------------------------------------------------------------ reading the client

    /**
     * Reads and answers what the client sends. Returns once a message of the
     * kind 'until' ("answer" = the 12 answer, or a handler kind) was handled;
     * until == null: runs until the client disconnects.
     */
    private void serve(String until) throws IOException {
        while (!closed) {
            byte[] h = readN(8);
            int code = h[4];
            boolean header = h[5] == 0 && h[6] == 0 && h[7] == 0 && CLIENT_CODES.contains(code);
            String kind;
            if (!header) {                                    // 67 comes without header: i32 handle, i32 code
                log("event handle=" + Wire.int32(h, 0) + " code=" + Wire.int32(h, 4));
                kind = "event";
            } else {
                kind = request(code);
            }
            if (kind != null && handlers.containsKey(kind)) {
                runSteps(handlers.get(kind), true);
            }
            if (kind != null && kind.equals(until)) {
                return;
            }
        }
    }

    /** Handles one client command; returns its kind. */
    private String request(int code) throws IOException {
        switch (code) {
            case 12: answer(); return "answer";
            case 86: longData(); return "longdata";
            case 90: selectedKeys(); return "selkeys";
            case 92: drops(); return "drops";
            case 28: {                                        // TAppList + MApp
                log("request apps");
                Buf p = new Buf();
                for (int i = 0; i + 1 < apps.size(); i += 2) {
                    p.fixed(b(apps.get(i)), 3, ' ').fixed(b(apps.get(i + 1)), 30, ' ');
                }
                send(28, p.fixed(new byte[0], 33, 0));
                return "apps";
            }
            case 29: {                                        // TFileList + MFile
                log("request files app=" + Wire.q(str(readN(3))));
                Buf p = new Buf();
                for (int i = 0; i + 2 < files.size(); i += 3) {
                    p.fixed(b(files.get(i)), 8, ' ').fixed(b(files.get(i + 1)), 30, ' ').i8(num(files.get(i + 2)));
                }
                send(29, p.fixed(new byte[0], 39, 0));
                return "files";
            }
            case 49: {                                        // TFieldList + MField
                String ap = str(readN(3));
                log("request fields app=" + Wire.q(ap) + " file=" + Wire.q(str(readN(8))));
                Buf p = new Buf();
                for (int i = 0; i + 2 < fieldList.size(); i += 3) {
                    p.fixed(b(fieldList.get(i)), 22, ' ').fixed(b(fieldList.get(i + 1)), 30, ' ')
                        .i8(num(fieldList.get(i + 2)));
                }
                send(49, p.fixed(new byte[0], 53, 0));
                return "fields";
            }
            case 70: {                                        // MAddItem
                byte[] d = readN(27);
                log("request additem app=" + Wire.q(Wire.cstr(d, 0, 3, cs)) + " field=" + Wire.q(Wire.cstr(d, 3, 22, cs))
                    + " row=" + (d[25] & 0xFF) + " col=" + (d[26] & 0xFF));
                return "additem";
            }
            case 76: {                                        // MMoveItem
                byte[] d = readN(4);
                log("request move from=" + d[0] + "," + d[1] + " to=" + d[2] + "," + d[3]);
                return "move";
            }
            case 77: {                                        // MResizeItem
                byte[] d = readN(6);
                log("request resize from=" + d[0] + "," + d[1] + " to=" + d[2] + "," + d[3] + " size=" + d[4] + "x" + d[5]);
                return "resize";
            }
            case 78: {                                        // MDeferEdit
                byte[] d = readN(5);
                log("request defer row=" + d[0] + " col=" + d[1] + " height=" + d[2] + " width=" + d[3] + " op=" + d[4]);
                return "defer";
            }
            case 79: tokens(); return "tokens";
            case 82: {                                        // MGuiEditCmd
                log("request guiedit " + Wire.q(str(readN(in.readInt()))));
                return "guiedit";
            }
            case 83: resource(); return "resource";
            case 84: formatDate(); return "date";
            case 95: log("request interrupt"); return "interrupt";
            default: throw new IOException("unexpected client command " + code);
        }
    }

    /** The client's 12: MDataBlock screen diff, MDisplay (44 (+12) bytes), success, then 86/90/92. */
    private void answer() throws IOException {
        byte[] diff = Wire.unrle(readN(in.readUnsignedShort()));
        byte[] d = readN(44);
        String alt = "";
        if (has(F_TABLE_WIDGETS)) {
            byte[] a = readN(12);
            alt = " cursorAlt=" + Wire.int32(a, 0) + "," + Wire.int32(a, 4) + " optionAlt=" + Wire.int32(a, 8);
        }
        int success = in.readUnsignedByte();
        log("answer option=" + Wire.int32(d, 28) + " status=" + Wire.int32(d, 32) + " cursor=" + Wire.int32(d, 12)
            + "," + Wire.int32(d, 16) + String.format(" mode=0x%02x", d[4] & 0xFF) + " success=" + success + alt);
        changes(diff);
        if (has(F_LONG_DATA)) {
            expect(86);
            longData();
        }
        if (has(F_TABLE_WIDGETS)) {
            expect(90);
            selectedKeys();
            expect(92);
            drops();
        }
    }

    /** Applies the diff and prints changed fields, then other changed cells by runs. */
    private void changes(byte[] diff) {
        if (screen == null) {
            return;
        }
        int n = Math.min(diff.length, screen.length);
        boolean[] ch = new boolean[screen.length];
        for (int i = 0; i < n; i++) {
            if (diff[i] != 0) {
                screen[i] = diff[i];
                ch[i] = true;
            }
        }
        for (Step f : shownFields) {
            int r = f.num(0);
            int c = f.num(1);
            boolean changed = false;
            StringBuilder t = new StringBuilder();
            for (int i = 0; i < f.num(2) && r + i <= rows; i++) {
                int at = (r - 1 + i) * cols + (c - 1);
                int w = Math.min(f.num(3), cols - c + 1);
                for (int j = 0; j < w; j++) {
                    changed |= ch[at + j];
                    ch[at + j] = false;
                }
                t.append(i > 0 ? "\n" : "").append(new String(screen, at, w, cs).stripTrailing());
            }
            if (changed) {
                log("field " + r + " " + c + " " + Wire.q(t.toString()));
            }
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (ch[r * cols + c]) {
                    int e = c;
                    while (e < cols && ch[r * cols + e]) {
                        e++;
                    }
                    log("change " + (r + 1) + " " + (c + 1) + " " + Wire.q(new String(screen, r * cols + c, e - c, cs)));
                    c = e;
                }
            }
        }
    }

    private void expect(int code) throws IOException {
        byte[] h = readN(8);
        if (h[4] != code) {
            throw new IOException("expected client command " + code + " after the answer, got " + h[4]);
        }
    }

    private void longData() throws IOException {               // TLongData + MLongData
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            int r = in.readUnsignedByte();
            int c = in.readUnsignedByte();
            int len = in.readShort();
            byte[] v = readN(len == -1 ? 65535 : len & 0xFFFF);
            log("longdata " + r + " " + c + " " + Wire.q(str(v)));
        }
    }

    private void selectedKeys() throws IOException {           // TSlctkeysData + MSlctkeysData
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            int r = in.readInt();
            int c = in.readInt();
            int sno = in.readInt();
            int type = in.readUnsignedByte();
            byte[] k = readN(in.readUnsignedByte());
            log("selkey row=" + r + " col=" + c + " sno=" + sno + " type=" + type + " key=" + Wire.hex(k));
        }
    }

    private void drops() throws IOException {                  // TDragAndDrop + MDragAndDrop
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            StringBuilder l = new StringBuilder("drop row=" + in.readInt() + " col=" + in.readInt()
                + " type=" + in.readInt());
            for (String k : new String[] {"path", "name", "ext", "mime"}) {
                l.append(' ').append(k).append('=').append(Wire.q(str16()));
            }
            l.append(" size=").append(in.readInt());
            int props = in.readShort();
            for (int j = 0; j < props; j++) {
                l.append(" prop.").append(str16()).append('=').append(Wire.q(str16()));
            }
            log(l.toString());
        }
    }

    /** 79: i32 group, start, max; answer MToken at once, without header. */
    private void tokens() throws IOException {
        int group = in.readInt();
        int start = in.readInt();
        int max = in.readInt();
        log("request tokens group=" + group + " start=" + start + " max=" + max);
        List<String> all = tokens.getOrDefault(group, List.of());
        int count = all.size() / 2;
        int from = Math.min(Math.max(start, 0), count);
        int to = max > 0 ? Math.min(count, from + max) : count;
        Buf p = new Buf().i32(group).i32(start).i32(max).i32(count).i32(to - from);
        for (int i = from; i < to; i++) {
            p.i32(num(all.get(2 * i))).i16(group).str16(b(all.get(2 * i + 1)));
        }
        write(p.bytes());
        note("tokens sent: " + (to - from) + " of " + count);
    }

    /** 83: TResource request (24 bytes); answer at once, without header. */
    private void resource() throws IOException {
        byte[] d = readN(24);
        String name = new String(d, 5, 8, cs).trim();
        log("request resource ap=" + Wire.q(new String(d, 0, 3, cs)) + " ver=" + Wire.q(new String(d, 3, 2, cs))
            + " name=" + Wire.q(name) + " state=" + d[13] + " id=" + ((d[14] & 0xFF) << 8 | (d[15] & 0xFF))
            + " ctx=" + Wire.int32(d, 16) + " type=" + d[20]);
        Path f = null;
        if (resourceDir != null && Files.isDirectory(resourceDir)) {
            try (var list = Files.list(resourceDir)) {
                f = list.filter(x -> {
                    String fn = x.getFileName().toString();
                    int dot = fn.lastIndexOf('.');
                    return (dot > 0 ? fn.substring(0, dot) : fn).equalsIgnoreCase(name);
                }).sorted().findFirst().orElse(null);
            }
        }
        Buf p = new Buf().raw(Arrays.copyOfRange(d, 0, 14));
        if (f == null) {
            p.i8(0).i8(0).i32(0);                               // unknown location: the client skips it
            note("resource " + Wire.q(name) + " not found in " + resourceDir);
        } else {
            byte[] data = Files.readAllBytes(f);
            String fn = f.getFileName().toString().toLowerCase();
            int ext = fn.endsWith(".jpg") || fn.endsWith(".jpeg") ? 1 : fn.endsWith(".gif") ? 2 : 0;
            p.i8(3).i8(ext).str32(data);                        // RES_LOC_DIRECT: the bytes follow
            note("resource " + Wire.q(name) + " served from " + f + " (" + data.length + " bytes)");
        }
        write(p.bytes());
    }

    /** 84: u8 row, u8 col, 16-byte raw date; answered with 85 when 'answer date PATTERN' is set. */
    private void formatDate() throws IOException {
        int r = in.readUnsignedByte();
        int c = in.readUnsignedByte();
        String raw = str(readN(16));
        log("request date row=" + r + " col=" + c + " raw=" + Wire.q(raw));
        if (datePattern == null) {
            return;
        }
        String text = "";
        String digits = raw.replaceAll("[^0-9]", "");
        for (String f : new String[] {"yyyyMMddHHmmss", "yyyyMMdd"}) {
            if (digits.length() >= f.length()) {
                try {
                    SimpleDateFormat rawFormat = new SimpleDateFormat(f);
                    rawFormat.setLenient(false);
                    text = new SimpleDateFormat(datePattern).format(rawFormat.parse(digits.substring(0, f.length())));
                    break;
                } catch (java.text.ParseException e) {
                    text = "";
                }
            }
        }
        send(85, new Buf().i8(r).i8(c).str16(b(text)));
    }

    // ------------------------------------------------------------------ server-driven features

    private void download(Step s) throws IOException {        // TSendFile
        byte[] data = Files.readAllBytes(base.resolve(s.arg(0)));
        send(71, new Buf().i32(data.length).str32(b(s.arg(1))));
        byte[] st = readN(2);
        if (st[1] == 0) {
            log("download dest=" + Wire.q(s.arg(1)) + " status=0 (client cannot write)");
            return;
        }
        Buf p = new Buf();
        for (int i = 0; i < data.length; i += 2048) {
            int n = Math.min(2048, data.length - i);
            p.i32(n).raw(Arrays.copyOfRange(data, i, i + n));
        }
        write(p.i32(0).bytes());
        String path = str(readN(in.readInt()));
        byte[] fin = readN(2);
        log("download dest=" + Wire.q(s.arg(1)) + " size=" + data.length + " path=" + Wire.q(path) + " status=" + fin[1]);
    }

    private void upload(Step s) throws IOException {          // TRecvFile
        send(73, new Buf().str32(b(s.arg(0))));
        byte[] st = readN(2);
        if (st[1] == 0) {
            log("upload src=" + Wire.q(s.arg(0)) + " status=0 (client cannot read)");
            return;
        }
        int size = in.readInt();
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream(Math.max(size, 0));
        for (int n = in.readInt(); n != 0; n = in.readInt()) {
            data.write(readN(n));
        }
        String name = str(readN(in.readInt()));
        byte[] fin = readN(2);
        byte[] all = data.toByteArray();
        String sha;
        try {
            sha = Wire.hex(MessageDigest.getInstance("SHA-256").digest(all));
        } catch (java.security.NoSuchAlgorithmException e) {
            sha = "?";
        }
        log("upload name=" + Wire.q(name) + " size=" + all.length + " announced=" + size + " sha256=" + sha
            + " status=" + fin[1]);
        if (s.opts.containsKey("save")) {
            Files.write(base.resolve(s.opt("save", "")), all);
        }
    }

    private void clipboardGet(Step s) throws IOException {    // TReadClipboard
        int sendData = s.optNum("data", 1);
        send(88, new Buf().i32(s.optNum("type", 1)).i32(s.optNum("max", 0)).i8(sendData));
        int size = in.readInt();
        byte[] st = readN(2);
        String text = "";
        if (st[1] != 0 && sendData > 0 && size > 0) {
            text = " text=" + Wire.q(str(readN(size)));
        }
        log("clipboard size=" + size + " ok=" + st[1] + text);
    }

    /** 65: MObjBlock + args; the client answers if the method returned something (error 0 + the value) or failed (the error alone). */
    private void invoke(Step s) throws IOException {          // TInvokeMethod
        int h = handle(s.arg(0));
        send(65, objBlock(s, h, s.arg(1), 2));
        if (!dataWithin(returnWait)) {
            log("invoke handle=" + h + " no-return");
            return;
        }
        byte[] e = readN(4);
        if (Wire.int32(e, 0) != 0 && !dataWithin(200)) {         // the error alone; an object event (67) has 4 bytes more
            log("invoke handle=" + h + " error=" + Wire.int32(e, 0));
            return;
        }
        byte[] t = readN(4);
        if (Wire.int32(t, 0) != 11) {                          // not MInvokeReturn + STRING MArgBlock
            pin.unread(t);
            pin.unread(e);
            log("invoke handle=" + h + " no-return");
            return;
        }
        log("invoke handle=" + h + " error=" + Wire.int32(e, 0) + " value=" + Wire.q(str(readN(in.readInt()))));
    }

    /** MObjBlock (i16 protoLen, i8 argCount, i8 handle, proto) + MArgBlocks from the step's arguments. */
    private Buf objBlock(Step s, int handle, String proto, int firstArg) {
        Buf args = new Buf();
        int n = 0;
        for (int i = firstArg; i < s.args.size(); i++, n++) {
            String a = s.args.get(i);
            int colon = a.indexOf(':');
            String t = colon > 0 ? a.substring(0, colon) : "s";
            String v = colon > 0 ? a.substring(colon + 1) : a;
            switch (t) {
                case "i": args.i32(6).i32(4).i32((int) Script.parseNum(v, s)); break;
                case "b": args.i32(1).i32(1).i8(v.equals("true") || v.equals("1") ? 1 : 0); break;
                case "l": args.i32(7).i32(8).i64(Script.parseNum(v, s)); break;
                case "d": args.i32(4).i32(8).i64(Double.doubleToLongBits(Double.parseDouble(v))); break;
                case "f": args.i32(5).i32(4).i32(Float.floatToIntBits(Float.parseFloat(v))); break;
                case "h": args.i32(8).i32(2).i16((int) Script.parseNum(v, s)); break;
                case "c": args.i32(3).i32(2).i16(v.isEmpty() ? 0 : v.charAt(0)); break;
                case "y": args.i32(2).i32(1).i8((int) Script.parseNum(v, s)); break;
                case "s": args.i32(11).str32(b(v)); break;
                default: args.i32(11).str32(b(a)); break;    // no known type prefix: the whole word is a string
            }
        }
        byte[] p = b(proto);
        return new Buf().i16(p.length).i8(n).i8(handle).raw(p).raw(args.bytes());
    }

    private int handle(String a) {
        return a.equals("last") ? lastHandle : (int) Script.parseNum(a, null);
    }

    private void answerTable(Step s) {
        List<String> rest = new ArrayList<>(s.args.subList(1, s.args.size()));
        switch (s.arg(0)) {
            case "apps": apps = rest; break;
            case "files": files = rest; break;
            case "fields": fieldList = rest; break;
            case "tokens": tokens.put(s.num(1), new ArrayList<>(rest.subList(1, rest.size()))); break;
            case "date": datePattern = s.arg(1); break;
            default: throw new IllegalArgumentException(s.where() + ": answer apps|files|fields|tokens|date");
        }
    }

    // ------------------------------------------------------------------ low level

    private byte[] b(String s) {
        return s.getBytes(cs);
    }

    private String str(byte[] d) {
        int n = d.length;
        while (n > 0 && d[n - 1] == 0) {
            n--;
        }
        return new String(d, 0, n, cs);
    }

    private String str16() throws IOException {
        return str(readN(in.readShort() & 0xFFFF));
    }

    private static int num(String s) {
        return (int) Script.parseNum(s, null);
    }

    private byte[] readN(int n) throws IOException {
        byte[] d = new byte[n];
        in.readFully(d);
        return d;
    }

    /** True if the client sends something within ms milliseconds. */
    private boolean dataWithin(int ms) throws IOException {
        sock.setSoTimeout(Math.max(ms, 1));
        try {
            int c = pin.read();
            if (c < 0) {
                throw new EOFException();
            }
            pin.unread(c);
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        } finally {
            sock.setSoTimeout(0);
        }
    }

    /** 8-byte header (i32 payload length, i8 code, 3 zero bytes) + payload, in one write. */
    private void send(int code, Buf payload) throws IOException {
        byte[] p = payload.bytes();
        write(new Buf().i32(p.length).i8(code).i8(0).i8(0).i8(0).raw(p).bytes());
        note("sent " + code + " (" + p.length + " bytes)");
    }

    private void write(byte[] d) throws IOException {
        out.write(d);
        out.flush();
    }

    private void close() {
        closed = true;
        try {
            sock.close();
        } catch (IOException e) {
            // already gone
        }
    }

    static void log(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    private static void note(String line) {
        System.err.println("stand-in: " + line);
    }
}

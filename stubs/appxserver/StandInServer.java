/*
 * Stand-in for the APPX application server (NOT the real APPX server).
 * Test helper only: it lets the APPX thin client run end to end.
 *
 * Start:  java -cp target/classes appxserver.StandInServer PORT SCRIPTFILE
 *
 * Listens on 127.0.0.1:PORT, one session at a time: accept, run the script
 * from its first step, close, accept the next connection. Prints on stdout,
 * one line per message, what the client sent (decoded); notes what it sent
 * on stderr. Everything it sends comes from the script; it only does the
 * framing and encoding (see ../../../shared/protocol.md and src/main/java/comm).
 *
 * Script: one step per line, '#' comments, blank lines ignored. Words are
 * blank-separated, "quotes" keep blanks (escapes \" \\ \n \t \xHH), NAME=VALUE
 * is an option. Numbers are decimal or 0x hex. ROW/COL are 1-based screen
 * cells (H = rows incl. the 3 footer rows, learned from 'attach').
 *
 * Login and setup
 *   login USER PASSWORD ["failure text"] [reconnect=ROWS,COLS]
 *                            answer SSL negotiation with plain ('P'), read the
 *                            331-byte login; other user/password: failure
 *                            status + text, session ends; a reconnect id gets
 *                            "=;R=ROWS;C=COLS" (TReconnect)
 *     [keystore=FILE storepass=PASS]  answer 'S' instead and secure the connection
 *                            with the PKCS12 key in FILE (made with keytool), twice
 *   features MASK            68, prints the client mask and the common mask
 *   features2 MASK           94
 *   constants [KEY=VALUE ..] 89, prints the client's constants
 *   attach                   17, reads the screen size (H x W)
 *   init [DISABLE]           10
 *   procid "TEXT"            69 (process id / window title)
 *   language ID LY LN UY UN  74, e.g. language ENG y n Y N
 *   keymap ID [data=HEX]     19 (sends the extra header the client reads after 3 maps)
 * A screen (collected, sent by 'show' as 21 22 27 72 75 81 91, then 12)
 *   clear                    all cells blank, attributes 0, extended attributes 0
 *   text ROW COL "TEXT"      21
 *   attr ROW COL LEN VALUE   22 (input cells need VALUE&3==3, e.g. 0x0F)
 *   xattr ROW COL LEN VALUE  27
 *   field ROW COL ROWS COLS "VALUE" [attr=V] [type=1] [just=N] [max=N | hi=N lo=N]
 *         [nullok=N] [special=N] [widget="@SWT=.."] [extra=".."] [screen=0]
 *         [token=GROUP cacheid=ID cachesig=SIG ap=AP ver=VV]
 *                            72; VALUE is also put on the screen unless screen=0
 *   box R1 C1 R2 C2 MASK [widget=".."] [extra=".."]        MBox inside 12
 *   button ROW COL ROWS COLS "WIDGET" [box=N] [type=1] [extra=".."]   75
 *   menu TYPE "MENUDATA"     81, followed by its items:
 *   item "WIDGET" [disabled=1] [extra=".."]
 *   message GROUP SEVERITY "TEXT"                          91
 *   show [mode=0x0A] [cursor=R,C] [option=N] [status=N] [timeout=MS]
 *        [terminal=T] [keymap=K] [charid=C] [again=1]
 *                            12; if mode has WAIT (0x08) it waits like 'wait';
 *                            again=1 re-sends the previous show's fields, boxes and
 *                            buttons when none were declared since
 *   wait [KIND]              read the client until its 12 answer (or KIND, see 'on'),
 *                            answering its requests; prints the option, the changed
 *                            fields/cells and the 86/90/92 trailers
 * Server-driven
 *   setfield ROW COL "TEXT"  85 (row/col passed through as given)
 *   ping                     25
 *   url "TEXT"               26
 *   download SRCFILE "DEST"  71 (SRCFILE relative to the script)
 *   upload "SRC" [save=FILE] 73, prints name, size, sha256
 *   clipboard-set "TEXT"     87
 *   clipboard-get [max=N] [data=0|1]                        88
 *   create "PROTO" [ARG ..]  64, e.g. create "doc.jscript.AppxJScript(String)" s:/tmp/x.js
 *   invoke HANDLE|last "PROTO" [ARG ..]                    65, e.g. "String runFunction(String,String)"
 *   destroy HANDLE|last      66
 *            ARG = s:TEXT i:INT b:true l:LONG d:DOUBLE f:FLOAT h:SHORT c:CHAR y:BYTE
 *   pcb ID ..                93
 *   finish                   14, then the connection is closed
 *   close                    close without 14
 *   sleep MS;  set returnwait MS;  set charset NAME (default ISO-8859-1)
 * Answers to the client's own requests (used while waiting)
 *   answer apps AP "DESC" ..               28
 *   answer files NAME "DESC" TYPE ..       29
 *   answer fields NAME "DESC" TYPE ..      49
 *   answer tokens GROUP ID "VALUE" ..      79
 *   answer date PATTERN                    84 -> 85 with the date formatted (SimpleDateFormat)
 *   resources DIR                          83, file DIR/NAME.* (relative to the script)
 *   on KIND ... end          steps run when the client sends KIND: event (67), move (76),
 *                            resize (77), defer (78), date (84), interrupt (95),
 *                            guiedit (82), additem (70); a 'show' inside does not wait
 * After the last step it keeps answering the client until it disconnects.
 */
package appxserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.List;

public final class StandInServer {
    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java -cp target/classes appxserver.StandInServer PORT SCRIPTFILE");
            System.exit(2);
        }
        Path file = Path.of(args[1]).toAbsolutePath();
        List<Script.Step> steps;
        try {
            steps = Script.parse(file);
        } catch (IllegalArgumentException e) {
            System.err.println("script " + file + ": " + e.getMessage());
            System.exit(2);
            return;
        }
        Path base = file.getParent();
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress())) {
            System.err.println("stand-in for the APPX server listening on 127.0.0.1:" + server.getLocalPort()
                + " with " + file);
            int n = 0;
            while (true) {
                try (Socket s = server.accept()) {
                    s.setTcpNoDelay(true);
                    Session.log("session " + (++n) + " from " + s.getInetAddress().getHostAddress() + ":" + s.getPort());
                    new Session(steps, base, s).run();
                    Session.log("session " + n + " end");
                } catch (IOException e) {
                    System.err.println("stand-in: session error " + e);
                }
            }
        }
    }
}

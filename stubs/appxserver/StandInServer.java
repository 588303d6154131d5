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
 * The script steps are in README-steps.txt beside this file.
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

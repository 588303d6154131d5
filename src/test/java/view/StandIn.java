package view;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the stand-in APPX server (stubs/appxserver) as its own process, the way the
 * README starts it, on a free localhost port with a script, and hands out what it prints.
 * It runs until the tests' JVM ends.
 */
final class StandIn {

    final int port;
    final Path dir;
    private final Process process;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

    /** Starts the stand-in with the script text; the script's folder is a new temporary one. */
    StandIn(String script) throws IOException, InterruptedException {
        dir = Files.createTempDirectory("standin");
        Path file = dir.resolve("script.txt");
        Files.writeString(file, script);
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "-cp", System.getProperty("appx.classes", "target/classes"), "appxserver.StandInServer",
                Integer.toString(port), file.toString()).start();
        // the client ends its program when the server goes, so the stand-in stays until the tests' JVM ends
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroyForcibly));
        BlockingQueue<String> errors = new LinkedBlockingQueue<String>();
        read(process.getInputStream(), lines, false);
        read(process.getErrorStream(), errors, true);
        String first = errors.poll(20, TimeUnit.SECONDS);
        if (first == null || !first.contains("listening")) {
            fail("the stand-in did not start: " + first);
        }
    }

    private static void read(java.io.InputStream stream, BlockingQueue<String> into, boolean echo) {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
                for (String line; (line = in.readLine()) != null;) {
                    into.add(line);
                    if (echo) {
                        System.err.println("stand-in: " + line);
                    }
                }
            } catch (IOException e) {
                // the process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits for the next printed line that contains the text and returns it; fails after 30 s. */
    String expect(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (;;) {
            String line = lines.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line == null) {
                fail("the stand-in printed no line with \"" + text + "\"");
            }
            if (line.contains(text)) {
                return line;
            }
        }
    }

}

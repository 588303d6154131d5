package view;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/** Test helper: runs the client from start.Appx in this JVM and works its windows on the event thread. */
final class Client {

    private Client() {
    }

    /** Starts start.Appx with the arguments and returns its login dialog once it shows. */
    static UserDialog start(String... args) throws Exception {
        Thread main = new Thread(() -> start.Appx.main(args), "Appx.main");
        main.setDaemon(true);
        main.start();
        return waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof UserDialog && f.isShowing()) {
                    return (UserDialog) f;
                }
            }
            return null;
        });
    }

    /** Starts the client on the stand-in's port, with its INI file and caches in the stand-in's folder. */
    static UserDialog start(StandIn server) throws Exception {
        return start("-showSplash=false", "-host=localhost", "-port=" + server.port,
                "-iniFile=" + server.dir.resolve("test.ini"), "-cacheRoot=" + server.dir.resolve("cache"));
    }

    /** Starts the client on the stand-in (start(StandIn)) and logs in as demo. */
    static void logIn(StandIn server) throws Exception {
        login(start(server), "demo", "demo1");
    }

    /** Types the user name and password into the dialog's remote tab and presses Connect. */
    static void login(UserDialog ud, String user, String password) throws Exception {
        onEdt(() -> {
            ud.username.setText(user);
            ud.password.setText(password);
            ud.getRootPane().getDefaultButton().doClick();
            return null;
        });
    }

    /** Runs the call on the event thread and returns its result. */
    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Writes an executable SCRIPT that writes its arguments, one a line, to SCRIPT.out; returns that file. */
    static Path recorder(Path script) throws Exception {
        Path out = Paths.get(script + ".out");
        Files.writeString(script, "#!/bin/sh\nfor a in \"$@\"; do echo \"$a\"; done > " + out + ".tmp\nmv "
                + out + ".tmp " + out + "\n");
        script.toFile().setExecutable(true);
        return out;
    }

    /** Asks the call on the event thread until it answers non-null (or true); fails after 30 s. */
    static <T> T waitFor(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            T value = onEdt(probe);
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for the client");
        return null;
    }
}

/*
 * Stand-in for the APPX application server (NOT the real APPX server).
 * Test helper only: it lets the APPX thin client run end to end.
 *
 * Reads a script: one step per line, '#' starts a comment, blank lines are
 * ignored. Words are separated by blanks; "double quotes" keep blanks and
 * take the escapes \" \\ \n \r \t \xHH. A word NAME=VALUE (NAME made of
 * letters, digits, '_', '.', '-') is an option, anything else is a
 * positional argument. "on KIND" ... "end" holds a block of steps.
 */
package appxserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Script {
    private Script() {
    }

    /** One step of the script. */
    static final class Step {
        final int line;
        final String name;
        final List<String> args = new ArrayList<>();
        final Map<String, String> opts = new LinkedHashMap<>();
        final List<Step> block = new ArrayList<>();

        Step(int line, String name) {
            this.line = line;
            this.name = name;
        }

        boolean has(int i) {
            return i < args.size();
        }

        String arg(int i) {
            if (i >= args.size()) {
                throw new IllegalArgumentException(where() + ": argument " + (i + 1) + " missing");
            }
            return args.get(i);
        }

        int num(int i) {
            return (int) parseNum(arg(i), this);
        }

        String opt(String k, String def) {
            return opts.getOrDefault(k, def);
        }

        int optNum(String k, int def) {
            String v = opts.get(k);
            return v == null ? def : (int) parseNum(v, this);
        }

        String where() {
            return "line " + line + " (" + name + ")";
        }
    }

    /** Positional argument count each step needs at least. */
    private static final Map<String, Integer> MIN_ARGS = new LinkedHashMap<>();

    static {
        String[] spec = {
            "login 2", "features 1", "features2 1", "constants 0", "attach 0", "init 0", "procid 1",
            "language 5", "keymap 1", "clear 0", "text 3", "attr 4", "xattr 4", "field 5", "box 5",
            "button 5", "menu 2", "item 1", "message 3", "show 0", "wait 0", "setfield 3", "ping 0",
            "url 1", "download 2", "upload 1", "clipboard-set 1", "clipboard-get 0", "create 1",
            "invoke 2", "destroy 1", "pcb 0", "finish 0", "close 0", "sleep 1", "set 2", "answer 1",
            "resources 1", "on 1",
        };
        for (String s : spec) {
            String[] p = s.split(" ");
            MIN_ARGS.put(p[0], Integer.parseInt(p[1]));
        }
    }

    static final Set<String> HANDLER_KINDS =
        Set.of("event", "move", "resize", "defer", "date", "interrupt", "guiedit", "additem");

    static List<Step> parse(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        List<Step> top = new ArrayList<>();
        Step open = null;
        for (int n = 0; n < lines.size(); n++) {
            List<String[]> words = words(lines.get(n), n + 1);
            if (words.isEmpty()) {
                continue;
            }
            Step s = new Step(n + 1, words.get(0)[0].toLowerCase());
            for (int i = 1; i < words.size(); i++) {
                String[] w = words.get(i);
                if (w[1] != null) {
                    s.opts.put(w[1], w[2]);
                } else {
                    s.args.add(w[0]);
                }
            }
            if (s.name.equals("end")) {
                if (open == null) {
                    throw new IllegalArgumentException(s.where() + ": 'end' without 'on'");
                }
                open = null;
                continue;
            }
            Integer min = MIN_ARGS.get(s.name);
            if (min == null) {
                throw new IllegalArgumentException(s.where() + ": unknown step");
            }
            if (s.args.size() < min) {
                throw new IllegalArgumentException(s.where() + ": needs " + min + " argument(s)");
            }
            if (s.name.equals("on")) {
                if (open != null) {
                    throw new IllegalArgumentException(s.where() + ": 'on' blocks cannot nest");
                }
                if (!HANDLER_KINDS.contains(s.arg(0))) {
                    throw new IllegalArgumentException(s.where() + ": kind must be one of " + HANDLER_KINDS);
                }
                top.add(s);
                open = s;
                continue;
            }
            (open != null ? open.block : top).add(s);
        }
        if (open != null) {
            throw new IllegalArgumentException(open.where() + ": missing 'end'");
        }
        return top;
    }

    /**
     * Splits a line into words. Each word is {text, optionName, optionValue};
     * optionName is null for a positional word.
     */
    static List<String[]> words(String line, int lineNo) {
        List<String[]> out = new ArrayList<>();
        int i = 0;
        int n = line.length();
        while (true) {
            while (i < n && Character.isWhitespace(line.charAt(i))) {
                i++;
            }
            if (i >= n || line.charAt(i) == '#') {
                return out;
            }
            StringBuilder sb = new StringBuilder();
            boolean inQ = false;
            boolean quoted = false;
            int eq = -1;
            for (; i < n; i++) {
                char c = line.charAt(i);
                if (inQ) {
                    if (c == '"') {
                        inQ = false;
                    } else if (c == '\\' && i + 1 < n) {
                        char e = line.charAt(++i);
                        switch (e) {
                            case 'n': sb.append('\n'); break;
                            case 'r': sb.append('\r'); break;
                            case 't': sb.append('\t'); break;
                            case 'x':
                                if (i + 2 >= n) {
                                    throw new IllegalArgumentException("line " + lineNo + ": bad \\x escape");
                                }
                                sb.append((char) Integer.parseInt(line.substring(i + 1, i + 3), 16));
                                i += 2;
                                break;
                            default: sb.append(e);
                        }
                    } else {
                        sb.append(c);
                    }
                } else if (Character.isWhitespace(c)) {
                    break;
                } else if (c == '"') {
                    inQ = true;
                    quoted = true;
                } else {
                    if (c == '=' && eq < 0 && !quoted) {
                        eq = sb.length();
                    }
                    sb.append(c);
                }
            }
            if (inQ) {
                throw new IllegalArgumentException("line " + lineNo + ": unterminated quote");
            }
            String t = sb.toString();
            String key = eq > 0 ? t.substring(0, eq) : null;
            if (key != null && key.matches("[A-Za-z_][A-Za-z0-9_.\\-]*")) {
                out.add(new String[] {t, key, t.substring(eq + 1)});
            } else {
                out.add(new String[] {t, null, null});
            }
        }
    }

    /** Decimal or 0x hex, 32-bit values like 0xFFFFFFFB allowed. */
    static long parseNum(String s, Step st) {
        String t = s.trim();
        try {
            boolean neg = t.startsWith("-");
            if (neg) {
                t = t.substring(1);
            }
            long v = t.startsWith("0x") || t.startsWith("0X") ? Long.parseLong(t.substring(2), 16) : Long.parseLong(t);
            return neg ? -v : v;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException((st == null ? "" : st.where() + ": ") + "not a number: " + s);
        }
    }
}

/*
 * Stand-in for the APPX application server (NOT the real APPX server).
 * Test helper only: it lets the APPX thin client run end to end.
 *
 * Wire helpers: a byte builder for big-endian payloads, the run-length
 * format of comm/msg/Compressor.java, and text quoting for the log.
 */
package appxserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

final class Wire {
    private Wire() {
    }

    /** Big-endian byte builder (the client uses DataInputStream everywhere). */
    static final class Buf {
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Buf i8(int v) {
            b.write(v);
            return this;
        }

        Buf i16(int v) {
            b.write(v >>> 8);
            b.write(v);
            return this;
        }

        Buf i32(int v) {
            b.write(v >>> 24);
            b.write(v >>> 16);
            b.write(v >>> 8);
            b.write(v);
            return this;
        }

        Buf i64(long v) {
            i32((int) (v >>> 32));
            return i32((int) v);
        }

        Buf raw(byte[] a) {
            b.write(a, 0, a.length);
            return this;
        }

        /** Exactly n bytes: a, cut or filled with pad. */
        Buf fixed(byte[] a, int n, int pad) {
            for (int i = 0; i < n; i++) {
                b.write(i < a.length ? a[i] : pad);
            }
            return this;
        }

        /** i16 length + bytes. */
        Buf str16(byte[] a) {
            return i16(a.length).raw(a);
        }

        /** i32 length + bytes. */
        Buf str32(byte[] a) {
            return i32(a.length).raw(a);
        }

        int size() {
            return b.size();
        }

        byte[] bytes() {
            return b.toByteArray();
        }
    }

    /**
     * Run-length encodes bytes the way Compressor.uncompress reads them:
     * control byte n, bit 0x80 set = next byte repeated (n&0x7F)+1 times,
     * clear = the next (n&0x7F)+1 bytes are literal.
     */
    static byte[] rle(byte[] d) {
        ByteArrayOutputStream o = new ByteArrayOutputStream(d.length / 4 + 16);
        int i = 0;
        int lit = 0;
        while (i < d.length) {
            int run = 1;
            while (i + run < d.length && run < 128 && d[i + run] == d[i]) {
                run++;
            }
            if (run >= 3) {
                literals(o, d, lit, i);
                o.write(0x80 | (run - 1));
                o.write(d[i]);
                i += run;
                lit = i;
            } else {
                i++;
            }
        }
        literals(o, d, lit, d.length);
        return o.toByteArray();
    }

    private static void literals(ByteArrayOutputStream o, byte[] d, int from, int to) {
        while (from < to) {
            int n = Math.min(128, to - from);
            o.write(n - 1);
            o.write(d, from, n);
            from += n;
        }
    }

    /** Same format for int blocks: every control unit is a whole int. */
    static int[] rle(int[] d) {
        int[] o = new int[d.length * 2 + 2];
        int k = 0;
        int i = 0;
        int lit = 0;
        while (i < d.length) {
            int run = 1;
            while (i + run < d.length && run < 128 && d[i + run] == d[i]) {
                run++;
            }
            if (run >= 3) {
                k = literals(o, k, d, lit, i);
                o[k++] = 0x80 | (run - 1);
                o[k++] = d[i];
                i += run;
                lit = i;
            } else {
                i++;
            }
        }
        k = literals(o, k, d, lit, d.length);
        int[] r = new int[k];
        System.arraycopy(o, 0, r, 0, k);
        return r;
    }

    private static int literals(int[] o, int k, int[] d, int from, int to) {
        while (from < to) {
            int n = Math.min(128, to - from);
            o[k++] = n - 1;
            System.arraycopy(d, from, o, k, n);
            k += n;
            from += n;
        }
        return k;
    }

    /** Decodes the byte format above (the client's screen answer). */
    static byte[] unrle(byte[] d) {
        ByteArrayOutputStream o = new ByteArrayOutputStream(4096);
        int c = 0;
        while (c < d.length) {
            int n = (d[c] & 0x7F) + 1;
            if ((d[c] & 0x80) != 0) {
                byte v = c + 1 < d.length ? d[c + 1] : 0;
                for (int a = 0; a < n; a++) {
                    o.write(v);
                }
                c += 2;
            } else {
                int m = Math.min(n, d.length - c - 1);
                o.write(d, c + 1, Math.max(m, 0));
                c += n + 1;
            }
        }
        return o.toByteArray();
    }

    /** Byte-block MDataBlock: i16 compressed length + RLE bytes. */
    static void byteBlock(Buf b, byte[] data) {
        byte[] z = rle(data);
        if (z.length > 32767) {
            throw new IllegalStateException("compressed block too long (" + z.length + " > 32767)");
        }
        b.str16(z);
    }

    /** Int-block MDataBlock: i16 (number of compressed ints * 4) + ints. */
    static void intBlock(Buf b, int[] data) {
        int[] z = rle(data);
        if (z.length * 4 > 32767) {
            throw new IllegalStateException("compressed int block too long (" + z.length * 4 + " > 32767)");
        }
        b.i16(z.length * 4);
        for (int v : z) {
            b.i32(v);
        }
    }

    static int int32(byte[] a, int off) {
        return (a[off] & 0xFF) << 24 | (a[off + 1] & 0xFF) << 16 | (a[off + 2] & 0xFF) << 8 | (a[off + 3] & 0xFF);
    }

    /** Text of a fixed byte field up to the first NUL. */
    static String cstr(byte[] a, int off, int len, Charset cs) {
        int n = 0;
        while (n < len && a[off + n] != 0) {
            n++;
        }
        return new String(a, off, n, cs);
    }

    /** Quoted text with escapes, for one-line log output. */
    static String q(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder(s.length() + 2).append('"');
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (ch < 0x20 || ch == 0x7F) {
                        b.append(String.format("\\x%02x", (int) ch));
                    } else {
                        b.append(ch);
                    }
            }
        }
        return b.append('"').toString();
    }

    static String hex(byte[] a) {
        StringBuilder b = new StringBuilder(a.length * 2);
        for (byte x : a) {
            b.append(String.format("%02x", x & 0xFF));
        }
        return b.toString();
    }

    static byte[] unhex(String s) {
        String t = s.replaceAll("\\s", "");
        if (t.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits: " + s);
        }
        byte[] r = new byte[t.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(t.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }
}

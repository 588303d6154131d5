package comm.msg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class CompressorTest {

    private static void roundTrip(byte[] data) {
        assertArrayEquals(data, Compressor.uncompress(Compressor.compress(data)));
    }

    @Test
    void literalTailAfterRunSurvivesBothWays() {
        roundTrip(new byte[] {7, 7, 7, 7, 1, 2, 3});
        roundTrip("Name:  John".getBytes());
    }

    @Test
    void runsAndLiteralsEncodeAsCountThenBytes() {
        byte[] packed = Compressor.compress(new byte[] {5, 5, 5, 5, 9, 8});
        assertArrayEquals(new byte[] {(byte) (128 + 3), 5, 1, 9, 8}, packed);
        roundTrip(new byte[] {1, 2, 0, 0, 0, 0, 0, 3});
    }

    @Test
    void everyValueSurvivesInLongLiteralTailsAndInIntAndShortBlocks() {
        byte[] tail = new byte[130];
        for (int i = 0; i < tail.length; i++) tail[i] = (byte) i;
        roundTrip(tail);
        int[] ints = {1, 2, 3, 4, 4, 4, 4, 5, 6};
        assertArrayEquals(ints, Compressor.uncompress(Compressor.compress(ints)));
        short[] shorts = {7, 8};
        assertArrayEquals(shorts, Compressor.uncompress(Compressor.compress(shorts)));
    }
}

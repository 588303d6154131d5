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
}

/*
 * Run-length encodes and decodes byte, short and int arrays in one shared format. A control value
 * with the 0x80 bit set means repeat the next value (control & 0x7F) + 1 times; a control without
 * it means copy the next control + 1 values as they are. Each compress overload starts a run at
 * three equal items in a row and caps runs and literal groups at 128 items, so every control fits
 * in eight bits. Each uncompress overload makes two passes: the first sums the decoded length so
 * the output can be sized exactly, and the second fills it.
 */
package comm.msg;

import debug.AppxDebug;

public class Compressor {
	public static final String what_str = 
		"@(#)Appx $Header: /src/cvs/joe/comm/msg/Compressor.java,v 1.2.2.3 2012/05/14 20:22:03 devuser Exp $";
    
    /**
     * Run-length encodes the data. A run of a repeated value is written as
     * (128 + count - 1) followed by the value; a run of unrepeated values is
     * written as (count - 1) followed by the values.
     */

    public static byte[] compress (byte[] data) {
        // Each item costs at most one control item plus itself, so twice the input length is
        // enough for the output.
        byte[] tmp = new byte[data.length * 2];

        // count is the number of unmatched bytes waiting just before loop. They are flushed when a
        // run starts, when 128 have built up, or at the end.
        int count = 0;
        int len;
        int ptr;
        int new_len = 0;
        int loop2;
        int loop = 0;

        /**
         * Scan buffer for matches (3 or greater)
         */
        for (; loop < data.length - 2; ) {
            // Example: for {5,5,5,5,1,2} a match is found at loop 0. The run counts four 5s,
            // writes 0x83 and 5, and moves loop to 4, which ends the scan. The trailing 1 and 2
            // are then written as 0x01, 1, 2.
            if (data[loop] == data[loop+1] && data[loop+1] == data[loop+2]) {

                if (count != 0) {
                    /**
                     * If we've been counting characters, we have to write out
                     * the previous stuff.
                     */
                    tmp[new_len] = (byte) (count - 1);
                    new_len++;
                    ptr = loop - count; // point to the beginning of the buffer
                    // recopy buffer
                    for (len = 0; len < count; len++)
                        tmp[new_len++] = data[ptr++];
                    count = 0;
                }

                /**
                 * Count matches
                 */
                loop2 = 0;
                len = data.length - loop;
                ptr = loop;
                // Counts bytes equal to data[loop] from loop onward, stopping at the array end or
                // after 128. The control written below is therefore at most 255.
                for (int loop3 = 0; (loop3 < len) && (data[loop] == data[ptr++]) && (loop3 < 128); loop3++)
                    loop2++;

                /**
                 * write out count
                 */
                tmp[new_len++] = (byte) (128 + loop2 - 1);
                tmp[new_len++] = data[loop];

                /*
                 * Skip past the part we've counted
                 */
                loop += loop2;
            } else {
                /**
                 * Don't have any matches
                 */
                if (count == 128) {
                    /**
                     * write out entire buffer of "no match"
                     */
                    tmp[new_len] = (byte) (count - 1);
                    new_len++;
                    ptr = loop - count; // point to the beginning of the buffer
                    // recopy buffer
                    for (len = 0; len < count; len++)
                        tmp[new_len++] = data[ptr++];
                    // loop is not advanced in this branch, so the same byte is examined again with
                    // count back at zero.
                    count = 0;
                } else {
                    count++;
                    loop++;
                }
            }
        }

        // Adds the one or two bytes the scan never reached to the pending bytes. When the input is
        // shorter than three, the whole input is added.
        count += data.length - loop;

        /**
         * Got to the end and still have some count: write it out in runs of
         * at most 128
         */
        while (count > 0) {
            // Pending bytes can exceed 128 here. For example, 128 pending plus two leftover bytes
            // give one group of 128 and one of 2.
            int run = Math.min(count, 128);
            tmp[new_len] = (byte) (run - 1);
            new_len++;
            // The pending bytes are always the last count bytes of the input, so their start is
            // found from the end.
            ptr = data.length - count; // point to the beginning of the buffer
            // recopy buffer
            for (len = 0; len < run; len++)
                tmp[new_len++] = data[ptr++];
            count -= run;
        }

        byte[] new_data = new byte[new_len];
        System.arraycopy (tmp, 0, new_data, 0, new_len);
        
        return new_data;
    }
    

    /**
     * Scratch buffer shared by every call of the int overload. It only grows, and each result is
     * copied out of it before returning.
     */
    private static int[] tmp = new int[1];
    private static int dataLen = 0;
    
    public static int[] compress (int[] data) {
        // The scratch buffer must hold at least twice the input length.
        dataLen = data.length*2;
        if ( tmp.length < dataLen)
            tmp = new int[dataLen];
        
        int c, d;
        int curr  = 0;

        /**
         * Scan buffer for matches (3 or greater)
         */

        for (c=2 ; c < data.length; ) {
            // Index c-2 is the first item not yet encoded, and c is the third item of the window
            // being tested. Example: {7,7,7,7,9} gives a run of two (129, 7), then a literal
            // single 7 (0, 7), then the tail (1, 7, 9). These decode back to the same five values.
            if ( data[c-2] == data[c-1] && data[c-2] == data[c]) {
                /**
                 * Found a sequence, determine length and write it
                 */
                for ( d = 0 ; (c+d) < data.length && d < 128 && data[c+d-1] == data[c+d]; d++);
                tmp[curr++] = 128 + d - 1;
                tmp[curr++] = (data[c]);
                c += d;
            }
            else {
                /**
                 * Write out everything up to the next sequence
                 */
                for ( d = 0 ; (c+d) < data.length && d < 128 &&
                      !(data[c+d-2] == data[c+d-1] && data[c+d-1] == data[c+d]); d++);
                // At d = 0 the loop test always passes because the window just failed to match. So
                // d is at least 1 and the control is never negative.
                tmp[curr++] = (d-1);
                System.arraycopy(data, c-2, tmp, curr, d);
                c += d;
                curr += d;
            }
        }
                
        // Items from c-2 to the end remain. The main loop leaves at most two, or the whole input
        // when it has fewer than three items, so no cap of 128 is needed.
        d = data.length - c + 2;
        if (d > 0) {
            tmp[curr++] = (d-1);
            System.arraycopy(data, c-2, tmp, curr, d);
            curr += d;
        }

        int[] new_data = new int[curr];
        System.arraycopy (tmp, 0, new_data, 0, curr);
        
        return new_data;
    }



    public static short[] compress (short[] data) {
        // Same algorithm as the int overload, but with a fresh local buffer on each call and
        // casts, because short arithmetic yields int.
        short[] tmp = new short[data.length * 2];

        int c, d;
        int curr  = 0;

        /**
         * Scan buffer for matches (3 or greater)
         */

        for (c=2 ; c < data.length; ) {
            if ( data[c-2] == data[c-1] && data[c-2] == data[c]) {
                /**
                 * Found a sequence, determine length and write it
                 */

                for ( d = 0 ; (c+d) < data.length && d < 128 && data[c+d-1] == data[c+d]; d++);
               
                tmp[curr++] = (short)(128 + d - 1);
                tmp[curr++] = (data[c]);
                c += d;
            }
            else {
                /**
                 * Write out everything up to the next sequence
                 */
                for ( d = 0 ; (c+d) < data.length && d < 128 &&
                      !(data[c+d-2] == data[c+d-1] && data[c+d-1] == data[c+d]); d++);
                tmp[curr++] = (short)(d-1);
                System.arraycopy(data, c-2, tmp, curr, d);
                c += d;
                curr += d;
            }
        }
                
        d = data.length - c + 2;
        if (d > 0) {
            tmp[curr++] = (short)(d-1);
            System.arraycopy(data, c-2, tmp, curr, d);
            curr += d;
        }

        short[] new_data = new short[curr];
        System.arraycopy (tmp, 0, new_data, 0, curr);
        
        return new_data;
    }

   public static byte[] uncompress (byte[] data) {
        int c, a, length = 0;
        for (c = 0; c < data.length; c++) {
            // Only the low eight bits of a control are read: bit 7 selects run or literal, and
            // bits 0 to 6 give the count minus one. For example, 0x83 means four copies.
            int repeat = (data[c] & 0x7F) + 1;
            if ((data[c] & 0x80) == 0) {
                // This pass only measures. A literal control skips its values and a run control
                // skips its one value; the loop increment then steps past the control.
                c += repeat;
            } else {
                c++;
            }
            length += repeat;
        }

        byte[] tmp = new byte[length];
        int curr = 0;

        for (c = 0; c < data.length; c++) {
            int repeat = (data[c] & 0x7F) + 1;
            if ((data[c] & 0x80) != 0) {
                for (a=0; a < repeat; a++)
                    tmp[curr+a] = data[c + 1];
                c++;
            } else {
                // If a literal group reaches past the end of data, the error is printed and logged
                // with the raw input instead of thrown. curr still advances by repeat, as counted
                // in the first pass.
                try {
                    System.arraycopy (data, c + 1, tmp, curr, repeat);
                } catch (Exception e) {
                System.err.println ("Compressor.uncompress() arraycopy() exception: "+e);
                System.err.println ("-->System.arraycopy(data, c + 1, tmp, curr, repeat);");
                System.err.println ("-->  data.length="+data.length+", c="+c+", tmp.length="+
                                    tmp.length+", curr="+curr+", repeat="+repeat);
                AppxDebug.logBytes (data);
                Thread.dumpStack();
              }
                c += repeat;
            }
            curr += repeat;
        }

        return tmp;
    }

   /**
    * Same two-pass decoding as the byte overload. Controls are tested on their low eight bits,
    * which are the only bits compress(int[]) sets in them.
    */
   public static int[] uncompress (int[] data) {
        int c, a, length = 0;
        for (c = 0; c < data.length; c++) {
            int repeat = (data[c] & 0x7F) + 1;
            if ((data[c] & 0x80) == 0) {
                c += repeat;
            } else {
                c++;
            }
            length += repeat;
        }

        int[] tmp = new int[length];
        int curr = 0;

        for (c = 0; c < data.length; c++) {
            int repeat = (data[c] & 0x7F) + 1;
            if ((data[c] & 0x80) != 0) {
                for (a=0; a < repeat; a++)
                    tmp[curr+a] = (data[c + 1]);
                c++;
            } else {
                System.arraycopy (data, c + 1, tmp, curr, repeat);
                c += repeat;
            }
            curr += repeat;
        }

        return tmp;
    }   
    
   /**
    * Same two-pass decoding for shorts. Unlike the byte overload, an arraycopy exception here is
    * not caught and propagates to the caller.
    */
   public static short[] uncompress (short[] data) {
        int c, a, length = 0;
        for (c = 0; c < data.length; c++) {
            int repeat = (data[c] & 0x7F) + 1;
            if ((data[c] & 0x80) == 0) {
                c += repeat;
            } else {
                c++;
            }
            length += repeat;
        }

        short[] tmp = new short[length];
        int curr = 0;

        for (c = 0; c < data.length; c++) {
            int repeat = (data[c] & 0x7F) + 1;
            if ((data[c] & 0x80) != 0) {
                for (a=0; a < repeat; a++)
                    tmp[curr+a] = (data[c + 1]);
                c++;
            } else {
                System.arraycopy (data, c + 1, tmp, curr, repeat);
                c += repeat;
            }
            curr += repeat;
        }

        return tmp;
    }       

}

/*
 * Table-driven CRC over a byte range: initTable must run first to fill the shared table, then
 * compute starts from all ones, folds each byte in through the table and returns the inverted
 * register.
 */
package unnamed;

public final class Crc32 {

    private static int[] table;

    public final static void initTable() {
        table = new int[256];
        buildTable();
    }

    public final static int compute(byte[] buf, int offset, int len) {
        int shift_reg, n, buffByte;
        shift_reg = -1;
        for (n = 0; n < len; n++) {
            // Same as shift_reg >>> 8: a negative value has its sign bit cleared before shifting
            // and put back as bit 23.
            int shiftAux = (shift_reg >= 0) ? shift_reg >> 8 : (shift_reg ^ 0x80000000) >> 8 | 0x00800000;
            buffByte = buf[offset + n];
            shift_reg = (table[(shift_reg ^ buffByte) & 0xFF] ^ (shiftAux));
        }
        return (~shift_reg);
    }

    private final static void buildTable() {
        int shift_byte;
        for (int i = 0; i < 256; i++) {
            shift_byte = i;
            for (int j = 0; j < 8; j++) {
                if ((shift_byte & 1) != 0) {
                    // Both branches give an unsigned shift right by one, clearing the sign bit
                    // that an arithmetic shift copies in.
                    shift_byte = (0xedb88320
                            ^ (shift_byte >> 1 < 0 ? shift_byte >> 1 ^ 0x80000000 : shift_byte >> 1));
                } else {
                    shift_byte = (shift_byte >> 1 < 0 ? shift_byte >> 1 ^ 0x80000000 : shift_byte >> 1);
                }
            }
            table[i] = shift_byte;
        }
    }
}

/*
 * Loads a fixed table of 184 strings from a resource that holds two UTF strings: all the text
 * joined together, then one char per string giving its length. For example, lengths 3 and 5 make
 * strings[0] text[0,3) and strings[1] text[3,8).
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StringTable {
    public static String[] strings;

    static {
        strings = new String[184];
    }

    public static final void load(String file) throws IOException {
        InputStream stream = strings.getClass().getResourceAsStream(file);
        if (stream == null)
            throw new IOException(file+": File not found");

        DataInputStream istream = new DataInputStream(stream);

        /* Text of all strings, followed by the length of each string as one char */
        String textData;
        String indexes;
        try {
            textData = istream.readUTF();
            indexes = istream.readUTF();
        } finally {
            // The stream is closed even when a read fails.
            istream.close();
        }

        int stringCount = indexes.length();
        // Any count other than 184 throws before strings is touched.
        if (stringCount != 184)
            throw new IOException("Wrong string count: "+stringCount);

        for (int base = 0, i = 0; i < 184; ++i) {
            int length = (int)indexes.charAt(i)&0xFFFF;
            strings[i] = textData.substring(base, base+length);
            base += length;
        }
    }
}

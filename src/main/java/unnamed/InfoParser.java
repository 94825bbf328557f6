package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class InfoParser {
    public static final String readLine(DataInputStream stream)
        throws IOException
    { 
        /* Read unsigned byte */
        char c = (char)stream.readUnsignedByte();
        String str = "";

        while (c != '\n') {
            str += c;
            c = (char)stream.readUnsignedByte();
        }

        return str;
    }

    public static final void parseSepInts(String str, String sep, int[] nums) {
        try {
            /* Check if any numbers were passed in */
            str = str.trim();
            if (str.length() == 0)
                return;

            for (int i = 0; i < nums.length; ++i) {
                /* Attempt to find separator */
                int sepIndex = str.indexOf(sep);
                if (sepIndex < 0) {
                    /* No separator found, parse the remaining string */
                    nums[i] = Integer.parseInt(str);
                    return;
                }

                /* Extract number, trim and parse */
                String numStr = str.substring(0, sepIndex).trim();
                str = str.substring(sepIndex+1, str.length()).trim();
                nums[i] = Integer.parseInt(numStr);
            }
        } catch (Exception x) {
            Log.log("InfoParser::ParseSepInt = "+x);
        }
    }

    public static final void parseSepStrings(String str, String sep, String[] strings) {
        try {
            /* Check if any strings were passed in */
            str = str.trim();
            if (str.length() == 0)
                return;

            for (int i = 0; i < strings.length; ++i) {
                /* Attempt to find separator */
                int sepIndex = str.indexOf(sep);
                if (sepIndex < 0) {
                    /* No separator found, store the remaining string */
                    strings[i] = str;
                    return;
                }

                /* Extract string and trim */
                String numStr = str.substring(0, sepIndex).trim();
                str = str.substring(sepIndex+1, str.length()).trim();
                strings[i] = new String(numStr);
            }
        } catch (Exception x) {
            Log.log("InfoParser::ParseSepString = "+x);
        }
    }
}

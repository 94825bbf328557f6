/*
 * Console logger gated by a debug flag that init sets; until init enables it, log prints nothing.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class Log
{
    private static boolean debugEnabled = false;

    private Log() { }

    public static final void init(MIDlet midlet, boolean debugFlag, int timeout)
    {
        Log.debugEnabled = debugFlag;

        try
        {
            // A failure creating RecordLog is printed whatever the flag, and the flag is already
            // stored by then.
            new RecordLog(0, false, false);
        }
        catch (Exception e)
        {
            System.out.println("Exception creating MIDPLogger");
            e.printStackTrace();
        }
    }

    public static final void log(String message)
    {
        if (Log.debugEnabled)
        {
            System.out.println(message);
        }
    }
}

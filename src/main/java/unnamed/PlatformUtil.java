/*
 * Wraps MIDlet.platformRequest, returning 1 when it reports true, 0 when it reports false and 3
 * when it throws; isSupported always returns true.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class PlatformUtil
{
	public static final int requestPlatform(MIDlet midlet, String url)
	{
		try
		{
			return midlet.platformRequest(url) ? 1 : 0;
		}
		catch(Exception exception)
		{
			return 3;
		}
	}
	
	public static final boolean isSupported()
	{
	    return true;
	}
}

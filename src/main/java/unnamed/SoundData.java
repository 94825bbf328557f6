/*
 * Holds sound tables as parallel arrays, so one index picks a path, a SoundPlayer MIME index found
 * from the file extension, and an available flag that SoundPlayer loads and plays only when set.
 */
package unnamed;

public class SoundData extends Fonts
{
	public static final String[] 	sfxPaths   = new String[]{ "" };
	public static final int[] 		sfxTypes   = new int[]{ SoundPlayer.mimeIndexForExtension("wav") };
	public static final boolean[]   sfxAvailable = { false };
	
	public static final String[] 	musicPaths   = new String[]{ "/media/middleages.mid" };
	public static final int[] 		musicTypes   = new int[]{ SoundPlayer.mimeIndexForExtension("mid") };
	public static final boolean[]   musicAvailable = { true };
}

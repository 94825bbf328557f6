/*
 * Holds sound tables as parallel arrays, so one index picks a path, a SoundPlayer MIME index found
 * from the file extension, and a looping flag. The one music entry is a MIDI file that loops.
 */
package unnamed;

public class GameObject extends Fonts
{
	public static final String[] 	sfxPaths   = new String[]{ "" };
	public static final int[] 		sfxTypes   = new int[]{ SoundPlayer.mimeIndexForExtension("wav") };
	public static final boolean[]   sfxLooping = { false };
	
	public static final String[] 	musicPaths   = new String[]{ "/media/middleages.mid" };
	public static final int[] 		musicTypes   = new int[]{ SoundPlayer.mimeIndexForExtension("mid") };
	public static final boolean[]   musicLooping = { true };
}

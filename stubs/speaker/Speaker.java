/*
 * Stand-in for a phone's speaker on a machine without a sound card: a Java Sound mixer whose
 * output line takes audio at the rate of its format and discards it. MMAPI's MIDI player plays
 * through Java Sound's synthesizer, which needs such a line to open; a real sound device, where
 * there is one, comes first.
 */
package speaker;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class Speaker extends MixerProvider
{
	static final Mixer.Info INFO = new Mixer.Info("Speaker", "stubs", "Discards what it plays", "1") { };
	static final Line.Info OUTPUT = new Line.Info(SourceDataLine.class);

	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info)
	{
		if (info != INFO)
			throw new IllegalArgumentException(String.valueOf(info));
		return new Output();
	}

	/** The mixer and its output line in one: the mixer hands out new lines. */
	static final class Output implements Mixer, SourceDataLine
	{
		private AudioFormat current;
		private boolean open, running;
		private long frames;

		// Mixer
		public Mixer.Info getMixerInfo() { return INFO; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[] {OUTPUT}; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo(); }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
		public boolean isLineSupported(Line.Info info) { return OUTPUT.matches(info); }
		public Line getLine(Line.Info info) { return new Output(); }
		public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
		public Line[] getSourceLines() { return new Line[0]; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
		public void unsynchronize(Line[] lines) { }
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

		// Line
		public Line.Info getLineInfo() { return OUTPUT; }
		public void open() { open = true; }
		public void close() { open = running = false; }
		public boolean isOpen() { return open; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type type) { return false; }
		public Control getControl(Control.Type type) { throw new IllegalArgumentException(String.valueOf(type)); }
		public void addLineListener(LineListener listener) { }
		public void removeLineListener(LineListener listener) { }

		// SourceDataLine
		public void open(AudioFormat format, int bufferSize) { current = format; open = true; }
		public void open(AudioFormat format) { open(format, getBufferSize()); }
		public void start() { running = true; }
		public void stop() { running = false; }
		public boolean isRunning() { return running; }
		public boolean isActive() { return running; }
		public AudioFormat getFormat() { return current; }
		public int getBufferSize() { return current == null ? 0 : current.getFrameSize() * (int)current.getFrameRate() / 10; }
		public int available() { return getBufferSize(); }
		public void drain() { }
		public void flush() { }
		public int getFramePosition() { return (int)frames; }
		public long getLongFramePosition() { return frames; }
		public long getMicrosecondPosition() { return current == null ? 0 : (long)(frames * 1000000L / current.getFrameRate()); }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }

		/** Takes the bytes as fast as a speaker would play them. */
		public int write(byte[] data, int offset, int length)
		{
			int count = length / current.getFrameSize();
			frames += count;
			try
			{
				Thread.sleep(count * 1000L / (long)current.getFrameRate());
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			return length;
		}
	}
}

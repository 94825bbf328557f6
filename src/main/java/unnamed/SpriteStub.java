/*
 * An empty final subclass of SoundData that adds no members.
 */
package unnamed;

public final class SpriteStub extends SoundData {}

package unnamed;

public final class SpriteStub extends GameObject {}

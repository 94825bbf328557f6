package unnamed;

public interface GameLoop {

    public void update();

    public void render();
}

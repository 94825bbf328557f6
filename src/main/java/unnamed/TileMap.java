/*
 * Loads a tile map resource one section at a time and draws its tile layers through a view clamped
 * to the map. openResource opens the stream and resets load state, and loadNextPart is called
 * repeatedly, reading one section per call and advancing the static loadStep up to 8.
 * finishLoading then closes the stream and, only after a complete load, fills tiles from the tile
 * set's images in the order loadTiles recorded ids. setView places the view, and renderLayer draws
 * just the tiles it covers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class TileMap {

    /**
     * Pixel and tile coordinates convert by shifting with this, so the code relies on tileSize
     * being 1 << tileShift.
     */
    public static byte tileShift;
    public static byte tileSize;
    public static byte halfTileSize;
    /**
     * Static progress of loadNextPart: 0 to 7 name the next section to read and 8 means all were
     * read; being static, it is shared by every instance.
     */
    public static byte loadStep = 0;
    public static byte tileOffset = 0;
    public static int updateCount = 0;
    public short viewX;
    public short viewY;
    public short startX;
    public short startY;
    public short spawnIndex;
    public short mapWidthPx;
    public short mapHeightPx;
    public short mapCols;
    public short mapRows;
    /**
     * Largest viewX that keeps the 240-pixel-wide view inside the map, never below 0; maxViewY
     * does the same for a height of 320.
     */
    public short maxViewX;
    public short maxViewY;
    /**
     * Indexed [layer][row][column] for up to 8 layers; layers absent from the mask stay null, and
     * a cell of 0 is empty while any other cell holds a tile id as a signed byte.
     */
    public byte[][][] layers;
    /**
     * Tile images indexed by unsigned tile id minus 1.
     */
    public ImageFrame[] tiles;
    public ImageBatchLoader tileSet;
    /**
     * Distinct nonzero tile ids as signed Integers in first-seen order; loadTiles builds it and
     * finishLoading clears it after use.
     */
    public Vector usedTileIds;
    public DataInputStream stream;

    public TileMap(GameEngine engine) {
        this.reset();
    }

    public void reset() {
        tileShift = 0;
        tileSize = 0;
        halfTileSize = 0;
        maxViewX = 0;
        maxViewY = 0;
        stream = null;
        layers = null;
        updateCount = 0;
        usedTileIds = null;
        tiles = null;
        if (tileSet != null) {
            tileSet.clear();
        }
    }

    public final void openResource(String resource, boolean debug) {
        InputStream in = getClass().getResourceAsStream(resource);
        stream = in == null ? null : new DataInputStream(in);
        // A missing resource leaves stream null, and each later read or close then throws and is
        // caught and logged by the method doing it.
        if (stream == null) {
            Log.log("TileMap::initLoading = file " + resource + " not found!");
        }
        maxViewX = startX = startY = spawnIndex = mapHeightPx = mapWidthPx = maxViewY = 0;
        loadStep = 0;
        usedTileIds = null;
    }

    public void finishLoading() {
        try {
            // Closing comes first, so a null stream throws here and skips building tiles, going
            // straight to the log.
            stream.close();
            if (loadStep == 8) {
                ImageFrame[] tds = null;
                tiles = new ImageFrame[tileSet.getDefaultId()];
                tds = tileSet.loadImages();
                // tile ids are stored as unsigned bytes, starting at 1
                for (int i = 0; i < usedTileIds.size(); i++) {
                    // Converts the signed id to unsigned and pairs it with the image at the same
                    // position: a stored byte of -56 gives 256 - 56 = 200, slot 199, and 5 gives
                    // slot 4.
                    tiles[(((Integer) usedTileIds.elementAt(i)).intValue() > 0 ? ((Integer) usedTileIds.elementAt(i)).intValue() : 256 + ((Integer) usedTileIds.elementAt(i)).intValue()) - 1] = tds[i];
                }
                usedTileIds = null;
            }
        } catch (Exception e) {
            Log.log("TileMap::finalizeLoading = " + e);
        }
        Log.log("TileMap loading complette");
    }

    private boolean contains(Vector s, int i) {
        Integer j;
        for (Enumeration e = s.elements(); e.hasMoreElements();) {
            if (((j = (Integer) (e.nextElement())).intValue()) == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads two-byte values through ByteUtils.readShort in this order: columns, rows, one
     * discarded value, tile size, start x, start y and spawn index, then skips 23 bytes.
     */
    public final void loadHeader() {
        byte[] buf = new byte[4];
        try {
            stream.readFully(buf, 0, 2);
            mapCols = ByteUtils.readShort(buf);
            stream.readFully(buf, 0, 2);
            mapRows = ByteUtils.readShort(buf);
            stream.readFully(buf, 0, 2);
            stream.readFully(buf, 0, 2);
            tileSize = (byte) ByteUtils.readShort(buf);
            Log.log("Tile size = " + tileSize);
            halfTileSize = (byte) (tileSize >> 1);
            tileShift = (byte) BinImageLoader.flagToIndex(tileSize);
            mapWidthPx = (short) (mapCols << tileShift);
            mapHeightPx = (short) (mapRows << tileShift);
            // For 100 columns of 16-pixel tiles this gives 1600 - 240 - 1 = 1359; a map narrower
            // than the view gives 0.
            maxViewX = (short) (Math.max(0, mapWidthPx - 240 - 1));
            maxViewY = (short) (Math.max(0, mapHeightPx - 320 - 1));
            Log.log("Map size: " + mapWidthPx + " x " + mapHeightPx);
            stream.readFully(buf, 0, 2);
            startX = ByteUtils.readShort(buf);
            stream.readFully(buf, 0, 2);
            startY = ByteUtils.readShort(buf);
            stream.readFully(buf, 0, 2);
            spawnIndex = ByteUtils.readShort(buf);
            Log.log("Map start: " + startX + " x " + startY + ": " + spawnIndex);
            stream.skip(23);
        } catch (Exception e) {
            Log.log("TileMap::loadMain " + e);
        }
    }

    public final void loadQuads1() {
        byte[] buf = new byte[4];
        try {
            stream.readFully(buf, 0, 2);
            short n = ByteUtils.readShort(buf);
            Log.log("TileMap::loadQuads1 " + n);
        } catch (Exception e) {
            Log.log("TileMap::loadQuads1 " + e);
        }
    }

    public final void loadQuads2() {
        byte[] buf = new byte[4];
        try {
            stream.readFully(buf, 0, 2);
            short n = ByteUtils.readShort(buf);
            Log.log("TileMap::loadQuads2: " + n);
        } catch (Exception e) {
            Log.log("TileMap::loadQuads2" + e);
        }
    }

    /**
     * Reads and logs only a two-byte count; loadQuads1, loadQuads2, loadMarks, loadActors and
     * loadQuadTree have the same shape.
     */
    public final void loadCircles() {
        byte[] buf = new byte[4];
        try {
            stream.readFully(buf, 0, 2);
            short n = ByteUtils.readShort(buf);
            Log.log("TileMap::loadCircles " + n);
        } catch (Exception e) {
            Log.log("TileMap::loadCircles " + e);
        }
    }

    public final void loadMarks() {
        byte[] buf = new byte[4];
        try {
            stream.readFully(buf, 0, 2);
            short n = ByteUtils.readShort(buf);
            Log.log("TileMap::loadMarks " + n);
        } catch (Exception e) {
            Log.log("TileMap::loadMarks " + e);
        }
    }

    public final void loadActors() {
        byte[] buf = new byte[4];
        try {
            stream.readFully(buf, 0, 2);
            short n = ByteUtils.readShort(buf);
            Log.log("TileMap::loadActors " + n);
        } catch (Exception e) {
            Log.log("TileMap::loadActors " + e);
        }
    }

    /**
     * Reads a four-byte layer mask, then, for each set bit l, a mapRows by mapCols grid of
     * one-byte cells stored row by row; a mask of 5 yields layers 0 and 2.
     */
    public final void loadTiles() {
        byte[] buf = new byte[4];
        try {
            Log.log("Tile map " + mapCols + " x " + mapRows);
            stream.readFully(buf, 0, 4);
            int tm = ByteUtils.readInt(buf);
            Log.log("Layer mask: " + tm);
            usedTileIds = new Vector();
            layers = new byte[8][][];
            for (int i = 1, l = 0; l < 8; i <<= 1, l++) {
                if ((tm & i) != 0) {
                    Log.log("TileMap::loadParts = found tile layer " + l);
                    byte[][] tiles = new byte[mapRows][mapCols];
                    for (short y = 0; y < mapRows; y++) {
                        for (short x = 0; x < mapCols; x++) {
                            stream.readFully(buf, 0, 1);
                            tiles[y][x] = ByteUtils.readByte(buf);
                            if (tiles[y][x] != 0 && !contains(usedTileIds, (int) tiles[y][x])) {
                                usedTileIds.addElement(new Integer(tiles[y][x]));
                            }
                        }
                    }
                    layers[l] = tiles;
                }
            }
            // Each distinct id is requested once, in first-seen order, and finishLoading expects
            // the loaded images in that same order.
            for (int j = 0; j < usedTileIds.size(); j++) {
                tileSet.requestId(((Integer) usedTileIds.elementAt(j)).intValue());
            }
            Log.log("Tile map: ok");
        } catch (Exception e) {
            Log.log("TileMap::loadTiles " + e);
        }
    }

    public final void loadQuadTree() {
        byte[] buf = new byte[4];
        try {
            stream.readFully(buf, 0, 2);
            short n = ByteUtils.readShort(buf);
            Log.log("Quad-Tree: " + n);
        } catch (Exception e) {
            Log.log("TileMap::loadQuadTree " + e);
        }
    }

    /**
     * Runs one load step per call and returns true once loadStep reaches 8; the caller keeps
     * calling until it gets true.
     */
    public final boolean loadNextPart() {
        try {
            switch (loadStep) {
                case 0: {
                    loadHeader();
                    loadStep++;
                }
                break;
                case 1: {
                    loadQuads1();
                    loadStep++;
                }
                break;
                case 2: {
                    loadQuads2();
                    loadStep++;
                }
                break;
                case 3: {
                    loadCircles();
                    loadStep++;
                }
                break;
                case 4: {
                    loadMarks();
                    loadStep++;
                }
                break;
                case 5: {
                    loadActors();
                    loadStep++;
                }
                break;
                case 6: {
                    loadTiles();
                    loadStep++;
                }
                break;
                case 7: {
                    loadQuadTree();
                    loadStep = 8;
                }
                break;
            }
        } catch (Exception e) {
            Log.log("TileMap::loadPart [" + loadStep + "] = " + e);
            // An exception leaves loadStep at the failing step but still reports done, so
            // finishLoading then skips building tiles.
            return true;
        }
        if (loadStep == 8) {
            return true;
        }
        return false;
    }

    public final void renderLayer(Graphics g, byte layerN) {
        int x;
        int y;
        try {
            // The first visible tile is the view origin in tile units, and cx and cy are its pixel
            // offset: viewX 100 with 16-pixel tiles gives column 6 and cx = 96 - 100 = -4.
            x = viewX >> tileShift;
            y = viewY >> tileShift;
            ImageFrame d;
            int endX = Math.min(viewX + 240 >> tileShift, mapCols - 1);
            int endY = Math.min(viewY + 320 >> tileShift, mapRows - 1);
            int cx = (x << tileShift) - viewX;
            int cy = (y << tileShift) - viewY;
            g.setColor(0);
            int startCX = cx;
            byte[][] tiles = layers[layerN];
            for (; y <= endY; y++, cx = startCX) {
                for (; x <= endX; x++, cx += tileSize) {
                    // Zero cells are skipped; any other cell indexes tiles by unsigned id minus 1,
                    // as in finishLoading.
                    if (tiles[y][x] != 0) {
                        (d = this.tiles[(tiles[y][x] > 0 ? (int) tiles[y][x] : 256 + tiles[y][x]) - 1]).draw(g, cx, cy, Graphics.TOP | Graphics.LEFT);
                    }
                }
                cy += tileSize;
                x = viewX >> tileShift;
            }
        } catch (Exception e) {
            Log.log("TileMap::renderLayer = " + e);
        }
    }

    /**
     * Centres the view on (x, y) and clamps it to 0..maxViewX and 0..maxViewY; x = 50 gives 50 -
     * 120 = -70, which is clamped to 0.
     */
    public void setView(int dt, short x, short y) {
        updateCount++;
        viewX = (short) (x - 240 / 2);
        viewY = (short) (y - 320 / 2);
        if (viewX < 0) {
            viewX = 0;
        }
        if (viewX > maxViewX) {
            viewX = maxViewX;
        }
        if (viewY < 0) {
            viewY = 0;
        }
        if (viewY > maxViewY) {
            viewY = maxViewY;
        }
    }
}

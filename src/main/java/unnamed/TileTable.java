/*
 * Maps tile ids 0 to 87 onto image resources: getNameOf gives the file holding a tile and
 * getImageOf its position in that file, counted from 1. Ids come in consecutive runs per file, so
 * a tile's position is its id minus the first id of its run, plus 1. Transform and palette are 0
 * for every id, there is no batch name, and the default id 88 lies just past the mapped range.
 */
package unnamed;

public final class TileTable extends ImageBatchLoader {
    public final String getNameOf(short id) {
        // Each case returns the resource path of the file holding the tile, and every id in one
        // run shares a path.
        switch (id) {
            // Ids 0 to 6: seven tiles in t_blue.bin.
            case 0:  return "/t_blue.bin";
            case 1:  return "/t_blue.bin";
            case 2:  return "/t_blue.bin";
            case 3:  return "/t_blue.bin";
            case 4:  return "/t_blue.bin";
            case 5:  return "/t_blue.bin";
            case 6:  return "/t_blue.bin";
            // Ids 7 to 14: eight tiles in t_dark.bin.
            case 7:  return "/t_dark.bin";
            case 8:  return "/t_dark.bin";
            case 9:  return "/t_dark.bin";
            case 10: return "/t_dark.bin";
            case 11: return "/t_dark.bin";
            case 12: return "/t_dark.bin";
            case 13: return "/t_dark.bin";
            case 14: return "/t_dark.bin";
            // Ids 15 to 25: eleven tiles in t_explos.bin.
            case 15: return "/t_explos.bin";
            case 16: return "/t_explos.bin";
            case 17: return "/t_explos.bin";
            case 18: return "/t_explos.bin";
            case 19: return "/t_explos.bin";
            case 20: return "/t_explos.bin";
            case 21: return "/t_explos.bin";
            case 22: return "/t_explos.bin";
            case 23: return "/t_explos.bin";
            case 24: return "/t_explos.bin";
            case 25: return "/t_explos.bin";
            // Ids 26 to 32: seven tiles in t_golg.bin.
            case 26: return "/t_golg.bin";
            case 27: return "/t_golg.bin";
            case 28: return "/t_golg.bin";
            case 29: return "/t_golg.bin";
            case 30: return "/t_golg.bin";
            case 31: return "/t_golg.bin";
            case 32: return "/t_golg.bin";
            // Ids 33 to 39: seven tiles in t_green.bin.
            case 33: return "/t_green.bin";
            case 34: return "/t_green.bin";
            case 35: return "/t_green.bin";
            case 36: return "/t_green.bin";
            case 37: return "/t_green.bin";
            case 38: return "/t_green.bin";
            case 39: return "/t_green.bin";
            // Ids 40 to 46: seven tiles in t_red.bin.
            case 40: return "/t_red.bin";
            case 41: return "/t_red.bin";
            case 42: return "/t_red.bin";
            case 43: return "/t_red.bin";
            case 44: return "/t_red.bin";
            case 45: return "/t_red.bin";
            case 46: return "/t_red.bin";
            // Ids 47 to 54: eight tiles in t_simple.bin.
            case 47: return "/t_simple.bin";
            case 48: return "/t_simple.bin";
            case 49: return "/t_simple.bin";
            case 50: return "/t_simple.bin";
            case 51: return "/t_simple.bin";
            case 52: return "/t_simple.bin";
            case 53: return "/t_simple.bin";
            case 54: return "/t_simple.bin";
            // Ids 55 to 61: seven tiles in t_violet.bin.
            case 55: return "/t_violet.bin";
            case 56: return "/t_violet.bin";
            case 57: return "/t_violet.bin";
            case 58: return "/t_violet.bin";
            case 59: return "/t_violet.bin";
            case 60: return "/t_violet.bin";
            case 61: return "/t_violet.bin";
            // Ids 62 to 68: seven tiles in trap.bin.
            case 62: return "/trap.bin";
            case 63: return "/trap.bin";
            case 64: return "/trap.bin";
            case 65: return "/trap.bin";
            case 66: return "/trap.bin";
            case 67: return "/trap.bin";
            case 68: return "/trap.bin";
            // Ids 69 to 87: nineteen tiles in tower.bin, the longest run.
            case 69: return "/tower.bin";
            case 70: return "/tower.bin";
            case 71: return "/tower.bin";
            case 72: return "/tower.bin";
            case 73: return "/tower.bin";
            case 74: return "/tower.bin";
            case 75: return "/tower.bin";
            case 76: return "/tower.bin";
            case 77: return "/tower.bin";
            case 78: return "/tower.bin";
            case 79: return "/tower.bin";
            case 80: return "/tower.bin";
            case 81: return "/tower.bin";
            case 82: return "/tower.bin";
            case 83: return "/tower.bin";
            case 84: return "/tower.bin";
            case 85: return "/tower.bin";
            case 86: return "/tower.bin";
            case 87: return "/tower.bin";
        }
        // Any id outside 0..87, including the default id 88 and negative ids, gives null.
        return null;
    }

    public final short getTransformOf(short id) {
        // No tile is transformed: every id, mapped or not, gives 0.
        return 0;
    }

    public final short getDefaultId() {
        // 88 is one past the last mapped id, so getNameOf and getImageOf treat it as unknown and
        // give null and -1.
        return 88;
    }

    public final short getImageOf(short id) {
        switch (id) {
            // Positions restart at 1 at each run's first id: ids 0, 7, 15, 26, 33, 40, 47, 55, 62
            // and 69 all return 1.
            case 0:  return 1;
            case 1:  return 2;
            case 2:  return 3;
            case 3:  return 4;
            case 4:  return 5;
            case 5:  return 6;
            case 6:  return 7;
            case 7:  return 1;
            case 8:  return 2;
            case 9:  return 3;
            case 10: return 4;
            case 11: return 5;
            case 12: return 6;
            case 13: return 7;
            case 14: return 8;
            // For example, id 20 falls in the t_explos run starting at 15, so it is image 20-15+1
            // = 6.
            case 15: return 1;
            case 16: return 2;
            case 17: return 3;
            case 18: return 4;
            case 19: return 5;
            case 20: return 6;
            case 21: return 7;
            case 22: return 8;
            case 23: return 9;
            case 24: return 10;
            case 25: return 11;
            case 26: return 1;
            case 27: return 2;
            case 28: return 3;
            case 29: return 4;
            case 30: return 5;
            case 31: return 6;
            case 32: return 7;
            case 33: return 1;
            case 34: return 2;
            case 35: return 3;
            case 36: return 4;
            case 37: return 5;
            case 38: return 6;
            case 39: return 7;
            case 40: return 1;
            case 41: return 2;
            case 42: return 3;
            case 43: return 4;
            case 44: return 5;
            case 45: return 6;
            case 46: return 7;
            case 47: return 1;
            case 48: return 2;
            case 49: return 3;
            case 50: return 4;
            case 51: return 5;
            case 52: return 6;
            case 53: return 7;
            case 54: return 8;
            case 55: return 1;
            case 56: return 2;
            case 57: return 3;
            case 58: return 4;
            case 59: return 5;
            case 60: return 6;
            case 61: return 7;
            case 62: return 1;
            case 63: return 2;
            case 64: return 3;
            case 65: return 4;
            case 66: return 5;
            case 67: return 6;
            case 68: return 7;
            // Id 87 gives 87-69+1 = 19, the highest position returned.
            case 69: return 1;
            case 70: return 2;
            case 71: return 3;
            case 72: return 4;
            case 73: return 5;
            case 74: return 6;
            case 75: return 7;
            case 76: return 8;
            case 77: return 9;
            case 78: return 10;
            case 79: return 11;
            case 80: return 12;
            case 81: return 13;
            case 82: return 14;
            case 83: return 15;
            case 84: return 16;
            case 85: return 17;
            case 86: return 18;
            case 87: return 19;
        }

        // Unknown ids give -1, which pairs with the null name from getNameOf.
        return -1;
    }

    public final short getPaletteOf(short id) {
        // Every id shares palette 0.
        return 0;
    }

    public final String getBatchName() {
        // This table gives no batch name and returns null.
        return null;
    }
}

/*
 * Turns entries of a version-2 bin resource into drawable images and fonts. loadPalette,
 * loadImages and loadFont each open the resource and read a one-byte version, a two-byte entry
 * count and a table of four-byte entry sizes. They then walk forward to the entries they need,
 * reading palettes with readPalette and pixel data with BinImage.read. createImage wraps each
 * indexed pixel grid and its palette in a complete in-memory PNG, applying optional mirroring,
 * rotation and palette filters. The transformX, transformY, frameWidthOf and frameHeightOf helpers
 * give the matching frame offset and size stored in each ImageFrame, and failures are logged and
 * reported as null rather than thrown.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BinImageLoader {

    /**
     * Exchanges the two low bytes, e.g. 0x1234 becomes 0x3412; deflate stored-block lengths are
     * little-endian, while writeShort, as used for the big-endian zlib header, writes the high
     * byte first.
     */
    private static int swap16(int v) {
        int result = ((v << 8) | ((v >> 8) & 0xFF));
        result &= 0xFFFF;
        return result;
    }

    /**
     * Returns the bit position of a single transform flag from 1 to 1024, e.g. 64 gives 6; zero,
     * combined flags such as 3, and any other value give -1.
     */
    public static final int flagToIndex(int flag) {
        switch (flag) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 32:
                return 5;
            case 64:
                return 6;
            case 128:
                return 7;
            case 256:
                return 8;
            case 512:
                return 9;
            case 1024:
                return 10;
        }
        return -1;
    }

    /**
     * Gives the x offset of the pixel block inside its frame after the transform, with rowBytes
     * used as the block's width. Mirroring and 180-degree rotation measure from the opposite edge:
     * frameWidth 20, rowBytes 8 and startX 3 give 20 - 8 - 3 = 9. The 90 and 270 cases take the
     * offset from the old y axis. Only the exact values 1, 2, 4, 8 and 16 are handled; any other
     * value, including combined flags, keeps startX.
     */
    private static short transformX(BinImage binImage, int transform) {
        switch (transform) {
            case 1:
                return (short) (binImage.frameWidth - binImage.rowBytes - binImage.startX);
            case 2:
                return binImage.startX;
            case 4:
                return (short) (binImage.frameHeight - binImage.rowCount - binImage.startY);
            case 8:
                return (short) (binImage.frameWidth - binImage.rowBytes - binImage.startX);
            case 16:
                return binImage.startY;
        }
        return binImage.startX;
    }

    /**
     * Counterpart of transformX for the y offset: for 90 degrees the new y is the old startX, and
     * for 270 degrees it is the old x offset measured from the right edge. Any other value,
     * including combined flags, keeps startY.
     */
    private static short transformY(BinImage binImage, int transform) {
        switch (transform) {
            case 1:
                return binImage.startY;
            case 2:
                return (short) (binImage.frameHeight - binImage.rowCount - binImage.startY);
            case 4:
                return binImage.startX;
            case 8:
                return (short) (binImage.frameHeight - binImage.rowCount - binImage.startY);
            case 16:
                return (short) (binImage.frameWidth - binImage.rowBytes - binImage.startX);
        }
        return binImage.startY;
    }

    /**
     * The 90 (4) and 270 (16) degree rotations swap frame width and height, and every other value
     * keeps them; frameHeightOf below mirrors this.
     */
    private static short frameWidthOf(BinImage binImage, int transform) {
        switch (transform) {
            case 4:
            case 16:
                return binImage.frameHeight;
        }
        return binImage.frameWidth;
    }

    private static short frameHeightOf(BinImage binImage, int transform) {
        switch (transform) {
            case 4:
            case 16:
                return binImage.frameWidth;
        }
        return binImage.frameHeight;
    }

    // Builds an indexed-colour PNG file in memory (stored deflate blocks) and decodes it
    public static final Image createImage(byte[] palette, BinImage binImage, int transform) {
        Image result = null;

        try {
            int idatCrcBlockPos = 0;
            result = null;

            int sourceRowBytes = binImage.rowBytes;
            int rowCount = binImage.rowCount;

            // Rotating by 90 or 270 degrees swaps the output dimensions, so from here on
            // sourceRowBytes and rowCount hold the PNG's width and height rather than the pixel
            // grid's.
            if (((transform) & ((1 << 2))) != 0 || ((transform) & ((1 << 4))) != 0) {
                int tmp = sourceRowBytes;
                sourceRowBytes = rowCount;
                rowCount = tmp;
            }

            int palLen = palette.length;
            // A negative transparentIndex disables transparency, and the tRNS chunk is then left
            // out.
            boolean hasTransparency = (binImage.transparentIndex >= 0) && (binImage.transparentIndex < palLen);
            // Each scanline is one filter byte plus one byte per pixel, e.g. 10 pixels by 4 rows
            // gives (10 + 1) * 4 = 44 raw bytes.
            int rawLength = (sourceRowBytes + 1) * rowCount;
            // A stored deflate block holds at most 65535 bytes, so the data is split into
            // ceil(rawLength / 65535) blocks, e.g. 70000 bytes need 2 blocks of 65535 and 4465
            // bytes.
            int numDeflateBlocks = rawLength / 65535;
            if ((rawLength % 65535) != 0) {
                numDeflateBlocks++;
            }
            // The zlib stream is a 2-byte header, 5 header bytes per stored block (type byte, LEN,
            // NLEN), the raw bytes, and a 4-byte Adler-32.
            int zlibStreamLength = rawLength + 5 * numDeflateBlocks + 6;
            // 57 covers the 8-byte signature, the 25-byte IHDR chunk, and the 12 bytes of length,
            // type and CRC for each of PLTE and IEND; IDAT adds its own 12 around the zlib stream.
            // The optional tRNS chunk with one alpha byte is 4 + 4 + 1 + 4 = 13 bytes.
            int totalFileSize = 57 + palLen + (zlibStreamLength + 12);
            if (hasTransparency) {
                totalFileSize += 13;
            }

            byte[] pngBytes = new byte[totalFileSize];
            int pngOffset = 0;

            ByteUtils.writeInt(pngBytes, pngOffset, 0x89504E47);
            pngOffset += 4;
            ByteUtils.writeInt(pngBytes, pngOffset, 0x0D0A1A0A);
            pngOffset += 4;

            // IHDR: length 13, type, width, height, bit depth 8, colour type 3 (palette indices),
            // then three zero bytes for the compression, filter and interlace methods.
            ByteUtils.writeInt(pngBytes, pngOffset, 13);
            pngOffset += 4;
            ByteUtils.writeInt(pngBytes, pngOffset, 0x49484452);
            pngOffset += 4;
            ByteUtils.writeInt(pngBytes, pngOffset, sourceRowBytes);
            pngOffset += 4;
            ByteUtils.writeInt(pngBytes, pngOffset, rowCount);
            pngOffset += 4;
            pngBytes[pngOffset] = (byte) 8;
            pngOffset++;
            pngBytes[pngOffset] = (byte) 3;
            pngOffset++;
            ByteUtils.writeInt24(pngBytes, pngOffset, 0);
            pngOffset += 3;

            int ihdrTypeStart = 12;
            // The CRC covers the chunk type and its 13 data bytes (17 bytes from offset 12) and
            // lands at offset 29, where pngOffset already points, so only the advance follows.
            int crc = Crc32.compute(pngBytes, ihdrTypeStart, 17);
            ByteUtils.writeInt(pngBytes, ihdrTypeStart + 17, crc);
            pngOffset += 4;

            // PLTE length is palLen bytes, three per colour, so the filter loop below needs the
            // palette length to be a multiple of 3.
            ByteUtils.writeInt(pngBytes, pngOffset, palLen);
            pngOffset += 4;
            ByteUtils.writeInt(pngBytes, pngOffset, 0x504C5445);
            pngOffset += 4;

            boolean filterGray = (transform & (1 << 5)) != 0;
            boolean filterDarker = (transform & (1 << 6)) != 0;
            boolean filterBrighten = (transform & (1 << 7)) != 0;
            boolean filterWarm = (transform & (1 << 8)) != 0;

            // Palette filters (transform bits 5 to 8) recolour the palette rather than the pixels;
            // when several are set they apply in the order gray, darker, brighter, warm.
            if (filterGray || filterDarker || filterBrighten || filterWarm) {
                for (int i = 0; i < palLen; i += 3) {
                    int r = ByteUtils.readUnsignedByte(palette, i);
                    int g = ByteUtils.readUnsignedByte(palette, i + 1);
                    int b = ByteUtils.readUnsignedByte(palette, i + 2);

                    if (filterGray) {
                        int avg = (r + g + b) / 3;
                        r = g = b = avg;
                    }
                    if (filterDarker) {
                        // Keeps about two fifths of each channel: 200 becomes 200 - 40 * 3 = 80.
                        r -= (r / 5) * 3;
                        g -= (g / 5) * 3;
                        b -= (b / 5) * 3;
                    }
                    if (filterBrighten) {
                        // Triples each channel and clamps it to 255: 60 becomes 180, and 100
                        // becomes 255.
                        r += r << 1;
                        g += g << 1;
                        b += b << 1;
                        if (r > 0xFF) r = 0xFF;
                        if (g > 0xFF) g = 0xFF;
                        if (b > 0xFF) b = 0xFF;
                    }
                    if (filterWarm) {
                        // Moves a third of green and blue into red: r 100, g 90, b 60 gives dg 30
                        // and db 20, so r 150, g 60, b 40.
                        int dg = g / 3;
                        int db = b / 3;
                        r += dg + db;
                        if (r > 0xFF) r = 0xFF;
                        g -= dg;
                        b -= db;
                    }
                    pngBytes[pngOffset++] = (byte) r;
                    pngBytes[pngOffset++] = (byte) g;
                    pngBytes[pngOffset++] = (byte) b;
                }
            } else {
                System.arraycopy(palette, 0, pngBytes, pngOffset, palLen);
                pngOffset += palLen;
            }

            // The tRNS chunk below marks only palette entry 0 as transparent, so the transparent
            // colour is swapped into slot 0 and entry 0's colour moves to the freed slot. The
            // pixel loop swaps indices 0 and transparentIndex to match.
            if (hasTransparency) {
                int palStart = pngOffset - palLen;
                int idx = palStart + binImage.transparentIndex * 3;
                int r = ByteUtils.readUnsignedByte(pngBytes, idx);
                int g = ByteUtils.readUnsignedByte(pngBytes, idx + 1);
                int b = ByteUtils.readUnsignedByte(pngBytes, idx + 2);
                pngBytes[idx] = pngBytes[palStart];
                pngBytes[idx + 1] = pngBytes[palStart + 1];
                pngBytes[idx + 2] = pngBytes[palStart + 2];
                pngBytes[palStart] = (byte) r;
                pngBytes[palStart + 1] = (byte) g;
                pngBytes[palStart + 2] = (byte) b;
            }

            // The PLTE CRC is computed after the swap, so it covers the bytes as finally written,
            // starting at the chunk type.
            crc = Crc32.compute(pngBytes, pngOffset - palLen - 4, palLen + 4);
            ByteUtils.writeInt(pngBytes, pngOffset, crc);
            pngOffset += 4;

            if (hasTransparency) {
                // tRNS holds a single alpha byte of 0, so only entry 0 is transparent and every
                // later entry stays opaque under PNG rules.
                ByteUtils.writeInt(pngBytes, pngOffset, 1);
                pngOffset += 4;
                ByteUtils.writeInt(pngBytes, pngOffset, 0x74524E53);
                pngOffset += 4;
                pngBytes[pngOffset] = 0;
                pngOffset++;
                crc = Crc32.compute(pngBytes, pngOffset - 1 - 4, 5);
                ByteUtils.writeInt(pngBytes, pngOffset, crc);
                pngOffset += 4;
            }

            // Geometry flags sit in bits 0 to 4; unlike transformX, any combination may be set
            // here, and each set flag is applied in turn to the source coordinates.
            boolean mirrorH = (transform & (1 << 0)) != 0;
            boolean mirrorV = (transform & (1 << 1)) != 0;
            boolean rotate90 = (transform & (1 << 2)) != 0;
            boolean rotate180 = (transform & (1 << 3)) != 0;
            boolean rotate270 = (transform & (1 << 4)) != 0;

            ByteUtils.writeInt(pngBytes, pngOffset, zlibStreamLength);
            pngOffset += 4;
            // Records where the IDAT type starts, because its CRC covers the type plus the whole
            // zlib stream.
            idatCrcBlockPos = pngOffset;
            ByteUtils.writeInt(pngBytes, pngOffset, 0x49444154);
            pngOffset += 4;

            // Two-byte zlib header; the deflate data after it consists only of stored,
            // uncompressed blocks.
            ByteUtils.writeShort(pngBytes, pngOffset, (0x78 << 8) + 0x9C);
            pngOffset += 2;

            // Adler-32 sums: adlerK is the running byte sum, adlerCheckValue the sum of sums
            int adlerCheckValue = 0;
            int adlerK = 1;
            // x, y and isRowStart persist across block boundaries, so a scanline may straddle two
            // stored blocks.
            int byteIndex = 0;
            int x = 0;
            int y = 0;
            boolean isRowStart = true;

            while (byteIndex < rawLength) {
                int blockSize = rawLength - byteIndex;
                // Only the last block gets header byte 1 (final flag, stored type); the earlier
                // full blocks get 0.
                if (blockSize > 65535) {
                    blockSize = 65535;
                    pngBytes[pngOffset] = (byte) 0;
                } else {
                    pngBytes[pngOffset] = (byte) 1;
                }
                pngOffset++;

                // LEN, then its one's complement NLEN, both byte-swapped into little-endian order.
                ByteUtils.writeShort(pngBytes, pngOffset, swap16(blockSize));
                pngOffset += 2;

                ByteUtils.writeShort(pngBytes, pngOffset, ~swap16(blockSize));
                pngOffset += 2;

                int maxByteIndex = byteIndex + blockSize;
                while (byteIndex < maxByteIndex) {
                    int byteResult;
                    // Every scanline begins with filter type 0, so the decoder takes the following
                    // bytes as plain palette indices.
                    if (isRowStart) {
                        byteResult = 0;
                        isRowStart = false;
                    } else {
                        // Maps output pixel (x, y) back to a source pixel. For a 3-wide, 2-row
                        // source rotated 90 degrees, the output is 2 wide and 3 tall, and output
                        // (0, 0) gives mx 0 and my 2 - 1 - 0 = 1, reading source index 1 * 3 + 0 =
                        // 3.
                        int mx = x;
                        int my = y;

                        if (mirrorH) mx = sourceRowBytes - mx - 1;
                        if (mirrorV) my = rowCount - my - 1;
                        if (rotate90) {
                            int tmp = mx;
                            mx = y;
                            my = sourceRowBytes - 1 - tmp;
                        }
                        if (rotate180) {
                            my = rowCount - 1 - my;
                            mx = sourceRowBytes - 1 - mx;
                        }
                        if (rotate270) {
                            mx = rowCount - 1 - my;
                            my = x;
                        }

                        // The source stride is binImage.rowBytes, not sourceRowBytes, because
                        // sourceRowBytes may hold the swapped output width.
                        int pixelIndex = my * binImage.rowBytes + mx;
                        int pixel = ByteUtils.readUnsignedByte(binImage.pixels, pixelIndex);
                        if (hasTransparency) {
                            if (pixel == binImage.transparentIndex) pixel = 0;
                            else if (pixel == 0) pixel = binImage.transparentIndex;
                        }
                        // The byte cast makes indices above 127 negative in the int byteResult,
                        // and the Adler step below corrects for that.
                        byteResult = (byte) pixel;
                        x++;
                        if (x == sourceRowBytes) {
                            x = 0;
                            y++;
                            isRowStart = true;
                        }
                    }
                    pngBytes[pngOffset] = (byte) byteResult;
                    pngOffset++;
                    byteIndex++;

                    int ubyte = byteResult;
                    if (ubyte < 0) ubyte += 0x100;
                    // Adler-32 runs over every raw byte, filter bytes included, modulo 65521.
                    adlerK = (adlerK + ubyte) % 65521;
                    adlerCheckValue = (adlerCheckValue + adlerK) % 65521;
                }
            }

            // The high sum is written first, as zlib stores Adler-32.
            ByteUtils.writeInt(pngBytes, pngOffset, (adlerCheckValue << 16) + adlerK);
            pngOffset += 4;

            crc = Crc32.compute(pngBytes, idatCrcBlockPos, zlibStreamLength + 4);
            ByteUtils.writeInt(pngBytes, pngOffset, crc);
            pngOffset += 4;

            ByteUtils.writeInt(pngBytes, pngOffset, 0);
            pngOffset += 4;
            ByteUtils.writeInt(pngBytes, pngOffset, 0x49454E44);
            pngOffset += 4;

            // IEND carries no data, so its CRC is a constant written directly.
            ByteUtils.writeInt(pngBytes, pngOffset, 0xAE426082);
            result = Image.createImage(pngBytes, 0, totalFileSize);
        } catch (Exception e) {
            // Any exception, such as one from a null palette, is logged and null is returned.
            Log.log("--- BinImageLoader::createImage " + e);
        }

        return result;
    }

    /**
     * Reads one palette at the stream's current position: a byte holding the colour count minus
     * one (so 1 to 256 colours), then three bytes per colour, e.g. 15 gives 16 colours and 48
     * bytes. Returns null if the read fails.
     */
    private static byte[] readPalette(DataInputStream in) {
        byte[] result = null;

        try {
            int colorCount = in.readUnsignedByte() + 1;
            int paletteSize = colorCount * 3;
            result = new byte[paletteSize];
            in.readFully(result);
        } catch (Exception e) {
            result = null;
            Log.log("BinImageLoader::readPalette - " + e);
        }

        return result;
    }

    /**
     * Positions the stream at entry paletteIndex by summing the sizes of the entries before it
     * while reading their table slots, reading the entry's own slot, then skipping that sum plus
     * the remaining slots. With 5 entries, index 2 reads slots 0 to 2 and skips sizes[0] +
     * sizes[1] + 2 * 4 bytes. Returns null on a wrong version, an out-of-range index or a read
     * failure.
     */
    public static final byte[] loadPalette(String filename, int paletteIndex) {
        byte[] palette = null;

        try {
            DataInputStream in = new DataInputStream(filename.getClass().getResourceAsStream(filename));
            int version = in.readUnsignedByte();

            if (version != 2)
                throw new Exception("BinImageLoader::loadImage - Bin file format corrupt or unsupoerted version!");

            byte[] b4 = new byte[4];
            in.readFully(b4, 0, 2);
            int fileCount = ByteUtils.readShortAt(b4, 0);

            if (paletteIndex < 0 || paletteIndex > (fileCount - 1))
                throw new Exception("palette index out of bounds");

            int tempSize = 0;
            for (int i = 0; i < paletteIndex; i++) {
                in.readFully(b4, 0, 4);
                tempSize += ByteUtils.readInt(b4, 0);
            }

            in.readFully(b4, 0, 4);
            in.skipBytes(tempSize + ((fileCount - 1 - paletteIndex) << 2));
            palette = readPalette(in);
            in.close();
        } catch (Exception e) {
            palette = null;
            Log.log("Error loading palette " + paletteIndex + " from " + filename + " - " + e);
        }

        return palette;
    }

    /**
     * Loads images that may come from several bin files, reading each distinct file once. All four
     * arrays are indexed in parallel; for each new file name the requests of the other files are
     * masked with -1 before loadImages is called, and its non-null results are copied back to the
     * same positions. Requests whose file is null stay null.
     */
    public static final ImageFrame[] createMultiBinImages(int[] paletteIndices, int[] binIndices, int[] transforms, String[] binFiles) {
        ImageFrame[] result = new ImageFrame[paletteIndices.length];

        try {
            Vector loadedFiles = new Vector();
            for (int i = 0; i < binFiles.length; i++) {
                if (binFiles[i] == null) continue;
                boolean alreadyLoaded = false;

                for (int n = 0; n < loadedFiles.size(); n++) {
                    // Names are compared with ==, so requests share a load only when they hold the
                    // same String object; equal strings in different objects are loaded
                    // separately.
                    if (binFiles[i] == (String) loadedFiles.elementAt(n))
                        alreadyLoaded = true;
                }

                if (!alreadyLoaded) {
                    Log.log("BinImageLoader::createMultibinMultipalImages - found new Bin name = " + binFiles[i]);
                    loadedFiles.addElement(binFiles[i]);
                    int[] tempPals = new int[paletteIndices.length];
                    int[] tempTrans = new int[transforms.length];
                    int[] tempBins = new int[binIndices.length];
                    int binsCount = 0;
                    for (int p = 0; p < binFiles.length; p++) {
                        if (binFiles[i] == binFiles[p]) {
                            tempPals[p] = paletteIndices[p];
                            tempTrans[p] = transforms[p];
                            tempBins[p] = binIndices[p];
                            binsCount++;
                        } else {
                            tempPals[p] = -1;
                            tempTrans[p] = -1;
                            tempBins[p] = -1;
                        }
                    }
                    Log.log("count - " + binsCount);
                    ImageFrame[] B = loadImages(binFiles[i], tempPals, tempBins, tempTrans);

                    // If loadImages returned null, B.length throws here and the catch makes the
                    // whole result null.
                    for (int p = 0; p < B.length; p++) {
                        if (B[p] != null) {
                            result[p] = B[p];
                        }
                    }
                }
            }
        } catch (Exception e) {
            result = null;
            Log.log("BinImageLoader::createMultibinMultipalImages " + e);
        }

        return result;
    }

    /**
     * Builds one ImageFrame per binIndices position, and positions with a negative bin index stay
     * null. Palettes come first, with one loadPalette call per distinct non-negative index. The
     * file is then read once from front to back, decoding each used entry a single time and
     * skipping the rest, so requests may name entries in any order and may share one.
     */
    public static final ImageFrame[] loadImages(String filename, int[] paletteIndices, int[] binIndices, int[] transforms) {
        Log.log("::Loading from " + filename + "...");
        ImageFrame[] result = null;
        ImageFrame[] resultImages = null;

        try {
            Hashtable palettes = new Hashtable();

            for (int i = 0; i < paletteIndices.length; i++) {
                if (paletteIndices[i] >= 0 && (palettes.get(new Integer(paletteIndices[i])) == null)) {
                    byte[] palette = loadPalette(filename, paletteIndices[i]);
                    // Hashtable rejects null values, so a palette that failed to load throws here
                    // and fails the whole call.
                    palettes.put(new Integer(paletteIndices[i]), palette);
                }
            }

            DataInputStream in = new DataInputStream(filename.getClass().getResourceAsStream(filename));
            int version = in.readUnsignedByte();
            if (version != 2)
                throw new Exception("BinImageLoader::createAllImages - Bin file format corrupt or unsupoerted version!");

            byte[] b4 = new byte[4];
            in.readFully(b4, 0, 2);
            int fileCount = ByteUtils.readShortAt(b4, 0);

            // At least two entries are required before any images are read.
            if (fileCount < 2)
                throw new Exception("BinImageLoader::createAllImages - fileCount < " + fileCount);

            int[] sizes = new int[fileCount];
            for (int i = 0; i < fileCount; i++) {
                in.readFully(b4, 0, 4);
                sizes[i] = ByteUtils.readInt(b4, 0);
            }

            resultImages = new ImageFrame[binIndices.length];
            boolean[] used = new boolean[fileCount];
            for (int i = 0; i < fileCount; i++) used[i] = false;
            for (int i = 0; i < binIndices.length; i++) {
                // A bin index beyond the entry count throws here and fails the whole call.
                if (binIndices[i] >= 0) used[binIndices[i]] = true;
            }

            BinImage binImage = null;
            for (int i = 0; i < fileCount; i++) {
                if (used[i]) {
                    binImage = BinImage.read(in, sizes[i]);
                    for (int j = 0; j < binIndices.length; j++) {
                        if (binIndices[j] == i) {
                            Image image = null;
                            short x = 0, y = 0, w = 0, h = 0;
                            // A null transforms array means no transform: flag 0 with the stored
                            // offsets and frame size.
                            if (transforms != null) {
                                // A negative or unloaded palette index gets null from
                                // palettes.get, and createImage then returns a null image.
                                image = createImage((byte[]) palettes.get(new Integer(paletteIndices[j])), binImage, transforms[j]);
                                x = transformX(binImage, transforms[j]);
                                y = transformY(binImage, transforms[j]);
                                w = frameWidthOf(binImage, transforms[j]);
                                h = frameHeightOf(binImage, transforms[j]);
                            } else {
                                image = createImage((byte[]) palettes.get(new Integer(paletteIndices[j])), binImage, 0);
                                x = binImage.startX;
                                y = binImage.startY;
                                w = binImage.frameWidth;
                                h = binImage.frameHeight;
                            }

                            resultImages[j] = new ImageFrame(image, x, y, w, h);
                        }
                    }
                } else {
                    in.skip(sizes[i]);
                }
            }

            in.close();
            result = resultImages;
        } catch (Exception e) {
            result = null;
            Log.log("BinImageLoader::createMultipalImages - loading images from " + filename + " - " + e);
        }
        return result;
    }

    /**
     * Loads a bitmap font from one bin resource laid out as the header and size table, a UTF
     * alphabet string, one palette, then one glyph image per alphabet character in order. Glyph
     * sizes come from table slot 2 onwards, because the alphabet and the palette are read directly
     * without their slots. For example, 28 entries need a 26-character alphabet and give 26
     * glyphs.
     */
    public static final BitmapFont loadFont(String filename) {
        BitmapFont font = null;

        try {
            DataInputStream in = new DataInputStream(filename.getClass().getResourceAsStream(filename));

            int version = in.readUnsignedByte();
            if (version != 2)
                throw new Exception("BinImageLoader::loadFont - Bin file format corrupt or unsupoerted version!");

            byte[] b4 = new byte[4];
            in.readFully(b4, 0, 2);
            int fileCount = ByteUtils.readShortAt(b4, 0);

            if (fileCount < 3)
                throw new Exception("BinImageLoader::loadFont - fileCount < " + fileCount);

            int[] sizes = new int[fileCount];
            for (int i = 0; i < fileCount; i++) {
                in.readFully(b4, 0, 4);
                sizes[i] = ByteUtils.readInt(b4, 0);
            }

            String ch = in.readUTF();
            Log.log("FONT: " + filename + ", ALPHABET: " + ch);
            // A length mismatch returns null at once, before any glyph is read.
            if (ch.length() != (fileCount - 2)) {
                Log.log("Alphabet length do not match image count " + (fileCount - 2));
                return null;
            }

            byte[] palette = readPalette(in);

            ImageFrame[] resultImages = new ImageFrame[fileCount - 2];
            Image image = null;
            BinImage binImage = null;
            short x = 0, y = 0, w = 0, h = 0;

            for (int i = 0; i < (fileCount - 2); i++) {
                binImage = BinImage.read(in, sizes[i + 2]);
                // Glyphs are built untransformed with the one shared palette, so every character
                // uses the same colours.
                image = createImage(palette, binImage, 0);
                x = binImage.startX;
                y = binImage.startY;
                w = binImage.frameWidth;
                h = binImage.frameHeight;

                resultImages[i] = new ImageFrame(image, x, y, w, h);
            }

            font = new BitmapFont(ch, resultImages);

            in.close();
        } catch (Exception e) {
            font = null;
            Log.log("BinImageLoader::loadFont - loading font from " + filename + " - " + e);
        }

        return font;
    }
}

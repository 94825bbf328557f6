#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources.

Art is blank: every image is one plain colour of the size the code draws. Formats follow the
readers in the code: BinImageLoader/BinImage for *.bin, TileMap.loadNextPart for *.map and
StringTable.load for the string table, whose texts are in tools/ru.txt (one entry per line,
"\\n" for a line break, an empty line for an entry that no screen shows).
"""
import os
import struct

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
OUT = os.path.join(ROOT, 'src', 'main', 'resources')


def palette(colours):
    data = bytes([len(colours) - 1])
    for c in colours:
        data += bytes([(c >> 16) & 255, (c >> 8) & 255, c & 255])
    return data


def image(width, height, index=0):
    # u16 width, u8 property length (no properties), width x height palette indexes
    return struct.pack('>HB', width, 0) + bytes([index]) * (width * height)


def bin_file(entries, prefix=b''):
    # u8 version 2, u16 entry count, u32 size of each entry, then the entries
    head = struct.pack('>BH', 2, len(entries)) + b''.join(struct.pack('>I', len(e)) for e in entries)
    return head + prefix + b''.join(entries)


def write(name, data):
    path = os.path.join(OUT, name.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def batch(name, colour_of_image, sizes):
    """One palette entry, then one image per (width, height), each in its own colour."""
    colours = [colour_of_image(i) for i in range(len(sizes))]
    distinct = sorted(set(colours))
    entries = [palette(distinct)]
    for i, (w, h) in enumerate(sizes):
        entries.append(image(w, h, distinct.index(colours[i])))
    write(name, bin_file(entries))


def font():
    alphabet = ''.join(chr(c) for c in range(32, 127)) + ''.join(chr(c) for c in range(0x410, 0x450)) + '\u0401\u0451'
    utf = alphabet.encode('utf-8')
    entries = [struct.pack('>H', len(utf)) + utf, palette([0xFFFFFF])] + [image(8, 14) for _ in alphabet]
    write('/gfx/font.bin', bin_file(entries))


def splash():
    # MenuImageLoader: ids 0/1 -> image 1 with palette 0, id 2 -> image 3 with palette 2,
    # id 3 -> image 5 and id 4 -> image 6 with palette 4.
    entries = [palette([0x1C2A3A]), image(240, 320), palette([0x8A6D3B]), image(160, 40),
               palette([0x3B2F1E]), image(240, 40), image(240, 8)]
    write('/splash.bin', bin_file(entries))


def gui():
    sizes = [(8, 16), (8, 16), (8, 16), (8, 16), (16, 8), (16, 8),      # 0-5 border edges
             (60, 16), (60, 16), (24, 24), (24, 24),                    # 6-9 HUD corners, menu, fast
             (8, 8), (8, 8), (8, 8), (8, 8),                            # 10-13 border corners
             (8, 8), (8, 4), (12, 64), (12, 64),                        # 14 cursor, 15 fill, 16-17 bars
             (2, 6), (98, 14),                                          # 18-19 loading bar
             (24, 24), (24, 24), (12, 12), (12, 12)]                    # 20-21 buttons, 22-23 icons
    colours = {18: 0xE0C040, 19: 0x404040, 14: 0xFFFFFF, 15: 0xC03030}
    batch('/gui.bin', lambda i: colours.get(i, 0x8A6D3B if i < 6 or 10 <= i < 14 else 0x5A5A70), sizes)


def intro():
    batch('/intro.bin', lambda i: [0x304060, 0x405070, 0x506080, 0x6070A0][i % 4], [(120, 60)] * 4 + [(160, 20)] * 4)


def monsters():
    colours = [0x30A030, 0x303030, 0x802080, 0x808080, 0xA06020, 0x20A0A0]
    owner = {}
    for t, ids in enumerate([[71] + list(range(75, 87)) + [72, 73, 74], list(range(0, 12)),
                             [56] + list(range(59, 71)) + [57, 58], [28] + list(range(32, 44)) + [29, 30, 31],
                             list(range(44, 56)), [12] + list(range(16, 28)) + [13, 14, 15]]):
        for i in ids:
            owner[i] = t
    sizes = [(16, 20)] * 87 + [(10, 10)] + [(16, 16)] * 4 + [(16, 16)] * 3 + [(12, 8)]
    batch('/monsters.bin', lambda i: colours[owner[i]] if i in owner else (0xFFD700 if i == 87 else 0xE0E0FF), sizes)


ROAD = [5, 6, 7, 8, 124, 125, 126, 127, 128, 129, 130, 131]


def tiles():
    batch('/tiles.bin', lambda i: 0x3C7A2C if i + 1 == 1 else (0x9C7A4A if i + 1 in ROAD else 0x707070), [(16, 16)] * 131)


def towers():
    files = [('/t_blue.bin', 7, 0x3050C0), ('/t_dark.bin', 8, 0x404040), ('/t_explos.bin', 11, 0xC06020),
             ('/t_golg.bin', 7, 0xC0A020), ('/t_green.bin', 7, 0x20A040), ('/t_red.bin', 7, 0xC02020),
             ('/t_simple.bin', 8, 0xA0A0A0), ('/t_violet.bin', 7, 0x8030C0)]
    for name, count, colour in files:
        batch(name, lambda i: colour, [(24, 32)] * count)
    # trap.bin: 62 air trap frame, 63-64 its other frames, 65/66 cannon trap icon and grey icon,
    # 67/68 normal trap icon and grey icon
    batch('/trap.bin', lambda i: [0x6080A0, 0x6080A0, 0x6080A0, 0x806040, 0x504030, 0x608040, 0x405030][i], [(32, 32)] * 7)
    # tower.bin: 69 base under every tower, 70-87 shots
    batch('/tower.bin', lambda i: 0x505050 if i == 0 else 0xFFE080, [(32, 32)] + [(6, 6)] * 18)


def game_map(name, cols, rows, road):
    layer0 = bytes([1]) * (cols * rows)
    layer1 = bytes(cols * rows)
    layer2 = bytearray(cols * rows)
    for (x, y), tile in road.items():
        layer2[y * cols + x] = tile
    # header: cols, rows, unused, tile size, start x, start y, spawn index, 23 unused bytes
    data = struct.pack('<7H', cols, rows, 0, 16, 0, 0, 0) + bytes(23)
    data += struct.pack('<5H', 0, 0, 0, 0, 0)          # quads, quads, circles, marks, actors
    data += struct.pack('<I', 7) + layer0 + layer1 + bytes(layer2)
    data += struct.pack('<H', 0)                       # quad tree
    write(name, data)


def road_path(road, start, turns, end, corners):
    """Two tiles wide. start: (col, row) of the first lane tile, turns: lane tiles where the path
    turns, end: last lane tile; corners gives the two corner tiles of each turn block."""
    points = [start] + turns + [end]
    for (x0, y0), (x1, y1) in zip(points, points[1:]):
        for x in range(min(x0, x1), max(x0, x1) + 1):
            for y in range(min(y0, y1), max(y0, y1) + 1):
                for dx in (0, 1):
                    for dy in (0, 1):
                        road.setdefault((x + dx, y + dy), 6 if y0 == y1 else 5)
    for (x, y), kind in zip(turns, corners):
        # slope A: (x,y)=124 (x+1,y+1)=130; B: (x,y)=128 (x+1,y+1)=126;
        # C: (x+1,y)=125 (x,y+1)=131; D: (x+1,y)=129 (x,y+1)=127
        for (dx, dy), tile in {'A': {(0, 0): 124, (1, 1): 130}, 'B': {(0, 0): 128, (1, 1): 126},
                               'C': {(1, 0): 125, (0, 1): 131}, 'D': {(1, 0): 129, (0, 1): 127}}[kind].items():
            road[(x + dx, y + dy)] = tile


def maps():
    road = {}
    # down col 3, right along row 6, down col 14, left along row 16, down col 6 off the map
    road_path(road, (3, 0), [(3, 6), (14, 6), (14, 16), (6, 16)], (6, 28), 'CDAB')
    game_map('/map1.map', 20, 30, road)
    road = {}
    road_path(road, (3, 0), [(3, 8), (9, 8)], (9, 28), 'CD')
    road_path(road, (25, 0), [(25, 8), (19, 8)], (19, 28), 'AB')
    game_map('/map2.map', 30, 30, road)


def strings():
    with open(os.path.join(ROOT, 'tools', 'ru.txt'), encoding='utf-8') as f:
        lines = [line.rstrip('\n').replace('\\n', '\n') for line in f]
    assert len(lines) == 184, len(lines)

    def utf(s):
        # Java's modified UTF-8, as DataInputStream.readUTF reads it
        b = b''.join(bytes([0xC0, 0x80]) if ch == '\0' else ch.encode('utf-8') for ch in s)
        return struct.pack('>H', len(b)) + b
    write('/lang/ru.lng', utf(''.join(lines)) + utf(''.join(chr(len(s)) for s in lines)))


def midi():
    # one track: C, E and G, a quarter note each, then end of track
    events = b''
    for note in (60, 64, 67):
        events += bytes([0x00, 0x90, note, 0x60, 0x60, 0x80, note, 0x40])
    events += bytes([0x00, 0xFF, 0x2F, 0x00])
    write('/media/middleages.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(events)) + events)


if __name__ == '__main__':
    font(); splash(); gui(); intro(); monsters(); tiles(); towers(); maps(); strings(); midi()

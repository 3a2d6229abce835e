package unnamed;

import javax.microedition.lcdui.Image;

import main.Game;

/**
 * The current map: its id and names, its tile grid with the flags of each tile, its size, its
 * portals and effects. The server's map data fills it through setMap and setTiles.
 *
 * A tile's flags: 2 = ground (one can stand on its top), 4 = left edge, 8 = right edge,
 * 8192 = ceiling (blocks a walk up to a higher target).
 */
public final class GameConstants {

    public static final int FLAG_GROUND = 2;

    /**
     * The current map's id. currentMap, currentMapSlot, mapCode and sceneId are the same id under
     * the names other screens use; setMap keeps them equal. mapIndex is the region (MenuScreen
     * reads it as the row of its map tables and Strings.mapNames).
     */
    public static int mapId = -1;
    public static int currentMap = -1;
    public static int mapIndex = -1;
    public static int currentMapSlot = -1;
    public static int mapCode = -1;
    public static int sceneId = -1;
    /**
     * The region (planet) the map lies in: picks the world-map image /img/map<region>.png and the
     * row of MenuScreen's map tables. mapSuffix is the same value.
     */
    public static int currentMapId;
    public static int mapSuffix;
    /**
     * The map id the world-map image was loaded for (-1 forces a reload).
     */
    public static int loadedMapId = -1;
    /**
     * The entry selected on the zone/transport list, -1 when none.
     */
    public static int currentMapIndex = -1;
    /**
     * The zone (channel) of the map the player is in.
     */
    public static int channel;
    public static String mapTitle = "";
    /**
     * Names of all maps, indexed by map id.
     */
    public static String[] mapNames = new String[0];
    public static String serverName = "";
    public static int serverNumber;

    /**
     * Map kind sent with the map: 0 normal; other values are event maps (GameScreen.isFirstTier:
     * 53..62, isSecondTier: 63 and above).
     */
    public static int version;
    /**
     * Non-zero while the map is a selection (event) map: GameScreen action 11067 answers it.
     */
    public static int mode;
    /**
     * 130 = duel screen (two active units shown face to face); 0 = normal.
     */
    public static int screenMode;
    /**
     * 0 = slow darts (they live 600 steps), otherwise fast (60 steps).
     */
    public static int speedMode;
    /**
     * Background stage: its parity picks the background variant; 3 has no intro background.
     */
    public static int stage;

    public static byte tileSize = 24;
    public static int columns;
    public static int cols;
    public static int rows;
    public static int mapWidth;
    public static int mapHeight;
    /**
     * The visible tile range GameScreen computes from the camera (two name sets, one per camera
     * routine); drawTiles computes its own from the camera.
     */
    public static int startColumn;
    public static int endColumn;
    public static int startCol;
    public static int endCol;
    public static int startRow;
    public static int endRow;
    public static int viewColumns;
    public static int viewRows;
    public static int visibleCols;
    public static int visibleRows;

    public static int screenWidth;
    public static int screenHeight;

    /**
     * Tile id of each cell, row by row (columns * rows); 0 = empty.
     */
    private static int[] tiles = new int[0];
    /**
     * Flags of each tile id.
     */
    private static int[] tileFlags = new int[0];

    /**
     * Portal entries of this map.
     */
    public static ItemList portals = new ItemList("portals");
    public static ItemList mapEffects = new ItemList("mapEffects");

    /**
     * These load when the class is first used; a missing file gives the shared blank image, not
     * null.
     */
    public static Image tileStrip = ImageLoader2.load("/bg/strip.png");
    public static Image shadowImage = ImageLoader2.load("/mainImage/myTexture2dshadow.png");
    /**
     * The overlay starts as the very same image as the shadow.
     */
    public static Image overlayImage = shadowImage;

    private static boolean ready;

    /**
     * Forgets the current map (before the server sends the next one) and takes the screen size.
     */
    public static void init() {
        // ready drops first, so drawing and the HUD features wait until setTiles brings the next
        // map.
        ready = false;
        portals.removeAllElements();
        mapEffects.removeAllElements();
        screenWidth = Game.screenWidth;
        screenHeight = Game.screenHeight;
    }

    /**
     * Sets the current map's id under all its names, its region, zone and title.
     */
    public static void setMap(int id, int region, int zone, String title) {
        // The aliases stay equal only if the id is always set here; setting one of them elsewhere
        // leaves the others behind.
        mapId = currentMap = currentMapSlot = mapCode = sceneId = id;
        currentMapId = mapSuffix = mapIndex = region;
        channel = zone;
        // A null title falls back to the map's name when the id lies inside mapNames, else to "".
        mapTitle = title != null ? title : (id >= 0 && id < mapNames.length && mapNames[id] != null ? mapNames[id] : "");
        screenWidth = Game.screenWidth;
        screenHeight = Game.screenHeight;
    }

    /**
     * Sets the tile grid (cellTiles row by row) and the flags of each tile id; the map is ready.
     */
    public static void setTiles(int columnCount, int rowCount, int[] cellTiles, int[] flagsOfTile) {
        columns = cols = columnCount;
        rows = rowCount;
        tiles = cellTiles;
        tileFlags = flagsOfTile;
        // Map size in pixels, for example 40 columns * 24 = 960.
        mapWidth = columnCount * tileSize;
        mapHeight = rowCount * tileSize;
        // Screen width 240 / 24 = 10 tiles, plus 2 for the part-shown tiles at both edges, but
        // never more than the map has.
        viewColumns = visibleCols = Math.min(columns, Game.screenWidth / tileSize + 2);
        viewRows = visibleRows = Math.min(rows, Game.screenHeight / tileSize + 2);
        ready = true;
    }

    /**
     * Tile id at column tx, row ty; 0 outside the map.
     */
    public static int getTile(int tx, int ty) {
        // The tiles.length test keeps a short tile array from throwing; cells past its end read as
        // empty.
        if (tx < 0 || ty < 0 || tx >= columns || ty >= rows || ty * columns + tx >= tiles.length) {
            return 0;
        }
        return tiles[ty * columns + tx];
    }

    public static int tileAt(int tx, int ty) {
        return getTile(tx, ty);
    }

    /**
     * Flags of the tile under pixel (px, py).
     */
    public static int getTileFlags(int px, int py) {
        // Negative pixels are checked here because integer division rounds toward zero: -5 / 24 =
        // 0 would read column 0.
        if (px < 0 || py < 0) {
            return 0;
        }
        int tile = getTile(px / tileSize, py / tileSize);
        // Tile 0 (empty) and ids past the flag table have no flags.
        if (tile <= 0 || tile >= tileFlags.length) {
            return 0;
        }
        return tileFlags[tile];
    }

    public static int getCollision(int px, int py) {
        return getTileFlags(px, py);
    }

    /**
     * True when the tile under pixel (px, py) has all bits of flag.
     */
    public static boolean isBlocked(int px, int py, int flag) {
        // A flag with several bits needs all of them; flag 0 is always true.
        return (getTileFlags(px, py) & flag) == flag;
    }

    public static boolean isFlagAt(int px, int py, int flag) {
        return isBlocked(px, py, flag);
    }

    /**
     * True when one can stand at (px, py): inside the map and on a tile with the flag.
     */
    public static boolean isPassable(int px, int py, int flag) {
        // The pixel bounds use the map size from setTiles; getTileFlags adds the tile check.
        return px >= 0 && px < mapWidth && py >= 0 && py < mapHeight && isBlocked(px, py, flag);
    }

    /**
     * The top of the tile row holding y (where a foot on that ground stands).
     */
    public static int alignToTile(int y) {
        // For example y = 50 gives 48. A negative y rounds toward zero, so -5 gives 0.
        return y / tileSize * tileSize;
    }

    public static int snapToGround(int y) {
        return alignToTile(y);
    }

    /**
     * Home villages (maps 21, 22, 23): no fighting there.
     */
    public static boolean isTown() {
        return mapId == 21 || mapId == 22 || mapId == 23;
    }

    /**
     * True once the server's map data (the tiles) has arrived.
     */
    public static boolean isReady() {
        return ready;
    }

    /**
     * The HUD's map features (banner, map icon, countdown arrows) wait until the map is there.
     */
    public static boolean isEnabled() {
        return ready;
    }

    public static boolean isLocked() {
        return !ready;
    }

    public static boolean isPaused() {
        return !ready;
    }

    /**
     * A special screen mode (such as the duel screen) plays no map music.
     */
    public static boolean isFullMode() {
        return screenMode != 0;
    }

    /**
     * Draws the ground tiles in view, each a block coloured by its flags (the map art ships
     * without tile images).
     */
    public static void drawTiles(GameGraphics g) {
        // Before setTiles there is no grid to draw.
        if (!ready) {
            return;
        }
        // A negative camera clamps to the first tile. The +2 covers the part-shown tiles at both
        // edges, and the map size caps the range.
        int firstCol = Math.max(0, GameScreen.cameraX / tileSize);
        int firstRow = Math.max(0, GameScreen.cameraY / tileSize);
        int lastCol = Math.min(columns, firstCol + Game.screenWidth / tileSize + 2);
        int lastRow = Math.min(rows, firstRow + Game.screenHeight / tileSize + 2);
        for (int ty = firstRow; ty < lastRow; ty++) {
            for (int tx = firstCol; tx < lastCol; tx++) {
                int tile = getTile(tx, ty);
                if (tile != 0) {
                    // A tile id past the flag table draws as the flagless grey block.
                    int flags = tile < tileFlags.length ? tileFlags[tile] : 0;
                    g.fillRect(tx * tileSize, ty * tileSize, tileSize, tileSize, (flags & FLAG_GROUND) != 0 ? 0x6b4a2b : 0x3a3a3a);
                    // Grass goes only on ground with an empty tile above. Row -1 reads as empty,
                    // so ground in the top row gets grass too.
                    if ((flags & FLAG_GROUND) != 0 && getTile(tx, ty - 1) == 0) {
                        g.fillRect(tx * tileSize, ty * tileSize, tileSize, 4, 0x3f9b3f);
                    }
                }
            }
        }
    }

    /**
     * Draws the map's portals as marks at their spans.
     */
    public static void drawMap(GameGraphics g) {
        for (int i = 0; i < portals.size(); i++) {
            Portal portal = (Portal) portals.elementAt(i);
            // Each mark is 48 pixels tall and ends at the portal's y. Its width is maxX - minX.
            g.fillRect(portal.minX, portal.y - 48, portal.maxX - portal.minX, 48, 0x4060c0);
        }
    }
}

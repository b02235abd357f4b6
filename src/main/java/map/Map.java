/*
 * Holds a level as a grid of tiles indexed [x][y], with y growing upward, and keeps its Box2D
 * ground bodies and its baked textures in step with that grid. Range-checked getters and setters
 * read and edit single tiles; any position outside the grid reads as 0. The move and resize
 * methods rewrite the whole grid and then rebuild. recreateBodies_ turns every boundary between
 * tiles of different solid value, plus the map border, into static chain bodies in the simulator.
 * The inner MapRepresentation bakes the grid into square pixmap blocks for a back layer and a
 * front layer, turns them into textures once in load, and draws only the blocks the camera can
 * see. Textures exist only after load(sb), and tile edits reach the screen only after an unload
 * followed by another load.
 */
package map;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.Constants;
import utils.DrawUtils;
import utils.MathUtils;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

/**
 * Diese Klasse repr√§sentiert einen Level.
 * Dies beinhaltet auch die Darstellung und die Physik.
 *
 */
public class Map {
    /**
     * Physics length of one tile. Pixel sizes multiply it by Constants.PIXEL_PER_METER, so one
     * tile is TILE_SIZE * PIXEL_PER_METER pixels wide.
     */
    public static final int TILE_SIZE = 1;
    /**
     * Static bodies this map has created in the simulator. recreateBodies_ and unload destroy them
     * through the simulator and then clear the list.
     */
    private final List<Body> bodies = new LinkedList<>();
    /**
     * Outer index is the column (x) and inner index is the row (y), counted from the bottom. Every
     * column is taken to have the length of tiles[0], which serves as the map height everywhere.
     */
    public Tile[][] tiles;
    private final MapRepresentation representation;

    /**
     * The tiles must be assigned before MapRepresentation is created, because its constructor
     * sizes randomOffset from tiles. Bodies are built right away, but textures wait until load(sb)
     * is called.
     */
    public Map(Tile[][] tiles, Simulator s) {
        this.tiles = tiles;
        this.representation = new MapRepresentation();
        recreateBodies_(s);
    }

    /**
     * Turns a solid value of 1 into 0 and any other value into 1. Positions outside the grid are
     * ignored. Only the tile data changes: bodies and textures keep their old shape until
     * recreateBodies_ and a reload run.
     */
    public void changeSolid_(int x, int y, Simulator s) {
        if(x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length)
            tiles[x][y].solid = tiles[x][y].solid == 1 ? 0 : 1;
    }

    /**
     * Only disposes the current textures and clears the loaded flag, so the next load(sb) bakes
     * the grid again from scratch.
     */
    public void recreateRepresentation_(Simulator s) {
        representation.unload();
    }

    /**
     * Delegates to the representation, whose layers exist only after load(sb) has run.
     */
    public void drawFront(SpriteBatch sb, Camera c) {
        representation.drawFront(sb, c);
    }

    public void drawBack(SpriteBatch sb, Camera c) {
        representation.drawBack(sb, c);
    }

    /**
     * Out-of-range positions give 0, so the drawing code can look at neighbours past the border
     * without its own bounds checks.
     */
    public int getColorset_(int x, int y) {
        return x < 0 || y < 0 || x >= tiles.length || y >= tiles[0].length ? 0 : tiles[x][y].colorset;
    }

    /**
     * Height in tiles, read from the first column, so the grid needs at least one column.
     */
    public int getHeight() {
        return tiles[0].length;
    }

    /**
     * Example: 20 rows with TILE_SIZE 1 give 20 * PIXEL_PER_METER pixels.
     */
    public float getPixelHeight() {
        return Map.TILE_SIZE * tiles[0].length * Constants.PIXEL_PER_METER;
    }

    public float getPixelWidth() {
        return Map.TILE_SIZE * tiles.length * Constants.PIXEL_PER_METER;
    }

    /**
     * Returns the raw stored value; callers such as solidInMap treat any nonzero value as solid.
     */
    public int getSolid_(int x, int y) {
        return x < 0 || y < 0 || x >= tiles.length || y >= tiles[0].length ? 0 : tiles[x][y].solid;
    }

    public int getTileset_(int x, int y) {
        return x < 0 || y < 0 || x >= tiles.length || y >= tiles[0].length ? 0 : tiles[x][y].tileset;
    }

    public int getWallpaperTS_(int x, int y) {
        return x < 0 || y < 0 || x >= tiles.length || y >= tiles[0].length ? 0 : tiles[x][y].wallpaperTS;
    }

    public int getWidth() {
        return tiles.length;
    }

    /**
     * Shifts every column one step right and drops the rightmost column. The new leftmost column
     * gets solid 1, tileset 1, colorset 1 and wallpaper 0.
     */
    public void moveRight_(Simulator s) {
        // Goes from right to left so that each column copies its left neighbour before that
        // neighbour is overwritten. Example with width 3: column 2 takes column 1, then column 1
        // takes column 0, then column 0 takes the fill values.
        for(int i = tiles.length - 1; i >= 0; i--) {
            for(int j = 0; j < tiles[0].length; j++) {
                // Only the four fields are copied, so each Tile object stays at its place in the
                // array.
                tiles[i][j].solid = i > 0 ? tiles[i-1][j].solid : 1;
                tiles[i][j].tileset = i > 0 ? tiles[i-1][j].tileset : 1;
                tiles[i][j].colorset = i > 0 ? tiles[i-1][j].colorset : 1;
                tiles[i][j].wallpaperTS = i > 0 ? tiles[i-1][j].wallpaperTS : 0;
            }
        }
        // Bodies first, then representation. The other move methods use the opposite order, and
        // the two steps do not depend on each other.
        recreateBodies_(s);
        recreateRepresentation_(s);
    }

    /**
     * Shifts every column one step left. It goes from left to right so that each column reads its
     * right neighbour before that neighbour changes. The new rightmost column gets solid 0, while
     * the other moves fill with solid 1.
     */
    public void moveLeft_(Simulator s) {
        for(int i = 0; i < tiles.length; i++) {
            for(int j = 0; j < tiles[0].length; j++) {
                tiles[i][j].solid = i < tiles.length - 1 ? tiles[i+1][j].solid : 0;
                tiles[i][j].tileset = i < tiles.length - 1 ? tiles[i+1][j].tileset : 1;
                tiles[i][j].colorset = i < tiles.length - 1 ? tiles[i+1][j].colorset : 1;
                tiles[i][j].wallpaperTS = i < tiles.length - 1 ? tiles[i+1][j].wallpaperTS : 0;
            }
        }
        recreateRepresentation_(s);
        recreateBodies_(s);
    }

    /**
     * Shifts every row one step up and drops the top row. It goes from the top down so that each
     * row reads the still-unchanged row below it. The bottom row becomes solid 1, tileset 1,
     * colorset 1 and wallpaper 0.
     */
    public void moveUp_(Simulator s) {
        for(int i = 0; i < tiles.length; i++) {
            for(int j = tiles[0].length - 1; j >= 0; j--) {
                tiles[i][j].solid = j > 0 ? tiles[i][j-1].solid : 1;
                tiles[i][j].tileset = j > 0 ? tiles[i][j-1].tileset : 1;
                tiles[i][j].colorset = j > 0 ? tiles[i][j-1].colorset : 1;
                tiles[i][j].wallpaperTS = j > 0 ? tiles[i][j-1].wallpaperTS : 0;
            }
        }
        recreateRepresentation_(s);
        recreateBodies_(s);
    }

    /**
     * Shifts every row one step down and drops the bottom row. It goes upward so that each row
     * reads the unchanged row above it. The top row becomes solid 1.
     */
    public void moveDown_(Simulator s) {
        for(int i = 0; i < tiles.length; i++) {
            for(int j = 0; j < tiles[0].length; j++) {
                tiles[i][j].solid = j < tiles[0].length - 1 ? tiles[i][j+1].solid : 1;
                tiles[i][j].tileset = j < tiles[0].length - 1 ? tiles[i][j+1].tileset : 1;
                tiles[i][j].colorset = j < tiles[0].length - 1 ? tiles[i][j+1].colorset : 1;
                tiles[i][j].wallpaperTS = j < tiles[0].length - 1 ? tiles[i][j+1].wallpaperTS : 0;
            }
        }
        recreateRepresentation_(s);
        recreateBodies_(s);
    }

    /**
     * Releases the physics bodies, the textures and the tile pixmaps they are drawn from; the
     * tile data stays.
     */
    public void unload(Simulator s) {
        // Destroys each body through the simulator and empties the list, so a later
        // recreateBodies_ does not destroy them a second time.
        for(Body b : bodies) s.destroyBody(b);
        bodies.clear();
        representation.unload();
        // The source pixmaps are created once with the representation, and this disposes every one
        // of them.
        for(Pixmap p : representation.pixmaps) p.dispose();
    }

    /**
     * Builds unit edges between tile corners, joins edges that share an end point into chains, and
     * creates one static body with one chain fixture per chain. The work is quadratic in the
     * number of edges, because each step of a chain scans the remaining list.
     */
    public void recreateBodies_(Simulator s) {
        // remove old bodies
        for(Body b : bodies) s.destroyBody(b);
        bodies.clear();

        // create edges
        List<Edge> edges = new LinkedList<>();
        // Edge points are tile corners, so corner (x, y) is the lower left corner of tile [x][y]
        // and coordinates run from 0 to width and from 0 to height.
        for(int i = 0; i < tiles.length; i++) {
            for(int j = 0; j < tiles[0].length; j++) {
                // Tiles whose solid values differ get a vertical edge on their shared side.
                // Example: tiles[0][0] with solid 1 and tiles[1][0] with solid 0 give the edge
                // (1,0)-(1,1). Two different nonzero values also produce an edge here.
                if(i < tiles.length - 1 && tiles[i][j].solid != tiles[i+1][j].solid)
                    edges.add(new Edge(i+1, j, i+1, j+1));
                // The same test against the tile above gives a horizontal edge at y = j+1, from x
                // = i to i+1.
                if(j < tiles[0].length - 1 && tiles[i][j].solid != tiles[i][j+1].solid)
                    edges.add(new Edge(i, j+1, i+1, j+1));
            }
        }

        // add border edges
        for(int i = 0; i < tiles.length; i++) {
                // The whole bottom and top border get edges for every column, whether or not those
                // tiles are solid, so the border always closes the map.
                edges.add(new Edge(i, 0, i+1, 0));
                edges.add(new Edge(i, tiles[0].length, i+1, tiles[0].length));
        }
        for(int j = 0; j < tiles[0].length; j++) {
            // Left and right border edges, one per row, at x = 0 and x = width.
            edges.add(new Edge(0, j, 0, j+1));
            edges.add(new Edge(tiles.length, j, tiles.length, j+1));
        }

        // build edges to chains
        while(!edges.isEmpty()) {
            // start a new chain
            List<Vector2> chain = new LinkedList<>();
            // Each chain starts from the first remaining edge, in the direction that edge was
            // created.
            Edge start = edges.remove(0);
            // Vertices are tile corners times TILE_SIZE. Physics units are therefore one TILE_SIZE
            // per tile, while drawing uses TILE_SIZE * Constants.PIXEL_PER_METER pixels per tile.
            chain.add(new Vector2(start.fromX * TILE_SIZE, start.fromY * TILE_SIZE));
            chain.add(new Vector2(start.toX * TILE_SIZE, start.toY * TILE_SIZE));
            int curX = start.toX;
            int curY = start.toY;
            boolean stop = false;
            // Extends only from the current end of the chain. Edges that touch the chain's start
            // point are left for later chains, so one boundary can be split over several bodies.
            // Where more than two edges meet at a corner, the first match in the list is taken.
            while(!stop) {
                stop = true;
                // An edge matches when either of its end points equals the current end, and its
                // other end point becomes the new end.
                for(Edge e : edges) {
                    if(e.fromX == curX && e.fromY == curY) {
                        // Removing from the list while it is being iterated is only possible
                        // because the loop breaks at once; the next pass starts a new iterator.
                        edges.remove(e);
                        chain.add(new Vector2(e.toX * TILE_SIZE, e.toY * TILE_SIZE));
                        curX = e.toX; curY = e.toY;
                        stop = false;
                        break;
                    } else if(e.toX == curX && e.toY == curY) {
                        edges.remove(e);
                        chain.add(new Vector2(e.fromX * TILE_SIZE, e.fromY * TILE_SIZE));
                        curX = e.fromX; curY = e.fromY;
                        stop = false;
                        break;
                    }
                }
            }

            // finish chain, start box2d
            BodyDef bodyDef = new BodyDef();
            // Every chain becomes its own static body, and each one holds at least the two
            // vertices of its start edge.
            bodyDef.type = BodyDef.BodyType.StaticBody;
            Body body = s.createBody(bodyDef);
            ChainShape chainShape = new ChainShape();
            // A closed boundary ends on its own start point, because it is built with createChain
            // and not createLoop.
            chainShape.createChain(chain.toArray(new Vector2[] {}));
            FixtureDef fd = new FixtureDef();
            fd.density = 0;
            fd.shape = chainShape;
            fd.friction = 0;
            // Box2D lets two fixtures collide only when each one's category bits overlap the
            // other's mask. Here the category is 4 and the mask is 7, which covers bits 1, 2 and
            // 4.
            fd.filter.categoryBits = 4;
            fd.filter.maskBits = 7;
            body.createFixture(fd);
            // The fixture holds its own copy of the shape, so the native shape can be freed right
            // after createFixture.
            chainShape.dispose();
            // Each ground body reports itself as solid ground with zero horizontal offset to
            // whoever reads the body's user data.
            body.setUserData(new GroundUserData() {
                @Override
                public boolean isSolidGround() {
                    return true;
                }
                @Override
                public float getOffsetX() {
                    return 0;
                }
            });
            bodies.add(body);
        }
    }

    /**
     * Changes the grid to w columns and h rows, keeping the overlap and creating Tile(0, 1, 1, 0)
     * objects everywhere else. Both w and h must be at least 1, because recreateBodies_ reads
     * tiles[0]. Only the bodies are rebuilt: the representation keeps its randomOffset size, which
     * is why load reads that array modulo its size.
     */
    public void resize_(int w, int h, Simulator s) {
        int oldW = tiles.length;
        int oldH = tiles[0].length;

        // Shortens every existing column to h, or pads it with nulls that the loop below fills.
        for(int i = 0; i < tiles.length; i++)
            tiles[i] = Arrays.copyOf(tiles[i], h);
        // Shortens or extends the column array. Added columns start as null and get their arrays
        // in the next loop.
        tiles = Arrays.copyOf(tiles, w);

        // Runs only when the map grows wider. Example: from 3 to 5 columns, columns 3 and 4 get
        // fresh arrays of h tiles.
        for(int i = oldW; i < w; i++) {
            tiles[i] = new Tile[h];
            for(int j = 0; j < h; j++)
                tiles[i][j] = new Tile(0, 1, 1, 0);
        }

        // Fills the rows from oldH up to h in every column. Freshly added columns get these rows
        // replaced a second time, which leaves them as the same kind of tile.
        for(int i = 0; i < w; i++)
            for(int j = oldH; j < h; j++)
                tiles[i][j] = new Tile(0, 1, 1, 0);

        recreateBodies_(s);
    }

    /**
     * Writes three child elements, "tiles", "set" and "wallpaper". Each one lists the rows from
     * top to bottom, with one line per row and values joined without separators. Example: a 2x2
     * grid with only the bottom row solid gives the "tiles" text "00\n11\n".
     */
    public void serialize(IDocumentWrapper doc, IElementWrapper appendTo) {
        // create element for solids
        IElementWrapper element = doc.createElement("tiles");

        // concat one number for each tile for text content
        String text = "";
        // j counts lines of text, and row height-1-j is read, so the first line holds the top row.
        for(int j = 0; j < tiles[0].length; j++) {
            for(int i = 0; i < tiles.length; i++)
                text += tiles[i][tiles[0].length - 1 - j].solid;
            text += "\n";
        }
        element.setTextContent(text);

        // append child
        appendTo.appendChild(element);


        // create element for sets
        element = doc.createElement("set");

        // concat two numbers for each tile for text content
        text = "";
        // Each tile adds its tileset and then its colorset. Example: tileset 4 and colorset 3 give
        // "43".
        for(int j = 0; j < tiles[0].length; j++) {
            for(int i = 0; i < tiles.length; i++) {
                text += tiles[i][tiles[0].length - 1 - j].tileset;
                text += tiles[i][tiles[0].length - 1 - j].colorset;
            }
            text += "\n";
        }
        element.setTextContent(text);

        // append child
        appendTo.appendChild(element);


        // create element for wallpaper
        element = doc.createElement("wallpaper");

        // concat one number for each tile for text content
        text = "";
        for(int j = 0; j < tiles[0].length; j++) {
            for(int i = 0; i < tiles.length; i++) {
                text += tiles[i][tiles[0].length - 1 - j].wallpaperTS;
            }
            text += "\n";
        }
        element.setTextContent(text);

        // append child
        appendTo.appendChild(element);
    }

    /**
     * Sets tileset and colorset together and ignores positions outside the grid. Like the other
     * setters it leaves bodies and textures unchanged, and the Simulator argument is not used.
     */
    public void setSet_(int x, int y, int ts, int cs, Simulator s) {
        if(x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length) {
            tiles[x][y].tileset = ts;
            tiles[x][y].colorset = cs;
        }
    }

    /**
     * Stores any value given. Positions outside the grid are ignored, and bodies are rebuilt only
     * when recreateBodies_ is called.
     */
    public void setSolid_(int x, int y, int to, Simulator s) {
        if(x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length)
            tiles[x][y].solid = to;
    }

    /**
     * Generates textures.
     * In theory, the map can be reloaded.
     * If the map is already loaded, nothing happens.
     * @return true if the map got loaded, false otherwise
     */
    public boolean load(SpriteBatch sb) {
        return representation.load(sb);
    }

    /**
     * The stored value minus one is used as the wallpaper type when baking, so 0 means no
     * wallpaper.
     */
    public void setWallpaper_(int x, int y, int wallpaperTS, Simulator s) {
        if(x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length)
            tiles[x][y].wallpaperTS = wallpaperTS;
    }

    /**
     * A unit segment between two tile corners in tile coordinates. Its direction comes from how it
     * was created, but the chain builder matches either end.
     */
    private class Edge {
        public final int fromX, fromY, toX, toY;
        public Edge(int fromX, int fromY, int toX, int toY) {
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    /**
     * An inner, non-static class: it reads the outer tiles and the range-checked getters. It bakes
     * the map into square blocks of BLOCKSIZE tiles, one set of blocks for each layer.
     */
    private class MapRepresentation {
        /**
         * Tiles per block side. Example: 130 columns need 3 blocks, covering 0-62, 63-125 and
         * 126-129.
         */
        private static final int BLOCKSIZE = 63;
        /**
         * One mask for each value of the 4-bit neighbour index made by createWallpaperMaskIndex,
         * from 0 to 15.
         */
        private static final int NUM_WALLPAPER_MASKS = 16;
        private Block[][] backLayer, frontLayer;
        /**
         * Side length in pixels of each block pixmap: the block's tile pixels plus 4, passed
         * through MathUtils.nextPow2.
         */
        private final int BLOCKSIZE_PIXEL = MathUtils.nextPow2(BLOCKSIZE * (TILE_SIZE * Constants.PIXEL_PER_METER) + 4);
        /**
         * Stops load from running twice and stops unload when nothing is loaded.
         */
        private boolean isLoaded = false;
        /**
         * Number of variation rows per wallpaper type; the type index is wallpaperTS - 1.
         */
        private final int[] wallpaperVariations = new int[] { 1, 4, 1, 4 };
        /**
         * One random number per tile, chosen once when the representation is built, so reloads
         * pick the same wallpaper variation for a tile.
         */
        private final int[][] randomOffset;

        /**
         * These sheets are read from internal files as soon as the representation is constructed,
         * that is inside the Map constructor, so the Gdx file system must be ready by then.
         */
        private final Pixmap thickGrass = new Pixmap(Gdx.files.internal("map/thickGrass.png"));
        private final Pixmap dryGrass = new Pixmap(Gdx.files.internal("map/dryGrass.png"));
        private final Pixmap dirt = new Pixmap(Gdx.files.internal("map/dirt.png"));
        private final Pixmap sand = new Pixmap(Gdx.files.internal("map/sand.png"));
        private final Pixmap redDirt = new Pixmap(Gdx.files.internal("map/redDirt.png"));
        private final Pixmap thinGrass = new Pixmap(Gdx.files.internal("map/thinGrass.png"));
        private final Pixmap thickIce = new Pixmap(Gdx.files.internal("map/thickIce.png"));
        private final Pixmap blackness = new Pixmap(Gdx.files.internal("map/blackness.png"));
        private final Pixmap rocks = new Pixmap(Gdx.files.internal("map/rocks.png"));
        private final Pixmap ashRocks = new Pixmap(Gdx.files.internal("map/ashRocks.png"));
        private final Pixmap stones = new Pixmap(Gdx.files.internal("map/stones.png"));
        private final Pixmap sandStones = new Pixmap(Gdx.files.internal("map/sandStones.png"));
        private final Pixmap thickGrassPatches = new Pixmap(Gdx.files.internal("map/thickGrassPatches.png"));
        private final Pixmap thinGrassPatches = new Pixmap(Gdx.files.internal("map/thinGrassPatches.png"));
        private final Pixmap dryGrassPatches = new Pixmap(Gdx.files.internal("map/dryGrassPatches.png"));
        /**
         * Collects all source sheets so that Map.unload can dispose every one of them.
         */
        private final Pixmap[] pixmaps = {thickGrass, dryGrass, dirt, sand, redDirt, thinGrass, thickIce, blackness,
                rocks, ashRocks, stones, sandStones, thickGrassPatches, thinGrassPatches, dryGrassPatches};

        /**
         * Math.random() * 100, rounded, gives offsets from 0 to 100 inclusive.
         */
        public MapRepresentation() {
            randomOffset = new int[tiles.length][tiles[0].length];
            for(int i = 0; i < tiles.length; i++) {
                for(int j = 0; j < tiles[0].length; j++)
                    randomOffset[i][j] = (int) Math.round(Math.random() * 100);
            }

        }

        // true if the tile at the given position is solid
        private boolean solidInMap(int x, int y) {
            // Any nonzero stored value counts as solid, and positions outside the map are never
            // solid.
            return getSolid_(x, y) != 0;
        }

        /**
         * Works out the range of block indices that overlaps the screen and draws those blocks of
         * the given layer. The camera position is in pixels, and half the screen size is divided
         * by the zoom factor to get the visible extent.
         */
        private void draw(SpriteBatch sb, Camera c, Block[][] layer) {
            // determine position of blocks that are visible
            float left = c.getPosition().x - (Gdx.graphics.getWidth()/2) / c.getZoomfactor();
            float right = c.getPosition().x + (Gdx.graphics.getWidth()/2) / c.getZoomfactor() + 1;
            // The pixel edge is turned into a block index by dividing by pixels per tile and then
            // by tiles per block, and is clamped at 0. Example with 10 pixels per tile: a left
            // edge of 1300 gives 1300 / 10 / 63, which truncates to block 2.
            int ax = (int) Math.max(0, left / Map.TILE_SIZE / Constants.PIXEL_PER_METER / BLOCKSIZE);
            // Clamped to the last block index. If the camera is entirely past an edge, the start
            // exceeds the end and nothing is drawn.
            int bx = (int) Math.min((int) Math.ceil(tiles.length / (float)BLOCKSIZE) - 1,
                    right / Map.TILE_SIZE / Constants.PIXEL_PER_METER / BLOCKSIZE);
            float bottom = c.getPosition().y - (Gdx.graphics.getHeight()/2) / c.getZoomfactor();
            float top = c.getPosition().y + (Gdx.graphics.getHeight()/2) / c.getZoomfactor();
            int ay = (int) Math.max(0, bottom / Map.TILE_SIZE / Constants.PIXEL_PER_METER / BLOCKSIZE);
            int by = (int) Math.min((int) Math.ceil(tiles[0].length / (float)BLOCKSIZE) - 1,
                    top / Map.TILE_SIZE / Constants.PIXEL_PER_METER / BLOCKSIZE);

            for(int i = ax; i <= bx; i++) {
                for(int j = ay; j <= by; j++) {
                    // The block origin in world pixels, shifted by 2 pixels for the margin the
                    // block pixmap carries.
                    int px = i * Map.TILE_SIZE * BLOCKSIZE * Constants.PIXEL_PER_METER - 2;
                    int py = j * Map.TILE_SIZE * BLOCKSIZE * Constants.PIXEL_PER_METER - 2;
                    layer[i][j].draw(sb, px, py);
                }
            }
        }

        public void drawFront(SpriteBatch sb, Camera c) {
            draw(sb, c, frontLayer);
        }

        public void drawBack(SpriteBatch sb, Camera c) {
            draw(sb, c, backLayer);
        }

        /**
         * Builds a 4-bit index of open sides: 1 above, 2 right, 4 below, 8 left. A side counts as
         * open when that neighbour is not solid, or, if tilesetChangeIsEdge is set, when its
         * tileset differs. Sides on the map border never count, so ground seems to continue past
         * the edge. Example: open above and to the left gives 1 + 8 = 9.
         */
        private int calculateTileIndex(int i, int j, int ts, boolean tilesetChangeIsEdge) {
            int index = 0;
            // && binds tighter than ||, so the tileset comparison matters only when
            // tilesetChangeIsEdge is true.
            if(j < tiles[0].length - 1 && (!solidInMap(i, j+1) || tilesetChangeIsEdge && getTileset_(i, j+1) != ts))
                index += 1;
            if(i < tiles.length - 1 && (!solidInMap(i+1, j) || tilesetChangeIsEdge && getTileset_(i+1, j) != ts))
                index += 2;
            if(j > 0 && (!solidInMap(i, j-1) || tilesetChangeIsEdge && getTileset_(i, j-1) != ts))
                index += 4;
            if(i > 0 && (!solidInMap(i-1, j) || tilesetChangeIsEdge && getTileset_(i-1, j) != ts))
                index += 8;
            return index;
        }

        /**
         * Bakes everything in a fixed order: the wallpaper sheet, the empty blocks, the back-layer
         * wallpaper, the rocks, the two front-layer ground passes, the ground patches, and the
         * seam copying. It then turns each block into a texture. The seam copying must come before
         * finish, because a finished block throws on pixel access.
         */
        public boolean load(SpriteBatch sb) {
            if(!isLoaded) {
                // The flag is set at the start, so a call made during baking, or any later call,
                // returns false.
                isLoaded = true;

                // create and cache wallpaper
                Pixmap wp = new Pixmap(Gdx.files.internal("map/wallpaper.png"));
                Pixmap wpMasks = new Pixmap(Gdx.files.internal("map/wallpaperMask.png"));
                int maxVariations = 0;
                for(int i = 0; i < wallpaperVariations.length; i++)
                    if(wallpaperVariations[i] > maxVariations) maxVariations = wallpaperVariations[i];
                // The masked wallpaper sheet is laid out with one 12-pixel column per wallpaper
                // type. Each type has one block of 16 mask rows per variation. Width is nextPow2(4
                // * 12) and height is nextPow2(4 * 12 * 16), taking the largest variation count,
                // 4.
                Pixmap wallpaper = new Pixmap(
                        MathUtils.nextPow2(wallpaperVariations.length * 12),
                        MathUtils.nextPow2(maxVariations * 12 * NUM_WALLPAPER_MASKS),
                        Pixmap.Format.RGBA8888
                );

                // For type i and variation j, the 12x12 source tile at (i*12, j*12) is copied 16
                // times, each copy cut by one mask. Example: type 1, variation 3, mask 5 ends up
                // at (12, 3*192 + 5*12) = (12, 636).
                for(int i = 0; i < wallpaperVariations.length; i++) {
                    for(int j = 0; j < wallpaperVariations[i]; j++) {
                        int offsetX = i * 12;
                        int offsetY = j * 12 * NUM_WALLPAPER_MASKS;
                        int srcX = i * 12;
                        int srcY = j * 12;
                        for(int maskIndex = 0; maskIndex < NUM_WALLPAPER_MASKS; maskIndex++) {
                            // The type at index 2 reads its masks from the second 12-pixel column
                            // of the mask sheet, and all other types use the first.
                            int srcMX = i == 2 ? 12 : 0;
                            int srcMY = maskIndex * 12;
                            for(int x = 0; x < 12; x++) {
                                for(int y = 0; y < 12; y++) {
                                    // Only mask pixels equal to opaque black, packed as RGBA8888,
                                    // let the wallpaper pixel through. All other pixels stay as
                                    // created in the new pixmap.
                                    if(wpMasks.getPixel(srcMX + x, srcMY + y) == Color.rgba8888(Color.BLACK))
                                        wallpaper.drawPixel(offsetX + x,
                                                maskIndex*12+offsetY+y, wp.getPixel(srcX+x, srcY+y));
                                }
                            }
                        }
                    }
                }
                // The two source sheets are only needed to build the masked sheet, and are freed
                // as soon as it exists.
                wpMasks.dispose();
                wp.dispose();


                // create arrays of empty blocks
                int numBlocksX = (int) Math.ceil(tiles.length / (float)BLOCKSIZE);
                // The number of blocks is rounded up, so the last row or column of blocks may be
                // only partly covered by tiles.
                int numBlocksY = (int) Math.ceil(tiles[0].length / (float)BLOCKSIZE);

                // Every block owns a pixmap of BLOCKSIZE_PIXEL squared pixels until finish turns
                // it into a texture.
                frontLayer = new Block[numBlocksX][numBlocksY];
                backLayer = new Block[numBlocksX][numBlocksY];

                for(int i = 0; i < numBlocksX; i++) {
                    for(int j = 0; j < numBlocksY; j++) {
                        frontLayer[i][j] = new Block();
                        backLayer[i][j] = new Block();
                    }
                }


                //draw background for back layer
                for(int i = 0; i < tiles.length; i++) {
                    // i / BLOCKSIZE picks the block, and the drawing helpers use i % BLOCKSIZE for
                    // the position inside it.
                    for(int j = 0; j < tiles[0].length; j++) {
                        int bX = i / BLOCKSIZE;
                        int bY = j / BLOCKSIZE;

                        if(bX >= numBlocksX || bY >= numBlocksY) {
                            continue;
                        }

                        // A wallpaper value of 0 gives -1 here, and drawWallpaper draws nothing
                        // for negative types.
                        int ts = getWallpaperTS_(i, j) - 1;
                        // randomOffset is fixed per tile, so a tile keeps the same variation
                        // across reloads. Tiles added by a resize reuse the offsets of the size
                        // the map was built with. Types outside wallpaperVariations fall back to
                        // variation 0.
                        int variation = ts < 0 || ts >= wallpaperVariations.length ? 0 : randomOffset[i % randomOffset.length][j % randomOffset[0].length] % wallpaperVariations[ts];
                        drawWallpaper(sb, wallpaper, backLayer[bX][bY], i, j, ts, variation);
                    }
                }
                // Every wallpaper tile has been copied into the back-layer blocks by now, so the
                // masked sheet can be freed.
                wallpaper.dispose();


                // draw rocks randomly
                for(int i = 0; i < tiles.length; i++) {
                    // Rocks are chosen again on every load, unlike the wallpaper variation, which
                    // is fixed by randomOffset.
                    for(int j = 0; j < tiles[0].length; j++) {
                        int bX = i / BLOCKSIZE;
                        int bY = j / BLOCKSIZE;

                        if(bX >= numBlocksX || bY >= numBlocksY) {
                            continue;
                        }

                        int ts = getWallpaperTS_(i, j) - 1;
                        // Wallpaper values 2 and 4 (types 1 and 3) get rocks and ash rocks, drawn
                        // over the wallpaper in the back layer.
                        if(ts == 1) {
                            // A tile with no open neighbour (mask 0) gets
                            // MathUtils.randomInteger(1, 15) rocks, and a tile on the wallpaper's
                            // edge gets randomInteger(1, 4).
                            int numRocks = MathUtils.randomInteger(1, createWallpaperMaskIndex(i, j) == 0 ? 15 : 4);
                            for(int r = 0; r < numRocks; r++)
                                drawRock(sb, rocks, backLayer[bX][bY], i % BLOCKSIZE, j % BLOCKSIZE);
                        } else if(ts == 3) {
                            int numRocks = MathUtils.randomInteger(1, createWallpaperMaskIndex(i, j) == 0 ? 15 : 4);
                            for(int r = 0; r < numRocks; r++)
                                drawRock(sb, ashRocks, backLayer[bX][bY], i % BLOCKSIZE, j % BLOCKSIZE);
                        }
                    }
                }


                // draw ground on front layer, 0 = ground, 1 = blackness
                for(int pass = 0; pass < 2; pass++) {
                    // Every pass-0 tile is drawn before any pass-1 tile, so blackness lies on top
                    // of all ground drawn in the same block.
                    for(int i = 0; i < tiles.length; i++) {
                        for(int j = 0; j < tiles[0].length; j++) {
                            int bX = i / BLOCKSIZE;
                            int bY = j / BLOCKSIZE;

                            // Only solid tiles get ground art; empty tiles keep their back-layer
                            // wallpaper visible.
                            if(bX >= numBlocksX || bY >= numBlocksY || !solidInMap(i, j)) {
                                continue;
                            }

                            int ts = getTileset_(i, j);
                            int cs = getColorset_(i, j);

                            // draw normal index
                            boolean tilesetChangeIsEdge = ts != 4;
                            // Tileset 4 ignores tileset changes around it, so it meets other
                            // tilesets without a border. All other tilesets treat a change of
                            // tileset like open space.
                            int index = calculateTileIndex(i, j, ts, tilesetChangeIsEdge);
                            drawTile(sb, frontLayer[bX][bY], i % BLOCKSIZE, j % BLOCKSIZE, index, ts, cs, pass);

                            // draw inner corners
                            // up right
                            if(i < tiles.length - 1 && j < tiles[0].length - 1 && ((
                                    !solidInMap(i+1, j+1) && solidInMap(i+1, j)
                                            && solidInMap(i, j+1))
                                    || (tilesetChangeIsEdge) && getTileset_(i+1, j+1) != ts
                                    && getTileset_(i+1, j) == ts && getTileset_(i, j+1) == ts)) {
                                // Up-right inner corner: the tiles above and to the right count as
                                // ground, but the diagonal does not. The overlay from sheet row 16
                                // is drawn over the normal tile.
                                index = 16;
                                drawTile(sb, frontLayer[bX][bY], i % BLOCKSIZE, j % BLOCKSIZE, index, ts, cs, pass);
                            }
                            // down right
                            if(i < tiles.length - 1 && j > 0 && ((
                                    !solidInMap(i+1, j-1) && solidInMap(i, j-1)
                                            && solidInMap(i+1, j))
                                    || (tilesetChangeIsEdge) && getTileset_(i+1, j-1) != ts
                                    && getTileset_(i, j-1) == ts && getTileset_(i+1, j) == ts)) {
                                // Down-right inner corner, drawn from sheet row 17.
                                index = 17;
                                drawTile(sb, frontLayer[bX][bY], i % BLOCKSIZE, j % BLOCKSIZE, index, ts, cs, pass);
                            }
                            // down left
                            if(i > 0 && j > 0 && ((
                                    !solidInMap(i-1, j-1) && solidInMap(i, j-1)
                                            && solidInMap(i-1, j))
                                    || (tilesetChangeIsEdge) && getTileset_(i-1, j-1) != ts
                                    && getTileset_(i, j-1) == ts && getTileset_(i-1, j) == ts)) {
                                // Down-left inner corner, drawn from sheet row 18.
                                index = 18;
                                drawTile(sb, frontLayer[bX][bY], i % BLOCKSIZE, j % BLOCKSIZE, index, ts, cs, pass);
                            }
                            // up left
                            if(i > 0 && j < tiles[0].length - 1 && ((
                                    !solidInMap(i-1, j+1) && solidInMap(i, j+1)
                                            && solidInMap(i-1, j))
                                    || (tilesetChangeIsEdge) && getTileset_(i-1, j+1) != ts
                                    && getTileset_(i, j+1) == ts && getTileset_(i-1, j) == ts)) {
                                // Up-left inner corner, drawn from sheet row 19.
                                index = 19;
                                drawTile(sb, frontLayer[bX][bY], i % BLOCKSIZE, j % BLOCKSIZE, index, ts, cs, pass);
                            }
                        }
                    }
                }


                // draw ground patches
                for(int i = 0; i < tiles.length; i++) {
                    // Patches are drawn after both ground passes, so they sit on top of the ground
                    // in the front layer.
                    for(int j = 0; j < tiles[0].length; j++) {
                        int bX = i / BLOCKSIZE;
                        int bY = j / BLOCKSIZE;

                        if(bX >= numBlocksX || bY >= numBlocksY || !solidInMap(i, j)) {
                            continue;
                        }

                        int ts = getTileset_(i, j);
                        int cs = getColorset_(i, j);

                        // For tileset 4 this flag is false, so the index below reacts only to
                        // non-solid neighbours.
                        boolean tilesetChangeIsEdge = ts != 4;
                        int index = calculateTileIndex(i, j, ts, tilesetChangeIsEdge);
                        int x = i % BLOCKSIZE;
                        int y = j % BLOCKSIZE;

                        // An odd index means bit 1 is set, meaning the space above is open, so
                        // patches appear only on top surfaces. They are placed near the tile's
                        // upper edge, with a small random horizontal and vertical jitter.
                        if(ts == 4 && cs == 3 && index % 2 == 1) {
                            int px = x * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2 + MathUtils.randomInteger(-2, 2);
                            int py = BLOCKSIZE_PIXEL - y * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - 12 + 2 + MathUtils.randomInteger(-1, 1);
                            // The horizontal position of the 8x8 sprite is
                            // MathUtils.randomInteger(0, 2) times 8.
                            int srcX = MathUtils.randomInteger(0, 2) * 8;
                            int srcY = 0;
                            frontLayer[bX][bY].drawTo(thickGrassPatches, px, py, srcX, srcY, 8, 8);
                        }
                        if(ts == 4 && cs == 2 && index % 2 == 1) {
                            int px = x * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2 + MathUtils.randomInteger(-2, 2);
                            int py = BLOCKSIZE_PIXEL - y * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - 12 + 2 + MathUtils.randomInteger(-1, 1);
                            // randomInteger(0, 0) leaves one choice, so thin grass always uses the
                            // first 8x8 sprite.
                            int srcX = MathUtils.randomInteger(0, 0) * 8;
                            int srcY = 0;
                            frontLayer[bX][bY].drawTo(thinGrassPatches, px, py, srcX, srcY, 8, 8);
                        }
                        if(ts == 4 && cs == 4 && index % 2 == 1) {
                            int px = x * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2 + MathUtils.randomInteger(-2, 2);
                            int py = BLOCKSIZE_PIXEL - y * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - 12 + 2 + MathUtils.randomInteger(-1, 1);
                            int srcX = MathUtils.randomInteger(0, 2) * 8;
                            int srcY = 0;
                            frontLayer[bX][bY].drawTo(dryGrassPatches, px, py, srcX, srcY, 8, 8);
                        }
                        // Colorset 4 gets stones on top of its dry grass patches. max(0,
                        // randomInteger(-2, 2)) is 0 for every negative draw, so many tiles get no
                        // stones.
                        if(ts == 4 && cs == 4 && index % 2 == 1) {
                            // Each stone gets its own position jitter and sprite choice.
                            int num = Math.max(0, MathUtils.randomInteger(-2, 2));
                            for(int r = 0; r < num; r++) {
                                int px = x * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2 + MathUtils.randomInteger(-1, 1);
                                int py = BLOCKSIZE_PIXEL - y * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - 12 + 2 + MathUtils.randomInteger(-3, 2);
                                int srcX = MathUtils.randomInteger(0, 2) * 8;
                                int srcY = 0;
                                frontLayer[bX][bY].drawTo(stones, px, py, srcX, srcY, 8, 8);
                            }
                        }
                        if(ts == 4 && cs == 7 && index % 2 == 1) {
                            int num = Math.max(0, MathUtils.randomInteger(-1, 2));
                            for(int r = 0; r < num; r++) {
                                int px = x * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2 + MathUtils.randomInteger(-1, 1);
                                int py = BLOCKSIZE_PIXEL - y * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - 12 + 2 + MathUtils.randomInteger(-2, 0);
                                int srcX = MathUtils.randomInteger(0, 2) * 8;
                                int srcY = 0;
                                frontLayer[bX][bY].drawTo(sandStones, px, py, srcX, srcY, 8, 8);
                            }
                        }
                    }
                }


                // smooth borders between blocks
                final int actualBlockSize = BLOCKSIZE * (Map.TILE_SIZE * Constants.PIXEL_PER_METER) + 4;
                // Seam copying between neighbouring blocks. Each block takes pixels from the block
                // below it (j-1) and from the block to its left (i-1), in the same layer.
                for(int i = 0; i < numBlocksX; i++) {
                    for(int j = 0; j < numBlocksY; j++) {
                        // The row of the lower block at BLOCKSIZE_PIXEL - actualBlockSize + 2 is
                        // written into this block's row BLOCKSIZE_PIXEL - 2, so pixels along the
                        // horizontal seam repeat the adjoining block's content.
                        for(int x = 2; x < actualBlockSize - 2; x++) {
                            if(j > 0) {
                                // The lower block's pixels are read before any block is finished,
                                // while every block still has its pixmap.
                                frontLayer[i][j].drawPixel(x, BLOCKSIZE_PIXEL-2, frontLayer[i][j-1].getPixel(x, BLOCKSIZE_PIXEL - actualBlockSize + 2));
                                backLayer[i][j].drawPixel(x, BLOCKSIZE_PIXEL-2, backLayer[i][j-1].getPixel(x, BLOCKSIZE_PIXEL - actualBlockSize + 2));
                            }
                        }
                        // For each row of the block's content, the left neighbour's column
                        // actualBlockSize - 3 is copied into column 1 of this block.
                        for(int y = BLOCKSIZE_PIXEL - actualBlockSize + 2; y < BLOCKSIZE_PIXEL - 2; y++)
                            if(i > 0){
                                frontLayer[i][j].drawPixel(1, y, frontLayer[i-1][j].getPixel(actualBlockSize-3, y));
                                backLayer[i][j].drawPixel(1, y, backLayer[i-1][j].getPixel(actualBlockSize-3, y));
                            }
                    }
                }

                // load blocks
                for(int i = 0; i < numBlocksX; i++) {
                    // finish uploads each pixmap as a texture and frees the pixmap. After this the
                    // block accepts no more drawing.
                    for(int j = 0; j < numBlocksY; j++) {
                        frontLayer[i][j].finish();
                        backLayer[i][j].finish();
                    }
                }
                // Returns true only on the call that actually baked the map.
                return true;
            }
            return false;
        }

        /**
         * Disposes each block, whether or not it was finished, and clears the flag so a later load
         * bakes again. Nothing happens when the map was never loaded.
         */
        public void unload() {
            if(isLoaded) {
                isLoaded = false;
                for(int i = 0; i < frontLayer.length; i++) {
                    for(int j = 0; j < frontLayer[0].length; j++) {
                        frontLayer[i][j].dispose();
                        backLayer[i][j].dispose();
                    }
                }
            }
        }

        /**
         * Draws one 12x12 tile from the sheet chosen by tileset and colorset, and only for
         * combinations that belong to the given pass. All other combinations draw nothing. The
         * index selects the row in the sheet.
         */
        private void drawTile(SpriteBatch sb, Block to, int x, int y, int index, int ts, int cs, int pass) {
            int srcX = 0; int srcY = 0; int px = 0; int py = 0; int size = 12;

            // Pass 0 handles tileset 4, picking one sheet per colorset from 1 to 7.
            if(pass == 0) {
                if(ts == 4 && cs == 3) {
                    px = x * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2;
                    py = BLOCKSIZE_PIXEL - y * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - size + 2;
                    // The source is shifted half a tile right and down inside the sheet. Example:
                    // index 9 reads from (6, 9*12 + 6) = (6, 114).
                    srcX = size / 2;
                    // The destination y is BLOCKSIZE_PIXEL minus the tile row times pixels per
                    // tile minus 12. Pixmap rows grow downward while tile rows grow upward, so
                    // this turns the tile row over.
                    srcY = index * size + size / 2;
                    to.drawTo(thickGrass, px, py, srcX, srcY, size, size);
                } else if(ts == 4 && cs == 4) {
                    px = x * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2;
                    py = BLOCKSIZE_PIXEL - y * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - size + 2;
                    srcX = size / 2;
                    srcY = index * size + size / 2;
                    to.drawTo(dryGrass, px, py, srcX, srcY, size, size);
                } else if(ts == 4 && cs == 1) {
                    px = x * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2;
                    py = BLOCKSIZE_PIXEL - y * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - size + 2;
                    srcX = size / 2;
                    srcY = index * size + size / 2;
                    to.drawTo(dirt, px, py, srcX, srcY, size, size);
                } else if(ts == 4 && cs == 2) {
                    px = x * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2;
                    py = BLOCKSIZE_PIXEL - y * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - size + 2;
                    srcX = size / 2;
                    srcY = index * size + size / 2;
                    to.drawTo(thinGrass, px, py, srcX, srcY, size, size);
                } else if(ts == 4 && cs == 5) {
                    px = x * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2;
                    py = BLOCKSIZE_PIXEL - y * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - size + 2;
                    srcX = size / 2;
                    srcY = index * size + size / 2;
                    to.drawTo(thickIce, px, py, srcX, srcY, size, size);
                } else if(ts == 4 && cs == 6) {
                    px = x * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2;
                    py = BLOCKSIZE_PIXEL - y * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - size + 2;
                    srcX = size / 2;
                    srcY = index * size + size / 2;
                    to.drawTo(redDirt, px, py, srcX, srcY, size, size);
                } else if(ts == 4 && cs == 7) {
                    px = x * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2;
                    py = BLOCKSIZE_PIXEL - y * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - size + 2;
                    srcX = size / 2;
                    srcY = index * size + size / 2;
                    to.drawTo(sand, px, py, srcX, srcY, size, size);
                }
            } else if(pass == 1) {
                // Pass 1 draws only tileset 2 with colorset 6, using the blackness sheet.
                if(ts == 2 && cs == 6) {
                    px = x * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2;
                    py = BLOCKSIZE_PIXEL - y * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - size + 2;
                    srcX = size / 2;
                    srcY = index * size + size / 2;
                    to.drawTo(blackness, px, py, srcX, srcY, size, size);
                }
            }
        }

        /**
         * Draws one 8x8 rock sprite at a tile position inside a block, with random jitter of up to
         * 3 pixels on each axis.
         */
        private void drawRock(SpriteBatch sb, Pixmap rocks, Block to, int tx, int ty) {
            // The horizontal source position is MathUtils.randomInteger(0, 3) times 8, which
            // selects one 8-pixel column of the rock sheet.
            int srcX = MathUtils.randomInteger(0, 3) * 8;
            int srcY = 0;
            int px = tx * Map.TILE_SIZE * Constants.PIXEL_PER_METER + MathUtils.randomInteger(-3, 3);
            // y is turned over the same way as in drawTile, relative to the block height
            // BLOCKSIZE_PIXEL.
            int py =  BLOCKSIZE_PIXEL - ty * TILE_SIZE * Constants.PIXEL_PER_METER - 2 - 12 + 2 + MathUtils.randomInteger(-3, 3) + 2;
            to.drawTo(rocks, px, py, srcX, srcY, 8, 8);
        }

        /**
         * Builds a 4-bit index in the same bit order as calculateTileIndex: 1 above, 2 right, 4
         * below, 8 left. A bit is set where that neighbour has neither wallpaper nor solid ground.
         * Neighbours outside the map never set a bit. Example: open above and to the right gives
         * 3.
         */
        private int createWallpaperMaskIndex(int x, int y) {
            int mask = 0;
            // The bounds check comes first, so the top row never counts the space above the map as
            // open.
            if(y < tiles[0].length - 1 && getWallpaperTS_(x, y + 1) == 0
                    && getSolid_(x, y + 1) == 0)
                mask++;
            if(x < tiles.length - 1 && getWallpaperTS_(x + 1, y) == 0
                    && getSolid_(x + 1, y) == 0)
                mask += 2;
            if(y > 0 && getWallpaperTS_(x, y - 1) == 0
                    && getSolid_(x, y - 1) == 0)
                mask += 4;
            if(x > 0 && getWallpaperTS_(x - 1, y) == 0
                    && getSolid_(x - 1, y) == 0)
                mask += 8;
            return mask;
        }

        /**
         * Copies one 12x12 tile from the masked wallpaper sheet into a block, using the type, the
         * variation and the neighbour mask of tile (x, y).
         */
        private void drawWallpaper(SpriteBatch sb, Pixmap wp, Block to, int x, int y, int ts, int variation) {
            // A negative type means the tile has no wallpaper, so nothing is drawn.
            if(ts >= 0) {
                final int size = 12;
                final int srcX = ts * size;
                final int mask = createWallpaperMaskIndex(x, y);
                // Matches the layout built in load. Example: variation 2 and mask 3 give srcY =
                // 2*192 + 3*12 = 420.
                final int srcY = variation * size * NUM_WALLPAPER_MASKS + mask * size;
                final int px = x % MapRepresentation.BLOCKSIZE * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 + 2;
                final int py = BLOCKSIZE_PIXEL - y % MapRepresentation.BLOCKSIZE * Map.TILE_SIZE * Constants.PIXEL_PER_METER - 2 - size + 2;
                to.drawTo(wp, px, py, srcX, srcY, size, size);
            }
        }

        /**
         * A square canvas that collects drawing in a pixmap until finish, and is then a read-only
         * texture. drawTo, getPixel, drawPixel and finish all throw once the texture exists.
         */
        private class Block {
            /**
             * Stays true until drawTo first writes to the block, and draw skips empty blocks.
             */
            private boolean isEmpty = true;
            private Texture texture = null;
            /**
             * Each block allocates its pixmap when created, so a block is never without a pixmap
             * before it is finished.
             */
            private Pixmap pixmap = new Pixmap(BLOCKSIZE_PIXEL, BLOCKSIZE_PIXEL, Pixmap.Format.RGBA8888);

            public Block() {}

            /**
             * Copies a region of a source pixmap to (x, y) in this block. Parts that fall outside
             * the pixmap are cut off by Pixmap.drawPixmap.
             */
            public void drawTo(Pixmap src, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight) {
                if(texture != null)
                    throw new RuntimeException();
                pixmap.drawPixmap(src, x, y, srcX, srcY, srcWidth, srcHeight);
                isEmpty = false;
            }

            /**
             * Must be called exactly once: a second call throws. It frees the pixmap after upload,
             * so pixel access is no longer possible afterwards.
             */
            public void finish() {
                if(texture != null)
                    throw new RuntimeException();
                // The texture is built from the pixmap's current contents, which is why all seam
                // copying happens before this.
                texture = new Texture(pixmap);
                pixmap.dispose();
                pixmap = null;
            }

            /**
             * Expects finish to have run, since it draws the texture.
             */
            public void draw(SpriteBatch sb, float px, float py) {
                if(!isEmpty)
                    DrawUtils.draw(sb, texture, px, py);
            }

            /**
             * Frees whichever resource is still held, texture or pixmap, and nulls both fields so
             * a second call does nothing.
             */
            public void dispose() {
                if(texture != null)
                    texture.dispose();
                texture = null;
                if(pixmap != null)
                    pixmap.dispose();
                pixmap = null;
            }

            /**
             * Returns the packed colour value stored in the block's pixmap; it is only valid
             * before finish.
             */
            public int getPixel(int x, int y) {
                if(texture != null)
                    throw new RuntimeException();
                return pixmap.getPixel(x, y);
            }

            /**
             * Writes one packed colour value. Only drawTo marks the block as not empty.
             */
            public void drawPixel(int x, int y, int pixel) {
                if(texture != null)
                    throw new RuntimeException();
                pixmap.drawPixel(x, y, pixel);
            }
        }
    }
}

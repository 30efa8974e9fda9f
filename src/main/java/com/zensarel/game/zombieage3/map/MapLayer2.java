/*
 * Builds a scrolling parallax backdrop from a fixed table of map definitions and an XML layout,
 * then keeps it pinned to the camera. setScene resets the MapInfo, rolls a weather index through
 * the WeatherEffect viewport and calls buildMap. buildMap swaps texture packs when the map and
 * suffix key changes, filters layout layers by level and weather, and fills one ParallaxLayer per
 * kept layer with repeated, self-culling tile batches. Layers go either to backBatch, a child of
 * this entity, or to frontBatch, which sits under a separate root exposed through getRoot.
 * onManagedUpdate moves both groups to follow the camera.
 */
package com.zensarel.game.zombieage3.map;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.map.anim.LightFlicker;
import com.zensarel.game.zombieage3.utils.WeatherManager;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.util.GLState;
import org.andengine.util.algorithm.collision.RectangularShapeCollisionChecker;

public class MapLayer2 extends Entity {

    private static final int COL_NAME = 0;
    private static final int COL_FRAME_COUNT = 1;
    private static final int COL_PREFIX = 2;
    private static final int COL_ANIMATED = 3;
    private static final int COL_SUFFIX = 4;
    private static final int COL_NEXT_MAP = 5;
    private static final int COL_GROUP = 6;

    /**
     * One row per map, read through the COL_ indices and parsed by buildMap. COL_FRAME_COUNT is
     * how many texture packs the map is split into. Rows with COL_ANIMATED set to 1 pick texture
     * variants by level instead of by COL_SUFFIX. A name missing from the table resolves to the
     * first row.
     */
    private static final String[][] MAP_TABLE = {
            {"map0",  "4", "map0_",  "1", "",   "map16","0"},
            {"map1",  "5", "map1_",  "1", "",   "map15","0"},
            {"map3",  "3", "map3_",  "1", "",   "map17","3"},
            {"map5",  "3", "map5_",  "1", "",   "map18","5"},
            {"map10", "3", "map10_", "1", "",   "map14","10"},
            {"map11", "2", "map11_", "1", "",   "map13","11"},
            {"map13", "3", "map13_", "0", "_1", "",     "13"},
            {"map14", "5", "map14_", "0", "_1", "",     "13"},
            {"map15", "6", "map15_", "0", "_1", "",     "13"},
            {"map16", "6", "map16_", "0", "_1", "",     "13"},
            {"map17", "4", "map17_", "0", "_1", "",     "13"},
            {"map18", "3", "map18_", "0", "_1", "",     "5"},
    };

    // Reused by the cull check of every tile batch to avoid per-frame allocations.
    private static final float[] VERTEX_BUFFER = new float[8];

    /**
     * Layout parsed from map/<name>.xml on each buildMap; its layers and name list drive tile
     * placement.
     */
    private MapData mapData;
    private MapLoader mapLoader;
    /**
     * Weather overlay sized to the camera width and to the camera height plus SPACE_EXTRA scaled
     * by SCALE_FACTOR; resolveDayIndex loads the rolled weather into it.
     */
    private WeatherEffect viewport;
    private ParallaxLayerGroup backBatch;
    private ParallaxLayerGroup frontBatch;
    /**
     * Not a child of this layer: it carries frontBatch and is handed out by getRoot, while
     * onManagedUpdate copies this layer's position onto it.
     */
    private IEntity root;
    /**
     * Horizontal offset taken from MapInfo.getSpeed and added to both groups' offsets on every
     * update.
     */
    private float anchorX;
    /**
     * Map name plus active suffix whose packs are currently loaded; compared case-insensitively so
     * an unchanged map skips reloading.
     */
    private String loadedKey;
    /**
     * Pack names loaded for the current key, unloaded one by one when the key changes.
     */
    private Array<String> loadedFiles;

    public MapLayer2() {
        mapLoader = new MapLoader();
        viewport = new WeatherEffect(RGame.CAMERA_WIDTH,
                RGame.CAMERA_HEIGHT
                        + SPACE_EXTRA * RGame.SCALE_FACTOR);
        backBatch = new ParallaxLayerGroup();
        attachChild(backBatch);
        root = new Entity();
        frontBatch = new ParallaxLayerGroup();
        root.attachChild(frontBatch);
        anchorX = 0;
        loadedFiles = new Array<String>();
    }

    /**
     * Tries to build a LightFlicker animation for the frame name. When one exists, it is scaled by
     * the frame's width and height, placed at the frame position times zoom, attached to target,
     * and 0 is returned. Otherwise -1 tells buildMap to draw a plain sprite instead. A 0 result
     * adds no width to the layer's sheet.
     */
    private float placeAnimation(String name, SpriteFrame sf, IEntity target, float zoom) {
        float size = 0;
        IEntity snd = LightFlicker.create(name);
        if (snd != null) {
            snd.setScale(sf.getWidth(), sf.getHeight());
            snd.setPosition(sf.getX() * zoom, sf.getY() * zoom);
            target.attachChild(snd);
        }
        if (snd != null) {
            size = 0;
        } else {
            size = -1;
        }
        return size;
    }

    /**
     * Linear, case-insensitive lookup of a map name; unknown names fall back to row 0, and a null
     * name throws NullPointerException.
     */
    private static int findMapIndex(String name) {
        for (int i = 0; i < MAP_TABLE.length; i++) {
            if (name.equalsIgnoreCase(MAP_TABLE[i][COL_NAME])) {
                return i;
            }
        }
        return 0;
    }

    private void buildMap(String map, MapInfo mapInfo, int dayIndex, float zoom, int level) {
        final int mapRow = findMapIndex(map);
        final int regionCount = Integer.parseInt(MAP_TABLE[mapRow][COL_FRAME_COUNT]);
        final int nextMapLen = MAP_TABLE[mapRow][COL_NEXT_MAP].length();

        // Level 1 can select the NOT_HALF layers; every other level can select the HALF layers.
        boolean variantWin = level == 1;
        String activeSuffix;
        int progressFlag;
        boolean stageLatched;

        // animated maps take their suffix from the level, the others use the table's suffix
        boolean animated = Integer.parseInt(MAP_TABLE[mapRow][COL_ANIMATED]) != 0;
        // For example, map0 at level 2 gives suffix _2, progressFlag 1 and stageLatched true,
        // while map13 keeps the table suffix _1, giving progressFlag 1 and stageLatched false, and
        // that flag is pushed to MapInfo.setStage.
        activeSuffix = animated ? ("_" + level) : MAP_TABLE[mapRow][COL_SUFFIX];
        progressFlag = animated ? 1
                : (MAP_TABLE[mapRow][COL_SUFFIX].equalsIgnoreCase("_1") ? 1 : 0);
        stageLatched = animated || MAP_TABLE[mapRow][COL_SUFFIX].equalsIgnoreCase("_0");

        if (!animated) {
            MapInfo.setStage(progressFlag);
        }

        mapData = mapLoader.load("map/" + map + ".xml");

        // This key decides whether packs must be reloaded, e.g. map0 at level 2 gives map0_2.
        String key = map + activeSuffix;

        // highRes = true means scale = 1
        boolean highRes = RGame.getContext().getGameRef().isAutoSave();
        // Weather indices 1 and 3 enable the splash layers and need the water pack, which is
        // loaded once and then reused from TextureCache.
        boolean weatherFx = dayIndex == 1 || dayIndex == 3;

        String baseURL = BitmapTextureAtlasTextureRegionFactory.getAssetBasePath() + "game/map/";
        String qualityTag = highRes ? "@2x" : "";

        if (weatherFx) {
            if (TextureCache.getPack("map_water.xml") == null) {
                TextureCache.loadPack("map_water.xml",
                        RGame.getContext(), baseURL, "map_water" + qualityTag + ".xml");
            }
        }

        // Packs are swapped only when the key changes; rebuilding the same map with the same
        // suffix reuses what is loaded.
        if (loadedKey == null || !loadedKey.equalsIgnoreCase(key)) {
            if (loadedKey != null) {
                for (int i = 0, size = loadedFiles.size; i < size; i++) {
                    TextureCache.unloadPack(loadedFiles.get(i));
                }
            }

            loadedKey = key;
            String prefix = MAP_TABLE[mapRow][COL_PREFIX];
            for (int i = 0; i < regionCount; i++) {
                String packName = prefix + i;
                String packXml = prefix + i + activeSuffix + qualityTag + ".xml";
                loadedFiles.add(packName);
                TextureCache.loadPack(packName,
                        RGame.getContext(), baseURL, packXml);
            }
        }

        // Both groups take layers only between begin and end.
        backBatch.begin();
        frontBatch.begin();

        // Frame positions are multiplied by 1 with the @2x packs and by 0.5 without them.
        final float scale = highRes ? 1 : 0.5f;
        Array<MapLayer<SpriteFrame>> mapLayers = mapData.getLayers();
        // Non-background layers, kept so they can be laid out again with the final maxW.
        Array<ParallaxLayer> tapLayers = new Array<ParallaxLayer>();
        // Widest right edge seen so far over non-background layers; each such layer starts its own
        // sheet width from it.
        float maxW = 0;
        final float screenW = RGame.CAMERA_WIDTH;

        for (int l = 0; l < mapLayers.size; l++) {
            com.zensarel.game.zombieage3.map.MapLayer tile = mapLayers.get(l);
            Array<SpriteFrame> frames = tile.getEntries();

            int frameCount = frames.size;
            if (frameCount <= 0) {
                continue;
            }

            // Layer filters: splash needs weather 1 or 3, NOT_HALF needs level 1 with progressFlag
            // set, HALF needs another level on a stage-latched map, cloudy needs weather 0 or 2,
            // and moon needs weather -1.
            if (!weatherFx && tile.isInState(STATE_SPLASH)) {
                continue;
            }
            if (tile.isInState(STATE_NOT_HALF) && !(variantWin && progressFlag != 0)) {
                continue;
            }
            if (tile.isInState(STATE_HALF) && !(!variantWin && stageLatched)) {
                continue;
            }
            if (tile.isInState(STATE_CLOUDY) && dayIndex != 2 && dayIndex != 0) {
                continue;
            }
            if (tile.isInState(STATE_MOON) && dayIndex != -1) {
                continue;
            }

            ParallaxLayer tapLayer = new ParallaxLayer();
            tapLayer.setItemScale(tile.getDelay(), tile.getInterval());
            tapLayer.setType(tile.getTotal());

            float sheetW;
            // Background layers measure their width from 0; other layers start at maxW, so they
            // are never narrower than an earlier foreground layer.
            if (tapLayer.isType(BACK_GROUND)) {
                sheetW = 0;
            } else {
                tapLayers.add(tapLayer);
                sheetW = maxW;
            }

            // Copies of the layer are tiled from k = -1 until k times sheetW reaches the screen
            // width, and sheetW grows while the first copy is filled. With sheetW 500 and a screen
            // width of 800, k runs -1, 0 and 1, giving three copies.
            for (int k = -1; k * sheetW < screenW; k++) {
                IEntity tileBatch = new Entity() {
                    @Override
                    protected void onManagedDraw(GLState pGLState,
                                                 Camera pCamera) {
                        int size = getChildCount();
                        for (int i = 0; i < size; i++) {
                            IEntity e = getChildByIndex(i);
                            if (e instanceof RectangularShape) {
                                RectangularShape s = (RectangularShape) e;

                                // hide shapes lying entirely left or right of the camera
                                RectangularShapeCollisionChecker
                                        .fillVertices(s, VERTEX_BUFFER);

                                // Index 0 is the x of the shape's first vertex in scene
                                // coordinates. With a camera from 0 to 800, a 100-wide shape at
                                // -100 or at 800 is hidden, and one at -99 is drawn.
                                float x = VERTEX_BUFFER[0];

                                if (x <= -s.getWidth() + pCamera.getXMin()
                                        || x >= pCamera.getXMax()) {
                                    s.setVisible(false);
                                } else {
                                    s.setVisible(true);
                                }
                            }
                        }

                        // Visibility is set before the children draw, so it applies in this same
                        // frame.
                        super.onManagedDraw(pGLState, pCamera);
                    }
                };

                for (int y = 0; y < frameCount; y++) {
                    SpriteFrame sf = frames.get(y);
                    String name = mapData.getNames().get(sf.getIndex());

                    // The suffix replaces everything from the last underscore, so tree_1 with
                    // suffix _2 becomes tree_2; a name without an underscore makes substring
                    // throw.
                    if (activeSuffix.length() > 0) {
                        name = name.substring(0, name.lastIndexOf('_')) + activeSuffix;
                    }

                    float w = placeAnimation(name, sf, tileBatch, scale);
                    if (w < 0) {
                        final Sprite baseSprite = EntityHelper.createSpriteOn(
                                name, tileBatch);
                        // A negative frame scale mirrors the sprite, and the size uses its
                        // magnitude.
                        float sx = sf.getWidth();
                        float sy = sf.getHeight();
                        baseSprite.setSize(baseSprite.getWidth()
                                * Math.abs(sx), baseSprite.getHeight()
                                * Math.abs(sy));

                        if (sx < 0) {
                            baseSprite.setFlippedHorizontal(true);
                        }

                        if (sy < 0) {
                            baseSprite.setFlippedVertical(true);
                        }

                        baseSprite.setPosition(sf.getX() * scale, sf.getY() * scale);
                        // Right edge of the placed sprite, used to grow the sheet width.
                        w = baseSprite.getX() + baseSprite.getWidth();
                    }

                    if (sheetW < w) {
                        sheetW = w;
                    }

                    if (!tapLayer.isType(BACK_GROUND)) {
                        if (maxW < sheetW) {
                            maxW = sheetW;
                        }
                    }
                }

                tapLayer.addItem(tileBatch);
            }

            // Provisional layout with this layer's own width; foreground layers are laid out again
            // after the loop.
            tapLayer.layoutItems(sheetW);

            // Active layers go to the front group under root, the rest to the back group.
            if (tile.isActive()) {
                frontBatch.addLayer(tapLayer);
            } else {
                backBatch.addLayer(tapLayer);
            }
        }

        backBatch.end();
        frontBatch.end();

        // Every foreground layer ends up with the widest sheet width, so their repeats share one
        // period.
        for (int i = 0; i < tapLayers.size; i++) {
            ParallaxLayer item = tapLayers.get(i);
            if (!item.isType(BACK_GROUND)) {
                item.layoutItems(maxW);
            }
        }

        // Applies the camera position and offsets right away instead of waiting for the next
        // engine update.
        onManagedUpdate(0);

    }

	/**
	 * Draws a weather index from the map's weights for the current weather id, loads it into the
	 * viewport, and returns it as the dayIndex that buildMap filters layers by.
	 */
	private int resolveDayIndex(MapInfo mapInfo) {
		int idx = mapInfo.rollWeighted(WeatherManager.getInstance().getWeatherId());
		viewport.loadWeather(idx);
		return idx;
	}

    public IEntity getRoot() {
        return root;
    }

    public WeatherEffect getViewport() {
        return viewport;
    }

    /**
     * Resets the MapInfo first, so getSpeed and the weather roll read fresh values, then builds
     * the map.
     */
    public void setScene(MapInfo mapInfo, float zoom, int level) {
        mapInfo.resetValue();
        anchorX = mapInfo.getSpeed();
        int dayIndex = resolveDayIndex(mapInfo);
        buildMap(mapInfo.getName(), mapInfo, dayIndex, zoom, level);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);

        if (backBatch == null)
            return;

        Camera camera = RGame.getContext().getCamera();
        // This layer sits at the camera's top-left and root copies that position, keeping the
        // front layers aligned with the back ones.
        setX(camera.getXMin());
        setY(camera.getYMin());
        root.setPosition(this);

        // Offsets follow the camera centre: with height 480 and centre y 240, py is 480 - 240 +
        // 240 = 480. Both groups get the same offsets, with x shifted by anchorX.
        float px = -camera.getCenterX();
        float py = camera.getHeight() - camera.getCenterY()
                + camera.getHeight() * 0.5f;
        backBatch.setOffset(anchorX + px, py);
        frontBatch.setOffset(anchorX + px, py);
    }

    /**
     * Type value marking background layers, compared through ParallaxLayer.isType.
     */
    private static final int BACK_GROUND = 0;

    /**
     * Values passed to MapLayer.isInState when buildMap filters layers.
     */
    private static final int STATE_HALF = 1;
    private static final int STATE_NOT_HALF = 2;
    private static final int STATE_SPLASH = 3;
    private static final int STATE_CLOUDY = 4;
    private static final int STATE_MOON = 5;

    /**
     * Extra viewport height, multiplied by SCALE_FACTOR in the constructor.
     */
    private static final int SPACE_EXTRA = 100;
}

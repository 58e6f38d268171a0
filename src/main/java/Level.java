/*
 * Runs one level of a tile-based shooting game drawn through MIDP Graphics: it loads numbered PNG
 * files into tile, unit and effect image tables, reads a tile map from a resource and turns marker
 * tiles into units, then advances and draws the level. Units and projectiles live in fixed pools
 * of GameState objects, and particles share the projectile pool with shots. updateUnits applies
 * the static key flags to the unit at cameraTarget, then fires, moves and steers every unit near
 * it, while updateProjectiles moves shots, resolves hits through checkProjectileHit and
 * damageUnit, and spawns particles. Drawing goes through drawTiles, drawUnits, drawProjectiles,
 * drawProjectileTrails, drawUnitMarkers and drawHud, and drawUnits also recounts the threatCount
 * that updateAi reads. loadImages must run before startLevel, because loadImages calls initUnits,
 * which creates the pools that startLevel resets and fills.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the tile map, fixed pools of units and projectiles, the camera and the key flags, and runs
 * movement, combat and drawing. A pool slot with life 0 is free.
 */
public class Level {

    /**
     * Only the parity and remainders of frameTick are read here: even values let moveUnit apply
     * friction, every third value lets drawProjectileTrails shift trail samples, and drawHud uses
     * frameTick % 4 for a flicker. startLevel sets it to 0.
     */
    public int frameTick;

    private int showStartScreen;
    /**
     * Indexed tiles[col][row], that is [x][y] in tile units, and sized mapCols by mapRows; loadMap
     * replaces the whole array. Values 70 to 75 are spawn and exit markers, 101 to 104 are
     * pickups, and checkTileCollision treats 15, 17, 25 to 41 other than 33 to 35, and exitTile as
     * solid.
     */
    private byte[][] tiles;
    /**
     * Indexed directly by tile value, so every tile value in a map must be below imageSlots. Only
     * the indices loadImages assigns hold an image, and drawHud also borrows slots 101 to 103 and
     * 105 as weapon and vehicle icons.
     */
    public Image[] tileImages;
    /**
     * Indexed [type][frame]. The frame is heading / headingDivisor, plus animCounter / frameDelay
     * for heroes and gunners, which is why those two rows fill frames 0 to 8.
     */
    public Image[][] unitImages;
    /**
     * The first index is a particle or projectile type, so one table serves both:
     * friendlyProjectileBase + type and enemyProjectileBase + type select shot images, and rows
     * below friendlyProjectileBase hold particle animations. The second index is the animation
     * frame animCounter / frameDelay.
     */
    public Image[][] effectImages;
    public Image titleImage;
    public Image shadowImage;
    public Image alertBanner;
    public Image menuCursor;
    public Image hudRight;
    private GameCanvas gameCanvas;
    /**
     * Defaults until loadMap overwrites both from the first two bytes of a map file. Being byte, a
     * header byte above 127 reads as negative, so maps stay at most 127 tiles on a side.
     */
    public static byte mapRows = 55;
    public static byte mapCols = 55;
    /**
     * Counts as solid in checkTileCollision, and when the controlled unit's move touches it
     * updateUnitMovement changes screen. loadImages gives it its own tile image.
     */
    public static byte exitTile = 74;
    /**
     * Length of tileImages; the highest index loadImages fills is 105.
     */
    public static int imageSlots = 108;
    public static byte historyLength = 4;
    public static byte trailLength = 3;
    /**
     * Size of the unit pool and of drawOrder; spawnUnit returns this value when no slot is free.
     * Loop counters over units are bytes, so this must stay below 128.
     */
    public static byte maxUnits = 74;
    /**
     * These four codes serve as the unit type and, for typeFoot and typeVehicle, also as the side.
     * Added to friendlyProjectileBase or enemyProjectileBase, they form a shot's type.
     */
    public static byte typeFoot = 0;
    public static byte typeVehicle = 1;
    public static byte typeHero = 2;
    public static byte typeGunner = 3;
    /**
     * cooldown is set to these values to fire, and a shot leaves when it drops to the value - 1. Each
     * value is therefore the number of frames between held-trigger shots.
     */
    public static byte footCooldown = 20;
    public static byte vehicleCooldown = 1;
    public static byte heroCooldown = 8;
    public static byte gunnerCooldown = 12;
    /**
     * Row count of unitImages; loadImages fills rows 0 to 3.
     */
    public static byte unitTypeCount = 6;
    /**
     * updateAi does nothing for a unit whose life is below this value. A badly damaged AI unit
     * therefore stops steering and firing, but keeps its last heading and throttle.
     */
    public static byte minHealth = 10;
    /**
     * Row count of effectImages. It must exceed enemyProjectileBase + typeGunner, which is 23, the
     * highest type a shot can have.
     */
    public static byte effectTypeCount = 30;
    /**
     * Shots and particles share this pool, so a burst of smoke can leave fireWeapon without a free
     * slot.
     */
    public static byte maxProjectiles = 60;
    public static byte emptyKind = 0;
    /**
     * Shots from the typeFoot side get types 10 to 13 and those from the other side 20 to 23.
     * updateProjectiles and checkProjectileHit treat anything from 10 to 23 as a shot and lower
     * values as particles.
     */
    public static byte friendlyProjectileBase = 10;
    /**
     * effectBlast, effectBurst and effectFlash equal friendlyProjectileBase + 1, + 2 and + 3, and
     * effectSpark, effectTrail and effectRing equal enemyProjectileBase + 1, + 2 and + 3. Each
     * therefore names the image row of one shot type.
     */
    public static byte effectBlast = 11;
    public static byte effectBurst = 12;
    public static byte effectFlash = 13;
    public static byte enemyProjectileBase = 20;
    public static byte effectSpark = 21;
    public static byte effectTrail = 22;
    public static byte effectRing = 23;
    public int[][][] unitHistory;
    /**
     * Per projectile slot, trailLength earlier positions stored as {x, y}. Index 0 is the newest
     * sample and the last index the oldest.
     */
    public int[][][] projectileTrail;
    /**
     * World pixel at the top-left of the view. toScreenX and toScreenY subtract these values, and
     * updateCamera keeps them inside the map.
     */
    public int cameraX;
    public int cameraY;
    /**
     * Each drawUnits call recounts this as the number of live units not on the typeFoot side that
     * pass its on-screen test. updateAi lets units fire only while it is above 0, and lets
     * hero-type units idle when it is 0.
     */
    public byte threatCount = 0;
    public int spawnTimer;
    public int tickCounter = 0;
    /**
     * tileSize must equal 1 << tileShift, because pixel-to-tile conversions mix division by
     * tileSize with shifts by tileShift.
     */
    public static byte tileSize = 16;
    public static int tileShift = 4;
    /**
     * Slot of the unit the keys control. It is static but written through this, and every
     * assignment in this class sets heroSlot to the same slot. updateCamera and updateAi read
     * heroSlot, while most other code reads cameraTarget.
     */
    public static byte cameraTarget = 0;
    public static byte heroSlot;
    /**
     * A permutation of unit slot numbers that drawUnits keeps sorted by ground y between calls;
     * initUnits starts it as 0, 1, 2 and so on.
     */
    public byte[] drawOrder;
    public GameState[] units;
    public GameState[] projectiles;
    public static int savedLevelIndex;
    /**
     * Zero-based level number. It picks the map file, the hero's starting heading, the gunners'
     * rank, aggression and weapon ranges, and the hints drawHud shows.
     */
    public static int levelIndex;
    /**
     * Score at the previous drawHud call. While score differs from it, the score is drawn in the
     * highlight colour for that one call.
     */
    public static int lastScore;
    public static int score;
    /**
     * A kill of a foot or vehicle type credited to the controlled unit adds 2, and other credited
     * kills add 1. A message appears each time killCount / 2 rises, so every second single kill
     * shows it. Reaching the exit turns killCount and shotCount into score.
     */
    public static int killCount;
    /**
     * Counts shots fired by the controlled unit only. The exit bonus divides by shotCount / 4 + 1,
     * so fewer shots per kill pays more.
     */
    public static int shotCount;
    public static int comboCount;
    public static int hitStreak = 0;
    public static boolean upKeyHeld;
    public static boolean downKeyHeld;
    public static boolean leftKeyHeld;
    public static boolean rightKeyHeld;
    public static boolean key0Held;
    public static boolean key1Held;
    public static boolean key2Held;
    public static boolean key3Held;
    public static boolean key4Held;
    public static boolean key5Held;
    public static boolean key6Held;
    public static boolean key7Held;
    public static boolean key8Held;
    public static boolean key9Held;
    public static boolean starKeyHeld;
    public static boolean poundKeyHeld;
    public static boolean fireKeyHeld = false;
    /**
     * Pressed flags are read like the held flags, but handleInput clears every one of them at the
     * end of each call. A press therefore acts in one call even if the key was released before it.
     */
    public static boolean upKeyPressed;
    public static boolean downKeyPressed;
    public static boolean leftKeyPressed;
    public static boolean rightKeyPressed;
    public static boolean key0Pressed;
    /**
     * When set, the next handleInput call runs toggleVehicle and then cycleWeapon on the
     * controlled unit, then clears the flag.
     */
    public static boolean pendingCommand;
    /**
     * When set, the next handleInput call runs switchToNearbyUnit once and clears the flag.
     */
    public static boolean pendingScan;
    public static boolean key1Pressed;
    public static boolean key2Pressed;
    public static boolean key3Pressed;
    public static boolean key4Pressed;
    public static boolean key5Pressed;
    public static boolean key6Pressed;
    public static boolean key7Pressed;
    public static boolean key8Pressed;
    public static boolean key9Pressed;
    public static boolean starKeyPressed;
    public static boolean poundKeyPressed;
    public static boolean fireKeyPressed = false;
    /**
     * Shared counter for several loops in this class. spawnUnit sets it to 0 before returning, so
     * a loop driven by loopIndex must not call spawnUnit inside its body.
     */
    public static int loopIndex;
    /**
     * Pixel size of the play view. updateCamera clamps the camera to the map size minus these
     * values, and the update and draw code uses half of each as the range around the controlled
     * unit.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * drawHud shows messageTitle over messageBody while messageTimer is above 0 and hints are
     * enabled, and counts messageTimer down once per call. Every writer sets the timer to 50, and
     * a newer message simply replaces the old one.
     */
    public String messageTitle;
    public String messageBody;
    public int messageTimer;
    public boolean spareFlag = false;
    public byte[] resourceBuffer;
    public DataInputStream mapStream;
    /**
     * Number of images loaded so far. loadNextImage reads file number imageCounter + 1, so the
     * first image read is PP1.
     */
    public short imageCounter = 0;
    public short spareShortA = 0;
    public short spareShortB = 0;
    public Random random = new Random();

    /**
     * Creates the 55 by 55 default map and the image tables, but not the unit and projectile
     * pools, which initUnits creates.
     */
    public Level(GameCanvas gameCanvas) {
        this.gameCanvas = gameCanvas;
        this.showStartScreen = 1;
        this.tiles = new byte[mapCols][mapRows];
        this.drawOrder = new byte[maxUnits];
        this.tileImages = new Image[imageSlots];
        this.unitImages = new Image[unitTypeCount][10];
        this.effectImages = new Image[effectTypeCount][10];
    }

    /**
     * Allocates both pools and the trail array. Each unit slot is filled with a GameState built
     * from emptyKind, each projectile slot with one built from friendlyProjectileBase, and
     * drawOrder starts as the identity order. Calling it again replaces every pool object.
     */
    public void initUnits() {
        if (0 == 1) {
            this.unitHistory = new int[maxUnits][historyLength][2];
        }
        this.projectileTrail = new int[maxProjectiles][trailLength][2];
        this.units = new GameState[maxUnits];
        this.projectiles = new GameState[maxProjectiles];
        loopIndex = 0;
        while (loopIndex < maxUnits) {
            this.units[loopIndex] = new GameState(emptyKind);
            this.drawOrder[loopIndex] = (byte) loopIndex;
            loopIndex++;
        }
        loopIndex = 0;
        while (loopIndex < maxProjectiles) {
            this.projectiles[loopIndex] = new GameState(friendlyProjectileBase);
            loopIndex++;
        }
    }

    /**
     * Math.abs keeps the result at 0 or above for every input except Integer.MIN_VALUE, which
     * stays negative. Callers take randomInt() % n for a value from 0 to n - 1, and some add an
     * offset, so % 8 - 4 gives -4 to 3.
     */
    public int randomInt() {
        return Math.abs(this.random.nextInt());
    }

    /**
     * Closes and clears mapStream and resourceBuffer. Any exception from close is swallowed, and
     * in that case neither field is cleared.
     */
    public void closeMapStream() {
        try {
            this.mapStream.close();
            this.mapStream = null;
            this.resourceBuffer = null;
        } catch (Exception exception) {
        }
    }

    public void idle() {
    }

    /**
     * Builds the path /img/PP<n>.png with n = imageCounter + 1. On failure it returns null without
     * advancing imageCounter, so the next call asks for the same file number again, and a missing
     * file leaves every later slot null as well.
     */
    public Image loadNextImage() {
        try {
            Image image = Image.createImage(new StringBuffer().append("/img/PP").append(this.imageCounter + 1).append(".png").toString());
            this.imageCounter++;
            return image;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Takes the next three file numbers. Because this method and loadImages both draw on
     * imageCounter, the files it gets depend on whether loadImages ran before it.
     */
    public void loadHudImages() {
        try {
            this.alertBanner = loadNextImage();
            this.menuCursor = loadNextImage();
            this.hudRight = loadNextImage();
        } catch (Exception exception) {
        }
    }

    /**
     * Fills the image tables in a fixed order, one file number per loadNextImage call, so the
     * sequence of calls here is the mapping from file numbers to slots; inserting or removing a
     * call shifts every later image. Assignments chained with = put one image in several slots.
     * Returns effectImages[0][0], which is null when its load failed or when an exception escaped
     * the block.
     */
    public Image loadImages() {
        try {
            // Tile values 0 and 1 share one image, and drawTiles also draws tileImages[0] for
            // tiles 19 to 24 in the ground pass.
            this.tileImages[1] = this.tileImages[0] = loadNextImage();
            this.tileImages[2] = loadNextImage();
            this.tileImages[3] = loadNextImage();
            this.tileImages[4] = loadNextImage();
            this.tileImages[5] = loadNextImage();
            this.tileImages[6] = loadNextImage();
            this.tileImages[7] = loadNextImage();
            this.tileImages[8] = loadNextImage();
            this.tileImages[9] = loadNextImage();
            this.tileImages[10] = loadNextImage();
            this.tileImages[11] = loadNextImage();
            this.tileImages[12] = loadNextImage();
            this.tileImages[13] = loadNextImage();
            this.tileImages[14] = loadNextImage();
            this.tileImages[15] = loadNextImage();
            this.tileImages[17] = loadNextImage();
            this.tileImages[18] = loadNextImage();
            this.tileImages[19] = loadNextImage();
            this.tileImages[21] = loadNextImage();
            this.tileImages[22] = loadNextImage();
            this.tileImages[23] = loadNextImage();
            this.tileImages[24] = loadNextImage();
            this.tileImages[25] = loadNextImage();
            this.tileImages[26] = loadNextImage();
            this.tileImages[27] = loadNextImage();
            this.tileImages[28] = loadNextImage();
            this.tileImages[29] = loadNextImage();
            this.tileImages[30] = loadNextImage();
            this.tileImages[31] = loadNextImage();
            this.tileImages[32] = loadNextImage();
            this.tileImages[33] = loadNextImage();
            this.tileImages[34] = loadNextImage();
            this.tileImages[35] = loadNextImage();
            this.tileImages[36] = loadNextImage();
            this.tileImages[37] = loadNextImage();
            this.tileImages[38] = loadNextImage();
            this.tileImages[39] = loadNextImage();
            this.tileImages[40] = loadNextImage();
            this.tileImages[41] = loadNextImage();
            // exitTile, value 74, gets the next image, and slots 101 to 105 follow. drawHud reuses
            // 101 to 103 as weapon icons and 105 as the vehicle icon.
            this.tileImages[exitTile] = loadNextImage();
            this.tileImages[101] = loadNextImage();
            this.tileImages[102] = loadNextImage();
            this.tileImages[103] = loadNextImage();
            this.tileImages[104] = loadNextImage();
            this.tileImages[105] = loadNextImage();
            // Foot and vehicle types get eight direction frames, 0 to 7, indexed by heading /
            // headingDivisor.
            this.unitImages[typeFoot][0] = loadNextImage();
            this.unitImages[typeFoot][1] = loadNextImage();
            this.unitImages[typeFoot][2] = loadNextImage();
            this.unitImages[typeFoot][3] = loadNextImage();
            this.unitImages[typeFoot][4] = loadNextImage();
            this.unitImages[typeFoot][5] = loadNextImage();
            this.unitImages[typeFoot][6] = loadNextImage();
            this.unitImages[typeFoot][7] = loadNextImage();
            this.unitImages[typeVehicle][0] = loadNextImage();
            this.unitImages[typeVehicle][1] = loadNextImage();
            this.unitImages[typeVehicle][2] = loadNextImage();
            this.unitImages[typeVehicle][3] = loadNextImage();
            this.unitImages[typeVehicle][4] = loadNextImage();
            this.unitImages[typeVehicle][5] = loadNextImage();
            this.unitImages[typeVehicle][6] = loadNextImage();
            this.unitImages[typeVehicle][7] = loadNextImage();
            this.unitImages[typeHero][0] = loadNextImage();
            this.unitImages[typeHero][1] = loadNextImage();
            this.unitImages[typeHero][2] = loadNextImage();
            this.unitImages[typeHero][3] = loadNextImage();
            this.unitImages[typeHero][4] = loadNextImage();
            this.unitImages[typeHero][5] = loadNextImage();
            // Frame 8 is needed because drawUnits adds the walk frame to the direction: heading 14
            // or 15 gives direction 7, and walk frame 1 then makes index 8.
            this.unitImages[typeHero][8] = this.unitImages[typeHero][6] = loadNextImage();
            this.unitImages[typeHero][7] = loadNextImage();
            this.unitImages[typeGunner][0] = loadNextImage();
            this.unitImages[typeGunner][1] = loadNextImage();
            this.unitImages[typeGunner][2] = loadNextImage();
            this.unitImages[typeGunner][3] = loadNextImage();
            this.unitImages[typeGunner][4] = loadNextImage();
            this.unitImages[typeGunner][5] = loadNextImage();
            this.unitImages[typeGunner][8] = this.unitImages[typeGunner][6] = loadNextImage();
            this.unitImages[typeGunner][7] = loadNextImage();
            // Row 0 holds nine frames laid out as a palindrome, 0 1 2 3 4 3 2 1 0. This matches
            // frames 9 with frameDelay 1, which type 0 particles use.
            this.effectImages[0][8] = this.effectImages[0][0] = loadNextImage();
            this.effectImages[0][7] = this.effectImages[0][1] = loadNextImage();
            this.effectImages[0][6] = this.effectImages[0][2] = loadNextImage();
            this.effectImages[0][5] = this.effectImages[0][3] = loadNextImage();
            this.effectImages[0][4] = loadNextImage();
            this.effectImages[2][0] = loadNextImage();
            this.effectImages[2][1] = loadNextImage();
            this.effectImages[2][2] = loadNextImage();
            this.effectImages[3][0] = loadNextImage();
            this.effectImages[4][0] = loadNextImage();
            this.effectImages[4][1] = loadNextImage();
            this.effectImages[4][2] = loadNextImage();
            // Types 10 and 20, the shots of foot-type units on either side, share one image, and
            // the next line does the same for 11 and 21.
            this.effectImages[friendlyProjectileBase][0] = this.effectImages[enemyProjectileBase][0] = loadNextImage();
            this.effectImages[effectBlast][0] = this.effectImages[effectSpark][0] = loadNextImage();
            Image[] burstImages = this.effectImages[effectBurst];
            Image[] trailImages = this.effectImages[effectTrail];
            Image[] flashImages = this.effectImages[effectFlash];
            Image[] ringImages = this.effectImages[effectRing];
            // One image serves types 12, 13, 22 and 23.
            Image sharedImage = loadNextImage();
            ringImages[0] = sharedImage;
            flashImages[0] = sharedImage;
            trailImages[0] = sharedImage;
            burstImages[0] = sharedImage;
            this.effectImages[5][0] = loadNextImage();
            this.effectImages[5][1] = loadNextImage();
            // Rows 6 and 7 are seven-frame palindromes, 0 1 2 3 2 1 0, matching type 6 smoke with
            // frames 7. Row 7 particles use frames 4 and stay on frames 0 to 3.
            this.effectImages[6][0] = this.effectImages[6][6] = loadNextImage();
            this.effectImages[6][1] = this.effectImages[6][5] = loadNextImage();
            this.effectImages[6][2] = this.effectImages[6][4] = loadNextImage();
            this.effectImages[6][3] = loadNextImage();
            this.effectImages[7][0] = this.effectImages[7][6] = loadNextImage();
            this.effectImages[7][1] = this.effectImages[7][5] = loadNextImage();
            this.effectImages[7][2] = this.effectImages[7][4] = loadNextImage();
            this.effectImages[7][3] = loadNextImage();
            this.effectImages[8][0] = loadNextImage();
            this.effectImages[9][0] = loadNextImage();
            // closeMapStream and initUnits run only after every image call has returned, so an
            // exception anywhere above leaves the pools unallocated.
            closeMapStream();
            initUnits();
        } catch (Exception exception) {
            // Nulls the returned image so a caller that tests the result sees the failure.
            this.effectImages[0][0] = null;
        }
        return this.effectImages[0][0];
    }

    /**
     * Sets every projectile's trail samples to its current position, so no trail line spans an old
     * slot position. It then resets the controlled unit's rank to 0 and snaps the camera onto that
     * unit with updateCamera(1), so spawnUnits must already have placed the units.
     */
    public void initTrails() {
        if (0 == 1) {
            for (byte unit = 0; unit < maxUnits; unit++) {
                for (byte step = (byte) (historyLength - 1); step >= 0; step--) {
                    this.unitHistory[unit][step][0] = this.units[unit].x + 16;
                    this.unitHistory[unit][step][1] = this.units[unit].y + 32;
                }
            }
        }
        for (byte projectile = 0; projectile < maxProjectiles; projectile++) {
            for (byte step = (byte) (trailLength - 1); step >= 0; step--) {
                this.projectileTrail[projectile][step][0] = this.projectiles[projectile].x;
                this.projectileTrail[projectile][step][1] = this.projectiles[projectile].y;
            }
        }
        this.units[cameraTarget].rank = 0;
        updateCamera(1);
    }

    public void resetStats() {
        shotCount = 0;
        comboCount = 0;
        hitStreak = 0;
        killCount = 0;
        score = 0;
    }

    /**
     * Reads a map resource: one byte of columns, one byte of rows, then one byte per tile, row by
     * row with columns inner, stored as tiles[col][row]. For a header of 3 and 2 followed by bytes
     * a to f, row 0 is a b c and row 1 is d e f. mapCols and mapRows are static, so they change
     * for the whole class as soon as the header is read.
     */
    public void loadMap(String path) {
        try {
            byte[] buffer = new byte[4];
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
            stream.read(buffer, 0, 1);
            mapCols = buffer[0];
            stream.read(buffer, 0, 1);
            mapRows = buffer[0];
            this.tiles = new byte[mapCols][mapRows];
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    this.tiles[col][row] = 0;
                }
            }
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    stream.read(buffer, 0, 1);
                    this.tiles[col][row] = buffer[0];
                }
            }
            stream.close();
            return;
        } catch (Exception e) {
            return;
        }
    }
//关卡恢复方法
    public void startLevel() {
        // Every key flag is cleared so that keys still down from the previous screen cannot act on
        // the new level.
        this.tickCounter = 0;
        this.spawnTimer = 0;
        this.frameTick = 0;
        fireKeyHeld = false;
        poundKeyHeld = false;
        starKeyHeld = false;
        key9Held = false;
        key8Held = false;
        key7Held = false;
        key6Held = false;
        key5Held = false;
        key4Held = false;
        key3Held = false;
        key2Held = false;
        key1Held = false;
        key0Held = false;
        rightKeyHeld = false;
        leftKeyHeld = false;
        downKeyHeld = false;
        upKeyHeld = false;
        fireKeyPressed = false;
        poundKeyPressed = false;
        starKeyPressed = false;
        key9Pressed = false;
        key8Pressed = false;
        key7Pressed = false;
        key6Pressed = false;
        key5Pressed = false;
        key4Pressed = false;
        key3Pressed = false;
        key2Pressed = false;
        key1Pressed = false;
        key0Pressed = false;
        rightKeyPressed = false;
        leftKeyPressed = false;
        downKeyPressed = false;
        upKeyPressed = false;
        // levelIndex 0 reads /maps/level1.MAP, and levelIndex 2 reads /maps/level3.MAP.
        loadMap(new StringBuffer().append("/maps/level").append(levelIndex + 1).append(".MAP").toString());
        this.spawnTimer = 4;
        this.tickCounter = 4;
        // Frees every shot and particle, then every unit. Each unit's weapon reverts to
        // defaultWeapon with only the pistol owned. spawnUnit does not clear the weapon flags, so
        // this reset is what keeps pickups and gunner weapons from carrying over into the next
        // level.
        for (int i = 0; i < maxProjectiles; i++) {
            this.projectiles[i].life = 0;
        }
        for (int i = 0; i < maxUnits; i++) {
            this.units[i].life = 0;
            this.units[i].weapon = this.units[i].defaultWeapon;
            this.units[i].hasPistol = 1;
            this.units[i].hasLauncher = 0;
            this.units[i].hasMachineGun = 0;
        }
        killCount = 0;
        shotCount = 0;
        // The order matters: spawnUnits places the hero, initTrails then centres the camera on it,
        // and initUnitHistory runs last.
        spawnUnits();
        initTrails();
        initUnitHistory();
    }

    /**
     * Frees all unit slots, spawns the controlled hero first, then scans the map for marker tiles.
     * Marker 70 moves the hero and 71 spawns a gunner on the typeVehicle side; 72 spawns a
     * vehicle, 73 a foot unit and 75 a hero, all three on the typeFoot side. Each marker is
     * replaced by the tile on its left, so a marker must never sit in column 0.
     */
    public void spawnUnits() {
        for (int unit = 0; unit < maxUnits; unit++) {
            this.units[unit].life = 0;
        }
        // The returned slot becomes both cameraTarget and heroSlot, so the camera and the AI start
        // out centred on this hero.
        this.cameraTarget = heroSlot = spawnUnit(typeHero, typeFoot);
        // Levels 0 to 4 fix the starting heading. With headingDivisor 2, heading 4 is direction 2
        // (right), 8 is direction 4 (down) and 0 is up. Other levels keep spawnUnit's random
        // heading.
        if (levelIndex == 0) {
            this.units[heroSlot].heading = 4;
        }
        if (levelIndex == 1) {
            this.units[heroSlot].heading = 8;
        }
        if (levelIndex == 2) {
            this.units[heroSlot].heading = 0;
        }
        if (levelIndex == 3) {
            this.units[heroSlot].heading = 4;
        }
        if (levelIndex == 4) {
            this.units[heroSlot].heading = 4;
        }
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < mapCols; col++) {
                switch (this.tiles[col][row]) {
                    // Units are placed 4 pixels into their tile, so a marker at column 3, row 5
                    // puts the unit at (52, 84). When a map has several 70 markers, the hero ends
                    // at the last one scanned.
                    case 70:
                        this.units[heroSlot].x = (col * tileSize) + 4;
                        this.units[heroSlot].y = (row * tileSize) + 4;
                        this.tiles[col][row] = this.tiles[col - 1][row];
                        break;
                    // Every marker that spawns takes a unit slot, and the returned slot is used
                    // directly. A map therefore needs fewer spawn markers than the maxUnits - 1
                    // slots left after the hero.
                    case 71:
                        byte spawned = spawnUnit(typeGunner, typeVehicle);
                        this.units[spawned].x = (col * tileSize) + 4;
                        this.units[spawned].y = (row * tileSize) + 4;
                        this.tiles[col][row] = this.tiles[col - 1][row];
                        break;
                    case 72:
                        byte spawned2 = spawnUnit(typeVehicle, typeFoot);
                        this.units[spawned2].x = (col * tileSize) + 4;
                        this.units[spawned2].y = (row * tileSize) + 4;
                        this.tiles[col][row] = this.tiles[col - 1][row];
                        break;
                    case 73:
                        byte spawned3 = spawnUnit(typeFoot, typeFoot);
                        this.units[spawned3].x = (col * tileSize) + 4;
                        this.units[spawned3].y = (row * tileSize) + 4;
                        this.tiles[col][row] = this.tiles[col - 1][row];
                        break;
                    case 75:
                        byte spawned4 = spawnUnit(typeHero, typeFoot);
                        this.units[spawned4].x = (col * tileSize) + 4;
                        this.units[spawned4].y = (row * tileSize) + 4;
                        this.tiles[col][row] = this.tiles[col - 1][row];
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public byte spawnUnit(byte type, int owner) {
        Rect box = new Rect();
        byte slot = 0;
        // A slot is free when its life is 0. The first free slot is taken, so after the
        // reset in spawnUnits the hero gets slot 0.
        while (slot < maxUnits && this.units[slot].life != 0) {
            slot = (byte) (slot + 1);
        }
        // maxUnits means the pool is full and nothing was set up. Callers index units with the
        // result, so a free slot must exist.
        if (slot == maxUnits) {
            return slot;
        }
        // The default position is tile (10, 10), pixel (160, 160). Callers normally move the unit
        // afterwards; the hero stays here if the map has no 70 marker.
        this.units[slot].x = 10;
        this.units[slot].y = 10;
        this.units[slot].x *= tileSize;
        this.units[slot].y *= tileSize;
        // A 20 by 20 box is used for foot and vehicle types; heroes and gunners shrink it to 12 by
        // 12 below.
        this.units[slot].width = 20;
        this.units[slot].height = 20;
        this.units[slot].altitude = 0;
        box.width = this.units[slot].width;
        box.height = this.units[slot].height;
        box.x = this.units[slot].x;
        box.y = this.units[slot].y;
        this.units[slot].velocityX = 0;
        this.units[slot].velocityY = 0;
        this.units[slot].throttle = 0;
        this.units[slot].animCounter = 0;
        // side is typeFoot for the player's side, typeVehicle for the opposing one.
        this.units[slot].type = type;
        this.units[slot].side = (byte) owner;
        // Each of the four types sets headingDivisor to 2 below, so only a type outside 0 to 3
        // keeps 1.
        this.units[slot].headingDivisor = 1;
        this.units[slot].rank = 0;
        // frames * frameDelay is the length of the walk cycle, and animCounter / frameDelay gives
        // the frame; 2 and 2 give 4 ticks alternating frames 0 and 1. life is the health.
        if (type == typeFoot) {
            this.units[slot].frames = 0;
            this.units[slot].frameDelay = 1;
            this.units[slot].maxLife = 100;
            // A type outside 0..3 never sets life, so its slot stays free and can be handed
            // out again.
            this.units[slot].life = 100;
            this.units[slot].friction = 1;
            this.units[slot].acceleration = 2;
            this.units[slot].topSpeed = 3;
            this.units[slot].damage = 30;
            this.units[slot].headingDivisor = 2;
        } else if (type == typeVehicle) {
            this.units[slot].frames = 0;
            this.units[slot].frameDelay = 1;
            this.units[slot].maxLife = 100;
            this.units[slot].life = 100;
            this.units[slot].friction = 2;
            this.units[slot].acceleration = 2;
            this.units[slot].topSpeed = 7;
            this.units[slot].damage = 15;
            this.units[slot].headingDivisor = 2;
        } else if (type == typeHero) {
            this.units[slot].frames = 2;
            this.units[slot].frameDelay = 2;
            this.units[slot].maxLife = 100;
            this.units[slot].life = 100;
            this.units[slot].friction = 2;
            this.units[slot].acceleration = 3;
            this.units[slot].topSpeed = 4;
            this.units[slot].damage = 1;
            this.units[slot].damage = 10;
            this.units[slot].headingDivisor = 2;
            this.units[slot].width = 12;
            this.units[slot].height = 12;
            // aggression sets how often the AI acts: out of 25 for steering and out of 80 for firing
            // in updateAi. Heroes get 4..11.
            this.units[slot].aggression = (byte) (4 + (randomInt() % 8));
        } else if (type == typeGunner) {
            this.units[slot].frames = 2;
            this.units[slot].frameDelay = 2;
            // On level 0 gunners start at rank 0 with 50 health; on level 2
            // they start at up to rank 2 with 70.
            this.units[slot].rank = (byte) (randomInt() % (1 + levelIndex));
            this.units[slot].maxLife = 50 + (this.units[slot].rank * 10);
            this.units[slot].life = 50 + (this.units[slot].rank * 10);
            this.units[slot].friction = 1;
            this.units[slot].acceleration = 2;
            this.units[slot].topSpeed = 3;
            this.units[slot].damage = 1;
            this.units[slot].aggression = (byte) (2 + levelIndex + (randomInt() % 3));
            this.units[slot].damage = 5;
            this.units[slot].headingDivisor = 2;
            this.units[slot].width = 12;
            this.units[slot].height = 12;
            // Gunner weapons widen with the level: level 0 always gives weapon 0, level 1 gives 0
            // or 1, and level 2 and beyond give 0 to 2.
            int subtype = levelIndex + 1 > 3 ? randomInt() % 3 : randomInt() % (1 + levelIndex);
            // Setting the owned flag for the chosen weapon lets cycleWeapon come back to it.
            this.units[slot].weapon = (byte) subtype;
            switch (subtype) {
                case 0:
                    this.units[slot].hasPistol = 1;
                    break;
                case 1:
                    this.units[slot].hasMachineGun = 1;
                    break;
                case 2:
                    this.units[slot].hasLauncher = 1;
                    break;
                default:
                    break;
            }
        }
        // Only foot and vehicle types are occupied. Spawned units start empty.
        this.units[slot].occupied = 0;
        // The heading is 0..15, and heading / headingDivisor picks one of 8 directions.
        this.units[slot].heading = (byte) (randomInt() % 15);
        this.units[slot].fall = 0;
        // fireWeapon adds rangeBonus to each shot's life, which is its number of frames in flight.
        this.units[slot].rangeBonus = 8;
        loopIndex = 0;
        return slot;
    }

    /**
     * Converts a world x to a screen x; the result is negative for points left of the view.
     */
    public int toScreenX(int worldX) {
        return worldX - this.cameraX;
    }

    public int toScreenY(int worldY) {
        return worldY - this.cameraY;
    }

    /**
     * snap 1 centres the camera on heroSlot at once, and snap 0 moves it halfway toward that
     * centred position. With cameraX 100, hero x 300 and viewWidth 176, the centre is 212 and snap
     * 0 gives (100 + 300 - 88) / 2 = 156. The result is then clamped to the map.
     */
    public void updateCamera(int snap) {
        if (snap == 0) {
            this.cameraX = (this.cameraX + this.units[heroSlot].x - (viewWidth / 2)) / 2;
            this.cameraY = (this.cameraY + this.units[heroSlot].y - (viewHeight / 2)) / 2;
        } else {
            this.cameraX = this.units[heroSlot].x - (viewWidth / 2);
            this.cameraY = this.units[heroSlot].y - (viewHeight / 2);
        }
        if (this.cameraX < 0) {
            this.cameraX = 0;
        }
        if (this.cameraX > (mapCols * tileSize) - viewWidth) {
            this.cameraX = (mapCols * tileSize) - viewWidth;
        }
        if (this.cameraY < 0) {
            this.cameraY = 0;
        }
        // The upper clamps run after the lower ones, so on a map smaller than the view the camera
        // ends negative: mapCols 10 with viewWidth 176 gives cameraX -16.
        if (this.cameraY > (mapRows * tileSize) - viewHeight) {
            this.cameraY = (mapRows * tileSize) - viewHeight;
        }
    }

    /**
     * Pass 0 draws the ground layer and pass 1 draws only tiles 18 to 24, so those tiles appear
     * over anything drawn between the two passes. Each tile is drawn at its top-left corner,
     * shifted by how far the camera sits inside the first tile.
     */
    public void drawTiles(Graphics graphics, int pass) {
        int firstCol = this.cameraX >> tileShift;
        int firstRow = this.cameraY >> tileShift;
        // cameraX 40 with a 176-wide view gives columns 2..13, drawn from x -8. The extra column
        // covers the partial tile at the edges.
        int endCol = firstCol + (viewWidth >> tileShift) + 1;
        int endRow = firstRow + (viewHeight >> tileShift) + 1;
        // A view width that is not a multiple of tileSize needs one more column, so that the
        // partial tile at the right edge is drawn.
        if (viewWidth % tileSize != 0) {
            endCol++;
        }
        if (viewHeight % tileSize != 0) {
            endRow++;
        }
        int pixelOffsetX = this.cameraX - (firstCol * tileSize);
        int pixelOffsetY = this.cameraY - (firstRow * tileSize);
        // Clamping stops rows and columns past the map's far edges from being read.
        if (endCol > mapCols) {
            endCol = mapCols;
        }
        if (endRow > mapRows) {
            endRow = mapRows;
        }
        for (int row = firstRow; row < endRow; row++) {
            for (int col = firstCol; col < endCol; col++) {
                byte tile = this.tiles[col][row];
                // In the ground pass, tiles 19 to 24 draw the plain ground image and tile 18 draws
                // nothing. Tiles above 70 draw their left neighbour's image first, so the marker
                // or item image sits on matching ground; such tiles therefore need a column to
                // their left.
                if (pass == 0) {
                    if (tile > 18 && tile < 25) {
                        drawImage(graphics, this.tileImages[0], ((col - firstCol) * tileSize) - pixelOffsetX, ((row - firstRow) * tileSize) - pixelOffsetY, Graphics.TOP | Graphics.LEFT);
                    } else if (tile != 18 && tile != 19) {
                        if (tile > 70) {
                            drawImage(graphics, this.tileImages[this.tiles[col - 1][row]], ((col - firstCol) * tileSize) - pixelOffsetX, ((row - firstRow) * tileSize) - pixelOffsetY, Graphics.TOP | Graphics.LEFT);
                            drawImage(graphics, this.tileImages[tile], ((col - firstCol) * tileSize) - pixelOffsetX, ((row - firstRow) * tileSize) - pixelOffsetY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawImage(graphics, this.tileImages[tile], ((col - firstCol) * tileSize) - pixelOffsetX, ((row - firstRow) * tileSize) - pixelOffsetY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else if (tile > 17 && tile < 25) {
                    // The second pass draws tiles 18 to 24 with their own images.
                    drawImage(graphics, this.tileImages[tile], ((col - firstCol) * tileSize) - pixelOffsetX, ((row - firstRow) * tileSize) - pixelOffsetY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Hero and gunner types board the first live, unoccupied foot or vehicle type within 32 pixels
     * on both axes, in slot order, while foot and vehicle types eject their rider. The vehicle's
     * riderLife carries the rider's health across both steps. If nothing is within reach, a hero
     * or gunner is left unchanged.
     */
    public void toggleVehicle(int unit) {
        if (this.units[unit].type == typeHero || this.units[unit].type == typeGunner) {
            for (byte other = 0; other < maxUnits; other++) {
                // Any such unit qualifies whatever its side, because boarding copies the rider's
                // side into it.
                if (this.units[other].life > 0 && Math.abs(this.units[unit].x - this.units[other].x) < 32 && Math.abs(this.units[unit].y - this.units[other].y) < 32 && this.units[other].occupied == 0 && this.units[other].type != typeHero && this.units[other].type != typeGunner) {
                    // The vehicle's riderLife keeps the rider's health. The rider's slot is freed,
                    // and its rank, side and aggression move into the vehicle.
                    this.units[other].riderLife = this.units[unit].life;
                    this.units[unit].life = 0;
                    if (unit == this.cameraTarget) {
                        heroSlot = other;
                        this.cameraTarget = other;
                    }
                    this.units[other].occupied = 1;
                    this.units[other].rank = this.units[unit].rank;
                    this.units[other].side = this.units[unit].side;
                    this.units[other].aggression = this.units[unit].aggression;
                    // Setting other to maxUnits ends the loop after the first boarding.
                    other = maxUnits;
                }
            }
            return;
        }
        if (this.units[unit].type == typeVehicle || this.units[unit].type == typeFoot) {
            int oldX = this.units[unit].x;
            int oldY = this.units[unit].y;
            byte oldFrame = this.units[unit].rank;
            int oldRiderLife = this.units[unit].riderLife;
            // The emptied unit stays alive with rank 0 and keeps the side it took from its rider.
            this.units[unit].occupied = 0;
            this.units[unit].rank = 0;
            byte replacement;
            // The ejected unit appears 8 pixels right and down with the stored health; if riderLife
            // is 0, its slot stays free. A typeFoot-side rider comes out as typeHero and an
            // opposing one as typeGunner, with a second gunner (at spawn health) one time in two.
            if (unit == this.cameraTarget) {
                replacement = spawnUnit(typeHero, typeFoot);
                heroSlot = replacement;
                this.cameraTarget = replacement;
            } else if (this.units[unit].side == typeFoot) {
                replacement = spawnUnit(typeHero, typeFoot);
            } else {
                if (randomInt() % 2 == 0) {
                    // spawnUnit is given typeFoot as the owner here, so gunners that step out of
                    // an opposing unit join the typeFoot side.
                    byte spawned = spawnUnit(typeGunner, typeFoot);
                    this.units[spawned].x = oldX + 8;
                    this.units[spawned].y = oldY + 8;
                    this.units[spawned].rank = oldFrame;
                }
                replacement = spawnUnit(typeGunner, typeFoot);
            }
            this.units[replacement].x = oldX + 8;
            this.units[replacement].y = oldY + 8;
            this.units[replacement].rank = oldFrame;
            // The rider's health is set last, after spawnUnit gave it the type's full health, so a
            // rider that boarded with 40 health comes out with 40.
            this.units[replacement].life = oldRiderLife;
        }
    }

    /**
     * Moves weapon on to the next one the unit owns: 0 via hasPistol, 1 via hasMachineGun, 2 via
     * hasLauncher. From 0, with only 0 and 2 owned, it goes to 2; past 2 it wraps to defaultWeapon.
     * Always returns 0.
     */
    public int cycleWeapon(int unit) {
        this.units[unit].weapon++;
        if (this.units[unit].weapon == 0 && this.units[unit].hasPistol != 1) {
            this.units[unit].weapon++;
        }
        if (this.units[unit].weapon == 1 && this.units[unit].hasMachineGun != 1) {
            this.units[unit].weapon++;
        }
        if (this.units[unit].weapon == 2 && this.units[unit].hasLauncher != 1) {
            this.units[unit].weapon++;
        }
        if (this.units[unit].weapon > 2) {
            this.units[unit].weapon = this.units[unit].defaultWeapon;
        }
        return 0;
    }

    /**
     * Passes control to a live typeFoot-side hero, gunner, or occupied foot or vehicle type within
     * half a view of the controlled unit. The search starts after the current slot and then wraps
     * to 0, so repeated calls cycle through the candidates. The wrapped pass also reaches the
     * current slot, which qualifies while it is alive, so with no other candidate control stays
     * and the method still returns 1. It returns 0 only when no slot qualifies, as after the
     * controlled unit died with no ally in range.
     */
    public int switchToNearbyUnit() {
        // Candidates are measured at x - width / 2 and y - height / 2, not at their stored
        // position.
        for (byte other = (byte) (this.cameraTarget + 1); other < maxUnits; other++) {
            if (this.units[other].life > 0 && this.units[other].side == typeFoot && Math.abs(this.units[this.cameraTarget].x - (this.units[other].x - (this.units[other].width / 2))) < (viewWidth / 2) && Math.abs(this.units[this.cameraTarget].y - (this.units[other].y - (this.units[other].height / 2))) < (viewHeight / 2)) {
                if (this.units[other].type >= typeHero) {
                    heroSlot = other;
                    this.cameraTarget = other;
                    return 1;
                } else if (this.units[other].occupied > 0) {
                    heroSlot = other;
                    this.cameraTarget = other;
                    return 1;
                }
            }
        }
        for (byte other2 = 0; other2 < maxUnits; other2++) {
            if (this.units[other2].life > 0 && this.units[other2].side == typeFoot && Math.abs(this.units[this.cameraTarget].x - (this.units[other2].x - (this.units[other2].width / 2))) < (viewWidth / 2) && Math.abs(this.units[this.cameraTarget].y - (this.units[other2].y - (this.units[other2].height / 2))) < (viewHeight / 2)) {
                if (this.units[other2].type >= typeHero) {
                    heroSlot = other2;
                    this.cameraTarget = other2;
                    return 1;
                } else if (this.units[other2].occupied > 0) {
                    heroSlot = other2;
                    this.cameraTarget = other2;
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Every image draw passes through here with the MIDP anchor flags chosen by the caller.
     */
    public void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    /**
     * Sets heading and throttle for the controlled unit from the key flags. Throttle is cleared
     * first, so the unit accelerates only on calls with a key down. Hero and gunner types face
     * straight in eight directions, one key each; foot and vehicle types steer like a tank, with
     * up and down setting throttle 1 and -1 and left and right turning the heading by one step.
     */
    public void handleInput(Graphics graphics) {
        this.units[this.cameraTarget].throttle = 0;
        if (pendingCommand) {
            // One command both toggles the vehicle and advances the weapon, so boarding or leaving
            // also steps the weapon on.
            toggleVehicle(this.cameraTarget);
            cycleWeapon(this.cameraTarget);
            pendingCommand = false;
        }
        if (pendingScan) {
            switchToNearbyUnit();
            pendingScan = false;
        }
        if (key5Held) {
        }
        // The blocks run in order and later ones override the heading. With up and right both
        // held, up sets 0, right sets 4, and the diagonal block below sets 2.
        if (upKeyHeld || key2Held || upKeyPressed || key2Pressed) {
            if (this.units[this.cameraTarget].type == typeHero || this.units[this.cameraTarget].type == typeGunner) {
                this.units[this.cameraTarget].heading = 0;
                this.units[this.cameraTarget].throttle = 1;
            } else {
                this.units[this.cameraTarget].throttle = 1;
            }
        }
        if (rightKeyHeld || key6Held || rightKeyPressed || key6Pressed) {
            if (this.units[this.cameraTarget].type == typeHero || this.units[this.cameraTarget].type == typeGunner) {
                this.units[this.cameraTarget].heading = 4;
                this.units[this.cameraTarget].throttle = 1;
            } else {
                // Foot and vehicle types turn one of 16 steps per call, wrapping from 15 to 0.
                // With headingDivisor 2, two calls turn the sprite by one direction.
                this.units[this.cameraTarget].heading++;
                if (this.units[this.cameraTarget].heading > 15) {
                    this.units[this.cameraTarget].heading = 0;
                }
            }
        }
        if (downKeyHeld || key8Held || downKeyPressed || key8Pressed) {
            if (this.units[this.cameraTarget].type == typeHero || this.units[this.cameraTarget].type == typeGunner) {
                this.units[this.cameraTarget].heading = 8;
                this.units[this.cameraTarget].throttle = 1;
            } else {
                // throttle -1 reverses the acceleration in moveUnit, so the unit backs up along
                // its heading.
                this.units[this.cameraTarget].throttle = -1;
            }
        }
        if (leftKeyHeld || key4Held || leftKeyPressed || key4Pressed) {
            if (this.units[this.cameraTarget].type == typeHero || this.units[this.cameraTarget].type == typeGunner) {
                this.units[this.cameraTarget].heading = 12;
                this.units[this.cameraTarget].throttle = 1;
            } else {
                this.units[this.cameraTarget].heading--;
                if (this.units[this.cameraTarget].heading < 0) {
                    this.units[this.cameraTarget].heading = 15;
                }
            }
        }
        if (!key9Held && key9Pressed) {
        }
        // Diagonal headings for units that fire in eight directions
        if (this.units[this.cameraTarget].type == typeHero || this.units[this.cameraTarget].type == typeGunner) {
            // Each diagonal accepts its numeric key or both neighbouring arrow or numeric keys,
            // and key 5 counts as down in the two lower diagonals.
            if (key3Held || key2Held && key6Held || upKeyHeld && rightKeyHeld || key3Pressed || key2Pressed && key6Pressed || upKeyPressed && rightKeyPressed) {
                this.units[this.cameraTarget].heading = 2;
                this.units[this.cameraTarget].throttle = 1;
            }
            if (key9Held || (key8Held || key5Held) && key6Held || downKeyHeld && rightKeyHeld || key9Pressed || (key8Pressed || key5Pressed) && key6Pressed || downKeyPressed && rightKeyPressed) {
                this.units[this.cameraTarget].heading = 6;
                this.units[this.cameraTarget].throttle = 1;
            }
            if (key7Held || (key8Held || key5Held) && key4Held || downKeyHeld && leftKeyHeld || key7Pressed || (key8Pressed || key5Pressed) && key4Pressed || downKeyPressed && leftKeyPressed) {
                this.units[this.cameraTarget].heading = 10;
                this.units[this.cameraTarget].throttle = 1;
            }
            if (key1Held || key2Held && key4Held || upKeyHeld && leftKeyHeld || key1Pressed || key2Pressed && key4Pressed || upKeyPressed && leftKeyPressed) {
                this.units[this.cameraTarget].heading = 14;
                this.units[this.cameraTarget].throttle = 1;
            }
        }
        if (starKeyHeld || starKeyPressed) {
            // On foot and vehicle types these keys throttle forward. A hero sets its cooldown,
            // which starts a shot, when cooldown is 0.
            if (this.units[this.cameraTarget].type < typeHero) {
                this.units[this.cameraTarget].throttle = 1;
            } else if (this.units[this.cameraTarget].cooldown == 0) {
                if (this.units[this.cameraTarget].type == typeHero) {
                    this.units[this.cameraTarget].cooldown = heroCooldown;
                }
                if (this.units[this.cameraTarget].type == typeFoot) {
                    this.units[this.cameraTarget].cooldown = footCooldown;
                }
            }
        }
        // The fire key arms only hero and foot types, and only once the previous cooldown has run
        // out. A gunner or vehicle type under control gets no cooldown from either key.
        if (fireKeyHeld && this.units[this.cameraTarget].cooldown == 0) {
            if (this.units[this.cameraTarget].type == typeHero) {
                this.units[this.cameraTarget].cooldown = heroCooldown;
            }
            if (this.units[this.cameraTarget].type == typeFoot) {
                this.units[this.cameraTarget].cooldown = footCooldown;
            }
        }
        fireKeyPressed = false;
        poundKeyPressed = false;
        starKeyPressed = false;
        key9Pressed = false;
        key8Pressed = false;
        key7Pressed = false;
        key6Pressed = false;
        key5Pressed = false;
        key4Pressed = false;
        key3Pressed = false;
        key2Pressed = false;
        key1Pressed = false;
        key0Pressed = false;
        rightKeyPressed = false;
        leftKeyPressed = false;
        downKeyPressed = false;
        upKeyPressed = false;
        updateFacing(this.units[this.cameraTarget]);
    }

    /**
     * Applies one frame of motion. Throttle adds acceleration along the heading on the axes allowed
     * by xDir and yDir, speed is capped at ±topSpeed, friction applies every second
     * frame, then gravity and position are updated.
     */
    public void moveUnit(GameState unit, byte xDir, byte yDir, int index) {
        // Animation advances only while throttled. With frames 0 the counter wraps to 0 at once,
        // which keeps foot and vehicle types on a single frame per direction.
        if (unit.throttle != 0) {
            unit.animCounter++;
            if (unit.animCounter >= unit.frames * unit.frameDelay) {
                unit.animCounter = 0;
            }
            // Heading index: 0 up, 1 up-right, 2 right, 3 down-right, 4 down, 5 down-left, 6 left,
            // 7 up-left, with x growing right and y growing down. Index 8 and above gives no
            // thrust. With headingDivisor 2, heading 6 gives index 3.
            switch (unit.heading / unit.headingDivisor) {
                case 0:
                    if (yDir == 1) {
                        unit.velocityY -= unit.acceleration * unit.throttle;
                    }
                    break;
                case 1:
                    if (xDir == 1) {
                        unit.velocityX += unit.acceleration * unit.throttle;
                    }
                    if (yDir == 1) {
                        unit.velocityY -= unit.acceleration * unit.throttle;
                    }
                    break;
                case 2:
                    if (xDir == 1) {
                        unit.velocityX += unit.acceleration * unit.throttle;
                    }
                    break;
                case 3:
                    if (xDir == 1) {
                        unit.velocityX += unit.acceleration * unit.throttle;
                    }
                    if (yDir == 1) {
                        unit.velocityY += unit.acceleration * unit.throttle;
                    }
                    break;
                case 4:
                    if (yDir == 1) {
                        unit.velocityY += unit.acceleration * unit.throttle;
                    }
                    break;
                case 5:
                    if (xDir == 1) {
                        unit.velocityX -= unit.acceleration * unit.throttle;
                    }
                    if (yDir == 1) {
                        unit.velocityY += unit.acceleration * unit.throttle;
                    }
                    break;
                case 6:
                    if (xDir == 1) {
                        unit.velocityX -= unit.acceleration * unit.throttle;
                    }
                    break;
                case 7:
                    if (xDir == 1) {
                        unit.velocityX -= unit.acceleration * unit.throttle;
                    }
                    if (yDir == 1) {
                        unit.velocityY -= unit.acceleration * unit.throttle;
                    }
                    break;
                default:
                    break;
            }
            // Each axis is clamped on its own, so a diagonal move reaches topSpeed on both axes at
            // once: a hero with topSpeed 4 can move (4, -4) per frame. The clamp runs only while
            // throttle is set.
            byte limit = unit.topSpeed;
            if (unit.velocityX > limit) {
                unit.velocityX = limit;
            }
            if (unit.velocityY > limit) {
                unit.velocityY = limit;
            }
            if (unit.velocityX < (-limit)) {
                unit.velocityX = (byte) (-limit);
            }
            if (unit.velocityY < (-limit)) {
                unit.velocityY = (byte) (-limit);
            }
        }
        // Friction every second frame
        if (this.frameTick % 2 == 0) {
            // Friction that would carry a velocity past zero stops at zero instead, so velocityX 1
            // with friction 2 becomes 0, not -1. Because the positive branch leaves 0, the
            // negative branch that follows does not apply friction again.
            if (unit.velocityX > 0) {
                unit.velocityX = (byte) (unit.velocityX - unit.friction);
                if (unit.velocityX < 0) {
                    unit.velocityX = 0;
                }
            }
            if (unit.velocityX < 0) {
                unit.velocityX = (byte) (unit.velocityX + unit.friction);
                if (unit.velocityX > 0) {
                    unit.velocityX = 0;
                }
            }
            if (unit.velocityY > 0) {
                unit.velocityY = (byte) (unit.velocityY - unit.friction);
                if (unit.velocityY < 0) {
                    unit.velocityY = 0;
                }
            }
            if (unit.velocityY < 0) {
                unit.velocityY = (byte) (unit.velocityY + unit.friction);
                if (unit.velocityY > 0) {
                    unit.velocityY = 0;
                }
            }
        }
        // fall is a constant push on y each frame; particles pass their fall value here.
        unit.velocityY += unit.fall;
        // riseSpeed falls by gravity 1 per frame, and altitude is the height above the ground.
        // Starting at riseSpeed 3 the altitude runs 2, 3, 3, 2, 0, and landing resets both to 0.
        unit.riseSpeed--;
        // Velocity is applied after friction and fall, so a projectile with friction 0 keeps its
        // full speed: a shot with acceleration 4 and topSpeed 12 moves 4, 8, 12 and then 12 pixels
        // per frame.
        unit.x += unit.velocityX;
        unit.y += unit.velocityY;
        unit.altitude += unit.riseSpeed;
        if (unit.altitude < 0) {
            unit.riseSpeed = 0;
            unit.altitude = 0;
        }
    }

    /**
     * facingLeft is set to 0 for heading 1..3 and to 1 for 5..7. Other values leave it unchanged.
     */
    public void updateFacing(GameState unit) {
        if (unit.heading == 1 || unit.heading == 2 || unit.heading == 3) {
            unit.facingLeft = 0;
        } else if (unit.heading == 5 || unit.heading == 6 || unit.heading == 7) {
            unit.facingLeft = 1;
        }
    }

    /**
     * Called each frame while cooldown > 0. It counts down to 0, which re-arms the trigger.
     */
    public void fireWeapon(byte unit) {
        // For the controlled unit, handleInput sets cooldown earlier in the same updateUnits call,
        // so its shot leaves on that frame. An AI unit's trigger is set in updateAi after this
        // call, so its shot leaves on the next frame.
        this.units[unit].cooldown--;
        // A shot leaves only on the frame cooldown reaches the type's cooldown - 1, which is the first decrement
        // after a trigger sets it. With heroCooldown 8, a held trigger fires once every 8 frames.
        if ((this.units[unit].type == typeHero && this.units[unit].cooldown == heroCooldown - 1) || ((this.units[unit].type == typeVehicle && this.units[unit].cooldown == vehicleCooldown - 1) || ((this.units[unit].type == typeFoot && this.units[unit].cooldown == footCooldown - 1) || (this.units[unit].type == typeGunner && this.units[unit].cooldown == gunnerCooldown - 1)))) {
            if (unit == this.cameraTarget) {
                shotCount++;
            }
            // Stays maxProjectiles when no branch below spawns a shot, which skips the setup
            // block.
            int projectileSlot = maxProjectiles;
            // side picks the projectile family. The typeFoot side fires
            // friendlyProjectileBase + n, and the other side enemyProjectileBase + n.
            if (this.units[unit].side == typeFoot) {
                // Heroes on the typeFoot side shoot from just above their position, with x shifted
                // by -1 to 0 and y 5 or 6 pixels up. Weapons 0 and 1 use type 11 and weapon 2 uses
                // type 12.
                if (this.units[unit].type == typeHero) {
                    if (this.units[unit].weapon == 0) {
                        // Projectiles get headingDivisor 1 from spawnProjectile, so passing
                        // heading / 2 makes the shot fly along the shooter's direction index:
                        // heading 6 gives direction 3, down-right.
                        projectileSlot = spawnProjectile(this.units[unit].x + (randomInt() % 2) + -1, (this.units[unit].y - 5) - (randomInt() % 2), this.units[unit].heading / 2, (byte) (friendlyProjectileBase + 1), (byte) 7);
                    }
                    if (this.units[unit].weapon == 1) {
                        projectileSlot = spawnProjectile(this.units[unit].x + (randomInt() % 7) + -3, (this.units[unit].y - 5) - (randomInt() % 7), this.units[unit].heading / 2, (byte) (friendlyProjectileBase + 1), (byte) 7);
                        // Setting cooldown to vehicleCooldown - 1, which is 0, re-arms at once. With
                        // weapon 1 a held trigger therefore fires every frame, with an x spread of
                        // -3..3.
                        this.units[unit].cooldown = (byte) (vehicleCooldown - 1);
                    }
                    if (this.units[unit].weapon == 2) {
                        projectileSlot = spawnProjectile(this.units[unit].x + (randomInt() % 2) + -1, (this.units[unit].y - 5) - (randomInt() % 2), this.units[unit].heading / 2, (byte) (friendlyProjectileBase + 2), (byte) 7);
                    }
                } else {
                    // Non-hero shooters place the muzzle by heading index (heading /
                    // headingDivisor). Index 2 fires from 19 pixels right and 7 up.
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 0) {
                        projectileSlot = spawnProjectile(this.units[unit].x + (randomInt() % 2), (this.units[unit].y - 22) + (randomInt() % 2), this.units[unit].heading / 2, (byte) (friendlyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 1) {
                        projectileSlot = spawnProjectile(this.units[unit].x + 18 + (randomInt() % 2), (this.units[unit].y - 22) + (randomInt() % 2), this.units[unit].heading / 2, (byte) (friendlyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 2) {
                        projectileSlot = spawnProjectile(this.units[unit].x + 19 + (randomInt() % 2), (this.units[unit].y - 7) + (randomInt() % 2), this.units[unit].heading / 2, (byte) (friendlyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 3) {
                        projectileSlot = spawnProjectile(this.units[unit].x + 18 + (randomInt() % 2), this.units[unit].y + 5 + (randomInt() % 2), this.units[unit].heading / 2, (byte) (friendlyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 4) {
                        projectileSlot = spawnProjectile(this.units[unit].x + (randomInt() % 2), this.units[unit].y + 17 + (randomInt() % 2), this.units[unit].heading / 2, (byte) (friendlyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 5) {
                        projectileSlot = spawnProjectile(this.units[unit].x - 19 + (randomInt() % 2), this.units[unit].y + 5 + (randomInt() % 2), this.units[unit].heading / 2, (byte) (friendlyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 6) {
                        projectileSlot = spawnProjectile(this.units[unit].x - 19 + (randomInt() % 2), (this.units[unit].y - 7) + (randomInt() % 2), this.units[unit].heading / 2, (byte) (friendlyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 7) {
                        projectileSlot = spawnProjectile(this.units[unit].x - 17 + (randomInt() % 2), (this.units[unit].y - 19) + (randomInt() % 2), this.units[unit].heading / 2, (byte) (friendlyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                }
            } else {
                // Opposing gunners use types 21 and 22. For weapons 0 and 2 the muzzle sits 1 to 2
                // pixels right and 3 or 4 pixels up, and weapon 1 again re-arms at once.
                if (this.units[unit].type == typeGunner) {
                    if (this.units[unit].weapon == 0) {
                        projectileSlot = spawnProjectile(this.units[unit].x + (randomInt() % 2) + 1, (this.units[unit].y - 3) - (randomInt() % 2), this.units[unit].heading / 2, (byte) (enemyProjectileBase + 1), (byte) 7);
                    }
                    if (this.units[unit].weapon == 1) {
                        projectileSlot = spawnProjectile(this.units[unit].x + (randomInt() % 7) + 1, (this.units[unit].y - 3) - (randomInt() % 7), this.units[unit].heading / 2, (byte) (enemyProjectileBase + 1), (byte) 7);
                        this.units[unit].cooldown = (byte) (vehicleCooldown - 1);
                    }
                    if (this.units[unit].weapon == 2) {
                        projectileSlot = spawnProjectile(this.units[unit].x + (randomInt() % 2) + 1, (this.units[unit].y - 3) - (randomInt() % 2), this.units[unit].heading / 2, (byte) (enemyProjectileBase + 2), (byte) 7);
                    }
                }
                if (this.units[unit].type == typeVehicle) {
                }
                // Opposing foot types fire type 20 shots, placed by the same eight muzzle offsets
                // as on the typeFoot side.
                if (this.units[unit].type == typeFoot) {
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 0) {
                        projectileSlot = spawnProjectile(this.units[unit].x + (randomInt() % 2), (this.units[unit].y - 22) + (randomInt() % 2), this.units[unit].heading / 2, (byte) (enemyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 1) {
                        projectileSlot = spawnProjectile(this.units[unit].x + 18 + (randomInt() % 2), (this.units[unit].y - 22) + (randomInt() % 2), this.units[unit].heading / 2, (byte) (enemyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 2) {
                        projectileSlot = spawnProjectile(this.units[unit].x + 19 + (randomInt() % 2), (this.units[unit].y - 7) + (randomInt() % 2), this.units[unit].heading / 2, (byte) (enemyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 3) {
                        projectileSlot = spawnProjectile(this.units[unit].x + 18 + (randomInt() % 2), this.units[unit].y + 5 + (randomInt() % 2), this.units[unit].heading / 2, (byte) (enemyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 4) {
                        projectileSlot = spawnProjectile(this.units[unit].x + (randomInt() % 2), this.units[unit].y + 17 + (randomInt() % 2), this.units[unit].heading / 2, (byte) (enemyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 5) {
                        projectileSlot = spawnProjectile(this.units[unit].x - 19 + (randomInt() % 2), this.units[unit].y + 5 + (randomInt() % 2), this.units[unit].heading / 2, (byte) (enemyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 6) {
                        projectileSlot = spawnProjectile(this.units[unit].x - 19 + (randomInt() % 2), (this.units[unit].y - 7) + (randomInt() % 2), this.units[unit].heading / 2, (byte) (enemyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                    if (this.units[unit].heading / this.units[unit].headingDivisor == 7) {
                        projectileSlot = spawnProjectile(this.units[unit].x - 17 + (randomInt() % 2), (this.units[unit].y - 19) + (randomInt() % 2), this.units[unit].heading / 2, (byte) (enemyProjectileBase + this.units[unit].type), (byte) 7);
                    }
                }
            }
            // spawnProjectile returns maxProjectiles when the pool is full. The shot is then
            // dropped, though shotCount was already counted.
            if (projectileSlot < maxProjectiles) {
                this.projectiles[projectileSlot].side = this.units[unit].side;
                // A projectile's rank holds the shooter's slot instead, so kills credit the shooter
                // and drawProjectileTrails colours the trail by the shooter's rank.
                this.projectiles[projectileSlot].rank = unit;
                // Hero and gunner shots scale with the shooter's rank through power. An AI shooter
                // at rank 4 gives weapon 0 a damage of damage + 20 and a life of 8 + 8 + 20 = 36
                // frames; weapon 1 deals 9 and lives 28; weapon 2 deals damage + 22 and lives 24.
                if (this.units[unit].type == typeHero || this.units[unit].type == typeGunner) {
                    int power = this.units[unit].rank;
                    // The player's own shots use half its rank. At rank 6, weapon 0
                    // deals damage + 15 instead of damage + 30, and with rangeBonus 8 it flies 31
                    // frames.
                    if (unit == this.cameraTarget) {
                        power = this.units[unit].rank / 2;
                    }
                    if (this.units[unit].weapon == 0) {
                        this.projectiles[projectileSlot].acceleration = 4;
                        this.projectiles[projectileSlot].topSpeed = 12;
                        this.projectiles[projectileSlot].friction = 0;
                        this.projectiles[projectileSlot].damage = this.units[unit].damage + (power * 5);
                        this.projectiles[projectileSlot].life = 8 + this.units[unit].rangeBonus + (power * 5);
                        this.projectiles[projectileSlot].width = 4;
                        this.projectiles[projectileSlot].height = 4;
                    }
                    if (this.units[unit].weapon == 1) {
                        this.projectiles[projectileSlot].acceleration = 4;
                        this.projectiles[projectileSlot].topSpeed = 12;
                        this.projectiles[projectileSlot].friction = 0;
                        this.projectiles[projectileSlot].damage = 5 + power;
                        this.projectiles[projectileSlot].life = 8 + this.units[unit].rangeBonus + (power * 3);
                        this.projectiles[projectileSlot].width = 4;
                        this.projectiles[projectileSlot].height = 4;
                    }
                    if (this.units[unit].weapon == 2) {
                        this.projectiles[projectileSlot].acceleration = 2;
                        this.projectiles[projectileSlot].topSpeed = 6;
                        this.projectiles[projectileSlot].friction = 0;
                        this.projectiles[projectileSlot].damage = 2 + this.units[unit].damage + (power * 5);
                        this.projectiles[projectileSlot].life = 8 + this.units[unit].rangeBonus + (power * 2);
                        this.projectiles[projectileSlot].width = 6;
                        this.projectiles[projectileSlot].height = 6;
                    }
                    this.projectiles[projectileSlot].altitude = 6;
                    this.projectiles[projectileSlot].fall = 1;
                }
                // Vehicle shots get damage + 5 per rank and a fixed life of 5 + rangeBonus, which
                // is 13 frames at the spawn value.
                if (this.units[unit].type == typeVehicle) {
                    this.projectiles[projectileSlot].acceleration = 4;
                    this.projectiles[projectileSlot].topSpeed = 12;
                    this.projectiles[projectileSlot].friction = 0;
                    this.projectiles[projectileSlot].damage = this.units[unit].damage + (this.units[unit].rank * 5);
                    this.projectiles[projectileSlot].life = 5 + this.units[unit].rangeBonus;
                    this.projectiles[projectileSlot].width = 4;
                    this.projectiles[projectileSlot].height = 4;
                }
                // Foot shots are slow and heavy: a rank 0 foot unit with damage 30 fires a
                // 70-damage, 8 by 8 shot that reaches 4 pixels per frame and lives 13 frames.
                // damageUnit then divides that damage by 3 against foot targets and by 2 against
                // vehicles.
                if (this.units[unit].type == typeFoot) {
                    this.projectiles[projectileSlot].acceleration = 2;
                    this.projectiles[projectileSlot].topSpeed = 4;
                    this.projectiles[projectileSlot].friction = 0;
                    this.projectiles[projectileSlot].damage = 40 + this.units[unit].damage + (this.units[unit].rank * 5);
                    this.projectiles[projectileSlot].life = 5 + this.units[unit].rangeBonus;
                    this.projectiles[projectileSlot].width = 8;
                    this.projectiles[projectileSlot].height = 8;
                }
                // frameDelay must stay nonzero because drawProjectiles divides animCounter by it.
                // frames 0 keeps the shot on frame 0.
                this.projectiles[projectileSlot].frames = 0;
                this.projectiles[projectileSlot].frameDelay = 1;
                this.projectiles[projectileSlot].fall = 0;
            }
        }
    }

    /**
     * Steers and triggers every uncontrolled unit that still has minHealth or more. Gunners,
     * heroes and occupied units aim at a point beside heroSlot with a chance set by aggression,
     * sometimes pick a random direction, sometimes stop, and fire while threatCount is above 0.
     * Units of either side steer toward that same point, so allies follow the controlled unit
     * while opponents close in. Headings come out as even values from 0 to 14 to suit
     * headingDivisor 2.
     */
    public void updateAi(byte unit) {
        if (this.units[unit].life >= minHealth) {
            byte previousHeading = this.units[unit].heading;
            // Unoccupied foot and vehicle types skip this block and only refresh their facing, so
            // a spawned vehicle keeps throttle 0 until something boards it.
            if (this.units[unit].type == typeGunner || this.units[unit].type == typeHero || this.units[unit].occupied != 0) {
                // With aggression 4, the unit re-aims at the hero on about 4 frames in 25.
                if (randomInt() % 25 < this.units[unit].aggression) {
                    this.units[unit].heading = 0;
                    int heroX = this.units[heroSlot].x;
                    int heroY = this.units[heroSlot].y;
                    // The aim point sits beside the hero: width + 4 to the right when the hero's
                    // heading is below 8, else to the left, and height + 4 beyond the hero on the
                    // far side from this unit.
                    int targetY = this.units[heroSlot].y > this.units[unit].y ? heroY + (this.units[heroSlot].height + 4) : heroY - (this.units[heroSlot].height + 4);
                    int targetX = this.units[heroSlot].heading < 8 ? heroX + (this.units[heroSlot].width + 4) : heroX - (this.units[heroSlot].width + 4);
                    // Diagonals are tried first, as direction indices 0 to 7: a unit above and to
                    // the left of the target gets 3, down-right.
                    if (this.units[unit].x < targetX && this.units[unit].y < targetY) {
                        this.units[unit].heading = 3;
                    }
                    if (this.units[unit].x > targetX && this.units[unit].y < targetY) {
                        this.units[unit].heading = 5;
                    }
                    if (this.units[unit].x < targetX && this.units[unit].y > targetY) {
                        this.units[unit].heading = 1;
                    }
                    if (this.units[unit].x > targetX && this.units[unit].y > targetY) {
                        this.units[unit].heading = 7;
                    }
                    // When the unit shares a row or column with the target, no diagonal matched.
                    // The cardinal tests run x first and y last, so y wins. A unit with equal y
                    // and smaller x gets 2 (right), one with equal x and smaller y gets 4 (down),
                    // and one exactly on the target keeps 0.
                    if (this.units[unit].heading == 0) {
                        if (this.units[unit].x < targetX) {
                            this.units[unit].heading = 2;
                        }
                        if (this.units[unit].x > targetX) {
                            this.units[unit].heading = 6;
                        }
                        if (this.units[unit].y < targetY) {
                            this.units[unit].heading = 4;
                        }
                        if (this.units[unit].y > targetY) {
                            this.units[unit].heading = 0;
                        }
                    }
                    // Doubling turns direction index 3 into heading 6, which moveUnit divides back
                    // by headingDivisor 2.
                    this.units[unit].heading = (byte) (this.units[unit].heading * 2);
                    if (this.units[unit].heading > 15) {
                        this.units[unit].heading = 15;
                    }
                    if (this.units[unit].heading < 0) {
                        this.units[unit].heading = 0;
                    }
                    this.units[unit].throttle = 1;
                }
                // On one frame in 20 the unit picks a random even heading and throttles, whatever
                // the aim above chose.
                if (randomInt() % 20 == 1) {
                    this.units[unit].heading = (byte) (randomInt() % 8 * 2);
                    this.units[unit].throttle = 1;
                }
                // Hero-type units stand still one time in five while the controlled unit has no
                // throttle and no threat is on screen.
                if (this.units[unit].type == typeHero && this.units[this.cameraTarget].throttle == 0 && this.threatCount == 0 && randomInt() % 5 == 1) {
                    this.units[unit].throttle = 0;
                }
                // A 1 in 40 stop can cancel a throttle set above on the same frame.
                if (randomInt() % 40 == 1) {
                    this.units[unit].throttle = 0;
                }
                // Gunner-type units try to board a nearby free unit on one frame in ten; a gunner
                // always takes the boarding branch of toggleVehicle.
                if (this.units[unit].type == typeGunner && randomInt() % 10 == 1) {
                    toggleVehicle(unit);
                }
                // Fires only while threatCount is nonzero and the cooldown is free, with a chance
                // of aggression in 80.
                if (randomInt() % 80 < this.units[unit].aggression && this.units[unit].cooldown == 0 && this.threatCount > 0) {
                    if (this.units[unit].type == typeGunner) {
                        this.units[unit].cooldown = gunnerCooldown;
                    }
                    if (this.units[unit].type == typeHero) {
                        this.units[unit].cooldown = heroCooldown;
                    }
                    if (this.units[unit].type == typeFoot) {
                        this.units[unit].cooldown = footCooldown;
                    }
                }
            }
            // Facing is refreshed even for units that did not steer on this frame.
            updateFacing(this.units[unit]);
        }
    }

    /**
     * Particles reuse projectile slots with a type below friendlyProjectileBase, so
     * updateProjectiles moves and expires them without hit tests. frames x frameDelay ticks make
     * up the animation, and animCounter / frameDelay must stay within the loaded frames of
     * effectImages[type]; smoke (type 6, frames 7, delay 1) shows frames 0..6. The heading is 0,
     * so speed accelerates a particle upward up to maxSpeed. All values are cast to byte.
     */
    public int spawnParticle(int type, int x, int y, int velocityX, int velocityY, int fall, int life, int speed, int maxSpeed, int frames, int frameDelay) {
        int slot = spawnProjectile(x, y, 0, (byte) type, (byte) speed);
        // A full pool drops the particle silently and returns maxProjectiles, so callers that
        // ignore the result lose only the effect.
        if (slot < maxProjectiles) {
            this.projectiles[slot].type = (byte) type;
            this.projectiles[slot].velocityX = (byte) velocityX;
            this.projectiles[slot].velocityY = (byte) velocityY;
            this.projectiles[slot].fall = (byte) fall;
            this.projectiles[slot].life = (byte) life;
            this.projectiles[slot].acceleration = (byte) speed;
            this.projectiles[slot].topSpeed = (byte) maxSpeed;
            this.projectiles[slot].frames = (byte) frames;
            this.projectiles[slot].frameDelay = (byte) frameDelay;
        }
        return slot;
    }

    /**
     * Tries the full move, then y only, then x only, restoring position, velocity and animation
     * counter before each try. canMoveX and canMoveY end up as the x and y permissions for the
     * single real move at the end.
     */
    public void updateUnitMovement(byte unit) {
        // After the tries, box holds the last trial position and the unit's size, and that box is
        // what checkUnitCollision and checkPickup receive after the real move.
        Rect box = new Rect();
        int savedX = this.units[unit].x;
        int savedY = this.units[unit].y;
        byte vx = this.units[unit].velocityX;
        byte vy = this.units[unit].velocityY;
        int savedStart = this.units[unit].animCounter;
        // 1 means the axis may move. A blocked try clears canMoveX for x or canMoveY for y.
        this.units[unit].canMoveX = 1;
        this.units[unit].canMoveY = 1;
        // Fast units sometimes hop: with vx 3 and vy 1 the sum 4 exceeds 3, and one frame in ten
        // adds 2 to riseSpeed before the tries.
        if (Math.abs(vx) + Math.abs(vy) > 3 && randomInt() % 10 == 1) {
            this.units[unit].riseSpeed += 2;
        }
        // The tries change rise speed and altitude too, so both are put back for the real move,
        // which alone applies this frame's gravity.
        byte savedRise = this.units[unit].riseSpeed;
        int savedAltitude = this.units[unit].altitude;
        moveUnit(this.units[unit], (byte) 1, (byte) 1, unit);
        byte vxAfter = this.units[unit].velocityX;
        byte vyAfter = this.units[unit].velocityY;
        box.width = this.units[unit].width;
        box.height = this.units[unit].height;
        box.x = this.units[unit].x;
        box.y = this.units[unit].y;
        // checkTileCollision reads box.x and box.y as the centre, so the unit's stored x and y
        // serve as its centre here.
        byte hitX = checkTileCollision(box, unit, 0);
        if (hitX != 0) {
            // checkTileCollision returns the tile value, so reaching exitTile is detected here.
            // Only this full-move try adds the score; the retries below only switch screen.
            // Worked: killCount 6 and shotCount 9 add (60 / (9 / 4 + 1)) * 100 = 2000.
            if (unit == this.cameraTarget && hitX == exitTile) {
                int gain = ((killCount * 10) / ((shotCount / 4) + 1)) * 100;
                score += gain;
                this.gameCanvas.goToScreen(11);
                this.gameCanvas.transitionOffset -= 120;
                this.gameCanvas.transitionPending = 1;
            }
            // The second try keeps only the y velocity, so it moves along y alone.
            this.units[unit].x = savedX;
            this.units[unit].y = savedY;
            this.units[unit].velocityX = 0;
            this.units[unit].velocityY = vy;
            this.units[unit].animCounter = savedStart;
            moveUnit(this.units[unit], (byte) 0, (byte) 1, unit);
            box.width = this.units[unit].width;
            box.height = this.units[unit].height;
            box.x = this.units[unit].x;
            box.y = this.units[unit].y;
            byte hitY = checkTileCollision(box, unit, 0);
            if (hitY != 0) {
                if (unit == this.cameraTarget && hitY == exitTile) {
                    this.gameCanvas.goToScreen(11);
                    this.gameCanvas.transitionOffset -= 120;
                    this.gameCanvas.transitionPending = 1;
                }
                // The outcomes: a clear full move keeps both axes; a blocked full move with y
                // alone clear moves only y; y blocked with x alone clear moves only x; all three
                // blocked leaves the unit in place.
                this.units[unit].canMoveY = 0;
                this.units[unit].x = savedX;
                this.units[unit].y = savedY;
                this.units[unit].velocityX = vx;
                this.units[unit].velocityY = 0;
                this.units[unit].animCounter = savedStart;
                moveUnit(this.units[unit], (byte) 1, (byte) 0, unit);
                box.width = this.units[unit].width;
                box.height = this.units[unit].height;
                box.x = this.units[unit].x;
                box.y = this.units[unit].y;
                byte hitBoth = checkTileCollision(box, unit, 0);
                if (hitBoth != 0) {
                    this.units[unit].canMoveX = 0;
                }
                if (unit == this.cameraTarget && hitBoth == exitTile) {
                    this.gameCanvas.goToScreen(11);
                    this.gameCanvas.transitionOffset -= 120;
                    this.gameCanvas.transitionPending = 1;
                }
            } else {
                this.units[unit].canMoveX = 0;
            }
        }
        this.units[unit].x = savedX;
        this.units[unit].y = savedY;
        this.units[unit].velocityX = vx;
        this.units[unit].velocityY = vy;
        this.units[unit].animCounter = savedStart;
        this.units[unit].riseSpeed = savedRise;
        this.units[unit].altitude = savedAltitude;
        // A blocked axis loses its velocity. A unit on the ground (altitude 0) bounces up by (2 +
        // speed) / 4.
        if (this.units[unit].canMoveX == 0) {
            this.units[unit].velocityX = 0;
            if (this.units[unit].altitude == 0) {
                if (Math.abs(vx) > Math.abs(vy)) {
                    // The addition happens before the shift, so a speed of 6 gives riseSpeed (2 +
                    // 6) >> 2 = 2, and speeds below 2 give 0 and no bounce.
                    this.units[unit].riseSpeed = (byte) (2 + Math.abs(vxAfter) >> 2);
                } else {
                    this.units[unit].riseSpeed = (byte) (2 + Math.abs(vyAfter) >> 2);
                }
            }
        }
        if (this.units[unit].canMoveY == 0) {
            this.units[unit].velocityY = 0;
            if (this.units[unit].altitude == 0) {
                if (Math.abs(vx) > Math.abs(vy)) {
                    this.units[unit].riseSpeed = (byte) (2 + Math.abs(vxAfter) >> 2);
                } else {
                    this.units[unit].riseSpeed = (byte) (2 + Math.abs(vyAfter) >> 2);
                }
            }
        }
        moveUnit(this.units[unit], this.units[unit].canMoveX, this.units[unit].canMoveY, unit);
        // Only the controlled unit tests contact with other units and picks up items, and only
        // hero and gunner types pick up.
        if (unit == this.cameraTarget) {
            checkUnitCollision(box, unit);
        }
        if (unit == this.cameraTarget && this.units[unit].type >= typeHero) {
            checkPickup(box, unit);
        }
    }

    /**
     * Runs one frame of unit logic: input for the controlled unit first, then every live unit
     * within half a view plus two tiles of it heals, counts down, fires, moves, steers and smokes.
     * Units farther away are frozen for that frame; with viewWidth 176, a unit 120 or more pixels
     * left or right of the controlled unit does nothing.
     */
    public void updateUnits(Graphics graphics) {
        handleInput(graphics);
        for (byte index = 0; index < maxUnits; index++) {
            if (this.units[index].x > (this.units[this.cameraTarget].x - (viewWidth / 2)) - (tileSize * 2) && this.units[index].x < this.units[this.cameraTarget].x + (viewWidth / 2) + (tileSize * 2) && this.units[index].y > (this.units[this.cameraTarget].y - (viewHeight / 2)) - (tileSize * 2) && this.units[index].y < this.units[this.cameraTarget].y + (viewHeight / 2) + (tileSize * 2) && this.units[index].life > 0) {
                // Heroes and gunners above rank 5 regain 2 health with a chance of rank in 50
                // while below maxLife, so they can end 1 over it.
                if (this.units[index].rank > 5 && this.units[index].type > typeVehicle && randomInt() % 50 < this.units[index].rank && this.units[index].life < this.units[index].maxLife) {
                    this.units[index].life += 2;
                }
                if (this.units[index].tickCount > 0) {
                    this.units[index].tickCount--;
                }
                // fireWeapon runs before the move, so a shot starts from the unit's position at
                // the start of the frame.
                if (this.units[index].cooldown > 0) {
                    fireWeapon(index);
                }
                updateUnitMovement(index);
                if (this.units[index].occupied != 0 && this.units[index].throttle != 0 && (this.frameTick + index) % 3 == 0) {
                }
                // The controlled unit is steered by handleInput instead, and updateAi's decisions
                // take effect in the next frame's move.
                if (index != this.cameraTarget) {
                    updateAi(index);
                }
                // Only foot and vehicle types show damage smoke. Each qualifying unit spawns
                // particles every frame, which can fill the shared pool.
                if (this.units[index].type != typeHero && this.units[index].type != typeGunner) {
                    if (this.frameTick % 2 == 0 && (this.units[index].velocityX != 0 || this.units[index].velocityY != 0) && this.units[index].x > this.units[this.cameraTarget].x - (viewWidth / 2) - tileSize && this.units[index].x < this.units[this.cameraTarget].x + (viewWidth / 2) + tileSize && this.units[index].y > this.units[this.cameraTarget].y - (viewHeight / 2) - tileSize && this.units[index].y < this.units[this.cameraTarget].y + (viewHeight / 2) + tileSize) {
                    }
                    // Smoke and fire from damaged units
                    if (this.units[index].life < 80) {
                        // Below 80 health a type 6 particle lives 7 frames and drifts upward;
                        // below 65 a type 7 particle lasting 4 frames joins it.
                        spawnParticle(6, (this.units[index].x - 2) + (randomInt() % 4), this.units[index].y - (randomInt() % 4), 0, -1, -1, 7, 1, 2, 7, 1);
                    }
                    if (this.units[index].life < 65) {
                        spawnParticle(7, (this.units[index].x - 2) + (randomInt() % 4), this.units[index].y + (randomInt() % 4), 0, -1, -1, 4, 1, 1, 4, 1);
                    }
                    // Below 35 health two more particles come from a spot within -4 to 4 of x and
                    // -6 to 5 of y.
                    if (this.units[index].life < 35) {
                        int spawnX = (this.units[index].x - 4) + (randomInt() % 9);
                        int spawnY = (this.units[index].y - 6) + (randomInt() % 12);
                        spawnParticle(6, spawnX, (spawnY - 2) - (randomInt() % 2), 0, -1, -1, 12, 1, 2, 6, 2);
                        spawnParticle(7, (spawnX - 1) + (randomInt() % 3), spawnY, 0, -1, -1, 4, 1, 1, 4, 1);
                    }
                }
            }
        }
    }

    /**
     * Subtracts damage scaled by the target's type, foot types taking a third and vehicles half.
     * On death it credits the shooter, adds score, sets messages and spawns debris; on every hit
     * it spawns hit particles and may eject the controlled unit or end the game. shot is a
     * projectile slot whose rank field names the shooter, and ramming calls from
     * checkUnitCollision pass 0 for it. For example, damage 70 takes 23 from a foot type.
     */
    public void damageUnit(byte unit, int damage, int unusedX, int shot, int byHero) {
        if (this.units[unit].type == typeFoot) {
            this.units[unit].life -= damage / 3;
        } else if (this.units[unit].type == typeVehicle) {
            this.units[unit].life -= damage / 2;
        } else {
            this.units[unit].life -= damage;
        }
        if (this.units[unit].life <= 0) {
            if (this.units[unit].type < typeHero) {
                // The shooter's rank rises by 2 per foot or vehicle kill while it is below 14, so
                // it can end at 15.
                if (this.units[this.projectiles[shot].rank].rank < 14) {
                    this.units[this.projectiles[shot].rank].rank += 2;
                }
                // Only kills by the controlled unit's own shots add to killCount and score here.
                // Because the step is 2, every such kill shows the message.
                if (this.projectiles[shot].rank == this.cameraTarget) {
                    int oldKills = killCount / 2;
                    killCount += 2;
                    score += 50;
                    if (killCount / 2 > oldKills) {
                        if (this.units[unit].type == typeFoot) {
                            this.messageTitle = "你消灭了坦克";
                        } else {
                            this.messageTitle = "你消灭了战车";
                        }
                        this.messageBody = "\u606d\u559c\u00bd\u00a0\u88ab\u664b\u5347!";
                        this.messageTimer = 50;
                    }
                }
            } else if (byHero == 1) {
                // byHero 1 comes from ramming, so the credit goes straight to the controlled unit,
                // with score 20 + 5 per rank of the victim: a rank 2 gunner is worth 30.
                if (this.units[this.cameraTarget].rank < 14) {
                    this.units[this.cameraTarget].rank++;
                }
                int oldKills = killCount / 2;
                killCount++;
                score += 20 + (this.units[unit].rank * 5);
                if (killCount / 2 > oldKills) {
                    this.messageTitle = "恭喜你!";
                    this.messageBody = "你被晋升了!";
                    this.messageTimer = 50;
                }
            } else {
                if (this.units[this.projectiles[shot].rank].rank < 14) {
                    this.units[this.projectiles[shot].rank].rank++;
                }
                // Kills of hero or gunner types by shots count for the player whenever the shot's
                // side matches the controlled unit's side, even when an AI ally fired.
                if (this.projectiles[shot].side == this.units[this.cameraTarget].side) {
                    int oldKills = killCount / 2;
                    killCount++;
                    score += 20 + (this.units[unit].rank * 5);
                    if (killCount / 2 > oldKills) {
                        this.messageTitle = "恭喜你!";
                        this.messageBody = "你被晋升了!";
                        this.messageTimer = 50;
                    }
                }
            }
            if (unit == this.cameraTarget) {
                killCount += 2;
            }
            if (this.units[unit].type >= typeHero) {
                loopIndex = 0;
                while (loopIndex < 6) {
                    spawnParticle(4, this.units[unit].x, this.units[unit].y, (randomInt() % 8) - 4, (-4) - (randomInt() % 4), 2, 6 + (randomInt() % 6), 1, 14, 3, 3);
                    loopIndex++;
                }
            } else {
                loopIndex = 0;
                while (loopIndex < 6) {
                    spawnParticle(0, (this.projectiles[shot].x + (randomInt() % 8)) - 4, (this.projectiles[shot].y + (randomInt() % 8)) - 4, (randomInt() % 8) - 4, (-2) - (randomInt() % 10), 2, 10 + (randomInt() % 2), 1, 16, 9, 1);
                    loopIndex++;
                }
            }
            // Setting life to 0 frees the slot for spawnUnit.
            this.units[unit].life = 0;
            this.units[unit].life = 0;
            // Losing any unit on the typeFoot side sets a message.
            if (this.units[unit].side == typeFoot) {
                this.messageTitle = "你的一个士兵";
                this.messageBody = "牺牲了!";
                this.messageTimer = 50;
            }
        }
        // Every hit, fatal or not, spawns hit particles: one type 4 particle at a hero or gunner,
        // or three type 3 sparks at the shot's position for other types.
        if (this.units[unit].type > typeVehicle) {
            loopIndex = 0;
            while (loopIndex < 1) {
                spawnParticle(4, this.units[unit].x, this.units[unit].y, (randomInt() % 8) - 4, (-4) - (randomInt() % 4), 2, 6 + (randomInt() % 6), 1, 14, 3, 3);
                loopIndex++;
            }
        } else {
            loopIndex = 0;
            while (loopIndex < 3) {
                spawnParticle(3, this.projectiles[shot].x, this.projectiles[shot].y, (randomInt() % 8) - 4, (-4) - (randomInt() % 4), 2, 6 + (randomInt() % 6), 1, 16, 1, 30);
                loopIndex++;
            }
        }
        // Below 20 health, a controlled foot or vehicle type ejects its rider as a new controlled
        // hero with the stored riderLife; for a controlled gunner, the same call tries to board
        // instead.
        if (unit == this.cameraTarget && this.units[unit].life < 20 && this.units[unit].type != typeHero) {
            toggleVehicle(this.cameraTarget);
        }
        // The screen changes to 2 only when the controlled unit was a hero, it died, and
        // switchToNearbyUnit found no live ally in range to take over.
        if (unit == this.cameraTarget && this.units[unit].life <= 0 && switchToNearbyUnit() == 0 && this.units[unit].life <= 0 && this.units[unit].type == typeHero) {
            this.gameCanvas.goToScreen(2);
            this.gameCanvas.transitionOffset -= 120;
            this.gameCanvas.transitionPending = 1;
        }
    }

    /**
     * Advances every live slot, shots and particles alike: it spawns puffs behind some shot types,
     * counts life down and moves the slot, and for shot types it also tests hits and spawns impact
     * bursts. Particles only move and expire.
     */
    public void updateProjectiles(Graphics graphics) {
        Rect box = new Rect();
        for (byte index = 0; index < maxProjectiles; index++) {
            if (this.projectiles[index].life != 0) {
                // Types 12 and 23, and likewise 10 and 20 below, leave a type 7 puff each frame.
                if (this.projectiles[index].type == friendlyProjectileBase + typeHero || this.projectiles[index].type == enemyProjectileBase + typeGunner) {
                    spawnParticle(7, this.projectiles[index].x + (randomInt() % 2), this.projectiles[index].y + (randomInt() % 2), 0, 0, 0, 4, 0, 0, 4, 1);
                } else if (this.projectiles[index].type == friendlyProjectileBase + typeFoot || this.projectiles[index].type == enemyProjectileBase + typeFoot) {
                    spawnParticle(7, this.projectiles[index].x + (randomInt() % 2), this.projectiles[index].y + (randomInt() % 2), 0, 0, 0, 4, 0, 0, 4, 1);
                }
                // life is the remaining flight time; the shot ends when it reaches 0.
                this.projectiles[index].life--;
                // The hit box uses the position from before this frame's move, shifted by half the
                // shot's size: a 4 by 4 shot at (100, 50) tests a box at (102, 52).
                int oldX = this.projectiles[index].x;
                int oldY = this.projectiles[index].y;
                moveUnit(this.projectiles[index], (byte) 1, (byte) 1, index);
                // frames 0 keeps animCounter at 0.
                if (this.projectiles[index].animCounter >= this.projectiles[index].frames * this.projectiles[index].frameDelay) {
                    this.projectiles[index].animCounter = 0;
                }
                box.width = this.projectiles[index].width;
                box.height = this.projectiles[index].height;
                box.x = oldX + (this.projectiles[index].width / 2);
                box.y = oldY + (this.projectiles[index].height / 2);
                // Types 10 to 23 are tested as shots; particles, all below 10, skip the hit tests.
                if (this.projectiles[index].type >= friendlyProjectileBase && this.projectiles[index].type <= enemyProjectileBase + typeGunner) {
                    byte hit = checkProjectileHit(box, index);
                    if (hit != 0 || this.projectiles[index].life == 0) {
                        // life is held at 1 while the burst below is spawned, so
                        // spawnProjectile cannot hand this same slot to one of its own particles.
                        // The slot is freed only at the end of the block.
                        this.projectiles[index].life = 1;
                        // Foot shots, types 10 and 20, burst into three type 0 and six type 7
                        // particles when they hit or expire.
                        if (this.projectiles[index].type == friendlyProjectileBase + typeFoot || this.projectiles[index].type == enemyProjectileBase + typeFoot) {
                            for (int burst = 0; burst < 3; burst++) {
                                spawnParticle(0, (this.projectiles[index].x + (randomInt() % 4)) - 2, this.projectiles[index].y + 4 + (randomInt() % 4), (randomInt() % 4) - 3, (-6) - (randomInt() % 6), 2, 6 + (randomInt() % 4), 1, 16, 9, 1);
                            }
                            for (int burst2 = 0; burst2 < 6; burst2++) {
                                spawnParticle(7, (this.projectiles[index].x + (randomInt() % 4)) - 2, this.projectiles[index].y + 4 + (randomInt() % 4), (randomInt() % 4) - 3, (-6) - (randomInt() % 6), 2, 10 + (randomInt() % 4), 1, 16, 4, 3);
                            }
                        }
                        // One or two type 3 sparks follow for every shot type.
                        for (int burst3 = 0; burst3 < 1 + randomInt() % 2; burst3++) {
                            spawnParticle(3, this.projectiles[index].x, this.projectiles[index].y, (randomInt() % 8) - 4, (-4) - (randomInt() % 4), 2, 6 + (randomInt() % 6), 1, 16, 0, 30);
                        }
                        if (this.projectiles[index].type == friendlyProjectileBase + typeHero || this.projectiles[index].type == enemyProjectileBase + typeGunner) {
                            spawnParticle(0, (this.projectiles[index].x + (randomInt() % 4)) - 2, (this.projectiles[index].y + (randomInt() % 4)) - 2, 0, -1, -1, 6 + (randomInt() % 4), 1, 3, 9, 1);
                        }
                        this.projectiles[index].life = 0;
                    }
                    if (hit == 2) {
                        this.projectiles[index].life = 0;
                    }
                }
            }
        }
    }

    /**
     * Type 0 particles are drawn only in pass 0, while every other live type is drawn in any pass.
     * Only slots whose centre lies strictly inside the view are drawn, centred on their position.
     */
    public void drawProjectiles(Graphics graphics, int pass) {
        for (byte index = 0; index < maxProjectiles; index++) {
            if (this.projectiles[index].type == 0 && pass == 0 && this.projectiles[index].life > 0) {
                int screenX = toScreenX(this.projectiles[index].x);
                int screenY = toScreenY(this.projectiles[index].y);
                if (screenX > 0 && screenY > 0 && screenX < viewWidth && screenY < viewHeight && this.projectiles[index].life > 0) {
                    // The frame index is animCounter / frameDelay.
                    drawImage(graphics, this.effectImages[this.projectiles[index].type][this.projectiles[index].animCounter / this.projectiles[index].frameDelay], screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
                }
            } else if (this.projectiles[index].life > 0 && this.projectiles[index].type != 0) {
                int screenX2 = toScreenX(this.projectiles[index].x);
                int screenY2 = toScreenY(this.projectiles[index].y);
                if (0 == 1) {
                    graphics.setColor(255);
                    graphics.fillRect(screenX2 - (this.projectiles[index].width / 2), screenY2 - (this.projectiles[index].height / 2), this.projectiles[index].width, this.projectiles[index].height);
                }
                if (screenX2 > 0 && screenY2 > 0 && screenX2 < viewWidth && screenY2 < viewHeight && this.projectiles[index].life > 0) {
                    drawImage(graphics, this.effectImages[this.projectiles[index].type][this.projectiles[index].animCounter / this.projectiles[index].frameDelay], screenX2, screenY2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * Walks the unit slots from last to first. A live unit off screen or inside the 12-pixel strip
     * at the bottom gets a marker, pulled in to the view edge when it lies beyond it; an occupied
     * foot or vehicle type on screen gets a marker at its own position; other on-screen units get
     * none. effectImages[5][0] marks the typeVehicle side and [5][1] every other side.
     */
    public void drawUnitMarkers(Graphics graphics) {
        loopIndex = maxUnits - 1;
        while (loopIndex >= 0) {
            if (this.units[loopIndex].life > 0) {
                int unitX = this.units[loopIndex].x;
                int unitY = this.units[loopIndex].y;
                int screenX = toScreenX(unitX);
                int screenY = toScreenY(unitY);
                if (screenX >= 0 && screenY >= 0 && screenX <= viewWidth && screenY <= viewHeight - 12
                        && (screenX <= 0 || screenY <= 0 || screenX >= viewWidth || screenY >= viewHeight
                        || this.units[loopIndex].type >= typeHero || this.units[loopIndex].occupied <= 0)) {
                    // This branch draws only when an occupied foot or vehicle type sits exactly on
                    // the left, top or right edge, and it shifts that marker by (18, 12).
                    if (this.units[loopIndex].type < typeHero && this.units[loopIndex].occupied > 0) {
                        screenX += 18;
                        screenY += 12;
                        if (this.units[loopIndex].side == typeVehicle) {
                            drawImage(graphics, this.effectImages[5][0], screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            drawImage(graphics, this.effectImages[5][1], screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                } else {
                    // Off-screen units are pinned to the screen edge
                    if (screenX < 0) {
                        screenX = 4;
                    }
                    if (screenX > viewWidth) {
                        screenX = viewWidth - 4;
                    }
                    if (screenY < 0) {
                        screenY = 4;
                    }
                    // Below the view the marker is raised to viewHeight - 20, clear of the bottom
                    // strip.
                    if (screenY > viewHeight) {
                        screenY = (viewHeight - 12) - 8;
                    }
                    if (this.units[loopIndex].side == typeVehicle) {
                        drawImage(graphics, this.effectImages[5][0], screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        drawImage(graphics, this.effectImages[5][1], screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
            loopIndex--;
        }
    }

    public void initUnitHistory() {
        if (0 == 1) {
            loopIndex = 0;
            while (loopIndex < maxUnits) {
                if (this.units[loopIndex].type < typeHero) {
                    for (int step = historyLength - 1; step >= 0; step--) {
                        this.unitHistory[loopIndex][step][0] = this.units[loopIndex].x;
                        this.unitHistory[loopIndex][step][1] = this.units[loopIndex].y;
                    }
                }
                loopIndex++;
            }
        }
    }

    /**
     * Draws and advances trails only for shots of types 12 and 23. The start colour depends on the
     * shooter's rank. The loop draws the oldest segment first, joining each sample to the next
     * newer one and the newest sample to the shot itself.
     */
    public void drawProjectileTrails(Graphics graphics) {
        // Added to the colour before each segment, so the segments differ in shade from oldest to
        // newest.
        int colorStep = 1052688;
        for (int projectile = 0; projectile < maxProjectiles; projectile++) {
            // A shot's rank holds the shooter's slot, so the colour is read from that slot's rank
            // at draw time, stepping at ranks above 1, 3, 5, 7 and 9.
            if ((this.projectiles[projectile].type == friendlyProjectileBase + typeHero || this.projectiles[projectile].type == enemyProjectileBase + typeGunner) && this.projectiles[projectile].life > 0) {
                int colour = 10526880;
                if (this.units[this.projectiles[projectile].rank].rank > 1) {
                    colour = 10526720;
                }
                if (this.units[this.projectiles[projectile].rank].rank > 3) {
                    colour = 11550720;
                }
                if (this.units[this.projectiles[projectile].rank].rank > 5) {
                    colour = 11534336;
                }
                if (this.units[this.projectiles[projectile].rank].rank > 7) {
                    colour = 11534512;
                }
                if (this.units[this.projectiles[projectile].rank].rank > 9) {
                    colour = 176;
                }
                int segment = trailLength - 1;
                while (segment >= 0) {
                    int sampleX = this.projectileTrail[projectile][segment][0];
                    int sampleY = this.projectileTrail[projectile][segment][1];
                    int screenX = toScreenX(sampleX);
                    int screenY = toScreenY(sampleY);
                    int prevScreenX = screenX;
                    int prevScreenY = screenY;
                    int fromX = segment == 0 ? this.projectiles[projectile].x : this.projectileTrail[projectile][segment - 1][0];
                    int fromY = segment == 0 ? this.projectiles[projectile].y : this.projectileTrail[projectile][segment - 1][1];
                    int fromScreenX = toScreenX(fromX);
                    int fromScreenY = toScreenY(fromY);
                    graphics.setColor(colour += colorStep);
                    // A segment is skipped when its newer end lies more than 20 pixels outside the
                    // view.
                    if (fromScreenX > -20 && fromScreenX < viewWidth + 20 && fromScreenY > -20 && fromScreenY < viewHeight + 20) {
                        graphics.drawLine(fromScreenX, fromScreenY, prevScreenX, prevScreenY);
                    }
                    segment--;
                }
                // Every third frame, for shots moving faster than 1 pixel per frame on either
                // axis, the samples shift one place older and sample 0 takes the shot's position
                // jittered by -2 to 2. Running from the last index down copies each sample before
                // it is overwritten. Because the shift happens here, trails advance only when this
                // method is called.
                for (int segment2 = trailLength - 1; segment2 >= 0; segment2--) {
                    if ((Math.abs(this.projectiles[projectile].velocityX) > 1 || Math.abs(this.projectiles[projectile].velocityY) > 1) && this.frameTick % 3 == 0) {
                        if (segment2 == 0) {
                            int jitterX = this.projectiles[projectile].x + ((byte) ((randomInt() % 5) - 2));
                            int jitterY = this.projectiles[projectile].y + ((byte) ((randomInt() % 5) - 2));
                            this.projectileTrail[projectile][segment2][0] = jitterX;
                            this.projectileTrail[projectile][segment2][1] = jitterY;
                        } else {
                            this.projectileTrail[projectile][segment2][0] = this.projectileTrail[projectile][segment2 - 1][0];
                            this.projectileTrail[projectile][segment2][1] = this.projectileTrail[projectile][segment2 - 1][1];
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts drawOrder by ground y, then draws each live unit near the view from far to near,
     * anchored at bottom centre, with rank bars, and counts threatCount as it goes. Each unit is
     * drawn on a point lowered by type: heroes and gunners by 4 pixels, foot types by 18 and
     * vehicles by 12, with 6 less when a foot or vehicle type faces direction 2 or 6.
     */
    public void drawUnits(Graphics graphics) {
        int sorting = 1;
        byte sortStart = 0;
        // Reset before counting, so threatCount reflects only the units this call draws.
        this.threatCount = 0;
        // Bubble sort by ground position so nearer units are drawn last
        while (sorting == 1) {
            sorting = 0;
            byte pos = sortStart;
            while (pos < maxUnits - 1) {
                // The key is ground y, y - altitude, so a unit in the air sorts by the
                // spot below it. drawOrder keeps last frame's order, so few swaps are usually
                // needed. Free slots are sorted too.
                if (this.units[this.drawOrder[pos]].y - this.units[this.drawOrder[pos]].altitude > this.units[this.drawOrder[pos + 1]].y - this.units[this.drawOrder[pos + 1]].altitude) {
                    byte tmp = this.drawOrder[pos];
                    this.drawOrder[pos] = this.drawOrder[pos + 1];
                    this.drawOrder[pos + 1] = tmp;
                    // The next pass starts just before this pass's first swap, which may have
                    // moved a unit ahead of the one before it.
                    if (sorting == 0 && pos > 0) {
                        sortStart = (byte) (pos - 1);
                    }
                    sorting = 1;
                }
                pos = (byte) (pos + 1);
            }
        }
        for (byte pos2 = 0; pos2 < maxUnits; pos2 = (byte) (pos2 + 1)) {
            if (this.units[this.drawOrder[pos2]].life > 0) {
                int unitX = this.units[this.drawOrder[pos2]].x;
                int unitY = this.units[this.drawOrder[pos2]].y;
                int screenX = toScreenX(unitX);
                int screenY = toScreenY(unitY);
                if (0 == 1) {
                    if (this.units[this.drawOrder[pos2]].side == typeFoot) {
                        graphics.setColor(65314);
                    } else {
                        graphics.setColor(16711714);
                    }
                    graphics.fillRect(screenX - (this.units[this.drawOrder[pos2]].width / 2), screenY - (this.units[this.drawOrder[pos2]].height / 2), this.units[this.drawOrder[pos2]].width, this.units[this.drawOrder[pos2]].height);
                    graphics.setColor(65314);
                    graphics.drawRect(2, 2, viewWidth - 4, viewHeight - 4);
                }
                // A unit is drawn when its point lies less than 48 pixels left of or 32 pixels
                // above the view, and left of and above the view's right and bottom edges.
                if (screenX > -48 && screenY > -32 && screenX < viewWidth && screenY < viewHeight) {
                    if (this.units[this.drawOrder[pos2]].type == typeHero || this.units[this.drawOrder[pos2]].type == typeGunner) {
                        screenY += 4;
                    } else {
                        if (this.units[this.drawOrder[pos2]].type == typeFoot) {
                            screenY += 18;
                        } else {
                            screenY += 12;
                        }
                        switch (this.units[this.drawOrder[pos2]].heading / this.units[this.drawOrder[pos2]].headingDivisor) {
                            case 2:
                                screenY -= 6;
                                break;
                            case 6:
                                screenY -= 6;
                                break;
                            default:
                                break;
                        }
                    }
                    // The controlled hero or gunner gets effectImages[8][0] drawn under it, 4
                    // pixels lower than its sprite.
                    if (this.drawOrder[pos2] == this.cameraTarget && (this.units[this.drawOrder[pos2]].type == typeHero || this.units[this.drawOrder[pos2]].type == typeGunner)) {
                        // Units stand on their adjusted point, and altitude lifts them.
                        drawImage(graphics, this.effectImages[8][0], screenX, (screenY + 4) - this.units[this.drawOrder[pos2]].altitude, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    if (this.units[this.drawOrder[pos2]].type == typeHero) {
                        // Heroes and gunners index their row by direction plus walk frame, from 0
                        // to 8.
                        drawImage(graphics, this.unitImages[this.units[this.drawOrder[pos2]].type][this.units[this.drawOrder[pos2]].heading / this.units[this.drawOrder[pos2]].headingDivisor + (this.units[this.drawOrder[pos2]].animCounter / this.units[this.drawOrder[pos2]].frameDelay)], screenX, screenY - this.units[this.drawOrder[pos2]].altitude, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (this.units[this.drawOrder[pos2]].type == typeGunner) {
                        drawImage(graphics, this.unitImages[this.units[this.drawOrder[pos2]].type][this.units[this.drawOrder[pos2]].heading / this.units[this.drawOrder[pos2]].headingDivisor + (this.units[this.drawOrder[pos2]].animCounter / this.units[this.drawOrder[pos2]].frameDelay)], screenX, screenY - this.units[this.drawOrder[pos2]].altitude, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (this.units[this.drawOrder[pos2]].type == typeVehicle) {
                        // Vehicles are drawn 4 pixels lower than the offset point computed above.
                        drawImage(graphics, this.unitImages[this.units[this.drawOrder[pos2]].type][this.units[this.drawOrder[pos2]].heading / this.units[this.drawOrder[pos2]].headingDivisor], screenX, (screenY + 4) - this.units[this.drawOrder[pos2]].altitude, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        drawImage(graphics, this.unitImages[this.units[this.drawOrder[pos2]].type][this.units[this.drawOrder[pos2]].heading / this.units[this.drawOrder[pos2]].headingDivisor], screenX, screenY - this.units[this.drawOrder[pos2]].altitude, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    // Draws rank / 2 rank bars, 2 pixels apart, so rank 7 draws 3.
                    for (int bar = 0; bar < this.units[this.drawOrder[pos2]].rank / 2; bar++) {
                        if (this.units[this.drawOrder[pos2]].type < typeHero) {
                            drawImage(graphics, this.effectImages[2][0], screenX - ((this.units[this.drawOrder[pos2]].width / 2) + 8), ((screenY - ((this.units[this.drawOrder[pos2]].height / 2) + 15)) - this.units[this.drawOrder[pos2]].altitude) + (bar * 2), Graphics.BOTTOM | Graphics.HCENTER);
                        } else {
                            drawImage(graphics, this.effectImages[2][0], screenX - ((this.units[this.drawOrder[pos2]].width / 2) + 4), ((screenY - ((this.units[this.drawOrder[pos2]].height / 2) + 6)) - this.units[this.drawOrder[pos2]].altitude) + (bar * 2), Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    }
                    // threatCount includes units of every type not on the typeFoot side, but only
                    // those that passed the on-screen test.
                    if (this.units[this.drawOrder[pos2]].side != typeFoot) {
                        this.threatCount++;
                    }
                }
            }
        }
    }

    /**
     * Writes value only when the tile still holds expected, and then returns 1; otherwise it
     * leaves the tile alone and returns 0.
     */
    public int replaceTile(int x, int y, int expected, int value) {
        if (this.tiles[x][y] == expected) {
            this.tiles[x][y] = (byte) value;
            return 1;
        }
        return 0;
    }

    /**
     * Takes the item on tile (col, row), replaces it with the tile on its left (column 1 when col
     * is 0) and returns 1. Tile 104 heals, and 101, 102 and 103 grant weapons 0, 1 and 2 for
     * cycleWeapon. Returns 0 when the tile holds none of these.
     */
    public int pickUpItem(byte unit, int col, int row) {
        int leftCol = col - 1 < 0 ? 1 : col - 1;
        if (replaceTile(col, row, 104, this.tiles[leftCol][row]) == 1) {
            // Heals 40, 50 or 60, capped so that life ends at 120 at most: life 90 with a roll of
            // 50 gains only 30.
            int healAmount = 40 + ((randomInt() % 3) * 10);
            if (this.units[unit].life + healAmount > 120) {
                healAmount = 120 - this.units[unit].life;
            }
            this.units[unit].life += (byte) healAmount;
            this.messageTitle = "你拿起";
            this.messageBody = "医药箱!";
            this.messageTimer = 50;
            return 1;
        } else if (replaceTile(col, row, 101, this.tiles[leftCol][row]) == 1) {
            this.units[unit].hasPistol = 1;
            this.messageTitle = "你捡起了";
            this.messageBody = "一支手枪!";
            this.messageTimer = 50;
            return 1;
        } else if (replaceTile(col, row, 102, this.tiles[leftCol][row]) == 1) {
            this.units[unit].hasMachineGun = 1;
            this.messageTitle = "你捡起了";
            this.messageBody = "一支机关枪!";
            this.messageTimer = 50;
            return 1;
        } else if (replaceTile(col, row, 103, this.tiles[leftCol][row]) == 1) {
            this.units[unit].hasLauncher = 1;
            this.messageTitle = "你拿起了";
            this.messageBody = "火箭发射器!";
            this.messageTimer = 50;
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Finds the tile under the box centre, reading box.x and box.y as a corner here, clamps it to
     * the last row and column, and tries pickUpItem there. Always returns 0.
     */
    public byte checkPickup(Rect box, byte unit) {
        if (unit == this.cameraTarget) {
            int tileCol = (box.x + (box.width / 2)) / tileSize;
            if (tileCol > mapCols - 1) {
                tileCol = mapCols - 1;
            }
            int tileRow = (box.y + (box.height / 2)) / tileSize;
            if (tileRow > mapRows - 1) {
                tileRow = mapRows - 1;
            }
            if (pickUpItem(unit, tileCol, tileRow) == 0) {
            }
        }
        return 0;
    }

    /**
     * Tests a shot's box against live units in slot order, then against tiles; unit is the
     * projectile slot. Shots pass through units of their own side, and the first opposing unit
     * overlapped ends the search. Returns 2 when the shot must stop, on a unit or a solid tile,
     * and 0 when it flies on.
     */
    public byte checkProjectileHit(Rect box, byte unit) {
        for (int unitIndex = 0; unitIndex < maxUnits; unitIndex++) {
            // A hit is when any corner of the box lies strictly inside the unit's rectangle, which
            // runs from (x, y) across width by height. A box that encloses a smaller
            // unit with no corner inside misses, and so does a corner lying exactly on an edge.
            if (this.units[unitIndex].life > 0 && ((box.x < this.units[unitIndex].x + this.units[unitIndex].width && box.y < this.units[unitIndex].y + this.units[unitIndex].height && box.y > this.units[unitIndex].y && box.x > this.units[unitIndex].x) || ((box.x + box.width < this.units[unitIndex].x + this.units[unitIndex].width && box.y < this.units[unitIndex].y + this.units[unitIndex].height && box.y > this.units[unitIndex].y && box.x + box.width > this.units[unitIndex].x) || ((box.x < this.units[unitIndex].x + this.units[unitIndex].width && box.y + box.height < this.units[unitIndex].y + this.units[unitIndex].height && box.y + box.height > this.units[unitIndex].y && box.x > this.units[unitIndex].x) || (box.x + box.width < this.units[unitIndex].x + this.units[unitIndex].width && box.y + box.height < this.units[unitIndex].y + this.units[unitIndex].height && box.y + box.height > this.units[unitIndex].y && box.x + box.width > this.units[unitIndex].x))))) {
                // Shots of types 10 to 13 stop on a typeVehicle-side unit. A foot-type target is
                // damaged only by types 10 and 12; types 11 and 13 stop on it without dealing
                // damage.
                if (this.units[unitIndex].side == typeVehicle && this.projectiles[unit].type >= friendlyProjectileBase && this.projectiles[unit].type <= friendlyProjectileBase + typeGunner) {
                    if (this.units[unitIndex].type == typeFoot && (this.projectiles[unit].type == friendlyProjectileBase + typeHero || this.projectiles[unit].type == friendlyProjectileBase)) {
                        damageUnit((byte) unitIndex, this.projectiles[unit].damage, 1, unit, 0);
                    } else if (this.units[unitIndex].type != typeFoot) {
                        damageUnit((byte) unitIndex, this.projectiles[unit].damage, 1, unit, 0);
                    }
                    // Each hit on an opposing unit raises its aggression by 1 or 2, which raises its
                    // chances to steer and fire in updateAi.
                    this.units[unitIndex].aggression += 1 + randomInt() % 2;
                    return 2;
                }
                // The same rule for types 20 to 23 against typeFoot-side units, without the
                // aggression increase.
                if (this.units[unitIndex].side == typeFoot && this.projectiles[unit].type >= enemyProjectileBase && this.projectiles[unit].type <= enemyProjectileBase + typeGunner) {
                    if (this.units[unitIndex].type == typeFoot && (this.projectiles[unit].type == enemyProjectileBase + typeHero || this.projectiles[unit].type == enemyProjectileBase)) {
                        damageUnit((byte) unitIndex, this.projectiles[unit].damage, 1, unit, 0);
                    } else if (this.units[unitIndex].type != typeFoot) {
                        damageUnit((byte) unitIndex, this.projectiles[unit].damage, 1, unit, 0);
                    }
                    return 2;
                }
            }
        }
        // checkTileCollision mode 1 lets foot shots break walls. Any solid tile, including the
        // out-of-map value 40, stops the shot.
        if (checkTileCollision(box, unit, 1) == 0) {
            return 0;
        }
        return 2;
    }

    /**
     * Tests the controlled unit's box against live typeVehicle-side units in slot order. On
     * contact with one whose damage is nonzero, a foot or vehicle type rams heroes and gunners and
     * may be struck back. The test runs every frame the boxes overlap, so the damage repeats each
     * frame.
     */
    public byte checkUnitCollision(Rect box, byte unit) {
        int margin = 5;
        for (int other = 0; other < maxUnits; other++) {
            // margin shifts the accepted area up and left rather than shrinking it. For x
            // 100 and width 20, box corners count from x 95 to 115. Only live units on the
            // typeVehicle side are tested, and the first one found ends the search.
            if (other != unit && this.units[other].life > 0 && this.units[other].side == typeVehicle && ((box.x <= (this.units[other].x + this.units[other].width) - margin && box.y <= (this.units[other].y + this.units[other].height) - margin && box.y >= this.units[other].y - margin && box.x >= this.units[other].x - margin) || ((box.x + box.width <= (this.units[other].x + this.units[other].width) - margin && box.y <= (this.units[other].y + this.units[other].height) - margin && box.y >= this.units[other].y - margin && box.x + box.width >= this.units[other].x - margin) || ((box.x <= (this.units[other].x + this.units[other].width) - margin && box.y + box.height <= (this.units[other].y + this.units[other].height) - margin && box.y + box.height >= this.units[other].y - margin && box.x >= this.units[other].x - margin) || (box.x + box.width <= (this.units[other].x + this.units[other].width) - margin && box.y + box.height <= (this.units[other].y + this.units[other].height) - margin && box.y + box.height >= this.units[other].y - margin && box.x + box.width >= this.units[other].x - margin))))) {
                if (this.units[other].damage != 0) {
                    if (this.units[unit].type < typeHero && this.units[other].type > typeVehicle) {
                        // Ramming: a foot or vehicle type hitting a hero or gunner deals its damage
                        // times its larger speed component. For example, damage 30 at speed 3 deals
                        // 90.
                        damageUnit((byte) other, this.units[unit].damage * Math.max(Math.abs(this.units[unit].velocityX), Math.abs(this.units[unit].velocityY)), 0, 0, 1);
                    }
                    // The rammed unit strikes back with its own damage. The chance rises with its
                    // rank, from 1 in 10 at 0 to every time at 9 or more.
                    if (this.units[other].rank >= randomInt() % 10) {
                        damageUnit(unit, this.units[other].damage, 0, 0, 0);
                    }
                }
                // Returns the slot plus 1, so 0 means no contact and slot 0 reports 1.
                return (byte) (other + 1);
            }
        }
        return 0;
    }

    public byte checkTileCollision(Rect box, byte unit, int mode) {
        // box.x and box.y are read as the centre here. Samples are taken at the centre and half a
        // box to each side.
        int col = box.x >> tileShift;
        int row = box.y >> tileShift;
        int margin = 0;
        int hitX = 0;
        int hitY = 0;
        // With box.x 100 and width 12, the left sample column is 94 >> 4 = 5 and the right one is
        // 106 >> 4 = 6.
        int leftTile = (box.x - ((box.width / 2) - margin)) >> tileShift;
        int topTile = (box.y - ((box.height / 2) - margin)) >> tileShift;
        int rightTile = (box.x + ((box.width / 2) - margin)) >> tileShift;
        int bottomTile = (box.y + ((box.height / 2) - margin)) >> tileShift;
        // Any sample outside the map returns 40, a value in the solid range, so map edges block
        // like walls and no out-of-range index is read.
        if (col < 0 || row < 0 || leftTile < 0 || topTile < 0 || bottomTile > mapRows - 1 || rightTile > mapCols - 1 || row > mapRows - 1 || col > mapCols - 1 || topTile > mapRows - 1 || leftTile > mapCols - 1) {
            return 40;
        }
        byte cornerTile = this.tiles[col][row];
        // Solid tiles are 25 to 41 except 33, 34 and 35, plus 15, 17 and exitTile. Each solid
        // sample overwrites the hit point, so the result is the last solid sample in the order
        // centre, top, left, right, top-right, bottom, bottom-left, bottom-right.
        if ((cornerTile > 24 && cornerTile < 42 && cornerTile != 33 && cornerTile != 34 && cornerTile != 35) || cornerTile == 17 || cornerTile == 15 || cornerTile == exitTile) {
            hitX = box.x;
            hitY = box.y;
        }
        byte cornerTile2 = this.tiles[col][topTile];
        if ((cornerTile2 > 24 && cornerTile2 < 42 && cornerTile2 != 33 && cornerTile2 != 34 && cornerTile2 != 35) || cornerTile2 == 17 || cornerTile2 == 15 || cornerTile2 == exitTile) {
            hitX = col << tileShift;
            hitY = topTile << tileShift;
        }
        byte cornerTile3 = this.tiles[leftTile][row];
        if ((cornerTile3 > 24 && cornerTile3 < 42 && cornerTile3 != 33 && cornerTile3 != 34 && cornerTile3 != 35) || cornerTile3 == 17 || cornerTile3 == 15 || cornerTile3 == exitTile) {
            hitX = leftTile << tileShift;
            hitY = row << tileShift;
        }
        byte cornerTile4 = this.tiles[rightTile][row];
        if ((cornerTile4 > 24 && cornerTile4 < 42 && cornerTile4 != 33 && cornerTile4 != 34 && cornerTile4 != 35) || cornerTile4 == 17 || cornerTile4 == 15 || cornerTile4 == exitTile) {
            hitX = rightTile << tileShift;
            hitY = row << tileShift;
        }
        byte cornerTile5 = this.tiles[rightTile][topTile];
        if ((cornerTile5 > 24 && cornerTile5 < 42 && cornerTile5 != 33 && cornerTile5 != 34 && cornerTile5 != 35) || cornerTile5 == 17 || cornerTile5 == 15 || cornerTile5 == exitTile) {
            hitX = rightTile << tileShift;
            hitY = topTile << tileShift;
        }
        byte cornerTile6 = this.tiles[col][bottomTile];
        if ((cornerTile6 > 24 && cornerTile6 < 42 && cornerTile6 != 33 && cornerTile6 != 34 && cornerTile6 != 35) || cornerTile6 == 17 || cornerTile6 == 15 || cornerTile6 == exitTile) {
            hitX = col << tileShift;
            hitY = bottomTile << tileShift;
        }
        byte cornerTile7 = this.tiles[leftTile][bottomTile];
        if ((cornerTile7 > 24 && cornerTile7 < 42 && cornerTile7 != 33 && cornerTile7 != 34 && cornerTile7 != 35) || cornerTile7 == 17 || cornerTile7 == 15 || cornerTile7 == exitTile) {
            hitX = leftTile << tileShift;
            hitY = bottomTile << tileShift;
        }
        byte cornerTile8 = this.tiles[rightTile][bottomTile];
        if ((cornerTile8 > 24 && cornerTile8 < 42 && cornerTile8 != 33 && cornerTile8 != 34 && cornerTile8 != 35) || cornerTile8 == 17 || cornerTile8 == 15 || cornerTile8 == exitTile) {
            hitX = rightTile << tileShift;
            hitY = bottomTile << tileShift;
        }
        if (hitX == 0 && hitY == 0) {
            return 0;
        }
        // Tank shells destroy breakable walls
        if (mode == 1 && this.projectiles[unit].type == friendlyProjectileBase + typeFoot && (this.tiles[hitX >> tileShift][hitY >> tileShift] == 31 || this.tiles[hitX >> tileShift][hitY >> tileShift] == 32)) {
            // The broken wall becomes tile 5, and the return below reads that 5, which is nonzero,
            // so the shell still stops on it.
            this.tiles[hitX >> tileShift][hitY >> tileShift] = 5;
        }
        // Returns the tile value at the hit point, which lets updateUnitMovement recognise
        // exitTile.
        return this.tiles[hitX >> tileShift][hitY >> tileShift];
    }

    /**
     * Takes the first free slot (life 0) and resets it to a 20-frame, 8-pixel shot at (x,
     * y). Returns maxProjectiles when the pool is full, which callers must check.
     */
    public int spawnProjectile(int x, int y, int heading, byte type, byte speed) {
        int slot;
        // life 0 marks a free slot. The new shot gets life 20 and a one-frame animation, and
        // callers override most fields afterwards.
        for (slot = 0; slot < maxProjectiles; slot++) {
            if (this.projectiles[slot].life == 0) {
                this.projectiles[slot].life = 20;
                this.projectiles[slot].width = 8;
                this.projectiles[slot].height = 8;
                this.projectiles[slot].x = x;
                this.projectiles[slot].y = y;
                this.projectiles[slot].animCounter = 0;
                this.projectiles[slot].velocityX = 0;
                this.projectiles[slot].velocityY = 0;
                this.projectiles[slot].type = type;
                this.projectiles[slot].heading = (byte) heading;
                this.projectiles[slot].headingDivisor = 1;
                // speed is both acceleration and top speed, so the shot reaches full speed on its
                // first move unless the caller changes them.
                this.projectiles[slot].topSpeed = this.projectiles[slot].acceleration = speed;
                this.projectiles[slot].throttle = 1;
                this.projectiles[slot].damage = 1;
                this.projectiles[slot].friction = 0;
                this.projectiles[slot].fall = 0;
                this.projectiles[slot].frames = 0;
                this.projectiles[slot].frameDelay = 1;
                this.projectiles[slot].facingLeft = 1;
                this.projectiles[slot].cooldown = 0;
                this.projectiles[slot].spriteIndex = 0;
                // Trail samples start at the spawn point, so drawProjectileTrails draws nothing
                // stale for a reused slot.
                for (int step = trailLength - 1; step >= 0; step--) {
                    this.projectileTrail[slot][step][0] = this.projectiles[slot].x;
                    this.projectileTrail[slot][step][1] = this.projectiles[slot].y;
                }
                return slot;
            }
        }
        return slot;
    }

    /**
     * Draws the bottom bar, the score and hint messages for the controlled unit: a weapon or
     * vehicle icon, a health bar and number, a play timer and the score, each text drawn twice
     * with a 1-pixel offset. With hints enabled it also shows and counts down the current message
     * and may start a level tip.
     */
    public void drawHud(Graphics graphics) {
        // A hero shows the icon of its current weapon, a vehicle type shows tileImages[105], and
        // any other type shows effectImages[2][2].
        if (this.units[this.cameraTarget].type == typeHero) {
            if (this.units[this.cameraTarget].weapon == 0) {
                drawImage(graphics, this.tileImages[101], (viewWidth / 2) - 9, viewHeight - 8, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (this.units[this.cameraTarget].weapon == 1) {
                drawImage(graphics, this.tileImages[102], (viewWidth / 2) - 9, viewHeight - 8, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (this.units[this.cameraTarget].weapon == 2) {
                drawImage(graphics, this.tileImages[103], (viewWidth / 2) - 9, viewHeight - 8, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (this.units[this.cameraTarget].type == typeVehicle) {
            drawImage(graphics, this.tileImages[105], (viewWidth / 2) - 9, viewHeight - 8, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            drawImage(graphics, this.effectImages[2][2], (viewWidth / 2) - 9, viewHeight - 8, Graphics.HCENTER | Graphics.VCENTER);
        }
        graphics.setColor(0);
        graphics.fillRect((viewWidth / 2) + 29 + 1, viewHeight - 11 + 1, this.units[this.cameraTarget].life / 3, 5);
        // The health bar is life / 3 pixels wide (33 at 100 health), with a black copy 1
        // pixel down and right as its shadow. Its colour changes below 95, 60 and 30.
        int healthColour = 47872;
        if (this.units[this.cameraTarget].life < 95) {
            healthColour = 16763904;
        }
        if (this.units[this.cameraTarget].life < 60) {
            healthColour = 16737792;
        }
        if (this.units[this.cameraTarget].life < 30) {
            healthColour = 11141120;
        }
        graphics.setColor(healthColour);
        graphics.fillRect((viewWidth / 2) + 29, viewHeight - 11, this.units[this.cameraTarget].life / 3, 5);
        graphics.setColor(0);
        graphics.drawString(new StringBuffer().append("").append(this.units[this.cameraTarget].life).toString(), viewWidth / 2, viewHeight - 12, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(healthColour);
        graphics.drawString(new StringBuffer().append("").append(this.units[this.cameraTarget].life).toString(), (viewWidth / 2) + 1, (viewHeight - 12) - 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        // Dividing by 600 for minutes and by 10 for seconds treats playTicks as tenths of a
        // second: 1234 gives 2 minutes and (1234 - 1200) / 10 = 3 seconds, shown as 2:03.
        int minutes = this.gameCanvas.playTicks / 600;
        int seconds = (this.gameCanvas.playTicks - (minutes * 600)) / 10;
        if (seconds < 10) {
            graphics.drawString(new StringBuffer().append("").append(minutes).append(":0").append(seconds).toString(), 16, viewHeight - 12, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(11184810);
            graphics.drawString(new StringBuffer().append("").append(minutes).append(":0").append(seconds).toString(), 16 + 1, (viewHeight - 12) - 1, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(new StringBuffer().append("").append(minutes).append(":").append(seconds).toString(), 16, viewHeight - 12, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(11184810);
            graphics.drawString(new StringBuffer().append("").append(minutes).append(":").append(seconds).toString(), 16 + 1, (viewHeight - 12) - 1, Graphics.TOP | Graphics.LEFT);
        }
        drawImage(graphics, this.effectImages[2][1], 8, viewHeight - 7, Graphics.HCENTER | Graphics.VCENTER);
        graphics.setColor(0);
        graphics.drawString(new StringBuffer().append("得分:").append(score).append("").toString(), (viewWidth / 2) - 9 + 1, 2 + 1, Graphics.TOP | Graphics.LEFT);
        // lastScore is updated right after this, so the highlight lasts one call per change.
        if (lastScore != score) {
            graphics.setColor(16776960);
        } else {
            graphics.setColor(16777215);
        }
        graphics.drawString(new StringBuffer().append("得分:").append(score).append("").toString(), (viewWidth / 2) - 9, 2, Graphics.TOP | Graphics.LEFT);
        lastScore = score;
        if (GameCanvas.hintEnabled == 1) {
            // The message counts down only here, so its 50 frames pass only while hints are
            // enabled and drawHud is being called.
            if (this.messageTimer > 0) {
                drawImage(graphics, this.alertBanner, 16, viewHeight - 32, Graphics.HCENTER | Graphics.VCENTER);
                // The image flickers: it is drawn when frameTick % 4 is below a random value from
                // 1 to 3.
                if (this.frameTick % 4 < 1 + (randomInt() % 3)) {
                    drawImage(graphics, this.effectImages[9][0], 9, (viewHeight - 32) - 7, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setColor(0);
                graphics.drawString(new StringBuffer().append("'").append(this.messageTitle).append("").toString(), 34, (viewHeight - 32) - 7, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(16777215);
                graphics.drawString(new StringBuffer().append("'").append(this.messageTitle).append("").toString(), 34 + 1, ((viewHeight - 32) - 7) - 1, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0);
                graphics.drawString(new StringBuffer().append("").append(this.messageBody).append("'").toString(), 34, viewHeight - 25, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(16777215);
                graphics.drawString(new StringBuffer().append("").append(this.messageBody).append("'").toString(), 34 + 1, (viewHeight - 25) - 1, Graphics.TOP | Graphics.LEFT);
                this.messageTimer--;
            }
            // On levels 0 to 2, each tip check replaces the current message with a 1 in 150 chance
            // per call.
            if (levelIndex == 0) {
                if (randomInt() % 150 == 1) {
                    this.messageTitle = "按0键更换";
                    this.messageBody = "武器!";
                    this.messageTimer = 50;
                }
                if (randomInt() % 150 == 1) {
                    this.messageTitle = "到达有旗标";
                    this.messageBody = "的地方!";
                    this.messageTimer = 50;
                }
            }
            if (levelIndex == 1) {
                if (randomInt() % 150 == 1) {
                    this.messageTitle = "按0键进";
                    this.messageBody = "出战车!";
                    this.messageTimer = 50;
                }
                if (randomInt() % 150 == 1) {
                    this.messageTitle = "按0键更换";
                    this.messageBody = "武器!";
                    this.messageTimer = 50;
                }
            }
            if (levelIndex == 2 && randomInt() % 150 == 1) {
                this.messageTitle = "需要坦克";
                this.messageBody = "来摧毁障碍!";
                this.messageTimer = 50;
            }
        }
        if (0 == 1) {
            graphics.setColor(16777215);
            graphics.drawString(new StringBuffer().append("").append(this.gameCanvas.tickDuration).toString(), viewWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
        }
    }
}

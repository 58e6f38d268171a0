/*
 * Calls GameCanvas, Level and ScoreStore directly on the booted game's own objects to check the
 * store, settings, map loading, collision, pickups, damage and weapon cycling. The tests run in no
 * set order and share one world. Each test therefore loads the map it needs, and most set the
 * units they change back to 0 life at the end.
 */
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules under the jobs, run on the game's own store and play field while it shows the main menu. */
class RulesTest {
    static GameCanvas game;
    static Level world;
    static ScoreStore store;

    @BeforeAll
    static void start() {
        game = Phone.bootToMenu();
        world = game.world;
        store = game.saveStore;
    }

    @Test
    void storeReadsMissingRecordsAsZeroAndReadsBackWhatItSaved() {
        // A missing record reports false and reads as 0. Saving twice to record 40 keeps only the
        // last value, and a negative value is kept as written.
        assertFalse(store.findRecord(40));
        assertEquals(0, store.getStat());
        store.selectRecord(40);
        store.saveStats(123456, 0);
        store.selectRecord(41);
        store.saveStats(-7, 0);
        store.selectRecord(40);
        store.saveStats(654321, 0);
        assertTrue(store.findRecord(40));
        assertEquals(654321, store.getStat());
        assertTrue(store.findRecord(41));
        assertEquals(-7, store.getStat());
    }

    @Test
    void theBestScoreIsReplacedOnlyByAHigherOne() {
        int[] best = new int[3];
        int[] scores = {500, 300, 900};
        for (int i = 0; i < 3; i++) {
            Level.score = scores[i];
            game.saveProgress();
            store.findRecord(GameCanvas.difficulty);
            best[i] = store.getStat();
        }
        // saveProgress writes the score only when it beats the stored best: 300 after 500 leaves
        // 500, and 900 replaces it.
        assertArrayEquals(new int[] {500, 500, 900}, best);
    }

    @Test
    void settingsReadAtStartFallBackWhenOutOfRange() {
        // Each pair is a record number and a value: difficulty 7, saved mission 9 and hints 0; the
        // first two must be rejected.
        int[][] stored = {{5, 7}, {8, 9}, {4, 0}};
        for (int[] record : stored) {
            store.selectRecord(record[0]);
            store.saveStats(record[1], 0);
        }
        // The constructor reads the settings back; the new canvas is built only for that, and the
        // booted one stays in use.
        new GameCanvas(game.midlet);
        assertEquals(1, GameCanvas.difficulty);
        assertEquals(0, Level.savedLevelIndex);
        assertEquals(0, GameCanvas.hintEnabled);
        store.selectRecord(5);
        store.saveStats(3, 0);
        store.selectRecord(8);
        store.saveStats(4, 0);
        new GameCanvas(game.midlet);
        // In-range values, difficulty 3 and mission 4, are taken as stored.
        assertEquals(3, GameCanvas.difficulty);
        assertEquals(4, Level.savedLevelIndex);
    }

    @Test
    void loadMapReadsColumnsRowsThenTilesRowByRow() throws IOException {
        DataInputStream file = new DataInputStream(getClass().getResourceAsStream("/maps/level2.MAP"));
        // The file starts with one byte for the column count and one for the row count, followed
        // by columns times rows tile bytes, row by row.
        int cols = file.read();
        int rows = file.read();
        byte[] body = new byte[cols * rows];
        file.readFully(body);
        world.loadMap("/maps/level2.MAP");
        assertEquals(cols, Level.mapCols);
        assertEquals(rows, Level.mapRows);
        byte[][] tiles = Phone.tiles();
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // The tile byte at row * cols + col in the file lands at tiles[col][row].
                assertEquals(body[row * cols + col], tiles[col][row]);
            }
        }
        world.loadMap("/maps/missing.MAP");
        assertEquals(cols, Level.mapCols);
        // A map that cannot be found leaves the old size and the very same tile array in place.
        assertEquals(tiles, Phone.tiles());
    }

    @Test
    void tileCollisionFindsSolidTilesTheEdgeAndTheFlag() {
        world.loadMap("/maps/level1.MAP");
        int[] flag = Phone.findTile(Level.exitTile);
        assertEquals(0, world.checkTileCollision(box(2 * 16 + 8, 2 * 16 + 8), (byte) 0, 0), "open ground");
        // With the 12-pixel box at x = 8 the result is 25, the wall round the map; at x = 2 it is
        // 40, the value for past the edge.
        assertEquals(25, world.checkTileCollision(box(8, 5 * 16 + 8), (byte) 0, 0), "the wall round the map");
        assertEquals(40, world.checkTileCollision(box(2, 5 * 16 + 8), (byte) 0, 0), "past the map's edge");
        assertEquals(Level.exitTile, world.checkTileCollision(box(flag[0] * 16 + 8, flag[1] * 16 - 2), (byte) 0, 0), "the flag");
    }

    @Test
    void onlyTheTanksShellsBreakWalls() {
        world.loadMap("/maps/level3.MAP");
        int[] wall = Phone.findTile(31);
        Rect box = box(wall[0] * 16 + 8, wall[1] * 16 + 8);
        // A hero-type projectile, checked with 1, still sees wall tile 31. The typeFoot projectile
        // checked with 1 turns it to 5, and after that the tile reads 0.
        int shot = world.spawnProjectile(0, 0, 0, (byte) (Level.friendlyProjectileBase + Level.typeHero), (byte) 7);
        assertEquals(31, world.checkTileCollision(box, (byte) shot, 1));
        world.projectiles[shot].type = (byte) (Level.friendlyProjectileBase + Level.typeFoot);
        assertEquals(31, world.checkTileCollision(box, (byte) shot, 0), "only shots break walls");
        assertEquals(5, world.checkTileCollision(box, (byte) shot, 1), "the shell stops on the wall it breaks");
        assertEquals(0, world.checkTileCollision(box, (byte) shot, 0), "the way is open");
        world.projectiles[shot].life = 0;
    }

    @Test
    void pickingUpHealsUpTo120AndGrantsWeapons() {
        world.loadMap("/maps/level1.MAP");
        GameState unit = world.units[1];
        unit.life = 90;
        int[] kit = Phone.findTile(104);
        // Tile 104 raises life from 90 to 120 and returns 1. The tile is removed, so a second
        // pick-up returns 0.
        assertEquals(1, world.pickUpItem((byte) 1, kit[0], kit[1]));
        assertEquals(120, unit.life);
        assertEquals(0, world.pickUpItem((byte) 1, kit[0], kit[1]), "the kit is gone");
        unit.hasMachineGun = 0;
        int[] gun = Phone.findTile(102);
        // Tile 102 sets hasMachineGun back to 1.
        assertEquals(1, world.pickUpItem((byte) 1, gun[0], gun[1]));
        assertEquals(1, unit.hasMachineGun);
        unit.life = 0;
    }

    @Test
    void damageDependsOnTheUnitTypeAndKillsAreCredited() {
        byte[] types = {Level.typeFoot, Level.typeVehicle, Level.typeGunner};
        int[] health = new int[3];
        for (int i = 0; i < 3; i++) {
            GameState unit = world.units[5 + i];
            unit.type = types[i];
            unit.side = Level.typeVehicle;
            unit.life = 100;
            world.damageUnit((byte) (5 + i), 30, 1, 0, 0);
            health[i] = unit.life;
        }
        // 30 damage costs the foot type 10, the vehicle type 15 and the gunner type the full 30.
        assertArrayEquals(new int[] {90, 85, 70}, health);
        int shot = world.spawnProjectile(0, 0, 0, (byte) (Level.friendlyProjectileBase + 1), (byte) 7);
        world.projectiles[shot].rank = Level.cameraTarget;
        world.projectiles[shot].side = world.units[Level.cameraTarget].side;
        int kills = Level.killCount;
        int score = Level.score;
        // With the shot credited to the player's unit, killing the vehicle-type unit adds 2 kills
        // and 50 points; the gunner-type unit adds 1 kill and 20 points.
        world.damageUnit((byte) 6, 200, 1, shot, 0);
        assertEquals(0, world.units[6].life);
        assertEquals(kills + 2, Level.killCount);
        assertEquals(score + 50, Level.score);
        world.damageUnit((byte) 7, 100, 1, shot, 0);
        assertEquals(kills + 3, Level.killCount);
        assertEquals(score + 70, Level.score);
        world.projectiles[shot].life = 0;
        world.units[5].life = 0;
    }

    @Test
    void aShotDamagesTheUnitItHitsOnce() {
        GameState unit = world.units[5];
        unit.type = Level.typeGunner;
        unit.side = Level.typeVehicle;
        unit.life = 100;
        unit.x = -500;
        unit.y = -500;
        unit.width = 16;
        unit.height = 16;
        int shot = world.spawnProjectile(-500, -500, 0, (byte) (Level.friendlyProjectileBase + Level.typeHero), (byte) 7);
        // A hero-type projectile spawned on the unit hits it on the next update. It does 1 damage,
        // and the shot's life drops to 0 so it cannot hit twice.
        world.updateProjectiles(null);
        assertEquals(99, unit.life);
        assertEquals(0, world.projectiles[shot].life, "the shot stops on the unit");
        unit.life = 0;
    }

    @Test
    void cycleWeaponSkipsWeaponsNotOwned() {
        GameState unit = world.units[2];
        unit.hasPistol = 1;
        unit.hasMachineGun = 0;
        unit.hasLauncher = 1;
        unit.weapon = 0;
        world.cycleWeapon(2);
        // Owning only the pistol and launcher, weapon goes 0, 2, 0; once the machine gun is owned
        // it goes 0, 1.
        assertEquals(2, unit.weapon);
        world.cycleWeapon(2);
        assertEquals(0, unit.weapon);
        unit.hasMachineGun = 1;
        world.cycleWeapon(2);
        assertEquals(1, unit.weapon);
    }

    private static Rect box(int centreX, int centreY) {
        Rect box = new Rect();
        box.x = centreX;
        box.y = centreY;
        box.width = 12;
        box.height = 12;
        return box;
    }
}

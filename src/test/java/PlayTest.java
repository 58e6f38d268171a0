/*
 * Plays one game on a single boot, from a new mission to the final win and then a failed mission.
 * Unit fields are written directly, through Phone.place and life values, to set up hits and deaths
 * without steering the hero. The Level statics shotCount, killCount and score are read before an
 * action and compared after it.
 */
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The play jobs, in the order a player meets them; each test starts where the one before ends. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayTest {
    static GameCanvas game;

    @BeforeAll
    static void start() {
        game = Phone.bootToMenu();
    }

    @Test
    @Order(1)
    void newGameOpensTheFirstBriefingThenTheMap() {
        Phone.menuItem(1);
        Phone.waitForScreen(5);
        assertEquals(0, Level.levelIndex);
        Phone.startMission();
        GameState hero = Phone.player();
        assertEquals(Level.typeHero, hero.type);
        // The first map puts the hero at tile column 3, row 2, 4 pixels into that tile.
        assertEquals(3 * 16 + 4, hero.x);
        assertEquals(2 * 16 + 4, hero.y);
    }

    @Test
    @Order(2)
    void directionMovesAndFireShoots() {
        GameState hero = Phone.player();
        int x = hero.x;
        Phone.hold(Phone.RIGHT, "the hero to move right", () -> hero.x > x + 8);
        int shots = Level.shotCount;
        Phone.hold(Phone.SELECT, "a shot", () -> Level.shotCount > shots);
        boolean flying = false;
        for (GameState shot : game.world.projectiles) {
            // After the fire key, a live projectile of type friendlyProjectileBase + 1 must be in
            // flight.
            flying |= shot.life > 0 && shot.type == Level.friendlyProjectileBase + 1;
        }
        assertTrue(flying);
    }

    @Test
    @Order(3)
    void shotsHurtAndKillAnEnemy() {
        GameState enemy = anEnemy();
        int health = enemy.life;
        int kills = Level.killCount;
        int score = Level.score;
        int x = enemy.x;
        int y = enemy.y;
        boolean hurt = false;
        for (int i = 0; i < 80 && enemy.life > 0; i++) {
            // The enemy walks at the hero, so it is put back each time before it nears a wall.
            enemy.x = x;
            enemy.y = y;
            GameState hero = Phone.player();
            // The hero's life is topped up each round so it lasts all 80 rounds.
            hero.life = 100;
            Phone.place(hero, x - 40, y + 8);
            hero.heading = 4;
            int shots = Level.shotCount;
            Phone.hold(Phone.SELECT, "a shot", () -> Level.shotCount > shots);
            Phone.sleep(250);
            // This records a hit that lowered health without killing, which a single killing shot
            // would not show.
            hurt |= enemy.life > 0 && enemy.life < health;
        }
        assertTrue(hurt, "a hit lowers the enemy's health");
        assertEquals(0, enemy.life);
        assertTrue(Level.killCount > kills);
        assertTrue(Level.score > score);
    }

    @Test
    @Order(4)
    void pauseResumesTogglesHintsAndReturnsToTheMenu() {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(1);
        Phone.press(Phone.SELECT);
        Phone.waitFor("play again", () -> game.currentScreen == ww_Main.STATE_GAME);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(1);
        int hints = GameCanvas.hintEnabled;
        // Pause item 2 toggles hints and item 3 returns to the main menu, which saves the flag
        // into record 4.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(1 - hints, GameCanvas.hintEnabled);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitForScreen(4);
        assertTrue(game.saveStore.findRecord(4));
        assertEquals(1 - hints, game.saveStore.getStat());
    }

    @Test
    @Order(5)
    void reachingTheFlagCompletesTheMissionAndSavesTheNext() {
        Phone.menuItem(1);
        Phone.waitForScreen(5);
        Phone.startMission();
        // The bonus uses integer division: 1 kill and 9 shots give 10 / (9 / 4 + 1) = 10 / 3 = 3,
        // times 100 = 300.
        int bonus = Level.killCount * 10 / (Level.shotCount / 4 + 1) * 100;
        int score = Level.score;
        Phone.reachFlag();
        assertEquals(score + bonus, Level.score);
        Phone.press(Phone.SELECT);
        Phone.waitForScreen(5);
        assertEquals(1, Level.levelIndex);
        assertTrue(game.saveStore.findRecord(8));
        // Record 8 now holds 1, the next mission's index, which is what Continue opens in a later
        // test.
        assertEquals(1, game.saveStore.getStat());
    }

    @Test
    @Order(6)
    void zeroBoardsAndLeavesAVehicleAndPoundChangesSoldier() {
        Phone.startMission();
        byte hero = Level.cameraTarget;
        Phone.press(Phone.KEY_0);
        // Key 0 moves control to a vehicle-type unit and marks it occupied; a second press hands
        // control back to a hero-type unit.
        Phone.waitFor("boarding", () -> Phone.player().type == Level.typeVehicle);
        GameState jeep = Phone.player();
        assertEquals(1, jeep.occupied);
        Phone.press(Phone.KEY_0);
        Phone.waitFor("leaving", () -> Phone.player().type == Level.typeHero);
        assertEquals(0, jeep.occupied);
        byte soldier = Level.cameraTarget;
        Phone.press(Phone.POUND);
        // Pound moves cameraTarget to another hero-type unit on the typeFoot side.
        Phone.waitFor("another soldier", () -> Level.cameraTarget != soldier);
        assertEquals(Level.typeHero, Phone.player().type);
        assertEquals(Level.typeFoot, Phone.player().side);
        Phone.quitToMenu();
    }

    @Test
    @Order(7)
    void continueOpensTheSavedMission() {
        Phone.menuItem(2);
        Phone.waitForScreen(5);
        assertEquals(1, Level.levelIndex);
    }

    @Test
    @Order(8)
    void finishingTheSixthMissionWinsAndStoresTheBestScore() {
        for (int mission = 2; mission <= 6; mission++) {
            Phone.startMission();
            Phone.reachFlag();
            Phone.press(Phone.SELECT);
            // Missions before the sixth return to briefing state 5; finishing the sixth goes to
            // state 2.
            Phone.waitForScreen(mission < 6 ? 5 : 2);
        }
        assertEquals(6, Level.levelIndex);
        Phone.press(Phone.SELECT);
        Phone.waitForScreen(4);
        // The best score is stored under the record whose number is the current difficulty.
        assertTrue(game.saveStore.findRecord(GameCanvas.difficulty));
        assertEquals(Level.score, game.saveStore.getStat());
    }

    @Test
    @Order(9)
    void theHeroKilledAloneFailsTheMission() {
        Phone.menuItem(1);
        Phone.waitForScreen(5);
        Phone.startMission();
        GameState enemy = anEnemy();
        for (int i = 0; i < 100 && game.screenState != 2; i++) {
            GameState hero = Phone.player();
            // At 1 life, overlapping the enemy ends the hero; the test makes up to 100 placements
            // until state 2 shows.
            hero.life = 1;
            Phone.place(hero, enemy.x, enemy.y);
        }
        Phone.waitForScreen(2);
        assertTrue(Level.levelIndex <= 5);
    }

    /** A live enemy with room to its left. */
    private static GameState anEnemy() {
        GameState enemy = null;
        for (GameState unit : game.world.units) {
            // Keeps the last matching unit in array order, and gives null if no live unit has that
            // side and an x above 200.
            if (unit.life > 0 && unit.side == Level.typeVehicle && unit.x > 200) {
                enemy = unit;
            }
        }
        return enemy;
    }
}

/*
 * Walks the menus on one booted game in a fixed order: splash, title, main menu, help, options and
 * high scores. Phone.game carries the canvas from the first test to the rest. Each test starts on
 * the main menu where the one before left it, so the @Order values must keep that sequence.
 */
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenusTest {
    @Test
    @Order(1)
    void splashGivesWayToTheTitleScreen() {
        GameCanvas game = Phone.boot();
        assertEquals(-1, game.screenState);
        long start = System.currentTimeMillis();
        Phone.waitForScreen(0);
        // With no key pressed, the splash must last more than three seconds before state 0
        // appears.
        assertTrue(System.currentTimeMillis() - start > 3000, "the splash shows for about four seconds");
    }

    @Test
    @Order(2)
    void titleOpensTheMainMenuWhoseCursorWraps() {
        GameCanvas game = Phone.game;
        Phone.choose(Phone.KEY_5);
        Phone.waitFor("the loading text", () -> game.loadingStage > 2);
        Phone.waitForScreen(4);
        // Reaching the menu sets loadingStage back to 0 and puts the cursor on the first item.
        assertEquals(0, game.loadingStage);
        assertEquals(1, game.selectedItem);
        Phone.press(Phone.UP);
        // The cursor wraps: up from item 1 lands on item 6, the last, and down from 6 returns to
        // 1.
        assertEquals(6, game.selectedItem);
        Phone.press(Phone.DOWN);
        assertEquals(1, game.selectedItem);
    }

    @Test
    @Order(3)
    void helpPagesWithTheLeftSoftKeyAndLeavesWithTheRight() {
        GameCanvas game = Phone.game;
        Phone.menuItem(3);
        Phone.waitForScreen(8);
        int[] pages = new int[4];
        for (int i = 0; i < 4; i++) {
            pages[i] = (Integer) Phone.read(game, "helpPage");
            Phone.press(Phone.LEFT_SOFT);
        }
        // There are three pages, 0 to 2, and the fourth press wraps back to page 0.
        assertArrayEquals(new int[] {0, 1, 2, 0}, pages);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(4);
    }

    @Test
    @Order(4)
    void optionsCycleDifficultyToggleHintsAndAreSaved() {
        GameCanvas game = Phone.game;
        // Record 8 and savedLevelIndex are seeded with 3, so the test can see a change of
        // difficulty reset the saved mission to 0.
        game.saveStore.selectRecord(8);
        game.saveStore.saveStats(3, 0);
        Level.savedLevelIndex = 3;
        Phone.menuItem(4);
        Phone.waitForScreen(15);
        int[] difficulties = new int[4];
        for (int i = 0; i < 4; i++) {
            difficulties[i] = GameCanvas.difficulty;
            Phone.press(Phone.SELECT);
        }
        // Each select on the first option steps difficulty through 1, 2, 3 and back to 1, so four
        // presses leave it at 2.
        assertArrayEquals(new int[] {1, 2, 3, 1}, difficulties);
        assertEquals(2, GameCanvas.difficulty);
        assertEquals(0, Level.savedLevelIndex);
        int hints = GameCanvas.hintEnabled;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(1 - hints, GameCanvas.hintEnabled);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(4);
        assertEquals(4, game.selectedItem);
        int[] stored = new int[3];
        for (int record = 4; record <= 5; record++) {
            game.saveStore.findRecord(record);
            stored[record - 4] = game.saveStore.getStat();
        }
        game.saveStore.findRecord(8);
        stored[2] = game.saveStore.getStat();
        // When options closes, record 4 receives the hint flag, record 5 the difficulty and record
        // 8 the saved mission index.
        assertArrayEquals(new int[] {1 - hints, 2, 0}, stored);
    }

    @Test
    @Order(5)
    void highScoresShowEachDifficultysBestAndLeaveWithTheRightSoftKey() {
        GameCanvas game = Phone.game;
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            game.saveStore.selectRecord(difficulty);
            game.saveStore.saveStats(difficulty * 100, 0);
        }
        Phone.menuItem(5);
        Phone.waitForScreen(9);
        List<String> shown = Phone.textOf(game::drawHighScores);
        assertTrue(shown.containsAll(Arrays.asList("学员得分:100", "士兵得分:200", "将军得分:300")), shown.toString());
        Phone.press(Phone.SELECT);
        // SELECT does nothing on screen 9; only the right soft key leaves it.
        assertEquals(9, game.screenState);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(4);
    }
}

/*
 * Keeps the booted canvas in game, which every other helper reads, so boot or bootToMenu must run
 * first. Keys go in through press, which queues them on the display's event thread and waits for
 * them. waitFor and waitForScreen poll the game's fields until a condition holds or twenty seconds
 * pass. The remaining helpers read private state by reflection, capture drawn text and move units
 * directly.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs the MIDlet in MicroEmulator's headless device, once per test JVM (surefire forks one JVM a
 * test class), and drives the running game as the phone runtime does: key codes into keyPressed
 * and keyReleased, then waits on the screen states that the 50 ms timer moves.
 */
final class Phone {
    /**
     * Negative codes for the arrows, fire and soft keys, as keyPressed receives them; 48, 53 and
     * 35 are the character codes of '0', '5' and '#'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_0 = 48, KEY_5 = 53, POUND = 35;
    static GameCanvas game;

    private Phone() {
    }

    /** Starts the MIDlet; the game is left on its splash screen. */
    static GameCanvas boot() {
        // Running the runtime on its own daemon thread lets the test thread carry on, and lets the
        // JVM exit while the runtime is still running.
        Thread runtime = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "ww_Main"}));
        runtime.setDaemon(true);
        runtime.start();
        waitFor("the MIDlet to start", () -> ww_Main.game != null && ww_Main.game.timer != null);
        game = ww_Main.game;
        return game;
    }

    /** Starts the MIDlet, skips the splash with a key and opens the main menu. */
    static GameCanvas bootToMenu() {
        boot();
        press(KEY_5);
        waitForScreen(0);
        choose(KEY_5);
        waitForScreen(4);
        return game;
    }

    static void waitFor(String what, BooleanSupplier done) {
        // Polls every 20 ms for up to 20 s; the failure message adds the screen state to show
        // where the game stopped.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what + (game == null ? "" : " (screenState " + game.screenState + ", currentScreen " + game.currentScreen + ")"));
            }
            sleep(20);
        }
    }

    /** Waits until a menu screen is shown and has slid in, so that it takes keys. */
    static void waitForScreen(int state) {
        // The screen counts as in place once transitionOffset is within 5 pixels of half the
        // width, for example above 115 on a 240-pixel screen.
        waitFor("screen " + state, () -> game.currentScreen == ww_Main.STATE_SCREENS && game.screenState == state
                && game.transitionPending == 0 && game.transitionOffset > game.screenWidth / 2 - 5);
    }

    /** Presses a key on the runtime's event thread, between frames, as the phone hands keys in. */
    static void press(int key) {
        CountDownLatch handled = new CountDownLatch(1);
        // The latch lets the test wait until the press and the release have both run on the event
        // thread.
        game.midlet.display.callSerially(() -> {
            game.keyPressed(key);
            game.keyReleased(key);
            handled.countDown();
        });
        waitFor("key " + key, () -> handled.getCount() == 0);
    }

    /** Presses a key on a menu screen once it takes keys. */
    static void choose(int key) {
        waitForScreen(game.screenState);
        press(key);
    }

    /** Holds a key in play until the condition holds. */
    static void hold(int key, String what, BooleanSupplier done) {
        // Unlike press, the key goes in from the test thread and stays down across frames. The
        // finally block releases it even on a timeout, so no key is left down for the next test.
        game.keyPressed(key);
        try {
            waitFor(what, done);
        } finally {
            game.keyReleased(key);
        }
    }

    /** Moves the main menu's cursor down to the item and confirms it. */
    static void menuItem(int item) {
        waitForScreen(4);
        pick(item);
    }

    /** Moves the shown menu's cursor down to the item and confirms it. */
    static void pick(int item) {
        while (game.selectedItem != item) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** From the briefing, starts the mission and waits until the ready text has gone. */
    static void startMission() {
        choose(SELECT);
        waitFor("the mission to start", () -> game.currentScreen == ww_Main.STATE_GAME && game.readyDone == 1);
    }

    /** From play, returns to the main menu through the pause menu. */
    static void quitToMenu() {
        press(LEFT_SOFT);
        waitForScreen(1);
        pick(3);
        waitForScreen(4);
    }

    static GameState player() {
        // cameraTarget indexes the unit the keys control; boarding a vehicle or switching soldier
        // changes it.
        return game.world.units[Level.cameraTarget];
    }

    /** Where the loaded map holds the tile, as {col, row}. */
    static int[] findTile(int value) {
        byte[][] tiles = tiles();
        for (int col = 0; col < tiles.length; col++) {
            for (int row = 0; row < tiles[col].length; row++) {
                if (tiles[col][row] == value) {
                    return new int[] {col, row};
                }
            }
        }
        throw new AssertionError("no tile " + value);
    }

    static byte[][] tiles() {
        return (byte[][]) read(game.world, "tiles");
    }

    /** A private field's value, for what the game keeps to itself. */
    static Object read(Object owner, String name) {
        try {
            // getDeclaredField searches only the object's own class, so a field declared in a
            // superclass ends in an AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The strings that a drawing method writes. */
    static List<String> textOf(Consumer<Graphics> draw) {
        List<String> texts = new ArrayList<>();
        // Only drawString is recorded; images and colours are dropped, and any other Graphics call
        // reaches the base class.
        draw.accept(new Graphics() {
            @Override
            public void drawString(String text, int x, int y, int anchor) {
                texts.add(text);
            }

            @Override
            public void drawImage(Image image, int x, int y, int anchor) {
            }

            @Override
            public void setColor(int rgb) {
            }

            @Override
            public void setColor(int red, int green, int blue) {
            }
        });
        return texts;
    }

    /** Puts the unit at a place; the move is repeated until no frame in progress undoes it. */
    static void place(GameState unit, int x, int y) {
        // The i == 0 term forces a first pass. After each 60 ms sleep the move repeats, at most
        // five times, while the unit is off the spot.
        for (int i = 0; i < 5 && (unit.x != x || unit.y != y || i == 0); i++) {
            unit.velocityX = 0;
            unit.velocityY = 0;
            unit.x = x;
            unit.y = y;
            sleep(60);
        }
    }

    /** Walks the player down from the tile above the flag until the mission-complete screen opens. */
    static void reachFlag() {
        int[] flag = findTile(Level.exitTile);
        game.keyPressed(DOWN);
        try {
            // Up to 20 tries of about 300 ms with DOWN held, each putting the player 4 pixels into
            // the tile above the flag, using tile coordinates times 16.
            for (int i = 0; i < 20 && game.screenState != 11; i++) {
                place(player(), flag[0] * 16 + 4, (flag[1] - 1) * 16 + 4);
                sleep(300);
            }
        } finally {
            game.keyReleased(DOWN);
        }
        waitForScreen(11);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

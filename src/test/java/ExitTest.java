/*
 * Boots the game, ends the splash with key 5 in under two seconds and opens the main menu. It then
 * checks that the sixth item leaves the MIDlet and clears the game's timer.
 */
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExitTest {
    @Test
    void aKeySkipsTheSplashAndTheLastMenuItemExits() {
        GameCanvas game = Phone.boot();
        long start = System.currentTimeMillis();
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(0);
        assertTrue(System.currentTimeMillis() - start < 2000, "the key cut the four-second splash short");
        Phone.choose(Phone.KEY_5);
        // Checked first, so the later change of current MIDlet can only come from the menu item.
        assertSame(game.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.menuItem(6);
        Phone.waitFor("the runtime to leave the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != game.midlet);
        assertNull(game.timer);
    }
}

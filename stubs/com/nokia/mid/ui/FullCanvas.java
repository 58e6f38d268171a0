// A small working replacement for the Nokia UI API's FullCanvas, which no package registry serves:
// an abstract Canvas that shows in full-screen mode. Only what GameCanvas uses is here.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas also declares key-code constants such as KEY_SOFTKEY1; this stub declares
 * none.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}

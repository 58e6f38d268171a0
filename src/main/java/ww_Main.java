import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class ww_Main extends MIDlet implements CommandListener {
    public Display display;
    public static GameCanvas game;



    public static int STATE_GAME = 0;
    public static int STATE_SCREENS= 1;
    public static int SCREEN_INGAME= 99;


    public ww_Main() {
      super();

      this.display = Display.getDisplay(this);
      this.game = new GameCanvas(this);
      // Starts on the intro images (screenState -1) rather than in game, so the timer does not
      // grow slideStep until screenState becomes 0.
      this.game.screenState = -1;
      this.game.currentScreen = this.STATE_SCREENS;
      this.game.introStartTime = System.currentTimeMillis();


    }


    public void startApp() {
        this.display.setCurrent(this.game);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        this.display.setCurrent(null);
        // Stops the game timer and closes the record store before the MIDlet reports that it has
        // been destroyed.
        this.game.stopTimer();
        this.game.saveStore.closeStore();
        this.notifyDestroyed();
    }

    public void commandAction(Command command, Displayable displayable) {



    }
}

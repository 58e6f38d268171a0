/*
 * Draws and drives every screen of the game. paint either runs a level through the Level object in
 * world or, in any other state, hands off to drawScreen, which draws the menu or story screen
 * chosen by screenState. While playing, key presses only set held and pressed flag pairs on world.
 * In menus, keyPressed runs a state machine over screenState, and it only acts while
 * transitionOffset is above screenWidth / 2 - 5, the same gate drawScreen uses before drawing a
 * menu. Settings, the best score for each difficulty and the level to continue from are kept in a
 * ScoreStore. They use record ids 1–3 for scores, 4–7 for settings and 8 for the level index.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * FullCanvas reports its soft keys as the raw codes -6 (left) and -7 (right). The screens label
 * the two bottom corners to match those keys.
 */
public class GameCanvas extends FullCanvas
{
	/**
	 * drawText paints this colour one pixel right of and below the text when its flag is 1, and
	 * paints the text itself on top.
	 */
	public int shadowColor = 0;               //背景阴影颜色
	public int dimColor = 4473924;                 //背景昏暗颜色
	/**
	 * Used for the selected menu row and for most body text on story and score screens.
	 */
	public int highlightColor = 0x00dddddd;        //背景高亮亮颜色
	public int textColor = 0x00FFFFFF;               //文本颜色
	/**
	 * The 12 only lasts until the constructor measures the font. Every menu row offset is a
	 * multiple of this value.
	 */
	private int lineHeight = 12;                //行高
	public int screenWidth;
	public int screenHeight;
	/**
	 * 1-based index of the highlighted row. It wraps within 1–3 on the pause menu, 1–6 on the main
	 * menu and 1–2 on the options menu.
	 */
	public int selectedItem = 1;
	/**
	 * States used here are -1 intro, 0 title, 1 pause, 2 campaign result, 4 main menu, 5 briefing,
	 * 8 help, 9 high scores, 11 mission complete, 12 title image load, 13 logo and 15 options.
	 * Starting at 12 makes the first drawScreen load the title image and switch to state 0.
	 */
	public int screenState = 12;              //屏幕状态（0,1,2,3,4...）
	/**
	 * Each screen change sets this to 1 and lowers transitionOffset. On a 128-pixel-wide screen,
	 * keys and menu drawing only resume once the offset is above 59 again.
	 */
	public byte transitionPending;
	/**
	 * A byte, so each -= narrows its result back to the byte range -128 to 127.
	 */
	public byte transitionOffset;
	public byte slideStart;
	public byte slideStep;
	/**
	 * The settings below are 0/1 flags, except difficulty. They are static, so any instance shares
	 * them.
	 */
	public static int musicOn = 1;
	public static int sfx2 = 1;
	/**
	 * 1 to 3. It picks the briefing labels, and saveProgress uses it directly as the record id of
	 * that difficulty's best score.
	 */
	public static int difficulty = 1;
	public static int frm_CasuallyDetHit = 0;
	public static int effectsOn = 1;
	public static int hintEnabled = 1;
	/**
	 * When 1, the briefing's key handler re-reads record 8 and calls loadProgress after
	 * startLevel, then sets this back to 0.
	 */
	public int continueGame = 0;
	/**
	 * A value above 1 makes drawScreen show the loading text and count up each frame. Values 0 and
	 * 1 set from the main menu do not trigger that.
	 */
	public int loadingStage = 0;
	/**
	 * Grows by 8 each game frame once the ready text is gone. drawMissionComplete treats 600 of
	 * these as a minute and 10 as a second.
	 */
	public int playTicks;
	public String textBuffer;
	public Image background;
	public Image backImage;
	public int textWidth;
	/**
	 * readyFrames moves the ready text up. readyDone becomes 1 when the text finishes, and only
	 * then do units and projectiles update.
	 */
	public int readyFrames = 0;
	public int readyDone = 0;
	public int unusedCounter = 0;
	public long tickDuration = 0;
	/**
	 * Compared with ww_Main.STATE_GAME by both paint and keyPressed to choose between play and the
	 * screen state machine.
	 */
	public int currentScreen;
	public Font font;
	public ww_Main midlet;
	public ScoreStore saveStore;
	private Display display;
	public Timer timer;
	private TimerTask repaintTask;
	public Level world;
	/**
	 * Scratch value reused by several methods for different things: a level index, a mission
	 * number, a difficulty or a score.
	 */
	public int tempMission;
	public Random random = new Random();
    /**
     * Help page index, 0 to 2, into helpTexts. Leaving help resets it to 0.
     */
    private int helpPage = 0;
    private final int menuCount = 3;
	/**
	 * Counts intro image loads, 0 to 2. drawScreen measures the intro's timing as currentTime
	 * minus introStartTime.
	 */
	public static int introStage = 0;
	public static long introStartTime, currentTime;	
	/**
	 * Each row is one help page, and its first string is the page title. drawHelp centres every
	 * string and puts them 15 pixels apart.
	 */
	private String[][] helpTexts = {
            {	   "帮助",
            	   "移动士兵:方向键或",
            	   "2，4，6，8键。开","火、使用武器:5键。",
            	   "更换士兵:#键。使 ",
            	   "用交通工具、更换 ",
            	   "武器:0键。            "},  	   
               {
            	   "帮助",
	               "游戏中左键暂停游戏",
	               "。突破敌人防线找到",
	               "旗标所在点即可过关",
	               "。游戏进行中不能更",
	               "改级别。调整级别之",
	               "后,纪录将被刷新。  ",
	               "",
	               "     "},  
	               {
	            	   "关于",
	            	   "示例游戏工作室",
	            	   "网址",
	            	   "http://www.studio.example",
	            	   "客服电话及邮箱：",
	            	   "000-00000000",
	            	   "service@studio.example"              	   
	               }
    };
    
	/**
	 * Holds the intro image only while screenState is -1; it is set to null when the intro ends or
	 * is skipped.
	 */
	private Image introImage;	
	/**
	 * Creates the Level and ScoreStore, then restores saved settings before any screen is drawn. A
	 * record that findRecord does not report keeps the field's default. Failed image loads are
	 * ignored and leave the field as it was.
	 */
	public GameCanvas(ww_Main midlet)
	{
		this.midlet = midlet;
		this.world = new Level(this);
		this.saveStore = new ScoreStore();
		this.display = Display.getDisplay(midlet);
		this.playTicks = 0;
		// The store must be open before the findRecord and getStat calls that follow.
		this.saveStore.openStore();
		if (this.saveStore.findRecord(4))
			hintEnabled = this.saveStore.getStat();
		if (this.saveStore.findRecord(5))
			difficulty = this.saveStore.getStat();
		// Any stored difficulty outside 1 to 3 falls back to 1; a stored 7 becomes 1, for example.
		if ((difficulty == 0) || (difficulty > 3) || (difficulty < 0))
			difficulty = 1;
		if (this.saveStore.findRecord(6))
			musicOn = this.saveStore.getStat();
		if (this.saveStore.findRecord(7))
			effectsOn = this.saveStore.getStat();
		this.slideStart = -60;
		// Unlike records 4–7, the result of findRecord(8) is not tested. The value from getStat is
		// then capped, so a stored 6 becomes 0 and Continue always starts from a level between 0
		// and 5.
		this.saveStore.findRecord(8);
		this.world.savedLevelIndex = this.saveStore.getStat();
		if (this.world.savedLevelIndex > 5)
			this.world.savedLevelIndex = 0;
		try {
			this.world.titleImage = Image.createImage("/legal.png");
		}
		catch (Exception e) {
		}
		// Menu rows are spaced at the font height plus 3.
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.lineHeight = (this.font.getHeight() + 3);
		try {
			this.backImage = Image.createImage("/back.png");
		}
		catch (Exception e) {
		}
	}

	/**
	 * Setting timer to null lets the next paint create a new Timer and schedule a fresh task.
	 */
	public void stopTimer()
	{
		if (this.timer != null) 
		{
			this.timer.cancel();
			this.timer = null;
		}
	}

	/**
	 * Writes through the static ww_Main.game reference. Moving currentScreen off STATE_GAME makes
	 * paint call drawScreen and keyPressed run the screen state machine.
	 */
	public void goToScreen(int screenIndex) 
	{
		ww_Main.game.currentScreen = ww_Main.STATE_SCREENS; 
		ww_Main.game.screenState = screenIndex; 
	}

	/**
	 * Only clears held flags. Pressed flags set in setKeyState are left for world to consume.
	 */
	public void keyReleased(int keyCode)
	{
		// Read up front so the second switch can clear flags by game action for devices that do
		// not send the arrow codes.
		int gameAction = getGameAction(keyCode);
		// These are raw key codes; -1 to -4 are the FullCanvas arrow keys.
		switch (keyCode) {
		case -4:
			this.world.rightKeyHeld = false;
			break;
		case -3:
			this.world.leftKeyHeld = false;
			break;
		case -2:
			this.world.downKeyHeld = false;
			break;
		case -1:
			this.world.upKeyHeld = false;
			break;
		// Releasing # also raises pendingScan, so its effect happens on release rather than on
		// press.
		case KEY_POUND:
			this.world.poundKeyHeld = false;
			this.world.pendingScan = true;
			break;
		case KEY_STAR:
			this.world.starKeyHeld = false;
			break;
		// Releasing 0 also raises pendingCommand, so the action triggers once per release.
		case KEY_NUM0:
			this.world.key0Held = false;
			this.world.pendingCommand = true;
			break;
		case KEY_NUM1:
			this.world.key1Held = false;
			break;
		case KEY_NUM2:
			this.world.key2Held = false;
			break;
		case KEY_NUM3:
			this.world.key3Held = false;
			break;
		case KEY_NUM4:
			this.world.key4Held = false;
			break;
		case KEY_NUM5:
			this.world.key5Held = false;
			break;

		case KEY_NUM6:
			this.world.key6Held = false;
			break;
		case KEY_NUM7:
			this.world.key7Held = false;
			break;
		case KEY_NUM8:
			this.world.key8Held = false;
			break;
		case KEY_NUM9:
			this.world.key9Held = false;
		}

		// The game-action pass clears the same direction flags again. A release is therefore
		// caught whether the device reports the arrow code or only a game action such as UP or
		// FIRE. Cases 3, 4 and 7 match no Canvas game action and do nothing.
		switch (gameAction) {
		case UP:
			this.world.upKeyHeld = false;
			break;
		case LEFT:
			this.world.leftKeyHeld = false;
			break;
		case RIGHT:
			this.world.rightKeyHeld = false;
			break;
		case DOWN:
			this.world.downKeyHeld = false;
			break;
		case FIRE:
			this.world.fireKeyHeld = false;
		case 3:
		case 4:
		case 7: }  
	}

	/**
	 * A held key repeats as fresh presses. In menus the selection keeps moving, and in play the
	 * pressed flags are set again.
	 */
	public void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}

	/**
	 * Sets a held flag and a pressed flag for each key. Held stays true until keyReleased clears
	 * it, while pressed marks the new press for world to consume.
	 */
	public void setKeyState(int keyCode, int gameAction) 
	{
		switch (keyCode) {
		// The left soft key pauses: it leaves STATE_GAME for screen 1 with the Continue row
		// highlighted.
		case -6:
			goToScreen(1);
			selectedItem = 1;
			break;
		case -4:
			this.world.rightKeyHeld = true;
			this.world.rightKeyPressed = true;
			break;
		case -3:
			this.world.leftKeyHeld = true;
			this.world.leftKeyPressed = true;
			break;
		case -2:
			this.world.downKeyHeld = true;
			this.world.downKeyPressed = true;
			break;
		case -1:
			this.world.upKeyHeld = true;
			this.world.upKeyPressed = true;
			break;
		case KEY_POUND:
			this.world.poundKeyHeld = true;
			this.world.poundKeyPressed = true;
			break;
		case KEY_STAR:
			this.world.starKeyHeld = true;
			this.world.starKeyPressed = true;
			break;
		case KEY_NUM0:
			this.world.key0Held = true;
			this.world.key0Pressed = true;
			break;
		case KEY_NUM1:
			this.world.key1Held = true;
			this.world.key1Pressed = true;
			break;
		case KEY_NUM2:
			this.world.key2Held = true;
			this.world.key2Pressed = true;
			break;
		case KEY_NUM3:
			this.world.key3Held = true;
			this.world.key3Pressed = true;
			break;
		case KEY_NUM4:
			this.world.key4Held = true;
			this.world.key4Pressed = true;
			break;
		case KEY_NUM5:
			this.world.key5Held = true;
			this.world.key5Pressed = true;
			break;
		case KEY_NUM6:
			this.world.key6Held = true;
			this.world.key6Pressed = true;
			break;
		case KEY_NUM7:
			this.world.key7Held = true;
			this.world.key7Pressed = true;
			break;
		case KEY_NUM8:
			this.world.key8Held = true;
			this.world.key8Pressed = true;
			break;
		case KEY_NUM9:
			this.world.key9Held = true;
			this.world.key9Pressed = true;
		}

		// Game actions set the same flag pairs as the arrow codes, so either source drives
		// movement. FIRE sets fireKeyHeld and fireKeyPressed.
		switch (gameAction) {
		case RIGHT:
			this.world.rightKeyHeld = true;
			this.world.rightKeyPressed = true;
			break;
		case LEFT:
			this.world.leftKeyHeld = true;
			this.world.leftKeyPressed = true;
			break;
		case DOWN:
			this.world.downKeyHeld = true;
			this.world.downKeyPressed = true;
			break;
		case UP:
			this.world.upKeyHeld = true;
			this.world.upKeyPressed = true;
			break;
		case FIRE:
			this.world.fireKeyHeld = true;
			this.world.fireKeyPressed = true;
		default:
			break;
		}
	}
	

	 /**
	  * Each key runs at most one transition. The switch on screenState picks the handler, and
	  * every screen change sets transitionPending and lowers transitionOffset, which closes the
	  * gate until the offset climbs again.
	  */
	 public void keyPressed(int keyCode)
	 {
		 int gameAction = getGameAction(keyCode);
		 // While currentScreen is STATE_GAME, paint draws and updates the world. In that state
		 // keys only set its flags, and the state machine below is skipped.
		 if (currentScreen == ww_Main.STATE_GAME) {
			 setKeyState(keyCode, gameAction);
		 } else {
			 // Any key skips the timed intro and goes to state 12, which loads the title image.
			 if (screenState == -1) {
				 introImage = null;
				 screenState = 12;
				 return;
			 }
			 if (transitionOffset > screenWidth / 2 - 5) {
				 switch (screenState) {
				 // Title screen: any key drops the title image and sets loadingStage to 2, so
				 // drawScreen shows the loading text for several frames before the main menu.
				 case 0:
					 world.titleImage = null;
					 loadingStage = 2;
					 transitionPending = 1;
					 transitionOffset -= 5;
					 break;

				 case 1:
					 // *, # and the left soft key all act as FIRE here, so every confirm key picks
					 // the highlighted row.
					 if (keyCode == KEY_STAR)
						 gameAction = FIRE;
					 if (keyCode == KEY_POUND)
						 gameAction = FIRE;
					 if (keyCode == -6)
						 gameAction = FIRE;
					 switch (gameAction) {
					 case UP:
						 // Pressing UP on row 1 wraps to row 3, and DOWN on row 3 wraps back to 1.
						 selectedItem -= 1;
						 if (selectedItem < 1)
							 selectedItem = 3;
						 break;

					 case DOWN:
						 selectedItem += 1;
						 if (selectedItem > 3)
							 selectedItem = 1;
						 break;

					 case FIRE:
						 switch (selectedItem) {
						 case 1:
							 // Settings are written before play resumes, so a hint change made on
							 // this menu is saved.
							 saveSettings();
							 screenState = ww_Main.SCREEN_INGAME;
							 transitionPending = 1;
							 transitionOffset -= 2;
							 break;

						 case 2:
							 // Only changes the value in memory; it is written when the player
							 // leaves through row 1 or row 3.
							 if (hintEnabled == 0)
								 hintEnabled = 1;
							 else
								 hintEnabled = 0;
							 break;

						 case 3:
							 // Returns to the main menu with settings saved and row 1 highlighted.
							 saveSettings();
							 screenState = 4;
							 transitionPending = 1;
							 transitionOffset -= 5;
							 selectedItem = 1;

						 }

					 }

					 break;

				 case 2:
					 // Any key on the result screen records the score if it beats the stored best,
					 // then opens the main menu.
					 saveProgress();
					 transitionPending = 1;
					 transitionOffset -= 2;
					 screenState = 4;
					 break;

				 case 4:
					 if (keyCode == KEY_STAR)
						 gameAction = FIRE;
					 if (keyCode == KEY_POUND)
						 gameAction = FIRE;
					 if (keyCode == -6)
						 gameAction = FIRE;
					 switch (gameAction) {
					 case UP:
						 selectedItem -= 1;
						 if (selectedItem < 1)
							 selectedItem = 6;
						 break;

					 case DOWN:
						 selectedItem += 1;
						 if (selectedItem > 6)
							 selectedItem = 1;
						 break;

					 case FIRE:
						 switch (selectedItem) {
						 // A new game starts at level index 0 with fresh stats and a zeroed timer,
						 // and goes through the briefing first.
						 case 1:
							 screenState = 5;
							 loadingStage = 0;
							 world.levelIndex = 0;
							 world.resetStats();
							 transitionPending = 1;
							 transitionOffset -= 5;
							 playTicks = 0;
							 break;

						 case 2:
							 // Continue starts from savedLevelIndex, which the constructor caps at 5.
							 screenState = 5;
							 loadingStage = 1;
							 world.levelIndex = world.savedLevelIndex;
							 world.resetStats();
							 transitionPending = 1;
							 transitionOffset -= 5;
							 playTicks = 0;
							 break;

						 case 3:
							 screenState = 8;
							 transitionPending = 1;
							 transitionOffset -= 5;
							 break;

						 case 4:
							 // Opens options with its first row, difficulty, highlighted.
							 screenState = 15;
							 selectedItem = 1;
							 transitionPending = 1;
							 transitionOffset -= 5;
							 break;

						 case 5:
							 screenState = 9;
							 transitionPending = 1;
							 transitionOffset -= 5;
							 break;

						 case 6:
							 // Exit is handed to the MIDlet.
							 midlet.destroyApp(false);
						 }

					 }

					 break;

				 case 5:
					 // Briefing: the score is checked against the best on every exit from this
					 // screen. An index above 5 goes to the result screen instead of starting a
					 // level.
					 transitionPending = 1;
					 transitionOffset -= 5;
					 saveProgress();
					 if (world.levelIndex > 5) {
						 saveProgress();
						 screenState = 2;
						 return;
					 }
					 screenState = ww_Main.SCREEN_INGAME;

					 if (continueGame == 1)
					 {
						 this.saveStore.findRecord(8);
						 this.world.savedLevelIndex = this.saveStore.getStat();
					 }

					 // startLevel runs before loadProgress, so a continued game's level index is
					 // set after the level has started.
					 world.startLevel();
					 if (continueGame == 1)
						 loadProgress();
					 continueGame = 0;
					 // Clearing readyDone makes paint show the rising ready text before any
					 // updates run.
					 readyDone = 0;
					 break;

				 case 8:
					 if (keyCode == -7)
					 {
						 helpPage = 0;
						 transitionPending = 1;
						 transitionOffset -= 120;

						 screenState = 4;
						 
					 }
					 // The left soft key pages through help 0 → 1 → 2 → 0, while the right soft
					 // key returns to the main menu.
					 if (keyCode == -6)
				     {				         
				            if(helpPage ==2)
				            	helpPage = 0;
				            else helpPage = helpPage + 1;
				     }
					 break;
				 case 9:
					 // Only the right soft key leaves the score screen; every other key is
					 // ignored.
					 if (keyCode == -7) {
						 transitionPending = 1;
						 transitionOffset -= 5;
						 screenState = 4;
					 }
					 break;
				 // tempMission holds the finished index. Below 5 the next briefing follows.
				 // Finishing index 5 raises levelIndex to 6 and shows the result screen, which
				 // then reads as a won campaign. The stored 6 is capped back to 0 at the next
				 // start.
				 case 11:
					 transitionPending = 1;
					 transitionOffset -= 4;
					 tempMission = world.levelIndex;
					 if (tempMission < 5)
						 screenState = 5;
					 else
						 screenState = 2;
					 world.levelIndex += 1;
					 // The next index is saved to record 8 and mirrored into savedLevelIndex, so
					 // Continue resumes there.
					 saveMission();
					 world.savedLevelIndex = world.levelIndex;
					 if (tempMission > 5) {
						 saveProgress();
						 screenState = 2;
					 }
					 break;

				 case 12:
					 // Same as drawScreen's state 12 branch, so a key press here moves to the
					 // title just as a frame would.
					 try
					 {
						this.world.titleImage = Image.createImage("/titlechar2.png");
					 }
					 catch (Exception e)
					 {
					 }

					 screenState = 0;
					 transitionPending = 1;
					 transitionOffset -= 120;
					 break;

				 case 13:
					 screenState = 12;
					 break;

				 case 15:
					 if (keyCode == KEY_STAR)
						 gameAction = FIRE;
					 if (keyCode == KEY_POUND)
						 gameAction = FIRE;
					 if (keyCode == -6)
						 gameAction = FIRE;
					 // The right soft key saves settings and returns to the main menu with row 4,
					 // Options, highlighted.
					 if (keyCode == -7)
					 {
						 saveSettings();
						 screenState = 4;
						 transitionPending = 1;
						 transitionOffset -= 5;
						 selectedItem = 4;
					 }
					 switch (gameAction)
					 {
					 case UP:
						 selectedItem -= 1;
						 if (selectedItem < 1)
							 selectedItem = 2;
						 break;

					 case DOWN:
						 selectedItem += 1;
						 if (selectedItem > 2)
							 selectedItem = 1;
						 break;

					 case FIRE:
						 switch (selectedItem) {
						 case 1:
							 // Difficulty cycles 1 → 2 → 3 → 1. The level index is reset to 0 and
							 // written to record 8, then read back, so Continue also restarts from
							 // the first mission.
							 difficulty += 1;
							 if (difficulty > 3)
								 difficulty = 1;
							 world.levelIndex = 0;
							 saveMission();
							 this.saveStore.findRecord(8);
							 this.world.savedLevelIndex = this.saveStore.getStat();
							 break;
						 case 2:
							 // The hint flag toggled here is saved by saveSettings when the player
							 // leaves with the right soft key.
							 if (hintEnabled == 0)
								 hintEnabled = 1;
							 else
								 hintEnabled = 0;
						 }
						 break;

					 default: 
					 }  
				 }
			 }
		 }
	 }

	/**
	 * Runs once per frame. The first call creates the timer, which schedules a GameTimerTask after
	 * 50 ms and every 50 ms after that. The size is copied into world and this canvas each frame
	 * before anything is drawn.
	 */
	public void paint(Graphics g)
	{

		if (this.timer == null) 
		{
			this.timer = new Timer();
			this.repaintTask = new GameTimerTask(this);
			this.timer.schedule(this.repaintTask, 50, 50);
		}

		this.world.viewWidth = getWidth();
		this.world.viewHeight = getHeight();
		this.screenHeight = getHeight();
		this.screenWidth = getWidth();
		g.setFont(this.font);
		if (this.currentScreen == ww_Main.STATE_GAME) 
		{
			// Layers are drawn back to front: ground tiles, trails, the first part of projectiles,
			// sorted units, the second part, tree tiles, unit markers, then the HUD. Reordering these
			// changes what overlaps what.
			this.world.frameTick += 1;
			// Until drawReady sets readyDone, the scene is drawn still with no unit or projectile
			// updates, and the game clock does not run.
			if (this.readyDone == 1) 
			{
				this.playTicks += 8;
				this.world.updateUnits(g);
				this.world.updateProjectiles(g);
			}
			// 更新镜头位置函数
			this.world.updateCamera(0);
			//绘制土块的函数
			this.world.drawTiles(g, 0);
			if (effectsOn == 1)
				//绘制尾影的函数
				this.world.drawProjectileTrails(g);
			//绘制子弹、 手榴弹的前一部分。
			this.world.drawProjectiles(g, 0);
			//绘制所有人物单元的
			this.world.drawUnits(g);
			//绘制子弹、 手榴弹的后部分
			this.world.drawProjectiles(g, 1);
			//绘制树木的函数
			this.world.drawTiles(g, 1);
			// Markers for occupied vehicles and for off-screen units pinned to the edge
			this.world.drawUnitMarkers(g);
			//绘制屏幕底部的英雄区域
			this.world.drawHud(g);
			if (this.readyDone != 1)
			{
				//画准备
				drawReady(g);
			}
		}
		else
		{
			//画屏幕
			drawScreen(g);
		}
	}

	/**
	 * With flag 1 the shadow is drawn first, so the text covers it. Any other flag draws just the
	 * text. The Graphics colour is left at dstColor.
	 */
	public void drawText(final Graphics g, final String str, final int x, final int y, final int anchor, final int flag, final int srcColor,final int dstColor)
	{
		
		if (flag == 1) {
			g.setColor(srcColor);
			g.drawString(str, x + 1, y + 1, anchor);
		}
		g.setColor(dstColor);
		g.drawString(str, x, y, anchor);
	}

	/**
	 * 画出“准备”字样，上升 30 帧后开始游戏;
	 */
	public void drawReady(Graphics g)
	{
		// The counter goes up by 2 each call, so the text rises 2 pixels a frame. After the 16th
		// call it reaches 32, which is over 30 and ends the countdown.
		readyFrames += 1;
		readyFrames += 1;
		textBuffer = "准备";
		int halfWidth = font.stringWidth(textBuffer) / 2;
		// Putting the right edge at the centre plus half the width centres the text, and every
		// TOP | RIGHT drawText call uses the same pattern.
		int x = screenWidth / 2 + halfWidth;
		int y = screenHeight / 2 - readyFrames;
		drawText(g, textBuffer, x, y, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, textColor);
		if (readyFrames > 30) {
			readyDone = 1;
			// Reset here so the next level's countdown starts again from the centre.
			readyFrames = 0;
		}
	}

	/**
	 * Keeps one best score per difficulty, using difficulty 1–3 as the record id, the same ids
	 * drawHighScores reads. A stored 500 against a score of 800 writes 800. A stored 0 is always
	 * overwritten.
	 */
	public void saveProgress()
	{
		this.saveStore.findRecord(difficulty);
		int best = this.saveStore.getStat();
		if ((best < this.world.score) || (best == 0)) {
			this.saveStore.selectRecord(difficulty);
			this.saveStore.saveStats(this.world.score, 0);
		}
	}

	/**
	 * Settings go to records 4 (hints), 5 (difficulty), 6 (music) and 7 (effects), the ids the
	 * constructor reads back. Each write is selectRecord(id) followed by saveStats(value, 0).
	 */
	public void saveSettings()
	{
		this.saveStore.selectRecord(4);
		this.saveStore.saveStats(hintEnabled, 0);
		this.saveStore.selectRecord(5);
		this.saveStore.saveStats(difficulty, 0);
		this.saveStore.selectRecord(6);
		this.saveStore.saveStats(musicOn, 0);
		this.saveStore.selectRecord(7);
		this.saveStore.saveStats(effectsOn, 0);
	}

	/**
	 * Record 8 holds the level index that the constructor and the briefing's Continue path read
	 * back.
	 */
	public void saveMission()
	{
		this.saveStore.selectRecord(8);
		this.saveStore.saveStats(this.world.levelIndex, 0);
	}

	/**
	 * Accepts only stored values 1 to 5. A stored 0 or 6 leaves levelIndex unchanged.
	 */
	public void loadProgress()
	{
		this.saveStore.findRecord(8);
		if ((this.saveStore.getStat() > 0) && (this.saveStore.getStat() < 6)) {
			this.saveStore.findRecord(8);
			this.world.levelIndex = this.saveStore.getStat();
		}
	}

	 /**
	  * Draws the current helpPage over backImage. The second page has nine lines, so its last one
	  * sits at y = 2 + 8 * 15 = 122.
	  */
	 public void drawHelp(Graphics g)
	 {
		 int lineStartY = 2;  //行起点Y坐标
		 int lineOffset = 15;   //行偏移
		 g.setColor(255, 255, 255);
		 //清屏
		 g.drawImage(backImage, 0, 0, 0);
		 //绘制帮助文字
		 for (int line = 0; line < helpTexts[helpPage].length; line++) 
		 {
			 g.drawString(helpTexts[helpPage][line],
					 (screenWidth - font.stringWidth(helpTexts[helpPage][line])) / 2,
					 lineStartY + line * lineOffset, Graphics.TOP | Graphics.LEFT);
		 }
		 //绘制菜单选择项
		 g.drawString("翻页", 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
		 g.drawString("菜单", screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
	 }
	 
	/**
	 * Two rows: difficulty and hints. The selected row is drawn one pixel lower in highlightColor.
	 * Difficulty 1 and 2 have their own labels, and any other value shows the third.
	 */
	public void drawDifficultyMenu(Graphics g)
	{
		g.drawImage(this.backImage, 0, 0, 0);
		tempMission = difficulty;
		String difficultyName="";
		if (tempMission == 1)
			difficultyName = "学员";
		else if (tempMission == 2)
			difficultyName = "士兵";
		else
			difficultyName = "将军";
		// Rows sit at screenHeight / 2 - lineHeight * 2 and - lineHeight * 1, the same offsets
		// keyPressed's options rows 1 and 2 are matched to.
		this.textBuffer = new StringBuffer().append("难度级别: ").append(difficultyName).toString();
		textWidth = font.stringWidth(textBuffer);
		if (selectedItem == 1)
			drawText(g, textBuffer, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 2 + 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		else
			drawText(g, textBuffer, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 2, Graphics.TOP | Graphics.LEFT, 1, shadowColor, textColor);
		String hintState = "";
		if (hintEnabled == 1)
			hintState = "开";
		else
			hintState = "关";
		textBuffer = new StringBuffer().append("提示设置： ").append(hintState).toString();
		textWidth = font.stringWidth(textBuffer);
		if (selectedItem == 2)
			drawText(g, textBuffer, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 1 + 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		else
			drawText(g, textBuffer, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, textColor);
		// The cursor is centred beside the selected row. Row n sits at screenHeight / 2
		// - lineHeight * (3 - n), and the +7 moves the cursor's centre down into that row.
		g.drawImage(world.menuCursor, screenWidth / 2 - 38, screenHeight / 2 - lineHeight * 3 + selectedItem * lineHeight + 7, Graphics.HCENTER | Graphics.VCENTER);
		g.drawString("确定", 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("菜单", screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Six rows, with row n at screenHeight / 2 + lineHeight * (n - 4). The selected row drops one
	 * pixel and switches to highlightColor.
	 */
	public void drawMainMenu(Graphics g)
	{
		g.drawImage(this.backImage, 0, 0, 0);
		textBuffer = "新的游戏";
		textWidth = font.stringWidth(textBuffer);
		if (selectedItem == 1)
			drawText(g, textBuffer, screenWidth / 2 - 35, screenHeight / 2 - lineHeight * 3 + 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		else
			drawText(g, textBuffer, screenWidth / 2 - 35, screenHeight / 2 - lineHeight * 3, Graphics.TOP | Graphics.LEFT, 1, shadowColor, textColor);
		textBuffer = "继续游戏";
		textWidth = font.stringWidth(textBuffer);
		if (selectedItem == 2)
			drawText(g, textBuffer, screenWidth / 2 - 35, screenHeight / 2 - lineHeight * 2 + 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		else
			drawText(g, textBuffer, screenWidth / 2 - 35, screenHeight / 2 - lineHeight * 2, Graphics.TOP | Graphics.LEFT, 1, shadowColor, textColor);
		textBuffer = "游戏说明";
		textWidth = font.stringWidth(textBuffer);
		if (selectedItem == 3)
			drawText(g, textBuffer, screenWidth / 2 - 35, screenHeight / 2 - lineHeight * 1 + 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		else
			drawText(g, textBuffer, screenWidth / 2 - 35, screenHeight / 2 - lineHeight * 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, textColor);
		textBuffer = "游戏选项";
		textWidth = font.stringWidth(textBuffer);
		if (selectedItem == 4)
			drawText(g, textBuffer, screenWidth / 2 - 35, screenHeight / 2 + lineHeight * 0 + 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		else
			drawText(g, textBuffer, screenWidth / 2 - 35, screenHeight / 2 + lineHeight * 0, Graphics.TOP | Graphics.LEFT, 1, shadowColor, textColor);
		textBuffer = "积分排行";
		textWidth = font.stringWidth(textBuffer);
		if (selectedItem == 5)
			drawText(g, textBuffer, screenWidth / 2 - 35, screenHeight / 2 + lineHeight * 1 + 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		else
			drawText(g, textBuffer, screenWidth / 2 - 35, screenHeight / 2 + lineHeight * 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, textColor);
		textBuffer = "退出游戏";
		textWidth = font.stringWidth(textBuffer);
		if (selectedItem == 6)
			drawText(g, textBuffer, screenWidth / 2 - 35, screenHeight / 2 + lineHeight * 2 + 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		else
			drawText(g, textBuffer, screenWidth / 2 - 35, screenHeight / 2 + lineHeight * 2, Graphics.TOP | Graphics.LEFT, 1, shadowColor, textColor);
		// The extra - lineHeight moves the cursor up one row to match the main menu rows. With
		// lineHeight 15 and height 128, row 1 is at 19 and the cursor centre is at 26.
		g.drawImage(world.menuCursor, screenWidth / 2 - 43, screenHeight / 2 - lineHeight * 3 + selectedItem * lineHeight + 7 - lineHeight, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(255, 255, 255);
		g.drawString("确定", 0, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * The mission number shown is levelIndex + 1 for indexes 0 to 5, and stays 0 for any other
	 * index. Every line is centred with the TOP | RIGHT pattern, and the unused lines are drawn as
	 * empty strings.
	 */
	public void drawMissionBriefing(Graphics g)
	{
		g.drawImage(this.backImage, 0, 0, 0);
		int missionNumber = 0;
		switch (world.levelIndex) {
		case 0:
			missionNumber = 1;
			break;
		case 1:
			missionNumber = 2;
			break;
		case 2:
			missionNumber = 3;
			break;
		case 3:
			missionNumber = 4;
			break;
		case 4:
			missionNumber = 5;
			break;
		case 5:
			missionNumber = 6;
		}

		textBuffer = new StringBuffer().append("任务简介(任务").append(missionNumber).append("):").toString();
		textWidth = font.stringWidth(textBuffer);
		drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, textColor);
		switch (world.levelIndex) {
		case 0:
			textBuffer = "你被放在距敌";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "人据点北1英里";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "的地方。";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			break;
		case 1:
			textBuffer = "你被捕获了。";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "在一次战俘暴";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "乱中你逃脱了。";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			break;
		case 2:
			textBuffer = "穿过森林并冲";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "破敌人的防线。";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			break;
		case 3:
			textBuffer = "北面和南面都";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "有哨卡。冲";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "破每个哨卡。";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			break;
		case 4:
			textBuffer = "向城东进军。";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "解救出人质。";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			break;
		case 5:
			textBuffer = "保护小镇。命令";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "军队冲破防线。";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "";
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
		}

		g.drawString("确定", 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Queries the store for records 1, 2 and 3 on every frame while this screen is shown, so a new
	 * best appears without a reload.
	 */
	public void drawHighScores(Graphics g) {
		g.drawImage(this.backImage, 0, 0, 0);
		textBuffer = "级别最高得分:"; 
		textWidth = font.stringWidth(textBuffer);
		drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, textColor);
		
		this.saveStore.findRecord(1);
		int score = this.saveStore.getStat();
		textBuffer = new StringBuffer().append("学员得分:").append(score).toString();
		textWidth = font.stringWidth(textBuffer);
		drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
		
		this.saveStore.findRecord(2);
		score = this.saveStore.getStat();
		textBuffer = new StringBuffer().append("士兵得分:").append(score).toString();
		textWidth = font.stringWidth(textBuffer);
		drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
		
		this.saveStore.findRecord(3);
		score = this.saveStore.getStat();
		textBuffer = new StringBuffer().append("将军得分:").append(score).toString();
		textWidth = font.stringWidth(textBuffer);
		drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
		
		g.setColor(255, 255, 255);
		g.drawString("菜单", screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Three rows over a black fill. Row 3 is at screenHeight / 2, and the cursor uses the same row
	 * formula as the options menu.
	 */
	public void drawPauseMenu(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		textBuffer = "暂停"; 
		textWidth = font.stringWidth(textBuffer);
		drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 3, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, textColor);
		textBuffer = "继续游戏";   
		textWidth = font.stringWidth(textBuffer);
		if (selectedItem == 1)
			drawText(g, textBuffer, screenWidth / 2 - 25, screenHeight / 2 - lineHeight * 2 + 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		else
			drawText(g, textBuffer, screenWidth / 2 - 25, screenHeight / 2 - lineHeight * 2, Graphics.TOP | Graphics.LEFT, 1, shadowColor, textColor);
		String stateLabel = "";
		if (hintEnabled == 1)
			stateLabel = "开";
		else
			stateLabel = "关";
		textBuffer = new StringBuffer().append("提示 ").append(stateLabel).toString();
		textWidth = font.stringWidth(textBuffer);
		if (selectedItem == 2)
			drawText(g, textBuffer, screenWidth / 2 - 25, screenHeight / 2 - lineHeight * 1 + 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		else
			drawText(g, textBuffer, screenWidth / 2 - 25, screenHeight / 2 - lineHeight * 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, textColor);
		textBuffer = "返回主菜单"; 
		textWidth = font.stringWidth(textBuffer);
		if (selectedItem == 3)
			drawText(g, textBuffer, screenWidth / 2 - 25, screenHeight / 2 + lineHeight * 0 + 1, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		else
			drawText(g, textBuffer, screenWidth / 2 - 25, screenHeight / 2 + lineHeight * 0, Graphics.TOP | Graphics.LEFT, 1, shadowColor, textColor);
		g.drawImage(world.menuCursor, screenWidth / 2 - 33, screenHeight / 2 - lineHeight * 3 + selectedItem * lineHeight + 7, Graphics.HCENTER | Graphics.VCENTER);
		g.drawString("确定", 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
	}   
	

	public void drawMissionResult(Graphics g)
	{
		// A levelIndex above 5 means the campaign was won, and savedLevelIndex goes back to 0 in
		// memory.
		if (world.levelIndex > 5) {
			world.savedLevelIndex = 0;
			textBuffer = "战役结束!";  
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "国家被解放了!";  
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = ""; 
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
		}
		else {
			textBuffer = "你已经战死，";  
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			textBuffer = "任务失败，";  
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
			tempMission = world.score; 
			textBuffer = "国家没被解放！";   
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
		}
		g.drawString("确定", 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Shows shots, kills, time and a bonus for the finished level. tempMission here is the
	 * finished mission's number, levelIndex + 1.
	 */
	public void drawMissionComplete(Graphics g)
	{
		g.setColor(0, 0, 0);
		//清空屏幕显示
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(highlightColor);
		tempMission = world.levelIndex + 1;
		textBuffer = "任务完成";  
		textWidth = font.stringWidth(textBuffer);
		drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 3 - 15, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, textColor);
		textBuffer = new StringBuffer().append("开枪次数:").append(world.shotCount).toString();  
		textWidth = font.stringWidth(textBuffer);
		drawText(g, textBuffer, 25, screenHeight / 2 - lineHeight * 2 + lineHeight / 2 - 15, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		textBuffer = new StringBuffer().append("歼灭敌人:").append(world.killCount).toString(); 
		textWidth = font.stringWidth(textBuffer);
		drawText(g, textBuffer, 25, screenHeight / 2 - lineHeight * 1 + lineHeight / 2 - 15, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		// For example, 1000 ticks gives 1 minute and (1000 - 600) / 10 = 40 seconds, shown as
		// 1:40. Seconds under 10 get a leading zero.
		int minutes = playTicks / 600;
		int seconds = (playTicks - minutes * 600) / 10;
		if (seconds < 10)
			textBuffer = new StringBuffer().append("共用时间:").append(minutes).append(":0").append(seconds).toString();
		else
			textBuffer = new StringBuffer().append("共用时间:").append(minutes).append(":").append(seconds).toString();
		textWidth = font.stringWidth(textBuffer);
		drawText(g, textBuffer, 25, screenHeight / 2 + lineHeight * 0 + lineHeight / 2 - 15, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		// This is integer maths, worked left to right. 12 kills and 10 shots give 120 / (10 / 4 +
		// 1) = 40, times 100 = 4000. The divisor is at least 1 while shotCount is not negative.
		int bonus = world.killCount * 10 / (world.shotCount / 4 + 1) * 100;
		textBuffer = new StringBuffer().append("奖励得分:").append(bonus).toString();
		textWidth = font.stringWidth(textBuffer);
		drawText(g, textBuffer, 25, screenHeight / 2 + lineHeight * 1 + lineHeight / 2 - 15, Graphics.TOP | Graphics.LEFT, 1, shadowColor, highlightColor);
		// The next mission is shown only up to mission 6. Finishing index 4 shows 6, and finishing
		// index 5 shows no line.
		if (tempMission + 1 < 7) {
			textBuffer = new StringBuffer().append("准备任务:").append(tempMission + 1).toString(); 
			textWidth = font.stringWidth(textBuffer);
			drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3 - 15, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
		}
		g.drawString("确定", 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
	}

	public void drawLogo(Graphics g) 
	{
		// Draws titleImage centred; it is used by state 13.
		g.drawImage(world.titleImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	public void drawScreen(Graphics g)
	{
		// The intro is timed from introStartTime. Under 2 s it shows the first image, which is
		// loaded on the first pass and drawn from the next. From 2 to 4 s it shows a white screen
		// with titleImage, and after that it moves to state 12.
		if (screenState == -1)
		{
			currentTime = System.currentTimeMillis();
			if (currentTime - introStartTime < 2000)
			{
				if (introStage == 0) 
				{
					// paint resets both sizes from getWidth and getHeight before every drawScreen,
					// so these values only last for this frame.
					screenWidth = 128;
					screenHeight = 128;
					try {
						introImage = Image.createImage("/cmcc.png");
					}
					catch (Exception e) {
					}
					// Moving to 1 means later frames in the first two seconds draw the image
					// instead of loading it again.
					introStage += 1;
				}
				else
				{
					int x = (screenWidth - introImage.getWidth()) / 2;
					int y = (screenHeight - introImage.getHeight()) / 2;
					g.drawImage(this.introImage, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
			else if (currentTime - introStartTime < 4000)
			{
				if (introStage == 1) 
				{
					introImage = null;
					try {
						introImage = Image.createImage("/legal.png");
					}
					catch (Exception e) {
					}
				}
				// Setting 2 keeps later frames in this window from reloading the image.
				introStage = 2;
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, screenWidth, screenHeight);
				int x = (screenWidth - introImage.getWidth()) / 2;
				int y = (screenHeight - introImage.getHeight()) / 2;
				g.drawImage(world.titleImage, x, y, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				introImage = null; 
				screenState = 12;
			}
		}
		
		else 
		{
			g.setColor(0);
			// The fill runs 16 pixels past screenHeight.
			g.fillRect(0, 0, screenWidth, screenHeight + 16);
			if (screenState == 0) 
			{
				g.setColor(15658734);
				if (world.titleImage != null)  						
					g.drawImage(world.titleImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				g.setColor(255, 255, 255);
				g.drawString("菜单", 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
			}
			// Once transitionOffset falls below -(screenWidth / 2) + 3 (below -61 on a 128-wide
			// screen), background becomes the alert banner for the briefing and the shadow image
			// for every other state.
			if ((screenState == 5) && (transitionOffset < -(screenWidth / 2) + 3))
				background = this.world.alertBanner; 
			if ((screenState != 5) && (transitionOffset < -(screenWidth / 2) + 3))
				background = this.world.shadowImage; 
			// Same gate as keyPressed, so a screen is only drawn while it can also take keys.
			if (transitionOffset > screenWidth / 2 - 5)
				switch (screenState) {
				case 4:
					drawMainMenu(g); 
					break;
				case 1:
					drawPauseMenu(g); 
					break;
				case 12:
					// Lets the title appear on the first frame without waiting for a key.
					try {
						world.titleImage = Image.createImage("/titlechar2.png");
					}
					catch (Exception e){
					}
					screenState = 0;
					transitionPending = 1;
					transitionOffset = (byte)(transitionOffset - 120);
					break;
				case 13:
					drawLogo(g); 
					break;
				case 9:
					drawHighScores(g); 
					break;
				case 8:
					drawHelp(g); 
					break;
				case 15:
					drawDifficultyMenu(g);
					break;
				case 5:
					drawMissionBriefing(g);
					break;
				case 11:
					drawMissionComplete(g);
					break;
					
				case 2:
					drawMissionResult(g);
				default:
					break;
				} 
			
			// Starting from 2, the count reaches 11 on the ninth frame. The text is drawn over a
			// black fill until then, and titleImage is dropped each frame.
			if (loadingStage > 1) 
			{
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				loadingStage += 1;
				textBuffer = "载入中..."; 
				textWidth = font.stringWidth(textBuffer);
				drawText(g, textBuffer, screenWidth / 2 + textWidth / 2, 4 + screenHeight / 2 - lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, shadowColor, highlightColor);
				world.titleImage = null;
				if (loadingStage > 10)
				{
					// Runs once: the level images are loaded and the main menu is opened, and
					// loadingStage returns to 0 so this block stops.
					screenState = 4;
					world.idle();
					world.loadHudImages();
					world.loadImages();
					loadingStage = 0;
				}
			}
		}
	}

}

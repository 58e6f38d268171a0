/*
 * Runs on a java.util.Timer thread and drives screen transitions and repaints for the shared
 * GameCanvas. Outside the game state, each tick moves transitionOffset, slideStart and slideStep
 * toward their limits, or back out while a transition is pending. When a pending transition ends
 * on the in-game screen, the task switches currentScreen to the game. In the game state, it only
 * repaints, or falls back to the screens state if the canvas is hidden.
 */
import java.util.TimerTask;

public class GameTimerTask extends TimerTask
  {
     public GameCanvas game;

     public GameTimerTask(GameCanvas game)
    {
        super();

        this.game = game;
    }

    /**
     * Runs once per timer tick and then records how long the tick took in tickDuration.
     */
    public void run()
    {
        long startTime = System.currentTimeMillis();

        if(game.currentScreen != ww_Main.STATE_GAME){

        // wrap the shared counter every 40 ticks
        if(++game.unusedCounter>40)
          game.unusedCounter = 0;

        if ( game.transitionPending != 1 ){
          // The offset grows by 16 until it reaches half the width minus 2. For a width of 176 the
          // target is 86: 80 grows to 96, which is clamped to 86. Only then does slideStart start
          // growing.
          if ( game.transitionOffset < game.screenWidth/2-2 )
            game.transitionOffset += 16;

          if ( game.transitionOffset >= game.screenWidth/2-2 ){
            game.transitionOffset = (byte) (game.screenWidth/2-2);
            game.slideStart += 16;
          }

          if ( game.slideStart > game.screenWidth/2-2 )
            game.slideStart = (byte) (game.screenWidth/2-2);
        }
        else //pending transition
        {
          // Each tick moves the offset back by 26 until it drops below -(width/2)+3, which is -85
          // for a width of 176. The screen changes only after that.
          if ( game.transitionOffset < (game.screenWidth*-1/2)+3 ){
            if (game.screenState == ww_Main.SCREEN_INGAME){
              game.currentScreen = ww_Main.STATE_GAME;
            }
            game.transitionPending = 0;
          }
          else {
            game.transitionOffset -= 26;
            game.slideStart -= 16;
          }
        }
        if(game.screenState == 0 && game.transitionPending != 1){
          // Here screenHeight-(screenHeight-64) works out to 64. With a height of 208, slideStep
          // climbs 0, 6 … 60, then 66, and the next tick snaps it to 64.
          if( game.slideStep < (game.screenHeight-((game.screenHeight)-64)) && game.slideStep < (game.screenHeight-64) )
            game.slideStep += 6;
          else game.slideStep = (byte) (game.screenHeight-((game.screenHeight)-64));
        }
        // While a transition is pending, slideStep falls by 16 per tick until it is no longer
        // above -40.
        if ( game.slideStep > -40 && game.transitionPending == 1 )
        {
            game.slideStep -= 16;
        }

        game.repaint();
      }else{
        // If the canvas is hidden during the game, the state is forced back to the screens state
        // with screenState 1.
        if(game.isShown()){
          game.repaint();
        }else{
          game.currentScreen = ww_Main.STATE_SCREENS;
          game.screenState = 1;
        }
      }

        // Forces the pending paint to finish so that tickDuration includes drawing.
        game.serviceRepaints();

        game.tickDuration = System.currentTimeMillis() - startTime;
    }
}

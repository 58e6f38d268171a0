public class GameState {

    public byte gridWidth;


    public byte gridHeight;


    public int frameCount;
    public int totalScore;

    public int level ;
    public byte direction;

    public byte moveDelay;
    public byte animFrame;
    public byte isPaused;
    public byte ballSpeed;
    public byte paddleX;
    public byte paddleY;
    public byte ballX;
    public byte ballY;
    public byte stateCode;
    public byte hitCount;


    public byte fireCooldown;
    public byte offsetX;
    public byte offsetY;
    public byte lastKey;
    public byte rowCount;

    public byte colCount;
    public byte cellSize;
    public byte counter;
    public byte missCount=0;
    public byte volume;
    public byte soundOn;
    public int startTime;
    public int endTime;
    public int maxScore;
    public int bestScore;
    public int xOffset;
    public int stage;
    public byte gravity;
    public byte drag;
    public byte tickCount;
    public byte spriteIndex;
    public byte isActive;
    public int elapsed;
    public byte rangeBonus;


    /**
     * The grid is square, with both sides set to size. Level starts at 1. Every field not set here
     * keeps Java's default of zero.
     */
    public GameState(byte size) {
        this.counter = 0;
        this.tickCount = 0;
        this.gridWidth = size;
        this.gridHeight = size;
        this.frameCount = 0;
        this.level = 1;
        this.animFrame = 0;
    }
}

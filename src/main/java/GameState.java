/**
 * Holds one game object's values as public mutable fields: type and side, life and damage,
 * movement and heading, weapons, position, size, and animation and timing counters. There are no
 * methods, so callers read and write the fields directly. The constructor sets only a few of them.
 */
public class GameState {

    public byte type;


    public byte side;


    public int life;
    public int maxLife;

    public int damage;
    /**
     * Each byte field holds only -128 to 127, while life, maxLife, damage, animCounter, position,
     * altitude, size and riderLife are ints.
     */
    public byte acceleration;

    public byte topSpeed;
    public byte rank;
    public byte canMoveX;
    public byte canMoveY;
    public byte throttle;
    public byte velocityX;
    public byte velocityY;
    public byte riseSpeed;
    public byte friction;
    public byte heading;


    public byte headingDivisor;
    public byte frames;
    public byte frameDelay;
    public byte lastKey;
    public byte hasPistol;

    public byte hasLauncher;
    public byte hasMachineGun;
    public byte weapon;
    /**
     * Setting 0 here has the same effect as Java's default for a byte field.
     */
    public byte defaultWeapon=0;
    public byte aggression;
    public byte fall;
    public int animCounter;
    public int x;
    public int y;
    public int altitude;
    public int width;
    public int height;
    public byte facingLeft;
    public byte cooldown;
    public byte tickCount;
    public byte spriteIndex;
    public byte occupied;
    public int riderLife;
    public byte rangeBonus;


    /**
     * The type and the side both start as kind. Damage starts at 1. Every field not set here keeps
     * Java's default of zero.
     */
    public GameState(byte kind) {
        this.weapon = 0;
        this.tickCount = 0;
        this.type = kind;
        this.side = kind;
        this.life = 0;
        this.damage = 1;
        this.rank = 0;
    }
}

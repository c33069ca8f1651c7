/*
 * Runs the behaviour, movement, collision and animation of every actor in the game world as one
 * mutable object driven by the shared FairyWorld state. Kind 0 includes the player (type 0) and,
 * in battle mode, actors with a non-zero type that chase the player's tile; kind 1 is the enemies;
 * kind 2 only picks a frame. Each frame a caller runs act, which counts down timers and calls
 * update; update applies held directions and knockback, advances the attack timeline, then walkTo
 * sweeps the step against the tile map and calls moveAndCollide at each sub-step to find contacts
 * and start attacks. Enemy steering runs findDestination → setDestination → chooseDirection, which
 * presses one direction toward a waypoint (nextX, nextY); passWaypoint notices when the waypoint
 * is crossed, and walkTo detours through setTarget after hitting a wall. Combat goes through
 * interact, pushApart and takeDamage, ranged attacks use BulletPool slots listed in weaponIds, and
 * drawing reads getAnimFrame, drawX and drawY.
 */
import javax.microedition.lcdui.Image;

public final class Monster
{
    /**
     * Strip of equally wide frames in one row; the constructor divides its width by the frame
     * count to get frameWidth and takes its full height as frameHeight.
     */
    public Image sprite;
    public int frameWidth;
    public int frameHeight;
    /**
     * Chooses the per-type branches in getAnimFrame, attack and updateAction; for kind 1 it also
     * indexes typeIndexTable in the constructor.
     */
    public int monsterType;
    /**
     * 0 for the player side, 1 for enemies, 2 for actors whose frame is just their monsterType;
     * most methods branch on this first.
     */
    public int kind;
    /**
     * 0 on foot, 1 while riding from a dock; also set to 1 when the player dies on a type-5 tile,
     * so getAnimFrame plays the sinking frames. overlaps never reports an actor in state 1.
     */
    public int boatState = 0;
    public int posX;
    /**
     * posX, posY and altitude are 16.16 values; posY is the foot line, and several methods use the
     * body middle, posY minus half the frame height (frameHeight << 15).
     */
    public int posY;
    public int altitude;
    /**
     * Position at the start of the current update; walkTo sweeps from here to posX/posY, isMoving
     * compares against it, and passWaypoint uses it to detect crossing nextX or nextY.
     */
    public int prevPosX;
    public int prevPosY;
    private int prevAltitude;
    public int pixelX;
    public int pixelY;
    /**
     * Altitude in whole pixels; drawY raises the sprite by it.
     */
    public int elevation;
    /**
     * Set to 5 by getAnimFrame while boating over tile type 6 or 7, otherwise 0.
     */
    public int frameOffset;
    /**
     * Direction code written by pressDirection: 0 is -x, 1 is -y, 2 is +y, 3 is +x. pushApart,
     * moveBeside and getAnimFrame read it; on foot the player's frames start at facing * 5.
     */
    public int facing;
    /**
     * Written only in battle mode by configure; resetAttack copies it back into speed after a
     * charge has raised speed.
     */
    private int baseSpeed;
    /**
     * Walking speed; update and move turn it into a 16.16 velocity of speed * 272 per time unit,
     * so 0 keeps an actor in place.
     */
    private int speed;
    /**
     * Alive while above zero; takeDamage forces it to exactly 0 on death.
     */
    public int health;
    public int maxHealth;
    /**
     * Signed last change of health: minus the damage from takeDamage, plus the amount from heal.
     */
    public int hitDelta;
    public int damage;
    /**
     * Remaining knockback time; spendStunTime consumes it and update slides the actor by
     * knockbackX/Y for the consumed part of each step.
     */
    public int stunTime;
    /**
     * 16.16 velocity per time unit used while stunTime lasts; pushApart and setKnockback set it.
     */
    public int knockbackX;
    public int knockbackY;
    /**
     * Counts down in update; isInvulnerable holds while it is zero or above, so the 0 left by the
     * constructor and configure protects the actor until its first update.
     */
    public int invulnTimer;
    /**
     * Movement time that drives walk frames; while standing, update resets it and counts it
     * negative so a long pause replans the path.
     */
    private int moveCounter;
    /**
     * Time since death; updateDeath retires the enemy once it reaches 500.
     */
    public int deathCounter;
    /**
     * Copied from the enemy to the player on contact outside battle mode, along with metGroupId.
     */
    public int teamId;
    /**
     * Half-width and half-height of the collision box in 16.16, set by setScale; the box is
     * centred half a frame height above posY.
     */
    public int radiusX;
    public int radiusY;
    /**
     * Number of tiles the body covers across, at least 1; findDestination, findLanding,
     * findFreeLanding and findEdgeX search for this many free tiles.
     */
    private int tileSpan;
    /**
     * Held directions; indices 0 to 3 mean -y, +x, +y and -x. update and move honour only the
     * first set flag in the order 0, 2, 3, 1.
     */
    private boolean[] dirFlags;
    public boolean hasTarget;
    /**
     * Lets a kind-0 attacker start its monster event only once per attack in update; resetAttack
     * clears it.
     */
    private boolean wasHit;
    private boolean canRetreat;
    public boolean isWalking;
    /**
     * Makes the kind-0 branch of getAnimFrame show hit frames while stunTime runs; pushApart sets
     * it on the pusher, and setKnockback clears it for kind 0.
     */
    public boolean isStaggered;
    /**
     * Raised by checkDoor when the actor is pushed out below a door tile; doorLevel and doorEntry
     * carry the door's data.
     */
    public boolean atOpenDoor;
    public boolean atShutDoor;
    /**
     * Last item the actor stood on; checkItems skips this index, so the same item is reported once
     * until another one is touched.
     */
    public int pickupIndex;
    /**
     * Event id, 0 to 255, of the last trigger area entered; -1 after construction.
     */
    public int triggeredEvent;
    public int doorLevel;
    public int doorEntry;
    /**
     * groupId of the enemy last met; -1 after endMeeting, which interact treats as free to start a
     * new meeting.
     */
    public int metGroupId;
    public int groupId;
    /**
     * 2 while roaming, 3 while attacking, 4 once retired after death; act returns at once for
     * retired enemies.
     */
    public int aiState;
    /**
     * 0 roams randomly (or chases the player tile in battle mode), 3 teleports; in battle mode any
     * non-zero value picks spots in a quadrant that is never the player's.
     */
    public int behaviorMode;
    public int unused1;
    /**
     * 0 strikes once at the end of the wind-up, 1 charges or jumps, 2 fires bullets from
     * weaponIds.
     */
    public int attackMode;
    /**
     * Set by takeDamage on types 5 and 6; if the next strike misses, attackTarget restarts the
     * attack instead of finishing it.
     */
    private boolean isCharging;
    public int shotSpeed;
    /**
     * Count of slots in weaponIds: the first circlingShots are circling bullets, the rest are
     * plain shots.
     */
    public int weaponSlots;
    public int[] weaponIds;
    /**
     * Shots fired in the current attack, counted up from circlingShots; the attack is done when it
     * reaches weaponSlots.
     */
    public int weaponsUsed;
    public int circlingShots;
    /**
     * True while an attack is launching the circling bullets rather than plain shots; findWeapon
     * then searches the circling slots only.
     */
    private boolean hasSpecialWeapon;
    /**
     * Pixel centre of the last landing shockwave; spotTimer is its remaining life.
     */
    public int spotX;
    public int spotY;
    public int spotTimer;
    /**
     * Jump timing in updateAction: travelProgress runs from 0 to travelLength, the first
     * attackThreshold of it is wind-up, and the rest moves from startX/startY by stepX/stepY
     * toward targetX/targetY, all in pixels.
     */
    private int travelProgress;
    private int travelLength;
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    private int stepX;
    private int stepY;
    /**
     * Set once the strike or last shot has happened; update then waits for the recovery time
     * before resetAttack.
     */
    private boolean attackDone;
    /**
     * Marks an actor already handled in a contact pass, so the contact code here does not apply
     * the same contact twice while it stays set; a charging enemy uses it to hit the player only
     * once.
     */
    public boolean isMarked;
    /**
     * Set by pressDirection and by attacks that turn toward the player; getAnimFrame turns it into
     * bit 0x100 of the frame.
     */
    public boolean facingRight;
    /**
     * Wind-up time: attackCounter must reach it before the strike, and most recoveries end at one
     * and a half times it.
     */
    private int attackThreshold;
    private int attackCounter;
    /**
     * attackInterval is this plus a random offset from -1024 to 1023, redrawn on each resetAttack;
     * attackProgress must reach attackInterval before a new attack can start.
     */
    private int baseAttackInterval;
    private int attackInterval;
    private int attackProgress;
    /**
     * Wait between shots of one ranged attack; reloadCounter counts it down in update.
     */
    private int reloadTime;
    private int reloadCounter;
    /**
     * Countdown to the next replanning in act; pauseAtRandom loads 1000 plus random() % 1000.
     */
    private int wanderTimer;
    /**
     * For behaviorMode 3: set to attackInterval - 1000 after an attack and counted down in
     * updateAction; at 1000 or below the enemy stops, between 1 and 499 it teleports once, and
     * types 10 and 23 animate the last 1000.
     */
    public int teleportTimer;
    private boolean hasTeleported;
    /**
     * Reach in 16.16 units; tileSize << 14 is a quarter tile, so reach counts quarter tiles.
     */
    public int rangeLimit;
    /**
     * Tile rectangle the enemy roams in: three tiles either side of its current tile, or nearly
     * the whole map in battle mode; see updateBounds.
     */
    private int minTileX;
    private int maxTileX;
    private int minTileY;
    private int maxTileY;
    /**
     * Final 16.16 goal of the walk; nextX/nextY is the current waypoint, normally one tile step
     * ahead.
     */
    public int destX;
    public int destY;
    public int nextX;
    public int nextY;
    /**
     * True while steering around a wall toward a point from setTarget; chooseDirection then heads
     * for destX or destY directly instead of taking tile steps.
     */
    private boolean pathBlocked;
    /**
     * Set by findDestination and cleared at the start of each enemy act, so checkCollision replans
     * at most once per act.
     */
    private boolean destFound;
    /**
     * While positive, pressDirection ignores input and an enemy neither moves by direction nor
     * attacks; for a dead player it also times the death frames.
     */
    public int stunCounter;
    /**
     * Set to 250 by takeDamage and heal and decremented by update; starts at -500.
     */
    public int cooldown;
    public int actionTimer;
    /**
     * Counts getAnimFrame calls while boating to switch the rowing frame every 10 calls.
     */
    private int rowingCounter = 0;
    /**
     * Calls left before the boat may land, loaded as four times the dock's ride byte.
     */
    private int rideCounter = 0;
    private boolean onDock = false;
    /**
     * Shockwaves already started during one multi-hop jump of type 20.
     */
    private int hitCount;
    public boolean isVisible = true;
    private boolean onConveyor = false;
    /**
     * Maps a kind-1 monsterType to a row of the frame tables; the constructor reads
     * frameCountTable through it, e.g. type 3 → row 3 → 7 frames.
     */
    public static final byte[] typeIndexTable = new byte[] { 1, 0, 2, 3, 4, 4, 12, 7, 6, 9, 8, 21, 13, 9, 10, 15, 16, -1, 17, 14, 19, 20, 21, 22 };
    public static final byte[] frameHeightTable = new byte[] { 42, 26, 30, 31, 32, 27, 34, 25, 33, 46, 23, 39, 32, 41, 36, 41, 42, 25, -1, 35, 38, 39, 40 };
    /**
     * Frames per sprite strip, indexed by that row; the constructor divides the sprite width by
     * it.
     */
    public static final byte[] frameCountTable = new byte[] { 4, 4, 6, 7, 5, 6, 2, 5, 6, 16, 8, -1, 6, 4, 4, 9, 6, 1, -1, 5, 4, 4, 7 };
    public static final short[][] frameXTable = new short[][] { { 0, 24, 50, 78, 108 }, { 0, 20, 41, 63, 84 }, { 0, 35, 70, 103, 135, 166, 205 }, { 0, 27, 54, 82, 105, 136, 164, 192 }, { 0, 24, 49, 72, 95, 134, 173, 196, 219, 244, 268 }, { 0, 21, 48, 67, 88, 109, 116 }, { 0, 35, 84 }, { 0, 32, 64, 91, 132, 158 }, { 0, 45, 90, 134, 169, 214, 259 }, { 0, 22, 44, 66, 89, 124, 150, 176, 202, 230, 269, 295, 321, 347, 375, 406, 434, 0, 27, 54, 81 }, { 0, 21, 46, 77, 98, 121, 149, 176, 199 }, { -1 }, { 0, 30, 60, 91, 123, 154, 190 }, { 0, 41, 102, 149, 200 }, { 0, 37, 73, 111, 155 }, { 0, 21, 43, 64, 89, 113, 136, 158, 179, 200, 221, 243, 264 }, { 0, 15, 30, 48, 66, 84, 102, 117, 132 }, { 0, 32 }, { -1 }, { 0, 43, 86, 141, 195, 251 }, { 0, 30, 60, 89, 125, 161, 190, 220, 250 }, { 0, 45, 90, 147, 204 }, { 0, 43, 86, 129, 172, 223, 280, 333 }, { 0, 26, 53, 79, 105, 131, 158, 0, 27, 54, 81, 108, 135 } };
    /**
     * Per row and frame, the pixel distance drawX subtracts from pixelX to place the sprite.
     */
    public static final byte[][] frameAnchorTable = new byte[][] { {12, 13, 14, 15}, {10, 10, 14, 12}, {17, 17, 15, 17, 15, 19}, {13, 13, 14, 11, 16, 14, 13}, {9, 9, 9, 9, 26, 12, 13, 13, 15, 14}, {10, 13, 9, 10, 10, 3}, {17, 24}, {14, 14, 11, 19, 10}, {22, 22, 22, 17, 22, 22}, {10, 10, 10, 9, 23, 12, 12, 12, 12, 15, 13, 13, 13, 15, 18, 13}, {10, 13, 16, 11, 12, 14, 14, 11}, {-1}, {13, 13, 12, 12, 12, 17}, {20, 30, 24, 27}, {17, 16, 14, 16}, {12, 11, 13, 9, 8, 9, 12, 11, 12, 8, 11, 9}, {7, 7, 9, 9, 9, 9, 9, 8}, {16}, {-1}, {21, 21, 27, 26, 28}, {14, 14, 14, 17, 19, 15, 16, 16}, {22, 22, 28, 28}, {21, 21, 21, 21, 24, 29, 26}, {11, 11, 12, 12, 13, 13, 13, 13, 13, 13, 13} };
    /**
     * Last frame picked for kind-1 type 0, including bit 0x100 when facing right; updateAction and
     * passWaypoint read it.
     */
    int animKey;
    
    public final boolean isAlive() {
        // A health of exactly 0 already counts as dead.
        return (this.health > 0);
    }
    
    // Positions are kept in 16.16 fixed point; pixelX and pixelY are the same in whole pixels.
    public final void setPixelPosition(final int x, final int y) {
        this.pixelX = x;
        this.pixelY = y;
        this.posY = this.pixelY << 16;
        this.posX = this.pixelX << 16;
    }
    
    /**
     * Drops the arrays and sprite so the collector can reclaim them, then requests a collection
     * and yields; afterwards clearDirections, pressDirection and update would hit the null
     * dirFlags, so the object must not be stepped again.
     */
    public final void release() {
        this.dirFlags = null;
        this.weaponIds = null;
        this.sprite = null;
        System.gc();
        Thread.yield();
    }
    
    /**
     * Zeroes every field, then sets the starting speed 19, health 1 and cooldown -500, works out
     * frameWidth from the strip and gives a quarter-size collision box with setScale(50). Only
     * kind 1 gets an 8-slot weaponIds array; other kinds keep it null.
     */
    public Monster(final int kind, final int monsterType, final Image sprite) {
        this.sprite = null;
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.monsterType = 0;
        this.kind = 0;
        this.boatState = 0;
        this.posX = 0;
        this.posY = 0;
        this.altitude = 0;
        this.prevPosX = 0;
        this.prevPosY = 0;
        this.prevAltitude = 0;
        this.pixelX = 0;
        this.pixelY = 0;
        this.elevation = 0;
        this.frameOffset = 0;
        this.facing = 0;
        this.baseSpeed = 0;
        this.speed = 0;
        this.health = 0;
        this.maxHealth = 0;
        this.hitDelta = 0;
        this.damage = 0;
        this.stunTime = 0;
        this.knockbackX = 0;
        this.knockbackY = 0;
        this.invulnTimer = 0;
        this.moveCounter = 0;
        this.deathCounter = 0;
        this.teamId = 0;
        this.radiusX = 0;
        this.radiusY = 0;
        this.tileSpan = 0;
        this.dirFlags = null;
        this.hasTarget = false;
        this.wasHit = false;
        this.canRetreat = false;
        this.isWalking = false;
        this.isStaggered = false;
        this.atOpenDoor = false;
        this.atShutDoor = false;
        this.pickupIndex = 0;
        this.triggeredEvent = 0;
        this.doorLevel = 0;
        this.doorEntry = 0;
        this.metGroupId = 0;
        this.groupId = 0;
        this.aiState = 0;
        this.behaviorMode = 0;
        this.unused1 = 0;
        this.attackMode = 0;
        this.isCharging = false;
        this.shotSpeed = 0;
        this.weaponSlots = 0;
        this.weaponIds = null;
        this.weaponsUsed = 0;
        this.circlingShots = 0;
        this.hasSpecialWeapon = false;
        this.spotX = 0;
        this.spotY = 0;
        this.spotTimer = 0;
        this.travelProgress = 0;
        this.travelLength = 0;
        this.startX = 0;
        this.startY = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.stepX = 0;
        this.stepY = 0;
        this.attackDone = false;
        this.isMarked = false;
        this.facingRight = false;
        this.attackThreshold = 0;
        this.attackCounter = 0;
        this.baseAttackInterval = 0;
        this.attackInterval = 0;
        this.attackProgress = 0;
        this.reloadTime = 0;
        this.reloadCounter = 0;
        this.wanderTimer = 0;
        this.teleportTimer = 0;
        this.hasTeleported = false;
        this.rangeLimit = 0;
        this.minTileX = 0;
        this.maxTileX = 0;
        this.minTileY = 0;
        this.maxTileY = 0;
        this.destX = 0;
        this.destY = 0;
        this.nextX = 0;
        this.nextY = 0;
        this.pathBlocked = false;
        this.destFound = false;
        this.stunCounter = 0;
        this.cooldown = 0;
        this.actionTimer = 0;
        this.kind = kind;
        this.speed = 19;
        this.health = 1;
        this.cooldown = -500;
        this.rideCounter = 0;
        this.rowingCounter = 0;
        this.onDock = false;
        this.onConveyor = false;
        this.deathCounter = 0;
        this.spotTimer = 0;
        // Player strips hold 18 frames; kind-2 types above 10 keep this default as well.
        int frameCount = 18;
        this.sprite = sprite;
        this.frameHeight = this.sprite.getHeight();
        if (this.kind != 0) {
            this.monsterType = monsterType;
            if (this.kind == 2) {
                if (monsterType < 10) {
                    frameCount = 5;
                }
                else if (monsterType == 10) {
                    frameCount = 1;
                }
            }
            else {
                // Kind-1 strips take their frame count through typeIndexTable, e.g. type 2 → row 2
                // → 6 frames.
                frameCount = Monster.frameCountTable[Monster.typeIndexTable[this.monsterType]];
                if (this.monsterType == 10) {
                    // Type 10 floats 5 pixels up; the altitude line below turns this into 16.16.
                    this.elevation = 5;
                }
            }
        }
        else {
            this.monsterType = monsterType;
        }
        this.altitude = this.elevation << 16;
        // Example: a 240-pixel strip of 6 frames gives frames 40 pixels wide.
        this.frameWidth = this.sprite.getWidth() / frameCount;
        this.dirFlags = new boolean[9];
        this.clearDirections();
        this.triggeredEvent = -1;
        this.atOpenDoor = false;
        this.atShutDoor = false;
        // Must come after frameWidth is known, since setScale derives the box and tileSpan from
        // it.
        this.setScale(50);
        this.moveCounter = 0;
        this.stunCounter = 0;
        // Starts facing +y.
        this.facing = 2;
        if (this.kind == 1) {
            this.weaponIds = new int[8];
        }
        this.weaponSlots = 0;
        this.isVisible = true;
    }
    
    /**
     * Puts the actor 8 pixels right of and below the corner of the given tile, resets the attack
     * and teleport state so it starts roaming (aiState 2), then recentres its roaming rectangle
     * and plans a path there.
     */
    public final void spawn(final int groupId, final int teamId, final int column, final int row) {
        this.aiState = 2;
        this.attackCounter = 0;
        this.actionTimer = 0;
        this.attackDone = false;
        this.teleportTimer = 0;
        this.hitCount = 0;
        this.groupId = groupId;
        this.teamId = teamId;
        this.setPixelPosition(column * FairyWorld.tileSize + 8, row * FairyWorld.tileSize + 8);
        this.updateBounds();
    }
    
    /**
     * Parking point for type 7's weapon: frameWidth * 1048576 / 24 is two thirds of frameWidth in
     * 16.16, as 1048576 is 16 << 16.
     */
    private int centerX() {
        return this.posX + this.frameWidth * 1048576 / 24;
    }
    
    /**
     * Subtracts frameHeight * 50000, about 0.76 of the frame height in 16.16, from the foot line.
     */
    private int centerY() {
        return this.posY - this.frameHeight * 50000;
    }
    
    /**
     * (frameWidth << 17) * 8 / 21 is 16/21 of frameWidth in 16.16; type 22 shoots from this point
     * on the side it faces.
     */
    private int frontX() {
        if (this.facingRight) {
            return this.posX + (this.frameWidth << 17) * 8 / 21;
        }
        return this.posX - (this.frameWidth << 17) * 8 / 21;
    }
    
    /**
     * Applies one type's combat settings after construction. It sets speed (3, or 5 for kind-1
     * type 0, 0 on peaceful levels, battleSpeed in battle mode), randomises attackInterval, takes
     * bullet slots from BulletPool, sizes the collision box and plans the first move. Circling or
     * plain shots need the 8-slot weaponIds of kind 1, and circlingShots plus shots must not
     * exceed 8.
     */
    public final void configure(final int battleSpeed, final int damage, final int health, final int behaviorMode, final int attackThreshold, final int attackMode, final int reach, final int shotSpeed, final int baseAttackInterval, final int reloadTime, final int shots, final int circlingShots, final int weaponType, final int scale, final int circlingSpeed, final int unused1) {
        this.speed = 3;
        if (this.kind == 1 && this.monsterType == 0) {
            this.speed = 5;
        }
        this.invulnTimer = 0;
        if (FairyWorld.isPeaceful(FairyWorld.currentLevel)) {
            this.speed = 0;
        }
        if (FairyWorld.gameMode == 1) {
            this.speed = battleSpeed;
            this.baseSpeed = battleSpeed;
        }
        this.unused1 = unused1;
        this.damage = damage;
        this.health = health;
        this.maxHealth = this.health;
        this.attackThreshold = attackThreshold;
        this.behaviorMode = behaviorMode;
        this.attackMode = attackMode;
        this.baseAttackInterval = baseAttackInterval;
        // random() & 0x7FF is 0 to 2047, so the interval varies by -1024 to +1023; base 3000 gives
        // 1976 to 4023.
        this.attackInterval = this.baseAttackInterval + (FairyWorld.random() & 0x7FF) - 1024;
        this.reloadTime = reloadTime;
        this.weaponSlots = 0;
        this.isCharging = false;
        this.circlingShots = circlingShots;
        if (circlingShots > 0) {
            // Circling bullets are spread evenly over a phase range of 16384: with 4 shots the
            // phases are 0, 4096, 8192 and 12288.
            final int spacing = 16384 / circlingShots;
            for (int i = 0; i < circlingShots; ++i) {
                // Circling bullets take the first slots; findWeapon, attack and startAttack depend
                // on this order.
                this.weaponIds[this.weaponSlots] = BulletPool.allocate(10);
                final int slot = this.weaponIds[this.weaponSlots];
                BulletPool.speed[slot] = circlingSpeed;
                BulletPool.phase[slot] = spacing * i;
                ++this.weaponSlots;
            }
        }
        // Plain shots are only taken in ranged mode and follow the circling ones; then every slot,
        // circling ones included, carries this actor's damage as a byte.
        if (attackMode == 2) {
            for (int j = 0; j < shots; ++j) {
                this.weaponIds[this.weaponSlots++] = BulletPool.allocate(weaponType);
            }
            for (int k = 0; k < this.weaponSlots; ++k) {
                BulletPool.damage[this.weaponIds[k]] = (byte)this.damage;
            }
        }
        if (this.behaviorMode == 0) {
            // With behaviorMode 0 the first attack needs at most 1023 more time units, the largest
            // random offset, rather than a full interval.
            this.attackProgress = this.baseAttackInterval;
        }
        // Example: reach 8 gives 8 quarter tiles, a range of two tiles.
        this.rangeLimit = reach * (FairyWorld.tileSize << 14);
        this.shotSpeed = shotSpeed;
        this.setScale(scale);
        // The first replanning in act comes 1000 time units later.
        this.wanderTimer = 1000;
        this.clearDirections();
        // Runs one action step with no time passing, so per-type positioning such as hover height
        // or the parked weapon is in place before the first frame.
        this.updateAction(0);
    }
    
    /**
     * Recentres the roaming rectangle three tiles around the current tile, makes the current spot
     * the destination, then replans. In battle mode the rectangle becomes columns 1 to mapWidth -
     * 2 and rows 3 to mapHeight - 2.
     */
    public final void updateBounds() {
        final int column = tileOf(this.posX);
        final int row = tileOfY(this.posY);
        this.minTileX = column - 3;
        this.maxTileX = column + 3;
        this.minTileY = row - 3;
        this.maxTileY = row + 3;
        this.destX = this.posX;
        this.destY = this.posY;
        if (FairyWorld.gameMode == 1) {
            this.minTileX = 1;
            this.minTileY = 3;
            this.maxTileX = FairyWorld.mapWidth - 2;
            this.maxTileY = FairyWorld.mapHeight - 2;
        }
        this.recalculatePath();
    }
    
    /**
     * Sets the collision half-sizes to percent/200 of the frame, so 50 gives a quarter of the
     * width and height; a 32-pixel frame gives radiusX of 8 pixels, stored in 16.16.
     */
    private void setScale(final int percent) {
        this.radiusX = this.frameWidth * percent / 200;
        this.radiusY = this.frameHeight * percent / 200;
        this.radiusX <<= 16;
        this.radiusY <<= 16;
        // radiusX is in 16.16, so shifting by 15 rather than 16 yields twice the radius in pixels,
        // the body's full width.
        final int diameter = this.radiusX >> 15;
        this.tileSpan = diameter / FairyWorld.tileSize;
        // Rounds up, with a minimum of one tile: with 16-pixel tiles a 16-pixel body spans 1 tile,
        // while an 8-pixel body first gets 1 and then 2, because 8 % 16 is not zero.
        if (this.tileSpan == 0) {
            this.tileSpan = 1;
        }
        if (diameter % FairyWorld.tileSize != 0) {
            ++this.tileSpan;
        }
    }
    
    /**
     * Moves without replanning; since the destination now equals the position, the next
     * chooseDirection call runs recalculatePath.
     */
    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
        this.destX = this.posX;
        this.destY = this.posY;
    }
    
    /**
     * Chooses a tile to walk to and hands its 16.16 position to setDestination, or teleports there
     * when a teleporter's window is open. A random tile is taken from the roaming rectangle (or a
     * quadrant of it in battle mode), then shifted sideways until tileSpan free tiles fit. If the
     * rectangle is under two tiles wide or high the modulo throws ArithmeticException; every
     * caller here catches Exception around this call.
     */
    public final void findDestination() throws Exception {
        final int width = this.maxTileX - this.minTileX;
        final int height = this.maxTileY - this.minTileY;
        int column;
        int row;
        // Example: bounds 10 to 16 give width 6, so the column is random() % 6 + 10.
        if (this.behaviorMode == 0 || FairyWorld.gameMode == 0) {
            column = FairyWorld.random() % width + this.minTileX;
            row = FairyWorld.random() % height + this.minTileY;
        }
        else {
            // Pick a random tile inside one half of the bounds, chosen from the positions of this monster and the player.
            int quadrantX = 0;
            int quadrantY = 0;
            final int halfWidth = width >> 1;
            final int halfHeight = height >> 1;
            int playerRight = 0;
            int playerBelow = 0;
            final int middleX = (this.minTileX + halfWidth) * (FairyWorld.tileSize << 16);
            final int middleY = (this.minTileY + halfHeight) * (FairyWorld.tileSize << 16);
            final Monster player = FairyWorld.player;
            if (player.posX > middleX) {
                playerRight = 1;
            }
            if (player.posY > middleY) {
                playerBelow = 1;
            }
            int selfRight = 0;
            int selfBelow = 0;
            if (this.posX > middleX) {
                selfRight = 1;
            }
            if (this.posY > middleY) {
                selfBelow = 1;
            }
            final int otherSideX = -selfRight + 1;
            final int otherSideY = -selfBelow + 1;
            // Never picks the player's quadrant: if the two differ on x, stay on this x half and
            // switch y half; if they differ only on y, keep this y half and switch x half; if they
            // share a quadrant, flip a random axis or both.
            if (selfRight != playerRight) {
                quadrantX = selfRight;
                quadrantY = otherSideY;
            }
            else if (selfBelow != playerBelow) {
                quadrantY = selfBelow;
                quadrantX = otherSideX;
            }
            else {
                int chosen = 0;
                if ((FairyWorld.random() & 0x1) == 0x0) {
                    chosen = 1;
                    quadrantX = otherSideX;
                }
                if ((FairyWorld.random() & 0x1) == 0x0) {
                    chosen = 1;
                    quadrantY = otherSideY;
                }
                if (chosen == 0) {
                    if ((FairyWorld.random() & 0x1) == 0x0) {
                        quadrantX = otherSideX;
                    }
                    else {
                        quadrantY = otherSideY;
                    }
                }
            }
            // Example: width 6 gives halfWidth 3, so quadrantX 1 yields columns 3 to 5 past
            // minTileX.
            final int columnInBounds = FairyWorld.random() % halfWidth + halfWidth * quadrantX;
            final int rowInBounds = FairyWorld.random() % halfHeight + halfHeight * quadrantY;
            column = columnInBounds + this.minTileX;
            row = rowInBounds + this.minTileY;
        }
        final byte[] map = FairyWorld.tileMap;
        final int columns = FairyWorld.mapWidth;
        int side = 0;
        // Only in-map picks are adjusted; otherwise side stays 0 and the tile centre is used as
        // is.
        if (row >= 0 && column >= 0 && column < columns && row < FairyWorld.mapHeight) {
            final int start = row * columns + column;
            int found = 0;
            int freeLeft = 0;
            int cell = start;
            // Walks left from the pick counting free (type 0) tiles and stops at the first blocked
            // one by setting i to -1; once tileSpan are counted the column becomes the leftmost of
            // them.
            for (int i = column; i >= 0 && found == 0; --i) {
                if (tileType(map[cell]) == 0) {
                    ++freeLeft;
                    if (freeLeft == this.tileSpan) {
                        column = i;
                        found = 1;
                        side = 2;
                    }
                }
                else {
                    i = -1;
                }
                --cell;
            }
            // Failing that, the same walk goes right, stopping at a blocked tile by jumping j past
            // the map, and keeps the rightmost free column.
            if (found == 0) {
                int freeRight = 0;
                cell = start;
                for (int j = column; j < columns && found == 0; ++j) {
                    if (tileType(map[cell]) == 0) {
                        ++freeRight;
                        if (freeRight == this.tileSpan) {
                            column = j;
                            found = 1;
                            side = 1;
                        }
                    }
                    else {
                        j = 10000;
                    }
                    ++cell;
                }
            }
            // Only teleporters in battle mode retry: this pass resets the count at a blocked tile
            // and carries on, so the free run may lie beyond walls.
            if (found == 0 && FairyWorld.gameMode == 1 && this.behaviorMode == 3) {
                cell = start;
                int freeCount = 0;
                for (int k = column; k >= 0 && found == 0; --k) {
                    if (tileType(map[cell]) == 0) {
                        ++freeCount;
                        if (freeCount == this.tileSpan) {
                            column = k;
                            found = 1;
                            side = 2;
                        }
                    }
                    else {
                        freeCount = 0;
                    }
                    --cell;
                }
                if (found == 0) {
                    int freeCountRight = 0;
                    cell = start;
                    for (int l = column; l < columns && found == 0; ++l) {
                        if (tileType(map[cell]) == 0) {
                            ++freeCountRight;
                            if (freeCountRight == this.tileSpan) {
                                column = l;
                                found = 1;
                                side = 1;
                            }
                        }
                        else {
                            freeCountRight = 0;
                        }
                        ++cell;
                    }
                }
            }
        }
        // y is the row's centre; x is the tile centre when nothing fit, radiusX past the run's
        // left tile edge for side 2, or the tile's right edge minus radiusX for side 1, so the box
        // ends on the edge of the free run.
        final int y = row * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15);
        final int tileLeft = column * (FairyWorld.tileSize << 16);
        int x;
        if (side == 0) {
            x = tileLeft + (FairyWorld.tileSize << 15);
        }
        else if (side == 2) {
            x = tileLeft + this.radiusX;
        }
        else {
            x = tileLeft - (this.radiusX - (FairyWorld.tileSize << 16));
        }
        this.destFound = true;
        // A teleporter inside its window jumps straight to the spot and will not teleport again
        // until the next attack clears hasTeleported.
        if (this.behaviorMode == 3 && this.canTeleport()) {
            this.posX = x;
            this.posY = y;
            this.hasTeleported = true;
        }
        // Kind 0 ignores the chosen spot and walks to the centre of the player's tile, or stops
        // with resetMove if already on it.
        if (this.kind == 0) {
            final int playerColumn = tileOf(FairyWorld.player.posX);
            final int playerRow = tileOfY(FairyWorld.player.posY);
            if (tileOf(this.posX) == playerColumn && tileOfY(this.posY) == playerRow) {
                this.resetMove();
                return;
            }
            this.setDestination(playerColumn * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15), playerRow * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15));
            return;
        }
        this.setDestination(x, y);
    }
    
    /**
     * Clears the meeting and grants 2000 time units of invulnerability, during which interact will
     * not start another meeting.
     */
    public final void endMeeting() {
        this.metGroupId = -1;
        this.invulnTimer = 2000;
    }
    
    public final boolean isInvulnerable() {
        // Zero still counts as invulnerable, so an actor is only open to damage once its timer has
        // gone negative.
        return this.invulnTimer >= 0;
    }
    
    /**
     * All nine flags are cleared, not only the four directions used here.
     */
    public final void clearDirections() {
        for (int i = 0; i < 9; ++i) {
            this.dirFlags[i] = false;
        }
    }
    
    /**
     * Ignored while stunCounter is positive. Presses accumulate until clearDirections, and facing
     * follows the first set flag in the order 3, 0, 1, 2; facingRight only changes for directions
     * 3 and 1.
     */
    public final void pressDirection(final int direction) {
        if (this.stunCounter > 0) {
            return;
        }
        this.dirFlags[direction] = true;
        if (this.dirFlags[3]) {
            this.facingRight = false;
            this.facing = 0;
        }
        else if (this.dirFlags[0]) {
            this.facing = 1;
        }
        else if (this.dirFlags[1]) {
            this.facingRight = true;
            this.facing = 3;
        }
        else if (this.dirFlags[2]) {
            this.facing = 2;
        }
    }
    
    /**
     * Same result as getAnimFrame, including its side effects.
     */
    public final int getFrame() {
        return this.getAnimFrame();
    }
    
    /**
     * Returns the strip frame for the current state, with bit 0x100 (256) added when facing +x and
     * the low bits as the frame number. It also writes state: the boat branch sets elevation and
     * frameOffset and advances rowingCounter, and kind-1 type 0 stores animKey, so extra calls in
     * one frame speed up the rowing cycle.
     */
    public final int getAnimFrame() {
        int frame = 0;
        if (this.kind == 0) {
            // While the world is halted the player shows frame 15.
            if (FairyWorld.haltTimer > 0) {
                frame = 15;
            }
            else if (FairyWorld.transitionTimer > 0) {
                frame = 10;
                // During a transition the player shows frame 10 unless it faces +y or fewer than
                // 1500 units remain; then it turns to +y with frame 15.
                if (this.facing == 2 || FairyWorld.transitionTimer < 1500) {
                    this.facing = 2;
                    frame = 15;
                }
            }
            else if (!this.isAlive()) {
                // Dead on foot shows frame 16; dead in the water steps from 7 up to 11 as
                // stunCounter falls from 2000, e.g. 1850 passes the 1600, 1700 and 1800 tests but
                // not 1900, giving 8.
                if (this.boatState != 1) {
                    frame = 16;
                }
                else {
                    frame = 11;
                    if (this.stunCounter > 1600) {
                        frame = 10;
                    }
                    if (this.stunCounter > 1700) {
                        frame = 9;
                    }
                    if (this.stunCounter > 1800) {
                        frame = 8;
                    }
                    if (this.stunCounter > 1900) {
                        frame = 7;
                    }
                }
            }
            else if (this.stunTime != 0 && this.isStaggered) {
                // Hit frame is 3 in the facing's group of five, then 4 in the last 150 units of
                // stunTime; facing 3 uses group 0 with the 0x100 bit instead of facing * 5.
                int hitFrame = 3;
                if (this.stunTime < 150) {
                    hitFrame = 4;
                }
                if (this.facing == 3) {
                    frame = 0x100 + hitFrame;
                }
                else {
                    frame = this.facing * 5 + hitFrame;
                }
            }
            else if (this.boatState == 0) {
                // Standing frame is facing * 5 (facing 3 reuses group 0 with the 0x100 bit).
                if (this.facing == 3) {
                    frame = 256;
                }
                else {
                    frame = this.facing * 5;
                }
                // Walking cycles the step moveCounter * 569 >> 16 & 3, adding 1 on step 0 and 2 on
                // step 2; moveCounter 300 gives 170700 >> 16 = 2, so frame + 2. Conveyor rides do
                // not animate.
                if (this.isMoving() && !this.onConveyor) {
                    final int step = this.moveCounter * 569 >> 16 & 0x3;
                    if (step == 0) {
                        ++frame;
                    }
                    else if (step == 2) {
                        frame += 2;
                    }
                }
            }
            else {
                // Boat frames come in pairs (facing * 2); elevation 10 lifts the sprite, and the
                // cell under the player is read without a range check.
                this.elevation = 10;
                this.frameOffset = 0;
                final int cell = this.pixelX / FairyWorld.tileSize + this.pixelY / FairyWorld.tileSize * FairyWorld.mapWidth;
                if (tileType(FairyWorld.tileMap[cell]) == 6 || tileType(FairyWorld.tileMap[cell]) == 7) {
                    this.frameOffset = 5;
                }
                if (this.facing == 3) {
                    frame = 256;
                }
                else {
                    frame = this.facing * 2;
                }
                // The second rowing frame shows on counts 10 to 19, and the counter wraps to 0 at
                // 20.
                ++this.rowingCounter;
                if (this.rowingCounter / 10 == 1) {
                    ++frame;
                }
                else if (this.rowingCounter / 10 >= 2) {
                    this.rowingCounter = 0;
                }
            }
        }
        else if (this.kind == 1) {
            // Walks through four frames, one per 128 units of moveCounter; standing shows 2 past
            // half the wind-up and 3 past the full wind-up.
            if (this.monsterType == 0) {
                frame = 0;
                if (this.isMoving()) {
                    frame = (this.moveCounter >> 7 & 0x3);
                }
                else if (this.attackCounter > this.attackThreshold) {
                    frame = 3;
                }
                else if (this.attackCounter > this.attackThreshold / 2) {
                    frame = 2;
                }
                if (this.monsterType != 2 && this.facingRight) {
                    frame |= 0x100;
                }
                this.animKey = frame;
            }
            else if (this.monsterType == 2) {
                frame = 0;
                if (this.aiState == 3) {
                    frame = 4;
                    if (this.travelProgress > this.attackThreshold) {
                        frame = 5;
                    }
                }
                else if (this.isMoving()) {
                    frame = (Math.abs(this.moveCounter * 728 >> 17) % 4);
                }
            }
            else if (this.monsterType == 12 || this.monsterType == 19) {
                if (this.aiState == 3) {
                    if (this.hasSpecialWeapon) {
                        frame = 2;
                    }
                    else {
                        frame = 3;
                    }
                }
                else {
                    frame = (0x0 + (FairyWorld.tick >> 10 & 0x1));
                }
                if (this.monsterType != 2 && this.facingRight) {
                    frame |= 0x100;
                }
            }
            else if (this.monsterType == 10) {
                if (this.stunCounter > 0) {
                    return 0;
                }
                if (this.teleportTimer <= 0 || this.teleportTimer > 1000) {
                    if (this.attackCounter > this.attackThreshold >> 1) {
                        frame = 2;
                        if (this.attackCounter > this.attackThreshold) {
                            frame = 3;
                        }
                    }
                    else {
                        frame = (0x0 + (FairyWorld.tick >> 7 & 0x1));
                    }
                }
                else if (this.teleportTimer > 875) {
                    frame = 4;
                }
                else if (this.teleportTimer > 750) {
                    frame = 5;
                }
                else if (this.teleportTimer > 625) {
                    frame = 4;
                }
                else if (this.teleportTimer > 500) {
                    frame = 5;
                }
                else if (this.teleportTimer > 375) {
                    frame = 5;
                }
                else if (this.teleportTimer > 250) {
                    frame = 4;
                }
                else if (this.teleportTimer > 125) {
                    frame = 5;
                }
                else {
                    frame = 4;
                }
            }
            else if (this.monsterType == 23) {
                if (this.stunCounter > 0) {
                    return 0;
                }
                if (this.teleportTimer <= 0 || this.teleportTimer > 1000) {
                    if (this.attackCounter > this.attackThreshold >> 1) {
                        frame = 2;
                        if (this.attackCounter > this.attackThreshold) {
                            frame = 3;
                        }
                    }
                    else {
                        frame = (0x0 + (FairyWorld.tick >> 7 & 0x1));
                    }
                }
                else if (this.teleportTimer > 833) {
                    frame = 4;
                }
                else if (this.teleportTimer > 666) {
                    frame = 5;
                }
                else if (this.teleportTimer > 500) {
                    frame = 6;
                }
                else if (this.teleportTimer > 333) {
                    frame = 6;
                }
                else if (this.teleportTimer > 166) {
                    frame = 5;
                }
                else {
                    frame = 4;
                }
            }
            // This chain is separate from the one above, which left frame at 0 for these types.
            if (this.monsterType == 22) {
                if (this.isMoving()) {
                    frame = (this.moveCounter >> 7 & 0x1);
                }
                else if (this.attackCounter > this.attackThreshold >> 1) {
                    // Past half the wind-up it alternates 2 and 3 every 256 units of moveCounter,
                    // which keeps counting while standing.
                    frame = 2 + (this.moveCounter >> 8 & 0x1);
                }
                if (this.facingRight) {
                    frame |= 0x100;
                }
            }
            else if (this.monsterType == 8) {
                // Frame 0 while stunned or walking, 1 past half the wind-up.
                if (this.stunCounter > 0) {
                    return 0;
                }
                if (this.attackCounter > this.attackThreshold >> 1) {
                    frame = 1;
                }
                else if (this.isMoving()) {
                    frame = 0;
                }
            }
            else if (this.monsterType == 11) {
                // Frame 3 past half the wind-up, 2 earlier in the attack, otherwise 0 and 1
                // alternating every 256 units while moving.
                frame = 0;
                if (this.attackCounter > this.attackThreshold >> 1) {
                    frame = 3;
                }
                else if (this.attackCounter > 0) {
                    frame = 2;
                }
                else if (this.isMoving()) {
                    frame = 0 + (this.moveCounter >> 8 & 0x1);
                }
            }
            else if (this.monsterType == 1) {
                // Frames 2 and 3 mark the attack and its strike; walking and standing both
                // alternate 0 and 1.
                frame = 0 + (this.moveCounter >> 8 & 0x1);
                if (this.aiState == 3) {
                    frame = 2;
                    if (this.attackCounter > this.attackThreshold) {
                        frame = 3;
                    }
                }
                else if (this.isMoving()) {
                    frame = (this.moveCounter >> 8 & 0x1);
                }
            }
            else if (this.monsterType == 3) {
                // Past the threshold it alternates 5 and 6 every 128 units; 4 past half the
                // wind-up; walking uses 2 and 3.
                frame = 0 + (this.moveCounter >> 8 & 0x1);
                if (this.attackCounter > this.attackThreshold) {
                    frame = 5 + (this.moveCounter >> 7 & 0x1);
                }
                else if (this.attackCounter > this.attackThreshold >> 1) {
                    frame = 4;
                }
                else if (this.isMoving()) {
                    frame = 2 + (this.moveCounter >> 8 & 0x1);
                }
                if (this.facingRight) {
                    frame |= 0x100;
                }
            }
            // Separate test again; frame 0 while stunned, 3 and 4 while attacking, else frames 1
            // and 2 walking or 0 and 1 standing, switching every 256 ticks.
            if (this.monsterType == 7) {
                if (this.stunCounter > 0) {
                    return 0;
                }
                if (this.aiState == 3) {
                    frame = 3;
                    if (this.attackCounter > this.attackThreshold) {
                        frame = 4;
                    }
                }
                else if (this.isMoving()) {
                    frame = 1 + (FairyWorld.tick >> 8 & 0x1);
                }
                else {
                    frame = 0 + (FairyWorld.tick >> 8 & 0x1);
                }
                if (this.facingRight) {
                    frame |= 0x100;
                }
            }
            // Frame 0 while stunned, 2 and 3 while attacking, otherwise 0 and 1 alternating every
            // 64 ticks.
            if (this.monsterType == 4) {
                if (this.stunCounter > 0) {
                    return 0;
                }
                if (this.aiState == 3) {
                    frame = 2;
                    if (this.attackCounter > this.attackThreshold >> 1) {
                        frame = 3;
                    }
                }
                else {
                    frame = (0x0 + (FairyWorld.tick >> 6 & 0x1));
                }
            }
            else if (this.monsterType == 9) {
                // Frame 4 past half the wind-up, else 1 and 2 walking or 0 and 1 standing, every
                // 256 ticks.
                if (this.stunCounter > 0) {
                    return 0;
                }
                if (this.attackCounter > this.attackThreshold >> 1) {
                    frame = 4;
                }
                else if (this.isMoving()) {
                    frame = 1 + (FairyWorld.tick >> 8 & 0x1);
                }
                else {
                    frame = 0 + (FairyWorld.tick >> 8 & 0x1);
                }
                if (this.facingRight) {
                    frame |= 0x100;
                }
            }
            else if (this.monsterType == 6) {
                // Frames 3 and 4 in the attack until half the wind-up, then 5; walking uses 2 and
                // 3.
                frame = 0 + (this.moveCounter >> 8 & 0x1);
                if (this.aiState == 3) {
                    frame = 3 + (this.moveCounter >> 8 & 0x1);
                    if (this.attackCounter > this.attackThreshold >> 1) {
                        frame = 5;
                    }
                }
                else if (this.isMoving()) {
                    frame = 2 + (this.moveCounter >> 7 & 0x1);
                }
                if (this.facingRight) {
                    frame |= 0x100;
                }
            }
            else if (this.monsterType == 20) {
                // Frame 4 after the wind-up, 3 past its half, 2 earlier in the attack, otherwise 0
                // and 1 while moving.
                frame = 0;
                if (this.attackCounter > this.attackThreshold) {
                    frame = 4;
                }
                else if (this.attackCounter > this.attackThreshold >> 1) {
                    frame = 3;
                }
                else if (this.attackCounter > 0) {
                    frame = 2;
                }
                else if (this.isMoving()) {
                    frame = 0 + (this.moveCounter >> 8 & 0x1);
                }
            }
            else if (this.monsterType == 5) {
                // Frames 3 and 4 in the attack, 1 and 2 walking, 0 and 1 standing.
                frame = 0 + (this.moveCounter >> 8 & 0x1);
                if (this.aiState == 3) {
                    frame = 3;
                    if (this.attackCounter > this.attackThreshold >> 1) {
                        frame = 4;
                    }
                }
                else if (this.isMoving()) {
                    frame = 1 + (this.moveCounter >> 7 & 0x1);
                }
                if (this.facingRight) {
                    frame |= 0x100;
                }
            }
        }
        else if (this.kind == 2) {
            // Kind 2 shows its type as frame for types below 10 and frame 0 for type 10.
            if (this.monsterType < 10) {
                frame = this.monsterType;
            }
            else if (this.monsterType == 10) {
                return 0;
            }
        }
        return frame;
    }
    
    /**
     * Returns 0 rather than a position when row or frame lies outside frameAnchorTable; rows
     * stored as {-1} have one entry, so frame 0 there gives pixelX + 1.
     */
    public final int drawX(final int row, final int frame) {
        if (row > Monster.frameAnchorTable.length - 1) {
            return 0;
        }
        if (frame > Monster.frameAnchorTable[row].length - 1) {
            return 0;
        }
        return this.pixelX - Monster.frameAnchorTable[row][frame];
    }
    
    /**
     * Top of the sprite: foot pixel minus frame height and elevation; the player sits 3 pixels
     * lower and kind-1 types 12 and 19 sit 4 lower.
     */
    public final int drawY() {
        if (this.kind == 0) {
            return this.pixelY - this.frameHeight - this.elevation + 3;
        }
        if (this.kind == 1 && (this.monsterType == 12 || this.monsterType == 19)) {
            return this.pixelY - this.frameHeight - this.elevation + 4;
        }
        return this.pixelY - this.frameHeight - this.elevation;
    }
    
    /**
     * Integer division truncates toward zero, so any position between minus one tile and zero maps
     * to column 0.
     */
    public static final int tileOf(final int x) {
        return x / (FairyWorld.tileSize << 16);
    }
    
    public static final int tileOfY(final int y) {
        return y / (FairyWorld.tileSize << 16);
    }
    
    /**
     * Consumes stun time and returns how much of timeDelta was spent stunned. stunTime 100 with
     * delta 30 returns 30 and leaves 70; stunTime 20 with delta 30 returns 20 and ends the stun.
     * Only a stun that ends with time to spare replans a non-melee enemy; landing exactly on 0
     * returns the full delta and skips the replan.
     */
    private int spendStunTime(final int timeDelta) {
        int spent = 0;
        if (this.stunTime > 0) {
            spent = this.stunTime;
            this.stunTime -= timeDelta;
            if (this.stunTime < 0) {
                this.stunTime = 0;
                if (this.kind == 1 && this.attackMode != 0) {
                    this.recalculatePath();
                }
            }
            else {
                spent -= this.stunTime;
            }
        }
        return spent;
    }
    
    /**
     * Boat movement for the player. Unlike update it tests tiles before moving, refusing a step
     * when the current tile or the tile speed pixels ahead is type 10 or the map edge is near, and
     * it moves on one axis at a time.
     */
    public final void move(final int timeDelta, final byte[] collisionMap) {
        int velX = 0;
        int velY = 0;
        final int column = (this.posX >> 16) / FairyWorld.tileSize;
        final int row = (this.posY >> 16) / FairyWorld.tileSize;
        final int columnRight = ((this.posX >> 16) + this.speed) / FairyWorld.tileSize;
        final int rowBelow = ((this.posY >> 16) + this.speed) / FairyWorld.tileSize;
        final int columnLeft = ((this.posX >> 16) - this.speed) / FairyWorld.tileSize;
        final int rowAbove = ((this.posY >> 16) - this.speed) / FairyWorld.tileSize;
        final int here = column + row * FairyWorld.mapWidth;
        final int below = column + rowBelow * FairyWorld.mapWidth;
        final int above = column + rowAbove * FairyWorld.mapWidth;
        final int right = columnRight + row * FairyWorld.mapWidth;
        final int left = columnLeft + row * FairyWorld.mapWidth;
        // Only one direction applies per call, in the order 0, 2, 3, 1.
        if (this.dirFlags[0]) {
            if ((this.posY >> 16) / FairyWorld.tileSize > 1 && tileType(FairyWorld.tileMap[here]) != 10 && tileType(FairyWorld.tileMap[above]) != 10) {
                this.isWalking = true;
                velY = -this.speed * 272;
            }
        }
        else if (this.dirFlags[2]) {
            if ((this.posY >> 16) / FairyWorld.tileSize < FairyWorld.mapHeight && tileType(FairyWorld.tileMap[here]) != 10 && tileType(FairyWorld.tileMap[below]) != 10) {
                this.isWalking = true;
                velY = this.speed * 272;
            }
        }
        else if (this.dirFlags[3]) {
            if ((this.posX >> 16) / FairyWorld.tileSize > 0 && tileType(FairyWorld.tileMap[here]) != 10 && tileType(FairyWorld.tileMap[left]) != 10) {
                this.isWalking = true;
                velX = -this.speed * 272;
            }
        }
        else if (this.dirFlags[1] && (this.posX >> 16) / FairyWorld.tileSize < FairyWorld.mapWidth - 1 && tileType(FairyWorld.tileMap[here]) != 10 && tileType(FairyWorld.tileMap[right]) != 10) {
            this.isWalking = true;
            velX = this.speed * 272;
        }
        this.posX += velX * timeDelta;
        this.posY += velY * timeDelta;
        // Pixel position is refreshed only when the actor moved.
        if (this.isMoving()) {
            this.moveCounter += timeDelta;
            this.pixelX = this.posX >> 16;
            this.pixelY = this.posY >> 16;
        }
        final int newColumn = this.pixelX / FairyWorld.tileSize;
        final int newRow = this.pixelY / FairyWorld.tileSize;
        final int newCell = newColumn + newRow * FairyWorld.mapWidth;
        this.onDock = false;
        // Each dock has 4 bytes, with column, row and ride length at offsets 0 to 2; standing on a
        // dock's single tile keeps boatState 1 and reloads rideCounter.
        for (int dockCount = FairyWorld.dockCount, i = 0; i < dockCount; ++i) {
            if (newColumn >= FairyWorld.docks[i * 4] && newColumn < FairyWorld.docks[i * 4] + 1 && newRow >= FairyWorld.docks[i * 4 + 1] && newRow < FairyWorld.docks[i * 4 + 1] + 1) {
                this.boatState = 1;
                this.rideCounter = FairyWorld.docks[i * 4 + 2] << 2;
                this.onDock = true;
                break;
            }
        }
        // Away from a dock rideCounter drops by one per call, and nothing after this runs while it
        // is positive or while the player is dead.
        if (!this.onDock && this.rideCounter > 0) {
            --this.rideCounter;
            return;
        }
        if (!FairyWorld.player.isAlive() || this.rideCounter > 0) {
            return;
        }
        // Landing on type 5 sinks the boat: the player dies, elevation drops to 0 and stunCounter
        // 2000 starts the sinking frames. Types 0 and 7 end the ride.
        if (tileType(FairyWorld.tileMap[newCell]) == 5) {
            this.health = 0;
            this.elevation = 0;
            this.altitude += 200;
            this.stunCounter = 2000;
        }
        else if (tileType(FairyWorld.tileMap[newCell]) == 0 || tileType(FairyWorld.tileMap[newCell]) == 7) {
            this.elevation = 0;
            this.boatState = 0;
        }
    }
    
    /**
     * One simulation step of timeDelta for any actor: counts down cooldown and invulnerability,
     * applies held directions, handles docks, conveyors and hazards for the player on foot,
     * applies knockback, advances the attack timeline, then either sweeps the move through walkTo
     * or counts idle time and checks contacts in place. Enemies stop after the two countdowns
     * while FairyWorld.freezeTimer is positive. Exceptions are caught and printed, so update never
     * throws.
     */
    public final void update(final int timeDelta, final byte[] collisionMap) {
        try {
            int leftoverTime = 0;
            int velX = 0;
            int velY = 0;
            this.cooldown -= timeDelta;
            this.invulnTimer -= timeDelta;
            if (this.kind == 1 && FairyWorld.freezeTimer > 0) {
                return;
            }
            // Snapshot taken before anything below changes posX, posY or altitude; walkTo,
            // isMoving and passWaypoint compare against it.
            this.prevPosX = this.posX;
            this.prevPosY = this.posY;
            this.prevAltitude = this.altitude;
            // A stunned actor keeps its held flags but does not move by them.
            if (this.stunCounter <= 0) {
                if (this.dirFlags[0]) {
                    this.isWalking = true;
                    velY = -this.speed * 272;
                }
                else if (this.dirFlags[2]) {
                    this.isWalking = true;
                    velY = this.speed * 272;
                }
                else if (this.dirFlags[3]) {
                    this.isWalking = true;
                    velX = -this.speed * 272;
                }
                else if (this.dirFlags[1]) {
                    this.isWalking = true;
                    velX = this.speed * 272;
                }
                this.posX += velX * timeDelta;
                this.posY += velY * timeDelta;
            }
            if (this.kind == 0) {
                // The dock test uses pixelX/pixelY from before this step's move.
                if (this.boatState == 0) {
                    final int dockCount = FairyWorld.dockCount;
                    final int column = this.pixelX / FairyWorld.tileSize;
                    final int row = this.pixelY / FairyWorld.tileSize;
                    this.onDock = false;
                    this.onConveyor = false;
                    for (int i = 0; i < dockCount; ++i) {
                        if (column >= FairyWorld.docks[i * 4] && column < FairyWorld.docks[i * 4] + 1 && row >= FairyWorld.docks[i * 4 + 1] && row < FairyWorld.docks[i * 4 + 1] + 1) {
                            this.boatState = 1;
                            this.onDock = true;
                            this.rideCounter = FairyWorld.docks[i * 4 + 2] << 2;
                            break;
                        }
                    }
                    // Each conveyor has 11 values. With [2] equal to 1 it is a column band at
                    // origin [0] plus pixel offset [4] / tileSize, covering rows from [1] + [5] /
                    // tileSize to one below; otherwise a row band at that row covering two
                    // columns. Standing in a band adds [9] and [10] pixels each call, and only the
                    // first matching conveyor counts.
                    for (int j = 0; j < FairyWorld.conveyorCount; ++j) {
                        if (FairyWorld.conveyors[j * 11 + 2] == 1) {
                            if (column >= FairyWorld.conveyors[j * 11] + FairyWorld.conveyors[j * 11 + 4] / FairyWorld.tileSize && column < FairyWorld.conveyors[j * 11] + FairyWorld.conveyors[j * 11 + 4] / FairyWorld.tileSize + 1) {
                                final int bandTop = FairyWorld.conveyors[j * 11 + 1] + FairyWorld.conveyors[j * 11 + 5] / FairyWorld.tileSize;
                                final int bandBottom = bandTop + 1;
                                if (row >= bandTop && row <= bandBottom) {
                                    this.onConveyor = true;
                                    this.pixelX += FairyWorld.conveyors[j * 11 + 9];
                                    this.pixelY += FairyWorld.conveyors[j * 11 + 10];
                                    this.posX += FairyWorld.conveyors[j * 11 + 9] << 16;
                                    this.posY += FairyWorld.conveyors[j * 11 + 10] << 16;
                                    break;
                                }
                            }
                        }
                        else if (row >= FairyWorld.conveyors[j * 11 + 1] + FairyWorld.conveyors[j * 11 + 5] / FairyWorld.tileSize && row < FairyWorld.conveyors[j * 11 + 1] + FairyWorld.conveyors[j * 11 + 5] / FairyWorld.tileSize + 1) {
                            final int bandLeft = FairyWorld.conveyors[j * 11] + FairyWorld.conveyors[j * 11 + 4] / FairyWorld.tileSize;
                            final int bandRight = bandLeft + 1;
                            if (column >= bandLeft && column <= bandRight) {
                                this.onConveyor = true;
                                this.pixelX += FairyWorld.conveyors[j * 11 + 9];
                                this.pixelY += FairyWorld.conveyors[j * 11 + 10];
                                this.posX += FairyWorld.conveyors[j * 11 + 9] << 16;
                                this.posY += FairyWorld.conveyors[j * 11 + 10] << 16;
                                break;
                            }
                        }
                    }
                    // Stepping on type 5 away from a conveyor kills the player and starts the
                    // 2000-unit sinking sequence.
                    if (!this.onConveyor && tileType(FairyWorld.tileMap[column + row * FairyWorld.mapWidth]) == 5) {
                        this.boatState = 1;
                        this.health = 0;
                        this.stunCounter = 2000;
                    }
                }
            }
            // Knockback is added to velX/velY too, so passWaypoint can turn an overshoot into
            // time.
            final int knockbackTime = this.spendStunTime(timeDelta);
            if (knockbackTime > 0) {
                velX += this.knockbackX;
                velY += this.knockbackY;
                this.posX += knockbackTime * this.knockbackX;
                this.posY += knockbackTime * this.knockbackY;
            }
            if (this.kind == 0) {
                // Kind-0 attackers with a non-zero type: once the wind-up ends, a ranged one
                // starts its monster event once per attack and then waits reloadTime before
                // checking again.
                if (this.monsterType > 0 && this.aiState == 3 && this.stunCounter <= 0) {
                    this.attackCounter += timeDelta;
                    this.reloadCounter -= timeDelta;
                    if (this.attackCounter >= this.attackThreshold) {
                        if (!this.attackDone) {
                            if (this.attackMode == 2 && this.reloadCounter <= 0) {
                                if (!this.wasHit && this.canRetreat) {
                                    this.wasHit = true;
                                    FairyWorld.eventMonsterType = this.monsterType;
                                    FairyWorld.startEvent(FairyWorld.monsterEvents[FairyWorld.eventMonsterType]);
                                }
                                this.reloadCounter = this.reloadTime;
                            }
                        }
                        else if (this.attackCounter >= this.attackThreshold + (this.attackThreshold >> 1)) {
                            this.resetAttack();
                            final int playerColumn = tileOf(FairyWorld.player.posX);
                            final int playerRow = tileOfY(FairyWorld.player.posY);
                            if (tileOf(this.posX) == playerColumn && tileOfY(this.posY) == playerRow) {
                                this.resetMove();
                            }
                            else {
                                this.setDestination(playerColumn * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15), playerRow * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15));
                            }
                        }
                    }
                }
            }
            else if (this.kind == 1 && this.aiState == 3 && this.stunCounter <= 0) {
                this.attackCounter += timeDelta;
                this.reloadCounter -= timeDelta;
                if (this.attackCounter >= this.attackThreshold) {
                    if (!this.attackDone) {
                        if (this.attackMode == 0) {
                            this.attackDone = true;
                            this.attackTarget(FairyWorld.player);
                        }
                        else if (this.attackMode == 2 && this.reloadCounter <= 0) {
                            this.attack();
                            if (this.hasSpecialWeapon) {
                                this.reloadCounter = 1000;
                            }
                            else {
                                this.reloadCounter = this.reloadTime;
                            }
                        }
                        else if (this.attackMode == 1 && this.monsterType != 1) {
                            this.attackDone = true;
                            this.recalculatePath();
                        }
                    }
                    else if (this.monsterType != 2 && this.monsterType != 11) {
                        if (this.attackMode == 1) {
                            if (this.monsterType != 1 && this.monsterType != 20 && this.attackCounter >= this.attackInterval - (this.attackInterval >> 2)) {
                                this.resetAttack();
                            }
                        }
                        else if (this.attackCounter >= this.attackThreshold + (this.attackThreshold >> 1)) {
                            this.resetAttack();
                            // After a strike, type 0 picks a fresh spot while other melee types
                            // return to path planning.
                            if (this.attackMode == 0) {
                                if (this.monsterType == 0) {
                                    try {
                                        this.findDestination();
                                    }
                                    catch (Exception ex) {
                                        System.out.println("findDestination Exception!!");
                                    }
                                }
                                else {
                                    this.recalculatePath();
                                }
                            }
                            else if (this.behaviorMode == 3) {
                                try {
                                    this.findDestination();
                                }
                                catch (Exception ex) {
                                    System.out.println("findDestination Exception!!");
                                }
                                this.teleportTimer = this.attackInterval - 1000;
                                this.hasTeleported = false;
                            }
                            else {
                                try {
                                    this.findDestination();
                                }
                                catch (Exception ex) {
                                    System.out.println("findDestination Exception!!");
                                }
                            }
                        }
                    }
                }
            }
            if (this.isMoving()) {
                try {
                    final int columns = FairyWorld.mapWidth;
                    final int rows = FairyWorld.mapHeight;
                    // Only AI-driven actors follow waypoints; passWaypoint returns the time
                    // overshot past the waypoint, which is replayed by the recursive update below.
                    if (this.kind == 1 || (FairyWorld.gameMode == 1 && this.kind == 0 && this.monsterType > 0)) {
                        leftoverTime = this.passWaypoint(velX, velY);
                        // Keeps the position inside the map in 16.16, and altitude at or above
                        // ground.
                        if (this.posY < 0) {
                            this.posY = 0;
                        }
                        else if (this.posX < 0) {
                            this.posX = 0;
                        }
                        else {
                            final int mapBottom = rows * (FairyWorld.tileSize << 16);
                            if (this.posY >= mapBottom) {
                                this.posY = mapBottom - 1;
                            }
                            else {
                                final int mapRight = columns * (FairyWorld.tileSize << 16);
                                if (this.posX >= mapRight) {
                                    this.posX = mapRight - 1;
                                }
                            }
                        }
                        if (this.altitude < 0) {
                            this.altitude = 0;
                        }
                    }
                    else if (FairyWorld.gameMode == 1 && !this.dirFlags[2]) {
                        final int mapBottom = rows * (FairyWorld.tileSize << 16);
                        if (this.posY >= mapBottom) {
                            this.posY = mapBottom - 1;
                        }
                    }
                    this.moveCounter += timeDelta;
                    // Sweeps from the previous position to the new one and resolves tile
                    // collisions; it may rewrite posX, posY and the path.
                    this.walkTo(collisionMap, columns, rows);
                    if (FairyWorld.gameMode == 1 && this.kind == 0 && this.monsterType > 0) {
                        // Kind-0 chasers in battle mode undo the whole step and stop once their
                        // middle comes within 30 pixels of the player.
                        final int middleY = this.posY - (this.frameHeight << 15) >> 16;
                        if (FairyWorld.distance(FairyWorld.player.pixelX - this.pixelX, FairyWorld.player.pixelY - middleY) < 30) {
                            this.posX = this.prevPosX;
                            this.posY = this.prevPosY;
                            this.altitude = this.prevAltitude;
                            this.resetMove();
                        }
                    }
                    // Pixel values are synced after walkTo, which may have moved the actor.
                    this.pixelX = this.posX >> 16;
                    this.pixelY = this.posY >> 16;
                    this.elevation = this.altitude >> 16;
                    // Removes the replayed time from moveCounter first, so the recursive step
                    // counts it only once there.
                    if (leftoverTime > 0) {
                        this.moveCounter -= leftoverTime;
                        this.update(leftoverTime, collisionMap);
                    }
                }
                catch (Exception ex) {
                    System.out.println("1==update==" + ex);
                }
            }
            else if ((this.kind == 1 && this.stunCounter <= 0) || (this.kind == 0 && this.monsterType > 0 && FairyWorld.gameMode == 1)) {
                try {
                    if (this.moveCounter > 0) {
                        this.moveCounter = 0;
                    }
                    this.moveCounter -= timeDelta;
                    if (this.moveCounter < -1000 && this.aiState != 3) {
                        this.moveCounter = 0;
                        this.recalculatePath();
                    }
                    this.moveAndCollide(this.posX, this.posY, this.altitude);
                }
                catch (Exception ex) {
                    System.out.println("2==update==" + ex);
                }
            }
        }
        catch (Exception ex) {
            System.out.println("==update==" + ex);
        }
    }
    
    /**
     * Ends an attack: back to roaming, speed restored, a fresh random interval, and weaponsUsed
     * reset to circlingShots so every plain shot is available again.
     */
    public final void resetAttack() {
        this.weaponsUsed = this.circlingShots;
        this.speed = this.baseSpeed;
        this.attackProgress = 0;
        this.aiState = 2;
        this.attackDone = false;
        this.attackCounter = 0;
        this.attackInterval = this.baseAttackInterval + (FairyWorld.random() & 0x7FF) - 1024;
        this.hasTarget = false;
        this.wasHit = false;
    }
    
    /**
     * Per-type work after update for living enemies: parking type 7's weapon, flying jumpers along
     * their arc, lifting type 0, timing teleports, bringing type 11 back, and hovering for types
     * 12, 19 and 11.
     */
    private void updateAction(final int timeDelta) {
        if (this.monsterType == 7) {
            // Type 7's only weapon rests at the centre point while its slot state is 0; if that
            // happens after the wind-up, the attack is over and the enemy replans.
            final int slot = this.weaponIds[0];
            if (BulletPool.state[slot] == 0) {
                BulletPool.setOrigin(this.centerX(), this.centerY(), slot);
                if (this.attackCounter >= this.attackThreshold) {
                    this.resetAttack();
                    this.recalculatePath();
                }
            }
        }
        else if (this.monsterType == 2 || this.monsterType == 20) {
            // The shockwave timer falls five times faster than time, so 1200 lasts 240 units.
            this.spotTimer -= timeDelta * 5;
            if (this.aiState == 3) {
                int x = this.startX;
                int y = this.startY;
                // Nothing moves during the wind-up; afterwards the position is interpolated
                // linearly over the remaining flight time.
                final int flown = this.travelProgress - this.attackThreshold;
                if (flown > 0) {
                    final int flight = this.travelLength - this.attackThreshold;
                    x += this.stepX * flown / flight;
                    y += this.stepY * flown / flight;
                    // Type 20 bounces: each hop covers frameHeight * 50 units of flight, so height
                    // 40 and flight 5000 give 5000 / 2000 + 1 = 3 hops, and a shockwave starts
                    // each time hops * flown / flight passes hitCount.
                    int hops = 1;
                    if (this.monsterType == 20) {
                        hops = flight / (this.frameHeight * 50) + 1;
                        if (hops * flown / flight > this.hitCount) {
                            ++this.hitCount;
                            this.startShockwave();
                        }
                    }
                    // Jump arc height follows a sine curve over the travel.
                    this.altitude = Math.abs(FairyWorld.sin((hops * flown << 8) / flight) * (this.frameHeight << 2));
                    this.elevation = this.altitude >> 16;
                }
                this.pixelX = x;
                this.pixelY = y;
                this.posX = x << 16;
                this.posY = y << 16;
                this.travelProgress += timeDelta;
                // On landing it snaps to the target, ends the attack, returns to the ground and
                // starts a shockwave at the landing point.
                if (this.travelProgress >= this.travelLength) {
                    this.pixelX = this.targetX;
                    this.pixelY = this.targetY;
                    this.posX = this.targetX << 16;
                    this.posY = this.targetY << 16;
                    this.clearDirections();
                    this.resetAttack();
                    this.altitude = 0;
                    this.elevation = 0;
                    this.hitCount = 0;
                    this.startShockwave();
                }
                final Monster player = FairyWorld.player;
                // Stuns the player for 2080 units when within 31 pixels of a live shockwave on
                // both axes; checked only during the attack, including its landing step.
                if (this.spotTimer > 0 && player.isAlive() && Math.abs(this.spotX - player.pixelX) < 31 && Math.abs(this.spotY - player.pixelY) < 31) {
                    player.stunCounter = 2080;
                    player.clearDirections();
                }
            }
        }
        else if (this.monsterType == 0) {
            // Type 0 is lifted by an eighth of its height on frames 2 and 3 (either facing) and in
            // the second half of the wind-up, otherwise kept on the ground.
            final int animKey = this.animKey;
            this.elevation = 0;
            this.altitude = 0;
            if (animKey == 2 || animKey == 3 || animKey == 258 || animKey == 259 || this.attackCounter > this.attackThreshold >> 1) {
                this.elevation = this.frameHeight >> 3;
                this.altitude = this.elevation << 16;
            }
        }
        else if (this.behaviorMode == 3 && this.aiState != 3 && this.teleportTimer > 0) {
            if (this.teleportTimer <= 1000) {
                this.clearDirections();
            }
            if (this.canTeleport()) {
                try {
                    this.findDestination();
                }
                catch (Exception ex) {
                    System.out.println("findDestination Exception!!");
                }
            }
            this.teleportTimer -= timeDelta;
        }
        else if (this.monsterType == 11) {
            final int slot = this.weaponIds[0];
            final byte slotState = BulletPool.state[slot];
            if (this.attackCounter > this.attackThreshold && this.attackCounter < 100000 && slotState == 0) {
                this.setPixelPosition(BulletPool.posXHigh[slot], BulletPool.posYHigh[slot] + (this.frameHeight >> 1));
                this.isVisible = true;
                this.attackCounter = 100000;
            }
            else if (this.attackCounter > 100000 + (this.attackThreshold >> 1)) {
                this.resetAttack();
                this.recalculatePath();
            }
        }
        // Runs after the branches above, so for these types the hover height replaces any altitude
        // they set.
        if (this.monsterType == 12 || this.monsterType == 19 || this.monsterType == 11) {
            this.hover(1);
        }
    }
    
    /**
     * Lasts 240 time units, since updateAction drains spotTimer five per unit.
     */
    private void startShockwave() {
        this.spotTimer = 1200;
        this.spotX = this.pixelX;
        this.spotY = this.pixelY;
    }
    
    /**
     * Items have 6 bytes: column, row and kind at offsets 0 to 2, and the minimum storyProgress at
     * offset 5; itemFlags holds 8 entries per level. The pickup box is 22 by 22 pixels centred in
     * the tile (1441792 is 22 << 16), or 14 by 18 for kinds 5 and above. Kind 2 is ignored once
     * upgrades[6] reaches 5, and only the first new item found is recorded.
     */
    private void checkItems() {
        if (this.boatState == 0) {
            for (int i = 0; i < FairyWorld.itemCount; ++i) {
                if (FairyWorld.itemFlags[FairyWorld.currentLevel * 8 + i] == 1 && FairyWorld.items[i * 6 + 5] <= FairyWorld.storyProgress) {
                    final byte itemKind = FairyWorld.items[i * 6 + 2];
                    int width = 1441792;
                    int height = 1441792;
                    if (itemKind >= 5) {
                        width = 917504;
                        height = 1179648;
                    }
                    final int left = FairyWorld.items[i * 6 + 0] * (FairyWorld.tileSize << 16) + ((FairyWorld.tileSize << 16) - width >> 1);
                    final int top = FairyWorld.items[i * 6 + 1] * (FairyWorld.tileSize << 16) + ((FairyWorld.tileSize << 16) - height >> 1);
                    if (this.posX < left + width && this.posX > left && this.posY < top + height && this.posY > top && this.pickupIndex != i && (FairyWorld.items[i * 6 + 2] != 2 || FairyWorld.upgrades[6] < 5)) {
                        this.pickupIndex = i;
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Triggers have 10 bytes: armed flag, left, top, width, height in tiles, event id, lowest and
     * highest progress, a fire flag, and a flag that switches from storyProgress to the current
     * level's progress. The first armed trigger whose range and area contain the player's tile is
     * disarmed by writing -1 into the shared table, so it fires once; the fire flag also calls
     * FairyWorld.fireTrigger.
     */
    private void checkTriggers() {
        if (this.boatState != 1) {
            int offset = 0;
            final int column = this.pixelX / FairyWorld.tileSize;
            final int row = this.pixelY / FairyWorld.tileSize;
            final byte[] triggers = FairyWorld.eventTriggers;
            for (int length = triggers.length / 10, i = 0; i < length; ++i, offset += 10) {
                boolean story = true;
                int progress = FairyWorld.storyProgress;
                final byte from = triggers[offset + 6];
                final byte to = triggers[offset + 7];
                if (triggers[offset + 9] == 1) {
                    story = false;
                    progress = FairyWorld.levelProgress[FairyWorld.currentLevel];
                }
                if (triggers[offset] == 1 && progress >= from && progress <= to) {
                    final byte left = triggers[offset + 1];
                    final byte top = triggers[offset + 2];
                    final byte width = triggers[offset + 3];
                    final byte height = triggers[offset + 4];
                    if (column >= left && column < left + width && row >= top && row < top + height) {
                        this.triggeredEvent = (triggers[offset + 5] & 0xFF);
                        triggers[offset] = -1;
                        if (triggers[offset + 8] == 1) {
                            FairyWorld.fireTrigger(story);
                        }
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Open only once per attack cycle and only while the timer is between 1 and 499.
     */
    public final boolean canTeleport() {
        return !this.hasTeleported && this.teleportTimer < 500 && this.teleportTimer > 0;
    }
    
    /**
     * Checks whether this step crossed the waypoint on x, or else on y, clamps to it, and then
     * pauses or picks the next waypoint. The return value is the overshoot turned into time: 8192
     * units past at velocity 816 (speed 3) gives 10. Kind-1 type 0 never snaps while animKey is 0,
     * 1, 258 or 259 and returns 0.
     */
    final int passWaypoint(final int velX, final int velY) {
        int leftover = 0;
        if (this.kind == 1 && this.monsterType == 0 && (this.animKey == 0 || this.animKey == 1 || this.animKey == 258 || this.animKey == 259)) {
            return 0;
        }
        if ((this.prevPosX < this.nextX && this.posX >= this.nextX) || (this.prevPosX > this.nextX && this.posX <= this.nextX)) {
            if (velX != 0) {
                leftover = Math.abs((this.posX - this.nextX) / velX);
            }
            this.posX = this.nextX;
            if (!this.pauseAtRandom()) {
                this.chooseDirection();
            }
        }
        else if ((this.prevPosY > this.nextY && this.posY <= this.nextY) || (this.prevPosY < this.nextY && this.posY >= this.nextY)) {
            if (velY != 0) {
                leftover = Math.abs((this.posY - this.nextY) / velY);
            }
            this.posY = this.nextY;
            if (!this.pauseAtRandom()) {
                this.chooseDirection();
            }
        }
        return leftover;
    }
    
    /**
     * Outside battle mode a reached waypoint has an even chance of a pause; act replans when
     * wanderTimer runs out.
     */
    private boolean pauseAtRandom() {
        if (FairyWorld.gameMode == 0 && (FairyWorld.random() & 0x1) == 0x0) {
            this.wanderTimer = 1000 + FairyWorld.random() % 1000;
            this.clearDirections();
            return true;
        }
        return false;
    }
    
    /**
     * Replans when an actor of another group is within 278528 units (4.25 pixels) on both axes;
     * destFound limits this to once per act, and the actor itself is skipped because it shares its
     * own groupId.
     */
    private boolean checkCollision() {
        if (!this.destFound) {
            for (int count = FairyWorld.monsterCount, i = 0; i < count; ++i) {
                final Monster monster = FairyWorld.monsters[i];
                if (this.groupId != monster.groupId && Math.abs(this.posX - monster.posX) < 278528 && Math.abs(this.posY - monster.posY) < 278528) {
                    try {
                        this.findDestination();
                    }
                    catch (Exception ex) {
                        System.out.println("findDestination Exception!!");
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Only enemies react to crowding.
     */
    private boolean checkCollisionWrap() {
        boolean collision = false;
        if (this.kind == 1) {
            collision = this.checkCollision();
        }
        return collision;
    }
    
    /**
     * Picks the next waypoint one tile step toward the destination along the longer axis and
     * presses that direction; equal distances go along y. At the destination it replans, and a
     * step past the roaming rectangle calls findDestination instead. After a detour it heads for
     * the destination on the other axis: horizontally after facing 1 or 2, vertically otherwise.
     */
    private void chooseDirection() {
        if (this.checkCollisionWrap()) {
            return;
        }
        if (this.posX == this.destX && this.posY == this.destY) {
            this.recalculatePath();
            return;
        }
        this.clearDirections();
        if (!this.pathBlocked) {
            final int dx = this.destX - this.posX;
            final int dy = this.destY - this.posY;
            if (Math.abs(dx) > Math.abs(dy)) {
                // The waypoint becomes the centre of the next tile, clamped to destX: column 4
                // with 16-pixel tiles gives 4 * 16 + 16 + 8 = 88, the middle of column 5.
                this.nextX = tileOf(this.posX);
                final int column = this.nextX;
                if (dx > 0) {
                    if (column + 1 > this.maxTileX) {
                        try {
                            this.findDestination();
                            return;
                        }
                        catch (Exception ex) {
                            System.out.println("chooseDirection: findDestination Exception!!");
                            return;
                        }
                    }
                    this.pressDirection(1);
                    this.nextX *= FairyWorld.tileSize << 16;
                    this.nextX += (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15);
                    if (this.nextX > this.destX) {
                        this.nextX = this.destX;
                    }
                }
                else {
                    if (column - 1 < this.minTileX) {
                        try {
                            this.findDestination();
                            return;
                        }
                        catch (Exception ex) {
                            System.out.println("chooseDirection: findDestination Exception!!");
                            return;
                        }
                    }
                    this.pressDirection(3);
                    // Going left the waypoint is the centre of the previous column.
                    this.nextX *= FairyWorld.tileSize << 16;
                    this.nextX -= FairyWorld.tileSize << 15;
                    if (this.nextX < this.destX) {
                        this.nextX = this.destX;
                    }
                }
            }
            else if (dy != 0) {
                this.nextY = tileOfY(this.posY);
                final int row = this.nextY;
                if (dy > 0) {
                    if (row + 1 > this.maxTileY) {
                        try {
                            this.findDestination();
                            return;
                        }
                        catch (Exception ex) {
                            System.out.println("findDestination Exception!!");
                            return;
                        }
                    }
                    this.pressDirection(2);
                    // Vertical steps also aim at the centre of the next or previous row.
                    this.nextY *= FairyWorld.tileSize << 16;
                    this.nextY += (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15);
                }
                else {
                    if (row - 1 < this.minTileY) {
                        try {
                            this.findDestination();
                            return;
                        }
                        catch (Exception ex) {
                            System.out.println("findDestination Exception!!");
                            return;
                        }
                    }
                    this.pressDirection(0);
                    this.nextY *= FairyWorld.tileSize << 16;
                    this.nextY -= FairyWorld.tileSize << 15;
                }
            }
        }
        else if (this.facing == 2 || this.facing == 1) {
            // After a vertical detour, x aims at the destination column offset by radiusX, clamped
            // so it does not pass destX.
            this.nextX = tileOf(this.destX) * (FairyWorld.tileSize << 16);
            if (this.destX < this.posX) {
                this.pressDirection(3);
                this.nextX -= (FairyWorld.tileSize << 16) - this.radiusX;
                if (this.nextX < this.destX) {
                    this.nextX = this.destX;
                }
            }
            else {
                this.pressDirection(1);
                this.nextX += this.radiusX << 1;
                if (this.nextX > this.destX) {
                    this.nextX = this.destX;
                }
            }
        }
        else {
            // After a horizontal detour, y aims at the centre of the destination row.
            this.nextY = tileOfY(this.destY) * (FairyWorld.tileSize << 16);
            this.nextY += FairyWorld.tileSize << 15;
            if (this.nextY < this.posY) {
                this.pressDirection(0);
            }
            else {
                this.pressDirection(2);
            }
        }
    }
    
    /**
     * Starts a detour to (x, y) and presses one direction: horizontal if x differs from posX, else
     * vertical. A target beyond the roaming rectangle is pulled to the centre of its edge tile.
     */
    private void setTarget(final int x, final int y) {
        this.clearDirections();
        this.nextX = x;
        this.nextY = y;
        this.pathBlocked = true;
        if (x != this.posX) {
            if (x < this.posX) {
                if (this.nextX < this.minTileX * (FairyWorld.tileSize << 16)) {
                    this.nextX = this.minTileX * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15);
                }
                this.pressDirection(3);
            }
            else {
                if (this.nextX > (this.maxTileX + 1) * (FairyWorld.tileSize << 16)) {
                    this.nextX = this.maxTileX * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15);
                }
                this.pressDirection(1);
            }
            return;
        }
        if (y < this.posY) {
            if (this.nextY < this.minTileY * (FairyWorld.tileSize << 16)) {
                this.nextY = this.minTileY * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15);
            }
            this.pressDirection(0);
        }
        else {
            if (this.nextY > (this.maxTileY + 1) * (FairyWorld.tileSize << 16)) {
                this.nextY = this.maxTileY * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15);
            }
            this.pressDirection(2);
        }
    }
    
    /**
     * Clears any detour, stores the goal and immediately picks the first waypoint.
     */
    private void setDestination(final int destX, final int destY) {
        this.pathBlocked = false;
        this.destX = destX;
        this.destY = destY;
        this.chooseDirection();
    }
    
    /**
     * Battle mode only: sets the centre of the player's tile as the goal unless already standing
     * on it; returns whether a chase started.
     */
    private boolean followPlayer() {
        final Monster player = FairyWorld.player;
        if (FairyWorld.gameMode == 1) {
            final int playerColumn = tileOf(player.posX);
            final int playerRow = tileOfY(player.posY);
            if (tileOf(this.posX) != playerColumn || tileOfY(this.posY) != playerRow) {
                this.setDestination(playerColumn * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15), playerRow * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15));
                return true;
            }
        }
        return false;
    }
    
    /**
     * Mode 0 chases the player in battle mode and otherwise picks a new spot only once the
     * destination is reached; any other mode always picks a new spot.
     */
    public final void recalculatePath() {
        this.pathBlocked = false;
        if (this.behaviorMode != 0) {
            try {
                this.findDestination();
            }
            catch (Exception ex) {
                System.out.println("recalculatePath(): findDestination Exception!!" + ex);
            }
        }
        else if (!this.followPlayer() && this.posX == this.destX && this.posY == this.destY) {
            try {
                this.findDestination();
            }
            catch (Exception ex) {
                System.out.println("recalculatePath(): findDestination Exception!!");
            }
        }
    }
    
    /**
     * Per-frame entry point. The player on foot counts down stun, moves its weapons, runs update,
     * then looks for items and triggers; in a boat it runs move instead. Living enemies count down
     * stun and wander timers, move their circling shots, run update and updateAction; dead ones
     * run updateDeath.
     */
    public final void act(final int timeDelta, final byte[] collisionMap) {
        if (this.kind == 0) {
            if (this.boatState == 0) {
                if (this.monsterType == 0) {
                    this.stunCounter -= timeDelta;
                    if (!this.isAlive()) {
                        this.stunTime = 0;
                    }
                    this.isWalking = false;
                    if (FairyWorld.gameMode == 1) {
                        // The player's bullets follow its middle point in battle mode.
                        for (int i = 0; i < FairyWorld.playerWeaponCount; ++i) {
                            BulletPool.setOrigin(this.posX, this.posY - (this.frameHeight << 15), this.weaponIds[i]);
                        }
                    }
                    this.update(timeDelta, collisionMap);
                    this.checkItems();
                    if (FairyWorld.eventTriggers != null) {
                        this.checkTriggers();
                    }
                }
            }
            else if (this.boatState == 1 && this.monsterType == 0) {
                this.stunCounter -= timeDelta;
                if (!this.isAlive()) {
                    this.stunTime = 0;
                }
                this.isWalking = false;
                this.move(timeDelta, collisionMap);
                if (FairyWorld.eventTriggers != null) {
                    this.checkTriggers();
                }
            }
        }
        else if (this.kind == 1) {
            // Retired enemies and a halted world skip everything.
            if (this.aiState == 4 || FairyWorld.haltTimer > 0) {
                return;
            }
            if (this.isAlive()) {
                if (this.stunCounter > 0) {
                    this.stunCounter -= timeDelta;
                    if (this.stunCounter <= 0) {
                        this.recalculatePath();
                    }
                }
                // When the wander timer runs out, battle enemies replan (except a jumper in
                // mid-attack) and others pick a new spot.
                if (this.wanderTimer > 0) {
                    this.wanderTimer -= timeDelta;
                    if (this.wanderTimer <= 0) {
                        if (FairyWorld.gameMode == 1) {
                            if (this.monsterType != 2 || this.aiState != 3) {
                                this.recalculatePath();
                            }
                        }
                        else {
                            try {
                                this.findDestination();
                            }
                            catch (Exception ex) {
                                System.out.println("act(): findDestination Exception!!");
                            }
                        }
                    }
                }
                // Circling bullets follow the enemy's middle point.
                if (FairyWorld.gameMode == 1) {
                    for (int j = 0; j < this.circlingShots; ++j) {
                        BulletPool.setOrigin(this.posX, this.posY - (this.frameHeight << 15), this.weaponIds[j]);
                    }
                }
                this.actionTimer -= timeDelta;
                this.attackProgress += timeDelta;
                // Allows checkCollision one replanning during this act.
                this.destFound = false;
                this.update(timeDelta, collisionMap);
                // update already returned early while frozen; per-type actions are skipped too.
                if (FairyWorld.freezeTimer > 0) {
                    return;
                }
                this.updateAction(timeDelta);
                // On peaceful levels outside battle, enemies always face +y.
                if (FairyWorld.gameMode == 0 && FairyWorld.isPeaceful(FairyWorld.currentLevel)) {
                    this.facing = 2;
                }
            }
            else {
                this.updateDeath(timeDelta);
            }
        }
    }
    
    /**
     * Bobs the actor around a height of half of a quarter frame height (height << 15 is height / 2
     * in 16.16), adding a sine term. Larger shift slows the phase, and groupId << 7 offsets it so
     * actors of different groups are at different points of the cycle.
     */
    final void hover(final int shift) {
        final int phase = FairyWorld.tick >> shift;
        final int height = this.frameHeight >> 2;
        this.altitude = (FairyWorld.sin(phase + (this.groupId << 7)) * height >> 1) + (height << 15);
        this.elevation = this.altitude >> 16;
    }
    
    /**
     * Melee strike: turns toward the target, and if it is in reach with a clear line, pushes both
     * apart and deals damage. A miss after a hit taken while charging restarts the attack instead
     * of ending it.
     */
    private void attackTarget(final Monster monster) {
        this.actionTimer = 200;
        this.facingRight = true;
        if (monster.posX < this.posX) {
            this.facingRight = false;
        }
        final int middleY = this.posY - (this.frameHeight << 15);
        if (this.canReach(monster, this.posX, middleY) && this.hasClearLine(monster, this.posX, middleY)) {
            this.pushApart(monster);
            monster.takeDamage(this.damage);
        }
        else if (this.isCharging) {
            this.isCharging = false;
            this.attackDone = false;
            this.attackCounter = 0;
        }
    }
    
    /**
     * After 500 units the enemy is retired and the alive count drops; act returns early for
     * aiState 4, so this runs the decrement once.
     */
    private void updateDeath(final int timeDelta) {
        this.deathCounter += timeDelta;
        if (this.deathCounter >= 500) {
            this.aiState = 4;
            --FairyWorld.aliveMonsterCount;
        }
    }
    
    /**
     * The byte is read as unsigned, 0 to 255, to index FairyWorld.tileTypes; type 0 is treated as
     * free throughout.
     */
    public static final int tileType(final byte tile) {
        return FairyWorld.tileTypes[tile & 0xFF];
    }
    
    /**
     * Checks townspeople the player walks into: skips marked ones and types 13 and 14, uses the
     * entry of each schedule chosen by its first byte to get a storyProgress window, and pushes
     * the player beside any person it overlaps, marking that person.
     */
    private void meetPeople(final int x, final int y) {
        int i = 0;
        for (int count = FairyWorld.npcCount, radiusX = this.radiusX; i < count; ++i) {
            final Monster monster = FairyWorld.npcs[i];
            if (!monster.isMarked && monster.monsterType != 13 && monster.monsterType != 14) {
                final byte[] schedule = FairyWorld.npcSchedules[i];
                final byte from = schedule[schedule[0] * 3 + 1];
                final byte until = schedule[schedule[0] * 3 + 1 + 1];
                if (FairyWorld.storyProgress >= from && FairyWorld.storyProgress < until && x - radiusX < monster.posX + monster.radiusX && x + radiusX > monster.posX - monster.radiusX && y > monster.posY - (monster.radiusY << 1) && y < monster.posY + 371370) {
                    this.moveBeside(monster);
                    monster.isMarked = true;
                }
            }
        }
    }
    
    /**
     * Contact test at one point of a sweep. The player on foot meets or fights overlapping live
     * enemies and then townspeople; kind-0 attackers start ranged attacks. Enemies outside battle
     * mode start a meeting on touching the player; in battle mode, once attackProgress reaches
     * attackInterval, they start melee, charge or ranged attacks by attackMode.
     */
    private void moveAndCollide(final int x, final int y, final int alt) {
        final int middleY = y - (this.frameHeight << 15);
        final int left = x - this.radiusX;
        final int top = middleY - this.radiusY;
        final int width = this.radiusX << 1;
        final int height = this.radiusY << 1;
        final int pixelAltitude = alt >> 16;
        if (this.kind == 0) {
            if (this.monsterType > 0) {
                // Kind-0 attackers start only ranged attacks, only when ready and not already
                // attacking.
                if (this.attackProgress < this.attackInterval || this.attackMode != 2 || this.aiState == 3) {
                    return;
                }
                this.startAttack();
                this.reloadCounter = 0;
            }
            else if (this.isWalking) {
                for (int i = 0, count = FairyWorld.monsterCount; i < count; ++i) {
                    final Monster monster = FairyWorld.monsters[i];
                    // Enemies in the middle of a teleport (timer 1 to 1000) cannot be touched.
                    if (monster.aiState != 4 && overlaps(left, top, width, height, monster) && monster.isAlive() && !monster.isMarked && (monster.teleportTimer <= 0 || monster.teleportTimer > 1000)) {
                        this.interact(monster);
                        monster.isMarked = true;
                    }
                }
                this.meetPeople(left + this.radiusX, top + (this.radiusY + (this.frameHeight << 15)));
            }
        }
        else if (this.kind == 1) {
            final Monster player = FairyWorld.player;
            if (FairyWorld.gameMode != 1) {
                if (overlaps(left, top, width, height, player) && !player.isInvulnerable()) {
                    player.teamId = this.teamId;
                    player.metGroupId = this.groupId;
                }
                return;
            }
            if (this.attackProgress >= this.attackInterval) {
                if (this.attackMode == 0) {
                    if (this.aiState != 3 && this.canReach(FairyWorld.player, x, middleY) && this.hasClearLine(player, x, middleY)) {
                        this.startAttack();
                    }
                }
                else if (this.attackMode == 1) {
                    // A charge raises speed by 23/10 (3 becomes 6) and switches to chasing, while
                    // jumpers choose a landing spot instead.
                    if (this.aiState != 3) {
                        if (this.canReach(FairyWorld.player, x, middleY)) {
                            this.aiState = 3;
                            if (this.monsterType != 2 && this.monsterType != 20) {
                                this.speed = this.speed * 23 / 10;
                                this.behaviorMode = 0;
                            }
                            else {
                                this.findLanding();
                            }
                            this.startAttack();
                        }
                    }
                    else if (!this.isMarked && overlaps(left, top, width, height, player) && (this.monsterType != 1 || pixelAltitude < this.frameHeight)) {
                        player.takeDamage(this.damage);
                        this.pushApart(player);
                        this.isMarked = true;
                    }
                }
                else if (this.attackMode == 2 && this.aiState != 3 && (this.teleportTimer <= 0 || this.teleportTimer > 1000) && this.canReach(FairyWorld.player, x, middleY) && this.findWeapon() != -1) {
                    this.startAttack();
                    this.reloadCounter = 0;
                }
            }
        }
    }
    
    /**
     * Tries random tiles in columns 1 to mapWidth - 2 and rows 2 to mapHeight - 2 until tileSpan
     * free tiles lie side by side from the pick, then sets the target in pixels: the middle of the
     * run and 8 pixels into the row.
     */
    private void findFreeLanding() {
        int free = 0;
        final int columns = FairyWorld.mapWidth;
        final byte[] map = FairyWorld.tileMap;
        int column = FairyWorld.random() % (columns - 2);
        int row = FairyWorld.random() % (FairyWorld.mapHeight - 2 - 1);
        ++column;
        row += 2;
        final int rowStart = row * columns;
        for (int i = column; i < column + this.tileSpan; ++i) {
            if (tileType(map[i + rowStart]) == 0) {
                ++free;
            }
        }
        if (free < this.tileSpan) {
            this.findFreeLanding();
            return;
        }
        this.targetX = column * FairyWorld.tileSize + (this.tileSpan * FairyWorld.tileSize >> 1);
        this.targetY = rowStart / columns * FairyWorld.tileSize + 8;
    }
    
    // Picks a landing spot next to the player, avoiding spots already claimed by other jumping monsters.
    private void findLanding() {
        // The jump starts from the current pixel position.
        this.travelProgress = 0;
        this.startX = this.pixelX;
        this.startY = this.pixelY;
        final Monster player = FairyWorld.player;
        final int columns = FairyWorld.mapWidth;
        final int playerColumn = tileOf(player.posX);
        int playerRow = tileOfY(player.posY);
        final byte[] map = FairyWorld.tileMap;
        final int lastRow = FairyWorld.mapHeight - 1;
        // The player's row is kept off the last map row so the row below can be checked.
        if (playerRow >= lastRow) {
            playerRow = lastRow - 1;
        }
        final int rowStart = playerRow * columns;
        final int previousX = this.targetX;
        final int previousY = this.targetY;
        int rowOffset = 0;
        int from = 0;
        int to = 0;
        // Pass 0 tries the player's own column; pass 1 tries one column left and right as well;
        // passes 2 and 3 repeat that on the rows above and below. The first spot with tileSpan
        // free tiles ends all passes.
        for (int k = 0; k < 4; ++k) {
            if (k == 1) {
                from = -1;
                to = 1;
            }
            else if (k == 2) {
                rowOffset = -columns;
            }
            else if (k == 3) {
                rowOffset = columns;
            }
            for (int l = from; l <= to; ++l) {
                int free = 0;
                int available = 1;
                // A spot is skipped when another living type-2 enemy of a different group already
                // aims at it.
                if (FairyWorld.aliveMonsterCount > 1) {
                    for (int count = FairyWorld.monsterCount, m = 0; m < count; ++m) {
                        final Monster monster = FairyWorld.monsters[m];
                        if (monster.groupId != this.groupId && monster.monsterType == 2 && monster.isAlive() && monster.targetX / FairyWorld.tileSize == playerColumn + l + (this.tileSpan >> 1) && monster.targetY / FairyWorld.tileSize * columns == rowOffset + rowStart) {
                            available = 0;
                        }
                    }
                }
                if (available != 0) {
                    for (int c = playerColumn; c < playerColumn + this.tileSpan; ++c) {
                        if (tileType(map[c + rowStart + rowOffset + l]) == 0) {
                            ++free;
                        }
                    }
                }
                if (free >= this.tileSpan) {
                    this.targetX = (playerColumn + l) * FairyWorld.tileSize + this.tileSpan * 8;
                    this.targetY = (rowStart + rowOffset) / columns * FairyWorld.tileSize + 8;
                    l = to + 1;
                    k = 4;
                }
            }
        }
        // If the search left the target unchanged, a random free spot is used instead.
        if (previousX == this.targetX && previousY == this.targetY) {
            this.findFreeLanding();
        }
        final int dx = this.targetX - this.pixelX;
        final int dy = this.targetY - this.pixelY;
        this.stepX = dx;
        this.stepY = dy;
        // Flight time is the pixel distance times 16 plus 1000, e.g. 50 pixels gives 1800;
        // updateAction subtracts attackThreshold from it as wind-up.
        this.travelLength = FairyWorld.distance(dx, dy) << 4;
        this.travelLength += 1000;
    }
    
    /**
     * Tests an axis-aligned box against the monster's box centred half a frame height above its
     * feet; the far edges are inclusive and the near ones strict. Anyone in a boat never overlaps.
     */
    public static final boolean overlaps(final int left, final int top, final int width, final int height, final Monster monster) {
        if (monster.boatState == 1) {
            return false;
        }
        final int radiusX = monster.radiusX;
        if (left < monster.posX + radiusX && left + width >= monster.posX - radiusX) {
            final int radiusY = monster.radiusY;
            final int middleY = monster.posY - (monster.frameHeight << 15);
            if (top < middleY + radiusY && top + height >= middleY - radiusY) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Example with rangeLimit of two tiles: the horizontal gap must be under two tiles, and the
     * target's middle may be up to two tiles below y, or up to two tiles plus a quarter frame
     * height above it (frameHeight << 14).
     */
    private boolean canReach(final Monster monster, final int x, final int y) {
        return Math.abs(monster.posX - x) < this.rangeLimit && bottomY(monster) - y < this.rangeLimit && bottomY(monster) - y > -this.rangeLimit - (this.frameHeight << 14);
    }
    
    /**
     * Samples the straight line from (x, y) to the target's feet in 1 << shift equal steps and
     * fails on the first non-free tile.
     */
    private boolean hasClearLine(final Monster monster, final int x, final int y) {
        final int dx = monster.posX - x;
        final int dy = monster.posY - y;
        final int shift = FairyWorld.stepShift(dx, dy);
        final int stepX = dx >> shift;
        final int stepY = dy >> shift;
        int atX = x + stepX;
        int atY = y + stepY;
        final int columns = FairyWorld.mapWidth;
        final byte[] map = FairyWorld.tileMap;
        for (int step = 1 << shift; step >= 1; --step, atX += stepX, atY += stepY) {
            if (tileType(map[tileOf(atX) + tileOfY(atY) * columns]) != 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Despite its use as a lower point, this is the body middle: posY minus half the frame height.
     */
    public static final int bottomY(final Monster monster) {
        return monster.posY - (monster.frameHeight << 15);
    }
    
    /**
     * Fires one volley. While launching circling bullets it sends one per call and ends the attack
     * after the last circling slot; otherwise it places the shot at a per-type origin and fires it
     * at the player, or for type 4 four shots around itself.
     */
    private void attack() {
        final int weaponID = this.findWeapon();
        if (weaponID == -1) {
            return;
        }
        final Monster player = FairyWorld.player;
        this.facingRight = true;
        if (player.posX < this.posX) {
            this.facingRight = false;
        }
        if (BulletPool.kind[weaponID] == 10 && this.hasSpecialWeapon) {
            BulletPool.launch(weaponID);
            if (weaponID == this.weaponIds[this.circlingShots - 1]) {
                this.attackDone = true;
                this.hasSpecialWeapon = false;
            }
            return;
        }
        // Per-type origins: type 11 from its raised body, type 1 a quarter frame up, type 22 from
        // its front, and the others from the middle.
        if (this.monsterType == 11) {
            BulletPool.windStrength = 2;
            BulletPool.timeShift = 1;
            BulletPool.setOrigin(this.posX, this.posY - (this.frameHeight << 15) - this.altitude, weaponID);
        }
        else if (this.monsterType == 1) {
            BulletPool.setOrigin(this.posX, this.posY - (this.frameHeight << 14), weaponID);
        }
        else if (this.monsterType == 22) {
            BulletPool.setOrigin(this.frontX(), this.posY, weaponID);
        }
        else if (this.monsterType == 8) {
            BulletPool.setOrigin(this.posX, this.posY - (this.frameHeight << 15), weaponID);
        }
        else if (this.monsterType == 9 || this.monsterType == 12 || this.monsterType == 19 || this.monsterType == 10 || this.monsterType == 23) {
            BulletPool.setOrigin(this.posX, this.posY - (this.frameHeight << 15), weaponID);
        }
        // Type 4 uses its first four slots at once: randomly either one tile left, right, above
        // and below, or two points one tile left and two points 34 pixels further right, each one
        // tile above and below.
        if (this.monsterType == 4) {
            final int middleY = this.posY - (this.frameHeight << 15);
            for (int i = 0; i < 4; ++i) {
                BulletPool.setOrigin(this.posX, middleY, this.weaponIds[i]);
            }
            final int row = middleY >> 16;
            if ((FairyWorld.random() & 0x1) == 0x0) {
                BulletPool.fire(this.pixelX - FairyWorld.tileSize, row, this.shotSpeed, this.weaponIds[0]);
                BulletPool.fire(this.pixelX + FairyWorld.tileSize, row, this.shotSpeed, this.weaponIds[1]);
                BulletPool.fire(this.pixelX, row - FairyWorld.tileSize, this.shotSpeed, this.weaponIds[2]);
                BulletPool.fire(this.pixelX, row + FairyWorld.tileSize, this.shotSpeed, this.weaponIds[3]);
            }
            else {
                int x = this.pixelX - FairyWorld.tileSize;
                BulletPool.fire(x, row + FairyWorld.tileSize, this.shotSpeed, this.weaponIds[0]);
                BulletPool.fire(x, row - FairyWorld.tileSize, this.shotSpeed, this.weaponIds[1]);
                x += 34;
                BulletPool.fire(x, row - FairyWorld.tileSize, this.shotSpeed, this.weaponIds[2]);
                BulletPool.fire(x, row + FairyWorld.tileSize, this.shotSpeed, this.weaponIds[3]);
            }
            this.weaponsUsed += 4;
        }
        else {
            // Aims at the player's middle, in pixels.
            BulletPool.fire(player.pixelX, bottomY(FairyWorld.player) >> 16, this.shotSpeed, weaponID);
            ++this.weaponsUsed;
        }
        if (this.monsterType == 11) {
            this.isVisible = false;
        }
        // The attack is done once every plain shot has been fired.
        if (this.weaponsUsed == this.weaponSlots) {
            this.attackDone = true;
        }
    }
    
    /**
     * Returns the first inactive bullet in the circling slots while launching circling bullets,
     * else in the plain slots; -1 when all shots are used or none is free.
     */
    private int findWeapon() {
        try {
            if (this.weaponsUsed >= this.weaponSlots) {
                return -1;
            }
            int from = 0;
            int to = this.weaponSlots;
            if (this.hasSpecialWeapon) {
                to = this.circlingShots;
            }
            else {
                from = this.circlingShots;
            }
            for (int i = from; i < to; ++i) {
                final int slot = this.weaponIds[i];
                if (BulletPool.inactive[slot]) {
                    return slot;
                }
            }
            return -1;
        }
        catch (Exception ex) {
            System.out.println("findWeapon" + ex);
            return -1;
        }
    }
    
    /**
     * A ranged attacker with circling bullets switches to launching them when the last circling
     * bullet has no life left.
     */
    private void startAttack() {
        if (this.attackMode == 2 && this.circlingShots > 0) {
            final int slot = this.weaponIds[this.circlingShots - 1];
            if (BulletPool.life[slot] <= 0) {
                this.hasSpecialWeapon = true;
            }
        }
        this.aiState = 3;
        this.resetMove();
    }
    
    /**
     * Stops on the spot and zeroes attackCounter, so a new attack begins its wind-up from zero.
     */
    private void resetMove() {
        this.clearDirections();
        this.attackCounter = 0;
        this.destX = this.posX;
        this.destY = this.posY;
        this.nextX = this.posX;
        this.nextY = this.posY;
    }
    
    /**
     * Player touching an enemy. After endMeeting (metGroupId -1) a vulnerable player joins the
     * enemy's team and group. Otherwise, a charging enemy hits the player; else, if the enemy is
     * lower than the player's frame height, the player hits it with upgrades: base 5 with
     * upgrades[0] at 3 becomes 11, and upgrades[3] adds 10 more.
     */
    public final void interact(final Monster monster) {
        if (this.metGroupId == -1) {
            if (!this.isInvulnerable()) {
                this.teamId = monster.teamId;
                this.metGroupId = monster.groupId;
            }
        }
        else {
            if (monster.attackMode == 1 && (monster.aiState == 3 || (monster.monsterType == 11 && monster.stunCounter <= 0)) && (monster.monsterType != 1 || (monster.elevation < this.frameHeight && this.travelProgress > this.attackThreshold))) {
                this.takeDamage(monster.damage);
                // Called with the player itself, the second half overwrites the first: stunTime
                // ends at 200 and the knockback is the smaller push opposite its facing.
                this.pushApart(this);
                return;
            }
            if (monster.elevation < this.frameHeight) {
                this.pushApart(monster);
                int damage = this.damage;
                if (FairyWorld.upgrades[0] > 1) {
                    damage += FairyWorld.upgrades[0] * 2;
                }
                if (FairyWorld.upgrades[3] > 0) {
                    damage += 10;
                }
                monster.takeDamage(damage);
            }
        }
    }
    
    /**
     * Knocks both apart along this actor's facing: the other is pushed forward with 5984 for 200
     * units, this one back with 2720 for 300 units; the player as the other loses the stagger
     * flag.
     */
    private void pushApart(final Monster monster) {
        this.knockbackX = 0;
        this.knockbackY = 0;
        this.stunTime = 300;
        this.isStaggered = true;
        if (monster.kind == 0) {
            monster.isStaggered = false;
        }
        this.clearDirections();
        monster.knockbackX = 0;
        monster.knockbackY = 0;
        monster.stunTime = 200;
        monster.clearDirections();
        if (this.facing == 0) {
            monster.knockbackX = -5984;
            this.knockbackX = 2720;
        }
        else if (this.facing == 3) {
            monster.knockbackX = 5984;
            this.knockbackX = -2720;
        }
        else if (this.facing == 1) {
            monster.knockbackY = -5984;
            this.knockbackY = 2720;
        }
        else {
            monster.knockbackY = 5984;
            this.knockbackY = -2720;
        }
    }
    
    /**
     * Places this actor just outside the other's box on the side it came from, judged by facing.
     */
    private void moveBeside(final Monster monster) {
        if (this.facing == 0) {
            this.posX = monster.posX + monster.radiusX + this.radiusX;
        }
        else if (this.facing == 3) {
            this.posX = monster.posX - monster.radiusX - this.radiusX;
        }
        else if (this.facing == 1) {
            this.posY = monster.posY + 742740;
        }
        else {
            this.posY = monster.posY - (monster.radiusY << 1);
        }
    }
    
    /**
     * Pushes this actor for 200 units along the direction code (facing codes: 0 is -x, 3 is +x, 1
     * is -y, anything else +y).
     */
    public final void setKnockback(final int direction) {
        this.knockbackX = 0;
        this.knockbackY = 0;
        this.stunTime = 200;
        this.isStaggered = true;
        if (this.kind == 0) {
            this.isStaggered = false;
        }
        this.clearDirections();
        if (direction == 0) {
            this.knockbackX = -5440;
        }
        else if (direction == 3) {
            this.knockbackX = 5440;
        }
        else if (direction == 1) {
            this.knockbackY = -5440;
        }
        else {
            this.knockbackY = 5440;
        }
    }
    
    /**
     * Returns false without change when dead or invulnerable. Non-zero damage is scaled by a
     * random 75% to 99.6% and rounded: damage 10 with roll 0 gives 1920, remainder 128 rounds up
     * to 2048, so 8. The player halves it with upgrades[1] (7 → 4) and again under a shield, then
     * gets 1500 units of invulnerability; enemies take 10 more with upgrades[3], may be pushed
     * toward a quick counterattack, and get 750. The result is at least 1.
     */
    public final boolean takeDamage(int damage) {
        if (!this.isAlive() || this.isInvulnerable()) {
            return false;
        }
        if (damage != 0) {
            // Scale damage by a random 75%..100% factor and round to the nearest whole point.
            final int roll = FairyWorld.random() & 0x3F;
            int scaled = damage * (roll + 192);
            final int floor = scaled >> 8 << 8;
            if (scaled - floor >= 128) {
                scaled = floor + 256;
            }
            damage = scaled >> 8;
            if (this.kind == 0) {
                if (FairyWorld.upgrades[1] != 0) {
                    damage -= damage >> 1;
                }
                if (FairyWorld.shield > 0) {
                    damage >>= 1;
                    --FairyWorld.shieldHits;
                    if (FairyWorld.shieldHits == 0) {
                        FairyWorld.shield = 0;
                    }
                }
                this.invulnTimer = 1500;
            }
            else {
                if (FairyWorld.upgrades[3] != 0) {
                    damage += 10;
                }
                // Types 5 and 6 counter three times in four and become charging; other roaming
                // enemies counter six times in sixteen. attackProgress at 14/16 of the interval
                // puts the next attack close.
                if ((this.monsterType == 5 || this.monsterType == 6) && (FairyWorld.random() & 0x3) != 0x0) {
                    this.attackProgress = this.attackInterval * 14 >> 4;
                    this.isCharging = true;
                }
                else if (this.aiState != 3 && this.stunCounter <= 0 && (FairyWorld.random() & 0xF) < 6) {
                    this.attackProgress = this.attackInterval * 14 >> 4;
                }
                this.invulnTimer = 750;
            }
            if (damage == 0) {
                damage = 1;
            }
        }
        this.health -= damage;
        this.hitDelta = -damage;
        this.cooldown = 250;
        // On death the bullets go back to the pool and the player gets stunCounter 2000 for the
        // death frames.
        if (!this.isAlive()) {
            this.releaseWeapons();
            if (this.kind == 0) {
                this.stunCounter = 2000;
            }
            this.attackCounter = 0;
            this.health = 0;
        }
        return true;
    }
    
    /**
     * Heal flash lasts 300 units per point, capped at 6 points: healing 10 gives 1800. Health
     * itself has no cap here.
     */
    public final void heal(final int health) {
        FairyWorld.healFlashTimer = health;
        if (health > 6) {
            FairyWorld.healFlashTimer = 6;
        }
        FairyWorld.healFlashTimer *= 300;
        this.health += health;
        this.hitDelta = health;
        this.cooldown = 250;
    }
    
    /**
     * Returns every slot this actor holds to BulletPool.
     */
    private void releaseWeapons() {
        for (int i = 0; i < this.weaponSlots; ++i) {
            BulletPool.deactivate(this.weaponIds[i]);
        }
    }
    
    // Moves from the previous position to the current one in small steps, resolving tile collisions on the way.
    private void walkTo(final byte[] map, final int columns, final int rows) {
        // Sub-step count is 1 << shift from FairyWorld.stepShift; each sub-step moves by the
        // step's share of the move.
        final int cells = rows * columns;
        int hitSide = 0;
        int hitFloor = 0;
        int hitIndex = -1;
        int hitColumn = 1000;
        int hitRow = 1000;
        final int dx = this.posX - this.prevPosX;
        final int dy = this.posY - this.prevPosY;
        final int dAltitude = this.altitude - this.prevAltitude;
        final int shift = FairyWorld.stepShift(dx, dy);
        int stepX = dx >> shift;
        int stepY = dy >> shift;
        final int stepAltitude = dAltitude >> shift;
        int alt = this.prevAltitude + stepAltitude;
        final int fromX = this.prevPosX;
        int fromY = this.prevPosY;
        // When moving up the probe starts 371370 units higher, the same offset used below when
        // pushing out under a tile.
        if (stepY < 0) {
            fromY -= 371370;
        }
        int lastX = fromX;
        int lastY = fromY;
        int curX = fromX + stepX;
        int curY = fromY + stepY;
        for (int i = 1 << shift; i >= 1; --i) {
            // Contacts are tested at every sub-step, so a fast move cannot skip past the player.
            this.moveAndCollide(curX, curY, alt);
            final int left = tileOf(curX - this.radiusX);
            final int right = tileOf(curX + this.radiusX);
            final int row = tileOfY(curY);
            final int top = row * (FairyWorld.tileSize << 16);
            final int bottom = top + (FairyWorld.tileSize << 16);
            final int rowStart = row * columns;
            if (rowStart >= 0 && rowStart < cells) {
                for (int col = left; col <= right; ++col) {
                    if (col >= 0 && col < columns) {
                        final int index = rowStart + col;
                        // Solid means non-free and not type 7; type 5 only blocks enemies, since
                        // the player walks onto it to die.
                        if (tileType(map[index]) != 0 && (this.kind != 0 || this.kind == 0 && tileType(map[index]) != 5) && tileType(map[index]) != 7) {
                            final int tileLeft = col * (FairyWorld.tileSize << 16);
                            final int tileRight = tileLeft + (FairyWorld.tileSize << 16);
                            // Crossing a solid tile's side edge: with a free tile above and the
                            // foot in the tile's upper half the actor steps up on top; with a free
                            // tile below and the foot near the bottom it drops under; otherwise it
                            // is stopped beside the tile and a side hit is recorded.
                            if (lastX + this.radiusX <= tileLeft && curX + this.radiusX > tileLeft || lastX - this.radiusX >= tileRight && curX - this.radiusX < tileRight) {
                                if (rowStart >= columns && (tileType(map[index - columns]) == 0 || this.kind == 0 && tileType(map[index - columns]) == 5) && curY < top + (FairyWorld.tileSize << 15) && curY >= top) {
                                    stepY = 0;
                                    this.posY = top - 1;
                                }
                                else if (rowStart < cells - columns && (tileType(map[index + columns]) == 0 || this.kind == 0 && tileType(map[index + columns]) == 5) && curY > bottom - 371370) {
                                    stepY = 0;
                                    this.posY = bottom + 1 + 371370;
                                }
                                else {
                                    if (lastX + this.radiusX <= tileLeft) {
                                        this.posX = tileLeft - (this.radiusX + 1);
                                    }
                                    else {
                                        this.posX = tileRight + this.radiusX + 1;
                                    }
                                    if (hitFloor == 0) {
                                        hitRow = row;
                                        hitColumn = col;
                                        hitIndex = index;
                                        hitSide = 1;
                                    }
                                    stepX = 0;
                                }
                            }
                            final int frontRight = curX + this.radiusX;
                            final int frontLeft = curX - this.radiusX;
                            // Crossing a solid tile's top or bottom edge: near a free neighbour
                            // the actor slides sideways past the corner; otherwise it is stopped,
                            // a floor hit is recorded, and bumping up from below checks for a
                            // door.
                            if (lastY <= top && curY > top || lastY >= bottom && curY < bottom) {
                                if (col > 0 && (tileType(map[index - 1]) == 0 || this.kind == 0 && tileType(map[index - 1]) == 5) && frontRight < tileLeft + (FairyWorld.tileSize << 15) && frontRight >= tileLeft) {
                                    stepX = 0;
                                    this.posX = tileLeft - (this.radiusX + 1);
                                }
                                else if (col < columns - 1 && (tileType(map[index + 1]) == 0 || this.kind == 0 && tileType(map[index + 1]) == 5) && frontLeft > tileRight - (FairyWorld.tileSize << 15) && frontLeft <= tileRight) {
                                    stepX = 0;
                                    this.posX = tileRight + this.radiusX + 1;
                                }
                                else {
                                    if (lastY <= top) {
                                        this.posY = top - 1;
                                    }
                                    else {
                                        this.posY = bottom + 371371;
                                        this.checkDoor(col, row);
                                    }
                                    if (hitSide == 0) {
                                        hitRow = row;
                                        hitColumn = col;
                                        hitIndex = index;
                                        hitFloor = 1;
                                    }
                                    stepY = 0;
                                }
                            }
                        }
                        else if (index >= columns && tileType(map[index - columns]) != 0 && (this.kind != 0 || this.kind == 0 && tileType(map[index - columns]) != 5) && stepX != 0 && curY - top < 371370) {
                            if (hitSide == 0) {
                                hitRow = row;
                                hitColumn = col;
                                hitIndex = index;
                                hitFloor = 1;
                            }
                            stepY = 0;
                            this.posY = top + 371371;
                        }
                    }
                }
            }
            lastX = curX;
            lastY = curY;
            curX += stepX;
            curY += stepY;
            alt += stepAltitude;
        }
        // AI reaction to a hit: in battle mode, away from the map border and not already
        // detouring, a side hit detours vertically to the nearest gap (findEdgeY) and a floor hit
        // horizontally (findEdgeX); otherwise it replans. Outside battle any hit picks a new spot.
        if (this.kind == 1 || (this.kind == 0 && this.monsterType > 0)) {
            if (FairyWorld.gameMode == 1) {
                if (this.stunTime == 0 && (hitSide != 0 || hitFloor != 0)) {
                    if (!this.pathBlocked && hitColumn != 0 && hitColumn != columns - 1 && hitRow > 2 && hitRow != rows - 1) {
                        if (hitSide != 0) {
                            final int edgeY = this.findEdgeY(hitIndex, hitRow, map, columns);
                            this.setTarget(this.posX, edgeY);
                            return;
                        }
                        this.setTarget(this.findEdgeX(hitIndex, hitColumn, map), this.posY);
                        return;
                    }
                    this.recalculatePath();
                }
            }
            else if (hitSide != 0 || hitFloor != 0) {
                try {
                    this.findDestination();
                }
                catch (Exception ex) {
                    System.out.println("findDestination Exception!!");
                }
            }
        }
    }
    
    /**
     * Counts solid tiles straight down and straight up from index until a free one; running off
     * the map sets that count to 1073741824 so the other way wins, and ties go down. Example: 2
     * down and 3 up gives row + 2, returned as the row's centre in 16.16.
     */
    private int findEdgeY(final int index, final int row, final byte[] map, final int columns) {
        int down = 0;
        int up = 0;
        int i = index;
        final int limit = FairyWorld.mapHeight * columns;
        while (i < map.length && tileType(map[i]) != 0) {
            i += columns;
            ++down;
            if (i >= limit) {
                down = 1073741824;
                break;
            }
        }
        int j = index;
        while (j >= 0 && tileType(map[j]) != 0) {
            j -= columns;
            ++up;
            if (j < 0) {
                up = 1073741824;
                break;
            }
        }
        int edgeRow;
        if (down <= up) {
            edgeRow = row + down;
        }
        else {
            edgeRow = row - up;
        }
        return edgeRow * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15);
    }
    
    /**
     * Walks right and left through the map array from index until tileSpan free tiles have been
     * seen, counting steps; the free tiles need not be adjacent. The shorter side wins, ties going
     * right, and the result is a tile edge offset by radiusX. Example: solid at column 5 and free
     * at 6 with tileSpan 1 gives right = 2, so x is column 7's left edge plus radiusX.
     */
    private int findEdgeX(final int index, final int column, final byte[] map) {
        int right = 0;
        int left = 0;
        int i = index;
        int freeRight = 0;
        while (freeRight < this.tileSpan && i < map.length) {
            if (tileType(map[i]) == 0) {
                ++freeRight;
            }
            ++i;
            ++right;
        }
        int j = index;
        int freeLeft = 0;
        while (freeLeft < this.tileSpan && j >= 0) {
            if (tileType(map[j]) == 0) {
                ++freeLeft;
            }
            --j;
            ++left;
        }
        int edgeX;
        if (right <= left) {
            edgeX = column + right;
            edgeX *= FairyWorld.tileSize << 16;
            edgeX += this.radiusX;
        }
        else {
            edgeX = column - --left;
            edgeX *= FairyWorld.tileSize << 16;
            edgeX -= this.radiusX;
        }
        return edgeX;
    }
    
    /**
     * Doors have 6 bytes: column, row, target level, entry at offset 4 and a progress limit at
     * offset 5. Before the limit the door is open and the search stops; otherwise atShutDoor is
     * set and the search continues.
     */
    private void checkDoor(final int column, final int row) {
        if (this.boatState == 0) {
            final int count = FairyWorld.doorCount * 6;
            final byte[] tiles = FairyWorld.doors;
            for (int i = 0; i < count; i += 6) {
                if (column == tiles[i + 0] && row == tiles[i + 1]) {
                    this.doorEntry = tiles[i + 4];
                    if (FairyWorld.storyProgress < tiles[i + 5]) {
                        this.atOpenDoor = true;
                        this.doorLevel = tiles[i + 2];
                        return;
                    }
                    this.atShutDoor = true;
                }
            }
        }
    }
    
    /**
     * Altitude counts too, so a hovering or jumping enemy counts as moving even in place.
     */
    public final boolean isMoving() {
        return this.posX != this.prevPosX || this.posY != this.prevPosY || this.altitude != this.prevAltitude;
    }
}

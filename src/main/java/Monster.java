import javax.microedition.lcdui.Image;

public final class Monster
{
    public Image sprite;
    public int frameWidth;
    public int frameHeight;
    public int monsterType;
    public int kind;
    public int boatState = 0;
    public int posX;
    public int posY;
    public int altitude;
    public int prevPosX;
    public int prevPosY;
    private int prevAltitude;
    public int pixelX;
    public int pixelY;
    public int elevation;
    public int frameOffset;
    public int facing;
    private int baseSpeed;
    private int speed;
    public int health;
    public int maxHealth;
    public int hitDelta;
    public int damage;
    public int stunTime;
    public int knockbackX;
    public int knockbackY;
    public int invulnTimer;
    private int moveCounter;
    public int deathCounter;
    public int teamId;
    public int radiusX;
    public int radiusY;
    private int tileSpan;
    private boolean[] dirFlags;
    public boolean hasTarget;
    private boolean wasHit;
    private boolean canRetreat;
    public boolean isWalking;
    public boolean isStaggered;
    public boolean atOpenDoor;
    public boolean atShutDoor;
    public int pickupIndex;
    public int triggeredEvent;
    public int doorLevel;
    public int doorEntry;
    public int metGroupId;
    public int groupId;
    public int aiState;
    public int behaviorMode;
    public int unused1;
    public int attackMode;
    private boolean isCharging;
    public int shotSpeed;
    public int weaponSlots;
    public int[] weaponIds;
    public int weaponsUsed;
    public int weaponMax;
    private boolean hasSpecialWeapon;
    public int spotX;
    public int spotY;
    public int spotTimer;
    private int travelProgress;
    private int travelLength;
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    private int stepX;
    private int stepY;
    private boolean attackDone;
    public boolean isMarked;
    public boolean facingRight;
    private int attackThreshold;
    private int attackCounter;
    private int baseAttackInterval;
    private int attackInterval;
    private int attackProgress;
    private int reloadTime;
    private int reloadCounter;
    private int wanderTimer;
    public int teleportTimer;
    private boolean hasTeleported;
    public int rangeLimit;
    private int minTileX;
    private int maxTileX;
    private int minTileY;
    private int maxTileY;
    public int destX;
    public int destY;
    public int nextX;
    public int nextY;
    private boolean pathBlocked;
    private boolean destFound;
    public int stunCounter;
    public int cooldown;
    public int actionTimer;
    private int idleCounter = 0;
    private int rideCounter = 0;
    private boolean onDock = false;
    private int hitCount;
    public boolean isVisible = true;
    private boolean onConveyor = false;
    public static final byte[] typeIndexTable = new byte[] { 1, 0, 2, 3, 4, 4, 12, 7, 6, 9, 8, 21, 13, 9, 10, 15, 16, -1, 17, 14, 19, 20, 21, 22 };
    public static final byte[] frameHeightTable = new byte[] { 42, 26, 30, 31, 32, 27, 34, 25, 33, 46, 23, 39, 32, 41, 36, 41, 42, 25, -1, 35, 38, 39, 40 };
    public static final byte[] frameCountTable = new byte[] { 4, 4, 6, 7, 5, 6, 2, 5, 6, 16, 8, -1, 6, 4, 4, 9, 6, 1, -1, 5, 4, 4, 7 };
    public static final short[][] frameXTable = new short[][] { { 0, 24, 50, 78, 108 }, { 0, 20, 41, 63, 84 }, { 0, 35, 70, 103, 135, 166, 205 }, { 0, 27, 54, 82, 105, 136, 164, 192 }, { 0, 24, 49, 72, 95, 134, 173, 196, 219, 244, 268 }, { 0, 21, 48, 67, 88, 109, 116 }, { 0, 35, 84 }, { 0, 32, 64, 91, 132, 158 }, { 0, 45, 90, 134, 169, 214, 259 }, { 0, 22, 44, 66, 89, 124, 150, 176, 202, 230, 269, 295, 321, 347, 375, 406, 434, 0, 27, 54, 81 }, { 0, 21, 46, 77, 98, 121, 149, 176, 199 }, { -1 }, { 0, 30, 60, 91, 123, 154, 190 }, { 0, 41, 102, 149, 200 }, { 0, 37, 73, 111, 155 }, { 0, 21, 43, 64, 89, 113, 136, 158, 179, 200, 221, 243, 264 }, { 0, 15, 30, 48, 66, 84, 102, 117, 132 }, { 0, 32 }, { -1 }, { 0, 43, 86, 141, 195, 251 }, { 0, 30, 60, 89, 125, 161, 190, 220, 250 }, { 0, 45, 90, 147, 204 }, { 0, 43, 86, 129, 172, 223, 280, 333 }, { 0, 26, 53, 79, 105, 131, 158, 0, 27, 54, 81, 108, 135 } };
    public static final byte[][] frameAnchorTable = new byte[][] { {12, 13, 14, 15}, {10, 10, 14, 12}, {17, 17, 15, 17, 15, 19}, {13, 13, 14, 11, 16, 14, 13}, {9, 9, 9, 9, 26, 12, 13, 13, 15, 14}, {10, 13, 9, 10, 10, 3}, {17, 24}, {14, 14, 11, 19, 10}, {22, 22, 22, 17, 22, 22}, {10, 10, 10, 9, 23, 12, 12, 12, 12, 15, 13, 13, 13, 15, 18, 13}, {10, 13, 16, 11, 12, 14, 14, 11}, {-1}, {13, 13, 12, 12, 12, 17}, {20, 30, 24, 27}, {17, 16, 14, 16}, {12, 11, 13, 9, 8, 9, 12, 11, 12, 8, 11, 9}, {7, 7, 9, 9, 9, 9, 9, 8}, {16}, {-1}, {21, 21, 27, 26, 28}, {14, 14, 14, 17, 19, 15, 16, 16}, {22, 22, 28, 28}, {21, 21, 21, 21, 24, 29, 26}, {11, 11, 12, 12, 13, 13, 13, 13, 13, 13, 13} };
    int animKey;
    
    public final boolean isAlive() {
        return (this.health > 0);
    }
    
    // Positions are kept in 16.16 fixed point; pixelX and pixelY are the same in whole pixels.
    public final void setPixelPosition(final int x, final int y) {
        this.pixelX = x;
        this.pixelY = y;
        this.posY = this.pixelY << 16;
        this.posX = this.pixelX << 16;
    }
    
    public final void release() {
        this.dirFlags = null;
        this.weaponIds = null;
        this.sprite = null;
        System.gc();
        Thread.yield();
    }
    
    public Monster(final int n, final int monsterType, final Image sprite) {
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
        this.weaponMax = 0;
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
        this.kind = n;
        this.speed = 19;
        this.health = 1;
        this.cooldown = -500;
        this.rideCounter = 0;
        this.idleCounter = 0;
        this.onDock = false;
        this.onConveyor = false;
        this.deathCounter = 0;
        this.spotTimer = 0;
        int n2 = 18;
        this.sprite = sprite;
        this.frameHeight = this.sprite.getHeight();
        if (this.kind != 0) {
            this.monsterType = monsterType;
            if (this.kind == 2) {
                if (monsterType < 10) {
                    n2 = 5;
                }
                else if (monsterType == 10) {
                    n2 = 1;
                }
            }
            else {
                n2 = Monster.frameCountTable[Monster.typeIndexTable[this.monsterType]];
                if (this.monsterType == 10) {
                    this.elevation = 5;
                }
            }
        }
        else {
            this.monsterType = monsterType;
        }
        this.altitude = this.elevation << 16;
        this.frameWidth = this.sprite.getWidth() / n2;
        this.dirFlags = new boolean[9];
        this.clearDirections();
        this.triggeredEvent = -1;
        this.atOpenDoor = false;
        this.atShutDoor = false;
        this.setScale(50);
        this.moveCounter = 0;
        this.stunCounter = 0;
        this.facing = 2;
        if (this.kind == 1) {
            this.weaponIds = new int[8];
        }
        this.weaponSlots = 0;
        this.isVisible = true;
    }
    
    public final void spawn(final int groupId, final int teamId, final int n, final int n2) {
        this.aiState = 2;
        this.attackCounter = 0;
        this.actionTimer = 0;
        this.attackDone = false;
        this.teleportTimer = 0;
        this.hitCount = 0;
        this.groupId = groupId;
        this.teamId = teamId;
        this.setPixelPosition(n * FairyWorld.tileSize + 8, n2 * FairyWorld.tileSize + 8);
        this.updateBounds();
    }
    
    private int centerX() {
        return this.posX + this.frameWidth * 1048576 / 24;
    }
    
    private int centerY() {
        return this.posY - this.frameHeight * 50000;
    }
    
    private int frontX() {
        if (this.facingRight) {
            return this.posX + (this.frameWidth << 17) * 8 / 21;
        }
        return this.posX - (this.frameWidth << 17) * 8 / 21;
    }
    
    public final void configure(final int n, final int damage, final int health, final int behaviorMode, final int attackThreshold, final int attackMode, final int n2, final int shotSpeed, final int n3, final int reloadTime, final int reloadTime2, final int n4, final int weaponType, final int n5, final int n6, final int unused1) {
        this.speed = 3;
        if (this.kind == 1 && this.monsterType == 0) {
            this.speed = 5;
        }
        this.invulnTimer = 0;
        if (FairyWorld.isPeaceful(FairyWorld.currentLevel)) {
            this.speed = 0;
        }
        if (FairyWorld.gameMode == 1) {
            this.speed = n;
            this.baseSpeed = n;
        }
        this.unused1 = unused1;
        this.damage = damage;
        this.health = health;
        this.maxHealth = this.health;
        this.attackThreshold = attackThreshold;
        this.behaviorMode = behaviorMode;
        this.attackMode = attackMode;
        this.baseAttackInterval = n3;
        this.attackInterval = this.baseAttackInterval + (FairyWorld.random() & 0x7FF) - 1024;
        this.reloadTime = reloadTime;
        this.weaponSlots = 0;
        this.isCharging = false;
        this.weaponMax = n4;
        if (n4 > 0) {
            final int n7 = 16384 / n4;
            for (int i = 0; i < n4; ++i) {
                this.weaponIds[this.weaponSlots] = BulletPool.allocate(10);
                final int n8 = this.weaponIds[this.weaponSlots];
                BulletPool.speed[n8] = n6;
                BulletPool.distance[n8] = n7 * i;
                ++this.weaponSlots;
            }
        }
        if (attackMode == 2) {
            for (int j = 0; j < reloadTime2; ++j) {
                this.weaponIds[this.weaponSlots++] = BulletPool.allocate(weaponType);
            }
            for (int k = 0; k < this.weaponSlots; ++k) {
                BulletPool.ownerType[this.weaponIds[k]] = (byte)this.damage;
            }
        }
        if (this.behaviorMode == 0) {
            this.attackProgress = this.baseAttackInterval;
        }
        this.rangeLimit = n2 * (FairyWorld.tileSize << 14);
        this.shotSpeed = shotSpeed;
        this.setScale(n5);
        this.wanderTimer = 1000;
        this.clearDirections();
        this.updateAction(0);
    }
    
    public final void updateBounds() {
        final int tileOf = tileOf(this.posX);
        final int tileOfY = tileOfY(this.posY);
        this.minTileX = tileOf - 3;
        this.maxTileX = tileOf + 3;
        this.minTileY = tileOfY - 3;
        this.maxTileY = tileOfY + 3;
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
    
    private void setScale(final int n) {
        this.radiusX = this.frameWidth * n / 200;
        this.radiusY = this.frameHeight * n / 200;
        this.radiusX <<= 16;
        this.radiusY <<= 16;
        final int n2 = this.radiusX >> 15;
        this.tileSpan = n2 / FairyWorld.tileSize;
        if (this.tileSpan == 0) {
            this.tileSpan = 1;
        }
        if (n2 % FairyWorld.tileSize != 0) {
            ++this.tileSpan;
        }
    }
    
    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
        this.destX = this.posX;
        this.destY = this.posY;
    }
    
    public final void findDestination() throws Exception {
        final int n = this.maxTileX - this.minTileX;
        final int n2 = this.maxTileY - this.minTileY;
        int n5;
        int n6;
        if (this.behaviorMode == 0 || FairyWorld.gameMode == 0) {
            n5 = FairyWorld.random() % n + this.minTileX;
            n6 = FairyWorld.random() % n2 + this.minTileY;
        }
        else {
            // Pick a random tile inside one half of the bounds, chosen from the positions of this monster and the player.
            int quadrantX = 0;
            int quadrantY = 0;
            final int n10 = n >> 1;
            final int n11 = n2 >> 1;
            int n12 = 0;
            int n13 = 0;
            final int n14 = (this.minTileX + n10) * (FairyWorld.tileSize << 16);
            final int n15 = (this.minTileY + n11) * (FairyWorld.tileSize << 16);
            final Monster player = FairyWorld.player;
            if (player.posX > n14) {
                n12 = 1;
            }
            if (player.posY > n15) {
                n13 = 1;
            }
            int n16 = 0;
            int n17 = 0;
            if (this.posX > n14) {
                n16 = 1;
            }
            if (this.posY > n15) {
                n17 = 1;
            }
            final int n18 = -n16 + 1;
            final int n19 = -n17 + 1;
            if (n16 != n12) {
                quadrantX = n16;
                quadrantY = n19;
            }
            else if (n17 != n13) {
                quadrantY = n17;
                quadrantX = n18;
            }
            else {
                int n20 = 0;
                if ((FairyWorld.random() & 0x1) == 0x0) {
                    n20 = 1;
                    quadrantX = n18;
                }
                if ((FairyWorld.random() & 0x1) == 0x0) {
                    n20 = 1;
                    quadrantY = n19;
                }
                if (n20 == 0) {
                    if ((FairyWorld.random() & 0x1) == 0x0) {
                        quadrantX = n18;
                    }
                    else {
                        quadrantY = n19;
                    }
                }
            }
            final int n21 = FairyWorld.random() % n10 + n10 * quadrantX;
            final int n22 = FairyWorld.random() % n11 + n11 * quadrantY;
            n5 = n21 + this.minTileX;
            n6 = n22 + this.minTileY;
        }
        final byte[] r = FairyWorld.tileMap;
        final int s = FairyWorld.mapWidth;
        int side = 0;
        if (n6 >= 0 && n5 >= 0 && n5 < s && n6 < FairyWorld.mapHeight) {
            final int n24 = n6 * s + n5;
            int found = 0;
            int n25 = 0;
            int n28 = n24;
            for (int i = n5; i >= 0 && found == 0; --i) {
                if (tileType(r[n28]) == 0) {
                    ++n25;
                    if (n25 == this.tileSpan) {
                        n5 = i;
                        found = 1;
                        side = 2;
                    }
                }
                else {
                    i = -1;
                }
                --n28;
            }
            if (found == 0) {
                int n29 = 0;
                n28 = n24;
                for (int j = n5; j < s && found == 0; ++j) {
                    if (tileType(r[n28]) == 0) {
                        ++n29;
                        if (n29 == this.tileSpan) {
                            n5 = j;
                            found = 1;
                            side = 1;
                        }
                    }
                    else {
                        j = 10000;
                    }
                    ++n28;
                }
            }
            if (found == 0 && FairyWorld.gameMode == 1 && this.behaviorMode == 3) {
                n28 = n24;
                int freeCount = 0;
                for (int k = n5; k >= 0 && found == 0; --k) {
                    if (tileType(r[n28]) == 0) {
                        ++freeCount;
                        if (freeCount == this.tileSpan) {
                            n5 = k;
                            found = 1;
                            side = 2;
                        }
                    }
                    else {
                        freeCount = 0;
                    }
                    --n28;
                }
                if (found == 0) {
                    int n30 = 0;
                    n28 = n24;
                    for (int l = n5; l < s && found == 0; ++l) {
                        if (tileType(r[n28]) == 0) {
                            ++n30;
                            if (n30 == this.tileSpan) {
                                n5 = l;
                                found = 1;
                                side = 1;
                            }
                        }
                        else {
                            n30 = 0;
                        }
                        ++n28;
                    }
                }
            }
        }
        final int n31 = n6 * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15);
        final int n32 = n5 * (FairyWorld.tileSize << 16);
        int n34;
        if (side == 0) {
            n34 = n32 + (FairyWorld.tileSize << 15);
        }
        else if (side == 2) {
            n34 = n32 + this.radiusX;
        }
        else {
            n34 = n32 - (this.radiusX - (FairyWorld.tileSize << 16));
        }
        this.destFound = true;
        if (this.behaviorMode == 3 && this.canTeleport()) {
            this.posX = n34;
            this.posY = n31;
            this.hasTeleported = true;
        }
        if (this.kind == 0) {
            final int tileOf = tileOf(FairyWorld.player.posX);
            final int tileOfY = tileOfY(FairyWorld.player.posY);
            if (tileOf(this.posX) == tileOf && tileOfY(this.posY) == tileOfY) {
                this.resetMove();
                return;
            }
            this.setDestination(tileOf * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15), tileOfY * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15));
            return;
        }
        this.setDestination(n34, n31);
    }
    
    public final void endMeeting() {
        this.metGroupId = -1;
        this.invulnTimer = 2000;
    }
    
    public final boolean isInvulnerable() {
        return this.invulnTimer >= 0;
    }
    
    public final void clearDirections() {
        for (int i = 0; i < 9; ++i) {
            this.dirFlags[i] = false;
        }
    }
    
    public final void pressDirection(final int n) {
        if (this.stunCounter > 0) {
            return;
        }
        this.dirFlags[n] = true;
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
    
    public final int getFrame() {
        return this.getAnimFrame();
    }
    
    public final int getAnimFrame() {
        int n = 0;
        if (this.kind == 0) {
            if (FairyWorld.haltTimer > 0) {
                n = 15;
            }
            else if (FairyWorld.transitionTimer > 0) {
                n = 10;
                if (this.facing == 2 || FairyWorld.transitionTimer < 1500) {
                    this.facing = 2;
                    n = 15;
                }
            }
            else if (!this.isAlive()) {
                if (this.boatState != 1) {
                    n = 16;
                }
                else {
                    n = 11;
                    if (this.stunCounter > 1600) {
                        n = 10;
                    }
                    if (this.stunCounter > 1700) {
                        n = 9;
                    }
                    if (this.stunCounter > 1800) {
                        n = 8;
                    }
                    if (this.stunCounter > 1900) {
                        n = 7;
                    }
                }
            }
            else if (this.stunTime != 0 && this.isStaggered) {
                int n2 = 3;
                if (this.stunTime < 150) {
                    n2 = 4;
                }
                if (this.facing == 3) {
                    n = 0x100 + n2;
                }
                else {
                    n = this.facing * 5 + n2;
                }
            }
            else if (this.boatState == 0) {
                if (this.facing == 3) {
                    n = 256;
                }
                else {
                    n = this.facing * 5;
                }
                if (this.isMoving() && !this.onConveyor) {
                    final int step = this.moveCounter * 569 >> 16 & 0x3;
                    if (step == 0) {
                        ++n;
                    }
                    else if (step == 2) {
                        n += 2;
                    }
                }
            }
            else {
                this.elevation = 10;
                this.frameOffset = 0;
                final int n5 = this.pixelX / FairyWorld.tileSize + this.pixelY / FairyWorld.tileSize * FairyWorld.mapWidth;
                if (tileType(FairyWorld.tileMap[n5]) == 6 || tileType(FairyWorld.tileMap[n5]) == 7) {
                    this.frameOffset = 5;
                }
                if (this.facing == 3) {
                    n = 256;
                }
                else {
                    n = this.facing * 2;
                }
                ++this.idleCounter;
                if (this.idleCounter / 10 == 1) {
                    ++n;
                }
                else if (this.idleCounter / 10 >= 2) {
                    this.idleCounter = 0;
                }
            }
        }
        else if (this.kind == 1) {
            if (this.monsterType == 0) {
                n = 0;
                if (this.isMoving()) {
                    n = (this.moveCounter >> 7 & 0x3);
                }
                else if (this.attackCounter > this.attackThreshold) {
                    n = 3;
                }
                else if (this.attackCounter > this.attackThreshold / 2) {
                    n = 2;
                }
                if (this.monsterType != 2 && this.facingRight) {
                    n |= 0x100;
                }
                this.animKey = n;
            }
            else if (this.monsterType == 2) {
                n = 0;
                if (this.aiState == 3) {
                    n = 4;
                    if (this.travelProgress > this.attackThreshold) {
                        n = 5;
                    }
                }
                else if (this.isMoving()) {
                    n = (Math.abs(this.moveCounter * 728 >> 17) % 4);
                }
            }
            else if (this.monsterType == 12 || this.monsterType == 19) {
                if (this.aiState == 3) {
                    if (this.hasSpecialWeapon) {
                        n = 2;
                    }
                    else {
                        n = 3;
                    }
                }
                else {
                    n = (0x0 + (FairyWorld.tick >> 10 & 0x1));
                }
                if (this.monsterType != 2 && this.facingRight) {
                    n |= 0x100;
                }
            }
            else if (this.monsterType == 10) {
                if (this.stunCounter > 0) {
                    return 0;
                }
                if (this.teleportTimer <= 0 || this.teleportTimer > 1000) {
                    if (this.attackCounter > this.attackThreshold >> 1) {
                        n = 2;
                        if (this.attackCounter > this.attackThreshold) {
                            n = 3;
                        }
                    }
                    else {
                        n = (0x0 + (FairyWorld.tick >> 7 & 0x1));
                    }
                }
                else if (this.teleportTimer > 875) {
                    n = 4;
                }
                else if (this.teleportTimer > 750) {
                    n = 5;
                }
                else if (this.teleportTimer > 625) {
                    n = 4;
                }
                else if (this.teleportTimer > 500) {
                    n = 5;
                }
                else if (this.teleportTimer > 375) {
                    n = 5;
                }
                else if (this.teleportTimer > 250) {
                    n = 4;
                }
                else if (this.teleportTimer > 125) {
                    n = 5;
                }
                else {
                    n = 4;
                }
            }
            else if (this.monsterType == 23) {
                if (this.stunCounter > 0) {
                    return 0;
                }
                if (this.teleportTimer <= 0 || this.teleportTimer > 1000) {
                    if (this.attackCounter > this.attackThreshold >> 1) {
                        n = 2;
                        if (this.attackCounter > this.attackThreshold) {
                            n = 3;
                        }
                    }
                    else {
                        n = (0x0 + (FairyWorld.tick >> 7 & 0x1));
                    }
                }
                else if (this.teleportTimer > 833) {
                    n = 4;
                }
                else if (this.teleportTimer > 666) {
                    n = 5;
                }
                else if (this.teleportTimer > 500) {
                    n = 6;
                }
                else if (this.teleportTimer > 333) {
                    n = 6;
                }
                else if (this.teleportTimer > 166) {
                    n = 5;
                }
                else {
                    n = 4;
                }
            }
            if (this.monsterType == 22) {
                if (this.isMoving()) {
                    n = (this.moveCounter >> 7 & 0x1);
                }
                else if (this.attackCounter > this.attackThreshold >> 1) {
                    n = 2 + (this.moveCounter >> 8 & 0x1);
                }
                if (this.facingRight) {
                    n |= 0x100;
                }
            }
            else if (this.monsterType == 8) {
                if (this.stunCounter > 0) {
                    return 0;
                }
                if (this.attackCounter > this.attackThreshold >> 1) {
                    n = 1;
                }
                else if (this.isMoving()) {
                    n = 0;
                }
            }
            else if (this.monsterType == 11) {
                n = 0;
                if (this.attackCounter > this.attackThreshold >> 1) {
                    n = 3;
                }
                else if (this.attackCounter > 0) {
                    n = 2;
                }
                else if (this.isMoving()) {
                    n = 0 + (this.moveCounter >> 8 & 0x1);
                }
            }
            else if (this.monsterType == 1) {
                n = 0 + (this.moveCounter >> 8 & 0x1);
                if (this.aiState == 3) {
                    n = 2;
                    if (this.attackCounter > this.attackThreshold) {
                        n = 3;
                    }
                }
                else if (this.isMoving()) {
                    n = (this.moveCounter >> 8 & 0x1);
                }
            }
            else if (this.monsterType == 3) {
                n = 0 + (this.moveCounter >> 8 & 0x1);
                if (this.attackCounter > this.attackThreshold) {
                    n = 5 + (this.moveCounter >> 7 & 0x1);
                }
                else if (this.attackCounter > this.attackThreshold >> 1) {
                    n = 4;
                }
                else if (this.isMoving()) {
                    n = 2 + (this.moveCounter >> 8 & 0x1);
                }
                if (this.facingRight) {
                    n |= 0x100;
                }
            }
            if (this.monsterType == 7) {
                if (this.stunCounter > 0) {
                    return 0;
                }
                if (this.aiState == 3) {
                    n = 3;
                    if (this.attackCounter > this.attackThreshold) {
                        n = 4;
                    }
                }
                else if (this.isMoving()) {
                    n = 1 + (FairyWorld.tick >> 8 & 0x1);
                }
                else {
                    n = 0 + (FairyWorld.tick >> 8 & 0x1);
                }
                if (this.facingRight) {
                    n |= 0x100;
                }
            }
            if (this.monsterType == 4) {
                if (this.stunCounter > 0) {
                    return 0;
                }
                if (this.aiState == 3) {
                    n = 2;
                    if (this.attackCounter > this.attackThreshold >> 1) {
                        n = 3;
                    }
                }
                else {
                    n = (0x0 + (FairyWorld.tick >> 6 & 0x1));
                }
            }
            else if (this.monsterType == 9) {
                if (this.stunCounter > 0) {
                    return 0;
                }
                if (this.attackCounter > this.attackThreshold >> 1) {
                    n = 4;
                }
                else if (this.isMoving()) {
                    n = 1 + (FairyWorld.tick >> 8 & 0x1);
                }
                else {
                    n = 0 + (FairyWorld.tick >> 8 & 0x1);
                }
                if (this.facingRight) {
                    n |= 0x100;
                }
            }
            else if (this.monsterType == 6) {
                n = 0 + (this.moveCounter >> 8 & 0x1);
                if (this.aiState == 3) {
                    n = 3 + (this.moveCounter >> 8 & 0x1);
                    if (this.attackCounter > this.attackThreshold >> 1) {
                        n = 5;
                    }
                }
                else if (this.isMoving()) {
                    n = 2 + (this.moveCounter >> 7 & 0x1);
                }
                if (this.facingRight) {
                    n |= 0x100;
                }
            }
            else if (this.monsterType == 20) {
                n = 0;
                if (this.attackCounter > this.attackThreshold) {
                    n = 4;
                }
                else if (this.attackCounter > this.attackThreshold >> 1) {
                    n = 3;
                }
                else if (this.attackCounter > 0) {
                    n = 2;
                }
                else if (this.isMoving()) {
                    n = 0 + (this.moveCounter >> 8 & 0x1);
                }
            }
            else if (this.monsterType == 5) {
                n = 0 + (this.moveCounter >> 8 & 0x1);
                if (this.aiState == 3) {
                    n = 3;
                    if (this.attackCounter > this.attackThreshold >> 1) {
                        n = 4;
                    }
                }
                else if (this.isMoving()) {
                    n = 1 + (this.moveCounter >> 7 & 0x1);
                }
                if (this.facingRight) {
                    n |= 0x100;
                }
            }
        }
        else if (this.kind == 2) {
            if (this.monsterType < 10) {
                n = this.monsterType;
            }
            else if (this.monsterType == 10) {
                return 0;
            }
        }
        return n;
    }
    
    public final int drawX(final int n, final int n2) {
        if (n > Monster.frameAnchorTable.length - 1) {
            return 0;
        }
        if (n2 > Monster.frameAnchorTable[n].length - 1) {
            return 0;
        }
        return this.pixelX - Monster.frameAnchorTable[n][n2];
    }
    
    public final int drawY() {
        if (this.kind == 0) {
            return this.pixelY - this.frameHeight - this.elevation + 3;
        }
        if (this.kind == 1 && (this.monsterType == 12 || this.monsterType == 19)) {
            return this.pixelY - this.frameHeight - this.elevation + 4;
        }
        return this.pixelY - this.frameHeight - this.elevation;
    }
    
    public static final int tileOf(final int n) {
        return n / (FairyWorld.tileSize << 16);
    }
    
    public static final int tileOfY(final int n) {
        return n / (FairyWorld.tileSize << 16);
    }
    
    private int spendStunTime(final int timeDelta) {
        int n = 0;
        if (this.stunTime > 0) {
            n = this.stunTime;
            this.stunTime -= timeDelta;
            if (this.stunTime < 0) {
                this.stunTime = 0;
                if (this.kind == 1 && this.attackMode != 0) {
                    this.recalculatePath();
                }
            }
            else {
                n -= this.stunTime;
            }
        }
        return n;
    }
    
    public final void move(final int timeDelta, final byte[] r) {
        int n = 0;
        int n2 = 0;
        final int n4 = (this.posX >> 16) / FairyWorld.tileSize;
        final int n5 = (this.posY >> 16) / FairyWorld.tileSize;
        final int n6 = ((this.posX >> 16) + this.speed) / FairyWorld.tileSize;
        final int n7 = ((this.posY >> 16) + this.speed) / FairyWorld.tileSize;
        final int n8 = ((this.posX >> 16) - this.speed) / FairyWorld.tileSize;
        final int n9 = ((this.posY >> 16) - this.speed) / FairyWorld.tileSize;
        final int n10 = n4 + n5 * FairyWorld.mapWidth;
        final int n11 = n4 + n7 * FairyWorld.mapWidth;
        final int n12 = n4 + n9 * FairyWorld.mapWidth;
        final int n13 = n6 + n5 * FairyWorld.mapWidth;
        final int n14 = n8 + n5 * FairyWorld.mapWidth;
        if (this.dirFlags[0]) {
            if ((this.posY >> 16) / FairyWorld.tileSize > 1 && tileType(FairyWorld.tileMap[n10]) != 10 && tileType(FairyWorld.tileMap[n12]) != 10) {
                this.isWalking = true;
                n2 = -this.speed * 272;
            }
        }
        else if (this.dirFlags[2]) {
            if ((this.posY >> 16) / FairyWorld.tileSize < FairyWorld.mapHeight && tileType(FairyWorld.tileMap[n10]) != 10 && tileType(FairyWorld.tileMap[n11]) != 10) {
                this.isWalking = true;
                n2 = this.speed * 272;
            }
        }
        else if (this.dirFlags[3]) {
            if ((this.posX >> 16) / FairyWorld.tileSize > 0 && tileType(FairyWorld.tileMap[n10]) != 10 && tileType(FairyWorld.tileMap[n14]) != 10) {
                this.isWalking = true;
                n = -this.speed * 272;
            }
        }
        else if (this.dirFlags[1] && (this.posX >> 16) / FairyWorld.tileSize < FairyWorld.mapWidth - 1 && tileType(FairyWorld.tileMap[n10]) != 10 && tileType(FairyWorld.tileMap[n13]) != 10) {
            this.isWalking = true;
            n = this.speed * 272;
        }
        this.posX += n * timeDelta;
        this.posY += n2 * timeDelta;
        if (this.isMoving()) {
            this.moveCounter += timeDelta;
            this.pixelX = this.posX >> 16;
            this.pixelY = this.posY >> 16;
        }
        final int n15 = this.pixelX / FairyWorld.tileSize;
        final int n16 = this.pixelY / FairyWorld.tileSize;
        final int n17 = n15 + n16 * FairyWorld.mapWidth;
        this.onDock = false;
        for (int zoneCount = FairyWorld.zoneCount, i = 0; i < zoneCount; ++i) {
            if (n15 >= FairyWorld.zones[i * 4] && n15 < FairyWorld.zones[i * 4] + 1 && n16 >= FairyWorld.zones[i * 4 + 1] && n16 < FairyWorld.zones[i * 4 + 1] + 1) {
                this.boatState = 1;
                this.rideCounter = FairyWorld.zones[i * 4 + 2] << 2;
                this.onDock = true;
                break;
            }
        }
        if (!this.onDock && this.rideCounter > 0) {
            --this.rideCounter;
            return;
        }
        if (!FairyWorld.player.isAlive() || this.rideCounter > 0) {
            return;
        }
        if (tileType(FairyWorld.tileMap[n17]) == 5) {
            this.health = 0;
            this.elevation = 0;
            this.altitude += 200;
            this.stunCounter = 2000;
        }
        else if (tileType(FairyWorld.tileMap[n17]) == 0 || tileType(FairyWorld.tileMap[n17]) == 7) {
            this.elevation = 0;
            this.boatState = 0;
        }
    }
    
    public final void update(final int n, final byte[] r) {
        try {
            int clampResult = 0;
            int n2 = 0;
            int n3 = 0;
            this.cooldown -= n;
            this.invulnTimer -= n;
            if (this.kind == 1 && FairyWorld.freezeTimer > 0) {
                return;
            }
            this.prevPosX = this.posX;
            this.prevPosY = this.posY;
            this.prevAltitude = this.altitude;
            if (this.stunCounter <= 0) {
                if (this.dirFlags[0]) {
                    this.isWalking = true;
                    n3 = -this.speed * 272;
                }
                else if (this.dirFlags[2]) {
                    this.isWalking = true;
                    n3 = this.speed * 272;
                }
                else if (this.dirFlags[3]) {
                    this.isWalking = true;
                    n2 = -this.speed * 272;
                }
                else if (this.dirFlags[1]) {
                    this.isWalking = true;
                    n2 = this.speed * 272;
                }
                this.posX += n2 * n;
                this.posY += n3 * n;
            }
            if (this.kind == 0) {
                if (this.boatState == 0) {
                    final int zoneCount = FairyWorld.zoneCount;
                    final int n5 = this.pixelX / FairyWorld.tileSize;
                    final int n6 = this.pixelY / FairyWorld.tileSize;
                    this.onDock = false;
                    this.onConveyor = false;
                    for (int i = 0; i < zoneCount; ++i) {
                        if (n5 >= FairyWorld.zones[i * 4] && n5 < FairyWorld.zones[i * 4] + 1 && n6 >= FairyWorld.zones[i * 4 + 1] && n6 < FairyWorld.zones[i * 4 + 1] + 1) {
                            this.boatState = 1;
                            this.onDock = true;
                            this.rideCounter = FairyWorld.zones[i * 4 + 2] << 2;
                            break;
                        }
                    }
                    for (int j = 0; j < FairyWorld.conveyorCount; ++j) {
                        if (FairyWorld.conveyors[j * 11 + 2] == 1) {
                            if (n5 >= FairyWorld.conveyors[j * 11] + FairyWorld.conveyors[j * 11 + 4] / 16 && n5 < FairyWorld.conveyors[j * 11] + FairyWorld.conveyors[j * 11 + 4] / 16 + 1) {
                                final int n7 = FairyWorld.conveyors[j * 11 + 1] + FairyWorld.conveyors[j * 11 + 5] / 16;
                                final int n8 = n7 + 1;
                                if (n6 >= n7 && n6 <= n8) {
                                    this.onConveyor = true;
                                    this.pixelX += FairyWorld.conveyors[j * 11 + 9];
                                    this.pixelY += FairyWorld.conveyors[j * 11 + 10];
                                    this.posX += FairyWorld.conveyors[j * 11 + 9] << 16;
                                    this.posY += FairyWorld.conveyors[j * 11 + 10] << 16;
                                    break;
                                }
                            }
                        }
                        else if (n6 >= FairyWorld.conveyors[j * 11 + 1] + FairyWorld.conveyors[j * 11 + 5] / 16 && n6 < FairyWorld.conveyors[j * 11 + 1] + FairyWorld.conveyors[j * 11 + 5] / 16 + 1) {
                            final int n9 = FairyWorld.conveyors[j * 11] + FairyWorld.conveyors[j * 11 + 4] / 16;
                            final int n10 = n9 + 1;
                            if (n5 >= n9 && n5 <= n10) {
                                this.onConveyor = true;
                                this.pixelX += FairyWorld.conveyors[j * 11 + 9];
                                this.pixelY += FairyWorld.conveyors[j * 11 + 10];
                                this.posX += FairyWorld.conveyors[j * 11 + 9] << 16;
                                this.posY += FairyWorld.conveyors[j * 11 + 10] << 16;
                                break;
                            }
                        }
                    }
                    if (!this.onConveyor && tileType(FairyWorld.tileMap[n5 + n6 * FairyWorld.mapWidth]) == 5) {
                        this.boatState = 1;
                        this.health = 0;
                        this.stunCounter = 2000;
                    }
                }
            }
            final int knockbackTime = this.spendStunTime(n);
            if (knockbackTime > 0) {
                n2 += this.knockbackX;
                n3 += this.knockbackY;
                this.posX += knockbackTime * this.knockbackX;
                this.posY += knockbackTime * this.knockbackY;
            }
            if (this.kind == 0) {
                if (this.monsterType > 0 && this.aiState == 3 && this.stunCounter <= 0) {
                    this.attackCounter += n;
                    this.reloadCounter -= n;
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
                            final int tileOf = tileOf(FairyWorld.player.posX);
                            final int tileOfY = tileOfY(FairyWorld.player.posY);
                            if (tileOf(this.posX) == tileOf && tileOfY(this.posY) == tileOfY) {
                                this.resetMove();
                            }
                            else {
                                this.setDestination(tileOf * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15), tileOfY * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15));
                            }
                        }
                    }
                }
            }
            else if (this.kind == 1 && this.aiState == 3 && this.stunCounter <= 0) {
                this.attackCounter += n;
                this.reloadCounter -= n;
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
                            if (this.attackMode == 0) {
                                if (this.monsterType == 0) {
                                    try {
                                        this.findDestination();
                                    }
                                    catch (Exception ex) {
                                        System.out.println("findDestination_monsters Exception!!");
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
                                catch (Exception ex2) {
                                    System.out.println("findDestination_monsters Exception!!");
                                }
                                this.teleportTimer = this.attackInterval - 1000;
                                this.hasTeleported = false;
                            }
                            else {
                                try {
                                    this.findDestination();
                                }
                                catch (Exception ex3) {
                                    System.out.println("findDestination_monsters Exception!!");
                                }
                            }
                        }
                    }
                }
            }
            if (this.isMoving()) {
                try {
                    final int s = FairyWorld.mapWidth;
                    final int t = FairyWorld.mapHeight;
                    if (this.kind == 1 || (FairyWorld.gameMode == 1 && this.kind == 0 && this.monsterType > 0)) {
                        clampResult = this.passWaypoint(n2, n3);
                        if (this.posY < 0) {
                            this.posY = 0;
                        }
                        else if (this.posX < 0) {
                            this.posX = 0;
                        }
                        else {
                            final int n12 = t * (FairyWorld.tileSize << 16);
                            if (this.posY >= n12) {
                                this.posY = n12 - 1;
                            }
                            else {
                                final int n13 = s * (FairyWorld.tileSize << 16);
                                if (this.posX >= n13) {
                                    this.posX = n13 - 1;
                                }
                            }
                        }
                        if (this.altitude < 0) {
                            this.altitude = 0;
                        }
                    }
                    else if (FairyWorld.gameMode == 1 && !this.dirFlags[2]) {
                        final int n14 = t * (FairyWorld.tileSize << 16);
                        if (this.posY >= n14) {
                            this.posY = n14 - 1;
                        }
                    }
                    this.moveCounter += n;
                    this.walkTo(r, s, t);
                    if (FairyWorld.gameMode == 1 && this.kind == 0 && this.monsterType > 0) {
                        final int n15 = this.posY - (this.frameHeight << 15) >> 16;
                        if (FairyWorld.distance(FairyWorld.player.pixelX - this.pixelX, FairyWorld.player.pixelY - n15) < 30) {
                            this.posX = this.prevPosX;
                            this.posY = this.prevPosY;
                            this.altitude = this.prevAltitude;
                            this.resetMove();
                        }
                    }
                    this.pixelX = this.posX >> 16;
                    this.pixelY = this.posY >> 16;
                    this.elevation = this.altitude >> 16;
                    if (clampResult > 0) {
                        this.moveCounter -= clampResult;
                        this.update(clampResult, r);
                    }
                }
                catch (Exception ex4) {
                    System.out.println("1==run==" + ex4);
                }
            }
            else if ((this.kind == 1 && this.stunCounter <= 0) || (this.kind == 0 && this.monsterType > 0 && FairyWorld.gameMode == 1)) {
                try {
                    if (this.moveCounter > 0) {
                        this.moveCounter = 0;
                    }
                    this.moveCounter -= n;
                    if (this.moveCounter < -1000 && this.aiState != 3) {
                        this.moveCounter = 0;
                        this.recalculatePath();
                    }
                    this.moveAndCollide(this.posX, this.posY, this.altitude);
                }
                catch (Exception ex5) {
                    System.out.println("2==run==" + ex5);
                }
            }
        }
        catch (Exception ex6) {
            System.out.println("==run==" + ex6);
        }
    }
    
    public final void resetAttack() {
        this.weaponsUsed = this.weaponMax;
        this.speed = this.baseSpeed;
        this.attackProgress = 0;
        this.aiState = 2;
        this.attackDone = false;
        this.attackCounter = 0;
        this.attackInterval = this.baseAttackInterval + (FairyWorld.random() & 0x7FF) - 1024;
        this.hasTarget = false;
        this.wasHit = false;
    }
    
    private void updateAction(final int n) {
        if (this.monsterType == 7) {
            final int n2 = this.weaponIds[0];
            if (BulletPool.state[n2] == 0) {
                BulletPool.setOrigin(this.centerX(), this.centerY(), n2);
                if (this.attackCounter >= this.attackThreshold) {
                    this.resetAttack();
                    this.recalculatePath();
                }
            }
        }
        else if (this.monsterType == 2 || this.monsterType == 20) {
            this.spotTimer -= n * 5;
            if (this.aiState == 3) {
                int n3 = this.startX;
                int n4 = this.startY;
                final int n5 = this.travelProgress - this.attackThreshold;
                if (n5 > 0) {
                    final int n6 = this.travelLength - this.attackThreshold;
                    n3 += this.stepX * n5 / n6;
                    n4 += this.stepY * n5 / n6;
                    int n7 = 1;
                    if (this.monsterType == 20) {
                        n7 = n6 / (this.frameHeight * 50) + 1;
                        if (n7 * n5 / n6 > this.hitCount) {
                            ++this.hitCount;
                            this.startShockwave();
                        }
                    }
                    // Jump arc height follows a sine curve over the travel.
                    this.altitude = Math.abs(FairyWorld.sin((n7 * n5 << 8) / n6) * (this.frameHeight << 2));
                    this.elevation = this.altitude >> 16;
                }
                this.pixelX = n3;
                this.pixelY = n4;
                this.posX = n3 << 16;
                this.posY = n4 << 16;
                this.travelProgress += n;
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
                if (this.spotTimer > 0 && player.isAlive() && Math.abs(this.spotX - player.pixelX) < 31 && Math.abs(this.spotY - player.pixelY) < 31) {
                    player.stunCounter = 2080;
                    player.clearDirections();
                }
            }
        }
        else if (this.monsterType == 0) {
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
                    System.out.println("findDestination_monsters Exception!!");
                }
            }
            this.teleportTimer -= n;
        }
        else if (this.monsterType == 11) {
            final int n9 = this.weaponIds[0];
            final byte b = BulletPool.state[n9];
            if (this.attackCounter > this.attackThreshold && this.attackCounter < 100000 && b == 0) {
                this.setPixelPosition(BulletPool.posXHigh[n9], BulletPool.posYHigh[n9] + (this.frameHeight >> 1));
                this.isVisible = true;
                this.attackCounter = 100000;
            }
            else if (this.attackCounter > 100000 + (this.attackThreshold >> 1)) {
                this.resetAttack();
                this.recalculatePath();
            }
        }
        if (this.monsterType == 12 || this.monsterType == 19 || this.monsterType == 11) {
            this.hover(1);
        }
    }
    
    private void startShockwave() {
        this.spotTimer = 1200;
        this.spotX = this.pixelX;
        this.spotY = this.pixelY;
    }
    
    private void checkItems() {
        if (this.boatState == 0) {
            for (int i = 0; i < FairyWorld.itemCount; ++i) {
                if (FairyWorld.itemFlags[FairyWorld.currentLevel * 8 + i] == 1 && FairyWorld.items[i * 6 + 5] <= FairyWorld.storyProgress) {
                    final byte b = FairyWorld.items[i * 6 + 2];
                    int n = 1441792;
                    int n2 = 1441792;
                    if (b >= 5) {
                        n = 917504;
                        n2 = 1179648;
                    }
                    final int n3 = FairyWorld.items[i * 6 + 0] * (FairyWorld.tileSize << 16) + ((FairyWorld.tileSize << 16) - n >> 1);
                    final int n4 = FairyWorld.items[i * 6 + 1] * (FairyWorld.tileSize << 16) + ((FairyWorld.tileSize << 16) - n2 >> 1);
                    if (this.posX < n3 + n && this.posX > n3 && this.posY < n4 + n2 && this.posY > n4 && this.pickupIndex != i && (FairyWorld.items[i * 6 + 2] != 2 || FairyWorld.upgrades[6] < 5)) {
                        this.pickupIndex = i;
                        return;
                    }
                }
            }
        }
    }
    
    private void checkTriggers() {
        if (this.boatState != 1) {
            int n = 0;
            final int n2 = this.pixelX / FairyWorld.tileSize;
            final int n3 = this.pixelY / FairyWorld.tileSize;
            final byte[] v = FairyWorld.eventTriggers;
            for (int length = v.length / 10, i = 0; i < length; ++i, n += 10) {
                boolean b = true;
                int progress = FairyWorld.storyProgress;
                final byte b2 = v[n + 6];
                final byte b3 = v[n + 7];
                if (v[n + 9] == 1) {
                    b = false;
                    progress = FairyWorld.levelProgress[FairyWorld.currentLevel];
                }
                if (v[n] == 1 && progress >= b2 && progress <= b3) {
                    final byte b4 = v[n + 1];
                    final byte b5 = v[n + 2];
                    final byte b6 = v[n + 3];
                    final byte b7 = v[n + 4];
                    if (n2 >= b4 && n2 < b4 + b6 && n3 >= b5 && n3 < b5 + b7) {
                        this.triggeredEvent = (v[n + 5] & 0xFF);
                        v[n] = -1;
                        if (v[n + 8] == 1) {
                            FairyWorld.fireTrigger(b);
                        }
                        return;
                    }
                }
            }
        }
    }
    
    public final boolean canTeleport() {
        return !this.hasTeleported && this.teleportTimer < 500 && this.teleportTimer > 0;
    }
    
    final int passWaypoint(final int n, final int n2) {
        int abs = 0;
        if (this.kind == 1 && this.monsterType == 0 && (this.animKey == 0 || this.animKey == 1 || this.animKey == 258 || this.animKey == 259)) {
            return 0;
        }
        if ((this.prevPosX < this.nextX && this.posX >= this.nextX) || (this.prevPosX > this.nextX && this.posX <= this.nextX)) {
            if (n != 0) {
                abs = Math.abs((this.posX - this.nextX) / n);
            }
            this.posX = this.nextX;
            if (!this.pauseAtRandom()) {
                this.chooseDirection();
            }
        }
        else if ((this.prevPosY > this.nextY && this.posY <= this.nextY) || (this.prevPosY < this.nextY && this.posY >= this.nextY)) {
            if (n2 != 0) {
                abs = Math.abs((this.posY - this.nextY) / n2);
            }
            this.posY = this.nextY;
            if (!this.pauseAtRandom()) {
                this.chooseDirection();
            }
        }
        return abs;
    }
    
    private boolean pauseAtRandom() {
        if (FairyWorld.gameMode == 0 && (FairyWorld.random() & 0x1) == 0x0) {
            this.wanderTimer = 1000 + FairyWorld.random() % 1000;
            this.clearDirections();
            return true;
        }
        return false;
    }
    
    private boolean checkCollision() {
        if (!this.destFound) {
            for (int count = FairyWorld.monsterCount, i = 0; i < count; ++i) {
                final Monster monster = FairyWorld.monsters[i];
                if (this.groupId != monster.groupId && Math.abs(this.posX - monster.posX) < 278528 && Math.abs(this.posY - monster.posY) < 278528) {
                    try {
                        this.findDestination();
                    }
                    catch (Exception ex) {
                        System.out.println("findDestination_monsters Exception!!");
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    private boolean checkCollisionWrap() {
        boolean collision = false;
        if (this.kind == 1) {
            collision = this.checkCollision();
        }
        return collision;
    }
    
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
            final int n = this.destX - this.posX;
            final int n2 = this.destY - this.posY;
            if (Math.abs(n) > Math.abs(n2)) {
                this.nextX = tileOf(this.posX);
                final int nextX = this.nextX;
                if (n > 0) {
                    if (nextX + 1 > this.maxTileX) {
                        try {
                            this.findDestination();
                            return;
                        }
                        catch (Exception ex) {
                            System.out.println("setNextStep_monsters: findDestination_monsters Exception!!");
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
                    if (nextX - 1 < this.minTileX) {
                        try {
                            this.findDestination();
                            return;
                        }
                        catch (Exception ex2) {
                            System.out.println("walk_monsters: findDestination_monsters Exception!!");
                            return;
                        }
                    }
                    this.pressDirection(3);
                    this.nextX *= FairyWorld.tileSize << 16;
                    this.nextX -= FairyWorld.tileSize << 15;
                    if (this.nextX < this.destX) {
                        this.nextX = this.destX;
                    }
                }
            }
            else if (n2 != 0) {
                this.nextY = tileOfY(this.posY);
                final int nextY = this.nextY;
                if (n2 > 0) {
                    if (nextY + 1 > this.maxTileY) {
                        try {
                            this.findDestination();
                            return;
                        }
                        catch (Exception ex3) {
                            System.out.println("findDestination_monsters Exception!!");
                            return;
                        }
                    }
                    this.pressDirection(2);
                    this.nextY *= FairyWorld.tileSize << 16;
                    this.nextY += (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15);
                }
                else {
                    if (nextY - 1 < this.minTileY) {
                        try {
                            this.findDestination();
                            return;
                        }
                        catch (Exception ex4) {
                            System.out.println("findDestination_monsters Exception!!");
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
    
    private void setTarget(final int n, final int n2) {
        this.clearDirections();
        this.nextX = n;
        this.nextY = n2;
        this.pathBlocked = true;
        if (n != this.posX) {
            if (n < this.posX) {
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
        if (n2 < this.posY) {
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
    
    private void setDestination(final int destX, final int destY) {
        this.pathBlocked = false;
        this.destX = destX;
        this.destY = destY;
        this.chooseDirection();
    }
    
    private boolean followPlayer() {
        final Monster player = FairyWorld.player;
        if (FairyWorld.gameMode == 1) {
            final int tileOf = tileOf(player.posX);
            final int tileOfY = tileOfY(player.posY);
            if (tileOf(this.posX) != tileOf || tileOfY(this.posY) != tileOfY) {
                this.setDestination(tileOf * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15), tileOfY * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15));
                return true;
            }
        }
        return false;
    }
    
    public final void recalculatePath() {
        this.pathBlocked = false;
        if (this.behaviorMode != 0) {
            try {
                this.findDestination();
            }
            catch (Exception ex) {
                System.out.println("findNextPath_monsters(): findDestination_monsters Exception!!" + ex);
            }
        }
        else if (!this.followPlayer() && this.posX == this.destX && this.posY == this.destY) {
            try {
                this.findDestination();
            }
            catch (Exception ex2) {
                System.out.println("findNextPath_monsters(): findDestination_monsters Exception!!");
            }
        }
    }
    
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
                                System.out.println("engine(): findDestination_monsters Exception!!");
                            }
                        }
                    }
                }
                if (FairyWorld.gameMode == 1) {
                    for (int j = 0; j < this.weaponMax; ++j) {
                        BulletPool.setOrigin(this.posX, this.posY - (this.frameHeight << 15), this.weaponIds[j]);
                    }
                }
                this.actionTimer -= timeDelta;
                this.attackProgress += timeDelta;
                this.destFound = false;
                this.update(timeDelta, collisionMap);
                if (FairyWorld.freezeTimer > 0) {
                    return;
                }
                this.updateAction(timeDelta);
                if (FairyWorld.gameMode == 0 && FairyWorld.isPeaceful(FairyWorld.currentLevel)) {
                    this.facing = 2;
                }
            }
            else {
                this.updateDeath(timeDelta);
            }
        }
    }
    
    final void hover(final int n) {
        final int n2 = FairyWorld.tick >> n;
        final int n3 = this.frameHeight >> 2;
        this.altitude = (FairyWorld.sin(n2 + (this.groupId << 7)) * n3 >> 1) + (n3 << 15);
        this.elevation = this.altitude >> 16;
    }
    
    private void attackTarget(final Monster monster) {
        this.actionTimer = 200;
        this.facingRight = true;
        if (monster.posX < this.posX) {
            this.facingRight = false;
        }
        final int n = this.posY - (this.frameHeight << 15);
        if (this.canReach(monster, this.posX, n) && this.hasClearLine(monster, this.posX, n)) {
            this.pushApart(monster);
            monster.takeDamage(this.damage);
        }
        else if (this.isCharging) {
            this.isCharging = false;
            this.attackDone = false;
            this.attackCounter = 0;
        }
    }
    
    private void updateDeath(final int n) {
        this.deathCounter += n;
        if (this.deathCounter >= 500) {
            this.aiState = 4;
            --FairyWorld.aliveMonsterCount;
        }
    }
    
    public static final int tileType(final byte b) {
        return FairyWorld.tileTypes[b & 0xFF];
    }
    
    private void meetPeople(final int n, final int n2) {
        int i = 0;
        for (int count = FairyWorld.npcCount, radiusX = this.radiusX; i < count; ++i) {
            final Monster monster = FairyWorld.npcs[i];
            if (!monster.isMarked && monster.monsterType != 13 && monster.monsterType != 14) {
                final byte[] array = FairyWorld.npcSchedules[i];
                final byte b = array[array[0] * 3 + 1];
                final byte b2 = array[array[0] * 3 + 1 + 1];
                if (FairyWorld.storyProgress >= b && FairyWorld.storyProgress < b2 && n - radiusX < monster.posX + monster.radiusX && n + radiusX > monster.posX - monster.radiusX && n2 > monster.posY - (monster.radiusY << 1) && n2 < monster.posY + 371370) {
                    this.moveBeside(monster);
                    monster.isMarked = true;
                }
            }
        }
    }
    
    private void moveAndCollide(final int n, final int n2, final int n3) {
        final int n4 = n2 - (this.frameHeight << 15);
        final int n5 = n - this.radiusX;
        final int n6 = n4 - this.radiusY;
        final int n7 = this.radiusX << 1;
        final int n8 = this.radiusY << 1;
        final int n9 = n3 >> 16;
        if (this.kind == 0) {
            if (this.monsterType > 0) {
                if (this.attackProgress < this.attackInterval || this.attackMode != 2 || this.aiState == 3) {
                    return;
                }
                this.startAttack();
                this.reloadCounter = 0;
            }
            else if (this.isWalking) {
                for (int i = 0, count = FairyWorld.monsterCount; i < count; ++i) {
                    final Monster monster = FairyWorld.monsters[i];
                    if (monster.aiState != 4 && overlaps(n5, n6, n7, n8, monster) && monster.isAlive() && !monster.isMarked && (monster.teleportTimer <= 0 || monster.teleportTimer > 1000)) {
                        this.interact(monster);
                        monster.isMarked = true;
                    }
                }
                this.meetPeople(n5 + this.radiusX, n6 + (this.radiusY + (this.frameHeight << 15)));
            }
        }
        else if (this.kind == 1) {
            final Monster player = FairyWorld.player;
            if (FairyWorld.gameMode != 1) {
                if (overlaps(n5, n6, n7, n8, player) && !player.isInvulnerable()) {
                    player.teamId = this.teamId;
                    player.metGroupId = this.groupId;
                }
                return;
            }
            if (this.attackProgress >= this.attackInterval) {
                if (this.attackMode == 0) {
                    if (this.aiState != 3 && this.canReach(FairyWorld.player, n, n4) && this.hasClearLine(player, n, n4)) {
                        this.startAttack();
                    }
                }
                else if (this.attackMode == 1) {
                    if (this.aiState != 3) {
                        if (this.canReach(FairyWorld.player, n, n4)) {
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
                    else if (!this.isMarked && overlaps(n5, n6, n7, n8, player) && (this.monsterType != 1 || n9 < this.frameHeight)) {
                        player.takeDamage(this.damage);
                        this.pushApart(player);
                        this.isMarked = true;
                    }
                }
                else if (this.attackMode == 2 && this.aiState != 3 && (this.teleportTimer <= 0 || this.teleportTimer > 1000) && this.canReach(FairyWorld.player, n, n4) && this.findWeapon() != -1) {
                    this.startAttack();
                    this.reloadCounter = 0;
                }
            }
        }
    }
    
    private void findFreeLanding() {
        int n = 0;
        final int s = FairyWorld.mapWidth;
        final byte[] r = FairyWorld.tileMap;
        int n2 = FairyWorld.random() % (s - 2);
        int n3 = FairyWorld.random() % (FairyWorld.mapHeight - 2 - 1);
        ++n2;
        n3 += 2;
        final int n4 = n3 * s;
        for (int i = n2; i < n2 + this.tileSpan; ++i) {
            if (tileType(r[i + n4]) == 0) {
                ++n;
            }
        }
        if (n < this.tileSpan) {
            this.findFreeLanding();
            return;
        }
        this.targetX = n2 * FairyWorld.tileSize + (this.tileSpan * FairyWorld.tileSize >> 1);
        this.targetY = n4 / s * FairyWorld.tileSize + 8;
    }
    
    // Picks a landing spot next to the player, avoiding spots already claimed by other jumping monsters.
    private void findLanding() {
        this.travelProgress = 0;
        this.startX = this.pixelX;
        this.startY = this.pixelY;
        final Monster player = FairyWorld.player;
        final int s = FairyWorld.mapWidth;
        final int tileOf = tileOf(player.posX);
        int n2 = tileOfY(player.posY);
        final byte[] r = FairyWorld.tileMap;
        final int n3 = FairyWorld.mapHeight - 1;
        if (n2 >= n3) {
            n2 = n3 - 1;
        }
        final int n4 = n2 * s;
        final int targetX = this.targetX;
        final int targetY = this.targetY;
        int rowOffset = 0;
        int from = 0;
        int to = 0;
        for (int k = 0; k < 4; ++k) {
            if (k == 1) {
                from = -1;
                to = 1;
            }
            else if (k == 2) {
                rowOffset = -s;
            }
            else if (k == 3) {
                rowOffset = s;
            }
            for (int l = from; l <= to; ++l) {
                int free = 0;
                int available = 1;
                if (FairyWorld.aliveMonsterCount > 1) {
                    for (int count = FairyWorld.monsterCount, m = 0; m < count; ++m) {
                        final Monster monster = FairyWorld.monsters[m];
                        if (monster.groupId != this.groupId && monster.monsterType == 2 && monster.isAlive() && monster.targetX / FairyWorld.tileSize == tileOf + l + (this.tileSpan >> 1) && monster.targetY / FairyWorld.tileSize * s == rowOffset + n4) {
                            available = 0;
                        }
                    }
                }
                if (available != 0) {
                    for (int c = tileOf; c < tileOf + this.tileSpan; ++c) {
                        if (tileType(r[c + n4 + rowOffset + l]) == 0) {
                            ++free;
                        }
                    }
                }
                if (free >= this.tileSpan) {
                    this.targetX = (tileOf + l) * FairyWorld.tileSize + this.tileSpan * 8;
                    this.targetY = (n4 + rowOffset) / s * FairyWorld.tileSize + 8;
                    l = to + 1;
                    k = 4;
                }
            }
        }
        if (targetX == this.targetX && targetY == this.targetY) {
            this.findFreeLanding();
        }
        final int n11 = this.targetX - this.pixelX;
        final int n12 = this.targetY - this.pixelY;
        this.stepX = n11;
        this.stepY = n12;
        this.travelLength = FairyWorld.distance(n11, n12) << 4;
        this.travelLength += 1000;
    }
    
    public static final boolean overlaps(final int n, final int n2, final int n3, final int n4, final Monster monster) {
        if (monster.boatState == 1) {
            return false;
        }
        final int radiusX = monster.radiusX;
        if (n < monster.posX + radiusX && n + n3 >= monster.posX - radiusX) {
            final int radiusY = monster.radiusY;
            final int n5 = monster.posY - (monster.frameHeight << 15);
            if (n2 < n5 + radiusY && n2 + n4 >= n5 - radiusY) {
                return true;
            }
        }
        return false;
    }
    
    private boolean canReach(final Monster monster, final int n, final int n2) {
        return Math.abs(monster.posX - n) < this.rangeLimit && bottomY(monster) - n2 < this.rangeLimit && bottomY(monster) - n2 > -this.rangeLimit - (this.frameHeight << 14);
    }
    
    private boolean hasClearLine(final Monster monster, final int n, final int n2) {
        final int n3 = monster.posX - n;
        final int n4 = monster.posY - n2;
        final int shift = FairyWorld.stepShift(n3, n4);
        final int n5 = n3 >> shift;
        final int n6 = n4 >> shift;
        int n7 = n + n5;
        int n8 = n2 + n6;
        final int s = FairyWorld.mapWidth;
        final byte[] r = FairyWorld.tileMap;
        for (int step = 1 << shift; step >= 1; --step, n7 += n5, n8 += n6) {
            if (tileType(r[tileOf(n7) + tileOfY(n8) * s]) != 0) {
                return false;
            }
        }
        return true;
    }
    
    public static final int bottomY(final Monster monster) {
        return monster.posY - (monster.frameHeight << 15);
    }
    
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
            if (weaponID == this.weaponIds[this.weaponMax - 1]) {
                this.attackDone = true;
                this.hasSpecialWeapon = false;
            }
            return;
        }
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
        if (this.monsterType == 4) {
            final int n = this.posY - (this.frameHeight << 15);
            for (int i = 0; i < 4; ++i) {
                BulletPool.setOrigin(this.posX, n, this.weaponIds[i]);
            }
            final int row = n >> 16;
            if ((FairyWorld.random() & 0x1) == 0x0) {
                BulletPool.fire(this.pixelX - FairyWorld.tileSize, row, this.shotSpeed, this.weaponIds[0]);
                BulletPool.fire(this.pixelX + FairyWorld.tileSize, row, this.shotSpeed, this.weaponIds[1]);
                BulletPool.fire(this.pixelX, row - FairyWorld.tileSize, this.shotSpeed, this.weaponIds[2]);
                BulletPool.fire(this.pixelX, row + FairyWorld.tileSize, this.shotSpeed, this.weaponIds[3]);
            }
            else {
                int n2 = this.pixelX - FairyWorld.tileSize;
                BulletPool.fire(n2, row + FairyWorld.tileSize, this.shotSpeed, this.weaponIds[0]);
                BulletPool.fire(n2, row - FairyWorld.tileSize, this.shotSpeed, this.weaponIds[1]);
                n2 += 34;
                BulletPool.fire(n2, row - FairyWorld.tileSize, this.shotSpeed, this.weaponIds[2]);
                BulletPool.fire(n2, row + FairyWorld.tileSize, this.shotSpeed, this.weaponIds[3]);
            }
            this.weaponsUsed += 4;
        }
        else {
            BulletPool.fire(player.pixelX, bottomY(FairyWorld.player) >> 16, this.shotSpeed, weaponID);
            ++this.weaponsUsed;
        }
        if (this.monsterType == 11) {
            this.isVisible = false;
        }
        if (this.weaponsUsed == this.weaponSlots) {
            this.attackDone = true;
        }
    }
    
    private int findWeapon() {
        try {
            if (this.weaponsUsed >= this.weaponSlots) {
                return -1;
            }
            int n = 0;
            int n2 = this.weaponSlots;
            if (this.hasSpecialWeapon) {
                n2 = this.weaponMax;
            }
            else {
                n = this.weaponMax;
            }
            for (int n3 = n; n3 < n2; ++n3) {
                final int n4 = this.weaponIds[n3];
                if (BulletPool.inactive[n4]) {
                    return n4;
                }
            }
            return -1;
        }
        catch (Exception ex) {
            System.out.println("getWeaponID_LR" + ex);
            return -1;
        }
    }
    
    private void startAttack() {
        if (this.attackMode == 2 && this.weaponMax > 0) {
            final int n = this.weaponIds[this.weaponMax - 1];
            if (BulletPool.life[n] <= 0) {
                this.hasSpecialWeapon = true;
            }
        }
        this.aiState = 3;
        this.resetMove();
    }
    
    private void resetMove() {
        this.clearDirections();
        this.attackCounter = 0;
        this.destX = this.posX;
        this.destY = this.posY;
        this.nextX = this.posX;
        this.nextY = this.posY;
    }
    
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
    
    public final void setKnockback(final int n) {
        this.knockbackX = 0;
        this.knockbackY = 0;
        this.stunTime = 200;
        this.isStaggered = true;
        if (this.kind == 0) {
            this.isStaggered = false;
        }
        this.clearDirections();
        if (n == 0) {
            this.knockbackX = -5440;
        }
        else if (n == 3) {
            this.knockbackX = 5440;
        }
        else if (n == 1) {
            this.knockbackY = -5440;
        }
        else {
            this.knockbackY = 5440;
        }
    }
    
    public final boolean takeDamage(int n) {
        if (!this.isAlive() || this.isInvulnerable()) {
            return false;
        }
        if (n != 0) {
            // Scale damage by a random 75%..100% factor and round to the nearest whole point.
            final int roll = FairyWorld.random() & 0x3F;
            int scaled = n * (roll + 192);
            final int floor = scaled >> 8 << 8;
            if (scaled - floor >= 128) {
                scaled = floor + 256;
            }
            n = scaled >> 8;
            if (this.kind == 0) {
                if (FairyWorld.upgrades[1] != 0) {
                    n -= n >> 1;
                }
                if (FairyWorld.shield > 0) {
                    n >>= 1;
                    --FairyWorld.shieldHits;
                    if (FairyWorld.shieldHits == 0) {
                        FairyWorld.shield = 0;
                    }
                }
                this.invulnTimer = 1500;
            }
            else {
                if (FairyWorld.upgrades[3] != 0) {
                    n += 10;
                }
                if ((this.monsterType == 5 || this.monsterType == 6) && (FairyWorld.random() & 0x3) != 0x0) {
                    this.attackProgress = this.attackInterval * 14 >> 4;
                    this.isCharging = true;
                }
                else if (this.aiState != 3 && this.stunCounter <= 0 && (FairyWorld.random() & 0xF) < 6) {
                    this.attackProgress = this.attackInterval * 14 >> 4;
                }
                this.invulnTimer = 750;
            }
            if (n == 0) {
                n = 1;
            }
        }
        this.health -= n;
        this.hitDelta = -n;
        this.cooldown = 250;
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
    
    private void releaseWeapons() {
        for (int i = 0; i < this.weaponSlots; ++i) {
            BulletPool.deactivate(this.weaponIds[i]);
        }
    }
    
    // Moves from the previous position to the current one in small steps, resolving tile collisions on the way.
    private void walkTo(final byte[] array, final int n, final int n2) {
        final int n3 = n2 * n;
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
        if (stepY < 0) {
            fromY -= 371370;
        }
        int lastX = fromX;
        int lastY = fromY;
        int curX = fromX + stepX;
        int curY = fromY + stepY;
        for (int i = 1 << shift; i >= 1; --i) {
            this.moveAndCollide(curX, curY, alt);
            final int left = tileOf(curX - this.radiusX);
            final int right = tileOf(curX + this.radiusX);
            final int row = tileOfY(curY);
            final int top = row * (FairyWorld.tileSize << 16);
            final int bottom = top + (FairyWorld.tileSize << 16);
            final int rowStart = row * n;
            if (rowStart >= 0 && rowStart < n3) {
                for (int col = left; col <= right; ++col) {
                    if (col >= 0 && col < n) {
                        final int index = rowStart + col;
                        if (tileType(array[index]) != 0 && (this.kind != 0 || this.kind == 0 && tileType(array[index]) != 5) && tileType(array[index]) != 7) {
                            final int tileLeft = col * (FairyWorld.tileSize << 16);
                            final int tileRight = tileLeft + (FairyWorld.tileSize << 16);
                            if (lastX + this.radiusX <= tileLeft && curX + this.radiusX > tileLeft || lastX - this.radiusX >= tileRight && curX - this.radiusX < tileRight) {
                                if (rowStart >= n && (tileType(array[index - n]) == 0 || this.kind == 0 && tileType(array[index - n]) == 5) && curY < top + (FairyWorld.tileSize << 15) && curY >= top) {
                                    stepY = 0;
                                    this.posY = top - 1;
                                }
                                else if (rowStart < n3 - n && (tileType(array[index + n]) == 0 || this.kind == 0 && tileType(array[index + n]) == 5) && curY > bottom - 371370) {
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
                            if (lastY <= top && curY > top || lastY >= bottom && curY < bottom) {
                                if (col > 0 && (tileType(array[index - 1]) == 0 || this.kind == 0 && tileType(array[index - 1]) == 5) && frontRight < tileLeft + (FairyWorld.tileSize << 15) && frontRight >= tileLeft) {
                                    stepX = 0;
                                    this.posX = tileLeft - (this.radiusX + 1);
                                }
                                else if (col < n - 1 && (tileType(array[index + 1]) == 0 || this.kind == 0 && tileType(array[index + 1]) == 5) && frontLeft > tileRight - (FairyWorld.tileSize << 15) && frontLeft <= tileRight) {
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
                        else if (index >= n && tileType(array[index - n]) != 0 && (this.kind != 0 || this.kind == 0 && tileType(array[index - n]) != 5) && stepX != 0 && curY - top < 371370) {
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
        if (this.kind == 1 || (this.kind == 0 && this.monsterType > 0)) {
            if (FairyWorld.gameMode == 1) {
                if (this.stunTime == 0 && (hitSide != 0 || hitFloor != 0)) {
                    if (!this.pathBlocked && hitColumn != 0 && hitColumn != n - 1 && hitRow > 2 && hitRow != n2 - 1) {
                        if (hitSide != 0) {
                            final int edgeY = this.findEdgeY(hitIndex, hitRow, array, n);
                            this.setTarget(this.posX, edgeY);
                            return;
                        }
                        this.setTarget(this.findEdgeX(hitIndex, hitColumn, array), this.posY);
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
                    System.out.println("findDestination_monsters Exception!!");
                }
            }
        }
    }
    
    private int findEdgeY(final int n, final int n2, final byte[] array, final int n3) {
        int n4 = 0;
        int n5 = 0;
        int i = n;
        final int limit = FairyWorld.mapHeight * n3;
        while (i < array.length && tileType(array[i]) != 0) {
            i += n3;
            ++n4;
            if (i >= limit) {
                n4 = 1073741824;
                break;
            }
        }
        int j = n;
        while (j >= 0 && tileType(array[j]) != 0) {
            j -= n3;
            ++n5;
            if (j < 0) {
                n5 = 1073741824;
                break;
            }
        }
        int n6;
        if (n4 <= n5) {
            n6 = n2 + n4;
        }
        else {
            n6 = n2 - n5;
        }
        return n6 * (FairyWorld.tileSize << 16) + (FairyWorld.tileSize << 15);
    }
    
    private int findEdgeX(final int n, final int n2, final byte[] array) {
        int n3 = 0;
        int n4 = 0;
        int i = n;
        int n5 = 0;
        while (n5 < this.tileSpan && i < array.length) {
            if (tileType(array[i]) == 0) {
                ++n5;
            }
            ++i;
            ++n3;
        }
        int j = n;
        int n6 = 0;
        while (n6 < this.tileSpan && j >= 0) {
            if (tileType(array[j]) == 0) {
                ++n6;
            }
            --j;
            ++n4;
        }
        int n7;
        if (n3 <= n4) {
            n7 = n2 + n3;
            n7 *= FairyWorld.tileSize << 16;
            n7 += this.radiusX;
        }
        else {
            n7 = n2 - --n4;
            n7 *= FairyWorld.tileSize << 16;
            n7 -= this.radiusX;
        }
        return n7;
    }
    
    private void checkDoor(final int n, final int n2) {
        if (this.boatState == 0) {
            final int count = FairyWorld.doorCount * 6;
            final byte[] tiles = FairyWorld.doors;
            for (int i = 0; i < count; i += 6) {
                if (n == tiles[i + 0] && n2 == tiles[i + 1]) {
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
    
    public final boolean isMoving() {
        return this.posX != this.prevPosX || this.posY != this.prevPosY || this.altitude != this.prevAltitude;
    }
}

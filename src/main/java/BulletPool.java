/**
 * Runs a fixed-size projectile pool stored as parallel arrays indexed by slot, with positions in
 * 16.16 fixed point and their integer pixel parts kept in posXHigh/posYHigh. A caller takes a slot
 * with allocate, places it with setOrigin, then starts it with fire, fireAngled or launch, each of
 * which sets state 1. Each frame updateAll passes every slot in state 1 to updateBullet.
 * updateBullet picks the slot's next point by its kind, then sweeps a hit box from the old point
 * to the new one in equal sub-steps, testing the player or the monsters, and writes the end point
 * back through setOrigin. Stopped slots get state 0 or 2 and are no longer moved.
 */
public final class BulletPool {
    // Backing storage for the projectile pool.  The class treats every
    // array as a struct-of-arrays record keyed by a small integer slot.
    private static int sway[] = new int[50];
    /**
     * range, originX, swayAmount and the unnumbered sway array are read only on the kind 4 path.
     * They have a fixed length of 50 rather than capacity, so slots used with kind 4 must stay
     * below 50.
     */
    private static int range[] = new int[50];
    private static int originX[] = new int[50];
    private static int swayAmount[] = new int[50];
    /**
     * Kind 4 computes its wave as windStrength times sin(phase >> timeShift), shifted right by 11.
     */
    public static int windStrength;
    public static int timeShift;

    /**
     * Set once in the static block, so the FairyWorld shooter counts must be valid before
     * BulletPool is first touched. updateAll skips the first 35 slots unless a skill is running.
     */
    private static final int capacity;

    // Shared pool arrays.
    public static int[] posX = null;
    /**
     * Positions are 16.16 fixed point. For the straight-line kinds, velX/velY are added per unit
     * of deltaTime. speed and phase mean different things per kind: elapsed time, angle
     * accumulator or travel duration.
     */
    public static int[] posY = null;
    public static int[] velX = null;
    public static int[] velY = null;
    public static int[] speed = null;
    public static int[] phase = null;

    // Per-slot data used to simulate each projectile's motion curve.
    private static int[] startX = null;
    /**
     * startX/startY anchor the kind 0 eased path, and kind 4 reuses startY as its pixel start row.
     * scale holds kind 0's pixel distance. bounced lets a bullet be reflected only once per
     * firing.
     */
    private static int[] startY = null;
    private static int[] scale = null;
    private static boolean[] bounced = null;

    /**
     * life counts down by deltaTime, but only kinds 10 and 6–8 are expired by it. damage is the
     * amount passed to takeDamage on a hit.
     */
    public static int[] life = null;
    public static byte[] damage = null;

    /**
     * Pixel parts (value >> 16) of posX/posY. They stay in step only because every position write
     * goes through setOrigin.
     */
    public static short[] posXHigh = null;
    public static short[] posYHigh = null;

    /**
     * state 1 means moving and updated, 0 means stopped in flight, 2 means cleared. nextSlot rises
     * by one per allocate and is lowered only by clearFrom.
     */
    public static byte[] state = null;
    public static int nextSlot = 0;

    /**
     * kind is the type code given to allocate and selects the motion branch in updateBullet.
     * inactive is true whenever the slot is not flying.
     */
    public static byte[] kind = null;
    public static boolean[] inactive = null;

    static {
        // With shooterCount 2 and extraShooterCount 1 this gives 16 + 35 + 8 = 59 slots.
        capacity = 8 * FairyWorld.shooterCount + 35 + FairyWorld.extraShooterCount * 8;
        kind = new byte[capacity];
        state = new byte[capacity];
        posX = new int[capacity];
        posY = new int[capacity];
        velX = new int[capacity];
        velY = new int[capacity];
        posXHigh = new short[capacity];
        posYHigh = new short[capacity];
        speed = new int[capacity];
        phase = new int[capacity];
        life = new int[capacity];
        startX = new int[capacity];
        startY = new int[capacity];
        bounced = new boolean[capacity];
        scale = new int[capacity];
        damage = new byte[capacity];
        inactive = new boolean[capacity];
    }

    /**
     * Folds a degree angle into 0..90 by symmetry, so the table needs only 91 entries. For
     * example, 200 becomes 160 with sign −1, then 20, giving −sinTable[20]. The wrap loops run
     * once per 360 degrees outside the 0..359 range.
     */
    public static final int sin(int angle) {
        int sign = 1;
        while (angle < 0) angle += 360;
        while (angle >= 360) angle -= 360;
        if (angle >= 180) {
            sign = -1;
            angle = 360 - angle;
        }
        if (angle > 90) {
            angle = 180 - angle;
        }
        return sign * FairyWorld.sinTable[angle];
    }

    /**
     * Folds the angle the same way, but the sign flips in the second quadrant. For example, 300
     * becomes 60 and returns +cosTable[60], while 200 becomes 160, then 20, and returns
     * −cosTable[20].
     */
    public static final int cos(int angle) {
        int sign = 1;
        while (angle < 0) angle += 360;
        while (angle >= 360) angle -= 360;
        if (angle >= 180) {
            angle = 360 - angle;
        }
        if (angle > 90) {
            sign = -1;
            angle = 180 - angle;
        }
        return sign * FairyWorld.cosTable[angle];
    }

    /**
     * Marks every slot from from up to capacity as cleared and rewinds nextSlot so those slots are
     * handed out again. Slots below from keep their state.
     */
    public static final void clearFrom(int from) {
        for (int i = from; i < capacity; i++) {
            deactivate(i);
        }
        nextSlot = from;
    }

    public static final void deactivate(int slot) {
        // Only state changes here; inactive and the motion fields keep their values.
        state[slot] = 2;
    }

    /**
     * Hands out nextSlot with no capacity check, so the caller must not allocate more than
     * capacity slots between clearFrom calls.
     */
    public static final int allocate(int type) {
        int slot = nextSlot;
        kind[slot] = (byte) type;
        state[slot] = 0;
        inactive[slot] = true;
        bounced[slot] = false;
        // In game mode 1, kinds 10 and 6–8 are created already cleared with no life, so updateAll
        // never moves them.
        if (type == 10 && FairyWorld.gameMode == 1) {
            state[slot] = 2;
            life[slot] = 0;
        }
        if (type >= 6 && type <= 8 && FairyWorld.gameMode == 1) {
            state[slot] = 2;
            life[slot] = 0;
        }
        nextSlot++;
        return slot;
    }

    /**
     * For example, worldX 327680 (5 << 16) stores posXHigh 5. If the slot index is bad, the
     * exception is printed and any fields already written stay changed.
     */
    public static final void setOrigin(int worldX, int worldY, int slot) {
        try {
            posX[slot] = worldX;
            posY[slot] = worldY;
            posXHigh[slot] = (short)(worldX >> 16);
            posYHigh[slot] = (short)(worldY >> 16);
        } catch (Exception ex) {
            System.out.println("setOrigin:" + ex);
        }
    }

    public static final void updateAll(int deltaTime) {
        int start = 35;
        // While a skill runs, the reserved low slots are updated as well.
        if (FairyWorld.skillTimer > 0) {
            start = 0;
        }
        for (int idx = start; idx < nextSlot; idx++) {
            if (state[idx] == 1) {
                // During a skill, kinds 0, 1, 3 and 10 are frozen. The continue also skips their
                // phase advance below.
                if (FairyWorld.skillTimer > 0
                    && (kind[idx] == 0 || kind[idx] == 1 || kind[idx] == 3 || kind[idx] == 10)) {
                    continue;
                }
                updateBullet(deltaTime, idx);
                // An orbiting kind 10 bullet expires once its life reaches zero.
                if (kind[idx] == 10) {
                    life[idx] -= deltaTime;
                    if (life[idx] <= 0) {
                        state[idx] = 2;
                        inactive[idx] = true;
                    }
                }
                // Kinds 6–8 also zero their velocity on expiry, because they add to that velocity
                // each frame.
                if (kind[idx] >= 6 && kind[idx] <= 8) {
                    life[idx] -= deltaTime;
                    if (life[idx] <= 0) {
                        velX[idx] = 0;
                        velY[idx] = 0;
                        state[idx] = 2;
                        inactive[idx] = true;
                    }
                }
            }
            // This phase advance runs for slots in any state, not only moving ones. Kind 10's
            // angle grows while kinds 6–8 turn the other way.
            if (kind[idx] == 10) {
                phase[idx] += deltaTime * speed[idx];
            }
            if (kind[idx] >= 6 && kind[idx] <= 8) {
                phase[idx] -= deltaTime * speed[idx];
            }
        }
    }

    /**
     * Starts a slot without setting velocity. It is meant for kinds whose motion comes from phase
     * and speed, and it grants 12000 time units of life.
     */
    public static final void launch(int slot) {
        inactive[slot] = false;
        life[slot] = 12000;
        state[slot] = 1;
    }

    /**
     * Each branch sets the previous point (left, top), the target point (nextX, nextY) and a
     * hit-box size. The shared sweep after the branches then moves the box and runs collisions.
     */
    private static void updateBullet(int deltaTime, int slot) {
        byte type = kind[slot];
        try {
            int left = posX[slot];
            int top = posY[slot];
            int width = 1507328;
            int height = 1507328;
            int nextX = 0;
            int nextY = 0;
            if (type == 10) {
                // phase >> 5 is used as the angle in degrees. The previous point uses the angle
                // from deltaTime earlier, so the sweep covers this frame's arc.
                int segment = phase[slot] >> 5;
                int prevSegment = (phase[slot] - deltaTime) >> 5;
                nextX = posX[slot] + 68 * FairyWorld.cos(segment);
                nextY = posY[slot] + 68 * FairyWorld.sin(segment);
                left = posX[slot] + 68 * FairyWorld.cos(prevSegment);
                top = posY[slot] + 68 * FairyWorld.sin(prevSegment);
            } else if (type >= 6 && type <= 8) {
                int segment = phase[slot] >> 5;
                int prevSegment = (phase[slot] - deltaTime) >> 5;
                // Each frame the velocity grows by 2 plus a quarter of the pixel distance to the
                // player, so the farther the bullet is from the player, the faster it speeds up.
                int axis = FairyWorld.distance(posXHigh[slot] - FairyWorld.player.pixelX, posYHigh[slot] - FairyWorld.player.pixelY);
                velX[slot] += 2 + (axis >> 2);
                velY[slot] += 2 + (axis >> 2);
                nextX = posX[slot] + velX[slot] * FairyWorld.sin(segment);
                nextY = posY[slot] + velY[slot] * FairyWorld.cos(segment);
                left = posX[slot] + velX[slot] * FairyWorld.sin(prevSegment);
                top = posY[slot] + velY[slot] * FairyWorld.cos(prevSegment);
                // The bounds test reads the stored position from before this frame's move.
                if (isOutOfBounds(slot)) {
                    state[slot] = 0;
                    inactive[slot] = true;
                }
            } else if (type == 2) {
                // Type 2 projectiles home toward the player's upper body.
                int targetX = FairyWorld.player.pixelX - (posXHigh[slot]);
                int targetY = FairyWorld.player.pixelY - (FairyWorld.player.frameHeight >> 2) - posYHigh[slot];
                int distance = FairyWorld.distance(targetX, targetY);
                // The direction is scaled by speed × 128 and then divided by the distance, so the
                // speed stays the same whatever the range. For example, targetX 30, distance 50
                // and speed 2 give 30 × 256 / 50 = 153.
                int dirX = targetX * (speed[slot] * 128);
                int dirY = targetY * (speed[slot] * 128);
                if (distance != 0) {
                    dirX /= distance;
                    dirY /= distance;
                }
                velX[slot] = dirX;
                velY[slot] = dirY;
                nextX = posX[slot] + velX[slot] * deltaTime;
                nextY = posY[slot] + velY[slot] * deltaTime;
                // phase acts as elapsed flight time here, so a homing bullet stops after 5000 time
                // units.
                if (BulletPool.phase[slot] >= 5000) {
                    state[slot] = 0;
                    inactive[slot] = true;
                }
                if (isOutOfBounds(slot)) {
                    state[slot] = 0;
                    inactive[slot] = true;
                }
                BulletPool.phase[slot] = BulletPool.phase[slot] + deltaTime;
                width = 131072;
                height = 131072;
            } else if (type == 4) {
                // Takes away last frame's sideways offset, which lies along the normal (velY,
                // −velX). The straight path then advances without the wave building up.
                int ox = posX[slot] + ((velY[slot] * swayAmount[slot] * sway[slot]) >> 4);
                int oy = posY[slot] - ((velX[slot] * swayAmount[slot] * sway[slot]) >> 4);
                int nx = ox + velX[slot] * deltaTime;
                int ny = oy + velY[slot] * deltaTime;
                int distance = FairyWorld.distance((nx >> 16) - originX[slot], (ny >> 16) - startY[slot]);
                int clamped_range = 0;
                // Triangle envelope: the sway grows to the middle of the flight and shrinks at the
                // end. With range 100, a distance of 30 gives 60, 70 gives 60, and exactly 50
                // gives 100.
                if (distance < range[slot] / 2) {
                    clamped_range = distance * 2;
                } else {
                    clamped_range = (range[slot] - distance) * 2;
                }
                int wave = (windStrength * FairyWorld.sin(BulletPool.phase[slot] >> timeShift)) >> 11;
                nextX = nx - ((velY[slot] * clamped_range * wave) >> 4);
                nextY = ny + ((velX[slot] * clamped_range * wave) >> 4);
                // Saves the offset just applied so the next frame can take it away first.
                swayAmount[slot] = clamped_range;
                sway[slot] = wave;
                BulletPool.phase[slot] = BulletPool.phase[slot] + deltaTime;
                // Past the target range the bullet stops where it was, because the sweep then has
                // zero length.
                if (distance > range[slot]) {
                    state[slot] = 0;
                    inactive[slot] = true;
                    nextX = left;
                    nextY = top;
                }
            } else if (type == 1 || type == 3 || type == 5 || type == 9) {
                nextX = posX[slot] + velX[slot] * deltaTime;
                nextY = posY[slot] + velY[slot] * deltaTime;
                if (isOutOfBounds(slot)) {
                    state[slot] = 0;
                    inactive[slot] = true;
                }
                // Kinds 1, 3 and 5 keep the default box; kind 9 gets a taller one.
                if (type == 3 || type == 5) {
                    width = 1507328;
                    height = 1507328;
                } else if (type == 2) {
                    width = 131072;
                    height = 131072;
                } else if (type == 9) {
                    width = 1703936;
                    height = 2555904;
                }
            } else {
                // Remaining types ease along the aimed line as elapsed time grows.
                int dist = speed[slot];
                int timeUsed = phase[slot] << 15;
                int normalized = dist >> 1;
                int scaledTime = timeUsed / normalized;
                // For distance 100 and speedValue 10, fire sets speed to 1400. At phase 350: (350
                // << 15) / 700 = 16384, then × 100 >> 15 gives 50 pixels. Nothing clamps the value
                // past scale, and phase << 15 overflows from phase 65536 on.
                int progress = (scaledTime * scale[slot]) >> 15;
                if (isOutOfBounds(slot)) {
                    state[slot] = 0;
                    inactive[slot] = true;
                }
                nextX = startX[slot] + (velX[slot] * progress);
                nextY = startY[slot] + (velY[slot] * progress);
                width = 655360;
                height = 655360;
                phase[slot] = phase[slot] + deltaTime;
            }
            int moveX = nextX - left;
            int moveY = nextY - top;
            // The move is cut into 2^stepBits equal steps so a fast bullet cannot pass over a
            // target. Shifting right rounds each step down, so the end point can fall short of
            // nextX by up to 2^stepBits − 1 units.
            int stepBits = FairyWorld.stepShift(moveX, moveY);
            int stepX = moveX >> stepBits;
            int stepY = moveY >> stepBits;
            // The collision box is half the declared size and centred on the bullet point.
            // hitLeft/hitTop are its corner.
            int halfWidth = width >> 1;
            int halfHeight = height >> 1;
            int hitLeft = left - (halfWidth >> 1);
            int hitTop = top - (halfHeight >> 1);
            boolean canHitPlayer = true;
            Monster player = FairyWorld.player;
            int knockbackDir;
            if (player.isInvulnerable()) {
                canHitPlayer = false;
            }
            knockbackDir = 0;
            // Knockback code comes from the dominant step axis: horizontal gives 3, or 0 when
            // moving left; otherwise vertical gives 2, or 1 when moving up. A tie counts as
            // vertical.
            if (Math.abs(stepX) > Math.abs(stepY)) {
                knockbackDir = 3;
                if (stepX < 0) {
                    knockbackDir = 0;
                }
            } else {
                knockbackDir = 2;
                if (stepY < 0) {
                    knockbackDir = 1;
                }
            }
            int stepCount = 1 << stepBits;
            for (int i = stepCount; i >= 1; i--) {
                // Kinds 6–8 never collide; they only move through the steps.
                if (type < 6 || type > 8) {
                    if (type == 5) {
                        int monsterCount = FairyWorld.monsterCount;
                        int m = 0;
                        while (true) {
                            if (m >= monsterCount) {
                                break;
                            }
                            Monster target = FairyWorld.monsters[m];
                            // A monster is skipped if its aiState is 4, if its elevation is at or
                            // above the player's frame height, or if its teleport timer is between
                            // 1 and 1000. The first overlapping monster takes the hit.
                            if (target.aiState == 4 || target.elevation >= player.frameHeight) {
                            } else if (target.teleportTimer > 0 && target.teleportTimer <= 1000) {
                            } else if (Monster.overlaps(hitLeft, hitTop, halfWidth, halfHeight, target)) {
                                state[slot] = 0;
                                inactive[slot] = true;
                                if (target.takeDamage(damage[slot])) {
                                    target.setKnockback(knockbackDir);
                                }
                                // Returning here skips setOrigin, so the stopped bullet keeps last
                                // frame's position.
                                return;
                            }
                            m++;
                        }
                    } else if (type == 9) {
                        if (FairyWorld.gameMode == 1) {
                            int monsterCount = FairyWorld.monsterCount;
                            int m = 0;
                            while (true) {
                                if (m >= monsterCount) {
                                    break;
                                }
                                Monster target = FairyWorld.monsters[m];
                                if (target.aiState == 4 || target.elevation >= player.frameHeight) {
                                } else if (target.teleportTimer > 0 && target.teleportTimer <= 1000) {
                                } else if (Monster.overlaps(hitLeft, hitTop, halfWidth, halfHeight, target)) {
                                    state[slot] = 0;
                                    inactive[slot] = true;
                                    if (target.takeDamage(damage[slot])) {
                                        target.setKnockback(knockbackDir);
                                    }
                                    return;
                                }
                                m++;
                            }
                        } else {
                            int tileX = posXHigh[slot] / FairyWorld.tileSize;
                            int tileY = posYHigh[slot] / FairyWorld.tileSize;
                            // Outside game mode 1, kind 9 is checked only while its pixel position
                            // stays in the camera view along the axis the player faces (facing 0
                            // or 3 is horizontal, 1 or 2 is vertical). Leaving the view ends the
                            // skill.
                            if ((FairyWorld.player.facing != 0 && FairyWorld.player.facing != 3)
                                || (posXHigh[slot] > FairyWorld.cameraX && posXHigh[slot] < FairyWorld.cameraX
                                    + GameMIDlet.screenWidth)) {
                                if ((FairyWorld.player.facing != 1 && FairyWorld.player.facing != 2)
                                    || (posYHigh[slot] > FairyWorld.cameraY && posYHigh[slot] < FairyWorld.cameraY
                                        + GameMIDlet.screenHeight)) {
                                    int total = 0;
                                    int row = 0;
                                    // tileObjects holds rows of six ints: tile x, tile y, a flag,
                                    // and the kind at offset 5. A flag of 1 swaps in the kind for
                                    // the current stage.
                                    while (row < FairyWorld.tileObjectCount) {
                                        int requiredKind = FairyWorld.breakableKind;
                                        if (FairyWorld.tileObjects[total + 2] == 1) {
                                            requiredKind = FairyWorld.breakableKinds[FairyWorld.stage];
                                        }
                                        if (FairyWorld.tileObjects[total + 5] == requiredKind
                                            && FairyWorld.tileObjects[total + 0] == tileX
                                            && FairyWorld.tileObjects[total + 1] == tileY) {
                                            FairyWorld.setSkillActive(false);
                                            FairyWorld.skillTimer = 0;
                                            FairyWorld.skillFrame = 0;
                                            deactivate(slot);
                                            // break only leaves the tile scan. The remaining
                                            // sub-steps and setOrigin still run for the cleared
                                            // slot.
                                            break;
                                        }
                                        total += 6;
                                        row++;
                                    }
                                } else {
                                    FairyWorld.skillTimer = 0;
                                    FairyWorld.skillFrame = 0;
                                    deactivate(slot);
                                    return;
                                }
                            } else {
                                FairyWorld.skillTimer = 0;
                                FairyWorld.skillFrame = 0;
                                deactivate(slot);
                                return;
                            }
                        }
                    } else if (FairyWorld.reflectTime > 0 && type != 10 && type != 0 && type != 2) {
                        if ((type == 1 || type == 3) && !bounced[slot]) {
                            // Reflect the bullet off the player while the reflect effect lasts.
                            if (hitLeft < player.posX + 851968
                                && (hitLeft + halfWidth) >= player.posX - 851968) {
                                int playerBottom = Monster.bottomY(FairyWorld.player);
                                if (hitTop < playerBottom + 1114112
                                    && (hitTop + halfHeight) >= playerBottom - 1114112) {
                                    bounced[slot] = true;
                                    int centerX = hitLeft + (halfWidth >> 1);
                                    int centerY = hitTop + (halfHeight >> 1);
                                    // A velocity component is flipped only if it points toward the
                                    // player's centre, so a bullet already moving away keeps
                                    // going.
                                    if ((centerX < player.posX && stepX > 0)
                                        || (centerX >= player.posX && stepX < 0)) {
                                        velX[slot] = -velX[slot];
                                        stepX = -stepX;
                                    }
                                    if ((centerY < playerBottom && stepY > 0)
                                        || (centerY >= playerBottom && stepY < 0)) {
                                        velY[slot] = -velY[slot];
                                        stepY = -stepY;
                                    }
                                    // Each reflection uses one charge, and the effect ends when
                                    // the charges run out.
                                    FairyWorld.reflectHits--;
                                    if (FairyWorld.reflectHits <= 0) {
                                        FairyWorld.reflectTime = 0;
                                    }
                                }
                            }
                        }
                    } else if (canHitPlayer) {
                        // canHitPlayer limits the player to one hit per update, even across many
                        // sub-steps.
                        if (Monster.overlaps(hitLeft, hitTop, halfWidth, halfHeight, player)) {
                            canHitPlayer = false;
                            if (player.takeDamage(damage[slot])) {
                                player.setKnockback(knockbackDir);
                            }
                            if (type == 2) {
                                // Type 2 projectiles stop as soon as they strike the player.
                                state[slot] = 0;
                                inactive[slot] = true;
                            }
                        }
                    }
                }
                hitLeft += stepX;
                hitTop += stepY;
            }
            // Writes back the box centre. This puts the bullet at nextX less the rounding lost in
            // the steps.
            setOrigin(hitLeft + (halfWidth >> 1), hitTop + (halfHeight >> 1), slot);
            return;
        } catch (Exception ex) {
            System.out.println("updateBullet error! type:" + type + ex);
            return;
        }
    }

    private static boolean isOutOfBounds(int slot) {
        int px = posX[slot];
        int py = posY[slot];
        // Bounds allow a fixed margin below zero and two tiles past the map's far edges, since
        // tileSize << 17 is two tiles in fixed point.
        if (px >= -2228224 && py >= -2228224
            && px <= (FairyWorld.mapWidth * (FairyWorld.tileSize << 16))
                + (FairyWorld.tileSize << 17)
            && py <= (FairyWorld.mapHeight * (FairyWorld.tileSize << 16))
                + (FairyWorld.tileSize << 17)) {
            return false;
        }
        return true;
    }

    /**
     * Aims a placed slot at a pixel target. The aim uses the slot's stored pixel origin, so
     * setOrigin must run first.
     */
    public static final void fire(int targetX, int targetY, int speedValue, int slot) {
        try {
            int sourceX = posXHigh[slot];
            int sourceY = posYHigh[slot];
            int dx = targetX - sourceX;
            int dy = targetY - sourceY;
            int distance = FairyWorld.distance(dx, dy);
            byte type = kind[slot];
            if (type == 0) {
                // Kind 0 stores a 16.16 unit direction, for example 30 × 65536 / 50 = 39321, and
                // the time to cover distance in speed. When the distance is zero, speed stays
                // speedValue and scale is 0, so progress never grows.
                dx <<= 16;
                dy <<= 16;
                startX[slot] = posX[slot];
                startY[slot] = posY[slot];
                speed[slot] = speedValue;
                if (distance != 0) {
                    speed[slot] = speed[slot] * distance;
                    speed[slot] = speed[slot] + 400;
                }
                scale[slot] = distance;
            } else if (type == 2) {
                speed[slot] = speedValue;
                dx *= (speed[slot] * 128);
                dy *= (speed[slot] * 128);
            } else {
                if (type == 4) {
                    // Type 4 uses per-slot sway tables to guide its swing.
                    try {
                        originX[slot] = posXHigh[slot];
                        startY[slot] = posYHigh[slot];
                        range[slot] = distance;
                        swayAmount[slot] = 0;
                        sway[slot] = 0;
                        // Spacing the start phase by slot lets bullets from one volley sway out of
                        // step.
                        int spread = slot * 400;
                        BulletPool.phase[slot] = spread;
                        int amplitude = speedValue << 7;
                        dx *= amplitude;
                        dy *= amplitude;
                    } catch (Exception ex) {
                        System.out.println("" + slot + "++++++" + ex);
                    }
                } else {
                    int speedBoost = speedValue << 7;
                    dx *= speedBoost;
                    dy *= speedBoost;
                }
            }
            // When the distance is zero, the scaled delta is already zero, so the velocity stays
            // zero.
            if (distance != 0) {
                dx /= distance;
                dy /= distance;
            }
            bounced[slot] = false;
            // Kind 4 keeps its slot-based start phase; every other kind restarts its timer.
            if (type != 4)
                BulletPool.phase[slot] = 0;
            velX[slot] = dx;
            velY[slot] = dy;
            state[slot] = 1;
            inactive[slot] = false;
        } catch (Exception ex) {
            System.out.println("++++++" + ex);
        }
    }

    /**
     * Sets velocity only, leaving position and life alone. Multiplication binds before >> 5, so a
     * table value of 64 at speed 10 gives 640 >> 5 = 20.
     */
    public static final void fireAngled(int angle, int speedValue, int slot) {
        bounced[slot] = false;
        phase[slot] = 0;
        velX[slot] = cos(angle) * speedValue >> 5;
        velY[slot] = sin(angle) * speedValue >> 5;
        state[slot] = 1;
        inactive[slot] = false;
    }
}

/*
 * Models one creep on the tile map. loadStats scales hit points and the kill reward from
 * MonsterInfo by level. update advances the animation and, while the creep is idle, moves it a
 * fixed step each time its animation changes frame, turning it on path tiles through followPath.
 * It also ticks status effects and walks the creep through the kill, death and finish states, and
 * render draws it by state. applyAttack is the only way damage and effects arrive, and it acts
 * only while isReady holds. Boss animation frames and their timer are static, so every boss creep
 * shares them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Creep extends Sprite
{
    // object types
    public static final int TYPE_PAWN = 0;

    // fixed level
    public static final int TYPE_FIXED_LEVEL = 6;

    // states
    public static final int STATE_IDLE = 0;
    /**
     * State flow used by update: KILLED is set when hp reaches zero, pays the reward once and
     * becomes DEATH, which plays its bounce and becomes FINISH. FINISH is also set when the creep
     * leaves the map. Only IDLE accepts attacks and moves.
     */
    public static final int STATE_DEATH = 1;
    public static final int STATE_FINISH = 3;
    public static final int STATE_MOVE = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int STATE_KILLED = 7;

    // effect types
    private static final int EFFECT_NONE = 0;
    /**
     * Effect codes as passed to applyAttack; any other value applies only the plain hp damage,
     * because the switch has no default branch.
     */
    private static final int EFFECT_FREEZE = 1;
    private static final int EFFECT_POISON = 2;
    private static final int EFFECT_BASH = 3;
    private static final int EFFECT_ROBBER = 4;

    // frames
    public static final int FRAME_MAX_NORTH = 0;
    public static final int FRAME_MAX_EAST = 1;
    public static final int FRAME_MAX_SOUTH = 2;
    public static final int FRAME_MAX_WEST = 3;

    /**
     * Holds one of the FRAME_MAX_* values, which picks both the movement axis in update and the
     * turn rules in followPath.
     */
    private byte facing;
    /**
     * One frame sequence per facing; followPath swaps sequence to the one that matches the new
     * facing.
     */
    private int[][] pathNorth;
    private int[][] pathEast;
    private int[][] pathSouth;
    private int[][] pathWest;

    private int state;

    private int type;
    private int level = 1;
    public  boolean flying = false;

    /**
     * hp and maxHp stay 0 for TYPE_FIXED_LEVEL, since its constructor skips loadStats.
     */
    private int hp = 0;
    private int maxHp = 0;
    /**
     * Set from the worth formula in loadStats and handed to world.rewardKill when the creep is
     * killed.
     */
    private int reward = 0;
    
    /**
     * Map pixel coordinates, snapped to a tile centre whenever followPath applies a turn.
     */
    public int x, y;
    
    // effects
    public boolean slowed = false;
    private int effectType = EFFECT_NONE;
    private int effectThreshold = 0;
    private int effectProgress;
    private int effectDuration;
    private int effectDamage;
    private boolean  effectHitsHp = true;
    private boolean  immunePoison;
    private boolean  immuneBash;
    private boolean  immuneFreeze;
    private boolean  immuneRobber;
    
    // attacker
    private int attackerID = -1;
    
    // death animation offset
    private int bounceOffset = 0;
    
    // animation control
    private int animTick = 0;

    public int routeIndex;

    public boolean passed = false;
    
    public boolean isBoss = false;
    
    // animations of boss
    private static ImageFrame bossSprite;
    /**
     * Shared by all boss creeps and filled by setBoss; drawHealthBar picks one of the three
     * entries using bossAnimTick.
     */
    private static ImageFrame[] bossFrames;
    
    /**
     * Advanced in update by every boss creep and reset to 0 once it reaches 500, so it stays in
     * 0..499.
     */
    private static int bossAnimTick;

    /**
     * TYPE_FIXED_LEVEL creeps skip loadStats: they start IDLE with no frames, zero hp and no
     * MonsterInfo stats. Every other type starts in the state loadStats sets.
     */
    public Creep(int type, int level, GameEngine world, int initX, int initY, int routeIndex)
    {
        super(world);

        // set fields
        this.type = type;
        this.level = level;
        this.facing = FRAME_MAX_NORTH;
        this.x = initX;
        this.y = initY;
        this.routeIndex = routeIndex;
        
        this.isBoss = false;

        if (type == TYPE_FIXED_LEVEL)
        {
            this.state = STATE_IDLE;
        }
        else
        {
            this.loadStats();
        }
    }

    /**
     * hp and the kill reward use the same shape, base * (mulX * level / divX + addX), evaluated
     * with MathUtil. For example, baseHP 10, mulHP 2, divHP 2 and addHP 1 at level 3 give 10 * (6
     * / 2 + 1) = 40.
     */
    private void loadStats()
    {
        MonsterInfo info = this.world.getMonsterInfo(this.type);
        
        this.flying = info.flying;
        this.immunePoison = info.resistPoison;
        this.immuneFreeze = info.resistFreeze;
        this.immuneBash = info.resistBash;
        this.immuneRobber = info.resistRobber;

        int fpLevel = MathUtil.toFixed(this.level);
        int fpMulHP = MathUtil.toFixed(info.mulHP);
        int fpDivHP = MathUtil.toFixed(info.divHP);
        int fpAddHP = MathUtil.toFixed(info.addHP);
        int fpHP = MathUtil.toFixed(info.baseHP);
        fpHP = MathUtil.multiply(fpHP, MathUtil.divide(MathUtil.multiply(fpMulHP, fpLevel), fpDivHP) + fpAddHP);
        this.hp = MathUtil.fromFixed(fpHP);
        this.maxHp = this.hp;

        int fpMulWorth = MathUtil.toFixed(info.mulWorth);
        int fpDivWorth = MathUtil.toFixed(info.divWorth);
        int fpAddWorth = MathUtil.toFixed(info.addWorth);
        int fpWorth = MathUtil.toFixed(info.baseWorth);
        fpWorth = MathUtil.multiply(fpWorth, MathUtil.divide(MathUtil.multiply(fpMulWorth, fpLevel), fpDivWorth) + fpAddWorth);
        this.reward = MathUtil.fromFixed(fpWorth);

        // Stat-loaded creeps start in STATE_MOVE. render skips that state and isReady rejects it,
        // so the creep is neither drawn nor hittable until spawn sets IDLE.
        this.state = STATE_MOVE;

        this.pathEast = MonsterInfo.getEastFrames(this.type);
        this.pathWest = MonsterInfo.getWestFrames(this.type);
        this.pathSouth = MonsterInfo.getSouthFrames(this.type);
        this.pathNorth = MonsterInfo.getNorthFrames(this.type);

        // Animation starts on pathNorth to match the FRAME_MAX_NORTH facing the constructor set.
        this.setFrames(MonsterInfo.getImages(this.type), this.pathNorth);
    }
    
    /**
     * Turning boss on resets the shared timer and reloads the shared images: the first three
     * boss images become the animated frames and the fourth the sprite drawn above. Fewer than
     * four images throws, and the exception is only logged. Passing false leaves the shared images
     * in place.
     */
    public final void setBoss(boolean value)
    {
        try
        {
            this.isBoss = value;
    
            if (this.isBoss)
            {
                Creep.bossAnimTick = 0;
    
                ImageFrame frames[] = MonsterInfo.getBossImages();
                
                Creep.bossFrames = new ImageFrame[3];
                Creep.bossFrames[0] = frames[0];
                Creep.bossFrames[1] = frames[1];
                Creep.bossFrames[2] = frames[2];
                
                Creep.bossSprite = frames[3];
            }
        }
        catch (Exception e)
        {
            Log.log("Monster::setBoss = " + e);
        }
    }


    /**
     * Only an IDLE creep takes damage and effects. The death check at the end runs regardless, so
     * a creep at zero hp in any other state is still moved to KILLED unless it is already dying or
     * finished.
     */
    public final void applyAttack(int damage, int effect, int duration, int effectDamage, int attackerID)
    {
        if (this.isReady())
        {
            this.attackerID = attackerID;

            // apply HP damage before effect damage
            this.hp -= damage;

            switch (effect)
            {
                case EFFECT_NONE:
                    break;

                case EFFECT_FREEZE:
                    if (!this.immuneFreeze)
                    {
                        this.effectType = effect;
                        this.effectDuration = duration;
                        this.effectProgress = 0;
                        this.effectDamage = effectDamage;

                        // A new effect replaces any running one and restarts its progress. The
                        // tick interval is the duration capped at 1000, so a duration of 600 ticks
                        // once at 600, while 2500 ticks every 1000.
                        this.effectThreshold = Math.min(this.effectDuration, 1000);
                        
                        Log.log("Freeze attack!");
                        this.effectHitsHp = true;
                    }
                    break;

                case EFFECT_POISON:
                    
                    if (!this.immunePoison)
                    {
                        this.effectType = effect;
                        this.effectDuration = duration;
                        this.effectProgress = 0;
                        this.effectDamage = effectDamage;

                        this.effectThreshold = Math.min(this.effectDuration, 1000);
                        
                        Log.log("Poison attack!");
                        this.effectHitsHp = true;
                    }
                    break;

                case EFFECT_BASH:
                    // Bosses never take the bash effect, which would otherwise halt both their
                    // animation and their movement.
                    if (!this.immuneBash && !this.isBoss)
                    {
                        this.effectType = effect;
                        this.effectDuration = duration;
                        this.effectProgress = 0;
                        this.effectDamage = effectDamage;

                        this.effectThreshold = Math.min(this.effectDuration, 1000);
                        Log.log("Bash attack!");
                        this.effectHitsHp = true;
                    }
                    break;

                case EFFECT_ROBBER:
                    if (!this.immuneRobber)
                    {
                        this.effectType = effect;
                        this.effectDuration = duration;
                        this.effectProgress = 0;
                        this.effectDamage = effectDamage;

                        this.effectThreshold = Math.min(this.effectDuration, 1000);
                        
                        Log.log("Robber attack!");
                        // Robber ticks pay effectDamage as resources to the attacker instead of
                        // reducing hp.
                        this.effectHitsHp = false;
                    }
                    break;
            }
        }

        // check for death
        if (this.hp <= 0 && this.state != STATE_FINISH && this.state != Creep.STATE_DEATH)
        {
            // KILLED is left for update to handle: it pays the reward and starts the death
            // animation.
            this.state = STATE_KILLED;
        }
    }

    /**
     * At most one tick is applied per call. Once progress reaches the threshold, hp loses
     * effectDamage (or the attacker gains it as resources), and the threshold is subtracted so the
     * remainder carries over. With duration 2500 and 400 per call, ticks fall on the third and
     * fifth calls, and the effect ends on the seventh, when the duration drops from 100 to -300.
     */
    private void applyEffect(int elapsed)
    {
        if (this.effectType != EFFECT_NONE)
        {
            // cause damage if needed
            this.effectProgress += elapsed;

            if (this.effectProgress >= this.effectThreshold)
            {
                if (this.effectHitsHp)
                {
                    this.hp -= this.effectDamage;
                    Log.log("Monster:: Recive Effect Damage HP " + this.effectDamage);
                }
                else
                {
                    this.world.addResources(this.attackerID, this.effectDamage);
                }

                this.effectProgress -= this.effectThreshold;
            }

            // check if effect is still in progress
            this.effectDuration -= elapsed;

            // Clearing resets the type, progress and damage; a later applyAttack sets a fresh
            // threshold.
            if (this.effectDuration <= 0)
            {
                this.effectType = EFFECT_NONE;
                this.effectProgress = 0;
                this.effectDamage = 0;
            }
        }
    }

    /**
     * Converts the pixel position to a tile and asks the active map whether that tile turns the
     * path. A matching turn changes facing, snaps x and y to the tile centre and switches the
     * frame sequence. With tileShift 4, tileOffset 0 and halfTileSize 8, x 37 lies in tile 2 and
     * snaps to 40.
     */
    private void followPath()
    {
        int curTileX = (this.x - TileMap.tileOffset) >> TileMap.tileShift;
        int curTileY = (this.y - TileMap.tileOffset) >> TileMap.tileShift;

        // Turns as coded: slope A takes NORTH to EAST and WEST to SOUTH, B takes EAST to NORTH
        // and SOUTH to WEST, C takes NORTH to WEST and EAST to SOUTH, and D takes SOUTH to
        // EAST and WEST to NORTH. The four checks are not exclusive, so a tile reporting several
        // turns applies them in sequence, each seeing the facing the previous one left.
        if (this.world.activeMap.isSlopeA(curTileX, curTileY))
        {
            if (this.facing == FRAME_MAX_NORTH)
            {
                this.facing = FRAME_MAX_NORTH + 1;
                this.x = (curTileX << TileMap.tileShift) + TileMap.halfTileSize;
                this.y = (curTileY << TileMap.tileShift) + TileMap.halfTileSize;
                // The sequence is replaced without setFrame, so frameIndex and the elapsed time
                // carry over into the new sequence.
                this.sequence = this.pathEast;
            }
            if (this.facing == FRAME_MAX_WEST)
            {
                this.facing = FRAME_MAX_SOUTH;
                this.x = (curTileX << TileMap.tileShift) + TileMap.halfTileSize;
                this.y = (curTileY << TileMap.tileShift) + TileMap.halfTileSize;
                this.sequence = this.pathSouth;
            }
        }

        if (this.world.activeMap.isSlopeB(curTileX, curTileY))
        {
            if (this.facing == FRAME_MAX_EAST)
            {
                this.facing = FRAME_MAX_NORTH;
                this.x = (curTileX << TileMap.tileShift) + TileMap.halfTileSize;
                this.y = (curTileY << TileMap.tileShift) + TileMap.halfTileSize;
                this.sequence = this.pathNorth;
            }
            if (this.facing == FRAME_MAX_SOUTH)
            {
                this.facing = FRAME_MAX_WEST;
                this.x = (curTileX << TileMap.tileShift) + TileMap.halfTileSize;
                this.y = (curTileY << TileMap.tileShift) + TileMap.halfTileSize;
                this.sequence = this.pathWest;
            }
        }

        if (this.world.activeMap.isSlopeC(curTileX, curTileY))
        {
            if (this.facing == FRAME_MAX_NORTH)
            {
                this.facing = FRAME_MAX_WEST ;
                this.x = (curTileX << TileMap.tileShift) + TileMap.halfTileSize;
                this.y = (curTileY << TileMap.tileShift) + TileMap.halfTileSize;
                this.sequence = this.pathWest;
            }
            if (this.facing == FRAME_MAX_EAST)
            {
                this.facing = FRAME_MAX_SOUTH;
                this.x = (curTileX << TileMap.tileShift) + TileMap.halfTileSize;
                this.y = (curTileY << TileMap.tileShift) + TileMap.halfTileSize;
                this.sequence = this.pathSouth;
            }
        }

        if (this.world.activeMap.isSlopeD(curTileX, curTileY))
        {
            if (this.facing == FRAME_MAX_SOUTH)
            {
                this.facing = FRAME_MAX_EAST;
                this.x = (curTileX << TileMap.tileShift) + TileMap.halfTileSize;
                this.y = (curTileY << TileMap.tileShift) + TileMap.halfTileSize;
                this.sequence = this.pathEast;
            }
            if (this.facing == FRAME_MAX_WEST)
            {
                this.facing = FRAME_MAX_NORTH;
                this.x = (curTileX << TileMap.tileShift) + TileMap.halfTileSize;
                this.y = (curTileY << TileMap.tileShift) + TileMap.halfTileSize;
                this.sequence = this.pathNorth;
            }
        }
    }

    /**
     * Order matters here. Sprite.update clears visible, and only a frame change sets it again, so
     * the movement block below runs only on calls where the frame changed. Freeze halves the
     * animation time and bash passes zero, which slows or stops movement as well as the animation.
     */
    public final void update(long elapsed)
    {
        if (this.isBoss)
        {
            // Every boss creep adds to the one shared counter. It is reset to 0 rather than
            // wrapped, so it stays below 500 for drawHealthBar.
            Creep.bossAnimTick += elapsed;
    
            if (Creep.bossAnimTick >= 500)
            {
                Creep.bossAnimTick = 0;
            }
        }

        long animElapsed = elapsed;

        if (this.effectType == EFFECT_FREEZE)
        {
            animElapsed = animElapsed >> 1;
        }

        if (this.effectType == EFFECT_BASH)
        {
            animElapsed = 0;
        }
        
        // update
        super.update(animElapsed);
        
        // follow path
        if (this.visible || this.type == Creep.TYPE_FIXED_LEVEL)
        {
            // Only an IDLE creep gets a non-zero step: the per-type distance from
            // MonsterInfo.stepSizes, added once per animation frame. TYPE_FIXED_LEVEL has no
            // frame sequence, so visible never turns true, and the type check above lets it move
            // anyway.
            int step = 0;
    
            if (this.state == Creep.STATE_IDLE)
            {
                step = MonsterInfo.stepSizes[this.type];
            }
            
            // do we need to move?
            if (step != 0)
            {
                // Facing maps to axis as follows: NORTH adds to y, EAST subtracts from x, SOUTH
                // subtracts from y and WEST adds to x.
                switch (this.facing)
                {
                    case FRAME_MAX_NORTH:
                        this.y += step;
                        break;
    
                    case FRAME_MAX_EAST:
                        this.x -= step;
                        break;
    
                    case FRAME_MAX_SOUTH:
                        this.y -= step;
                        break;
    
                    case FRAME_MAX_WEST:
                        this.x += step;
                        break;
                }
    
                // check for end of path
                if ((this.x >= TileMap.halfTileSize && this.x <= this.world.activeMap.mapWidthPx - TileMap.halfTileSize) &&
                    (this.y >= TileMap.halfTileSize && this.y <= this.world.activeMap.mapHeightPx - TileMap.halfTileSize))
                {
                    // follow path
                    this.followPath();
                }
                else
                if (this.x > this.world.activeMap.mapWidthPx || this.y > this.world.activeMap.mapHeightPx || this.x < 0 || this.y < 0)
                {
                    // do not take lives from fixed level monsters
                    if (this.state != Creep.STATE_FINISH && this.type != Creep.TYPE_FIXED_LEVEL)
                    {
                        // Reached only once the creep is outside the map itself; between the
                        // half-tile margin and the edge it keeps moving without turning. The
                        // FINISH state set next keeps this from costing more than one life.
                        this.world.loseLife(this.isBoss);
                    }
    
                    // stop!
                    this.state = Creep.STATE_FINISH;
                }
            }
        }
        // fixed level
        if (this.type == Creep.TYPE_FIXED_LEVEL)
        {
            // Fixed-level creeps stop here and never go through the kill, death or effect steps.
            return;
        }

        // kill
        if (this.state == Creep.STATE_KILLED)
        {
            // The reward is paid once, because the state moves to DEATH in the same step.
            this.world.rewardKill(this.reward, this.attackerID);
            this.state = Creep.STATE_DEATH;
        }
        
        // death animation
        if (this.state == Creep.STATE_DEATH)
        {
            // Each call raises bounceOffset by 2, so FINISH comes on the eleventh call (22 > 20).
            // By then animTick is 11 and render's overlay index animTick / 3 has reached 3.
            this.animTick += 1;
            this.bounceOffset += 2;

            if (this.bounceOffset > 20)
            {
                this.state = Creep.STATE_FINISH;
            }
        }
        
        // apply damage
        if (this.state != Creep.STATE_KILLED && this.state != Creep.STATE_DEATH && this.state != Creep.STATE_FINISH)
        {
            // Effects run after the kill check, so a creep killed by an effect tick is marked
            // KILLED here and rewarded on the next call.
            this.applyEffect((int)elapsed);

            // check if object is dead
            if (this.hp <= 0)
            {
                this.hp = 0;
                this.state = Creep.STATE_KILLED;
            }
        }
    }

    /**
     * Needs setBoss to have filled the shared images and needs a non-zero maxHp. The frame index
     * maps the 0..499 timer onto three frames, for example 340 * 3 / 500 = 2. The bar width is the
     * sprite width scaled by hp / maxHp, so a 24-pixel sprite at 30 of 120 hp gets 6 pixels.
     */
    private void drawHealthBar(Graphics g)
    {
        int frameIdx = (Creep.bossAnimTick * Creep.bossFrames.length) / 500;
        
        // draw health bar
        int sx = this.toScreenX(x);
        int sy = this.toScreenY(y);

        if (this.facing == Creep.FRAME_MAX_NORTH)
        {
            // Same 4-pixel shift that render applies when facing NORTH, keeping the boss images
            // aligned with the sprite.
            sy += 4;
        }
        
        Creep.bossFrames[frameIdx].draw(g, sx,  sy, Graphics.HCENTER | Graphics.VCENTER);
        Creep.bossSprite.draw(g,  sx,  sy - this.sprite.height, Graphics.HCENTER | Graphics.BOTTOM);

        int sizeX = (this.sprite.width * this.hp) / this.maxHp;
        
        g.setColor(0xff0000);
        // The 2-pixel bar starts at the sprite's left edge and sits at its top, since the sprite
        // is drawn bottom-centred at sy.
        g.fillRect(sx - (this.sprite.width >> 1), sy - this.sprite.height, sizeX, 2);
    }

    /**
     * Nothing is drawn in FINISH, MOVE or HIDDEN. DEATH draws the aux image rising by bounceOffset
     * and steps through the overlay images every three update calls, drawing no overlay once they
     * run out. Every other state draws the current frame, with the boss images first.
     */
    public final void render(Graphics g)
    {
        if (this.state == Creep.STATE_FINISH)
        {
            return;
        }

        if (this.state == Creep.STATE_MOVE)
        {
            return;
        }

        if (this.state == Creep.STATE_HIDDEN)
        {
            return;
        }
        
        int sx = this.toScreenX(this.x);
        int sy = this.toScreenY(this.y);
        
        if (this.facing == Creep.FRAME_MAX_NORTH)
        {
            sy += 4;
        }
        
        if (this.state == Creep.STATE_DEATH)
        {
            // Uses the first frame's height, so the rising image starts above the creep whichever
            // frame was current.
            MonsterInfo.getAuxImage().draw(g, sx, sy - this.frames[0].height - this.bounceOffset, Graphics.HCENTER | Graphics.TOP);

            int frame = (this.animTick / 3);

            if (frame < MonsterInfo.getOverlayImages().length)
            {
                MonsterInfo.getOverlayImages()[frame].draw(g, sx, sy, Graphics.HCENTER | Graphics.BOTTOM);

                return;
            }
        }
        else
        {
            if (this.isBoss)
            {
                this.drawHealthBar(g);
            }
    
            super.setOffset(sx, sy);
            super.render(g, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
    
    public final boolean isPoisoned()
    {
        if (this.effectType == EFFECT_POISON)
        {
            return true;
        }
        
        return false;
    }
    
    public final boolean isBashed()
    {
        if (this.effectType == EFFECT_BASH)
        {
            return true;
        }
        return false;
    }
    
    public final boolean isFrozen()
    {
        if (this.effectType == EFFECT_FREEZE)
        {
            return true;
        }
        return false;
    }

    /**
     * applyAttack ignores every hit unless this returns true.
     */
    public final boolean isReady()
    {
        if (this.state == STATE_IDLE)
        {
            return true;
        }

        return false;
    }

    /**
     * Puts the creep into IDLE, the only state in which update moves it and applyAttack hurts it;
     * stat-loaded creeps start in MOVE and need this call.
     */
    public final void spawn()
    {
        this.state = STATE_IDLE;
    }

    /**
     * Half the current sprite height above y.
     */
    public final int getCenterY()
    {
        return y - (sprite.height >> 1);
    }
}

/*
 * Models one placed tower. init reads the TowerInfo for its type from the engine world, and
 * loadLevel copies that level's range, damage, cooldown and effect values. attack moves an idle
 * tower with shots left into state 1; update applies damage to the target once fireDuration ms
 * have passed, then state 2 waits out the cooldown and returns to 0, or goes to 3 when limited
 * charges run out and the reload ends. Column and row convert to pixels through TileMap.tileShift.
 * The render methods draw the tower, the shot moving toward the target as firingTimer grows, and
 * range circles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tower extends Sprite {

	/**
	 * state defaults to 0, so a new tower is idle and can attack at once.
	 */
	public int state;
    // [ STATES ]
    //	    0 - normal
    //		1 - fire
    //      2 - reload
    //      3 - dead (not rendered)
	
    public Tower(int type, int col, int row, GameEngine engine, int slot) {

		super(engine);
        // slot is set before init and is passed to applyAttack with each hit.
        this.slot = slot;

        fireDuration = 0;

        frame = null;
        pulseTimer = 0;
        init(type, col, row);
    }

    public int towerType;
    public int column, row;
    
    public int level;
    public boolean canHitAir = false;
    public boolean canHitGround = false;

    /**
     * Number of levels taken from TowerInfo.upgrade. Valid level indices are 0..maxLevel-1, which
     * upgrade and hasNextLevel both check.
     */
    private int maxLevel;
    private int damage = 0;
    /**
     * Range in tiles; getRange converts it to pixels.
     */
    private int range = 0;
    private int cooldown = 1000;

    private int effectTime = 0;
    private int effectPower = 0;

    public int effect = 0;
    public boolean dead = false;
    
    /**
     * Цель, в которую попадает снаряд.
     */
    private Creep target;

    /**
     * Decreased only while positive; reaching zero sets dead. attack refuses any tower whose count
     * is zero.
     */
    private int shotsLeft;

    public int slot = -1;

    /**
     * Counts the shot's travel time in state 1, then restarts from zero to count the cooldown in
     * state 2.
     */
    private int firingTimer;
    private int fireDuration = 0;
    /**
     * While this is positive the firing icon stays. Once it reaches zero, update sets the normal
     * icon on every call.
     */
    private int reloadTimer = 0;
    private ImageFrame frame;

    /**
     * Cycles from 0 to just over 1000 ms; render uses it to grow the inner range circle.
     */
    private int pulseTimer;

   /**
  * Установка параметров башни для заданного уровня.
  * @param towerInfo - параметры типа башни
  * @param level - уровень
  */
   private void loadLevel(TowerInfo towerInfo, int level) {
              // If a level array lacks this index, the exception is logged, and fields already
              // assigned in this call keep their new values.
              try {

                  this.level = level;

                  range = towerInfo.ranges[this.level];
                  damage = towerInfo.damages[this.level];
                  // задержка округляется вниз до кратного 40
                  cooldown = (towerInfo.delays[this.level] / 40) * 40;

                  // Types without effect arrays get zero effect time and power.
                  if (towerInfo.effectTimes != null)
                  {
                      effectTime = towerInfo.effectTimes[this.level];
                  }
                  else
                  {
                      effectTime = 0;
                  }

                  if (towerInfo.effectPowers != null)
                  {
                      effectPower = towerInfo.effectPowers[this.level];
                  }
                  else
                  {
                      effectPower = 0;
                  }

               }
               catch(Exception e) {
                 Log.log("Tower::setParams = "+e);
               }
     }

    /**
     * Создание башни.
     *
     * @param towerType тип
     * @param col колонка
     * @param row ряд
     */
    private void init(int towerType, int col, int row) {
              try {

                  this.towerType = towerType;
                  this.column = col;
                  this.row = row;

                  this.target = null;

                // The icon is fetched with false here and in update after reload ends, and with
                // true right after a shot.
                frame = TowerInfo.getIcon(this.towerType, false);

                /**
                 * Получаем параметры для башни.
                 */
                TowerInfo towerInfo = world.getTowerInfo(towerType);

                maxLevel = towerInfo.upgrade;

                this.canHitAir     = towerInfo.air;
                this.canHitGround  = towerInfo.ground;

                this.effect        = towerInfo.effect;
                this.shotsLeft     = towerInfo.charges;
                this.fireDuration  = towerInfo.shootTime;

                // Every tower starts at level 0.
                loadLevel(towerInfo, 0);

                super.setFrames(TowerInfo.getFrames(this.towerType), TowerInfo.getSequences(this.towerType));


               }
               catch(Exception e) {
                 Log.log("Tower::construct = "+e);
               }
     }

   /**
  * Повышение уровня башни.
  * @param toLevel - новый уровень
  */
    public final void upgrade(int toLevel) {
            // Equal or lower levels are ignored, and anything above maxLevel-1 is rejected. With
            // maxLevel 3, upgrade(2) is the highest accepted level.
            if (toLevel <= this.level) return;

            if (toLevel > maxLevel - 1) {
                Log.log("Tower::upgrade - Invalid level!");
                return;
            }

            this.level = toLevel;
            loadLevel(world.getTowerInfo(towerType), this.level);

    }

    /**
     * Обновляет состояние башни.
     * 
     * @param dT время
     */ 
    public final void update(long dT) {
        try {
            super.update(dT);
            pulseTimer += dT;
            // The wrap keeps the inner range circle in render growing from 0 to full size about
            // once a second.
            if (pulseTimer > 1000)
              pulseTimer = 0;

        if (reloadTimer > 0) {
           reloadTimer -= dT;
        }

        if (reloadTimer <= 0) {
           reloadTimer = 0;
           frame = TowerInfo.getIcon(this.towerType, false);
        }

            switch (state) {
                case 1:
                    /**
                     * Обновляем время стрельбы.
                     */
                    firingTimer += dT;
                    // Damage lands once firingTimer reaches fireDuration, the same moment
                    // renderShot's shot reaches the target. The target was set by attack.
                    if (firingTimer >= fireDuration) {

                        firingTimer = 0;
                        target.applyAttack(damage, effect, effectTime, effectPower, slot);


                        /**
                         * Если запас выстрелов ограничен, уменьшаем его.
                         * Когда он кончается, башня умирает.
                         */
                        if (shotsLeft > 0) {
                            shotsLeft--;
                            if (shotsLeft == 0)
                                dead = true;
                        }

                    // After a hit the firing icon is shown until reloadTimer runs out.
                    frame = TowerInfo.getIcon(this.towerType, true);
                    
                    // у башни типа 8 перезарядка длится время эффекта
                    if (towerType == 8) {
                        Log.log("Root time: "+effectTime);
                        reloadTimer = effectTime;
                    } else {
                        reloadTimer = fireDuration;
                    }
                        state = 2;
                    }
                    break;
                // A tower with no charges left waits for reloadTimer to reach zero and then enters
                // state 3, which renderTower skips. Otherwise, after cooldown ms counted from the
                // hit, it becomes idle again.
                case 2:
                    if (shotsLeft == 0 && reloadTimer == 0) {
                        state = 3;
                        break;
                    }

                    firingTimer += dT;
                    if (firingTimer >= cooldown) {
                        firingTimer = 0;
                        state = 0;
                    }
                    break;
            }

        } catch (Exception e) {
             Log.log("Tower::update ["+state+"]= "+e);
        }
    }



    // OTLADKA
    public final void render(Graphics g) {
  
            // Draws the full range circle and a second circle scaled by pulseTimer: with a
            // 64-pixel range and pulseTimer 500, the inner radius is 32. drawArc takes the
            // top-left corner and size, so posx-r with width 2r centres the circle.
            g.setColor(GameEngine.validSelectorColor);
           
            int posx = toScreenX(getPixelX());
            int posy = toScreenY(getCenterY());
            int r = getRange();;

            g.drawArc(posx - r, posy - r, r << 1, r << 1, 0, 360);
            r = pulseTimer * r;
            r /= 1000;
            g.drawArc(posx - r, posy - r, r << 1, r << 1, 0, 360);
       
           
    }

    public final int getPixelX() {
        // Left edge of column+1. With tileShift 4, column 2 gives x = 48.
        return (column + 1) << TileMap.tileShift;
    }

    public final int getPixelY() {
        // Top of row+2; renderTower uses it as the bottom anchor for ordinary towers.
        return (row + 2) << TileMap.tileShift;
    }

    public final int getCenterY() {
        // Top of row+1; it serves as the vertical centre for special towers and for the range
        // circles.
        return (row + 1) << TileMap.tileShift;
    }

    public final void renderShot(Graphics g) {

         if (state != 1) {
             return;
         }

         ImageFrame levelIcons[] = TowerInfo.getLevelIcons(towerType);

         if (levelIcons != null) {
             int frameCount = levelIcons.length;

             // Level icons play backwards as the shot travels: with 4 icons and firingTimer at
             // half of fireDuration, index = 4 - 2 - 1 = 1. firingTimer stays below fireDuration
             // in state 1, so the index stays in 0..frameCount-1.
             int index = frameCount-(frameCount*firingTimer/fireDuration)-1;
         int startx = getPixelX();  // 1-ya koordinata
         int starty = getPixelY() - frame.height;    // 2-ya koordinata

         int finalx = target.x;  // 1-ya finalnaya koordinata
         int finaly = target.getCenterY();  // 2-ya finalnaya koordinata

         // снаряд линейно летит от башни к цели
         int shotX = (startx*(fireDuration-firingTimer) + finalx*(firingTimer) ) / fireDuration;
         int shotY = (starty*(fireDuration-firingTimer) + finaly*(firingTimer) ) / fireDuration;
         
         

         // Anchor 3 centres the icon on the shot's position.
         levelIcons[index].draw(g, toScreenX(shotX), toScreenY(shotY), 3);
         }
        
    }
    
    /**
     * Рисование
     *
     * @param g canvas
     */
    public final void renderTower(Graphics g) {
       
         if (state == 3)
             return;
        

        try {
            
            int xp = 0;
            int yp = 0;

            xp = toScreenX(getPixelX());
            yp = toScreenY(getCenterY());
            int yp2 = toScreenY(getPixelY());
            

            // Special types other than 10 draw their icon centred on the tile centre, and type 10
            // draws its Sprite animation there instead. Ordinary types draw the icon
            // bottom-centred (anchor 33) at row+2, with the Sprite animation on top.
            if (TowerInfo.isSpecial(towerType)) {
                if (towerType != 10)
                {
                frame.draw(g,xp,yp, 3);
                }
                else
                {
                    super.setOffset(xp,yp);
                    super.render(g, 3);
                }
            } else {
                frame.draw(g,xp,yp2, 33);

                super.setOffset(xp,yp2);
                super.render(g,33);
            }

        } catch (Exception e) {
                Log.log("Tower::render = "+e);
        }

        
    }

    /**
     * Проверка уровня башни.
     * 
     * @return true if tower could be upgraded
     */
    public final boolean hasNextLevel() {
        // True while level is below maxLevel-1, the same limit that upgrade enforces.
        if ((level) < (maxLevel - 1))
            return true;

        return false;
    }

    /**
     * Радиус действия башни.
     * @return Радиус действия башни, для обработки коллизий с целями.
     */
    public final int getRange() {
        // Converts tiles to pixels: range 3 with tileShift 4 gives 48.
        return range << TileMap.tileShift;
    }

    /**
     * Проверка бездействия.
     * @return true если башня может стрелять
     */
    public final boolean isIdle() {
      if (state == 0)
        return true;
      else
        return false;
    }

    /**
     * Начинает атаку на цель.
     * @param target цель
     */
    public final void attack(Creep target) {
        // Only an idle tower that has charges accepts a target.
        if ((isIdle()) && (shotsLeft != 0)){
            this.target = target;
            state = 1;
        } else {

            Log.log("!!! ERROR - Tower NOT free!!!");
        }
    }
}

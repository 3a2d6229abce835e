/*
 * Runs an enemy actor that idles near a home point, plays one of three scripted attacks against a
 * group of players, and draws itself with a shadow and a two-segment health bar. Callers set the
 * state. setTargets, setTarget and setTargetMob switch to attack state 3, knockOut switches to
 * state 1, and reset returns a landed actor from state 5 to idle state 2. update runs once per
 * game tick and acts on the current state, and render draws frame2, which playAnimation steps
 * through the chosen table. The animation is held in a static field, so all instances draw with
 * whichever one was loaded last.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.Game;

public final class ChaseActor extends Mob
  implements Bounded
{
  /**
   * Point that states 1 and 2 ease back toward. Attack modes 0 and 2 overwrite it with the attack
   * position, so after an attack the actor stays where it ended up.
   */
  public int homeX;
  public int homeY;
  /**
   * Set by setTargets. It selects stepsA, stepsB or stepsC in performAttack.
   */
  private byte mode;
  private static Image shadowImage = ImageLoader2.load("/mainImage/shadowBig.png");
  /**
   * Static, so each new instance replaces the animation used by every existing instance.
   */
  private static Animation effectPlayer;
  /**
   * Each entry is a frame number, repeated so that a frame holds for three or six calls of
   * playAnimation.
   */
  private int[] idleSteps = { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1 };
  private int[] stepsA = { 0, 0, 0, 7, 7, 7, 8, 8, 8, 9, 9, 9 };
  private int[] stepsB = { 0, 0, 0, 10, 10, 10, 11, 
    11, 11, 12, 12, 12 };
  private int[] stepsC;
  private int[] stepsD;
  private int stepIndex;
  private int frame2;
  private boolean visible=true;
  /**
   * Probed ground position; pathX places the shadow horizontally in render.
   */
  private int pathX;
  private int pathY;
  private boolean blocked;
  /**
   * Caps the downward probe at 10 steps of 24 px.
   */
  private int detourSteps;
  private Player[] targets;
  private int[] targetDamages;
  private int flashCount;
  private boolean flashing;

  static
  {
    // preload
    ImageLoader2.load("/mainImage/myTexture2dmobHP.png");
  }

  public ChaseActor(int seed, short startX, short startY,long hp, long maxHp)
  {
    this.stepsC = new int[] { 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 6, 6, 3, 3, 3, 2, 2, 2, 1, 1, 1 };
    this.stepsD = new int[] { 6, 6, 6, 3, 3, 3, 2, 2, 2, 1, 1, 1 };
    this.seed = seed;
    // Home sits 20 px to the right of the given start.
    this.posX = this.homeX = startX+20;
    this.posY =this.homeY= startY;
    this.spawnY = startY;
    this.hp = hp;
    this.maxHp = maxHp;
    this.mobType = 72;

    this.updateHealthColor();
    effectPlayer = null;
    effectPlayer = new Animation();
    // The data path depends on the current region, while the image path does not.
    String dataPath = "/x" + GameGraphics.region + "/effectdata/109" + "/data";

    try
    {
      effectPlayer.loadLegacy(dataPath);
      effectPlayer.image = ImageLoader2.loadImage("/effectdata/109" + "/img.png");
    }
    catch (Exception ex)
    {
      // A load failure is reported with the mob type and construction continues, so the sizes
      // below come from whatever the animation then holds.
      Network.getInstance().report(this.mobType);
    }

    this.halfWidth = effectPlayer.width;
    this.halfHeight = effectPlayer.height;
    this.state = 2;
  }

  public final void playAnimation(int[] frames)
  {
    // The index advances before it is read, so index 0 is shown only after a wrap. For a 12-entry
    // table, index 11 becomes 12, which is past the end, so it resets to 0.
    this.stepIndex += 1;

    if (this.stepIndex > frames.length - 1)
    {
      this.stepIndex = 0;
    }

    this.frame2 = frames[this.stepIndex];
  }

  public final void playPeriodicEffect()
  {
  }

  public final void update()
  {
    if (this.isActive())
    {
      byte tileSize = GameConstants.tileSize;

      // The probe starts from the actor's current x every tick.
      this.pathX = this.posX;
      this.detourSteps = 0;

      // probe downward in tile steps for solid ground
      if (pathY > 0 && !GameConstants.isBlocked(pathX, pathY, GameConstants.FLAG_GROUND))
      {
	      if (GameConstants.tileAt(pathX / tileSize, pathY / tileSize) == 0)
	        blocked = true;
	      else if ((GameConstants.tileAt(pathX / tileSize, pathY / tileSize) != 0)&& !GameConstants.isBlocked(pathX, pathY, GameConstants.FLAG_GROUND))
	      {
	        pathX = posX;
	        pathY = posY;
	        blocked = false;
	      }

        while ((blocked) && (detourSteps < 10))
        {
          ++detourSteps;
          pathY += 24;

          if (!GameConstants.isBlocked(pathX, pathY, GameConstants.FLAG_GROUND))
            continue;
          // Snaps down to a multiple of 24, for example 130 becomes 130 - 10 = 120.
          pathY = ((pathY % 24 == 0) ? pathY : (pathY - pathY % 24));
          break;
        }
      }
      
      switch (this.state)
      {
        // isActive excludes state 0, so only state 1 reaches this case.
        case 0:
        case 1:
          playAnimation(idleSteps);

          // Every fifth frame a spark appears within 25 px horizontally and 10 to 30 px above
          // posY.
          if (Game.frameCount % 5 == 0)
            EffectSpawner.spawn(167, MathUtil.randomBetween(this.posX - 25, this.posX + 25), MathUtil.randomBetween((this.posY - 50) + 20, (this.posY - 50) + 40), 1);

          if ((this.posX == this.homeX) && (this.posY == this.homeY))
            break;
          // Moves a quarter of the remaining gap. Integer division turns a gap under 4 px into 0,
          // so the actor can stop up to 3 px short of home.
          this.posX += (this.homeX - this.posX) / 4;
          this.posY += (this.homeY - this.posY) / 4;
          return;
        case 2:
          playAnimation(idleSteps);

          if ((this.posX != this.homeX) || (this.posY != this.homeY))
          {
            this.posX += (this.homeX - this.posX) / 4;
            this.posY += (this.homeY - this.posY) / 4;
          }
          return;
        case 3:
          this.performAttack();
          return;
        case 4:
          this.delay = 0;
          return;
        case 5:
          this.delay = 0;
          return;
        case 6:
          this.delay = 0;
          // Fall speed grows by 1 each tick, so after three ticks the actor has dropped 1 + 2 + 3
          // = 6 px. Landing clamps it to spawnY and switches to state 5, which reset turns back
          // into 2.
          ++this.stateTimer;
          this.posY += this.stateTimer;

          if (this.posY >= this.spawnY)
          {
            this.posY = this.spawnY;
            this.stateTimer = 0;
            this.state = 5;
            return;
          }
          return;
        case 7:
          return;
      }

    }
  }

  /**
   * targets must be non-empty and targetDamages at least as long. A mode other than 0 to 2 does
   * nothing and leaves the state at 3.
   */
  public final void performAttack()
  {
    // targets and targetDamages are assigned only by setTargets, so they must be set before state
    // 3 runs. An attack lasts one pass of its table: the last index sets state 2, and the same
    // call wraps the index to 0.
    if (this.mode == 0)
    {
      if (this.stepIndex == this.stepsA.length - 1)
      {
        this.state = 2;
      }

      this.facing = (this.posX < this.targets[0].posX ? 1 : -1);
      this.playAnimation(this.stepsA);
      this.posX += (this.targets[0].posX - this.posX) / 4;
      this.posY += (this.targets[0].posY - this.posY) / 4;
      this.homeX = this.posX;

      // Reached on the eighth call after setTargets, once per pass. Each target takes the damage
      // at its own index.
      if (this.stepIndex == 8)
      {
        for (int i = 0; i < this.targets.length; ++i)
        {
          this.targets[i].attack(this.targetDamages[i], 0L, false, false);
          EffectSpawner.spawn(102, this.targets[i].posX, this.targets[i].posY, 1);
        }
      }
    }

    if (this.mode == 1)
    {
      if (this.stepIndex == this.stepsB.length - 1)
        this.state = 2;

      this.facing = (this.posX < this.targets[0].posX ? 1 : -1);
      this.playAnimation(this.stepsB);

      if (this.stepIndex == 8)
        for (int i2 = 0; i2 < this.targets.length; ++i2)
          Dart.spawn(this.posX + (this.facing == 1 ? 45 : -45), this.posY - 25, true, this.targetDamages[i2], 0L, this.targets[i2], 24);
    }

    if (this.mode == 2)
    {
      if (this.stepIndex == this.stepsC.length - 1)
        this.state = 2;

      this.facing = (this.posX < this.targets[0].posX ? 1 : -1);
      this.playAnimation(this.stepsC);
      // Only x chases the target in this mode; home is pinned to the current position.
      this.posX += (this.targets[0].posX - this.posX) / 4;
      this.homeX = this.posX;
      this.homeY = this.posY;

      if (this.stepIndex == 12)
        for (int i3 = 0; i3 < this.targets.length; ++i3)
        {
          this.targets[i3].attack(this.targetDamages[i3], 0L, false, false);
          EffectSpawner.spawn(102, this.targets[i3].posX, this.targets[i3].posY, 1);
        }
    }
  }

  public final void updateMovement()
  {
  }

  public final boolean isVisibleOnScreen()
  {
    // The bottom edge allows 30 px below the play area; state 0 always counts as off screen.
    if(this.posX < GameScreen.cameraX|| (this.posX > GameScreen.cameraX+GameScreen.screenWidth)
      || this.posY < GameScreen.cameraY|| this.posY > GameScreen.cameraY+GameScreen.areaHeight+30|| this.state == 0
        ){
      return false;
    }
    else
      return true;
  }

  public final boolean isActive()
  {
    if(this.state!=0)
    {
    	return true;
    }
   return false;
   
  }

  public final boolean isTargetable()
  {
	if(this.targetable || tier>0)
	{
		return true;
	}			
	return false;
  }

  public final void clearEffect()
  {
    if(this.effectType != 0)
    {
    	this.effectType = 0;
    }
    
  }

  public final void setIconId(short iconId)
  {
    this.useAltSprite=true;
    this.altSpriteId= iconId;
  }

  public final void clearIconFlag()
  {
    this.useAltSprite= false;
  }

  public final void render(GameGraphics g)
  {

	 if(effectPlayer == null || this.invisible)
		return;
    
    // Icon-only mode draws at iconX and iconY with no shadow or health bar.
    if (this.isIconOnly)
    {
      if (!this.useAltSprite)
      {
    	  
 
        effectPlayer.draw(g, this.frame2, this.iconX, this.iconY, this.facing==1 ? 0 : 1, 2);
        return;
      }

      BubbleRenderer.draw(g, this.altSpriteId, this.iconX, this.iconY, this.facing == 1 ? 0 : 2, 33);
      return;
    }

    if(visible && this.state != 0)
    {
      g.drawImage(shadowImage, this.pathX, this.spawnY, 3);
      // The clip is set only on this branch; otherwise the caller's clip stays in effect.
      g.setClip(GameScreen.cameraX, GameScreen.cameraY - Game.hudOffset, GameScreen.screenWidth, GameScreen.areaHeight+2*Game.hudOffset);
    }

    // The sprite is shifted by hudOffset, and the shift is undone right after drawing.
    g.translate(0, Game.hudOffset);

    if (!this.useAltSprite)
    {
    	
      effectPlayer.draw(g, this.frame2,this.posX, this.posY, this.facing == 1 ? 0 : 1, 2);
    }
    else
    {
      BubbleRenderer.draw(g, this.altSpriteId, this.posX, this.posY - 9, this.facing == 1 ? 0 : 2, 33);
    }

    g.translate(0, -Game.hudOffset);
    // two-segment health bar; the second segment fills past half health
    int totalBarWidth = GameGraphics.imageWidth(this.healthBarImage);
    int hpBarHeight   = GameGraphics.imageHeight(this.healthBarImage);
    int barWidth=  totalBarWidth;
    // The bar covers 200 percent of one image width. With a width of 30 and hpPercent at 75,
    // barWidth is 60 * 75 / 100 = 45, which splits into 30 for the first segment and 15 for the
    // second. At 40 percent it is 24 and 0.
    barWidth  =(totalBarWidth << 1) * hpPercent / 100;
    int xOffset=0;
    if (barWidth > totalBarWidth)
    {
      xOffset = (barWidth) - totalBarWidth;
      xOffset = (xOffset > 0 ? xOffset : 0);
      barWidth   = totalBarWidth;
    }
    else
    {
      xOffset = 0;
    }
   // The two segments span posX minus one width to posX plus one width, centred on the actor.
   int startX = this.posX-totalBarWidth;
   int startY = this.posY - this.halfHeight - 5;

    g.drawImage(GameScreen.imgTmGray, startX , startY, 20);
    g.drawImage(GameScreen.imgTmGray, startX + totalBarWidth, startY, 20);
    g.drawRegion(this.healthBarImage, 0, 0, barWidth, hpBarHeight, 0, startX , startY, 20);
    g.drawRegion(this.healthBarImage, 0, 0, xOffset, hpBarHeight, 0, startX + totalBarWidth, startY, 20);

    if (this.flashing)
    {
      ++this.flashCount;
      // Each call pushes the particle pair a further 50 px apart. The run ends and resets after 50
      // renders.
      ParticleManager.add(new Particle((this.mode == 2 ? 19 : 22), this.posX + this.flashCount * 50, this.posY + 25, 2, 1, -1));
      ParticleManager.add(new Particle((this.mode == 2 ? 19 : 22), this.posX - this.flashCount * 50, this.posY + 25, 2, 1, -1));

      if (this.flashCount == 50)
      {
        this.flashCount = 0;
        this.flashing = false;
      }
    }
  }

  public final void enterHitState()
  {
  }

  public final void setTarget(Player target)
  {
    this.target = target;
    this.stateTimer = 0;
    this.speedX = 0;
    this.state = 3;
    this.stepIndex = 0;
    // Facing and position are judged against the target at the moment of the call.
    this.facing = ((target.posX > this.posX) ? 1 : -1);
    int tx = target.posX;
    int ty  = target.posY;

    // A target closer than twice the half-size on both axes snaps the actor to halfWidth beside
    // it, on its current side. With halfWidth 20, a target at 100 and the actor at 70, the gap of
    // 30 is under 40, so posX becomes 80. counter records whether that snap happened (0) or not
    // (1).
    if ((MathUtil.abs(tx - this.posX) < (this.halfWidth << 1)) && (MathUtil.abs(ty - this.posY) < (this.halfHeight << 1)))
    {
      if (this.posX < tx)
      {
        this.posX = (tx - this.halfWidth);
      }
      else
      {
        this.posX = (tx + this.halfWidth);
      }

      this.counter = 0;
    }
    else
    {
      this.counter = 1;
    }
  }

  final boolean isFlying()
  {
    // With the 72 set in the constructor, this returns false.
    if(this.mobType >= 58 && this.mobType <= 65 || this.mobType == 67 || this.mobType == 68)
    {
      return true;
    }
    else
      return false;
  }

  public final void knockOut()
  {
    this.hp = 0L;
    this.hp = 0L;
    this.state = 1;
    // Entering state 1 also makes isDone report true.
    this.stateTimer = -3;
    this.speedX = -this.facing;
    this.counter = 0;
  }

  public final void clearAttackQueue()
  {
  }

  public final void clearShotQueue()
  {
  }

  public final void reset()
  {
    // Only a landed actor in state 5 is returned to idle; any other state is left alone.
    if (this.state == 5)
    {
      this.state = 2;
      this.counter = 0;
      this.speedX = 0;
      this.stateTimer = 0;
    }
  }

  public final void setTargets(Player[] targets, int[] targetDamages, byte mode)
  {
    // Restarts the attack table from its beginning.
    this.state = 3;
    this.targets = targets;
    this.targetDamages = targetDamages;
    this.mode = mode;
    this.stepIndex = 0;
  }

  public final void setTargetMob(Mob target)
  {
    // Same placement as setTarget, but the mob is not stored and target is cleared.
    this.target = null;
    this.stateTimer = 0;
    this.speedX = 0;
    this.state = 3;
    this.stepIndex = 0;
    this.facing = ((target.posX > this.posX) ? 1 : -1);
    int tx = target.posX;
    int ty = target.posY;

    if ((MathUtil.abs(tx - this.posX) < (this.halfWidth << 1)) && (MathUtil.abs(ty - this.posY) < (this.halfHeight << 1)))
    {
      if (this.posX < tx)
      {
        this.posX = (tx - this.halfWidth);
      }
      else
      {
        this.posX = (tx + this.halfWidth);
      }

      this.counter = 0;
    }
    else
    {
      this.counter = 1;
    }
  }

  public final boolean isDone()
  {
	  
    if (!(state == 0 || state == 1))
    	return false;
    
    return true;
  }

  public final int getX()
  {
    return this.posX;
  }

  public final int getY()
  {
    // The bounds box is 50 wide and 40 tall. Its y is posY - 50, above the actor's position.
    return this.posY - 50;
  }

  public final int getHeight()
  {
    return 40;
  }

  public final int getWidth()
  {
    return 50;
  }
}

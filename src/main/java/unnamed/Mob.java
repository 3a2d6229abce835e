/*
 * Models one mob: its position, HP, numeric state and animation frame, advanced once per tick by
 * update() and drawn by render(). update() runs timed effects, probes the ground under a grid
 * point, delivers any pending hit, then switches on state, handing state 3 to updateAttack and
 * state 5 to updateMovement; the frame field it leaves is what render draws. Per-type data and
 * animations live in the shared static mobTypes table, loaded lazily by loadResources and pruned
 * through the static lastMobList. setTarget and setTargetMob start an attack, while knockOut and
 * the end of hit stun lead into falling, which ends by resetting the mob to state 0.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import main.Game;

/**
 * Through Bounded, getWidth and getHeight report half sizes, as their comments state.
 */
public class Mob implements Bounded {

   /**
    * Shared by every instance and indexed by mobType; an entry's payload stays null until
    * loadResources creates it and goes back to null when evicted. Most methods index this table
    * without a range check, so mobType must be a valid index.
    */
   public static MobType[] mobTypes;
   
   
   /**
    * When set, render draws altSpriteId through BubbleRenderer instead of this type's animation
    * frame.
    */
   boolean useAltSprite;
   short altSpriteId;
    
    public boolean collidable;
    /**
     * While true, update overrides the frame with a fear pose, counts frightSeconds down and
     * freezes states 2 to 5.
     */
    public boolean frightened = false;

    /**
     * Lowered by one per wall-clock second, not per frame; frightened ends only once it drops
     * below zero, so a value of 3 lasts through the ticks 3, 2, 1, 0 and ends at -1, about four
     * seconds.
     */
    public int frightSeconds;
    public long lastTickMillis;

    /**
     * A nonzero value spawns a particle of this id every 5 frames and makes states 2 to 5 return
     * early, freezing the mob until clearEffect.
     */
    public int effectType;
    public long hp;
    public long maxHp;
    public int posX;
    public int posY;
    public int facing = 1;         // 1 = right, -1 = left
    /**
     * Vertical bobbing direction (+1 down, -1 up) for move kinds 4 and 5.
     */
    private int verticalDir = 1;
    public int state;
    /**
     * Reused per state: vertical speed while falling (state 1), a tick count in states 2, 4 and 6,
     * and a phase flag (0 winding up, 1 hit dealt) in the attack.
     */
    public int stateTimer;
    /**
     * Horizontal momentum while falling; during an attack wind-up it is reused as a tick counter.
     */
    public int speedX;
    /**
     * While falling, a countdown that starts at 16 on the first ground contact; during an attack,
     * 0 means melee and 1 ranged.
     */
    public int counter;
    /**
     * Patrol centre: patrol range, hit-stun knockback and the state 6 drop are measured from
     * spawnX and spawnY.
     */
    public int spawnX;
    public int spawnY;
    /**
     * Filled from the loaded animation's width and height, which makes the melee range in
     * setTarget twice these values.
     */
    public int halfWidth;
    public int halfHeight;
    /**
     * Hit-stun countdown: enterHitState sets it to 4 and state 7 lowers it by one per tick.
     */
    public int delay;
    /**
     * Also copied into id, and used to stagger timings between mobs (dart period, wait lengths,
     * step size).
     */
    public int seed;
    /**
     * In updateMovement, stopped skips the step entirely while waiting or airborne only plays the
     * idle loop; falling clears all three.
     */
    public boolean waiting;
    public boolean stopped;
    public boolean airborne;
    /**
     * Raised when the falling countdown reaches zero; the next falling tick then resets the mob.
     */
    private boolean pendingTurn;
    private ItemList vMobMoveList = new ItemList("vMobMove");

    public int mobType;       // index into mobTypes[]
    /**
     * setTarget and setTargetMob each set one of target and targetMob and clear the other.
     */
    public Player target;
    /**
     * Passed on unchanged to Player.takeHit and Dart.spawn when this mob attacks.
     */
    public long damage;
    public long mpDamage;
    public int group;
    /**
     * A positive tier runs playPeriodicEffect every tick and makes isTargetable return true.
     */
    public byte tier;     
    public boolean targetable;
    public boolean ghost;
    /**
     * Type indices, as strings, in the order their animations were loaded, oldest first;
     * loadResources evicts from the front.
     */
    public static ItemList lastMobList = new ItemList("lastMob");
    /**
     * Each type index constructed so far, as a string, added at most once.
     */
    public static ItemList newMobList = new ItemList("newMob");

    /**
     * When set, update stops right after the bot hook and render draws only at iconX and iconY.
     */
    public boolean isIconOnly = false;
    public int iconX;
    public int iconY;
    /**
     * Probe point for the ground overlay: update walks gridY down from here until it finds ground,
     * and render draws the overlay at it.
     */
    public int gridX;
    public int gridY;
    private boolean climbing;
    private int climbSteps;
    private boolean usesGrid = true;
    /**
     * Position in the current frame sequence; after the last entry plays it equals the sequence
     * length, which updateAttack uses to detect the end of an attack.
     */
    private int frameIndex;         // animation frame index
    /**
     * Sprite frame index that render draws, set by playAnimation or directly by the fear, fall and
     * stun code.
     */
    private int frame;
    /**
     * Loaded once when the class initializes.
     */
    public static Image defaultHealthBar = ImageLoader2.loadImage("/mainImage/myTexture2dmobHP.png");
    /**
     * The focus marker drawn over the selected skill slot: a region of the health bar art.
     */
    public static Image markerImage = defaultHealthBar;
    /**
     * The server's id of this mob (its seed), and the id of the player owning it (-1 = none).
     */
    public int id;
    public int ownerId = -1;
    /**
     * Bobbing for frightened move-kind-4 mobs: yOffset moves 1 px per tick and the toggle flips
     * every 10 ticks, so render shifts the sprite between 0 and 10 px.
     */
    private boolean toggle;
    private int toggleCount;
    private int yOffset;
    private int tick;
    /**
     * Chooses which periodic effect playPeriodicEffect spawns; only 0, 1 and 2 spawn anything.
     */
    public int attackMode;
    /**
     * Set when an attack starts, marking a hit still owed; it is cleared once the hit is dealt,
     * and while it is set the state 7 frame flipping is held.
     */
    public boolean needsRetarget   = true;

    /**
     * Each entry holds a frame for one tick, so repeats set its duration: this idle loop shows
     * frame 0 for 8 ticks and frame 1 for 4.
     */
    private int[] idleFrames  = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1};
    private int[] walkFrames  = {1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2};
    private int[] slowWalkFrames  = {1, 1, 2, 2, 3, 3, 2};
    private int[] chaseFrames = {4, 5, 6};
    private int[] deathFrames = {7, 8, 9};
    /**
     * Used only when the type's animation has loadMode 2; loadCachedFrames fills it from
     * FrameCache.
     */
    private int[] fearFrames = new int[1];
    public int hpPercent = 100;
    /**
     * Trails behind hpPercent so that render can draw a white strip showing recently lost HP.
     */
    public int displayedHpPercent = 100;
    public Image healthBarImage;
    /**
     * How far displayedHpPercent drops per rendered frame; updateHealthColor resets it to 0 and
     * render grows it to at most 3.
     */
    private int barShake = 0;
    public boolean invisible = false;
    /**
     * Player whose hit caused the current stun; its speed sets the knockback and the end-of-stun
     * direction.
     */
    public Player pursuer;
    public boolean stunned = false;
    private Mob targetMob;
    /**
     * While positive, state 2 lowers it each tick and keeps the mob in state 2, overriding a
     * switch back to patrol on that tick.
     */
    private int waitTimer;
    /**
     * While set, a marker effect spawns every 5 frames and states 2 to 5 return early.
     */
    public boolean shotQueued;
    public boolean attackQueued;
    /**
     * Rows 0 to 5 map to idle, walk, slow walk, chase, death and fear sequences; loadCachedFrames
     * replaces this table with the one cached for the type.
     */
    private int[][] frameTable = {
		      { 0,0,0,0, 1,1,1,1 },
		      { 0,0,0,0, 1,1,1,1 },
		      { 0,0,0,0, 1,1,1,1 },
		      { 0,0,0,0, 1,1,1,1 },
		      { 0,0,0,0, 1,1,1,1 },
		      { 0,0,0,0, 1,1,1,1 },
		  };
    private boolean frameCacheDirty = true;
    public long lastSeenMillis;    
    public int level;
    /**
     * Set by knockOut to the time the mob was knocked out.
     */
    public long spawnMillis;
    
    public final boolean isBoss()
    {
    	// True for any of the four listed subclasses, false for a plain Mob.
    	if( this instanceof Boss ||
    	this instanceof ChaseActor ||
    	this instanceof Npc ||
    	this instanceof Summon )
    
    		return true;
    	
    	return false;
    }

    public Mob() {
    }
    
    /**
     * Loads the animation of this mob's type on first use; if it is already
     * loaded, takes the mob's size from it.
     */
    public final void loadResources() {
        // Guards against the table being absent or mobType out of range, unlike most other methods
        // here.
        if (mobTypes == null || mobType < 0 || mobType >= mobTypes.length) {
            return;
        }
        if (mobTypes[mobType] == null) return;
        
        // On the call that first loads a type, halfWidth and halfHeight are not set; only a later
        // call for an already loaded type copies them.
        if (mobTypes[mobType].payload == null) {
            // First-time load: create animation + fetch type metadata
            mobTypes[mobType].payload = new Animation();
            String mobFolder = "/Mob/" + mobType;
            // Probes the classpath for the type's folder; when it is absent the Animation stays
            // empty and the missing type is reported, and since payload is now non-null the load
            // is not retried.
            if ("".getClass().getResourceAsStream(mobFolder) != null) {
                mobTypes[mobType].payload.load(mobFolder + "/data");
                mobTypes[mobType].payload.image =
                    ImageLoader2.loadImage(mobFolder + "/img.png");
            } else {
                Network.getInstance().reportMissing(mobType);
            }
            // Keep at most 16 loaded types, evict the oldest
            if (lastMobList.size() > 15) {
                // Entries are stored as strings, so the evicted type index is parsed back before
                // clearing its payload.
                int evict = Integer.parseInt((String) lastMobList.elementAt(0));
                mobTypes[evict].payload = null;
                lastMobList.removeElementAt(0);
            }
            lastMobList.addElement(String.valueOf(mobType));
        } else {
            // Already loaded: take the size from the animation
            halfWidth = mobTypes[mobType].payload.width;
            halfHeight = mobTypes[mobType].payload.height;
        }
    }

    public void setIconId(short iconId)
    {
    	useAltSprite = true;
    	altSpriteId = iconId;
    }
    
    public void clearIconFlag()
    {
    	useAltSprite=false;
    }
    
    /**
     * The seed becomes both seed and id, and the short position becomes both the current position
     * and the spawn point.
     */
    public Mob(int seed, boolean waiting, boolean stopped, boolean airborne, int mobType,
    			int group, long hp, long maxHp,
                short posX, short posY, byte state, byte tier) {
        this.waiting = waiting;
        this.stopped = stopped;
        this.airborne = airborne;
    	this.group = group;
        this.seed = seed;
        this.id = seed;
        this.mobType = mobType;
        
        this.hp = hp;
        this.posX = posX;
        this.spawnX = posX;
        this.posY = posY;
        this.spawnY = posY;
        this.state = state;
       
        
        // Pruning runs before loading so that the type loaded just after survives this call.
        if (mobType != 70)
        {
        	unloadDistantMobs();
        	loadResources();
        }
        
        if (!isInNewMobList(String.valueOf(mobType)))
        	newMobList.addElement(String.valueOf(mobType));
        
        // maxHp is assigned before updateHealthColor, which divides by it.
        this.maxHp = maxHp;
        this.tier = tier;
       
        updateHealthColor();
    	this.pendingTurn = false;
    	this.gridX = posX;
    	this.gridY = posY;
    	
        // Sequence sets are picked in priority order: type 76, then types 73 and above, then the
        // flying types, then the default; the flying types all lie below 73, so the last three do
        // not overlap.
        if (isSpecialType())
        {
            idleFrames = new int[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2};
            walkFrames = new int[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2};
            slowWalkFrames  = new int[]{0,0,0,0,0, 1,1,1,1,1, 2,2,2,2,2,2,2};
            chaseFrames = new int[]{3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5};
            deathFrames = new int[]{3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5};
        }
        else
        if (isLateType())
        {
            idleFrames = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1};
            walkFrames = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 3, 3, 3, 3};
            slowWalkFrames  = new int[]{1, 1, 2, 2, 1, 1, 3, 3};
            chaseFrames = new int[]{4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 6};
            deathFrames = new int[]{7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9};
        }
        else
        if (isFlying())
        {
            idleFrames = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1};
            walkFrames = new int[]{2, 2, 3, 3, 2, 2, 4, 4, 2, 2, 3, 3, 2, 2, 4, 4};
            slowWalkFrames  = new int[]{2,2,3,3,2,2,4,4};	
            chaseFrames = new int[]{5, 6, 7, 8, 9, 10, 11, 12};
            deathFrames = new int[]{5, 12, 13, 14};
        }
        else
        {
            idleFrames = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1};
            walkFrames = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2};
            slowWalkFrames = new int[]{1,1,2,2,3,3,2};
            chaseFrames = new int[]{4, 5, 6};
            deathFrames = new int[]{7, 8, 9};
        }	

    			MathUtil.initialize();

    }

    /**
     * Linear scan comparing string contents.
     */
    private static boolean isInNewMobList(String mob) {
        for (int i = 0; i < newMobList.size(); i++) {
            if (((String) newMobList.elementAt(i)).equals(mob)) return true;
        }
        return false;
    }
    
    /**
     * Frees memory: once 10 or more mob types have an animation loaded,
     * drops all loaded animations.
     */
    private static void unloadDistantMobs() {
        // Reads payload on every entry, so each element of mobTypes must be non-null here.
        // Clearing lastMobList afterwards restarts the eviction order used by loadResources.
        int loaded = 0;
        int i;
        for (i = 0; i < mobTypes.length; i++) {
            if (mobTypes[i].payload != null) loaded++;
        }
        if (loaded >= 10) {
            for (i = 0; i < mobTypes.length; i++) {
                if (mobTypes[i].payload != null && loaded > 5) {
                    mobTypes[i].payload = null;
                }
            }
            lastMobList.removeAllElements();
        }
    }

    /** Shows the next frame of frameSeq[], wrapping at the end. */
    public void playAnimation(int[] frameSeq) {
        // The wrap check comes before the read, so a sequence of length 3 plays indices 0, 1, 2
        // and leaves frameIndex at 3 until the next call resets it.
        if (frameIndex > frameSeq.length - 1) frameIndex = 0;
        frame = frameSeq[frameIndex];
        frameIndex++;
    }

    /** Spawns the periodic effect that belongs to the attack mode. */
    public void playPeriodicEffect() {
       // Effect periods per mode: every 25 frames for mode 0, every 4 for mode 1, every 7 for mode
       // 2.
       if (attackMode==0&&Game.frameCounter % 25 == 0) {
            EffectSpawner.spawnEffect(114,  this);
        }
       if (attackMode==1&&Game.frameCounter % 4 == 0) {
           EffectSpawner.spawnEffect(132,  this);
        }
       if (attackMode==2&&Game.frameCounter % 7 == 0) {
           EffectSpawner.spawnEffect(131,  this);
       }
    }

    /**
     * Per-tick update: effects, ground probe and the state machine.
     *
     * States (state field):
     *   0 = inactive
     *   1 = falling after being knocked out
     *   2 = waiting, facing the target now and then
     *   3 = attacking
     *   4 = resting after landing, then back to patrol
     *   5 = patrol
     *   6 = dropping back to spawnY
     *   7 = hit stun
     */
    public void update() {
        // The bot hook runs before the icon-only check, so icon-only mobs still reach it.
        BotCommands.updateMobState(this);
        if (isIconOnly) return;
        // Retried each tick until the cached tables are found, then skipped through
        // frameCacheDirty.
        loadCachedFrames();
        
       if( shotQueued && (Game.frameCounter%5) == 0 ) {
        	EffectSpawner.spawnEffect(113,  posX, posY, 1);
        }
       
       if( attackQueued && Game.frameCounter%10 == 0)
      	 ParticleManager.addParticle( new Particle(41, posX, posY, 3, 1, 1));
        
        // Fires a dart, with -100 as both damages, at each listed unit and at the active player
        // whose actionCode is 32 and hitState is 0, aiming at the top of the unit (y minus
        // height). The period is 15 + 2 * seed frames, so seed 3 fires every 21 frames.
        if (!Game.paused && state != 1 && state != 0 && Game.frameCounter % (15 + (seed << 1)) == 0) {
          
            for (int i = 0; i < GameScreen.unitList.size(); i++) {
                Player unit = (Player) GameScreen.unitList.elementAt(i);
                if (unit != null && unit.active && unit.actionCode == 32) {
                    Player aimPoint = new Player();
                    aimPoint.x = unit.x;
                    aimPoint.y = unit.y - unit.height;
                    if (unit.hitState == 0) {
                        Dart.spawn(posX + facing * halfWidth, posY,
                                   isTargetable(), -100L, -100L, aimPoint, 25);
                    }
                }
            }
            if (Player.findActive().active && Player.findActive().actionCode == 32) {
                Player aimPoint = new Player();
                aimPoint.x = Player.findActive().x;
                aimPoint.y = Player.findActive().y - Player.findActive().height;
                if (Player.findActive().hitState == 0) {
                    Dart.spawn(posX + facing * halfWidth, posY,
                               isTargetable(), -100L, -100L, aimPoint, 25);
                }
            }
        }
        if (effectType != 0
                && Game.frameCounter % 5 == 0) {
            ParticleManager.addParticle(new Particle(effectType, posX, posY + 24, 3, 5, 1));
        }
      
        // This block runs even for inactive mobs, because the isActive check comes later.
        if (frightened) {
            if ((Game.frameCounter % 5) == 0) {
            	EffectSpawner.spawnEffect(113, posX, posY, 1);
            }

            // Uses wall-clock time, so the fear lasts the same time whatever the frame rate.
            long nowMs = System.currentTimeMillis();
            if (nowMs - lastTickMillis >= 1000) {
                frightSeconds--;
                lastTickMillis = nowMs;

                if (frightSeconds < 0) {
                    frightened = false;
                    frightSeconds = 0;
                }
            }

            // Same priority as the constructor, with loadMode 2 data first. In frames%20 the
            // values 6 to 19 show one pose and 0 to 5 the other, so late and default types show
            // frame 11 for 14 of every 20 frames and frame 10 for 6.
            if (hasTypeTwoData())
				frame = fearFrames[Game.frameCounter % fearFrames.length]; 
				else
            if (isSpecialType())
            {
            	frame = chaseFrames[Game.frameCounter % chaseFrames.length]; 
            }
            else if (isLateType())
            {
	            if (Game.frameCounter%20 > 5)
	            	frame = 11; 
	            else
	            	frame = 10; 	
            }
            else if (isFlying())
            {
            	if (Game.frameCounter % 20 > 5)
					frame = 1;
				else
            	frame = 15; 	
            }
            else
            {
	        	if (Game.frameCounter % 20 > 5)
	            	frame = 11; 
	            else
	            	frame = 10; 
            }
        }

        // Mobs whose animation is not loaded or whose state is 0 skip the ground probe and the
        // state machine.
        if (!isActive()) return;

        // Step the grid point down until it reaches a blocked tile
        if (usesGrid) {
            // If the grid point is in the air over an empty tile it steps down 24 px at a time, up
            // to 10 steps, until it hits ground, then rounds down to a multiple of 24. From gridY
            // 100: 124 is open, 148 is ground, so 148 - 148 % 24 = 144. Over a non-empty tile it
            // snaps back to the mob's position instead.
            byte tileSize = GameConstants.tileSize;
            gridX = posX;
            climbSteps = 0;
            if (gridY > 0 && !GameConstants.isBlocked(gridX, gridY, GameConstants.FLAG_GROUND)) {
                if (GameConstants.getTile(gridX / tileSize, gridY / tileSize) == 0) {
                    climbing = true;
                } else if (GameConstants.getTile(gridX / tileSize, gridY / tileSize) != 0 && !GameConstants.isBlocked(gridX, gridY, GameConstants.FLAG_GROUND)) {
                    // Reset the grid point to the mob's position
                    gridX = posX;
                    gridY = posY;
                    climbing = false;
                }
                boolean landed = false;
                while (climbing && climbSteps < 10) {
                    climbSteps++;
                    gridY += 24;
                    if (GameConstants.isBlocked(gridX, gridY, GameConstants.FLAG_GROUND)) {
                        landed = true;
                        break;
                    }
                }
                if (landed && gridY % 24 != 0) {
                    gridY -= gridY % 24;
                }
            }
        }

        if (vMobMoveList == null && mobTypes[mobType].patrolRange != 0) return;

        // Deliver the pending hit once while not attacking
        if (state != 3 && needsRetarget) {
            if (target != null) {
                target.takeHit(damage, mpDamage, false, true);
            } else if (targetMob != null) {
                targetMob.enterHitState();
            }
            needsRetarget = false;
        }

        if (tier > 0) playPeriodicEffect();

        switch (state) {
        case 1:
            // Falling — advance position by stateTimer step + speedX momentum
            waiting = false; stopped = false; airborne = false;
            posY += this.stateTimer;
            // Decay speedX every 2nd tick (pull toward 0)
            if (Game.frameCounter % 2 == 0) {
                if (speedX > 1) speedX--;
                else if (speedX < -1) speedX++;
            }
            posX += speedX;
            // Pick the falling frame
            if (hasTypeTwoData())
				frame = fearFrames[Game.frameCounter % fearFrames.length]; 
				else
            if (isSpecialType())
            {
            	frame = chaseFrames[Game.frameCounter % chaseFrames.length]; 
            }
            else if(!isLateType())
            {
            	if (isFlying())
            		frame = 15;	
            	else
            		frame = 11;	
            }
            else
            {
            	frame = 11;
            }		

            // This puts the mob back to state 0 at 0,0. hp is restored from the type's respawnHp
            // field.
            if (pendingTurn) {
                // Reached on the tick after the countdown ends, 16 ticks after the first ground
                // contact; render blinks the mob during those ticks.
                pendingTurn = false;
                if (ghost) {
                    // Remove list entries that share this mob's seed
                    for (int j = 0; j < GameScreen.mobList.size(); j++) {
                        Mob proj = (Mob) GameScreen.mobList.elementAt(j);
                        if (proj.seed == seed) {
                            GameScreen.mobList.removeElementAt(j);
                        }
                    }
                }
                this.stateTimer = 0;
                speedX = 0; posY = 0; posX = 0;
                hp = getMobType().respawnHp;
                state = 0;
                delay = 0;
                return;
            }
            // Collision check using GameConstants.getCollision(posX,posY) flag 0x02
            if ((GameConstants.getCollision(posX, posY) & GameConstants.FLAG_GROUND) == GameConstants.FLAG_GROUND) {
                // Each ground contact bounces: a speed above 4 becomes -4, so 7 gives -4 and 3
                // gives -3.
                this.stateTimer = this.stateTimer > 4 ? -4 : -this.stateTimer;
                if (counter == 0) counter = 16;
            } else {
                this.stateTimer++;
            }
            if (counter > 0) {
                counter--;
                if (counter == 0) pendingTurn = true;
            }
            break;

        case 2:
            // Waiting: idle pose, face the target now and then
                if (effectType!=0) return;
            	if (frightened) return;
            if (shotQueued) return;
            if (attackQueued) return;
            delay = 0;
            playAnimation(idleFrames);
            // Move kinds 0 to 3 wait 10 plus seed%10 ticks, and kinds 4 and 5 wait seed%3 ticks. Patrol
            // resumes only when no target is within 80 px. Other kinds never leave this
            // state from here.
            switch (mobTypes[mobType].moveKind) {
            case 0:
            case 1:
            case 2:
            case 3: 
                stateTimer++;
                // With seed 23 a move-kind-1 mob can leave once stateTimer passes 13, and a
                // move-kind-4 mob once it passes 23 % 3 = 2, but only if neither target is within
                // 80 px horizontally.
                if (stateTimer > 10 + (seed % 10)) {
                    if (target == null || MathUtil.abs(target.x - posX) > 80) {
                        if (targetMob == null || MathUtil.abs(targetMob.posX - posX) > 80) {
                            state = 5;
                        }
                    }
                }
                break;
            case 4:
            case 5:
                stateTimer++;
                if (stateTimer > seed % 3) {
                    if (target == null || MathUtil.abs(target.x - posX) > 80) {
                        if (targetMob == null || MathUtil.abs(targetMob.posX - posX) > 80) {
                            state = 5;
                        }
                    }
                }
                break;
            }
            // Turns toward the target only on frames divisible by 10 + stateTimer % 20; with
            // stateTimer 5 that is every 15 frames.
            if (target != null) {
                if (Game.frameCounter % (10 + (this.stateTimer % 20)) == 0) {
                    if (target.x > posX) facing = 1;
                    else facing = -1;
                }
            } else if (targetMob != null) {
                if (Game.frameCounter % (10 + (this.stateTimer % 20)) == 0) {
                    if (targetMob.posX > posX) facing = 1;
                    else facing = -1;
                }
            }
            // Runs after the patrol checks, so a positive waitTimer cancels a switch to state 5
            // made on the same tick.
            if (waitTimer > 0) {
                waitTimer--;
                state = 2;
            }
            break;

        case 3:
            // Attacking
                if (effectType!=0) return;
            if (shotQueued) return;
            if (attackQueued) return;
            if (frightened) return;     
            updateAttack();
            break;

        case 4:
            // Rest after landing, then lift off and patrol again
                if (effectType!=0) return;
            if (shotQueued) return;
            if (attackQueued) return;
            if (frightened) return;
            delay = 0;
            this.stateTimer++;
            // Rests more than 40 + seed % 5 ticks, then lifts the mob 2 px before patrolling
            // again.
            if (this.stateTimer > 40 + (seed % 5)) {
                posY -= 2;
                state = 5;
                this.stateTimer = 0;
                return;
            }
            break;

        case 5:
            // Patrol; bob in place while frightened
                if (effectType!=0) return;
            if (shotQueued) return;
            if (attackQueued) return;

            // Frightened mobs stop patrolling; only move kind 4 bobs, the others stand still.
            if (frightened) {
                if (mobTypes[mobType].moveKind == 4) {
                    tick++;
                    toggleCount++;
                    yOffset += toggle ? -1 : 1;
                    if (toggleCount == 10) {
                        toggleCount = 0;
                        toggle = !toggle;
                    }
                }
                return;
            }
            delay = 0;
            updateMovement();
            break;

        case 6:
            // Drop: y += dy, when y>=spawnY snap to spawnY and go to state 5
            delay = 0;
            // The fall speeds up by 1 px per tick, so after n ticks it has dropped n(n+1)/2 px; it
            // lands exactly on spawnY.
            this.stateTimer++;
            posY += this.stateTimer;
            if (posY >= spawnY) {
                posY = spawnY;
                this.stateTimer = 0;
                state = 5;
                return;
            }
            break;

        case 7:
            // Hit stun: alternate frames, then fall or resume patrol
                if (!needsRetarget && (Game.frameCounter % 4) == 0) {
                    if (hasTypeTwoData())
    					frame = fearFrames[Game.frameCounter % fearFrames.length]; 
    					else
                    if (isSpecialType())
                    {
                        frame = chaseFrames[Game.frameCounter % chaseFrames.length];
                    }
                    else if (isLateType())
                    {
                        if (frame != 10) {
        					frame = 10;
                    	} else {
                        frame = 11;
                    	}
                	}
                    else if (isFlying())
                    {
                        if (frame != 1) {
        					frame = 1;
                    	} else {
                        frame = 15;
                    	}
                	}
                    else if (frame != 10) {
                        frame = 10;
                    } else {
                        frame = 11;
                    }
            }

            // Stun ends when delay has run out and the flip has reached its second pose (11, or 15
            // for flying types); type 76 and loadMode 2 types need only the delay.
            delay--;
            if (delay <= 0 &&
                (hasTypeTwoData()
                 || isSpecialType()
                 || (isLateType() && frame == 11)
                 || (isFlying() && frame == 15)
                 || (!isFlying() && frame == 11))) {
                // A stunned mob hit by a pursuer, or one at zero HP, falls with launch speed 2 *
                // pursuer.speed and a small upward start; otherwise it patrols again, or waits if
                // the pursuer is within 24 px.
                if ((pursuer != null && stunned) || hp == 0) {
                    state = 1;
                    speedX = 0;
                    if (pursuer != null) {
                        speedX = pursuer.speed << 1;
                    }
                    this.stateTimer = -3;
                    counter = 0;
                } else {
                    state = 5;
                    if (pursuer != null) {
                        facing = -pursuer.speed;
                    	 if (MathUtil.abs(posX - pursuer.x) < 24) state = 2;
                    }
                    counter = 0;
                    speedX = 0;
                    this.stateTimer = 0;
                    delay = 0;
                  
                }
                pursuer = null;
                return;
            }
            // Each tick of stun pushes a mobile type by 2 * pursuer.speed px (speed 3 moves it 6
            // px), but only while it is strictly inside its patrol range.
            if (mobTypes[mobType].moveKind != 0 && pursuer != null) {
                int step = -pursuer.speed << 1;
                if (posX > spawnX - mobTypes[mobType].patrolRange
                 && posX < spawnX + mobTypes[mobType].patrolRange) {
                    posX -= step;
                }
            }
            break;
        }
    }

    /** Enters hit stun (state 7); mobile types also step back a little near their spawn point. */
    public void enterHitState() {
        // Dead mobs, attacking mobs and mobs already in hit stun ignore the call. Mobile types
        // within 30 px of spawn also step 10 px against their facing.
        if (hp > 0 && state != 3 && state != 7) {
            delay = 4;
            state = 7;
            if (getMobType().moveKind != 0)
            {
            	 if (MathUtil.abs(posX - spawnX) < 30) {
                 	 posX -= 10*facing;
                  }
            }
        }
    }

    /** Returns the first Npc in GameScreen.mobList, or null. */
    public static Npc findFirstNpc() {
        // Linear scan in list order; the later finders work the same way for their subclasses.
        for (int i = 0; i < GameScreen.mobList.size(); i++) {
            Mob m = (Mob) GameScreen.mobList.elementAt(i);
            if (m instanceof Npc) return (Npc) m;
        }
        return null;
    }

    /** Returns the first ChaseActor in GameScreen.mobList, or null. */
    public static ChaseActor findFirstChaseActor() {
        for (int i = 0; i < GameScreen.mobList.size(); i++) {
            Mob m = (Mob) GameScreen.mobList.elementAt(i);
            if (m instanceof ChaseActor) return (ChaseActor) m;
        }
        return null;
    }

 
    /** Returns the first Boss in GameScreen.mobList, or null. */
    public static Boss findFirstBoss() {
        for (int i = 0; i < GameScreen.mobList.size(); i++) {
            Mob m = (Mob) GameScreen.mobList.elementAt(i);
            if (m instanceof Boss) return (Boss) m;
        }
        return null;
    }

    /** Returns the entry at index if it is a Summon, else null. */
    public static Summon getSummonAt(byte index) {
        // index must be a valid position in GameScreen.mobList.
        Mob m = (Mob) GameScreen.mobList.elementAt(index);
        if (m instanceof Summon) return (Summon) m;
        return null;
    }

    /**
     * Starts an attack on the given player: melee when close enough,
     * ranged otherwise.
     */
    public void setTarget(Player characterInRoom) {
        // Melee is chosen when the player is closer than the full width horizontally and the full
        // height vertically: with halfWidth 20, a gap under 40 px is melee. frameIndex is reset so
        // the attack animation starts from its first frame.
        needsRetarget = true;
        targetMob= null;
        target = characterInRoom;
        stateTimer = 0;
        speedX = 0;
        state = 3;
        frameIndex = 0;
        facing = (characterInRoom.x > posX) ? 1 : -1;
        int tx = characterInRoom.x;
        int ty = characterInRoom.y;
        if (MathUtil.abs(tx - posX) < (halfWidth << 1)
         && MathUtil.abs(ty - posY) < (halfHeight << 1)) {
            counter = 0;
        } else {
            counter = 1;
        }
    }

    /** True for mobType 58..65, 67 and 68. */
     boolean isFlying() {
        // These ranges sit below 73, so no flying type is also a late type.
        if (mobType >= 58 && mobType <= 65) return true;
        if (mobType == 67 || mobType == 68) return true;
        return false;
    }

    /**
     * Only type 76, which outranks the late types in every frame choice.
     */
    private boolean isSpecialType() {
        if (mobType == 76) return true;
        return false;
    }

    private boolean isLateType()
    {
    	// Type 73 and above, except 76.
    	if (mobType >= 73 && !isSpecialType() )
    		return true;
    	return false;
    }
    /**
     * Drives the attack animation.
     * counter=0 → melee hit; counter>0 → ranged attack that fires a dart.
     * Sets stateTimer=1 once the hit is dealt.
     */
    public void updateAttack() {
        // Melee plays chaseFrames and ranged plays deathFrames, once each; after the last frame
        // playAnimation is no longer called, so the pose holds.
        int[] frames = (counter == 0) ? chaseFrames : deathFrames;
        if (frameIndex < frames.length) {
            playAnimation(frames);
            // SFX for melee attacks on screen
            if (posX >= GameScreen.cameraX
                && posX <= GameScreen.cameraX + Game.viewWidth
                && counter == 0
                && Game.frameCounter % 2 == 0) {
                SoundManager.play();
            }
        }

        // Initial attack-start setup
        if (this.stateTimer == 0) {
            // During wind-up either target or targetMob must be set.
            int tx = target != null ? target.x : targetMob.posX;
            int ty = target != null ? target.y : targetMob.posY;

            // Non-late types that are outside their patrol range deal the hit at once, because the
            // next check also accepts stateTimer == 1.
            if (!isLateType())
            {

            if (this.posX > spawnX + mobTypes[mobType].patrolRange) {
                this.stateTimer = 1;
            }
            if (this.posX < spawnX - mobTypes[mobType].patrolRange) {
                this.stateTimer = 1;
            }
            }
            // Move kinds 4 and 5 close 1/20 of the vertical gap each wind-up tick; a gap of 100 px
            // moves them 5 px.
            if (mobTypes[mobType].moveKind == 4 || mobTypes[mobType].moveKind == 5) {
                if (!waiting) {
                    posY += (ty - posY) / 20;
                }
            }
            speedX++;
            // speedX counts wind-up ticks, so the hit lands on the tick speedX reaches the
            // sequence length, the same tick the last frame plays; for a 3-frame melee that is the
            // third tick.
            if (speedX > frames.length - 1 || this.stateTimer == 1) {
                this.stateTimer = 1;
                if (counter == 0) {
                    if( target != null )
	                     target.takeHit(damage, mpDamage, false, true);
	                 else
	                 { 
	                	 targetMob.enterHitState();
	                 }
                    needsRetarget = false;
                } else {
                    // Ranged attack: fire a dart
                    if( target != null )
	                     Dart.spawn(posX + facing * halfWidth, posY,
	                               isTargetable(),
	                               damage, mpDamage, target, getMobType().dartIndex);
	                 else
	                 { 
	                	 // Dart.spawn takes a Player, so a temporary Player with kind -100 carries
	                	 // the target mob's position.
	                	 Player decoy = new Player();
	                	 decoy.x = targetMob.posX;
	                     decoy.y = targetMob.posY;
	                     decoy.kind = -100;
	                     Dart.spawn(posX + facing * halfWidth, posY,
	                    		 isTargetable(),
	                               damage, mpDamage, decoy, getMobType().dartIndex);
	                     
	                 }
                    needsRetarget = false;
                }
            }
            // Face the target
            facing = (this.posX < tx) ? 1 : -1;
        } else if (this.stateTimer == 1 && frameIndex == frames.length) {
            // Attack done — back to waiting
            state = 2;
            this.stateTimer = 0;
            speedX = 0;
            frameIndex = 0;
        }

        // Types 88 and 89 shake the screen on the fifth attack frame when the target's kind
        // matches the active player's; type 88 only for its ranged attack.
        if (frameIndex == 5 && target != null
            && target.kind == Player.findActive().kind) {
            if (mobType == 88 && counter != 0) GameScreen.shakeTimer = 2;
            if (mobType == 89) GameScreen.shakeTimer = 2;
        }
    }

    /**
     * Patrol movement step, chosen by mobTypes[mobType].moveKind.
     * Also handles the stunned, stopped, waiting and airborne flags.
     */
    public void updateMovement() {
       try{
        // Stunned override
        if (stunned) {
            // Turns into falling, launched at 8 * pursuer.speed, yet the movement below still runs
            // for this tick.
            this.state = 1;
            this.speedX = pursuer.speed << 3;
            this.stateTimer = -5;
            this.counter = 0;
        }

        if (stopped) return;
        // Idle mobs still animate but do not move.
        if (waiting || airborne) {
            playAnimation(idleFrames);
            return;
        }

        switch (mobTypes[mobType].moveKind) {
        case 0: {
            // Immobile — frame 0 unless type==76, which cycles idleFrames
            if (isSpecialType())
            {
	            frame = idleFrames[Game.frameCounter % idleFrames.length]; 
            }
            else
            	frame = 0;
            break;
        }
        case 1:
        case 2:
        case 3: {
            // Horizontal walk ±patrolRange from spawnX; seed bit selects speed
            byte step;
            // With patrolStep 1 the mob moves 1 px on even frames and skips the rest of the step
            // on odd ones. Above 2, odd seeds walk 1 px faster. With 2, it alternates 2 and 1 px,
            // averaging 1.5.
            if ((step = mobTypes[mobType].patrolStep) == 1) {
                if (Game.frameCounter % 2 == 1) break;
            } else if (step > 2) {
                step = (byte) (step + (seed % 2));
            } else {
                if (Game.frameCounter % 2 == 1) step--;
            }
            this.posX += step * facing;
            // Turns only after crossing the edge, so the mob overshoots spawnX ± patrolRange by up
            // to one step.
            if (this.posX > spawnX + mobTypes[mobType].patrolRange) {
                facing = -1;
            } else if (this.posX < spawnX - mobTypes[mobType].patrolRange) {
                facing = 1;
            }
            // Aggro: if player nearby + on-lane → pause (state 2) 20 ticks
            if (MathUtil.abs(this.posX - Player.findActive().x) < 40
                && MathUtil.abs(this.posX - spawnX) < mobTypes[mobType].patrolRange) {
                facing = (this.posX > Player.findActive().x) ? -1 : 1;
                if (MathUtil.abs(this.posX - Player.findActive().x) < 20) {
                    this.posX -= facing * 10;
                }
                state = 2;
                waitTimer = 20;
            }
            // Wide mobs use walkFrames, narrow ones slowWalkFrames
            if (this.halfWidth > 30) {
                playAnimation(walkFrames);
            } else {
                playAnimation(slowWalkFrames);
            }
            break;
        }
        case 4: {
            // Flying patrol with vertical bobbing
            byte step = (byte) (mobTypes[mobType].patrolStep + (seed % 2));
            this.posX += step * facing;
            // Vertical motion happens on frames%10 from 3 to 9, so 7 of every 10 frames.
            if (Game.frameCounter % 10 > 2) {
                posY += step * verticalDir;
            }
            if (this.posX > spawnX + mobTypes[mobType].patrolRange) {
                facing = -1; state = 2;
                // Reaching either edge also pauses the mob for 20 to 39 ticks, taken from the
                // frame counter.
                waitTimer = (Game.frameCounter % 20) + 20;
                this.stateTimer = 0;
            } else if (this.posX < spawnX - mobTypes[mobType].patrolRange) {
                facing = 1; state = 2;
                waitTimer = (Game.frameCounter % 20) + 20;
                this.stateTimer = 0;
            }
            // Bobs between 24 px below spawnY and 20 to 29 px above it; the upper limit varies
            // with the frame counter.
            if (posY > spawnY + 24) {
                verticalDir = -1;
            } else if (posY < spawnY - (20 + (Game.frameCounter % 10))) {
                verticalDir = 1;
            }
            playAnimation(walkFrames);
            break;
        }
        case 5: {
            // Flying with wall-collision check on Y
            byte step = (byte) (mobTypes[mobType].patrolStep + (seed % 2));
            this.posX += step * facing;
            // The vertical step gains 1 on alternate frames, offset by seed, so the vertical speed
            // wobbles between step and step + 1.
            byte step2 = (byte) (step + ((Game.frameCounter + seed) % 2));
            if (Game.frameCounter % 10 > 2) {
                posY += step2 * verticalDir;
            }
            if (this.posX > spawnX + mobTypes[mobType].patrolRange) {
                facing = -1; state = 2;
                waitTimer = (Game.frameCounter % 20) + 20;
                this.stateTimer = 0;
            } else if (this.posX < spawnX - mobTypes[mobType].patrolRange) {
                facing = 1; state = 2;
                waitTimer = (Game.frameCounter % 20) + 20;
                this.stateTimer = 0;
            }
            if (posY > spawnY + 24) {
                verticalDir = -1;
            } else if (posY < spawnY - (20 + (Game.frameCounter % 10))) {
                verticalDir = 1;
            }
            // On ground: in 4 of every 10 frames (frames%10 from 6 to 9) it snaps to the tile and
            // rests in state 4; otherwise it just turns upward.
            if (GameConstants.isBlocked(this.posX, posY, GameConstants.FLAG_GROUND)) {
                if (Game.frameCounter % 10 > 5) {
                    posY = GameConstants.alignToTile(posY);
                    state = 4;
                    this.stateTimer = 0;
                    verticalDir = -1;
                } else {
                    verticalDir = -1;
                }
            }
        }
            break;
        }
       }catch(Exception e){
        	
        }
    }

    /** Type data of this mob. */
    public final MobType getMobType() {
        return mobTypes[mobType];
    }

    /**
     * True if the Mob's position is inside the camera rect
     * (cameraX..+screenWidth, cameraY..+areaHeight+30) AND type-data loaded
     * AND animation image loaded AND state != 0.
     */
    public boolean isVisibleOnScreen() {
      // The lower edge has 30 px of slack below the area height.
      if((this.posX<GameScreen.cameraX || this.posX > (GameScreen.cameraX + GameScreen.screenWidth))
    ||(this.posY<GameScreen.cameraY))
      	return false;
      if((this.posY>(GameScreen.cameraY+GameScreen.areaHeight+30)))
      		return false;
      if(mobTypes[this.mobType] == null)
         return false;
      // Unlike isActive, this also needs the animation image, so a mob can be updated without
      // being drawn.
      if (mobTypes[this.mobType].payload == null) {
       return false;
      }else if (mobTypes[this.mobType].payload.image == null) {
           return false;
      }else if (state != 0) {
        return true;
      }
      return false;
    
    }

    /** Data loaded && animation loaded && state != 0 */
    public boolean isActive() {
        // Drives update: inactive mobs skip the ground probe and state machine.
        if (mobTypes[mobType] == null) {
            return false;
        } else if (mobTypes[mobType].payload == null) {
            return false;
        } else if (state != 0) {
            return true;
        }
        return false;
    }

    /**
     * True when the targetable flag is set or tier is positive.
     */
    public boolean isTargetable() {
        if (!this.targetable && this.tier <= 0) {
            return false;
        }
        return true;
    }

    /** Recomputes the HP percentage and picks the matching health bar image. */
    public final void updateHealthColor() {
        // Integer percent with long arithmetic: hp 45 of maxHp 100 gives 45, which picks the
        // middle image; below 30 gives imgTmRed and 60 or more imgTmBlue. A zero maxHp gives 0.
        if (maxHp > 0) hpPercent = (int) (hp * 100L / maxHp);
        else hpPercent = 0;
        // displayedHpPercent is pulled up only at full HP; otherwise it keeps its old value, so
        // render can show the lost part shrinking away.
        if (hpPercent >= 100) displayedHpPercent = hpPercent;
        barShake = 0;
        if (hpPercent < 30) {
            this.healthBarImage = GameScreen.imgTmRed;
        } else if (hpPercent < 60) {
            this.healthBarImage = GameScreen.cursorImage2;
        } else {
            this.healthBarImage = GameScreen.imgTmBlue;
        }
    }

    /** Draws the mob, its grid overlay and, when it is focused, its health bar. */
    public void render(GameGraphics g) {
       // Icon-only mobs use the same frame and facing, but draw at the icon position and skip the
       // overlay and health bar.
       if(invisible)return;
       if(isIconOnly)
       {
    	   if( useAltSprite == false)
    	   mobTypes[mobType].payload.draw(g, frame, iconX, iconY, facing == 1 ? 0 : 1, 2);
    	   else
    	   BubbleRenderer.draw(g, altSpriteId, iconX, iconY, facing == 1 ? 0 : 2, 33);

               return;
       }
       // The clip depends on the tiles beside the grid point: one tile wide or 100 px wide,
       // starting 30 px above it. Afterwards the clip is restored to the camera area widened by
       // hudOffset above and below.
       if(usesGrid && state != 0)
                      {  
             byte tileSize=GameConstants.tileSize;

                     if(GameConstants.isBlocked(this.gridX+tileSize/2,this.gridY+1,4))
                             g.setClip(this.gridX/tileSize * (tileSize),((this.gridY-30)/tileSize)*tileSize,tileSize, 100);
                     else if( GameConstants.getTile((this.gridX-tileSize/2)/tileSize,(this.gridY+1)/tileSize)==0 )
                        g.setClip(this.gridX/tileSize * (tileSize),((this.gridY-30)/tileSize)*tileSize, 100, 100);
                     else if( GameConstants.getTile((this.gridX+tileSize/2)/tileSize,(this.gridY+1)/tileSize)==0 )
                    	 g.setClip(this.gridX/tileSize * (tileSize),((this.gridY-30)/tileSize)*tileSize,tileSize, 100);
                     else if(GameConstants.isBlocked(this.gridX-tileSize/2,this.gridY+1,8))
                             g.setClip(this.gridX/24 * (tileSize),((this.gridY-30)/tileSize)*tileSize, tileSize, 100);
                     // Anchor 3 is HCENTER | VCENTER in lcdui Graphics, so the overlay is centred
                     // on the grid point.
                     g.drawImage(GameConstants.overlayImage, this.gridX, this.gridY, 3);
                     g.setClip(GameScreen.cameraX,GameScreen.cameraY-Game.hudOffset,GameScreen.screenWidth,GameScreen.areaHeight+2*Game.hudOffset);
                    
              }   
       // While falling with the countdown running, every third frame is skipped, which makes the
       // mob blink before it resets.
       if (isVisibleOnScreen() && !(state == 1 && counter > 0 && Game.frameCounter % 3 == 0)) {
            // The sprite is shifted down by hudOffset and the translation is undone right after,
            // so the health bar is drawn unshifted.
            g.translate(0, Game.hudOffset);         
            if (!useAltSprite)
            	mobTypes[mobType].payload.draw(g, frame,
                    posX, posY + yOffset, facing == 1 ? 0 : 1, 2);
                    else
                    	BubbleRenderer.draw(g, altSpriteId, posX, (posY + yOffset-9), facing==1 ? 0 : 2, 33);
                    g.translate(0, -Game.hudOffset);
            // The bar appears only on the active player's focused mob, and only while it is alive
            // and not falling.
            if (Player.findActive().focusedMob != null) {
                if (Player.findActive().focusedMob.equals(this)) {
                    if( state != 1 && hp > 0 ) {
                        if (healthBarImage != null) {
                            int fullW = GameGraphics.getImageWidth(healthBarImage);
                            int h = GameGraphics.getImageHeight(healthBarImage);
                            int hpW = fullW * hpPercent / 100;
                            int trailW = hpW;
                            // The white trail starts at the old percent and drops by barShake per
                            // rendered frame; barShake grows on 2 of every 6 frames, up to 3.
                            // After a drop from 100 to 40 the trail shrinks 3 points per frame
                            // until it is clamped at 40.
                            if (displayedHpPercent >= hpPercent) {
                                displayedHpPercent -= barShake;
                                trailW = fullW * displayedHpPercent / 100;
                                if (displayedHpPercent <= 0) displayedHpPercent = 0;
                                if (displayedHpPercent < hpPercent) displayedHpPercent = hpPercent;
                                if (Game.frameCounter % 6 > 3) barShake++;
                                if (barShake >= 3) barShake = 3;
                            }
                           
                            // Anchor 20 is TOP | LEFT; the gray backing, the 2 px white trail and
                            // the coloured part cut to hpW are drawn in that order, each centred
                            // on posX just above the sprite.
                            g.drawImage(GameScreen.imgTmGray, posX - (fullW >> 1), posY - halfHeight - 5, 20);
                            g.setColor(0xffffff);  
                            g.fillRect(posX - (fullW >> 1), posY - halfHeight - 5, trailW, 2);
                            g.drawRegion(healthBarImage, 0, 0, hpW, h, 0, posX - (fullW >> 1), posY - halfHeight - 5, 20);
                         
                           
                        }
                                             }
                }
            }
        }
    }

    /** Knocks the mob out: HP to zero, stunned, and into the falling state. */
    public void knockOut() {
        // The bot hook is told before the fields change. A start speed of -3 makes the mob rise
        // before it falls, and speedX = -facing drifts it backwards.
        BotCommands.updateObjectState(this);
    	spawnMillis = ImageLoader2.nowMillis();
        hp = 0;
        stunned = true;
        this.hp = 0;
        this.state = 1;
        this.stateTimer = -3;
        this.speedX = -this.facing;
        this.counter = 0;
    }

    /**
     * Works like setTarget, except that in melee range it also snaps the mob beside the victim:
     * victim at 200, halfWidth 15, mob at 190 gives posX 185.
     */
    public void setTargetMob(Mob mobVict) {
        this.targetMob = mobVict;
    	needsRetarget = true;
        this.target = null;
        this.stateTimer = 0;
        this.speedX = 0;
        state = 3;
        frameIndex = 0;
        facing = (mobVict.posX > this.posX) ? 1 : -1;
        int tx = mobVict.posX;
        int ty = mobVict.posY;
        if (MathUtil.abs(tx - this.posX) < (this.halfWidth << 1)
         && MathUtil.abs(ty - this.posY) < (this.halfHeight << 1)) {
            if (this.posX < tx) {
                this.posX = tx - this.halfWidth;
            } else {
                this.posX = tx + this.halfWidth;
            }
            counter = 0;
        } else {
            counter = 1;
        }
    }

    public int getX() { return posX; }
    public int getY() { return posY; }
    /** Half-height */
    public int getHeight() { return halfHeight; }
    /** Half-width */
    public int getWidth() { return halfWidth; }

  
    /** state==5 → reset attack params + wait in state 2 */
    public void reset() {
        // Only a patrolling mob is affected: it waits in state 2 for at least 50 ticks.
        if (this.state == 5) {
            this.state = 2;
            this.counter = 0;
            this.speedX = 0;
            this.stateTimer = 0;
            waitTimer = 50;
        }
    }

    public final MobType getTemplate() {
        return getMobType();
    }

    /** state==0 || state==1 */
    public boolean isDone() {
        // True for inactive or falling mobs.
        if (this.state == 0 || this.state == 1) {
            return true;
        }
        return false;
    }

    /**
     * Clearing the effect lets states 2 to 5 run again on the next tick.
     */
    public void clearEffect() {
    	if (effectType != 0)

    		effectType = 0;
    	
    }

    public void clearShotQueue()
    {
    	// Clearing this, like clearAttackQueue, lets states 2 to 5 run again.
    	shotQueued=false;
    }
    
    public void clearAttackQueue()
    {
    	attackQueued=false;
    }
/** Loads this type's frame tables from FrameCache once, when its animation uses loadMode 2. */
    public void loadCachedFrames() {
        // FrameCache must hold at least 6 rows for this type, keyed by the type index as a string.
        // The tables are copied once per instance, so a later reload of the type does not refresh
        // them.
        if (!this.frameCacheDirty) return;
        if ( hasTypeTwoData()
            && mobTypes[mobType].payload != null) {
            this.frameTable = (int[][]) FrameCache.cache.get(String.valueOf(mobType));
            idleFrames = this.frameTable[0];
            walkFrames = this.frameTable[1];
            slowWalkFrames  = this.frameTable[2];
            chaseFrames = this.frameTable[3];
            deathFrames = this.frameTable[4];
            fearFrames = this.frameTable[5];
            this.frameCacheDirty = false;
        }
    
    }

    private boolean hasTypeTwoData()
    {
        // loadMode 2 marks an animation whose frame sequences come from FrameCache rather than the
        // constructor defaults.
        if ( mobTypes[mobType].payload != null
            && mobTypes[mobType].payload.loadMode == 2) {return true;}
        return false;
    }
    
}

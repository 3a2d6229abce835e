package unnamed;

import main.Game;

/**
 * A character on the map: the local player (getInstance()) and the other players of the map
 * (GameScreen.unitList) alike. Instance members hold one character's state: position and
 * movement, hp/mp, targets, skills, bag and money, timers, drawing.
 *
 * States (state): 1 stands, 2 walks, 3 rises in a jump, 4 falls, 5 is knocked down, 7 walks slowed,
 * 10 glides, 14 is dead.
 */
public class Player extends Callback {

    private static final int STAND = 1;
    private static final int WALK = 2;
    private static final int JUMP = 3;
    private static final int FALL = 4;
    private static final int KNOCKED = 5;
    private static final int SLOW = 7;
    private static final int GLIDE = 10;
    private static final int DEAD = 14;

    private static final int GRAVITY = 1;
    private static final int MAX_FALL = 12;

    private static Player instance;

    /**
     * One pose table for the three body parts (0 head, 1 body, 2 legs): [pose][part] is
     * {frame in the part's sheet, x shift, y shift (subtracted)}. Poses: 0 and 1 stand (breath),
     * 2..4 walk, 5 jump, 6 fall, 7 cast, 8 knocked, 9 dead, 10 sit. The other names are the same
     * table.
     */
    public static int[][][] spriteOffsets = {
        {{0, -13, 34}, {1, -8, 10}, {1, -9, 0}},
        {{0, -13, 35}, {1, -8, 11}, {1, -9, 0}},
        {{1, -13, 34}, {2, -8, 10}, {2, -9, 0}},
        {{1, -13, 33}, {2, -8, 9}, {0, -9, 0}},
        {{1, -13, 34}, {2, -8, 10}, {2, -9, 0}},
        {{0, -12, 36}, {2, -8, 12}, {0, -9, 2}},
        {{0, -12, 35}, {2, -8, 11}, {2, -9, 1}},
        {{0, -14, 34}, {0, -8, 10}, {1, -9, 0}},
        {{1, -16, 30}, {0, -10, 8}, {1, -9, 0}},
        {{1, -24, 10}, {0, -14, 6}, {0, -4, 0}},
        {{0, -13, 26}, {1, -8, 4}, {0, -9, 0}}
    };
    public static int[][][] partOffsets = spriteOffsets;
    public static int[][][] partIndices = spriteOffsets;
    public static int[][][] frameIndexes = spriteOffsets;
    public static int[][][] iconFrameIndex = spriteOffsets;
    public static int[][][] animTable = spriteOffsets;

    /**
     * Running countdowns shown on the HUD (Countdown entries); countdowns is the same list.
     */
    public static ItemList timers = new ItemList("timers");
    public static ItemList countdowns = timers;

    public static boolean blocked;
    public static boolean cancelPendingAction;
    public static boolean holdPosition;
    public static boolean inCutscene;
    public static boolean inMenu;
    public static boolean paused;
    public static boolean transitioning;
    public static Bounded lastTarget;

    // ---- identity
    public String name = "";
    public String nameText = "";
    public String playerName = "";
    public String defaultName = "";
    public String statusText = "";
    public String goldText = "";
    public String gemText = "";
    public String ticketText = "";
    public boolean hasStatusMessage;
    public boolean showAltText;
    public int playerId;
    public int unitId;
    public int index;
    /**
     * The state under the names other code tests (14 dead, 5 knocked); update keeps them equal.
     */
    public int kind;
    public int type;
    public int side;
    public int race;
    public int raceId;
    public int classId;
    public int classIndex;
    public int jobIndex;
    public int playerType;
    public int level = 1;
    public int exp;
    public int expMax = 1;
    public int maxExp = 1;
    public int hasExp;
    public int iconId;
    public int portraitIcon;
    public int spriteIndex;
    public int effectIndex;
    public int homeBase;
    public int mapId;
    public int rank;
    public long rankTime;
    public long recordTime;
    public long score;
    public int points;
    public int progress;
    // 1 = the character may fuse with its pet (server message 78): the pet panel's sixth row
    public int canFuse;
    public int status;
    public int phase;
    public int clanRole;
    public byte combatMode;
    public int zoneAccess;
    public int slots;
    public int labelColor = 0xffffff;
    public Player stats = this;
    public ListEntry guild;
    public Player partner;
    public Player pet;
    public Player unitData;
    public int linkedId = -1;
    public Player slotInfo;
    public Player selectedItem;
    public Quest quest;
    public Option[] options;

    // ---- vitals
    public long hp;
    public long maxHp = 1;
    public long mp;
    public long maxMp = 1;
    public long currentMp;
    public long displayHp;
    public int hpPercent = 100;
    public int mpPercent = 100;
    public int hpRatio = 100;
    public int alive = 1;
    public boolean dead;
    public boolean dying;
    public int deathTimer;
    public int attack;
    public int defense;
    public int attackLevel;
    public int defenseLevel;
    public int expandLevel;
    public int speed;
    public int maxEnergy;
    public int cost;
    public long cooldown;

    // ---- movement
    public int state = STAND;
    public int stateId = STAND;
    public int stateTicks;
    public int velX;
    public int velY;
    public int dirX;
    // facing under the name some callers turn the player by and read; update keeps the two equal
    public int direction;
    private int lastFacing;
    public int moveSpeed = 5;
    public int lastX;
    public int lastY;
    public int targetX;
    public int targetY;
    public int tileX;
    public int tileY;
    public boolean jumping;
    public boolean grounded = true;
    public boolean onLadder;
    public long ladderTimer;
    public boolean blocking;
    public boolean movingLock;
    public boolean visible = true;
    public boolean drawable = true;
    public boolean active = true;
    public boolean idle;
    public int idleCounter;
    public int idleTimer;
    public int walkFrame;
    /**
     * The aura animation (a GameScreen.frameSets entry) and its current step; by default one
     * step with no effect, so the character is drawn without an aura.
     */
    public int frameIndex;
    public FrameSet frameSet;
    public int hitState;
    public Position moveTarget;
    public Position destination;
    public Portal routeFrom;
    public Portal routeTo;
    private Portal[] path;
    public int pathIndex;
    public MenuButton pathRequest;
    public boolean gotoPending;

    // ---- conditions
    public boolean busy;
    public boolean sitting;
    public boolean isSitting;
    public boolean stunned;
    public boolean isStunned;
    public int stunTimer;
    public boolean frozen;
    public boolean isFrozen;
    public boolean isLocked;
    public boolean isSleeping;
    public boolean isCharging;
    public boolean skillsLocked;
    public int lowHpTimer;
    public long timer;
    public long timeLeft;
    public long timerValue;
    public long pendingTime;
    public int duration;
    public int elapsed;

    // ---- targets
    public Mob targetMob;
    public Mob mobTarget;
    public Mob lockedTarget;
    public Mob skillTarget;
    public Mob focusTarget;
    public Mob focusedMob;
    public Mob comboTarget;
    public Callback targetNpc;
    public Callback targetBoss;
    public Callback targetCallback;
    public Callback activeCallback;
    public Callback pendingNpc;
    public Callback heldItem;
    public Player targetPlayer;
    public Player actionTarget;
    public Pickup targetPickup;
    public Pickup pickupTarget;
    public Pickup interactTarget;
    public Pickup pendingItem;
    public Bounded focusedEntity;
    public Bounded secondTarget;
    public Object pendingTask;
    public Mob pendingAttack;
    public MenuButton pendingAction;
    public MenuButton pendingMenu;
    public MenuButton pendingButton;
    public MenuButton menuButton;
    public MenuButton nextAction;
    public boolean pendingReset;
    public boolean pendingSync;
    public boolean hasPending;
    public int pendingValue;

    // ---- skills
    /**
     * The skill templates of the character's class (ItemBundle.items).
     */
    public ItemBundle skillBook;
    /**
     * Learned skills, sorted by template id by GameScreen.sortSkillsById.
     */
    public ItemList skillList = new ItemList("skills");
    public Skill[] skills = new Skill[0];
    public Skill[] skillSlots = new Skill[10];
    public Skill currentSkill;
    public Skill selectedSkill;
    /**
     * The energy rule of the character's current weapon skill (energyCost out of cost, an item
     * it needs); by default none: it costs nothing and needs no item.
     */
    public Skill activeSkill = new Skill(new ItemFilter(), 0);
    public Skill skillInfo;
    public Skill pendingSkill;
    public Skill comboSkill;
    public Skill skillSlot;
    private Skill[] combo;
    public int comboIndex;
    public int skillId;
    public int skillCharge;
    public short[] skillIds = new short[0];
    public short[] itemIds = new short[0];
    public ItemList pendingEffects = new ItemList("effects");
    public FrameCache[] quickSlots;
    public short[][] entryIcons;
    public String[][] entryTexts;
    public boolean extendedMenu;
    public int firstUpgradeLevel;
    public int secondUpgradeLevel;
    public int thirdUpgradeLevel;
    public int fourthUpgradeLevel;
    public int fifthUpgradeLevel;
    public String firstUpgradeRequirement = "";
    public String secondUpgradeRequirement = "";
    public String thirdUpgradeRequirement = "";
    public String fourthUpgradeRequirement = "";
    public String fifthUpgradeRequirement = "";
    public int firstUpgradeStep;
    public int secondUpgradeStep;
    public int thirdUpgradeStep;
    public int upgradeRank;
    public int upgradeTier;
    public int tierReward;
    public int priceFactor = 1;
    public int memberCost;
    public int memberCount;

    // ---- bag, storage and money
    public Item[] bag = new Item[0];
    public Item[] equippedItems = bag;
    public Item[] items = bag;
    public Item[] equipped = new Item[0];
    public Item[] bagItems = equipped;
    public Item[] inventory = equipped;
    public Item[] storage = new Item[0];
    public Item[] ownedItems = new Item[0];
    public Item[][] inventoryTabs = new Item[5][0];
    public Item[][] tabItems = inventoryTabs;
    public Item[][] cityGrid = inventoryTabs;
    // the consignment list (panel kind 17) counts its rows, tab 4, under this name
    public Item[][] skillGroups = inventoryTabs;
    public Item equippedItem;
    public Item activeItem;
    // the story quest the character is on; its amount is the quest's number (server message
    // 77): the account list's recharge row (MenuScreen) opens the site only past quest 10
    public Quest wallet = new Quest();
    public long money;
    public int gold;
    public int gems;
    /**
     * The character's place in the map's list; -1 once it left (darts then no longer hit it).
     */
    public int slotIndex;
    /**
     * Sheets (GameScreen.effects indexes) of the head, body and legs, -1 when not known.
     */
    public short head = -1;
    public short body = -1;
    public short leg = -1;

    private String chat;
    private int chatTimer;
    private Mob syncedTarget;
    private Pickup syncedPickup;
    private int focusX;
    private int focusY;
    private int focusW;
    private int focusH;

    public Player() {
        width = 24;
        height = 40;
        frameSet = new FrameSet();
        frameSet.frames = new EffectStep[]{new EffectStep()};
        frameSet.frames[0].effectId = -1;
        skillBook = new ItemBundle();
        skillBook.items = new ItemFilter[0];
    }

    // ================================================================ the local player

    /**
     * The local player; an empty one until the server's data for it arrives.
     */
    public static Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    /**
     * Makes p the local player (when the server's data for the player's own character arrives).
     */
    public static void setInstance(Player p) {
        // Game.targetPanel: the local player under the name the game screen uses for it when the
        // player reached another character
        instance = main.Game.targetPanel = p;
    }

    public static Player getActive() { return getInstance(); }
    public static Player getPlayer() { return getInstance(); }
    public static Player getLocalPlayer() { return getInstance(); }
    public static Player getLocal() { return getInstance(); }
    public static Player currentPlayer() { return getInstance(); }
    public static Player current() { return getInstance(); }
    public static Player activePlayer() { return getInstance(); }
    public static Player getActivePlayer() { return getInstance(); }
    public static Player findActive() { return getInstance(); }
    public static Player findActivePlayer() { return getInstance(); }
    public static Player findFirstPlayer() { return getInstance(); }
    public static Player getSelf() { return getInstance(); }
    /** The local player's pet (disciple), shown by the pet panel. */
    public static Player secondary() { return getInstance().pet; }
    public static Player getInspected() { return getInstance().pet; }
    public static Player viewed() { return getInstance().pet; }
    public static Player getActiveList() { return getInstance(); }

    /**
     * The local player may fight the character that is the target (GameScreen marks it for a
     * skill and closes in to fight; otherwise reaching it opens its action menu): by the sides and
     * types, the rule AutoSkill picks players to fight by.
     */
    public static boolean canReach(Callback target) {
        Player me = getInstance();
        if (!(target instanceof Player) || me == null) {
            return false;
        }
        Player p = (Player) target;
        return p.kind != DEAD && p.kind != KNOCKED && (me.side == 8 && p.side != 0 || me.side != 0 && p.side == 8
                || me.side != p.side && me.side != 0 && p.side != 0 || p.type == 3 && me.type == 3
                || me.type == 5 || p.type == 5 || me.type == 1 && p.type == 1 || me.type == 4 && p.type == 4);
    }

    /**
     * The local player may attack that player: another living character, not in a town, and not
     * the own pet or partner.
     */
    public static boolean canTarget(Player other) {
        Player me = getInstance();
        if (other == null || me == null || other == me || other.isDead()) {
            return false;
        }
        if (GameConstants.isTown()) {
            return false;
        }
        return !isAlly(other);
    }

    /**
     * Same team: the own pet or partner, or a player of the same side when sides are set (side 0
     * means none).
     */
    public static boolean isAlly(Player other) {
        Player me = getInstance();
        if (other == null || me == null) {
            return false;
        }
        if (other == me || other == me.pet || other == me.partner) {
            return true;
        }
        return me.side != 0 && other.side == me.side;
    }

    /**
     * Casts the local player's selected skill at its target: the mob target, or the player
     * target, or at nothing (self skills), and starts the skill's cooldown.
     */
    public static void castSelectedSkill() {
        Player me = getInstance();
        if (me == null || me.selectedSkill == null) {
            return;
        }
        Skill skill = me.selectedSkill;
        ItemList mobs = new ItemList("mobs");
        ItemList players = new ItemList("players");
        Mob mob = me.targetMob != null ? me.targetMob : me.target;
        if (mob != null && mob.hp > 0L) {
            mobs.addElement(mob);
        } else if (me.targetPlayer != null) {
            players.addElement(me.targetPlayer);
        }
        Network.getInstance().sendRequest(mobs, players, players.size() > 0 ? 2 : 1);
        skill.lastUseTime = ImageLoader2.now();
        skill.stale = true;
        me.currentSkill = skill;
        me.state = me.isGrounded() ? STAND : me.state;
        me.stateTicks = 0;
        me.hitState = 7;
    }

    /**
     * Clears every target of the local player.
     */
    public static void resetTarget() {
        Player me = getInstance();
        if (me != null) {
            me.clearTargets();
        }
    }

    /**
     * Stops the local player: no walk, no pending action, standing.
     */
    public static void stopAll() {
        Player me = getInstance();
        if (me != null) {
            me.moveTarget = null;
            me.pathRequest = null;
            me.pendingAction = null;
            me.stopMove();
        }
    }

    // ================================================================ per frame

    /**
     * One frame: the local player moves by its state (keys set velX/velY, taps set moveTarget);
     * other players walk to the position the server gave them (targetX/targetY). Then the shown
     * values (percentages, displayed hp) and timers follow.
     */
    public void update() {
        if (this == instance) {
            syncTargets();
            if (state != DEAD && !dead) {
                if (moveTarget != null) {
                    walkToMoveTarget();
                }
                move();
                enterPortal();
                if (state == STAND && GameConstants.isReady() && (x != lastX || y != lastY)) {
                    // Came to rest somewhere new: the server learns where (lastX/lastY is the
                    // position it knows).
                    Network.getInstance().sendPosition();
                    lastX = x;
                    lastY = y;
                }
                // movingLock: the camera stays on the player (GameScreen clears it while a drag
                // pans the camera); the camera eases to where GameScreen.layoutScreen puts it
                if (movingLock) {
                    GameScreen.cameraStartX = x - GameScreen.centerX + GameScreen.cellWidth * dirX;
                    GameScreen.cameraStartY = y - GameScreen.hudTop - 1;
                }
            } else {
                velX = 0;
                velY = 0;
            }
        } else if (targetX != 0 || targetY != 0) {
            int dx = targetX - x;
            if (dx != 0) {
                int step = Math.min(Math.abs(dx), Math.max(moveSpeed, Math.abs(dx) / 4));
                x += dx > 0 ? step : -step;
                facing = dx > 0 ? 1 : -1;
                state = WALK;
            } else if (state == WALK) {
                state = STAND;
            }
            y += (targetY - y) / 2;
            if (Math.abs(targetY - y) < 2) {
                y = targetY;
            }
        }
        posX = x;
        posY = y;
        if (direction != lastFacing) {
            facing = direction;
        }
        direction = lastFacing = facing;
        // the position under the names AutoTrainer reads (and sets before Network.sendMoveToTile)
        tileX = x;
        tileY = y;
        kind = stateId = state;
        // cooldown (GameScreen) and timer (MenuScreen): the hp that keeps the skill bar up
        cooldown = timer = hp;
        phase = state;
        currentMp = mp;
        hpPercent = getHpPercent();
        hpRatio = hpPercent;
        mpPercent = getMpPercent();
        if (displayHp > hp) {
            displayHp -= Math.max(1L, (displayHp - hp) / 4L);
        } else {
            displayHp = hp;
        }
        if (state == DEAD) {
            dead = true;
        } else if (hp > 0L) {
            dead = false;
        }
        alive = dead ? 0 : 1;
        if (stunTimer > 0 && --stunTimer == 0) {
            stunned = false;
            isStunned = false;
        }
        if (idleTimer > 0) {
            idleTimer--;
        }
        if (lowHpTimer > 0) {
            lowHpTimer--;
        }
        if (deathTimer > 0 && --deathTimer == 0 && dying) {
            finishDeath();
        }
        if (chatTimer > 0 && --chatTimer == 0) {
            chat = null;
        }
        if (state == STAND) {
            idleCounter++;
        } else {
            idleCounter = 0;
        }
        // idle, as its one reader AutoRoute.tick takes it: the player is on the move, not at rest
        // (the route's next step waits until the player has stood still for a while)
        idle = state != STAND || moveTarget != null;
        walkFrame = state == WALK || state == SLOW ? (walkFrame + 1) % 12 : 0;
        EffectStep[] steps = getFrames();
        frameIndex = steps != null && steps.length > 0 ? (frameIndex + 1) % steps.length : 0;
        if (hitState > 0) {
            hitState--;
        }
    }

    /**
     * target and targetMob (and pickupTarget and targetPickup) name one choice: whichever one a
     * caller changed since the last frame is copied to the other.
     */
    private void syncTargets() {
        if (target != syncedTarget) {
            targetMob = target;
        } else if (targetMob != syncedTarget) {
            target = targetMob;
        }
        syncedTarget = target;
        // the mob target under the name AutoSkill's auto-attack reads
        pendingAttack = target;
        if (pickupTarget != syncedPickup) {
            targetPickup = pickupTarget;
        } else if (targetPickup != syncedPickup) {
            pickupTarget = targetPickup;
        }
        syncedPickup = pickupTarget;
        // the drop target under the name GameScreen walks to and picks up (none once picked up)
        interactTarget = pickupTarget;
        // skillInfo and currentSkill are the selected skill as the game screen and the auto
        // modules read it.
        skillInfo = currentSkill = selectedSkill;
    }

    /**
     * Walks towards moveTarget: sideways at moveSpeed, jumping when the target stands a tile row
     * or more higher; done when x is reached (or the x nearest to it that inView allows).
     */
    private void walkToMoveTarget() {
        if (stunned || isLocked || frozen) {
            return;
        }
        int dx = inView(moveTarget.x) - x;
        if (Math.abs(dx) <= moveSpeed) {
            x += dx;
            velX = 0;
            if (moveTarget.y < y - GameConstants.tileSize && isGrounded()) {
                jump();
                return;
            }
            moveTarget = null;
            if (state == WALK) {
                state = STAND;
            }
            // arrived: the action the walk was for (GameScreen's 8002: talk to, act on or pick
            // up the target) goes on
            MenuButton request = pathRequest != null ? pathRequest : nextAction;
            pathRequest = nextAction = null;
            if (request != null) {
                request.activate();
            }
            return;
        }
        facing = dx > 0 ? 1 : -1;
        velX = facing * moveSpeed;
        if (isGrounded()) {
            if (moveTarget.y < y - GameConstants.tileSize && Math.abs(dx) < 60) {
                jump();
            } else {
                state = WALK;
            }
        }
    }

    /**
     * Walking (or jumping) into a portal of the map goes through it: the server learns where the
     * player is and is asked to walk on (it sends the map the portal leads to). A move the
     * server was told of (lastX/lastY: a teleport, the arrival on a map) does not. reached marks
     * the portals the player stands in, so the walk-on goes out once per entry.
     */
    private void enterPortal() {
        for (int i = 0; i < GameConstants.portals.size(); i++) {
            Portal portal = (Portal) GameConstants.portals.elementAt(i);
            boolean inside = x >= portal.minX && x <= portal.maxX && Math.abs(y - portal.y) < GameConstants.tileSize;
            if (inside && !portal.reached && (x != lastX || y != lastY)) {
                // the walk (by a tap, or a jump's drift) ends here: it would go on on the next map
                stopMove();
                Network.getInstance().sendPosition();
                Network.getInstance().sendWalk();
            }
            portal.reached = inside;
        }
    }

    private void jump() {
        velY = -10;
        state = JUMP;
        stateTicks = 0;
        jumping = true;
    }

    /**
     * Applies velX/velY with gravity and the map's ground (tile flag 2): a walker off an edge
     * falls, a faller lands on the top of a ground tile. Keys set velX every frame they are held,
     * so the speed is used up here.
     */
    private void move() {
        int ground = GameConstants.FLAG_GROUND;
        keepOnMap();
        switch (state) {
            case STAND:
                velX = 0;
                if (GameConstants.isReady() && !GameConstants.isBlocked(x, y, ground)) {
                    state = FALL;
                    velY = 0;
                }
                break;
            case WALK:
            case SLOW:
                if (velX == 0 && moveTarget == null) {
                    state = STAND;
                }
                moveX();
                velX = 0;
                if (GameConstants.isReady() && !GameConstants.isBlocked(x, y, ground)) {
                    state = FALL;
                    velY = 0;
                }
                break;
            case JUMP:
                moveX();
                y += velY;
                velY += GRAVITY;
                stateTicks++;
                if (velY >= 0) {
                    state = FALL;
                }
                break;
            case FALL:
            case GLIDE:
                moveX();
                velY = state == GLIDE ? 1 : Math.min(velY + GRAVITY, MAX_FALL);
                for (int step = 0; step < velY; step++) {
                    y++;
                    if (GameConstants.isBlocked(x, y, ground)) {
                        y = GameConstants.alignToTile(y);
                        velY = 0;
                        jumping = false;
                        state = STAND;
                        break;
                    }
                }
                if (!GameConstants.isReady() || y >= GameConstants.mapHeight && GameConstants.mapHeight > 0) {
                    state = STAND;
                    velY = 0;
                }
                break;
            default:
                velX = 0;
                break;
        }
        if (y < 0) {
            y = 0;
        }
        if (GameConstants.mapHeight > 0 && y > GameConstants.mapHeight) {
            y = GameConstants.mapHeight;
        }
    }

    private void moveX() {
        if (velX == 0) {
            return;
        }
        facing = velX > 0 ? 1 : -1;
        x = inView(x + velX);
        if (moveTarget == null && state != JUMP && state != FALL && state != GLIDE) {
            velX = 0;
        }
    }

    /**
     * Keeps x on the map, before the ground under it is looked at: the last column ends at
     * mapWidth - 1, past it there is no ground to stand on.
     */
    private void keepOnMap() {
        if (x < 0) {
            x = 0;
        }
        if (GameConstants.mapWidth > 0 && x >= GameConstants.mapWidth) {
            x = GameConstants.mapWidth - 1;
        }
    }

    /**
     * The x nearest to x where the camera can show the player: GameScreen.layoutScreen keeps
     * cameraX from 24 to (columns - 1) x tileSize - screenWidth, so the outer tile column on each
     * side is never shown; the player's whole width stays inside that. A step stays there; a move
     * by code (a teleport) is only kept on the map.
     */
    private int inView(int x) {
        if (x < 24 + width / 2) {
            return 24 + width / 2;
        }
        if (GameConstants.mapWidth > 0 && x >= GameConstants.mapWidth - GameConstants.tileSize - width / 2) {
            return GameConstants.mapWidth - GameConstants.tileSize - width / 2 - 1;
        }
        return x;
    }

    // ================================================================ rules

    private int getHpPercent() {
        return maxHp <= 0L ? 0 : (int) (hp * 100L / maxHp);
    }

    private int getMpPercent() {
        return maxMp <= 0L ? 0 : (int) (mp * 100L / maxMp);
    }

    public boolean isDead() {
        return dead || state == DEAD;
    }

    public boolean isAlive() {
        return !isDead() && !dying;
    }

    /**
     * Standing or walking on the ground (not in the air).
     */
    public boolean isGrounded() {
        return state == STAND || state == WALK || state == SLOW;
    }

    public boolean isRunning() {
        return state == WALK || state == SLOW || moveTarget != null;
    }

    /**
     * Held still by something other than the player: stunned, frozen, asleep, locked or sitting.
     */
    public boolean isBlocked() {
        return stunned || isStunned || frozen || isFrozen || isSleeping || isLocked;
    }

    public boolean isLocked() {
        return isLocked || skillsLocked || lockedTarget != null && lockedTarget.hp > 0L;
    }

    public boolean canAct() {
        return !isDead() && !isBlocked() && !busy && !isCharging;
    }

    public boolean canMove() {
        return canAct() && !sitting && !isSitting && state != KNOCKED;
    }

    /**
     * A cast is running: its animation (hitState) has not ended.
     */
    public boolean isCasting() {
        return hitState > 0;
    }

    /**
     * The selected skill needs a target (an attack), and the player has none in reach.
     */
    public boolean needsTarget() {
        Skill skill = selectedSkill;
        if (skill == null || skill.template == null) {
            return false;
        }
        if (skill.template.isPassive() || skill.template.type == 2 || skill.template.type == 3) {
            return false;
        }
        return targetMob == null && target == null && targetPlayer == null;
    }

    /**
     * The selected skill can go off now: alive and free to act, the skill is not cooling down,
     * the mp pays for it, and a skill that needs a target has it in range.
     */
    public boolean isReadyToCast() {
        Skill skill = selectedSkill;
        if (skill == null || !canAct()) {
            return false;
        }
        if (skill.cooldown > 0L && ImageLoader2.now() - skill.lastUseTime < skill.cooldown) {
            return false;
        }
        if (mp < skill.getMpNeed(maxMp)) {
            return false;
        }
        if (skill.template != null && (skill.template.isPassive() || skill.template.type == 2 || skill.template.type == 3)) {
            return true;
        }
        int range = skill.rangeX > 0 ? skill.rangeX : (int) skill.range;
        if (range <= 0) {
            range = 60;
        }
        Mob mob = targetMob != null ? targetMob : target;
        if (mob != null) {
            return mob.hp > 0L && Math.abs(mob.posX - x) <= range && Math.abs(mob.posY - y) <= Math.max(skill.rangeY, 60);
        }
        if (targetPlayer != null) {
            return Math.abs(targetPlayer.x - x) <= range && Math.abs(targetPlayer.y - y) <= Math.max(skill.rangeY, 60);
        }
        return false;
    }

    /**
     * Special-skill mode: the selected skill is a special (combo) skill and the player is ready
     * for it.
     */
    public boolean isSpecialSkillMode() {
        return selectedSkill != null && selectedSkill.template != null && selectedSkill.template.type == 4 && combo == null;
    }

    /**
     * Uses the special skill with this template id: the server is told and the combo starts.
     */
    public void useSpecialSkill(short templateId) {
        Skill skill = findSkillById(templateId);
        if (skill == null) {
            return;
        }
        comboSkill = skill;
        comboTarget = targetMob != null ? targetMob : target;
        comboIndex = 0;
        combo = new Skill[]{skill};
        selectedSkill = skill;
        castSelectedSkill();
    }

    public Skill[] getCombo() {
        return combo;
    }

    /**
     * The skill bar slot holds a skill the character can use (learned and not locked).
     */
    public boolean canUseSkillSlot(byte slot) {
        return slot >= 0 && slot < skillSlots.length && skillSlots[slot] != null && !skillSlots[slot].locked;
    }

    /**
     * The learned skill of that template: same template, or same id (a blank filter, with no
     * name, carries only the wanted id, in kind).
     */
    public Skill findSkill(ItemFilter filter) {
        if (filter == null) {
            return null;
        }
        boolean blank = filter.name == null || filter.name.length() == 0;
        int wanted = blank ? filter.kind : filter.id;
        for (int i = 0; i < skillList.size(); i++) {
            Skill skill = (Skill) skillList.elementAt(i);
            if (skill.template == filter || skill.template != null && skill.template.id == wanted) {
                return skill;
            }
        }
        return null;
    }

    public Skill findItem(ItemFilter filter) {
        return findSkill(filter);
    }

    private Skill findSkillById(int templateId) {
        for (int i = 0; i < skillList.size(); i++) {
            Skill skill = (Skill) skillList.elementAt(i);
            if (skill.template != null && skill.template.id == templateId) {
                return skill;
            }
        }
        return null;
    }

    public boolean hasMoney() {
        return money > 0L || gold > 0;
    }

    public int getLevel() {
        return level;
    }

    public short getPortraitId() {
        return (short) (portraitIcon != 0 ? portraitIcon : iconId);
    }

    public Portal[] getPath() {
        return path;
    }

    public EffectStep[] getFrames() {
        return frameSet != null ? frameSet.frames : null;
    }

    public int getHeight() {
        return height + heightOffset;
    }

    public String getAltName() {
        return playerName != null && playerName.length() > 0 ? playerName : name;
    }

    public String getStatusMessage() {
        return chat != null ? chat : statusText;
    }

    /**
     * The status effect shown under the target bar: the first of the pending effects, or null.
     */
    public Object getStatusEffect() {
        return pendingEffects.size() > 0 ? pendingEffects.elementAt(0) : null;
    }

    /**
     * The title effect: the last of the pending effects when there are two or more, or null.
     */
    public Object getTitleEffect() {
        return pendingEffects.size() > 1 ? pendingEffects.elementAt(pendingEffects.size() - 1) : null;
    }

    /**
     * Blocks (attacks) standing in the player's way, to the left and to the right: none on the
     * client (the server sends them).
     */
    public Action findLeftBlock() {
        return null;
    }

    public Action findRightBlock() {
        return null;
    }

    /**
     * The mob of a queued attack, like pendingNpc / pendingTask / pendingItem: none is queued on
     * the client (pendingAttack is the mob target, by AutoSkill's name).
     */
    public Mob findPendingMob() {
        return null;
    }

    // ================================================================ actions

    /**
     * Makes the entity the target of its kind and drops the other targets: a mob, a drop, a
     * player or a map object (NPC).
     */
    public void selectTarget(Bounded entity) {
        if (entity == null) {
            return;
        }
        clearTargets();
        if (entity instanceof Mob) {
            targetMob = (Mob) entity;
            target = targetMob;
            syncedTarget = target;
        } else if (entity instanceof Pickup) {
            pickupTarget = (Pickup) entity;
            targetPickup = interactTarget = pickupTarget;
            syncedPickup = pickupTarget;
        } else if (entity instanceof Player) {
            // targetBoss (GameScreen's walk to it) and unitData (its action menu) name the same
            // character
            targetPlayer = (Player) entity;
            targetBoss = unitData = targetPlayer;
            // the HUD's target box (top left): a tap opens the player's action panel
            menuButton = new MenuButton("", 11111);
        } else if (entity instanceof Callback) {
            targetNpc = (Callback) entity;
        }
        // secondTarget: the chosen target of any kind (a second tap on it acts on it)
        lastTarget = secondTarget = entity;
    }

    private void clearTargets() {
        targetMob = null;
        target = null;
        syncedTarget = null;
        targetPickup = null;
        pickupTarget = null;
        syncedPickup = null;
        interactTarget = null;
        targetPlayer = null;
        targetNpc = null;
        targetBoss = null;
        // without a player chosen the box is the HUD's menu button again (action 11000: the panel)
        menuButton = GameScreen.instance == null ? null : GameScreen.instance.headerButton;
        actionTarget = null;
        secondTarget = null;
    }

    /**
     * Talks to (or acts on) the target the player reached: an NPC or a player.
     */
    public void interact() {
        if (targetNpc != null) {
            Network.getInstance().talkToNpc(targetNpc.id);
        } else if (targetPlayer != null) {
            Network.getInstance().sendTo(targetPlayer.id);
        }
    }

    public void setPosition(int px, int py) {
        x = px;
        y = py;
        posX = px;
        posY = py;
        lastX = px;
        lastY = py;
    }

    public void startMove() {
        if (canMove()) {
            if (moveTarget != null) {
                facing = moveTarget.x < x ? -1 : 1;
            }
            velX = facing * moveSpeed;
            if (isGrounded()) {
                state = WALK;
            }
        }
    }

    public void stopMove() {
        velX = 0;
        moveTarget = null;
        if (isGrounded()) {
            state = STAND;
        }
    }

    public void cancelJump() {
        jumping = false;
        if (state == JUMP) {
            velY = 0;
            state = FALL;
        }
    }

    /**
     * Plays a skill's animation in place: variant 0 on the ground, 1 in the air. It is the blow
     * of the fight step (GameScreen.updateMovement): the selected skill goes off at the target
     * when it is ready (not cooling down).
     */
    public void playAnimation(SkillData animation, int variant) {
        if (animation == null) {
            return;
        }
        skillId = animation.id;
        if (isReadyToCast()) {
            castSelectedSkill();
        }
        hitState = 7 + variant;
        velX = 0;
    }

    /**
     * A hit lands on this character (a mob's pending hit, a dart, a boss's blow): damage comes
     * off hp and mpDamage off mp, not below 0; showHit shows the hit effect. At 0 hp the
     * character starts dying.
     */
    public void takeHit(long damage, long mpDamage, boolean critical, boolean showHit) {
        if (damage > 0L) {
            hp = Math.max(0L, hp - damage);
            hitState = critical ? 6 : 4;
        }
        if (mpDamage > 0L) {
            mp = Math.max(0L, mp - mpDamage);
        }
        if (showHit) {
            EffectSpawner.spawn(81, this, 1);
        }
        if (hp <= 0L && maxHp > 0L && damage > 0L && !dead && !dying) {
            dying = true;
            deathTimer = 20;
            velX = 0;
            moveTarget = null;
        }
    }

    public void hit(long damage, long mpDamage, boolean critical, boolean showHit) {
        takeHit(damage, mpDamage, critical, showHit);
    }

    public void applyEffect(int damage, long mpDamage, boolean critical, boolean showHit) {
        takeHit(damage, mpDamage, critical, showHit);
    }

    public void attack(int damage, long mpDamage, boolean critical, boolean showHit) {
        takeHit(damage, mpDamage, critical, showHit);
    }

    public void setChat(String text) {
        chat = text;
        chatTimer = 100;
    }

    /**
     * The dying animation ended: the character lies dead.
     */
    public void finishDeath() {
        dying = false;
        state = DEAD;
        dead = true;
        alive = 0;
        velX = 0;
        velY = 0;
    }

    /**
     * Redraws the shown values from the current ones (after the server changed them).
     */
    public void refresh() {
        hpPercent = getHpPercent();
        mpPercent = getMpPercent();
        displayHp = hp;
        currentMp = mp;
    }

    public void clearPending() {
        pendingAction = null;
        pendingMenu = null;
        pendingNpc = null;
        pendingItem = null;
        pendingTask = null;
        pendingSkill = null;
        hasPending = false;
    }

    /**
     * Stops what the character was doing on the way to a target (walk, pending action).
     */
    public void clear() {
        moveTarget = null;
        velX = 0;
        clearPending();
    }

    /**
     * Sets the bag under all its names (the panel lists the worn items first, then the bag: its
     * bagItems and inventory are the worn items, equippedItems the bag).
     */
    public void setBag(Item[] bagContents) {
        bag = equippedItems = items = bagContents;
    }

    /**
     * Sets the worn items under all their names.
     */
    public void setEquipped(Item[] worn) {
        equipped = bagItems = inventory = worn;
    }

    public void clearSelectedItem() {
        selectedItem = null;
        activeItem = null;
    }

    /**
     * Shows, for an item being looked at, how its stats compare with the character's.
     */
    public void compareStats(int itemAttack, int itemDefense, int itemHealth, int itemSpeed) {
        GameScreen.messageBox.show(new StringBuffer().append(Strings.attackLabel).append(": ").append(sign(itemAttack - attack)).append("  ")
                .append(Strings.defenseLabel).append(": ").append(sign(itemDefense - defense)).toString(), 0);
    }

    private static String sign(int value) {
        return value > 0 ? "+" + value : String.valueOf(value);
    }

    /**
     * The area of the screen the pointer selects (the panel's selected item).
     */
    public void setFocusArea(int minX, int minY, int maxX, int maxY) {
        focusX = minX;
        focusY = minY;
        focusW = maxX - minX;
        focusH = maxY - minY;
    }

    // ================================================================ drawing

    public void draw(GameGraphics g) {
        draw(g, x, y, facing == 1 ? 0 : 2);
    }

    /**
     * Draws the character standing at (px, py): the three parts by the current pose, mirrored
     * when anchor is 2 (facing left) or the character faces left.
     */
    public void draw(GameGraphics g, int px, int py, int anchor) {
        if (!visible) {
            return;
        }
        int pose = getPose();
        int flip = anchor == 2 || facing == -1 ? -1 : 1;
        SpriteSheet[] sheets = GameScreen.effects;
        int[] partIds = {head, body, leg};
        boolean drawn = false;
        if (sheets != null) {
            for (int part = 0; part < 3; part++) {
                int id = partIds[part];
                if (id < 0 || id >= sheets.length || sheets[id] == null || sheets[id].frames == null) {
                    continue;
                }
                int[] row = spriteOffsets[pose][part];
                if (row[0] >= sheets[id].frames.length) {
                    continue;
                }
                EffectFrame frame = sheets[id].frames[row[0]];
                BubbleRenderer.draw(g, frame.image, px + flip * (row[1] + frame.offsetX), py - row[2] + frame.offsetY, flip == -1 ? 2 : 0, 0);
                drawn = true;
            }
        }
        if (!drawn) {
            g.fillRect(px - width / 4, py - height, width / 2, height, this == instance ? 0x2060e0 : 0xe06020);
        }
    }

    public void drawAt(GameGraphics g, int px, int py, int anchor, int pose, boolean withName) {
        draw(g, px, py, anchor);
        if (withName) {
            drawNameTag(g, px, py - height - 12);
        }
    }

    private int getPose() {
        if (state == DEAD || dying) {
            return 9;
        }
        if (sitting || isSitting) {
            return 10;
        }
        if (state == KNOCKED) {
            return 8;
        }
        if (hitState > 0) {
            return 7;
        }
        if (state == JUMP) {
            return 5;
        }
        if (state == FALL || state == GLIDE) {
            return 6;
        }
        if (state == WALK || state == SLOW) {
            return 2 + walkFrame / 4 % 3;
        }
        return Game.frameCount % 10 > 2 ? 1 : 0;
    }

    /**
     * Under the character: its shadow on the ground.
     */
    public void drawBottom(GameGraphics g) {
        if (visible) {
            g.drawImage(GameConstants.shadowImage, x, y, 3);
        }
    }

    public void drawBase(GameGraphics g) {
        drawBottom(g);
    }

    /**
     * The aura: the current step of frameSet, a range of frames of one effect sheet, played in
     * turn at the character's feet.
     */
    public void drawAura(GameGraphics g) {
        EffectStep[] steps = getFrames();
        if (!visible || steps == null || frameIndex >= steps.length || steps[frameIndex] == null) {
            return;
        }
        EffectStep step = steps[frameIndex];
        SpriteSheet[] sheets = GameScreen.effects;
        if (step.effectId < 0 || sheets == null || step.effectId >= sheets.length || sheets[step.effectId] == null
                || sheets[step.effectId].frames == null) {
            return;
        }
        EffectFrame[] frames = sheets[step.effectId].frames;
        int span = step.endFrame - step.startFrame + 1;
        int f = step.startFrame + (span > 0 ? Game.frameCount % span : 0);
        if (f >= 0 && f < frames.length && frames[f] != null) {
            BubbleRenderer.draw(g, frames[f].image, x + frames[f].offsetX, y + frames[f].offsetY, 0, 0);
        }
    }

    /**
     * Over the character: its name, and its chat line when it said something.
     */
    public void drawTop(GameGraphics g) {
        if (!visible) {
            return;
        }
        drawNameTag(g, x, y - getHeight() - 14);
        if (chat != null) {
            Fonts.small.draw(g, chat, x, y - getHeight() - 28, 2);
        }
    }

    public void drawNameTag(GameGraphics g, int px, int py) {
        String text = nameText != null && nameText.length() > 0 ? nameText : name;
        if (text != null) {
            Fonts.small.draw(g, text, px, py, 2);
        }
    }

    /**
     * The clan emblem being chosen: its layers over each other at (px, py).
     */
    public void drawIcon(GameGraphics g, short[] layers, int px, int py, int anchor, boolean mirrored) {
        if (layers == null) {
            return;
        }
        for (int i = 0; i < layers.length; i++) {
            BubbleRenderer.drawIcon(g, layers[i], px, py, mirrored ? 2 : 0, 3);
        }
    }

    /**
     * The character's name under the emblem, in color.
     */
    public void drawLabel(GameGraphics g, int px, int py, int anchor, int color, boolean above) {
        g.setColor(color);
        Fonts.small.draw(g, name, px, above ? py - 40 : py + 30, 2);
    }

    /**
     * A quest: its title lines, the names of its steps with the count each needs, the current
     * step (index) and the count reached in it (progress), and footer lines.
     */
    public static final class Quest {
        // the number of the quest in the story (set for the wallet, the story quest)
        public int amount;
        public String[] lines = new String[0];
        public String[] names = new String[0];
        public short[] counts = new short[0];
        public int index;
        public int progress;
        public String[] footer = new String[0];
    }
}

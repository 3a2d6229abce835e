package unnamed;

import javax.microedition.lcdui.Image;
import main.Game;

public class Player extends Callback {
    private static Player instance;

    public static Player activePlayer() { return getInstance(); }
    public static boolean canReach(Callback a0) { return false; }
    public static boolean canTarget(Player a0) { return false; }
    public static void castSelectedSkill() {}
    public static Player current() { return getInstance(); }
    public static Player currentPlayer() { return getInstance(); }
    public static Player findActive() { return getInstance(); }
    public static Player findActivePlayer() { return getInstance(); }
    public static Player findFirstPlayer() { return getInstance(); }
    public static Player getActive() { return getInstance(); }
    public static Player getActiveList() { return getInstance(); }
    public static Player getActivePlayer() { return getInstance(); }
    public static Player getInspected() { return getInstance(); }
    public static Player getLocal() { return getInstance(); }
    public static Player getLocalPlayer() { return getInstance(); }
    public static Player getPlayer() { return getInstance(); }
    public static Player getSelf() { return getInstance(); }
    public static boolean isAlly(Player a0) { return false; }
    public static void resetTarget() {}
    public static Player secondary() { return getInstance(); }
    public static void stopAll() {}
    public static Player viewed() { return getInstance(); }
    public void applyEffect(int a0, long a1, boolean a2, boolean a3) {}
    public void attack(int a0, long a1, boolean a2, boolean a3) {}
    public boolean canAct() { return false; }
    public void cancelJump() {}
    public boolean canMove() { return false; }
    public boolean canUseSkillSlot(byte a0) { return false; }
    public void clearPending() {}
    public void clearSelectedItem() {}
    public void compareStats(Object a0, Object a1, Object a2, Object a3) {}
    public void drawAt(GameGraphics a0, int a1, int a2, int a3, int a4, boolean a5) {}
    public void drawAura(GameGraphics a0) {}
    public void drawBottom(GameGraphics a0) {}
    public void drawNameTag(GameGraphics a0, int a1, int a2) {}
    public Skill findItem(ItemFilter a0) { return null; }
    public Action findLeftBlock() { return null; }
    public void findPendingMob() {}
    public Action findRightBlock() { return null; }
    public Skill findSkill(ItemFilter a0) { return null; }
    public void finishDeath() {}
    public void getAltName() {}
    public Object[] getCombo() { return null; }
    public Object[] getFrames() { return null; }
    public int getLevel() { return 0; }
    public Object[] getPath() { return null; }
    public short getPortraitId() { return 0; }
    public void getStatusEffect() {}
    public void getStatusMessage() {}
    public void getTitleEffect() {}
    public boolean hasMoney() { return false; }
    public void hit(long a0, long a1, boolean a2, boolean a3) {}
    public void interact() {}
    public boolean isAlive() { return false; }
    public boolean isBlocked() { return false; }
    public boolean isCasting() { return false; }
    public boolean isDead() { return false; }
    public boolean isGrounded() { return false; }
    public boolean isLocked() { return false; }
    public boolean isReadyToCast() { return false; }
    public boolean isRunning() { return false; }
    public boolean isSpecialSkillMode() { return false; }
    public void moveTo(long a0, long a1, boolean a2, boolean a3) {}
    public boolean needsTarget() { return false; }
    public void playAnimation(SkillAnimation a0, int a1) {}
    public void refresh() {}
    public void selectTarget(Bounded a0) {}
    public void setChat(String a0) {}
    public void setPosition(int a0, int a1) {}
    public void startMove() {}
    public void stopMove() {}
    public void useSpecialSkill(short a0) {}
    public static int[][][] animTable;
    public static boolean blocked;
    public static boolean cancelPendingAction;
    public static ItemList countdowns;
    public static int[][][] frameIndexes;
    public static boolean holdPosition;
    public static int[][][] iconFrameIndex;
    public static boolean inCutscene;
    public static boolean inMenu;
    public static Object lastTarget;
    public static int[][][] partIndices;
    public static int[][][] partOffsets;
    public static boolean paused;
    public static int[][][] spriteOffsets;
    public static ItemList timers;
    public static boolean transitioning;
    public Player actionTarget;
    public boolean active;
    public Callback activeCallback;
    public Object/*?{definition,energyCost,itemCount}*/ activeSkill;
    public int alive;
    public Object attack;
    public int attackLevel;
    public Item[] bag;
    public Item[] bagItems;
    public boolean blocking;
    public boolean busy;
    public Player clan;
    public int classId;
    public int classIndex;
    public int comboIndex;
    public Object comboSkill;
    public Object comboTarget;
    public long cooldown;
    public int cost;
    public long currentMp;
    public Skill currentSkill;
    public boolean dead;
    public int deathTimer;
    public Object defaultName;
    public Object defense;
    public int defenseLevel;
    public long delay;
    public Position destination;
    public Object dir;
    public int direction;
    public int dirX;
    public long displayHp;
    public boolean drawable;
    public int duration;
    public boolean dying;
    public int effectIndex;
    public int elapsed;
    public short[][] entryIcons;
    public String[][] entryTexts;
    public Player equipped;
    public Object/*?{typeId}*/ equippedItem;
    public Item[] equippedItems;
    public int exp;
    public int expandLevel;
    public int expMax;
    public boolean extendedMenu;
    public int fifthUpgradeLevel;
    public Object fifthUpgradeRequirement;
    public int firstUpgradeLevel;
    public Object firstUpgradeRequirement;
    public Object focusedEntity;
    public Object focusTarget;
    public int fourthUpgradeLevel;
    public Object fourthUpgradeRequirement;
    public int frameIndex;
    public Object frameSet;
    public boolean frozen;
    public Object gemText;
    public int gold;
    public Object goldText;
    public boolean gotoPending;
    public boolean grounded;
    public ListEntry guild;
    public int hasExp;
    public boolean hasPending;
    public boolean hasStatusMessage;
    public int heightOffset;
    public Object/*?{itemDef}*/ heldItem;
    public int hitState;
    public int homeBase;
    public long hp;
    public int hpPercent;
    public int hpRatio;
    public Player icon;
    public int iconId;
    public boolean idle;
    public int idleCounter;
    public int idleTimer;
    public int index;
    public Pickup interactTarget;
    public Player inventory;
    public boolean isCharging;
    public boolean isFrozen;
    public boolean isLocked;
    public boolean isSitting;
    public boolean isSleeping;
    public boolean isStunned;
    public Item[] items;
    public int jobIndex;
    public boolean jumping;
    public int kind;
    public long ladderTimer;
    public int lastX;
    public int lastY;
    public int level;
    public Object lockedTarget;
    public int lowHpTimer;
    public int mapId;
    public int maxEnergy;
    public int maxExp;
    public long maxHp;
    public long maxMp;
    public int memberCost;
    public int memberCount;
    public MenuButton menuButton;
    public Mob mobTarget;
    public int mode;
    public long money;
    public int moveSpeed;
    public Position moveTarget;
    public boolean movingLock;
    public int mp;
    public int mpPercent;
    public Object name;
    public Object nameText;
    public MenuButton nextAction;
    public boolean onLadder;
    public Object[] ownedItems;
    public Player partner;
    public int pathIndex;
    public Object pathRequest;
    public Object pendingAction;
    public Object pendingItem;
    public MenuButton pendingMenu;
    public Object pendingNpc;
    public boolean pendingReset;
    public Object pendingSkill;
    public boolean pendingSync;
    public Object pendingTask;
    public int pendingValue;
    public Player pet;
    public int phase;
    public Pickup pickupTarget;
    public Object playerName;
    public int playerType;
    public Object points;
    public int portraitIcon;
    public Object progress;
    public Object/*?{counts,footer,index,lines,names,progress}*/ quest;
    public FrameCache[] quickSlots;
    public int race;
    public int raceId;
    public Object rank;
    public long rankTime;
    public long recordTime;
    public Object routeFrom;
    public Object routeTo;
    public long score;
    public Bounded secondTarget;
    public int secondUpgradeLevel;
    public Object secondUpgradeRequirement;
    public Player selectedItem;
    public Object/*?{template}*/ selectedSkill;
    public boolean showAltText;
    public int side;
    public boolean sitting;
    public Object/*?{skills}*/ skillBook;
    public int skillCharge;
    public Object[][] skillGroups;
    public int skillId;
    public Skill skillInfo;
    public Object/*?{elementAt(),setElementAt(),size()}*/ skillList;
    public boolean skillsLocked;
    public Object skillTarget;
    public int slotIndex;
    public Player slotInfo;
    public int slots;
    public int speed;
    public int spriteIndex;
    public int state;
    public int stateId;
    public int stateTicks;
    public Player stats;
    public int status;
    public Object statusText;
    public Item[] storage;
    public boolean stunned;
    public int stunTimer;
    public Mob target;
    public Callback targetBoss;
    public Callback targetCallback;
    public Mob targetMob;
    public Callback targetNpc;
    public Pickup targetPickup;
    public Object targetPlayer;
    public int targetX;
    public int targetY;
    public int teams;
    public int thirdUpgradeLevel;
    public Object thirdUpgradeRequirement;
    public Object ticketText;
    public int tileX;
    public int tileY;
    public long timeLeft;
    public long timer;
    public long timerValue;
    public int type;
    public Object/*?{kind,linkedId,status}*/ unitData;
    public int unitId;
    public int velX;
    public int velY;
    public boolean visible;
    public int walkFrame;
    public int zoneAccess;
    public static Player getInstance() { return instance; }
    public void draw(GameGraphics g) {}
    public void update() {}
    public void drawTop(GameGraphics g) {}
}

package unnamed;

import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen implements ActionHandler {
    private long lastFrameTime;
    public static boolean isLoaded = false;
    public static int screenMode;
    public static int frameCounter;
    public static int cameraX;
    public static int cameraY;
    public static int viewOffset;
    public MenuButton menuButton;
    public static int selectedTab;
    public static SkillAnimation[] skills;
    public static EffectTemplate[] effectTemplates;
    public static int effectCount;
    public static ObjectList itemList;
    public static ObjectList unitList;
    public static ObjectList effectList;
    public static ObjectList projectileList;
    public static ObjectList chatList;
    private int autoTimer = 0;
    public int statusFlags;
    public static InfoBox messageBox;
    public static InfoBox focusedEntity;
    public static Image backgroundImage;
    public Mob activeSkill;
    private int touchCounter;
    private static main.ActionBar actionBar;
    boolean fireRequested;
    private boolean onGround;
    private int pendingAction;
    private int targetY;
    private long lastCheckTime;
    public int actionState;
    public boolean repaintNeeded;
    public boolean isDefeated = false;
    public boolean pendingDialogClose = false;
    private boolean inputLocked = false;
    private int dragTotalX;
    private int dragOffsetX;
    private int dragOffsetY;
    private int dragTotalY;
    public boolean dialogOpen;
    private boolean dialogPending;
    public int moveCount;
    private static int frameTick;
    public static boolean chatOpen;
    private int lastKeyCode;
    private int selectedIndex = -1;
    private int scrollIndex;
    /**
     * onEntityClicked sets this to 10 and spawns its marker effect only while it is 0 or below.
     */
    private int actionCooldown = 0;
    public ScreenCommand activeCommand;

    /**
     * Returns the entity nearest to (x, y) from projectileList, chatList, effectList and unitList,
     * searched in that order, or null when nothing is hit. Dying entities are skipped, and so is a
     * ghost Mob that is the player's current skill target. Distance is Manhattan distance to the
     * entity's anchor point.
     */
    private static MapObject findEntityAt(int x, int y) {
        MapObject result = null;
        int dist = 0;
        ObjectList[] lists = new ObjectList[4];
        lists[0] = projectileList;
        lists[1] = chatList;
        lists[2] = effectList;
        lists[3] = unitList;
        int i = 0;
        while (i < lists.length) {
            for (int j = 0; j < lists[i].size(); j++) {
                MapObject entity = (MapObject) lists[i].elementAt(j);
                if (!entity.isDying() &&
                   (!(entity instanceof Mob) || !((Mob) entity).ghost || !((Mob) entity).equals(Player.getInstance().skillTarget))) {
                    int cx = entity.getX();
                    int cy = entity.getY();
                    int w = entity.getWidth();
                    int h = entity.getHeight();
                    // The hit box is the entity's sprite box, centred on x, standing on y and
                    // padded by 30 on every side. A 20x40 entity at (100, 200) is hit for x in
                    // 60..140 and y in 130..230.
                    if (containsPoint(x, y, (cx - w / 2) - 30, (cy - h) - 30, w + 60, h + 60)) {
                        if (result == null) {
                            result = entity;
                            dist = Util.abs(x - cx) + Util.abs(y - cy);
                            // the first hit in the second list wins outright
                            if (i == 1) {
                                return entity;
                            }
                        } else {
                            int newDist = Util.abs(x - cx) + Util.abs(y - cy);
                            // The comparison is strict, so on equal distance the entity found
                            // first in list order stays.
                            if (newDist < dist) {
                                result = entity;
                                dist = newDist;
                            }
                        }
                    }
                }
            }
            i++;
        }
        return result;
    }

    /**
     * Edges are inclusive, so a box of width bw covers bw + 1 pixel columns.
     */
    private static boolean containsPoint(int x, int y, int bx, int by, int bw, int bh) {
        return x >= bx && x <= bx + bw && y >= by && y <= by + bh;
    }

    // Scans upwards from the player towards a higher target for a blocking tile
    private boolean adjustForObstacle(MapObject target) {
        // A null target counts as unobstructed.
        if (target == null) {
            return false;
        } else {
            int tx = target.getY();
            int py = Player.getInstance().y;
            // Only a target above the player, with a smaller y, is checked. A target level with or
            // below the player never blocks.
            if (tx < py) {
                int checkY = py;
                // Steps up 5 pixels at a time from the player's y, testing flag 8192 at the
                // player's x. The decrement comes before the test, so the last probe can land up
                // to 4 pixels above the target. With player y 100 and target y 88, the probes are
                // 95, 90 and 85.
                while (tx < checkY) {
                    checkY -= 5;
                    if (GameConstants.isFlagAt(Player.getInstance().x, checkY, 8192)) {
                        // On a hit the pending action and walk target are dropped, so a caller
                        // receiving true must not expect the player to keep moving.
                        actionState = 0;
                        Player.getInstance();
                        Player.getInstance().moveTarget = null;
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public final void onEntityClicked(MapObject target) {
        // Proceeds only for the current NPC target, or for any target while no activeSkill is set.
        if (target.equals(Player.getInstance().targetNpc) || activeSkill == null) {
            if (!adjustForObstacle(target)) {
                // The cooldown gates only the marker effect. Selecting the target and the movement
                // update below still run on every call that passes the obstacle check.
                if (target != null && actionCooldown <= 0) {
                    actionCooldown = 10;
                    int tx = target.getX();
                    int dist = Util.abs(Player.getInstance().x - tx);
                    int category;
                    // Buckets the horizontal distance to the target for the spawned effect. Up to
                    // 80 gives 1, 81 to 200 gives 2, 201 to 400 gives 3, and anything further
                    // gives 4. A target 150 pixels away gets 2.
                    if (dist <= 80) {
                        category = 1;
                    } else if (dist > 80 && dist <= 200) {
                        category = 2;
                    } else if (dist > 200 && dist <= 400) {
                        category = 3;
                    } else {
                        category = 4;
                    }
                    // Effect 135 is used for the mob target and for a boss the player can reach.
                    // Effect 136 is used for the NPC or player target and for a boss that cannot
                    // be reached. Any other target gets no effect.
                    if (!target.equals(Player.getInstance().targetMob)) {
                        boolean bossMarked = false;
                        if (target.equals(Player.getInstance().targetBoss)) {
                            Player.getInstance();
                            if (Player.canReach(Player.getInstance().targetBoss)) {
                                EffectSpawner.spawn(135, target.getX(), target.getY(), category);
                                bossMarked = true;
                            }
                        }
                        if (!bossMarked && (target.equals(Player.getInstance().targetNpc) ||
                                  target.equals(Player.getInstance().targetPlayer) ||
                                  target.equals(Player.getInstance().targetBoss))) {
                            EffectSpawner.spawn(136, target.getX(), target.getY(), category);
                        }
                    } else {
                        EffectSpawner.spawn(135, target.getX(), target.getY(), category);
                    }
                }
                Player.getInstance();
                Player.getInstance().moveTarget = null;
                ((Player) Player.getInstance()).walkFrame = 0;
                Player.getInstance().idleCounter = 0;
                target.select();
                actionState = 10;
                // Passing true keeps the adjacent left and right blocks from running their skills
                // on a click.
                updateMovement(true);
                // Takes the clicked entity's position, with onGround false because no ground
                // search is made for it.
                pendingAction = target.getX();
                targetY = target.getY();
                onGround = false;
                fireRequested = true;
            }
        }
    }

    private boolean isClickOnFocusedEntity(int x, int y) {
        if (equals(focusedEntity) && getInstance().activeCommand != null) {
            return false;
        }
        if (focusedEntity.frame.content != null && focusedEntity.frame.content.text != null) {
            // The press area starts 40 pixels left of the frame, is 200 wide and frame.height
            // tall, and is shifted by the absolute scroll. The tap is moved into screen space by
            // subtracting the camera first.
            int checkX = (Util.abs(focusedEntity.scrollX) + focusedEntity.frame.x) - 40;
            int checkY = Util.abs(focusedEntity.scrollY) + focusedEntity.frame.y;
            if (containsPoint(x - cameraX, y - cameraY, checkX, checkY, 200, focusedEntity.frame.height)) {
                focusedEntity.pressTimer = 10;
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the tap to the first visible painter whose box contains it, and returns false if none
     * takes it.
     */
    private static boolean handleHudClick(int x, int y) {
        for (int i = 0; i < Painter.painters.size(); i++) {
            Painter painter = (Painter) Painter.painters.elementAt(i);
            if (containsPoint(x, y, painter.x, painter.y, painter.width, painter.height)) {
                // In town while lowHpTimer is non-zero, a tap on a painter starting within the top
                // 24 pixels ends the search with false. This happens even if a later painter would
                // contain the point.
                if (painter.y <= 24 && GameConstants.isTown() && Player.getInstance().lowHpTimer != 0) {
                    return false;
                }
                // A hidden painter does not take the tap, and the search goes on to the next one.
                if (painter.visible) {
                    painter.click();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns a tap at map position (x, y) into a walk target. Does nothing while the action bar
     * reports in range.
     */
    private void moveToPoint(int x, int y) {
        if (!actionBar.isInRange()) {
            Player.getInstance();
            // A tap within 32 pixels of either map edge walks straight to that edge at the tapped
            // y, with no ground search. The bounds are strict, so x of exactly 0 or mapWidth falls
            // through to the normal path.
            if (x < GameConstants.mapWidth && x > GameConstants.mapWidth - 32) {
                Player.getInstance().moveTarget = new Position(GameConstants.mapWidth, y);
                return;
            }
            if (x < 32 && x > 0) {
                Player.getInstance().moveTarget = new Position(0, y);
                return;
            }
            pendingAction = x;
            targetY = y;
            onGround = false;
            Player.getInstance().idleTimer = 0;
            // On a ladder with ladderTimer running, the ground search spans only a short window.
            // Otherwise it reaches about 1000 pixels further.
            int skipDown = Player.getInstance().onLadder && Player.getInstance().ladderTimer > 0L ? 0 : 1000;
            // A tap below the player and within 12 pixels horizontally only stores the point, so a
            // tap just under the player does not start a walk.
            if (targetY <= Player.getInstance().y || Util.abs(pendingAction - Player.getInstance().x) >= 12) {
                // look for ground below, then above, the tapped point
                for (int offset = 0; offset < skipDown + 60 && targetY + offset < GameConstants.mapHeight - 24; offset += 24) {
                    if (GameConstants.isFlagAt(pendingAction, targetY + offset, 2)) {
                        targetY = GameConstants.snapToGround(targetY + offset);
                        onGround = true;
                        break;
                    }
                }
                // Runs even when the downward pass found ground, and then starts from the already
                // snapped targetY. Off a ladder it probes up to 1032 pixels. On a ladder only
                // offsets 0 and 24 are tried.
                for (int skipUp = 0; skipUp < skipDown + 40; skipUp += 24) {
                    if (GameConstants.isFlagAt(pendingAction, targetY - skipUp, 2)) {
                        targetY = GameConstants.snapToGround(targetY - skipUp);
                        onGround = true;
                        break;
                    }
                }
                fireRequested = true;
                Player.getInstance().idleTimer = 0;
                // When no ground is found and the point lies more than 50 pixels above the player,
                // idleTimer is raised to 20 instead of 0.
                if (!onGround && targetY < Player.getInstance().y - 50) {
                    Player.getInstance().idleTimer = 20;
                }
                actionState = 0;
                if (Player.getInstance().jumping) {
                    Player.getInstance().cancelJump();
                }
                Player.getInstance().moveTarget = new Position(pendingAction, targetY);
                // Faces left when the target is left of the player, and right otherwise, including
                // straight above or below.
                Player.getInstance().facing = Player.getInstance().x - Player.getInstance().moveTarget.x > 0 ? -1 : 1;
                Player.getInstance().pathRequest = null;
                chatOpen = false;
            }
        }
    }

    /**
     * Runs at most once per 10000 ms, and only while the player is not busy, sitting or stunned.
     * lastCheckTime starts at 0, so the first eligible call always passes.
     */
    public final void sendPeriodicSync() {
        if (!Player.getInstance().busy && !Player.getInstance().sitting && Player.getInstance().stunTimer <= 0) {
            long now = System.currentTimeMillis();
            if (now - lastCheckTime >= 10000L) {
                // Without money, the message is shown and lastCheckTime stays unchanged, so every
                // later call repeats the message.
                if (!Player.getInstance().hasMoney()) {
                    messageBox.showText(Texts.notEnoughMoney, 0);
                    return;
                }
                EffectSpawner.spawn(11, Player.getInstance(), 5);
                EffectSpawner.spawn(104, Player.getInstance(), 4);
                lastCheckTime = now;
                SoundManager.playClick();
            }
        }
    }

    public final void beginDrag(int x, int y) {
        // A second press while inputLocked is set is ignored, and the first drag's start point is
        // kept.
        if (!inputLocked) {
            SoundManager.playClick();
            Util.advanceRandom();
            inputLocked = true;
            dragTotalX = 0;
            dragTotalY = 0;
            // The start point is stored relative to the camera.
            dragOffsetX = x - cameraX;
            dragOffsetY = y - cameraY;
        }
    }

    public final void setDialogOpen(boolean showEffect) {
        dialogOpen = true;
        repaintNeeded = true;
        dialogPending = true;
        if (showEffect) {
            ParticleManager.add(new Particle(20, Player.getInstance().x, Player.getInstance().y - 77, 2, 8, 1));
        }
    }

    public final void closeDialog() {
        dialogOpen = false;
        repaintNeeded = true;
        dialogPending = false;
    }

    public final void markDefeated() {
        isDefeated = true;
        // Requires main.Game.entries to be non-empty, since an empty array throws
        // ArrayIndexOutOfBoundsException here.
        moveCount = ScreenUtil.getWidth(main.Game.entries[main.Game.entries.length - 1]);
    }

    public final void onInvalidPosition(int x, int y) {
        new StringBuffer("VE RONG THAN O VI TRI x= ").append(x).append(" y=").append(y);
        Util.advanceRandom();
        markDefeated();
        // Uses particle 25 while a dialog close is pending and 17 otherwise, drawn 77 pixels above
        // the given point as in setDialogOpen.
        ParticleManager.add(new Particle(pendingDialogClose ? 25 : 17, x, y - 77, 2, -1, 1));
    }

    /**
     * Per-frame movement and targeting step. With skipActions true, the adjacent left and right
     * blocks are never triggered. Every path that sets shouldMove to true needs skillInfo to be
     * non-null, because the animation at the end indexes skills with it.
     */
    private void updateMovement(boolean skipActions) {
        // With a boss at least 48 pixels below while the player stands on a flag 2 tile, all
        // movement and hold state is cancelled and nothing else runs this call.
        if (Player.getInstance().targetBoss != null && Player.getInstance().targetBoss.y >= Player.getInstance().y + 48 &&
            GameConstants.isFlagAt(Player.getInstance().x, Player.getInstance().y, 2)) {
            actionState = 0;
            Player.getInstance().moveTarget = null;
            Player.holdPosition = false;
            Player.getInstance().gotoPending = false;
        } else {
            Util.advanceRandom();
            frameTick++;
            Action attackLeft = Player.getInstance().findLeftBlock();
            Action attackRight = Player.getInstance().findRightBlock();
            // The left block wins over the right one. Either runs only while there is no mob
            // target or the mob target has mobType 0.
            if (!skipActions && attackLeft != null &&
               (Player.getInstance().targetMob == null ||
               (Player.getInstance().targetMob != null && ((Mob) Player.getInstance().targetMob).mobType == 0))) {
                attackLeft.hitTarget.skillRunner.run();
            } else if (!skipActions && attackRight != null &&
                       (Player.getInstance().targetMob == null ||
                       (Player.getInstance().targetMob != null && ((Mob) Player.getInstance().targetMob).mobType == 0))) {
                attackRight.hitTarget.skillRunner.run();
            } else if (GameConstants.currentMap != 51 || Player.getInstance().targetNpc == null) {
                // Returns before the isBlocked check at the end, so actionState keeps its value.
                if (Player.getInstance().stateId == 14) {
                    return;
                }
                Player.getInstance();
                ((Player) Player.getInstance()).walkFrame = 0;
                Player.getInstance().idleCounter = 0;
                boolean shouldMove;
                // While casting, checkEnergy only decides whether everything is stopped, and the
                // player never moves on this branch.
                if (Player.getInstance().isCasting() && Player.getInstance().canAct()) {
                    shouldMove = checkEnergy();
                    if (shouldMove) {
                        Player.getInstance();
                        Player.getInstance();
                        Player.stopAll();
                    }
                    shouldMove = false;
                } else {
                    shouldMove = false;
                    // Each check may clear the walk target when its target sits above a blocking
                    // tile, and the chain stops at the first one that does. An open dialog or menu
                    // also stops all movement.
                    if (adjustForObstacle(Player.getInstance().targetBoss) ||
                        adjustForObstacle((MapObject) Player.getInstance().targetMob) ||
                        adjustForObstacle(Player.getInstance().targetNpc) ||
                        (Dialog.getInstance().open || MenuHelper.menuActive)) {
                        shouldMove = false;
                    } else {
                        Player.getInstance();
                        if (!Player.holdPosition) {
                            if (Player.getInstance().skillInfo != null &&
                                Player.getInstance().skillInfo.skill.id == 6 &&
                                Player.getInstance().targetPlayer != null) {
                                shouldMove = false;
                                approachTarget();
                            } else {
                                if (Player.getInstance().skillInfo != null &&
                                    Player.getInstance().skillInfo.skill.type == 2 &&
                                    Player.getInstance().targetNpc == null &&
                                    Player.getInstance().skillInfo.skill.id != 6) {
                                    shouldMove = checkEnergy();
                                } else {
                                    if (Player.getInstance().pendingSkill == null &&
                                        (Player.getInstance().targetMob != null || Player.getInstance().targetNpc != null ||
                                         Player.getInstance().targetBoss != null || Player.getInstance().targetPlayer != null)) {
                                        if (Player.getInstance().targetMob == null) {
                                            if (Player.getInstance().targetNpc != null) {
                                                if (Player.getInstance().targetNpc.hidden) {
                                                    shouldMove = false;
                                                } else {
                                                    if (Player.getInstance().x < Player.getInstance().targetNpc.x) {
                                                        Player.getInstance().facing = 1;
                                                    } else {
                                                        Player.getInstance().facing = -1;
                                                    }
                                                    if (Player.getInstance().x < Player.getInstance().targetNpc.x) {
                                                        Player.getInstance().targetNpc.facing = -1;
                                                    } else {
                                                        Player.getInstance().targetNpc.facing = 1;
                                                    }
                                                    int distX = Math.abs(Player.getInstance().x - Player.getInstance().targetNpc.x);
                                                    // When more than 40 pixels apart vertically, the
                                                    // player is put exactly 40 above the NPC, whichever
                                                    // side it started on. NPC y 200 and player y 300
                                                    // give a new player y of 160.
                                                    if (Math.abs(Player.getInstance().y - Player.getInstance().targetNpc.y) > 40) {
                                                        Player.getInstance().y = Player.getInstance().targetNpc.y - 40;
                                                    }
                                                    // From 60 pixels away, the player walks to a random
                                                    // point 20 to 39 pixels from the NPC on the player's
                                                    // side and keeps the current y.
                                                    if (distX >= 60) {
                                                        int d = 20 + Util.random.nextInt(20);
                                                        int signL = Player.getInstance().x > Player.getInstance().targetNpc.x ? 1 : -1;
                                                        Player.getInstance().moveTarget = new Position(Player.getInstance().targetNpc.x + d * signL, Player.getInstance().y);
                                                        Player.getInstance().pathRequest = new MenuButton(null, null, 8002, null);
                                                        main.Game.resetKeyState();
                                                        main.Game.resetTouchState();
                                                        shouldMove = false;
                                                    } else {
                                                        main.Game.resetKeyState();
                                                        main.Game.resetTouchState();
                                                        // Nothing happens while autoTimer is non-zero. It is
                                                        // set to 50 below, when the queue flush runs.
                                                        if (autoTimer != 0) {
                                                            shouldMove = false;
                                                        } else if (Player.getInstance().slotInfo != null &&
                                                                   Player.getInstance().slotInfo.index == 0 &&
                                                                   (Player.getInstance().slotInfo.level < 4 &&
                                                                    Player.getInstance().targetNpc.info.level == 4 ||
                                                                    (Player.getInstance().slotInfo.level < 3 &&
                                                                     Player.getInstance().targetNpc.info.level == 3))) {
                                                            shouldMove = false;
                                                        } else {
                                                            autoTimer = 50;
                                                            MenuHelper.reset();
                                                            Network.getInstance().flushQueue();
                                                            Network.getInstance().flushQueue(Player.getInstance().targetNpc.info.level);
                                                            shouldMove = false;
                                                        }
                                                    }
                                                }
                                            } else if (Player.getInstance().targetBoss != null) {
                                                if (activeSkill != null) {
                                                    shouldMove = false;
                                                } else {
                                                    if (Player.getInstance().x < Player.getInstance().targetBoss.x) {
                                                        Player.getInstance().facing = 1;
                                                    } else {
                                                        Player.getInstance().facing = -1;
                                                    }
                                                    int distX = Math.abs(Player.getInstance().x - Player.getInstance().targetBoss.x);
                                                    int distY = Math.abs(Player.getInstance().y - Player.getInstance().targetBoss.y);
                                                    Player.getInstance();
                                                    // Applies while canReach is false and the player is
                                                    // not blocked. Within 60 pixels across and 40 up or
                                                    // down, the action menu is built. Attack and loot
                                                    // are then sent unless the game is paused, the boss
                                                    // id is negative, the map is 51 or 52, or a command
                                                    // is active. Further away, the player walks to a
                                                    // random point 20 to 39 pixels from the boss on the
                                                    // player's side.
                                                    if (!Player.canReach(Player.getInstance().targetBoss) &&
                                                        !Player.getInstance().isBlocked()) {
                                                        if (distX < 60 && distY < 40) {
                                                            Player.getInstance();
                                                            buildActionMenu();
                                                            if (!main.Game.paused && Player.getInstance().targetBoss.id >= 0 &&
                                                                GameConstants.currentMap != 51 && GameConstants.currentMap != 52 &&
                                                                activeCommand == null) {
                                                                main.Game.targetPanel.selectTarget(Player.getInstance().targetBoss);
                                                                main.Game.targetPanel.clear();
                                                                Network.getInstance().sendAttack(Player.getInstance().targetBoss.id);
                                                                Network.getInstance().sendLoot(Player.getInstance().targetBoss.id);
                                                            }
                                                        } else {
                                                            int z = 20 + Util.random.nextInt(20);
                                                            int signK = Player.getInstance().x > Player.getInstance().targetBoss.x ? 1 : -1;
                                                            Player.getInstance().moveTarget = new Position(Player.getInstance().targetBoss.x + z * signK, Player.getInstance().targetBoss.y);
                                                            Player.getInstance().pathRequest = new MenuButton(null, null, 8002, null);
                                                            main.Game.resetKeyState();
                                                            main.Game.resetTouchState();
                                                        }
                                                        shouldMove = false;
                                                    } else if (Player.getInstance().skillInfo != null && checkEnergy()) {
                                                        if (Player.getInstance().x < Player.getInstance().targetBoss.x) {
                                                            Player.getInstance().facing = 1;
                                                        } else {
                                                            Player.getInstance().facing = -1;
                                                        }
                                                        Player.getInstance().idleCounter = 0;
                                                        // Out of range, the player walks to rangeX - 20 from
                                                        // the boss on its own side, at the boss's y. With
                                                        // rangeX 100 and the player to the right of a boss
                                                        // at x 300, the target is x 380. If only the
                                                        // vertical range is exceeded, the offset is 0 and
                                                        // the walk goes straight above or below the boss.
                                                        if (distX > Player.getInstance().skillInfo.rangeX || distY > Player.getInstance().skillInfo.rangeY) {
                                                            int o = (Player.getInstance().skillInfo.rangeX - 20) *
                                                                 (Player.getInstance().x > Player.getInstance().targetBoss.x ? 1 : -1);
                                                            if (distX <= Player.getInstance().skillInfo.rangeX) {
                                                                o = 0;
                                                            }
                                                            Player.getInstance().moveTarget = new Position(Player.getInstance().targetBoss.x + o, Player.getInstance().targetBoss.y);
                                                            Player.getInstance().pathRequest = new MenuButton(null, null, 8002, null);
                                                            main.Game.resetKeyState();
                                                            main.Game.resetTouchState();
                                                            shouldMove = false;
                                                        } else if (Player.getInstance().skillInfo.skill.id == 20) {
                                                            shouldMove = true;
                                                        } else {
                                                            // dt is the melee spacing: 20 by default, and 60 for
                                                            // skills reaching more than 60 pixels.
                                                            int dt = 20;
                                                            if (Player.getInstance().skillInfo.rangeX > 60) {
                                                                dt = 60;
                                                                if (distX < 20) {
                                                                    Player.getInstance().setPosition(Player.getInstance().x, Player.getInstance().y);
                                                                }
                                                            }
                                                            boolean stuck = false;
                                                            // Probes 3 pixels below the feet. If the player
                                                            // stands on a flag 2 tile but the spot dt from the
                                                            // target on its side is not one, the snap is skipped
                                                            // and the player is not moved off the ledge.
                                                            int cfy = Player.getInstance().y + 3;
                                                            if ((GameConstants.getTileFlags(Player.getInstance().x, cfy) & 2) == 2) {
                                                                int side = Player.getInstance().x > Player.getInstance().targetBoss.x ? 1 : -1;
                                                                int k2 = Player.getInstance().targetBoss.x + dt * side;
                                                                if ((GameConstants.getTileFlags(k2, cfy) & 2) != 2) {
                                                                    stuck = true;
                                                                }
                                                            }
                                                            // Within dt, the player is set exactly dt from the
                                                            // boss on its own side and turned to face it. Boss x
                                                            // 200, player x 210 and dt 20 give x 220, facing
                                                            // left.
                                                            if (distX <= dt && !stuck) {
                                                                if (Player.getInstance().x > Player.getInstance().targetBoss.x) {
                                                                    Player.getInstance().x = Player.getInstance().targetBoss.x + dt;
                                                                    Player.getInstance().facing = -1;
                                                                } else {
                                                                    Player.getInstance().x = Player.getInstance().targetBoss.x - dt;
                                                                    Player.getInstance().facing = 1;
                                                                }
                                                                Network.getInstance().flushQueue();
                                                            }
                                                            main.Game.resetKeyState();
                                                            main.Game.resetTouchState();
                                                            shouldMove = true;
                                                        }
                                                    } else {
                                                        shouldMove = false;
                                                    }
                                                }
                                            } else if (Player.getInstance().targetPlayer != null) {
                                                shouldMove = false;
                                                approachTarget();
                                            } else {
                                                shouldMove = true;
                                            }
                                        } else {
                                            int o;
                                            // A flying mob in state 4 is dropped as target
                                            // together with the walk target.
                                            if (Player.getInstance().targetMob.isFlying() && ((Mob) Player.getInstance().targetMob).state == 4) {
                                                Player.getInstance().targetMob = null;
                                                Player.getInstance().moveTarget = null;
                                            }
                                            chatOpen = true;
                                            if (isAttackable(Player.getInstance().targetMob) &&
                                                activeSkill == null &&
                                                Player.getInstance().skillInfo != null &&
                                                !Player.getInstance().isCasting()) {
                                                int px = -1;
                                                // f is the player's scaled horizontal distance from
                                                // cameraX, and px is the scaled distance to the
                                                // target. The boss takes precedence over the mob,
                                                // and px stays -1 when there is neither.
                                                int f = Util.abs(Player.getInstance().x - cameraX) * ScreenUtil.scale;
                                                if (Player.getInstance().targetBoss != null) {
                                                    px = Util.abs(Player.getInstance().x - Player.getInstance().targetBoss.x) * ScreenUtil.scale;
                                                } else if (Player.getInstance().targetMob != null) {
                                                    px = Util.abs(Player.getInstance().x - ((Mob) Player.getInstance().targetMob).posX) * ScreenUtil.scale;
                                                }
                                                // Movement stops for mob state 0 or 1, a type 4
                                                // skill, no distance, or a target further away than
                                                // f. A type 4 skill is still cast, facing the mob by
                                                // its posX.
                                                if (((Mob) Player.getInstance().targetMob).state == 1 ||
                                                    ((Mob) Player.getInstance().targetMob).state == 0 ||
                                                    Player.getInstance().skillInfo.skill.type == 4 ||
                                                    px == -1 || px > f) {
                                                    shouldMove = false;
                                                    if (Player.getInstance().skillInfo.skill.type == 4) {
                                                        if (((Mob) Player.getInstance().targetMob).posX < Player.getInstance().x) {
                                                            Player.getInstance().facing = -1;
                                                        } else {
                                                            Player.getInstance().facing = 1;
                                                        }
                                                        useSkill(Player.getInstance().skillInfo);
                                                    }
                                                } else if (checkEnergy()) {
                                                    if (Player.getInstance().x < Player.getInstance().targetMob.getX()) {
                                                        Player.getInstance().facing = 1;
                                                    } else {
                                                        Player.getInstance().facing = -1;
                                                    }
                                                    int distX = Math.abs(Player.getInstance().x - Player.getInstance().targetMob.getX());
                                                    int distY = Math.abs(Player.getInstance().y - Player.getInstance().targetMob.getY());
                                                    Player.getInstance().idleCounter = 0;
                                                    if (distX > Player.getInstance().skillInfo.rangeX || distY > Player.getInstance().skillInfo.rangeY) {
                                                        boolean isNpc = Player.getInstance().targetMob instanceof Npc ||
                                                                      Player.getInstance().targetMob instanceof ChaseActor;
                                                        // Npc and ChaseActor targets are approached to
                                                        // rangeX - 50 instead of rangeX - 20. A rangeX of
                                                        // 120 against an Npc to the left of the player gives
                                                        // an offset of +70.
                                                        o = (Player.getInstance().skillInfo.rangeX - (isNpc ? 50 : 20)) *
                                                           (Player.getInstance().x > Player.getInstance().targetMob.getX() ? 1 : -1);
                                                        if (distX <= Player.getInstance().skillInfo.rangeX) {
                                                            o = 0;
                                                        }
                                                        Player.getInstance().moveTarget = new Position(Player.getInstance().targetMob.getX() + o, Player.getInstance().targetMob.getY());
                                                        Player.getInstance().pathRequest = new MenuButton(null, null, 8002, null);
                                                        main.Game.resetKeyState();
                                                        main.Game.resetTouchState();
                                                        shouldMove = false;
                                                    } else if (Player.getInstance().skillInfo.skill.id == 20) {
                                                        shouldMove = true;
                                                    } else if (distY <= distX || Util.abs(Player.getInstance().y - Player.getInstance().targetMob.getY()) <= 30 ||
                                                             Player.getInstance().targetMob.getTemplate().type != 4) {
                                                        int dt = 20;
                                                        boolean isNpcMob = Player.getInstance().targetMob instanceof Npc ||
                                                                        Player.getInstance().targetMob instanceof ChaseActor;
                                                        // The threshold for the wider 60-pixel spacing is
                                                        // 100 here, not the 60 used for bosses.
                                                        if (Player.getInstance().skillInfo.rangeX > 100) {
                                                            dt = 60;
                                                            if (distX < 20) {
                                                                Player.getInstance().setPosition(Player.getInstance().x, Player.getInstance().y);
                                                            }
                                                        }
                                                        new StringBuffer("dt= ").append(dt);
                                                        Util.advanceRandom();
                                                        boolean stuck = false;
                                                        int cfy = Player.getInstance().y + 3;
                                                        if ((GameConstants.getTileFlags(Player.getInstance().x, cfy) & 2) == 2) {
                                                            int side = Player.getInstance().x > Player.getInstance().targetMob.getX() ? 1 : -1;
                                                            int k2 = Player.getInstance().targetMob.getX() + dt * side;
                                                            if ((GameConstants.getTileFlags(k2, cfy) & 2) != 2) {
                                                                stuck = true;
                                                            }
                                                        }
                                                        if (distX <= dt && !stuck) {
                                                            if (Player.getInstance().x > Player.getInstance().targetMob.getX()) {
                                                                // Npc and ChaseActor targets keep an extra 30
                                                                // pixels, so the snap puts the player dt + 30 away.
                                                                Player.getInstance().x = Player.getInstance().targetMob.getX() + dt + (isNpcMob ? 30 : 0);
                                                                Player.getInstance().facing = -1;
                                                            } else {
                                                                Player.getInstance().x = Player.getInstance().targetMob.getX() - dt - (isNpcMob ? 30 : 0);
                                                                Player.getInstance().facing = 1;
                                                            }
                                                            Network.getInstance().flushQueue();
                                                        }
                                                        main.Game.resetKeyState();
                                                        main.Game.resetTouchState();
                                                        shouldMove = true;
                                                    } else {
                                                        Player.getInstance().moveTarget = new Position(Player.getInstance().x + Player.getInstance().facing, Player.getInstance().targetMob.getY());
                                                        Player.getInstance().pathRequest = new MenuButton(null, null, 8002, null);
                                                        main.Game.resetKeyState();
                                                        main.Game.resetTouchState();
                                                        shouldMove = false;
                                                    }
                                                } else {
                                                    shouldMove = false;
                                                }
                                            } else {
                                                shouldMove = false;
                                            }
                                        }
                                    } else {
                                        shouldMove = false;
                                    }
                                }
                            }
                            // When not running or unable to act, the skill animation plays instead
                            // of movement. Variant 0 is used on a flag 2 tile, which also sets
                            // idleTimer to 20, and variant 1 otherwise.
                            if (shouldMove) {
                                if (!Player.getInstance().isRunning() || !Player.getInstance().canAct()) {
                                    boolean onSolid = GameConstants.isFlagAt(Player.getInstance().x, Player.getInstance().y, 2);
                                    Player.getInstance().playAnimation(skills[Player.getInstance().skillInfo.skillIndex], onSolid ? 0 : 1);
                                    if (onSolid) {
                                        Player.getInstance().idleTimer = 20;
                                    }
                                    Player.getInstance();
                                } else if (checkEnergy()) {
                                    Player.getInstance();
                                    Player.getInstance().startMove();
                                } else {
                                    Player.getInstance().stopMove();
                                }
                            }
                        }
                    }
                }
                // Reached after every branch except the early returns, so a blocked player always
                // leaves with actionState 0.
                if (Player.getInstance().isBlocked()) {
                    actionState = 0;
                    return;
                }
            }
        }
    }

}

/*
 * Runs an automatic hunting loop. tick throttles itself with Game.frameCount. It picks a target
 * from trainTargets, moves toward it and casts the affordable skill with the longest cooldown. It
 * also uses a recovery item when HP is very low. When goback is on, it returns the character to a
 * saved map, channel and optional tile, or heads to a home map while MP is under returnMpPercent.
 * The menus from showMenu and onCommand fill or clear the static target list and goback settings
 * that tick reads, and onEvent stores the MP percentage typed into the dialog opened by command
 * 11.
 */
package unnamed;

import java.util.Vector;
import main.Game;

public final class AutoTrainer implements Updatable,Listener {

    /**
     * Created lazily by getInstance and handed to every MenuButton and to the MP dialog, so that
     * their callbacks reach onCommand and onEvent.
     */
    private static AutoTrainer instance;

    /**
     * While false, isAllowedTarget rejects targetable mobs unless auto-move is on; command 4
     * toggles it, and the menu label reads [ON] when this is false.
     */
    private static boolean fightSuperMonsters;
    /**
     * gobackOn enables the return section at the end of tick; gobackByCoord adds the tile check
     * and stops tick from switching auto-fight back on at the saved map.
     */
    private static boolean gobackOn = false;
    private static boolean gobackByCoord = false;

    /**
     * Saved from the current map, channel and tile when command 9 or 10 turns goback on.
     */
    private static int gobackX;
    private static int gobackY;
    private static int gobackMapIndex;
    private static int gobackChannel;
    /**
     * Set by updateTrainState; together with GameScreen.autoFightEnabled it lets tick fight while
     * auto-move is off.
     */
    public static boolean autoTrain;
    /**
     * Percentage of maxMp under which goback heads home; onEvent replaces it with the typed value.
     */
    private static int returnMpPercent = 5;
    /**
     * The first entry is the dialog title that onEvent compares against; both entries are passed
     * to AutoHelper.openChat.
     */
    private static String[] mpPrompts = {"Nhập %MP", "%MP"};
    /**
     * Holds Integer mob seeds, which findTarget uses as positions in GameScreen.mobList.
     */
    static Vector trainTargets = new Vector();
    /**
     * Refers to the Vector held by BotCommands.autoSkillIds when this class initialises; tick
     * casts its entries to Byte skill kinds.
     */
    private static Vector skillIds = BotCommands.autoSkillIds;
    /**
     * Limits the empty-list warning to one per 5000 ms.
     */
    private static long lastWarnTime;
    /**
     * Limits long-range moves toward the target to one per 100 ms.
     */
    private static long lastMoveTime;
    /**
     * Both arrays are set empty in the static block, so contains returns false for either.
     */
    private static final byte[] blockedIds;
    private static final byte[] allowedIds;

    private static AutoTrainer getInstance() {
        if (instance == null) {
            instance = new AutoTrainer();
        }
        return instance;
    }

    public static void tick() {
        Skill skill;
        Skill best = null;
        Player player = Player.currentPlayer();

        // Runs only on every 10th frame, with auto-fight on, with auto-move or autoTrain on, and
        // when classId is neither 14 nor 5.
        if (GameScreen.autoFightEnabled && (GameScreen.autoMoveEnabled|| autoTrain) && Game.frameCount % 10 == 0
                && Player.currentPlayer().classId != 14
                && Player.currentPlayer().classId != 5) {
            // With an empty list the warning repeats at most every 5 s; clearing autoTrain does
            // not stop this branch while auto-move stays on.
            if (trainTargets.size()==0) {
                if (ImageLoader2.now() - lastWarnTime > 5000L) {
                    lastWarnTime = ImageLoader2.now();
                    GameScreen.messageBox.showMessage("Danh Sách Tàn Sát Trống!", 0);
                }
                autoTrain = false;
            } else {
                // A new target is needed when there is none or the current one has become a ghost.
                if (player.target == null || player.target != null&&player.target.ghost) {
                    // Pickup goes first when auto-move is off and AutoPickupModule is enabled; the
                    // second findTarget refreshes pickupTarget after moving. Otherwise
                    // pickupTarget is cleared so the mob search below always runs.
                    if (!GameScreen.autoMoveEnabled
                            &&AutoPickupModule.enabled) {
                        AutoPickupModule.findTarget();
                        if (Player.currentPlayer().pickupTarget != null) {
                            AutoPickupModule.moveToTarget();
                            AutoPickupModule.findTarget();
                        }

                    } else {
                        Player.currentPlayer().pickupTarget = null;
                    }
                    if (Player.currentPlayer().pickupTarget == null) {
                        // Mode 0 returns the nearest live, allowed mob. If there is none, mode 1
                        // gives the earliest-spawned one, and the player is sent to its spawn
                        // point with menu 8002 pending but not given it as target.
                        Mob mob = findTarget(0);
                        if (mob == null) {
                            mob = findTarget(1);
                            if (mob != null) {
                                if(!GameScreen.autoMoveEnabled){
                                    Player.currentPlayer().destination = new Position(mob.spawnX, mob.spawnY, 0);
                                    Player.currentPlayer().pendingMenu = new MenuButton(null, null, 8002, null);
                                }
                            }
                        } else {
                            Player.currentPlayer().target = mob;
                            // With auto-move on, the player tile is set to the mob position and
                            // sent at once instead of walking.
                            if( GameScreen.autoMoveEnabled)
                            {
                            	Player.currentPlayer().tileX=mob.posX;
                            	Player.currentPlayer().tileY=mob.posY;
                            	Network.getInstance().sendMoveToTile();
                            }
                        }
                    }
                } else if (player.target.hp <= 0L
                        || player.target.state == 1
                        || player.target.state == 0
                        ||!isAllowedTarget(player.target)) {
                    Player.currentPlayer().target = null;
                }
                // Attacks only when there is a target and no walk in progress: no path, path
                // finished, or a route endpoint missing.
                if (Player.currentPlayer().target != null
                        && (Player.currentPlayer().getPath() == null
                        || Player.currentPlayer().pathIndex
                        >= Player.currentPlayer().getPath().length
                        || Player.currentPlayer().routeFrom == null
                        || Player.currentPlayer().routeTo == null)) {
                    // Beyond 100 tiles on either axis the player moves straight to the target;
                    // e.g. target x 350, player x 200, difference 150 > 100, so tileX becomes 350.
                    if( Player.currentPlayer().target!=null && (Math.abs(Player.currentPlayer().target.posX-Player.currentPlayer().tileX)>100 || Math.abs(Player.currentPlayer().target.posY-Player.currentPlayer().tileY)>100) )
                    	{
    	                	if(ImageLoader2.now()-lastMoveTime>100) {
    	                		lastMoveTime = ImageLoader2.now();
    	            	        Player.currentPlayer().tileX=Player.currentPlayer().target.posX;
    	                        Player.currentPlayer().tileY=Player.currentPlayer().target.posY;
    	                        Network.getInstance().sendMoveToTile();
    	                	}
                    }
                    // Re-selects the target through the click handler on every attack pass before
                    // a skill is chosen.
                    GameScreen.getInstance().onEntityClicked(Player.currentPlayer().target);
                    // One filter is reused; only its kind changes for each configured skill id.
                    ItemFilter itemFilter = new ItemFilter();
                    for (int i = 0; i < skillIds.size(); i++) {
                        itemFilter.kind = ((Byte) skillIds.elementAt(i)).byteValue();
                        skill = player.findSkill(itemFilter);
                        if (skill == null) {
                            continue;
                        }
                        // The stale mark clears once cooldown plus 25 ms has passed; e.g. cooldown
                        // 1000 used at 5000 clears at 6026, where 1026 > 1025.
                        if (ImageLoader2.now() - skill.lastUseTime > skill.cooldown + 25L) {
                            skill.stale = false;
                        }
                        // With both id arrays empty, any skill still marked stale is skipped and
                        // none is blocked by id.
                        if ((skill.stale&&!contains(allowedIds, skill.info.id)) || contains(blockedIds, skill.info.id)) {
                            continue;
                        }
                        // costType 2 needs 1 MP; costType 1 treats mpCost as a percent of maxMp,
                        // e.g. 10 with maxMp 3000 needs 300; any other type needs mpCost itself.
                        long needMp;
                        if(skill.info.costType == 2) {
                            needMp = 1;
                        } else if(skill.info.costType == 1) {
                            needMp = skill.mpCost * Player.currentPlayer().maxMp/100L;
                        } else {
                        	 needMp = skill.mpCost;
                        }
                        if (player.currentMp < needMp) {
                            continue;
                        }
                        // The longest cooldown wins and ties keep the earlier skill; id 17 always
                        // replaces id 2 and id 9 always replaces id 0, whatever their cooldowns.
                        if (best == null || best.cooldown < skill.cooldown
                                || (skill.info.id == 17 && best.info.id==2)
                                || skill.info.id == 9 && best.info.id==0) {
                            best = skill;
                        }
                    }
                    if (best != null && !best.stale) {

                        // useSkill is called only when switching, so the current skill is not
                        // re-selected every pass.
                        if (player.currentSkill != best) {
                            GameScreen.getInstance().useSkill(best);
                        }
                        // For skill codes 539 and 540, or a name containing "liên hoàn",
                        // AutoSkill.castSkill also fires the skill.
                        if (Player.currentPlayer().currentSkill.info.code == 539||Player.currentPlayer().currentSkill.info.name.toLowerCase().indexOf("liên hoàn") != -1||Player.currentPlayer().currentSkill.info.code == 540) {
                            AutoSkill.castSkill();
                        }
                    }
                }
            }
        }
            // Checked on every 100th frame whether or not training is active, so at most one item
            // is used per check.
            if (Player.currentPlayer().hpPercent <= 5 && Game.frameCount % 100 == 0) {
                // item 211 is only used when no item 212 is carried
                boolean usedItem = false;
                for (int i = 0; i < Player.currentPlayer().items.length; i++) {
                    Item item = Player.currentPlayer().items[i];
                    if (item == null || item.template.id != 212) {
                        continue;
                    }
                    // The item's maxDurability is narrowed to a byte for the request.
                    Network.getInstance().sendUseItem( (byte) 0,  (byte) 1,  (byte) item.maxDurability,  (short) -1);
                    usedItem = true;
                    break;
                }
                if (!usedItem) {
                    for (int i = 0; i < Player.currentPlayer().items.length; i++) {
                        Item item = Player.currentPlayer().items[i];
                        if (item == null || item.template.id != 211) {
                            continue;
                        }
                        Network.getInstance().sendUseItem( (byte) 0,  (byte) 1,  (byte) item.maxDurability,  (short) -1);
                        break;
                    }
                }
            }
        // Everything below runs only while goback is on.
        if (!gobackOn) {
            return;
        }
        // Sends a heartbeat every 100th frame while the player has a pending sync.
        if (Player.currentPlayer().pendingSync && Game.frameCount % 100 == 0) {
            Network.getInstance().sendHeartbeat();
        }
        // Under the MP threshold auto-fight stops, the target is dropped and the map 21 plus
        // homeBase is routed to every 50th frame. The return also skips the saved-map logic while
        // already on that map, so the character waits there until MP recovers.
        if (isMpBelowThreshold()) {
            int targetMapIndex = 21 + Player.currentPlayer().homeBase;
            if (GameConstants.mapId != targetMapIndex) {
                GameScreen.autoFightEnabled = false;
                Player.currentPlayer().target = null;
                if (Game.frameCount % 50 == 0) {
                    AutoRoute.goToMap(targetMapIndex);
                }
            }
            return;
        }
        if (isMpBelowThreshold()) {
            return;
        }
        // Away from the saved map, auto-fight stays off and goToMap is called on every tick that
        // reaches here.
        if (GameConstants.mapId != gobackMapIndex) {
            GameScreen.autoFightEnabled = false;
            AutoRoute.goToMap(gobackMapIndex);
        }
        if (GameConstants.mapId == gobackMapIndex) {
            // Back on the saved map, auto-fight resumes every 100th frame unless coordinate mode
            // is on.
            if (!gobackByCoord && Game.frameCount % 100 == 0) {
                GameScreen.autoFightEnabled = true;
            }
            // Channel changes wait until no menu is open and FrameCache is not dirty, at most
            // every 100 frames.
            if (GameConstants.channel != gobackChannel && !Player.inMenu
                    && !FrameCache.dirty && Game.frameCount % 100 == 0) {
                Network.getInstance().sendChannelChange(gobackChannel);
            }
            // In coordinate mode, when off the saved tile, three moves go out: the tile, the tile
            // one row below, then the tile again, leaving the tile fields on the saved spot.
            if (gobackByCoord
                    && (Player.currentPlayer().tileX != gobackX
                    || Player.currentPlayer().tileY != gobackY)
                    && Game.frameCount % 100 == 0) {
                int y=gobackY;
                int x=gobackX;
                Player.currentPlayer().tileX = x;
                Player.currentPlayer().tileY = y;
                Network.getInstance().sendMoveToTile();
                Player.currentPlayer().tileX = x;
                Player.currentPlayer().tileY = y+1;
                Network.getInstance().sendMoveToTile();
                Player.currentPlayer().tileX = x;
                Player.currentPlayer().tileY = y;
                Network.getInstance().sendMoveToTile();
            }
        }
    }

    /**
     * Closes the dialog on empty input. Otherwise, when the MP dialog is open, it stores the
     * parsed number as returnMpPercent; e.g. 20 sends the character home below a fifth of maxMp. A
     * non-number keeps the old value and shows an error, and both outcomes reopen the chat window.
     */
    @Override
    public final void onEvent(String text, String title) {
        if (Dialog.current().input.getText() == null
                || Dialog.current().input.getText().equals("")
                || text.equals("")) {
            Dialog.current().visible = false;
            return;
        }
        if (text != null) {
            if (Dialog.current().title.equals(mpPrompts[0])) {
                try {
                    returnMpPercent = Integer.parseInt(Dialog.current().input.getText());
                    GameScreen.messageBox.showMessage("Về Nhà Khi MP Dưới\n" + "[" + returnMpPercent + "%]", 0);
                } catch (Exception e) {
                    GameScreen.messageBox.showMessage("%MP Không Hợp Lệ, Vui Lòng Nhập Lại", 0);
                }
                AutoHelper.initChatWindow();
            }
        }
    }

    /**
     * Does nothing.
     */
    @Override
    public final void reset() {
    }

    /**
     * Dispatches the action ids carried by the MenuButtons built in showMenu and in case 5.
     */
    @Override
    public final void onCommand(int actionId, Object data) {
        switch (actionId) {
            case 1: {
                // Replaces the list with the seeds of non-ghost mobs of the chosen type.
                // BotCommands.mobIds is only appended to here, so it accumulates until case 6 or 8
                // clears it.
                int mobType = ((Integer) data).intValue();
                trainTargets.removeAllElements();
                for (int k = 0; k < GameScreen.mobList.size(); k++) {
                    Mob mob = (Mob) GameScreen.mobList.elementAt(k);
                    if (mob.ghost || mob.mobType != mobType) {
                        continue;
                    }
                    trainTargets.addElement(new Integer(mob.seed));
                    BotCommands.mobIds.addElement(new Integer(mob.seed));
                }
                updateTrainState();
                break;
            }
            // Same as case 1 without the type filter.
            case 2:
                trainTargets.removeAllElements();
                for (int i = 0; i < GameScreen.mobList.size(); i++) {
                    Mob mob;
                    if ((mob = (Mob) GameScreen.mobList.elementAt(i)).ghost) {
                        continue;
                    }
                    trainTargets.addElement(new Integer(mob.seed));
                    BotCommands.mobIds.addElement(new Integer(mob.seed));
                }
                updateTrainState();
                break;
            // Keeps the current list and only re-applies the on or off decision.
            case 3:
                updateTrainState();
                break;
            case 4:
                fightSuperMonsters = !fightSuperMonsters;
                GameScreen.messageBox.showMessage("Né Siêu Quái\n" + (fightSuperMonsters ? "[OFF]" : "[ON]"), 0);
                break;
            // Labels show the current goback map, channel, tile and MP percent.
            case 5: {
                ItemList gobackMenu = new ItemList("");
                gobackMenu.addElement(new MenuButton((gobackOn ? "Goback\n" + "[" + GameConstants.mapNames[gobackMapIndex] + "]" + "\n" + "[" + gobackChannel + "]" : "Goback\n" + "[OFF]"), getInstance(), 9, null));
                gobackMenu.addElement(new MenuButton((gobackOn && gobackByCoord ? "Goback Tọa Độ\n" + "[" + gobackX + "-" + gobackY + "]" : "Goback Tọa Độ\n" + "[OFF]"), getInstance(), 10, null));
                gobackMenu.addElement(new MenuButton("Về Nhà Khi MP Dưới\n" + "[" + returnMpPercent + "%]", getInstance(), 11, null));
                Game.screen.showMenu(gobackMenu);
                break;
            }
            // Clears the list and both BotCommands lists and stops training.
            case 6:
                trainTargets.removeAllElements();
                BotCommands.mobTypeIds.removeAllElements();
                BotCommands.mobIds.removeAllElements();
                autoTrain = false;
                BotCommands.trainerActive = false;
                GameScreen.messageBox.showMessage("Đã Clear Danh Sách Train!", 0);
                break;
            // Appends the current target's seed without checking for duplicates.
            case 7:
                if (Player.currentPlayer().target == null) {
                    GameScreen.messageBox.showMessage("Vui Lòng Chọn Quái!", 0);
                }
                if (Player.currentPlayer().target == null) {
                    break;
                }
                trainTargets.addElement(new Integer(Player.currentPlayer().target.seed));
                BotCommands.mobIds.addElement(new Integer(Player.currentPlayer().target.seed));
                GameScreen.messageBox.showMessage("Đã Thêm Quái: " + Player.currentPlayer().target.seed, 0);
                break;
            // Stops training but keeps trainTargets, so case 3 can resume with the same list.
            case 8:
                autoTrain = false;
                BotCommands.trainerActive = false;
                BotCommands.mobIds.removeAllElements();
                Player.currentPlayer().target = null;
                GameScreen.messageBox.showMessage("Đã Tắt Auto Train!", 0);
                break;
            // When goback is on, either case 9 or case 10 turns it off whatever its mode. Turning
            // it on saves the current map and channel; case 10 also saves the tile and sets
            // coordinate mode.
            case 9:
                if (gobackOn) {
                    gobackOn = false;
                    GameScreen.messageBox.showMessage("Goback\n" + "[OFF]", 0);
                } else if (!gobackOn) {
                    gobackByCoord = false;
                    gobackOn = true;
                    gobackMapIndex = GameConstants.mapId;
                    gobackChannel = GameConstants.channel;
                    GameScreen.messageBox.showMessage("Goback\n" + "[" + GameConstants.mapNames[gobackMapIndex] + "]" + "\n" + "[" + gobackChannel + "]", 0);
                }
                break;
            case 10:
                if (gobackOn) {
                    gobackOn = false;
                    GameScreen.messageBox.showMessage("Goback\n" + "[OFF]", 0);
                } else if (!gobackOn) {
                    gobackByCoord = true;
                    gobackOn = true;
                    gobackMapIndex = GameConstants.mapId;
                    gobackChannel = GameConstants.channel;
                    gobackX = Player.currentPlayer().tileX;
                    gobackY = Player.currentPlayer().tileY;
                    GameScreen.messageBox.showMessage("Goback Tọa Độ\n" + "[" + gobackX + "-" + gobackY + "]", 0);
                }
                break;
            // Opens the MP input dialog; onEvent handles the answer.
            case 11:
                AutoHelper.openChat(instance, mpPrompts[0], mpPrompts[1]);
        }
    }

    /**
     * Builds the hunt menu: one entry per distinct mobType among non-ghost mobs, labelled from the
     * first mob seen of that type, then fixed entries, plus an add entry when a target exists. The
     * stop entry is shown only while autoTrain is on and auto-move is off.
     */
    public static void showMenu() {
        ItemList itemList = new ItemList("");
        Vector shownTypes = new Vector();
        if (autoTrain && !GameScreen.autoMoveEnabled) {
            itemList.addElement(new MenuButton("Tắt Auto Train", getInstance(), 8, null));
        }
        for (int i = 0; i < GameScreen.mobList.size(); i++) {
            Mob mob = (Mob) GameScreen.mobList.elementAt(i);
            if (mob.ghost) {
                continue;
            }
            boolean shown = false;
            // shownTypes keeps one mob per type already listed, so a later mob of that type adds
            // no entry.
            for (int j = 0; j < shownTypes.size(); j++) {
                if (mob.mobType != ((Mob) shownTypes.elementAt(j)).mobType) {
                    continue;
                }
                shown = true;
                break;
            }
            if (shown) {
                continue;
            }
            shownTypes.addElement(mob);
            itemList.addElement(new MenuButton("Tàn Sát\n" + mob.getMobType().name + "\n" + "[" + TimeFormat.format(mob.maxHp) + "HP]", getInstance(), 1, new Integer(mob.mobType)));
        }
        itemList.addElement(new MenuButton("Tàn Sát Tất Cả", getInstance(), 2, null));
        itemList.addElement(new MenuButton("Tàn Sát Theo Vị Trí", getInstance(), 3, null));
        itemList.addElement(new MenuButton("Né Siêu Quái\n" + (fightSuperMonsters ? "[OFF]" : "[ON]"), getInstance(), 4, null));
        itemList.addElement(new MenuButton("Goback", getInstance(), 5, null));
        itemList.addElement(new MenuButton("Clear Danh Sách Train", getInstance(), 6, null));
        if (Player.currentPlayer().target != null) {
            itemList.addElement(new MenuButton("Thêm\n" + "[" + Player.currentPlayer().target.getMobType().name + "]\n" + "[" + Player.currentPlayer().target.seed + "]", getInstance(), 7, null));
        }
        Game.screen.showMenu(itemList);
    }

    /**
     * With auto-move on every mob passes; otherwise non-targetable mobs always pass and targetable
     * ones only when fightSuperMonsters is true.
     */
    private static boolean isAllowedTarget(Mob mob) {
        if (GameScreen.autoMoveEnabled) return true;
        return !mob.isTargetable() || (mob.isTargetable() && fightSuperMonsters);
    }

    /**
     * Computed in long arithmetic; e.g. maxMp 2000 at 5% gives 100, so 99 MP counts as low.
     */
    private static boolean isMpBelowThreshold() {
        return Player.currentPlayer().currentMp < Player.currentPlayer().maxMp * returnMpPercent / 100L;
    }

    /**
     * Returns null when no listed mob qualifies.
     */
    private static Mob findTarget(int mode) {
        Mob mob;
        Mob best = null;
        // Mode 1 looks for the non-ghost mob with the earliest spawnMillis before now, ignoring hp
        // and state; ties keep the first found.
        if (mode == 1) {
            long earliest = ImageLoader2.now();
            for (int i = 0; i < trainTargets.size(); i++) {
                mob = (Mob) GameScreen.mobList.elementAt(((Integer) trainTargets.elementAt(i)).intValue());
                long spawned = mob.spawnMillis;
                if (mob.ghost || spawned >= earliest) {
                    continue;
                }
                earliest = spawned;
                best = mob;
            }
        } else {
            // Mode 0 uses horizontal distance only, starting at 9999 so farther mobs are never
            // chosen; e.g. player x 100, mobs at 130 and 80 give 30 and 20, so the second wins.
            int nearest = 9999;
            for (int i = 0; i < trainTargets.size(); i++) {
                mob = (Mob) GameScreen.mobList.elementAt(((Integer) trainTargets.elementAt(i)).intValue());
                if (mob.state == 0||mob.state == 1 || mob.hp <= 0L || mob.ghost
                        ||!isAllowedTarget(mob)) {
                    continue;
                }
                int distance = Math.abs(Player.currentPlayer().tileX - mob.posX);
                if (nearest <= distance) {
                    continue;
                }
                nearest = distance;
                best = mob;
            }
        }
        return best;
    }

    /**
     * An empty list turns training off. Otherwise autoTrain and trainerActive are set only when
     * auto-move is off, since tick also runs under auto-move alone; auto-fight is turned on either
     * way.
     */
    private static void updateTrainState() {
        if (trainTargets.size() == 0) {
            GameScreen.messageBox.showMessage("Danh Sách Tàn Sát Trống!", 0);
            autoTrain = false;
            BotCommands.trainerActive = false;
            return;
        }
        if (!GameScreen.autoMoveEnabled) {
            autoTrain = true;
            BotCommands.trainerActive = true;
            GameScreen.autoFightEnabled = true;

        } else {
            autoTrain = false;
            BotCommands.trainerActive = false;
            GameScreen.autoFightEnabled = true;
        }
    }

    /**
     * Linear search; an empty array gives false.
     */
    private static boolean contains(byte[] ids, byte id) {
        boolean found = false;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != id) {
                continue;
            }
            found = true;
            break;
        }
        return found;
    }

    static {
        blockedIds = new byte[0];
        allowedIds = new byte[0];
    }
}

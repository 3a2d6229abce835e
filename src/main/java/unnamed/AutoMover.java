package unnamed;

import java.util.Vector;

import main.Game;

/**
 * The part of the massacre ("tàn sát") that the chat commands set up (BotCommands). It runs
 * each frame from BotCommands.update while the teleporting auto-fight is on and AutoTrainer has
 * not taken over (BotCommands.trainerActive): it keeps the fight on a mob the mob lists allow,
 * fights it with the listed skills, picks up the drops the item lists allow and eats a bean
 * under the HP/MP thresholds (the thresholds hold at any time).
 */
public final class AutoMover {

    // A drop is tried at most this often.
    private static final long PICKUP_DELAY = 550L;
    private static long lastPickupTime;
    private static Pickup lastPickup;
    // Pick-ups sent for lastPickup.
    private static int pickupCount;
    // Drops given up after pickupLimit tries.
    private static Vector skippedPickups = new Vector();
    private static long lastSkillTime;

    public static void tick() {
        if (!BotCommands.enabled) {
            return;
        }
        Player player = Player.getInstance();
        // Bean checks run every 20 frames, even while the fight is off, because they come before
        // the fight test.
        if (Game.frameCount % 20 == 0) {
            eatBean(player);
        }
        if (!GameScreen.autoFightEnabled || !GameScreen.autoMoveEnabled || BotCommands.trainerActive || player.dead) {
            // autoPaused is cleared on the way out so that GameScreen's teleport fight is not left
            // waiting.
            GameScreen.autoPaused = false;
            return;
        }
        // Everything below runs only on every 10th frame.
        if (Game.frameCount % 10 != 0) {
            return;
        }
        // While a drop is being picked up, the fight pauses and no target is chosen this pass.
        if (BotCommands.autoPickup && pickUp(player)) {
            GameScreen.autoPaused = true;
            return;
        }
        Mob mob = player.mobTarget;
        // The current target is kept while it stays allowed; a new search happens only when it is
        // gone or no longer allowed.
        if (mob == null || !isAllowed(player, mob)) {
            mob = findMob(player);
            player.mobTarget = mob;
        }
        // With no mob the lists allow, GameScreen's teleport fight waits rather than jumping to
        // any mob.
        GameScreen.autoPaused = mob == null;
        if (mob != null) {
            useSkill(player, mob);
        }
    }

    /**
     * hpThreshold and mpThreshold are percentages; 0 turns the check off.
     */
    private static void eatBean(Player player) {
        if (player.hp <= 0L) {
            return;
        }
        // Percentages use whole numbers in long: hp 250 of maxHp 1000 is 25, which is low against
        // a threshold of 30.
        boolean lowHp = BotCommands.hpThreshold > 0 && player.hp * 100L / player.maxHp < BotCommands.hpThreshold;
        boolean lowMp = BotCommands.mpThreshold > 0 && player.mp * 100L / player.maxMp < BotCommands.mpThreshold;
        // Either low value alone is enough.
        if (lowHp || lowMp) {
            GameScreen.getInstance().sendPeriodicSync();
        }
    }

    /**
     * A mob is allowed when it is alive, is in the mob lists (any mob while both lists are
     * empty), is not a super monster while dodgeSuperMonster is on, and stands on the player's
     * ground unless attackAcrossTerrain is on.
     */
    private static boolean isAllowed(Player player, Mob mob) {
        // Mobs in state 0 or 1, with no HP left, or ghosts, never count.
        if (mob.state == 0 || mob.state == 1 || mob.hp <= 0L || mob.ghost) {
            return false;
        }
        // While both lists are empty, any mob passes this check.
        if (BotCommands.mobIds.size() > 0 || BotCommands.mobTypeIds.size() > 0) {
            if (!containsInt(BotCommands.mobIds, mob.seed) && !containsInt(BotCommands.mobTypeIds, mob.mobType)) {
                return false;
            }
        }
        // With dodgeSuperMonster on, every mob whose isTargetable() is true is skipped.
        if (BotCommands.dodgeSuperMonster && mob.isTargetable()) {
            return false;
        }
        // "Same ground" means within 50 pixels vertically: a mob 60 pixels above or below is out.
        if (!BotCommands.attackAcrossTerrain && Math.abs(mob.posY - player.y) > 50) {
            return false;
        }
        return true;
    }

    private static Mob findMob(Player player) {
        Mob best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < GameScreen.mobList.size(); i++) {
            Mob mob = (Mob) GameScreen.mobList.elementAt(i);
            if (!isAllowed(player, mob)) {
                continue;
            }
            // The distance is in steps along x plus y. On a tie, the mob earlier in mobList is
            // kept.
            int distance = Math.abs(mob.posX - player.x) + Math.abs(mob.posY - player.y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = mob;
            }
        }
        return best;
    }

    /**
     * Uses the ready, affordable skill of autoSkillIds with the longest cooldown on the mob.
     */
    private static void useSkill(Player player, Mob mob) {
        // At most one skill is used every 500 ms.
        if (ImageLoader2.now() - lastSkillTime < 500L) {
            return;
        }
        Skill best = null;
        ItemFilter filter = new ItemFilter();
        for (int i = 0; i < BotCommands.autoSkillIds.size(); i++) {
            filter.kind = ((Byte) BotCommands.autoSkillIds.elementAt(i)).byteValue();
            Skill skill = player.findSkill(filter);
            // A skill is still cooling down while the time since its last use is at most its
            // cooldown.
            if (skill == null || ImageLoader2.now() - skill.lastUseTime <= skill.cooldown) {
                continue;
            }
            long cost;
            // Cost type 2 costs 1 MP. Type 1 is a percentage of maxMp: mpCost 10 with maxMp 5000
            // costs 500. Any other type costs mpCost as it is.
            if (skill.info.costType == 2) {
                cost = 1L;
            } else if (skill.info.costType == 1) {
                cost = skill.mpCost * player.maxMp / 100L;
            } else {
                cost = skill.mpCost;
            }
            if (player.currentMp < cost) {
                continue;
            }
            // The longest cooldown wins; on a tie, the skill listed first is kept.
            if (best == null || best.cooldown < skill.cooldown) {
                best = skill;
            }
        }
        if (best != null) {
            lastSkillTime = ImageLoader2.now();
            // The skill is switched only when it is not already current; the click on the mob then
            // attacks.
            if (player.currentSkill != best) {
                GameScreen.getInstance().useSkill(best);
            }
            GameScreen.getInstance().onEntityClicked(mob);
        }
    }

    /**
     * Jumps onto the nearest drop the item lists allow and picks it up. Returns true while a
     * drop is being picked up, so the fight waits for it.
     */
    private static boolean pickUp(Player player) {
        if (ImageLoader2.now() - lastPickupTime < PICKUP_DELAY) {
            // Inside the delay, a drop still pending keeps the fight paused.
            return lastPickup != null;
        }
        Pickup pickup = findPickup(player);
        if (pickup == null) {
            lastPickup = null;
            return false;
        }
        if (pickup != lastPickup) {
            lastPickup = pickup;
            pickupCount = 0;
        }
        pickupCount++;
        // With a limit of 3, the fourth try puts the drop on the skip list instead of sending a
        // fifth pick-up.
        if (BotCommands.pickupLimitEnabled && pickupCount > BotCommands.pickupLimit) {
            skippedPickups.addElement(pickup);
            lastPickup = null;
            return false;
        }
        // The position is set before sendMove, so the move carries the drop's coordinates, and the
        // pick-up follows it.
        player.x = pickup.x;
        player.y = pickup.y;
        Network.getInstance().sendMove();
        Network.getInstance().pickup(pickup.type);
        lastPickupTime = ImageLoader2.now();
        return true;
    }

    private static Pickup findPickup(Player player) {
        Pickup best = null;
        int bestDistance = Integer.MAX_VALUE;
        // The loop walks backwards so that removing an entry skips none. Drops gone from the map
        // leave the skip list.
        for (int i = skippedPickups.size() - 1; i >= 0; i--) {
            if (!GameScreen.pickupList.contains(skippedPickups.elementAt(i))) {
                skippedPickups.removeElementAt(i);
            }
        }
        for (int i = 0; i < GameScreen.pickupList.size(); i++) {
            Pickup pickup = (Pickup) GameScreen.pickupList.elementAt(i);
            if (!isWanted(player, pickup) || skippedPickups.contains(pickup)) {
                continue;
            }
            int distance = Math.abs(pickup.x - player.x) + Math.abs(pickup.y - player.y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pickup;
            }
        }
        return best;
    }

    /**
     * Blocked ids and types are never picked up; while an allow list has entries, only the ids
     * or types it holds are; with filterOthersItems, drops of other players are left.
     */
    private static boolean isWanted(Player player, Pickup pickup) {
        // With filterOthersItems on, only drops whose itemId is the player's id or -1 are kept.
        if (BotCommands.filterOthersItems && pickup.itemId != player.id && pickup.itemId != -1) {
            return false;
        }
        short id = pickup.template.id;
        byte type = pickup.template.category;
        // The block lists win over the allow lists.
        if (containsShort(BotCommands.blockedItemIds, id) || containsByte(BotCommands.blockedItemTypes, type)) {
            return false;
        }
        if (BotCommands.autoPickupItemIds.size() > 0 || BotCommands.autoPickupItemTypes.size() > 0) {
            return containsShort(BotCommands.autoPickupItemIds, id) || containsByte(BotCommands.autoPickupItemTypes, type);
        }
        return true;
    }

    /**
     * The list must hold Integer objects; any other type throws a ClassCastException.
     */
    private static boolean containsInt(Vector list, int value) {
        for (int i = 0; i < list.size(); i++) {
            if (((Integer) list.elementAt(i)).intValue() == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsShort(Vector list, short value) {
        for (int i = 0; i < list.size(); i++) {
            if (((Short) list.elementAt(i)).shortValue() == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsByte(Vector list, byte value) {
        for (int i = 0; i < list.size(); i++) {
            if (((Byte) list.elementAt(i)).byteValue() == value) {
                return true;
            }
        }
        return false;
    }
}

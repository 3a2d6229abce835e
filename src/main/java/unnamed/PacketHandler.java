package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import main.Game;

/**
 * The program's dispatcher, set on the connection by Network: turns what the server says into the
 * client's state. It runs on the reader thread. Server messages (type: body):
 * 100 login refused, 101 data record, 102 item templates, 103 mob types, 104 characters, 105 map,
 * 106 the local player, 107 mobs, 108 drops, 109 NPCs, 110/111/112 another player enters, moves,
 * leaves, 113 mob hit, 114 mob dies, 115 drop falls, 116 drop picked up, 117 bag, 118 gold,
 * 119 chat, 120 message, 121 map ready, 122 mob back, 123 a mob type's picture, 124 skills.
 */
public final class PacketHandler implements PacketListener {

    public final void onPacket(PacketStream packet) {
        DataInputStream in = packet.getReader();
        try {
            switch (packet.type) {
            case 100:
                Game.alert(in.readUTF());
                break;
            case 101:
                readRecord(in);
                break;
            case 102:
                readItemTemplates(in);
                break;
            case 103:
                readMobTypes(in);
                break;
            case 104:
                readCharacters(in);
                break;
            case 105:
                readMap(in);
                break;
            case 106:
                readSelf(in);
                break;
            case 107:
                readMobs(in);
                break;
            case 108:
                readDrops(in);
                break;
            case 109:
                readNpcs(in);
                break;
            case 110:
                addPlayer(in);
                break;
            case 111:
                movePlayer(in);
                break;
            case 112:
                removePlayer(in);
                break;
            case 113:
                mobHit(in);
                break;
            case 114:
                mobDies(in);
                break;
            case 115:
                dropFalls(in);
                break;
            case 116:
                dropPicked(in);
                break;
            case 117:
                readBag(in);
                break;
            case 118:
                Player.getInstance().gold = in.readInt();
                break;
            case 119:
                chat(in);
                break;
            case 120:
                GameScreen.messageBox.showText(in.readUTF(), 0);
                break;
            case 121:
                enterMap();
                break;
            case 122:
                mobBack(in);
                break;
            case 123:
                readMobPicture(in);
                break;
            case 124:
                readSkills(in);
                break;
            default:
                MathUtil.log("unknown packet " + packet.type);
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            packet.close();
        }
    }

    /** The connection ended after a quiet spell: with autoLogin it is reopened and logs in again. */
    public final void onTimeout(boolean autoLogin) {
        if (!autoLogin) {
            Game.alert(Strings.connectFailed);
        }
    }

    /** The connection ended right after it was used: the server closed it. */
    public final void onReconnect(boolean autoLogin) {
        if (!autoLogin) {
            Game.alert(Strings.connectFailed);
        }
    }

    /**
     * {UTF key, int n, n bytes}: an RMS data record, kept and read by its GameScreen loader
     * (NR_part is read when the character list opens).
     */
    private static void readRecord(DataInputStream in) throws IOException {
        String key = in.readUTF();
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        DataStore.saveBytes(key, data);
        if (key.equals("NR_effect")) {
            GameScreen.loadEffects();
        } else if (key.equals("NR_arrow")) {
            GameScreen.loadArrows();
        } else if (key.equals("NR_dart")) {
            GameScreen.loadDarts();
        } else if (key.equals("NR_skill")) {
            GameScreen.loadSkills();
        }
    }

    private static void readItemTemplates(DataInputStream in) throws IOException {
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            ItemRegistry.register(new ItemTemplate(in.readShort(), in.readByte(), in.readByte(), in.readUTF(),
                    in.readUTF(), in.readInt(), in.readShort(), in.readShort(), in.readBoolean()));
        }
    }

    private static void readMobTypes(DataInputStream in) throws IOException {
        Mob.mobTypes = new MobType[in.readByte()];
        for (int i = 0; i < Mob.mobTypes.length; i++) {
            MobType type = new MobType();
            type.name = in.readUTF();
            type.flags = in.readByte();
            type.command = in.readShort();
            type.subCommand = in.readByte();
            type.timestamp = in.readLong();
            Mob.mobTypes[i] = type;
        }
    }

    /** The account's characters: fills CharSelectScreen and shows it. */
    private static void readCharacters(DataInputStream in) throws IOException {
        byte n = in.readByte();
        Item2[] players = new Item2[n];
        for (int i = 0; i < n; i++) {
            players[i] = new Item2(in.readInt(), in.readUTF(), in.readShort(), in.readShort(), in.readShort(),
                    in.readLong());
        }
        // from now on a lost connection logs in again by itself
        PacketConnection.getInstance().autoLogin = true;
        CharSelectScreen screen = new CharSelectScreen();
        screen.initSlots(n);
        CharSelectScreen.players = players;
        Game.setScreen(screen);
    }

    /**
     * {short id, byte region, byte zone, UTF title, byte tile size, short columns, short rows,
     * columns * rows tile ids (bytes), byte n, n ints}: a new map, its tiles and the flags of each
     * tile id. The lists of the old map are emptied.
     */
    private static void readMap(DataInputStream in) throws IOException {
        GameScreen.clearCaches();
        GameConstants.init();
        GameConstants.setMap(in.readShort(), in.readByte(), in.readByte(), in.readUTF());
        GameConstants.tileSize = in.readByte();
        int columns = in.readShort();
        int rows = in.readShort();
        int[] tiles = new int[columns * rows];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = in.readUnsignedByte();
        }
        int[] flags = new int[in.readByte()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = in.readInt();
        }
        GameConstants.setTiles(columns, rows, tiles, flags);
        // no fight banner on a map that was just entered (flag 0 would show it)
        GameScreen.bannerInfo = new ItemStore();
        GameScreen.bannerInfo.flag = 1;
    }

    /**
     * {int id, UTF name, byte race, short x, short y, long hp, long maxHp, long mp, long maxMp,
     * int gold, int level}: the local player, made anew when the server plays another character.
     */
    private static void readSelf(DataInputStream in) throws IOException {
        int id = in.readInt();
        Player me = Player.getInstance();
        if (me == null || me.id != id) {
            me = new Player();
            Player.setInstance(me);
        }
        me.id = me.unitId = me.playerId = id;
        me.name = in.readUTF();
        me.race = in.readByte();
        me.setPosition(in.readShort(), in.readShort());
        me.hp = in.readLong();
        me.maxHp = in.readLong();
        me.mp = in.readLong();
        me.maxMp = in.readLong();
        me.gold = in.readInt();
        me.level = in.readInt();
    }

    /**
     * {byte n, n x (byte id, UTF name, short icon, byte type, byte level, long mp cost,
     * int amount, int cooldown ms, short range), byte a, a bytes, byte b, b bytes}: the local
     * player's skills, then the skill ids of the two skill bars (-1 = empty slot); the first slot
     * of the first bar is the selected skill.
     */
    private static void readSkills(DataInputStream in) throws IOException {
        Player me = Player.getInstance();
        Skill[] skills = new Skill[in.readByte()];
        me.skillList.removeAllElements();
        for (int i = 0; i < skills.length; i++) {
            ItemFilter template = new ItemFilter(in.readByte(), in.readUTF(), in.readShort());
            template.type = in.readByte();
            Skill skill = new Skill(template, in.readByte());
            skill.setCost(in.readLong());
            skill.amount = skill.count = in.readInt();
            skill.cooldown = in.readInt();
            skill.range = skill.rangeX = skill.rangeY = in.readShort();
            template.maxLevel = skill.level;
            template.levels = new Skill[] {skill};
            DefinitionRegistry.register(skill);
            me.skillList.addElement(skill);
            skills[i] = skill;
        }
        me.skills = skills;
        byte[] barA = new byte[in.readByte()];
        in.readFully(barA);
        byte[] barB = new byte[in.readByte()];
        in.readFully(barB);
        GameScreen.restoreBarA(barA);
        GameScreen.restoreBarB(barB);
        GameScreen.selectActive(barA);
    }

    /** The map's mobs; a mob's seed is its index in projectileList. */
    private static void readMobs(DataInputStream in) throws IOException {
        GameScreen.projectileList.removeAllElements();
        int n = in.readByte();
        for (int seed = 0; seed < n; seed++) {
            int type = in.readByte();
            short x = in.readShort();
            short y = in.readShort();
            long hp = in.readLong();
            long maxHp = in.readLong();
            Mob mob = new Mob(seed, false, false, false, type, 0, hp, maxHp, x, y, (byte) (hp > 0 ? 2 : 0), (byte) 0);
            mob.level = in.readByte();
            GameScreen.projectileList.addElement(mob);
        }
    }

    private static void readDrops(DataInputStream in) throws IOException {
        GameScreen.effectList.removeAllElements();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            short dropId = in.readShort();
            short templateId = in.readShort();
            short x = in.readShort();
            short y = in.readShort();
            GameScreen.effectList.addElement(new Pickup(in.readInt(), dropId, templateId, x, y, (short) 0));
        }
    }

    private static void readNpcs(DataInputStream in) throws IOException {
        GameScreen.chatList.removeAllElements();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            short id = in.readShort();
            byte type = in.readByte();
            short x = in.readShort();
            short y = in.readShort();
            // the NPC's record (info) holds its id, also as the level that talking to it sends
            Callback npc = new Callback(x, y, 24, 48, id, 0);
            npc.label = in.readUTF();
            npc.info = new Player();
            npc.info.id = id;
            npc.info.type = type;
            npc.info.level = id;
            npc.info.name = npc.label;
            GameScreen.chatList.addElement(npc);
        }
    }

    private static void addPlayer(DataInputStream in) throws IOException {
        Player player = new Player();
        player.id = in.readInt();
        player.unitId = player.id;
        player.name = in.readUTF();
        player.setPosition(in.readShort(), in.readShort());
        player.hp = in.readLong();
        player.maxHp = in.readLong();
        removePlayer(player.id);
        GameScreen.unitList.addElement(player);
    }

    private static void movePlayer(DataInputStream in) throws IOException {
        Player player = GameScreen.findMonsterById(in.readInt());
        short x = in.readShort();
        short y = in.readShort();
        if (player != null) {
            player.x = x;
            player.y = y;
        }
    }

    private static void removePlayer(DataInputStream in) throws IOException {
        removePlayer(in.readInt());
    }

    private static void removePlayer(int id) {
        Player player = GameScreen.findMonsterById(id);
        if (player != null) {
            GameScreen.unitList.removeElement(player);
        }
    }

    private static void mobHit(DataInputStream in) throws IOException {
        Mob mob = GameScreen.findProjectileById(in.readByte());
        long hp = in.readLong();
        in.readLong();
        in.readInt();
        if (mob != null) {
            mob.hp = hp;
            mob.updateHealthColor();
            mob.enterHitState();
        }
    }

    private static void mobDies(DataInputStream in) throws IOException {
        Mob mob = GameScreen.findProjectileById(in.readByte());
        in.readLong();
        in.readInt();
        if (mob != null) {
            mob.onRespawn();
            mob.updateHealthColor();
            if (Player.getInstance().mobTarget == mob) {
                Player.getInstance().mobTarget = null;
            }
        }
    }

    /** A mob comes back to life at its place. */
    private static void mobBack(DataInputStream in) throws IOException {
        Mob mob = GameScreen.findProjectileById(in.readByte());
        short x = in.readShort();
        short y = in.readShort();
        long hp = in.readLong();
        if (mob != null) {
            mob.posX = mob.spawnX = x;
            mob.posY = mob.spawnY = y;
            mob.hp = hp;
            mob.stunned = false;
            mob.state = 2;
            mob.updateHealthColor();
        }
    }

    /**
     * {short type, int n, n bytes, int m, m bytes}: the animation layout and PNG of a mob type
     * that this machine lacks (asked for by Mob.loadResources through Network.reportMissing).
     */
    private static void readMobPicture(DataInputStream in) throws IOException {
        int type = in.readShort();
        byte[] layout = new byte[in.readInt()];
        in.readFully(layout);
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        Animation payload = new Animation();
        payload.loadBytes(layout);
        payload.image = Image.createImage(png, 0, png.length);
        Mob.mobTypes[type].payload = payload;
        for (int i = 0; i < GameScreen.projectileList.size(); i++) {
            Mob mob = (Mob) GameScreen.projectileList.elementAt(i);
            if (mob.mobType == type) {
                mob.halfWidth = payload.width;
                mob.halfHeight = payload.height;
            }
        }
    }

    /** A drop flies from where the mob died to the ground. */
    private static void dropFalls(DataInputStream in) throws IOException {
        short dropId = in.readShort();
        short templateId = in.readShort();
        int owner = in.readInt();
        short fromX = in.readShort();
        short fromY = in.readShort();
        short x = in.readShort();
        short y = in.readShort();
        Pickup drop = new Pickup(dropId, templateId, (int) fromX, fromY, x, y);
        drop.itemId = owner;
        GameScreen.effectList.addElement(drop);
    }

    private static void dropPicked(DataInputStream in) throws IOException {
        short dropId = in.readShort();
        int by = in.readInt();
        for (int i = 0; i < GameScreen.effectList.size(); i++) {
            Pickup drop = (Pickup) GameScreen.effectList.elementAt(i);
            if (drop.type == dropId) {
                GameScreen.effectList.removeElementAt(i);
                if (by == Player.getInstance().id && Player.getInstance().pickupTarget == drop) {
                    Player.getInstance().pickupTarget = null;
                }
                break;
            }
        }
    }

    /** The bag: one Item per template with its quantity. */
    private static void readBag(DataInputStream in) throws IOException {
        Item[] bag = new Item[in.readByte()];
        for (int i = 0; i < bag.length; i++) {
            bag[i] = new Item();
            bag[i].template = ItemRegistry.find(in.readShort());
            bag[i].itemId = bag[i].template.id;
            bag[i].quantity = in.readInt();
            bag[i].slot = i;
        }
        Player me = Player.getInstance();
        me.bag = me.bagItems = me.items = me.inventory = bag;
    }

    private static void chat(DataInputStream in) throws IOException {
        int id = in.readInt();
        String text = in.readUTF();
        Player speaker = id == Player.getInstance().id ? Player.getInstance() : GameScreen.findMonsterById(id);
        if (speaker != null) {
            speaker.setChat(text);
        }
    }

    /** Everything of the map has arrived: the game screen shows it, centred on the player. */
    private static void enterMap() {
        GameScreen screen = GameScreen.getInstance();
        screen.initResources();
        GameScreen.layoutScreen(-1, -1);
        Game.setScreen(screen);
    }
}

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
 * 20 invitation, 22 call to a place, 23 notice, 24 ticker line, 25 countdown, 26 lucky digits.
 * 60 flags, 61 pet, 62 game info, 63 special skills, 64 bean tree.
 * 50 private message, 51 friends / enemies, 52 combine, 53 trade, 54 transport list, 55 ranking,
 * 56 consignment market (the panel kinds 8, 11/16, 12, 13, 14, 15, 17).
 * 1 an icon's picture.
 * 10 captcha (letters, shown text), 11 captcha answered.
 * 30 map names, 31 portals.
 * 85 clans found (the clan search); 86 clan emblems, 87 own clan, 88 clan members, 89 clan
 * message rows, 90 choose a new emblem.
 * 71 the wish dragon comes or goes, 72 fireworks on or off.
 * 65 the server list (the options tab's first row), 66 the quest (the panel's quest tab),
 * 67 the skill book (the skills tab's rows: learn, upgrade).
 * 76 gems, 77 the story quest's number, 78 may fuse with the pet.
 */
public final class PacketHandler implements PacketListener {

    /**
     * Read between two frames (Game.FRAME_LOCK): a request and the "please wait" box it puts up
     * come in one frame, so a quick answer finds the box up and closes it.
     */
    public final void onPacket(PacketStream packet) {
        synchronized (Game.FRAME_LOCK) {
            read(packet);
        }
    }

    /**
     * Each case must read its type's fields exactly in wire order. Whatever is left unread is
     * dropped when the packet is closed below.
     */
    private void read(PacketStream packet) {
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
                // The text version is updated right after the number, so the two always match.
                Player.getInstance().gold = in.readInt();
                // the panel's footer shows it as text
                Player.getInstance().goldText = MathUtil.formatNumber(Player.getInstance().gold);
                break;
            case 119:
                chat(in);
                break;
            case 120:
                notice(in.readUTF());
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
            case 30:
                readMapNames(in);
                break;
            case 31:
                readPortals(in);
                break;
            case 1:
                readIcon(in);
                break;
            case 20:
                // The reads run left to right, so the wire order is int, UTF, byte.
                GameScreen.getInstance().onMenuAction(in.readInt(), in.readUTF(), in.readByte());
                break;
            case 22:
                GameScreen.getInstance().showDialog(in.readUTF(), in.readInt(), in.readInt());
                break;
            case 23:
                Game.showMessage(in.readUTF());
                break;
            case 24:
                // the ticker is drawn while the server has lines for it
                GameScreen.hasMessage = true;
                GameScreen.getInstance().addChatLine(in.readUTF());
                break;
            case 25:
                readTimer(in);
                break;
            case 26:
                GameScreen.getInstance().setDigits(in.readUTF(), in.readUTF());
                break;
            case 50:
                privateMessage(in);
                break;
            case 51:
                readFriends(in);
                break;
            case 52:
                openCombine(in);
                break;
            case 53:
                trade(in);
                break;
            case 54:
                readTransport(in);
                break;
            case 55:
                readRanking(in);
                break;
            case 56:
                readConsignment(in);
                break;
            case 60:
                readFlags(in);
                break;
            case 61:
                readPet(in);
                break;
            case 62:
                readGameInfo(in);
                break;
            case 63:
                readSpecialSkills(in);
                break;
            case 64:
                readBeanTree(in);
                break;
            case 40:
                // Only current HP and MP change; the maxima stay as they were.
                Player.getInstance().hp = in.readLong();
                Player.getInstance().mp = in.readLong();
                break;
            case 41:
                readWorn(in);
                break;
            case 42:
                readShop(in);
                break;
            case 43:
                readBox(in);
                break;
            case 44:
                // the map has zones: the zone list (GameScreen action 11067) can be asked for
                GameConstants.mode = in.readByte();
                break;
            case 45:
                GameScreen.getInstance().readItemList(packet);
                break;
            case 46:
                readPotential(in);
                break;
            case 10:
                readCaptcha(in);
                break;
            case 11:
                // the captcha was answered: its creature goes (CaptchaPanel clears captchaMob)
                CaptchaPanel.dismissed = true;
                break;
            case 85:
                readClans(in);
                break;
            case 86:
                readEmblems(in);
                break;
            case 87:
                readOwnClan(in);
                break;
            case 88:
                readClanMembers(in);
                break;
            case 89:
                readClanRows(in);
                break;
            case 90:
                // the emblem picker opens (the clan tab's icon button asked for it)
                Game.menuScreen.closePopup();
                break;
            case 71:
                dragon(in);
                break;
            case 72:
                // fireworks over the map while the server celebrates (drawn by Game.paint)
                Game.fireworks = in.readBoolean();
                break;
            case 76:
                // the gems, which the shop's gem prices are weighed against
                Player.getInstance().gems = in.readInt();
                Player.getInstance().gemText = MathUtil.formatNumber(Player.getInstance().gems);
                break;
            case 77:
                // the number of the story quest the character is on (the recharge row)
                Player.getInstance().wallet.amount = in.readShort();
                break;
            case 78:
                // 1 = the character may fuse with its pet (the pet panel's sixth command row)
                Player.getInstance().canFuse = in.readByte();
                break;
            case 65:
                readServerList(in);
                break;
            case 66:
                readQuest(in);
                break;
            case 67:
                readSkillBook(in);
                break;
            default:
                // The body of an unknown type is not read.
                MathUtil.log("unknown packet " + packet.type);
                break;
            }
        } catch (IOException e) {
            // Fields stored before the failure stay stored; nothing read so far is undone.
            e.printStackTrace();
        } finally {
            // This runs on every path, including when a runtime exception leaves read uncaught.
            packet.close();
        }
    }

    /**
     * {byte n, n x UTF}: the server list the options tab's first row asks for (Network
     * .requestList(0, -1)); ListScreen shows it.
     */
    private static void readServerList(DataInputStream in) throws IOException {
        int n = in.readByte();
        ItemList rows = new ItemList("listScreen");
        for (int i = 0; i < n; i++) {
            rows.addElement(in.readUTF());
        }
        // A negative count adds no rows.
        ListScreen.entries = rows;
    }

    /**
     * {byte n, n x (byte id, UTF name, short icon, byte most, most x (int level needed, int
     * points needed, long cost))}, after the skills (124): the skill book the skills tab lists
     * from row 6 on. A learned skill keeps its template and stands for its own level among the
     * levels; levels[i] is level i + 1, so levels[skill.level] is the next one.
     */
    private static void readSkillBook(DataInputStream in) throws IOException {
        Player me = Player.getInstance();
        // Counts are signed bytes, so at most 127 entries. A negative count makes the array size
        // throw NegativeArraySizeException, which is not an IOException and is not caught in read.
        ItemFilter[] book = new ItemFilter[in.readByte()];
        for (int i = 0; i < book.length; i++) {
            int id = in.readByte();
            String name = in.readUTF();
            short icon = in.readShort();
            Skill learned = null;
            // me.skills must already be set (124 comes first). If two skills share an id, the last
            // one wins.
            for (int k = 0; k < me.skills.length; k++) {
                if (me.skills[k].template.id == id) {
                    learned = me.skills[k];
                }
            }
            // The learned skill's own template is reused. The maxLevel and levels written below
            // therefore replace the single level readSkills gave it, for the Skill in me.skills as
            // well.
            ItemFilter template = learned != null ? learned.template : new ItemFilter(id, name, icon);
            template.maxLevel = in.readByte();
            template.levels = new Skill[template.maxLevel];
            for (int l = 0; l < template.levels.length; l++) {
                // Example: maxLevel 5 and learned.level 2. levels[1] is the learned Skill object
                // itself, the other four are new, and levels[2] is the next level to learn.
                Skill level = learned != null && learned.level == l + 1 ? learned : new Skill(template, l + 1);
                level.requiredLevel = in.readInt();
                level.requiredPoints = in.readInt();
                long cost = in.readLong();
                // The learned level keeps the cost it got from 124; only the new levels take the
                // cost sent here.
                if (level != learned) {
                    level.setCost(cost);
                }
                template.levels[l] = level;
            }
            book[i] = template;
        }
        // This replaces the book of single-level templates that readSkills built.
        me.skillBook.items = book;
    }

    /**
     * {byte n, n x UTF title line, byte m, m x (UTF step name ("" = unnamed), short count
     * (-1 = none)), byte current step, short progress, byte f, f x UTF footer line}: the player's
     * quest, which the panel's quest tab draws (Player.quest).
     */
    private static void readQuest(DataInputStream in) throws IOException {
        Player.Quest quest = new Player.Quest();
        quest.lines = new String[in.readByte()];
        for (int i = 0; i < quest.lines.length; i++) {
            quest.lines[i] = in.readUTF();
        }
        int m = in.readByte();
        quest.names = new String[m];
        quest.counts = new short[m];
        for (int i = 0; i < m; i++) {
            String name = in.readUTF();
            // An empty step name is stored as null.
            quest.names[i] = name.length() == 0 ? null : name;
            quest.counts[i] = in.readShort();
        }
        quest.index = in.readByte();
        quest.progress = in.readShort();
        quest.footer = new String[in.readByte()];
        for (int i = 0; i < quest.footer.length; i++) {
            quest.footer[i] = in.readUTF();
        }
        // The quest is built aside and stored only at the end, so a read that fails part way
        // leaves the previous quest in place.
        Player.getInstance().quest = quest;
    }

    /**
     * {byte n, n x (short id, UTF name, UTF slogan, UTF leader, byte members, byte most, short
     * emblem, byte level)}: the clans the clan search (71) found, listed by the panel's clan tab
     * while the player has none. A clan's row icon (Table, by clan id) is its emblem's.
     */
    private static void readClans(DataInputStream in) throws IOException {
        MenuScreen panel = Game.menuScreen;
        ListEntry[] clans = new ListEntry[in.readByte()];
        for (int i = 0; i < clans.length; i++) {
            ListEntry clan = clans[i] = new ListEntry();
            clan.id = in.readShort();
            clan.name = in.readUTF();
            clan.description = in.readUTF();
            clan.leader = in.readUTF();
            clan.current = in.readByte();
            clan.max = in.readByte();
            clan.itemId = in.readShort();
            clan.level = in.readByte();
            // Only a clan whose emblem is already known (86) gets a row icon; the rest keep
            // whatever their Table entry had.
            ClanEmblem emblem = ClanEmblem.lookup(clan.itemId);
            if (emblem != null) {
                // A Table entry is created once per clan id and afterwards only its icon is
                // replaced.
                if (!Table.hasEntry(clan.id)) {
                    Table entry = new Table();
                    entry.key = clan.id;
                    Table.addEntry(entry);
                }
                Table.findEntry(clan.id).iconIds = emblem.icon;
            }
        }
        panel.cityGrid = clans;
        // The options are rebuilt only while the panel can act; otherwise the new list waits for
        // the next refresh.
        if (panel.canAct) {
            panel.refreshOptions();
        }
        endWait();
    }

    /**
     * {byte n, n x (short id, UTF name, byte layers, layers x short icon, int gold, int
     * gems)}: the clan emblems, which the emblem picker (MenuScreen.clanForm) lists and a clan's
     * details show.
     */
    private static void readEmblems(DataInputStream in) throws IOException {
        ItemList emblems = new ItemList("emblems");
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            ClanEmblem emblem = new ClanEmblem();
            emblem.id = in.readShort();
            emblem.name = in.readUTF();
            emblem.icon = new short[in.readByte()];
            for (int j = 0; j < emblem.icon.length; j++) {
                emblem.icon[j] = in.readShort();
            }
            emblem.quantity = in.readInt();
            emblem.altQuantity = in.readInt();
            emblems.addElement(emblem);
        }
        // The list is replaced only after every emblem has been read.
        ClanEmblem.items = emblems;
    }

    /**
     * {short id (-1: none), then UTF name, UTF slogan, UTF leader, byte role (0 leader, 1
     * vice, 2 member), short emblem, byte members, byte most, byte level, int points, UTF
     * status}: the player's own clan
     * (Player.guild, clanRole). An open clan tab is entered again, so it shows the clan (or the
     * clan list when there is none).
     */
    private static void readOwnClan(DataInputStream in) throws IOException {
        Player me = Player.getInstance();
        short id = in.readShort();
        ListEntry clan = null;
        // With an id below 0 nothing more is read. clanRole keeps its earlier value and guild
        // becomes null.
        if (id >= 0) {
            clan = new ListEntry();
            clan.id = id;
            clan.name = in.readUTF();
            clan.description = in.readUTF();
            clan.leader = in.readUTF();
            me.clanRole = in.readByte();
            clan.itemId = in.readShort();
            clan.current = in.readByte();
            clan.max = in.readByte();
            clan.level = in.readByte();
            clan.points = in.readInt();
            clan.status = in.readUTF();
        }
        me.guild = clan;
        if (clanTabShown()) {
            Game.menuScreen.reenterClanTab();
        }
    }

    /** Whether the panel shows its clan tab (tab 3 of the five main tabs). */
    private static boolean clanTabShown() {
        MenuScreen panel = Game.menuScreen;
        return panel.active && panel.menuType == 0 && panel.tabIndex == 3 && panel.tabNames.length > 4;
    }

    /**
     * {boolean own, byte n, n x (int id, UTF name, byte rank 0 leader / 1 vice / 2 member,
     * UTF text, int power, short icon)}: a clan's members. Those of one's own clan are the
     * panel's entries; those of another clan (asked with -50) are shown at once, in headerText.
     */
    private static void readClanMembers(DataInputStream in) throws IOException {
        boolean own = in.readBoolean();
        ItemList members = new ItemList("members");
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            LevelInfo member = new LevelInfo();
            member.id = in.readInt();
            member.title = in.readUTF();
            member.kind = in.readByte();
            member.description = in.readUTF();
            member.speed = in.readInt();
            member.parentId = in.readShort();
            // the member card shows it (MenuScreen.showCard)
            member.iconPath = String.valueOf(member.parentId);
            members.addElement(member);
        }
        MenuScreen panel = Game.menuScreen;
        if (own) {
            // the clan header's count and the tab buttons depend on how many members there are
            if (Player.getInstance().guild != null) {
                // With no clan the count is not stored, but the list still replaces the entries.
                Player.getInstance().guild.current = n;
            }
            panel.entries = members;
            // The refresh happens only while the clan tab is up, the player has a clan, and no
            // other clan's member list is shown in headerText.
            if (clanTabShown() && Player.getInstance().guild != null && panel.headerText == null) {
                panel.refreshOptions();
            }
            return;
        }
        // Another clan's members go to headerText and leave the panel's own entries untouched.
        panel.headerText = members;
        panel.canAct = false;
        panel.isCategoryMenu = true;
        panel.isPressed = false;
        panel.refreshOptions();
        endWait();
    }

    /** The answer to a request that put up the "please wait" box (Loading) came: it goes. */
    private static void endWait() {
        // A dialog is treated as the wait box only when it is the current screen while the session
        // is busy. Otherwise nothing is closed.
        if (Game.netSession.busy && Game.currentScreen == Game.dialog) {
            Game.closeDialog();
        }
    }

    /**
     * {byte n, n x (byte type 0 message / 1 invitation / 2 request, int id, int from, UTF
     * name, UTF text, byte c, c x UTF button, byte given, byte asked)}: the clan's message rows
     * (PlayerSlot.slots), newest first; a row with asked > 0 asks the clan for beans.
     */
    private static void readClanRows(DataInputStream in) throws IOException {
        ItemList rows = new ItemList("slots");
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            PlayerSlot row = new PlayerSlot();
            row.type = in.readByte();
            row.id = in.readInt();
            row.ownerId = in.readInt();
            row.cardId = row.ownerId;
            // the beans a row asks for go to its writer
            row.target = row.ownerId;
            row.name = in.readUTF();
            row.message = in.readUTF();
            int c = in.readByte();
            // With a count of 0 or less, choices is not set on the new row.
            if (c > 0) {
                row.choices = new String[c];
                for (int j = 0; j < c; j++) {
                    row.choices[j] = in.readUTF();
                }
            }
            row.current = in.readByte();
            row.max = in.readByte();
            rows.addElement(row);
        }
        // The rows replace the whole list at once.
        PlayerSlot.slots = rows;
    }

    /** The connection ended after a quiet spell: with autoLogin it is reopened and logs in again. */
    public final void onTimeout(boolean autoLogin) {
        // With autoLogin the alert is skipped.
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
     * (NR_part is read when the character list opens, NR_skill when the skills it is indexed by
     * arrive: 124).
     */
    private static void readRecord(DataInputStream in) throws IOException {
        // The bytes are stored before the loaders below run, so those loaders find the new record.
        // Keys other than these three are only stored.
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
        }
    }

    private static void readItemTemplates(DataInputStream in) throws IOException {
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so the parameter order here is the wire
            // order: short, byte, byte, UTF, UTF, int, short, short, boolean. Reordering the
            // arguments reorders the reads.
            ItemRegistry.register(new ItemTemplate(in.readShort(), in.readByte(), in.readByte(), in.readUTF(),
                    in.readUTF(), in.readInt(), in.readShort(), in.readShort(), in.readBoolean()));
        }
    }

    private static void readMobTypes(DataInputStream in) throws IOException {
        // All mob types are replaced at once. readMobPicture indexes this array by type, so a type
        // there must be below the count sent here.
        Mob.mobTypes = new MobType[in.readByte()];
        for (int i = 0; i < Mob.mobTypes.length; i++) {
            MobType type = new MobType();
            type.name = in.readUTF();
            type.moveKind = in.readByte();
            type.patrolRange = in.readShort();
            type.patrolStep = in.readByte();
            type.respawnHp = in.readLong();
            Mob.mobTypes[i] = type;
        }
    }

    /** The account's characters: fills CharSelectScreen and shows it. */
    private static void readCharacters(DataInputStream in) throws IOException {
        byte n = in.readByte();
        CharacterEntry[] players = new CharacterEntry[n];
        for (int i = 0; i < n; i++) {
            // The arguments are read left to right: int, UTF, short, short, short, long.
            players[i] = new CharacterEntry(in.readInt(), in.readUTF(), in.readShort(), in.readShort(), in.readShort(),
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
        // Caches and map constants are reset before the new map's values are set, so nothing of
        // the old map outlasts setMap.
        GameScreen.clearCaches();
        GameConstants.init();
        GameConstants.setMap(in.readShort(), in.readByte(), in.readByte(), in.readUTF());
        GameConstants.tileSize = in.readByte();
        int columns = in.readShort();
        int rows = in.readShort();
        // One unsigned byte per tile, read as 0 to 255. A 40 by 30 map sends 1200 bytes.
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
        // The same id keeps the Player object, along with its pet, bag and skills. Any other id,
        // or no player yet, starts a blank one.
        if (me == null || me.id != id) {
            me = new Player();
            Player.setInstance(me);
        }
        // All four ids take the same value.
        me.id = me.unitId = me.playerId = me.mapId = id;
        me.name = me.playerName = in.readUTF();
        me.race = in.readByte();
        me.setPosition(in.readShort(), in.readShort());
        me.hp = in.readLong();
        me.maxHp = in.readLong();
        me.mp = in.readLong();
        me.maxMp = in.readLong();
        me.gold = in.readInt();
        me.goldText = MathUtil.formatNumber(me.gold);
        me.level = in.readInt();
        // the panel's main tabs: quest, inventory, skill, clan, function
        Game.menuScreen.tabNames = Game.menuScreen.menuEntriesByType[0] = Strings.tabsB;
        // the HUD's menu button (action 11000 opens the panel), under the portrait
        me.menuButton = GameScreen.getInstance().headerButton;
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
        // The list is emptied before the loop, so a repeated 124 does not add the skills twice.
        me.skillList.removeAllElements();
        for (int i = 0; i < skills.length; i++) {
            ItemFilter template = new ItemFilter(in.readByte(), in.readUTF(), in.readShort());
            template.type = in.readByte();
            Skill skill = new Skill(template, in.readByte());
            // a learned skill's level: the game screen shows the skill bar while it is not 0
            skill.learnedCount = skill.level;
            skill.setCost(in.readLong());
            skill.amount = skill.count = in.readInt();
            skill.cooldown = skill.delay = in.readInt();
            skill.range = skill.rangeX = skill.rangeY = in.readShort();
            // Until the book (67) arrives, a skill's template knows one level: its own.
            template.maxLevel = skill.level;
            template.levels = new Skill[] {skill};
            DefinitionRegistry.register(skill);
            me.skillList.addElement(skill);
            skills[i] = skill;
        }
        me.skills = skills;
        // the skill animations (NR_skill) are indexed by the registered skills: read them again,
        // now that these are registered
        GameScreen.loadSkills();
        // the skill book (the panel's skill rows, the chat command "skillN") holds their templates
        me.skillBook.items = new ItemFilter[skills.length];
        for (int i = 0; i < skills.length; i++) {
            me.skillBook.items[i] = skills[i].template;
        }
        // Bar lengths are signed bytes. readFully waits for every byte or throws EOFException.
        byte[] barA = new byte[in.readByte()];
        in.readFully(barA);
        byte[] barB = new byte[in.readByte()];
        in.readFully(barB);
        // The bars are restored before the selection is taken from barA.
        GameScreen.restoreBarA(barA);
        GameScreen.restoreBarB(barB);
        // an empty first slot keeps the selection: a character new to the map starts on its first skill
        if (me.selectedSkill == null && skills.length > 0) {
            me.selectedSkill = skills[0];
        }
        GameScreen.selectActive(barA);
        // the game screen reads the selected skill as skillInfo too, from its first frame on
        me.skillInfo = me.currentSkill = me.selectedSkill;
    }

    /**
     * {short n, n UTF}: the name of each map id, for the map lists (AutoRoute) and the portal
     * signs a route looks for (SoundSystem.recipeKeys).
     */
    private static void readMapNames(DataInputStream in) throws IOException {
        String[] names = new String[in.readShort()];
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readUTF();
        }
        GameConstants.mapNames = SoundSystem.recipeKeys = names;
    }

    /**
     * {byte n, n x (short minX, short maxX, short y, UTF name)}: the map's portals, each with the
     * name of the map it leads to on its sign (the route's RecipeMatcher looks for it).
     */
    private static void readPortals(DataInputStream in) throws IOException {
        // Both lists are emptied and refilled together, so they always hold the same portals.
        GameConstants.portals.removeAllElements();
        SoundSystem.recipes.removeAllElements();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            // The arguments are minX, maxX, y in wire order, and the sign sits at minX, y.
            Portal portal = new Portal(in.readShort(), in.readShort(), in.readShort(), null);
            portal.pattern = new Painter(in.readUTF(), portal.minX, portal.y);
            GameConstants.portals.addElement(portal);
            SoundSystem.recipes.addElement(portal);
        }
    }

    /** The map's mobs; a mob's seed is its index in mobList. */
    private static void readMobs(DataInputStream in) throws IOException {
        GameScreen.mobList.removeAllElements();
        int n = in.readByte();
        // The seed is the mob's index in this packet, so the order sent is the order mobs are
        // found by.
        for (int seed = 0; seed < n; seed++) {
            int type = in.readByte();
            short x = in.readShort();
            short y = in.readShort();
            long hp = in.readLong();
            long maxHp = in.readLong();
            // A mob sent with hp 0 starts in state 0; any other starts in state 2, the state
            // mobBack also gives.
            Mob mob = new Mob(seed, false, false, false, type, 0, hp, maxHp, x, y, (byte) (hp > 0 ? 2 : 0), (byte) 0);
            mob.level = in.readByte();
            GameScreen.mobList.addElement(mob);
        }
    }

    private static void readDrops(DataInputStream in) throws IOException {
        GameScreen.pickupList.removeAllElements();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            short dropId = in.readShort();
            short templateId = in.readShort();
            short x = in.readShort();
            short y = in.readShort();
            // The int is the last field on the wire even though it is the first argument: the four
            // shorts were already read into locals, so the order is short drop, short template,
            // short x, short y, int.
            GameScreen.pickupList.addElement(new Pickup(in.readInt(), dropId, templateId, x, y, (short) 0));
        }
    }

    private static void readNpcs(DataInputStream in) throws IOException {
        GameScreen.npcList.removeAllElements();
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
            // the panel reads the record as the NPC's owner (its combine header)
            npc.owner = npc.info;
            GameScreen.npcList.addElement(npc);
        }
    }

    private static void addPlayer(DataInputStream in) throws IOException {
        Player player = new Player();
        player.id = in.readInt();
        player.unitId = player.id;
        player.name = player.playerName = in.readUTF();
        player.setPosition(in.readShort(), in.readShort());
        player.hp = in.readLong();
        player.maxHp = in.readLong();
        // An id already on the map is removed first, so a repeated 110 replaces that player
        // instead of adding a second one.
        removePlayer(player.id);
        GameScreen.unitList.addElement(player);
    }

    private static void movePlayer(DataInputStream in) throws IOException {
        // Both coordinates are read whether or not the player is known.
        Player player = GameScreen.findUnitById(in.readInt());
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
        Player player = GameScreen.findUnitById(id);
        if (player != null) {
            GameScreen.unitList.removeElement(player);
        }
    }

    private static void mobHit(DataInputStream in) throws IOException {
        Mob mob = GameScreen.findMobById(in.readByte());
        long hp = in.readLong();
        // The hit's remaining long and int are skipped.
        in.readLong();
        in.readInt();
        if (mob != null) {
            mob.hp = hp;
            mob.updateHealthColor();
            mob.enterHitState();
        }
    }

    private static void mobDies(DataInputStream in) throws IOException {
        Mob mob = GameScreen.findMobById(in.readByte());
        in.readLong();
        in.readInt();
        if (mob != null) {
            mob.knockOut();
            mob.updateHealthColor();
            // Both target fields are cleared, so the local player stops aiming at the dead mob.
            if (Player.getInstance().mobTarget == mob) {
                Player.getInstance().mobTarget = null;
            }
            if (Player.getInstance().targetMob == mob) {
                Player.getInstance().targetMob = Player.getInstance().target = null;
            }
        }
    }

    /** A mob comes back to life at its place. */
    private static void mobBack(DataInputStream in) throws IOException {
        Mob mob = GameScreen.findMobById(in.readByte());
        short x = in.readShort();
        short y = in.readShort();
        long hp = in.readLong();
        if (mob != null) {
            // The position and the spawn point both move to the place sent.
            mob.posX = mob.spawnX = x;
            mob.posY = mob.spawnY = y;
            mob.hp = hp;
            mob.stunned = false;
            mob.state = 2;
            mob.updateHealthColor();
        }
    }

    /**
     * {short icon, int n, n bytes}: the PNG of an icon (an item's picture) that this machine has
     * no resource for; drawn from now on wherever the icon is (BubbleRenderer).
     */
    private static void readIcon(DataInputStream in) throws IOException {
        // Hashtable keys must be objects, so the short id is boxed.
        Integer id = new Integer(in.readShort());
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        BubbleRenderer.received.put(id, Image.createImage(png, 0, png.length));
        // the blank placeholder kept for it goes, with the other cached icons
        BubbleRenderer.clear();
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
        // Mobs already on the map take the new size; the payload stays on the type for later mobs.
        Mob.mobTypes[type].payload = payload;
        for (int i = 0; i < GameScreen.mobList.size(); i++) {
            Mob mob = (Mob) GameScreen.mobList.elementAt(i);
            if (mob.mobType == type) {
                mob.halfWidth = payload.width;
                mob.halfHeight = payload.height;
            }
        }
    }

    /**
     * {byte global, short type, UTF label, int seconds}: a countdown on the HUD; a global one
     * (GameScreen.menuItems) shows its label, -1 seconds keeps it for good; the player's own
     * (Player.timers) shows the icon of its type. A timer of a type already running starts anew.
     */
    private static void readTimer(DataInputStream in) throws IOException {
        boolean global = in.readByte() == 1;
        short type = in.readShort();
        String label = in.readUTF();
        int seconds = in.readInt();
        if (global) {
            Countdown timer = Countdown.findGlobalTimer(type);
            if (timer == null) {
                timer = new Countdown();
                GameScreen.menuItems.addElement(timer);
            }
            // configure takes a byte, so a global type of 128 or more wraps: 200 becomes -56.
            timer.configure((byte) type, label, seconds);
        } else if (Countdown.hasTimerOf(type)) {
            Countdown.findTimer(type).restart(seconds);
        } else {
            Player.timers.addElement(new Countdown(type, seconds));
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
        // The owner's id is kept in itemId.
        drop.itemId = owner;
        GameScreen.pickupList.addElement(drop);
    }

    private static void dropPicked(DataInputStream in) throws IOException {
        short dropId = in.readShort();
        int by = in.readInt();
        for (int i = 0; i < GameScreen.pickupList.size(); i++) {
            Pickup drop = (Pickup) GameScreen.pickupList.elementAt(i);
            // Drops are matched by type == dropId. Only the first match is removed.
            if (drop.type == dropId) {
                GameScreen.pickupList.removeElementAt(i);
                // pickupTarget is cleared only when the local player made the pickup.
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
            // The template must already be registered (102); the next line reads its id.
            bag[i].template = ItemRegistry.find(in.readShort());
            bag[i].itemId = bag[i].template.id;
            bag[i].quantity = bag[i].duration = in.readInt();
            bag[i].slot = i;
            bag[i].modifiers = effectsOf(bag[i]);
        }
        Player me = Player.getInstance();
        me.setBag(bag);
        me.itemIds = templateIds(bag);
        // the beans (category 6) carried: the count beside the bean button
        GameScreen.beanCount = 0;
        for (int i = 0; i < bag.length; i++) {
            // Beans from several bag rows add up; e.g. rows of 3 and 4 beans give 7.
            if (bag[i].template.type == 6) {
                GameScreen.beanCount += bag[i].quantity;
            }
        }
    }

    /**
     * The effects of an item, which its rows and its report read: the stand-in sends none. A piece
     * of equipment gets one blank effect, as its upgrade cost reads the first
     * (MenuScreen.getUpgradeCost); it shows no line and no upgrade cost.
     */
    private static ItemEffect[] effectsOf(Item item) {
        if (!item.isSpecial()) {
            return new ItemEffect[0];
        }
        ItemEffect blank = new ItemEffect();
        blank.type = new EffectType();
        blank.type.template = "";
        return new ItemEffect[] {blank};
    }

    /** The template ids of items (the panel counts the bag and the worn items by them). */
    private static short[] templateIds(Item[] items) {
        short[] ids = new short[items.length];
        for (int i = 0; i < items.length; i++) {
            ids[i] = items[i].template.id;
        }
        return ids;
    }

    /**
     * {5 x (int base, int step)}: the potential stats (HP, MP, attack, defense, critical) the
     * skill tab raises with gold, and what a point adds; it answers a raise, so the wait ends.
     */
    private static void readPotential(DataInputStream in) throws IOException {
        Player me = Player.getInstance();
        me.firstUpgradeLevel = in.readInt();
        me.firstUpgradeStep = in.readInt();
        me.secondUpgradeLevel = in.readInt();
        me.secondUpgradeStep = in.readInt();
        me.thirdUpgradeLevel = in.readInt();
        me.thirdUpgradeStep = in.readInt();
        me.fourthUpgradeLevel = in.readInt();
        // The fourth and fifth step values are read to keep the order, and are not stored.
        in.readInt();
        me.fifthUpgradeLevel = in.readInt();
        in.readInt();
        // This closes the dialog without the busy check that endWait makes.
        Game.closeDialog();
    }

    /** {byte n, n x short template}: what the player wears. */
    private static void readWorn(DataInputStream in) throws IOException {
        Item[] worn = new Item[in.readByte()];
        for (int i = 0; i < worn.length; i++) {
            worn[i] = new Item();
            worn[i].template = ItemRegistry.find(in.readShort());
            worn[i].itemId = worn[i].template.id;
            worn[i].quantity = 1;
            worn[i].slot = i;
            worn[i].modifiers = effectsOf(worn[i]);
        }
        Player me = Player.getInstance();
        me.setEquipped(worn);
        // The worn template ids go to skillIds.
        me.skillIds = templateIds(worn);
    }

    /**
     * {byte kind, byte tabs, tabs x (UTF name, byte n, n x (short template, int gold, int gems))}:
     * a shop; the panel opens on it (MenuScreen menuType 1) with the bag as the last tab.
     */
    private static void readShop(DataInputStream in) throws IOException {
        int kind = in.readByte();
        int tabs = in.readByte();
        // The panel gets one more tab than the shop sends, and the last one is the bag. Example: 2
        // shop tabs give 3, with names[2] the common entry and wares[2] the bag.
        String[][] names = new String[tabs + 1][];
        Item[][] wares = new Item[tabs + 1][];
        for (int t = 0; t < tabs; t++) {
            // Each tab name is a pair whose second part is empty.
            names[t] = new String[] {in.readUTF(), ""};
            wares[t] = new Item[in.readByte()];
            for (int i = 0; i < wares[t].length; i++) {
                Item item = new Item();
                item.template = ItemRegistry.find(in.readShort());
                item.itemId = item.template.id;
                item.template.price = item.goldPrice = item.weight = in.readInt();
                item.gemPrice = item.sellPrice = in.readInt();
                item.quantity = 1;
                wares[t][i] = item;
            }
        }
        Player me = Player.getInstance();
        names[tabs] = Strings.commonEntry;
        wares[tabs] = me.bag;
        // These three fields share the same array.
        me.inventoryTabs = me.tabItems = me.cityGrid = wares;
        Game.menuScreen.menuEntriesByType[1] = names;
        // The menu kind is opened before reset2 shows the panel.
        Game.menuScreen.openActionMenu(kind);
        Game.menuScreen.reset2();
    }

    /** {byte n, n x (short template, int quantity)}: the storage box; the panel opens on it (menuType 2). */
    private static void readBox(DataInputStream in) throws IOException {
        Item[] box = new Item[in.readByte()];
        for (int i = 0; i < box.length; i++) {
            box[i] = new Item();
            box[i].template = ItemRegistry.find(in.readShort());
            box[i].itemId = box[i].template.id;
            box[i].quantity = in.readInt();
            box[i].slot = i;
            box[i].modifiers = effectsOf(box[i]);
        }
        Player.getInstance().storage = box;
        // the box's header: the slots in use (each one sent holds an item)
        Game.menuScreen.currentPage = box.length;
        // The panel is opened only when it is not already showing the box.
        if (!Game.menuScreen.active || Game.menuScreen.menuType != 2) {
            Game.menuScreen.openPlayMenu();
            Game.menuScreen.reset2();
        }
    }

    private static void chat(DataInputStream in) throws IOException {
        int id = in.readInt();
        String text = in.readUTF();
        // The local player is matched by id directly, because it is not searched for in the unit
        // list.
        Player speaker = id == Player.getInstance().id ? Player.getInstance() : GameScreen.findUnitById(id);
        if (speaker != null) {
            speaker.setChat(text);
        }
    }

    /**
     * {byte n, n x (UTF name, UTF text)}: the flags the player may raise (answer to the options
     * row that asks for them); they fill the flag panel (kind 18), one item each, whose first
     * modifier line is the text.
     */
    private static void readFlags(DataInputStream in) throws IOException {
        MenuScreen panel = Game.menuScreen;
        // The flag list replaces the panel's bagItems completely.
        panel.bagItems.removeAllElements();
        int n = in.readByte();
        // Each flag's template id is its index, from 0 to n - 1.
        for (short i = 0; i < n; i++) {
            Item flag = new Item();
            flag.template = new ItemTemplate(i, (byte) 0, (byte) 0, in.readUTF(), "", 0, (short) 0, (short) 0, false);
            ItemEffect text = new ItemEffect();
            text.type = new EffectType();
            text.type.template = in.readUTF();
            flag.modifiers = new ItemEffect[] {text};
            panel.bagItems.addElement(flag);
        }
        panel.openQuestList();
        showPanel();
    }

    /**
     * {byte open, UTF name, long hp, long maxHp, long mp, long maxMp, int attack, int defense,
     * byte mode, byte n, n x short template, byte m, m x (byte id, UTF name, short icon,
     * byte level), byte pet level}: the local player's pet (disciple), its equipment and skills (its
     * level gates the pet rows of the action menu on a player, GameScreen.buildActionMenu). The mode is the
     * row of the pet's command tab it follows. With open 1 the pet panel (kind 21) opens.
     */
    private static void readPet(DataInputStream in) throws IOException {
        boolean open = in.readByte() == 1;
        Player me = Player.getInstance();
        // The pet object is kept across packets, and all its fields sent below are overwritten.
        if (me.pet == null) {
            me.pet = new Player();
        }
        Player pet = me.pet;
        me.extendedMenu = true;
        pet.name = in.readUTF();
        pet.hp = in.readLong();
        pet.maxHp = in.readLong();
        pet.mp = in.readLong();
        pet.maxMp = in.readLong();
        pet.attack = in.readInt();
        pet.defense = in.readInt();
        pet.combatMode = in.readByte();
        // The job index follows the combat mode.
        pet.jobIndex = pet.combatMode;
        Item[] items = new Item[in.readByte()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item();
            items[i].template = ItemRegistry.find(in.readShort());
            items[i].itemId = items[i].template.id;
            items[i].modifiers = new ItemEffect[0];
            items[i].equipped = true;
            items[i].slot = i;
        }
        // All three fields share the same array.
        pet.items = pet.equipped = pet.equippedItems = items;
        Skill[] skills = new Skill[in.readByte()];
        for (int i = 0; i < skills.length; i++) {
            ItemFilter template = new ItemFilter(in.readByte(), in.readUTF(), in.readShort());
            skills[i] = new Skill(template, in.readByte());
        }
        pet.skills = skills;
        pet.level = in.readByte();
        if (open) {
            Game.menuScreen.openPetMenu();
            showPanel();
        }
    }

    /**
     * {byte n, n x (short code, UTF title, UTF text)}: the game info entries (panel kind 23);
     * an entry whose code this machine stored as 1 was read before.
     */
    private static void readGameInfo(DataInputStream in) throws IOException {
        MenuScreen.gameInfoEntries.removeAllElements();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            ItemInfo info = new ItemInfo();
            info.itemCode = in.readShort();
            info.name = in.readUTF();
            info.description = in.readUTF();
            // The key is the code as decimal text, e.g. code 12 is stored under "12". Any other
            // stored value counts as unread.
            info.visible = DataStore.loadInt(String.valueOf(info.itemCode)) == 1;
            MenuScreen.gameInfoEntries.addElement(info);
        }
    }

    /**
     * {byte tabs, tabs x (UTF tab name, byte n, n x (short icon, UTF text))}: the special skills
     * of the local player, a page per tab; the panel (kind 25) opens with them.
     */
    private static void readSpecialSkills(DataInputStream in) throws IOException {
        Player me = Player.getInstance();
        int tabs = in.readByte();
        String[][] names = new String[tabs][];
        me.entryIcons = new short[tabs][];
        me.entryTexts = new String[tabs][];
        me.tabItems = new Item[tabs][];
        for (int t = 0; t < tabs; t++) {
            names[t] = new String[] {in.readUTF(), ""};
            int n = in.readByte();
            me.entryIcons[t] = new short[n];
            me.entryTexts[t] = new String[n];
            // tabItems gets rows of n empty slots, one slot per entry.
            me.tabItems[t] = new Item[n];
            for (int i = 0; i < n; i++) {
                me.entryIcons[t][i] = in.readShort();
                me.entryTexts[t][i] = in.readUTF();
            }
        }
        Game.menuScreen.menuEntriesByType[25] = names;
        Game.menuScreen.resetState();
        showPanel();
    }

    /**
     * {short x, short y, short picture, int beans, int total, int seconds, byte n, n x (byte dx,
     * byte dy)}: the magic bean tree of the map (GameScreen.chatState, kept among the NPCs): the
     * beans on it, how many it bears, the seconds until the next one, and where each bean hangs.
     */
    private static void readBeanTree(DataInputStream in) throws IOException {
        GameScreen screen = GameScreen.getInstance();
        short x = in.readShort();
        short y = in.readShort();
        // one tree (and one registered bubble) for the game; a new map's NPC list gets it again
        TrainingQueueItem tree = screen.chatState;
        // The tree is created only once; later packets move and refill the same object.
        if (tree == null) {
            tree = new TrainingQueueItem(x, y, 40, 60, -1, 0);
            tree.info = new Player();
            tree.info.id = -1;
            tree.owner = tree.info;
            screen.chatState = tree;
        }
        // readNpcs empties npcList, so the tree is added back whenever it is missing, and never
        // added twice.
        if (!GameScreen.npcList.contains(tree)) {
            GameScreen.npcList.addElement(tree);
        }
        tree.x = tree.posX = x;
        tree.y = tree.posY = y;
        tree.typeId = in.readShort();
        tree.trainedCount = in.readInt();
        tree.totalCount = in.readInt();
        tree.secondsLeft = in.readInt();
        // The countdown of secondsLeft is measured from this moment.
        tree.lastTick = System.currentTimeMillis();
        tree.offsetXs = new int[in.readByte()];
        tree.offsetYs = new int[tree.offsetXs.length];
        for (int i = 0; i < tree.offsetXs.length; i++) {
            tree.offsetXs[i] = in.readByte();
            tree.offsetYs[i] = in.readByte();
        }
        tree.showInfo = true;
    }

    /**
     * {UTF letters, UTF shown}: the anti-bot question. The game screen shows the letters as its
     * keyboard (captchaKeys) and the creature (captchaMob) carrying what was typed so far
     * (captchaInput, a window as long as the answer); each letter typed goes out by Network.sendKey.
     */
    private static void readCaptcha(DataInputStream in) throws IOException {
        GameScreen screen = GameScreen.getInstance();
        screen.captchaKeys = in.readUTF();
        screen.captchaInput = in.readUTF();
        // There is one highlight slot per keyboard letter.
        screen.charHighlight = new int[screen.captchaKeys.length()];
        // The flag is cleared before the new creature is made, so the new question is not taken as
        // already answered.
        CaptchaPanel.dismissed = false;
        screen.captchaMob = new Mob();
    }

    /**
     * {boolean comes, and when it comes: boolean other kind, short x, short y, boolean called
     * by you}: the wish dragon comes to x, y (the screen flashes white, then it shows there; while
     * it stays, a pop-up menu cannot be left) or goes again. The effect above the player shows
     * when the local player called it.
     */
    private static void dragon(DataInputStream in) throws IOException {
        GameScreen screen = GameScreen.getInstance();
        // When the dragon goes, no other field follows.
        if (!in.readBoolean()) {
            screen.dismissDragon();
            return;
        }
        screen.otherDragon = in.readBoolean();
        screen.dragonX = in.readShort();
        screen.dragonY = in.readShort();
        screen.callDragon(in.readBoolean());
    }

    /** Everything of the map has arrived: the game screen shows it, centred on the player. */
    private static void enterMap() {
        GameScreen screen = GameScreen.getInstance();
        // Resources are prepared and the screen laid out before it becomes the current screen.
        screen.initResources();
        GameScreen.layoutScreen(-1, -1);
        Game.setScreen(screen);
    }

    /** The player with this id on the map, or a record of one who is elsewhere. */
    private static Player otherPlayer(int id, String name) {
        Player player = GameScreen.findUnitById(id);
        if (player == null) {
            player = new Player();
            player.id = player.unitId = id;
            player.name = name;
        }
        // The label is set to the name sent, also for a player found on the map.
        player.label = name;
        return player;
    }

    /** A server's answer or refusal: the bubble on the map, and over the panel while it is up. */
    private static void notice(String text) {
        GameScreen.messageBox.showText(text, 0);
        if (Game.menuScreen.active) {
            Game.menuScreen.showNotice(text);
        }
    }

    /** Shows the panel (the HUD panel opens with reset2) unless it is open already. */
    private static void showPanel() {
        // Any dialog is closed first. reset2 runs only when the panel is not open, so an open
        // panel keeps its state.
        Game.closeDialog();
        if (!Game.menuScreen.active) {
            Game.menuScreen.reset2();
        }
    }

    /**
     * {int from, UTF name, UTF text}: a private message, put first in the message log (mode 8),
     * which shows the third "|" part of a line: sender|receiver|text.
     */
    private static void privateMessage(DataInputStream in) throws IOException {
        int from = in.readInt();
        String name = in.readUTF();
        String text = in.readUTF();
        // Example: sender name "X", own name "Y" and text "hi" give "X|Y|hi"; the log shows the
        // third part, "hi".
        Speech speech = new Speech(name + "|" + Player.getInstance().name + "|" + text);
        speech.owner = otherPlayer(from, name);
        // A message whose sender id is the local player's own is marked as sent by the player.
        speech.fromPlayer = from == Player.getInstance().id;
        MenuScreen panel = Game.menuScreen;
        panel.addChatMessage(speech);
        if (panel.active && panel.menuType == 8) {
            panel.resetForOwnedList();
        }
    }

    /**
     * {byte kind, byte n, n x (int id, UTF name, boolean online, UTF note)}: kind 0 the friends
     * (panel kind 11), kind 1 the enemies (panel kind 16); the list opens, or is shown anew.
     */
    private static void readFriends(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        MenuScreen panel = Game.menuScreen;
        // Any kind other than 0 fills the enemies list.
        ItemList list = kind == 0 ? panel.friends : panel.enemies;
        list.removeAllElements();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            int id = in.readInt();
            Speech speech = new Speech();
            speech.owner = otherPlayer(id, in.readUTF());
            speech.fading = in.readBoolean();
            speech.text = in.readUTF();
            list.addElement(speech);
        }
        if (kind == 0) {
            panel.openFriendsTab();
        } else {
            panel.openEnemyList();
        }
        showPanel();
    }

    /**
     * {short npc, byte n, n UTF lines}: the combine panel (kind 12) of an NPC: its words and
     * recipes; nothing is put in yet (the items chosen before were used or given back).
     */
    private static void openCombine(DataInputStream in) throws IOException {
        MenuScreen panel = Game.menuScreen;
        panel.targetId = in.readShort();
        String[] lines = new String[in.readByte()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = in.readUTF();
        }
        // At least one line must come, because lines[0] is the header. With a count of 0 this
        // throws ArrayIndexOutOfBoundsException.
        panel.descriptions = new String[] {lines[0]};
        panel.emptyMessage = lines;
        // Items are unselected before the list is emptied, so none stays marked once they are out
        // of it.
        for (int i = 0; i < panel.combineItems.size(); i++) {
            ((Item) panel.combineItems.elementAt(i)).selected = false;
        }
        panel.combineItems.removeAllElements();
        panel.openPlayMenuWithLimit();
        showPanel();
    }

    /**
     * {byte n, n x (UTF name, UTF detail)}: where the transport can take one (panel kind 14; the
     * auto route reads the names too). The row picked goes back with Network.sendChoiceB.
     */
    private static void readTransport(DataInputStream in) throws IOException {
        MenuScreen panel = Game.menuScreen;
        String[] names = new String[in.readByte()];
        String[] details = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readUTF();
            details[i] = in.readUTF();
        }
        panel.categoryNames = names;
        panel.entryNames = details;
        // The same names array is shared with clanState.clanList.
        Game.clanState.clanList = names;
        panel.openMainMenu();
        showPanel();
    }

    /**
     * {byte choices, UTF caption, byte n, n x (int id, UTF name, int rank, UTF level, UTF value,
     * UTF title, UTF text)}: a ranking (panel kind 15). With choices set the rows are the rankings
     * one may ask for (a row goes back as -96 {caption, row}).
     */
    private static void readRanking(DataInputStream in) throws IOException {
        MenuScreen panel = Game.menuScreen;
        byte choices = in.readByte();
        panel.caption = in.readUTF();
        // The list is emptied before refilling, so a new ranking never adds to the old one.
        panel.inviteList.removeAllElements();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            RankEntry entry = new RankEntry();
            entry.id = in.readInt();
            entry.name = in.readUTF();
            entry.rank = in.readInt();
            entry.levelText = in.readUTF();
            entry.valueText = in.readUTF();
            entry.title = in.readUTF();
            entry.description = in.readUTF();
            panel.inviteList.addElement(entry);
        }
        panel.openTabByMode(choices);
        showPanel();
    }

    /**
     * {byte pages, byte page, byte n, n x (short template, int quantity, byte state, int gold,
     * int gems, int id)}: a page of the consignment market (panel kind 17, tab 4 of the shop
     * lists): state 0 an item of the bag one may put up (id = its template), 1 on sale, 2 sold
     * (its gold waits to be claimed).
     */
    private static void readConsignment(DataInputStream in) throws IOException {
        MenuScreen panel = Game.menuScreen;
        // a shop puts its own tab lists in their place (readShop): the market's five come back
        Player me = Player.getInstance();
        // A single new Item[5][0] array is shared by all four fields. Only tab 4 is filled below;
        // the other tabs stay empty.
        me.inventoryTabs = me.tabItems = me.cityGrid = me.skillGroups = new Item[5][0];
        // the panel pages its server lists (mode 2): the page count and the page shown, per tab
        panel.itemCounts = new int[] {in.readByte()};
        panel.counts = new int[] {in.readByte()};
        Item[] items = new Item[in.readByte()];
        for (int i = 0; i < items.length; i++) {
            Item item = new Item();
            item.template = ItemRegistry.find(in.readShort());
            item.itemId = item.template.id;
            item.quantity = item.duration = in.readInt();
            item.tradeState = item.gridIndex = in.readByte();
            item.goldPrice = item.weight = in.readInt();
            item.gemPrice = item.sellPrice = in.readInt();
            item.level = in.readInt();
            // no effects come with these: a bag item has none timed, a listing none to show
            item.modifiers = item.gridIndex == 0 ? new ItemEffect[0] : null;
            items[i] = item;
        }
        me.inventoryTabs[4] = items;
        panel.openMarketMenu();
        showPanel();
    }

    /**
     * A trade with another player (panel kind 13). {byte op, ...}: 0 {int id} the player asks for
     * a trade (OK answers with Network.sendAnswer); 1 {int id} the trade opens; 2 {int gold,
     * byte n, n x (short template, int quantity)} what the other side offers, locked.
     */
    private static void trade(DataInputStream in) throws IOException {
        byte op = in.readByte();
        MenuScreen panel = Game.menuScreen;
        if (op == 0) {
            GameScreen.getInstance().showConfirm(in.readInt());
        } else if (op == 1) {
            // The partner is null when that player is not on this map.
            Player partner = GameScreen.findUnitById(in.readInt());
            // the trade reads a bag item's slot as cooldown and its quantity as duration
            Item[] bag = Player.getInstance().bag;
            for (int i = 0; i < bag.length; i++) {
                bag[i].cooldown = bag[i].slot;
                bag[i].duration = bag[i].quantity;
            }
            panel.openListMenu(partner);
            showPanel();
        } else if (op == 2) {
            panel.partnerGold = in.readInt();
            panel.nameList.removeAllElements();
            int n = in.readByte();
            for (int i = 0; i < n; i++) {
                Item item = new Item();
                item.template = ItemRegistry.find(in.readShort());
                item.itemId = item.template.id;
                item.quantity = item.duration = in.readInt();
                item.modifiers = effectsOf(item);
                panel.nameList.addElement(item);
            }
            panel.partnerLocked = true;
            // The other side's offer is redrawn only while the trade panel shows tab 2.
            if (panel.menuType == 13 && panel.tabIndex == 2) {
                panel.setupLists(false);
            }
        }
    }
}

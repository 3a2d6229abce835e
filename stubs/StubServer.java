/*
 * StubServer: a small STAND-IN for the game server, for trying the client and for its tests.
 * It is not the real server and knows nothing of it; it speaks only the frame the client reads
 * and the requests the client's jobs send, over a small world of its own: one account with two
 * characters, one map with mobs, a drop, an NPC with a shop and another player, skills, a bag
 * and gold. Every answer is worked out from the request and that world.
 *
 * Start: java -cp <classes> StubServer <port>   (listens on 127.0.0.1 only; default port 14445)
 * Account: demo / demo. Each request handled is logged to stdout in one line.
 *
 * Frame (both ways): type byte, length, body. The length is two bytes big-endian, or for the
 * types 101 and 105 three bytes, low byte first, each stored as (b - 128). The server first
 * sends -27 {byte n, n key bytes, UTF server name, int server id, byte 1} in clear. From then on
 * every byte, both ways, is XORed with the chained key (key[i+1] ^= key[i]), one key byte after
 * the other, each direction with its own position.
 *
 * Client -> server (handled here): 1 login {UTF user, UTF password}; -38 play {int charId};
 * 2 move {short x, short y}; 3 talk to NPC {short npcId}; 4 skill on targets {byte n, n x byte
 * mob seed, byte m, m x int player id, byte kind}; 5 pick up {short dropId}; 6 buy {byte
 * currency 0 gold / 1 gem, short templateId}; 7 select skill {short id}; 8 skill bar {byte n,
 * n skill ids}; 12 private chat {int id, UTF text}; 15 missing data {short mob type}; 44 chat
 * {UTF text}. Others are logged only.
 * 37 option {byte kind, byte index} (kind 0 asks for the flags, kind 1 raises flag index);
 * -107 pet (empty); 72 pet command {byte row 0..4}; 51 special skills (empty); -71 gift code
 * {UTF code}; -104 code {int six digits}; 29 command {int} (1 = harvest the bean tree); -34
 * bean tree {byte 2} (its countdown ended: a bean grows when due).
 * 71 clan search {UTF text} ("" = all; answered with 85); 61 clan request {byte kind,
 * UTF name, int id}: kind 2 asks to join the clan id (its leader Rin is told: 120).
 * 71 is also answered with the emblems (86, before 85); 61 kind 0 {UTF text} finds the
 * clans whose names hold the text (86, 85; the clans players made too); 61 kind 1 asks one's
 * clan for beans (a row asking 5; each other member gives one: 117, 89); Rin lets the asker of
 * 61 kind 2 in (89, 88, 87); 19 make a clan {byte 2, byte emblem, UTF name} (the emblem's price
 * is paid: 118, 76; the maker leads it; the wanderer Tam asks to join it: a request row);
 * 19 kind 4 {byte 4, byte emblem, UTF ""}: the leader's new emblem, paid (87); 45 clan request
 * {byte kind, byte -1, UTF ""}: kind 3 (the icon button) asks a leader's emblem picker (86, 90);
 * 68 leave the clan (empty; a leaving leader hands it on); 56 answer a join request {int
 * request id, byte 1 yes / 0 no} (leader only); 65 rank step {int member id, byte 0 expel /
 * 1 promote / 2 demote / -1 report}; 60 clan message {byte 4, byte clan id, UTF text}; -50 the
 * members of a clan {int clan id} (88, not one's own).
 * 3 talk to NPC 5 also opens its shop (42), to NPC 6 the storage box (43); 34 item {byte op
 * 0 use / 1 drop, byte from 1 bag / 0 worn, byte slot, short template}; 64 move item {byte code
 * 0 box->bag / 1 bag->box / 3 worn->bag / 4 bag->worn, byte slot}; 48 zone list {byte 0};
 * 26 pick zone {byte zone} (the map comes again, in that zone); 57 add potential {byte row 0..4,
 * short points}.
 * 43 request {byte kind, UTF text, int id}: kind 1 asks the clan for beans (Rin gives one:
 * 117, 120).
 * Server -> client: 30 map names {short n, n x UTF} (after a login, after 101..103);
 * 31 portals {byte n, n x (short minX, short maxX, short y, UTF name of the map it leads to)}
 * (before each 121). 32 walk on (empty): the player goes through the map's portal: map 1
 * has one at its right edge to map 2 ("Stand-in hills", no mobs), which has one back at its
 * left edge; the new map comes as after "play" (106, 105, 117, 107, 108, 109, 31, 121).
 * 42 team {byte kind 0 ask / 1 accept an invitation / 2 leave, int sort, int id} (asked,
 * Rin invites back: 20; accepted: 120, then her call 22); 38 with id -1 {byte 1 go / 2 stay,
 * int -1, int x, int y} answers that call (1: 106 at her side, then her trade request, 53 op 0);
 * 21 player info {int id} (answered with 23); a private chat (12) to Rin that speaks of her
 * "team" asks her too; 9 {byte kind, int id} (a player reached) is logged only.
 * 44 chat "captcha" puts up the anti-bot question (10, and 120 telling the four letters to
 * type); 11 captcha key {char}: the typed letters, as a window as long as the answer; when it
 * reads the answer: 11, 120.
 * 12 private chat to Rin is also answered by 50 (a word "trade" makes her ask for a trade:
 * 53 op 0); 17 friends {byte 0, int -1}, 16 enemies {byte 0, int -1}; 63 friend {byte op 1 add /
 * 2 remove, int id}; 67 enemy {byte op 1 find / 2 remove, int id}; 3 talk to NPC 7 (Smith) opens
 * combine (52), 8 (Pilot) the transport list (54), 9 (Clerk) the consignment market (56), 10
 * (Herald) the rankings (55); -81 combine {byte 1, byte n, n x byte template}; 38 answer {byte
 * kind 0 invite / 1 accept, int id, int, int} (Rin: the trade starts, 53 op 1 and 2); 40 trade
 * {byte op 2 offer / 4 take back / 5 lock / 3 cancel / 7 accept, int -1, byte bag slot (-1 =
 * gold), int quantity or gold}; 27 transport {byte row}: the map comes again with the player at
 * that place; -96 ranking {UTF caption, byte row}; 66 consignment {byte op 0 put up / 1 take back
 * / 2 claim / 5 to the top of the list, int template or listing id, byte currency, int price, int count}.
 * Server -> client: 50 private message {int from, UTF name, UTF text} (after "play" too,
 * Rin's greeting); 51 friends or enemies {byte kind 0/1, byte n, n x (int id, UTF name,
 * boolean online, UTF note)}; 52 combine {short npc, byte n, n x UTF line (words, recipes)};
 * 53 trade {byte op: 0 {int id} asks for a trade, 1 {int id} opens it, 2 {int gold, byte n,
 * n x (short template, int quantity)} the partner's offer, locked}; 54 transport list {byte n,
 * n x (UTF place, UTF detail)}; 55 ranking {byte choices, UTF caption, byte n, n x (int id,
 * UTF name, int rank, UTF level, UTF value, UTF title, UTF text)}; 56 consignment {byte pages,
 * byte page, byte n, n x (short template, int quantity, byte state 0 bag / 1 on sale / 2 sold,
 * int gold, int gems, int id)}. The NPCs 7..10 stand at x 600, 760, 840, 910.
 *
 * Server -> client:
 * 100 login refused {UTF text}
 * 101 data record {UTF key, int n, n bytes} (NR_part, NR_effect, NR_arrow, NR_dart, NR_skill,
 *     NR*Version); NR_skill holds each skill's animation {short n, n x (short skill id, short
 *     range, byte 0, byte 0, byte 0)} (no effects), which the fight step plays for each blow
 * 102 item templates {short n, n x (short id, byte category, byte grade, UTF name, UTF desc,
 *     int durability, short icon, short weight, boolean stackable)}
 * 103 mob types {byte n, n x (UTF name, byte flags, short range, byte step, long hp)}
 * 104 characters {byte n, n x (int id, UTF name, short part0, short part1, short part2,
 *     long level)}; the parts index the NR_part record
 * 105 map {short id, byte region, byte zone, UTF title, byte tile size, short cols, short rows,
 *     cols*rows tile ids (bytes), byte n, n x int flags of a tile id (2 = ground to stand on)}
 * 106 you {int id, UTF name, byte race, short x, short y, long hp, long maxHp, long mp,
 *     long maxMp, int gold, int level}
 * 107 mobs {byte n, n x (byte type, short x, short y, long hp, long maxHp, byte level)}; a
 *     mob's seed is its index
 * 108 drops {byte n, n x (short dropId, short template, short x, short y, int owner or -1)}
 * 109 NPCs {byte n, n x (short id, byte type, short x, short y, UTF name)}
 * 110 player enters {int id, UTF name, short x, short y, long hp, long maxHp}
 * 111 player moves {int id, short x, short y}; 112 player leaves {int id}
 * 113 mob hit {byte seed, long hp, long damage, int by}; 114 mob dies {byte seed, long damage,
 *     int by}; 122 mob back {byte seed, short x, short y, long hp}
 * 115 drop falls {short dropId, short template, int owner, short fromX, short fromY, short x,
 *     short y}; 116 drop picked {short dropId, int by}
 * 117 bag {byte n, n x (short template, int quantity)}; 118 gold {int}
 * 119 chat {int id, UTF text}; 120 message {UTF text}
 * 121 map ready (empty)
 * 123 mob picture {short type, int n, n bytes animation layout, int m, m bytes PNG}
 * 1 item icon {short icon, int m, m bytes PNG}, one per item template right after 102
 *     (a template's icon id is its id).
 * 124 skills {byte n, n x (byte id, UTF name, short icon, byte type, byte level, long mp cost,
 *     int amount, int cooldown ms, short range), byte a, a bytes bar A, byte b, b bytes bar B}
 * 60 flags {byte n, n x (UTF name, UTF text)}; 61 pet {byte open, UTF name, long hp,
 *     long maxHp, long mp, long maxMp, int attack, int defense, byte mode, byte n, n x short
 *     template, byte m, m x (byte id, UTF name, short icon, byte level), byte pet level}; 62 game info {byte n,
 *     n x (short code, UTF title, UTF text)}; 63 special skills {byte tabs, tabs x (UTF name,
 *     byte n, n x (short icon, UTF text))}; 64 bean tree {short x, short y, short picture,
 *     int beans, int most, int seconds to the next, byte n, n x (byte dx, byte dy)}.
 *     After "play" (after 121): 61 (closed; only for the character with the pet), 62, 64.
 * 85 clans found {byte n, n x (short id, UTF name, UTF slogan, UTF leader, byte members,
 *     byte most members, short emblem, byte level)}; the world has one clan, led by Rin.
 * 86 clan emblems {byte n, n x (short id, UTF name, byte layers, layers x short icon (an
 *     item template's picture), int gold, int gems)}; 87 your clan {short id, -1 for none; then
 *     UTF name, UTF slogan, UTF leader, byte your rank 0 leader / 1 vice / 2 member, short
 *     emblem, byte members, byte most, byte level, int points (the members' levels), UTF
 *     status} (after 88 and 89; after "play" too when in a clan);
 *     88 clan members {boolean own, byte n, n x (int id, UTF name, byte rank, UTF text,
 *     int power, short icon)}; 89 clan message rows, newest first {byte n, n x (byte type
 *     0 message / 2 join request, int row id, int from, UTF name, UTF text, byte c, c x UTF
 *     button, byte beans given, byte beans asked (0: not a request for beans))}; 90 choose a
 *     new emblem (empty): the client opens its emblem picker.
 * 40 hp and mp {long hp, long mp} (after a bean, and after a skill: it costs its mp, refused
 *     without it, and each mob it leaves alive hits back for ten times its level, down to 1 hp at
 *     least); 41 worn {byte n, n x short template}; 42 shop {byte kind,
 *     byte tabs, tabs x (UTF name, byte n, n x (short template, int gold, int gems))}; 43 box
 *     {byte n, n x (short template, int quantity)}; 44 zones of the map {byte n} (sent after
 *     109); 45 zone list {byte n, n x (byte zone, byte crowding 0..2, byte players, byte most,
 *     byte 0)}; 46 potential {5 x (int base, int step)} (HP, MP, attack, defense, critical; after
 *     "play" and after 57). Slots count in the bag's order (the order of 117).
 * 20 invitation {int from, UTF text, byte sort}; 22 call to a
 *     place {UTF text, int x, int y}; 23 notice {UTF text}; 24 ticker line {UTF text} (after
 *     the world's first "play": "BOSS <strongest mob kind> appear at <map>"; on a kill: who
 *     defeated what);
 *     25 countdown {byte global, short type, UTF label, int seconds} (on a kill: the mob's
 *     return); 26 lucky digits {UTF digits, UTF caption} (on picking up a star stone).
 * 10 captcha {UTF keyboard letters, UTF typed window ("----")}; 11 captcha answered (empty).
 * Client -> server: 44 chat "wish" calls the wish dragon to the player; while it is up, the
 * next chat line is the wish, granted. Server -> client: 71 dragon {boolean comes; when it comes:
 * boolean other kind (false here), short x, short y, boolean called by you} (comes: then 120 "Say
 * your wish"; granted: 71 {false}, 120); 72 fireworks {boolean on} (on when a wish is granted,
 * off 8 s later).
 * Client -> server: 20 list {byte kind, int id} (kind 0: the servers, the options tab's first
 * row; answered with 65); 64 code 5 takes off the worn item of the slot (as 3); 34 op 1 from 0
 * drops the worn item of the slot. Server -> client: 65 server list {byte n, n x UTF} (this one);
 * 66 quest {byte n, n x UTF title, byte m, m x (UTF step ("" = unnamed), short count, -1 = none),
 * byte current step, short progress, byte f, f x UTF footer}: defeat three Slimes, then go back to
 * the shopkeeper (after "play", and again after each Slime defeated while it counts); 67 skill
 * book {byte n, n x (byte id, UTF name, short icon, byte most level, most x (int level needed,
 * int points needed, long cost))} (after each 124; a third skill, not learned).
 * Client -> server: 6 buy with currency 1 pays the template's gem price from the account's
 * gems (the cloth shirt: 5 of 20); 23 action {int}: 5 from the pet's owner fuses the pet with the
 * character (the pet comes again, 61, in mode 5), a ranked player's id (the ranking's row button)
 * is answered with that player's standing (23); 18 friend {int id} ("more" on a friend's row) is
 * answered with where the friend is (23); 28 code {int -1}: the ranking panel closed (logged).
 * Server -> client: 42's gem prices are the world's; 76 gems {int} (after "play" and a gem
 * purchase); 77 story quest {short}: the number of the story quest the character is on (Kaito
 * 12, Mira 3; the account list's recharge row wants more than 10); 78 may fuse {byte 1/0} (after
 * "play", for the pet's owner: from level 5 on).
 * Client -> server: 73 world chat {UTF text}: with 5 gems or more it takes 5 (76) and the line
 * goes on the ticker as "name: text" (24); with fewer it is refused (120).
 * After a login: 101..., 102, 1..., 103, 104. After "play": 106, 105, 117, 124, 107, 108, 109, 110,
 * 121. A skill's damage is its amount plus twice the character's level; a dead mob leaves a drop
 * for its killer and comes back after 10 s.
 */

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

public final class StubServer {

    static final byte[] LONG_LENGTH_TYPES = {101, 105};
    static final int TILE = 24;
    static final int COLS = 40;
    static final int ROWS = 12;
    static final int GROUND_ROW = 9;
    static final int GROUND_Y = GROUND_ROW * TILE;
    static final long RESPAWN_MILLIS = 10000;
    static final long MAX_HP = 500, MAX_MP = 200;
    // The width of a portal at a map's edge
    static final int PORTAL_WIDTH = 48;
    // How long the fireworks of a granted wish last
    static final long FIREWORK_MILLIS = 8000;
    // What a line on the world channel costs, in gems
    static final int WORLD_CHAT_GEMS = 5;

    // ---- the world ----

    static final class Hero {
        final int id; final String name; final short head, body, leg; final int level;
        Hero(int id, String name, int head, int body, int leg, int level) {
            this.id = id; this.name = name; this.head = (short) head; this.body = (short) body;
            this.leg = (short) leg; this.level = level;
        }
    }

    static final class Template {
        final short id; final byte category; final String name; final String desc; final int price;
        Template(int id, int category, String name, String desc, int price) {
            this.id = (short) id; this.category = (byte) category; this.name = name; this.desc = desc;
            this.price = price;
        }
    }

    static final class SkillKind {
        final byte id; final String name; final byte type; final long mp; final int amount;
        final int cooldown; final short range;
        SkillKind(int id, String name, int type, long mp, int amount, int cooldown, int range) {
            this.id = (byte) id; this.name = name; this.type = (byte) type; this.mp = mp;
            this.amount = amount; this.cooldown = cooldown; this.range = (short) range;
        }
    }

    static final class MobKind {
        final String name; final long maxHp; final short dropTemplate;
        MobKind(String name, long maxHp, int dropTemplate) {
            this.name = name; this.maxHp = maxHp; this.dropTemplate = (short) dropTemplate;
        }
    }

    // A clan: members {player id, rank 0 leader / 1 vice / 2 member}, message rows newest
    // first {type 0 message / 2 request, row id, from, name, text, beans given, beans asked}
    static final class Clan {
        final short id; final String name; final String slogan; byte emblem;
        final List<int[]> members = new ArrayList<int[]>();
        final List<Object[]> rows = new ArrayList<Object[]>();
        Clan(short id, String name, String slogan, int emblem) {
            this.id = id; this.name = name; this.slogan = slogan; this.emblem = (byte) emblem;
        }
    }

    static final class Mob {
        final int seed; final int type; final short x; long hp; final byte level;
        Mob(int seed, int type, int x, long hp, int level) {
            this.seed = seed; this.type = type; this.x = (short) x; this.hp = hp; this.level = (byte) level;
        }
    }

    static final class Drop {
        final short id; final short template; final short x; final int owner;
        Drop(int id, int template, int x, int owner) {
            this.id = (short) id; this.template = (short) template; this.x = (short) x; this.owner = owner;
        }
    }

    static final class World {
        final String account = "demo";
        final String password = "demo";
        final List<Hero> characters = new ArrayList<Hero>();
        final Map<Short, Template> templates = new LinkedHashMap<Short, Template>();
        final List<MobKind> mobKinds = new ArrayList<MobKind>();
        final List<SkillKind> skills = new ArrayList<SkillKind>();
        // the skill ids of the skill bar, -1 = empty
        final byte[] bar = new byte[10];
        final List<Mob> mobs = new ArrayList<Mob>();
        final List<Drop> drops = new ArrayList<Drop>();
        // template id -> quantity
        final Map<Short, Integer> bag = new LinkedHashMap<Short, Integer>();
        int gold = 1000;
        int nextDropId = 1;
        boolean bossAnnounced;
        final int mapId = 1;
        final String mapName = "Stand-in field";
        // A second map east of the field, reached through the portal at the field's right
        // edge; its portal at the left edge leads back
        final int hillsId = 2;
        final String hillsName = "Stand-in hills";
        final short npcId = 5;
        final String npcName = "Shopkeeper";
        final short npcX = 80;
        final int otherId = 2001;
        final String otherName = "Rin";
        final short otherX = 300;
        // The friends and enemies (id -> name) and who of them is online (on this map)
        final Map<Integer, String> friends = new LinkedHashMap<Integer, String>();
        final Map<Integer, String> enemies = new LinkedHashMap<Integer, String>();
        // The NPCs of the services (id, name, x): combine, transport, consignment, ranking
        final short smithId = 7, pilotId = 8, clerkId = 9, heraldId = 10;
        final short[] serviceNpcs = {smithId, pilotId, clerkId, heraldId};
        final String[] serviceNames = {"Smith", "Pilot", "Clerk", "Herald"};
        final short[] serviceX = {600, 760, 840, 910};
        // The smith's recipes: the templates put in (sorted) -> the template made
        final Map<String, Short> recipes = new LinkedHashMap<String, Short>();
        // What Rin offers in a trade (template -> quantity) and her gold offer
        final Map<Short, Integer> otherOffer = new LinkedHashMap<Short, Integer>();
        int otherGold = 150;
        final int otherLevel = 20;
        // The one clan, led by Rin (its only member so far)
        final short clanId = 1;
        final String clanName = "Stand-in guard";
        final String clanSlogan = "Rin keeps the field";
        final int clanMembers = 1, clanMost = 10;
        // The clan emblems (an emblem's picture is an item template's) and their prices
        final String[] emblemNames = {"Bean", "Stone", "Shirt"};
        final int[] emblemGold = {0, 300, 0};
        final int[] emblemGems = {0, 0, 5};
        final short rinsEmblem = 2;
        // The clans and their members; Rin's clan is made the first time it is needed
        final Map<Short, Clan> clans = new LinkedHashMap<Short, Clan>();
        short nextClan = 2;
        int nextClanRow = 1;
        // Tam, a wanderer (not on the map) who asks to join each clan a player makes
        final int wandererId = 2002;
        final String wandererName = "Tam";
        // Where the pilot flies one on this map (name, x)
        final String[] landings = {"West end", "Middle", "East end"};
        final short[] landingX = {40, 480, 900};
        // The rankings the herald keeps
        final String[] rankings = {"Top level", "Top gold"};
        // The consignment market: listings {id, template, quantity, state 1 on sale / 2 sold, price}
        final List<int[]> market = new ArrayList<int[]>();
        int nextListing = 3;
        // The flags one may raise (index 0 = none) and the one raised; the pet, its
        // owner, equipment (templates) and what it was last told (row of its command tab); the game
        // info entries (code, title, text); the special skills (tab, icon, text); the gift codes
        // and their gold, each good once; the 6-digit code (200 gold, once); the bean tree
        final String[] flagNames = {"No flag", "Red flag", "Blue flag"};
        int flag = 0;
        final int petOwner = 2;
        final String petName = "Disciple";
        // the pet's level: from 14 on, its owner's action menu on a player offers the team invite
        final byte petLevel = 15;
        final short[] petItems = {3};
        byte petMode = 0;
        final String[][] gameInfo = {{"1", "Moving", "Tap the ground to walk there."},
            {"2", "Fighting", "Pick a skill on the bar, then tap a mob."}};
        final String[][] specialSkills = {{"Body", "40", "Max HP +10%"}, {"Body", "41", "Max MP +5%"},
            {"Ki", "42", "Ki blast damage +20%"}};
        final Map<String, Integer> giftCodes = new LinkedHashMap<String, Integer>();
        final int secretCode = 123456;
        boolean secretCodeUsed;
        final short treeX = 700;
        int beans = 1;
        final int beanMax = 5;
        long nextBeanAt = System.currentTimeMillis() + 30000;
        // The storage box (template -> quantity) and its keeper; what is worn (templates);
        // the shop's tabs (the templates with a price); the zones of the map and their players
        final Map<Short, Integer> box = new LinkedHashMap<Short, Integer>();
        final List<Short> worn = new ArrayList<Short>();
        final short boxNpcId = 6;
        final String boxNpcName = "Storekeeper";
        final short boxNpcX = 40;
        final String[] shopTabs = {"Beans", "Clothes"};
        // The account's gems and the shop's gem prices (template -> gems); the number of the
        // story quest each character is on (character id -> quest; the recharge row wants > 10)
        int gems = 20;
        final Map<Short, Integer> gemPrices = new LinkedHashMap<Short, Integer>();
        final Map<Integer, Integer> storyQuest = new LinkedHashMap<Integer, Integer>();
        // From this level on the pet's owner may fuse with it for good (the pet's mode 5 then)
        final int fuseLevel = 5;
        final int[] zonePlayers = {3, 0, 7};
        final int zoneMax = 8;
        // The potential stats (HP, MP, attack, defense, critical) raised with gold, and what
        // one point adds to each
        final int[] potential = {100, 100, 10, 5, 1};
        final int[] potentialStep = {20, 20, 1, 1, 1};

        World() {
            characters.add(new Hero(1, "Kaito", 0, 1, 2, 12));
            characters.add(new Hero(2, "Mira", 0, 1, 2, 5));
            templates.put((short) 1, new Template(1, 6, "Magic bean", "Restores HP and MP.", 50));
            templates.put((short) 2, new Template(2, 12, "Star stone", "A shiny stone.", 0));
            templates.put((short) 3, new Template(3, 0, "Cloth shirt", "Plain armour.", 200));
            skills.add(new SkillKind(0, "Punch", 0, 0, 10, 500, 40));
            skills.add(new SkillKind(1, "Ki blast", 0, 10, 25, 1000, 150));
            java.util.Arrays.fill(bar, (byte) -1);
            for (int i = 0; i < skills.size(); i++) {
                bar[i] = skills.get(i).id;
            }
            mobKinds.add(new MobKind("Slime", 100, 2));
            mobKinds.add(new MobKind("Wolf", 150, 1));
            mobs.add(new Mob(0, 0, 200, 100, 1));
            mobs.add(new Mob(1, 0, 320, 100, 1));
            mobs.add(new Mob(2, 1, 440, 150, 2));
            mobs.add(new Mob(3, 1, 560, 150, 2));
            drops.add(new Drop(nextDropId++, 2, 150, -1));
            bag.put((short) 1, 5);
            friends.put(otherId, otherName);
            friends.put(2003, "Sora");
            enemies.put(2002, "Goro");
            recipes.put("1", (short) 2);
            recipes.put("1,2", (short) 3);
            otherOffer.put((short) 2, 2);
            market.add(new int[] {1, 3, 1, 2, 300});
            market.add(new int[] {2, 1, 2, 1, 40});
            giftCodes.put("GIFT100", 100);
            box.put((short) 3, 1);
            gemPrices.put((short) 3, 5);
            storyQuest.put(1, 12);
            storyQuest.put(2, 3);
        }

        Hero character(int id) {
            for (Hero c : characters) {
                if (c.id == id) {
                    return c;
                }
            }
            return null;
        }

        SkillKind skill(int id) {
            for (SkillKind k : skills) {
                if (k.id == id) {
                    return k;
                }
            }
            return null;
        }

        Drop drop(int id) {
            for (Drop d : drops) {
                if (d.id == id) {
                    return d;
                }
            }
            return null;
        }

        void addToBag(short template, int quantity) {
            Integer had = bag.get(template);
            bag.put(template, (had == null ? 0 : had) + quantity);
        }
    }

    // ---- frames ----

    static final class Link {
        private final DataInputStream in;
        private final DataOutputStream out;
        private byte[] key;
        private int readIndex;
        private int writeIndex;

        Link(Socket socket) throws IOException {
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        static boolean longLength(byte type) {
            for (byte t : LONG_LENGTH_TYPES) {
                if (t == type) {
                    return true;
                }
            }
            return false;
        }

        private byte decrypt(byte b) {
            if (key == null) {
                return b;
            }
            byte r = (byte) (key[readIndex] ^ b);
            readIndex = (readIndex + 1) % key.length;
            return r;
        }

        private byte encrypt(byte b) {
            if (key == null) {
                return b;
            }
            byte r = (byte) (key[writeIndex] ^ b);
            writeIndex = (writeIndex + 1) % key.length;
            return r;
        }

        /** Sends the handshake in clear, then switches the key on for both directions. */
        synchronized void handshake(byte[] rawKey) throws IOException {
            Packet p = new Packet(-27);
            p.out.writeByte(rawKey.length);
            p.out.write(rawKey);
            p.out.writeUTF("Stand-in server");
            p.out.writeInt(1);
            p.out.writeByte(1);
            send(p);
            key = rawKey.clone();
            for (int i = 0; i < key.length - 1; i++) {
                key[i + 1] = (byte) (key[i] ^ key[i + 1]);
            }
        }

        synchronized void send(Packet p) throws IOException {
            byte[] body = p.bytes.toByteArray();
            out.writeByte(encrypt(p.type));
            if (longLength(p.type)) {
                for (int shift = 0; shift <= 16; shift += 8) {
                    out.writeByte(encrypt((byte) (((body.length >> shift) & 0xff) - 128)));
                }
            } else {
                out.writeByte(encrypt((byte) (body.length >> 8)));
                out.writeByte(encrypt((byte) body.length));
            }
            for (int i = 0; i < body.length; i++) {
                body[i] = encrypt(body[i]);
            }
            out.write(body);
            out.flush();
        }

        /** Reads one client frame; the type is in element 0 of the returned pair. */
        Object[] read() throws IOException {
            byte type = decrypt(in.readByte());
            int len;
            if (longLength(type)) {
                len = 0;
                for (int shift = 0; shift <= 16; shift += 8) {
                    len += (decrypt(in.readByte()) + 128) << shift;
                }
            } else {
                len = ((decrypt(in.readByte()) & 0xff) << 8) | (decrypt(in.readByte()) & 0xff);
            }
            byte[] body = new byte[len];
            in.readFully(body);
            for (int i = 0; i < len; i++) {
                body[i] = decrypt(body[i]);
            }
            return new Object[] {type, body};
        }
    }

    static final class Packet {
        final byte type;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        Packet(int type) {
            this.type = (byte) type;
        }
    }

    // ---- one client ----

    static final class Session implements Runnable {
        private final Socket socket;
        private final World world;
        private final int number;
        private final Timer timer;
        private Link link;
        private boolean loggedIn;
        private Hero playing;
        private SkillKind selectedSkill;
        private int x;
        private int y;
        private long hp, mp;
        private int zone;
        // The player is on the second map (the hills)
        private boolean onHills;
        // Rin invited this player (kind 3 or 4 of the request), or 0; the player is in her team
        private int invitation;
        private boolean inTeam;
        // The anti-bot question's answer while it is up (else null), and the letters typed
        private String captcha;
        private final StringBuilder typed = new StringBuilder();
        // The wish dragon is up (called by this player's chat "wish")
        private boolean dragonUp;

        Session(Socket socket, World world, int number, Timer timer) {
            this.socket = socket; this.world = world; this.number = number; this.timer = timer;
        }

        void log(String line) {
            System.out.println("[stub #" + number + "] " + line);
            System.out.flush();
        }

        public void run() {
            try {
                link = new Link(socket);
                byte[] key = new byte[6];
                new Random().nextBytes(key);
                link.handshake(key);
                while (true) {
                    Object[] frame = link.read();
                    byte type = (Byte) frame[0];
                    DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream((byte[]) frame[1]));
                    synchronized (world) {
                        handle(type, in, ((byte[]) frame[1]).length);
                    }
                }
            } catch (EOFException e) {
                log("client left");
            } catch (IOException e) {
                log("connection ended: " + e.getMessage());
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }

        private void handle(byte type, DataInputStream in, int length) throws IOException {
            switch (type) {
            case 1: {
                String user = in.readUTF();
                String password = in.readUTF();
                if (world.account.equals(user) && world.password.equals(password)) {
                    loggedIn = true;
                    sendData();
                    sendMapNames();
                    sendCharacters();
                    log("login " + user + " -> accepted, " + world.characters.size() + " characters");
                } else {
                    Packet p = new Packet(100);
                    p.out.writeUTF(world.account.equals(user) ? "Wrong password." : "No such account.");
                    link.send(p);
                    log("login " + user + " -> refused");
                }
                return;
            }
            case -38: {
                int id = in.readInt();
                Hero c = loggedIn ? world.character(id) : null;
                if (c == null) {
                    message("No such character.");
                    log("play character " + id + " -> refused");
                    return;
                }
                playing = c;
                selectedSkill = world.skills.get(0);
                x = 100;
                y = GROUND_Y;
                hp = MAX_HP;
                mp = MAX_MP;
                sendMap();
                privateMessage(world.otherId, world.otherName, "Hello " + c.name + ", good hunting!");
                if (playing.id == world.petOwner) {
                    sendPet(false);
                }
                sendGameInfo();
                if (clanOf(playing.id) != null) {
                    sendOwnClan();
                }
                sendBeanTree();
                sendPotential();
                sendGemsAndQuest();
                sendQuest();
                log("play character " + id + " (" + c.name + ") -> map " + world.mapId + ", "
                        + world.mobs.size() + " mobs, " + world.drops.size() + " drops");
                return;
            }
            default:
                break;
            }
            if (playing == null) {
                log("request " + type + " (" + length + " bytes) before entering the map -> ignored");
                return;
            }
            switch (type) {
            case 2: {
                x = in.readShort();
                y = in.readShort();
                log("move -> " + x + "," + y);
                return;
            }
            case 3: {
                int npc = in.readShort();
                if (npc == world.pilotId) {
                    Packet p = new Packet(54);
                    p.out.writeByte(world.landings.length);
                    for (int i = 0; i < world.landings.length; i++) {
                        p.out.writeUTF(world.landings[i]);
                        p.out.writeUTF(world.landingX[i] == x ? "You are here" : Math.abs(world.landingX[i] - x) + " steps away");
                    }
                    link.send(p);
                    log("talk to NPC " + npc + " -> transport list, " + world.landings.length + " places");
                    return;
                }
                if (npc == world.heraldId) {
                    List<String[]> rows = new ArrayList<String[]>();
                    for (String r : world.rankings) {
                        rows.add(new String[] {"0", r, "", "", r, "Ask the herald."});
                    }
                    sendRanking((byte) 1, "Rankings", rows);
                    log("talk to NPC " + npc + " -> " + world.rankings.length + " rankings");
                    return;
                }
                if (npc == world.clerkId) {
                    sendMarket();
                    log("talk to NPC " + npc + " -> consignment, " + world.market.size() + " listings");
                    return;
                }
                if (npc == world.smithId) {
                    sendCombine("Smith: put in what I should melt together.");
                    log("talk to NPC " + npc + " -> combine opened, " + world.recipes.size() + " recipes");
                    return;
                }
                if (npc == world.boxNpcId) {
                    sendBox();
                    log("talk to NPC " + npc + " -> box sent, " + world.box.size() + " kinds in it");
                    return;
                }
                if (npc != world.npcId) {
                    message("Nobody is there.");
                    log("talk to NPC " + npc + " -> no such NPC");
                    return;
                }
                StringBuilder text = new StringBuilder(world.npcName).append(": I sell");
                int n = 0;
                for (Template t : world.templates.values()) {
                    if (t.price > 0) {
                        text.append(n++ == 0 ? " " : ", ").append(t.name).append(" for ").append(t.price).append(" gold");
                    }
                }
                message(text.append('.').toString());
                sendShop();
                log("talk to NPC " + npc + " -> " + n + " wares, shop sent");
                return;
            }
            case 4: {
                if (mp < selectedSkill.mp) {
                    message("Not enough MP.");
                    log("skill " + selectedSkill.name + " -> not enough mp (" + mp + ")");
                    return;
                }
                mp -= selectedSkill.mp;
                int nMobs = in.readByte();
                StringBuilder result = new StringBuilder();
                for (int i = 0; i < nMobs; i++) {
                    result.append(attack(in.readByte()));
                }
                int nPlayers = in.readByte();
                for (int i = 0; i < nPlayers; i++) {
                    result.append(" player ").append(in.readInt()).append(": no fighting here");
                }
                sendHpMp();
                log("skill on " + nMobs + " mobs, " + nPlayers + " players ->" + result + "; hp " + hp + ", mp " + mp);
                return;
            }
            case 5: {
                int id = in.readShort();
                log("pick up drop " + id + " -> " + pickUp(id));
                return;
            }
            case 6: {
                byte currency = in.readByte();
                short template = in.readShort();
                log("buy " + template + " with " + (currency == 0 ? "gold" : "gems") + " -> " + buy(currency, template));
                return;
            }
            case 7: {
                int id = in.readShort();
                SkillKind k = world.skill(id);
                if (k != null) {
                    selectedSkill = k;
                }
                log("select skill " + id + " -> " + (k != null ? k.name : "unknown, kept " + selectedSkill.name));
                return;
            }
            case 15: {
                int kind = in.readShort();
                if (kind < 0 || kind >= world.mobKinds.size()) {
                    log("missing data " + kind + " -> the stand-in has none");
                    return;
                }
                sendMobPicture(kind);
                log("missing picture of mob type " + kind + " -> sent");
                return;
            }
            case 8: {
                int n = in.readByte();
                StringBuilder slots = new StringBuilder();
                for (int i = 0; i < n; i++) {
                    byte id = in.readByte();
                    if (i < world.bar.length) {
                        world.bar[i] = id;
                    }
                    slots.append(i == 0 ? "" : ",").append(id);
                }
                log("skill bar -> kept " + slots);
                return;
            }
            case 12: {
                int to = in.readInt();
                String text = in.readUTF();
                if (to == world.otherId) {
                    chat(world.otherId, "You said \"" + text + "\"? I am only a stand-in.");
                    privateMessage(world.otherId, world.otherName, "Got your \"" + text + "\".");
                    if (text.toLowerCase().indexOf("team") >= 0) {
                        // Asked about her team, Rin invites the player into it
                        log("private chat about her team -> " + teamRequest((byte) 0, 3, to));
                    }
                    if (text.toLowerCase().indexOf("trade") >= 0) {
                        // Rin asks for a trade (the client shows it with an OK that answers 38)
                        Packet p = new Packet(53);
                        p.out.writeByte(0);
                        p.out.writeInt(world.otherId);
                        link.send(p);
                    }
                    log("private chat to " + to + " \"" + text + "\" -> answered");
                } else {
                    message("That player is not here.");
                    log("private chat to " + to + " -> nobody");
                }
                return;
            }
            case 34: {
                byte op = in.readByte();
                byte from = in.readByte();
                byte slot = in.readByte();
                in.readShort();
                log("item " + (op == 0 ? "use" : "drop") + " from " + (from == 1 ? "bag" : "body") + " slot " + slot
                        + " -> " + useOrDrop(op, from, slot));
                return;
            }
            case 64: {
                byte code = in.readByte();
                byte slot = in.readByte();
                log("item move " + code + " slot " + slot + " -> " + moveItem(code, slot));
                return;
            }
            case 57: {
                int row = in.readByte();
                int amount = in.readShort();
                log("add potential " + amount + " to row " + row + " -> " + addPotential(row, amount));
                return;
            }
            case 32: {
                boolean toHills = !onHills;
                if (toHills) {
                    onHills = true;
                    x = PORTAL_WIDTH + 24;
                    sendHills();
                } else {
                    x = COLS * TILE - PORTAL_WIDTH - 24;
                    sendMap();
                }
                log("walk on through the portal -> map " + (toHills ? world.hillsId + " (" + world.hillsName
                        : world.mapId + " (" + world.mapName) + ") at " + x);
                return;
            }
            case 48: {
                in.readByte();
                sendZones();
                log("zone list -> " + world.zonePlayers.length + " zones");
                return;
            }
            case 26: {
                int pick = in.readByte();
                if (pick < 0 || pick >= world.zonePlayers.length) {
                    message("No such zone.");
                    log("pick zone " + pick + " -> no such zone");
                    return;
                }
                if (pick == zone) {
                    message("You are in this zone already.");
                    log("pick zone " + pick + " -> already there");
                    return;
                }
                if (world.zonePlayers[pick] >= world.zoneMax) {
                    message("That zone is full.");
                    log("pick zone " + pick + " -> full");
                    return;
                }
                world.zonePlayers[zone]--;
                world.zonePlayers[pick]++;
                zone = pick;
                sendMap();
                log("pick zone " + pick + " -> map " + world.mapId + " zone " + zone);
                return;
            }
            case -81: {
                in.readByte();
                int n = in.readByte();
                List<Short> put = new ArrayList<Short>();
                for (int i = 0; i < n; i++) {
                    put.add((short) in.readByte());
                }
                log("combine " + put + " -> " + combine(put));
                return;
            }
            case 27: {
                int pick = in.readByte();
                if (pick < 0 || pick >= world.landings.length) {
                    message("The pilot does not know that place.");
                    log("transport " + pick + " -> no such place");
                    return;
                }
                x = world.landingX[pick];
                y = GROUND_Y;
                message("The pilot takes you to the " + world.landings[pick] + ".");
                sendMap();
                log("transport " + pick + " -> " + world.landings[pick] + " at x " + x);
                return;
            }
            case -96: {
                String caption = in.readUTF();
                int row = in.readByte();
                if (row < 0 || row >= world.rankings.length) {
                    log("ranking " + caption + " row " + row + " -> none");
                    return;
                }
                sendRanking((byte) 0, world.rankings[row], rank(row));
                log("ranking " + caption + " row " + row + " -> " + world.rankings[row]);
                return;
            }
            case 66: {
                byte op = in.readByte();
                int id = in.readInt();
                in.readByte();
                int value = in.readInt();
                int count = in.readInt();
                log("consignment " + op + " id " + id + " -> " + consign(op, id, value, count));
                return;
            }
            case 38: {
                byte kind = in.readByte();
                int id = in.readInt();
                int a = in.readInt();
                int b = in.readInt();
                if (id == -1) {
                    log("answer " + kind + " to the call to " + a + "," + b + " -> " + answerCall(kind, a, b));
                    return;
                }
                if (id != world.otherId) {
                    message("That player is not here.");
                    log("answer " + kind + " to " + id + " -> nobody");
                    return;
                }
                startTrade();
                log((kind == 0 ? "invite " : "accept invitation of ") + id + " -> trade with " + world.otherName);
                return;
            }
            case 40: {
                byte op = in.readByte();
                in.readInt();
                byte slot = in.readByte();
                int value = in.readInt();
                log("trade " + op + " slot " + slot + " value " + value + " -> " + trade(op, slot, value));
                return;
            }
            case 17:
            case 16: {
                byte kind = in.readByte();
                in.readInt();
                boolean enemies = type == 16;
                sendFriends(enemies);
                log((enemies ? "enemy" : "friend") + " list (" + kind + ") -> "
                        + (enemies ? world.enemies : world.friends).size() + " names");
                return;
            }
            case 63: {
                byte op = in.readByte();
                int id = in.readInt();
                String name = id == world.otherId ? world.otherName : world.friends.get(id);
                if (op == 1 && name != null) {
                    world.friends.put(id, name);
                    message(name + " is now your friend.");
                } else if (op == 2 && world.friends.remove(id) != null) {
                    message(name + " is no longer your friend.");
                } else {
                    message("No such player.");
                }
                sendFriends(false);
                log("friend " + (op == 1 ? "add " : "remove ") + id + " -> " + world.friends.size() + " friends");
                return;
            }
            case 67: {
                byte op = in.readByte();
                int id = in.readInt();
                String name = world.enemies.get(id);
                if (name == null) {
                    message("No such player.");
                } else if (op == 2) {
                    world.enemies.remove(id);
                    sendFriends(true);
                } else {
                    message(name + " is not on this map.");
                }
                log("enemy " + (op == 2 ? "remove " : "find ") + id + " -> " + world.enemies.size() + " enemies");
                return;
            }
            case 37: {
                byte kind = in.readByte();
                byte index = in.readByte();
                if (kind == 0) {
                    sendFlags();
                    log("flags -> " + world.flagNames.length + " sent, raised " + world.flag);
                } else if (kind == 1 && index >= 0 && index < world.flagNames.length) {
                    world.flag = index;
                    message(index == 0 ? "You lowered your flag." : "You raised the " + world.flagNames[index] + ".");
                    log("raise flag " + index + " -> " + world.flagNames[index]);
                } else {
                    log("option " + kind + "," + index + " -> ignored");
                }
                return;
            }
            case -107: {
                if (playing.id != world.petOwner) {
                    message("You have no pet.");
                    log("pet -> none");
                    return;
                }
                sendPet(true);
                log("pet -> sent, mode " + world.petMode);
                return;
            }
            case 72: {
                byte mode = in.readByte();
                if (playing.id != world.petOwner || mode < 0 || mode > 4) {
                    log("pet mode " + mode + " -> no pet or no such mode");
                    return;
                }
                // rows 0 to 3 are what the pet keeps doing; row 4, the fusion dance, lasts a moment
                if (mode < 4) {
                    world.petMode = mode;
                }
                String[] doing = {"follows you", "guards you", "attacks with you", "goes home", "does the fusion dance with you"};
                message(world.petName + " " + doing[mode] + ".");
                sendPet(false);
                log("pet mode " + mode + " -> " + doing[mode]);
                return;
            }
            case 51: {
                sendSpecialSkills();
                log("special skills -> " + world.specialSkills.length + " sent");
                return;
            }
            case -71: {
                String code = in.readUTF();
                Integer gold = world.giftCodes.remove(code);
                if (gold == null) {
                    message("That gift code is not valid.");
                    log("gift code \"" + code + "\" -> refused");
                    return;
                }
                world.gold += gold;
                sendGold();
                message("Gift code: you got " + gold + " gold.");
                log("gift code \"" + code + "\" -> +" + gold + " gold, " + world.gold + " gold");
                return;
            }
            case -104: {
                int code = in.readInt();
                if (code != world.secretCode || world.secretCodeUsed) {
                    message(code == world.secretCode ? "That code was used already." : "Wrong code.");
                    log("code " + code + " -> refused");
                    return;
                }
                world.secretCodeUsed = true;
                world.gold += 200;
                sendGold();
                message("Code accepted: you got 200 gold.");
                log("code " + code + " -> +200 gold, " + world.gold + " gold");
                return;
            }
            case 29: {
                int command = in.readInt();
                if (command != 1) {
                    log("command " + command + " -> not handled by the stand-in");
                    return;
                }
                int picked = world.beans;
                if (picked > 0) {
                    world.addToBag((short) 1, picked);
                    world.beans = 0;
                    sendBag();
                    message("You harvested " + picked + " magic beans.");
                } else {
                    message("No beans to harvest yet.");
                }
                sendBeanTree();
                log("harvest -> " + picked + " beans, bag holds " + world.bag.get((short) 1));
                return;
            }
            case -34: {
                byte step = in.readByte();
                boolean grew = step == 2 && world.beans < world.beanMax
                        && System.currentTimeMillis() >= world.nextBeanAt - 1000;
                if (grew) {
                    world.beans++;
                    world.nextBeanAt = System.currentTimeMillis() + 30000;
                }
                sendBeanTree();
                log("bean tree step " + step + " -> " + (grew ? "a bean grew, " : "no change, ") + world.beans + " beans");
                return;
            }
            case 9: {
                byte kind = in.readByte();
                int id = in.readInt();
                log("reached " + id + (kind == 0 ? "" : " (" + kind + ")") + " -> nothing to offer");
                return;
            }
            case 42: {
                byte kind = in.readByte();
                int sort = in.readInt();
                int id = in.readInt();
                log("team request " + kind + " (" + sort + ") with " + id + " -> " + teamRequest(kind, sort, id));
                return;
            }
            case 21: {
                int id = in.readInt();
                if (id == world.otherId) {
                    notice(world.otherName + ", level " + world.otherLevel + ", HP 300/300"
                            + (inTeam ? ", in your team." : "."));
                    log("player info " + id + " -> " + world.otherName);
                } else {
                    notice("That player is not here.");
                    log("player info " + id + " -> nobody");
                }
                return;
            }
            case 43: {
                int kind = in.readByte();
                String text = in.readUTF();
                int to = in.readInt();
                if (kind != 1) {
                    log("request 43 kind " + kind + " \"" + text + "\" to " + to + " -> not handled by the stand-in");
                    return;
                }
                // the clan is asked for beans: Rin, the only other player, gives one
                world.addToBag((short) 1, 1);
                sendBag();
                message(world.otherName + " gave you a " + world.templates.get((short) 1).name + ".");
                log("ask the clan for beans -> " + world.otherName + " gave one, bag holds " + world.bag.get((short) 1));
                return;
            }
            case 44: {
                String text = in.readUTF();
                chat(playing.id, text);
                if (text.equals("captcha") && captcha == null) {
                    log("chat \"" + text + "\" -> shown, captcha " + askCaptcha());
                    return;
                }
                if (dragonUp || text.equals("wish")) {
                    log("chat \"" + text + "\" -> shown, " + wish(text));
                    return;
                }
                log("chat \"" + text + "\" -> shown");
                return;
            }
            case 73: {
                String text = in.readUTF();
                if (world.gems < WORLD_CHAT_GEMS) {
                    message("The world channel costs " + WORLD_CHAT_GEMS + " gems; you have " + world.gems + ".");
                    log("world chat \"" + text + "\" -> refused, " + world.gems + " gems");
                    return;
                }
                world.gems -= WORLD_CHAT_GEMS;
                sendGems();
                ticker(playing.name + ": " + text);
                log("world chat \"" + text + "\" -> shown, " + world.gems + " gems left");
                return;
            }
            case 71: {
                // The clan search; the clans whose names hold the text ("" finds them all)
                String name = in.readUTF();
                boolean found = world.clanName.toLowerCase().contains(name.toLowerCase());
                sendEmblems();
                Packet p = new Packet(85);
                p.out.writeByte(found ? 1 : 0);
                if (found) {
                    p.out.writeShort(world.clanId);
                    p.out.writeUTF(world.clanName);
                    p.out.writeUTF(world.clanSlogan);
                    p.out.writeUTF(world.otherName);
                    p.out.writeByte(rinsClan().members.size());
                    p.out.writeByte(world.clanMost);
                    p.out.writeShort(rinsClan().emblem);
                    p.out.writeByte(1 + rinsClan().members.size() / 5);
                }
                link.send(p);
                log("clan search \"" + name + "\" -> " + (found ? world.clanName + ", led by " + world.otherName : "none"));
                return;
            }
            case 61: {
                int kind = in.readByte();
                String name = in.readUTF();
                int id = in.readInt();
                if (kind == 0) {
                    // The find dialog: the clans whose names hold the text (85)
                    sendClans(name);
                    return;
                }
                if (kind == 1 && clanOf(playing.id) != null) {
                    // The clan is asked for beans: each other member gives one, up to 5
                    Clan clan = clanOf(playing.id);
                    int given = Math.min(5, clan.members.size() - 1);
                    clan.rows.add(0, new Object[] {0, world.nextClanRow++, playing.id, playing.name,
                            "Who has beans for me?", given, 5});
                    world.addToBag((short) 1, given);
                    sendBag();
                    sendClanRows(clan);
                    log("ask clan " + clan.name + " for beans -> " + given + " of 5 given, bag holds "
                            + world.bag.get((short) 1));
                    return;
                }
                if (kind != 2) {
                    log("clan request kind " + kind + " \"" + name + "\" " + id + " -> not handled by the stand-in");
                    return;
                }
                if (id != world.clanId) {
                    message("There is no such clan.");
                    log("ask to join clan " + id + " -> no such clan");
                    return;
                }
                message("Your request to join " + world.clanName + " went to " + world.otherName + ".");
                log("ask to join clan " + id + " -> sent to " + world.otherName);
                // Rin lets one in who is in no clan and for whom there is room
                if (clanOf(playing.id) == null && rinsClan().members.size() < world.clanMost) {
                    rinsClan().members.add(new int[] {playing.id, 2});
                    addClanRow(rinsClan(), world.otherId, "Welcome, " + playing.name + "!");
                    sendOwnClan();
                    log("  " + world.otherName + " lets " + playing.name + " in: " + world.clanName + ", "
                            + rinsClan().members.size() + " members");
                }
                return;
            }
            case 19: {
                // Make a clan {byte 2, byte emblem, UTF name}
                int kind = in.readByte();
                int emblem = in.readByte();
                String name = in.readUTF();
                if (kind == 4) {
                    setEmblem(emblem);
                    return;
                }
                if (kind != 2) {
                    log("clan 19 kind " + kind + " -> not handled by the stand-in");
                    return;
                }
                if (clanOf(playing.id) != null || emblem < 0 || emblem >= world.emblemNames.length) {
                    message(clanOf(playing.id) != null ? "You are in a clan already." : "There is no such emblem.");
                    log("make clan \"" + name + "\" emblem " + emblem + " -> refused");
                    return;
                }
                // the emblem's price is paid in gold and gems
                if (world.gold < world.emblemGold[emblem] || world.gems < world.emblemGems[emblem]) {
                    message("The emblem " + world.emblemNames[emblem] + " costs more than you have.");
                    log("make clan \"" + name + "\" emblem " + emblem + " -> refused, too dear");
                    return;
                }
                payForEmblem(emblem);
                Clan clan = new Clan(world.nextClan++, name, playing.name + "'s clan", emblem);
                clan.members.add(new int[] {playing.id, 0});
                clan.rows.add(0, new Object[] {2, world.wandererId, world.wandererId, world.wandererName,
                        world.wandererName + " asks to join your clan.", 0, 0});
                world.clans.put(clan.id, clan);
                message("The clan " + name + " is made.");
                sendOwnClan();
                log("make clan \"" + name + "\" emblem " + emblem + " -> clan " + clan.id + ", led by "
                        + playing.name + "; " + world.wandererName + " asks to join; " + world.gold + " gold left");
                return;
            }
            case 45: {
                // A clan request {byte kind, byte -1, UTF ""}: kind 3 (the icon button) opens
                // the emblem picker of a clan's leader (86, 90)
                int kind = in.readByte();
                Clan clan = clanOf(playing.id);
                if (kind != 3 || clan == null || member(clan, playing.id)[1] != 0) {
                    log("clan request 45 kind " + kind + " -> not handled" + (kind == 3 ? ": not a leader" : ""));
                    return;
                }
                sendEmblems();
                link.send(new Packet(90));
                log("new emblem for " + clan.name + " -> " + world.emblemNames.length + " to choose from");
                return;
            }
            case 68: {
                // Leave the clan; a leaving leader hands the clan on to the next member
                Clan clan = clanOf(playing.id);
                if (clan == null) {
                    log("leave the clan -> in none");
                    return;
                }
                int[] me = member(clan, playing.id);
                clan.members.remove(me);
                if (me[1] == 0 && !clan.members.isEmpty()) {
                    clan.members.get(0)[1] = 0;
                }
                if (clan.members.isEmpty()) {
                    world.clans.remove(clan.id);
                }
                message("You left " + clan.name + ".");
                sendOwnClan();
                log("leave clan " + clan.name + " -> " + clan.members.size() + " members left");
                return;
            }
            case 56: {
                // The leader answers a join request {int request id, byte 1 yes / 0 no}
                int id = in.readInt();
                int yes = in.readByte();
                Clan clan = clanOf(playing.id);
                Object[] row = null;
                for (Object[] r : clan == null ? new ArrayList<Object[]>() : clan.rows) {
                    if ((Integer) r[0] == 2 && (Integer) r[1] == id) {
                        row = r;
                    }
                }
                if (row == null || member(clan, playing.id)[1] != 0) {
                    log("answer request " + id + " -> no such request for a leader");
                    return;
                }
                clan.rows.remove(row);
                if (yes == 1) {
                    clan.members.add(new int[] {(Integer) row[2], 2});
                    addClanRow(clan, (Integer) row[2], row[3] + " joined the clan.");
                }
                sendMembers(clan, true);
                sendClanRows(clan);
                log("answer request " + id + " (" + row[3] + ") " + (yes == 1 ? "yes" : "no") + " -> "
                        + clan.members.size() + " members");
                return;
            }
            case 65: {
                // A rank step on a member {int id, byte 0 expel / 1 promote / 2 demote / -1 report}
                int id = in.readInt();
                int op = in.readByte();
                Clan clan = clanOf(playing.id);
                int[] who = clan == null ? null : member(clan, id);
                int myRank = clan == null ? 2 : member(clan, playing.id)[1];
                if (who == null || op == -1 || myRank >= who[1] || op == 0 && myRank != 0) {
                    log("clan rank step " + op + " on " + id + " -> not done");
                    return;
                }
                if (op == 0) {
                    clan.members.remove(who);
                } else {
                    who[1] = op == 1 ? Math.max(1, who[1] - 1) : 2;
                }
                sendMembers(clan, true);
                log("clan rank step " + op + " on " + nameOf(id) + " -> "
                        + (op == 0 ? "expelled" : "rank " + who[1]));
                return;
            }
            case 60: {
                // A clan message {byte 4, byte clan id, UTF text}
                int kind = in.readByte();
                int id = in.readByte();
                String text = in.readUTF();
                Clan clan = clanOf(playing.id);
                if (kind != 4 || clan == null || clan.id != id) {
                    log("clan message kind " + kind + " to clan " + id + " -> not handled");
                    return;
                }
                addClanRow(clan, playing.id, text);
                sendClanRows(clan);
                log("clan message \"" + text + "\" -> " + clan.name + ", " + clan.rows.size() + " rows");
                return;
            }
            case -50: {
                // The members of another clan {int clan id}
                int id = in.readInt();
                Clan clan = id == world.clanId ? rinsClan() : world.clans.get((short) id);
                if (clan == null) {
                    message("There is no such clan.");
                    log("members of clan " + id + " -> no such clan");
                    return;
                }
                sendMembers(clan, false);
                log("members of clan " + id + " -> " + clan.members.size());
                return;
            }
            case 11: {
                char key = in.readChar();
                if (captcha == null) {
                    log("captcha key " + key + " -> no captcha up");
                    return;
                }
                typed.append(Character.toUpperCase(key));
                if (typed.length() > captcha.length()) {
                    typed.deleteCharAt(0);
                }
                if (!typed.toString().equals(captcha)) {
                    log("captcha key " + key + " -> typed " + typed);
                    return;
                }
                captcha = null;
                link.send(new Packet(11));
                message("Thank you, you may go on.");
                log("captcha key " + key + " -> typed " + typed + ", answered");
                return;
            }
            case 20: {
                // The list the options tab's first row asks for (kind 0: the servers)
                int kind = in.readByte();
                in.readInt();
                if (kind != 0) {
                    log("list " + kind + " -> not handled by the stand-in");
                    return;
                }
                log("server list -> " + sendServerList() + " servers");
                return;
            }
            case 23: {
                int id = in.readInt();
                log("action " + id + " -> " + action(id));
                return;
            }
            case 18: {
                int id = in.readInt();
                log("friend details " + id + " -> " + friendDetails(id));
                return;
            }
            case 28: {
                // The ranking panel was closed (code -1); the herald keeps nothing open for it
                int code = in.readInt();
                log("code " + code + " -> " + (code == -1 ? "ranking closed" : "unknown"));
                return;
            }
            default:
                log("request " + type + " (" + length + " bytes) -> not handled by the stand-in");
            }
        }

        // ---- The panel's quest tab, the options tab's server list, taking off and dropping what is worn ----

        // The Slimes this session's player defeated (the quest counts them)
        private int slimesDefeated;

        /** The quest: defeat three Slimes, then go back to the shopkeeper; where the player is in it. */
        private void sendQuest() throws IOException {
            int most = 3;
            Packet p = new Packet(66);
            p.out.writeByte(2);
            p.out.writeUTF("Slime hunt");
            p.out.writeUTF(world.npcName + " asks for help");
            p.out.writeByte(2);
            p.out.writeUTF("Defeat " + world.mobKinds.get(0).name);
            p.out.writeShort(most);
            p.out.writeUTF("Go back to " + world.npcName);
            p.out.writeShort(-1);
            p.out.writeByte(slimesDefeated < most ? 0 : 1);
            p.out.writeShort(Math.min(slimesDefeated, most));
            p.out.writeByte(1);
            p.out.writeUTF("Reward: 100 gold");
            link.send(p);
        }

        /** A mob of that kind was defeated: a Slime counts for the quest, which comes again. */
        private void questKill(int kind) throws IOException {
            if (kind == 0 && slimesDefeated < 3) {
                slimesDefeated++;
                sendQuest();
            }
        }

        /** The servers (65): this one, and whether the player is on it; returns how many. */
        private int sendServerList() throws IOException {
            Packet p = new Packet(65);
            p.out.writeByte(1);
            p.out.writeUTF("1. Stand-in server" + (playing != null ? " (you are here)" : ""));
            link.send(p);
            return 1;
        }

        // The skill book: {skill id, name, then per level (level needed, points needed,
        // cost)}; the first two are the skills every character has learned (at level 1)
        private static final Object[][] SKILL_BOOK = {
            {0, "Punch", new long[][] {{1, 0, 0}, {5, 0, 500}, {20, 0, 2000}}},
            {1, "Ki blast", new long[][] {{1, 0, 0}, {10, 0, 800}, {30, 0, 3000}}},
            {2, "Whirl kick", new long[][] {{15, 0, 1000}, {25, 0, 4000}}},
        };

        /** The skill book (67), after each 124: every skill with what each of its levels asks for. */
        private void sendSkillBook() throws IOException {
            Packet p = new Packet(67);
            p.out.writeByte(SKILL_BOOK.length);
            for (Object[] skill : SKILL_BOOK) {
                p.out.writeByte((Integer) skill[0]);
                p.out.writeUTF((String) skill[1]);
                p.out.writeShort((Integer) skill[0]);
                long[][] levels = (long[][]) skill[2];
                p.out.writeByte(levels.length);
                for (long[] level : levels) {
                    p.out.writeInt((int) level[0]);
                    p.out.writeInt((int) level[1]);
                    p.out.writeLong(level[2]);
                }
            }
            link.send(p);
        }

        /** What is worn in that slot is dropped (34 op 1 from 0). */
        private String dropWorn(int slot) throws IOException {
            if (slot < 0 || slot >= world.worn.size()) {
                return "nothing worn there";
            }
            Short id = world.worn.remove(slot);
            sendWorn();
            message("You dropped " + world.templates.get(id).name + ".");
            return "dropped " + world.templates.get(id).name;
        }

        // ---- The clan tab ----

        private Clan rinsClan() {
            Clan clan = world.clans.get(world.clanId);
            if (clan == null) {
                clan = new Clan(world.clanId, world.clanName, world.clanSlogan, world.rinsEmblem);
                clan.members.add(new int[] {world.otherId, 0});
                world.clans.put(clan.id, clan);
            }
            return clan;
        }

        private Clan clanOf(int playerId) {
            rinsClan();
            for (Clan clan : world.clans.values()) {
                if (member(clan, playerId) != null) {
                    return clan;
                }
            }
            return null;
        }

        private int[] member(Clan clan, int playerId) {
            for (int[] m : clan.members) {
                if (m[0] == playerId) {
                    return m;
                }
            }
            return null;
        }

        private String nameOf(int playerId) {
            if (playerId == world.otherId) {
                return world.otherName;
            }
            if (playerId == world.wandererId) {
                return world.wandererName;
            }
            Hero hero = world.character(playerId);
            return hero == null ? "?" : hero.name;
        }

        private void addClanRow(Clan clan, int from, String text) {
            clan.rows.add(0, new Object[] {0, world.nextClanRow++, from, nameOf(from), text, 0, 0});
        }

        private void sendClans(String text) throws IOException {
            rinsClan();
            List<Clan> found = new ArrayList<Clan>();
            for (Clan clan : world.clans.values()) {
                if (clan.name.toLowerCase().contains(text.toLowerCase())) {
                    found.add(clan);
                }
            }
            sendEmblems();
            Packet p = new Packet(85);
            p.out.writeByte(found.size());
            StringBuilder names = new StringBuilder();
            for (Clan clan : found) {
                int leader = -1;
                for (int[] m : clan.members) {
                    if (m[1] == 0) {
                        leader = m[0];
                    }
                }
                p.out.writeShort(clan.id);
                p.out.writeUTF(clan.name);
                p.out.writeUTF(clan.slogan);
                p.out.writeUTF(nameOf(leader));
                p.out.writeByte(clan.members.size());
                p.out.writeByte(world.clanMost);
                p.out.writeShort(clan.emblem);
                p.out.writeByte(1 + clan.members.size() / 5);
                names.append(names.length() == 0 ? "" : ", ").append(clan.name);
            }
            link.send(p);
            log("find clan \"" + text + "\" -> " + (found.isEmpty() ? "none" : names));
        }

        /** 19 kind 4: the leader gives the clan the emblem, for its price. */
        private void setEmblem(int emblem) throws IOException {
            Clan clan = clanOf(playing.id);
            if (clan == null || member(clan, playing.id)[1] != 0 || emblem < 0 || emblem >= world.emblemNames.length
                    || world.gold < world.emblemGold[emblem] || world.gems < world.emblemGems[emblem]) {
                message("The emblem cannot be changed.");
                log("clan emblem " + emblem + " -> refused");
                return;
            }
            payForEmblem(emblem);
            clan.emblem = (byte) emblem;
            sendOwnClan();
            log("clan emblem " + emblem + " (" + world.emblemNames[emblem] + ") -> " + clan.name);
        }

        /** The emblem's price, paid in gold and gems (118, 76). */
        private void payForEmblem(int emblem) throws IOException {
            world.gold -= world.emblemGold[emblem];
            world.gems -= world.emblemGems[emblem];
            sendGold();
            sendGems();
        }

        private void sendEmblems() throws IOException {
            Packet p = new Packet(86);
            p.out.writeByte(world.emblemNames.length);
            for (int i = 0; i < world.emblemNames.length; i++) {
                p.out.writeShort(i);
                p.out.writeUTF(world.emblemNames[i]);
                p.out.writeByte(1);
                p.out.writeShort(i + 1);
                p.out.writeInt(world.emblemGold[i]);
                p.out.writeInt(world.emblemGems[i]);
            }
            link.send(p);
        }

        private void sendMembers(Clan clan, boolean own) throws IOException {
            Packet p = new Packet(88);
            p.out.writeBoolean(own);
            p.out.writeByte(clan.members.size());
            for (int[] m : clan.members) {
                Hero hero = world.character(m[0]);
                int level = m[0] == world.otherId ? world.otherLevel : hero != null ? hero.level : 1;
                p.out.writeInt(m[0]);
                p.out.writeUTF(nameOf(m[0]));
                p.out.writeByte(m[1]);
                p.out.writeUTF("Level " + level);
                p.out.writeInt(level * 10);
                p.out.writeShort(1);
            }
            link.send(p);
        }

        private void sendClanRows(Clan clan) throws IOException {
            Packet p = new Packet(89);
            p.out.writeByte(clan.rows.size());
            for (Object[] row : clan.rows) {
                p.out.writeByte((Integer) row[0]);
                p.out.writeInt((Integer) row[1]);
                p.out.writeInt((Integer) row[2]);
                p.out.writeUTF((String) row[3]);
                p.out.writeUTF((String) row[4]);
                boolean request = (Integer) row[0] == 2;
                p.out.writeByte(request ? 2 : 0);
                if (request) {
                    p.out.writeUTF("Yes");
                    p.out.writeUTF("No");
                }
                p.out.writeByte((Integer) row[5]);
                p.out.writeByte((Integer) row[6]);
            }
            link.send(p);
        }

        /** The player's clan: its members and rows first (88, 89), then the clan itself (87). */
        private void sendOwnClan() throws IOException {
            Clan clan = clanOf(playing.id);
            Packet p = new Packet(87);
            if (clan == null) {
                p.out.writeShort(-1);
                link.send(p);
                return;
            }
            sendMembers(clan, true);
            sendClanRows(clan);
            p.out.writeShort(clan.id);
            p.out.writeUTF(clan.name);
            p.out.writeUTF(clan.slogan);
            int leader = -1;
            for (int[] m : clan.members) {
                if (m[1] == 0) {
                    leader = m[0];
                }
            }
            p.out.writeUTF(nameOf(leader));
            p.out.writeByte(member(clan, playing.id)[1]);
            p.out.writeShort(clan.emblem);
            p.out.writeByte(clan.members.size());
            p.out.writeByte(world.clanMost);
            int points = 0;
            for (int[] m : clan.members) {
                Hero hero = world.character(m[0]);
                points += m[0] == world.otherId ? world.otherLevel : hero != null ? hero.level : 1;
            }
            p.out.writeByte(1 + clan.members.size() / 5);
            p.out.writeInt(points);
            p.out.writeUTF(clan.members.size() < world.clanMost ? "Open to new members" : "Full");
            link.send(p);
        }

        // ---- Flags, pet, game info, special skills, bean tree ----

        private void sendFlags() throws IOException {
            Packet p = new Packet(60);
            p.out.writeByte(world.flagNames.length);
            for (int i = 0; i < world.flagNames.length; i++) {
                p.out.writeUTF(world.flagNames[i]);
                p.out.writeUTF(i == world.flag ? "Raised now" : i == 0 ? "Fights nobody" : "Fights every other flag");
            }
            link.send(p);
        }

        private void sendPet(boolean open) throws IOException {
            Packet p = new Packet(61);
            p.out.writeByte(open ? 1 : 0);
            p.out.writeUTF(world.petName);
            p.out.writeLong(120 + playing.level * 10L);
            p.out.writeLong(120 + playing.level * 10L);
            p.out.writeLong(60);
            p.out.writeLong(60);
            p.out.writeInt(8 + playing.level);
            p.out.writeInt(4 + playing.level / 2);
            p.out.writeByte(world.petMode);
            p.out.writeByte(world.petItems.length);
            for (short t : world.petItems) {
                p.out.writeShort(t);
            }
            SkillKind punch = world.skills.get(0);
            p.out.writeByte(1);
            p.out.writeByte(punch.id);
            p.out.writeUTF(punch.name);
            p.out.writeShort(punch.id);
            p.out.writeByte(1);
            p.out.writeByte(world.petLevel);
            link.send(p);
        }

        private void sendGameInfo() throws IOException {
            Packet p = new Packet(62);
            p.out.writeByte(world.gameInfo.length);
            for (String[] e : world.gameInfo) {
                p.out.writeShort(Short.parseShort(e[0]));
                p.out.writeUTF(e[1]);
                p.out.writeUTF(e[2]);
            }
            link.send(p);
        }

        /** The special skills, grouped into a tab per name in the order they first appear. */
        private void sendSpecialSkills() throws IOException {
            Map<String, List<String[]>> tabs = new LinkedHashMap<String, List<String[]>>();
            for (String[] s : world.specialSkills) {
                if (!tabs.containsKey(s[0])) {
                    tabs.put(s[0], new ArrayList<String[]>());
                }
                tabs.get(s[0]).add(s);
            }
            Packet p = new Packet(63);
            p.out.writeByte(tabs.size());
            for (Map.Entry<String, List<String[]>> tab : tabs.entrySet()) {
                p.out.writeUTF(tab.getKey());
                p.out.writeByte(tab.getValue().size());
                for (String[] s : tab.getValue()) {
                    p.out.writeShort(Short.parseShort(s[1]));
                    p.out.writeUTF(s[2]);
                }
            }
            link.send(p);
        }

        /** The tree, its beans, the seconds to the next one (0 when full) and where each hangs. */
        private void sendBeanTree() throws IOException {
            Packet p = new Packet(64);
            p.out.writeShort(world.treeX);
            p.out.writeShort(GROUND_Y);
            p.out.writeShort(1);
            p.out.writeInt(world.beans);
            p.out.writeInt(world.beanMax);
            long left = world.beans >= world.beanMax ? 0 : (world.nextBeanAt - System.currentTimeMillis() + 999) / 1000;
            p.out.writeInt((int) Math.max(0, left));
            p.out.writeByte(world.beanMax);
            for (int i = 0; i < world.beanMax; i++) {
                p.out.writeByte(-12 + i * 6);
                p.out.writeByte(10 + (i % 2) * 8);
            }
            link.send(p);
        }

        private String attack(int seed) throws IOException {
            if (seed < 0 || seed >= world.mobs.size()) {
                return " mob " + seed + ": none";
            }
            final Mob mob = world.mobs.get(seed);
            if (mob.hp <= 0) {
                return " mob " + seed + ": already dead";
            }
            long damage = Math.min(mob.hp, selectedSkill.amount + playing.level * 2L);
            mob.hp -= damage;
            if (mob.hp > 0) {
                hp = Math.max(1, hp - mob.level * 10L);
                Packet p = new Packet(113);
                p.out.writeByte(seed);
                p.out.writeLong(mob.hp);
                p.out.writeLong(damage);
                p.out.writeInt(playing.id);
                link.send(p);
                return " mob " + seed + ": -" + damage + " hp, " + mob.hp + " left";
            }
            Packet p = new Packet(114);
            p.out.writeByte(seed);
            p.out.writeLong(damage);
            p.out.writeInt(playing.id);
            link.send(p);
            Drop drop = new Drop(world.nextDropId++, world.mobKinds.get(mob.type).dropTemplate, mob.x, playing.id);
            world.drops.add(drop);
            p = new Packet(115);
            p.out.writeShort(drop.id);
            p.out.writeShort(drop.template);
            p.out.writeInt(drop.owner);
            p.out.writeShort(mob.x);
            p.out.writeShort(GROUND_Y - 20);
            p.out.writeShort(drop.x);
            p.out.writeShort(GROUND_Y);
            link.send(p);
            timer.schedule(new TimerTask() {
                public void run() {
                    respawn(mob);
                }
            }, RESPAWN_MILLIS);
            // The ticker tells the kill; a countdown on the HUD until the mob is back
            String kind = world.mobKinds.get(mob.type).name;
            ticker(playing.name + " defeated " + kind + ".");
            p = new Packet(25);
            p.out.writeByte(1);
            p.out.writeShort(mob.seed);
            p.out.writeUTF(kind + " back in");
            p.out.writeInt((int) (RESPAWN_MILLIS / 1000));
            link.send(p);
            questKill(mob.type);
            return " mob " + seed + ": -" + damage + " hp, killed, drop " + drop.id;
        }

        void respawn(Mob mob) {
            synchronized (world) {
                if (mob.hp > 0) {
                    return;
                }
                mob.hp = world.mobKinds.get(mob.type).maxHp;
                try {
                    Packet p = new Packet(122);
                    p.out.writeByte(mob.seed);
                    p.out.writeShort(mob.x);
                    p.out.writeShort(GROUND_Y);
                    p.out.writeLong(mob.hp);
                    link.send(p);
                    log("mob " + mob.seed + " is back with " + mob.hp + " hp");
                } catch (IOException e) {
                    log("mob " + mob.seed + " is back; client gone");
                }
            }
        }

        private String pickUp(int id) throws IOException {
            Drop drop = world.drop(id);
            if (drop == null) {
                message("There is nothing to pick up.");
                return "no such drop";
            }
            if (drop.owner != -1 && drop.owner != playing.id) {
                message("That is not yours.");
                return "belongs to " + drop.owner;
            }
            world.drops.remove(drop);
            world.addToBag(drop.template, 1);
            Packet p = new Packet(116);
            p.out.writeShort(drop.id);
            p.out.writeInt(playing.id);
            link.send(p);
            sendBag();
            Template t = world.templates.get(drop.template);
            message("You picked up " + t.name + ".");
            if (t.id == 2) {
                luckyDraw();
            }
            return "bag now holds " + world.bag.get(drop.template) + " x " + t.name;
        }

        private String buy(byte currency, short templateId) throws IOException {
            Template t = world.templates.get(templateId);
            if (t == null || t.price <= 0) {
                message("That is not for sale.");
                return "not for sale";
            }
            if (currency != 0) {
                return buyWithGems(t);
            }
            if (world.gold < t.price) {
                message("Not enough gold.");
                return "not enough gold (" + world.gold + " < " + t.price + ")";
            }
            world.gold -= t.price;
            world.addToBag(t.id, 1);
            sendGold();
            sendBag();
            message("You bought " + t.name + " for " + t.price + " gold.");
            return "bought, " + world.gold + " gold left";
        }

        // ---- Gems, the story quest ----

        /** Buys with gems, at the template's gem price, from the account's gems (76 after). */
        private String buyWithGems(Template t) throws IOException {
            Integer price = world.gemPrices.get(t.id);
            if (price == null) {
                message(t.name + " is not sold for gems.");
                return "no gem price";
            }
            if (world.gems < price) {
                message("Not enough gems.");
                return "not enough gems (" + world.gems + " < " + price + ")";
            }
            world.gems -= price;
            world.addToBag(t.id, 1);
            sendGems();
            sendBag();
            message("You bought " + t.name + " for " + price + " gems.");
            return "bought, " + world.gems + " gems left";
        }

        /** 76 gems {int}: the account's gems. */
        private void sendGems() throws IOException {
            Packet p = new Packet(76);
            p.out.writeInt(world.gems);
            link.send(p);
        }

        /**
         * After "play": 76 the gems; 77 story quest {short}: the number of the story quest the
         * character is on; for the pet's owner 78 may fuse {byte 1/0} (level fuseLevel or more).
         */
        private void sendGemsAndQuest() throws IOException {
            sendGems();
            Packet p = new Packet(77);
            Integer quest = world.storyQuest.get(playing.id);
            p.out.writeShort(quest == null ? 0 : quest);
            link.send(p);
            if (playing.id == world.petOwner) {
                p = new Packet(78);
                p.out.writeByte(playing.level >= world.fuseLevel ? 1 : 0);
                link.send(p);
            }
        }

        /**
         * 23 action {int}: 5 from the pet's owner fuses the pet with the character (its mode
         * becomes 5: 61 again); the id of a ranked player (the ranking's button) tells that
         * player's standing (23 notice).
         */
        private String action(int id) throws IOException {
            if (id == 5 && playing.id == world.petOwner) {
                if (playing.level < world.fuseLevel) {
                    message("Reach level " + world.fuseLevel + " first.");
                    return "pet fusion refused, level " + playing.level;
                }
                world.petMode = 5;
                message(world.petName + " fuses with you for good.");
                sendPet(false);
                return "pet fusion -> " + world.petName + " fused with " + playing.name;
            }
            for (String[] row : rank(0)) {
                if (Integer.parseInt(row[0]) == id) {
                    notice(row[1] + ", " + row[2] + ", " + (id == world.otherId ? world.otherGold : world.gold) + " gold.");
                    return "standing of " + row[1];
                }
            }
            return "nothing here for it";
        }

        /** 18 friend {int id}: more about a friend: on this map or not (23 notice). */
        private String friendDetails(int id) throws IOException {
            String name = world.friends.get(id);
            if (name == null) {
                notice("That player is not your friend.");
                return "not a friend";
            }
            boolean here = id == world.otherId;
            notice(name + (here ? " is on " + world.mapName + ", level " + world.otherLevel + "." : " is not online."));
            return name + (here ? " on the map" : " offline");
        }

        /**
         * The icon of an item template (its id is the template's id): a coloured gem drawn
         * here, so that a drop on the ground and the item in the bag show.
         */
        private void sendIcon(Template t) throws IOException {
            BufferedImage picture = new BufferedImage(14, 14, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = picture.createGraphics();
            int[] xs = {7, 13, 7, 1};
            int[] ys = {0, 7, 13, 7};
            g.setColor(new Color(Color.HSBtoRGB((t.name.hashCode() & 0xff) / 255f, 0.8f, 0.95f)));
            g.fillPolygon(xs, ys, 4);
            g.setColor(Color.BLACK);
            g.drawPolygon(xs, ys, 4);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            Packet p = new Packet(1);
            p.out.writeShort(t.id);
            p.out.writeInt(png.size());
            p.out.write(png.toByteArray());
            link.send(p);
        }

        /**
         * A plain picture for a mob type: a coloured blob drawn here, and an animation layout of
         * one region shown in every frame, standing on its feet.
         */
        private void sendMobPicture(int kind) throws IOException {
            MobKind k = world.mobKinds.get(kind);
            int w = 24 + kind * 4;
            int h = 24;
            BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = picture.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((k.name.hashCode() & 0xff) / 255f, 0.7f, 0.9f)));
            g.fillOval(0, 2, w - 1, h - 3);
            g.setColor(Color.BLACK);
            g.drawOval(0, 2, w - 1, h - 3);
            g.fillRect(w / 3, h / 3, 2, 3);
            g.fillRect(2 * w / 3, h / 3, 2, 3);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream layout = new DataOutputStream(bytes);
            layout.writeByte(1);
            layout.writeByte(0);
            layout.writeByte(0);
            layout.writeByte(0);
            layout.writeByte(w);
            layout.writeByte(h);
            // Mob animations use frames 0 to 14
            layout.writeShort(15);
            for (int frame = 0; frame < 15; frame++) {
                layout.writeByte(1);
                layout.writeShort(-w / 2);
                layout.writeShort(-h);
                layout.writeByte(0);
            }
            layout.writeShort(0);

            Packet p = new Packet(123);
            p.out.writeShort(kind);
            p.out.writeInt(bytes.size());
            p.out.write(bytes.toByteArray());
            p.out.writeInt(png.size());
            p.out.write(png.toByteArray());
            link.send(p);
        }

        /** op 0 uses (a bean heals) or wears (clothes) the bag slot, op 1 drops it; from 0 = what is worn. */
        private String useOrDrop(byte op, byte from, int slot) throws IOException {
            if (from != 1 && op == 1) {
                return dropWorn(slot);
            }
            if (from != 1) {
                return moveItem((byte) 3, (byte) slot);
            }
            Short id = bagTemplate(slot);
            if (id == null) {
                message("Nothing is there.");
                return "empty slot";
            }
            Template t = world.templates.get(id);
            if (op == 1) {
                world.bag.remove(id);
                sendBag();
                message("You dropped " + t.name + ".");
                return "dropped " + t.name;
            }
            if (t.category == 0) {
                return moveItem((byte) 4, (byte) slot);
            }
            if (t.category != 6) {
                message("You cannot use that.");
                return t.name + " cannot be used";
            }
            takeOne(world.bag, id);
            sendBag();
            hp = MAX_HP;
            mp = MAX_MP;
            sendHpMp();
            message("You used " + t.name + ".");
            return "used " + t.name + ", " + (world.bag.containsKey(id) ? world.bag.get(id) : 0) + " left";
        }

        /** code 0 box -> bag, 1 bag -> box, 3 worn -> bag, 4 bag -> worn (clothes only). */
        private String moveItem(byte code, byte slot) throws IOException {
            Short id;
            if (code == 0) {
                id = nth(world.box, slot);
                if (id == null) {
                    return "empty box slot";
                }
                int n = world.box.remove(id);
                world.addToBag(id, n);
                sendBox();
                sendBag();
                return n + " x " + world.templates.get(id).name + " to the bag";
            }
            if (code == 1) {
                id = bagTemplate(slot);
                if (id == null) {
                    return "empty bag slot";
                }
                int n = world.bag.remove(id);
                Integer had = world.box.get(id);
                world.box.put(id, (had == null ? 0 : had) + n);
                sendBox();
                sendBag();
                return n + " x " + world.templates.get(id).name + " to the box";
            }
            if (code == 3 || code == 5) { // 5, the inventory tab's worn item chosen
                if (slot < 0 || slot >= world.worn.size()) {
                    return "nothing worn there";
                }
                id = world.worn.remove(slot);
                world.addToBag(id, 1);
                sendWorn();
                sendBag();
                return "took off " + world.templates.get(id).name;
            }
            if (code == 4) {
                id = bagTemplate(slot);
                if (id == null || world.templates.get(id).category != 0) {
                    message("You cannot wear that.");
                    return "not wearable";
                }
                takeOne(world.bag, id);
                world.worn.add(id);
                sendWorn();
                sendBag();
                message("You put on " + world.templates.get(id).name + ".");
                return "wore " + world.templates.get(id).name;
            }
            return "move " + code + " not handled by the stand-in";
        }

        /** The template in the bag slot (the bag's order), or null. */
        private Short bagTemplate(int slot) {
            return nth(world.bag, slot);
        }

        private static Short nth(Map<Short, Integer> items, int index) {
            int i = 0;
            for (Short id : items.keySet()) {
                if (i++ == index) {
                    return id;
                }
            }
            return null;
        }

        private static void takeOne(Map<Short, Integer> items, Short id) {
            int n = items.get(id) - 1;
            if (n > 0) {
                items.put(id, n);
            } else {
                items.remove(id);
            }
        }

        /** Raises a potential stat by amount points; a point of HP or MP costs its base + 1000, of the others its base. */
        private String addPotential(int row, int amount) throws IOException {
            if (row < 0 || row >= world.potential.length || amount <= 0) {
                sendPotential();
                return "no such stat";
            }
            long cost = 0;
            for (int i = 0; i < amount; i++) {
                int base = world.potential[row] + i * world.potentialStep[row];
                cost += row < 2 ? base + 1000 : base;
            }
            if (cost > world.gold) {
                message("Not enough gold.");
                sendPotential();
                return "not enough gold (" + world.gold + " < " + cost + ")";
            }
            world.gold -= cost;
            world.potential[row] += amount * world.potentialStep[row];
            sendGold();
            sendPotential();
            return "now " + world.potential[row] + ", " + world.gold + " gold left";
        }

        private void sendPotential() throws IOException {
            Packet p = new Packet(46);
            for (int i = 0; i < world.potential.length; i++) {
                p.out.writeInt(world.potential[i]);
                p.out.writeInt(world.potentialStep[i]);
            }
            link.send(p);
        }

        private void sendWorn() throws IOException {
            Packet p = new Packet(41);
            p.out.writeByte(world.worn.size());
            for (Short id : world.worn) {
                p.out.writeShort(id);
            }
            link.send(p);
        }

        /** The shop of NPC 5: per tab the templates of that category with a price (tab 0 beans, 1 clothes). */
        private void sendShop() throws IOException {
            Packet p = new Packet(42);
            p.out.writeByte(0);
            p.out.writeByte(world.shopTabs.length);
            for (int tab = 0; tab < world.shopTabs.length; tab++) {
                p.out.writeUTF(world.shopTabs[tab]);
                List<Template> wares = new ArrayList<Template>();
                for (Template t : world.templates.values()) {
                    if (t.price > 0 && (t.category == 6) == (tab == 0)) {
                        wares.add(t);
                    }
                }
                p.out.writeByte(wares.size());
                for (Template t : wares) {
                    p.out.writeShort(t.id);
                    p.out.writeInt(t.price);
                    // The gem price, 0 = not sold for gems
                    Integer gemPrice = world.gemPrices.get(t.id);
                    p.out.writeInt(gemPrice == null ? 0 : gemPrice);
                }
            }
            link.send(p);
        }

        private void sendBox() throws IOException {
            sendItemCounts(43, world.box);
        }

        /** A packet of this type with the count of the items, then each item's template and quantity. */
        private void sendItemCounts(int type, Map<Short, Integer> items) throws IOException {
            Packet p = new Packet(type);
            p.out.writeByte(items.size());
            for (Map.Entry<Short, Integer> e : items.entrySet()) {
                p.out.writeShort(e.getKey());
                p.out.writeInt(e.getValue());
            }
            link.send(p);
        }

        private void sendZoneCount() throws IOException {
            Packet p = new Packet(44);
            p.out.writeByte(world.zonePlayers.length);
            link.send(p);
        }

        /** The zones: id, crowding (0 free, 1 busy, 2 full), players, most players, no names. */
        private void sendZones() throws IOException {
            Packet p = new Packet(45);
            p.out.writeByte(world.zonePlayers.length);
            for (int i = 0; i < world.zonePlayers.length; i++) {
                int n = world.zonePlayers[i];
                p.out.writeByte(i);
                p.out.writeByte(n >= world.zoneMax ? 2 : n >= world.zoneMax / 2 ? 1 : 0);
                p.out.writeByte(n);
                p.out.writeByte(world.zoneMax);
                p.out.writeByte(0);
            }
            link.send(p);
        }

        /**
         * 42 {kind, sort, id}: kind 0 asks a player into one's team, 1 accepts a player's
         * invitation, 2 leaves. Rin already leads a team: asked, she invites the player into hers
         * (20); once the player accepted (a message, 120), she calls the player to her side (22).
         */
        private String teamRequest(byte kind, int sort, int id) throws IOException {
            if (id != world.otherId) {
                notice("That player is not here.");
                return "nobody";
            }
            if (kind == 0) {
                invitation = sort;
                Packet p = new Packet(20);
                p.out.writeInt(world.otherId);
                p.out.writeUTF(world.otherName + " leads a team already and invites you to join it.");
                p.out.writeByte(sort);
                link.send(p);
                return "invited back by " + world.otherName;
            }
            if (kind == 1 && invitation == sort) {
                invitation = 0;
                inTeam = true;
                message("You joined " + world.otherName + "'s team.");
                Packet p = new Packet(22);
                p.out.writeUTF(world.otherName + " calls you to her side.");
                p.out.writeInt(world.otherX);
                p.out.writeInt(GROUND_Y);
                link.send(p);
                return "joined, called to " + world.otherX + "," + GROUND_Y;
            }
            if (kind == 2 && inTeam) {
                inTeam = false;
                notice("You left " + world.otherName + "'s team.");
                return "left";
            }
            notice("There is no such invitation.");
            return "no invitation";
        }

        /**
         * The answer (38 with id -1) to a call to a place: 1 goes there (the player comes
         * again, 106), next to Rin, who then asks to trade (53 op 0); 2 stays.
         */
        private String answerCall(byte kind, int toX, int toY) throws IOException {
            if (kind != 1) {
                chat(world.otherId, "Maybe later, then.");
                return "stays";
            }
            x = toX - 30;
            y = toY;
            sendPlayer();
            Packet p = new Packet(53);
            p.out.writeByte(0);
            p.out.writeInt(world.otherId);
            link.send(p);
            return "moved to " + x + "," + y + ", " + world.otherName + " asks to trade";
        }

        /**
         * The chat "wish" calls the dragon to where the player stands (71); while it is up,
         * the next chat line is the wish: it is granted (120), the dragon goes (71) and fireworks
         * celebrate it for FIREWORK_MILLIS (72 on, then off).
         */
        private String wish(String text) throws IOException {
            Packet p = new Packet(71);
            if (!dragonUp) {
                dragonUp = true;
                p.out.writeBoolean(true);
                p.out.writeBoolean(false);
                p.out.writeShort(x);
                p.out.writeShort(y);
                p.out.writeBoolean(true);
                link.send(p);
                message("The dragon has come. Say your wish.");
                return "the dragon comes to " + x + "," + y;
            }
            dragonUp = false;
            p.out.writeBoolean(false);
            link.send(p);
            message("Your wish \"" + text + "\" is granted!");
            fireworks(true);
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        fireworks(false);
                    } catch (IOException e) {
                        log("fireworks off: " + e.getMessage());
                    }
                }
            }, FIREWORK_MILLIS);
            return "wish granted, the dragon goes, fireworks for " + FIREWORK_MILLIS / 1000 + " s";
        }

        private void fireworks(boolean on) throws IOException {
            Packet p = new Packet(72);
            p.out.writeBoolean(on);
            link.send(p);
        }

        private void notice(String text) throws IOException {
            Packet p = new Packet(23);
            p.out.writeUTF(text);
            link.send(p);
        }

        /**
         * A star stone picked up draws a lucky number of three digits (26); three equal digits
         * win 100 gold (118).
         */
        private void luckyDraw() throws IOException {
            int number = new Random().nextInt(1000);
            String digits = String.valueOf(1000 + number).substring(1);
            boolean win = digits.charAt(0) == digits.charAt(1) && digits.charAt(1) == digits.charAt(2);
            Packet p = new Packet(26);
            p.out.writeUTF(digits);
            p.out.writeUTF("Lucky number " + digits + (win ? ": you win 100 gold!" : ": no prize this time."));
            link.send(p);
            if (win) {
                world.gold += 100;
                sendGold();
            }
            log("lucky draw " + digits + (win ? " -> wins" : " -> no prize"));
        }

        private void ticker(String text) throws IOException {
            Packet p = new Packet(24);
            p.out.writeUTF(text);
            link.send(p);
        }

        /**
         * Puts up the anti-bot question: four random letters to type, shown on a keyboard of
         * those letters and one more, shuffled; the typed window starts as "----".
         */
        private String askCaptcha() throws IOException {
            Random random = new Random();
            StringBuilder answer = new StringBuilder();
            List<Character> keys = new ArrayList<Character>();
            while (keys.size() < 5) {
                char c = (char) ('A' + random.nextInt(26));
                if (!keys.contains(c)) {
                    keys.add(c);
                    if (answer.length() < 4) {
                        answer.append(c);
                    }
                }
            }
            java.util.Collections.shuffle(keys, random);
            StringBuilder keyboard = new StringBuilder();
            for (char c : keys) {
                keyboard.append(c);
            }
            captcha = answer.toString();
            typed.setLength(0);
            typed.append("----");
            Packet p = new Packet(10);
            p.out.writeUTF(keyboard.toString());
            p.out.writeUTF(typed.toString());
            link.send(p);
            message("Anti-bot check: type " + captcha + ".");
            return captcha + " on " + keyboard;
        }

        private void message(String text) throws IOException {
            Packet p = new Packet(120);
            p.out.writeUTF(text);
            link.send(p);
        }

        /** 55: a ranking; with choices set, its rows are the rankings one may ask for. */
        private void sendRanking(byte choices, String caption, List<String[]> rows) throws IOException {
            Packet p = new Packet(55);
            p.out.writeByte(choices);
            p.out.writeUTF(caption);
            p.out.writeByte(rows.size());
            for (int i = 0; i < rows.size(); i++) {
                String[] r = rows.get(i);
                p.out.writeInt(Integer.parseInt(r[0]));
                p.out.writeUTF(r[1]);
                p.out.writeInt(i + 1);
                p.out.writeUTF(r[2]);
                p.out.writeUTF(r[3]);
                p.out.writeUTF(r[4]);
                p.out.writeUTF(r[5]);
            }
            link.send(p);
        }

        /** The world's players ranked by level (row 0) or by gold (row 1): {id, name, level, value, title, text}. */
        private List<String[]> rank(int by) {
            List<String[]> rows = new ArrayList<String[]>();
            List<long[]> keyed = new ArrayList<long[]>();
            for (Hero c : world.characters) {
                keyed.add(new long[] {c.id, by == 0 ? c.level : world.gold});
            }
            keyed.add(new long[] {world.otherId, by == 0 ? world.otherLevel : world.otherGold});
            java.util.Collections.sort(keyed, (a, b) -> Long.compare(b[1], a[1]));
            for (long[] k : keyed) {
                Hero c = world.character((int) k[0]);
                String name = c != null ? c.name : world.otherName;
                int level = c != null ? c.level : world.otherLevel;
                rows.add(new String[] {String.valueOf(k[0]), name, "Level " + level, String.valueOf(k[1]),
                        world.rankings[by], name + " has " + k[1] + (by == 0 ? " levels." : " gold.")});
            }
            return rows;
        }

        /** 56: the bag (state 0, id = template) and the listings of the consignment market. */
        private void sendMarket() throws IOException {
            Packet p = new Packet(56);
            p.out.writeByte(1);
            p.out.writeByte(0);
            p.out.writeByte(world.bag.size() + world.market.size());
            for (Map.Entry<Short, Integer> e : world.bag.entrySet()) {
                p.out.writeShort(e.getKey());
                p.out.writeInt(e.getValue());
                p.out.writeByte(0);
                p.out.writeInt(-1);
                p.out.writeInt(-1);
                p.out.writeInt(e.getKey());
            }
            for (int[] l : world.market) {
                p.out.writeShort(l[1]);
                p.out.writeInt(l[2]);
                p.out.writeByte(l[3]);
                p.out.writeInt(l[4]);
                p.out.writeInt(-1);
                p.out.writeInt(l[0]);
            }
            link.send(p);
        }

        private int[] listing(int id) {
            for (int[] l : world.market) {
                if (l[0] == id) {
                    return l;
                }
            }
            return null;
        }

        /** 0 put up (template, price, count), 1 take back, 2 claim the gold of a sale, 5 move up to the top. */
        private String consign(byte op, int id, int price, int count) throws IOException {
            String result;
            int[] l = listing(id);
            if (op == 0) {
                Integer have = world.bag.get((short) id);
                count = Math.max(1, count);
                if (have == null || have < count || price <= 0) {
                    message("You cannot put that up.");
                    return "refused";
                }
                if (have == count) {
                    world.bag.remove((short) id);
                } else {
                    world.bag.put((short) id, have - count);
                }
                world.market.add(new int[] {world.nextListing++, id, count, 1, price});
                sendBag();
                result = "listed " + count + " x " + id + " for " + price;
            } else if (l == null) {
                message("No such listing.");
                return "no listing " + id;
            } else if (op == 1 && l[3] == 1) {
                world.market.remove(l);
                world.addToBag((short) l[1], l[2]);
                sendBag();
                result = "taken back";
            } else if (op == 2 && l[3] == 2) {
                world.market.remove(l);
                world.gold += l[4];
                sendGold();
                message("You get " + l[4] + " gold for your " + world.templates.get((short) l[1]).name + ".");
                result = "claimed " + l[4] + " gold, now " + world.gold;
            } else if (op == 5 && l[3] == 1) {
                world.market.remove(l);
                world.market.add(0, l);
                result = "moved to the top";
            } else {
                message("That cannot be done with this listing.");
                return "refused";
            }
            sendMarket();
            return result;
        }

        /** 52: the smith's combine panel, with his words and the recipes. */
        private void sendCombine(String words) throws IOException {
            Packet p = new Packet(52);
            p.out.writeShort(world.smithId);
            p.out.writeByte(1 + world.recipes.size());
            p.out.writeUTF(words);
            for (Map.Entry<String, Short> r : world.recipes.entrySet()) {
                StringBuilder line = new StringBuilder();
                for (String id : r.getKey().split(",")) {
                    line.append(line.length() == 0 ? "" : " + ").append(world.templates.get(Short.valueOf(id)).name);
                }
                p.out.writeUTF(line.append(" = ").append(world.templates.get(r.getValue()).name).toString());
            }
            link.send(p);
        }

        /** Melts one of each item put in into what the recipe makes. */
        private String combine(List<Short> put) throws IOException {
            List<Short> sorted = new ArrayList<Short>(put);
            java.util.Collections.sort(sorted);
            StringBuilder key = new StringBuilder();
            for (Short id : sorted) {
                key.append(key.length() == 0 ? "" : ",").append(id);
            }
            Short made = world.recipes.get(key.toString());
            if (made == null) {
                message("Smith: I know no way to melt these together.");
                return "no recipe";
            }
            for (Short id : sorted) {
                Integer have = world.bag.get(id);
                if (have == null || have <= 0) {
                    message("Smith: you do not have that.");
                    return "missing " + id;
                }
            }
            for (Short id : sorted) {
                int left = world.bag.get(id) - 1;
                if (left > 0) {
                    world.bag.put(id, left);
                } else {
                    world.bag.remove(id);
                }
            }
            world.addToBag(made, 1);
            sendBag();
            String name = world.templates.get(made).name;
            message("Smith: here is your " + name + ".");
            sendCombine("Smith: your " + name + " is ready. More?");
            return "made " + name + ", bag " + world.bag;
        }

        // The trade with Rin: the bag slots offered (slot -> quantity), the gold, the lock
        private Map<Integer, Integer> tradeItems;
        private int tradeGold;
        private boolean tradeLocked;

        /** 53 op 1 opens the trade with Rin, then 53 op 2 shows her offer (she locks it at once). */
        private void startTrade() throws IOException {
            tradeItems = new LinkedHashMap<Integer, Integer>();
            tradeGold = 0;
            tradeLocked = false;
            Packet p = new Packet(53);
            p.out.writeByte(1);
            p.out.writeInt(world.otherId);
            link.send(p);
            p = new Packet(53);
            p.out.writeByte(2);
            p.out.writeInt(world.otherGold);
            p.out.writeByte(world.otherOffer.size());
            for (Map.Entry<Short, Integer> e : world.otherOffer.entrySet()) {
                p.out.writeShort(e.getKey());
                p.out.writeInt(e.getValue());
            }
            link.send(p);
        }

        /** A trade step: 2 offer (slot, quantity; slot -1 = gold), 4 take back, 5 lock, 3 cancel, 7 accept. */
        private String trade(byte op, int slot, int value) throws IOException {
            if (tradeItems == null) {
                return "no trade";
            }
            List<Short> order = new ArrayList<Short>(world.bag.keySet());
            switch (op) {
            case 2:
                if (slot < 0) {
                    tradeGold = Math.max(0, Math.min(value, world.gold));
                    return "gold " + tradeGold;
                }
                if (slot >= order.size()) {
                    return "no item in slot " + slot;
                }
                tradeItems.put(slot, Math.max(1, Math.min(value, world.bag.get(order.get(slot)))));
                return "offered " + tradeItems;
            case 4:
                tradeItems.remove(slot);
                return "offered " + tradeItems;
            case 5:
                tradeLocked = true;
                return "locked";
            case 3:
                tradeItems = null;
                message("The trade was cancelled.");
                return "cancelled";
            case 7:
                if (!tradeLocked) {
                    return "not locked";
                }
                StringBuilder given = new StringBuilder();
                for (Map.Entry<Integer, Integer> e : tradeItems.entrySet()) {
                    if (e.getKey() < order.size()) {
                        short t = order.get(e.getKey());
                        int left = world.bag.get(t) - e.getValue();
                        if (left > 0) {
                            world.bag.put(t, left);
                        } else {
                            world.bag.remove(t);
                        }
                        given.append(e.getValue()).append(" x ").append(world.templates.get(t).name).append(' ');
                    }
                }
                for (Map.Entry<Short, Integer> e : world.otherOffer.entrySet()) {
                    world.addToBag(e.getKey(), e.getValue());
                }
                world.gold += world.otherGold - tradeGold;
                tradeItems = null;
                sendBag();
                sendGold();
                message("Trade done with " + world.otherName + ".");
                return "gave " + given + "and " + tradeGold + " gold, got " + world.otherOffer + " and "
                        + world.otherGold + " gold; bag " + world.bag + ", gold " + world.gold;
            default:
                return "unknown step";
            }
        }

        private void privateMessage(int from, String name, String text) throws IOException {
            Packet p = new Packet(50);
            p.out.writeInt(from);
            p.out.writeUTF(name);
            p.out.writeUTF(text);
            link.send(p);
        }

        /** The friends (51 kind 0) or enemies (kind 1); one is online when he is on the map. */
        private void sendFriends(boolean enemies) throws IOException {
            Map<Integer, String> names = enemies ? world.enemies : world.friends;
            Packet p = new Packet(51);
            p.out.writeByte(enemies ? 1 : 0);
            p.out.writeByte(names.size());
            for (Map.Entry<Integer, String> e : names.entrySet()) {
                boolean online = e.getKey() == world.otherId;
                p.out.writeInt(e.getKey());
                p.out.writeUTF(e.getValue());
                p.out.writeBoolean(online);
                p.out.writeUTF(online ? "On " + world.mapName : "Offline");
            }
            link.send(p);
        }

        private void chat(int from, String text) throws IOException {
            Packet p = new Packet(119);
            p.out.writeInt(from);
            p.out.writeUTF(text);
            link.send(p);
        }

        /**
         * 30: the names of the map ids the client's map lists and routes use (0..133): the
         * world's map under its name, the others, which this world does not have, as "Map id".
         */
        private void sendMapNames() throws IOException {
            Packet p = new Packet(30);
            p.out.writeShort(134);
            for (int id = 0; id < 134; id++) {
                p.out.writeUTF(id == world.mapId ? world.mapName : id == world.hillsId ? world.hillsName : "Map " + id);
            }
            link.send(p);
        }

        private void sendBag() throws IOException {
            sendItemCounts(117, world.bag);
        }

        private void record(String key, byte[] data) throws IOException {
            Packet p = new Packet(101);
            p.out.writeUTF(key);
            p.out.writeInt(data.length);
            p.out.write(data);
            link.send(p);
        }

        /** The data records the client keeps (the RMS "NR" records), then the tables. */
        private void sendData() throws IOException {
            // NR_part: short n; per part byte nPoints, per point short icon, byte dx, byte dy
            // (the part icons are 100 and up, apart from the item icons, which are the items' ids)
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(3);
            for (int part = 0; part < 3; part++) {
                out.writeByte(4);
                for (int point = 0; point < 4; point++) {
                    out.writeShort(100 + part * 4 + point);
                    out.writeByte(-4 + point * 2);
                    out.writeByte(-(part * 10 + point));
                }
            }
            record("NR_part", bytes.toByteArray());
            // NR_effect, NR_arrow, NR_dart: this world has no effects, arrows or darts, so each
            // holds a count of 0
            byte[] none = {0, 0};
            record("NR_effect", none);
            record("NR_arrow", none);
            record("NR_dart", none);
            // NR_skill: short n; per skill short id, short range, byte 0, byte 0 effects on the
            // caster, byte 0 effects on the target (one plain animation per skill)
            bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);
            out.writeShort(world.skills.size());
            for (SkillKind k : world.skills) {
                out.writeShort(k.id);
                out.writeShort(k.range);
                out.writeByte(0);
                out.writeByte(0);
                out.writeByte(0);
            }
            record("NR_skill", bytes.toByteArray());
            record("NRdataVersion", new byte[] {1});
            record("NRmapVersion", new byte[] {1});
            record("NRskillVersion", new byte[] {1});
            record("NRitemVersion", new byte[] {1});

            Packet p = new Packet(102);
            p.out.writeShort(world.templates.size());
            for (Template t : world.templates.values()) {
                p.out.writeShort(t.id);
                p.out.writeByte(t.category);
                p.out.writeByte(0);
                p.out.writeUTF(t.name);
                p.out.writeUTF(t.desc);
                p.out.writeInt(100);
                p.out.writeShort(t.id);
                p.out.writeShort(1);
                p.out.writeBoolean(t.category == 6 || t.category == 12);
            }
            link.send(p);
            for (Template t : world.templates.values()) {
                sendIcon(t);
            }

            p = new Packet(103);
            p.out.writeByte(world.mobKinds.size());
            for (MobKind k : world.mobKinds) {
                p.out.writeUTF(k.name);
                p.out.writeByte(0);
                p.out.writeShort(40);
                p.out.writeByte(2);
                p.out.writeLong(k.maxHp);
            }
            link.send(p);
        }

        private void sendCharacters() throws IOException {
            Packet p = new Packet(104);
            p.out.writeByte(world.characters.size());
            for (Hero c : world.characters) {
                p.out.writeInt(c.id);
                p.out.writeUTF(c.name);
                p.out.writeShort(c.head);
                p.out.writeShort(c.body);
                p.out.writeShort(c.leg);
                p.out.writeLong(c.level);
            }
            link.send(p);
        }

        /** 40 hp and mp {long hp, long mp}: the player's. */
        private void sendHpMp() throws IOException {
            Packet p = new Packet(40);
            p.out.writeLong(hp);
            p.out.writeLong(mp);
            link.send(p);
        }

        /** 118 gold {int}: the account's gold. */
        private void sendGold() throws IOException {
            Packet p = new Packet(118);
            p.out.writeInt(world.gold);
            link.send(p);
        }

        /** 106: the player who plays and where he stands. */
        private void sendPlayer() throws IOException {
            Packet p = new Packet(106);
            p.out.writeInt(playing.id);
            p.out.writeUTF(playing.name);
            p.out.writeByte(0);
            p.out.writeShort(x);
            p.out.writeShort(y);
            p.out.writeLong(hp);
            p.out.writeLong(MAX_HP);
            p.out.writeLong(mp);
            p.out.writeLong(MAX_MP);
            p.out.writeInt(world.gold);
            p.out.writeInt(playing.level);
            link.send(p);
        }

        /** 105: the tiles of the map of this id and name. */
        private void sendGround(int mapId, String mapName) throws IOException {
            Packet p = new Packet(105);
            p.out.writeShort(mapId);
            p.out.writeByte(0);
            p.out.writeByte(zone);
            p.out.writeUTF(mapName);
            p.out.writeByte(TILE);
            p.out.writeShort(COLS);
            p.out.writeShort(ROWS);
            // tile 1 is the ground one stands on, tile 2 the earth below it
            for (int row = 0; row < ROWS; row++) {
                for (int col = 0; col < COLS; col++) {
                    p.out.writeByte(row < GROUND_ROW ? 0 : row == GROUND_ROW ? 1 : 2);
                }
            }
            p.out.writeByte(3);
            p.out.writeInt(0);
            p.out.writeInt(2);
            p.out.writeInt(0);
            link.send(p);
        }

        /** Everything the client needs to stand on the map (the player first), then "map ready". */
        private void sendMap() throws IOException {
            sendPlayer();
            sendGround(world.mapId, world.mapName);

            sendBag();

            Packet p = new Packet(124);
            p.out.writeByte(world.skills.size());
            for (SkillKind k : world.skills) {
                p.out.writeByte(k.id);
                p.out.writeUTF(k.name);
                p.out.writeShort(k.id);
                p.out.writeByte(k.type);
                p.out.writeByte(1);
                p.out.writeLong(k.mp);
                p.out.writeInt(k.amount);
                p.out.writeInt(k.cooldown);
                p.out.writeShort(k.range);
            }
            p.out.writeByte(world.bar.length);
            p.out.write(world.bar);
            p.out.writeByte(world.bar.length);
            p.out.write(world.bar);
            link.send(p);
            sendSkillBook();

            p = new Packet(107);
            p.out.writeByte(world.mobs.size());
            for (Mob m : world.mobs) {
                p.out.writeByte(m.type);
                p.out.writeShort(m.x);
                p.out.writeShort(GROUND_Y);
                p.out.writeLong(m.hp);
                p.out.writeLong(world.mobKinds.get(m.type).maxHp);
                p.out.writeByte(m.level);
            }
            link.send(p);

            p = new Packet(108);
            p.out.writeByte(world.drops.size());
            for (Drop d : world.drops) {
                p.out.writeShort(d.id);
                p.out.writeShort(d.template);
                p.out.writeShort(d.x);
                p.out.writeShort(GROUND_Y);
                p.out.writeInt(d.owner);
            }
            link.send(p);

            p = new Packet(109);
            p.out.writeByte(2 + world.serviceNpcs.length);
            p.out.writeShort(world.npcId);
            p.out.writeByte(0);
            p.out.writeShort(world.npcX);
            p.out.writeShort(GROUND_Y);
            p.out.writeUTF(world.npcName);
            p.out.writeShort(world.boxNpcId);
            p.out.writeByte(0);
            p.out.writeShort(world.boxNpcX);
            p.out.writeShort(GROUND_Y);
            p.out.writeUTF(world.boxNpcName);
            for (int i = 0; i < world.serviceNpcs.length; i++) {
                p.out.writeShort(world.serviceNpcs[i]);
                p.out.writeByte(0);
                p.out.writeShort(world.serviceX[i]);
                p.out.writeShort(GROUND_Y);
                p.out.writeUTF(world.serviceNames[i]);
            }
            link.send(p);
            sendZoneCount();

            p = new Packet(110);
            p.out.writeInt(world.otherId);
            p.out.writeUTF(world.otherName);
            p.out.writeShort(world.otherX);
            p.out.writeShort(GROUND_Y);
            p.out.writeLong(300);
            p.out.writeLong(300);
            link.send(p);
            // The strongest kind of mob on the map is its boss; the ticker announces it once (a
            // map reload or a new login is no new appearance)
            MobKind boss = world.mobKinds.get(0);
            for (Mob m : world.mobs) {
                if (world.mobKinds.get(m.type).maxHp > boss.maxHp) {
                    boss = world.mobKinds.get(m.type);
                }
            }
            if (!world.bossAnnounced) {
                world.bossAnnounced = true;
                ticker("BOSS " + boss.name + " appear at " + world.mapName);
            }

            onHills = false;
            sendPortals();
            link.send(new Packet(121));
        }

        /** 31: the portal of the map the player is on, with the name of the map it leads to. */
        private void sendPortals() throws IOException {
            Packet p = new Packet(31);
            p.out.writeByte(1);
            p.out.writeShort(onHills ? 0 : COLS * TILE - PORTAL_WIDTH);
            p.out.writeShort(onHills ? PORTAL_WIDTH : COLS * TILE);
            p.out.writeShort(GROUND_Y);
            p.out.writeUTF(onHills ? world.mapName : world.hillsName);
            link.send(p);
        }

        /** The second map: the player, the ground, the bag, no mobs, drops or NPCs, its portal. */
        private void sendHills() throws IOException {
            sendPlayer();
            sendGround(world.hillsId, world.hillsName);
            sendBag();
            for (int type = 107; type <= 109; type++) {
                Packet p = new Packet(type);
                p.out.writeByte(0);
                link.send(p);
            }
            sendPortals();
            link.send(new Packet(121));
        }
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 14445;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("[stub] stand-in game server on 127.0.0.1:" + server.getLocalPort());
        System.out.flush();
        World world = new World();
        Timer timer = new Timer("respawn", true);
        int number = 0;
        while (true) {
            Socket socket = server.accept();
            Thread t = new Thread(new Session(socket, world, ++number, timer));
            t.setDaemon(true);
            t.start();
        }
    }
}

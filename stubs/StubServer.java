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
 *
 * Server -> client:
 * 100 login refused {UTF text}
 * 101 data record {UTF key, int n, n bytes} (NR_part, NR_effect, NR_arrow, NR_dart, NR_skill,
 *     NR*Version)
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
 * 124 skills {byte n, n x (byte id, UTF name, short icon, byte type, byte level, long mp cost,
 *     int amount, int cooldown ms, short range), byte a, a bytes bar A, byte b, b bytes bar B}
 * After a login: 101..., 102, 103, 104. After "play": 106, 105, 117, 124, 107, 108, 109, 110,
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
        final int mapId = 1;
        final String mapName = "Stand-in field";
        final short npcId = 5;
        final String npcName = "Shopkeeper";
        final short npcX = 80;
        final int otherId = 2001;
        final String otherName = "Rin";
        final short otherX = 300;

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
                sendMap();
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
                log("talk to NPC " + npc + " -> " + n + " wares");
                return;
            }
            case 4: {
                int nMobs = in.readByte();
                StringBuilder result = new StringBuilder();
                for (int i = 0; i < nMobs; i++) {
                    result.append(attack(in.readByte()));
                }
                int nPlayers = in.readByte();
                for (int i = 0; i < nPlayers; i++) {
                    result.append(" player ").append(in.readInt()).append(": no fighting here");
                }
                log("skill on " + nMobs + " mobs, " + nPlayers + " players ->" + result);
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
                    log("private chat to " + to + " \"" + text + "\" -> answered");
                } else {
                    message("That player is not here.");
                    log("private chat to " + to + " -> nobody");
                }
                return;
            }
            case 44: {
                String text = in.readUTF();
                chat(playing.id, text);
                log("chat \"" + text + "\" -> shown");
                return;
            }
            default:
                log("request " + type + " (" + length + " bytes) -> not handled by the stand-in");
            }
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
            return "bag now holds " + world.bag.get(drop.template) + " x " + t.name;
        }

        private String buy(byte currency, short templateId) throws IOException {
            Template t = world.templates.get(templateId);
            if (t == null || t.price <= 0) {
                message("That is not for sale.");
                return "not for sale";
            }
            if (currency != 0) {
                message("You have no gems.");
                return "no gems";
            }
            if (world.gold < t.price) {
                message("Not enough gold.");
                return "not enough gold (" + world.gold + " < " + t.price + ")";
            }
            world.gold -= t.price;
            world.addToBag(t.id, 1);
            Packet p = new Packet(118);
            p.out.writeInt(world.gold);
            link.send(p);
            sendBag();
            message("You bought " + t.name + " for " + t.price + " gold.");
            return "bought, " + world.gold + " gold left";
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

        private void message(String text) throws IOException {
            Packet p = new Packet(120);
            p.out.writeUTF(text);
            link.send(p);
        }

        private void chat(int from, String text) throws IOException {
            Packet p = new Packet(119);
            p.out.writeInt(from);
            p.out.writeUTF(text);
            link.send(p);
        }

        private void sendBag() throws IOException {
            Packet p = new Packet(117);
            p.out.writeByte(world.bag.size());
            for (Map.Entry<Short, Integer> e : world.bag.entrySet()) {
                p.out.writeShort(e.getKey());
                p.out.writeInt(e.getValue());
            }
            link.send(p);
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
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(3);
            for (int part = 0; part < 3; part++) {
                out.writeByte(4);
                for (int point = 0; point < 4; point++) {
                    out.writeShort(part * 4 + point);
                    out.writeByte(-4 + point * 2);
                    out.writeByte(-(part * 10 + point));
                }
            }
            record("NR_part", bytes.toByteArray());
            // NR_effect, NR_arrow, NR_dart, NR_skill: this world has no effects, arrows, darts or
            // skill animations, so each holds a count of 0
            byte[] none = {0, 0};
            record("NR_effect", none);
            record("NR_arrow", none);
            record("NR_dart", none);
            record("NR_skill", none);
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

        /** Everything the client needs to stand on the map (the player first), then "map ready". */
        private void sendMap() throws IOException {
            Packet p = new Packet(106);
            p.out.writeInt(playing.id);
            p.out.writeUTF(playing.name);
            p.out.writeByte(0);
            p.out.writeShort(x);
            p.out.writeShort(y);
            p.out.writeLong(500);
            p.out.writeLong(500);
            p.out.writeLong(200);
            p.out.writeLong(200);
            p.out.writeInt(world.gold);
            p.out.writeInt(playing.level);
            link.send(p);
            p = new Packet(105);
            p.out.writeShort(world.mapId);
            p.out.writeByte(0);
            p.out.writeByte(0);
            p.out.writeUTF(world.mapName);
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

            sendBag();

            p = new Packet(124);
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
            p.out.writeByte(1);
            p.out.writeShort(world.npcId);
            p.out.writeByte(0);
            p.out.writeShort(world.npcX);
            p.out.writeShort(GROUND_Y);
            p.out.writeUTF(world.npcName);
            link.send(p);

            p = new Packet(110);
            p.out.writeInt(world.otherId);
            p.out.writeUTF(world.otherName);
            p.out.writeShort(world.otherX);
            p.out.writeShort(GROUND_Y);
            p.out.writeLong(300);
            p.out.writeLong(300);
            link.send(p);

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

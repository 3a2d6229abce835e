/*
 * Builds the client's requests to the game server and sends them, one method per request. Each
 * method makes a PacketStream tagged with a type byte, writes its arguments in the order the
 * server reads them, and hands it to post. post sends it over the shared PacketConnection and then
 * closes it. PacketConnection.send frames the body with the type and a length, waits up to three
 * seconds for the handshake key, applies the key, and drops the request when no socket is open.
 * Many methods only call another one and so send the same bytes, and types 9 and 15 each carry two
 * requests.
 */
package unnamed;

import java.io.IOException;

/**
 * The requests for the game server. Each method writes one packet: its type byte, then its
 * arguments in order. connection, session and sender are the one PacketConnection.
 */
public final class Network {

    /**
     * Created by the first getInstance or get call and returned by every later one.
     */
    private static Network instance;

    /**
     * All three fields point to the one PacketConnection, so a request sent through any of them
     * shares one socket, one write position in the key and one lock.
     */
    public PacketConnection connection;
    public PacketConnection session;
    public PacketConnection sender;

    private Network() {
        connection = PacketConnection.getInstance();
        session = connection;
        sender = connection;
        // Sets the connection's listener to a new PacketHandler when Network is first built.
        connection.listener = new PacketHandler();
    }

    public static Network getInstance() {
        if (instance == null) {
            instance = new Network();
        }
        return instance;
    }

    public static Network get() {
        return getInstance();
    }

    /**
     * Closes the packet even when send dropped it because no socket was open. Since post always
     * closes what it gets, each request builds a new PacketStream.
     */
    private void post(PacketStream packet) {
        connection.send(packet);
        packet.close();
    }

    /**
     * Opens the connection to the server anew (the chat word pingABCD, after closeSession); the
     * handshake then gives the key and logs the account in again.
     */
    public final void openSession() {
        // closeSession clears autoLogin through PacketConnection.close, so it has to be set again
        // before connect for the new socket's handshake to log in again. connect does nothing
        // while a connection is still open.
        connection.autoLogin = true;
        connection.connect();
    }

    public final void closeSession() {
        // PacketConnection.close clears reconnect and autoLogin before shutting the socket, so the
        // reader stops and a later connect does not log in by itself.
        connection.close();
    }

    /** Logs in with the account and password, opening the connection first if it is closed. */
    public final void login(String user, String password) {
        // connect returns at once if the socket is open. If the server can't be reached it leaves
        // isConnected false, and send then drops this login without any error.
        connection.connect();
        PacketStream packet = new PacketStream((byte) 1);
        try {
            // The account name goes first, then the password. As in every method here, an
            // IOException only prints its trace, and the packet is still posted with whatever was
            // written before it.
            packet.getWriter().writeUTF(user);
            packet.getWriter().writeUTF(password);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /**
     * The player's position, after a move by keys or taps; it is then the position the server
     * knows (Player.lastX/lastY), which Player.update sends again only once it changed.
     */
    public final void sendPosition() {
        // lastX/lastY are set before sending, so Player.update sees no change and does not send
        // the same position again. They are set even when the send is dropped.
        Player.getInstance().lastX = Player.getInstance().x;
        Player.getInstance().lastY = Player.getInstance().y;
        PacketStream packet = new PacketStream((byte) 2);
        try {
            // Each coordinate goes out as a short. For x=120, y=45 the body is four bytes, so a
            // frame with a two-byte length carries type 2, length 4 and then the body.
            packet.getWriter().writeShort(Player.getInstance().x);
            packet.getWriter().writeShort(Player.getInstance().y);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** The player's position, after the code moved the player. */
    public final void sendMove() {
        // Same type-2 packet as sendPosition, so lastX/lastY are updated as well.
        sendPosition();
    }

    /** Moves the player to targetX/targetY (AutoRoute's names: a portal, a spot of the map). */
    public final void sendMoveToTarget() {
        // The target replaces the position before sending, so the server gets the target rather
        // than where the player stood. targetX/targetY are left as they were.
        Player.getInstance().x = Player.getInstance().targetX;
        Player.getInstance().y = Player.getInstance().targetY;
        sendMove();
    }

    /** Moves the player to tileX/tileY. */
    public final void sendMoveToTile() {
        // Unlike sendMoveToTarget this calls sendPosition directly, but both end in the same
        // type-2 packet.
        Player.getInstance().x = Player.getInstance().tileX;
        Player.getInstance().y = Player.getInstance().tileY;
        sendPosition();
    }

    /** The player's position, where the player stopped before a target. */
    public final void sendStopPosition() {
        sendPosition();
    }

    /** Talks to the NPC that the player reached. */
    public final void talkToNpc(int npcId) {
        PacketStream packet = new PacketStream((byte) 3);
        try {
            packet.getWriter().writeShort(npcId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** Uses the selected skill on the mobs and players in the lists. */
    public final void sendRequest(ItemList mobs, ItemList players, int kind) {
        // Body layout: a mob count byte, one seed byte per mob, a player count byte, one int id
        // per player, then kind. With 2 mobs and 1 player that is 1+2+1+4+1 = 9 bytes. Both lists
        // must be non-null, and each element must be a Mob or a Player, or the cast throws.
        PacketStream packet = new PacketStream((byte) 4);
        try {
            // The count is one byte, so a list longer than 255 keeps only the low 8 bits of its
            // size, while the loop still writes every element.
            packet.getWriter().writeByte(mobs.size());
            for (int i = 0; i < mobs.size(); i++) {
                packet.getWriter().writeByte(((Mob) mobs.elementAt(i)).seed);
            }
            packet.getWriter().writeByte(players.size());
            for (int i = 0; i < players.size(); i++) {
                packet.getWriter().writeInt(((Player) players.elementAt(i)).id);
            }
            packet.getWriter().writeByte(kind);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** Picks up a drop. */
    public final void pickup(int dropId) {
        // pickup, sendPickup and interact all end here, so they send the same body: the drop id as
        // a short.
        PacketStream packet = new PacketStream((byte) 5);
        try {
            packet.getWriter().writeShort(dropId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** Picks up a drop. */
    public final void sendPickup(int dropId) {
        pickup(dropId);
    }

    /** Buys (kind 0 with gold, 1 with gems) or takes (other kinds) an item. */
    public final void useItem(byte kind, int id) {
        // The body is the kind byte and then the id as a short, three bytes in all.
        PacketStream packet = new PacketStream((byte) 6);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** The selected skill changed. */
    public final void selectSkill(int skillId) {
        // selectSkill and setSkill send the same type-7 packet.
        PacketStream packet = new PacketStream((byte) 7);
        try {
            packet.getWriter().writeShort(skillId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** The selected skill changed. */
    public final void setSkill(int skillId) {
        selectSkill(skillId);
    }

    /** The skill ids of a skill bar, -1 for an empty slot. */
    public final void saveSlots(byte[] slots) {
        PacketStream packet = new PacketStream((byte) 8);
        try {
            // The length byte lets the server read back the bar, up to 255 slots. An empty slot's
            // -1 goes out as the byte 0xFF, so a bar {3, -1, 7} gives the body 3, 3, 0xFF, 7.
            // slots must not be null.
            packet.getWriter().writeByte(slots.length);
            packet.getWriter().write(slots);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** Asks what the player reached can do with another player. */
    public final void sendAttack(int playerId) {
        // Type 9 is shared with sendLoot. The first body byte, 0 here and 1 there, tells the
        // server which request it is, and the player id follows as an int.
        PacketStream packet = new PacketStream((byte) 9);
        try {
            packet.getWriter().writeByte(0);
            packet.getWriter().writeInt(playerId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** Asks for the other player's offer. */
    public final void sendLoot(int playerId) {
        PacketStream packet = new PacketStream((byte) 9);
        try {
            packet.getWriter().writeByte(1);
            packet.getWriter().writeInt(playerId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** Picks up the drop that the player reached (GameScreen's walk to a chosen drop). */
    public final void interact(int objectId) {
        // Writes the same type-5 packet as pickup, so objectId is read by the server as a drop id.
        pickup(objectId);
    }

    /** A letter of the captcha keyboard. */
    public final void sendKey(char key) {
        PacketStream packet = new PacketStream((byte) 11);
        try {
            // writeChar writes the letter as two bytes, so this body is two bytes long.
            packet.getWriter().writeChar(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** A private chat line to another player. */
    public final void sendWhisper(String text, int playerId) {
        PacketStream packet = new PacketStream((byte) 12);
        try {
            // The player id comes before the text, the reverse of the argument order. sendChat
            // writes the same packet.
            packet.getWriter().writeInt(playerId);
            packet.getWriter().writeUTF(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** A private chat line to another player. */
    public final void sendChat(String text, int playerId) {
        sendWhisper(text, playerId);
    }

    /** The game screen was reset. */
    public final void flush() {
        // Nothing is written to the body, so the request is the type byte alone. refreshList,
        // sendConfirm, sendWalk, sendHeartbeat, the no-argument sendRequest, sendUpgrade, cancel,
        // confirm and leaveClan work the same way.
        PacketStream packet = new PacketStream((byte) 13);
        post(packet);
    }

    /** Asks for the list again. */
    public final void refreshList() {
        PacketStream packet = new PacketStream((byte) 14);
        post(packet);
    }

    /** Asks for data that is missing on this machine (effect data). */
    public final void report(int id) {
        // report and reportMissing both send type 15 with one short, so for the same number their
        // packets are byte for byte the same.
        PacketStream packet = new PacketStream((byte) 15);
        try {
            packet.getWriter().writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** Asks for the picture of a mob type that is missing on this machine. */
    public final void reportMissing(int mobType) {
        PacketStream packet = new PacketStream((byte) 15);
        try {
            packet.getWriter().writeShort(mobType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void request(byte kind, int id) {
        // Types 16 and 17 (send below) share this layout, a kind byte then an int id, five bytes.
        // Only the type byte tells them apart.
        PacketStream packet = new PacketStream((byte) 16);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeInt(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void send(byte kind, int id) {
        PacketStream packet = new PacketStream((byte) 17);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeInt(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** Creates a clan (kind 2) or changes its emblem (kind 4). */
    public final void send(byte kind, byte iconId, String name) {
        // The body is the kind byte, the icon byte, then the name by writeUTF.
        PacketStream packet = new PacketStream((byte) 19);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeByte(iconId);
            packet.getWriter().writeUTF(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** A trade step. */
    public final void send(byte op, int id, byte slot, int value) {
        // Trade steps are type 40, with op, id, slot and value in that order, ten bytes. sendTrade
        // and tradeAction both reach here.
        PacketStream packet = new PacketStream((byte) 40);
        try {
            packet.getWriter().writeByte(op);
            packet.getWriter().writeInt(id);
            packet.getWriter().writeByte(slot);
            packet.getWriter().writeInt(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void requestList(int kind, int id) {
        // kind is an int but goes out as one byte, so only its low 8 bits reach the server; kind
        // 258 arrives as 2.
        PacketStream packet = new PacketStream((byte) 20);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeInt(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void requestPlayerInfo(int playerId) {
        // Types 21 and 22 both carry only the player id as an int, so only the type byte tells
        // these two requests apart.
        PacketStream packet = new PacketStream((byte) 21);
        try {
            packet.getWriter().writeInt(playerId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void requestPlayerStats(int playerId) {
        PacketStream packet = new PacketStream((byte) 22);
        try {
            packet.getWriter().writeInt(playerId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendAction(int action) {
        // The overload with a and b uses type 24, so the server tells the two apart by type, not
        // by body length.
        PacketStream packet = new PacketStream((byte) 23);
        try {
            packet.getWriter().writeInt(action);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendAction(int action, int a, int b) {
        PacketStream packet = new PacketStream((byte) 24);
        try {
            packet.getWriter().writeInt(action);
            packet.getWriter().writeInt(a);
            packet.getWriter().writeInt(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** Moves to another channel (zone) of the map. */
    public final void sendChannelChange(int channel) {
        // The channel is written as one byte, so only channels 0 to 255 can be named.
        PacketStream packet = new PacketStream((byte) 25);
        try {
            packet.getWriter().writeByte(channel);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** The row picked in the zone list. */
    public final void sendChoiceA(int index) {
        // sendChoiceA and sendChoiceB differ only in type, 26 and 27. The index is one byte, so
        // index 300 arrives as 44.
        PacketStream packet = new PacketStream((byte) 26);
        try {
            packet.getWriter().writeByte(index);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** The row picked in the transport list. */
    public final void sendChoiceB(int index) {
        PacketStream packet = new PacketStream((byte) 27);
        try {
            packet.getWriter().writeByte(index);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendCode(int code) {
        // The whole int code is written, four bytes.
        PacketStream packet = new PacketStream((byte) 28);
        try {
            packet.getWriter().writeInt(code);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendCommand(int command) {
        PacketStream packet = new PacketStream((byte) 29);
        try {
            packet.getWriter().writeInt(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendCommand(byte kind, byte slot) {
        // This overload uses type 30 and two bytes, while the int overload uses type 29.
        PacketStream packet = new PacketStream((byte) 30);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeByte(slot);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** Goes through the portal that the player stands at. */
    public final void sendConfirm() {
        PacketStream packet = new PacketStream((byte) 31);
        post(packet);
    }

    /** Walks on towards the portal. */
    public final void sendWalk() {
        PacketStream packet = new PacketStream((byte) 32);
        post(packet);
    }

    public final void sendHeartbeat() {
        // Every frame that is written, this one included, resets PacketConnection.lastSendTime.
        PacketStream packet = new PacketStream((byte) 33);
        post(packet);
    }

    /** Uses, drops or moves an item. */
    public final void sendItemOp(byte op, byte from, byte slot, short templateId) {
        // Type 34 is shared by moveItem and sendUseItem. The body is the op, from and slot bytes
        // and then the template id as a short, five bytes.
        PacketStream packet = new PacketStream((byte) 34);
        try {
            packet.getWriter().writeByte(op);
            packet.getWriter().writeByte(from);
            packet.getWriter().writeByte(slot);
            packet.getWriter().writeShort(templateId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** Uses, drops or moves an item. */
    public final void moveItem(byte op, byte from, byte slot, short templateId) {
        sendItemOp(op, from, slot, templateId);
    }

    /** Uses, drops or moves an item. */
    public final void sendUseItem(byte op, byte from, byte slot, short templateId) {
        sendItemOp(op, from, slot, templateId);
    }

    public final void sendItemRequest(short itemId, byte tab) {
        // Three bytes: the item id as a short, then the tab byte.
        PacketStream packet = new PacketStream((byte) 35);
        try {
            packet.getWriter().writeShort(itemId);
            packet.getWriter().writeByte(tab);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendUse(int action) {
        PacketStream packet = new PacketStream((byte) 36);
        try {
            packet.getWriter().writeInt(action);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendOption(byte kind, byte index) {
        // setOption sends this same type-37 packet, with kind and index as one byte each.
        PacketStream packet = new PacketStream((byte) 37);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeByte(index);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void setOption(byte kind, byte index) {
        sendOption(kind, index);
    }

    /** Answers an invitation or a prompt. */
    public final void sendAnswer(byte kind, int playerId, int a, int b) {
        // Thirteen bytes: the kind byte, then the player id, a and b as ints.
        PacketStream packet = new PacketStream((byte) 38);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeInt(playerId);
            packet.getWriter().writeInt(a);
            packet.getWriter().writeInt(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendRequest() {
        // The overloads named sendRequest share no type: this one is 39, and the others are 4, 41,
        // 42, 43, 45 and 46.
        PacketStream packet = new PacketStream((byte) 39);
        post(packet);
    }

    /** A trade step. */
    public final void sendTrade(byte op, int id, byte slot, int value) {
        send(op, id, slot, value);
    }

    /** A trade step. */
    public final void tradeAction(byte op, int id, byte slot, int value) {
        send(op, id, slot, value);
    }

    /**
     * kind is declared as a byte, so a call with an int literal for kind does not compile here,
     * since Java doesn't narrow in method calls; the caller must cast it to byte.
     */
    public final void sendRequest(byte kind, int id) {
        PacketStream packet = new PacketStream((byte) 41);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeInt(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /**
     * kind is an int here but is written as one byte. The body is 9 bytes.
     */
    public final void sendRequest(int kind, int a, int b) {
        PacketStream packet = new PacketStream((byte) 42);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeInt(a);
            packet.getWriter().writeInt(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendRequest(int kind, String text, int id) {
        // Type 43: the kind byte, the text by writeUTF, then the id as an int.
        PacketStream packet = new PacketStream((byte) 43);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeUTF(text);
            packet.getWriter().writeInt(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendRequest(byte kind, byte sub, String text) {
        PacketStream packet = new PacketStream((byte) 45);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeByte(sub);
            // A null text is written as an empty string, so callers may pass null. sendClanRequest
            // sends this same packet.
            packet.getWriter().writeUTF(text == null ? "" : text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendClanRequest(byte kind, byte sub, String text) {
        sendRequest(kind, sub, text);
    }

    /** Asks for a page of a list. */
    public final void sendRequest(byte kind, int id, byte tab, int page, int value) {
        // Fourteen bytes: kind, id, tab, page and value, with id, page and value as full ints.
        PacketStream packet = new PacketStream((byte) 46);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeInt(id);
            packet.getWriter().writeByte(tab);
            packet.getWriter().writeInt(page);
            packet.getWriter().writeInt(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendSelectIndex(int index) {
        // sendSelectIndex and sendSelection differ only in type, 47 and 48, and each sends one
        // index byte.
        PacketStream packet = new PacketStream((byte) 47);
        try {
            packet.getWriter().writeByte(index);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendSelection(int index) {
        PacketStream packet = new PacketStream((byte) 48);
        try {
            packet.getWriter().writeByte(index);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendSlotAction(short slot, byte action) {
        // The slot goes out as a short, then the action byte.
        PacketStream packet = new PacketStream((byte) 49);
        try {
            packet.getWriter().writeShort(slot);
            packet.getWriter().writeByte(action);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** Gives beans to a clan member. */
    public final void sendTo(int playerId) {
        // The player id is the whole body.
        PacketStream packet = new PacketStream((byte) 50);
        try {
            packet.getWriter().writeInt(playerId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendUpgrade() {
        PacketStream packet = new PacketStream((byte) 51);
        post(packet);
    }

    public final void storeAction(byte op, byte from, short slot) {
        // The op and from bytes, then the slot as a short: four bytes.
        PacketStream packet = new PacketStream((byte) 52);
        try {
            packet.getWriter().writeByte(op);
            packet.getWriter().writeByte(from);
            packet.getWriter().writeShort(slot);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void useItemType(int type) {
        // useItemType and useSlot each send a single byte, with types 53 and 54.
        PacketStream packet = new PacketStream((byte) 53);
        try {
            packet.getWriter().writeByte(type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void useSlot(int slot) {
        PacketStream packet = new PacketStream((byte) 54);
        try {
            packet.getWriter().writeByte(slot);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void acceptRequest(int requestId) {
        PacketStream packet = new PacketStream((byte) 55);
        try {
            packet.getWriter().writeInt(requestId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void answerRequest(int id, byte accept) {
        // The id as an int, then the accept byte: five bytes.
        PacketStream packet = new PacketStream((byte) 56);
        try {
            packet.getWriter().writeInt(id);
            packet.getWriter().writeByte(accept);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** Adds points to a stat. */
    public final void addPotential(int row, int amount) {
        // row is one byte and amount is a short, so amount must fit in 16 bits; 70000 keeps only
        // its low 16 bits, 4464.
        PacketStream packet = new PacketStream((byte) 57);
        try {
            packet.getWriter().writeByte(row);
            packet.getWriter().writeShort(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void cancel() {
        PacketStream packet = new PacketStream((byte) 58);
        post(packet);
    }

    public final void confirm() {
        PacketStream packet = new PacketStream((byte) 59);
        post(packet);
    }

    public final void clanMessage(byte kind, byte clanId, String text) {
        // The kind and clanId bytes, then the text by writeUTF.
        PacketStream packet = new PacketStream((byte) 60);
        try {
            packet.getWriter().writeByte(kind);
            packet.getWriter().writeByte(clanId);
            packet.getWriter().writeUTF(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** A line to the world channel, which the server charges gems for. */
    public final void worldChat(String text) {
        // The text is the whole body of type 73.
        PacketStream packet = new PacketStream((byte) 73);
        try {
            packet.getWriter().writeUTF(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void clanRequest(int kind, String name, int id) {
        PacketStream packet = new PacketStream((byte) 61);
        try {
            packet.getWriter().writeByte(kind);
            // A null name goes out as an empty string. requestClanList sends this same packet.
            packet.getWriter().writeUTF(name == null ? "" : name);
            packet.getWriter().writeInt(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void requestClanList(int kind, String name, int id) {
        clanRequest(kind, name, id);
    }

    public final void findPlayer(String name) {
        PacketStream packet = new PacketStream((byte) 62);
        try {
            packet.getWriter().writeUTF(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void friendAction(byte op, int playerId) {
        // friendAction and partyAction share this layout, an op byte and then the player id as an
        // int, and differ only in type (63 and 67).
        PacketStream packet = new PacketStream((byte) 63);
        try {
            packet.getWriter().writeByte(op);
            packet.getWriter().writeInt(playerId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void itemAction(byte code, byte slot) {
        PacketStream packet = new PacketStream((byte) 64);
        try {
            packet.getWriter().writeByte(code);
            packet.getWriter().writeByte(slot);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void levelAction(int memberId, byte op) {
        // The member id comes first, then the op, the reverse of friendAction's order.
        PacketStream packet = new PacketStream((byte) 65);
        try {
            packet.getWriter().writeInt(memberId);
            packet.getWriter().writeByte(op);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void marketAction(byte op, int id, byte currency, int value, int count) {
        // Fourteen bytes: the op, the id, the currency byte, then value and count as ints.
        PacketStream packet = new PacketStream((byte) 66);
        try {
            packet.getWriter().writeByte(op);
            packet.getWriter().writeInt(id);
            packet.getWriter().writeByte(currency);
            packet.getWriter().writeInt(value);
            packet.getWriter().writeInt(count);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void partyAction(byte op, int playerId) {
        PacketStream packet = new PacketStream((byte) 67);
        try {
            packet.getWriter().writeByte(op);
            packet.getWriter().writeInt(playerId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    /** 68 leaves the clan: the members view sends it from its leave tab (leaveTabs). */
    public final void leaveClan() {
        PacketStream packet = new PacketStream((byte) 68);
        post(packet);
    }

    public final void requestJoin(int clanId) {
        // The clan id is the whole body, as an int.
        PacketStream packet = new PacketStream((byte) 70);
        try {
            packet.getWriter().writeInt(clanId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendClanCreate(String name) {
        PacketStream packet = new PacketStream((byte) 71);
        try {
            packet.getWriter().writeUTF(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }

    public final void sendMode(byte mode) {
        // The mode is one byte.
        PacketStream packet = new PacketStream((byte) 72);
        try {
            packet.getWriter().writeByte(mode);
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(packet);
    }
}

/*
 * Shows the static players list as touchable slots inside a centred panel, with two buttons below
 * them. initSlots must run before update, because it lays out one slot per entry and creates the
 * buttons that update reads. Each update advances a two-state animation and stores the touched
 * slot in selected. render draws each entry's three sprite layers with its name and level.
 * onCommand either sends the chosen entry's id to the server or switches to Game.nextScreen.
 */
package unnamed;

import main.Game;

//Selection list shown before entering the game
public final class CharSelectScreen extends Screen implements Updatable {

	/**
	 * Shared across instances; render indexes the slot arrays by its length, so it must not hold
	 * more entries than initSlots created.
	 */
	public static CharacterEntry[] players;
	private MenuButton[] buttons;
	private int[] slotX = new int[] {
		Game.screenWidth / 2 - 200 / 2, Game.screenWidth / 2 - 200 / 2
	};
	private int[] slotY;
	//x, y, width, height of the panel
	private int[] panelBounds = {
		Game.screenWidth / 2 - 300 / 2, Game.screenHeight / 2 - 200 / 2,	300, 200
	};
	//Animation frame index, switched by the frame counter
	private int turn;
	/**
	 * Both are -35, shifting the touch box up and left of each slot's origin.
	 */
	private int offsetX, offsetY;

	public CharSelectScreen() {
		selected = 0;
		slotY = new int[2];
		offsetY = -35;
		offsetX = -35;
	}

	/**
	 * Loads the GameScreen parts because render takes every sprite sheet from GameScreen.effects.
	 */
	public final void onEnter() {
		Flags.sessionOpen = false;
		Player.transitioning = false;
		Settings.autoPlay = false;
		Flags.dirty = false;
		GameScreen.getInstance();
		GameScreen.loadParts();
		super.onEnter();
	}

	public final void update() {
		// Frame counts whose remainder mod 10 is 3 to 9 give 1, and 0 to 2 give 0; frame 23 gives
		// 1, frame 31 gives 0.
		turn = Game.frameCount % 10 > 2 ? 1 : 0;
		for(int i = 0; i < buttons.length; i++) {
			if(buttons[i].checkTouch()) {
				buttons[i].activate();
			}
		}
		for(int i = 0; i < slotX.length; i++) {
			// The touch box is 300 wide (panelBounds[2]) and 60 high; the break makes the first
			// matching slot win.
			if(Game.containsPoint(slotX[i] + offsetX, slotY[i] + offsetY, panelBounds[2], 60) && Game.touched) {
				selected = i;
				break;
			}
		}
		super.update();
	}

	public final void render(final GameGraphics g) {
		Game.beginFrame(g);
		try {
			// Drawn 10 px wider on each side than panelBounds.
			Painter.drawPanel(g, panelBounds[0] - 10, panelBounds[1], panelBounds[2] + 20, panelBounds[3], 16777215, true);
			if(buttons != null) {
				for(int i = 0; i < buttons.length; i++) {
					buttons[i].paint(g);
				}
			}
			if(players != null) {
				for(int i = 0; i < players.length; i++) {
					Painter.drawPanel(g, slotX[i] - 20, slotY[i] + offsetY, panelBounds[2],	60, 16777215, false);
					final SpriteSheet ssSkin = GameScreen.effects[players[i].head];
					final SpriteSheet ssHair = GameScreen.effects[players[i].leg];
					final SpriteSheet ssHat = GameScreen.effects[players[i].body];
					// For each layer, spriteOffsets[turn][layer] holds a frame index, an x shift
					// added to slotX, and a y shift subtracted from slotY; the frame's own offsets
					// are then added.
					BubbleRenderer.draw(g, ssSkin.frames[Player.spriteOffsets[turn][0][0]].image, slotX[i] + Player.spriteOffsets[turn][0][1] +
							ssSkin.frames[Player.spriteOffsets[turn][0][0]].offsetX, slotY[i] - Player.spriteOffsets[turn][0][2] +
							ssSkin.frames[Player.spriteOffsets[turn][0][0]].offsetY, 0, 0);
					BubbleRenderer.draw(g, ssHair.frames[Player.spriteOffsets[turn][1][0]].image, slotX[i] + Player.spriteOffsets[turn][1][1] +
							ssHair.frames[Player.spriteOffsets[turn][1][0]].offsetX, slotY[i] - Player.spriteOffsets[turn][1][2] +
							ssHair.frames[Player.spriteOffsets[turn][1][0]].offsetY, 0, 0);
					BubbleRenderer.draw(g, ssHat.frames[Player.spriteOffsets[turn][2][0]].image, slotX[i] + Player.spriteOffsets[turn][2][1] +
							ssHat.frames[Player.spriteOffsets[turn][2][0]].offsetX, slotY[i] - Player.spriteOffsets[turn][2][2] +
							ssHat.frames[Player.spriteOffsets[turn][2][0]].offsetY, 0, 0);
					//Selected entry uses the highlight font
					if(selected == i) {
						// The name sits 275 px right of slotX, and the level line one font line
						// height below it.
						Fonts.highlight.draw(g, players[i].name, slotX[i] + panelBounds[2] - 25, slotY[i] + offsetY, 1);
						Fonts.highlight.draw(g, (new StringBuffer()).append(Strings.levelLabel).append(" ").append(MathUtil.format(players[i].level)).toString(),
								slotX[i] + panelBounds[2] - 25, slotY[i] + offsetY + Fonts.highlight.lineHeight(), 1);
					} else {
						Fonts.normal.draw(g, players[i].name, slotX[i] + panelBounds[2] - 25, slotY[i] + offsetY, 1);
						Fonts.normal.draw(g, (new StringBuffer()).append(Strings.levelLabel).append(" ").append(MathUtil.format(players[i].level)).toString(),
								slotX[i] + panelBounds[2] - 25, slotY[i] + offsetY + Fonts.normal.lineHeight(), 1);
					}
				}
			}
		}
		catch(final Exception e) {}
		super.render(g);
	}

	/**
	 * Slot i gets y = panel top + 50 + 70*i, so slot 0 is 50 px and slot 1 is 120 px below the
	 * top.
	 */
	public final void initSlots(final byte slots) {
		slotX = new int[slots];
		slotY = new int[slots];
		for(int i = 0; i < slots; i++) {
			slotX[i] = panelBounds[0] + 20;
			slotY[i] = i * 70 + panelBounds[1] + 50;
		}
		// Both buttons sit 30 px above the panel bottom; index 1 is 160 px and index 0 is 80 px
		// left of its right edge.
		buttons = new MenuButton[2];
		// Action ids 1 and 2 match the cases in onCommand.
		buttons[1] = new MenuButton("V\u00e0o game", this, 1, panelBounds[0] + panelBounds[2] - 80 - 80, panelBounds[1] + panelBounds[3] - 30);
		buttons[0] = new MenuButton("Tr\u1edd ra", this, 2, panelBounds[0] + panelBounds[2] - 80, panelBounds[1] + panelBounds[3] - 30);
	}

	public final void onCommand(final int actionId, final Object data) {
		switch(actionId) {
		case 1:
			if(selected != -1) {
				Game.enterGame();
				final Network network = Network.getInstance();
				final int itemType = players[selected].id;
				//Send the selected entry's id to the server
				PacketStream message = null;
				try {
					(message = new PacketStream((byte) -38)).writer().writeInt(itemType);
					// If building or sending fails, the method returns early, and the finally
					// block still cleans up the packet.
					network.session.sendMessage(message);
				} catch(final Exception e) {
					return;
				} finally {
					message.cleanup();
				}
				return;
			}
			break;
		case 2:
			Game.setScreen(Game.nextScreen);
			break;
		}
	}

	/**
	 * Index into players of the highlighted entry.
	 */
	private int selected;
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import main.Aimer;
import main.Game;

public final class GameScreen extends Screen implements Listener {
	private long timestamp;

	public static boolean chatOpen = false;
	
	public static GameScreen instance;

	public static int screenWidth, areaHeight, centerX, hudTop, mainButtonX, cellWidth;

	private static int visibleCols, baseTileRow, bottomBarY, centerY, maxCameraY;

	public static int cameraX, cameraY, cameraStartX, cameraStartY, maxCameraX, firstCol, firstRow, lastCol, lastInput;

	public MenuButton hudPanel;

	public static SkillData[] skills;

	public static ArrowDef[] arrows;

	public static DartData[] darts;

	public static ItemList chatLog, chatList;

	private static ScrollController mapRendererB;

	public static boolean menuOpen;

	public static Image background;

	private static Image frameImage;

	public static SpeechBubbleManager messageBox;

	private int dragOriginX;

	private static Aimer actionBar;

	public static int layoutMode;

	public static Skill[] skillSlots, barB;

	public MenuButton headerButton;

	private static int buttonSpacing;

	private int autoTimer;

	public int actionState2;

	private int lastTouchX, activeId = -1;

	public static int bannerMode;

	private static int charWidth, topY, iconX, iconStep, effectX, effectY;

	public static int listWidth, listY;

	private static int iconX2, bottomY;

	private static int[] itemX, itemY;

	private static int listStartX, listStartY;

	private static int[] arrowX, arrowY, chargePhases, chargeFrames, chargeSpeeds;

	private static Image[] effectImages;

	private static int barScale, infoLeft;

	private static long barBaseWidth;

	private int barWidth;

	private MenuButton currentDialog;

	public boolean autoMode = false;

	private String footerText = "";


	/**
	 * Record layout per dart: an ignored short, then speed, power, range, then four
	 * length-prefixed short arrays and two length-prefixed arrays of short arrays. If reading
	 * fails partway, the error is only printed and entries after the failure stay null.
	 */
	public static void loadDarts() {
		DataInputStream stream = null;
		try {
			stream = new DataInputStream(new ByteArrayInputStream(DataStore.readBytes("NR_dart")));
			darts = new DartData[stream.readShort()];
			for (int index = 0; index < darts.length; ++index) {
				darts[index] = new DartData();
				stream.readShort();
				darts[index].speed = stream.readShort();
				// Power is kept with 8 fractional bits, so a stored 3 becomes 768.
				darts[index].power = stream.readShort() << 8;
				darts[index].range = stream.readShort();
				darts[index].xs = new short[stream.readShort()];
				for (int j = 0; j < darts[index].xs.length; ++j) darts[index].xs[j] = stream.readShort();
				darts[index].ys = new short[stream.readShort()];
				for (int j = 0; j < darts[index].ys.length; ++j) darts[index].ys[j] = stream.readShort();
				darts[index].ids = new short[stream.readShort()];
				for (int j = 0; j < darts[index].ids.length; ++j) darts[index].ids[j] = stream.readShort();
				darts[index].flags = new short[stream.readShort()];
				for (int j = 0; j < darts[index].flags.length; ++j) darts[index].flags[j] = stream.readShort();
				darts[index].arcX = new short[stream.readShort()][];
				for (int j = 0; j < darts[index].arcX.length; ++j) {
					darts[index].arcX[j] = new short[stream.readShort()];
					for (int k = 0; k < darts[index].arcX[j].length; ++k) darts[index].arcX[j][k] = stream.readShort();
				}
				darts[index].arcY = new short[stream.readShort()][];
				for (int j = 0; j < darts[index].arcY.length; ++j) {
					darts[index].arcY[j] = new short[stream.readShort()];
					for (int k = 0; k < darts[index].arcY[j].length; ++k) darts[index].arcY[j][k] = stream.readShort();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Each record is an id, range, one ignored byte, then two byte-counted effect lists. Every
	 * effect is a type byte plus 13 shorts, 27 bytes in all.
	 */
	public static void loadSkills() {
		DataInputStream stream = null;
		try {
			stream = new DataInputStream(new ByteArrayInputStream(DataStore.readBytes("NR_skill")));
			final int count = stream.readShort();
			// Sized by the definition registry rather than the record count, so ids index directly
			// and slots with no record stay null. An id at or above the registry size throws,
			// which ends the load.
			skills = new SkillData[DefinitionRegistry.definitions.size()];
			for (int index = 0; index < count; ++index) {
				short id;
				// id 1111 stands for the last entry
				if ((id = stream.readShort()) == 1111) id = (short) (count - 1);
				skills[id] = new SkillData();
				skills[id].id = id;
				skills[id].range = stream.readShort();
				// A non-positive range falls back to 80.
				if (skills[id].range <= 0) skills[id].range = 80;
				stream.readByte();
				skills[id].effects = new SkillEffect[stream.readByte()];
				for (int j = 0; j < skills[id].effects.length; ++j) {
					skills[id].effects[j] = new SkillEffect();
					skills[id].effects[j].type = stream.readByte();
					skills[id].effects[j].value1 = stream.readShort();
					skills[id].effects[j].value2 = stream.readShort();
					skills[id].effects[j].value3 = stream.readShort();
					skills[id].effects[j].value4 = stream.readShort();
					skills[id].effects[j].value5 = stream.readShort();
					skills[id].effects[j].value6 = stream.readShort();
					skills[id].effects[j].value7 = stream.readShort();
					skills[id].effects[j].value8 = stream.readShort();
					skills[id].effects[j].value9 = stream.readShort();
					skills[id].effects[j].value10 = stream.readShort();
					skills[id].effects[j].value11 = stream.readShort();
					skills[id].effects[j].value12 = stream.readShort();
					skills[id].effects[j].value13 = stream.readShort();
				}
				skills[id].secondaryEffects = new SkillEffect[stream.readByte()];
				for (int j = 0; j < skills[id].secondaryEffects.length; ++j) {
					skills[id].secondaryEffects[j] = new SkillEffect();
					skills[id].secondaryEffects[j].type = stream.readByte();
					skills[id].secondaryEffects[j].value1 = stream.readShort();
					skills[id].secondaryEffects[j].value2 = stream.readShort();
					skills[id].secondaryEffects[j].value3 = stream.readShort();
					skills[id].secondaryEffects[j].value4 = stream.readShort();
					skills[id].secondaryEffects[j].value5 = stream.readShort();
					skills[id].secondaryEffects[j].value6 = stream.readShort();
					skills[id].secondaryEffects[j].value7 = stream.readShort();
					skills[id].secondaryEffects[j].value8 = stream.readShort();
					skills[id].secondaryEffects[j].value9 = stream.readShort();
					skills[id].secondaryEffects[j].value10 = stream.readShort();
					skills[id].secondaryEffects[j].value11 = stream.readShort();
					skills[id].secondaryEffects[j].value12 = stream.readShort();
					skills[id].secondaryEffects[j].value13 = stream.readShort();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs after the finally block, so the tables are built even when the skill file failed to
		// load.
		MathUtil.initTables();
	}

	/**
	 * Lazily created; after resetInstance the next call builds a fresh screen.
	 */
	public static GameScreen getInstance() {
		if (instance == null) instance = new GameScreen();
		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}

	public final void initResources() {
		// The images are static and loaded only once, but the charge state below is reset on every
		// call.
		if (effectImages == null) {
			effectImages = new Image[3];
			for (int index = 0; index < 3; ++index) effectImages[index] = ImageLoader2.load("/e/sp" + index + ".png");
		}
		chargePhases = new int[2];
		chargeFrames = new int[2];
		chargeSpeeds = new int[2];
		arrowX = new int[2];
		arrowY = new int[2];
		// -1 marks both charge slots as idle.
		chargePhases[0] = chargePhases[1] = -1;

		barWidth = 84;
		barBaseWidth = 66;
		barScale = 61;
		infoLeft = 59;
	}

	public GameScreen() {
		new MenuButton("", 11021);
		headerButton = new MenuButton("  ", 11000);
		hudPanel = new MenuButton("", 11001);
		// background and frameImage are read here, so they must be set before the first instance
		// is built. The header width is the image width plus 20 px of padding.
		headerButton.back = GameScreen.background;
		headerButton.width = Renderer.imageWidth(headerButton.back) + 20;
		headerButton.selectable = false;
		hudPanel.back = GameScreen.frameImage;
		if (Game.compactLayout) {
			headerButton.xPos = 0;
			headerButton.yPos = 50;
			// Compact layout has no HUD panel, so rootItem is null there.
			hudPanel = null;
		} else {
			headerButton.xPos = 0;
			headerButton.yPos = areaHeight - 30;
			hudPanel.xPos = screenWidth - 32;
			hudPanel.yPos = areaHeight - 32;
		}
		super.rootItem = hudPanel;
		bannerMode = 1;
		if (Game.compactLayout) menuOpen = true;
	}

	
	/**
	 * Pass (-1, -1) to centre on the active player. Example at 240x320: centerX 120, hudTop 213,
	 * cellWidth 40. The camera leads by one cellWidth in the player's facing direction.
	 */
	public final static void layoutScreen(int x, int y) {
		screenWidth = Game.screenWidth;
		mainButtonX = 39;
		areaHeight = Game.screenHeight;
		centerX = screenWidth >> 1;
		centerY = areaHeight >> 1;
		bottomBarY = areaHeight - 120;
		hudTop = areaHeight * 2 / 3;
		cellWidth = screenWidth / 6;
		visibleCols = screenWidth / TileMap.tileSize + 2;
		baseTileRow = areaHeight / TileMap.tileSize + 2;
		// One extra column when the width is not a multiple of 24, to cover the partial tile.
		if (screenWidth % 24 != 0) ++visibleCols;
		maxCameraX = (TileMap.columns - 1) * TileMap.tileSize - screenWidth;
		maxCameraY = (TileMap.rows - 1) * TileMap.tileSize - areaHeight;

		// (-1, -1) centres the camera on the active player
		if (x == -1 && y == -1) {
			GameScreen.cameraX = GameScreen.cameraStartX = Player.getActive().posX - centerX + cellWidth * Player.getActive().dirX;
			GameScreen.cameraY = GameScreen.cameraStartY = Player.getActive().posY - hudTop - 1;
		} else {
			GameScreen.cameraX = GameScreen.cameraStartX = x - bottomBarY + cellWidth * Player.getActive().dirX;
			GameScreen.cameraY = GameScreen.cameraStartY = y - hudTop - 1;
		}

		// The lower bound is applied before the upper one, so on a map narrower than the screen
		// plus 24 px, maxCameraX wins.
		if (cameraX < 24) {
			cameraX = cameraStartX = 24;
		}
		if (cameraX > maxCameraX) {
			cameraX = cameraStartX = maxCameraX;
		}
		if (cameraY < 0) {
			cameraY = cameraStartY = 0;
		}
		if (cameraY > maxCameraY) {
			cameraY = cameraStartY = maxCameraY;
		}
		
		firstCol = cameraX / TileMap.tileSize - 1;
		if (firstCol < 0) firstCol = 0;

		firstRow = cameraY / TileMap.tileSize;
		lastCol = firstCol + visibleCols;
		lastInput = firstRow + baseTileRow;
		if (firstRow < 0) firstRow = 0;
		if (lastInput > TileMap.rows - 1) lastInput = TileMap.rows - 1;

		// Shift binds looser than minus, so this is four times the visible column span, e.g. 12
		// columns give 48, capped at the map width.
		TileMap.viewColumns = lastCol - firstCol << 2;
		if (TileMap.viewColumns > TileMap.columns) TileMap.viewColumns = TileMap.columns;

		TileMap.viewRows = lastInput - firstRow << 2;
		if (TileMap.viewRows > TileMap.rows) TileMap.viewRows = TileMap.rows;

		// The tile window starts two screen widths left of the player, in tiles, and is clamped at
		// 0.
		TileMap.startColumn = (Player.getActive().posX - 2 * screenWidth) / TileMap.tileSize;
		if (TileMap.startColumn < 0) TileMap.startColumn = 0;

		TileMap.endColumn = TileMap.startColumn + TileMap.viewColumns;
		if (TileMap.endColumn > TileMap.columns) TileMap.endColumn = TileMap.columns;

		TileMap.startRow = (Player.getActive().posY - 2 * areaHeight) / TileMap.tileSize;
		if (TileMap.startRow < 0) TileMap.startRow = 0;

		TileMap.endRow = TileMap.startRow + TileMap.viewRows;
		if (TileMap.endRow > TileMap.rows) TileMap.endRow = TileMap.rows;

		Dialog.getInstance().screen = GameScreen.instance;
		Dialog.getInstance().textBox.xPos = Game.screenHeight - 35 - Dialog.getInstance().textBox.width;
		Dialog.getInstance().layout();
		
		if (Game.compactLayout) {
			topY = areaHeight - 88;
			iconX = screenWidth - 40;
			iconStep = 2;
			if (Game.screenWidth <= 240) {
				iconX = screenWidth - 35;
				iconStep = 5;
			}
			effectX = screenWidth - 55;
			effectY = topY + 35;
			iconX2 = screenWidth - 37;
			bottomY = topY - 1;
			if (Game.screenWidth >= 450) {
				bottomY -= 12;
				listY -= 7;
				effectX -= 10;
				effectY -= 5;
				iconX2 -= 10;
			}
		}
		
		// Must run after centerX and areaHeight are set above, since item positions depend on
		// them.
		layoutItems();
		
		charWidth = Game.screenWidth > 200 ? 40 : 30;
		
		Game.menuScreen.chatVisible = (DataStore.getSetting("viewchat") == -1) ? true : (DataStore.getSetting("viewchat") == 1);
	}

	/**
	 * Requires skillSlots, or barB in compact layout, to be non-null. In compact layout actionBar
	 * is dereferenced too.
	 */
	public static void layoutItems() {
		Skill[] items;
		items = (Game.compactLayout) ? barB : skillSlots;

		itemX = new int[items.length];
		itemY = new int[items.length];

		if (Game.screenWidth <= 320) {
			buttonSpacing = 30;
			listStartY = areaHeight - buttonSpacing - 6;
			// Centres the row and then shifts it 25 px left; with 4 items at 240 px wide this
			// gives 120 - 60 - 25 = 35.
			listStartX = centerX - buttonSpacing * items.length / 2;
			listStartX -= 25;
		} else {
			buttonSpacing = 40;
			listStartX = 10;
			listStartY = (Game.screenHeight - buttonSpacing + 7);
		}

		// more than five items wrap into a second row
		for (int index = 0; index < itemX.length; ++index) {
			itemX[index] = index * buttonSpacing;
			itemY[index] = listStartY;
			// With 7 items, 7 / 2 = 3, so indices 3 to 6 restart at x 0, 32 px higher. The upper
			// row then holds the larger half.
			if (itemX.length > 5 && index >= itemX.length / 2) {
				itemX[index] = (index - itemX.length / 2) * buttonSpacing;
				itemY[index] = listStartY - 32;
			}
		}

		listWidth = buttonSpacing * items.length;
		listY = listStartY;


		if (Game.compactLayout) {
			listStartX = 17;
			listStartY = (Game.screenHeight - 40);
			
			if (actionBar.started && layoutMode == 1) {
				listWidth = buttonSpacing * items.length;
				listY = listStartY;
			} else {
				listWidth = Game.screenWidth - 45;
				listY = (Game.screenHeight - 45);
			}

			if (layoutMode != 0) {
				iconX2 = effectX = Game.screenWidth - 45;
				if (actionBar.hasCharged) {
					listStartX = actionBar.anchorX + 20;
					buttonSpacing = 35;
					listWidth = effectX - 45;
				} else if (actionBar.closing) listWidth = effectX - 45;
				bottomY = effectY = (Game.screenHeight - 45);
				bottomY -= 45;
			}

			// Recomputed because compact layout may have changed buttonSpacing and listStartY
			// above.
			for (int index = 0; index < itemX.length; ++index) {
				itemX[index] = index * buttonSpacing;
				itemY[index] = listStartY;
				if (itemX.length > 5 && index >= itemX.length / 2) {
					itemX[index] = (index - itemX.length / 2) * buttonSpacing;
					itemY[index] = listStartY - 32;
				}
			}
		}
	}

	public final void showDialog(String label, int type, int subType) {
		final Pair pair;
		(pair = new Pair()).y = subType;
		pair.x = type;
		showDialog(label, new MenuButton(Strings.acceptLabel, 12002, pair), new MenuButton(Strings.declineLabel, 12003, pair));
	}

	private void buildActionMenu() {
		actionState2 = 0;
		Game.refreshHud();
		final ItemList itemList;
		// Entries are added only while the list is empty and both statuses are non-negative, so
		// repeated calls do not duplicate them.
		if (Player.getActive().unitData.status >= 0 && Player.getActive().status >= 0 && (itemList = Game.menuScreen.entryList).size() <= 0) {
			final int length;
			if (Player.getActive().pet != null && Player.getActive().pet.level > 1) {
				itemList.addElement(new MenuButton(Strings.petLabel, 11112, Player.getActive().unitData));
				itemList.addElement(new MenuButton(Strings.petAltLabel, 11113, Player.getActive().unitData));
			}
			if (Player.getActive().equipped != null && Player.getActive().slots < 2 && Player.getActive().unitData.linkedId == -1) {
				itemList.addElement(new MenuButton(Strings.actionLabels[4], 110391));
			}
			if (Player.getActive().unitData.kind != 14 && Player.getActive().unitData.kind != 5) {
				if (Player.getActive().pet != null && Player.getActive().pet.level >= 14) itemList.addElement(new MenuButton(Strings.actionLabels[0], 2003));
			} else {
				Player.getActive();
			}
			if (Player.getActive().equipped != null && Player.getActive().equipped.id == Player.getActive().unitData.linkedId && Player.getActive().unitData.kind != 14 && Player.getActive().pet != null && Player.getActive().pet.level >= 14) {
				itemList.addElement(new MenuButton(Strings.actionLabels[1], 2004));
			}
			length = Player.getActive().inventory.items.length;
			for (int index = 0; index < length; ++index) {
				final ItemFilter filter;
				final Skill skill;
				// Only inventory entries with a matching filter and a positive count are offered.
				if ((skill = Player.getActive().findItem(filter = Player.getActive().inventory.items[index])) != null && filter.matches() && skill.count > 0) {
					itemList.addElement(new MenuButton(filter.label, 12004, skill));
				}
			}
		}
	}

	public static boolean canAttack(Mob mob) {
		if (mob == null) return false;
		// State 5 overrides every rule below.
		if (Player.getActive().state == 5) return true;
		// While locked, only ghost mobs can be hit.
		if (Player.getActive().isLocked() && !mob.ghost) return false;
		if (Player.getActive().lockedTarget != null && mob.equals(Player.getActive().lockedTarget)) return false;
		final Player owner;
		// Mobs with no resolvable owner are always attackable.
		if ((owner = findMonsterById(mob.ownerId)) == null) return true;
		if (owner.state == 5) return true;
		Player.getActive();
		return Player.canTarget(owner);
	}

	private boolean checkEnergy() {
		// costType 1 means the cost is a percentage of the maximum
		if (Player.getActive().activeSkill != null && (Player.getActive().activeSkill.definition.costType != 1 && Player.getActive().cost < Player.getActive().activeSkill.energyCost || Player.getActive().activeSkill.definition.costType == 1 && Player.getActive().cost < Player.getActive().maxEnergy * Player.getActive().activeSkill.energyCost / 100L)) {
			messageBox.showText(Strings.lowEnergyMessage, 0);
			actionState2 = 0;
			return false;
		}
		// A null active skill also ends here, showing the missing-item message and returning
		// false.
		if (Player.getActive().activeSkill != null && (Player.getActive().activeSkill.definition.itemType <= 0 || Player.getActive().activeSkill.itemCount != 0)) {
			return true;
		}
		Game.showMessage(Strings.missingItemMessage);
		return false;
	}

	public final void resetState2() {
		Game.uiState.visible = false;
		Dialog dialog;
		(dialog = Dialog.getInstance()).textBox.setText("");
		dialog.visible = false;
		Dialog.getInstance().target = null;
		// With a cooldown running (kinds 14 and 5 excepted) the menu stays open. Otherwise a
		// pending reset selects a notice button and clears the cooldown.
		if (Player.getActive().cooldown > 0L && Player.getActive().kind != 14 && Player.getActive().kind != 5) {
			menuOpen = true;
		} else {
			if (Player.getActive().pendingReset) {
				currentDialog = new MenuButton(Strings.noticeLabels[0], 11038);
				selectedItem = currentDialog;
				Player.getActive().cooldown = 0L;
			}
			menuOpen = false;
		}
		ScrollController scroll;
		(scroll = mapRendererB).scrollX = 0;
		scroll.scrollPos = 0;
		scroll.scrollBase = 0;
		scroll.scrollTarget = 0;
		scroll.scrollVelocity = 0;
		scroll.scrollDelta = 0;
		scroll.scrollAccel = 0;
		scroll.scrollAccelDelta = 0;
		scroll.contentWidth = 0;
		scroll.maxScroll = 0;
		scroll.viewX = 0;
		scroll.viewY = 0;
	}

	public final void handleInput(int key) {
		super.handleInput(key);
	}
}

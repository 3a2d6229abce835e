package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Menu screen that shows item, unit, message and skill details in a popup built by layoutPopup. At
 * most one of selectedItem, selectedUnit and selectedPlayer is meant to describe the current
 * popup, so each show method clears the others it does not use.
 */
public final class MenuScreen implements Updatable, Listener {

	public boolean active;
	public int panelX;
	public int anchorIndex;
	private int sortIndex;
	public int itemCellSize;
	public String caption;
	public Dialog dialog;
	public static Image menuImage;
	private Item selectedItem;
	public ItemList entries;
	public SoftButton backButton;
	public int viewWidth;
	public DialogManager activeDialog;
	private int goldCost;
	private int[] selectedUnit;
	private int cooldown = 0;
	public int selector;
	private boolean busy2;
	private Player selectedPlayer;
	private int hoveredIndex;
	private int hoveredY;

	private void showReport(Item i) {
		activeDialog = new DialogManager();
		String description = "";

		// Only races 0, 1 and 2 add a requirement line. Any other race that differs from the
		// player's adds nothing.
		if (i.template.race != ((Player)Player.getLocalPlayer()).raceId) {
			if (i.template.race == 0) {
				description = description + "\n" + "|7|1|" + Strings.raceRequirement0;
			} else if (i.template.race == 1) {
				description = description + "\n" + "|7|1|" + Strings.raceRequirement1;
			} else if (i.template.race == 2) {
				description = description + "\n" + "|7|1|" + Strings.raceRequirement2;
			}
		}

		String tempTitleUp = "";
		for (int k = 0; i.modifiers != null && k < i.modifiers.length; ++k) {
			if (i.modifiers[k].template.typeId == 72) {
				// If several type 72 modifiers exist, the last one sets the suffix.
				tempTitleUp = " [+"+i.modifiers[k].amount+"]";
			}
		}

		byte star = 0;
		for (int k = 0; i.modifiers != null && k < i.modifiers.length; ++k) {
			if (i.modifiers[k].template.typeId == 41) {
				star = 1;
				if (i.modifiers[k].amount == 1) {
					description = description + "|0|1|" + i.template.title+tempTitleUp;
				}
				if (i.modifiers[k].amount == 2) {
					description = description + "|2|1|" + i.template.title+tempTitleUp;
				}
				if (i.modifiers[k].amount == 3) {
					description = description + "|8|1|" + i.template.title+tempTitleUp;
				}
				if (i.modifiers[k].amount == 4) {
					description = description + "|7|1|" + i.template.title+tempTitleUp;
				}
			}
		}
		// Without a type 41 modifier, the title uses the default colour.
		if (star == 0) {
			description = description + "|0|1|" + i.template.title+tempTitleUp;
		}


		for (int k = 0; i.modifiers != null && k < i.modifiers.length; ++k) {
			String modifierStr;
			// Modifiers whose level starts with "$" become a line whose colour depends on amount 1
			// or 0. Other amounts add nothing.
			if (i.modifiers[k].template.level.startsWith("$")) {
				String tempMod = TimeFormat.replace(i.modifiers[k].template.level, "$", "");

				if (i.modifiers[k].amount == 1) {
					description = description + "\n|1|1|"+tempMod;
				}
				if (i.modifiers[k].amount == 0) {
					description = description + "\n|0|1|"+tempMod;
				}
			} else if (!(modifierStr = i.modifiers[k].describe()).equals("") && i.modifiers[k].template.typeId != 72) {
				// Types 102 and 107 fill the dialog's star slots instead of adding a text line.
				if (i.modifiers[k].template.typeId == 102)
				{
					activeDialog.starSlot1 = (byte)i.modifiers[k].amount;
					new StringBuffer("STAR SLOT= ").append(activeDialog.starSlot1);
					MathUtil.trace();
				}
				else if (i.modifiers[k].template.typeId == 107)
				{
					activeDialog.starSlot2 = (byte)i.modifiers[k].amount;
					new StringBuffer("STAR SLOT= ").append(activeDialog.starSlot2);
					MathUtil.trace();
				}
				else {
					description = description + "\n|1|1|"+modifierStr;
				}
			}
		}

		if (selectedItem.template.maxStack > 1) {
			String levelText = Strings.levelLabel + ": " + selectedItem.template.maxStack;
			// A maxStack above the local player's level adds both the requirement and the player's
			// level in colour 3.
			if (selectedItem.template.maxStack > Player.getLocalPlayer().level) {
				description = description + "\n|3|1|" + levelText;
				description = description + "\n|3|1|" + Strings.playerLevelLabel + ": " + Player.getLocalPlayer().level;
			} else {
				description = description + "\n|6|1|" + levelText;
			}
		} else {
			description = description + "\n|6|1|";
		}

		selectedItem.hotkey = getUpgradeCost(selectedItem);

		description = description + "\n--";
		
		description = description + "\n|6|" + i.template.description;

		if (!i.description.equals("")) {
			if (!i.template.description.equals("")) {
				description = description + "\n--";
			}
			description = description + "\n|2|" + i.description;
		}

		// A nonzero second star slot adds two blank lines, which makes the popup two lines taller.
		if (activeDialog.starSlot2 > 0)
		{
			description = description + "\n" + "\n";
		}

		layoutPopup(activeDialog, description);
		goldCost = i.template.goldValue;
		selectedPlayer = null;
		selectedUnit = null;
	}

	// Sizes and places the popup; text taller than the screen makes it scrollable.
	private void layoutPopup(DialogManager popup, String text) {
		popup.clipped = false;
		popup.width = 180;
		// With panelX 0 the popup sits at x = 3. Otherwise it is shifted left of the panel by the
		// scaled gap plus 8.
		popup.x = panelX + 3 - (panelX == 0 ? 0 : MathUtil.scale(popup.width - anchorIndex) + 8);
		popup.lines = Fonts.small.wrap(text, popup.width - 10);
		popup.duration = 10000000;
		popup.icons = null;
		popup.padding = 7;
		// boxWidth is the popup height: 18 + 12 per wrapped line. For example, 5 lines give 78.
		popup.boxWidth = 15 - popup.padding + popup.lines.length * 12 + 10;
		// Clamps the height to the screen minus 80. The rest becomes scroll range: with a
		// 320-pixel screen and 25 lines, height 240 and overflow 300 - 240 + 17 = 77.
		if (popup.boxWidth > main.Game.screenHeight - 80) {
			popup.boxWidth = main.Game.screenHeight - 80;
			popup.overflow = popup.lines.length * 12 - popup.boxWidth + 17;
			if (popup.overflow < 0) {
				popup.overflow = 0;
			}
			// scrollOffset is static and shared by every popup, so a new scrollable popup must
			// start it at the top.
			DialogManager.scrollOffset = 0;
			popup.clipped = true;
		}
		popup.y = main.Game.canvasLayout.cursorY - popup.boxWidth;
		// Raises the popup to y = 10 and moves cursorY down by the same amount, so cursorY - y
		// always equals the box height.
		while (popup.y < 10) {
			popup.y++;
			main.Game.canvasLayout.cursorY++;
		}
		popup.lineGap = 10;
	}

	private void showDetail(PlayerSlot slot) {
		activeDialog = new DialogManager();

		String description = "|0|" + slot.name;
		description = description + "\n" + "|1|" + LevelInfo.kindName(slot.kind);
		
		for (int k = 0; k < entries.size(); k++){
		LevelInfo tempSlot = ((LevelInfo)entries.elementAt(k));
		// The first entry whose id matches cardId supplies the stats. If none matches, no stats
		// are shown and selectedUnit keeps its previous value. Every element of entries must be a
		// LevelInfo.
		if (slot.cardId != tempSlot.id){continue;}
		description += ("\n|5|" + Strings.speedLabel + ": " + tempSlot.speed);
		description += ("\n|5|" + Strings.cooldownLabel + ": " + tempSlot.cooldown);
		description += ("\n|4|" + Strings.goldLabel + ": " + tempSlot.goldValue + Strings.unitSuffix);
		description += ("\n|4|" + Strings.countLabel + ": " + tempSlot.count+ Strings.unitSuffix);
		selectedUnit = new int[] {tempSlot.level, tempSlot.hp, tempSlot.cost};
		break;
		}
		

		description += ("\n--");
		for (int k = 0; k < slot.lines.length; ++k) {
			description += ("\n" + slot.lines[k]);
		}
		
		// HP is shown only when mode is 1.
		if (slot.mode == 1){
		description += ("\n|6|" + Strings.hpLabel + " " + slot.hp + "/" + slot.maxHp);
		}

		layoutPopup(activeDialog, description);
		selectedPlayer = null;
	}

	private void showCard(LevelInfo slot)
	{
		String description = "|0|1|" + slot.title;
		String colorByKind = "\n|2|1|";
		// The checks do not overlap. Kinds outside 0 to 2 keep the "|2|1|" colour.
		if (slot.kind == 0)
		{
			colorByKind = "\n|7|1|";
		}
		if (slot.kind == 1)
		{
				colorByKind = "\n|1|1|";
		}
		if (slot.kind == 2)
		{
				colorByKind = "\n|0|1|";
		}
		description += colorByKind + LevelInfo.kindName(slot.kind);
		description += "\n|2|1|" + Strings.descriptionLabel + ": " + slot.description;
		description += ("\n--");
		description += ("\n|5|" + Strings.speedLabel + ": " + slot.speed);
		description += ("\n|5|" + Strings.cooldownLabel + ": " + slot.cooldown);
		description += ("\n|4|" + Strings.goldLabel + ": " + slot.goldValue + Strings.unitSuffix);
		description += ("\n|4|" + Strings.countLabel + ": " + slot.count + Strings.unitSuffix);
		description += ("\n|6|" + Strings.iconLabel + ": " + slot.iconPath);
		
		activeDialog = new DialogManager();
		layoutPopup(activeDialog, description);
		selectedUnit = new int[] {slot.level, slot.hp, slot.cost};
		selectedItem = null;
		selectedPlayer = null;
	}

	private void showMessage(ErrorInfo slot) {	
		
		try
		{
		String description = "|0|" + slot.header;
		String[] lines = Fonts.medium.wrap(slot.text, viewWidth - 60);
		for (int k = 0; k < lines.length; ++k) {
			description += ("\n|2|" + lines[k]);
		}
		description += ("\n--");
		
		description += ("\n|7|" + Strings.codeLabel + ": " + slot.code);
		description += ("\n|1|" + Strings.messageLevelLabel + ": " + slot.level);
		description += ("\n|4|" + Strings.progressLabel + ": " + slot.cur + "/" + slot.max);
		description += ("\n|4|" + Strings.extraLabel + ": " + slot.extra);
		description += ("\n|4|" + Strings.timeLabel + ": " + TimeFormat.format(slot.seconds));
		activeDialog = new DialogManager();
		layoutPopup(activeDialog, description);
		// If this lookup throws, the popup is already built, but goldCost and selectedItem keep
		// their old values.
		goldCost = ItemInfo2.lookup((short)slot.itemId).ids[0];
		selectedItem = null;
		return;
		}
		catch (Exception e)
		{
		e.printStackTrace();
		return;
		}
		
	}

	private void showBattleResult(ItemFilter result, Skill s1, Skill s2) {
		String description = "|0|" + result.title;

		for (int k = 0; k < result.lines.length; ++k) {
			description += ("\n|4|" + result.lines[k]);
		}

		description += "\n--";

		if (s1 != null) {
			description += ("\n|2|" + Strings.skillIdLabel + ": " + s1.id);
			description += ("\n|5|" + TimeFormat.replace(result.format, "#",String.valueOf(s1.count)));

			description += ("\n|5|" + Strings.amountPrefix + s1.amount + (result.unitFlag == 1 ? "%" : ""));

			description += ("\n|5|" + Strings.durationLabel + ": " + s1.getDurationSeconds() + "s");

			description += ("\n--");

			// When s1 matches the result, s2 is not read. In every other path s2 must be non-null.
			if (s1.id == result.id) {
				description += ("\n|0|" + Strings.sameSkillText);
			} else {
				if (!s1.info.isKnown()) {
					description += ("\n|1|" + Strings.learnCostPrefix + MathUtil.formatValue(s2.value) + " " + Strings.costSuffix);
				}
				description += ("\n|4|" + TimeFormat.replace(result.format, "#", String.valueOf(s2.count)));
			}
		} else {
			description += ("\n|2|" + Strings.noSkillText);
			description += ("\n|1|" + Strings.acquireCostPrefix + MathUtil.formatValue(s2.value) + " " + Strings.costSuffix);
			description += ("\n|4|" + TimeFormat.replace(result.format, "#", String.valueOf(s2.count)));
			description += ("\n|4|" + Strings.amountPrefix + s2.amount + (result.unitFlag == 1 ? "%" : ""));
			description += ("\n|4|" + Strings.durationLabel + ": " + s2.getDurationSeconds() + "s");
		}

		selectedItem = null;
		selectedUnit = null;
		selectedPlayer = null;
		activeDialog = new DialogManager();
		layoutPopup(activeDialog, description);
		goldCost = 0;
	}

	public final void reset2()
	{
		
		if (main.Game.compactLayout){
		backButton.x = 156;
		backButton.y = 3;
		}
		else
		{
		// Keeps the back button 19 pixels in from the bottom-right corner.
		backButton.x = main.Game.screenWidth - 19;
		backButton.y = main.Game.screenHeight - 19;
		}
		backButton.enabled = false;
		DialogManager.pendingDialog = null;
		MenuHelper.clearAll();
		cooldown = 20;
		active = true;
		busy2 = false;
		Sounds.playDefault();
		if (isReady()) {
			Player.getLocalPlayer().refresh();
		}
	}

	public final void processActions(){
		if (dialog != null && dialog.visible){
		if (dialog.leftButton != null && (main.Game.softKeys[12] || Screen.isOnScreen(dialog.leftButton)) && dialog.leftButton != null){
		dialog.leftButton.activate();
		}
		if (dialog.rightButton != null && (main.Game.softKeys[13] || Screen.isOnScreen(dialog.rightButton)) && dialog.rightButton != null){
		dialog.rightButton.activate();
		}
		
		// Checked again because activating a button may hide the dialog. pendingKey is cleared so
		// the key is handled only once.
		if (dialog.visible && main.Game.pendingKey != 0){
			dialog.handleKey(main.Game.pendingKey);
			main.Game.pendingKey = 0;
		}
		
		main.Game.flushInput();
		main.Game.repaint();
		}
	}

}

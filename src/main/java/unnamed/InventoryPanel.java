/*
 * Draws a centered 170 by 170 panel listing ClanEmblem.items and sends the chosen emblem to the
 * server. show must run before draw: it sets the geometry, takes the item count once and builds a
 * new shared ScrollController for the list area. draw paints the frame and title, the selected
 * item's icon and the player's label. It then paints the rows within the list area, shifted up by
 * the scroller's eased scrollTarget. The buttons are built with commands 1 and 2. onCommand acts
 * only on command 1 with an in-range selection, sending the emblem id under message 2 or 4.
 */
package unnamed;

import main.Game;

public final class InventoryPanel implements Updatable {

	int panelX;
	private int panelY;
	int panelWidth;
	private int panelHeight;
	MenuButton leftButton;
	MenuButton rightButton;
	private int rowHeight = 24;
	public int itemCount = 0;
	private int listTopOffset = 50;
	/**
	 * Static, so all panels share one scroller, and each call to show replaces it.
	 */
	public static ScrollController scroller;
	public int scrollTarget;
	public int scrollX;
	public int scrollDelta;
	public int scrollCarry;
	public boolean visible;
	public boolean pressed;
	public String pendingText;
	int cursorRow;
	int selectedIndex;

	public final void show() {
		Player.findFirstPlayer();
		visible = true;
		pressed = false;
		panelWidth = 170;
		panelHeight = 170;
		// On a screen 240 wide the panel starts at x 120 - 85 = 35.
		panelX = Game.screenWidth / 2 - panelWidth / 2;
		panelY = Game.screenHeight / 2 - panelHeight / 2;
		// Screens under 240 high lift the panel by 10 px.
		if (Game.screenHeight < 240) {
			panelY -= 10;
		}
		scrollX = panelX;
		scrollTarget = 0;
		// Item count is taken once here. Items added to ClanEmblem.items later are not listed until
		// show runs again.
		itemCount = ClanEmblem.items.size();
		if (Game.wideLayout) {
			leftButton.x = panelX;
			leftButton.y = panelY + panelHeight + 5;
			// The right button sits 68 px in from the panel's right edge.
			rightButton.x = panelX + panelWidth - 68;
			rightButton.y = panelY + panelHeight + 5;
		}
		(scroller = new ScrollController()).init(itemCount, rowHeight,
				panelX, panelY + listTopOffset, panelWidth, panelHeight - listTopOffset);
	}

	private void updateScrollTarget() {
		scrollTarget = panelX + panelWidth;
	}

	public InventoryPanel() {
		new ItemList("vItems");
		leftButton = new MenuButton(Strings.useLabel, this, 1, null);
		rightButton = new MenuButton(Strings.closeLabel, this, 2, null);
	}

	public final void draw(GameGraphics g) {
		g.translate(-scrollX, 0);
		// The frame reaches 17 px above panelY to hold the title line drawn at panelY - 7.
		Painter.drawPanel(g, panelX, panelY - 17, panelWidth, panelHeight + 17, -1, true);
		Fonts.titleFont.drawString(g, Strings.itemsTitle, panelX + panelWidth / 2, panelY - 7, 2);
		ClanEmblem itemInfo;
		// selectedIndex is checked against the current list size, because the list can change
		// after show.
		if (this.selectedIndex >= 0 && this.selectedIndex <= ClanEmblem.items.size() - 1
				&& (itemInfo = (ClanEmblem) ClanEmblem.items.elementAt(this.selectedIndex)).icon != null) {
			Player.findFirstPlayer().drawIcon(g, itemInfo.icon, Game.screenWidth / 2, panelY + 45, 1, false);
		}
		Player.findFirstPlayer().drawLabel(g, Game.screenWidth / 2, panelY + 45, 1,
				Player.findFirstPlayer().labelColor, false);
		// The list area is clipped 10 px short of the panel bottom.
		g.clipRect(panelX, panelY + listTopOffset, panelWidth, panelHeight - listTopOffset - 10);
		// scroller stays null until show first runs; until then the rows draw unscrolled.
		if (scroller != null) {
			g.translate(0, -scroller.scrollTarget);
		}
		for (int i = 0; i < itemCount; i++) {
			// A new list from the server can be shorter than the one the panel was shown with.
			if (i > ClanEmblem.items.size() - 1) {
				break;
			}
			int textX = panelX + 10;
			int rowY;
			// A row is drawn only when, after the scroll offset, its bottom is below the list top
			// and its top is above the list bottom. At panelY 35, row 3 sits at 35 + 72 + 50 = 157
			// before scrolling.
			if ((rowY = panelY + i * rowHeight + listTopOffset) + rowHeight - (scroller != null ? scroller.scrollTarget : 0) >= panelY + listTopOffset
					&& rowY - (scroller != null ? scroller.scrollTarget : 0) <= panelY + listTopOffset + panelHeight) {
				ClanEmblem item = (ClanEmblem) ClanEmblem.items.elementAt(i);
				Fonts font = Fonts.normalFont;
				if (i == this.selectedIndex) {
					font = Fonts.selectedFont;
				}
				// draw item name
				if (item.name != null) {
					font.drawString(g, item.name, textX + 20, rowY, 0);
				}
				// Only one count is shown: quantity when positive, else altQuantity when positive,
				// else none.
				if (item.quantity > 0) {
					font.drawString(g, new StringBuffer().append(item.quantity).append(" ").append(Strings.quantityUnit)
							.toString(), textX + panelWidth - 20, rowY, 1);
				} else if (item.altQuantity > 0) {
					font.drawString(g, new StringBuffer().append(item.altQuantity).append(" ").append(Strings.altQuantityUnit)
							.toString(), textX + panelWidth - 20, rowY, 1);
				}
				if (item.icon != null) {
					BubbleRenderer.drawBubble(g, item.icon[0], textX, rowY, 0, 0);
				}
			}
		}
		// Undoes the vertical scroll shift only; the horizontal shift of -scrollX stays in place.
		g.translate(0, -g.getTranslateY());
		g.clipRect(0, 0, Game.screenWidth, Game.screenHeight);
		Metrics.drawButtons(g, leftButton, null, rightButton);
	}

	public final void onCommand(int command, Object data) {
		if (command == 2) {
			updateScrollTarget();
		}
		// With no selection, or a selection beyond the current list, nothing is sent.
		if (command == 1 && this.selectedIndex >= 0 && this.selectedIndex < ClanEmblem.items.size()) {
			updateScrollTarget();
			// Without a clan the chosen emblem makes one with the typed name (2); a clan's leader
			// gives the clan a new emblem (4).
			if (Player.findFirstPlayer().guild == null) {
				Network.getInstance().send((byte) 2, (byte) ((ClanEmblem) ClanEmblem.items.elementAt(this.selectedIndex)).id, pendingText);
				return;
			}
			Network.getInstance().send((byte) 4, (byte) ((ClanEmblem) ClanEmblem.items.elementAt(this.selectedIndex)).id, "");
		}
	}
}

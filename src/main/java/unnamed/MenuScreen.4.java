package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.Game;

public final class MenuScreen
    implements Updatable, Listener
{

    private int animStart;

    private int cursorIndex;

    private int snapFrames;

    private static int cachedItems[][];

    public static String titleText2;

    private int rowHeight;

    public int hoverIndex2;

    public ListEntry cityGrid[];

    private boolean awaitingChoice;

    public boolean isPressed;

    private boolean isLoading;

    private ListEntry currentItem;

    private byte errorState = 0;

    public boolean isCategoryMenu;

    private String footerText = "";

    private PlayerSlot currentBundle;

    private int hoverX;

    public int scrollX;

    public boolean closing;

    private int cursorY;

    public int selectedIndex;

    public static short cursorIconId;

    private boolean busyFlag;

    public static Image backgroundImage;

    public int scrollTarget;

    private LevelInfo currentShop;

    private String optionLabels[][] = { Strings.u_3, Strings.t_2 };

    private boolean hasFooter;

    public static Image arrowImage2;

    public InventoryPanel clanForm;

    private boolean dragging;

    public int scrollY;

    private ItemList chatEntries = new ItemList("");

    public static Image iconImage;

    private int optionValues[];

    private int xPadding;

    private int cursorOffsets[] = new int[3];

    private int listOffset = 0;

    public int panelWidth;

    private int fadeStep;

    public int panelHeight;

    public int originX;

    public int originY;

    private int columnWidth;
    private int[] savedScrolls;
    private MenuButton buttonPanel = new MenuButton(Strings.bc, 0);
    public int itemCount;
    public int tabIndex;
    private int labelWidths[];
    public int counts[];
    public String tabNames[][];
    public int itemCounts[];
    public int mode2;
    private String menuEntries[] = {
                Strings.q, Strings.p, Strings.o, Strings.s, Strings.fs, Strings.ft
            };
    public static String categoryNames2[];

    public String statusText = "";

    public Dialog dialog;

    private boolean busy;

    private int fadeIn = 0;

    public boolean canAct;

    public ItemList entries;

    private int maskFade;

    private int idleFrames;

    private int mode = -1;

    private String tabLabels[][];

    public ItemList leftColumnItems = new ItemList("");

    public ItemList nameList = new ItemList("");

    private int maxScroll;

    private int itemIndex;

    public ItemList headerText;

    private int markX;

    private int markY;

    private int markIndex;

	/**
	 * drawForm picks leftColumnItems, otherwise nameList. The last three rows (itemCount-1, -2,
	 * -3) are fixed footer rows; every earlier row j reads element j of that list.
	 */
	private void drawItems(GameGraphics g, boolean drawForm) {
		g.a_3(0xff0000);
		g.f(originX, originY, panelWidth, panelHeight);

		// Drawing is offset by -scrollY from here on, so row positions below are in unscrolled
		// coordinates. The visibility test subtracts scrollY itself to match.
		g.a(0, -scrollY);
		Vector vector = drawForm ? leftColumnItems : nameList;

		for (int j = 0; j < itemCount; j++) {
			int textX = originX + 36;
			int rowY = originY + j * rowHeight;
			int textWidth = panelWidth - 36;
			int rowH = rowHeight - 1;
			int iconX = originX;
			int iconY = originY + j * rowHeight;
			int iconH = rowHeight - 1;
			// only rows inside the visible panel are drawn
			if (rowY - scrollY <= originY + panelHeight && rowY - scrollY >= originY - rowHeight)
				if (j == itemCount - 1) {
					if (drawForm) {
						g.a_3(0xe7dfd2);
						g.c(iconX, rowY, panelWidth, rowH);
						if (!busyFlag) {
							if (!closing)
								Fonts.o.a(g, (new StringBuffer()).append(Strings.dg).append(Strings.cY)
										.toString(), originX + panelWidth / 2, rowY + rowH / 2 - 4, 2);
							else
								Fonts.o.a(g, (new StringBuffer()).append(Strings.dg).append(Strings.da)
										.toString(), originX + panelWidth / 2, rowY + rowH / 2 - 4, 2);
						} else if (!closing) {
							Fonts.o.a(g, (new StringBuffer()).append(Strings.dg).append(Strings.cY)
									.toString(), originX + panelWidth / 2, rowY + rowH / 2 - 4, 2);
						} else {
							g.a_3(0xe7dfd2);
							g.c(iconX, rowY, panelWidth, rowH);
							if (j != selectedIndex) {
								g.a(GameScreen.imgBtn2, originX + panelWidth - 5, rowY + 2, Anchor.b);
								Fonts.f.a(g, Strings.df, originX + (panelWidth - 5) - 17, rowY + 7, 2);
							} else {
								g.a(GameScreen.imgBtnFocus2, originX + panelWidth - 5, rowY + 2,
										Anchor.b);
								Fonts.g.a(g, Strings.df, originX + (panelWidth - 5) - 17, rowY + 7, 2);
							}
							Fonts.o.a(g, (new StringBuffer()).append(Strings.dg).append(Strings.da)
									.toString(), originX + 5, rowY + rowH / 2 - 4, 0);
						}
					}
				} else if (j == itemCount - 2) {
					if (drawForm) {
						g.a_3(0xe7dfd2);
						g.c(iconX, rowY, panelWidth, rowH);
						if (!hasFooter)
							if (!busyFlag) {
								if (j != selectedIndex) {
									g.a(GameScreen.imgBtn2, originX + panelWidth - 5, rowY + 2,
											Anchor.b);
									Fonts.f.a(g, Strings.di, originX + (panelWidth - 5) - 17, rowY + 7, 2);
								} else {
									g.a(GameScreen.imgBtnFocus2, originX + panelWidth - 5, rowY + 2,
											Anchor.b);
									Fonts.g.a(g, Strings.di, originX + (panelWidth - 5) - 17, rowY + 7, 2);
								}
								Fonts.o.a(g, (new StringBuffer()).append(Strings.dh).append(Strings.cY)
										.toString(), originX + 5, rowY + rowH / 2 - 4, 0);
							} else {
								if (j != selectedIndex) {
									g.a(GameScreen.imgBtn2, originX + panelWidth - 5, rowY + 2,
											Anchor.b);
									Fonts.f.a(g, Strings.bb, originX + (panelWidth - 5) - 17, rowY + 7, 2);
								} else {
									g.a(GameScreen.imgBtnFocus2, originX + panelWidth - 5, rowY + 2,
											Anchor.b);
									Fonts.g.a(g, Strings.bb, originX + (panelWidth - 5) - 17, rowY + 7, 2);
								}
								Fonts.o.a(g, (new StringBuffer()).append(Strings.dh).append(Strings.da)
										.toString(), originX + 5, rowY + rowH / 2 - 4, 0);
							}
					} else if (!closing)
						Fonts.f.a(g, Strings.cZ, originX + panelWidth / 2, rowY + rowH / 2 - 4, 2);
					else
						Fonts.f.a(g, Strings.db, originX + panelWidth / 2, rowY + rowH / 2 - 4, 2);
				} else if (j == itemCount - 3) {
					// busyFlag greys every row and overrides the selection highlight.
					g.a_3(busyFlag ? 0xd1c9bb : j != selectedIndex ? 0xe7dfd2 : 0xf9ff4a);
					g.c(textX, rowY, textWidth, rowH);
					g.a_3(busyFlag ? 0xd1c9bb : j != selectedIndex ? 0x987b55 : 0x6f6455);
					g.c(iconX, iconY, 34, iconH);
					g.a(arrowImage2, iconX + 17, iconY + iconH / 2, 3);
					// Shows itemIndex when drawing the form list and hoverIndex2 otherwise.
					Fonts.m.a(g, (new StringBuffer()).append(TimeFormat.a((long) (drawForm ? itemIndex : hoverIndex2)))
							.append(" ").append(Strings.bg).toString(), textX + 5, rowY + 11, 0);
					Fonts.r.a(g, Strings.dj, textX + 5, rowY, 0);
				} else {
					// An empty list returns from the whole method, so drawScrollArrows is not
					// reached on that frame.
					if (vector.size() == 0)
						return;
					g.a_3(busyFlag ? 0xd1c9bb : j != selectedIndex ? 0xe7dfd2 : 0xf9ff4a);
					g.c(textX, rowY, textWidth, rowH);
					Item item;
					g.a_3(busyFlag ? 0xd1c9bb : j != selectedIndex ? 0x987b55 : 0x919600);
					if ((item = (Item) vector.elementAt(j)) != null) {
						// Only type-72 modifiers with a positive value and a known colour tint the
						// icon cell. When several qualify, the last one wins.
						for (int k = 0; k < item.modifiers.length; k++) {
							byte iconType;
							if (item.modifiers[k].a_3.a != 72
									|| item.modifiers[k].a <= 0
									|| colorForIndex(iconType = iconForType(item.modifiers[k].a)) == -1)
								continue;
							g.a_3(busyFlag ? 0xd1c9bb : j != selectedIndex ? colorForIndex(iconType)
									: colorForIndex(iconType));
						}

					}
					g.c(iconX, iconY, 34, iconH);
					if (item != null) {
						String bonus = "";
						Fonts font = Fonts.m;
						if (item.modifiers != null) {
							for (int k = 0; k < item.modifiers.length; k++) {
								// Type 72 appends its value as a bonus, e.g. value 3 gives "
								// [+3]". Type 41 values 1 to 4 pick the name font.
								if (item.modifiers[k].a_3.a == 72)
									bonus = (new StringBuffer(" [+")).append(item.modifiers[k].a)
											.append("]").toString();
								if (item.modifiers[k].a_3.a == 41)
									if (item.modifiers[k].a == 1)
										font = fontByIndex(0);
									else if (item.modifiers[k].a == 2)
										font = fontByIndex(2);
									else if (item.modifiers[k].a == 3)
										font = fontByIndex(8);
									else if (item.modifiers[k].a == 4)
										font = fontByIndex(7);
							}

						}
						font.a(g, (new StringBuffer()).append(item.template.a_4).append(bonus).toString(),
								textX + 5, rowY + 1, 0);
						String details = "";
						if (item.modifiers != null) {
							if (item.modifiers.length > 0)
								if (item.modifiers[0] != null)
									details = (new StringBuffer()).append(details).append(item.modifiers[0].a())
											.toString();
							Fonts detailFont = Fonts.q;
							if (item.hotkey < 0 && item.template.a_3 != 5)
								detailFont = Fonts.p;
							if (item.modifiers.length > 1) {
								for (int k = 1; k < item.modifiers.length; k++)
									if (item.modifiers[k] != null
											&& item.modifiers[k].a_3.a != 102
											&& item.modifiers[k].a_3.a != 107)
										details = (new StringBuffer()).append(details)
												.append(",").append(item.modifiers[k].a()).toString();

							}
							detailFont.a(g, details, textX + 5, rowY + 11, 0);
						}
						BubbleRenderer.a(g, item.template.b_3, iconX + 17, iconY + iconH / 2,
								0, 3);
						if (item.modifiers != null) {
							for (int k = 0; k < item.modifiers.length; k++)
								drawBubble(g, item.modifiers[k].a_3.a, iconX, iconY,
										iconH);

							for (int k = 0; k < item.modifiers.length; k++)
								drawWave(g, item.modifiers[k].a_3.a,
										item.modifiers[k].a, iconX, iconY, iconH);

						}
						// A duration of 1 or less is not printed.
						if (item.duration > 1)
							Fonts.n.a(g, (new StringBuffer()).append(item.duration).toString(),
									iconX + 34, iconY + iconH - Fonts.n.a(), 1);
					}
				}
		}

		drawScrollArrows(g);
	}

	private void initSelection() {
		busy = false;
		// Applies only on tab 3 of a five-tab layout in mode2 0. Everywhere else busy stays false.
		if (mode2 == 0 && tabNames.length == 5 && tabIndex == 3) {
			busy = false;
			if (selectedIndex == 0) {
				// Row 0 offers one column per option label, indexed 0..n-1. busy makes an upward
				// wrap land on -1 instead of the last row.
				labelWidths = new int[optionLabels.length];
				for (int i = 0; i < labelWidths.length; i++)
					labelWidths[i] = i;

				if (!isCategoryMenu)
					busy = true;
				return;
			}

			if (selectedIndex != 1) {
				if (canAct)
					return;

				// Rows past 1 get a single column, and only when canAct is false. Row 1 leaves
				// busy false.
				if (selectedIndex > 0) {
					labelWidths = new int[1];
					for (int i = 0; i < labelWidths.length; i++)
						labelWidths[i] = i;

					busy = true;
				}
			}
		}
	}

	private void updateVisibleRange() {
		try {
			if (mode2 != 0 || tabIndex != 3 || tabNames.length != 5)
				return;
			if (selectedIndex == -1)
				return;
			int i = 0;
			if (selectedIndex == 0) {
				// Row 0 centres its columns in the panel. With originX 0, panelWidth 240, 3 labels
				// and columnWidth 60, the columns start at 30, and a touch at x 100 gives column
				// (100-30)/60 = 1.
				i = originX + panelWidth / 2 - optionLabels.length * columnWidth / 2;
				hoverX = (Game.a_6 - i) / columnWidth;
			} else {
				currentBundle = getSelectedEntry();
				if (currentBundle != null && currentBundle.b_3 != null) {
					// Other rows right-align 40-pixel buttons with a 2-pixel margin.
					i = originX + panelWidth - 2 - currentBundle.b_3.length * 40;
					hoverX = (Game.a_6 - i) / 40;
				}
			}
			// Integer division truncates toward zero, so a touch just left of the first column
			// would otherwise still give column 0.
			if (Game.a_6 < i)
				hoverX = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleInput() {
		if (itemCount <= 0)
			return;
		int i = 0;
		if (Game.a_5[2]) {
			i = 1;
			selectedIndex--;
			// mode2 24 moves three rows per key and stops at the ends instead of wrapping.
			if (mode2 == 24) {
				selectedIndex -= 2;
				if (selectedIndex < 0)
					selectedIndex = 0;
			} else if (selectedIndex < 0) {
				// In paged lists (mode 2, tabIndex up to 3, more than one page), stepping past the
				// first row requests the previous page instead. From page 0 it requests the last
				// page. The method returns before the selection is stored or scrolled.
				if (!equals(Game.a_10)
						|| mode != 2
						|| tabIndex > 3
						|| itemCounts[tabIndex] <= 1) {
					selectedIndex = itemCount - 1;
					if (busy)
						selectedIndex = -1;
					if (errorState > 0)
						selectedIndex = -1;
				} else {
					// wrap onto the previous page
					Loader.c();
					if (counts[tabIndex] <= 0)
						Network.a().a((byte) 4, -1, (byte) tabIndex,
								itemCounts[tabIndex] - 1, -1);
					else
						Network.a().a((byte) 4, -1, (byte) tabIndex,
								counts[tabIndex] - 1, -1);
					return;
				}
			}
			optionValues[tabIndex] = selectedIndex;
			hoverX = 0;
			initSelection();
		} else if (Game.a_5[8]) {
			i = 1;
			selectedIndex++;
			if (mode2 == 24) {
				selectedIndex += 2;
				if (selectedIndex > itemCount - 1)
					selectedIndex = itemCount - 1;
			} else if (selectedIndex > itemCount - 1) {
				if (!equals(Game.a_10)
						|| mode != 2
						|| tabIndex > 3
						|| itemCounts[tabIndex] <= 1) {
					selectedIndex = 0;

				} else {
					// wrap onto the next page
					Loader.c();
					// From the last page, the next request wraps to page 0. For example, with 5
					// pages and counts at 4, page 0 is requested.
					if (counts[tabIndex] >= itemCounts[tabIndex] - 1)
						Network.a().a((byte) 4, -1, (byte) tabIndex, 0, -1);
					else
						Network.a().a((byte) 4, -1, (byte) tabIndex,
								counts[tabIndex] + 1, -1);
					return;
				}
			}
			optionValues[tabIndex] = selectedIndex;
			hoverX = 0;
			initSelection();
		}
		if (i == 1) {
			// Centres the selected row, clamped to 0..maxScroll. Row 10 at rowHeight 24 in a
			// 200-pixel panel gives 240-100 = 140.
			scrollTarget = selectedIndex * rowHeight - panelHeight / 2;
			if (scrollTarget > maxScroll)
				scrollTarget = maxScroll;
			if (scrollTarget < 0)
				scrollTarget = 0;
			scrollY = scrollTarget;
		}
		if (Game.g) {
			awaitingChoice = false;
			if (!dragging && Game.b(originX, originY, panelWidth, panelHeight)) {
				// cursorOffsets keeps the last three y samples, newest first. Seeding all three
				// with the press point makes the first delta zero.
				for (int j = 0; j < cursorOffsets.length; j++)
					cursorOffsets[j] = Game.b_3;

				cursorY = Game.b_3;
				dragging = true;
				// A press while a fling is still running (animStart non-zero) stops it. It is then
				// never treated as a tap or a long hold.
				isLoading = animStart != 0;
				animStart = 0;
			} else if (dragging) {
				idleFrames++;
				// Holding still for more than 5 frames selects the row under the finger.
				if (idleFrames > 5 && cursorY == Game.b_3 && !isLoading) {
					cursorY = -1000;
					// Row from content offset: scrollTarget 48 with the touch 30 px below originY
					// at rowHeight 24 gives (48+30)/24 = 3. Rows past the end give -1.
					selectedIndex = (scrollTarget + Game.b_3 - originY)
							/ rowHeight;
					if (selectedIndex >= itemCount)
						selectedIndex = -1;
					updateVisibleRange();
				}
				int dragChange;
				// Any movement drops the selection, so a drag never ends up acting on a row.
				if ((dragChange = Game.b_3 - cursorOffsets[0]) != 0
						&& selectedIndex != -1) {
					selectedIndex = -1;
					hoverX = -1;

				}
				for (int k = cursorOffsets.length - 1; k > 0; k--)
					cursorOffsets[k] = cursorOffsets[k - 1];

				cursorOffsets[0] = Game.b_3;
				scrollTarget -= dragChange;
				if (scrollTarget < 0)
					scrollTarget = 0;
				if (scrollTarget > maxScroll)
					scrollTarget = maxScroll;
				// Past either end, scrollY follows at half the drag while scrollTarget stays
				// clamped. The view can overshoot and be pulled back.
				if (scrollY < 0 || scrollY > maxScroll)
					dragChange /= 2;
				scrollY -= dragChange;
			}
		}
		if (Game.i && dragging) {
			awaitingChoice = true;
			int dragDelta = Game.b_3 - cursorOffsets[0];
			Game.i = false;
			// A release within 20 px of both the last sample and the press point counts as a tap.
			if (MathUtil.h(dragDelta) < 20
					&& MathUtil.h(Game.b_3 - cursorY) < 20 && !isLoading) {
				animStart = 0;
				scrollTarget = scrollY;
				cursorY = -1000;
				selectedIndex = (scrollTarget + Game.b_3 - originY)
						/ rowHeight;
				if (selectedIndex >= itemCount)
					selectedIndex = -1;
				updateVisibleRange();
				idleFrames = 0;
				snapFrames = 10;
				SoundManager.a();
			} else if (selectedIndex != -1 && idleFrames > 5) {
				idleFrames = 0;
				snapFrames = 1;
			} else if (selectedIndex == -1 && !isLoading)
				if (scrollY < 0)
					scrollTarget = 0;
				else if (scrollY > maxScroll)
					scrollTarget = maxScroll;
				else {
					// fling speed from the last three touch positions
					int velocity;
					// The three deltas add up to Game.b_3 - cursorOffsets[2]. Beyond ±10 it is
					// clamped to ±10, and anything smaller becomes 0, so animStart is only -1000,
					// 0 or 1000.
					if ((velocity = Game.b_3 - cursorOffsets[0]
							+ (cursorOffsets[0] - cursorOffsets[1])
							+ (cursorOffsets[1] - cursorOffsets[2])) > 10)
						velocity = 10;
					else if (velocity < -10)
						velocity = -10;
					else
						velocity = 0;
					animStart = -velocity * 100;
				}
			// In tutorial steps and mode2 13, a tap in the top 21 px selects row 0 directly.
			if ((isTutorialStep() || mode2 == 13)
					&& Game.b_3 < originY + 21) {
				selectedIndex = 0;
				handleScroll();
			}
			dragging = false;
			idleFrames = 0;
			Game.i = false;
		}
	}

	private void resetForTabs() {
		itemCount = menuEntries.length;
		rowHeight = 24;
		// When Game.d_2 is set, the list starts with no row selected.
		selectedIndex = Game.d_2 ? -1 : 0;
		// maxScroll is floored at 0 so a list shorter than the panel never scrolls. The saved
		// scroll for the tab is then clamped into range.
		maxScroll = itemCount * rowHeight - panelHeight;
		if (maxScroll < 0)
			maxScroll = 0;
		scrollY = scrollTarget = savedScrolls[tabIndex];
		if (scrollY < 0) {
			scrollTarget = 0;
			scrollY = 0;
		}
		if (scrollY > maxScroll)
			scrollY = scrollTarget = maxScroll;

	}

	private void resetForCategories() {
		SoundManager.a();
		SoundManager.e();
		itemCount = categoryNames2.length;
		rowHeight = 24;
		selectedIndex = Game.d_2 ? -1 : 0;
		maxScroll = itemCount * rowHeight - panelHeight;
		if (maxScroll < 0)
			maxScroll = 0;
		scrollY = scrollTarget = savedScrolls[tabIndex];
		if (scrollY < 0) {
			scrollTarget = 0;
			scrollY = 0;
		}
		if (scrollY > maxScroll)
			scrollY = scrollTarget = maxScroll;
	}

	public final void refreshOptions() {
		if (canAct) {
			// The list gets two extra rows beyond its entries.
			itemCount = cityGrid == null ? 2 : cityGrid.length + 2;
			footerText = Strings.cD;
		} else if (isCategoryMenu) {
			statusText = "";
			itemCount = (headerText == null ? entries.size() : headerText
					.size()) + 2;
			footerText = (new StringBuffer()).append(Strings.cA).append(" ")
					.append(
							currentItem != null ? currentItem.a_3 : Player
									.a_5().a_10.a_3)
					.toString();
		} else if (isPressed) {
			itemCount = PlayerSlot.a_7.size() + 2;
			footerText = Strings.Y;
			statusText = "";
		}
		// The option set depends on whether Player.a_5().a_10 exists, the menu kind,
		// Player.a_5().b_5 and how many entries there are.
		if (Player.a_5().a_10 == null)
			optionLabels = (new String[][] { Strings.u_3, Strings.t_2 });
		else if (!isCategoryMenu) {
			if (entries.size() > 1)
				optionLabels = (new String[][] { Strings.r_3, Strings.x_2, Strings.q_2 });

			else
				optionLabels = (new String[][] { Strings.q_2 });

		} else if (Player.a_5().b_5 > 0)
			optionLabels = (new String[][] { Strings.a_3, Strings.s_2 });

		else if (entries.size() > 1)
			optionLabels = (new String[][] { Strings.a_3, Strings.s_2, Strings.v_3, Strings.w_3 });

		else
			optionLabels = (new String[][] { Strings.a_3, Strings.v_3, Strings.w_3 });

		maxScroll = itemCount * rowHeight - panelHeight;
		if (maxScroll < 0)
			maxScroll = 0;
		scrollY = scrollTarget = savedScrolls[tabIndex];
		if (scrollY < 0) {
			scrollTarget = 0;
			scrollY = 0;
		}
		if (scrollY > maxScroll)
			scrollY = scrollTarget = maxScroll;
	}

	public final void enterScreen() {
		GameScreen.f_7 = false;
		rowHeight = 24;
		// A stored selection of 0 on tab 3 is replaced by -1.
		if (optionValues != null && optionValues[3] == 0)
			optionValues[3] = -1;
		itemCount = 2;
		if (Player.a_5().a_10 != null) {
			isPressed = true;
			isCategoryMenu = false;
			canAct = false;
		} else {
			isPressed = false;
			isCategoryMenu = false;
			canAct = true;
		}
		if (Player.a_5().a_10 != null)
			itemCount = PlayerSlot.a_7.size() + 2;
		refreshOptions();
		hoverX = -1;
		// The dialog is built once and kept across later entries.
		if (dialog == null) {
			dialog = new Dialog();
			dialog.a_3.b = Game.j_2 - 35 - Dialog.a_3().a_3.d;
			dialog.a();
			dialog.a_5 = Game.a_10;
		}
		if (Player.a_5().a_10 == null) {
			statusText = Strings.cW;
			Network.a().a("");
		}

		// Restores the row last stored for this tab by handleInput.
		selectedIndex = optionValues[tabIndex];
		if (Game.d_2)
			selectedIndex = -1;

	}

	public final void resetForOwnedList() {
		// One row beyond the chat entries.
		itemCount = chatEntries.size() + 1;
		maxScroll = itemCount * rowHeight - panelHeight;
		if (maxScroll < 0)
			maxScroll = 0;
		scrollY = scrollTarget = savedScrolls[tabIndex];
		if (scrollY < 0) {
			scrollTarget = 0;
			scrollY = 0;
		}
		if (scrollY > maxScroll)
			scrollY = scrollTarget = maxScroll;
		cursorIndex = 0;
		scrollX = 0;
	}

	public final void resetForSlots() {
		rowHeight = 24;
		if (tabIndex == tabLabels.length - 1 && Game.b_4 == null
				&& mode != 2)
			itemCount = computePages(Player.a_5().c_6.length
					+ Player.a_5().a_17.length);
		else
			itemCount = Player.a_5().a_19[tabIndex].length;
		maxScroll = itemCount * rowHeight - panelHeight;
		if (maxScroll < 0)
			maxScroll = 0;
		scrollY = scrollTarget = savedScrolls[tabIndex];
		if (scrollY < 0) {
			scrollTarget = 0;
			scrollY = 0;
		}
		if (scrollY > maxScroll)
			scrollY = scrollTarget = maxScroll;
		selectedIndex = Game.d_2 ? -1 : 0;
	}

	private void resetForEquipment() {
		rowHeight = 30;
		// Six rows beyond the a_12.a_3 entries, at the taller 30-pixel row height.
		itemCount = Player.a_5().a_12.a_3.length + 6;
		maxScroll = itemCount * rowHeight - panelHeight;
		if (maxScroll < 0)
			maxScroll = 0;
		scrollY = scrollTarget = savedScrolls[tabIndex];
		if (scrollY < 0) {
			scrollTarget = 0;
			scrollY = 0;
		}
		if (scrollY > maxScroll)
			scrollY = maxScroll;
		selectedIndex = Game.d_2 ? -1 : 0;
	}

	private void resetForStore() {
		rowHeight = 24;
		itemCount = GameScreen.getInstance().itemIds.length;
		maxScroll = itemCount * rowHeight - panelHeight;
		// Always starts at the top, ignoring the saved scroll for the tab.
		scrollY = scrollTarget = 0;
		selectedIndex = Game.d_2 ? -1 : 0;
	}

	private void resetForBuffs() {
		itemCount = computePages(Player.a_5().b_8.length);
		rowHeight = 24;
		maxScroll = itemCount * rowHeight - panelHeight;
		if (maxScroll < 0)
			maxScroll = 0;
		scrollY = scrollTarget = savedScrolls[tabIndex];
		if (scrollY < 0) {
			scrollTarget = 0;
			scrollY = 0;
		}
		if (scrollY > maxScroll)
			scrollY = scrollTarget = maxScroll;
		selectedIndex = Game.d_2 ? -1 : 0;
	}

	private void resetForBundles() {
		rowHeight = 30;
		Item items[] = Player.b_2().c_6;
		Skill skills[] = Player.b_2().a_18;
		itemCount = items.length + skills.length;
		maxScroll = itemCount * rowHeight - panelHeight;
		scrollY = scrollTarget = savedScrolls[tabIndex];
		if (maxScroll < 0)
			maxScroll = 0;
		if (scrollY < 0) {
			scrollTarget = 0;
			scrollY = 0;
		}
		if (scrollY > maxScroll) {
			scrollY = scrollTarget = 0;
		}
		selectedIndex = Game.d_2 ? -1 : 0;
	}
}

package unnamed;

import javax.microedition.lcdui.Image;
import main.Aimer;
import main.Game;

public final class GameScreen extends Screen implements Listener {
	private long frameTime;
	private long lastFrame;
	public static boolean hudHidden = false;
	public static boolean chatOpen = false;
	public static GameScreen instance;
	public static int screenWidth;
	public static int areaHeight;
	public static int screenHeight;
	public static int mapWidth;
	public static int cameraX;
	public static int cameraY;
	public static int mapHeight;
	public World world;
	public static int itemCount;
	public static MapObject[] mapObjects;
	public static Effect[] effects;
	public static Npc[] npcs;
	public static Portal[] portals;
	public static NamedVector clanList = new NamedVector("vClan");
	public static NamedVector partyList;
	public static NamedVector unitList;
	private static NamedVector friendList;
	public static NamedVector chatList;
	public ChatLine[] chatLines;
	private static Animation effectAnimation;
	private static Animation auraAnimation;
	public static boolean skillBarVisible;
	public static Player selectedPlayer;
	public int state;
	private static Image rightButtonImage;
	private static Image rightButtonPressedImage;
	public static Image imgNut;
	public static Image imgNutFocus;
	private static Image skillButtonImage;
	private static Image skillButtonPressedImage;
	private static Image smallSkillButtonImage;
	private static Image smallSkillButtonPressedImage;
	private static Image leftButtonImage;
	private static Image leftButtonPressedImage;
	private static Image barBackground;
	private static Image hudIconLeft;
	private static Image barOverlayImage;
	public static Image imgMpBar;
	private static Image hudIconRight;
	private static Image barImage;
	public static Image imgMpLost;
	public Mob activeMob;
	private static Aimer aimer;
	public static int controlMode;
	public static Skill[] skillSlots;
	public static Skill[] touchSkillSlots;
	private long lastItemUseTime;
	private int autoTimer;
	private int hotkeyCount = 0;
	private int activeId = -1;
	public String chatPrompt;
	private boolean shouldClose;
	private int actionState;
	private int hoverHotkey = -1;
	public static Image letterBoxImage;
	public static Image letterBoxFoundImage;
	public int[] charHighlight;
	private static int charWidth;
	public static Image imgArrow3;
	private static int effectX;
	private static int effectY;
	public static int listWidth;
	public static int listY;
	private static int iconX2;
	private static int bottomY;
	private static int[] hotkeyX;
	private static int[] hotkeyY;
	private static int listStartX;
	/**
	 * Trailing bar values for the local player, drawn under the current values.
	 */
	public long displayedEnergy;
	public long displayedHealth;
	private long lastFrameTime;
	private long lastSecondTime;
	private int countdownSeconds;
	public static String[] paramNames;
	public static int[] buffTimers;
	public static int[] buffDurations;
	private static int[] buffMaxTicks;
	private static int[] buffStrengths;
	private static int[] buffStepTicks;
	public static int[] buffValues;
	public static int[] cooldowns;
	private static int[] buffAges;
	private static int barScale;
	private static int infoLeft;
	private static long barBaseWidth;
	private int barWidth;
	private static Image imgHp;
	private static Image borderImage;

	// Points an arrow at the nearest matching item while it is outside the visible area.
	private static void drawOffscreenArrow(GameGraphics graphics) {
		try {
			byte itemCode;
			if (DialogManager.currentDialog == null && (itemCode = getSelectedItemCode()) != -1) {
				Player nearest = null;
				for (int index = 0; index < chatList.size(); index++) {
					Callback item = (Callback) chatList.elementAt(index);
					if (item.itemDef.kind == itemCode) {
						if (nearest == null) {
							nearest = item;
						} else if (MathUtil.abs(item.x - Player.getLocalPlayer().x) < MathUtil.abs(nearest.x - Player.getLocalPlayer().x)) {
							nearest = item;
						}
					}
				}
				// Mode 15 items are skipped. The arrow shows only while the item lies on or past
				// an edge of the camera rectangle, and blinks, visible on ticks 5 to 9 of every
				// 10.
				if (nearest != null && nearest.mode != 15 && (nearest.x <= cameraX || nearest.x >= cameraX + screenWidth || nearest.y <= cameraY || nearest.y >= cameraY + areaHeight)
						&& Game.tickCount % 10 >= 5) {
					int deltaX = nearest.x - Player.getLocalPlayer().x;
					int deltaY = nearest.y - Player.getLocalPlayer().y;
					int arrowX = 0;
					int arrowY = 0;
					int frame = 0;
					// The dominant axis picks the edge: right frame 0, left frame 3, bottom frame
					// 5, top frame 6. Screen y grows downward, so a positive deltaY points to the
					// bottom, and equal distances go to a side edge.
					if (deltaX > 0 && deltaY >= 0) {
						if (MathUtil.abs(deltaX) >= MathUtil.abs(deltaY)) {
							arrowX = screenWidth - 10;
							arrowY = areaHeight / 2 + 30;
							// Side arrows sit 20 px higher in touch mode.
							if (Game.touchMode) {
								arrowY = areaHeight / 2 + 10;
							}
							frame = 0;
						} else {
							arrowX = screenWidth / 2;
							arrowY = areaHeight - 10;
							frame = 5;
						}
					} else if (deltaX >= 0 && deltaY < 0) {
						if (MathUtil.abs(deltaX) >= MathUtil.abs(deltaY)) {
							arrowX = screenWidth - 10;
							arrowY = areaHeight / 2 + 30;
							if (Game.touchMode) {
								arrowY = areaHeight / 2 + 10;
							}
							frame = 0;
						} else {
							arrowX = screenWidth / 2;
							arrowY = 10;
							frame = 6;
						}
					}
					// This chain is a separate if. When deltaX is 0 and deltaY is negative both
					// chains match, and the later one gives the same top arrow.
					if (deltaX < 0 && deltaY >= 0) {
						if (MathUtil.abs(deltaX) >= MathUtil.abs(deltaY)) {
							arrowX = 10;
							arrowY = areaHeight / 2 + 30;
							if (Game.touchMode) {
								arrowY = areaHeight / 2 + 10;
							}
							frame = 3;
						} else {
							arrowX = screenWidth / 2;
							arrowY = areaHeight - 10;
							frame = 5;
						}
					} else if (deltaX <= 0 && deltaY < 0) {
						if (MathUtil.abs(deltaX) >= MathUtil.abs(deltaY)) {
							arrowX = 10;
							arrowY = areaHeight / 2 + 30;
							if (Game.touchMode) {
								arrowY = areaHeight / 2 + 10;
							}
							frame = 3;
						} else {
							arrowX = screenWidth / 2;
							arrowY = 10;
							frame = 6;
						}
					}
					// Resets the translation so the arrow is placed in screen coordinates.
					drawBackdrop(graphics);
					graphics.drawImage(imgArrow3, 0, 0, 13, 16, frame, arrowX, arrowY, Anchor.DEFAULT);
				}
			}
			return;
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Clears any translation and clips to the whole screen plus a 200 px band above its top.
	 */
	public static void drawBackdrop(GameGraphics graphics) {
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.setClip(0, -200, Game.width, 200 + Game.height);
	}

	/**
	 * Draws the second unit's bars. The trailing values go down first and the current ones over
	 * them, so the gap between the two shows what was just lost.
	 */
	private void drawUnitBars(GameGraphics graphics, Player player) {
		int hpWidth = (int) (player.hp * barBaseWidth / player.maxHp);
		int mpWidth = (int) (player.mp * infoLeft);
		int displayedHealthWidth = (int) (displayedHealth * barBaseWidth / player.maxHp);
		int displayedEnergyWidth = (int) (displayedEnergy * infoLeft);
		graphics.setClip(Game.width / 2 + 58 - GameGraphics.getImageWidth(barBackground), 0, 95, 100);
		graphics.drawImageRegion(barBackground, 0, GameGraphics.getImageWidth(barBackground), GameGraphics.getImageHeight(barBackground), 2, Game.width / 2 + 60, 0, 24);
		// The clip's right end is always Game.width / 2 - 23 whatever the width, so these bars
		// shrink toward their right end. With Game.width 240 and a 30 px value the clip runs from
		// x 67 to 97.
		graphics.setClip((int) (Game.width / 2 + 60 - 83 - barBaseWidth + barBaseWidth - displayedHealthWidth), 5, displayedHealthWidth, 10);
		graphics.drawImage(barImage, Game.width / 2 + 60 - 83, 5, 24);
		graphics.setClip(0, 0, Game.width, Game.height);
		graphics.setClip((int) (Game.width / 2 + 60 - 83 - barBaseWidth + barBaseWidth - hpWidth), 5, hpWidth, 10);
		graphics.drawImage(barOverlayImage, Game.width / 2 + 60 - 83, 5, 24);
		graphics.setClip(0, 0, Game.width, Game.height);
		// The energy clips end at Game.width / 2 - 23 - infoLeft + barBaseWidth, which lines up
		// with the health bars only when infoLeft equals barBaseWidth.
		graphics.setClip((int) (Game.width / 2 + 60 - 83 - infoLeft + barBaseWidth - displayedEnergyWidth), 20, displayedEnergyWidth, 6);
		graphics.drawImage(imgMpLost, Game.width / 2 + 60 - 83, 20, 24);
		graphics.setClip(0, 0, Game.width, Game.height);
		graphics.setClip((int) (Game.width / 2 + 60 - 83 - infoLeft + barBaseWidth - mpWidth), 20, mpWidth, 6);
		graphics.drawImage(imgMpBar, Game.width / 2 + 60 - 83, 20, 24);
		graphics.setClip(0, 0, Game.width, Game.height);
	}

	/**
	 * Draws nothing for null. maxHp must be non-zero, and expMax too when the exp line shows. The
	 * local player uses displayedHealth and displayedEnergy. Others use displayHp and mpPercent, a
	 * 0..100 value; 40 with infoLeft 50 gives 20 px.
	 */
	private void drawPlayerHud(GameGraphics graphics, Player player) {
		if (player != null) {
			int displayedHealthWidth;
			int mpWidth;
			int hpWidth;
			if (player.id == Player.getLocalPlayer().id) {
				displayedHealthWidth = (int) (displayedHealth * barBaseWidth / player.maxHp);
				mpWidth = (int) (displayedEnergy * infoLeft / player.maxMp);
				hpWidth = (int) (player.hp * barBaseWidth / player.maxHp);
			} else {
				displayedHealthWidth = (int) (player.displayHp * barBaseWidth / player.maxHp);
				mpWidth = player.mpPercent * infoLeft / 100;
				hpWidth = (int) (player.hp * barBaseWidth / player.maxHp);
			}
			if (Player.getLocalPlayer().hasExp > 0) {
				// Example: exp 50 of expMax 200 with barScale 80 gives a 20 px exp bar.
				int expWidth = Player.getLocalPlayer().exp * barScale / Player.getLocalPlayer().expMax;
				graphics.drawImage(hudIconLeft, 58, 29, 0);
				graphics.setClip(83, 31, expWidth, 10);
				graphics.drawImage(hudIconRight, 83, 31, 0);
				graphics.setClip(0, 0, Game.width, Game.height);
				Fonts.fontText.drawText(graphics, new StringBuffer().append(Player.getLocalPlayer().name).append(":").append(Player.getLocalPlayer().exp).append("/").append(Player.getLocalPlayer().expMax).toString(), 115, 29, 2);
			}
			if (player.id != Player.getLocalPlayer().id) {
				// For another player only the right-most 95 px of the background show.
				graphics.setClip(GameGraphics.getImageWidth(barBackground) - 95, 0, 95, 100);
			}
			graphics.drawImage(barBackground, 0, 0, 0);
			graphics.setClip(83, 5, displayedHealthWidth, 10);
			graphics.drawImage(barImage, 83, 5, 0);
			graphics.setClip(0, 0, Game.width, Game.height);
			graphics.setClip(83, 5, hpWidth, 10);
			graphics.drawImage(barOverlayImage, 83, 5, 0);
			graphics.setClip(0, 0, Game.width, Game.height);
			graphics.setClip(83, 20, mpWidth, 6);
			graphics.drawImage(imgMpLost, 83, 20, 0);
			graphics.setClip(0, 0, Game.width, Game.height);
			graphics.setClip(83, 20, mpWidth, 6);
			graphics.drawImage(imgMpBar, 83, 20, 0);
			graphics.setClip(0, 0, Game.width, Game.height);
			// Blink a sliver of the mana bar while the local player has no mana left
			if (Player.getLocalPlayer().mp == 0L && Game.tickCount % 10 > 5) {
				graphics.setClip(83, 20, 2, 6);
				graphics.drawImage(imgMpLost, 83, 20, 0);
				graphics.setClip(0, 0, Game.width, Game.height);
			}
		}
	}

	public final void startCountdown() {
		// Both stamps start now, so the first second drops a full 1000 ms after the call; 180
		// gives a three-minute count.
		lastFrameTime = lastSecondTime = System.currentTimeMillis();
		countdownSeconds = 180;
	}

	/**
	 * Returns the first unit in unitList whose alive is non-zero, or null when there is none.
	 */
	private static Player findFirstActiveUnit() {
		for (int index = 0; index < unitList.size(); index++) {
			Player player;
			if ((player = (Player) unitList.elementAt(index)).alive != 0) {
				return player;
			}
		}
		return null;
	}

	private static Player findSecondActiveUnit() {
		for (int index = 0; index < unitList.size(); index++) {
			Player player;
			// Skips the unit findFirstActiveUnit returns, by identity, so this yields null unless
			// two units are alive. The first is searched again for each entry.
			if ((player = (Player) unitList.elementAt(index)).alive != 0 && player != findFirstActiveUnit()) {
				return player;
			}
		}
		return null;
	}

	private void drawHudPanel(GameGraphics graphics) {
		if (!Player.inCutscene) {
			drawBackdrop(graphics);
			// Branches are tried in order: two active units in screen mode 130, a running
			// countdown with a partner, the compact banner on screens 320 px wide or less, then
			// the default hud.
			if (GameConstants.screenMode == 130 && findFirstActiveUnit() != null && findSecondActiveUnit() != null) {
				// The two translations add up to +3 px: the first hud sits at Game.width / 2 - 62
				// and the bars at x 3, until the reset below.
				graphics.translate(Game.width / 2 - 62, 0);
				drawPlayerHud(graphics, findFirstActiveUnit());
				graphics.translate(-(Game.width / 2 - 65), 0);
				drawUnitBars(graphics, findSecondActiveUnit());
				findFirstActiveUnit().draw(graphics, 137, 25, 0);
				findSecondActiveUnit().draw(graphics, Game.width - 15 - 122, 25, 2);
			} else if (isCountdownRunning() && Player.getLocalPlayer().partner != null) {
				graphics.translate(Game.width / 2 - 62, 0);
				drawPlayerHud(graphics, Player.getLocalPlayer().partner);
				graphics.translate(-(Game.width / 2 - 65), 0);
				drawUnitBars(graphics, Player.getLocalPlayer());
				Player.getLocalPlayer().draw(graphics, 137, 25, 0);
				Player.getLocalPlayer().partner.draw(graphics, Game.width - 15 - 122, 25, 2);
			} else if (canShowBanner() && Game.width <= 320) {
				Player player = Player.getLocalPlayer();
				graphics.drawImage(borderImage, 1, 1, 0);
				int width = imgHp.getWidth();
				int height = imgHp.getHeight() / 2;
				int hpWidth;
				// Bars are clamped to 1..width px, so they never vanish at zero and never spill
				// past the image when a value exceeds its maximum.
				if ((hpWidth = (int) (player.hp * width / player.maxHp)) <= 0) {
					hpWidth = 1;
				} else if (hpWidth > width) {
					hpWidth = width;
				}
				// imgHp holds two equal rows: the lower one is the health bar, the upper one the
				// mana bar.
				graphics.drawImage(imgHp, 0, height, hpWidth, height, 0, 4, 20, 0);
				int mpWidth;
				if ((mpWidth = (int) (player.mp * width / player.maxMp)) <= 0) {
					mpWidth = 1;
				} else if (mpWidth > width) {
					mpWidth = width;
				}
				graphics.drawImage(imgHp, 0, 0, mpWidth, height, 0, 4, 26, 0);
				int iconX = 1 + borderImage.getWidth() / 2 + 1;
				Fonts.fontName.drawText(graphics, player.nameText, iconX, 5, 2);
				if (player.target != null) {
					if (player.target.getMobType() != null) {
						Fonts.fontName.drawText(graphics, player.target.getMobType().name, iconX, 33, 2);
					}
				} else if (player.heldItem != null) {
					Fonts.fontName.drawText(graphics, player.heldItem.itemDef.displayName, iconX, 33, 2);
				} else if (player.partner != null) {
					Fonts.fontName.drawText(graphics, player.partner.nameText, iconX, 33, 2);
				}
			} else {
				drawPlayerHud(graphics, Player.getLocalPlayer());
				// While the local player has a status or title effect, the busy text replaces the
				// name and value lines.
				if (Player.getLocalPlayer().getStatusEffect() == null && Player.getLocalPlayer().getTitleEffect() == null) {
					if (Player.getLocalPlayer().target != null) {
						if (Player.getLocalPlayer().target.getMobType() != null) {
							int centerX = barWidth / 2;
							Fonts.fontName.drawText(graphics, Player.getLocalPlayer().target.getMobType().name, centerX, 9, 2);
						}
						// The cast assumes the target is a Mob; any other kind throws here.
						if (((Mob) Player.getLocalPlayer().target).mobType != 0) {
							Fonts.fontName.drawText(graphics, TimeFormat.format(Player.getLocalPlayer().target.hp), barWidth / 2, 22, 2);
						}
					} else if (Player.getLocalPlayer().heldItem != null) {
						int centerX = barWidth / 2;
						Fonts.fontName.drawText(graphics, Player.getLocalPlayer().heldItem.itemDef.displayName, centerX, 9, 2);
						if (Player.getLocalPlayer().heldItem.itemDef.kind == 4) {
							Fonts.fontName.drawText(graphics, new StringBuffer().append(GameScreen.getInstance().chatState.currentCount).append("/").append(GameScreen.getInstance().chatState.maxCount).toString(), barWidth / 2, 22, 2);
						}
					} else if (Player.getLocalPlayer().partner != null) {
						int centerX = barWidth / 2;
						Fonts.fontName.drawText(graphics, Player.getLocalPlayer().partner.nameText, centerX, 9, 2);
						Fonts.fontName.drawText(graphics, TimeFormat.format(Player.getLocalPlayer().partner.hp), barWidth / 2, 22, 2);
					} else {
						int centerX = barWidth / 2;
						Fonts.fontName.drawText(graphics, Player.getLocalPlayer().nameText, centerX, 9, 2);
						Fonts.fontName.drawText(graphics, TimeFormat.format(Player.getLocalPlayer().timerValue), barWidth / 2, 22, 2);
					}
				} else {
					Fonts.fontName.drawText(graphics, Strings.busyText, barWidth / 2, 8, 2);
				}
			}
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
			// At 0 the number is no longer drawn, and the count never goes below 0.
			if (isCountdownRunning() && countdownSeconds > 0) {
				lastFrameTime = System.currentTimeMillis();
				// The countdown only advances while this panel is drawn, by at most one second per
				// frame. lastSecondTime restarts at the current time rather than adding 1000, so a
				// gap of several seconds costs just one.
				if (lastFrameTime - lastSecondTime >= 1000L) {
					lastSecondTime = System.currentTimeMillis();
					countdownSeconds--;
				}
				Fonts.fontTimer.drawText(graphics, String.valueOf(countdownSeconds), Game.width / 2, 13, 2, Fonts.fontCaption);
			}
			// The flare stays for actionState + 1 frames, then the flag clears.
			if (shouldClose) {
				graphics.drawImage(Pickup.flareImage, 40, 35, 33);
				actionState--;
				if (actionState < 0) {
					actionState = 0;
					shouldClose = false;
				}
			}
		}
	}

	public final boolean isCountdownRunning() {
		// True only once GameConstants.isReady() holds and either the local player is alive or
		// mode 130 has two active units.
		if (GameConstants.isReady() && (Player.getLocalPlayer().alive != 0 || GameConstants.screenMode == 130 && findFirstActiveUnit() != null && findSecondActiveUnit() != null)) {
			return true;
		}
		return false;
	}

	private void drawControls(GameGraphics graphics) {
		// With an active mob only the mob view and the letter row are drawn; the skill controls
		// are skipped this frame.
		if (activeMob != null) {
			MobView.draw(graphics, Player.getLocalPlayer().x, Player.getLocalPlayer().y);
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
			if (!Game.menu.visible && !Game.chatBox.visible && DialogManager.currentDialog == null && Game.touchMode) {
				// One box per character of the prompt, centred along the bottom edge
				for (int index = 0; index < chatPrompt.length(); index++) {
					// Example: a 5 letter prompt with charWidth 20 on a 240 px screen starts at
					// 70, so centres fall at 80, 100, 120, 140 and 160. charHighlight needs an
					// entry per letter; -1 marks one not yet found.
					int letterX = (Game.width - chatPrompt.length() * charWidth) / 2 + index * charWidth + charWidth / 2;
					if (charHighlight[index] == -1) {
						graphics.drawImage(letterBoxImage, letterX, Game.height - 25, 3);
						Fonts.fontCaption.drawText(graphics, String.valueOf(chatPrompt.charAt(index)), letterX, Game.height - 30, 2);
					} else {
						graphics.drawImage(letterBoxFoundImage, letterX, Game.height - 25, 3);
						Fonts.fontHighlight.drawText(graphics, String.valueOf(chatPrompt.charAt(index)), letterX, Game.height - 30, 2);
					}
				}
			}
			return;
		}
		if (Game.popup == null && DialogManager.currentDialog == null && !Game.menu.visible && !Game.chatBox.visible && Player.getLocalPlayer().skillInfo.learnedCount != 0
				&& !Shop.getInstance().open && Game.currentScreen != MapScreen.instance) {
			long elapsed = ImageLoader2.nowMillis() - lastItemUseTime;
			int fill = 0;
			// Item use recharges over 10 s in 20 px, so 5000 ms after use the fill is 10 px. In
			// touch mode a fill of 0 draws the full 20 px, which happens once 10 s have passed and
			// also in the first 500 ms.
			if (elapsed < 10000L) {
				fill = (int) (elapsed * 20L / 10000L);
			}
			if (!Game.touchMode) {
				graphics.drawImage(Screen.pressedKey == 10 ? imgNutFocus : imgNut, listStartX + listWidth - 1, listY - 1, 0);
				Icons.draw(graphics, 542, listStartX + listWidth + 3, listY + 3, 0, 0);
				Fonts.fontSmall.drawText(graphics, new StringBuffer().append(itemCount).toString(), listStartX + listWidth + 22, listY + 15, 1);
				if (elapsed < 10000L) {
					graphics.setColor(2721889);
					int cover = (int) (elapsed * 20L / 10000L);
					graphics.fillRect(listStartX + listWidth + 3, listY + 3 + cover, 20, 20 - cover);
				}
			} else if (Player.getLocalPlayer().mode != 14) {
				// With the aimer hidden the touch button is drawn 6 px higher.
				if (aimer.visible) {
					if (controlMode != 1) {
						graphics.setColor(9670800);
						graphics.fillRect(listWidth + 9, listY + 10, 22, 20);
						graphics.setColor(16777215);
						graphics.fillRect(listWidth + 9, listY + 10 + (fill != 0 ? 20 - fill : 0), 22, fill != 0 ? fill : 20);
						graphics.drawImage(Screen.pressedKey == 10 ? skillButtonPressedImage : skillButtonImage, listWidth, listY, 0);
						Fonts.fontCount.drawText(graphics, new StringBuffer().append(itemCount).toString(), listWidth + 20, listY + 15, 2);
					} else if (controlMode == 1) {
						graphics.drawImage(Screen.pressedKey == 10 ? imgNutFocus : imgNut, listStartX + listWidth - 1, listY - 1, 0);
						Icons.draw(graphics, 542, listStartX + listWidth + 3, listY + 3, 0, 0);
						Fonts.fontSmall.drawText(graphics, new StringBuffer().append(itemCount).toString(), listStartX + listWidth + 22, listY + 13, 1);
						if (elapsed < 10000L) {
							graphics.setColor(2721889);
							int cover = (int) (elapsed * 20L / 10000L);
							graphics.fillRect(listStartX + listWidth + 3, listY + 3 + cover, 20, 20 - cover);
						}
					}
				} else if (controlMode != 1) {
					graphics.setColor(9670800);
					graphics.fillRect(listWidth + 9, listY + 10 - 6, 22, 20);
					graphics.setColor(16777215);
					graphics.fillRect(listWidth + 9, listY + 10 + (fill != 0 ? 20 - fill : 0) - 6, 22, fill != 0 ? fill : 20);
					graphics.drawImage(Screen.pressedKey == 10 ? skillButtonPressedImage : skillButtonImage, listWidth, listY - 6, 0);
					Fonts.fontCount.drawText(graphics, new StringBuffer().append(itemCount).toString(), listWidth + 20, listY + 15 - 6, 2);
				} else {
					graphics.setColor(9670800);
					graphics.fillRect(listWidth + 10, listY + 10 - 6, 20, 18);
					graphics.setColor(16777215);
					graphics.fillRect(listWidth + 10, listY + 10 + (fill != 0 ? 20 - fill : 0) - 6, 20, fill != 0 ? fill : 18);
					graphics.drawImage(Screen.pressedKey == 10 ? smallSkillButtonPressedImage : smallSkillButtonImage, listWidth + 20, listY + 20 - 6, 3);
					Fonts.fontCount.drawText(graphics, new StringBuffer().append(itemCount).toString(), listWidth + 20, listY + 15 - 6, 2);
				}
			}
			if (skillBarVisible) {
				Skill[] slots = Game.touchMode ? touchSkillSlots : skillSlots;
				if (!Game.touchMode) {
					graphics.setColor(11152401);
					graphics.fillRect(listStartX + listWidth + 2, listY - 10 + 6, 20, 10);
					Fonts.fontText.drawText(graphics, "*", listStartX + listWidth + 12, listY - 8 + 6, 2);
				}
				// Without touch the count comes from the array, so skillSlots may hold no more
				// than the five key labels or the hotkeyX and hotkeyY entries.
				int slotCount = Game.touchMode ? hotkeyCount : slots.length;
				for (int index = 0; index < slotCount; index++) {
					if (!Game.touchMode) {
						// Key labels depend on the keyboard layout
						String[] keyLabels = DeviceInfo.qwerty ? new String[]{"Q", "W", "E", "R", "T"}
								: new String[]{"7", "8", "9", "1", "3"};
						graphics.setColor(11152401);
						graphics.fillRect(listStartX + hotkeyX[index] + 2, hotkeyY[index] - 10 + 8, 20, 10);
						Fonts.fontText.drawText(graphics, keyLabels[index], listStartX + hotkeyX[index] + 12, hotkeyY[index] - 10 + 6, 2);
					}
					Skill skill;
					if ((skill = slots[index]) != Player.getLocalPlayer().selectedSkill) {
						graphics.drawImage(imgNut, listStartX + hotkeyX[index] - 1, hotkeyY[index] - 1, 0);
					}
					if (skill != null) {
						if (skill == Player.getLocalPlayer().selectedSkill) {
							graphics.drawImage(imgNutFocus, listStartX + hotkeyX[index] - 1, hotkeyY[index] - 1, 0);
							if (Game.touchMode) {
								graphics.drawImage(Mob.markerImage, 0, 12, 9, 6, 0, listStartX + hotkeyX[index] + 8, hotkeyY[index] - 7, 0);
							}
						}
						int iconX = listStartX + hotkeyX[index] + 13;
						int iconY = hotkeyY[index] + 13;
						Icons.draw(graphics, skill.template.iconId, iconX, iconY, 0, Anchor.DEFAULT);
						long sinceUse;
						// Example: a cooldown of 3000 ms with 1500 ms since use gives cover 10,
						// shading the lower half of the icon. The flashing colour shows 3 of every
						// 6 ticks, and the flag clears once the cooldown ends.
						if ((sinceUse = System.currentTimeMillis() - skill.lastUseTime) < skill.cooldown) {
							// Cooldown shade shrinks as the skill recharges
							graphics.setColor(2721889);
							if (skill.flashing && Game.tickCount % 6 > 2) {
								graphics.setColor(876862);
							}
							int cover = (int) (sinceUse * 20L / skill.cooldown);
							graphics.fillRect(iconX - 10, iconY - 10 + cover, 20, 20 - cover);
						} else {
							skill.flashing = false;
						}
						// The active slot's flare blinks on ticks 6 to 9 of every 10; the hovered
						// slot's stays lit.
						if (index == activeId && Game.tickCount % 10 > 5 || index == hoverHotkey) {
							graphics.drawImage(Pickup.flareImage, listStartX + hotkeyX[index] + 13, hotkeyY[index] + 14, 3);
						}
					}
				}
			}
			// Direction buttons and the aimer show only when controlMode is not 0 and the player
			// is not in mode 14.
			if (controlMode != 0 && Player.getLocalPlayer().mode != 14) {
				graphics.drawImage(Screen.pressedKey == 5 ? leftButtonPressedImage : leftButtonImage, effectX + 20, effectY + 20, 3);
				aimer.draw(graphics);
				graphics.drawImage(Screen.pressedKey == 13 ? rightButtonPressedImage : rightButtonImage, iconX2 + 20, bottomY + 20, 3);
			}
		}
	}

	public static final void addFloatingText(String text, int x, int y, int direction, int ticks) {
		int slot = -1;
		// A slot is free while its buffValues entry is -1; with all five taken the text is
		// dropped.
		for (int index = 0; index < 5; index++) {
			if (buffValues[index] == -1) {
				slot = index;
				break;
			}
		}
		if (slot != -1) {
			cooldowns[slot] = ticks;
			paramNames[slot] = text;
			buffTimers[slot] = x;
			buffDurations[slot] = y;
			buffStrengths[slot] = 0;
			// A direction of 0 counts as positive and moves by +5.
			buffStepTicks[slot] = direction < 0 ? -5 : 5;
			buffValues[slot] = 0;
			buffAges[slot] = 0;
			buffMaxTicks[slot] = 10;
			// Stagger texts that would otherwise overlap
			for (int index = 0; index < 5; index++) {
				// Only texts with a negative direction are staggered. Each live slot within 20 px
				// of x whose max ticks equal this slot's current value adds 10, and later checks
				// see the raised value. So with neighbours at 10 and 20 visited in that order the
				// new text ends at 30, but at 20 in the reverse order.
				if (buffValues[index] != -1 && slot != index && buffStepTicks[slot] < 0 && MathUtil.abs(buffTimers[slot] - buffTimers[index]) <= 20 && buffMaxTicks[slot] == buffMaxTicks[index]) {
					buffMaxTicks[slot] += 10;
				}
			}
		}
	}
}

package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import main.Game;

public final class GameScreen extends BaseScreen implements Drawable {

	public static boolean hudHidden = false;
	private long frameTime;
	private long lastFrame;
	public static boolean chatOpen = false;

	public static GameScreen instance;
	public static int screenWidth, areaHeight;
	public static int centerX;
	private static int baseTileCol;
	private static int baseTileRow;
	public static int hudTop;
	public static int mainButtonX;
	public static int cellWidth;

	public static int cameraX, cameraY;
	private static int cameraVelX, cameraVelY, cameraAccX, cameraAccY;

	public static int cameraStartX;

	public static int cameraStartY;

	public static int maxCameraX;

	private static int maxCameraY;

	public static int firstCol, firstRow, lastCol, lastInput;

	public Label hudPanel;
	public static int hintValue;
	public static SkillData[] skills;
	public static SpriteSheet2[] arrows;
	public static DartData[] darts;
	public static int flashTimer;
	public static CardList chatLog;
	public static CardList imageBankB;
	public static CardList unitList;
	public static CardList effectList;
	public static CardList projectileList;
	public static CardList chatList;
	private static ScrollController activeCursor;
	private static ScrollController mapRendererB;
	public static int sessionTickCounter;
	public static boolean menuOpen;
	public static Player net;
	private int attackCooldown = 0;
	public int[] itemIds;
	public int[] itemCounts;
	public static Image backgroundImage2;
	public static Image cursorImage;
	public static SpeechBubbleManager messageBox;
	public static SpeechBubbleManager focusedEntity;
	public Mob activeSkill;
	public TrainingQueueItem chatState;
	private int lastTouchX;
	public static Unit[] skillSlots;
	public static Unit[] actionBar;
	boolean fireRequested;
	private int pendingAction;
	private int targetY;
	public int actionState2;
	private boolean inputLocked = false;
	private boolean dialogPending;
	public int scrollLimitY;
	public static boolean autoFightEnabled;
	public static boolean autoMoveEnabled;
	public static boolean autoPaused;
	private int autoTimer;
	private int hotkeyCount = 0;
	private int activeId = -1;
	private Unit selectedSkill;
	private int actionState;
	private static long startTimeMillis;
	private static long animStartTime;
	private static int secondCounter;
	private int animFrame = 0;
	public static int bannerMode;
	public static int hintTimer;
	public static CardList menuItems;
	private int actionCooldown = 0;
	private static int listStartX;
	public long displayedEnergy;
	public int energyFlashTicks;
	public boolean energyFlashing;
	public long displayedHealth;
	public int healthFlashTicks;
	public boolean healthFlashing;
	public static int[] buffTimers, buffDurations;
	private static int[] buffMaxTicks, buffStrengths, buffStepTicks;
	public static int[] buffValues;
	private static int[] buffAges;
	private static int[] arrowX;
	private static int[] arrowY;
	private static int[] chargePhases;
	private static int[] chargeFrames;
	private static int[] chargeSpeeds;
	private static int swayOffset;
	private static int swayRest;
	private static int swaySpeed;
	private static int swayForce;
	public CommandTask activeCommand;
	private static Vector chatLines;
	public boolean autoMode;
	private int[] digits;
	private int[] digitOffsets;
	private int[] digitScales;
	private int[] digitColors;
	private int[] digitAlphas;
	private int scrollPos;
	private String caption;
	private int displayHeight;
	private int maxWidth;
	private int scrollWidth;
	private boolean scrolling;
	private String footerText;

	private static void approachTarget() {
		if (Player.getInstance().interactTarget == null)
			return;
		if (Player.getInstance().x < Player.getInstance().interactTarget.x)
			Player.getInstance().direction = 1;
		else
			Player.getInstance().direction = -1;
		int dx = Math.abs(Player.getInstance().x - Player.getInstance().interactTarget.x);
		int dy = Math.abs(Player.getInstance().y - Player.getInstance().interactTarget.y);
		// A horizontal gap of exactly 40 still counts as in reach, but a vertical gap of 40 does
		// not.
		if (dx > 40 || dy >= 40) {
			// too far away: walk up to the target first
			Player.getInstance().moveTarget = new Position(Player.getInstance().interactTarget.x, Player.getInstance().interactTarget.y);
			// The player first walks up to the target, and the queued action 8002 carries on once
			// the player arrives.
			Player.getInstance().nextAction = new Label(null, null, 8002, null);
			Game.resetKeys();
			Game.resetPointer();
			return;
		}
		Game.resetKeys();
		Game.resetPointer();
		// Template 673 asks for confirmation through a menu instead of interacting directly.
		if (Player.getInstance().interactTarget.template.id != 673)
			ErrorLog.getInstance().interact(Player.getInstance().interactTarget.objectId);
		else {
			Callback callback = new Callback(5, 0, -100, 100, 5, GameScreen.messageBox.frames[((Player) Player.getInstance()).classIndex][2]);
			Callback savedChat = Player.getInstance().activeCallback;
			MathUtil.log();
			String title = Strings.interactTitle;
			String[] options = { Strings.acceptLabel, Strings.cancelLabel };
			Callback savedChat2 = Player.getInstance().activeCallback;
			MathUtil.log();
			callback.actionId = 673;
			GameScreen.getInstance();
			GameScreen.buildMenu(options, callback);
			Message.show(title, callback);
		}
	}

	/**
	 * The player cannot act while locked, stunned, frozen, asleep, charging or input-locked.
	 */
	public final boolean isBusy() {
		return Player.getInstance().isLocked || Player.getInstance().isStunned || Player.getInstance().isFrozen || Player.getInstance().isSleeping || inputLocked || Player.getInstance().isCharging;
	}

	public final void useSkill(Unit unit) {
		if (Player.getInstance().skillsLocked)
			return;
		if (isBusy())
			return;
		// Skills are ignored at level 1 and below.
		if (Player.getInstance().stats.level <= 1)
			return;
		Player.getInstance().selectedSkill = unit;
		// Picking a different skill while one is already selected only switches the selection and
		// tells the server. It does not cast.
		if (selectedSkill != unit && selectedSkill != null) {
			ErrorLog.getInstance().selectSkill(unit.template.id);
			resetState2();
			selectedSkill = unit;
			activeId = -1;
			GameScreen.getInstance().actionState2 = 0;
		} else if (Player.getInstance().isSpecialSkillMode()) {
			new StringBuffer(">>>use skill spec: ").append(unit.template.id);
			MathUtil.log();
			Player.getInstance().useSpecialSkill((short) unit.template.id);
			resetState2();
			selectedSkill = unit;
			activeId = -1;
			GameScreen.getInstance().actionState2 = 0;
		} else {
			if (Player.getInstance().isReadyToCast()) {
				MathUtil.log();
				trySkillNow(unit);
			} else {
				activeId = -1;
				if (unit == null)
					return;
				MathUtil.log();
				if (selectedSkill != unit) {
					ErrorLog.getInstance().selectSkill(unit.template.id);
					resetState2();
				}
				if (Player.getInstance().targetPlayer == null && Player.getInstance().needsTarget()) {
					MathUtil.log();
					return;
				}
				if (Player.getInstance().canMove())
					updateMovement(true);
			}
			selectedSkill = unit;
		}
	}

	private void trySkillDeferred(Unit unit, boolean deferred) {
		// maps 112 and 113 block skills unless the player has zone access
		if ((TileMap.mapId == 112 || TileMap.mapId == 113) && Player.getInstance().zoneAccess == 0)
			return;
		if (Player.getInstance().isReadyToCast())
			trySkillNow(unit);
		else {
			activeId = -1;
			if (unit != null) {
				ErrorLog.getInstance().selectSkill(unit.template.id);
				resetState2();
				Player.getInstance().selectedSkill = unit;
				updateMovement(true);
			}
		}
	}

	private void trySkillNow(Unit unit) {
		if ((TileMap.mapId == 112 || TileMap.mapId == 113) && Player.getInstance().zoneAccess == 0)
			return;
		// The cast goes ahead only when checkEnergy passes.
		if (checkEnergy()) {
			activeId = -1;
			if (unit != null) {
				ErrorLog.getInstance().selectSkill(unit.template.id);
				resetState2();
				Player.getInstance().selectedSkill = unit;
				Player.getInstance();
				Player.castSelectedSkill();
				Player.getInstance();
				actionState2 = 0;
			}
		}
	}

	/**
	 * In-place exchange sort by template id ascending. After pass i, slot i holds the smallest
	 * remaining id. An empty or single-element list is left as it is.
	 */
	public static void sortSkillsById() {
		for (int i = 0; i < Player.getInstance().skillList.size() - 1; ++i) {
			Unit first = (Unit) Player.getInstance().skillList.elementAt(i);
			for (int j = i + 1; j < Player.getInstance().skillList.size(); ++j) {
				Unit second = (Unit) Player.getInstance().skillList.elementAt(j);
				if (second.template.id < first.template.id) {
					Unit swapA = second;
					second = first;
					first = swapA;
					Player.getInstance().skillList.setElementAt(first, i);
					Player.getInstance().skillList.setElementAt(second, j);
				}
			}
		}
	}

	public final void update() {
		// On map 137 the hint is refreshed to 30 every 100 frames.
		if (Game.frameCount % 100 == 0 && TileMap.mapId == 137)
			hintTimer = 30;
		AutoHelper.runAutoTasks();
		// auto-fight: keep a live mob targeted and cast the best affordable skill at it
		if (autoFightEnabled && Game.frameCount % 20 == 0) {
			if (autoTimer > 0)
				--autoTimer;

			if (autoMoveEnabled && !autoPaused && Player.getInstance().state != 14 && Player.getInstance().state != 5 && !Player.getInstance().isSitting && !Player.getInstance().isLocked
					&& !Player.getInstance().isDead()) {
				boolean threats = false;
				for (int i = 0; i < projectileList.size(); ++i) {
					Mob mob = (Mob) projectileList.elementAt(i);
					// Mobs in state 0 or 1 are treated as inactive. Any other state counts as a
					// threat, and only threats are targeted.
					if (mob.state != 0 && mob.state != 1)
						threats = true;
				}

				if (threats) {
					boolean hasHp = false;
					for (int i = 0; i < Player.getInstance().items.length; ++i) {
						Item item = Player.getInstance().items[i];
						if (item != null && (item.template).type == 6) {
							hasHp = true;
							break;
						}
					}

					// This test sits inside the every-20-frames block, so it passes only when
					// frameCount is a multiple of both 20 and 150, which is once every 300 frames.
					if (!hasHp && Game.frameCount % 150 == 0) {
						ErrorLog service = ErrorLog.getInstance();
						Packet packet = null;
						try {
							packet = new Packet((byte) -114);
							service.connection.send(packet);
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							packet.close();
						}
					}

					// Multiplying before dividing keeps the 20% threshold exact in long
					// arithmetic: maxHp 1000 gives 200.
					if (Player.getInstance().hp <= Player.getInstance().maxHp * 20L / 100L
							|| Player.getInstance().mp <= Player.getInstance().maxMp * 20L / 100L)
						sendPeriodicSync();

					if (Player.getInstance().mobTarget == null
							|| Player.getInstance().mobTarget != null && Player.getInstance().mobTarget.isHidden) {
						for (int i = 0; i < projectileList.size(); ++i) {
							Mob mob = (Mob) projectileList.elementAt(i);
							if (mob.state != 0 && mob.state != 1 && mob.hp > 0L && !mob.isHidden) {
								// The player is moved straight onto the mob, and the server is
								// told of the move before any skill is chosen.
								Player.getInstance().x = mob.posX;
								Player.getInstance().y = mob.posY;
								Player.getInstance().mobTarget = mob;
								ErrorLog.getInstance().sendMove();
								MathUtil.log();
								break;
							}
						}
					} else if (Player.getInstance().mobTarget.hp <= 0L
							|| ((Mob) Player.getInstance().mobTarget).state == 1
							|| ((Mob) Player.getInstance().mobTarget).state == 0)
						Player.getInstance().mobTarget = null;

					if (Player.getInstance().mobTarget != null
							&& !Player.getInstance().mobTarget.isHidden
							&& Player.getInstance().mobTarget.hp > 0L
							&& (Math.abs(Player.getInstance().x
									- ((Mob) Player.getInstance().mobTarget).posX) > 40
									|| Math.abs(Player.getInstance().y - ((Mob) Player.getInstance().mobTarget).posY) > 40)) {
						Player.getInstance().x = ((Mob) Player.getInstance().mobTarget).posX;
						Player.getInstance().y = ((Mob) Player.getInstance().mobTarget).posY;
						ErrorLog.getInstance().sendMove();
					}

					if (Player.getInstance().mobTarget != null
							&& autoTimer == 0
							&& (Player.getInstance().getCombo() == null
									|| Player.getInstance().comboIndex >= Player.getInstance().getCombo().length
									|| Player.getInstance().comboSkill == null || Player.getInstance().comboTarget == null)) {
						Unit best = null;
						if (Game.touchMode) {
							for (int i = 0; i < actionBar.length; ++i)
								if (actionBar[i] != null && !actionBar[i].onCooldown
										&& actionBar[i].template.id != 10
										&& actionBar[i].template.id != 11
										&& actionBar[i].template.id != 14
										&& actionBar[i].template.id != 23
										&& actionBar[i].template.id != 7
										&& Player.getInstance().getCombo() == null
										&& !actionBar[i].template.isPassive()) {
									long cost;
									if (actionBar[i].template.costType == 2)
										cost = 1L;
									else if (actionBar[i].template.costType != 1)
										cost = actionBar[i].cost;
									else
										cost = actionBar[i].cost
												* Player.getInstance().maxMp / 100L;

									if (Player.getInstance().mp >= cost) {
										// The highest level wins. The comparison is strict, so on
										// a tie the earlier slot is kept.
										if (best == null)
											best = actionBar[i];
										else if (best.level < actionBar[i].level)
											best = actionBar[i];
									}
								}

							if (best != null) {
								useSkill(best);
								onEntityClicked(Player.getInstance().mobTarget);
							}
						} else {
							for (int i = 0; i < skillSlots.length; ++i)
								if (skillSlots[i] != null && !skillSlots[i].onCooldown
										&& skillSlots[i].template.id != 10
										&& skillSlots[i].template.id != 11
										&& skillSlots[i].template.id != 14
										&& skillSlots[i].template.id != 23
										&& skillSlots[i].template.id != 7
										&& Player.getInstance().getCombo() == null) {
									long cost;
									if (skillSlots[i].template.costType == 2)
										cost = 1L;
									else if (skillSlots[i].template.costType != 1)
										cost = skillSlots[i].cost;
									else
										cost = skillSlots[i].cost
												* Player.getInstance().maxMp / 100L;

									if (Player.getInstance().mp >= cost) {
										if (best == null)
											best = skillSlots[i];
										else if (best.level < skillSlots[i].level)
											best = skillSlots[i];
									}
								}

							if (best != null) {
								useSkill(best);
								onEntityClicked(Player.getInstance().mobTarget);
							}
						}
					}
				}
			}
		}

		// rolling digit display; after 20 seconds it snaps to the final digits
		if (displayHeight != 0) {
			if (System.currentTimeMillis() - animStartTime > 1000L) {
				animStartTime = System.currentTimeMillis();
				++secondCounter;
			}
			// After more than 20 seconds every digit snaps to its target and the display counts
			// down to close.
			if (secondCounter > 20) {
				for (int i = 0; i < digits.length; ++i)
					digitOffsets[i] = digits[i];
				--displayHeight;
				if (displayHeight == 0) {
					footerText = "";
					GameScreen.messageBox.setText(caption, 0);
					secondCounter = 0;
				}
			} else if (scrollPos > digits.length - 1) {
				--displayHeight;
				if (displayHeight == 0) {
					footerText = "";
					GameScreen.messageBox.setText(caption, 0);
				}
			} else {
				if (scrollPos < digitOffsets.length) {
					if (digitScales[scrollPos] == 15) {
						if (digitOffsets[scrollPos] == digits[scrollPos] - 1)
							digitAlphas[scrollPos] = 10;
						// Once the digit lands on its target it is frozen at -1 and the next digit
						// starts slowing down, so digits settle left to right.
						if (digitOffsets[scrollPos] == digits[scrollPos]) {
							digitScales[scrollPos] = -1;
							++scrollPos;
						}
					} else if (Game.frameCount % 5 == 0)
						++digitScales[scrollPos];
				}

				for (int i = 0; i < digits.length; ++i)
					if (digitScales[i] != -1) {
						++digitColors[i];
						// A rolling digit steps once every scale + alpha + 1 frames and wraps from
						// 9 to 0. The scale grows by one every 5 frames up to 15, so the roll
						// slows down. The extra alpha of 10 on the step before the target slows
						// the last step further.
						if (digitColors[i] > digitScales[i] + digitAlphas[i]) {
							digitColors[i] = 0;
							++digitOffsets[i];
							if (digitOffsets[i] >= 10)
								digitOffsets[i] = 0;
						}
					}
			}
		}

		FrameTicker.tick();
		// lastTouchX cycles from 0 to 99.
		lastTouchX++;
		if (lastTouchX == 100)
			lastTouchX = 0;
		try {
			if (sessionTickCounter == 1)
				startTimeMillis = System.currentTimeMillis();

			// report the elapsed session time in seconds
			if (sessionTickCounter == 100) {
				sessionTickCounter = 0;
				// The cast applies to the millisecond difference before the division. The count
				// therefore stays correct only while the session is shorter than the int range,
				// about 24 days.
				int timeInSeconds = (int) (System.currentTimeMillis() - startTimeMillis) / 1000;
				ErrorLog service = ErrorLog.getInstance();
				Packet packet = new Packet((byte) -78);
				try {
					packet.getWriter().writeInt(timeInSeconds);
					service.connection.send(packet);
					packet.close();
				} catch (Exception ex) {
				}
			}

			if (flashTimer > 0 && --flashTimer == 0)
				FrameCache.enabled = false;

			if (!hudHidden) {
				// ease the camera towards its target position
				if (cameraX != cameraStartX || cameraY != cameraStartY) {
					// Each frame the camera covers about a quarter of the remaining distance: the
					// gap is scaled by 4, added to the velocity, and the velocity's sixteenths
					// move the camera. Only the low 4 bits of velocity are kept as a carried
					// fraction. A gap of 100 gives 400, so the camera moves 25 and keeps 0.
					cameraAccX = cameraStartX - cameraX << 2;
					cameraAccY = cameraStartY - cameraY << 2;
					cameraVelX += cameraAccX;
					cameraX += cameraVelX >> 4;
					cameraVelX &= 15;
					cameraVelY += cameraAccY;
					cameraY += cameraVelY >> 4;
					cameraVelY &= 15;
					if (cameraX < 24)
						cameraX = 24;
					if (cameraX > maxCameraX)
						cameraX = maxCameraX;
					if (cameraY < 0)
						cameraY = 0;
					if (cameraY > maxCameraY)
						cameraY = maxCameraY;
				}

				// Starts one column left of the camera so that a partly visible tile at the left
				// edge is still drawn.
				firstCol = cameraX / TileMap.tileSize - 1;
				if (firstCol < 0)
					firstCol = 0;
				firstRow = cameraY / TileMap.tileSize;
				lastCol = firstCol + baseTileCol;
				lastInput = firstRow + baseTileRow;
				if (firstRow < 0)
					firstRow = 0;
				if (lastInput > TileMap.rows - 1)
					lastInput = TileMap.rows - 1;
				// The loaded tile window starts two screen widths left of the player. If it runs
				// past the map's right edge it is shifted back so it keeps its full width.
				TileMap.startCol = (Player.getInstance().x - 2 * screenWidth) / TileMap.tileSize;
				if (TileMap.startCol < 0)
					TileMap.startCol = 0;
				TileMap.endCol = TileMap.startCol + TileMap.visibleCols;
				if (TileMap.endCol > TileMap.cols) {
					TileMap.endCol = TileMap.cols;
					TileMap.startCol = TileMap.endCol - TileMap.visibleCols;
				}
				TileMap.startRow = (Player.getInstance().y - 2 * areaHeight) / TileMap.tileSize;
				if (TileMap.startRow < 0)
					TileMap.startRow = 0;
				TileMap.endRow = TileMap.startRow + TileMap.visibleRows;
				if (TileMap.endRow > TileMap.rows) {
					TileMap.endRow = TileMap.rows;
					TileMap.startRow = TileMap.endRow - TileMap.visibleRows;
				}

				mapRendererB.applyMomentum();
				activeCursor.applyMomentum();
			}

			Effect3.getInstance().update();
			int i;
			for (i = 0; i < unitList.size(); ++i)
				((Player) unitList.elementAt(i)).update();

			for (i = 0; i < ClanSession.sessions.size(); ++i)
				((ClanSession) ClanSession.sessions.elementAt(i)).update();

			Player.getInstance().update();
			// Forces a collection every 100 frames while the player is in state 1.
			if (Player.getInstance().state == 1 && Game.frameCount % 100 == 0)
				System.gc();

			if (activeCommand != null)
				activeCommand.update();

			EffectQueue.process();

			for (i = 0; i < projectileList.size(); ++i)
				((Mob) projectileList.elementAt(i)).update();

			for (i = 0; i < chatList.size(); ++i)
				((Callback) chatList.elementAt(i)).update();
			
			hotkeyCount = actionBar.length;
			// hotkeyCount ends as one past the last filled slot. Trailing empty slots are not
			// counted, and an all-empty bar gives 0.
			for (i = actionBar.length - 1; i >= 0; --i) {
				if (actionBar[i] != null) {
					hotkeyCount = i + 1;
					break;
				}
				
				--hotkeyCount;
			}

			if (hotkeyCount == 1 && Game.touchMode)
				listStartX = -200;
			else if (listStartX < 0)
				resetListStart();

			Game.getInstance().updateKeys();

			for (i = 0; i < 5; ++i) {
				if (buffValues[i] != -1) {
					// When a buff passes its max ticks it lingers for 25 frames and then its slot
					// is emptied. A value of -1 marks a free slot among the 5.
					if (buffValues[i] > buffMaxTicks[i]) {
						++buffAges[i];
						if (buffAges[i] == 25) {
							buffAges[i] = 0;
							buffValues[i] = -1;
							buffMaxTicks[i] = 0;
							buffStrengths[i] = 0;
							buffTimers[i] = 0;
						}
					} else {
						buffValues[i] += MathUtil.ease(buffStepTicks[i]);
						buffTimers[i] += buffStrengths[i];
						buffDurations[i] += buffStepTicks[i];
					}
				}
			}

			ChatPanel.updateAll();

			for (i = 0; i < 2; ++i) {
				if (chargePhases[i] != -1) {
					++chargePhases[i];
					arrowX[i] += chargeSpeeds[i] << 2;
					--arrowY[i];
					if (chargePhases[i] >= 6)
						chargePhases[i] = -1;
					else
						chargeFrames[i] = (chargePhases[i] >> 1) % 3;
				}
			}

			if (swayOffset != 0) {
				// The sway springs back to 0 with the same quarter-distance, 4-bit-fraction easing
				// as the camera.
				swayForce = 0 - swayOffset << 2;
				swaySpeed += swayForce;
				swayOffset += swaySpeed >> 4;
				swaySpeed &= 15;
			}

			if (Math.abs(0 - swayOffset) < 15 && swayOffset < 0)
				swayRest = 0;

			if (Math.abs(0 - swayOffset) < 15 && swayOffset > 0)
				swayRest = 0;

			if (actionCooldown > 0)
				--actionCooldown;
			if (fireRequested) {
				fireRequested = false;
				Bounded entity;
				// Effect 134 spawns at the requested point when nothing is there, or on map 51
				// when the hit is the player's own active callback.
				if ((entity = findEntityAt(pendingAction, targetY)) == null
						|| entity != null && entity.equals(Player.getInstance().activeCallback)
						&& TileMap.mapId == 51)
					EffectSpawner.spawn(134, pendingAction, targetY + Game.screenHeight / 2, 3);
			}

			for (i = 0; i < effectList.size(); ++i)
				((Pickup) effectList.elementAt(i)).update();

			// Queued removals are applied before any effect updates. The loop runs backwards, so
			// removeElementAt never shifts an entry that has not been visited yet.
			for (i = EffectTypes.removeEffect2.size() - 1; i >= 0; --i) {
				EffectTypes.effect2.removeElement(EffectTypes.removeEffect2.elementAt(i));
				EffectTypes.removeEffect2.removeElementAt(i);
			}

			for (i = 0; i < EffectTypes.effect2.size(); ++i)
				((EffectTypes) EffectTypes.effect2.elementAt(i)).update();

			for (i = 0; i < EffectTypes.effect2Out.size(); ++i)
				((EffectTypes) EffectTypes.effect2Out.elementAt(i)).update();
			
			for (i = 0; i < EffectTypes.animate.size(); ++i)
				((EffectTypes) EffectTypes.animate.elementAt(i)).update();

			for (i = 0; i < EffectTypes.effectFeet.size(); ++i)
				((EffectTypes) EffectTypes.effectFeet.elementAt(i)).update();

			for (i = 0; i < EffectTypes.effect3.size(); ++i)
				((EffectTypes) EffectTypes.effect3.elementAt(i)).update();

			Input.poll();
			GameScreen.messageBox.update();
			GameScreen.focusedEntity.update();
			if (net != null && !net.equals(Player.getInstance()))
				net.update();

			++animFrame;
			if (animFrame > 3)
				animFrame = 0;
			// displayed bars fall halfway towards the real value each frame
			if (healthFlashing) {
				++healthFlashTicks;
				if (healthFlashTicks == 20) {
					healthFlashTicks = 0;
					healthFlashing = false;
				}
			} else if (displayedHealth > Player.getInstance().hp) {
				// The displayed bar closes half the gap each frame, by at least 1. Showing 500
				// with 100 real goes 300, 200, 150 and so on. A rise in the real value is shown at
				// once.
				long delta = displayedHealth - Player.getInstance().hp >> 1;
				if (delta <= 0L)
					delta = 1L;
				displayedHealth -= delta;
			} else
				displayedHealth = Player.getInstance().hp;

			if (energyFlashing) {
				++energyFlashTicks;
				if (energyFlashTicks == 20) {
					energyFlashTicks = 0;
					energyFlashing = false;
				}
			} else if (displayedEnergy > Player.getInstance().mp) {
				long delta = displayedEnergy - Player.getInstance().mp >> 1;
				if (delta <= 0L)
					delta = 1L;

				displayedEnergy -= delta;
			} else
				displayedEnergy = Player.getInstance().mp;

			if (attackCooldown > 0)
				--attackCooldown;

			if (dialogPending) {
				// Steps cameraY down until it is no more than scrollLimitY - 100.
				while (scrollLimitY - 100 < cameraY)
					--cameraY;
			}

			for (i = 0; i < Player.countdowns.size(); ++i)
				((Countdown) Player.countdowns.elementAt(i)).tick();

			for (i = 0; i < GameScreen.menuItems.size(); ++i)
				((Countdown) GameScreen.menuItems.elementAt(i)).tick();

			// ticker text scrolls left; the next line starts once the current one is gone
			if (scrolling) {
				scrollWidth -= 2;
				// The line is fully off the left edge. It restarts at the right edge with the next
				// line, and scrolling stops when none are left.
				if (scrollWidth < -maxWidth) {
					scrollWidth = Game.screenWidth;
					chatLines.removeElementAt(0);
					if (chatLines.size() == 0) {
						autoMode = false;
						scrolling = false;
					} else
						maxWidth = FontHolder.tickerFont.getWidth((String) chatLines.elementAt(0));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Runs once every 4000 frames, 1000 frames into each cycle.
		if (Game.frameCount % 4000 == 1000)
			Housekeeping.run(Housekeeping.pending);

		SpriteLayer.updateAll();
	}

	public final boolean isEndRequested() {
		return dialogPending;
	}

	private static void drawSprites(GameGraphics graphics) {
		EffectTypes fx;
		int i;
		for (i = 0; i < EffectTypes.effect2.size(); ++i)
			if ((fx = (EffectTypes) EffectTypes.effect2.elementAt(i)) != null
					&& !(fx instanceof Message))
				fx.draw(graphics);

		// Animated effects are skipped entirely in low-graphics mode.
		if (!Game.lowGraphics)
			for (i = 0; i < EffectTypes.animate.size(); ++i)
				((EffectTypes) EffectTypes.animate.elementAt(i)).draw(graphics);

		for (i = 0; i < EffectTypes.effect2Out.size(); ++i)
			((EffectTypes) EffectTypes.effect2Out.elementAt(i)).draw(graphics);
	}
}

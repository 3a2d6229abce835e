/*
 * Turns pointer input over a list area into scrolling and item selection, and eases the drawn
 * position toward the logical one. init must run first: it sets the geometry and itemSize, which
 * every selection divides by. Each frame, update reads Game's pointer fields. A drag moves
 * scrollPos, clamped to 0..maxScroll, and scrollTarget, which may overshoot. A release then either
 * selects the tapped item or starts a fixed-speed fling. applyMomentum then moves and decays the
 * fling and pulls scrollTarget toward scrollPos; scrollTarget is the offset InventoryPanel draws
 * with. The horizontal mode does the same on x with scrollX and scrollBase.
 */
package unnamed;

import main.Game;

public final class ScrollController {

	public int scrollX;
	/**
	 * Logical scroll offset, always kept within 0..maxScroll.
	 */
	public int scrollPos;
	public int scrollBase;
	/**
	 * Offset the list is drawn at. It trails scrollPos through easing and can pass either end
	 * during a drag.
	 */
	public int scrollTarget;
	public int scrollVelocity;
	public int scrollDelta;
	public int scrollAccel;
	public int scrollAccelDelta;
	private int listX;
	private int listY;
	public int viewWidth;
	public int viewHeight;
	public int contentWidth;
	public int maxScroll;
	private int dragFrames;
	/**
	 * Pointer coordinate at the press; -1000 marks it as used once a selection is made.
	 */
	private int dragStart;
	/**
	 * Last three pointer readings, newest first.
	 */
	private int[] dragHistory = new int[3];
	public boolean dragging;
	/**
	 * Set when a press stopped a running fling. That press then neither selects nor starts a new
	 * fling.
	 */
	private boolean flinging;
	private int flingVelocity;
	public int selectedIndex;
	public int itemSize;
	private int columns;
	private boolean vertical = true;

	public final ScrollResult update() {
		if (vertical) {
			int startX = this.listX;
			int startY = this.listY;
			int viewWidth = this.viewWidth;
			int viewHeight = this.viewHeight;
			if (Game.pointerHeld) {
				// init passes the view's width and height as viewWidth and viewHeight, so this tests the
				// press against the list rectangle. A press during a fling stops it and marks
				// flinging, so that press cannot select.
				if (!this.dragging && Game.containsPoint(startX, startY, viewWidth, viewHeight)) {
					for (int k = 0; k < dragHistory.length; k++) {
						dragHistory[k] = Game.pointerY;
					}
					dragStart = Game.pointerY;
					dragging = true;
					selectedIndex = -1;
					flinging = flingVelocity != 0;
					flingVelocity = 0;
				} else if (this.dragging) {
					dragFrames++;
					// A hold: after more than 5 frames with the pointer back at its press
					// coordinate, the item under it is selected. With scrollPos 48, pointerY 130,
					// startY 85 and itemSize 24, that is (48 + 45) / 24 = 3.
					if (dragFrames > 5 && dragStart == Game.pointerY && !flinging) {
						dragStart = -1000;
						if (columns > 1) {
							int row = (scrollPos + Game.pointerY - startY) / itemSize;
							int col = (scrollX + Game.pointerX - startX) / itemSize;
							selectedIndex = row * columns + col;
						} else {
							selectedIndex = (scrollPos + Game.pointerY - startY) / itemSize;
						}
					}
					int delta;
					// Any movement since the last frame cancels a pending selection.
					if ((delta = Game.pointerY - dragHistory[0]) != 0 && selectedIndex != -1) {
						selectedIndex = -1;
					}
					for (int k = dragHistory.length - 1; k > 0; k--) {
						dragHistory[k] = dragHistory[k - 1];
					}
					dragHistory[0] = Game.pointerY;
					scrollPos -= delta;
					if (scrollPos < 0) {
						scrollPos = 0;
					}
					if (scrollPos > maxScroll) {
						scrollPos = maxScroll;
					}
					// Past an end, the drawn offset moves half as far. Integer division turns a 1
					// px move into 0 there.
					if (scrollTarget < 0 || scrollTarget > maxScroll) {
						delta /= 2;
					}
					scrollTarget -= delta;
				}
			}
			// The release is consumed by clearing Game.pointerReleased, so other handlers do not
			// see it.
			if (Game.pointerReleased && dragging) {
				int delta = Game.pointerY - dragHistory[0];
				Game.pointerReleased = false;
				// A tap: the last move and the whole drag both stayed under 20 px. After a hold,
				// dragStart is -1000, so this test fails and the hold's selection is kept by the
				// next branch.
				if (MathUtil.abs(delta) < 20
						&& MathUtil.abs(Game.pointerY - dragStart) < 20
						&& !flinging) {
					flingVelocity = 0;
					scrollPos = scrollTarget;
					dragStart = -1000;
					if (columns > 1) {
						int row = (scrollPos + Game.pointerY - startY) / itemSize;
						int col = (scrollX + Game.pointerX - startX) / itemSize;
						selectedIndex = row * columns + col;
					} else {
						selectedIndex = (scrollPos + Game.pointerY - startY) / itemSize;
					}
					// The row is picked where the list is drawn; past an end the list then eases back.
					if (scrollPos < 0) {
						scrollPos = 0;
					}
					if (scrollPos > maxScroll) {
						scrollPos = maxScroll;
					}
					dragFrames = 0;
				} else if (selectedIndex != -1 && dragFrames > 5) {
					dragFrames = 0;
				} else if (selectedIndex == -1 && !flinging) {
					// A drag that ends past an end just pins scrollPos there, and applyMomentum
					// eases the drawn offset back.
					if (scrollTarget < 0) {
						scrollPos = 0;
					} else if (scrollTarget > maxScroll) {
						scrollPos = maxScroll;
					} else {
						int sum;
						int step;
						// The three differences add up to pointerY - dragHistory[2]. Only the sign
						// past ±10 counts, giving a velocity of ±1000, which is 10 px per frame
						// against the finger's motion.
						if ((sum = Game.pointerY - dragHistory[0] + (dragHistory[0] - dragHistory[1])
								+ (dragHistory[1] - dragHistory[2])) > 10) {
							step = 10;
						} else if (sum < -10) {
							step = -10;
						} else {
							step = 0;
						}
						flingVelocity = -step * 100;
					}
				}
				dragging = false;
				dragFrames = 0;
				Game.pointerReleased = false;
			}
			return new ScrollResult();
		}
		// horizontal drag variant
		int startX = this.listX;
		int startY = this.listY;
		int viewWidth = this.viewWidth;
		int viewHeight = this.viewHeight;
		if (Game.pointerHeld) {
			if (!this.dragging && Game.containsPoint(startX, startY, viewWidth, viewHeight)) {
				for (int k = 0; k < dragHistory.length; k++) {
					dragHistory[k] = Game.pointerX;
				}
				dragStart = Game.pointerX;
				dragging = true;
				selectedIndex = -1;
				flinging = flingVelocity != 0;
				flingVelocity = 0;
			} else if (this.dragging) {
				dragFrames++;
				if (dragFrames > 5 && dragStart == Game.pointerX && !flinging) {
					dragStart = -1000;
					selectedIndex = (scrollX + Game.pointerX - startX) / itemSize;
				}
				int delta;
				if ((delta = Game.pointerX - dragHistory[0]) != 0 && selectedIndex != -1) {
					selectedIndex = -1;
				}
				for (int k = dragHistory.length - 1; k > 0; k--) {
					dragHistory[k] = dragHistory[k - 1];
				}
				dragHistory[0] = Game.pointerX;
				scrollX -= delta;
				if (scrollX < 0) {
					scrollX = 0;
				}
				if (scrollX > 0) {
					scrollX = 0;
				}
				if (scrollBase < 0 || scrollBase > 0) {
					delta /= 2;
				}
				scrollBase -= delta;
			}
		}
		if (Game.pointerReleased && dragging) {
			int delta = Game.pointerX - dragHistory[0];
			Game.pointerReleased = false;
			if (MathUtil.abs(delta) < 20
					&& MathUtil.abs(Game.pointerX - dragStart) < 20
					&& !flinging) {
				flingVelocity = 0;
				scrollX = scrollBase;
				dragStart = -1000;
				selectedIndex = (scrollX + Game.pointerX - startX) / itemSize;
				dragFrames = 0;
			} else if (selectedIndex != -1 && dragFrames > 5) {
				dragFrames = 0;
			} else if (selectedIndex == -1 && !flinging) {
				if (scrollBase < 0) {
					scrollX = 0;
				} else if (scrollBase > 0) {
					scrollX = 0;
				} else {
					int sum;
					int step;
					if ((sum = Game.pointerX - dragHistory[0] + (dragHistory[0] - dragHistory[1])
							+ (dragHistory[1] - dragHistory[2])) > 10) {
						step = 10;
					} else if (sum < -10) {
						step = -10;
					} else {
						step = 0;
					}
					flingVelocity = -step * 100;
				}
			}
			dragging = false;
			dragFrames = 0;
			Game.pointerReleased = false;
		}
		return new ScrollResult();
	}

	public final void applyMomentum() {
		if (flingVelocity != 0 && !dragging) {
			if (vertical) {
				// A velocity of -1000 moves 10 px, then decays to 900, 810 and so on, and stops
				// once below 100 in magnitude. scrollTarget is snapped to scrollPos only inside
				// the range; at an end, easing brings it there.
				scrollPos += flingVelocity / 100;
				if (scrollPos < 0) {
					scrollPos = 0;
				} else if (scrollPos > maxScroll) {
					scrollPos = maxScroll;
				} else {
					scrollTarget = scrollPos;
				}
			} else {
				scrollX += flingVelocity / 100;
				if (scrollX < 0) {
					scrollX = 0;
				} else if (scrollX > 0) {
					scrollX = 0;
				} else {
					scrollBase = scrollX;
				}
			}
			flingVelocity = flingVelocity * 9 / 10;
			if (flingVelocity < 100 && flingVelocity > -100) {
				flingVelocity = 0;
			}
		}
		if (scrollBase != scrollX && !dragging) {
			// The same easing as below, applied to scrollBase toward scrollX.
			scrollVelocity = scrollX - scrollBase << 2;
			scrollAccel += scrollVelocity;
			scrollBase += scrollAccel >> 4;
			scrollAccel &= 0xf;
		}
		if (scrollTarget != scrollPos && !dragging) {
			// Moves scrollTarget a quarter of the gap each call, carrying the low four bits as a
			// fraction. A gap of 30 gives 120: the target moves 7 and 8 is carried. A gap of 1
			// needs four calls for the carry to reach 16 and move it by 1. The shift rounds down
			// and the mask keeps 0..15, so negative gaps split the same way.
			scrollDelta = scrollPos - scrollTarget << 2;
			scrollAccelDelta += scrollDelta;
			scrollTarget += scrollAccelDelta >> 4;
			scrollAccelDelta &= 0xf;
		}
	}

	/**
	 * startX and startY are the list's top-left corner, viewWidth is its width and viewSize its
	 * height. For example, 10 items of 24 in a view 120 high give maxScroll 120. A list shorter
	 * than the view gives 0.
	 */
	public final void init(int itemCount, int itemSize, int startX, int startY, int viewWidth, int viewSize) {
		this.listX = startX;
		this.listY = startY;
		this.itemSize = itemSize;
		this.viewWidth = viewWidth;
		this.viewHeight = viewSize;
		vertical = true;
		columns = 1;
		maxScroll = itemCount * itemSize - viewSize;
		if (maxScroll < 0) {
			maxScroll = 0;
		}
	}

	/**
	 * Puts the item at position in the middle of the view, then clamps. With viewHeight 120 and
	 * itemSize 24, position 96 gives 96 - 48 = 48.
	 */
	public final void centerOn(int position) {
		if (vertical) {
			// Sets only scrollPos, so the drawn list eases over through applyMomentum and does not
			// jump.
			scrollPos = position - (viewHeight - itemSize) / 2;
			if (scrollPos < 0) {
				scrollPos = 0;
			}
			if (scrollPos > maxScroll) {
				scrollPos = maxScroll;
				return;
			}
		} else {
			scrollX = position - (this.viewWidth - itemSize) / 2;
			if (scrollX < 0) {
				scrollX = 0;
			}
			if (scrollX > 0) {
				scrollX = 0;
			}
		}
	}
}

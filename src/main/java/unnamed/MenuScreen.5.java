package unnamed;

import javax.microedition.lcdui.Image;
import main.Game;

public final class MenuScreen implements Updatable, Listener
{
    public boolean active;
    public int state;
    private int rowHeight;
    public int scrollTarget;
    public int scrollY;
    private int listOffsetX;
    private int cursorRow;
    private int maxScroll;
    private int[] savedScrolls;
    private int cursorIndex;
    public int scrollX;
    public static Image panelImage;
    private MenuButton defaultButton = new MenuButton(Strings.defaultButtonLabel, 0);
    public int mode2;
    public int tabIndex;
    public int[] itemCounts;
    public int[] counts;
    public int itemCount;
    public ItemList entryList = new ItemList("");
    public ItemList inviteList = new ItemList("");
    public ItemList achievementList = new ItemList("");
    private int idleFrames = 0;
    public Player parentMenu;
    private int mode = -1;
    public int originX;
    public int originY;
    public int panelWidth;
    public int panelHeight;
    private int cooldown = 0;
    public int selectedIndex;
    private int counter;
    private boolean dragging;
    private int previousY;
    private int animStart;
    private boolean awaitingChoice;
    private int effectTimer;
    private int effectDuration;
    private boolean effectDone;
    private boolean busy2;
    private boolean hasCharged;
    private int touchX;
    private int touchY;

    /**
     * Recomputes the page count and scroll range for the active tab; when mode is true the
     * selection is reset to row 0, or to -1 when muted.
     */
    private void resetSelection(boolean mode)
    {
        itemCount =
            computePages(
                Player.getActivePlayer().skillIds.length + Player.getActivePlayer().itemIds.length
            );

        rowHeight = 24;
        // Example: 10 rows of 24 in a 200-pixel panel gives 240 - 200 = 40; a list shorter than
        // the panel goes negative and is clamped to 0 below.
        maxScroll = itemCount * rowHeight - panelHeight;
        scrollY = scrollTarget = savedScrolls[tabIndex];

        if (maxScroll < 0)
        {
            maxScroll = 0;
        }

        if (scrollY < 0)
        {
            scrollTarget = 0;
            scrollY = 0;
        }

        // A saved scroll beyond the new range jumps back to the top instead of being clamped to
        // maxScroll.
        if (scrollY > maxScroll)
        {
            scrollTarget = 0;
            scrollY = 0;
        }

        if (mode)
        {
            selectedIndex = Game.muted ? -1 : 0;
        }
    }

    private void tickScroll()
    {
        if (cooldown > 0)
        {
            cooldown--;
        }

        // Overscrolling past either end switches to the neighbouring page
        if (awaitingChoice && equals(Game.activeScreen) && mode == 2 && itemCounts[tabIndex] > 1)
        {
            if (scrollY < -50)
            {
                MenuHelper.playSound();
                awaitingChoice = false;

                // Paging wraps: stepping back from page 0 requests the last page, and stepping
                // forward from the last page requests page 0. awaitingChoice is cleared first so
                // one overscroll sends one request.
                if (counts[tabIndex] <= 0)
                {
                    Network.getInstance().sendRequest(
                        (byte)4,
                        -1,
                        (byte)tabIndex,
                        itemCounts[tabIndex] - 1,
                        -1
                    );
                }
                else
                {
                    Network.getInstance().sendRequest(
                        (byte)4,
                        -1,
                        (byte)tabIndex,
                        counts[tabIndex] - 1,
                        -1
                    );
                }
            }
            else if (scrollY > maxScroll + 50)
            {
                awaitingChoice = false;
                MenuHelper.playSound();

                if (counts[tabIndex] >= itemCounts[tabIndex] - 1)
                {
                    Network.getInstance().sendRequest((byte)4, -1, (byte)tabIndex, 0, -1);
                }
                else
                {
                    Network.getInstance().sendRequest(
                        (byte)4,
                        -1,
                        (byte)tabIndex,
                        counts[tabIndex] + 1,
                        -1
                    );
                }
            }
        }

        if (scrollX != cursorIndex && !dragging)
        {
            // Eases scrollX toward cursorIndex by about half the gap per tick, e.g. a gap of 40
            // gives 160 >> 3 = 20; low bits carry into the next tick.
            effectTimer = cursorIndex - scrollX << 2;
            effectDuration += effectTimer;
            scrollX += effectDuration >> 3;
            effectDuration &= 0xf;
        }

        // Snaps the last few pixels so the easing cannot stall short of the target.
        if (Math.abs(cursorIndex - scrollX) < 10)
        {
            scrollX = cursorIndex;
        }

        if (busy2)
        {
            busy2 = false;
            // Forces the slide-out, which the close check below then detects.
            cursorIndex = panelWidth;
        }

        // Panel has slid out completely: close it and run the pending action
        if (cursorIndex >= panelWidth - 10 && scrollX >= panelWidth - 10 && idleFrames == 0)
        {
            active = false;
            settleScroll();

            if (hasCharged)
            {
                hasCharged = false;

                if (Player.getActivePlayer().pendingTime > 0L
                        && Player.getActivePlayer().state != 14)
                {
                    MenuHelper.playSound();

                    if (mode2 == 3)
                    {
                        Network.getInstance().sendChoiceA(selectedIndex);
                    }
                    else if (mode2 == 14)
                    {
                        Network.getInstance().sendChoiceB(selectedIndex);
                    }
                }
            }

            if (effectDone)
            {
                effectDone = false;
                // Indices below offset are used directly as the slot; later ones read a numeric
                // string from achievementList, and parseShort throws if it is not one.
                int offset = entryList.size() - achievementList.size();

                if (Player.getActivePlayer().activeItem != null)
                {
                    if (selectedIndex - offset < 0)
                    {
                        Player.getActivePlayer().activeItem.slot = selectedIndex;
                    }
                    else
                    {
                        Player.getActivePlayer().activeItem.slot =
                            Short.parseShort((String)achievementList.elementAt(selectedIndex - offset));
                    }
                }

                ((MenuButton)entryList.elementAt(selectedIndex)).activate();
            }

            entryList.removeAllElements();
            parentMenu = null;
        }

        // Fling: animStart / 100 pixels per tick, decaying by a tenth each tick, e.g. 1000 moves
        // 10 then 9, and stops once under 100.
        if (animStart != 0 && !dragging)
        {
            scrollTarget += animStart / 100;

            // At either bound only the target is clamped and scrollY is left for the easing below
            // to bring in.
            if (scrollTarget < 0)
            {
                scrollTarget = 0;
            }
            else if (scrollTarget > maxScroll)
            {
                scrollTarget = maxScroll;
            }
            else
            {
                scrollY = scrollTarget;
            }

            animStart = animStart * 9 / 10;

            if (animStart < 100 && animStart > -100)
            {
                animStart = 0;
            }
        }

        if (scrollY != scrollTarget && !dragging)
        {
            // Moves a quarter of the gap per tick, e.g. a gap of 100 gives 400 >> 4 = 25, keeping
            // the low 4 bits as carry.
            cursorRow = scrollTarget - scrollY << 2;
            listOffsetX += cursorRow;
            scrollY += listOffsetX >> 4;
            listOffsetX &= 0xf;
        }

        // Remembered per tab so resetSelection can restore the position.
        savedScrolls[tabIndex] = scrollY;
    }

    private void drawList(GameGraphics dw1)
    {
        dw1.setClip(this.originX, originY, panelWidth, panelHeight);
        // From here on, rows are drawn in list coordinates, so row n sits at originY + n *
        // rowHeight.
        dw1.translate(0, -scrollY);
        dw1.setColor(0);

        if (itemCount != 0)
        {
            int endRow;

            // Only visible rows are drawn, e.g. scrollY 50 and panelHeight 100 give rows 2 to 6.
            if ((endRow = (scrollY + panelHeight) / 24 + 1) < panelHeight / 24 + 1)
            {
                endRow = panelHeight / 24 + 1;
            }

            if (endRow > itemCount)
            {
                endRow = itemCount;
            }

            int startRow;

            if ((startRow = scrollY / 24) >= endRow)
            {
                startRow = endRow - 1;
            }

            if (startRow < 0)
            {
                startRow = 0;
            }

            for (; startRow < endRow; startRow++)
            {
                int drawX = this.originX;
                int rowY = originY + startRow * rowHeight;
                int bodyHeight = rowHeight - 1;
                int rightX = this.originX + 24;
                int topY = originY + startRow * rowHeight;
                int rightW = panelWidth - 24;
                int rowInner = rowHeight - 1;

                dw1.setColor(startRow == selectedIndex ? 16383818 : 15196114);
                dw1.fillRect(rightX, topY, rightW, rowInner);

                dw1.setColor(startRow == selectedIndex ? 9541120 : 9993045);
                dw1.fillRect(drawX, rowY, 24, bodyHeight);

                InviteEntry entry;

                if ((entry = (InviteEntry)inviteList.elementAt(startRow)).itemId != -1)
                {
                    BubbleRenderer.draw(dw1, entry.itemId, drawX, rowY, 0, 0);
                }
                else
                {
                    DataStore isprite = GameScreen.effects[entry.spriteIndex];

                    BubbleRenderer.draw(
                        dw1,
                        isprite.frames[Player.animTable[0][0][0]].imageId,
                        drawX + isprite.frames[Player.animTable[0][0][0]].offsetX,
                        rowY + rowInner - 1,
                        0,
                        36
                    );
                }

                // The translation is already applied, so adding scrollY restores the same
                // on-screen area as the first clip.
                dw1.setClip(this.originX, originY + scrollY, panelWidth, panelHeight);

                // The active player's own entry is drawn in the highlight font.
                if (entry.ownerId != Player.getActivePlayer().playerId)
                {
                    Fonts.fontPlain.drawText(dw1, entry.nameText, rightX + 5, topY, 0);
                }
                else
                {
                    Fonts.fontHighlight.drawText(dw1, entry.nameText, rightX + 5, topY, 0);
                }

                Fonts.fontSmall.drawText(
                    dw1,
                    entry.levelText,
                    rightX + rightW - 5,
                    topY + 11,
                    1
                );

                Fonts.fontMessage.drawText(
                    dw1,
                    new StringBuffer().append(Strings.countLabel).append(": ").append(entry.valueText).toString(),
                    rightX + 5,
                    topY + 11,
                    0
                );
            }

            drawScrollArrows(dw1);
        }
    }

}

/*
 * Counts down a labelled timer and draws it as text or, for type 14, as a bar. Timers sit in
 * Player.timers or GameScreen.menuItems, and the static lookups scan those lists for the first
 * matching typeId. tick must be called often: it subtracts one second once a second has passed and
 * removes the timer from the list that isGlobal selects once minutes goes negative.
 */
package unnamed;

import main.Game;

public final class Countdown {
	public short typeId;
	public int seconds = 0;
	private boolean isSpecialTimer;
	public int minutes;
	private int initialSeconds;
	private int remainingSeconds;
	private long startMillis;
	private long lastTickMillis;
	private boolean isGlobal;
	private boolean isPermanent;
	private String label = "";
	private int percent = 100;
	
	public static boolean hasTimerOf(int typeId) {
		for (int i = 0; i < Player.timers.size(); ++i) {
			if (((Countdown) Player.timers.elementAt(i)).typeId == typeId) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean hasGlobalTimerOf(int typeId) {
		for (int i = 0; i < GameScreen.menuItems.size(); ++i) {
			if (((Countdown)GameScreen.menuItems.elementAt(i)).typeId == typeId) {
				return true;
			}
		}
		return false;
	}
	
	public static Countdown findTimer(int typeId) {
		for (int i = 0; i < Player.timers.size(); ++i) {
			final Countdown timer;
			if ((timer = (Countdown) Player.timers.elementAt(i)).typeId == typeId) {
				return timer;
			}
		}
		return null;
	}
	
	public static Countdown findGlobalTimer(int typeId) {
		for (int i = 0; i < GameScreen.menuItems.size(); ++i) {
			final Countdown timer;
			if ((timer = (Countdown) GameScreen.menuItems.elementAt(i)).typeId == typeId) {
				return timer;
			}
		}
		return null;
	}
	
	/**
	 * Splits the total into minutes and leftover seconds, e.g. 125 gives 2 and 5; isGlobal stays
	 * false, so tick removes it from Player.timers.
	 */
	public Countdown(short typeId, int seconds) {
		this.typeId = typeId;
		this.minutes = seconds / 60;
		this.seconds = seconds % 60;
		this.initialSeconds = seconds;
		this.remainingSeconds = seconds;
		this.lastTickMillis = (this.startMillis = System.currentTimeMillis());
		this.isSpecialTimer = (this.typeId == 14);
	}
	
	public Countdown() {
	}
	
	/**
	 * A time of -1 makes the timer permanent: Java division gives 0 minutes and -1 seconds, tick
	 * never removes it from GameScreen.menuItems, and render shows no time.
	 */
	public final void configure(byte displayType, String label, int time) {
		if (time == -1) {
			this.isPermanent = true;
		} else {
			this.isPermanent = false;
		}
		this.isGlobal = true;
		this.minutes = time / 60;
		this.seconds = time % 60;
		this.typeId = displayType;
		this.initialSeconds = time;
		this.remainingSeconds = time;
		this.label = label;
		this.lastTickMillis = (this.startMillis = System.currentTimeMillis());
		this.isSpecialTimer = (this.typeId == 14);
	}
	
	/**
	 * Clears isGlobal, so tick will later remove it from Player.timers; typeId, label and
	 * isPermanent are kept.
	 */
	public final void restart(int time) {
		this.minutes = time / 60;
		this.seconds = time % 60;
		this.initialSeconds = time;
		this.remainingSeconds = time;
		this.isGlobal = false;
		this.lastTickMillis = (this.startMillis = System.currentTimeMillis());
	}
	
	public final void render(GameGraphics g, int x, int y) {
		if (this.isSpecialTimer) {
			if (Player.getInstance() != null) {
				int w = 80;
				int h = 2;
				// Ignores the given x and y. The 80-by-2 bar is centred 80 pixels above the
				// bottom, grey underneath and white for the remaining share, e.g. percent 50 fills
				// 40 pixels.
				x = Game.width / 2 - w / 2;
				y = Game.height - 32 - 16 - 32;
				g.setColor(8421504);
				g.fillRect(x, y, w, h);
				g.setColor(16777215);
				if (this.percent > 0) {
					g.fillRect(x, y, this.percent * w / 100, h);
				}
			}
		} else {
			// Shows minutes as N' while any remain, then seconds as Ns, and nothing once minutes
			// is negative.
			String time = this.minutes + "'";
			if (this.minutes <= 0) {
				time = this.seconds + "s";
			}
			if (this.minutes < 0) {
				time = "";
			}
			if (this.isPermanent) {
				time = "";
			}
			Fonts.normal.drawString(g, new StringBuffer().append(this.label).append(" ").append(time).toString(), x, y, 0, Fonts.normalStyle);
		}
	}
	
	public final void tick() {
		// startMillis holds the current time here; at most one second is subtracted per call.
		this.startMillis = System.currentTimeMillis();
		if (this.startMillis - this.lastTickMillis >= 1000L) {
			this.lastTickMillis = System.currentTimeMillis();
			--this.seconds;
			--this.remainingSeconds;
			// Seconds reaching 0 wrap to 60 and take a minute, e.g. 1 minute 1 second becomes 0
			// minutes 60 seconds.
			if (this.seconds <= 0) {
				this.seconds += 60;
				--this.minutes;
			}
			// Skips zero or -1 starts; e.g. 15 of 30 seconds left gives percent 50.
			if (this.initialSeconds > 0) {
				this.percent = this.remainingSeconds * 100 / this.initialSeconds;
			}
		}
		if (this.minutes < 0 && !this.isGlobal) {
			Player.timers.removeElement(this);
		}
		if (this.minutes < 0 && this.isGlobal && !this.isPermanent) {
			GameScreen.menuItems.removeElement(this);
		}
	}
	
}

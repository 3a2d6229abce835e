/*
 * Animates an item lying on the ground and its flight to a collector. The first constructor makes
 * the item hop up and then fall 5 pixels a frame to endy, while the second places it at rest.
 * setTarget starts the flight, and update, called each frame, moves the item and removes it from
 * GameScreen.pickupList on arrival. Category 22 items get an aura with precomputed ring positions;
 * the others show a blinking flare.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import main.Game;

public final class Pickup implements Bounded
{
	public int x,y;
	public int lifetime;
	public int targetX,targetY;
	private int deltaX, deltaY;
	public int itemId;
	public int type;
	/**
	 * The server's id of the drop (the same as type): what a pick-up or interact request names.
	 */
	public int objectId;
	/**
	 * 0 or below: hop offset added to y when drawing; 1: resting or falling; 2: flying to a
	 * collector.
	 */
	private byte state;
	public ItemTemplate template;
	// aura particle effect for items of category 22
	private int radius; private int centerX, centerY;
	private int angle, angleStep, period;
	private int particleOffsetX[],particleOffsetY[],particleX[],particleY[];
	private int particleIndex;
	private int frame;
	public static Image flareImage = ImageLoader2.createImage("/mainImage/myTexture2dflare.png");
	/**
	 * The blinking hint shown under the header button: the flare.
	 */
	public static Image hintImage = flareImage;
	private static Image auraImage1 = ImageLoader2.createImage("/mainImage/myTexture2ditemaura1.png");
	private static Image auraImage2 = ImageLoader2.createImage("/mainImage/myTexture2ditemaura2.png");
	private static Image auraImage3 = ImageLoader2.createImage("/mainImage/myTexture2ditemaura3.png");

	public Pickup(short type, short item, int originX, int starty, int startx, int endy)
	{
		this.type = type;
		this.objectId = type;
		this.template = ItemRegistry.find(item);
		x = startx;
		y = starty;
		targetX = startx;
		targetY = endy;
		// x already equals targetX, so only the fall of 5 pixels per frame takes effect.
		deltaX = (x-originX) >> 2;
		deltaY = 5;
	}

	public Pickup(int itemId, short action, short id, int x, int y,short duration)
	{
		type = action;
		objectId = action;
		template = ItemRegistry.find(id);
		this.x = targetX = x;
		this.y = targetY = y;
		state = 1;
		this.itemId = itemId;
		if(hasAura()) 
		{
			radius = duration;
			centerX = this.x;
			centerY = this.y;
			period = 120;
			angle = 0;
			if(!Game.lowEffects)
			{
				// 120 samples at 360/120 = 3 degrees each. render reads these arrays whenever
				// lowEffects is false and they exist, which is only if it was false here.
				angleStep = 360/period;
				particleOffsetX = new int[period];
				particleOffsetY = new int[period];
				particleX = new int[period];
				particleY = new int[period];
				initParticles();
			}
			
		}
	}	
	
	public void setTarget(int nx, int ny)
	{
		targetX = nx;
		targetY = ny;
		// Steps are a quarter of the gap, e.g. 40 gives 10 per frame; >> rounds down, so a gap of
		// 3 gives 0 and update snaps to the target, while -3 gives -1, one pixel per frame.
		deltaX = (nx-x) >> 2;
		deltaY = (ny-y) >> 2;
		state = 2;
	}

	public void update()
	{
		// Arrival during a flight removes the item and clears it as the player's pickup target.
		if(state == 2 && x == targetX && y == targetY)
		{
			GameScreen.pickupList.removeElement(this);
			if(Player.getInstance().pickupTarget != null && Player.getInstance().pickupTarget.equals(this))
				Player.getInstance().pickupTarget = null;
			return;
		}

		if(state > 0)
		{
			if(deltaX == 0) 
				x = targetX;
			if(deltaY == 0) 
				y = targetY;
			if(x != targetX)
			{
				x += deltaX;
				if((deltaX > 0 && x > targetX) || (deltaX < 0 && x<targetX))
					x = targetX;
			}
			if(y != targetY)
			{
				y += deltaY;
				if((deltaY > 0 && y > targetY) || (deltaY < 0 && y < targetY))
					y = targetY;
			}
		} else
		{
			// state drops by 4 per frame; once it passes -12 the 12-pixel lift moves into y and
			// state becomes 1, so the drawn position does not jump.
			state -= 4;
			if(state < -3*4)
			{
				y -= 12;
				state = 1;
			}
		}

		if(hasAura())
		{
			// particleIndex cycles through the 120 ring samples and frame through 40; every tenth
			// index spawns effect 114 above the item.
			particleIndex++;
			frame++;
			if(frame >= 40)
				frame = 0;
			if(particleIndex >= period)
				particleIndex = 0;
			if((particleIndex %10) == 0 && !Game.lowEffects)
				EffectSpawner.spawn(114, x - 5, y - 30, 1);
		}
	}

	public void render(GameGraphics g)
	{
		if(hasAura())
		{
			g.drawImage(GameConstants.shadowImage, x+3, y, 0x03);
			if(state <= 0)
			{
				if(frame<10)
					g.drawImage(auraImage1, x, y+ state+3, 0x20|0x01);
				else
					g.drawImage(auraImage2, x, y+ state+3, 0x20|0x01);
			}else
			{
				if(frame<10)
					g.drawImage(auraImage1, x, y+3, 0x20|0x01);
				else
					g.drawImage(auraImage2, x, y+3, 0x20|0x01);
			}

			if(!Game.lowEffects && particleOffsetY != null)
			{
				// Only the sample at particleIndex is drawn, so one particle travels the ring, as
				// auraImage3 for frames 0 to 20 and as the item icon after.
				for(int i=0;i<particleOffsetY.length;i++)
				{
					if(particleIndex == i)
					{
						if(frame<=20)
						{
							g.drawImage(auraImage3, particleX[i],
									particleY[i]+3,
									0x20|0x01);
						}else
						{
							BubbleRenderer.drawIcon(g, template.iconId, particleX[i], particleY[i]+3, 0, 0x20|0x01);
						}
					}
				}
			}

		}else
		{
			// Drawn on one frame in four, so the flare blinks.
			if(Game.frameCount%4 == 0)
			{
				g.drawImage(flareImage, x, y+ state + 13,0x20|0x01);
			}

			if(state <= 0)
				BubbleRenderer.drawIcon(g, template.iconId, x, y + state+3, 0, 0x20|0x01);
			else
				BubbleRenderer.drawIcon(g, template.iconId, x, y+3, 0, 0x20|0x01);

			// Marks the player's chosen pickup with a region of the health bar image, except while
			// it flies.
			if(Player.getInstance().pickupTarget != null && Player.getInstance().pickupTarget.equals(this) && state != 2)
				g.drawRegion(Mob.defaultHealthBar, 0, 24, 9, 6, 0, x, y-17,0x03 );
		}
	}

	private boolean hasAura()
	{
		return template.category == 0x16;
	}

	private void initParticles() {
		if(!Game.lowEffects)
		{
			for(int i=0;i<particleOffsetY.length;++i)
			{
				// Sample i lies at 3*i degrees; the absolute scaled sin and cos give offsets whose
				// signs come from the quadrant, with y reduced under 180 degrees.
				particleOffsetY[i] = MathUtil.abs(radius*MathUtil.sin(angle)/1024);
				particleOffsetX[i] = MathUtil.abs(radius*MathUtil.cos(angle)/1024);
				if (angle < 90) {
					particleX[i] = centerX+particleOffsetX[i];
					particleY[i] = centerY-particleOffsetY[i];
				} else if (angle >= 90 && angle < 180) {
					particleX[i] = centerX-particleOffsetX[i];
					particleY[i] = centerY-particleOffsetY[i];
				} else if (angle >= 180 && angle < 270) {
					particleX[i] = centerX-particleOffsetX[i];
					particleY[i] = centerY+particleOffsetY[i];
				} else {
					particleX[i] = centerX+particleOffsetX[i];
					particleY[i] = centerY+particleOffsetY[i];
				}
				angle+=angleStep;
			}
		}
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public boolean isDone()
	{
		return false;
	}

	public void reset()
	{
	}

	/**
	 * A fixed 20-by-20 box for Bounded.
	 */
	public int getHeight()
	{
		return 20;
	}

	public int getWidth()
	{
		return 20;
	}


}

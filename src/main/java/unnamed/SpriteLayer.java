/*
 * Four static sprite lists, named low, mid, mid2 and hi. addTo methods append to them, and
 * updateAll updates each sprite and drops those that report dead. drawAll renders a layer's live
 * sprites in insertion order, and clearAll marks every sprite dead and empties all four.
 * upperLayer is the same object as mid2Layer.
 */
package unnamed;

public final class SpriteLayer extends ItemList {

	public static SpriteLayer lowLayer = new SpriteLayer("low");
	public static SpriteLayer midLayer = new SpriteLayer("mid");
	public static SpriteLayer mid2Layer = new SpriteLayer("mid2");
	public static SpriteLayer highLayer = new SpriteLayer("hi");
	// The scene draws the second mid layer under this name, just before the mid layer.
	public static SpriteLayer upperLayer = mid2Layer;

	private void purgeDead() {
		// Walks backwards so a removal does not shift elements not yet visited.
		for (int i = size() - 1; i >= 0; i--) {
			Sprite sprite;
			if ((sprite = (Sprite) elementAt(i)) != null) {
				sprite.update();
				if (sprite.dead) {
					removeElementAt(i);
				}
			}
		}
	}

	public static void updateAll() {
		// Sprites are updated layer by layer: hi, mid, mid2, then low.
		highLayer.purgeDead();
		midLayer.purgeDead();
		mid2Layer.purgeDead();
		lowLayer.purgeDead();
	}

	public final void drawAll(GameGraphics g) {
		// Earlier sprites are drawn first, so later additions paint over them.
		for (int i = 0; i < size(); i++) {
			Sprite sprite;
			if ((sprite = (Sprite) elementAt(i)) != null && !sprite.dead) {
				sprite.render(g);
			}
		}
	}

	private void killAll() {
		for (int i = size() - 1; i >= 0; i--) {
			Sprite sprite;
			if ((sprite = (Sprite) elementAt(i)) != null) {
				// Sprites are marked dead before removal, so code still holding one sees that it
				// has ended.
				sprite.dead = true;
				removeElementAt(i);
			}
		}
	}

	public static void clearAll() {
		highLayer.killAll();
		lowLayer.killAll();
		midLayer.killAll();
		mid2Layer.killAll();
	}

	public static void addToHigh(Sprite sprite) {
		highLayer.addElement(sprite);
	}

	public static void addToMid(Sprite sprite) {
		midLayer.addElement(sprite);
	}

	public static void addToMid2(Sprite sprite) {
		mid2Layer.addElement(sprite);
	}

	public static void addToLow(Sprite sprite) {
		lowLayer.addElement(sprite);
	}

	private SpriteLayer(String name) {
		super(name);
	}
}

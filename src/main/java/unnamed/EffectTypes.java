/*
 * Abstract base for effects, which implement update and draw; it also holds six shared ItemList
 * instances, each built from a fixed name.
 */
package unnamed;

public abstract class EffectTypes {

    public static ItemList effect3 = new ItemList("vEffect3");

    public static ItemList effect2 = new ItemList("vEffect2");

    public static ItemList removeEffect2 = new ItemList("vRemoveEff2");

    public static ItemList effect2Out = new ItemList("vEffect2Out");

    public static ItemList animate = new ItemList("vAnimate");

    public static ItemList effectFeet = new ItemList("vEffectFeet");

    public abstract void update();

    public abstract void draw(GameGraphics g);
}

/*
 * Exposes a rectangle's position and size, plus reset and a done check.
 */
package unnamed;

public interface Bounded {

    int getX();

    int getY();

    int getWidth();

    int getHeight();

    void reset();

    boolean isDone();
}

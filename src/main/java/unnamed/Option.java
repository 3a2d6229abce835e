/*
 * Plain holder for a named option with description, level and enabled/visible flags.
 */
package unnamed;

public final class Option
{
    public String name;
    public String description;
    public int level;
    public boolean enabled;
    public boolean visible;
}

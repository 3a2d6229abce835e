/*
 * Per-unit stats and flags. hp and maxHp start at -999; alive starts true, stunned and hidden
 * false.
 */
package unnamed;

public final class UnitState {

	public int typeId;
	public int level;
	public int hp = -999;
	public int maxHp = -999;
	public int attack;
	public int defense;
	public int speed;
	public int cooldown;
	public int count;
	public boolean alive = true;
	public boolean stunned = false;
	public boolean hidden = false;
	public Player owner;
}

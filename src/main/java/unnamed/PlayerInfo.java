/*
 * Plain holder for a player's name, rank, class, skill names and grid position.
 */
package unnamed;

public final class PlayerInfo {
	public String playerName;
	public int rank;
	public int classId;
	public String[][] skillNames;
	public int row, column;
}

/*
 * Plain holder of integer stat fields and an alive flag, with no behaviour.
 */
package unnamed;

final class Attributes {
	public int hp;
	public int maxHp;
	public int mp;
	public int maxMp;
	public int attack;
	public int defense;
	int speed;
	int level;
	boolean alive;
}

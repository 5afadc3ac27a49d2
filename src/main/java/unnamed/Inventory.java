package unnamed;

/**
 * Plain field holder; nothing limits the values or keeps them consistent.
 */
public final class Inventory {
	// 物品的通用属性
	public int gold; // 黄金，钱币种类
	public int experience; // 经验值
	public int count; // 数量
	public boolean equipped; // 是否装备
	public int durability; // 耐久
	public int weight; // 重量
	public int value; // 价格
}

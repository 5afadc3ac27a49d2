/*
 * Quest data: display texts for battle and bandit quests, reward money and experience, and
 * required item counts. getText picks a text cell by table type, quest index and column.
 * findRewardRow and findGoods return rows of the integer tables as the table arrays themselves, so
 * writing to a returned row changes the table.
 */
package unnamed;

//任务表
public final class QuestTable
{
	/**
	 * Column indices into the text rows; column 0 holds the quest number.
	 */
	byte nameColumn = 1;
	byte descriptionColumn = 2;
	byte detailColumn = 3;
	byte rewardColumn = 4;

	//序号、名称、任务说明、任务完成说明、奖励
	String[][] battleTexts = 
		{
				{
					"0", 
					"突袭新野", 
					"        东吴大军明晨预备突袭新野,如有人能取新野守将乐进的首级,赏白银500,并升为先锋将军.", 
					"        貂蝉与东吴大军一起来到了襄阳,为了早日为夫君雪恨,貂蝉决意以乐进之首级,换取先锋将军一职……\n奖励:\n金钱:1000钱\n经验值:1000",
					"\n奖励:\n金钱:1000\n经验值:1000"
				},
				{
					"1", 
					"卧龙诸葛", 
					"        当上先锋将军的貂蝉,听说宛的粮草大营是孔明在守,于是便请大将军许其带2000精兵突袭,谁知李典早在那里设下埋伏.", 
					"        杀死宛守将.\n奖励:\n金钱:1600钱\n经验值:2000",
					"\n奖励:\n金钱:1600\n经验值:2000"
				},
				{
					"2", 
					"赵子龙", 
					"        在宛一战,孔明逃至洛阳,貂蝉一路猛追,终于在洛阳将其截获,谁知,半路杀出个赵云.", 
					"        击败赵子龙.\n奖励:\n金钱:3000钱\n经验值:2400",
					"\n奖励:\n金钱:3000\n经验值:2400"
				}
		};
	/**
	 * Rows 0 to 2 have a sixth column naming the enemy; row 3 has five entries.
	 */
	String[][] banditTexts = 
		{
				{"0", 
					"讨伐黄巾余党", 
					"        搜索城外的黄巾余党,速速将其剿灭.", 
					"        搜索城外的黄巾余党,杀死10个黄巾余党\n奖励:\n金钱:300钱\n经验值:200",
					"\n奖励:\n金钱:300\n经验值:200",
					"黄巾余党"
				},
				{"1", 
					"讨伐山贼", 
					"        附近的山贼使百姓无法安居,将山贼剿灭,记得带10个山贼头巾为证.", 
					"        附近的山贼使百姓无法安居,将山贼剿灭,获得山贼头巾10个\n奖励:\n金钱:500钱",
					"\n奖励:\n金钱:500",
					"山贼"},
				{"2", 
					"讨伐绿林大盗", 
					"        树林里该死的强盗非常猖獗,甚至抢夺我军的粮草,去将那帮乌合之众一网打尽.", 
					"        树林里该死的强盗非常猖獗,杀死10个绿林大盗\n奖励:\n金钱:300钱\n经验值:500",
					"\n奖励:\n金钱:300\n经验值:500",
					"绿林大盗"
				},
				{"3", 
					"突袭", 
					"        夜袭敌军边防,杀死敌军所有的百夫长,给敌军造成重创(接受后直接进入战斗).", 
					"     夜袭敌军边防,杀死敌军15名百夫长.\n奖励:\n金钱:700钱\n经验值:300",
					"\n奖励:\n金钱:700\n经验值:300"
				},
		};
	private int[][] rewardTable;
	private int[][] itemTable;
	private int[][] goodsTable;

	public QuestTable()
	{
		//任务属性表: [0]任务id, [2]奖励金钱, [4]奖励经验值
		rewardTable = new int[][] {
				{
					0, 
					0, 
					1000, 
					1, 
					1000
				},
				{
					1, 
					0, 
					1600, 
					1, 
					2000
				},
				{
					2, 
					0, 
					3000, 
					1, 
					2400
				},
				{
					3, 
					0, 
					300, 
					1, 
					200
				},
				{
					4, 
					0, 
					500
				}, 
				{
					5, 
					0, 
					300, 
					1, 
					500
				}, 
				{
					6, 
					0, 
					700, 
					1, 
					300
				}
		};

		// itemTable rows are found by the id in column 0. goodsTable, below, is indexed by
		// position; its ids run 3 to 6, and its column 1 counts (10, 10, 10, 15) match bandit
		// quests 0 to 3's detail texts.
		itemTable = new int[][] {
				{
					0, 
					1, 
					1000, 
					0
				}, 
				{
					1, 
					1, 
					1001, 
					1
				}, 
				{
					2, 
					1, 
					1002, 
					2
				}
		};

		//物产表
		goodsTable = new int[][] {
				{
					3, 
					10, 
					1003, 
					3
				}, 
				{
					4, 
					10, 
					1004, 
					4
				}, 
				{
					5, 
					10, 
					1005, 
					5
				}, 
				{
					6, 
					15, 
					1006, 
					6
				}, 
		};
	}

	//根据任务表(type: 0战役表,其他为讨伐表)返回相应内容,kind为列下标
	public final String getText(int type, int questId, int kind)
	{
		// -1 means no quest and yields "", as does an index past the table. Type 0 reads
		// battleTexts and any other type reads banditTexts. kind must exist in the row: kind 5 on
		// bandit row 3 throws.
		if (questId == -1)
		{
			return "";
		}
		switch (type)
		{
			case 0: 
				if (questId > battleTexts.length - 1)
				{
					return "";
				}
				return battleTexts[questId][kind];
			case 1: 
				if (questId > banditTexts.length - 1)
				{
					return "";
				}
				return banditTexts[questId][kind];
		}
		if (questId > banditTexts.length - 1)
		{
			return "";
		}
		return banditTexts[questId][kind];
	}

	/**
	 * Linear search on column 0; returns null when no row has the id.
	 */
	public final int[] findRewardRow(int questId)
	{
		for (int i = 0; i < rewardTable.length; i++)
		{
			if (questId == rewardTable[i][0])
			{
				return rewardTable[i];
			}
		}
		return null;
	}

	public final int[] findGoods(int type, int questId)
	{
		if (questId == -1)
		{
			// No quest gives a fresh, zeroed three-element array.
			return new int[3];
		}
		switch (type)
		{
			case 0: 
				// Type 0 searches itemTable by id, and prints and returns null when none matches.
				for (int i = 0; i < itemTable.length; i++)
				{
					if (questId == itemTable[i][0])
					{
						return itemTable[i];
					}
				}
				System.out.println("找不到任务所需品");
				return null;
			case 1: 
				// Other types index goodsTable by position, so questId 0 returns the row with id
				// 3, and questId 4 or more throws.
				return goodsTable[questId];
		}
		return goodsTable[questId];
	}
}

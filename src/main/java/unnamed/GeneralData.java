/*
 * Fixed table of cities whose rows hold an index, name, kingdom, an amount, a general and a cost,
 * plus a list of defender names. The getters read columns 2 and 5 of a row.
 */
package unnamed;

/**
 * Table of generals and their per-city data.
 */
public final class GeneralData {
    String[] defenderNames = {"甘宁", "周泰", "黄盖", "凌统", "太史慈", "陆逊"};
    String[][] cityInfo = {
        {"0", "襄阳", "吴", "300000", "甘宁", "5", "", "", "", "", "", "", "", "", "", "", ""},
        {"1", "新野", "魏", "100000", "乐进", "10", "", "", "", "", "", "", "", "", "", ""},
        {"2", "宛", "魏", "400000", "李典", "15", "", "", "", "", "", "", "", "", "", "", ""},
        {"3", "洛阳", "魏", "1000000", "赵子龙", "20", "", "", "", "", "", "", "", "", "", "", ""},
        {"4", "长安", "蜀", "300000", "关羽", "10", "", "", "", "", "", "", "", "", "", "", ""}
    };

    public final String getKingdom(int n) {
        return this.cityInfo[n][2];  // "吴", "魏", "蜀"
    }

    /**
     * Parses column 5; for example, row 2 gives 15.
     */
    public final int getCost(int n) {
        return Integer.parseInt(this.cityInfo[n][5]);
    }
}

/*
 * Integer helpers for fixed-point trigonometry, random ranges and proportional scaling. sin folds
 * any degree value into one quadrant of a 91-entry lookup, then mirrors or negates the entry, and
 * cos reuses sin shifted by 90 degrees. Results are in units of 1024, so sin(30) is 512. Every
 * caller shares one static Random and the table built once in the static block.
 */
package unnamed;

import java.util.Random;

public final class MathUtil {
   private static Random random = new Random();
   // sine of 0..90 degrees, scaled by 1024
   private static int[] sinTable;

   static {
      // The 91 entries cover 0 to 90 inclusive; index 0 keeps Java's default 0, so sin(0) and
      // sin(180) return 0.
      int[] table = new int[91];
      table[1] = 18;
      table[2] = 36;
      table[3] = 54;
      table[4] = 71;
      table[5] = 89;
      table[6] = 107;
      table[7] = 125;
      table[8] = 143;
      table[9] = 160;
      table[10] = 178;
      table[11] = 195;
      table[12] = 213;
      table[13] = 230;
      table[14] = 248;
      table[15] = 265;
      table[16] = 282;
      table[17] = 299;
      table[18] = 316;
      table[19] = 333;
      table[20] = 350;
      table[21] = 367;
      table[22] = 384;
      table[23] = 400;
      table[24] = 417;
      table[25] = 433;
      table[26] = 449;
      table[27] = 465;
      table[28] = 481;
      table[29] = 496;
      table[30] = 512;
      table[31] = 527;
      table[32] = 543;
      table[33] = 558;
      table[34] = 573;
      table[35] = 587;
      table[36] = 602;
      table[37] = 616;
      table[38] = 630;
      table[39] = 644;
      table[40] = 658;
      table[41] = 672;
      table[42] = 685;
      table[43] = 698;
      table[44] = 711;
      table[45] = 724;
      table[46] = 737;
      table[47] = 749;
      table[48] = 761;
      table[49] = 773;
      table[50] = 784;
      table[51] = 796;
      table[52] = 807;
      table[53] = 818;
      table[54] = 828;
      table[55] = 839;
      table[56] = 849;
      table[57] = 859;
      table[58] = 868;
      table[59] = 878;
      table[60] = 887;
      table[61] = 896;
      table[62] = 904;
      table[63] = 912;
      table[64] = 920;
      table[65] = 928;
      table[66] = 936;
      table[67] = 943;
      table[68] = 949;
      table[69] = 956;
      table[70] = 962;
      table[71] = 968;
      table[72] = 974;
      table[73] = 979;
      table[74] = 984;
      table[75] = 989;
      table[76] = 994;
      table[77] = 998;
      table[78] = 1002;
      table[79] = 1005;
      table[80] = 1008;
      table[81] = 1011;
      table[82] = 1014;
      table[83] = 1016;
      table[84] = 1018;
      table[85] = 1020;
      table[86] = 1022;
      table[87] = 1023;
      table[88] = 1023;
      table[89] = 1024;
      table[90] = 1024;
      sinTable = table;
   }

   public static final int randomInt(int min, int range) {
      // Returns a value from min to min + range inclusive, because abs makes the remainder of
      // range + 1 non-negative; randomInt(0, 4) yields 0..4, and a range of 0 or below returns
      // min.
      return min + (range > 0 ? Math.abs(random.nextInt() % (range + 1)) : 0);
   }

   public static final int scaleRatio(int value, int total, int length) {
      // Multiplies before dividing so small ratios are not lost to truncation; integer division
      // rounds toward zero, e.g. scaleRatio(-20, -40, 80) is -1600 / -40 = 40, and a total of 0
      // throws ArithmeticException.
      return value * length / total;
   }

   public static final int sin(int degrees) {
      int angle;
      // Java's % keeps the dividend's sign, so negatives are shifted up: sin(-30) gives angle 330,
      // takes the last branch and returns -sinTable[30], which is -512.
      if ((angle = degrees % 360) < 0) {
         angle += 360;
      }

      if (angle <= 90) {
         return sinTable[angle];
      } else if (angle <= 180) {
         return sinTable[180 - angle];
      } else {
         return angle <= 270 ? -sinTable[angle - 180] : -sinTable[360 - angle];
      }
   }

   public static final int cos(int degrees) {
      return sin(degrees + 90);
   }
}

/*
 * Process-wide table of mutable integer codes that shift as a group. setOffset(true) adds 10000 to
 * every code, and setOffset(false) subtracts it again. The offset flag records which form is
 * current, and isOffset reports it. Because the fields are static, every reader in the process
 * sees the shift at once.
 */
package WelveVex;

public class OffsetConstants
{
	public static int    CODE_A = 143;
	public static int    CODE_B = 191;
	public static int    CODE_C = 192;
	public static int    CODE_D = 193;
	public static int    CODE_E = 194;
	public static int    CODE_F = 195;
	public static int    CODE_G = 196;
	public static int    CODE_H = 197;
	public static int    CODE_I = 198;
	public static int    CODE_J = 199;
	public static int    CODE_K = 201;
	public static int    CODE_L = 202;
	public static int    CODE_M = 202;
	public static int    CODE_N = 203;
	public static int    CODE_O = 204;
	public static int    CODE_P = 220;
	public static int    CODE_Q = 221;
	public static int    CODE_R = 222;
	public static int    CODE_S = 223;
	public static int    CODE_T = 228;
	public static int    CODE_U = 432;
	public static int    CODE_V = 501;
	public static int    CODE_W = 614;
	public static boolean offset = false;

	public static boolean isOffset() { return offset; }
	public static void setOffset(boolean offset) {
		// Returning early on a repeated call keeps the shift from stacking: two setOffset(true)
		// calls leave CODE_A at 10143, not 20143.
		if (offset == OffsetConstants.offset) return;

		OffsetConstants.offset = offset;
		if (OffsetConstants.offset) {
			CODE_A += 10000;
			CODE_B += 10000;
			CODE_C += 10000;
			CODE_D += 10000;
			CODE_E += 10000;
			CODE_F += 10000;
			CODE_G += 10000;
			CODE_H += 10000;
			CODE_I += 10000;
			CODE_J += 10000;
			CODE_K += 10000;
			CODE_L += 10000;
			CODE_M += 10000;
			CODE_N += 10000;
			CODE_O += 10000;
			CODE_P += 10000;
			CODE_Q += 10000;
			CODE_R += 10000;
			CODE_S += 10000;
			CODE_T += 10000;
			CODE_U += 10000;
			CODE_V += 10000;
			CODE_W += 10000;
		}
		else {
			// Undoing the shift restores the starting values, e.g. CODE_W goes from 10614 back to
			// 614.
			CODE_A -= 10000;
			CODE_B -= 10000;
			CODE_C -= 10000;
			CODE_D -= 10000;
			CODE_E -= 10000;
			CODE_F -= 10000;
			CODE_G -= 10000;
			CODE_H -= 10000;
			CODE_I -= 10000;
			CODE_J -= 10000;
			CODE_K -= 10000;
			CODE_L -= 10000;
			CODE_M -= 10000;
			CODE_N -= 10000;
			CODE_O -= 10000;
			CODE_P -= 10000;
			CODE_Q -= 10000;
			CODE_R -= 10000;
			CODE_S -= 10000;
			CODE_T -= 10000;
			CODE_U -= 10000;
			CODE_V -= 10000;
			CODE_W -= 10000;
		}
	}
}

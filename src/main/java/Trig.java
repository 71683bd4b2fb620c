public class Trig{
	public static final int[] sineTable = {
		0,
		4,
		8,
		13,
		17,
		22,
		26,
		31,
		35,
		39,
		44,
		48,
		53,
		57,
		61,
		65,
		70,
		74,
		78,
		83,
		87,
		91,
		95,
		99,
		103,
		107,
		111,
		115,
		119,
		123,
		127,
		131,
		135,
		138,
		142,
		146,
		149,
		153,
		156,
		160,
		163,
		167,
		170,
		173,
		177,
		180,
		183,
		186,
		189,
		192,
		195,
		198,
		200,
		203,
		206,
		208,
		211,
		213,
		216,
		218,
		220,
		223,
		225,
		227,
		229,
		231,
		232,
		234,
		236,
		238,
		239,
		241,
		242,
		243,
		245,
		246,
		247,
		248,
		249,
		250,
		251,
		251,
		252,
		253,
		253,
		254,
		254,
		254,
		254,
		254
	};
	
	/**
	 * Takes degrees as any int, including negative values. The table covers 0..89 and is mirrored
	 * for the other quadrants. For example, sin(-30) gives a=330, index 150→30, so the result is
	 * -sineTable[30]. 89, 90 and 91 map to index 89.
	 */
	public static final int sin(int angle){
		int a = angle % 360;
		a = (a < 0) ? a + 360 : a;
		int index = (a % 180);
		index = (index > 89) ? Math.min(89, 180 - index) : index;
		
		int s = sineTable[index];
		s = (a > 179) ? -s : s;
		return s;
	}
	
	public static final int cos(int angle){
		return sin(angle + 90);
	}
}

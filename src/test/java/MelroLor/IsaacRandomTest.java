package MelroLor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IsaacRandomTest {

	private static int[] next(IsaacRandom random, int count) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			values[i] = random.nextValue();
		}
		return values;
	}

	@Test
	public void zeroSeedGivesReferenceOutput() {
		IsaacRandom random = new IsaacRandom();
		random.setSeed(new int[256]);
		int[] values = next(random, 512);
		assertEquals(0x182600f3, values[0]);
		assertEquals(0xb08acd21, values[3]);
		assertEquals(0x7a68710f, values[256]);
		// randvect.txt line 1, handed out from the end of the batch
		int[] line1 = {0xf650e4c8, 0xe448e96d, 0x98db2fb4, 0xf5fad54f, 0x433f1afb, 0xedec154a, 0xd8370487, 0x46ca4f9a};
		for (int i = 0; i < line1.length; i++) {
			assertEquals(line1[i], values[511 - i]);
		}
	}

	@Test
	public void unseededGeneratorUsesRandinitWithoutSeed() {
		int[] values = next(new IsaacRandom(), 4);
		assertEquals(0x71d71fd2, values[0]);
		assertEquals(0xc36129fa, values[3]);
	}

	@Test
	public void shortSeedIsZeroFilled() {
		IsaacRandom shortSeed = new IsaacRandom();
		shortSeed.setSeed(new int[] {1, 2});
		int[] full = new int[256];
		full[0] = 1;
		full[1] = 2;
		IsaacRandom fullSeed = new IsaacRandom();
		fullSeed.setSeed(full);
		assertEquals(fullSeed.nextValue(), shortSeed.nextValue());
	}
}

/*
 * Produces a stream of 32-bit ints from 256 words of state in mm plus the accumulators aa, bb and
 * cc. The constructor and setSeed both call mix, which scrambles eight working words and fills mm
 * from them, folding in the seed held in rsl when seeded, and then calls generate to refill rsl
 * with 256 outputs. nextValue hands out rsl entries from index 255 down to 0 and calls generate
 * again once a batch is used up. setSeed resets all state first, so the same seed gives the same
 * sequence.
 */
package MelroLor;

public class IsaacRandom {

	private int		count;
	private int		aa;
	private int		bb;
	private int		cc;

	private int[]	rsl;
	private int[]	mm	= new int[256];

	public IsaacRandom() {
		rsl = new int[256];
		mix(false);
	}

	public int nextValue() {
		// After mix, count is 256, so the first call drops it to 255 and returns rsl[255] without
		// regenerating. The call that finds count at 0 refills rsl and restarts at rsl[255].
		if (this.count-- == 0) {
			this.generate();
			count = 255;
		}
		return this.rsl[count];
	}

	public void setSeed(int[] seed) {
		mm = new int[256];
		rsl = new int[256];
		aa = 0;
		bb = 0;
		cc = 0;
		// At most 256 seed words are copied; a shorter seed leaves the rest of rsl at zero, and
		// words past 256 are ignored.
		System.arraycopy(seed, 0, rsl, 0, (rsl.length < seed.length) ? rsl.length : seed.length);
		mix(true);
	}

	private void mix(boolean first_iteration) {
		int a, b, c, d, e, f, g, h;

		int GR = 0x9e3779b9;

		a = b = c = d = e = f = g = h = GR;

		// Four rounds mix the eight words among themselves before any of them is stored.
		for (int i = 0; i < 4; i++) {
			//Scramble it
			a ^= b << 11;
			d += a;
			b += c;
			b ^= c >>> 2;
			e += b;
			c += d;
			c ^= d << 8;
			f += c;
			d += e;
			d ^= e >>> 16;
			g += d;
			e += f;
			e ^= f << 10;
			h += e;
			f += g;
			f ^= g >>> 4;
			a += f;
			g += h;
			g ^= h << 8;
			b += g;
			h += a;
			h ^= a >>> 9;
			c += h;
			a += b;
		}

		// When seeded, the first pass adds the seed words from rsl into the working words, and the
		// second pass adds in the mm words written by the first pass.
		if (first_iteration) {
			for (int i = 0; i < 256; i += 8) {
				a += rsl[i + 0]; //Using rsl[]
				b += rsl[i + 1];
				c += rsl[i + 2];
				d += rsl[i + 3];
				e += rsl[i + 4];
				f += rsl[i + 5];
				g += rsl[i + 6];
				h += rsl[i + 7];
				a ^= b << 11;
				d += a;
				b += c;
				b ^= c >>> 2;
				e += b;
				c += d;
				c ^= d << 8;
				f += c;
				d += e;
				d ^= e >>> 16;
				g += d;
				e += f;
				e ^= f << 10;
				h += e;
				f += g;
				f ^= g >>> 4;
				a += f;
				g += h;
				g ^= h << 8;
				b += g;
				h += a;
				h ^= a >>> 9;
				c += h;
				a += b;
				mm[i + 0] = a;//Using mm[]
				mm[i + 1] = b;
				mm[i + 2] = c;
				mm[i + 3] = d;
				mm[i + 4] = e;
				mm[i + 5] = f;
				mm[i + 6] = g;
				mm[i + 7] = h;
			}
			//Do a second pass to make all of the seed affect all of mm
			for (int i = 0; i < 256; i += 8) {
				a += mm[i + 0]; //Using mm[]
				b += mm[i + 1];
				c += mm[i + 2];
				d += mm[i + 3];
				e += mm[i + 4];
				f += mm[i + 5];
				g += mm[i + 6];
				h += mm[i + 7];
				a ^= b << 11;
				d += a;
				b += c;
				b ^= c >>> 2;
				e += b;
				c += d;
				c ^= d << 8;
				f += c;
				d += e;
				d ^= e >>> 16;
				g += d;
				e += f;
				e ^= f << 10;
				h += e;
				f += g;
				f ^= g >>> 4;
				a += f;
				g += h;
				g ^= h << 8;
				b += g;
				h += a;
				h ^= a >>> 9;
				c += h;
				a += b;
				mm[i + 0] = a;//Using mm[]
				mm[i + 1] = b;
				mm[i + 2] = c;
				mm[i + 3] = d;
				mm[i + 4] = e;
				mm[i + 5] = f;
				mm[i + 6] = g;
				mm[i + 7] = h;
			}
		} else {
			for (int i = 0; i < 256; i += 8) // fill in mm[] with messy stuff
			{
				a ^= b << 11;
				d += a;
				b += c;
				b ^= c >>> 2;
				e += b;
				c += d;
				c ^= d << 8;
				f += c;
				d += e;
				d ^= e >>> 16;
				g += d;
				e += f;
				e ^= f << 10;
				h += e;
				f += g;
				f ^= g >>> 4;
				a += f;
				g += h;
				g ^= h << 8;
				b += g;
				h += a;
				h ^= a >>> 9;
				c += h;
				a += b;
				mm[i + 0] = a;//Using mm[]
				mm[i + 1] = b;
				mm[i + 2] = c;
				mm[i + 3] = d;
				mm[i + 4] = e;
				mm[i + 5] = f;
				mm[i + 6] = g;
				mm[i + 7] = h;
			}
		}

		generate();
		count = 256;//Prepare to use the first set of results
	}

	private void generate() {
		int i, x, y, remark;
		// cc rises by one on each call and feeds into bb, so every batch starts from a different
		// bb.
		cc = cc + 1;
		bb = bb + cc;

		// The first loop writes mm[0..127] while remark reads mm[128..255]. Each turn handles four
		// words, shifting aa left 13, right 6, left 2 and right 16 in turn.
		for (i = 0, remark = 128; i < 128; ) {
			x = mm[i];
			aa = (aa ^ (aa << 13));
			aa = aa + mm[remark++];
			// (x & 1020) >>> 2 takes bits 2 to 9 of x, which gives an index from 0 to 255, so the
			// lookup always stays inside mm.
			mm[i] = y = mm[(x & 1020) >>> 2] + aa + bb;
			// The lookup uses bits 10 to 17 of y. The output word also becomes the new bb, which
			// feeds into the next step.
			rsl[i++] = bb = mm[(y >>> 8 & 1020) >>> 2] + x;

			x = mm[i];
			aa = (aa ^ (aa >>> 6));
			aa = aa + mm[remark++];
			mm[i] = y = mm[(x & 1020) >>> 2] + aa + bb;
			rsl[i++] = bb = mm[(y >>> 8 & 1020) >>> 2] + x;

			x = mm[i];
			aa = (aa ^ (aa << 2));
			aa = aa + mm[remark++];
			mm[i] = y = mm[(x & 1020) >>> 2] + aa + bb;
			rsl[i++] = bb = mm[(y >>> 8 & 1020) >>> 2] + x;

			x = mm[i];
			aa = (aa ^ (aa >>> 16));
			aa = aa + mm[remark++];
			mm[i] = y = mm[(x & 1020) >>> 2] + aa + bb;
			rsl[i++] = bb = mm[(y >>> 8 & 1020) >>> 2] + x;
		}

		// i is not reset, so this loop writes mm[128..255] while remark wraps back over
		// mm[0..127].
		for (remark = 0; remark < 128; ) {
			x = mm[i];
			aa = (aa ^ (aa << 13));
			aa = aa + mm[remark++];
			mm[i] = y = mm[(x & 1020) >>> 2] + aa + bb;
			rsl[i++] = bb = mm[(y >>> 8 & 1020) >>> 2] + x;

			x = mm[i];
			aa = (aa ^ (aa >>> 6));
			aa = aa + mm[remark++];
			mm[i] = y = mm[(x & 1020) >>> 2] + aa + bb;
			rsl[i++] = bb = mm[(y >>> 8 & 1020) >>> 2] + x;

			x = mm[i];
			aa = (aa ^ (aa << 2));
			aa = aa + mm[remark++];
			mm[i] = y = mm[(x & 1020) >>> 2] + aa + bb;
			rsl[i++] = bb = mm[(y >>> 8 & 1020) >>> 2] + x;

			x = mm[i];
			aa = (aa ^ (aa >>> 16));
			aa = aa + mm[remark++];
			mm[i] = y = mm[(x & 1020) >>> 2] + aa + bb;
			rsl[i++] = bb = mm[(y >>> 8 & 1020) >>> 2] + x;
		}
	}
}

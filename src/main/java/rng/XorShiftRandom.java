/*
 * Pseudo-random source whose bounded and float methods all derive from nextInt. It advances the
 * shared state once per call, and twice in nextLong.
 */
package rng;

/** Marsaglia's xorwow generator: a 160-bit xorshift state plus a Weyl sequence (addend). */
public final class XorShiftRandom {
    public int x;
    public int y;
    public int z;
    public int w;
    public int v;
    public int addend;

    public int nextInt() {
        // The five words shift down one slot, and a new v is made from the old v and the dropped
        // x. The result adds the running addend, which grows by a fixed step on each call and
        // wraps on overflow.
        int t = x ^ (x >>> 2);
        x = y;
        y = z;
        z = w;
        w = v;
        v = (v ^ (v << 4)) ^ (t ^ (t << 1));
        addend += 362437;
        return v + addend;
    }

    /** Uniform in [0, bound). */
    public int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("bound must be positive: " + bound);
        // Scales the unsigned 32-bit draw into range. A draw of 0xFFFFFFFF with bound 10 gives
        // 4294967295 times 10, shifted right by 32, which is 9.
        return (int) (((nextInt() & 0xFFFFFFFFL) * bound) >>> 32);
    }

    /** Uniform in [0, bound). */
    public long nextLong(long bound) {
        if (bound <= 0) throw new IllegalArgumentException("bound must be positive: " + bound);
        long r = ((long) nextInt() << 32) + nextInt();
        // floorMod keeps the result non-negative: r = -3 with bound 10 gives 7.
        return Math.floorMod(r, bound);
    }

    /** Uniform in [0, 1). */
    public float nextFloat() {
        // Uses the top 24 bits over 2^24, so the largest result is 16777215/16777216, just below
        // 1.
        return (nextInt() >>> 8) / (float) (1 << 24);
    }
}

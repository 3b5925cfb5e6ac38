/*
 * Big-number arithmetic on 32-int little-endian limbs, eight bits each after reduction except the
 * top limb, which keeps seven. addLimbs and subLimbs leave their results unreduced, while
 * mulLimbs, squareLimbs and mulByConstant end by folding the excess back into range. ladder works
 * on 64-int arrays that hold two numbers, at offsets 0 and 32. scalarMult chains the steps: clamp
 * the scalar, run the ladder, invert the second half, multiply, reduce to canonical form and write
 * 32 bytes.
 */
package unnamed;

public class LimbArithmetic {
    static int[] PRIME_LIMBS = {
            0x13, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0x80
    };
    static byte[] BASE_POINT = {
            9, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };

    static void addLimbs(int[] out, int out_off, int[] x, int x_off, int[] y, int y_off) {
        int carry = 0;
        int i = 0;
        // Carries ripple through limbs 0 to 30: for example, limbs 200 and 100 give 300, which
        // stores 44 and carries 1. The top limb takes the raw sum, so it can exceed eight bits
        // until a later reduction.
        while(i < 31) {
            carry += x[x_off + i] + y[y_off + i];
            out[out_off + i] = carry & 0xff;
            carry >>>= 8;
            i++;
        }

        out[out_off + 31] = (carry + x[x_off + 31] + y[y_off + 31]);
    }

    static void subLimbs(int[] out, int out_off, int[] x, int x_off, int[] y, int y_off) {
        int check = 218;
        int i = 0;
        while(i < 31) {
            // Adding 65280 before subtracting y keeps each step non-negative for byte-sized y
            // limbs, so the unsigned shift carries correctly; the added constants remain in out.
            check += (x[x_off + i] + 65280 - y[y_off + i]);
            out[out_off + i] = check & 0xff;
            check >>>= 8;
            i++;
        }

        out[out_off + 31] = ((x[x_off + 31] - y[y_off + 31]) + check);
    }

    static void reduce(int[] x, int x_off) {
        int check = 0;
        int i = 0;
        while(i < 31) {
            check += x[x_off + i];
            x[x_off + i] = check & 0xff;
            check >>>= 8;
            i++;
        }

        check += x[x_off + 31];
        x[x_off + 31] = check & 0x7f;
        // fold the bits above 2^255 back in, multiplied by 19
        check = (check >>> 7) * 19;
        // Example: a top value of 300 keeps 300 & 0x7f = 44 and leaves 2 over, so 38 is added
        // starting at limb 0.
        i = 0;
        while(i < 31) {
            check += x[x_off + i];
            x[x_off + i] = check & 0xff;
            check >>>= 8;
            i++;
        }

        x[x_off + 31] = x[x_off + 31] + check;
    }

    static void reduceCanonical(int[] x, int x_off) {
        int i;
        // The copy is needed because addLimbs below overwrites x in place.
        int[] s = new int[32];
        for(i = 0; i < 32; i++) {
            s[i] = x[x_off + i];
        }

        addLimbs(x, x_off, x, x_off, PRIME_LIMBS, 0);
        // flag is -1 when bit 7 of the sum's top limb is set, and the XOR then restores the saved
        // copy; otherwise the sum with PRIME_LIMBS added is kept. The choice is made by masking,
        // with no branch.
        int flag = -((x[x_off + 31] >>> 7) & 1);
        for(i = 0; i < 32; i++) {
            x[x_off + i] = x[x_off + i] ^ (((x[x_off + i] ^ s[i]) & flag));
        }

    }

    static void mulLimbs(int[] out, int out_off, int[] x, int x_off, int[] y, int y_off) {
        int s;
        int i;
        int j;
        for(j = 0; j < 32; j++) {
            s = 0;
            // Terms whose limb indices add up to j stay in limb j. Terms at j + 32 sit at bit 256,
            // twice the point where reduce folds by 19, so they come back into limb j times 38.
            // Limbs must be small enough that 32 such products fit in an int.
            for(i = 0; i <= j; i++) {
                if(i <= j) {
                    s += x[x_off + i] * y[y_off + (j - i)];
                }
            }

            for(i = j + 1; i < 32; i++) {
                s += (x[x_off + i] * 38) * y[y_off + ((j + 32) - i)];
            }

            out[out_off + j] = s;
        }

        reduce(out, out_off);
    }

    static void squareLimbs(int[] out, int out_off, int[] x, int x_off) {
        for(int j = 0; j < 32; j++) {
            int i;
            int s = 0;

            for(i = 0; i < j - i; i++) {
                s += x[x_off + i] * x[x_off + (j - i)];
            }

            for(i = j + 1; i < (j + 32) - i; i++) {
                s += (x[x_off + i] * 38) * x[x_off + ((j + 32) - i)];
            }

            // Each cross pair is summed once and then doubled; for even j the squares of x[j/2]
            // and 38 times x[j/2+16] are added afterwards. For j = 4 that gives twice (x0 x4 + x1
            // x3) plus x2 squared plus 38 times x18 squared, plus the doubled wrapped pairs.
            s <<= 1;
            if((j & 1) == 0) {
                s = s + (x[(j / 2) + x_off] * x[(j / 2) + x_off]) + ((x[((j / 2) + x_off) + 16] * 38) * x[((j / 2) + x_off) + 16]);
            }

            out[out_off + j] = s;
        }

        reduce(out, out_off);
    }

    // swaps x3 and x4 into x2 and x1 when swap is 0, copies them straight when it is 1
    static void conditionalSwap(int[] x1, int[] x2, int[] x3, int[] x4, int swap) {
        // With swap 1 the mask is 0, so x1 receives x4 and x2 receives x3; with swap 0 the mask is
        // all ones, so x1 receives x3 and x2 receives x4. All 64 ints, both halves of each pair,
        // move together.
        int i;
        int mask = swap - 1;
        for(i = 0; i < 64; i++) {
            int k = (x3[i] ^ x4[i]) & mask;
            x1[i] = k ^ x4[i];
            x2[i] = k ^ x3[i];
        }
    }

    // multiplies by 121665
    static void mulByConstant(int[] out, int[] input) {
        int i = 0;
        int s = 0;
        while(i < 31) {
            s += (input[i] * 121665);
            out[i] = s & 0xff;
            s >>>= 8;
            i++;
        }

        s += (input[31] * 121665);
        out[31] = s & 0x7f;
        // The part of the top limb above seven bits folds back as in reduce; here i holds the
        // carry and s the index.
        i = (s >>> 7) * 19;
        s = 0;
        while(s < 31) {
            i += out[s];
            out[s] = i & 0xff;
            i >>>= 8;
            s++;
        }

        int j = s;
        // After the loop s is 31, so the final carry lands unmasked on the top limb.
        out[j] = out[j] + i;
    }

    // Montgomery ladder, one step per scalar bit from 254 down to 0
    static void ladder(int[] outA, byte[] x) {
        int[]x3 = new int[64];
        int[] x1 = new int[64];
        int[] x2 = new int[64];
        int[] z2 = new int[64];
        int[] z3 = new int[64];
        int[] t1 = new int[64];
        int[] t2 = new int[64];
        int[] t3 = new int[64];
        int[] t4 = new int[64];
        int[] t5 = new int[64];
        int[] t6 = new int[64];
        int[] t7 = new int[32];
        int[] t8 = new int[32];
        int[] t9 = new int[32];
        int[] t10 = new int[32];
        int i;
        int t;
        int swap;
        // x3 starts as the pair (input, 1) and x1 as (1, 0).
        for (i = 0; i < 32; i++) {
            x3[i] = outA[i];
        }

        x3[32] = 1;
        for (i = 33; i < 64; i++) {
            x3[i] = 0;
        }

        x1[0] = 1;
        for (i = 1; i < 64; i++) {
            x1[i] = 0;
        }

        i = 254;
        while (i >= 0) {
            // This reads bit i of the little-endian scalar: i = 254 reads bit 6 of byte 31, the
            // bit that clamping sets.
            swap = ((x[i / 8] & 0xff) >>> (i & 7)) & 1;
            conditionalSwap(x2, z2, x1, x3, swap);
            // t2 and t3 hold the sum and difference of the two halves of x2 and z2. The steps
            // below build z3 from t4 and t10, and t1 from t6, t7 and the input in outA[0..31]; the
            // closing swap puts them back into x1 and x3.
            addLimbs(t2, 0, x2, 0, x2, 32);
            subLimbs(t2, 32, x2, 0, x2, 32);
            addLimbs(t3, 0, z2, 0, z2, 32);
            subLimbs(t3, 32, z2, 0, z2, 32);
            squareLimbs(t4, 0, t2, 0);
            squareLimbs(t4, 32, t2, 32);
            mulLimbs(t5, 0, t3, 0, t2, 32);
            mulLimbs(t5, 32, t3, 32, t2, 0);
            addLimbs(t6, 0, t5, 0, t5, 32);
            subLimbs(t6, 32, t5, 0, t5, 32);
            squareLimbs(t7, 0, t6, 32);
            subLimbs(t8, 0, t4, 0, t4, 32);
            mulByConstant(t9, t8);
            addLimbs(t10, 0, t9, 0, t4, 0);
            mulLimbs(z3, 0, t4, 0, t4, 32);
            mulLimbs(z3, 32, t8, 0, t10, 0);
            squareLimbs(t1, 0, t6, 0);
            mulLimbs(t1, 32, t7, 0, outA, 0);
            conditionalSwap(x1, x3, z3, t1, swap);
            i--;
        }

        i = 0;
        while (true) {
            t = i;
            if (t >= 64) {
                break;
            }

            // All 64 ints of x1 are copied, so outA must hold at least 64.
            outA[t] = x1[t];
            i = t + 1;
        }
    }

    // inverts y by a fixed chain of squarings and multiplications
    static void invert(int[] x, int x_off, int[] y, int y_off) {
        int[] t0 = new int[32];
        int[] t1 = new int[32];
        int[] t2 = new int[32];
        int[] t3 = new int[32];
        int[] t4 = new int[32];
        int[] t5 = new int[32];
        int[] t6 = new int[32];
        int[] t7 = new int[32];
        int[] t8 = new int[32];
        int[] t9 = new int[32];
        int i;
        // y is read only by the first squaring and first multiplication, so x and y may be the
        // same array, as in scalarMult; t2, formed early, must keep its value until the final
        // multiplication.
        squareLimbs(t0, 0, y, y_off);
        squareLimbs(t9, 0, t0, 0);
        squareLimbs(t8, 0, t9, 0);
        mulLimbs(t1, 0, t8, 0, y, y_off);
        mulLimbs(t2, 0, t1, 0, t0, 0);
        squareLimbs(t8, 0, t2, 0);
        mulLimbs(t3, 0, t8, 0, t1, 0);
        squareLimbs(t8, 0, t3, 0);
        squareLimbs(t9, 0, t8, 0);
        squareLimbs(t8, 0, t9, 0);
        squareLimbs(t9, 0, t8, 0);
        squareLimbs(t8, 0, t9, 0);
        mulLimbs(t4, 0, t8, 0, t3, 0);
        squareLimbs(t8, 0, t4, 0);
        squareLimbs(t9, 0, t8, 0);
        i = 2;
        while (i < 10) {
            squareLimbs(t8, 0, t9, 0);
            squareLimbs(t9, 0, t8, 0);
            i += 2;
        }

        mulLimbs(t5, 0, t9, 0, t4, 0);
        squareLimbs(t8, 0, t5, 0);
        squareLimbs(t9, 0, t8, 0);
        i = 2;
        while (i < 20) {
            squareLimbs(t8, 0, t9, 0);
            squareLimbs(t9, 0, t8, 0);
            i += 2;
        }

        mulLimbs(t8, 0, t9, 0, t5, 0);
        squareLimbs(t9, 0, t8, 0);
        squareLimbs(t8, 0, t9, 0);
        i = 2;
        while (i < 10) {
            squareLimbs(t9, 0, t8, 0);
            squareLimbs(t8, 0, t9, 0);
            i += 2;
        }

        mulLimbs(t6, 0, t8, 0, t4, 0);
        squareLimbs(t8, 0, t6, 0);
        squareLimbs(t9, 0, t8, 0);
        i = 2;
        while (i < 50) {
            squareLimbs(t8, 0, t9, 0);
            squareLimbs(t9, 0, t8, 0);
            i += 2;
        }

        mulLimbs(t7, 0, t9, 0, t6, 0);
        squareLimbs(t9, 0, t7, 0);
        squareLimbs(t8, 0, t9, 0);
        i = 2;
        while (i < 100) {
            squareLimbs(t9, 0, t8, 0);
            squareLimbs(t8, 0, t9, 0);
            i += 2;
        }

        mulLimbs(t9, 0, t8, 0, t7, 0);
        squareLimbs(t8, 0, t9, 0);
        squareLimbs(t9, 0, t8, 0);
        i = 2;
        while (i < 50) {
            squareLimbs(t8, 0, t9, 0);
            squareLimbs(t9, 0, t8, 0);
            i += 2;
        }

        mulLimbs(t8, 0, t9, 0, t6, 0);
        squareLimbs(t9, 0, t8, 0);
        squareLimbs(t8, 0, t9, 0);
        squareLimbs(t9, 0, t8, 0);
        squareLimbs(t8, 0, t9, 0);
        squareLimbs(t9, 0, t8, 0);
        mulLimbs(x, x_off, t9, 0, t2, 0);
    }

    public static int scalarMult(byte[] result, byte[] e, byte[] q) {
        int[] s1 = new int[96];
        byte[] x = new byte[32];
        int i = 0;
        // The scalar is copied so that clamping leaves the caller's e unchanged; e and q need at
        // least 32 bytes.
        while (i < 32) {
            x[i] = e[i];
            i++;
        }

        // clamp the scalar
        x[0] = (byte) (x[0] & 248);
        x[31] = (byte) (x[31] & 127);
        x[31] = (byte) (x[31] | 64);

        i = 0;
        while (i < 32) {
            // q bytes are masked to 0..255 because Java bytes are signed.
            s1[i] = q[i] & 0xff;
            i++;
        }

        ladder(s1, x);
        // After the ladder, s1[0..31] and s1[32..63] hold the two halves. The second half is
        // inverted in place, multiplied into s1[64..95] and made canonical, and then the low byte
        // of each limb is written out. The return value is always 0.
        invert(s1, 32, s1, 32);
        mulLimbs(s1, 64, s1, 0, s1, 32);
        reduceCanonical(s1, 64);

        i = 0;
        while (i < 32) {
            result[i] = (byte) s1[64 + i];
            i++;
        }

        return 0;
    }

}

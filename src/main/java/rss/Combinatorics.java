/*
 * Sums, over positions of sampleCounts, the compositions of the remaining total into the remaining
 * positive parts for each smaller value the position could take. A number L splits into m ordered
 * positive parts in C(L-1, m-1) ways. Splits with a part above sampleThreshold are then
 * subtracted, and so are some splits where every part is at least 2 when fat is set.
 */
package rss;

/**
 * Computes combinatoric values on small inputs with small outputs.
 * Large inputs overflow.
 */
public final class Combinatorics {

    
    /**
     * Computes n choose k.
     */
    private static int binomial(int n, int k) {

        //(n choose k) == (n choose n-k);
        int v = n - k;
        if (v > k) {
        	int tmp = k;
            k = v;
            v = tmp;
        }

        // Dividing by i as soon as i factors have been multiplied keeps result an exact binomial
        // at each step. For example, binomial(5,2) swaps to k=3 and v=2, then goes 5, 5/1=5,
        // 20/2=10.
        int result = 1;
        int i = 1;
        while (n > k) {
            result = result * n;
            if (i <= v) {
            	result = result / i;
            	i++;
            }
            n--;
        }

        while (i <= v) {
            result = result / i;
            i++;
        }

        return result;
    }

    public static int countCombinations(int[] sampleCounts, int sampleThreshold, boolean fat) {
    	
    	int total = 0;
    	
    	for (int i : sampleCounts)
    		total += i;
    	
        final int N = sampleCounts.length;
        
        int mask = 0;
        int combinations = 0;

        for (int i = 0; i < N - 1; ++i) {

            int i_mask = 1 << i;
            mask |= i_mask;

            int combinationsForThisThreshold = 0;

            int seed;
            for (seed = 1; seed < sampleCounts[i]; seed++) {

                int lp = total - seed;
                int remaining = N - i;

                combinationsForThisThreshold = Combinatorics.binomial(lp-1, remaining-2);
                
                // mask is 0 only after the first seed of this position and while no earlier
                // position kept its bit. Then C(lp-remaining, remaining-2), the splits with every
                // part at least 2, is removed.
                if (fat == true && mask == 0) {
                    if ( (lp-remaining+1) >= (remaining-1) )
                        combinationsForThisThreshold = combinationsForThisThreshold - Combinatorics.binomial(lp-remaining, remaining-2);
                }

                if (remaining-1 > 1) {
                    int sumNotBraces = 0;

                    for (int k=lp-remaining+2; k>sampleThreshold; k--) {
                        sumNotBraces += Combinatorics.binomial(lp - k - 1, remaining-3);
                    }

                    combinationsForThisThreshold -= sumNotBraces*(N-i-1);
                } else {
                    if (lp > sampleThreshold) {
                        combinationsForThisThreshold = combinationsForThisThreshold - 1;
                    }
                }

                combinations += combinationsForThisThreshold;

                mask &= ~( i_mask );
            }

            total -= seed;
        }

        return combinations;
    }



}

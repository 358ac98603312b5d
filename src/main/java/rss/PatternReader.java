package rss;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

public abstract class PatternReader extends OneDReader {

    private final int[] counts = new int[4];
    private final int[] pattern = new int[8];
    private final float[] ratios = new float[4];
    private final float[] scores = new float[4];

    /**
     * Half the pattern length, so 4 slots each.
     */
    private final int[] startCounts = new int[pattern.length/2];
    private final int[] endCounts = new int[pattern.length/2];


    protected PatternReader() {
    }



    /**
     * Over the set of sample counts, the minimum element index is decremented by 1
     */

    protected static void decrementMinimum(int[] sampleCounts, float[] scores) {

        // Ties go to the lowest index; scores must be at least as long as sampleCounts.
        int minIndex = 0;
        float minValue = scores[0];

        for (int i = 1; i < sampleCounts.length; i++)
            if (scores[i] < minValue) {
                minValue = scores[i];
                minIndex = i;
            }

        sampleCounts[minIndex]--;
    }

    /**
     * Over the set of sample counts, the maximum element index is incremented by 1
     */
    protected static void incrementMaximum(int[] sampleCounts, float[] scores) {

        // Ties go to the lowest index here too.
        int maxIndex = 0;
        float maxValue = scores[0];

        for (int i = 1; i < sampleCounts.length; i++)
            if (scores[i] > maxValue) {
                maxValue = scores[i];
                maxIndex = i;
            }

        sampleCounts[maxIndex]++;
    }


    /**
     * Test the ratio of the sum of the first two counts over the total number of samples
     * to be between 9.5/12 and 12.5/14, and the largest count to be below ten times the smallest.
     */
    protected static boolean isValidRatio(int[] vec) {

        // Bounds are 9.5/12 and 12.5/14. Example {7, 5, 2, 1}: 12/15 = 0.8 passes, and 7 < 10 * 1.
        // With no negative counts, any zero count fails the max < 10 * min test, and an all-zero
        // vector gives NaN, which fails the range test.
        int firstTwoSum = vec[0] + vec[1];
        float ratio = firstTwoSum / (float) (vec[2] + firstTwoSum + vec[3]);

        if (!(ratio >= 0.7916667f && ratio <= 0.89285713f))
            return false;

        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;

        for (int i : vec) {
            if (i > max)
                max = i;
            if (i < min)
                min = i;
        }

        return max < 10 * min;
    }



    /**
     * Return the index of the first pattern that matches vec.
     *
     * @throws NotFoundException if no pattern matches
     */
    protected static int findBestMatch(int[] vec, int[][] patterns) throws NotFoundException {

        // Returns the first pattern under the limit, not the lowest-variance one, so pattern order
        // decides between close matches.
        for (int i = 0; i < patterns.length; ++i) {
            int[] pi = patterns[i];
            int v = OneDReader.patternMatchVariance(vec, pi, 102);
            if (v < 51)
                return i;
        }

        throw NotFoundException.getNotFoundInstance();
    }

    protected static int sum(int[] elements) {
        int sum = 0;

        for (int i : elements)
            sum += i;

        return sum;
    }

    /**
     * These getters hand out the internal arrays, so subclasses share and overwrite them.
     */
    protected int[] getPattern() {
        return pattern;
    }

    protected int[] getCounts() {
        return counts;
    }

    protected int[] getEndCounts() {
        return endCounts;
    }

    protected float[] getScores() {
        return scores;
    }

    protected int[] getStartCounts() {
        return startCounts;
    }

    protected float[] getRatios() {
        return ratios;
    }

}

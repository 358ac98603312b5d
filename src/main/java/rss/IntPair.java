/*
 * An immutable pair of ints, fixed at construction and read through getFirst and getSecond.
 */
package rss;

public class IntPair {

    private final int first;
    private final int second;

    public IntPair(int first, int second) {
    	this.first = first;
    	this.second = second;
    }

    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return first;
    }
}

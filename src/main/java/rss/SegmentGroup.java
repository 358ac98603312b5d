/*
 * Holds one segment found on a scan row: a quiet zone, a counts array, and start and end points at
 * the given x positions with y equal to row.
 */
package rss;

import com.google.zxing.ResultPoint;

public final class SegmentGroup {

    private final int quietZone;
    private final int[] counts;
    private final ResultPoint[] segments;

    public SegmentGroup(int quietZone, int[] nearbyCounts, int startX, int endX, int row) {

    	this.quietZone = quietZone;
    	// The caller's array is kept rather than copied, so later changes to it show through
    	// getCounts.
    	this.counts = nearbyCounts;
    	
        ResultPoint first = new ResultPoint(startX, row);
        ResultPoint second = new ResultPoint(endX, row);

        this.segments = new ResultPoint[]{first,second};
        
    }
    

    /**
     * Returns the two-element array itself, start point first and end point second.
     */
    public ResultPoint[] getSegments() {
        return segments;
    }

    public int[] getCounts() {
        return counts;
    }

    public int getQuietZone() {
        return quietZone;
    }
}

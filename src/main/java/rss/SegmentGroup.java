package rss;

import com.google.zxing.ResultPoint;

public final class SegmentGroup {

    private final int quietZone;
    private final int[] counts;
    private final ResultPoint[] segments;

    public SegmentGroup(int quietZone, int[] nearbyCounts, int segmentCount, int frequency, int segmentDistance) {

    	this.quietZone = quietZone;
    	// The caller's array is kept as is, so later changes to it show through getCounts.
    	this.counts = nearbyCounts;
    	
        ResultPoint first = new ResultPoint(segmentCount, segmentDistance);
        ResultPoint second = new ResultPoint(frequency, segmentDistance);

        this.segments = new ResultPoint[]{first,second};
        
    }
    

    /**
     * Returns the two-element array itself, segment sample first and frequency sample second.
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

package rss;

import barcode.Sample;

public final class SegmentGroup {

    private final int quietZone;
    private final int[] counts;
    private final Sample[] segments;

    public SegmentGroup(int quietZone, int[] nearbyCounts, int segmentCount, int frequency, int segmentDistance) {

    	this.quietZone = quietZone;
    	// The caller's array is kept as is, so later changes to it show through getCounts.
    	this.counts = nearbyCounts;
    	
        Sample first = new Sample(segmentCount, segmentDistance);
        Sample second = new Sample(frequency, segmentDistance);

        this.segments = new Sample[]{first,second};
        
    }
    

    /**
     * Returns the two-element array itself, segment sample first and frequency sample second.
     */
    public Sample[] getSegments() {
        return segments;
    }

    public int[] getCounts() {
        return counts;
    }

    public int getQuietZone() {
        return quietZone;
    }
}

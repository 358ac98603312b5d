/*
 * Carries a start and end IntPair, a SegmentGroup kind and an inclusive flag in final fields. A
 * null end makes isLast true, which is the same test PositionBitsBuilder uses to leave out an end
 * field.
 */
package app.bits;

import rss.IntPair;
import rss.SegmentGroup;

final class SegmentEntry {
    private final SegmentGroup kind;
    private final IntPair start;
    private final IntPair end;
    private final boolean inclusive;

    SegmentEntry(IntPair start, IntPair end, SegmentGroup kind, boolean inclusive) {
        this.start = start;
        this.end = end;
        this.kind = kind;
        this.inclusive = inclusive;
    }

    SegmentGroup getKind() {
        return kind;
    }

    IntPair getStart() {
        return start;
    }

    IntPair getEnd() {
        return end;
    }

    boolean isInclusive() {
        return inclusive;
    }

    public boolean isLast() {
        return end == null;
    }
}

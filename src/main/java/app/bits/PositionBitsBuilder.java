/*
 * Packs a list of SegmentEntry values into a zxing BitArray of 12-bit fields: the first entry's
 * end, then each later entry's start and, when non-null, its end.
 */
package app.bits;

import java.util.List;

final class PositionBitsBuilder {

    static com.google.zxing.common.BitArray buildBits(List<SegmentEntry> list) {
        // Example: three entries whose last end is null give 2*3-1-1 = 4 fields, which is 48 bits.
        // An empty list fails at list.get.
        int size = (list.size() << 1) - 1;
        if (list.get(list.size() - 1).getEnd() == null) {
            --size;
        }
        int bitCount = size * 12;

        com.google.zxing.common.BitArray result = new com.google.zxing.common.BitArray(bitCount);

        // every value is written as 12 bits, most significant bit first
        int position = 0;
        // Only the low 12 bits of getFirst are written, so larger values lose their high bits; the
        // first entry's start is never written.
        int value = list.get(0).getEnd().getFirst();
        for (int i = 11; i >= 0; i--) {
            if ((value & (1 << i)) != 0) {
                result.set(position);
            }
            position++;
        }

        for (int i = 1; i < list.size(); ++i) {
            SegmentEntry pair = list.get(i);
            value = pair.getStart().getFirst();
            for (int j = 11; j >= 0; j--) {
                if ((value & (1 << j)) != 0) {
                    result.set(position);
                }
                position++;
            }
            if (pair.getEnd() != null) {
                value = pair.getEnd().getFirst();
                for (int j = 11; j >= 0; j--) {
                    if ((value & (1 << j)) != 0) {
                        result.set(position);
                    }
                    position++;
                }
            }
        }
        return result;
    }
}

/*
 * Decodes QR codes from a binarized image as a ZXing Reader. With the PURE_BARCODE hint, it treats
 * the image as holding only an unrotated code and samples the modules directly on a grid.
 * Otherwise the ZXing Detector finds the code and supplies the sampled bits and corner points.
 * Either bit matrix goes to one shared Decoder. The Result carries the text, raw bytes and points,
 * plus byte segments and EC level metadata when the decoder reports them.
 */
package qrcode.reader;

import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.detector.Detector;

import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

public class QrCodeReader implements Reader {
    /**
     * The pure path locates no points, so it returns this empty array.
     */
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    private final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        // Null hints always take the Detector path.
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {
        DecoderResult decoderResult;
        ResultPoint[] points;
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = extractPureBits(image.getBlackMatrix());
            decoderResult = decoder.decode(bits, hints);
            points = NO_POINTS;
        } else {
            DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect(hints);
            decoderResult = decoder.decode(detectorResult.getBits(), hints);
            points = detectorResult.getPoints();
        }

        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
        List byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void reset() {
    }

    private static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {
        int[] leftTopBlack = image.getTopLeftOnBit();
        int[] rightBottomBlack = image.getBottomRightOnBit();
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        float moduleSize = calculateModuleSize(leftTopBlack, image);
        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];
        int height = bottom - top;
        // If the box is not square, the width is taken to equal the height. For example, left 10,
        // right 50, top 10, bottom 50 and module size 2 give (41)/2 = 20.5, which rounds to 21 in
        // both directions.
        int dimensionX = Math.round(((height != right - left ? left + height : right) - left + 1) / moduleSize);
        int dimensionY = Math.round((height + 1) / moduleSize);
        if (dimensionX <= 0 || dimensionY <= 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        // The squared right edge, left + height, must still fall inside the image.
        if (left + height >= image.getWidth()) {
            throw NotFoundException.getNotFoundInstance();
        }
        if (dimensionY != dimensionX) {
            throw NotFoundException.getNotFoundInstance();
        } else {
            // Sampling is offset by half a module so each read hits a module centre. With size 2,
            // module x is read at pixel left + 1 + 2x.
            int half = Math.round(moduleSize / 2.0F);
            int startY = top + half;
            int startX = left + half;

            BitMatrix bits = new BitMatrix(dimensionX, dimensionY);
            for (int y = 0; y < dimensionY; y++) {
                int iy = (int) (y * moduleSize) + startY;
                for (int x = 0; x < dimensionX; x++) {
                    if (image.get((int) (x * moduleSize) + startX, iy)) {
                        bits.set(x, y);
                    }
                }
            }
            return bits;
        }
    }

    private static float calculateModuleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
        int height = image.getHeight();
        int width = image.getWidth();

        int x = leftTopBlack[0];
        int y = leftTopBlack[1];
        boolean inBlack = true;
        int transitions = 0;
        // This loop walks diagonally from the top-left black pixel through the finder pattern
        // (black 1, white 1, black 3, white 1, black 1 modules). The fifth colour change comes
        // after 7 modules, so with module size 2 it breaks at offset 14, giving 14 / 7 = 2.
        for (; x < width && y < height; ++y) {
            if (inBlack != image.get(x, y)) {
                if (++transitions == 5) {
                    break;
                }
                // Flips the colour expected at the next pixel, so only real colour changes are
                // counted.
                inBlack ^= true;
            }
            ++x;
        }

        // The loop hit an image edge before the fifth colour change, so no finder pattern was
        // found.
        if (x == width || y == height) {
            throw NotFoundException.getNotFoundInstance();
        }

        return (x - leftTopBlack[0]) / 7.0F;
    }
}

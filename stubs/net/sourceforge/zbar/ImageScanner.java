package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for ImageScanner of the ZBar library (a native camera scanner), written for this
 * project: it decodes the QR code in the image it is given with zxing's QRCodeReader.
 */
public class ImageScanner {

    private final QRCodeReader mReader = new QRCodeReader();
    private SymbolSet mResults = new SymbolSet(new ArrayList<Symbol>());

    /** The density settings thin ZBar's scan; zxing always reads the whole image, so they have no effect. */
    public void setConfig(int symbology, int config, int value) {
    }

    /**
     * Returns the number of codes decoded (0 or 1); getResults() then gives them.
     */
    public int scanImage(Image image) {
        ArrayList<Symbol> symbols = new ArrayList<>();
        byte[] data = image.getData();
        int width = image.getWidth();
        int height = image.getHeight();
        if (data != null && width > 0 && height > 0 && data.length >= width * height) {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            try {
                Result result;
                try {
                    result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
                } catch (ReaderException e) {
                    // zxing's finder misses some codes (about 1 in 40 of random data) that a
                    // frame holding just the code, as a screen held up to the camera, still gives
                    hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
                    result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
                }
                symbols.add(new Symbol(result.getText()));
            } catch (ReaderException e) {
                // no code found in this frame
            } finally {
                mReader.reset();
            }
        }
        mResults = new SymbolSet(symbols);
        return symbols.size();
    }

    public SymbolSet getResults() {
        return mResults;
    }
}

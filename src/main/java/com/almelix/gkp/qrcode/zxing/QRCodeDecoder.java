/*
 * Wraps a zxing MultiFormatReader in a one-shot decode that tries two binarizers in turn, and adds
 * a background decode of a Bitmap that reports on the main looper. ZXingView shares decode and
 * passes it rotated preview luminance. A new reader and hint map are built on every call, so
 * separate calls share no state.
 */
package com.almelix.gkp.qrcode.zxing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 用 zxing 识别图片或预览帧中的二维码/条码
 */
public class QRCodeDecoder {

    public interface Delegate {
        void onDecodeQRCodeSuccess(String result);

        void onDecodeQRCodeFailure();
    }

    /**
     * 在子线程识别图片中的二维码，结果在主线程回调
     */
    public static void decodeQRCode(final Bitmap bitmap, final Delegate delegate) {
        // Bound to the main looper, so the delegate is always called there, whatever thread calls
        // this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                // A null bitmap skips decoding and ends in onDecodeQRCodeFailure.
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // One int per pixel, so a 1000x800 bitmap needs 800000 ints; a bitmap is
                    // always decoded as a QR code, never as a barcode.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    result = decode(new RGBLuminanceSource(width, height, pixels), false);
                }
                final String text = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Empty text counts as a failure, the same as null.
                        if (TextUtils.isEmpty(text)) {
                            delegate.onDecodeQRCodeFailure();
                        } else {
                            delegate.onDecodeQRCodeSuccess(text);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * barcode 为 true 时识别一维条码，否则识别二维码；识别不到返回 null
     */
    static String decode(LuminanceSource source, boolean barcode) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, barcode
                ? EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.ITF)
                : EnumSet.of(BarcodeFormat.QR_CODE));
        // TRY_HARDER trades speed for accuracy on every call, including each preview frame.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            // The hybrid binarizer is tried first. Any exception, including no code found, falls
            // back to the global histogram binarizer, and a second failure returns null instead of
            // throwing.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            try {
                return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source))).getText();
            } catch (Exception e2) {
                return null;
            }
        } finally {
            // Runs after either return, so the reader is reset whatever the outcome.
            reader.reset();
        }
    }
}

/*
 * Concrete scanning view that turns each landscape luminance plane a quarter turn and decodes it
 * with QRCodeDecoder, using barcodeStyle to choose between barcode and QR formats.
 */
package com.almelix.gkp.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.almelix.gkp.qrcode.core.QRCodeView;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * 用 zxing 识别预览帧的扫码控件
 */
public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        // 预览帧是横向的，竖屏显示时转 90 度，条码才与屏幕上的方向一致
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) of a width-wide frame moves to row x, column height-1-y; in a 4x2
                // frame, (0,0) lands at index 1 and (3,1) at index 6. Only the first width*height
                // bytes are read.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // Dimensions are swapped because the rotated image is height wide and width tall.
        return QRCodeDecoder.decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false), barcodeStyle);
    }
}

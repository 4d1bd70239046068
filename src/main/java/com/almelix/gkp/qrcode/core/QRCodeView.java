/*
 * Abstract scanning view that stacks a camera SurfaceView under a translucent scan-box overlay,
 * opens the first back camera, and passes preview frames one at a time to a subclass's
 * processData. startCamera and surfaceCreated may happen in either order, and whichever comes
 * second starts the preview. Frames are requested only while spotting is on. Each frame comes
 * through a one-shot callback, is decoded on a new thread, and its result is handled on the main
 * looper, which either reports success and stops spotting or asks for the next frame. The decoding
 * flag keeps at most one frame in flight.
 */
package com.almelix.gkp.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.almelix.gkp.utils.LogUtils;

/**
 * 扫码控件：后置摄像头预览，逐帧交给 processData 识别，结果经 Delegate 回调（主线程）
 */
public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = QRCodeView.class.getName();

    /**
     * Success is delivered on the main looper after spotting has been switched off; the
     * open-camera error is raised when the camera cannot be opened or the preview cannot start.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    protected Camera mCamera;
    protected Delegate mDelegate;
    /**
     * Read by ScanBoxView to choose the box shape and passed by ZXingView to the decoder; false
     * means the square QR-code box.
     */
    protected boolean barcodeStyle;
    private final SurfaceView surfaceView;
    private final ScanBoxView scanBoxView;
    /**
     * Posts decode results back to the main looper, so delegate calls and flag updates happen
     * there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set when a preview starts and never cleared; requestFrame asks for nothing while it is null,
     * so onPreviewFrame can read its dimensions.
     */
    private Camera.Size previewSize;
    private boolean surfaceReady;
    /**
     * True from startSpot until stopSpot or a successful result; frames are requested and accepted
     * only while it is set.
     */
    private boolean spotting;
    /**
     * True from the moment a frame is taken until its result is handled, which stops requestFrame
     * from queuing a second frame in the meantime.
     */
    private boolean decoding;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        surfaceView = new SurfaceView(context);
        // Registering this view as the holder callback keeps surfaceReady in step and starts or
        // stops the preview as the surface comes and goes.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the surface so it draws on top of the preview; it stays hidden until
        // showScanRect.
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(View.GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 识别一帧预览数据（NV21，横向 width x height），无结果返回 null；在子线程调用
     */
    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        // A second call while a camera is held does nothing and keeps the same camera.
        if (mCamera != null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The loop condition ends the search at the first back-facing camera, and front
            // cameras are skipped.
            for (int i = 0; i < Camera.getNumberOfCameras() && mCamera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCamera = Camera.open(i);
                }
            }
            // A device with no back camera goes through the same catch as an open failure, so the
            // delegate receives onScanQRCodeOpenCameraError.
            if (mCamera == null) {
                throw new IllegalStateException("no back camera");
            }
            // Rotates only the on-screen preview for portrait display; frame data still arrives
            // landscape, which is why ZXingView rotates it itself.
            mCamera.setDisplayOrientation(90);
            // If the surface already exists the preview starts now; otherwise surfaceCreated
            // starts it later.
            if (surfaceReady) {
                startPreview();
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
            releaseCamera();
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(surfaceView.getHolder());
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only when the device lists it; otherwise the default mode is
            // kept.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // Read again after setParameters; onPreviewFrame relies on this size to interpret the
            // frame buffer.
            previewSize = mCamera.getParameters().getPreviewSize();
            mCamera.startPreview();
            // Registers for a frame only if spotting is already on; otherwise startSpot does this
            // later.
            requestFrame();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
            releaseCamera();
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.setOneShotPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
            }
            // Cleared even if release threw, so startCamera can always open a fresh camera
            // afterwards.
            mCamera = null;
        }
    }

    public void stopCamera() {
        // Spotting is stopped before release, so a decode still running in the background ends
        // without a success callback.
        stopSpotAndHiddenRect();
        releaseCamera();
    }

    private void requestFrame() {
        // The request needs a camera, an active scan, no frame already being decoded and a known
        // preview size; otherwise nothing is requested until startSpot, startPreview or a finished
        // decode tries again.
        if (mCamera != null && spotting && !decoding && previewSize != null) {
            try {
                // A one-shot callback delivers a single frame, so each later frame must be asked
                // for again.
                mCamera.setOneShotPreviewCallback(this);
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // A frame that arrives after stopSpot or release is ignored; decoding stays false, so a
        // later startSpot can request again.
        if (!spotting || mCamera == null || data == null) {
            return;
        }
        // Set before the worker starts so requestFrame cannot queue another frame while this one
        // is decoded.
        decoding = true;
        // For a 1280x720 preview, width is 1280 and height is 720, and the first 1280*720 bytes of
        // the NV21 buffer are the luminance plane.
        final int width = previewSize.width;
        final int height = previewSize.height;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                // Decoder exceptions are logged and treated as no result, so scanning moves on to
                // the next frame.
                try {
                    result = processData(data, width, height);
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                final String text = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the branch so that requestFrame below is allowed to
                        // proceed.
                        decoding = false;
                        // Spotting is switched off before the callback, so one scan yields one
                        // success until startSpot is called again; empty text or a stopped scan
                        // falls through to request the next frame.
                        if (spotting && !TextUtils.isEmpty(text)) {
                            spotting = false;
                            if (mDelegate != null) {
                                mDelegate.onScanQRCodeSuccess(text);
                            }
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        }).start();
    }

    public void startSpot() {
        spotting = true;
        requestFrame();
    }

    public void stopSpot() {
        // Only the flag changes; a frame already requested, or a decode already running, is
        // ignored when it arrives.
        spotting = false;
    }

    public void showScanRect() {
        scanBoxView.setVisibility(View.VISIBLE);
    }

    public void hiddenScanRect() {
        scanBoxView.setVisibility(View.GONE);
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        hiddenScanRect();
    }

    public void changeToScanBarcodeStyle() {
        barcodeStyle = true;
        // Redraws the box in its new shape; the decoder picks up the flag on the next frame.
        scanBoxView.invalidate();
    }

    public void changeToScanQRCodeStyle() {
        barcodeStyle = false;
        scanBoxView.invalidate();
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * With no open camera this does nothing, and parameter errors are logged and ignored.
     */
    private void setFlashMode(String mode) {
        if (mCamera != null) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(mode);
                mCamera.setParameters(parameters);
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    public void onDestroy() {
        stopCamera();
        // The delegate is cleared after stopping, so results posted later find no host to call.
        mDelegate = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Marked ready first, so a startCamera that arrives later starts the preview itself.
        surfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    /**
     * Size changes are ignored; the preview keeps the size read in startPreview.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open when the surface goes away and only the preview stops;
        // surfaceCreated restarts it on the same camera.
        surfaceReady = false;
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    /**
     * 扫描框：框外半透明遮罩，框线为橙色；条码样式为扁长框
     */
    private class ScanBoxView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScanBoxView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // For QR codes the box is 65% of the width and square; for barcodes it is 80% of the
            // width and a third as tall. On a 1080x1920 view the QR box is 702x702 at left 189,
            // top 609, and the barcode box is 864x288 at left 108, top 816.
            int boxW = (int) (w * (barcodeStyle ? 0.8f : 0.65f));
            int boxH = barcodeStyle ? boxW / 3 : boxW;
            int left = (w - boxW) / 2;
            int top = (h - boxH) / 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x66000000);
            // Four strips darken everything outside the box without covering it: the top and
            // bottom strips span the full width, and the side strips cover only the box's height.
            canvas.drawRect(0, 0, w, top, paint);
            canvas.drawRect(0, top + boxH, w, h, paint);
            canvas.drawRect(0, top, left, top + boxH, paint);
            canvas.drawRect(left + boxW, top, w, top + boxH, paint);
            paint.setStyle(Paint.Style.STROKE);
            // A 2dp stroke converted to pixels, for example 6px at density 3.
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.parseColor("#FF5722"));
            canvas.drawRect(left, top, left + boxW, top + boxH, paint);
        }
    }
}

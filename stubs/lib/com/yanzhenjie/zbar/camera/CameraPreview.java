// Stand-in for the ZBar camera scanner (com.yanzhenjie.zbar.camera), a device with a native
// decoder: the preview is an empty FrameLayout, and the text the camera reads is the system
// property calltaxi.camera.text, handed to the ScanCallback on the main looper once the preview
// starts. Without that property the camera sees no code.
package com.yanzhenjie.zbar.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraPreview extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanCallback callback;

    private final Runnable scan = () -> {
        String text = System.getProperty("calltaxi.camera.text");
        if (text != null && callback != null) {
            callback.onScanResult(text);
        }
    };

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public boolean start() {
        handler.post(scan);
        return true;
    }

    public void stop() {
        handler.removeCallbacks(scan);
    }
}

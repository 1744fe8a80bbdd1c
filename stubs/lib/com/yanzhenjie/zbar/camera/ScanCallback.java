// Stand-in for the ZBar camera scanner (com.yanzhenjie.zbar.camera): the scan-result callback.
package com.yanzhenjie.zbar.camera;

public interface ScanCallback {
    void onScanResult(String result);
}

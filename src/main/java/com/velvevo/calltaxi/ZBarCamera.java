/*
 * Shows a camera preview that scans QR codes, with a scan line bouncing over the crop area, then
 * forwards or returns the decoded text. The scan-line animator is built the first time the window
 * gains focus, once the crop view has been measured, and that moment also starts the permission
 * check and the scan. After that, onResume restarts scanning and onPause stops it. A decoded
 * result stops scanning and is routed by the TradeType extra, either to MGExchangeActivity or back
 * to the caller through setResult.
 */
package com.velvevo.calltaxi;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.zbar.camera.CameraPreview;
import com.yanzhenjie.zbar.camera.ScanCallback;

import java.util.List;

import miratix.MGExchangeActivity;

public class ZBarCamera extends CTActivity {

    private CameraPreview mPreviewView;
    private RelativeLayout mScanCropView;
    private ImageView mScanLine;

    private ValueAnimator mScanAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zbar_camear);
        mPreviewView = (CameraPreview) findViewById(R.id.capture_preview);
        mScanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        mScanLine = (ImageView) findViewById(R.id.capture_scan_line);

        mPreviewView.setScanCallback(resultCallback);

        CTManager.Shared().getReturnBtn(ZBarCamera.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the window has no focus yet and mScanAnimator is null, so startup is
        // left to onWindowFocusChanged. Later resumes restart the scan here.
        if (mScanAnimator != null) {
            // Scan the QRCode.
            startScanUnKnowPermission();
        }
    }

    @Override
    public void onPause() {
        stopScan();

        super.onPause();
    }
    //掃描結果回調
    private ScanCallback resultCallback = new ScanCallback() {
        @Override
        public void onScanResult(String result) {
            // Scanning stops first so that no further results arrive while the activity hands off.
            stopScan();

            // The TradeType extra must be present. The first branch passes the text to
            // MGExchangeActivity through CTManager; the others return it to the caller under a key
            // that depends on the type.
            String strType = getIntent().getStringExtra("TradeType");
            Bundle bundle = new Bundle();
            if(strType.equals("掃描司機QRCode代碼"))
            {
                bundle.putString("MGQRString",result);
                Intent intent = new Intent(ZBarCamera.this, MGExchangeActivity.class);
                CTManager.Shared().setMGQRString(result);
                setResult(RESULT_OK, intent);
                startActivity(intent);
                finish();
            }
            else
            {
                // The e-signature type returns the text as GetESB_QR. Every other type returns
                // QRString together with the TradeType value itself.
                if(!strType.equals("電子簽單"))
                {
                    bundle.putString("QRString", result);
                    bundle.putString("TradeType", strType);
                }
                else if(strType.equals("電子簽單"))
                {
                    bundle.putString("GetESB_QR", result);
                }

                Intent intent = new Intent();
                intent.putExtras(bundle);
                ZBarCamera.this.setResult(RESULT_OK, intent);
                ZBarCamera.this.finish();
            }
        }
    };
    //啟動 開啟相機同時檢查權限
    private void startScanUnKnowPermission() {
        // The camera permission is requested on every start. If it is granted, the preview and
        // animator start; if it is denied, a dialog leading to system settings appears and
        // scanning does not start.
        AndPermission.with(this)
                .permission("android.permission.CAMERA")
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        // Start scan.
                        startScanWithPermission();
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // 拒絕權限時，顯示前往系統設置的對話框
                        AndPermission.defaultSettingDialog(ZBarCamera.this).show();
                    }
                })
                .start();
    }

    private void startScanWithPermission() {
        // start() returning false means the camera could not be opened. The dialog cannot be
        // cancelled, so its button, which finishes the activity, is the only way out.
        if (mPreviewView.start()) {
            mScanAnimator.start();
        } else {
            new AlertDialog.Builder(this).setTitle("camera_failure")
                    .setMessage(R.string.camera_hint).setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void stopScan() {
        // Release (no animator before the window first has focus)
        if (mScanAnimator != null) mScanAnimator.cancel();
        // stop scan
        mPreviewView.stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check makes this setup run only on the first focus gain, because the crop view
        // has no measured height before then.
        if (mScanAnimator == null) {
            // Bind scan line animator.
            final int offset = 25;
            // The line travels from the top of the crop view to 25 px above its bottom. For a 600
            // px crop view it moves from 0 to 575 px in 3000 ms, then back, repeating forever.
            final int scanLineTop = mScanCropView.getMeasuredHeight() - offset;
            mScanAnimator = ObjectAnimator.ofFloat(mScanLine, "translationY", 0, scanLineTop).setDuration(3000);
            mScanAnimator.setInterpolator(new LinearInterpolator());
            mScanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mScanAnimator.setRepeatMode(ValueAnimator.REVERSE);
            // Scan the QRCode.
            startScanUnKnowPermission();
        }
    }
}

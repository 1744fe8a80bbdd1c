/*
 * Full-screen web page viewer. It loads the URL passed in the "Url" extra with JavaScript and DOM
 * storage on and caching off, keeps every link inside the same WebView, and tears the view down in
 * onDestroy. When the page has history, the back key asks for confirmation before closing the
 * activity; it does not go back a page.
 */
package com.velvevo.calltaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class SbirWebView extends Activity {
    WebView mWebView = null;
    AlertDialog noticeDialog;
    String Url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        // getExtras() must return a Bundle, or this line throws NullPointerException.
        String url = getIntent().getExtras().getString("Url");
        mWebView = (WebView) findViewById(R.id.webview);

        WebSettings mWebSettings = mWebView.getSettings();
        // 設定支援javascript
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        // Every load goes to the network; the local cache is never used.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 設定在網頁中可讀取檔案
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setNeedInitialFocus(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        //設定為自動打開新網頁
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.loadUrl(url);
        Log.e("webview", url);
    }

    // 所有連結都在此WebView中開啟
    WebViewClient mWebViewClient = new WebViewClient() {
        // Both overloads are overridden because older platforms call the String version and newer
        // ones call the WebResourceRequest version. Loading in place and returning true keeps each
        // link in this WebView and out of an outside browser.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        // The page is blanked and its history cleared, then the view is removed from its parent
        // before destroy(), since a WebView should be detached from the view tree before it is
        // destroyed. Setting the field to null afterwards makes the null check skip this block on
        // any later pass.
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the page has history, back never navigates inside the WebView; it only offers to
        // close. When there is no history, the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            // The null check keeps repeated back presses from stacking dialogs. Both buttons reset
            // the field to null so that the next press can show the dialog again.
            if (noticeDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("關閉頁面");
                builder.setMessage("確定要關閉共乘頁面?");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        noticeDialog = null;
                        SbirWebView.this.finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        noticeDialog = null;
                    }
                });
                noticeDialog = builder.create();
                noticeDialog.show();
                TextView messageText = (TextView) noticeDialog.findViewById(android.R.id.message);
                //置中
                messageText.setGravity(Gravity.CENTER);
                // Finds the platform's title view by resource name at runtime; it is centred only
                // if the lookup finds it.
                int alertTitle = getResources()
                        .getIdentifier("alertTitle", "id", "android");
                TextView alertTitleId = noticeDialog
                        .findViewById(alertTitle);
                if (alertTitleId != null)
                    alertTitleId
                            .setGravity(Gravity.CENTER);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

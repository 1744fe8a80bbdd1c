/*
 * A base activity that records itself and its window's decor view in the shared CTManager
 * instance. It does this in onCreate and again in onResume, so the stored context follows
 * whichever activity is in front. onCreate also loads the fontawesome.ttf asset into the shared
 * font.
 */
package com.velvevo.calltaxi;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CTActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        CTManager.Shared().currentContext = this;
        CTManager.Shared().currentView = getWindow().getDecorView();
        CTManager.Shared().font = Typeface.createFromAsset(this.getAssets(), "fontawesome.ttf");
    }

    @Override
    protected void onResume() {
        super.onResume();

        CTManager.Shared().currentContext = this;
        CTManager.Shared().currentView = getWindow().getDecorView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }
}

package com.velvevo.calltaxi;

import android.content.Context;

/**
 * Info window of a route-replay point (History_Locus): the marker's title is the point's time.
 */
public class CustomInfoWindowAdapter2 extends CustomInfoWindowAdapter {

    public CustomInfoWindowAdapter2(Context context) {
        super(context, "");
    }
}

/*
 * Background service that watches connectivity changes for as long as it runs. It registers its
 * receiver in onCreate and unregisters it in onDestroy, so broadcasts are handled only between
 * those two calls. When a usable network appears, the receiver resends a payment trade saved under
 * the "TaPayTrade" key in MainActivity.sp. When no network is available, it shows a toast and
 * brings MainActivity forward. onBind returns null, so the service can be started but not bound.
 */
package com.velvevo.calltaxi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;

//檢查網路狀態用
public class NetworkInfo extends Service {

    private ConnectivityManager connectivityManager;
    private android.net.NetworkInfo info;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("net", "---網絡狀態已經改變");
                // Looked up again on each broadcast. getActiveNetworkInfo returns null when there
                // is no active network, and the check below treats that the same as an unavailable
                // one.
                connectivityManager = (ConnectivityManager)getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if(info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    Log.d("net", "---當前網絡名稱：" + name);
                    // The resend goes over the network, which Android forbids on the main thread.
                    new Thread(() -> {
                    try {
                        // An empty stored value means there is nothing to resend. The stored value
                        // must be a JSON array of at least nine items, in the order the call takes
                        // them: int, int, boolean, four strings, int, string. A shorter array or a
                        // wrong item type throws JSONException, which is caught and printed below.
                        if (!MainActivity.sp.getString("TaPayTrade", "").equals("")) {
                            JSONArray array = new JSONArray((MainActivity.sp.getString("TaPayTrade", "[]")));

                            for (int i = 0; i < array.length(); i++) {
                                Log.e("your JSON Array get", array.toString());
                            }

                            new PostRequest().TapPayTradeV20(MainActivity.sp.getString("Token", ""), array.getInt(0), array.getInt(1), array.getBoolean(2), array.getString(3), array.getString(4), array.getString(5), array.getString(6), array.getInt(7), array.getString(8));
                        }

                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    }).start();
                }else {
                    Log.d("net", "---沒有可用網絡");
                    Toast.makeText(context, "連線中斷，請檢查網路", Toast.LENGTH_LONG).show();
                    // Reuses the received broadcast intent, pointed at MainActivity instead.
                    // NEW_TASK is required because the context here is not an activity.
                    intent.setClass(context.getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

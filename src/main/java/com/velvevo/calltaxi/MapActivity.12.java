package com.velvevo.calltaxi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.navigation.NavigationView;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MapActivity extends MapUtils implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback
        , NavigationView.OnNavigationItemSelectedListener
        , LocationListener
        , GoogleMap.OnMapClickListener
        , EasyPermissions.PermissionCallbacks {

    static List<String> listCallTypeName;
    TextView tv_address_on;
    EditText edit_address_off;
    EditText editText, edit_memo;
    ListView lv;
    double Lat = 0.0;
    double Lng = 0.0;


    int distance = 0;
    int duration = 0;
    int taxiFare = 0;
    String Reason = "";

    int[] i = {1, 1, 1, 1, 1, 1, 1, 1, 1};

    AlertDialog editAddress_dialog, dialogX;
    SharedPreferences.Editor editor2 = null;

    JSONObject jsonObject2 = null;
    double finalAddress_off_Lat, finalAddress_off_Lng;

    public class CallTaxiSelect extends AppCompatActivity {
        SharedPreferences.Editor editor = null;
        JSONObject jsonObject;
        JSONObject jsonObjectON;
        JSONObject jsonObjectOFF;
        String GetOff = "";

        double Lat = 0.0;
        double Lng = 0.0;

        String TaxiServices = "";
        String Service_demand = "服務需求:";
        String Prompt = "";
        double address_on_Lat = 0.0;
        double address_on_Lng = 0.0;
        double address_off_Lat = 0.0;
        double address_off_Lng = 0.0;
        SharedPreferences sp, sp2;
        //====進階叫車========================

        void check_utils(final Context context, final String address_on, final String payway, final String address_off, final String TaxiFare, final String Distance, final String Duration, final boolean isGone) {
            // With at most one call type there is nothing to choose, so the saved 快速叫車 flag picks
            // quick or advanced calling directly; otherwise the user picks in a dialog. All three
            // paths pass the GetOff field, not the address_off argument.
            if (listCallTypeName.size() <= 1) {
                if (sp2.getBoolean("快速叫車", false)) {
                    callTaxi_sure(context, address_on, payway, GetOff, TaxiFare, Distance, Duration, isGone, Service_demand, Prompt, "");
                } else {
                    CallTaxi_Advanced(context, address_on, payway, GetOff, TaxiFare, Distance, Duration, isGone, TaxiServices);
                }
            } else {
                dialog_call_NoInfo(context, address_on, payway, GetOff, TaxiFare, Distance, Duration, isGone);
            }
        }

        void dialog_call_NoInfo(final Context context, final String address_on, final String payway, String mAddress_off, final String TaxiFare, final String Distance, final String Duration, final boolean isGone) {
            // Leading spaces push the item text toward the middle of the list. Index 0 is quick
            // calling and index 1 is advanced calling, matching the which checks below.
            final String[] ss = {"                  快速叫車", "                  進階叫車"};
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            builder.setTitle("請選擇叫車方式");
            // Back and outside taps do not close this dialog, so the only ways out are picking an
            // item or pressing 取消.
            builder.setCancelable(false);
            builder.setItems(ss, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        dialog.dismiss();
                        callTaxi_sure(context, address_on, payway, GetOff, TaxiFare, Distance, Duration, isGone, Service_demand, Prompt, "");

                    } else if (which == 1) {
                        dialog.dismiss();
                        CallTaxi_Advanced(context, address_on, payway, GetOff, TaxiFare, Distance, Duration, isGone, TaxiServices);
                    }
                }
            });
            // The empty listener is enough, because AlertDialog dismisses itself after any button
            // click.
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            final AlertDialog dialog = builder.create();
            ListView listView = dialog.getListView();

            listView.setDivider(new ColorDrawable(Color.WHITE)); // set color
            listView.setDividerHeight(1); // set height
            dialog.show();
            // getButton returns null until the dialog has been shown, so this must stay after
            // show().
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"));
            // The title view is looked up by its framework id name, which can resolve to nothing,
            // hence the null check below.
            int alertTitle = context.getResources().getIdentifier("alertTitle", "id", "android");
            TextView tvTitle = (TextView) dialog.findViewById(alertTitle);
            if (tvTitle != null) {
                tvTitle.setGravity(Gravity.CENTER);
            }
        }

        void editGetONDialog(final Context context, final String address_on, final String payway, final String editAdress) {
            final AlertDialog.Builder mDialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
            final View view = LayoutInflater.from(context).inflate(R.layout.dialog_editaddress, null);
            editText = view.findViewById(R.id.edit_address_edit);
            editText.setText(editAdress);
            editText.requestFocus();
            final TextView tv2 = (TextView) view.findViewById(R.id.tv2);
            tv2.setText("提示:可以輸入地址【關鍵字】");
            editText.setHint("請輸入地址或地標");
            // Starts an address lookup for the prefilled text; each later edit starts another one.
            new AutoGetAddress().execute();
            final Button buttonGps = view.findViewById(R.id.btn_gps);
            final Button button2 = view.findViewById(R.id.btn_place_cancel);
            final ImageView btn_clear = view.findViewById(R.id.image_clear);

            mDialog.setView(view);
            mDialog.setCancelable(false);
            buttonGps.setText("確認");


            lv = (ListView) view.findViewById(R.id.edit_address_listview);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // Setting the text from the list also fires onTextChanged, so picking an item
                    // starts another AutoGetAddress.
                    String selectedFromList = (lv.getItemAtPosition(position).toString());
                    editText.setText(selectedFromList);
                    // Moves the cursor to the end of the chosen address.
                    editText.setSelection(editText.getText().length());

                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    tv2.setVisibility(View.GONE);
                    new AutoGetAddress().execute();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            buttonGps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Stored distance, duration, fare and reason are zeroed first, so a failed
                    // lookup below leaves zeros rather than the previous trip's values.
                    editor.putInt("distance", 0).apply();
                    editor.putInt("duration", 0).apply();
                    editor.putInt("taxiFare", 0).apply();
                    editor.putString("Reason", "").apply();
                    var.setCallBtn(false);
                    // Input made only of spaces or line breaks counts as empty and shows the toast
                    // instead.
                    if (!editText.getText().toString().trim().replace("\n", "").equals("")) {
                        // Geocoding goes over HTTP and must not run on the main thread; parsing is
                        // posted back to the main looper afterwards.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                editAddress_dialog.cancel();
                                // The typed text is stored as 下車目的地 before it is read back below
                                // for jsonObjectOFF.
                                editor2.putString("下車目的地", editText.getText().toString()).apply();
                                editor.putString("上車備註", edit_memo.getText().toString()).apply();
                                dialogX.cancel();
                                final String json = MapUtils.AddressToLocationHTTP(editText.getText().toString());
                                new Handler(context.getMainLooper()).post(new Runnable() {

                                    public void run() {


                                        try {
                                            JSONObject jsonRootObject = new JSONObject(json);
                                            // Expects results[0].geometry.location with lat and
                                            // lng. With an empty results array opt(0) gives null,
                                            // the next line throws, the generic catch swallows it,
                                            // and the coordinates keep their earlier values (0.0
                                            // at first).
                                            JSONObject json1 = (JSONObject) jsonRootObject.getJSONArray("results").opt(0);
                                            jsonObject2 = new JSONObject(json1.getString("geometry"));
                                            jsonObject2 = new JSONObject(jsonObject2.getString("location"));
                                            jsonObjectON = new JSONObject(jsonObject2.toString());
                                            jsonObjectOFF = new JSONObject(parseAddress(sp2.getString("下車目的地", GetOff)));
                                            address_on_Lat = Double.parseDouble(jsonObjectON.optString("lat"));
                                            address_on_Lng = Double.parseDouble(jsonObjectON.optString("lng"));
                                            address_off_Lat = Double.parseDouble(jsonObjectOFF.optString("lat"));
                                            address_off_Lng = Double.parseDouble(jsonObjectOFF.optString("lng"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.e("--buttonGps", "--JSONException");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Copied after the try, so these hold whatever
                                        // address_off_Lat and address_off_Lng had even when
                                        // parsing failed.
                                        finalAddress_off_Lat = address_off_Lat;
                                        finalAddress_off_Lng = address_off_Lng;


                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // These are CallTaxiSelect's own Lat and Lng, which
                                                // shadow MapActivity's fields. A missing pickup
                                                // position falls back to "0.0".
                                                Lat = Double.valueOf(sp.getString("叫車緯度", "0.0"));
                                                Lng = Double.valueOf(sp.getString("叫車經度", "0.0"));
                                                // Fare calculation runs on a second worker thread
                                                // because it is started from the main looper.
                                                String msg = TaxiFareCalculatorAdv_immediate(sp2.getString("下車目的地", GetOff), address_on, Lat, Lng, finalAddress_off_Lat, finalAddress_off_Lng);
                                                try {
                                                    jsonObject = new JSONObject(msg);
                                                    // The reply must hold integer Distance, Duration and
                                                    // TaxiFare plus a string Reason; if any is missing,
                                                    // the JSONException skips both the saving and
                                                    // CallTaxi_Advanced.
                                                    distance = jsonObject.getInt("Distance");
                                                    duration = jsonObject.getInt("Duration");
                                                    taxiFare = jsonObject.getInt("TaxiFare");
                                                    Reason = jsonObject.getString("Reason");

                                                    editor.putInt("distance", distance).apply();
                                                    editor.putInt("duration", duration).apply();
                                                    editor.putInt("taxiFare", taxiFare).apply();
                                                    editor.putString("Reason", Reason).apply();
                                                    Log.e("--CallTaxi_Advanced2", sp.getInt("TaxiFare", 0) + "" + sp.getInt("Distance", 0) + "" + sp.getInt("Duration", 0));

                                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Duration goes through getMins before display, and
                                                            // the destination is read from edit_address_off at
                                                            // this moment.
                                                            CallTaxi_Advanced(context, address_on, payway, edit_address_off.getText().toString(), taxiFare + "", distance + "", getMins((double) duration) + "", false, TaxiServices);
                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                });
                            }
                        }).start();
                    } else {
                        Toast toast = Toast.makeText(context, "請輸入地址!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, -200);
                        toast.show();
                    }
                }
            });

            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Closing the editor hands focus back to the pickup address view.
                    editAddress_dialog.cancel();
                    tv_address_on.setFocusable(true);
                    tv_address_on.setFocusableInTouchMode(true);
                    tv_address_on.requestFocus();
                }
            });
            btn_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("");
                }
            });

            editAddress_dialog = mDialog.create();
            editAddress_dialog.show();
            // Window gravity is set after show() so the editor sits at the top, leaving room below
            // for the on-screen keyboard.
            editAddress_dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }

        void parseToLatLng(String address) {
            try {
                JSONObject jsonObject = new JSONObject(getEditHereAddress(address));
                // optString gives an empty string for a missing key, and Double.parseDouble then
                // throws NumberFormatException, which the JSONException catch does not handle.
                final double AddressLat = Double.parseDouble(jsonObject.optString("AddressLat"));
                final double AddressLng = Double.parseDouble(jsonObject.optString("AddressLng"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }//===CallTaxiSelect End==============
}

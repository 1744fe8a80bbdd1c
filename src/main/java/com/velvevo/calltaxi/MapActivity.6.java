package com.velvevo.calltaxi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import pub.devrel.easypermissions.EasyPermissions;

public class MapActivity extends MapUtils implements OnMapReadyCallback,
		ActivityCompat.OnRequestPermissionsResultCallback,
		NavigationView.OnNavigationItemSelectedListener, LocationListener,
		GoogleMap.OnMapClickListener, EasyPermissions.PermissionCallbacks {

	static public GoogleMap mMap;
	double Lat = 0.0, Lng = 0.0;
	String CallNo = "";
	private VerticalZoom zoom = null;

	CallMissionHandler callMissionHandler;
	Handler markerHandler, handler_Auto_Updata = new Handler();

	int distance = 0, duration = 0, taxiFare = 0;
	String Reason = "", customPayWay = "";

	int[] i = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	int dialog_i = 0;

	public static int ClassPosition;
	AlertDialog alertDialog_X, dialogX, noticeDialog;
	EditText edit_memo;
	static ArrayList<Marker> mMarkers;
	TextView adv_favorite_car, tv_cancel_like;

	void Auto_Updata() {// Auto updata
		callMissionHandler = new CallMissionHandler(this);
		// While a call is in progress, polling goes through callMissionHandler and markerHandler
		// is cleared. Otherwise markerHandler drives the refresh and callMissionHandler is
		// cleared. Both branches also refresh nearby and liked cars.
		if (sp.getBoolean("isCalling", false)) {// 抓正在叫車時刷新的方式
			markerHandler = null;
			Runnable runnable0 = new Runnable() {
				@Override
				public void run() {
					int delayTime = 8000;
					// The runnable re-posts itself before doing any work, so it runs every 8000 ms
					// until removeCallbacksAndMessages(null) on handler_Auto_Updata clears it, as
					// a successful cancel does in cancel_calling.
					handler_Auto_Updata.postDelayed(this, delayTime);

					callMissionHandler.sendEmptyMessage(1);
					dialog_i++;
					showNearCar();
					Log.e("--", "--Timer2i=" + dialog_i);
					showLikeCar();
					// dialog_i is 1 on the first tick at 1 s, so dialog_s is cancelled from the
					// third tick on, about 1 + 8 + 8 = 17 s after start.
					if (dialog_i > 2) {
						if (dialog_s != null && dialog_s.isShowing()) {
							dialog_s.cancel();
						}
					}
				}
			};
			handler_Auto_Updata.postDelayed(runnable0, 1000);
		} else {
			callMissionHandler = null;
			Runnable runnable0 = new Runnable() {
				@Override
				public void run() {
					markerHandler = new markerHandler(MapActivity.this);
					int delayTime = 8000;
					handler_Auto_Updata.postDelayed(this, delayTime);

					showNearCar();
					showLikeCar();
					markerHandler.sendEmptyMessage(1);
					dialog_i++;
					if (dialog_i > 2) {
						if (dialog_s != null && dialog_s.isShowing()) {
							dialog_s.cancel();
						}
					}
				}
			};
			handler_Auto_Updata.postDelayed(runnable0, 1000);
		}
	}

//附近車輛
	void test() {
		// The nearby-driver request does network I/O, so it runs on its own thread and returns
		// every UI change to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray json_enabledFlags = new JSONArray();
				// A filter flag is sent only when its preference holds a non-empty string. The
				// stored value itself is not sent.
				if(!sp.getString("LINE Pay(篩)","").equals(""))
					json_enabledFlags.put("LINE Pay(篩)");
				if(!sp.getString("輪椅(無障礙計程車)(篩)","").equals(""))
					json_enabledFlags.put("輪椅(無障礙計程車)");
				if(!sp.getString("實體信用卡(篩)","").equals(""))
					json_enabledFlags.put("實體信用卡");
				if(!sp.getString("企業簽單(篩)","").equals(""))
					json_enabledFlags.put("企業簽單");
				if(!sp.getString("輪椅(一般計程車)(篩)","").equals(""))
					json_enabledFlags.put("輪椅(一般計程車)");
				if(!sp.getString("攜帶寵物(篩)","").equals(""))
					json_enabledFlags.put("攜帶寵物");
				if(!sp.getString("支付寶(篩)","").equals(""))
					json_enabledFlags.put("支付寶");

				PostRequest p_postrequest = new PostRequest();
				// The "Distance" preference is an index into this table, so it must be 0 to 4. The
				// default of 2 gives a radius of 1500.
				Integer[] distance_num = { 500, 1000, 1500, 2000, 3000 };
				final String postcode = p_postrequest.NearbyDriverInfoV20(
						sp.getString("Token", ""),
						distance_num[sp.getInt("Distance", 2)],
						Double.valueOf(sp.getString("叫車緯度", "0.0")),
						Double.valueOf(sp.getString("叫車經度", "0.0")),
						json_enabledFlags,
						CarClass.CarType[ClassPosition]);
				if (postcode == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							catch_++;
							String Title = "提示", Message = "網路異常,請重新登入!",
									Bto = "確定";
							// catch_ is not reset here, so the error dialog with code 0001 shows
							// from the sixth failed request on. Earlier failures are only logged.
							if (catch_ > 5) {
								new OneAlertdialog().show_Finish(context, Title,
										Message+"\n" + "錯誤代碼:0001", Bto);
							} else {
								Log.e("--marker", "catch");
							}
						}
					});
				} else {
					final PostResponses postresponses = new PostResponses();
					postresponses.NearbyDriverInfoV20(postcode);

					if(!postresponses.isAuth()){
						new Thread(new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new OneAlertdialog().show_Finish(context, "提示",
												postresponses.getReason(), "確定");
									}
								});
							}
						}).start();
					} else {
						// Markers can only be changed on the main thread, so the redraw is posted
						// to the main looper instead of running on the network thread.
						new Handler(context.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// All old markers are removed before new ones are added, so each
								// refresh shows only the latest result set.
								for (final Marker mMarker : mMarkers) {
									mMarker.remove();
								}
								mMarkers.clear();
								try {
									// The list_filter_* lists are read by the same index. If one
									// is shorter, the catch stops the loop and keeps the markers
									// added so far.
									for (int i = 0; i < postresponses.list_filter_IsLike.size(); i++) {
										// A liked car always gets the like pin and its call number
										// as the title, whatever its class. Other cars get a pin
										// for class T, B, C or F, and any other class gets no
										// marker.
										if (postresponses.list_filter_IsLike.get(i)) {
											mMarkers.add(mMap.addMarker(new MarkerOptions()
													.position(new LatLng(postresponses.list_filter_Lat.get(i), postresponses.list_filter_Lng.get(i)))
													.title(postresponses.list_filter_CallNo.get(i))
													.icon(BitmapDescriptorFactory.fromResource(R.drawable.carlikepin))));
										} else if (postresponses.list_filter_Class.get(i).equals("T")) {
											mMarkers.add(mMap.addMarker(new MarkerOptions()
													.position(new LatLng(postresponses.list_filter_Lat.get(i), postresponses.list_filter_Lng.get(i)))
													.icon(BitmapDescriptorFactory.fromResource(R.drawable.carpin))));
											mMap.setInfoWindowAdapter(null);
										} else if (postresponses.list_filter_Class.get(i).equals("B")) {
											mMarkers.add(mMap.addMarker(new MarkerOptions()
													.position(new LatLng(postresponses.list_filter_Lat.get(i), postresponses.list_filter_Lng.get(i)))
													.icon(BitmapDescriptorFactory.fromResource(R.drawable.bpin))));
											mMap.setInfoWindowAdapter(null);
										} else if (postresponses.list_filter_Class.get(i).equals("C")) {
											mMarkers.add(mMap.addMarker(new MarkerOptions()
													.position(new LatLng(postresponses.list_filter_Lat.get(i), postresponses.list_filter_Lng.get(i)))
													.icon(BitmapDescriptorFactory.fromResource(R.drawable.cpin))));
											mMap.setInfoWindowAdapter(null);
										} else if (postresponses.list_filter_Class.get(i).equals("F")) {
											mMarkers.add(mMap.addMarker(new MarkerOptions()
													.position(new LatLng(postresponses.list_filter_Lat.get(i), postresponses.list_filter_Lng.get(i)))
													.icon(BitmapDescriptorFactory.fromResource(R.drawable.fpin))));
											mMap.setInfoWindowAdapter(null);
										}
									}
								} catch (IndexOutOfBoundsException e) {
									e.printStackTrace();
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}).start();
	}

	void cancel_calling(final Context context) {
		final AlertDialog dialogX = new AlertDialog.Builder(context,
				android.R.style.Theme_Holo_Light_Panel).create();
		dialogX.setCancelable(false);
		LayoutInflater li6 = LayoutInflater.from(context);
		View livd = li6.inflate(R.layout.calltaxi_cancel_calling, null);

		Button btn_ok = (Button) livd.findViewById(R.id.btn_ok);
		Button btn_off = (Button) livd.findViewById(R.id.btn_off);

		TextView cs_show_car_num = (TextView) livd
				.findViewById(R.id.calltaxi_show_car_num);
		TextView cs_show_again = (TextView) livd
				.findViewById(R.id.calltaxi_show_again);

		cs_show_car_num.setText("確定要取消車號" + CallNo);
		cs_show_again.setText("請注意 : " + "\n"
				+ "連續多次取消可能會造成帳號暫時停權!" + "\n" + "請再次確認是否取消!");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialogX.cancel();
				new Thread(new Runnable() {
					@Override
					public void run() {
						PostRequest p_postrequest = new PostRequest();
						String postcode = p_postrequest.CancelCallV20(
								sp.getString("Token", ""),
								sp.getString("JobID", ""));
						final PostResponses postresponses = new PostResponses();
						postresponses.CancelCallV20(postcode);
						postresponses.getJobID();
						String reason = postresponses.getReason();
						if (postresponses.isSuccess()) {
							// A cancel only takes effect locally when the server reports success.
							// Then polling stops and the call-state preferences are cleared before
							// the result is shown.
							handler_Auto_Updata.removeCallbacksAndMessages(null);
							editor.putBoolean("isCalling", false).apply();
							editor.putBoolean("有無叫車結果", false).apply();
							editor.putString("ClientID", "").apply();// 叫車用
							editor.putString("JobID", "").apply();// 叫車用
							editor.putBoolean("HasCurrentCall", false).apply();// 叫車用(是否有正在進行的訂單)
							// This worker thread has no Looper, and the dialog shown from it needs
							// one. Looper.loop() then blocks the thread from here on.
							Looper.prepare();
							Cancel_Calling(context, reason);
							Looper.loop();
						} else {
							Looper.prepare();
							OneAlertdialog.show_Normal_NoTitle_NoticeDialog(context,
									reason, "確定");
							Looper.loop();
						}
					}
				}).start();
			}
		});
		btn_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogX.cancel();
			}
		});
		dialogX.setView(livd);
		dialogX.show();
	}

	void Cancel_Calling(Context context, String Reason) {
		AlertDialog.Builder dialog_s = new AlertDialog.Builder(context,
				android.R.style.Theme_Holo_Light_Panel);
		dialog_s.setMessage("\n" + "  " + Reason + "  " + "\n");
		dialog_s.setCancelable(false);
		dialog_s.setPositiveButton("確定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
						Intent dialog_s = new Intent();
						dialog_s.setClass(MapActivity.this,
								MapActivity.class);
						// The activity restarts with CLEAR_TOP and the current one finishes, so
						// the map reloads without the cancelled call's state.
						dialog_s.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(dialog_s);
						MapActivity.this.finish();
					}
				});
		AlertDialog ad = dialog_s.create();
		ad.show();
		// The message view exists only after show(), so the styling must come after it.
		TextView tv = (TextView) ad.findViewById(android.R.id.message);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		tv.setPadding(0, 25, 0, 0);
		tv.setTextSize(16);
		tv.setTextColor(Color.RED);
	}

//喜好
	public void like_Driver_dialog(Context context) {
		// Any earlier favourites dialog is closed first, so repeated taps never stack two of them.
		if (noticeDialog != null) {
			noticeDialog.cancel();
		}

		noticeDialog = new AlertDialog.Builder(context, R.style.dialog).create();

		LayoutInflater like_Driver = LayoutInflater.from(this);
		View Dialog_like_driver_view = like_Driver.inflate(
				R.layout.member_like_driver, null);

		LinearLayout menubar3_f1 = (LinearLayout) Dialog_like_driver_view
				.findViewById(R.id.menubar3_f1);
		menubar3_f1.setBackgroundColor(Color.parseColor("#00000000"));

		noticeDialog.setView(Dialog_like_driver_view);
		listView = (ListView) Dialog_like_driver_view
				.findViewById(R.id.menuber_like_listview);
		listView2 = (ListView) Dialog_like_driver_view
				.findViewById(R.id.menuber_like_listview2);
		tv_measure = (TextView) Dialog_like_driver_view
				.findViewById(R.id.tv_measure);

		// The displayed count uses the size of list_like_Lng.
		tv_measure.setText(PostResponses.list_like_Lng.size() + "輛");
		tv_null = (TextView) Dialog_like_driver_view
				.findViewById(R.id.frame_like);
		tv_null.setBackgroundColor(0);
		tv_null.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (noticeDialog != null) {
					noticeDialog.cancel();
				}
			}
		});

		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			list.add("");
		}

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		listView2.setAdapter(arrayAdapter);

		showLikeCar();

		listView.setOnItemClickListener(this);
		new LikeDislikeTask().execute();
		noticeDialog.show();
	}

	int Like_Position = 0;

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long rowId) {
		Like_Position = position;

		final String[] Callon = new String[PostResponses.list_like_CallNo.size()];
		for (int i = 0; i < PostResponses.list_like_CallNo.size(); i++)
			Callon[i] = PostResponses.list_like_CallNo.get(i);

		final double[] Lat = new double[PostResponses.list_like_Lat.size()];
		final double[] Lng = new double[PostResponses.list_like_Lng.size()];
		// All three arrays are filled up to the size of list_like_CallNo, so the like lists are
		// expected to have equal lengths.
		for (int i = 0; i < PostResponses.list_like_CallNo.size(); i++)
			Lat[i] = PostResponses.list_like_Lat.get(i);
		for (int i = 0; i < PostResponses.list_like_CallNo.size(); i++)
			Lng[i] = PostResponses.list_like_Lng.get(i);

		sp = context.getSharedPreferences("CONFIG", 0);
		final SharedPreferences.Editor editor = sp.edit();

		// Row 0 is a notice and row 3 is "cancel". Tapping either one only closes both dialogs at
		// the end of the click handler.
		String[] Like_modetext = { "注意!指定叫車時請預先設定好上車位址!以免造成叫車點為錯誤!", "司機位置",
										"指定叫車", "取消" };
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(context,
				android.R.style.Theme_Holo_Light_Panel);
		LayoutInflater adapter_item = LayoutInflater.from(context);
		View LView = adapter_item.inflate(R.layout.history_list_dialog, null);
		alertbox.setView(LView);
		ListView listView = (ListView) LView
				.findViewById(R.id.history_listview_dialog);
		TextView tv_m_History = (TextView) LView.findViewById(R.id.tv_settitle);
		tv_m_History.setText("請選擇動作");
		tv_m_History.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
				R.layout.history_list_dialogtext, R.id.tv_history_dialog,
				Like_modetext) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv_dia = (TextView) view
						.findViewById(R.id.tv_history_dialog);
				tv_dia.setTextColor(Color.RED);

				if (position == 1)
					tv_dia.setTextColor(Color.BLUE);
				if (position == 3)
					tv_dia.setTextColor(Color.BLUE);

				if (position == 0)
					tv_dia.setTextSize(12);

				return view;
			}
		};
		listView.setAdapter(arrayAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
									long id) {
				final CallTaxiSelect calltaxi = new CallTaxiSelect();

				if (position == 1) {
					// Shows the chosen driver at zoom 16 with a 60 degree tilt.
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(Lat[Like_Position],
									Lng[Like_Position])).zoom(16).bearing(0)
							.tilt(60).build();
					mMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
				}
				if (position == 2) {
					// The chosen driver's call number is saved before the call dialog opens, and
					// the banner shows it if that view exists.
					editor.putString("Callon_Like", Callon[Like_Position])
							.apply();

					new Handler(context.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(adv_favorite_car!=null) {
								adv_favorite_car.setText("指定司機" + ":\n" + Callon[Like_Position]);
								tv_cancel_like.setVisibility(View.VISIBLE);
							}
						}
					});
					// The advanced call dialog opens only when dialogX is not already showing.
					if (!(dialogX != null && dialogX.isShowing())) {
						calltaxi.CallTaxi_Advanced(context, sp.getString("叫車地址", ""), sp.getString("customPayWay","現金/企業簽單"),"", "", "", "", true, "");
					}//防止點二次出現兩個Dialog
					// Once a destination is set, the memo is saved and dialogX is closed. The
					// advanced call dialog then reopens with the fare, distance and duration
					// stored in preferences.
					if (!ConfigActivity.sp2.getString("下車目的地", "").equals("")) {
						editor.putString("上車備註", edit_memo.getText().toString()).apply();

						dialogX.cancel();

						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The worker thread only posts back to the main looper, so
									// CallTaxi_Advanced always runs on the main thread.
									new Handler(context.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											try {
												taxiFare = sp.getInt("taxiFare", 0);
												distance = sp.getInt("distance", 0);
												duration = sp.getInt("duration", 0);
												Reason = sp.getString("Reason", "");

												calltaxi.CallTaxi_Advanced(context, sp.getString("叫車地址", ""), customPayWay, ConfigActivity.sp2.getString("下車目的地", ""), sp.getInt("taxiFare", 0) + "", sp.getInt("distance", 0) + "", sp.getInt("duration", 0) + "", false, sp.getString("進階設定服務", ""));
												Log.e("--CallTaxi_Advanced", sp.getInt("taxiFare", 0) + "" + sp.getInt("distance", 0) + "" + sp.getInt("duration", 0) + "");
											} catch (Exception e) {
												Log.e("--", e.toString() + "喜好1");
												e.printStackTrace();
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									Log.e("--", e.toString() + "喜好2");
								}
							}
						}).start();
					}
				}
				noticeDialog.cancel();
				alertDialog_X.cancel();
			}
		});
		alertDialog_X = alertbox.create();
		alertDialog_X.show();
		Button buttonOk = alertDialog_X.getButton(AlertDialog.BUTTON_POSITIVE);
		buttonOk.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		// The framework title view is looked up by name. If it is not found, the id is 0 and
		// findViewById returns null, which the check below handles.
		int dividerId = context.getResources().getIdentifier("alertTitle", "id", "android");
		TextView tv_title = (TextView) noticeDialog.findViewById(dividerId);
		if (tv_title != null) {
			tv_title.setTextColor(Color.BLACK);
			tv_title.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		}
	}

}

/*
 * Lists the member's saved addresses and sends every server change through AddressBookTask, whose
 * crud string picks Read, Create, Update or Delete. onCreate starts a Read. Each Create, Update or
 * Delete that gets an authorized reply shows the server's reason and starts a new Read, so the
 * list is rebuilt from the server rather than patched on the device. A Read collects rows into the
 * task's own lists and copies them into the four activity lists only on success in onPostExecute.
 * This keeps the lists looked up by tapped position in line with the adapter rows.
 */
package activity_intent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.velvevo.calltaxi.MapActivity;
import com.velvevo.calltaxi.MapUtils;
import com.velvevo.calltaxi.OneAlertdialog;
import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.PostResponses;
import com.velvevo.calltaxi.R;
import com.velvevo.calltaxi.Var;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用地址: lists the member's address book and adds, edits and deletes entries on the server. Calling
 * a taxi from an entry returns to MapActivity with ADDRESS, MEMO and Destination.
 */
public class CRUDAddressBook extends OneAlertdialog {
    /**
     * Set to the newest instance in onCreate; nothing in this class clears it.
     */
    public static CRUDAddressBook instance;
    Context context;
    ListView listView;
    ProgressDialog dialog;
    // Raw values of the rows on screen, by position.
    List<String> addresses = new ArrayList<>(), memos = new ArrayList<>(), destinations = new ArrayList<>();
    /**
     * Server ID of each row, at the same index as addresses; Update and Delete send it.
     */
    List<Integer> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crud_addressbook);
        context = this;
        instance = this;
        // These CONFIG preferences supply the Token that each AddressBookTask reads on its
        // background thread.
        sp = getApplication().getSharedPreferences("CONFIG", 0);
        dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("請稍後...");
        listView = (ListView) findViewById(R.id.addressbook_listview);
        listView.setEmptyView(findViewById(R.id.tv_addressbook_empty));
        // position indexes addresses, memos, destinations and ids, which match the adapter rows
        // because all are replaced together on a successful Read.
        listView.setOnItemClickListener((parent, view, position, id) ->
                new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel)
                        .setTitle(addresses.get(position))
                        .setItems(new String[]{"叫車", "編輯", "刪除"}, (d, which) -> {
                            // which is the index into the item array: 0 叫車, 1 編輯, anything else
                            // 刪除. Delete passes empty strings because only crud and id reach its
                            // request.
                            if (which == 0) callTaxi(position);
                            else if (which == 1) editDialog(position);
                            else new AddressBookTask("Delete", "", "", "", ids.get(position)).execute();
                        })
                        .setNegativeButton("取消", null)
                        .show());
        findViewById(R.id.btn_addressbook_add).setOnClickListener(v -> editDialog(-1));
        findViewById(R.id.text_end).setOnClickListener(v -> finish());
        // First load; the empty view shows until a successful Read sets an adapter.
        new AddressBookTask("Read", "", "", "", 0).execute();
    }

    /** Back to the map, which geocodes ADDRESS and opens the call dialog with MEMO and Destination. */
    void callTaxi(int position) {
        // notWithPoints drops repeated taps; OneAlertdialog.onDestroy clears it again.
        if (Var.notWithPoints) return;
        // Set before the map starts, so a second tap while this screen is still open returns at
        // the check above.
        Var.notWithPoints = true;
        Var.isBookBundle = true;
        Intent it = new Intent(this, MapActivity.class);
        it.putExtra("ADDRESS", addresses.get(position));
        it.putExtra("MEMO", memos.get(position));
        it.putExtra("Destination", destinations.get(position));
        // With CLEAR_TOP, an existing MapActivity in the task has everything above it removed;
        // finish() also closes this screen when there is none.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

    /** position -1 adds an entry; otherwise edits the memo and destination of that row. */
    void editDialog(final int position) {
        final View view = getLayoutInflater().inflate(R.layout.dialog_addressbook_edit, null);
        final EditText address = (EditText) view.findViewById(R.id.edit_addressbook_address);
        final EditText memo = (EditText) view.findViewById(R.id.edit_addressbook_memo);
        final EditText destination = (EditText) view.findViewById(R.id.edit_addressbook_destination);
        // Editing prefills from the raw values, which already have their "地址 : " and "備註 : "
        // labels stripped in the Read.
        if (position >= 0) {
            // An update sends no address, so it cannot be changed here.
            address.setText(addresses.get(position));
            address.setEnabled(false);
            memo.setText(memos.get(position));
            destination.setText(destinations.get(position));
        }
        new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel)
                .setTitle(position >= 0 ? "編輯常用地址" : "新增常用地址")
                .setView(view)
                .setPositiveButton("確定", (d, which) -> {
                    // The fields are read when OK is pressed. Update sends an empty address, and
                    // only memo, destination and the row id matter.
                    if (position >= 0) {
                        new AddressBookTask("Update", "", memo.getText().toString(), destination.getText().toString(), ids.get(position)).execute();
                    } else if (address.getText().toString().trim().length() > 0) {
                        new AddressBookTask("Create", address.getText().toString().trim(), memo.getText().toString(), destination.getText().toString(), 0).execute();
                    } else {
                        Toast.makeText(context, "請輸入地址", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * One task per request. Row lists are filled on the background thread and published on the UI
     * thread in onPostExecute, so the activity lists are never seen half-built.
     */
    class AddressBookTask extends AsyncTask<Void, Void, PostResponses> {
        final String crud, address, memo, destination;
        final int id;
        /**
         * rows holds the display text of each entry; the other lists hold raw values at the same
         * index.
         */
        List<String> rows = new ArrayList<>(), rowAddresses = new ArrayList<>(), rowMemos = new ArrayList<>(), rowDestinations = new ArrayList<>();
        List<Integer> rowIds = new ArrayList<>();

        AddressBookTask(String crud, String address, String memo, String destination, int id) {
            this.crud = crud;
            this.address = address;
            this.memo = memo;
            this.destination = destination;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            // All tasks share one dialog. A Read started from another task's onPostExecute shows
            // it again after that task dismisses it.
            dialog.show();
        }

        @Override
        protected PostResponses doInBackground(Void... voids) {
            PostRequest post = new PostRequest();
            // An empty string is sent when no Token is stored.
            String token = sp.getString("Token", "");
            String json;
            if ("Update".equals(crud)) {
                json = post.CRUDAddressBookUpdate(token, destination, memo, id);
            } else if ("Create".equals(crud)) {
                // The typed address is geocoded for the entry's coordinates; 0.0 when that fails.
                double lat = 0.0, lng = 0.0;
                try {
                    // Coordinates come from results[0].geometry.location. An empty results array
                    // or any parse error throws, leaving 0.0, 0.0, and the entry is still created.
                    JSONObject location = new JSONObject(MapUtils.AddressToLocationHTTP(address)).getJSONArray("results")
                            .getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                    lat = location.getDouble("lat");
                    lng = location.getDouble("lng");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                json = post.CRUDAddressBookCreate(token, "Create", address, memo, lat, lng, destination);
            } else {
                // Read and Delete share this request, with crud as the action; id is 0 for Read.
                json = post.CRUDAddressBookJsonV20(token, "", "", crud, 0.0, 0.0, id);
            }
            // null means no reply; onPostExecute turns it into the network toast.
            if (json == null) return null;
            PostResponses po = new PostResponses();
            // onPostExecute reads isAuth, isSuccess and getReason from this parsed object.
            po.CRUDAddressBookJsonV20(json);
            if ("Read".equals(crud)) {
                // Each entry of opDates becomes the first line of a row. The static list_book_
                // lists are read at the same index, so they must hold at least opDates.size()
                // items. For example, a row reads "<opDate>\n地址 : X\n目的地 : Z" when the memo label
                // is "".
                List<String> opDates = po.AddressBook_parseList(json);
                // The address comes as "地址 : …", the memo as "備註 : …" or "".
                for (int i = 0; i < opDates.size(); i++) {
                    String memoLabel = PostResponses.list_book_AddressMemo.get(i);
                    String dest = PostResponses.list_book_Destination.get(i);
                    rows.add(opDates.get(i) + "\n" + PostResponses.list_book_Address.get(i)
                            + ("".equals(memoLabel) ? "" : "\n" + memoLabel)
                            + ("".equals(dest) ? "" : "\n目的地 : " + dest));
                    // Strips the label, so "地址 : 台北車站" becomes "台北車站". This raw value is what
                    // callTaxi sends and what the edit dialog shows.
                    rowAddresses.add(PostResponses.list_book_Address.get(i).replaceFirst("地址 : ", ""));
                    rowMemos.add(memoLabel.replaceFirst("備註 : ", ""));
                    rowDestinations.add(dest);
                    rowIds.add(PostResponses.list_book_ID.get(i));
                }
            }
            return po;
        }

        @Override
        protected void onPostExecute(PostResponses po) {
            // Dismissed first, so every branch below runs with the dialog closed.
            dialog.dismiss();
            // Checked in order: no reply, then a rejected session, then the result of a change,
            // then a failed Read, then a successful Read.
            if (po == null) {
                Toast.makeText(context, "網路異常，請再試一次!", Toast.LENGTH_SHORT).show();
            } else if (!po.isAuth()) {
                // Reached when the server does not accept the Token; show_Finish shows the
                // server's reason.
                show_Finish(context, "提示", po.getReason(), "確定");
            } else if (!"Read".equals(crud)) {
                Toast.makeText(context, po.getReason(), Toast.LENGTH_SHORT).show();
                // Reloads after any authorized change, whether or not it succeeded; the toast
                // carries the server's reason either way.
                new AddressBookTask("Read", "", "", "", 0).execute();
            } else if (!po.isSuccess()) {
                // OK closes this screen.
                dialog_NoAddress(context, po.getReason());
            } else {
                // All four lists and the adapter are replaced in one step, so position lookups in
                // the click handlers stay aligned.
                addresses = rowAddresses;
                memos = rowMemos;
                destinations = rowDestinations;
                ids = rowIds;
                listView.setAdapter(new ArrayAdapter<String>(context, R.layout.list_addressbook_item, R.id.tv_addressbook_item, rows));
            }
        }
    }
}

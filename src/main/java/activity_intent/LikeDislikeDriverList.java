/*
 * Lists the drivers the member marked as liked or disliked, and the RadioGroup switches between
 * the two lists. Each switch starts a new LikeDislikeTask. The task fetches on a background thread
 * and copies the display text, photo, name and ID of each driver out of the static PostResponses
 * lists into its own lists. In onPostExecute it sets an adapter that decodes each row's Base64
 * photo, crops it to the centred square, then masks it to a circle. Tapping a row asks for
 * confirmation, and then DeleteTask sends that row's ID and reloads. Both tasks pass their replies
 * through answered(), which handles no reply and a rejected session.
 */
package activity_intent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velvevo.calltaxi.OneAlertdialog;
import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.PostResponses;
import com.velvevo.calltaxi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 喜好司機 / 黑名單: lists the drivers the member liked or disliked and deletes an entry. Also holds
 * the Base64 photo decode and crop helpers used by the map's driver views.
 */
public class LikeDislikeDriverList extends OneAlertdialog {
    Context context;
    ListView listView;
    ProgressDialog dialog;
    /**
     * The radio listener sets this before starting a reload, and doInBackground reads it to choose
     * which list to query.
     */
    boolean isQueryLike = true;     // true 喜好司機, false 黑名單

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_dislike);
        context = this;
        sp = getApplication().getSharedPreferences("CONFIG", 0);
        dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("請稍後...");
        listView = (ListView) findViewById(R.id.like_dislike_listview);
        listView.setEmptyView(findViewById(R.id.tv_like_dislike_empty));
        findViewById(R.id.text_end).setOnClickListener(v -> finish());
        ((RadioGroup) findViewById(R.id.radio_like_dislike)).setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked button other than rb_like means the 黑名單 list.
            isQueryLike = checkedId == R.id.rb_like;
            new LikeDislikeTask().execute();
        });
        // The first load uses the default true, the liked drivers.
        new LikeDislikeTask().execute();
    }

    /** Decodes the server's Base64 ImageData into a bitmap (null when it is no image). */
    public static Bitmap onDecodeClicked(String imageData) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image.
        byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Cuts the centred square out of the bitmap. */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        // Example: a 200×300 bitmap gives size 200 and offsets (0, 50), keeping rows 50 to 249.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    /** Keeps only the circle inscribed in the bitmap; the corners become transparent. */
    public static Bitmap getCroppedBitmap2(Bitmap bitmap) {
        // ARGB_8888 keeps an alpha channel, so the area outside the circle can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The radius is half the shorter side. On the square from getCroppedBitmap, the circle
        // touches all four edges.
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f,
                Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f, paint);
        // The circle must be drawn first: SRC_IN then keeps photo pixels only where the circle
        // left alpha. Drawn the other way round, nothing would be masked.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /** False, once the user is told, when there was no reply or the session has expired. */
    boolean answered(PostResponses po) {
        if (po == null) {
            Toast.makeText(context, "網路異常，請再試一次!", Toast.LENGTH_SHORT).show();
        } else if (!po.isAuth()) {
            show_Finish(context, "提示", po.getReason(), "確定");
        }
        // True exactly when a reply came and the session is authorized; isSuccess is not checked
        // here.
        return po != null && po.isAuth();
    }

    class LikeDislikeTask extends AsyncTask<Void, Void, PostResponses> {
        /**
         * Private to this load. The adapter and click listener set in onPostExecute read these
         * lists, so they stay consistent with the rows shown.
         */
        List<String> rows = new ArrayList<>(), images = new ArrayList<>(), names = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected PostResponses doInBackground(Void... voids) {
            // isQueryLike picks the liked list (true) or the blacklist (false).
            String json = new PostRequest().LikeDislikeDriverListV20(sp.getString("Token", ""), isQueryLike);
            if (json == null) return null;
            PostResponses po = new PostResponses();
            po.LikeDislikeDriverListV20(json);
            // The static lists are shared with NearbyLikeCarV20, so this load's rows are copied
            // out at once.
            for (int i = 0; i < PostResponses.list_like_ID.size(); i++) {
                // Example row: "CallNo(VehicleID)\nName\n評分 : 4星\n評論 : …\n日期 : …".
                rows.add(PostResponses.list_like_CallNo.get(i) + "(" + PostResponses.list_like_VehicleID.get(i) + ")"
                        + "\n" + PostResponses.list_like_Name.get(i)
                        + "\n評分 : " + PostResponses.list_like_Rating.get(i) + "星"
                        + "\n評論 : " + PostResponses.list_like_Comment.get(i)
                        + "\n日期 : " + PostResponses.list_like_OPDateString.get(i));
                names.add(PostResponses.list_like_Name.get(i));
                images.add(PostResponses.list_like_ImageData.get(i));
                ids.add(PostResponses.list_like_ID.get(i));
            }
            return po;
        }

        @Override
        protected void onPostExecute(PostResponses po) {
            dialog.dismiss();
            // On no reply or a rejected session, the previous adapter stays on screen.
            if (!answered(po)) return;
            listView.setAdapter(new ArrayAdapter<String>(context, R.layout.list_like_dislike_item, R.id.tv_like_dislike_item, rows) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ImageView photo = (ImageView) view.findViewById(R.id.img_like_dislike_photo);
                    // getView runs for each row as it appears, so photos are decoded again while
                    // scrolling. Any failure, including a null bitmap reaching the crop, leaves
                    // the photo empty.
                    try {
                        photo.setImageBitmap(getCroppedBitmap2(getCroppedBitmap(onDecodeClicked(images.get(position)))));
                    } catch (Exception e) {
                        photo.setImageBitmap(null);
                    }
                    return view;
                }
            });
            listView.setOnItemClickListener((parent, view, position, id) ->
                    new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel)
                            .setTitle("刪除")
                            .setMessage("確定要將 " + names.get(position) + " 從清單中刪除?")
                            .setPositiveButton("刪除", (d, which) -> new DeleteTask().execute(ids.get(position)))
                            .setNegativeButton("取消", null)
                            .show());
        }
    }

    class DeleteTask extends AsyncTask<Integer, Void, PostResponses> {
        @Override
        protected PostResponses doInBackground(Integer... id) {
            // id[0] is the single ID passed to execute in the delete dialog.
            String json = new PostRequest().DeleteLikeDislikeDriverV20(sp.getString("Token", ""), id[0]);
            if (json == null) return null;
            PostResponses po = new PostResponses();
            po.DeleteLikeDislikeDriverV20(json);
            return po;
        }

        @Override
        protected void onPostExecute(PostResponses po) {
            // Unlike LikeDislikeTask, no progress dialog is shown. The list reloads after any
            // authorized reply, whether or not the delete succeeded.
            if (answered(po)) {
                Toast.makeText(context, po.getReason(), Toast.LENGTH_SHORT).show();
                new LikeDislikeTask().execute();
            }
        }
    }
}

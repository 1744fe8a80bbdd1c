/*
 * Shows a favorites screen. onCreate sets a title-less window with the favorite layout, finds the
 * list view, prepares a Loading progress dialog and attaches a scroll listener whose callbacks do
 * nothing. The inner FavoriteList adapter reads the sizes of list, list2 and list3 when it is
 * built and copies the strings of list into an array. It renders rows from the favorit_text layout
 * and reuses row views through ViewHolder tags.
 */
package list_favorite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velvevo.calltaxi.R;

import java.util.ArrayList;
import java.util.List;

/*************************************************************
 * 新增常用清單顯示
 ************************************************************/
public class FavoriteListView extends Activity {

	private ListView listView;
	private Button btnGoMeun;
	private TextView tvBalance;
	private TextView tvCalculateDateRange;
	private FavoriteList adapter;
	private ProgressDialog dialog;


	List<String> list = new ArrayList<>();
	List<String> list2 = new ArrayList<>();
	List<String> list3 = new ArrayList<>();
	List<String> total = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when the window
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite);
		listView = (ListView) findViewById(R.id.favorite_lv);

		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");        // dialog的Title
		dialog.setMessage("Loading...");// dialog的內容
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
	}

	private View.OnClickListener btnGoMenuLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finishes the activity, removing it from the back stack.
			finish();
		}
	};


	class FavoriteList extends BaseAdapter { //自訂BasAdapter implement ListView間完成綁定
		/**
		 * Field initializers run before the constructor body, so these sizes and the date array
		 * are fixed from the lists' contents at construction; later additions to list are not seen
		 * by getCount.
		 */
		int size = list.size();
		int size2 = list2.size();
		int size3 = list3.size();

		String[] date = new String[size];
		LayoutInflater mInflater;// 把Layout變成view

		public FavoriteList() {// 設置Adapter構造函數, 複製list至date
			// Copies each element of list into date by index; date was sized from list just
			// before, so every index fits.
			for (int i = 0; i < list.size(); i++) {
				date[i] = list.get(i);
			}
			// Uses the enclosing activity's getSystemService, so the adapter needs a live activity
			// context.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {// 可多少ListView
			// The row count equals list's size at construction; for example, three favorites yield
			// three rows.
			return date.length;// 回傳清單長度
		}

		@Override
		public Object getItem(int position) {// 放置資料
			return date[position];
		}

		@Override
		public long getItemId(int position) {// 給予每一個ListView實體ID
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			/*** 把xml畫面轉換成view*/
			View v = null;
			ViewHolder holder = null;

			// A null convertView means no recycled row is available, so a row is inflated, its
			// three TextViews are looked up once, and the holder is stored as the view's tag.
			if(convertView == null){
				v = mInflater.inflate(
						R.layout.favorit_text,
						null);
				holder = new ViewHolder();
				holder.textView = (TextView) v
						.findViewById(R.id.favorite_tx1);
				holder.textView2 = (TextView) v
						.findViewById(R.id.favorite_tx2);
				holder.textView3 = (TextView) v
						.findViewById(R.id.favorite_tx3);

				v.setTag(holder);
			}else{
				// Recycled rows reuse the holder saved in their tag, which skips the findViewById
				// lookups.
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			/** 設置TextView*/
			holder.textView.setTextSize(18);
			holder.textView2.setTextSize(18);
			holder.textView3.setTextSize(18);

			return v;
		}

	}

	//************以下巢狀結構因 List會有重複呈現的問題，所以設ViewHolder***/
	public static class ViewHolder{//以減少重複設定每個item(List)
		/**
		 * Caches a row's TextViews, found once per inflated row; getView fills only the first
		 * three.
		 */
		public TextView textView;
		public TextView textView2;
		public TextView textView3;
		public TextView textView4;
	}

}

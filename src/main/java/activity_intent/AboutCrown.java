/*
 * Shows the about screen. On newer devices the status bar is made transparent, and the title shows
 * the app version. The body text is read from a raw resource by readRawFile. matcherSearchTitle
 * then styles every occurrence of the listed keywords bold and blue, and About_end closes the
 * screen.
 */
package activity_intent;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvevo.calltaxi.MainUtils;
import com.velvevo.calltaxi.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutCrown extends AppCompatActivity {


    TextView findtaxi;
    /**
     * Each entry is compiled as a regular expression rather than matched as plain text, so a dot
     * matches any character and "\t" is a real tab character.
     */
    String[] highlightKeywords = {
            "https://www.service.example",
            "車隊簡介",
            "1.\t安全的通訊服務：",
            "2.\t上車地址輸入更簡便：",
            "3.\t更直觀叫車方式：",
            "4.\t自動估算車資：",
            "5.\t司機資訊面板：",
            "6.\t評分及喜好司機管理：",
            "7.\t提供多種付款方式：",
            "8.\t常用叫車地址管理：",
            "9.\t叫車記錄查詢：",
            "10. 信用卡管理：",
            "11.\t我的優惠管理：",
            "12.\t企業電子簽單：",
            "13.\t會員帳戶管理：",
            "14.\t推薦親友：",
            "15.\t最新消息：",
            "16.\t聯絡我們：",
            "V2.1改版功能介紹",
            "1.\t多元化計程車：",
            "2.\t優化使用者體驗："
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Lollipop and later only: clears the translucent status flag, lets the layout extend
        // under the status bar and draws the bar transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        TextView about_context = findViewById(R.id.about_context);

        findtaxi = findViewById(R.id.findtaxi);
        MainUtils mainUtils = new MainUtils();
        findtaxi.setText("找計程車 V" +mainUtils.getAppVersion(this));
        findtaxi.setTextColor(getResources().getColor(R.color.yellow));
        // An unreadable resource yields an empty string, so the body shows blank instead of
        // failing.
        about_context.setText(matcherSearchTitle(readRawFile(), highlightKeywords));

    }
            public void About_end(View view) {
                finish();
            }


    /**
     * Sizes the buffer from available() and fills it with a single read. The bytes become a String
     * in the platform default charset, and the finally block closes the stream either way.
     */
    String readRawFile() {
        InputStream is = null;
        try {
            is = this.getResources().openRawResource(R.raw.about);
            int length = is.available();

            byte[] data = new byte[length];

            is.read(data);

            return new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }


    /**
     * Copies text into a SpannableString and adds a blue span and a bold span for every match of
     * every keyword, in array order; overlapping matches get stacked spans.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at a match's edges unstyled.
     */
    public SpannableString matcherSearchTitle(String text, String[] keyword) {
        SpannableString ss=new SpannableString(text);
        for (int i = 0; i <keyword.length ; i++) {
            String key=keyword[i];
            Pattern pattern=Pattern.compile(key);
            Matcher matcher=pattern.matcher(ss);
            while (matcher.find()){
                int start=matcher.start();
                int end=matcher.end();
                ss.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return  ss;
    }

}

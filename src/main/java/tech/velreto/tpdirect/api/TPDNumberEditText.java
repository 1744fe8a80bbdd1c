package tech.velreto.tpdirect.api;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A numeric field of TPDForm (card number parts, month, year, CCV), inflated from tpdform.xml.
 */
public class TPDNumberEditText extends EditText {

    public TPDNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTPDTextChangedListener(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }

    /**
     * The digits typed, never null.
     */
    public String getNumber() {
        return getText().toString().replaceAll("[^0-9]", "");
    }
}

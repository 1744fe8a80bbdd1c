/*
 * Provides a card entry view inflated from a layout, made of four card number groups, month, year
 * and CCV fields, and a card type icon. Each field's text watcher recomputes the number, expiry
 * and CCV states and writes them into the shared TPDStatus singleton. It then recolors the fields
 * and notifies an optional update listener. Completing a field moves focus forward, and backspace
 * in an empty field moves it back, so the seven fields behave as one input. TPDCard reads the
 * entered values through the protected getters when it requests a prime.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.callback.TPDFormUpdateListener;
import tech.velreto.tpdirect.model.TPDStatus;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.CardTypeMapper;
import tech.velreto.tpdirect.utils.SDKLog;

public final class TPDForm extends LinearLayout implements View.OnKeyListener {

    private TPDNumberEditText cardPart1;
    private TPDNumberEditText cardPart2;
    private TPDNumberEditText cardPart3;
    private TPDNumberEditText cardPart4;
    private TPDNumberEditText monthField;
    private TPDNumberEditText yearField;
    private TPDNumberEditText ccvField;
    private ImageView cardTypeIcon;

    /**
     * Card type code from CardTypeMapper. Code 4, shown with the American Express icon, means a
     * 15-digit number and a 4-digit CCV; every other code means 16 and 3.
     */
    private int cardType = 0;
    private int defaultTextColor;
    /**
     * Opaque red as an ARGB int: alpha 0xff shifted into the top byte, OR-ed with 0xff0000.
     */
    private int errorTextColor = (0xff << 24) | 0xff0000;

    private LayoutInflater inflater;
    private TPDFormUpdateListener updateListener;
    /**
     * Fetched lazily on the first updateStatus. It is the same singleton that TPDCard.getPrime
     * consults.
     */
    private TPDStatus status;

    public TPDForm(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        initView();
    }

    public TPDForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        initView();
    }

    public TPDForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        // Attaches the inflated layout to this view. bindViews must run before the watchers below
        // are added, because they use the fields it looks up.
        LinearLayout tpdCardLayout = (LinearLayout) inflater.inflate(R.layout.tpdform, this, true);
        bindViews(tpdCardLayout);

        cardPart1.addTPDTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first group is passed, so the card type is decided from that group
                // alone and updates as its digits are typed.
                int nowCardType = CardTypeMapper.getCardTypeByPartialCardNumber(cardPart1.getNumber());
                // The type is updated before updateStatus so that the length checks use the new
                // type.
                updateCardType(nowCardType);
                updateStatus(); // 顯示錯誤 訊息 update
                if (cardPart1.getNumber().length() == 4)
                    cardPart2.requestFocus();
            }
        });
        cardPart2.addTPDTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus(); // 顯示錯誤 訊息 update
                if (cardPart2.getNumber().length() == 4) {
                    cardPart3.requestFocus();
                }
            }
        });
        cardPart3.addTPDTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus(); // 顯示錯誤 訊息 update
                if (cardPart3.getNumber().length() == 4) {
                    cardPart4.requestFocus();
                }
            }
        });
        cardPart4.addTPDTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus(); // 顯示錯誤 訊息 update
                // For type 4 the last group holds 3 digits (4+4+4+3 = 15), so focus moves on after
                // three.
                if (cardPart4.getNumber().length() == ((cardType == 4) ? 3 : 4))
                    monthField.requestFocus();
            }
        });
        monthField.addTPDTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus(); // 顯示錯誤 訊息 update
                if (monthField.getNumber().length() == 2)
                    yearField.requestFocus();
            }
        });
        yearField.addTPDTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus(); // 顯示錯誤 訊息 update
                if (yearField.getNumber().length() == 2)
                    ccvField.requestFocus();
            }
        });
        ccvField.addTPDTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus(); // 顯示錯誤 訊息 update
            }
        });
    }

    /**
     * Codes 3, 2, 1 and any unrecognised value allow a 3-digit CCV, and 4 allows 4. The new code
     * is stored only after the icon and the CCV limit have been set.
     */
    private void updateCardType(int nowCardType) {
        switch (nowCardType) {
            case 3:
                cardTypeIcon.setImageResource(R.drawable.card_type_mastercard);
                setCCVMaxlength(3);
                break;
            case 2:
                cardTypeIcon.setImageResource(R.drawable.card_type_visa);
                setCCVMaxlength(3);
                break;
            case 4:
                cardTypeIcon.setImageResource(R.drawable.card_type_american_express);
                setCCVMaxlength(4);
                break;

            case 1:
                cardTypeIcon.setImageResource(R.drawable.card_type_jcb);
                setCCVMaxlength(3);
                break;
            default:
                cardTypeIcon.setImageResource(R.drawable.card_type_unknown);
                setCCVMaxlength(3);
        }
        cardType = nowCardType;
    }

    private void bindViews(LinearLayout tpdCardLayout) {
        cardPart1 = (TPDNumberEditText) tpdCardLayout.findViewById(R.id.tpdCardEditText1);
        cardPart2 = (TPDNumberEditText) tpdCardLayout.findViewById(R.id.tpdCardEditText2);
        cardPart3 = (TPDNumberEditText) tpdCardLayout.findViewById(R.id.tpdCardEditText3);
        cardPart4 = (TPDNumberEditText) tpdCardLayout.findViewById(R.id.tpdCardEditText4);
        monthField = (TPDNumberEditText) tpdCardLayout.findViewById(R.id.tpdMonthEditText);
        yearField = (TPDNumberEditText) tpdCardLayout.findViewById(R.id.tpdYearEditText);
        ccvField = (TPDNumberEditText) tpdCardLayout.findViewById(R.id.tpdCCVEditText);

        cardTypeIcon = (ImageView) tpdCardLayout.findViewById(R.id.tpdCardTypeIcon);

        cardPart2.setOnKeyListener(this);
        cardPart3.setOnKeyListener(this);
        cardPart4.setOnKeyListener(this);
        monthField.setOnKeyListener(this);
        yearField.setOnKeyListener(this);
        ccvField.setOnKeyListener(this);

        // The first card field's color at bind time serves as the normal color for all seven
        // fields.
        this.defaultTextColor = cardPart1.getTextColors().getDefaultColor();

    }

    /**
     * Runs after each text change. Every state is recomputed from the current field contents, not
     * from the change itself.
     */
    private void updateStatus() {
        if (this.status == null) this.status = TPDStatus.getInstance();
        SDKLog.d("TPDForm", "nowCardType = " + cardType);

        status.setCardNumberStatus(this.validateCardNumber());
        status.setExpirationDateStatus(this.validateDueDate());
        status.setCcvStatus(this.validateCcv());

        // Colors follow the statuses just stored, so they must be updated after the three setters.
        updateTextColors();
        if (this.updateListener != null) {
            this.updateListener.onFormUpdated(status);
        }
    }

    private void updateTextColors() {
        // Only STATUS_ERROR uses the error color; empty or partly typed fields keep the default
        // color.
        cardPart1.setTextColor(status.getCardNumberStatus() == TPDStatus.STATUS_ERROR ? errorTextColor : defaultTextColor);
        cardPart2.setTextColor(status.getCardNumberStatus() == TPDStatus.STATUS_ERROR ? errorTextColor : defaultTextColor);
        cardPart3.setTextColor(status.getCardNumberStatus() == TPDStatus.STATUS_ERROR ? errorTextColor : defaultTextColor);
        cardPart4.setTextColor(status.getCardNumberStatus() == TPDStatus.STATUS_ERROR ? errorTextColor : defaultTextColor);
        monthField.setTextColor(status.getExpirationDateStatus() == TPDStatus.STATUS_ERROR ? errorTextColor : defaultTextColor);
        yearField.setTextColor(status.getExpirationDateStatus() == TPDStatus.STATUS_ERROR ? errorTextColor : defaultTextColor);
        ccvField.setTextColor(status.getCcvStatus() == TPDStatus.STATUS_ERROR ? errorTextColor : defaultTextColor);
    }

    private int validateCcv() {

        String ccv = this.getCCV();
        // An incomplete code is TYPING, not ERROR. With type 4, "123" is TYPING, while with type 2
        // it goes on to Validation.isCCVValid.
        if (ccv.length() == 0) {
            return TPDStatus.STATUS_EMPTY;
        } else if (cardType == 4 && ccv.length() < 4) {
            return TPDStatus.STATUS_TYPING;
        } else if (cardType != 4 && ccv.length() < 3) {
            return TPDStatus.STATUS_TYPING;
        }

        if (Validation.isCCVValid(ccv)) {
            return TPDStatus.STATUS_OK;
        } else {
            return TPDStatus.STATUS_ERROR;
        }
    }

    private int validateCardNumber() {
        // The four groups are joined, so 4+4+4+3 digits give a 15-character number. That is
        // complete for type 4 but still TYPING for any other type.
        String cardNumber = this.getCardNumber();
        if (cardNumber.length() == 0)
            return TPDStatus.STATUS_EMPTY;
        if (cardType == 4 && cardNumber.length() < 15) {
            return TPDStatus.STATUS_TYPING;
        } else if (cardType != 4 && cardNumber.length() < 16) {
            return TPDStatus.STATUS_TYPING;
        }
        //判斷卡號有效性
        if (Validation.isCardNumberValid(cardNumber)) {
            return TPDStatus.STATUS_OK;
        } else {
            return TPDStatus.STATUS_ERROR;
        }
    }

    private int validateDueDate() {
        // Both fields empty gives EMPTY. If only one is empty, or either holds a single digit, the
        // state is TYPING.
        if (getDueYear().length() == 0 && getDueMonth().length() == 0) {
            return TPDStatus.STATUS_EMPTY;
        } else if (getDueYear().length() < 2 || getDueMonth().length() < 2) {
            return TPDStatus.STATUS_TYPING;
        }
        // Built as "20" + YY + MM, so year "27" and month "03" give "202703", the same string
        // TPDCard.validate checks.
        if (Validation.isDueDateValid("20" + getDueYear() + getDueMonth())) {
            return TPDStatus.STATUS_OK;
        } else {
            return TPDStatus.STATUS_ERROR;
        }
    }

    private void setCCVMaxlength(int maxLength) {
        // setFilters replaces every existing filter on the CCV field with this single length
        // limit.
        ccvField.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(maxLength)
        });
    }

    /**
     * Only the text is reset; the update listener and error color set on this form are kept.
     */
    public void clearAll() {
        cardPart1.setText("");
        cardPart2.setText("");
        cardPart3.setText("");
        cardPart4.setText("");
        yearField.setText("");
        monthField.setText("");
        ccvField.setText("");
    }

    protected String getCCV() {
        return ccvField.getNumber();
    }

    protected String getCardNumber() {
        // Joins the groups without separators, which is the form TPDCard copies into its card
        // number buffer.
        return cardPart1.getNumber() +
                cardPart2.getNumber() +
                cardPart3.getNumber() +
                cardPart4.getNumber();
    }

    protected  String getDueMonth() {
        return monthField.getNumber();
    }

    protected String getDueYear() {
        return yearField.getNumber();
    }

    // Backspace in an empty field moves focus back to the previous field
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Key presses are ignored; only the release and other actions reach the backspace
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            return false;
        // cardPart1 has no key listener, so backspace there never moves focus. Each other field
        // passes focus to the one before it only when it is empty.
        if (keyCode == KeyEvent.KEYCODE_DEL) {

            TPDNumberEditText target = null;
            // Fields are matched by view id, so the first branch whose id matches decides the
            // target.
            if (v.getId() == ccvField.getId() && ccvField.getText().length() == 0) {
                target = yearField;
            }
            else if (v.getId() == yearField.getId() && yearField.getText().length() == 0) {
                target = monthField;
            }
            else if (v.getId() == monthField.getId() && monthField.getText().length() == 0) {
                target = cardPart4;
            }
            else if (v.getId() == cardPart4.getId() && cardPart4.getText().length() == 0) {
                target = cardPart3;
            }
            else if (v.getId() == cardPart3.getId() && cardPart3.getText().length() == 0) {
                target = cardPart2;
            }
            else if (v.getId() == cardPart2.getId() && cardPart2.getText().length() == 0) {
                target = cardPart1;
            }
            else {
                // In a non-empty field, backspace is left to normal editing.
                return false;
            }
            target.requestFocus();
        }
        // Every path returns false, so the event is never consumed and the field still handles the
        // key itself.
        return false;
    }
    /**
     * Holds a single listener: a new one replaces the old, and null stops the notifications.
     */
    public void setOnFormUpdateListener(TPDFormUpdateListener listener){
        this.updateListener = listener;
    }
    public void setTextErrorColor(int color)
    {
        // Takes effect at the next updateStatus; fields already colored keep their color until
        // then.
        this.errorTextColor = color;
    }
}

/*
 * Turns card details into a prime by sending them to the backend through TPDAPIHelper, then
 * reports the outcome to caller-supplied success and failure callbacks. The details come either
 * from four caller-owned StringBuffers or, after setup(form), from a TPDForm whose values getPrime
 * copies into those buffers. The card registers itself as the task listener, so every API result
 * comes back to onTaskSuccess or onTaskFailed. Each prime attempt, whether it succeeds or fails,
 * is followed by a fraud id request. That request's c1 value is saved in TPDSetup and passed along
 * with later getPrime and getFraudId calls.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.model.TPDStatus;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.CardTypeMapper;
import tech.velreto.tpdirect.utils.SDKLog;

public final class TPDCard implements TPDTaskListener {

    public enum CardType {
        MasterCard, Visa, AmericanExpress, JCB, Unknown
    }

    private TPDSetup setup;
    private Context context;
    /**
     * These buffers are the caller's own objects, not copies, so a caller holding them sees the
     * form values that getPrime writes into them.
     */
    private StringBuffer cardNumber, dueMonth, dueYear, ccv;
    private TPDTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;
    private TPDForm form;
    private String cardToken;

    public TPDCard(Context context, StringBuffer cardNumber, StringBuffer dueMonth, StringBuffer dueYear) {
        this(context, cardNumber, dueMonth, dueYear, new StringBuffer(""));
    }

    public TPDCard(Context context, StringBuffer cardNumber, StringBuffer dueMonth, StringBuffer dueYear, StringBuffer ccv) {
        // With a null context the constructor returns at once, and every field, including setup,
        // stays null.
        if (context == null) return;
        this.context = context;
        this.cardNumber = cardNumber;
        this.dueMonth = dueMonth;
        this.dueYear = dueYear;
        this.ccv = ccv;
        this.setup = TPDSetup.getInstance(this.context);
    }

    private HashMap<String, Object> parsePrimeResponse(JSONObject response) throws JSONException {
        HashMap<String, Object> result = new HashMap<>();
        // isNull is true for both an absent key and a JSON null, so such string fields become "".
        // Type and funding use getInt and throw JSONException when absent, as does an absent card
        // or cardinfo object; onTaskSuccess turns that exception into failure code -4.
        String prime = response.getJSONObject("card").isNull("prime") ? "" : response.getJSONObject("card").getString("prime");
        String bincode = response.getJSONObject("cardinfo").isNull("bincode") ? "" : response.getJSONObject("cardinfo").getString("bincode");
        String issuer = response.getJSONObject("cardinfo").isNull("issuer") ? "" : response.getJSONObject("cardinfo").getString("issuer");
        String lastFour = response.getJSONObject("cardinfo").isNull("lastfour") ? "" : response.getJSONObject("cardinfo").getString("lastfour");
        int type = response.getJSONObject("cardinfo").getInt("type");
        int funding = response.getJSONObject("cardinfo").getInt("funding");
        String level = response.getJSONObject("cardinfo").isNull("level") ? "" : response.getJSONObject("cardinfo").getString("level");
        String country = response.getJSONObject("cardinfo").isNull("country") ? "" : response.getJSONObject("cardinfo").getString("country");
        String countryCode = response.getJSONObject("cardinfo").isNull("countrycode") ? "" : response.getJSONObject("cardinfo").getString("countrycode");
        TPDCardInfo cardInfo = new TPDCardInfo(bincode, lastFour, issuer, type, funding, level, country, countryCode);
        result.put("prime", prime);
        result.put("cardInfo", cardInfo);
        return result;
    }

    private void setForm(TPDForm form) {
        this.form = form;
    }

    /**
     * Returns null for a null form. Otherwise the buffers start empty and are refilled from the
     * form on each getPrime call.
     */
    public static TPDCard setup(TPDForm form) {
        if (form == null) return null;
        TPDCard card = new TPDCard(form.getContext(), new StringBuffer(""), new StringBuffer(""), new StringBuffer(""), new StringBuffer(""));
        card.setForm(form);
        return card;
    }
    // basic validation
    public static TPDCardValidationResult validate(StringBuffer cardNumber, StringBuffer dueMonth, StringBuffer dueYear, StringBuffer ccv) {

        // Each check is independent and stays false when its buffer is null. The card type feeds
        // the CCV check, so a null number makes the CCV be judged against Unknown.
        TPDCardValidationResult result = new TPDCardValidationResult();

        // card type
        CardType cardType = CardType.Unknown;
        if (cardNumber != null) {
            cardType = CardTypeMapper.getCardTypeEnumByCardType(CardTypeMapper.getCardTypeByPartialCardNumber(cardNumber.toString()));
        }
        // card number
        Boolean isCardNumberValid = false;
        if (cardNumber != null)
            isCardNumberValid = Validation.isCardNumberValid(cardNumber.toString());
        // expiry date
        Boolean isDueDateValid = false;
        // The two-digit year gets a "20" prefix, so year "27" and month "03" are checked as
        // "202703".
        if (dueMonth != null && dueYear != null)
            isDueDateValid = Validation.isDueDateValid("20" + dueYear.toString() + dueMonth.toString());
        // CCV
        Boolean isCCVValid = false;
        if (ccv != null)
            isCCVValid = Validation.isCardCCVAndCardTypeValid(ccv.toString(), cardType);

        result.setCardType(cardType);
        result.setCardNumberValid(isCardNumberValid);
        result.setExpiryDateValid(isDueDateValid);
        result.setCCVValid(isCCVValid);

        return result;
    }

    public void createToken(String token) {
        this.cardToken = token;
        // Passes this card as the listener, so the result arrives in onTaskSuccess or
        // onTaskFailed. The c1 stored by an earlier fraud id request is sent along with the card
        // data.
        TPDAPIHelper.getPrime(this.context, setup.getAppID(), setup.getAppKey(), this.cardNumber, this.dueYear, this.dueMonth, this.ccv, TPDSetup.getInstance(this.context).getStoredC1(), this);
    }

    public void getPrime() {
        // Without a form, only the failure callback hears of it, with code 88007.
        if (this.form == null) {
            if(this.failureCallback != null){
                this.failureCallback.onFailure(88007, "Input form not set");
            }
            return;
        }
        // When the shared TPDStatus refuses, the call returns without invoking either callback.
        if (!TPDStatus.getInstance().isCanGetPrime()) return;
        // The buffers are emptied in place before the form's current values are appended, so
        // earlier input never lingers.
        this.cardNumber.setLength(0);
        this.dueYear.setLength(0);
        this.dueMonth.setLength(0);
        this.ccv.setLength(0);
        this.cardNumber.append(this.form.getCardNumber());
        this.dueYear.append(this.form.getDueYear());
        this.dueMonth.append(this.form.getDueMonth());
        this.ccv.append(this.form.getCCV());
        this.createToken("UNKNOWN");
    }

    public TPDCard onFailureCallback(TPDTokenFailureCallback callback) {
        this.failureCallback = callback;
        return this;
    }

    public TPDCard onSuccessCallback(TPDTokenSuccessCallback callback) {
        this.successCallback = callback;
        return this;
    }

    @Override
    public void onTaskFailed(int code, String message, TPDAPIHelper.TPDAPI api) {
        switch (api) {
            case GetPrime:
                if(this.failureCallback != null)
                    this.failureCallback.onFailure(code, message);
                // A fraud id is requested even after a failed prime. The failure report records
                // whether a form was in use.
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                TPDReporter.sendApiFailedReport(this.context, TPDAPIHelper.TPDAPI.GetPrime, (this.form == null)?"without form":"with form",code, message, "", "");
                break;
            case GetFraudId:
                SDKLog.d("TPDCard", " Get fraud id failed :" + message);
                TPDReporter.sendApiFailedReport(this.context, TPDAPIHelper.TPDAPI.GetFraudId,(this.form == null)?"without form":"with form", code, message, "", "");
            default:
                break;
        }
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI api) {
        switch (api) {
            case GetPrime:
                try {
                    HashMap<String, Object> result = parsePrimeResponse(response);
                    if(this.successCallback != null)
                    {
                        this.successCallback.onSuccess((String) result.get("prime"), (TPDCardInfo) result.get("cardInfo"));
                    }
                } catch (JSONException e) {
                    // A malformed response is reported through the failure callback as code -4
                    // instead of being thrown.
                    if(this.failureCallback != null)
                        this.failureCallback.onFailure(-4, "Error");
                }
                // This runs after the try block, so the fraud id request follows both a parsed
                // prime and a parse failure.
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                break;
            case GetFraudId:
                try {
                    // The saved c1 is what later calls read back through getStoredC1. A missing c1
                    // or a save error is only logged.
                    String c1 = response.getString("c1");
                    TPDSetup.getInstance(context).saveC1(c1);
                } catch (Exception e) {
                    SDKLog.d("TPDCard", " exception while get fraud id :" + Log.getStackTraceString(e));
                }
            default:
                break;
        }
    }
}

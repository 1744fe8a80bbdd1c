/*
 * Holds the validation state of the card number, expiration date and CCV fields, and answers
 * whether all are valid or any is in error. Each field starts at STATUS_EMPTY and changes only
 * through its setter. getInstance lazily creates one shared instance, though the public
 * constructor also allows separate ones.
 */
package tech.velreto.tpdirect.model;

public class TPDStatus {

    private static TPDStatus instance;
    private int cardNumberStatus;
    private int expirationDateStatus;
    private int ccvStatus;
    public static int STATUS_OK = 0;
    public static int STATUS_EMPTY = 1;
    public static int STATUS_ERROR = 2;
    public static int STATUS_TYPING = 3;

    public TPDStatus() {
        cardNumberStatus = STATUS_EMPTY;
        expirationDateStatus = STATUS_EMPTY;
        ccvStatus = STATUS_EMPTY;

    }

    /**
     * The synchronized block is entered only while no instance exists, and the second null check
     * stops two threads from each creating one.
     */
    public static TPDStatus getInstance() {
        if (instance == null) {
            synchronized (TPDStatus.class) {
                if (instance == null) {
                    instance = new TPDStatus();
                }
            }
        }
        return instance;
    }

    public int getCardNumberStatus() {
        return cardNumberStatus;
    }

    public int getCcvStatus() {
        return ccvStatus;
    }

    public int getExpirationDateStatus() {
        return expirationDateStatus;
    }

    /**
     * True only when all three fields are STATUS_OK; e.g. number and date OK with the CCV at
     * STATUS_TYPING gives false.
     */
    public boolean isCanGetPrime(){
        if(cardNumberStatus==STATUS_OK && expirationDateStatus==STATUS_OK && ccvStatus==STATUS_OK){
            return true;
        }else{
            return false;
        }
    }

    /**
     * True if at least one field is STATUS_ERROR. EMPTY and TYPING fields make neither this nor
     * isCanGetPrime true.
     */
    public boolean isHasAnyError(){
        if(cardNumberStatus==STATUS_ERROR || expirationDateStatus==STATUS_ERROR || ccvStatus==STATUS_ERROR){
            return true;
        }else{
            return false;
        }
    }

    public void setCardNumberStatus(int cardNumberStatus) {
        this.cardNumberStatus = cardNumberStatus;
    }

    public void setCcvStatus(int ccvStatus) {
        this.ccvStatus = ccvStatus;
    }

    public void setExpirationDateStatus(int expirationDateStatus) {
        this.expirationDateStatus = expirationDateStatus;
    }




}

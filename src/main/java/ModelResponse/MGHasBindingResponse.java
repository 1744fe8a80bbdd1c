/*
 * Binding status result; the constructor sets IsAuth false, an empty card number and an exchange
 * limit of 85.
 */
package ModelResponse;

public class MGHasBindingResponse extends CTResponse {
    public String CardNo;
    public int ExchangeLimit;

    public MGHasBindingResponse(){
        super();
        IsAuth = false;
        CardNo = "";
        ExchangeLimit = 85 ;
    }
}

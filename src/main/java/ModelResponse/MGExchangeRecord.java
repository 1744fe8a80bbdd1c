/*
 * One exchange history row; every field starts at the Java default, null or zero.
 */
package ModelResponse;

public class MGExchangeRecord {
    public String ExchangeDTString;
    public int ExchangePoint;
    public String ExchangeResult;
    public int TaxiFare;
    public String VID;
}

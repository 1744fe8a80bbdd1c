/*
 * Shared response fields, which default to not authorized, not successful and an empty reason.
 */
package ModelResponse;

public class CTResponse {
    public boolean IsAuth = false;
    public boolean IsSuccess = false;
    public String Reason = "";

}

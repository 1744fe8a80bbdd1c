/*
 * Login result fields, each with a default. It does not extend CTResponse, so it declares its own
 * IsSuccess and Reason.
 */
package ModelResponse;

import java.util.List;

public class LoginResponse {
    public boolean IsSuccess = false;
    public String Reason = "";
    public String Token = "";
    public boolean MustUpdate = false;
    public String TaxiService = "";
    public Integer NewsID = 0;
    public String UserName = "";
    public boolean HasCurrentCall = false;
    public boolean HasCardFirstBinding = false;
    public boolean HasRecommendInput = false;
    public boolean HasPhoneVerify = false;
    public String ClassFeeUrl = "";
    public boolean IsMiraTixEnable = false;
    public String MiraTixDisableDescription = "";
    public String MiraTixSiteUrl = "";
    public boolean IsShowVideo119 = false;
    public String CallCenterTel = "";
    public String TaipeiPTOTel = "";
    /**
     * Has no initializer, so it stays null until something assigns it, unlike the other fields.
     */
    public List<String> NoneCashPayTypeList;

}

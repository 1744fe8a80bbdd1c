/*
 * Base request that loads the stored Token, or an empty string; subclasses set url.
 */
package ModelRequest;

import com.velvevo.calltaxi.MainUtils;

public class CTRequest {
    String Token = "";
    String url = "";
    CTRequest(){
        Token = MainUtils.sp.getString("Token","");
        url = "";
    }
}

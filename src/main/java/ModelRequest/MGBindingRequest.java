/*
 * Card binding request that carries saved coordinates, a card number and an identity.
 */
package ModelRequest;

import com.velvevo.calltaxi.CTManager;
import com.velvevo.calltaxi.MainActivity;

public class MGBindingRequest extends CTRequest{
    /**
     * These initializers run after super(). A stored value that is not numeric makes
     * Double.valueOf throw, while a missing key gives 0.0.
     */
    public double Lat = Double.valueOf(MainActivity.sp.getString("androidPay_Lat","0.0"));
    public double Lng = Double.valueOf(MainActivity.sp.getString("androidPay_Lng","0.0"));
    public String CardNo;
    public String Identity;

    public MGBindingRequest(){
        super();
        url = "https://www.service.example/C/CallService.svc/MGBinding";
        CTManager.Shared().model_request(url);
    }
}

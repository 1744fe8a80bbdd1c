/*
 * Point exchange request holding the points, fare, client, driver and drop-off details.
 */
package ModelRequest;

import android.location.Location;

import com.velvevo.calltaxi.CTManager;
import com.velvevo.calltaxi.MainActivity;
import com.velvevo.calltaxi.Var;

public class MGExchangeRequest extends  CTRequest {
    public int ExchangePoint ;
    public int TaxiFare ;
    public String ClientID = "";
    public String DriverID = "";
    public String DropAddress = "";
    public double DropLat ;
    public double DropLng ;

    public MGExchangeRequest(){
        super();
        url = "https://www.service.example/C/CallService.svc/MGExchange";
        CTManager.Shared().model_request(url);

        // ClientID is derived through Var.setClientID from the stored LoginID, which is an empty
        // string when none is saved.
        ClientID = Var.setClientID(MainActivity.sp.getString("LoginID",""));
        // Without a last known location, DropLat and DropLng keep Java's default of 0.0.
        if(CTManager.Shared().lastLocation != null){
            Location loc = CTManager.Shared().lastLocation;
            DropLat = loc.getLatitude();
            DropLng = loc.getLongitude();
        }
    }
}

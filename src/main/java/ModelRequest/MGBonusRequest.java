/*
 * Bonus request with no fields of its own; the constructor sets its endpoint and passes it to
 * model_request.
 */
package ModelRequest;

import com.velvevo.calltaxi.CTManager;

public class MGBonusRequest extends CTRequest{
    public MGBonusRequest(){
        super();
        url = "https://www.service.example/C/CallService.svc/MGBonus";
        CTManager.Shared().model_request(url);
    }
}

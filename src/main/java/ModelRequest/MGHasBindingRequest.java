/*
 * Binding status request with no fields of its own; the constructor sets the endpoint and passes
 * it to model_request.
 */
package ModelRequest;

import com.velvevo.calltaxi.CTManager;

public class MGHasBindingRequest extends  CTRequest{
    public MGHasBindingRequest(){
        super();
        url = "https://www.service.example/C/CallService.svc/MGHasBinding";
        CTManager.Shared().model_request(url);

    }
}

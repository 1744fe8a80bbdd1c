/*
 * Remove-binding request with no fields of its own; the constructor sets the endpoint and passes
 * it to model_request.
 */
package ModelRequest;

import com.velvevo.calltaxi.CTManager;

public class MGRemoveBindingRequest extends CTRequest {

    public MGRemoveBindingRequest(){
        super();
        url = "https://www.service.example/C/CallService.svc/MGRemoveBinding";
        CTManager.Shared().model_request(url);
    }
}

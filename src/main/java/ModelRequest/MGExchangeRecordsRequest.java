/*
 * Exchange history request with no fields of its own; the constructor sets the endpoint and passes
 * it to model_request.
 */
package ModelRequest;

import com.velvevo.calltaxi.CTManager;

public class MGExchangeRecordsRequest extends CTRequest {
    public MGExchangeRecordsRequest(){
        super();
        url = "https://www.service.example/C/CallService.svc/MGExchangeRecords";
        CTManager.Shared().model_request(url);
    }
}

/*
 * Response holding a driver ID, a name and a vehicle ID, all null by default.
 */
package ModelResponse;

public class MGQRCode  extends CTResponse{
    public String DriverID ;
    public String Name ;
    public String VehicleID ;

    public MGQRCode (){
        super();
    }

}

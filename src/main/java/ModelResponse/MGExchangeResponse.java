/*
 * Exchange result that adds an IsProcessing flag, false by default.
 */
package ModelResponse;

public class MGExchangeResponse extends CTResponse{
    public boolean IsProcessing = false;
    public MGExchangeResponse(){
        super();
    }

}

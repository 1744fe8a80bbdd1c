/*
 * Remove-binding result with only the shared fields; its constructor is package-private.
 */
package ModelResponse;

public class MGRemoveBindingResponse extends  CTResponse{
    MGRemoveBindingResponse(){
        super();
    }
}

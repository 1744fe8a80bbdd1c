/*
 * Binding result that carries only the shared CTResponse fields.
 */
package ModelResponse;

public class MGBindingResponse extends CTResponse {
    public MGBindingResponse(){
        super();
    }
}

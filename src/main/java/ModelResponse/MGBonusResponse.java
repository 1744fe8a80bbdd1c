/*
 * Bonus result that adds a point count, zero by default.
 */
package ModelResponse;

public class MGBonusResponse extends CTResponse {
    public int BonusPoint = 0;

    public MGBonusResponse(){
        super();
    }
}

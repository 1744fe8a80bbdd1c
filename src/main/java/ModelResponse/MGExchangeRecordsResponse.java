/*
 * Exchange history result; Records stays null until set, and the constructor is package-private.
 */
package ModelResponse;

import java.util.List;

public class MGExchangeRecordsResponse extends CTResponse{
    public List<MGExchangeRecord> Records;

    MGExchangeRecordsResponse(){
        super();
    }
}

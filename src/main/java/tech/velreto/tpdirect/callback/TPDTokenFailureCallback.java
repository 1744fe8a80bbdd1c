package tech.velreto.tpdirect.callback;

/**
 * Receives the status and message of a failed prime request (see TPDErrorConstants).
 */
public interface TPDTokenFailureCallback {
    void onFailure(int status, String message);
}

package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.model.TPDStatus;

/**
 * Called by TPDForm after every edit with the revalidated status of its fields.
 */
public interface TPDFormUpdateListener {
    void onFormUpdated(TPDStatus status);
}

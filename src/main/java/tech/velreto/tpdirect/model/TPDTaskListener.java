package tech.velreto.tpdirect.model;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;

/**
 * Receives the outcome of an SDK request task: the reply of a status 0, or the status and message
 * of a failure (-3 no network or HTTP error, -4 unreadable reply, 88004 bad parameters).
 */
public interface TPDTaskListener {
    void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI api);

    void onTaskFailed(int status, String msg, TPDAPIHelper.TPDAPI api);
}

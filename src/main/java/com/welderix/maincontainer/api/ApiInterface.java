/*
 * Callback pair through which ApiConnection reports a parsed reply or a failure.
 */
package com.welderix.maincontainer.api;

import org.json.JSONObject;

public interface ApiInterface {
    void onSuccess(JSONObject respuesta);
    void onError(Exception error);
}

package app.client;

import api.Api;
import remote.ResultCallbacks;

/**
 * Results reach callers through the callbacks given to onResult.
 */
public interface ClientApi extends Api.Client {
    void disconnect();

    void onResult(final ResultCallbacks callbacks);
}

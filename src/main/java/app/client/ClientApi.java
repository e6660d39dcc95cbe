/*
 * Adds disconnect and result-callback hooks to the Play services Api.Client contract.
 */
package app.client;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ResultCallbacks;

public interface ClientApi extends Api.Client {
    void disconnect();

    void onResult(final ResultCallbacks callbacks);
}

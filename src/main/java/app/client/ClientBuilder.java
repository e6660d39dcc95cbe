package app.client;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import common.ClientSettings;
import remote.RemoteClient;

final class ClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(final Context context, final Looper looper, final ClientSettings settings, final Object o, final ApiClient.ConnectionCallbacks connectionCallbacks, final ApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The options passed on come from the settings alone; the Object argument is not used
        // here.
        return new RemoteClient(context, looper, true, settings, RemoteClient.optionsFrom(settings), connectionCallbacks, connectionFailedListener);
    }
}

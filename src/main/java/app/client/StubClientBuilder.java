package app.client;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.E_2;

import api.Api;
import api.ApiClient;
import common.ClientSettings;
import remote.RemoteClient;

/**
 * Builder that never returns a client; every call ends by throwing after its first two statements.
 */
final class StubClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(final Context context, final Looper looper, final ClientSettings settings, final Object o, final ApiClient.ConnectionCallbacks connectionCallbacks, final ApiClient.OnConnectionFailedListener connectionFailedListener) {
        E_2.a(o);
        int i = RemoteClient.VERSION;
        // Building always fails with a NullPointerException.
        throw null;
    }
}

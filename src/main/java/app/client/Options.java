/*
 * Holds option values for a Play services API, but every instance ends up with the same fixed
 * defaults. As a result, equals and hashCode give the same answers for any two instances.
 */
package app.client;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.signin.zaf;

public final class Options implements Api.ApiOptions {
    /**
     * Shared instance for callers that need no custom options; equals gives the same answer for it
     * as for any other Options.
     */
    public static final Options DEFAULT = new Options(false, false, null, false, null, null, false, null, null, null);
    private final boolean cacheEnabled;
    private final boolean logEnabled;
    private final String accountName;
    private final boolean forceRefresh;
    private final boolean debug;
    private final String token;
    private final String scope;
    private final Long startTime;
    private final Long endTime;

    // Every option is fixed to its default value; the arguments are ignored.
    Options(final boolean cacheEnabled, final boolean logEnabled, final String accountName, final boolean forceRefresh, final String token, final String scope, final boolean debug, final Long startTime, final Long endTime, final zaf marker) {
        this.cacheEnabled = false;
        this.logEnabled = false;
        this.accountName = null;
        this.forceRefresh = false;
        this.debug = false;
        this.token = null;
        this.scope = null;
        this.startTime = null;
        this.endTime = null;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Options)) {
            return false;
        }
        final Options options = (Options)o;
        final boolean otherCacheEnabled = options.cacheEnabled;
        // Each operand compares null with null, so the result never depends on either object's
        // fields; only the type check above can make two objects unequal.
        return Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null);
    }
    
    @Override
    public final int hashCode() {
        // All nine fields are fixed by the constructor, so every instance hashes to the same
        // value, which keeps hashCode consistent with equals.
        return Objects.hashCode(new Object[] {this.cacheEnabled, this.logEnabled, this.accountName, this.forceRefresh, this.debug, this.token, this.scope, this.startTime, this.endTime});
    }
}

/*
 * Stand-in for Google Play services' API client (Play services are not rebuilt here). The app
 * declares fields of this type, guarded by null checks, and never builds one; Drive goes through
 * google-api-services-drive.
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
    public abstract void connect();

    public abstract boolean isConnected();

    public abstract void disconnect();
}

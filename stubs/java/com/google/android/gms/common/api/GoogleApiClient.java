/* Stand-in for Google Play services' GoogleApiClient: connect() reports onConnected to the
 * registered callbacks on the main looper (as the real client does, asynchronously); the client
 * keeps its Context for the APIs that use it (location, credentials). An auto-managed client
 * connects when its activity starts and disconnects when it stops. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private final Context context;
    private final Set<Api<?>> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    /**
     * The register methods add to this list, but nothing in this stub calls onConnectionFailed
     * because connect() always succeeds. Play services reports a failed connection to these
     * listeners.
     */
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;

    GoogleApiClient(Context context, Set<Api<?>> apis, List<ConnectionCallbacks> callbacks,
                    List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.apis = apis;
        this.connectionCallbacks = callbacks;
        this.failedListeners = failedListeners;
    }

    public Context getContext() {
        return context;
    }

    public boolean hasApi(Api<?> api) {
        return apis.contains(api);
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnected before the connection came up
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(connectionCallbacks)) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Only adds the callback. Play services also calls onConnected at once when the client is
     * already connected, and this stub does not.
     */
    public void registerConnectionCallbacks(ConnectionCallbacks callback) {
        connectionCallbacks.add(callback);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
        connectionCallbacks.remove(callback);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.add(listener);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    public static final class Builder {
        private final Context context;
        private final Set<Api<?>> apis = new LinkedHashSet<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            this(context);
            addConnectionCallbacks(callbacks);
            addOnConnectionFailedListener(listener);
        }

        public Builder addApi(Api<? extends Api.ApiOptions> api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Play services refuses a second auto-managed client with the same clientId on one
         * activity. This stub keeps no such record and accepts it.
         */
        public Builder enableAutoManage(FragmentActivity activity, int clientId,
                                        OnConnectionFailedListener unresolvedConnectionFailedListener) {
            if (clientId < 0) {
                throw new IllegalArgumentException("clientId must be non-negative");
            }
            autoManageActivity = activity;
            if (unresolvedConnectionFailedListener != null) {
                failedListeners.add(unresolvedConnectionFailedListener);
            }
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity,
                                        OnConnectionFailedListener unresolvedConnectionFailedListener) {
            return enableAutoManage(activity, 0, unresolvedConnectionFailedListener);
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            final GoogleApiClient client = new GoogleApiClient(context, apis, callbacks, failedListeners);
            if (autoManageActivity != null) {
                autoManageActivity.getLifecycle().addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_START) {
                            client.connect();
                        } else if (event == Lifecycle.Event.ON_STOP) {
                            client.disconnect();
                        } else if (event == Lifecycle.Event.ON_DESTROY) {
                            source.getLifecycle().removeObserver(this);
                        }
                    }
                });
            }
            return client;
        }
    }
}

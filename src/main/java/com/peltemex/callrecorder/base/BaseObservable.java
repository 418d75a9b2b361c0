package com.peltemex.callrecorder.base;

import androidx.databinding.c_2;
import androidx.databinding.g_2;
import androidx.databinding.i_2;

/**
 * The listener registry is created lazily on first registration. Creation is synchronized so
 * concurrent first registrations share one registry.
 */
public class BaseObservable implements g_2 {

    /**
     * transient keeps listeners out of Java serialization.
     */
    private transient i_2 registry;


    @Override
    public void a(g_2.a callback) {
        synchronized (this) {
            if (registry == null) {
                registry = new i_2();
            }
        }

        registry.a(callback);
    }


    public void notifyChange() {
        c_2 callbacks;
        // The registry is read under the lock but called outside it. Listeners then run without
        // this monitor held. With no registered listener this is a no-op.
        synchronized (this) {
            callbacks = registry;
            if (callbacks == null) {
                return;
            }
        }
        callbacks.b();
    }


    public void notifyPropertyChanged(int fieldId) {
        c_2 callbacks;
        synchronized (this) {
            callbacks = registry;
            if (callbacks == null) {
                return;
            }
        }
        callbacks.e(this, fieldId, null);
    }
}

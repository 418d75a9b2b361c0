/*
 * Data-binding Observable whose PropertyChangeRegistry is created lazily when the first listener
 * is added. Only the null check and creation happen under the object's lock; the registry's own
 * calls run outside it. Both notify methods return at once if no listener was ever added.
 */
package com.peltemex.callrecorder.base;

import androidx.databinding.CallbackRegistry;
import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;

public class BaseObservable implements Observable {

    /**
     * transient keeps the listener registry out of Java serialization of subclasses.
     */
    private transient PropertyChangeRegistry registry;


    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (registry == null) {
                registry = new PropertyChangeRegistry();
            }
        }

        registry.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (registry == null) {
                return;
            }
        }
        registry.remove(callback);
    }


    public void notifyChange() {
        CallbackRegistry callbacks;
        synchronized (this) {
            callbacks = registry;
            if (callbacks == null) {
                return;
            }
        }
        // Field id 0 is the data-binding signal that every property changed.
        callbacks.notifyCallbacks(this, 0, null);
    }


    public void notifyPropertyChanged(int fieldId) {
        CallbackRegistry callbacks;
        synchronized (this) {
            callbacks = registry;
            if (callbacks == null) {
                return;
            }
        }
        callbacks.notifyCallbacks(this, fieldId, null);
    }
}

/*
 * Binds a named view attribute to a FieldAccessor that reads and writes it on the view and a
 * Converter between the stored type and its JSON form. getValue reads and then converts forward,
 * setValue converts back and then writes, and readValue wraps the forward value with the name in a
 * JSONObject. Runtime failures in either direction reach callers as the checked PropertyException.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

// A view attribute the editor can read and override: accessor on the view plus converter to its JSON form.
class PropertyKey<S, T, V> {
    private static final String NAME = "";
    private static final String VALUE = "";
    private final String name;
    private final FieldAccessor<T, S> target;
    private final Converter<T, V> binder;
    private Method method;

    PropertyKey(String name, FieldAccessor<T, S> target, Converter<T, V> binder) {
        this.name = name;
        this.target = target;
        this.binder = binder;
    }

    String getName() {
        return name;
    }

    FieldAccessor<T, S> getTarget() {
        return target;
    }

    Converter<T, V> getBinder() {
        return binder;
    }

    void setMethod(Method method) {
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    Object getValue(View view) throws PropertyException, JSONException {
        try {
            // The cast to S is unchecked, so a view of the wrong class fails inside the accessor
            // as a ClassCastException, which the catch below wraps.
            return binder.forward(target.get((S) view));
        } catch (RuntimeException e) {
            throw new PropertyException(e);
        }
    }

    @SuppressWarnings("unchecked")
    void setValue(View view, Object value) throws PropertyException {
        try {
            // The value is converted back to the stored type before the write, so a value of the
            // wrong type fails inside this try and is wrapped.
            target.set((S) view, binder.reverse((V) value));
        } catch (RuntimeException e) {
            throw new PropertyException(e);
        }
    }

    JSONObject readValue(View view) throws JSONException, PropertyException {
        JSONObject json = new JSONObject();
        json.put(NAME, name);
        json.put(VALUE, getValue(view));
        return json;
    }
}

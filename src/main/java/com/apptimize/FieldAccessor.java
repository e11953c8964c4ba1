package com.apptimize;

import java.lang.reflect.Method;

/**
 * Accessor for a value held by an object: gets and sets it, and exposes the method behind it.
 */
public interface FieldAccessor<T, V> {
  public T get(V object);
  public void set(V object, T value);
  public Method getMethod() throws NoSuchMethodException;
  public Class<V> getType();
}

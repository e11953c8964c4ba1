/*
 * Keeps a registry of property keys, grouped by the name of the class each key targets, and
 * attaches a PropertyMethodHook to each key's target method. registerHook files a key by its
 * target type's class name and its attribute name. registerAndBind also looks up the key's target
 * method and passes it to bindMethod, which installs the hook only after setListener has supplied
 * a node factory. findHook and collectHooksForView walk upward from a view's runtime class, so
 * keys registered for a superclass also apply to its subclasses.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeReader {
    public static final String className = AttributeReader.class.getSimpleName();

    /**
     * The outer key is the class name from Class.getName and the inner key is the attribute name.
     * Registering a second key with the same class and name replaces the first.
     */
    private final Map<String, Map<String, PropertyKey<?, ?, ?>>> hooksByClass = new HashMap<>();
    /**
     * Stays null until setListener is called; bindMethod installs hooks only once it is set.
     */
    private NodeFactory listener;
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[8];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextState = -1;
        decode:
        while (true) {
            int state = nextState;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] working = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] buffer = working;
                    int at = pos;
                    while (true) {
                        char ch = buffer[at];
                        int mask;
                        switch (pos % 5) {
                            case 0:
                                mask = 114;
                                break;
                            case 1:
                                mask = 7;
                                break;
                            case 2:
                                mask = 86;
                                break;
                            case 3:
                                mask = 67;
                                break;
                            default:
                                mask = 64;
                                break;
                        }
                        buffer[at] = (char) (ch ^ mask);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        buffer = working;
                        at = end;
                    }
                    phase = 1;
                    continue;
                }
                if (end <= pos) {
                    String value = new String(working).intern();
                    switch (state) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            nextState = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            nextState = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            nextState = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            nextState = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            nextState = 5;
                            continue decode;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            nextState = 6;
                            continue decode;
                        case 6:
                            target[index] = value;
                            strings = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextState = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Only keys whose binder source type is a Drawable or a DrawableSource, or a subtype of
     * either, are checked. For those, a name that ResourceLoader does not recognise is logged as
     * an error, but the caller still registers the key.
     */
    private static void warnIfUnsupported(PropertyKey<?, ?, ?> key) {
        final Class<?> binderType = key.getBinder().getSourceClass();
        if (Drawable.class.isAssignableFrom(binderType) || DrawableSource.class.isAssignableFrom(binderType)) {
            if (!ResourceLoader.isKnownAttribute(key.getName())) {
                ApptimizeLogger.error(className, strings[2] + key.getName() + strings[3]);
            }
        }
    }

    public PropertyKey registerHook(PropertyKey<?, ?, ?> key) {
        boolean flag = BuildFlags.enabled;
        // Keys are grouped by the type of their target, not the binder's source type, and this
        // name is what the lookups below compare against runtime class names.
        final String className = key.getTarget().getType().getName();
        warnIfUnsupported(key);
        if (!hooksByClass.containsKey(className)) {
            hooksByClass.put(className, new HashMap<String, PropertyKey<?, ?, ?>>());
        }
        hooksByClass.get(className).put(key.getName(), key);
        if (FlowCounter.count != 0) {
            BuildFlags.enabled = !flag;
        }
        return key;
    }

    /**
     * A null method is logged at debug level and nothing is bound. When a listener is set, the
     * hook is added and the method is stored on the key, and the call returns there while
     * BuildFlags.enabled is false. When no listener is set, only the error is logged and the key
     * gets no method.
     */
    private void bindMethod(PropertyKey<?, ?, ?> key, Method method) {
        if (method == null) {
            ApptimizeLogger.debugLocalOnly(className, strings[0] + key);
            return;
        }
        if (null != listener) {
            ReflectionGuard.addListenerIfActive(method, new PropertyMethodHook(listener, key, method));
            key.setMethod(method);
            if (!BuildFlags.enabled) {
                return;
            }
        }
        ApptimizeLogger.error(className, strings[1]);
    }

    /**
     * The key is registered before its method is looked up, so a failed lookup, which is logged as
     * a warning, still leaves the key findable through findHook.
     */
    public <S, T, V> PropertyKey<S, T, V> registerAndBind(PropertyKey<S, T, V> key) {
        registerHook(key);
        try {
            bindMethod(key, key.getTarget().getMethod());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.warning(className, strings[4] + key.getName(), e);
        }
        return key;
    }

    /**
     * Binds a method the caller has already resolved. It does not register the key, so the key is
     * only findable if registerHook was called separately.
     */
    public void attachMethod(PropertyKey<?, ?, ?> key, Method method) {
        bindMethod(key, method);
    }

    /**
     * Starts from the runtime class of source, so a null source throws NullPointerException before
     * any lookup happens.
     */
    public PropertyKey<?, ?, ?> findHook(Object source, String key) {
        return findHookInHierarchy(source.getClass(), key);
    }

    /**
     * Recurses up through getSuperclass until some class's map contains attrKey, or until it
     * reaches null above Object. The nearest class wins, so a subclass key hides a superclass key
     * with the same name.
     */
    private PropertyKey<?, ?, ?> findHookInHierarchy(Class<?> clazz, String attrKey) {
        if (null == clazz) {
            return null;
        }
        Map<String, PropertyKey<?, ?, ?>> map = hooksByClass.get(clazz.getName());
        if (null != map && map.containsKey(attrKey)) {
            return map.get(attrKey);
        }
        return findHookInHierarchy(clazz.getSuperclass(), attrKey);
    }

    /**
     * Reads every registered key on every class in the chain, most derived class first, into one
     * JSON array. An attribute registered on both a class and its superclass therefore appears
     * twice. A key whose read fails is logged and left out, and the other keys are still read.
     */
    public JSONArray collectHooksForView(View source) {
        boolean flag = BuildFlags.enabled;
        Class<?> viewClass = source.getClass();
        JSONArray hooks = new JSONArray();
        while (viewClass != null) {
            Map<String, PropertyKey<?, ?, ?>> map = hooksByClass.get(viewClass.getName());
            if (null != map || flag) {
                for (PropertyKey<?, ?, ?> key : map.values()) {
                    try {
                        JSONObject hook = key.readValue(source);
                        // A null read is logged and skipped, so only non-null values reach the
                        // array.
                        if (hook == null) {
                            ApptimizeLogger.info(className, String.format(strings[7], key.getName(), source));
                            if (!flag) {
                                continue;
                            }
                        }
                        hooks.put(hook);
                    } catch (JSONException e) {
                        ApptimizeLogger.info(className, String.format(strings[5], key.getName(), source), e);
                    } catch (PropertyException e) {
                        boolean isVerboseLoggingEnabled = (LogSettings.verboseLogging);
                        // Unsupported-property failures are logged only when verbose logging is
                        // on. Other property failures are always logged.
                        if (!(e instanceof PropertyNotSupportedException) || (isVerboseLoggingEnabled) || flag) {
                            ApptimizeLogger.debug(className, String.format(strings[6], key.getName(), source), e);
                        }
                    }
                    if (flag) {
                        break;
                    }
                }
            }
            // Moves up one class; the loop ends after Object, whose superclass is null.
            viewClass = viewClass.getSuperclass();
            if (flag) {
                break;
            }
        }
        return hooks;
    }

    /**
     * Must be called before registerAndBind or attachMethod if their hooks are to be installed.
     * Keys bound before this call are not bound again.
     */
    public void setListener(NodeFactory l) {
        listener = l;
    }
}

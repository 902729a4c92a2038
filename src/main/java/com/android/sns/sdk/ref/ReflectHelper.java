/*
 * Wraps java.lang.reflect so callers can read annotation values, write fields, build objects and
 * call static members by class name, and forward text to the game engine's UnitySendMessage. Every
 * public entry catches its own exceptions, logs a warning under TAG and returns null or nothing. A
 * caller must therefore null-check results and cannot tell a missing class from a failed call.
 * Members are opened with setAccessible(true), so private constructors, fields and methods work as
 * well. Name-based overloads resolve the class with Class.forName and then delegate to the
 * Class-based ones.
 */
package com.android.sns.sdk.ref;

import android.util.Log;

import com.android.sns.sdk.constant.GlobalConstants;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection the SDK uses to reach classes it does not link against. Failures are logged and give
 * null (or nothing), never an exception.
 */
public final class ReflectHelper {
    private static final String TAG = "ReflectHelper";

    private ReflectHelper() {
    }

    /**
     * A null field or null annotation class gives false rather than throwing.
     */
    public static boolean isAnnotation(Field field, Class<? extends Annotation> annotation) {
        return field != null && annotation != null && field.isAnnotationPresent(annotation);
    }

    public static String getAnnotationValue(Field field, Class<? extends Annotation> annotation, String attr) {
        try {
            // A null field throws NullPointerException here; it is caught below and also ends in
            // null.
            Annotation value = field.getAnnotation(annotation);
            if (value != null) {
                // The attribute is read by invoking its accessor method on the annotation
                // instance, and String.valueOf turns it into text; e.g. attr "name" on @Foo(name =
                // "x") gives "x".
                return String.valueOf(annotation.getMethod(attr).invoke(value));
            }
        } catch (Exception e) {
            Log.w(TAG, "annotation value " + attr + ": " + e);
        }
        return null;
    }

    public static void setField(Object target, Field field, Object value) {
        try {
            // Made accessible first so private fields can be written; a value of the wrong type is
            // logged and the field keeps its old value.
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            Log.w(TAG, "set field " + field.getName() + ": " + e);
        }
    }

    public static Object createInstanceByName(String className, Class[] types, Object[] args) {
        try {
            // Only ClassNotFoundException is handled here; createInstanceByClass handles every
            // other failure.
            return createInstanceByClass(Class.forName(className), types, args);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no class " + className);
            return null;
        }
    }

    public static Object createInstanceByClass(Class<?> cls, Class[] types, Object[] args) {
        if (cls == null) {
            return null;
        }
        try {
            // types must match the declared parameter types exactly, since getDeclaredConstructor
            // does no boxing or widening; e.g. an int parameter needs int.class, not
            // Integer.class. A null or empty array selects the no-argument constructor.
            Constructor<?> constructor = cls.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            // An exception thrown by the constructor itself arrives wrapped in
            // InvocationTargetException and is logged like any other failure.
            return constructor.newInstance(args);
        } catch (Exception e) {
            Log.w(TAG, "create " + cls.getName() + ": " + e);
            return null;
        }
    }

    /**
     * Static members of a class named at run time.
     */
    public static final class Static {
        private Static() {
        }

        public static Object invokeMethodWithReturn(String className, String method) {
            try {
                return invokeMethodWithReturn(Class.forName(className), method);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "no class " + className);
                return null;
            }
        }

        public static Object invokeMethodWithReturn(Class cls, String method) {
            // Calls a static no-argument method; a void method also returns null, the same as a
            // failure.
            return invoke(cls, method, new Class[0], new Object[0]);
        }

        public static void invokeMethod(String className, String method, Class[] types, Object... args) {
            try {
                // The method's return value is discarded, and args must line up with types as in
                // invoke.
                invoke(Class.forName(className), method, types, args);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "no class " + className);
            }
        }

        public static Object getFieldObject(String className, String field) {
            try {
                // getDeclaredField sees only fields declared on this class, not inherited ones,
                // and get(null) works only for a static field; an instance field fails and is
                // logged.
                Field f = Class.forName(className).getDeclaredField(field);
                f.setAccessible(true);
                return f.get(null);
            } catch (Exception e) {
                Log.w(TAG, "static field " + className + "." + field + ": " + e);
                return null;
            }
        }

        private static Object invoke(Class<?> cls, String method, Class[] types, Object[] args) {
            if (cls == null) {
                return null;
            }
            try {
                // getDeclaredMethod also ignores inherited methods, so the method must be declared
                // on cls itself; invoking with a null receiver requires it to be static.
                Method m = cls.getDeclaredMethod(method, types);
                m.setAccessible(true);
                return m.invoke(null, args);
            } catch (Exception e) {
                Log.w(TAG, "invoke " + cls.getName() + "." + method + ": " + e);
                return null;
            }
        }
    }

    /**
     * Messages to the game, through com.unity3d.player.UnityPlayer.UnitySendMessage(object, method,
     * message). Two-argument forms name the object (MessageDispatch's "unityObj") and send to
     * GlobalConstants.UNITY_GAME_METHOD; forms whose callers name no object send to
     * UNITY_GAME_OBJECT / UNITY_GAME_METHOD, several values joined with ','.
     */
    public static final class Unity {
        private static final String UNITY_PLAYER = "com.unity3d.player.UnityPlayer";

        private Unity() {
        }

        public static void sendMessageToUnity(String obj, String func, String param) {
            try {
                // getMethod finds only public methods; when the player class is absent the message
                // is logged and dropped.
                Class.forName(UNITY_PLAYER).getMethod("UnitySendMessage", String.class, String.class, String.class)
                        .invoke(null, obj, func, param);
            } catch (Exception e) {
                Log.w(TAG, "UnitySendMessage(" + obj + ", " + func + ", " + param + ") not sent: " + e);
            }
        }

        public static void sendMessageToUnity(String obj, String param) {
            sendMessageToUnity(obj, GlobalConstants.UNITY_GAME_METHOD, param);
        }

        public static void sendMessageToUnityNew(String... values) {
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < values.length; i++) {
                // Null values become empty text and commas inside a value are not escaped; e.g.
                // ("a", null, "c") sends "a,,c".
                joined.append(i > 0 ? "," : "").append(values[i] == null ? "" : values[i]);
            }
            sendMessageToUnity(GlobalConstants.UNITY_GAME_OBJECT, GlobalConstants.UNITY_GAME_METHOD, joined.toString());
        }

        public static void sendCompanyToUnity(String companyName) {
            // The name is sent as a single value, so it reaches the default object and method
            // unchanged, with null sent as "".
            sendMessageToUnityNew(companyName);
        }
    }
}

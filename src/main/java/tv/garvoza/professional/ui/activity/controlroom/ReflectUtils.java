/*
 * Collects the fields of an object that carry a given annotation and feeds each one, with its
 * current value, to an IDealWithField callback chosen by the field's declared type. collectField
 * runs first, and its list is passed with the same target to dealWithField. The list holds Field
 * objects only, so values are read at dispatch time, not at collection.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tv.garvoza.professional.utils.AppLog;

/**
 * Finds annotated fields and hands each field's value to a handler chosen by the field's type.
 */
public class ReflectUtils {
    private static final String TAG = ReflectUtils.class.getSimpleName();

    /**
     * Fields carrying the annotation, declared by the target's class or any app superclass; the
     * walk stops at the platform's classes.
     */
    public static List<Field> collectField(Object target, Class<? extends Annotation> annotation) {
        List<Field> fields = new ArrayList<Field>();
        // The walk runs from the target's own class up through its superclasses, so a subclass's
        // fields come before the ones it inherits. It stops at the first class whose name starts
        // with android., java. or javax., so a target whose own class is such a class gives an
        // empty list. A null target throws NullPointerException from getClass.
        for (Class<?> c = target.getClass(); c != null && !isPlatformClass(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(annotation)) {
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static boolean isPlatformClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    /**
     * Reads each field of target and passes its name, value (maybe null) and the field to the
     * handler method for the field's declared type. Fields of other types are skipped.
     */
    public static void dealWithField(List<Field> fields, Object target, IDealWithField handler) {
        for (Field f : fields) {
            // Needed for private and protected fields, which get would otherwise refuse with
            // IllegalAccessException.
            f.setAccessible(true);
            Object value;
            try {
                // Primitive fields come back boxed, so an int field arrives as an Integer, and an
                // unset reference field arrives as null. A field that still cannot be read is
                // logged and skipped, and the loop goes on to the next one.
                value = f.get(target);
            } catch (IllegalAccessException e) {
                AppLog.error(TAG, "cannot read " + f.getName() + " -> " + e);
                continue;
            }
            String name = f.getName();
            Class<?> type = f.getType();
            // Dispatch uses the declared type, not the runtime class of the value: a field
            // declared as Object that holds a String matches no branch and is skipped.
            if (type == int.class || type == Integer.class) {
                handler.onDealInteger(name, value, f);
            } else if (type == long.class || type == Long.class) {
                handler.onDealLong(name, value, f);
            } else if (type == short.class || type == Short.class) {
                handler.onDealShort(name, value, f);
            } else if (type == boolean.class || type == Boolean.class) {
                handler.onDealBoolean(name, value, f);
            } else if (type == float.class || type == Float.class) {
                handler.onDealFloat(name, value, f);
            } else if (type == double.class || type == Double.class) {
                handler.onDealDouble(name, value, f);
            } else if (type == String.class) {
                handler.onDealString(name, value, f);
            } else if (type == JSONObject.class) {
                handler.onDealJSONObject(name, value, f);
            } else if (type == JSONArray.class) {
                handler.onDealJSONArrayObject(name, value, f);
            } else if (List.class.isAssignableFrom(type)) {
                handler.onDealArrayList(name, value, f);
            } else if (Parcelable.class.isAssignableFrom(type)) {
                handler.onDealParcelable(name, value, f);
            } else if (Serializable.class.isAssignableFrom(type)) {
                handler.onDealSerializable(name, value, f);
            } else {
                AppLog.warnMessage(TAG, "skipped field " + name + " of type " + type.getName());
            }
        }
    }

    public interface IDealWithField {
        void onDealInteger(String fieldName, Object o, Field field);

        void onDealLong(String fieldName, Object o, Field field);

        void onDealShort(String fieldName, Object o, Field field);

        void onDealBoolean(String fieldName, Object o, Field field);

        void onDealFloat(String fieldName, Object o, Field field);

        void onDealDouble(String fieldName, Object o, Field field);

        void onDealString(String fieldName, Object o, Field field);

        void onDealJSONObject(String fieldName, Object o, Field field);

        void onDealJSONArrayObject(String fieldName, Object o, Field field);

        void onDealParcelable(String fieldName, Object o, Field field);

        void onDealSerializable(String fieldName, Object o, Field field);

        void onDealArrayList(String fieldName, Object o, Field field);
    }
}

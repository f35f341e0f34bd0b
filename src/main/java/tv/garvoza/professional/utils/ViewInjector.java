package tv.garvoza.professional.utils;

import android.app.Activity;
import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Assigns views to fields marked with ViewInject, looking each id up in an Activity or a View.
 */
public final class ViewInjector {
    /**
     * Shared by every instance and cleared on each inject, so injections must not overlap across
     * threads.
     */
    private static ArrayList<Field> injectedFields = new ArrayList<Field>();
    private final Object target;
    /**
     * 1 means the Activity source and 2 means the View source.
     */
    private int sourceType = 1;
    private Activity activity;
    private View view;

    /**
     * Instantiates a new View injector.
     *
     * @param target      the object whose fields are injected
     * @param sourceLayer the view that contains the child views to inject
     */
    private ViewInjector(final Object target, final Object sourceLayer) {
        this.target = target;
        bindSource(sourceLayer);
    }

    /**
     * A source that is neither an Activity nor a View leaves sourceType 1 with a null activity, so
     * a lookup then throws NullPointerException.
     */
    private void bindSource(final Object sourceLayer) {
        if (sourceLayer instanceof Activity) {
            activity = (Activity) sourceLayer;
            sourceType = 1;
        } else if (sourceLayer instanceof View) {
            view = (View) sourceLayer;
            sourceType = 2;
        }
    }

    /**
     * Factory method
     *
     * @param <T>         the type of source layer
     * @param target      the object whose fields are injected
     * @param sourceLayer the source layer
     * @return Instance of ViewInjector
     */
    public static <T> ViewInjector create(Object target, T sourceLayer) {
        return new ViewInjector(target, sourceLayer);
    }

    /**
     * This method actually binds the views.
     */
    public void inject() {
        //寻找变量
        for (final Field field : collectFields()) {
            for (Annotation annotation : field.getAnnotations()) {
                //是否是自己注解
                if (annotation.annotationType().equals(ViewInject.class)) {
                    try {
                        Class<?> fieldType = field.getType();

                        ViewInject viewInject = ViewInject.class.cast(annotation);
                        int value = viewInject.viewId();
                        // Needed so private fields can be assigned.
                        field.setAccessible(true);

                        Object view = findViewById(value);
                        // An id that is not found leaves the field as it was, and no error is
                        // raised.
                        if (view != null) {
                            // Throws ClassCastException if the view is not of the field's declared
                            // type.
                            Object injectView = fieldType.cast(view);
                            if (injectView != null) {
                                field.set(target, injectView);
                            } else {
                                throw new IllegalStateException("findViewById(" + value + ") gave null for " + field + ", can't inject");
                            }
                            field.setAccessible(false);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * Collect fields of the target class and its super classes below Activity
     *
     * @return all the fields from the traversed classes
     */
    private ArrayList<Field> collectFields() {
        // Cleared first so fields of a previous target are not processed again.
        injectedFields.clear();

        Class<?> traversingClass = target.getClass();

        // Including its super classes
        do {
            for (Field field : traversingClass.getDeclaredFields()) {
                injectedFields.add(field);
            }
            traversingClass = traversingClass.getSuperclass();
        } while (traversingClass != Activity.class && traversingClass != null);

        return injectedFields;
    }

    /**
     * Finds given ID in the source Activity or View.
     *
     * @param id the id of the resource to get
     * @return the resource found with the given ID
     */
    private Object findViewById(final int id) {
        // An unknown sourceType yields null, which inject treats as not found.
        Object returnableResource = null;
        switch (sourceType) {
            /**
             * For Activity binding
             */
            case 1:
                returnableResource = activity.findViewById(id);
                break;

            /**
             * For binding from a view
             */
            case 2:
                returnableResource = view.findViewById(id);
                break;
        }
        return returnableResource;
    }
}

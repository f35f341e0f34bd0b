/*
 * Calls methods and constructors by name through reflection. invokeMethod and newInstance work out
 * the signature from the runtime classes of the arguments. invokeMethodSafely takes explicit
 * parameter types and turns reflection failures into a null result.
 */
package tv.garvoza.professional.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

    // Invoke the method and arguments provided.
    public Object invokeMethod(Object instanceObj, String methodName, Object[] params) throws Exception {
        Class<?> c = instanceObj.getClass();
        Object ret = null;

        // Generate the Class objects for the method signature.
        Class<?>[] paramTypes = new Class[params.length];
        int paramsLength = params.length;
        for (int i = 0; i < paramsLength; i++) {
            // The lookup uses exact runtime classes, so a method declared with an int, interface
            // or superclass parameter is not found (Integer.class is not int.class), and a null
            // argument throws NullPointerException.
            paramTypes[i] = params[i].getClass();
        }
        // getMethod sees only public methods, inherited ones included; NoSuchMethodException
        // propagates to the caller.
        Method m = c.getMethod(methodName, paramTypes);
        ret = m.invoke(instanceObj, params);

        return ret;
    }

    // Create a new object of type <code>className</code>.
    // Pass  the constructor arguments <code>params</code>.
    public Object newInstance(String className, Object[] params) throws Exception {
        Class<?> c = Class.forName(className);

        Object obj = null;
        Class<?>[] paramTypes = new Class[params.length];
        int paramsLength = params.length;
        for (int i = 0; i < paramsLength; i++) {
            paramTypes[i] = params[i].getClass();
        }

        Constructor constructor = c.getConstructor(paramTypes);
        obj = constructor.newInstance(params);
        return obj;
    }

    /**
     * 获取obj对象methodName方法的执行结果，如果出错，则返回null
     */
    public Object invokeMethodSafely(Object obj, String methodName, Class<?>[] paramTypes, Object[] params) {
        try {
            Method method = obj.getClass().getMethod(methodName, paramTypes);
            Object result = method.invoke(obj, params);
            return result;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }
}

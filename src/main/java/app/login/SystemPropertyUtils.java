/*
 * Reads a boolean system property by calling android.os.SystemProperties.getBoolean through
 * reflection.
 */
package app.login;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemPropertyUtils {
    /**
     * Loads the class through the context's class loader and invokes its static getBoolean(String,
     * boolean), so the receiver passed to invoke is ignored. IllegalArgumentException is rethrown;
     * any other failure, such as the class or method being absent, returns def.
     */
    public static Boolean getSystemPropertyBoolean(Context context, String key, boolean def) throws IllegalArgumentException {
        Boolean ret = def;
        try {
            Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = boolean.class;
            Method getBoolean = SystemProperties.getMethod("getBoolean", paramTypes);
            //Parameters
            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new Boolean(def);
            ret = (Boolean) getBoolean.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = Boolean.valueOf(def);
        }
        return ret;
    }
}

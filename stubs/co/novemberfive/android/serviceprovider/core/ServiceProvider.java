package co.novemberfive.android.serviceprovider.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for November Five's service provider library (not served by any registry): hands out
 * one shared instance of each service class, made on first use.
 */
public class ServiceProvider
{
    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    public static synchronized <T> T get(Class<T> type)
    {
        Object service = sServices.get(type);
        if (service == null)
        {
            try
            {
                service = type.newInstance();
            }
            catch (Exception e)
            {
                throw new IllegalStateException("No service " + type.getName(), e);
            }
            sServices.put(type, service);
        }
        return type.cast(service);
    }
}

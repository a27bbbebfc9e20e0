package co.novemberfive.android.serviceprovider.core.logging;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for November Five's logging service (not served by any registry): writes each message
 * to the Android log under the tag "LoggingService".
 */
public class LoggingService
{
    public static final String TAG = "LoggingService";

    public void log(Context context, Object message)
    {
        Log.i(TAG, message instanceof Object[] ? Arrays.deepToString((Object[]) message) : String.valueOf(message));
    }

    public void log(Throwable throwable)
    {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}

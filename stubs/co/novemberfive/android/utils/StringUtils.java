package co.novemberfive.android.utils;

/**
 * Stand-in for November Five's string helper (not served by any registry).
 */
public class StringUtils
{
    /**
     * Joins the items with the separator, each wrapped in the optional prefix and suffix.
     */
    public static String implode(Iterable<?> items, String separator, String prefix, String suffix)
    {
        StringBuilder result = new StringBuilder();
        for (Object item : items)
        {
            if (result.length() > 0)
            {
                result.append(separator);
            }
            result.append(prefix == null ? "" : prefix).append(item).append(suffix == null ? "" : suffix);
        }
        return result.toString();
    }
}

package co.novemberfive.android.collections.collections.observable;

import android.database.Cursor;

import java.io.Closeable;
import java.util.Iterator;

/**
 * Stand-in for November Five's cursor collection (not served by any registry): the rows of a
 * cursor, each read as an item by the given converter.
 */
public class CursorCollection<T> implements Iterable<T>, Closeable
{
    public interface Converter<T>
    {
        T convert(Cursor cursor);
    }

    private final Cursor mCursor;
    private final Converter<T> mConverter;

    public CursorCollection(Cursor cursor, Converter<T> converter)
    {
        mCursor = cursor;
        mConverter = converter;
    }

    public int size()
    {
        return mCursor.getCount();
    }

    public T get(int position)
    {
        mCursor.moveToPosition(position);
        return mConverter.convert(mCursor);
    }

    @Override
    public Iterator<T> iterator()
    {
        return new Iterator<T>()
        {
            private int mPosition = 0;

            @Override
            public boolean hasNext()
            {
                return mPosition < size();
            }

            @Override
            public T next()
            {
                return get(mPosition++);
            }
        };
    }

    @Override
    public void close()
    {
        mCursor.close();
    }
}

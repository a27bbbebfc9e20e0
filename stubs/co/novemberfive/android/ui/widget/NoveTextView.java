package co.novemberfive.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for November Five's text view (not served by any registry): a plain AppCompat text
 * view.
 */
public class NoveTextView extends AppCompatTextView
{
    public NoveTextView(Context context)
    {
        super(context);
    }

    public NoveTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NoveTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}

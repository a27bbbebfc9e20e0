/*
 * Shows a list of artists as one-line text rows, drawn from the CursorCollection given to
 * setCollection. Each call to setCollection stores the collection and installs a fresh adapter.
 * That adapter reads the stored field whenever the list asks for its count, items or rows.
 */
package com.briterio.lineup.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.novemberfive.android.collections.collections.observable.CursorCollection;

import com.briterio.performers.model.database.entity.Artist;

/**
 * The list of a lineup page: the artists of its collection, in order.
 */
public class LineupView extends ListView
{
    @Nullable
    private CursorCollection<Artist> mCollection;

    public LineupView(@NonNull Context context)
    {
        super(context);
    }

    public void setCollection(@Nullable CursorCollection<Artist> collection)
    {
        mCollection = collection;
        // The adapter reads mCollection rather than the argument, so it sees the field as
        // currently held. A null collection gives a count of 0, so the list has no rows to ask
        // getItem for.
        setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return mCollection == null ? 0 : mCollection.size();
            }

            @Override
            public Artist getItem(int position)
            {
                return mCollection.get(position);
            }

            @Override
            public long getItemId(int position)
            {
                // Row ids are the artists' database ids; for example, an artist with id 42 gives
                // row id 42.
                return getItem(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // A recycled row is reused as it is; otherwise the platform's one-line layout,
                // whose root is a TextView, is inflated without a parent.
                TextView row = convertView != null ? (TextView) convertView
                    : (TextView) View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
                row.setText(getItem(position).name);
                return row;
            }
        });
    }

    @Nullable
    public CursorCollection<Artist> getCollection()
    {
        return mCollection;
    }
}

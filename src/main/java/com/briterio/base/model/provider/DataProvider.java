/*
 * Gives each data provider its context, database access and change notices; onCreate must run
 * first, as every other method uses the stored context. Change notices are local broadcasts whose
 * action is the concrete class name. A receiver subscribed to one provider therefore hears only
 * that provider's notifyChanged.
 */
package com.briterio.base.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briterio.base.model.database.Database;

/**
 * Base of the app's data providers. Subscribers hear, by a local broadcast, when the provider's
 * data changes.
 */
public abstract class DataProvider
{
    private Context mContext;

    public void onCreate(@NonNull Context context)
    {
        mContext = context;
    }

    public Context getContext()
    {
        return mContext;
    }

    protected SQLiteDatabase getDatabase()
    {
        return Database.from(mContext).getWritableDatabase();
    }

    public void subscribe(@NonNull BroadcastReceiver receiver)
    {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter(getClass().getName()));
    }

    public void unsubscribe(@NonNull BroadcastReceiver receiver)
    {
        // Unregisters the receiver from every filter, including ones registered on other
        // providers.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    protected void notifyChanged()
    {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(getClass().getName()));
    }
}

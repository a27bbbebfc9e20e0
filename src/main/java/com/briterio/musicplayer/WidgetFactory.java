/*
 * Serves the music player's widgets by forwarding each named request through CoreApp.getWidget to
 * the installed music service module, Spotify before Deezer. The radio widget goes to the matching
 * radio module instead. Feed, artist, favorites and feature-toggle widgets are also attached to
 * the given container. Radio, more-dialog and recommendation widgets are only returned, and
 * unknown names yield null.
 */
package com.briterio.musicplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.CoreApp;
import com.briterio.base.Modules;

public class WidgetFactory implements com.briterio.base.WidgetFactory
{
    @Override
    public View build(@NonNull Context context, @Nullable String name, @Nullable ViewGroup container, @Nullable Bundle parameters)
    {
        if (com.briterio.base.WidgetFactory.FEED_WIDGET.equals(name))
        {
            View w = CoreApp.from(context).
                getWidget(context, getImplementedModule(context), com.briterio.base.WidgetFactory.FEED_WIDGET, container, parameters);

            if (container != null)
            {
                // The widget is attached only when a container is given; otherwise the caller has
                // to add the returned view itself.
                container.addView(w);
            }

            return w;
        }
        else if (com.briterio.base.WidgetFactory.ARTIST_MUSIC_WIDGET.equals(name))
        {
            View w = CoreApp.from(context).
                getWidget(context, getImplementedModule(context), com.briterio.base.WidgetFactory.ARTIST_MUSIC_WIDGET, container, parameters);

            if (container != null)
            {
                container.addView(w);
            }

            return w;
        }
        else if (com.briterio.base.WidgetFactory.FAVORITES_MUSIC_WIDGET.equals(name))
        {
            View w = CoreApp.from(context).
                getWidget(context, getImplementedModule(context), com.briterio.base.WidgetFactory.FAVORITES_MUSIC_WIDGET, container, parameters);

            if (container != null)
            {
                container.addView(w);
            }

            return w;
        }
        else if (com.briterio.base.WidgetFactory.RADIO_MUSIC_WIDGET.equals(name))
        {
            return CoreApp.from(context).
                getWidget(context, getImplementedRadioModule(context), com.briterio.base.WidgetFactory.RADIO_MUSIC_WIDGET, container, parameters);
        }
        else if (com.briterio.base.WidgetFactory.MUSIC_MORE_DIALOG.equals(name))
        {
           // The more dialog is requested only when parameters are supplied; without them nothing
           // is built and null is returned.
           if (parameters == null)
           {
               return null;
           }
            else
           {
               return CoreApp.from(context).
                   getWidget(context, getImplementedModule(context), com.briterio.base.WidgetFactory.MUSIC_MORE_DIALOG, container, parameters);
           }
        }
	    else if (com.briterio.base.WidgetFactory.MUSIC_POPUP.equals(name))
	    {
		    // The popup is requested without parameters and its result is discarded, so callers
		    // always get null for this name.
		    CoreApp.from(context).getWidget(context, getImplementedModule(context), com.briterio.base.WidgetFactory.MUSIC_POPUP, container, null);

		    return null;
	    }
        else if (com.briterio.base.WidgetFactory.FEATURETOGGLE.equals(name))
        {
            View w = CoreApp.from(context).
                    getWidget(context, getImplementedModule(context), com.briterio.base.WidgetFactory.FEATURETOGGLE, container, parameters);

            if (container != null)
            {
                container.addView(w);
            }

            return w;
        }
        else if (com.briterio.base.WidgetFactory.ARTIST_RECOMMENDATION_WIDGET.equals(name))
        {
            return CoreApp.from(context).
                    getWidget(context, getImplementedModule(context), com.briterio.base.WidgetFactory.ARTIST_RECOMMENDATION_WIDGET, container, parameters);
        }

        return null;
    }

    /**
     * Nothing is prepared here; the modules are looked up again on every build call.
     */
    @Override
    public void init(@NonNull Context context)
    {
    }

    public static String getImplementedModule(@NonNull Context context)
    {
        // Spotify is checked first, so with both modules present this returns SPOTIFY; with
        // neither it returns an empty string, which build still passes to getWidget as the module
        // name.
        if (CoreApp.from(context).hasModule(Modules.SPOTIFY))
        {
            return Modules.SPOTIFY;
        }
        else if (CoreApp.from(context).hasModule(Modules.DEEZER))
        {
            return Modules.DEEZER;
        }
        else
        {
            return "";
        }
    }

    public static String getImplementedRadioModule(@NonNull Context context)
    {
    	// Same precedence for the radio modules: SPOTIFYRADIO, then DEEZERRADIO, otherwise an
    	// empty string.
    	if (CoreApp.from(context).hasModule(Modules.SPOTIFYRADIO))
    	{
    		return Modules.SPOTIFYRADIO;
    	}
    	else if (CoreApp.from(context).hasModule(Modules.DEEZERRADIO))
    	{
		    return Modules.DEEZERRADIO;
	    }
	    else
    	{
    		return "";
	    }
    }
}

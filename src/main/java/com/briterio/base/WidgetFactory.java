package com.briterio.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Builds named widgets for one module; the constants below are the names accepted as the module
 * argument of build.
 */
public interface WidgetFactory
{
    /**
     * Callers and implementations match these values with equals, so changing one breaks lookups
     * on both sides.
     */
    String FEED_WIDGET = "feedwidget";
    String ARTIST_MUSIC_WIDGET = "artistwidget";
    String FAVORITES_MUSIC_WIDGET = "favorites";
    String RADIO_MUSIC_WIDGET = "radiowidget";
    String ARTIST_RECOMMENDATION_WIDGET = "artistrecommendationwidget";
    String MUSIC_MORE_DIALOG = "musicmoredialog";
    String MUSIC_POPUP = "musicpopup";
    String FEATURETOGGLE = "featuretoggle";
    String CARD_CUSTOM_1 = "card_custom_1";
    String CONTENT_VIEW = "content_view";
    String FAVORITEPOISWIDGET = "favoritepois";
    String FRIENDFINDER_WIDGET = "friendfinder_widget";
    String MAP_EXT_WIDGET = "map_extensions";
    String MENUBUTTON = "menu";

    /**
     * Initializes the factory.
     */
    void init(@NonNull Context context);

    /**
     * Method to get a widget of the shown module.
     *
     * @param context
     * Context used to build the widget
     *
     * @param module
     * The name of the requested widget.
     *
     * @param parent
     * Container of the widget
     *
     * @param parameters
     * Optional. A Bundle with parameters for the widget.
     *
     * @return
     * The widget of the required module
     */
    @Nullable
    View build(@NonNull Context context, @Nullable String module, @Nullable ViewGroup parent, @Nullable Bundle parameters);
}

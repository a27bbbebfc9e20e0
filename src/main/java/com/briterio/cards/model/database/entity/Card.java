package com.briterio.cards.model.database.entity;

/**
 * A card of the feed, about one artist.
 */
public class Card
{
    public String artist_name;
}

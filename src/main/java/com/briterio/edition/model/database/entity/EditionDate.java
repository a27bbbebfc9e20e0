/*
 * One festival day, read from the edition_date table with its id.
 */
package com.briterio.edition.model.database.entity;

public class EditionDate
{
    public int id;
    /**
     * As yyyy-MM-dd.
     */
    public String date;
}

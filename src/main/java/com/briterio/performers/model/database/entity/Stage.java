/*
 * A stage's id and name, as read by StageDataProvider.
 */
package com.briterio.performers.model.database.entity;

public class Stage
{
    public int id;
    public String name;
}

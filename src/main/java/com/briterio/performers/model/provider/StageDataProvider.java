/*
 * Lists the stages that have at least one performance on a given day.
 */
package com.briterio.performers.model.provider;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.briterio.base.model.provider.DataProvider;
import com.briterio.performers.model.database.entity.Stage;

import java.util.ArrayList;
import java.util.List;

public class StageDataProvider extends DataProvider
{
    /**
     * The stages on which someone plays on that day.
     */
    @NonNull
    public List<Stage> getAllStagesForDay(int dateId)
    {
        List<Stage> stages = new ArrayList<>();
        // DISTINCT keeps one row per stage even when the stage has several performances that day.
        // Rows come in stage id order, the cursor closes with the block, and a day with no
        // performances gives an empty list.
        try (Cursor c = getDatabase().rawQuery("SELECT DISTINCT stage.id, stage.name FROM stage JOIN performance ON performance.stage_id = stage.id WHERE performance.date_id = ? ORDER BY stage.id",
            new String[]{String.valueOf(dateId)}))
        {
            while (c.moveToNext())
            {
                Stage stage = new Stage();
                stage.id = c.getInt(0);
                stage.name = c.getString(1);
                stages.add(stage);
            }
        }
        return stages;
    }
}

/*
 * Shows one day of the lineup at a time in the lineup_day container, with a date button for each
 * edition date. Each click replaces the day fragment with one for that date, passing along the
 * stage id of the day on screen.
 */
package com.briterio.lineup.presentation;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.DrawerActivity;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.lineup.R;

/**
 * The lineup: one day at a time, with a button for each date of the edition. A change of date
 * keeps the selected stage.
 */
public class LineupActivity extends DrawerActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before onPostCreate reads it, which gives this screen the
        // up arrow instead of the menu entries.
        mBurgers = false;
        setContentView(R.layout.lineup_activity);

        Edition edition = DataProviders.from(this).get(EditionDataProvider.class).getEdition();
        if (edition == null || edition.dates.isEmpty())
        {
            // Without an edition or dates the screen stays empty, with no buttons and no day.
            return;
        }

        ViewGroup dates = ButterKnife.findById(this, R.id.lineup_dates);
        for (final EditionDate date : edition.dates)
        {
            Button button = new Button(this);
            button.setText(date.date);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LineupDayFragment current = (LineupDayFragment) getSupportFragmentManager().findFragmentById(R.id.lineup_day);
                    // -1 is passed when no day fragment is shown yet.
                    showDay(LineupDayFragment.forDate(date, current != null ? current.getCurrentStageId() : -1));
                }
            });
            dates.addView(button);
        }

        // After recreation the fragment manager restores the day on screen, so the first date is
        // shown only on a fresh start.
        if (savedInstanceState == null)
        {
            showDay(LineupDayFragment.forDate(edition.dates.get(0)));
        }
    }

    private void showDay(LineupDayFragment fragment)
    {
        // commitNow applies the replace at once, so findFragmentById in the next click sees this
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.lineup_day, fragment).commitNow();
    }
}

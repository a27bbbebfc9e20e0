/*
 * Opens the lineup from the feed's menu and checks the day buttons, the pages for each stage and
 * how the selected stage is kept. open() must run first because every helper reads mLineup. page
 * builds one pager page in a throwaway container and reads its artist names. stage reads the day
 * fragment's current stage id, which is -1 on the All page.
 */
package com.briterio.lineup;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.briterio.AppTestCase;
import com.briterio.feed.view.FeedActivity;
import com.briterio.lineup.presentation.LineupActivity;
import com.briterio.lineup.presentation.LineupDayFragment;
import com.briterio.performers.model.database.entity.Artist;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LineupTest extends AppTestCase
{
    private LineupActivity mLineup;

    private LineupActivity open()
    {
        FeedActivity home = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // The menu click only records the started intent, so the lineup activity is built from it
        // next, keeping its extras.
        shadowOf(home).clickMenuItem(com.briterio.base.R.id.menu_lineup);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LineupActivity.class.getName(), intent.getComponent().getClassName());
        mLineup = Robolectric.buildActivity(LineupActivity.class, intent).setup().get();
        return mLineup;
    }

    private ViewPager pager()
    {
        return mLineup.findViewById(R.id.pager);
    }

    private List<String> titles()
    {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager().getAdapter().getCount(); i++)
        {
            // Titles are read as the adapter gives them; a long stage name comes back shortened,
            // as "The Riverside Tent B..." shows.
            titles.add(pager().getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    private List<String> page(int position)
    {
        PagerAdapter adapter = pager().getAdapter();
        // The page is built in a throwaway FrameLayout and destroyed afterwards, so the real pager
        // is not changed. Each page is a ListView of Artist items.
        ViewGroup container = new FrameLayout(mLineup);
        ListView list = (ListView) adapter.instantiateItem(container, position);
        List<String> artists = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
        {
            artists.add(((Artist) list.getAdapter().getItem(i)).name);
        }
        adapter.destroyItem(container, position, list);
        return artists;
    }

    private void showDay(int index)
    {
        ViewGroup dates = mLineup.findViewById(R.id.lineup_dates);
        // Date buttons follow the order of the days, so index 0 is the first date.
        dates.getChildAt(index).performClick();
    }

    private int stage()
    {
        return ((LineupDayFragment) mLineup.getSupportFragmentManager().findFragmentById(R.id.lineup_day)).getCurrentStageId();
    }

    @Test
    public void dayWithThreeStagesHasAllPageFirstAndPagesPerStage()
    {
        open();
        assertEquals(List.of("2027-07-16", "2027-07-17", "2027-07-18"), texts(mLineup.findViewById(R.id.lineup_dates)));
        assertEquals(List.of("All", "Main Stage", "The Riverside Tent B...", "Club"), titles());
        // The tabs show because the day has several pages.
        assertTrue(mLineup.findViewById(R.id.tabs).isShown());
        // The All page lists every artist of the day, and each stage page lists only its own.
        assertEquals(List.of("Dune Runners", "The Velvet Owls", "Mira Sol", "Northern Lights"), page(0));
        assertEquals(List.of("Dune Runners", "Northern Lights"), page(1));
        assertEquals(List.of("The Velvet Owls"), page(2));
        assertEquals(List.of("Mira Sol"), page(3));
        assertEquals(-1, stage());

        pager().setCurrentItem(3);
        assertEquals(3, stage());
        // Selecting the Club page logs an analytics event with the stage name.
        assertTrue(analytics().contains("lineup_select_stage: Club"));
    }

    @Test
    public void dayWithOneStageHidesTheTabs()
    {
        open();
        showDay(1);
        assertEquals(List.of("All"), titles());
        // 8 is View.GONE, so a day whose only page is All hides the tabs completely.
        assertEquals(8, mLineup.findViewById(R.id.tabs).getVisibility());
        assertEquals(List.of("Kalimba Kid", "Mira Sol"), page(0));
    }

    @Test
    public void dateChangeKeepsTheSelectedStageWhenTheDayHasIt()
    {
        open();
        pager().setCurrentItem(1);
        // Main Stage sits at page 1 on both day 0 and day 2, so switching days keeps it selected.
        showDay(2);
        assertEquals(List.of("All", "Main Stage", "Forest Stage"), titles());
        assertEquals(1, pager().getCurrentItem());
        assertEquals(1, stage());

        pager().setCurrentItem(2);
        // Day 2's page 2 is Forest Stage. Day 0 has no Forest Stage, even though it has a page 2,
        // so the pager goes back to All: the choice is kept by stage, not by position.
        showDay(0);
        assertEquals(0, pager().getCurrentItem());
        assertEquals(-1, stage());
    }
}

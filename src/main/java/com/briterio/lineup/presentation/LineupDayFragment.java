/*
 * Shows one day's lineup as swipeable pages with tabs: position 0 combines all stages, and each
 * later position shows one stage. Arguments carry the date id and an optional starting stage id.
 * The adapter loads the day's stages once, and the pager opens on the requested stage if it is
 * found. Positions are one ahead of the stage list, and the adapter's two lookups convert between
 * the two numberings.
 */
package com.briterio.lineup.presentation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.BriterioTabLayout;
import com.briterio.base.view.CoreFragment;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.lineup.R;
import com.briterio.lineup.view.LineupView;
import com.briterio.performers.model.database.entity.Stage;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.StageDataProvider;

import java.util.List;

public class LineupDayFragment extends CoreFragment
{
    private int mDateId;
    private int mStageId;
    private ViewPager mViewPager;

    public LineupDayFragment()
    {

    }

    public static LineupDayFragment forDate(@NonNull EditionDate editionDate)
    {
        // A stage id of -1 leaves the pager on the combined page unless some stage really has id
        // -1.
        return forDate(editionDate, -1);
    }

    public static LineupDayFragment forDate(@NonNull EditionDate editionDate, int defaultStageId)
    {
        Bundle b = new Bundle();
        b.putInt("id", editionDate.id);
        b.putInt("stageId", defaultStageId);

        LineupDayFragment f = new LineupDayFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null)
        {
            // -1 is the fallback for a missing key; with no arguments at all both ids stay 0.
            mDateId = b.getInt("id", -1);
	        mStageId = b.getInt("stageId", -1);
        }
    }

    public int getCurrentStageId()
    {
    	// Returns -1 before the view exists and while the combined page is shown; otherwise it
    	// maps the page back, e.g. page 2 gives the second stage's id.
    	if (mViewPager == null)
        {
            return -1;
        }

        int index = mViewPager.getCurrentItem();
        if (index == 0)
        {
            return -1;
        }

        return ((LineupStageAdapter)mViewPager.getAdapter()).findIdForIndex(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.lineup_fragment_day, container, false);

        BriterioTabLayout tabLayout = ButterKnife.findById(v, R.id.tabs);
        mViewPager = ButterKnife.findById(v, R.id.pager);
        final LineupStageAdapter adapter = new LineupStageAdapter(v.getContext(), mDateId);
        mViewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Tracks the visible tab title, so long stage names are reported in their
                // shortened form.
                Analytics.getAnalytics().trackLineupSelectStage(adapter.getPageTitle(position).toString());
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        int index = adapter.findIndexForId(mStageId);
        if (index != -1)
        {
            mViewPager.setCurrentItem(index);
        }

        // With 0 or 1 stages the adapter has a single page, so the tabs are hidden; 2 stages
        // already give 3 pages and show them.
        tabLayout.setVisibility(mViewPager.getAdapter().getCount() < 3 ? View.GONE : View.VISIBLE);

        return v;
    }

    public static class LineupStageAdapter extends PagerAdapter
    {
        private int mDateId;
        private List<Stage> mData;
        private Context mContext;

        public LineupStageAdapter(@NonNull Context context, int dateId)
        {
            // The application context keeps the adapter from holding the activity; it loads the
            // stages and reads one string resource.
            mContext = context.getApplicationContext();
            mDateId = dateId;
            mData = DataProviders.from(mContext).get(StageDataProvider.class).getAllStagesForDay(mDateId);
        }

        public int findIndexForId(int id)
        {
            int count = mData.size();

            for (int i=0; i<count; i++)
            {
                if (mData.get(i).id == id)
                {
                    // Returns the list index plus one, because page 0 is the combined page; -1
                    // means the id is not among this day's stages.
                    return i + 1;
                }
            }

            return -1;
        }

        public int findIdForIndex(int index)
        {
            // Inverse of findIndexForId; the index must be at least 1, since page 0 has no stage.
            return mData.get(index - 1).id;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
	        LineupView listView = new LineupView(container.getContext());
            container.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Page 0 gets the whole day's lineup; page n gets the lineup of the stage at list
            // index n-1.
            listView.setCollection(
                position == 0 ? DataProviders.from(container.getContext()).get(ArtistDataProvider.class).getLineup(mDateId) :
                    DataProviders.from(container.getContext()).get(ArtistDataProvider.class).getLineup(mDateId, mData.get(position - 1).id)
            );
            return listView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);

            // Closes the page's collection when the page is dropped; any exception, such as a
            // missing collection, is ignored so removal still completes.
            try
            {
                ((LineupView) object).getCollection().close();
            }
            catch (Exception e)
            {
                //Nothing
            }
        }

        @Override
        public int getCount()
        {
            int count = mData.size();

            // A single stage gets only the combined page: 0 stages give 1 page, 1 gives 1, 3 give
            // 4.
            return count == 1 ? 1 : count + 1;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            if (position == 0)
            {
                return mContext.getResources().getString(R.string.lineup_stage_all);
            }
            else
            {
                Stage stage = mData.get(position - 1);
                if (stage != null && stage.name != null)
                {
                    String s = stage.name;
                    // Names over 22 characters are cut to 20 plus "...", so a 30-character name
                    // becomes 23 characters, while 21- and 22-character names stay whole.
                    if (s.length() > 22)
                    {
                        s = s.substring(0, 20) + "...";
                    }

                    return s;
                }
                else
                {
                    // A stage without a name still gets a non-empty blank title.
                    return "   ";
                }
            }
        }
    }
}

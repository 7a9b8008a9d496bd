/*
 * Shows tutorial pages in a swipeable pager with a line indicator below it, opening at a requested
 * start page. Callers set the start position, returnToMain and startupFlag before display;
 * startupFlag is passed to the adapter in onCreate, or at once if the adapter already exists. Each
 * page selection cancels the pending timer and schedules the adapter's showPage 200 ms later on
 * the UI thread, so after quick swipes only the last selected page is started. On resume,
 * returnToMain chooses back navigation with a locked drawer or menu navigation with an unlocked
 * drawer.
 */
package de.dalnotra.smartcapture.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iuk.software.capture.R;
import com.viewpagerindicator.LinePageIndicator;

import de.valvono.DSConfigurationUtils;
import de.valvono.base.BaseFragment;
import de.valvono.listeners.ViewPagerListener;
import de.valvono.controller.UiRegistry;
import de.valvono.ui.components.ContentViewPager;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;
import de.dalnotra.smartcapture.menumodel.TutorialPagerAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class TutorialFragment extends BaseFragment
{

    private TutorialPagerAdapter tutorialAdapter;
    private ContentViewPager tutorialPager;
    private LinePageIndicator pageIndicator;
    /**
     * A new Timer is created per scheduled page and only the newest is kept. Cancelling it in
     * onPageSelected and onDestroyView therefore reaches only the latest pending start.
     */
    private Timer videoTimer;

    /**
     * The requested start page, never negative because setCurrentPosition clamps it. Swipes do not
     * update it; it is read in onCreateView and when the pager restores its state.
     */
    private int currentPosition = 0;
    private boolean returnToMain = false;
    /**
     * Kept so onCreate can pass the flag to the adapter it creates, for calls made before the
     * adapter exists.
     */
    private boolean startupFlag = false;

    /**
     * Delays showPage by 200 ms so it runs after the pager has settled on the page. A
     * java.util.Timer runs the task on its own background thread, which hands showPage to the UI
     * thread.
     */
    private void scheduleVideo(final int position)
    {
        long startVideoDelay = 200;
        // due to this timer delay the video should start as soon as the page has been set
        videoTimer = new Timer();
        // The task runs on the Timer's own thread after the delay unless cancel is called first. A
        // task that has already started is not stopped by cancel.
        videoTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                log.info("starting tutorial video for position= " + position);
                // Posting to the pager moves showPage onto the UI thread, since the TimerTask does
                // not run there.
                tutorialPager.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tutorialAdapter.showPage(position);
                    }
                });
            }
        }, startVideoDelay);
    }

    /**
     * Unlike scheduleVideo, this shows the page immediately and also moves the indicator. It is
     * used for the initial and restored start page.
     */
    private void selectPage(final int position)
    {
        tutorialPager.setCurrentItem(position);
        tutorialAdapter.showPage(position);
        pageIndicator.setCurrentItem(position);
    }

    /**
     * Sets the current position (start position)
     * @param position start page, negative values are treated as 0
     */
    public void setCurrentPosition(final int position)
    {
        // Example: -3 becomes 0 and 2 stays 2, so selectPage never receives a negative index from
        // here.
        if (position < 0) {
            currentPosition = 0;
        }
        else {
            currentPosition = position;
        }
    }

    /**
     * Sets returnToMain option
     * @param returnToMain set true if it should be returned back to the MainActivity
     */
    public void setReturnToMain(final boolean returnToMain)
    {
        this.returnToMain = returnToMain;
    }

    public void setStartupFlag(final boolean startupFlag)
    {
        this.startupFlag = startupFlag;
        // Before onCreate the adapter is null, and the stored flag is applied when onCreate builds
        // it.
        if (tutorialAdapter != null) {
            tutorialAdapter.setShowSettings(startupFlag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        tutorialAdapter = new TutorialPagerAdapter();
        tutorialAdapter.setShowSettings(startupFlag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        tutorialPager = (ContentViewPager) rootView.findViewById(R.id.tutorials_view_pager);
        pageIndicator = (LinePageIndicator) rootView.findViewById(R.id.tutorials_view_pager_indicator);

        tutorialPager.setAdapter(tutorialAdapter);

        tutorialPager.setViewPagerListener(new ViewPagerListener() {
            @Override
            public void onStateRestored() {
                // After the pager restores its saved state, the requested start page is selected
                // again, so it takes precedence over the restored page.
                selectPage(currentPosition);
            }
        });

        tutorialPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                log.info("selected tutorial page at position = " + position);
                // Null only before the first selection. Cancelling the older timer keeps two
                // showPage calls from starting for different pages.
                if (videoTimer != null) {
                    log.debug("canceling previous start video timer in order to avoid multiple video initializations");
                    videoTimer.cancel();
                }
                scheduleVideo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        tutorialPager.setOffscreenPageLimit(1); // keep only one neighbouring page on each side
        rootView.setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());

        pageIndicator.setViewPager(tutorialPager);
        pageIndicator.setUnselectedColor(ResourceUtils.getColor2(R.color.tutorial_video_background));
        pageIndicator.setSelectedColor(DSConfigurationUtils.mainColor());
        pageIndicator.setLineWidth(75);
        pageIndicator.setStrokeWidth(7);

        // Only runs after the adapter is attached to the pager, so setCurrentItem has pages to
        // select.
        selectPage(currentPosition);
        pageIndicator.setCurrentItem(currentPosition);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ToolbarStyler.getInstance().setTitle(ResourceUtils.getStringById(R.string.title_tutorial));
        // returnToMain gives back navigation with the drawer locked; otherwise the menu button and
        // drawer stay usable.
        if (returnToMain) {
            UiRegistry.getInstance().getActivity().enableBackNavigation();
            if (UiRegistry.getInstance().getActivity() instanceof MainActivity) {
                ((MainActivity)UiRegistry.getInstance().getActivity()).lockDrawer();
            }else {
                log.error("current activity should be MainActivity");
            }
        } else {
            UiRegistry.getInstance().getActivity().enableMenuNavigation();
            if (UiRegistry.getInstance().getActivity() instanceof MainActivity) {
                ((MainActivity)UiRegistry.getInstance().getActivity()).unlockDrawer();
            }else {
                log.error("current activity should be MainActivity");
            }
        }

        // Aligns the indicator with the page the pager actually shows, which may differ from
        // currentPosition after swipes.
        pageIndicator.setCurrentItem(tutorialPager.getCurrentItem());
    }

    @Override
    public void onDestroyView()
    {
        // Leaving the tutorial: no page start is pending any more, and the pager hands its pages
        // back to the adapter, which releases their players.
        if (videoTimer != null) {
            videoTimer.cancel();
        }
        tutorialPager.setAdapter(null);
        super.onDestroyView();
    }
}

package com.obmetia.lifealert.view;

import static com.obmetia.lifealert.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.obmetia.lifealert.AppTestSupport;
import com.obmetia.lifealert.utility.TestimonialDetailsHelper;
import com.obmetia.lifealert.view.activity.R;
import com.obmetia.lifealert.view.activity.TestimonialActivity;
import com.obmetia.lifealert.view.activity.ViewTestimonialActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Testimonials: pages from the stand-in service (7 records, pages of 5) and the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TestimonialTest {

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesLoadOnScrollAndReadMoreOpensTheStory() {
        TestimonialActivity a = Robolectric.buildActivity(TestimonialActivity.class).setup().get();
        LoadMoreListView list = a.findViewById(R.id.loadmoreList);
        idleUntil(() -> AppTestSupport.text(a, R.id.total_records).equals("7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Maria G.", text(row, R.id.header));
        assertEquals("01/12/2015", text(row, R.id.test_date));
        String story = text(row, R.id.detail);
        assertTrue(story, story.startsWith("I slipped in the garden"));

        row.findViewById(R.id.tv_read_more_test).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewTestimonialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Maria G.", intent.getStringExtra("HEADER"));
        assertEquals(story, intent.getStringExtra("DETAIL"));
        intent.putExtra("HEADER", "<b>Maria G.</b>");
        ViewTestimonialActivity view = Robolectric.buildActivity(ViewTestimonialActivity.class, intent).setup().get();
        assertEquals("Maria G.", AppTestSupport.text(view, R.id.text1));
        assertEquals(1, ((Spanned) ((TextView) view.findViewById(R.id.text1)).getText())
                .getSpans(0, 8, StyleSpan.class).length);
        assertEquals(story, AppTestSupport.text(view, R.id.text2));
        assertEquals("7", AppTestSupport.text(view, R.id.total_records));

        list.fling(5000);
        idleUntil(() -> list.getCount() == 7);
        assertEquals("Rosa T.", ((TestimonialDetailsHelper) list.getItemAtPosition(6))
                .getAuthor_name());
    }

    @Test
    public void aPageReachesTheListOnlyOnTheMainThread() {
        List<Runnable> background = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        TestimonialActivity a = Robolectric.buildActivity(TestimonialActivity.class).setup().get();
        LoadMoreListView list = a.findViewById(R.id.loadmoreList);
        background.remove(0).run();
        assertEquals(0, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list.getCount());
    }

    @Test
    public void noNetworkShowsToastAndLoadsNothing() {
        ConnectivityManager cm = (ConnectivityManager) AppTestSupport.application()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        TestimonialActivity a = Robolectric.buildActivity(TestimonialActivity.class).setup().get();
        assertEquals("No Intenet Connection.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((LoadMoreListView) a.findViewById(R.id.loadmoreList)).getCount());
    }
}

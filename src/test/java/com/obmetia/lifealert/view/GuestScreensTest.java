/*
 * Checks that the guest-facing screens route correctly under Robolectric: each test starts an
 * activity fully, clicks views and reads the intent Robolectric recorded as the next one started.
 * Shared helpers check that a click opens a given screen, that a call button issues ACTION_CALL
 * with a tel URI, and that the back button shows and finishes the screen. List screens go through
 * checkList and info screens through checkInfoScreen, which both end with the call and back
 * checks. One test denies CALL_PHONE and expects no call button to start anything.
 */
package com.obmetia.lifealert.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmetia.lifealert.AppTestSupport;
import com.obmetia.lifealert.view.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Guest dashboard, menu list, protection services, info screens and subscribe.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestScreensTest {

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup() runs create, start and resume, so listeners are attached before the helpers
        // click.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void assertOpened(Activity from, Class<?> screen) {
        // getNextStartedActivity consumes the recorded intent, so each click must be checked
        // before the next; if nothing was started it returns null and the chained call throws.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertCalls(Activity from, int button) {
        from.findViewById(button).performClick();
        // The same consuming read; the call buttons must produce ACTION_CALL to a tel URI.
        Intent call = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
    }

    private static void assertBackFinishes(Activity a) {
        View back = a.findViewById(R.id.btn_back);
        // Must be VISIBLE, not just present, so a hidden back button fails here.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void dashboardTilesOpenTheirScreens() {
        GuestDashboardActivity d = start(GuestDashboardActivity.class);
        // All three views of the call tile, the layout, its text and its image, each place the
        // call.
        for (int id : new int[] {R.id.relative_layout_Call_for_info, R.id.imgview_Call_for_info_text,
                R.id.imgview_Call_for_info}) {
            assertCalls(d, id);
        }
        // Each row holds the three clickable views of one tile, and row i must open screens[i], so
        // both arrays keep the same order.
        int[][] tiles = {
                {R.id.relative_layout_about, R.id.imgview_about_text, R.id.imgview_about},
                {R.id.relative_layout_caregiver, R.id.txtview_caregiver, R.id.imgview_caregiver},
                {R.id.relative_layout_signin, R.id.txtview_signin, R.id.imgview_signin},
                {R.id.relative_layout_subscribe_today, R.id.txtview_subscribe_today, R.id.imgview_subscribe_today},
                {R.id.relative_layout_service, R.id.txtview_service, R.id.imgview_service}};
        Class<?>[] screens = {LifeAlertActivity.class, CareGiversActivity.class, SignInActivity.class,
                SubscribeActivity.class, ProtectionServiceActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            for (int id : tiles[i]) {
                d.findViewById(id).performClick();
                assertOpened(d, screens[i]);
            }
        }
    }

    /** Rows show their texts, an image up to imaged rows, open the screens; header call; back. */
    private static void checkList(Activity a, String[] texts, int imaged, Class<?>... screens) {
        ListView list = a.findViewById(R.id.list_view);
        // The number of screens passed also fixes the expected row count.
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Rows are built straight from the adapter with no convertView, so each is checked as
            // newly made.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(texts[i], ((TextView) row.findViewById(R.id.row_text)).getText().toString());
            // With imaged 5 and six rows, rows 0 to 4 show an image and row 5 hides it as GONE.
            assertEquals(i < imaged ? View.VISIBLE : View.GONE, row.findViewById(R.id.row_image).getVisibility());
            // The position is passed as the item id as well.
            list.performItemClick(row, i, i);
            assertOpened(a, screens[i]);
        }
        assertCalls(a, R.id.btn_number);
        assertBackFinishes(a);
    }

    @Test
    public void menuListRowsOpenTheirScreens() {
        // Only the sixth row, Subscribe Today!, has no image.
        checkList(start(LifeAlertActivity.class), new String[] {"About Us", "Emergency HELP Cell Phone",
                "Protection Services", "Testimonials", "Request Brochure", "Subscribe Today!"}, 5,
                AboutUsActivity.class, HelpPhoneActivity.class, ProtectionServiceActivity.class,
                TestimonialActivity.class, RequestBrocherActivity.class, SubscribeActivity.class);
    }

    @Test
    public void protectionServiceRowsOpenTheirScreens() {
        ProtectionServiceActivity a = start(ProtectionServiceActivity.class);
        // Texts come from the app's own string array, so the wording is not fixed here; all six
        // rows show an image.
        checkList(a, a.getResources().getStringArray(R.array.protection_service), 6,
                MedicalProtectionActivity.class, FireProtectionActivity.class, GasProtectionActivity.class,
                IntrusionProtectionActivity.class, HelpPhoneActivity.class, HelpMobileActivity.class);
    }

    /** Title set, call, subscribe (when the screen has it), back. */
    private static Activity checkInfoScreen(Class<? extends Activity> type) {
        Activity a = start(type);
        String title = AppTestSupport.text(a, R.id.title_text);
        // A title that is non-empty and not the app name shows the screen set its own; the class
        // name labels the failure.
        assertTrue(type.getSimpleName(), !title.isEmpty() && !title.equals(a.getString(R.string.app_name)));
        assertCalls(a, R.id.btn_call_life_bottom);
        View subscribe = a.findViewById(R.id.btn_subscribe);
        // The subscribe screen has no subscribe button of its own, so findViewById returns null
        // there.
        if (type == SubscribeActivity.class) {
            assertNull(subscribe);
        } else {
            subscribe.performClick();
            assertOpened(a, SubscribeActivity.class);
        }
        assertBackFinishes(a);
        return a;
    }

    private static void assertSpan(Activity a, int id, Class<?> span) {
        // The end 1000 is meant to cover the whole text; exactly one span of the given class must
        // be found.
        Object[] spans = ((Spanned) ((TextView) a.findViewById(id)).getText()).getSpans(0, 1000, span);
        assertEquals(1, spans.length);
        if (span == ForegroundColorSpan.class) {
            // Foreground spans must also use the app's red color resource.
            assertEquals(a.getColor(R.color.text_color_red), ((ForegroundColorSpan) spans[0]).getForegroundColor());
        }
    }

    @Test
    public void infoScreensShowTitleSpansAndActions() {
        Class<?>[] screens = {AboutUsActivity.class, CareGiversActivity.class, MedicalProtectionActivity.class,
                FireProtectionActivity.class, GasProtectionActivity.class, IntrusionProtectionActivity.class,
                HelpPhoneActivity.class, HelpMobileActivity.class};
        for (Class<?> type : screens) {
            Activity a = checkInfoScreen(type.asSubclass(Activity.class));
            // Only AboutUs and HelpMobile have spans checked; the other screens pass on
            // checkInfoScreen alone.
            if (type == AboutUsActivity.class) {
                assertSpan(a, R.id.red_text, ForegroundColorSpan.class);
            } else if (type == HelpMobileActivity.class) {
                assertSpan(a, R.id.red_text, UnderlineSpan.class);
                for (int id : new int[] {R.id.red_text, R.id.red_text2, R.id.red_text3}) {
                    assertSpan(a, id, ForegroundColorSpan.class);
                }
            }
        }
    }

    @Test
    public void callButtonsWithoutThePhonePermissionPlaceNoCall() {
        // Denied on the application shadow, so every activity started afterwards lacks the
        // permission.
        shadowOf(AppTestSupport.application()).denyPermissions(Manifest.permission.CALL_PHONE);
        // Each pair is an activity class and the id of its call button, since the ids differ
        // between screens.
        Object[][] buttons = {{GuestDashboardActivity.class, R.id.imgview_Call_for_info},
                {CheckMemeberActivity.class, R.id.btn_number}, {LifeAlertActivity.class, R.id.btn_number},
                {ProtectionServiceActivity.class, R.id.btn_number}, {AboutUsActivity.class, R.id.btn_call_life_bottom},
                {CareGiversActivity.class, R.id.btn_call_life_bottom}, {MedicalProtectionActivity.class, R.id.btn_call_life_bottom},
                {FireProtectionActivity.class, R.id.btn_call_life_bottom}, {GasProtectionActivity.class, R.id.btn_call_life_bottom},
                {IntrusionProtectionActivity.class, R.id.btn_call_life_bottom}, {HelpPhoneActivity.class, R.id.btn_call_life_bottom},
                {HelpMobileActivity.class, R.id.btn_call_life_bottom}, {SubscribeActivity.class, R.id.btn_call_life_bottom}};
        for (Object[] button : buttons) {
            Activity a = start(((Class<?>) button[0]).asSubclass(Activity.class));
            // Clears intents recorded while the activity started, so the null check reflects only
            // the click.
            shadowOf(AppTestSupport.application()).clearNextStartedActivities();
            a.findViewById((Integer) button[1]).performClick();
            assertNull(((Class<?>) button[0]).getSimpleName(), shadowOf(a).getNextStartedActivity());
        }
        // ViewTestimonialActivity needs a HEADER extra, so it is built with its own intent outside
        // the loop.
        Intent story = new Intent(AppTestSupport.application(), ViewTestimonialActivity.class).putExtra("HEADER", "Ann");
        Activity view = Robolectric.buildActivity(ViewTestimonialActivity.class, story).setup().get();
        view.findViewById(R.id.btn_call_life_bottom).performClick();
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void subscribeShowsTitleCallAndBack() {
        checkInfoScreen(SubscribeActivity.class);
    }
}

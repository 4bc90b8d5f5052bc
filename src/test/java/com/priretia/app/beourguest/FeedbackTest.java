/*
 * Exercises the rating and review screen under Robolectric. Each test writes a restaurant and a
 * customer into the preferences, opens the screen, clicks rating rows and submit, then reads back
 * what was stored under "review/<restaurant>". The preferences must be written before the activity
 * is built, because the screen shows the name and phone when it is created. Rating icons are
 * checked by the drawable resource each ImageView was created from. Stored reviews are collected
 * by waiting until the expected number of records is present.
 */
package com.priretia.app.beourguest;

import android.app.Application;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretia.app.beourguest.activity.Feedback_Screen_Activity;
import com.priretia.app.beourguest.activity.UserProfileActivity;
import com.priretia.app.beourguest.util.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer rates the visit and leaves a review. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Written to "res_name" in setUp; it also forms the store path the reviews are read from.
     */
    private Application app;
    /**
     * Name returned by TestSupport.seedRestaurant; the tests read reviews from "review/" plus this
     * name.
     */
    private String res;
    /**
     * Customer phone; it is expected back as the first element of each stored review.
     */
    private String pno;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        app = RuntimeEnvironment.getApplication();
        res = TestSupport.seedRestaurant();
        // Builds a ten-digit phone starting with 7 from the clock. nanoTime modulo 10^9 is
        // zero-padded to nine digits, so 123456 gives "7000123456". Different runs therefore
        // rarely share a phone.
        pno = "7" + String.format("%09d", System.nanoTime() % 1000000000L);
        Preferences.writeString(app, "res_name", res);
        Preferences.writeString(app, "pno", pno);
        Preferences.writeString(app, "name", "Meera");
    }

    @Test
    public void goodRatingWithReviewIsSentThenProfileOpens() throws Exception {
        // setup() takes the activity through create, start and resume, so the views are filled
        // before they are read.
        Feedback_Screen_Activity feedback = Robolectric.buildActivity(Feedback_Screen_Activity.class).setup().get();
        assertEquals("Meera", ((TextView) feedback.findViewById(R.id.userName_TextView)).getText().toString());
        assertEquals(pno, ((TextView) feedback.findViewById(R.id.userPhone_TextView)).getText().toString());
        feedback.findViewById(R.id.good_LinearLayout).performClick();
        // A selected rating shows the "_b" mipmap and an unselected one the "_a" mipmap.
        assertEquals(R.mipmap.good_b, shown(feedback, R.id.good_ImageView));
        ((EditText) feedback.findViewById(R.id.review_EditTextView)).setText("  Lovely dal, quick service \n");
        TestSupport.tap(feedback, R.id.submit_ImageView);

        // A rated submit starts the profile screen and finishes this one.
        assertEquals(UserProfileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(feedback.isFinishing());
        // Waits for exactly one record under the restaurant and takes it.
        JSONArray review = awaitReviews(1).get(0);
        // The stored array holds phone, score, review and date in that order. "Good" scores 3, and
        // the leading spaces and trailing newline typed above are trimmed.
        assertEquals(Arrays.asList(pno, 3, "Lovely dal, quick service", TestSupport.today()),
                Arrays.asList(review.get(0), review.get(1), review.get(2), review.get(3)));
        // The time is stored unpadded, so both 9:5:3 and 12:30:45 match.
        assertTrue(review.getString(4).matches("\\d{1,2}:\\d{1,2}:\\d{1,2}"));
    }

    @Test
    public void ratingsToggleReplaceEachOtherAndScoreThreeTwoOne() throws Exception {
        Feedback_Screen_Activity first = Robolectric.buildActivity(Feedback_Screen_Activity.class).setup().get();
        // A second click on the same row deselects it, leaving no rating.
        first.findViewById(R.id.good_LinearLayout).performClick();
        first.findViewById(R.id.good_LinearLayout).performClick();
        assertEquals(R.mipmap.good_a, shown(first, R.id.good_ImageView));
        first.findViewById(R.id.submit_ImageView).performClick();
        // With no rating selected, submit only shows this toast.
        assertEquals("Please select the rating...", ShadowToast.getTextOfLatestToast());
        // Lets pending work finish before checking. TestSupport.get returns the text "null" when
        // nothing is stored at the path.
        TestSupport.settle();
        assertEquals("null", TestSupport.get("review/" + res));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Each rating click replaces the previous one, so average wins over bad and this screen
        // submits a score of 2.
        first.findViewById(R.id.bad_LinearLayout).performClick();
        first.findViewById(R.id.average_LinearLayout).performClick();
        assertEquals(Arrays.asList(R.mipmap.good_a, R.mipmap.average_b, R.mipmap.bad_a), Arrays.asList(shown(first, R.id.good_ImageView),
                shown(first, R.id.average_ImageView), shown(first, R.id.bad_ImageView)));
        first.findViewById(R.id.submit_ImageView).performClick();

        // A second screen instance: good followed by bad leaves bad selected, which scores 1.
        Feedback_Screen_Activity second = Robolectric.buildActivity(Feedback_Screen_Activity.class).setup().get();
        second.findViewById(R.id.good_LinearLayout).performClick();
        second.findViewById(R.id.bad_LinearLayout).performClick();
        assertEquals(Arrays.asList(R.mipmap.good_a, R.mipmap.average_a, R.mipmap.bad_b), Arrays.asList(shown(second, R.id.good_ImageView),
                shown(second, R.id.average_ImageView), shown(second, R.id.bad_ImageView)));
        second.findViewById(R.id.submit_ImageView).performClick();

        List<Integer> scores = new ArrayList<>();
        for (JSONArray review : awaitReviews(2)) {
            // No review text was typed, so both records hold an empty string.
            assertEquals("", review.getString(2));
            scores.add(review.getInt(1));
        }
        // The records come back in key order of the JSON object, not submit order, so the scores
        // are sorted before being compared with [1, 2].
        Collections.sort(scores);
        assertEquals(Arrays.asList(1, 2), scores);
    }

    private static int shown(Feedback_Screen_Activity activity, int id) {
        // Returns the resource id the ImageView's drawable was created from, so it can be compared
        // with the R.mipmap constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The review records pushed under the restaurant, each a JSON array kept as a string. */
    private List<JSONArray> awaitReviews(int count) throws Exception {
        // Waits until the path holds an object with exactly count children. The "null" test comes
        // first because new JSONObject("null") throws.
        TestSupport.await(count + " reviews", () -> !TestSupport.get("review/" + res).equals("null")
                && new JSONObject(TestSupport.get("review/" + res)).length() == count);
        JSONObject records = new JSONObject(TestSupport.get("review/" + res));
        List<JSONArray> reviews = new ArrayList<>();
        for (Iterator<String> keys = records.keys(); keys.hasNext(); ) {
            // Each child value is a string holding a JSON array, so it is parsed a second time.
            reviews.add(new JSONArray(records.getString(keys.next())));
        }
        return reviews;
    }
}

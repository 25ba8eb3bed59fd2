/*
 * Checks the feedback card at the end of a solved integral's worksheet. card solves ∫₁³ x² dx
 * through SolveFlowTest and WorksheetTest, keeps the activity in a for later intent checks, and
 * returns the view of the last row. rate feeds a star count to the RatingBar's listener as a touch
 * would. Low ratings open the feedback screen and five stars open the rate/share screen, and each
 * button's started intent is read from the activity's shadow.
 */
package math.base;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The worksheet's feedback card: stars, the feedback / thank-you screens, Rate, Share, Send. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackCardTest {

    /**
     * This is set by card(), so card() must be called before sent() or the intent checks.
     */
    private MainActivity a;

    @After
    public void close() {
        // Uses SolveFlowTest's teardown, so the state left by the solve is undone the same way.
        new SolveFlowTest().close();
    }

    /** The feedback card (the worksheet's last row) after solving ∫₁³ x² dx. */
    private View card() {
        a = SolveFlowTest.solveIntegral();
        WorksheetFragment w = WorksheetTest.showSteps(a);
        return WorksheetTest.row(w, w.adapter.getItemCount() - 1).itemView;
    }

    /** Rates as a user does (a touch reports fromUser = true). */
    private static void rate(View card, float stars) {
        RatingBar bar = (RatingBar) card.findViewById(R.id.ratingBar);
        // setRating alone reports fromUser = false, so the listener is also called directly with
        // true.
        bar.setRating(stars);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
    }

    /** The intent handed to the chooser that the last press opened. */
    private Intent sent() {
        // The button starts a chooser, and the real intent is the chooser's EXTRA_INTENT.
        // getNextStartedActivity consumes each started intent, so every call reads the next one.
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void lowRatingAsksForFeedbackAndSendsIt() {
        View card = card();
        assertEquals("Was this helpful?", ((TextView) card.findViewById(R.id.request_feedback_msg)).getText().toString());
        View feedback = card.findViewById(R.id.third_screen_feedback);
        // Between 4 and 5 stars nothing happens.
        rate(card, 4.5f);
        // WorksheetFragment.rating is static and stays 0 until a rating counts.
        assertEquals(0f, WorksheetFragment.rating, 0);
        rate(card, 2);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.sec_screen_rate_share).getVisibility());
        assertEquals(2f, WorksheetFragment.rating, 0);

        card.findViewById(R.id.request_feedback_send_fb).performClick();
        Intent mail = sent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(a.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body carries the last problem in the engine's upper-case form.
        assertTrue(body, body.contains("Last math problem: INTEGRAL(x^2,x,1,3)"));
    }

    @Test
    public void fiveStarsThankOrOfferRateAndShare() {
        View card = card();
        rate(card, 5);
        ViewGroup rateShare = (ViewGroup) card.findViewById(R.id.sec_screen_rate_share);
        assertEquals(View.VISIBLE, rateShare.getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.third_screen_feedback).getVisibility());
        // Either the thanks or (about one time in five) the Rate / Share buttons show.
        View thanks = rateShare.getChildAt(0);
        // The two children's visibilities differ, so the thanks text and the buttons never show
        // together.
        assertNotEquals(thanks.getVisibility(), rateShare.getChildAt(1).getVisibility());
        if (thanks.getVisibility() == View.VISIBLE) {
            assertEquals("Thank you for your submission", ((TextView) thanks).getText().toString());
        }

        card.findViewById(R.id.request_feedback_rate).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the running package name.
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());

        card.findViewById(R.id.request_feedback_share).performClick();
        Intent share = sent();
        assertEquals("text/plain", share.getType());
        assertEquals("http://www.mathapp.example\nSolve math problems step by step", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}

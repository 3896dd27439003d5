/*
 * Robolectric tests that log in as mario and drive the main activity through the explore, news,
 * social feed and settings screens, plus the push messaging service. The list tests wait for the
 * row counts the back end returns, scroll to trigger paging, and then click rows to check which
 * screen or link opens. The social and settings tests also change stored state, such as the user's
 * token, the data shift flag or giulia's seen episodes, and check how the screens react. The push
 * tests feed key/value extras straight into the messaging service and read back the notification
 * it posts through the shadow NotificationManager.
 */
package it.quaterex.tvshowsmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import it.quaterex.tvshowsmanager.Objects.ActivitySocial;
import it.quaterex.tvshowsmanager.Objects.News;
import it.quaterex.tvshowsmanager.Objects.Serie;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExploreNewsSocialSettingsPushTest extends AppDriver {

    /**
     * Each test that uses this starts from a fresh login as mario and then selects the drawer item
     * navId, so the returned activity already shows that screen.
     */
    static Activity_main open(int navId) {
        Activity_main a = startLoggedIn("mario", "mario123");
        nav(a, navId);
        return a;
    }

    /** Scrolls the list row by row, as a fling passes the rows. */
    static void scroll(ListView lv) {
        // The bound is read again on every pass, so rows appended by a page that loads mid-scroll
        // are visited too, and each one can trigger the next page in turn.
        for (int i = 0; i < lv.getCount(); i++) {
            lv.setSelection(i);
            // The pause after each selection gives any page request started by that position time
            // to run before the list moves on.
            idle(50);
        }
    }

    /**
     * The id is looked up in the activity's current layout, so after navigating away and back the
     * caller must fetch the list again rather than reuse an old reference.
     */
    static ListView list(Activity_main a, int id) {
        return (ListView) a.findViewById(id);
    }

    @Test
    public void esplora_piuSeguitePerPrimeEPaginaSuccessivaARichiesta() {
        Activity_main a = open(R.id.nav_explore);
        assertTrue(current(a) instanceof Fragment_explore);
        ViewPager vp = (ViewPager) a.findViewById(R.id.viewpager);
        // The first tab of the pager holds the explore list; its fragment view must already exist
        // for getView to return it.
        Fragment tab = ((FragmentPagerItemAdapter) vp.getAdapter()).getPage(0);
        ListView lv = (ListView) tab.getView().findViewById(R.id.list_explore_list);
        // The first page of explore holds 12 series.
        waitUntil(() -> lv.getCount() == 12);
        // Adjacent rows must have non-increasing follower counts, which checks that the
        // most-followed series come first.
        for (int i = 1; i < 12; i++)
            assertTrue(((Serie) lv.getItemAtPosition(i - 1)).followers >= ((Serie) lv.getItemAtPosition(i)).followers);
        // The strict check between the first and last row rules out a list whose counts are all
        // equal, which would pass the loop above.
        assertTrue(((Serie) lv.getItemAtPosition(0)).followers > ((Serie) lv.getItemAtPosition(11)).followers);
        // scrolling asks for page 1 (empty): page 0 is not appended twice
        scroll(lv);
        // The extra wait leaves time for a late second append to show up before the count is
        // checked.
        idle(1000);
        assertEquals(12, lv.getCount());
        // Going back to the top makes child 0 the first row, so the click lands on a known series
        // and opens its detail.
        lv.setSelection(0);
        idle(100);
        lv.getChildAt(0).performClick();
        idle(300);
        assertTrue(current(a) instanceof Fragment_serie_detail);
    }

    @Test
    public void news_paginaDa20PoiSecondaPaginaAlloScrollERigaApreLink() {
        Activity_main a = open(R.id.nav_news);
        ListView lv = list(a, R.id.list_news_list);
        // The first news page has 20 items; the wait and re-check that follow show the first load
        // does not pull in a second page by itself.
        waitUntil(() -> lv.getCount() == 20);
        idle(500);
        assertEquals(20, lv.getCount());
        scroll(lv);
        // Scrolling to the end loads the second page, which adds 4 items for 24 in total.
        waitUntil(() -> lv.getCount() == 24);
        idle(1000);
        assertEquals(24, lv.getCount());
        // the empty page past the end stops the paging: with the back end gone, nothing fails
        server.stop();
        ShadowToast.reset();
        idle(1000);
        assertEquals(0, ShadowToast.shownToastCount());
        // The restarted back end is stored back in the shared server field, so the remaining steps
        // talk to a running instance.
        server = startBackend();
        lv.setSelection(0);
        idle(100);
        lv.getChildAt(0).performClick();
        // The row click must start a VIEW intent whose data is exactly that news item's link.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(((News) lv.getItemAtPosition(0)).link, i.getDataString());
    }

    @Test
    public void news_vistaRicostruitaScorsaSubitoChiedeLaPaginaUnaVolta() {
        Activity_main a = open(R.id.nav_news);
        waitUntil(() -> list(a, R.id.list_news_list).getCount() == 20);
        // Going to settings and pressing back rebuilds the news fragment's view, so the list must
        // be looked up again.
        nav(a, R.id.nav_settings);
        a.onBackPressed();
        ListView lv = list(a, R.id.list_news_list);
        // Jumping straight to the last of 20 rows has to request page two; a second request for
        // that same page would add its 4 rows again and give 28 instead of 24.
        lv.setSelection(19);
        waitUntil(() -> lv.getCount() == 24);
        idle(1000);
        assertEquals(24, lv.getCount());
    }

    @Test
    public void social_unFlingOltreLaRigaDiSogliaCaricaLaPaginaSuccessiva() throws Exception {
        // Query suffix that authenticates as giulia, using the token from her login reply.
        String giulia = "&apikey=YOUR_API_KEY&user=giulia&token="
                + get("getAuth.php?apikey=YOUR_API_KEY&user=giulia&password=giulia123").getJSONObject("auth").getString("token");
        int seen = 0;
        // The loop condition is checked only between series, so seen can go past 20 when the last
        // series toggled several episodes.
        for (int id = 1; seen < 20; id++) {   // each episode giulia sees is one row of mario's feed
            JSONArray seasons = get("getSerieDetails.php?id=" + id + giulia).getJSONObject("data").getJSONArray("Episodes");
            // JSON indices are 0-based while the toggle call takes 1-based season and episode
            // numbers, so s=0, n=2 becomes season 1, number 3.
            for (int s = 0; s < seasons.length(); s++)
                for (int n = 0; n < seasons.getJSONArray(s).length(); n++)
                    if (!seasons.getJSONArray(s).getJSONObject(n).getBoolean("Seen")) {
                        get("setEpisodeToggle.php?id_serie=" + id + "&season=" + (s + 1) + "&number=" + (n + 1) + giulia);
                        seen++;
                    }
        }
        // 7 is the feed size before these toggles (the next test waits for 7 rows); with seen =
        // 22, for example, the feed should grow to 29 rows.
        final int rows = 7 + seen;
        Activity_main a = open(R.id.nav_activity);
        ListView lv = list(a, R.id.list_activity_list);
        waitUntil(() -> lv.getCount() == 20);
        lv.setSelection(19);   // straight past the row where the next page is due
        waitUntil(() -> lv.getCount() == rows);
    }

    @Test
    public void social_righeApronoEpisodioSerieProfiloERicercaUtenti() {
        Activity_main a = open(R.id.nav_activity);
        ListView lv = list(a, R.id.list_activity_list);
        // Mario's feed starts with 7 rows, all by giulia or luca; the loop records the first
        // episode row and the first row without an episode.
        waitUntil(() -> lv.getCount() == 7);
        int ep = -1, serie = -1;
        for (int i = 0; i < 7; i++) {
            ActivitySocial s = (ActivitySocial) lv.getItemAtPosition(i);
            assertTrue(s.username.equals("giulia") || s.username.equals("luca"));
            if (s.episode != null && ep < 0) ep = i;
            if (s.episode == null && serie < 0) serie = i;
        }
        // A final copy of the row index so the lambda below can capture it.
        final int rs = serie;
        lv.getChildAt(ep).performClick();
        idle(300);
        assertTrue(current(a) instanceof Fragment_episode_detail);

        // Returning to the feed rebuilds its list, so the test waits until row rs is laid out
        // before clicking it.
        nav(a, R.id.nav_activity);
        ListView lv2 = list(a, R.id.list_activity_list);
        waitUntil(() -> lv2.getChildCount() > rs);
        lv2.getChildAt(rs).performClick();
        idle(300);
        assertTrue(current(a) instanceof Fragment_serie_detail);

        nav(a, R.id.nav_activity);
        ListView lv3 = list(a, R.id.list_activity_list);
        waitUntil(() -> lv3.getChildCount() > 0);
        // A click on the row's image opens that user's profile rather than the series or episode.
        lv3.getChildAt(0).findViewById(R.id.img_item_activity).performClick();
        idle(300);
        assertTrue(current(a) instanceof Fragment_profile);

        nav(a, R.id.nav_activity);
        ListView users = list(a, R.id.list_activity_users);
        ((EditText) a.findViewById(R.id.txt_activity_list_search)).setText("uli");
        waitUntil(() -> users.getCount() == 1 && users.getChildCount() == 1);
        assertEquals(View.VISIBLE, users.getVisibility());
        // Back closes the visible user list and stays on the feed instead of leaving the screen.
        a.onBackPressed();
        idle(300);
        assertEquals(View.GONE, users.getVisibility());
        assertTrue(current(a) instanceof Fragment_activity_list);
        ((EditText) a.findViewById(R.id.txt_activity_list_search)).setText("giu");
        waitUntil(() -> users.getVisibility() == View.VISIBLE && users.getChildCount() == 1);
        users.getChildAt(0).performClick();
        idle(300);
        assertTrue(current(a) instanceof Fragment_profile);
    }

    @Test
    public void social_tokenRifiutato_toastColMessaggioDelServer() {
        Activity_main a = startLoggedIn("mario", "mario123");
        User u = Utility.getUser(a);
        // The stored user gets a token the back end rejects, so the feed request fails and the
        // toast must show the server's own message.
        u.token = "scaduto";
        Utility.setUser(a, u);
        nav(a, R.id.nav_activity);
        waitUntil(() -> "Sessione non valida".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(a, R.id.list_activity_list).getCount());
    }

    @Test
    public void impostazioni_dataShiftDonazioneInformazioniLogout() {
        Activity_main a = open(R.id.nav_settings);
        assertTrue(current(a) instanceof Fragment_settings);
        // Data shift starts off, and the click stores the new value at once, since the check comes
        // right after it with no wait.
        assertFalse(Utility.getDataShift(a));
        a.findViewById(R.id.chk_settings_datashift).performClick();
        assertTrue(Utility.getDataShift(a));

        a.findViewById(R.id.label_settings_donation).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The donation label opens a VIEW intent on an https address.
        assertTrue(i.getDataString().startsWith("https://"));

        a.findViewById(R.id.label_settings_informations).performClick();
        idle(300);
        assertTrue(current(a) instanceof Fragment_settings_informations);
        a.onBackPressed();
        idle(300);
        // After returning from the information screen, the checkbox is restored from the stored
        // setting.
        assertTrue(((CheckBox) a.findViewById(R.id.chk_settings_datashift)).isChecked());

        // Logout clears the stored user and shows the login screen.
        a.findViewById(R.id.label_settings_logout).performClick();
        idle(300);
        assertTrue(current(a) instanceof Fragment_login);
        assertNull(Utility.getUser(a));
    }

    /**
     * Earlier notifications are cleared first so the count below reflects only this message; kv
     * holds keys at even indices and values at odd ones.
     */
    static Notification push(String... kv) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        Intent in = new Intent();
        for (int i = 0; i < kv.length; i += 2) in.putExtra(kv[i], kv[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, in).create().startCommand(0, 1);
        // One message must produce at most one notification; null is returned when it produced
        // none.
        assertTrue(shadowOf(nm).size() <= 1);
        return shadowOf(nm).size() == 0 ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    static String extra(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void push_titoloPrimaDellaBarraBodyVinceSuMessageSenzaChiaviNiente() throws Exception {
        // The body is split at the bar into title and text, and tapping the notification opens
        // Activity_main.
        Notification n = push("body", "Titolo|Testo");
        assertEquals("Titolo", extra(n, Notification.EXTRA_TITLE));
        assertEquals("Testo", extra(n, Notification.EXTRA_TEXT));
        assertEquals(Activity_main.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A message without a bar gets the app name as title and the whole string as text.
        n = push("message", "Nuovo episodio");
        assertEquals("TV Shows Manager", extra(n, Notification.EXTRA_TITLE));
        assertEquals("Nuovo episodio", extra(n, Notification.EXTRA_TEXT));

        // When both keys are present, body is used and message is ignored.
        n = push("message", "M|m", "body", "B|b");
        assertEquals("B", extra(n, Notification.EXTRA_TITLE));
        assertEquals("b", extra(n, Notification.EXTRA_TEXT));

        // Extras with neither key post nothing.
        assertNull(push("altro", "x|y"));

        // two stacked notifications: a tap on one leaves the other's working
        push("body", "Uno|a");
        // The second message is sent directly instead of through push, which would cancel the
        // first notification.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("body", "Due|bb")).create().startCommand(0, 1);
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, all.size());
        // Firing the first notification's intent must leave the second one's PendingIntent
        // uncanceled.
        all.get(0).contentIntent.send();
        assertFalse(shadowOf(all.get(1).contentIntent).isCanceled());
    }
}

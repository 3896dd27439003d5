/*
 * Robolectric tests for the series detail, watchlist and profile screens, the Serie, SerieFull,
 * Season and SeasonItem models, and the server error toasts. The screen tests log in as mario, act
 * on the view of the current fragment and compare the text shown with what the back end reports.
 * After each click they poll the back end through api until it reflects the change, because the
 * screens send their requests in the background. The helpers v, t, list, row and rows all read the
 * fragment that is current at the moment of the call, so after each navigation they follow the new
 * screen. regoleSerieStagioniProgresso builds the models directly from JSON literals, with no
 * activity.
 */
package it.quaterex.tvshowsmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.quaterex.tvshowsmanager.Items.SeasonItem;
import it.quaterex.tvshowsmanager.Objects.Episode;
import it.quaterex.tvshowsmanager.Objects.Season;
import it.quaterex.tvshowsmanager.Objects.Serie;
import it.quaterex.tvshowsmanager.Objects.SerieFull;
import it.quaterex.tvshowsmanager.Utility.Utility;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import st.lowlevel.storo.Storo;

/** Series detail, watchlist and profile, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SerieWatchlistProfileTest extends AppDriver {
    /**
     * Each UI test sets this first; every helper below reads it.
     */
    Activity_main a;

    /**
     * The lookup goes through the fragment that is current when called, so it follows navigation
     * without any saved reference.
     */
    private View v(int id) { return AppDriver.current(a).getView().findViewById(id); }

    private String t(int id) { return ((TextView) v(id)).getText().toString(); }

    private ListView list(int id) { return (ListView) v(id); }

    /**
     * A fresh row is built from the adapter with no recycled view, so rows outside the visible
     * area can be inspected too.
     */
    private View row(int id, int i) { return list(id).getAdapter().getView(i, null, list(id)); }

    /** The text of view txt in each row of list id, "|"-joined. */
    private String rows(int id, int txt) {
        // Each row's text is followed by a bar, as in "Stagione 1|Stagione 2|"; an empty list
        // gives "".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list(id).getAdapter().getCount(); i++)
            s.append(((TextView) row(id, i).findViewById(txt)).getText()).append('|');
        return s.toString();
    }

    private void open(Fragment f) {
        // The fragment is added to the back stack under the tag "fragment_corrente", so back
        // returns to the previous screen; the commit is not immediate, so callers wait for the new
        // fragment.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, f, "fragment_corrente")
                .addToBackStack("").commit();
    }

    /**
     * Clicks, then blocks until the expected fragment class is current.
     */
    private void click(int id, Class<?> c) { v(id).performClick(); AppDriver.await(a, c); }

    private void back(Class<?> c) { a.onBackPressed(); AppDriver.await(a, c); }

    /** What the back end answers mario now (data of call, e.g. "getProfile.php?username=sara"). */
    private Object api(String call) {
        try {
            // Mario's base params are joined with & or ? depending on whether the call already has
            // a query, and only the data field of the reply is returned.
            return AppDriver.get(call + (call.contains("?") ? "&" : "?") + Utility.getBaseParams(a)).get("data");
        } catch (Exception e) {
            // Wrapping the exception lets the lambdas given to waitUntil call this without a
            // throws clause.
            throw new AssertionError(e);
        }
    }

    private JSONObject details() { return (JSONObject) api("getSerieDetails.php?id=1"); }

    /**
     * optBoolean gives false when the key is missing, so a missing flag reads as unset.
     */
    private boolean flag(String key) { return details().optBoolean(key); }

    private void loadedDetail() {
        AppDriver.await(a, Fragment_serie_detail.class);
        // "Visti" shows up once the details have loaded, so this also waits for a re-created
        // detail view after back.
        AppDriver.waitUntil(() -> t(R.id.txt_serie_detail_episodes_seen).startsWith("Visti"));
    }

    @Test
    public void dettaglioSerie() throws Exception {
        a = AppDriver.startLoggedIn("mario", "mario123");
        open(Fragment_serie_detail.newInstance(1, "Ombre su Milano"));
        loadedDetail();
        // For series 1, mario has seen 5 of its 9 episodes.
        assertEquals("2 utenti|2017|In corso|Rai 1|7.0 /10|Visti 5 su 9 totali", String.join("|",
                t(R.id.txt_serie_detail_followers), t(R.id.txt_serie_detail_year), t(R.id.txt_serie_detail_status),
                t(R.id.txt_serie_detail_network), t(R.id.txt_serie_detail_voto), t(R.id.txt_serie_detail_episodes_seen)));
        assertEquals("Stagione 1|Stagione 2|", rows(R.id.list_serie_detail_seasons, R.id.txt_item_season));
        // Row 1 is Stagione 2, whose episodes are 1201 to 1205.
        row(R.id.list_serie_detail_seasons, 1).performClick();
        AppDriver.await(a, Fragment_episodes_list.class);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list(R.id.list_episode_list).getCount(); i++)
            ids.append(((Episode) list(R.id.list_episode_list).getItemAtPosition(i)).idEpisode).append(' ');
        assertEquals("1201 1202 1203 1204 1205 ", ids.toString());
        back(Fragment_serie_detail.class);
        loadedDetail();

        click(R.id.btn_serie_detail_actors, Fragment_actors_list.class);
        assertEquals("Marco Bellini|Elena Rosati|Paolo Greco|", rows(R.id.list_actor_list, R.id.txt_item_actor_name));
        // The actor row opens a Wikipedia page built from the actor's name.
        row(R.id.list_actor_list, 0).findViewById(R.id.layout_item_actor).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://it.wikipedia.org/wiki/Marco Bellini", i.getDataString());
        back(Fragment_serie_detail.class);
        loadedDetail();

        // notification check boxes: stored, kept when the screen opens again, removed when unchecked
        v(R.id.chk_serie_detail_notifiche_subs).performClick();
        v(R.id.chk_serie_detail_notifiche_streaming).performClick();
        assertTrue(Storo.contains("s1-subs") && Storo.contains("s1-streaming"));
        // A new detail instance must read the stored state back into both boxes.
        open(Fragment_serie_detail.newInstance(1, "Ombre su Milano"));
        loadedDetail();
        assertTrue(((CheckBox) v(R.id.chk_serie_detail_notifiche_subs)).isChecked());
        assertTrue(((CheckBox) v(R.id.chk_serie_detail_notifiche_streaming)).isChecked());
        v(R.id.chk_serie_detail_notifiche_subs).performClick();
        assertFalse(Storo.contains("s1-subs"));
        assertTrue(Storo.contains("s1-streaming"));

        // archive (followed), unfollow, wishlist (not followed), follow again
        assertEquals("ARCHIVIA", t(R.id.btn_serie_detail_serie_archive));
        // The label flips at once; the server state is polled after it because the request runs in
        // the background.
        v(R.id.btn_serie_detail_serie_archive).performClick();
        assertEquals("DISARCHIVIA", t(R.id.btn_serie_detail_serie_archive));
        AppDriver.waitUntil(() -> flag("Archived"));
        // After removal the add button appears and the archive button becomes the wishlist toggle,
        // labelled "DA INIZIARE".
        v(R.id.btn_serie_detail_serie_remove).performClick();
        assertEquals(View.VISIBLE, v(R.id.btn_serie_detail_serie_add).getVisibility());
        assertEquals("DA INIZIARE", t(R.id.btn_serie_detail_serie_archive));
        AppDriver.waitUntil(() -> !flag("Added"));
        v(R.id.btn_serie_detail_serie_archive).performClick();
        assertEquals("DA NON INIZIARE", t(R.id.btn_serie_detail_serie_archive));
        AppDriver.waitUntil(() -> flag("InWishlist"));
        // Following again must clear both the wishlist and archived flags on the server.
        v(R.id.btn_serie_detail_serie_add).performClick();
        AppDriver.waitUntil(() -> flag("Added") && !flag("InWishlist") && !flag("Archived"));
    }

    @Test
    public void watchlist() throws Exception {
        a = AppDriver.startLoggedIn("mario", "mario123");
        AppDriver.nav(a, R.id.nav_watchlist);
        AppDriver.await(a, Fragment_watchlist.class);
        // Mario's watchlist has 4 series, and the counts below are their unseen episodes.
        AppDriver.waitUntil(() -> list(R.id.list_watchlist).getCount() == 4);
        assertEquals("Ombre su Milano|Stellar Drift|La Casa sul Lago|Codice Rosso|",
                rows(R.id.list_watchlist, R.id.txt_item_watchlist_name_serie));
        assertEquals("2|1|3|2|", rows(R.id.list_watchlist, R.id.txt_item_watchlist_count));
        // A count of 1 uses the singular EPISODIO.
        assertEquals("EPISODI|EPISODIO|EPISODI|EPISODI|", rows(R.id.list_watchlist, R.id.txt_item_watchlist_text));

        row(R.id.list_watchlist, 0).findViewById(R.id.label_item_watchlist_link).performClick();
        loadedDetail();
        assertEquals("Rai 1", t(R.id.txt_serie_detail_network));
        back(Fragment_watchlist.class);
        AppDriver.waitUntil(() -> list(R.id.list_watchlist).getCount() == 4);

        // Row 2, La Casa sul Lago, lists its 3 unseen episodes, the last with id 3104.
        row(R.id.list_watchlist, 2).findViewById(R.id.label_item_watchlist_list).performClick();
        AppDriver.await(a, Fragment_episodes_list.class);
        assertEquals(3, list(R.id.list_episode_list).getCount());
        assertEquals(3104, ((Episode) list(R.id.list_episode_list).getItemAtPosition(2)).idEpisode);
        back(Fragment_watchlist.class);
        AppDriver.waitUntil(() -> list(R.id.list_watchlist).getCount() == 4);

        // "all" marks the row's episodes as seen and drops the row locally at once, with no wait
        // before the check.
        row(R.id.list_watchlist, 0).findViewById(R.id.label_item_watchlist_all).performClick();
        assertEquals("Stellar Drift|La Casa sul Lago|Codice Rosso|",
                rows(R.id.list_watchlist, R.id.txt_item_watchlist_name_serie));
        // The trailing comma stops IDSerie 1 from also matching ids such as 10 or 12.
        AppDriver.waitUntil(() -> !api("getWatchlist.php").toString().contains("\"IDSerie\":1,"));
        // Row 0 had 2 unseen episodes; they are the second and third of season 2, while the fourth
        // stays unseen.
        JSONArray season2 = details().getJSONArray("Episodes").getJSONArray(1);
        assertTrue(season2.getJSONObject(1).getBoolean("Seen") && season2.getJSONObject(2).getBoolean("Seen"));
        assertFalse(season2.getJSONObject(3).getBoolean("Seen"));
    }

    private void loadedProfile(String user) {
        AppDriver.await(a, Fragment_profile.class);
        // Checking the username as well is needed when one profile opens another: the fragment
        // class is already current, so waiting for the class alone would pass on the old profile.
        AppDriver.waitUntil(() -> t(R.id.txt_profile_time).startsWith("Tempo") && t(R.id.txt_profile_username).equals(user));
    }

    private String followState(String call) {
        JSONObject p = (JSONObject) api(call);
        // Gives, for example, "true true" when the profile reports it is followed and mario is in
        // its follower list.
        return p.optBoolean("IsFollowed") + " " + p.optJSONArray("Follower").toString().contains("\"mario\"");
    }

    @Test
    public void profilo() throws Exception {
        a = AppDriver.startLoggedIn("mario", "mario123");
        AppDriver.nav(a, R.id.nav_profile);
        loadedProfile("mario");
        assertEquals("Appassionato di gialli e fantascienza, guardo tutto in streaming.|Tempo trascorso: 1 giorno 2 ore|"
                + "Serie TV: 8|In corso (6)|Terminate (1)|Archiviate (1)|Da iniziare (1)|Follower (2)|Following (2)",
                String.join("|", t(R.id.txt_profile_description), t(R.id.txt_profile_time), t(R.id.txt_profile_series),
                        t(R.id.label_profile_continuing), t(R.id.label_profile_terminated), t(R.id.label_profile_archived),
                        t(R.id.label_profile_wishlist), t(R.id.label_profile_followers), t(R.id.label_profile_followings)));
        // On mario's own profile the follow button is hidden.
        assertEquals(View.GONE, v(R.id.btn_profile_follow).getVisibility());

        click(R.id.label_profile_terminated, Fragment_serie_list.class);
        assertEquals("Il Commissario Neri|", rows(R.id.list_serie_list, R.id.txt_item_serie_title));
        back(Fragment_profile.class);
        loadedProfile("mario");
        click(R.id.label_profile_activity, Fragment_activity_list.class);
        assertEquals("Elenco attività di mario", a.getSupportActionBar().getTitle());
        AppDriver.waitUntil(() -> list(R.id.list_activity_list).getCount() > 0);
        back(Fragment_profile.class);
        loadedProfile("mario");

        click(R.id.label_profile_followings, Fragment_followers_list.class);
        assertEquals("giulia|luca|", rows(R.id.list_follower_list, R.id.txt_item_follower_username));
        row(R.id.list_follower_list, 0).performClick();
        loadedProfile("giulia");
        // Mario already follows giulia, so her profile offers to unfollow.
        assertEquals("NON SEGUIRE PIÙ", t(R.id.btn_profile_follow));
        click(R.id.label_profile_followers, Fragment_followers_list.class);
        assertEquals("mario|sara|", rows(R.id.list_follower_list, R.id.txt_item_follower_username));
        // Row 1 of giulia's followers is sara, whom mario does not follow yet.
        row(R.id.list_follower_list, 1).performClick();
        loadedProfile("sara");
        assertEquals(View.VISIBLE, v(R.id.btn_profile_follow).getVisibility());
        assertEquals("SEGUI", t(R.id.btn_profile_follow));
        v(R.id.btn_profile_follow).performClick();
        // The label flips at once, while the server catches up and is polled through followState.
        assertEquals("NON SEGUIRE PIÙ", t(R.id.btn_profile_follow));
        AppDriver.waitUntil(() -> followState("getProfile.php?username=sara").equals("true true"));
        v(R.id.btn_profile_follow).performClick();
        assertEquals("SEGUI", t(R.id.btn_profile_follow));
        AppDriver.waitUntil(() -> followState("getProfile.php?username=sara").equals("false false"));
    }

    private static String ep(boolean seen) {
        // One episode of series 3 whose seen flag is the only part that varies.
        return "{IDEpisode:1,IDSerie:3,Season:1,Number:1,Date:'2020-01-01',Title:'t',NameSerie:'X',Seen:" + seen + "}";
    }

    /**
     * Shared opening of a series JSON; each test appends Status, Plot and any further fields, then
     * the closing brace. org.json accepts the unquoted keys and single quotes.
     */
    private static final String BASE = "{IDSerie:3,NameSerie:'X',Year:2020,Network:'N',Follower:1,Added:true,";

    @Test
    public void regoleSerieStagioniProgresso() throws Exception {
        Serie s = new Serie(new JSONObject(BASE + "Status:'Continuing',Plot:''}"));
        assertEquals("In corso", s.status);
        assertEquals("Trama non disponibile", s.plot);
        // Lowercase 'continuing' gives "Terminata", so only the exact "Continuing" maps to "In
        // corso"; a non-empty plot is kept as is.
        s = new Serie(new JSONObject(BASE + "Status:'continuing',Plot:'p'}"));
        assertEquals("Terminata", s.status);
        assertEquals("p", s.plot);

        String e1 = ep(true), e0 = ep(false);
        // Each inner array of Episodes becomes a season numbered from its 1-based position; seen
        // counts are 1 of 2 and 2 of 3, so 3 of 5 in total.
        SerieFull f = new SerieFull(new JSONObject(BASE + "Status:'Ended',Plot:'p',Vote:7.5,Archived:true,InWishlist:false,"
                + "Episodes:[[" + e1 + "," + e0 + "],[" + e1 + "," + e1 + "," + e0 + "]],Actors:[],Friends:['giulia']}"));
        assertEquals("Terminata", f.status);
        assertEquals(7.5f, f.vote, 0f);
        assertTrue(f.archived);
        assertEquals(2, f.seasons.size());
        assertEquals(2, f.seasons.get(1).number);
        assertEquals("1/2 2/3 3/5", f.seasons.get(0).numEpisodesSeen() + "/" + f.seasons.get(0).numEpisodes() + " "
                + f.seasons.get(1).numEpisodesSeen() + "/" + f.seasons.get(1).numEpisodes() + " "
                + f.numEpisodesSeen() + "/" + f.numEpisodes());
        assertEquals(1, f.friends.size());

        // SeasonItem: counts and integer percentage; an empty season gives 0 and counts as complete,
        // so one reused row is green for the incomplete season, then loses the green
        String[] cases = {"[" + e1 + "," + e1 + "," + e1 + "," + e0 + "," + e0 + "," + e0 + "," + e0 + "," + e0 + "]", "[]"};
        // 3 of 8 seen gives 300 / 8 = 37 after integer division; the empty season gives 0/0 and 0.
        String[] expected = {"Stagione 2 3/8 37", "Stagione 2 0/0 0"};
        // One item is bound twice, as a recycled list row would be.
        SeasonItem item = new SeasonItem(RuntimeEnvironment.getApplication());
        TextView nums = (TextView) item.findViewById(R.id.txt_item_season_numbers);
        for (int i = 0; i < 2; i++) {
            item.bind(new Season(new JSONArray(cases[i]), 2));
            assertEquals(expected[i], ((TextView) item.findViewById(R.id.txt_item_season)).getText() + " "
                    + nums.getText() + " "
                    + ((ProgressBar) item.findViewById(R.id.progress_item_season)).getProgress());
            // The green color must be set on the first bind and gone after rebinding, so bind has
            // to reset it.
            assertEquals(i == 0, nums.getCurrentTextColor() == Color.parseColor("#43A047"));
        }
    }

    @Test
    public void erroreServer() {
        a = AppDriver.startLoggedIn("mario", "mario123");
        // With the back end stopped before navigating, the two screens report the failure with
        // different wording.
        server.stop();
        AppDriver.nav(a, R.id.nav_watchlist);
        AppDriver.await(a, Fragment_watchlist.class);
        AppDriver.waitUntil(() -> "Errore server".equals(ShadowToast.getTextOfLatestToast()));
        open(Fragment_serie_detail.newInstance(1, "Ombre su Milano"));
        AppDriver.await(a, Fragment_serie_detail.class);
        AppDriver.waitUntil(() -> "Errore del server".equals(ShadowToast.getTextOfLatestToast()));
    }
}

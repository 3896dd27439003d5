/*
 * Checks under Robolectric the app's start and drawer navigation, its back handling, process
 * restore, log in and series search, all against the back end that AppDriver runs, plus the
 * Utility rules for the stored user, allowAuth and isSameDay. The small helpers at the top fill
 * the login form, test whether a view is visible and fetch the drawer menu. Each test drives an
 * Activity_main through clicks and menu selections. Before asserting on anything that depends on a
 * back-end answer, it polls with waitUntil or idles for a set time. The inherited server field is
 * shared by the tests, and login_passwordNelCorpo stops it and starts a new one.
 */
package it.quaterex.tvshowsmanager;

import static it.quaterex.tvshowsmanager.CalendarEpisodesAgendaTest.text;
import static org.junit.Assert.*;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import it.quaterex.tvshowsmanager.Objects.Episode;
import it.quaterex.tvshowsmanager.Objects.Serie;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start and drawer, log in and series search, and the Utility rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginSearchTest extends AppDriver {

    /**
     * Builds a User from the same user and token fields that a successful getAuth answer carries,
     * so a test can plant a stored user with any token, such as "ffff", which the back end never
     * issued.
     */
    static User user(String name, String token) throws Exception {
        return new User(new JSONObject().put("user", name).put("token", token));
    }

    /**
     * Both fields are filled before the click so the submit sees them. The answer is not awaited
     * here, so callers must wait for the resulting toast or screen.
     */
    static void login(Activity_main a, String user, String password) {
        ((EditText) a.findViewById(R.id.txt_login_user)).setText(user);
        ((EditText) a.findViewById(R.id.txt_login_password)).setText(password);
        a.findViewById(R.id.btn_login_submit).performClick();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    static boolean shown(Activity_main a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Menu drawerMenu(Activity_main a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void avvio_senzaUtenteLogin_conUtenteSalvatoCalendario() {
        // With no saved user the first start shows the login screen; once startLoggedIn has saved
        // one, a fresh start skips login and opens the calendar.
        assertTrue(current(startApp()) instanceof Fragment_login);
        startLoggedIn("mario", "mario123");
        Activity_main again = startApp();
        idle(500);
        assertTrue(current(again) instanceof Fragment_calendar);
    }

    @Test
    public void avvio_ogniVoceDelDrawerApreLaSuaSchermata() {
        Activity_main a = startLoggedIn("mario", "mario123");
        Menu m = drawerMenu(a);
        Class<?>[] expected = {Fragment_calendar.class, Fragment_agenda.class, Fragment_watchlist.class,
                Fragment_profile.class, Fragment_explore.class, Fragment_news_list.class,
                Fragment_activity_list.class, Fragment_settings.class};
        // Index i of expected must match drawer item i, and the size check makes any added or
        // removed menu item fail the test.
        assertEquals(expected.length, m.size());
        for (int i = expected.length - 1; i >= 0; i--) {   // calendar last: it is the start screen
            a.onNavigationItemSelected(m.getItem(i));
            idle(300);
            // The item's title is the failure message, so a mismatch names the drawer entry that
            // opened the wrong screen.
            assertEquals(m.getItem(i).getTitle().toString(), expected[i], current(a).getClass());
        }
    }

    @Test
    public void avvio_backChiudeDrawerPoiRicercaPoiTornaIndietro() {
        Activity_main a = startLoggedIn("mario", "mario123");
        a.onNavigationItemSelected(drawerMenu(a).findItem(R.id.nav_news));
        idle(300);
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // Back must undo the layers from the top down: the first press only closes the drawer, the
        // second closes the search, and the third pops news back to the calendar.
        a.searchView.showSearch();
        // Opening without animation leaves the drawer open at once, so only the close in the next
        // steps needs waiting for.
        drawer.openDrawer(GravityCompat.START, false);
        idle(100);
        a.onBackPressed();
        waitUntil(() -> {   // the close animation moves only as the drawer is drawn
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertTrue(a.searchView.isSearchOpen());
        assertTrue(current(a) instanceof Fragment_news_list);
        a.onBackPressed();
        assertFalse(a.searchView.isSearchOpen());
        assertTrue(current(a) instanceof Fragment_news_list);
        a.onBackPressed();
        idle(300);
        assertTrue(current(a) instanceof Fragment_calendar);
    }

    /** A restored process gets back the screen shown, its data and the screens behind it. */
    @Test
    public void avvio_ripristinoDelProcesso_schermataDatiEPilaRestano() throws Exception {
        Activity_main a = startLoggedIn("mario", "mario123");
        nav(a, R.id.nav_settings);
        // restore() hands back a new Activity_main, so a is reassigned after every restore and all
        // later lookups must use it.
        a = restore();
        assertTrue(current(a) instanceof Fragment_settings);
        a.onBackPressed();
        await(a, Fragment_calendar.class);

        CalendarEpisodesAgendaTest.openDay(a, LocalDate.now());
        String day = a.getSupportActionBar().getTitle().toString();
        a = restore();
        await(a, Fragment_episodes_list.class);
        assertEquals(day, a.getSupportActionBar().getTitle());
        ListView episodes = (ListView) a.findViewById(R.id.list_episode_list);
        assertEquals(5, episodes.getCount());
        Episode e = (Episode) episodes.getItemAtPosition(0);
        episodes.getChildAt(0).performClick();
        await(a, Fragment_episode_detail.class);
        a = restore();
        await(a, Fragment_episode_detail.class);
        assertEquals(e.serie_name, text(a, R.id.txt_episode_detail_name_serie));

        a.findViewById(R.id.link_episode_detail_serie_detail).performClick();
        await(a, Fragment_serie_detail.class);
        a = restore();
        // b, c, d and f are effectively final copies of a, needed because a lambda may only
        // capture locals that are never reassigned.
        Activity_main b = a;
        await(b, Fragment_serie_detail.class);
        assertEquals(e.serie_name, b.getSupportActionBar().getTitle());
        // Waits until the label shows a count of at least one, so the text compared with the
        // restored actor list is the loaded one, not a placeholder.
        waitUntil(() -> text(b, R.id.txt_serie_detail_actors).matches("Guarda [1-9]\\d* attori"));
        String actors = text(b, R.id.txt_serie_detail_actors);
        b.findViewById(R.id.btn_serie_detail_actors).performClick();
        await(b, Fragment_actors_list.class);
        a = restore();
        await(a, Fragment_actors_list.class);
        assertEquals(e.serie_name, a.getSupportActionBar().getTitle());
        assertEquals(actors, "Guarda " + ((ListView) a.findViewById(R.id.list_actor_list)).getCount() + " attori");
        a.onBackPressed();
        await(a, Fragment_serie_detail.class);

        nav(a, R.id.nav_profile);
        Activity_main c = a;
        waitUntil(() -> text(c, R.id.label_profile_terminated).equals("Terminate (1)"));
        c.findViewById(R.id.label_profile_terminated).performClick();
        await(c, Fragment_serie_list.class);
        a = restore();
        await(a, Fragment_serie_list.class);
        assertEquals("Il Commissario Neri", ((Serie) ((ListView) a.findViewById(R.id.list_serie_list)).getItemAtPosition(0)).name);
        a.onBackPressed();
        Activity_main d = a;
        await(d, Fragment_profile.class);
        waitUntil(() -> text(d, R.id.label_profile_followings).equals("Following (2)"));
        d.findViewById(R.id.label_profile_followings).performClick();
        await(d, Fragment_followers_list.class);
        a = restore();
        await(a, Fragment_followers_list.class);
        assertEquals(2, ((ListView) a.findViewById(R.id.list_follower_list)).getCount());
        a.onBackPressed();
        Activity_main f = a;
        await(f, Fragment_profile.class);
        // Both the user name and the activity label must be filled, which shows the profile data
        // has loaded before its label is clicked.
        waitUntil(() -> text(f, R.id.txt_profile_username).equals("mario") && text(f, R.id.label_profile_activity).length() > 0);
        f.findViewById(R.id.label_profile_activity).performClick();
        await(f, Fragment_activity_list.class);
        a = restore();
        await(a, Fragment_activity_list.class);
        assertEquals("Elenco attività di mario", a.getSupportActionBar().getTitle());
    }

    @Test
    public void login_erratoMostraMessaggioDelServer_buonoSalvaUtenteEApreCalendario() {
        Activity_main a = startApp();
        login(a, "mario", "sbagliata");
        // A wrong password leaves the login screen and stores no user, and the toast carries the
        // back end's own message.
        waitUntil(() -> "Username o password errati".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current(a) instanceof Fragment_login);
        assertNull(Utility.getUser(a));
        login(a, "mario", "mario123");
        waitUntil(() -> current(a) instanceof Fragment_calendar);
        assertEquals("mario", Utility.getUser(a).username);
        // getAuth builds the token from 16 random bytes written as two hex digits each, hence 32
        // characters.
        assertEquals(32, Utility.getUser(a).token.length());
    }

    /** The password goes in the body, and an answer that comes once the screen is gone is dropped. */
    @Test
    public void login_passwordNelCorpo_rispostaDopoLUscita() throws Exception {
        Activity_main a = startApp();
        // The shared server is stopped so the gate can take the request instead; the gate gets the
        // request list, a latch and a canned failed-auth answer.
        server.stop();
        List<String> requests = new CopyOnWriteArrayList<>();
        CountDownLatch open = new CountDownLatch(1);
        HttpServer gate = gate(requests, open, "{\"auth\":{\"valid\":false,\"message\":\"Username o password errati\"}}");
        try {
            Fragment login = current(a);
            login(a, "mario", "segreta");
            waitUntil(() -> requests.size() == 1);
            // The query carries only user and apikey, while the password follows after a space,
            // which is where the recorded request puts the body. The request itself is the failure
            // message.
            assertTrue(requests.get(0), requests.get(0).startsWith("POST /getAuth.php?user=mario&apikey=YOUR_API_KEY password=segreta"));
            // The activity is torn down before the latch is released, so the answer reaches a
            // login fragment that has no activity any more (checked next). The test passes if
            // handling that late answer throws nothing.
            controller.pause().stop().destroy();
            assertNull(login.getActivity());
            open.countDown();
            idle(1000);
        } finally {
            open.countDown();
            gate.stop(0);
            server = startBackend();
        }
    }

    @Test
    public void ricerca_righeSegnapostoEApreDettaglioSerie() {
        Activity_main a = startLoggedIn("mario", "mario123");
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_search, 0));
        assertTrue(a.searchView.isSearchOpen());
        assertTrue(shown(a, R.id.search_layout));
        // The query field is the search view's first child.
        EditText query = (EditText) a.searchView.getChildAt(0);
        ListView list = (ListView) a.findViewById(R.id.list_search_serie);
        query.setText("the");
        // The back end matches names by case-insensitive substring, so "the" gives two rows, "zzz"
        // gives none and shows the no-results placeholder, and an empty query brings back the
        // starting placeholder and its image.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        query.setText("zzz");
        waitUntil(() -> shown(a, R.id.txt_search_placeholder2));
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(shown(a, R.id.txt_search_placeholder));
        query.setText("");
        waitUntil(() -> shown(a, R.id.txt_search_placeholder));
        assertTrue(shown(a, R.id.img_search_placeholder));
        assertFalse(shown(a, R.id.txt_search_placeholder2));
        query.setText("harbor");
        // The child count is checked as well as the adapter count, so the row view exists and can
        // be clicked.
        waitUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertFalse(shown(a, R.id.txt_search_placeholder2));
        list.getChildAt(0).performClick();
        idle(300);
        // Picking a result closes the search and its layout and opens that series' detail, titled
        // with its name.
        assertFalse(a.searchView.isSearchOpen());
        assertFalse(shown(a, R.id.search_layout));
        assertTrue(current(a) instanceof Fragment_serie_detail);
        assertEquals("The Night Harbor", a.getSupportActionBar().getTitle());
    }

    @Test
    public void utility_utenteSalvato_allowAuth_isSameDay() throws Exception {
        Activity_main a = startLoggedIn("mario", "mario123");
        User mario = Utility.getUser(a);
        Utility.setUser(a, user("x", "t"));
        assertEquals("x", Utility.getUser(a).username);
        assertEquals("t", Utility.getUser(a).token);
        // Both an empty string and an object without fields read back as no user.
        for (String none : new String[]{"", "{}"}) {
            a.getPreferences(0).edit().putString("user", none).commit();
            assertNull(Utility.getUser(a));
        }
        Utility.setUser(a, mario);
        assertTrue(Utility.allowAuth(a, "{\"auth\":{\"valid\":true},\"data\":[]}"));
        // A non-JSON answer gives false but keeps the user and the calendar. Only an auth object
        // with valid false logs out and shows login (checked below).
        assertFalse(Utility.allowAuth(a, "<html>Errore</html>"));
        idle(200);
        assertNotNull(Utility.getUser(a));
        assertTrue(current(a) instanceof Fragment_calendar);
        assertFalse(Utility.allowAuth(a, "{\"auth\":{\"valid\":false,\"message\":\"Sessione non valida\"}}"));
        idle(200);
        assertNull(Utility.getUser(a));
        assertTrue(current(a) instanceof Fragment_login);

        Calendar day = new GregorianCalendar(2024, Calendar.MARCH, 10, 8, 0);
        assertTrue(Utility.isSameDay(day, new GregorianCalendar(2024, Calendar.MARCH, 10, 23, 59)));
        assertFalse(Utility.isSameDay(day, new GregorianCalendar(2024, Calendar.MARCH, 11, 8, 0)));
        Calendar otherYear = new GregorianCalendar(2025, Calendar.JANUARY, 1);
        // Day 70 of 2024, which is 10 March in the leap year, falls on 11 March in 2025, so equal
        // DAY_OF_YEAR values with different years must not count as the same day.
        otherYear.set(Calendar.DAY_OF_YEAR, day.get(Calendar.DAY_OF_YEAR));
        assertFalse(Utility.isSameDay(day, otherYear));
        // A null on either side gives false rather than throwing.
        assertFalse(Utility.isSameDay(day, null));
        assertFalse(Utility.isSameDay(null, day));
    }

    @Test
    public void tokenRifiutato_riportaAlLogin() throws Exception {
        Activity_main a = startApp();
        Utility.setUser(a, user("mario", "ffff"));
        a.searchView.showSearch();
        ((EditText) a.searchView.getChildAt(0)).setText("the");
        waitUntil(() -> Utility.getUser(a) == null);
        idle(200);
        assertTrue(current(a) instanceof Fragment_login);
        // The rejected search must not be shown as a search with no results.
        assertFalse(shown(a, R.id.txt_search_placeholder2));

        Utility.setUser(a, user("mario", "ffff"));
        a.onNavigationItemSelected(drawerMenu(a).findItem(R.id.nav_news));
        waitUntil(() -> current(a) instanceof Fragment_login && Utility.getUser(a) == null);

        Utility.setUser(a, user("mario", "ffff"));
        Activity_main b = startApp();
        waitUntil(() -> current(b) instanceof Fragment_login && Utility.getUser(b) == null);
    }
}

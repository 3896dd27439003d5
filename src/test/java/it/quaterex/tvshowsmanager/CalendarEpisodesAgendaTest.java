package it.quaterex.tvshowsmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.widget.*;

import backend.BackendServer;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import it.quaterex.tvshowsmanager.Items.EpisodeAgendaItem;
import it.quaterex.tvshowsmanager.Objects.*;
import it.quaterex.tvshowsmanager.Utility.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Calendar, episode list, episode detail and agenda, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEpisodesAgendaTest extends AppDriver {
    final LocalDate t = LocalDate.now();

    /** What the back end reports for day d (the stored user's token). */
    static JSONArray day(Activity_main a, LocalDate d) throws Exception {
        return get("getUserMonthEpisodes.php?" + Utility.getBaseParams(a) + "&year=" + d.getYear()
                + "&month=" + d.getMonthValue()).getJSONArray("data").getJSONArray(d.getDayOfMonth() - 1);
    }

    static JSONObject ep(Activity_main a, LocalDate d, int id) throws Exception {
        JSONArray x = day(a, d);
        int i = 0;
        while (x.getJSONObject(i).getInt("IDEpisode") != id) i++;
        return x.getJSONObject(i);
    }

    static boolean seen(Activity_main a, LocalDate d, int id) {
        try { return ep(a, d, id).getBoolean("Seen"); } catch (Exception e) { throw new AssertionError(e); }
    }

    static int count(JSONArray x, boolean unseen) throws Exception {
        int n = 0;
        for (int i = 0; i < x.length(); i++) if (!unseen || !x.getJSONObject(i).getBoolean("Seen")) n++;
        return n;
    }

    static CalendarDay cd(LocalDate d) {
        return CalendarDay.from(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
    }

    static String it(LocalDate d) {
        return d.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    static String text(Activity_main a, int id) {
        return ((TextView) find(a, id)).getText().toString();
    }

    static LocalDate ld(Calendar c) {
        return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }

    static <T extends View> T find(Activity_main a, int id) {
        return (T) current(a).getView().findViewById(id);
    }

    /** The calendar's day views for d (on every page showing d). */
    static List<CheckedTextView> dayViews(View v, CalendarDay d, List<CheckedTextView> out) throws Exception {
        if (v instanceof CheckedTextView) {
            java.lang.reflect.Method m = v.getClass().getMethod("getDate");
            m.setAccessible(true);
            if (d.equals(m.invoke(v))) out.add((CheckedTextView) v);
        } else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dayViews(((ViewGroup) v).getChildAt(i), d, out);
        return out;
    }

    /** Shows d's month in the calendar, waits for its episodes and taps the day. */
    static void openDay(Activity_main a, LocalDate d) throws Exception {
        Fragment_calendar f = (Fragment_calendar) current(a);
        MaterialCalendarView mcv = find(a, R.id.calendar_month);
        mcv.setCurrentDate(cd(d));
        int n = day(a, d).length();
        waitUntil(() -> f.getEpisodesForDay(cd(d), false).size() == n);
        idle(300);
        for (CheckedTextView v : dayViews(mcv, cd(d), new ArrayList<>())) if (v.isEnabled()) { v.performClick(); break; }
        await(a, Fragment_episodes_list.class);
    }

    static View row(ListView lv, int id) {
        int i = 0;
        while (((Episode) lv.getItemAtPosition(i)).idEpisode != id) i++;
        return lv.getChildAt(i);
    }

    @Test
    public void calendario_caricaMese_cambioMese_tapGiornoApreElenco() throws Exception {
        Activity_main a = startLoggedIn("mario", "mario123");
        Fragment_calendar f = (Fragment_calendar) current(a);
        JSONArray today = day(a, t);
        waitUntil(() -> f.getEpisodesForDay(CalendarDay.today(), false).size() == today.length());
        assertEquals(5, today.length());
        assertEquals(count(today, true), f.getEpisodesForDay(CalendarDay.today(), true).size());
        LocalDate old = t.minusDays(380);   // Blue Meridian 1x01, in another month
        int n = day(a, old).length();
        assertTrue(n > 0);
        assertEquals(0, f.getEpisodesForDay(cd(old), false).size());
        ((MaterialCalendarView) find(a, R.id.calendar_month)).setCurrentDate(cd(old));
        waitUntil(() -> f.getEpisodesForDay(cd(old), false).size() == n);
        openDay(a, t);
        assertEquals(5, ((ListView) find(a, R.id.list_episode_list)).getCount());
    }

    @Test
    public void elencoEpisodi_visto_tapRiga_placeholder() throws Exception {
        Activity_main a = startLoggedIn("mario", "mario123");
        openDay(a, t);
        ListView lv = find(a, R.id.list_episode_list);
        assertEquals(View.GONE, find(a, R.id.txt_episodes_list_placeholder).getVisibility());
        Episode e = (Episode) lv.getItemAtPosition(0);
        boolean before = seen(a, t, e.idEpisode);
        lv.getChildAt(0).findViewById(R.id.btn_item_episode_seen).performClick();
        waitUntil(() -> seen(a, t, e.idEpisode) != before);
        lv.getChildAt(0).performClick();
        waitUntil(() -> current(a) instanceof Fragment_episode_detail);
        nav(a, R.id.nav_calendar);
        LocalDate empty = t.withDayOfMonth(1);
        while (day(a, empty).length() > 0) empty = empty.plusDays(1);
        openDay(a, empty);
        assertEquals(View.VISIBLE, find(a, R.id.txt_episodes_list_placeholder).getVisibility());
        assertEquals(View.VISIBLE, find(a, R.id.img_episodes_list_placeholder).getVisibility());
    }

    @Test
    public void dettaglioEpisodio_testi_visto_icone_amici_serie_recensione() throws Exception {
        Activity_main a = startLoggedIn("mario", "mario123");
        openDay(a, t);
        row(find(a, R.id.list_episode_list), 2303).performClick();   // Stellar Drift 3x03: streaming, no subtitles
        await(a, Fragment_episode_detail.class);
        assertEquals("Stellar Drift", text(a, R.id.txt_episode_detail_name_serie));
        assertEquals("3x3 - La nebulosa", text(a, R.id.txt_episode_detail_title));
        assertEquals(it(t), text(a, R.id.txt_episode_detail_date));
        assertNull(((ImageView) find(a, R.id.img_episode_detail_streaming)).getColorFilter());
        assertNotNull(((ImageView) find(a, R.id.img_episode_detail_subtitles)).getColorFilter());
        assertFalse(seen(a, t, 2303));
        find(a, R.id.btn_episode_detail_seen).performClick();
        waitUntil(() -> seen(a, t, 2303));
        ListView friends = find(a, R.id.list_episode_detali_friends);
        assertEquals("giulia", ((TextView) friends.getChildAt(0).findViewById(R.id.txt_item_friend_little)).getText().toString());
        friends.getChildAt(0).performClick();
        waitUntil(() -> current(a) instanceof Fragment_profile);
        a.onBackPressed();
        await(a, Fragment_episode_detail.class);
        find(a, R.id.link_episode_detail_serie_detail).performClick();
        waitUntil(() -> current(a) instanceof Fragment_serie_detail);
        nav(a, R.id.nav_calendar);
        openDay(a, t.minusDays(3));
        row(find(a, R.id.list_episode_list), 2301).performClick();   // 3x01: one review
        await(a, Fragment_episode_detail.class);
        ((ListView) find(a, R.id.list_episode_detail_reviews)).getChildAt(0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(ep(a, t.minusDays(3), 2301).getJSONArray("Reviews").getJSONObject(0).getString("Url"), i.getDataString());
    }

    static List<Integer> headers(ListView lv) {
        List<Integer> h = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) if (item(lv, i).episode == null) h.add(i);
        return h;
    }

    static AgendaSection item(ListView lv, int i) {
        return (AgendaSection) lv.getItemAtPosition(i);
    }

    static ListView agenda(Activity_main a) {
        nav(a, R.id.nav_agenda);
        ListView lv = find(a, R.id.list_agenda);
        waitUntil(() -> lv.getCount() > 0);
        for (int n = 0; n != lv.getCount(); idle(1000)) n = lv.getCount();   // settled
        return lv;
    }

    @Test
    public void agenda_mesi_scorrimento_oggi_visto_spostamentoData() throws Exception {
        Activity_main a = startLoggedIn("mario", "mario123");
        ListView lv = agenda(a);
        List<Integer> h = headers(lv);
        for (int k = 0; k < t.lengthOfMonth(); k++) {
            AgendaSection s = item(lv, h.get(k));
            assertEquals(t.withDayOfMonth(k + 1), ld(s.calendar));
            assertEquals(day(a, t.withDayOfMonth(k + 1)).length(), s.count_episodes);
        }
        int before = h.size();
        LocalDate next = ld(item(lv, h.get(before - 1)).calendar).plusDays(1);
        lv.setSelection(lv.getCount() - 1);
        waitUntil(() -> headers(lv).size() > before);
        assertEquals(next, ld(item(lv, headers(lv).get(before)).calendar));
        assertEquals(before + next.lengthOfMonth(), headers(lv).size());
        find(a, R.id.fab_agenda).performClick();
        idle(300);
        int today = -1;
        for (int p : headers(lv)) if (ld(item(lv, p).calendar).equals(t)) today = p;
        assertEquals(today, lv.getFirstVisiblePosition());
        Episode e = item(lv, today + 1).episode;
        boolean was = seen(a, t, e.idEpisode);
        lv.getChildAt(1).findViewById(R.id.btn_item_episode_agenda_seen).performClick();
        waitUntil(() -> seen(a, t, e.idEpisode) != was);
        // back from an episode, the agenda keeps its months, each day once
        int rows = lv.getCount();
        lv.getChildAt(1).performClick();
        await(a, Fragment_episode_detail.class);
        a.onBackPressed();
        await(a, Fragment_agenda.class);
        idle(1000);
        ListView again = find(a, R.id.list_agenda);
        assertEquals(rows, again.getCount());
        Set<LocalDate> days = new HashSet<>();
        for (int p : headers(again)) assertTrue(days.add(ld(item(again, p).calendar)));

        Utility.setDataShift(a, true);
        ListView shifted = agenda(a);
        int p = 0;
        while (item(shifted, p).episode == null || item(shifted, p).episode.idEpisode != e.idEpisode) p++;
        View v = shifted.getAdapter().getView(p, null, shifted);
        assertEquals(it(t.plusDays(1)), ((TextView) v.findViewById(R.id.txt_item_episode_agenda_date)).getText().toString());
        while (item(shifted, p).episode != null) p--;
        assertEquals(t.plusDays(1), ld(item(shifted, p).calendar));
    }

    static JSONObject json(int id, String date, String title, boolean seen) throws Exception {
        return new JSONObject("{IDEpisode:" + id + ",IDSerie:1,Season:1,Number:1,Date:'" + date + "',Title:'" + title
                + "',NameSerie:'X',Seen:" + seen + ",Plot:'',Subtitles:false,Streaming:false,Reviews:[],Friends:[]}");
    }

    @Test
    public void episodio_spostamentoData_senzaTitolo_equals() throws Exception {
        Activity_main a = startApp();
        Episode e = new Episode(json(7, "2024-02-29", "", false), a);
        assertEquals("2024-02-29", e.date);
        assertEquals("29/02/2024", e.dateItaly);
        assertEquals("Senza titolo", e.title);
        Utility.setDataShift(a, true);
        Episode s = new Episode(json(7, "2024-12-31", "TBA", false), a);
        assertEquals("2025-01-01", s.date);
        assertEquals("01/01/2025", s.dateItaly);
        assertEquals("Senza titolo", s.title);
        assertEquals("2024-12-31", new Episode(json(7, "2024-12-31", "X", false)).date);   // no activity, no shift
        assertEquals(e, s);
        assertNotEquals(e, new Episode(json(7, "2024-02-29", "", true)));
        assertNotEquals(e, new Episode(json(8, "2024-02-29", "", false)));
    }

    @Test
    public void calendario_fasceColori_pallino_canAdd() throws Exception {
        Activity_main a = startLoggedIn("mario", "mario123");
        Fragment_calendar f = (Fragment_calendar) current(a);
        waitUntil(() -> f.getEpisodesForDay(CalendarDay.today(), false).size() == 5);
        idle(300);
        View mcv = find(a, R.id.calendar_month);
        int g = 0xFF388E3C, o = 0xFFFB8C00, band[] = {Color.rgb(180, 180, 180), g, g, o, o, 0xFFE64A19};
        Set<Integer> seenBands = new HashSet<>();
        for (LocalDate d = t.withDayOfMonth(1); d.getMonth() == t.getMonth(); d = d.plusDays(1)) {
            JSONArray x = day(a, d);
            assertEquals(x.length(), f.getEpisodesForDay(cd(d), false).size());
            assertEquals(count(x, true), f.getEpisodesForDay(cd(d), true).size());
            for (CheckedTextView v : dayViews(mcv, cd(d), new ArrayList<>())) {
                Spanned s = (Spanned) v.getText();
                ForegroundColorSpan[] c = s.getSpans(0, s.length(), ForegroundColorSpan.class);
                assertEquals(d.toString(), 1, c.length);
                assertEquals(d.toString(), band[Math.min(x.length(), 5)], c[0].getForegroundColor());
                assertEquals(d.toString(), count(x, true) > 0, s.getSpans(0, s.length(), DotSpan.class).length > 0);
                seenBands.add(c[0].getForegroundColor());
            }
        }
        assertEquals(4, seenBands.size());

        Episode e = f.getEpisodesForDay(CalendarDay.today(), false).get(0);
        assertFalse(f.canAdd(new Episode(json(e.idEpisode, e.date, "", e.seen))));
        assertEquals(5, f.getEpisodesForDay(CalendarDay.today(), false).size());
        assertTrue(f.canAdd(new Episode(json(e.idEpisode, e.date, "", !e.seen))));
        assertEquals(4, f.getEpisodesForDay(CalendarDay.today(), false).size());
        assertTrue(f.canAdd(new Episode(json(99999, e.date, "", false))));
    }

    @Test
    public void agenda_intestazioneGiorno_coloriEConteggio() {
        Activity_main a = startApp();
        EpisodeAgendaItem row = new EpisodeAgendaItem(a);
        TextView name = (TextView) row.findViewById(R.id.txt_item_section_agenda_name);
        TextView count = (TextView) row.findViewById(R.id.txt_item_section_agenda_count);
        Calendar today = Calendar.getInstance(), other = Calendar.getInstance();
        other.add(Calendar.DATE, 3);
        android.content.res.Resources r = a.getResources();
        int red = r.getColor(R.color.colorRed), grey = 0xFFBBBBBB;
        Object[][] cases = {{today, 1, red, red, "1 Episodio"}, {today, 0, red, red, "0 Episodi"}, {other, 0, grey, grey,
                "0 Episodi"}, {other, 2, r.getColor(R.color.colorPrimaryDark), r.getColor(R.color.colorPrimary), "2 Episodi"}};
        for (Object[] c : cases) {
            row.bind(new AgendaSection((Calendar) c[0], (Integer) c[1]));
            assertEquals(c[2], name.getCurrentTextColor());
            assertEquals(c[3], count.getCurrentTextColor());
            assertEquals(c[4], count.getText().toString());
        }
    }

    @Test
    public void agenda_meseAvanzaSoloDopoSuccesso() throws Exception {
        Activity_main a = startLoggedIn("mario", "mario123");
        ListView lv = agenda(a);
        int before = headers(lv).size();
        LocalDate next = ld(item(lv, headers(lv).get(before - 1)).calendar).plusDays(1);
        server.stop();
        ShadowToast.reset();
        lv.setSelection(lv.getCount() - 1);
        waitUntil(() -> "Errore server".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, headers(lv).size());
        server = startBackend();
        Utility.setUser(a, new User(get("getAuth.php?apikey=" + Constants.APIKEY + "&user=mario&password=mario123").getJSONObject("auth")));
        lv.setSelection(lv.getCount() - 2);
        waitUntil(() -> headers(lv).size() > before);
        assertEquals(next, ld(item(lv, headers(lv).get(before)).calendar));
    }
}

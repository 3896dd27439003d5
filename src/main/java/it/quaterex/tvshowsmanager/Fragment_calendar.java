/*
 * Shows a month calendar whose days are coloured by how many of the user's episodes air on them.
 * updateCalendar downloads a month with OkHttp on a background thread and merges the episodes into
 * the shared episodes list, replacing changed entries through canAdd. When that merge changed
 * something, it makes the calendar redraw its decorators on the main thread. Each decorator, and
 * each tap on a day, reads the list through getEpisodesForDay. Both sides lock on the fragment, so
 * the list is never read mid-merge. The current month is loaded in onActivityCreated and any other
 * month when the calendar pages to it.
 */
package it.quaterex.tvshowsmanager;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import it.quaterex.tvshowsmanager.Objects.Episode;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;
import it.quaterex.tvshowsmanager.Utility.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_calendar extends Fragment implements OnDateSelectedListener, OnMonthChangedListener {

    private User user = null;
    private MaterialCalendarView cal;
    /**
     * Holds episodes from every month loaded so far; entries are added or replaced but never
     * cleared. Reads and writes happen under the fragment's monitor.
     */
    private ArrayList<Episode> episodes = new ArrayList<>();

    public static Fragment_calendar newInstance() {
        return new Fragment_calendar();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getActivity()!=null&&((Activity_main)getActivity()).getSupportActionBar()!=null){
            ((Activity_main)getActivity()).getSupportActionBar().setTitle("Calendario");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = Utility.getUser(getActivity());
        if(user==null){
            Utility.mainLogout(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar, container, false);
        cal = (MaterialCalendarView) v.findViewById(R.id.calendar_month);

        cal.setOnDateChangedListener(this);
        cal.setOnMonthChangedListener(this);

        Calendar calendar = Calendar.getInstance();
        // Only preselects today in the widget; the episode list is not opened from here.
        cal.setSelectedDate(calendar.getTime());

        //decoratori
        DayViewDecorator decorator_no_episodes = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                // The rule counts seen and unseen episodes alike. Days in months not yet loaded
                // also have zero episodes and are greyed.
                return getEpisodesForDay(day, false).size()==0;
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new ForegroundColorSpan(Color.rgb(180, 180, 180)));
            }
        };

        DayViewDecorator decorator_green = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                // The three colour decorators split the counts with no overlap: 1–2 is green, 3–4
                // orange and 5 or more red. A day with 3 episodes gets only orange, and a day with
                // none gets only the grey above.
                return getEpisodesForDay(day, false).size()>0&&getEpisodesForDay(day, false).size()<3;
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new ForegroundColorSpan(Color.parseColor("#388E3C")));
            }
        };

        DayViewDecorator decorator_orange = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {

                return getEpisodesForDay(day, false).size()>2&&getEpisodesForDay(day, false).size()<5;
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new ForegroundColorSpan(Color.parseColor("#FB8C00")));
            }
        };

        DayViewDecorator decorator_red = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return getEpisodesForDay(day, false).size()>4;
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new ForegroundColorSpan(Color.parseColor("#E64A19")));
            }
        };

        DayViewDecorator decorator_point = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                // Adds a dot whenever at least one episode that day is unseen, on top of whichever
                // colour applies.
                return getEpisodesForDay(day, true).size()>0;
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new DotSpan(Color.parseColor("#E64A19")));
            }
        };

        cal.addDecorators(decorator_no_episodes, decorator_green, decorator_orange, decorator_red, decorator_point);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        user = Utility.getUser(getActivity());
        if(user==null){
            Utility.mainLogout(getActivity());
        }
        else{
            Calendar c = Calendar.getInstance();
            // Loads the current month; the widget opens on it because of the selected date set in
            // onCreateView.
            updateCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
        }
    }

    private void updateCalendar(final int year, final int month){
        // The path is relative and gets Constants.API_URL in front of it when the request is
        // built; month is 0-based and is sent plus one, as in the agenda.
        String url = "getUserMonthEpisodes.php?";
        url += Utility.getBaseParams(getActivity());
        url += "&year=" + year;
        url += "&month=" + (month + 1);

        // A new client is made for every month requested.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(Constants.API_URL + url)
                .build();


        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure ends the request with a toast and leaves the list as it was.
                showError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread; string() reads the whole body into memory
                // before any parsing.
                String resp = response.body().string();

                // Only a body that Utility.allowAuth accepts is parsed; any other leaves the list
                // untouched.
                if(Utility.allowAuth(getActivity(), resp)){
                    try{
                        JSONObject json = new JSONObject(resp);
                        JSONArray calendar = json.getJSONArray("data");

                        // Decorators are invalidated only when an episode was added or replaced
                        // (a replaced one has a new seen state); an unchanged month redraws nothing.
                        boolean changed = false;


                        // Taken once, before the lock, and passed to every Episode built from this
                        // response.
                        FragmentActivity act = getActivity();

                        // The decorators read the list on the main thread, under the same lock.
                        synchronized (Fragment_calendar.this) {
                            for(int i=0;i<calendar.length();i++){
                                JSONArray day_temp = calendar.getJSONArray(i);
                                for(int k=0;k<day_temp.length();k++){
                                    Episode ep_temp = new Episode(day_temp.getJSONObject(k), act);
                                    // canAdd may remove an entry, so it has to run inside the same
                                    // lock as the add that follows it.
                                    if(canAdd(ep_temp)){
                                        episodes.add(ep_temp);
                                        changed = true;
                                    }

                                }
                            }
                        }

                        if(changed){
                            Log.d("calendar", "ridipingo il calendario");
                            if(getActivity()!=null) {
                                // Decorators may only be invalidated on the main thread. This is
                                // skipped when the fragment has already left its activity.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cal.invalidateDecorators();
                                    }
                                });
                            }
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                        showError();
                    }
                }
            }
        };


        okHttpClient.newCall(request).enqueue(callback);
    }

    // A failed or unreadable month shows a toast, on the main thread, while the fragment is there.
    private void showError(){
        final FragmentActivity act = getActivity();
        if(act!=null){
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(act, "Errore server", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }



    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Opens the list for the tapped day with all its episodes, seen or not, whatever value the
        // selected flag has.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .replace(R.id.container_fragment, Fragment_episodes_list.newInstance(date.getCalendar(), getEpisodesForDay(date, false)), "fragment_corrente")
                .addToBackStack("")
                .commit();
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // A logout pops back to this screen, whose restored view reports a month change after
        // onActivityCreated has found no user: nothing is loaded then, as there.
        if(user!=null)
            updateCalendar(date.getYear(), date.getMonth());
    }


    /**
     * Builds the yyyy-MM-dd string that Episode.date is compared with. CalendarDay months count
     * from 0, so 5 March 2017 gives month 2+1=3 and the text "2017-03-05". Every call scans the
     * whole list, and each decorator calls this once or twice per day it checks. When unseen is
     * true, only episodes not marked seen are returned. Being synchronized, it waits while
     * updateCalendar merges a response.
     */
    public synchronized ArrayList<Episode> getEpisodesForDay(CalendarDay day, boolean unseen){
        int month = day.getMonth() + 1;
        String n_month = (month<10?"0":"")+month;
        String n_day = (day.getDay()<10?"0":"")+day.getDay();
        String date = day.getYear() + "-" + n_month + "-" + n_day;

        ArrayList<Episode> res = new ArrayList<>();
        for(int i=0;i<episodes.size();i++){

            if (episodes.get(i).date.equals(date)) {
                if(unseen){
                    if(!episodes.get(i).seen){
                        res.add(episodes.get(i));
                    }
                }
                else{
                    res.add(episodes.get(i));
                }
            }
        }
        return res;
    }

    /**
     * Scans the list in order. An entry equal to the new episode returns false, so it is not added
     * twice. The first entry with the same idEpisode but not equal is removed and true is
     * returned, so the caller adds the fresh copy in its place. With no match it returns true. It
     * changes the list, so it is called only from inside the synchronized merge.
     */
    public boolean canAdd(Episode episode){
        for(int i=0;i<episodes.size();i++){
            if(episodes.get(i).equals(episode)){
                return false;
            }
            if(episodes.get(i).idEpisode==episode.idEpisode){
                episodes.remove(i);
                return true;
            }
        }
        return true;
    }


}

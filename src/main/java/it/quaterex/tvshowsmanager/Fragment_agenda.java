/*
 * Builds a scrolling agenda of the user's episodes, one month at a time. fetchEpisodes asks the
 * server for the month in current_cal and appends one header AgendaSection per day to the shared
 * episodes list, each followed by that day's episode rows, then moves current_cal on by a month.
 * onScroll calls fetchEpisodes again near the bottom of the list, and the fetching flag keeps a
 * second request from starting while one is pending. current_day records the list index of today's
 * header, which the first load and the floating button scroll to. Tapping a row opens the episode
 * detail, and the seen toggle flips the flag locally and reports it to setEpisodeToggle.php.
 */
package it.quaterex.tvshowsmanager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import io.nlopez.smartadapters.SmartAdapter;
import io.nlopez.smartadapters.adapters.MultiAdapter;
import io.nlopez.smartadapters.utils.ViewEventListener;

import it.quaterex.tvshowsmanager.Items.EpisodeAgendaItem;
import it.quaterex.tvshowsmanager.Objects.AgendaSection;
import it.quaterex.tvshowsmanager.Objects.Episode;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;
import it.quaterex.tvshowsmanager.Utility.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_agenda extends Fragment implements AbsListView.OnScrollListener{

    private User user = null;
    private ListView listView;
    private MultiAdapter adapter;
    /**
     * A flat list of day headers and episode rows whose indices match ListView positions.
     * current_day indexes into it, and it only grows.
     */
    private ArrayList<AgendaSection> episodes = new ArrayList<>();
    /**
     * The month the next fetchEpisodes call will request; it is advanced only after a month has
     * been parsed.
     */
    private Calendar current_cal;
    /**
     * The index of today's header row. It stays 0 until a loaded month contains today.
     */
    private int current_day = 0;
    /**
     * True from the start of fetchEpisodes until its response is handled; onScroll and
     * onCreateView check it before fetching.
     */
    private boolean fetching = false;
    /**
     * Makes only the first successful load jump to today; later months are appended without moving
     * the list.
     */
    private boolean first_fetch = true;

    public static Fragment_agenda newInstance() {
        return new Fragment_agenda();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getActivity()!=null&&((Activity_main)getActivity()).getSupportActionBar()!=null){
            ((Activity_main)getActivity()).getSupportActionBar().setTitle("Agenda");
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
        View v = inflater.inflate(R.layout.fragment_agenda, container, false);

        listView = (ListView) v.findViewById(R.id.list_agenda);
        // Scrolling drives the paging: onScroll below decides when the next month is requested.
        listView.setOnScrollListener(this);

        // Only the first view starts from this month: one rebuilt on return from the back stack
        // keeps the months already loaded and goes on from where they end.
        if(current_cal == null)
            current_cal = Calendar.getInstance();


        ViewEventListener<AgendaSection> listener = new ViewEventListener<AgendaSection>() {
            @Override
            public void onViewEvent(int event, final AgendaSection as, final int position, View view) {
                // event 0: row tapped, event 1: seen toggle pressed
                if(event==0) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .replace(R.id.container_fragment, Fragment_episode_detail.newInstance(as.episode), "fragment_corrente")
                            .addToBackStack("")
                            .commit();
                }
                else if(event==1){

                    // The flag is flipped and the list refreshed before the server answers. A
                    // failed call only logs and shows a toast, so the row keeps its new state.
                    as.episode.seen = !as.episode.seen;

                    AQuery aq = new AQuery(getContext());
                    // The server finds the episode by series id, season and number, not by an
                    // episode id.
                    String url = Constants.API_URL + "setEpisodeToggle.php?"+Utility.getBaseParams((Activity)getContext());
                    url+="&id_serie="+as.episode.idSerie;
                    url+="&season="+as.episode.season;
                    url+="&number="+as.episode.number;

                    aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>(){
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status){
                            if(json==null){
                                Log.d("Errore serie detail btn", status.getCode()+"");
                                if(getContext()!=null)
                                    Toast.makeText(getContext(), "Errore generico", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    adapter.notifyDataSetChanged();

                }
            }
        };

        // The adapter is built over the episodes list itself, so rows appended by fetchEpisodes
        // appear after notifyDataSetChanged.
        adapter = SmartAdapter.items(episodes)
                .map(AgendaSection.class, EpisodeAgendaItem.class)
                .listener(listener)
                .into(listView);

        // The first load begins as soon as the first view is built (or again if it has not
        // brought any month); further months are loaded from onScroll.
        if(episodes.isEmpty() && !fetching)
            fetchEpisodes();


        v.findViewById(R.id.fab_agenda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Scrolls back to today's header, or to the top while no loaded month has
                // contained today.
                listView.setSelection(current_day);
            }
        });



        return v;
    }


    /**
     * Each call loads exactly one month, the one in current_cal. Its callback runs on the main
     * thread through AQuery, which is why it can touch the adapter and the ListView directly.
     */
    public void fetchEpisodes(){

        fetching = true;

        AQuery aq = new AQuery(getActivity());

        final int year = current_cal.get(Calendar.YEAR);
        final int month = current_cal.get(Calendar.MONTH);
        String url = Constants.API_URL + "getUserMonthEpisodes.php?";
        url += Utility.getBaseParams(getActivity());
        url += "&year=" + year;
        // Calendar.MONTH counts from 0 and the server counts from 1: January is 0 here and is sent
        // as month=1.
        url += "&month=" + (month + 1);


        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                if(json!=null){
                    try {
                        boolean valid = json.getJSONObject("auth").getBoolean("valid");
                        if(valid){

                            Activity act = getActivity();

                            JSONArray calendar = json.getJSONArray("data");

                            // "data" holds one inner array per day of the month, so index i is day
                            // i+1 and the inner array holds that day's episodes.
                            for(int i=0;i<calendar.length();i++){
                                JSONArray day_temp = calendar.getJSONArray(i);
                                // getInstance keeps the current time of day; only the date is
                                // replaced below, and isSameDay then compares it with the present
                                // moment in c2.
                                Calendar c1 = GregorianCalendar.getInstance();

                                // With the data shift setting on, every header moves one day
                                // later: i=0 is labelled the 2nd. On a 31-day month i=30 asks for
                                // day 32, which the lenient calendar rolls over to the 1st of the
                                // next month.
                                if(Utility.getDataShift(act)){
                                    c1.set(year, month, (i+1) + 1);
                                } else{
                                    c1.set(year, month, i+1);
                                }

                                Calendar c2 = GregorianCalendar.getInstance();

                                if(Utility.isSameDay(c1, c2)){
                                    // Taken before the header is added, so it is the index that
                                    // the header row will occupy.
                                    current_day = episodes.size();
                                }

                                // Every day gets a header, even one with no episodes; the header
                                // carries the count of episodes that follow it.
                                episodes.add(new AgendaSection(c1, day_temp.length()));
                                for(int k=0;k<day_temp.length();k++){
                                    episodes.add(new AgendaSection(new Episode(day_temp.getJSONObject(k), act)));
                                }
                            }


                            adapter.notifyDataSetChanged();

                            // Only a parsed month moves the cursor, so after a failure the next
                            // scroll asks for the same month again.
                            current_cal.add(Calendar.MONTH, 1);

                            fetching = false;

                            if(first_fetch){
                                // The selection can be set here only after notifyDataSetChanged
                                // has given the list its rows.
                                listView.setSelection(current_day);
                                first_fetch = false;
                            }



                        }
                        else{
                            if(getContext()!=null)
                                Toast.makeText(getContext(), "Errore server", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        fetching = false;
                        if(getContext()!=null)
                            Toast.makeText(getContext(), "Errore server", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                else{
                    fetching = false;
                    if(getContext()!=null)
                        Toast.makeText(getContext(), "Errore server", Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Same user check as in onCreate, run again once the activity exists.
        user = Utility.getUser(getActivity());
        if(user==null){
            Utility.mainLogout(getActivity());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This fetches when the first visible row comes within 10 rows of the last full screen.
        // With 100 rows and 8 visible, it fires once firstVisibleItem passes 82. A list shorter
        // than a screen plus 10 rows passes the test at row 0, so short loads pull in the
        // following months one after another. totalItemCount!=0 leaves the first load to
        // onCreateView.
        if(totalItemCount!=0&&!fetching&&(firstVisibleItem>totalItemCount-visibleItemCount-10)){
            fetchEpisodes();
        }
    }
}

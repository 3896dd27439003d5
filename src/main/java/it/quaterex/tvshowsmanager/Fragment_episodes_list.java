/*
 * Shows a list of episodes, optionally for one day, and lets each row open the episode detail or
 * toggle its seen flag on the server. newInstance stores the list and the optional date in the
 * arguments, and onCreate reads both back. onStart builds the action bar title from the date, or
 * uses a generic one when there is no date. Row events come through a ViewEventListener handed to
 * the SmartAdapter. The stored user is checked in onCreate, onAttach and onActivityCreated, and
 * mainLogout runs whenever it is missing.
 */
package it.quaterex.tvshowsmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import io.nlopez.smartadapters.SmartAdapter;
import io.nlopez.smartadapters.adapters.MultiAdapter;
import io.nlopez.smartadapters.utils.ViewEventListener;

import it.quaterex.tvshowsmanager.Items.EpisodeItem;
import it.quaterex.tvshowsmanager.Objects.Episode;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;
import it.quaterex.tvshowsmanager.Utility.Constants;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class Fragment_episodes_list extends Fragment {

    /**
     * The same list backs the adapter, so the toggle listener changes its elements in place and
     * then redraws.
     */
    private ArrayList<Episode> episodi;
    private ListView listView;
    /**
     * Set only when onCreateView finds a non-empty list; otherwise it stays null, which onAttach
     * checks for.
     */
    private MultiAdapter multiAdapter;
    private User user = null;
    private Calendar date;

    /**
     * Episodes and date live in the arguments, so a fragment recreated by the system keeps both;
     * without a date the generic title shows.
     */
    public static Fragment_episodes_list newInstance(ArrayList<Episode> e) {
        return newInstance(null, e);
    }

    public static Fragment_episodes_list newInstance(Calendar d, ArrayList<Episode> e) {
        Fragment_episodes_list f = new Fragment_episodes_list();
        Bundle args = new Bundle();
        args.putSerializable("episodi", e);
        // A null date is stored as well and reads back as null in onCreate, which selects the
        // generic title.
        args.putSerializable("date", d);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getActivity() != null && ((Activity_main) getActivity()).getSupportActionBar()!=null) {
            if(date!=null) {
                // Month and weekday names come from the default locale. The weekdays array is
                // indexed by Calendar.DAY_OF_WEEK from 1 to 7, and the months array by
                // Calendar.MONTH from 0 to 11.
                DateFormatSymbols dfs = new DateFormatSymbols();
                String[] months = dfs.getMonths();
                String[] weekdays = dfs.getWeekdays();

                // Only the first letter of the weekday is upper-cased, e.g. "martedì" becomes
                // "Martedì", followed by day of month, month name and year separated by spaces.
                String title =  weekdays[date.get(Calendar.DAY_OF_WEEK)].toUpperCase().charAt(0) + weekdays[date.get(Calendar.DAY_OF_WEEK)].substring(1) +
                        " " +  date.get(Calendar.DAY_OF_MONTH) +
                        " " + months[date.get(Calendar.MONTH)] +
                        " " + date.get(Calendar.YEAR);

                ((Activity_main) getActivity()).getSupportActionBar().setTitle(title);
            } else {
                ((Activity_main) getActivity()).getSupportActionBar().setTitle("Elenco episodi");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast of the list passed to newInstance; a null or empty list leaves the
        // placeholder showing.
        episodi = (ArrayList<Episode>) getArguments().getSerializable("episodi");
        date = (Calendar) getArguments().getSerializable("date");
        user = Utility.getUser(getActivity());
        if(user==null)
            Utility.mainLogout(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A fragment that attaches again re-checks the user and redraws rows, if the adapter was
        // already built.
        user = Utility.getUser(getActivity());
        if(user==null)
            Utility.mainLogout(getActivity());

        if(multiAdapter!=null)
            multiAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_episodes_list, container, false);

        // se non ci sono episodi mostro il placeholder
        if(episodi!=null && episodi.size()>0) {
            v.findViewById(R.id.txt_episodes_list_placeholder).setVisibility(View.GONE);
            v.findViewById(R.id.img_episodes_list_placeholder).setVisibility(View.GONE);
            ViewEventListener<Episode> myViewListener = new ViewEventListener<Episode>() {
                @Override
                public void onViewEvent(int eventType, Episode episode, int position, View view) {
                    // 0: apre il dettaglio, 1: segna come visto/non visto
                    if (eventType == 0) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                .replace(R.id.container_fragment, Fragment_episode_detail.newInstance(episode), "fragment_corrente")
                                .addToBackStack("")
                                .commit();
                    } else if (eventType == 1) {
                        // The flag flips on the list element before the request, and the server
                        // endpoint is a toggle; a failed request only shows a toast and does not
                        // restore the flag.
                        episode.seen = !episode.seen;

                        AQuery aq = new AQuery(getContext());
                        String url = Constants.API_URL + "setEpisodeToggle.php?" + Utility.getBaseParams((Activity) getContext());
                        url += "&id_serie=" + episode.idSerie;
                        url += "&season=" + episode.season;
                        url += "&number=" + episode.number;

                        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                            public void callback(String url, JSONObject json, AjaxStatus status) {
                                if(json==null){
                                    Log.d("Errore serie detail btn", ""+status.getCode());
                                    if(getContext()!=null)
                                        Toast.makeText(getContext(), "Errore generico", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // The row redraws right away with the local flag, without waiting for the
                        // server reply.
                        multiAdapter.notifyDataSetChanged();
                    }
                }
            };

            listView = (ListView) v.findViewById(R.id.list_episode_list);
            // Kept in a field so onAttach and the toggle branch can call notifyDataSetChanged
            // later.
            multiAdapter = SmartAdapter.items(episodi)
                    .map(Episode.class, EpisodeItem.class)
                    .listener(myViewListener)
                    .into(listView);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {     //attivita' principale pronta
        super.onActivityCreated(savedInstanceState);
        // Repeats the user check once the host activity has finished its own creation.
        user = Utility.getUser(getActivity());
        if(user==null)
            Utility.mainLogout(getActivity());
    }
}

package it.quaterex.tvshowsmanager;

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

import it.quaterex.tvshowsmanager.Items.SerieWatchlistItem;
import it.quaterex.tvshowsmanager.Objects.Episode;
import it.quaterex.tvshowsmanager.Objects.SerieWatchlist;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;
import it.quaterex.tvshowsmanager.Utility.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Followed, not archived series with aired episodes still to see, one SerieWatchlistItem each.
 */
public class Fragment_watchlist extends Fragment {

    private User user = null;
    private ArrayList<SerieWatchlist> series = new ArrayList<>();
    private MultiAdapter adapter;
    private View img_placeholder, txt_placeholder;

    public static Fragment_watchlist newInstance() {
        return new Fragment_watchlist();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null && ((Activity_main)getActivity()).getSupportActionBar() != null)
            ((Activity_main)getActivity()).getSupportActionBar().setTitle("Watchlist");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = Utility.getUser(getActivity());
        if (user == null)
            Utility.mainLogout(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_watchlist, container, false);

        img_placeholder = v.findViewById(R.id.img_watchlist_placeholder);
        txt_placeholder = v.findViewById(R.id.txt_watchlist_placeholder);

        // 1: apre la serie, 2: apre gli episodi da vedere, 3: li segna tutti come visti
        ViewEventListener<SerieWatchlist> listener = new ViewEventListener<SerieWatchlist>() {
            @Override
            public void onViewEvent(int eventType, SerieWatchlist s, int position, View view) {
                if (eventType == 1) {
                    open(Fragment_serie_detail.newInstance(s.id_serie, s.name));
                } else if (eventType == 2) {
                    open(Fragment_episodes_list.newInstance(s.episodes));
                } else if (eventType == 3) {
                    // setEpisodeToggle flips the state, so only unseen episodes are sent
                    for (Episode episode : s.episodes) {
                        if (episode.seen)
                            continue;
                        episode.seen = true;

                        AQuery aq = new AQuery(getActivity());
                        String url = Constants.API_URL + "setEpisodeToggle.php?" + Utility.getBaseParams(getActivity());
                        url += "&id_serie=" + episode.idSerie;
                        url += "&season=" + episode.season;
                        url += "&number=" + episode.number;

                        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url, JSONObject json, AjaxStatus status) {
                                if (json == null && getContext() != null) {
                                    Log.d("Errore watchlist btn", "" + status.getCode());
                                    Toast.makeText(getContext(), "Errore generico", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    series.remove(s);
                    adapter.notifyDataSetChanged();
                    showPlaceholder();
                }
            }
        };

        // A rebuilt view (e.g. back from a series) reloads the list from the server.
        series.clear();
        adapter = SmartAdapter.items(series)
                .map(SerieWatchlist.class, SerieWatchlistItem.class)
                .listener(listener)
                .into((ListView) v.findViewById(R.id.list_watchlist));

        fetchWatchlist();

        return v;
    }

    private void fetchWatchlist() {
        AQuery aq = new AQuery(getActivity());
        String url = Constants.API_URL + "getWatchlist.php?" + Utility.getBaseParams(getActivity());

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (!isAdded())
                    return;
                if (json != null) {
                    try {
                        JSONObject auth = json.getJSONObject("auth");
                        if (auth.getBoolean("valid")) {
                            JSONArray json_arr = json.getJSONArray("data");
                            series.clear();
                            for (int i = 0; i < json_arr.length(); i++)
                                series.add(new SerieWatchlist(json_arr.getJSONObject(i)));
                            adapter.notifyDataSetChanged();
                            showPlaceholder();
                        } else {
                            Utility.mainLogout(getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Errore server", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Errore server", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showPlaceholder() {
        int visibility = series.isEmpty() ? View.VISIBLE : View.GONE;
        img_placeholder.setVisibility(visibility);
        txt_placeholder.setVisibility(visibility);
    }

    private void open(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .replace(R.id.container_fragment, fragment, "fragment_corrente")
                .addToBackStack("")
                .commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        user = Utility.getUser(getActivity());
        if (user == null)
            Utility.mainLogout(getActivity());
    }
}

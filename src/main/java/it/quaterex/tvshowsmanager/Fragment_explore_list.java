/*
 * Shows an endless list of series for one explore section, loading page after page from the
 * server. onCreateView reads the section, resets the list and page counter, binds the adapter and
 * asks for the first page. fetchSerie appends each reply's items to the shared list and redraws.
 * onScroll asks for the next page near the bottom. The fetching flag blocks a new request while
 * one is in flight and, after an empty page, keeps the scroll trigger from firing again.
 */
package it.quaterex.tvshowsmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import it.quaterex.tvshowsmanager.Items.SerieItem;
import it.quaterex.tvshowsmanager.Objects.Serie;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;
import it.quaterex.tvshowsmanager.Utility.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_explore_list extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Created once in the constructor and cleared in onCreateView, so a view rebuilt by the pager
     * starts from page 0 without duplicated rows.
     */
    private ArrayList<Serie> series;
    private MultiAdapter adapter;
    private User user = null;
    private int section;
    /**
     * Index of the next page to request; it advances only after a successful reply.
     */
    private int page = 0;
    private boolean fetching = false;

    public Fragment_explore_list() {
        series = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = Utility.getUser(getActivity());
        if(user==null)
            Utility.mainLogout(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_explore_list, container, false);

        // A missing argument gives section 0, which matches no endpoint, so the URL is only
        // API_URL plus the base params and page.
        section = getArguments().getInt("section", 0);

        series.clear();
        page = 0;

        ListView listView = (ListView) v.findViewById(R.id.list_explore_list);
        listView.setOnScrollListener(this);
        adapter = SmartAdapter.items(series)
                .map(Serie.class, SerieItem.class)
                .into(listView);

        fetchSerie(true);

        return v;
    }

    /**
     * Only a true fromUser advances the page counter; every call here passes true.
     */
    public void fetchSerie(final boolean fromUser) {
        fetching = true;
        AQuery aq = new AQuery(getActivity());

        String url = "";
        if(section == 1)
            url = "getExploreMoreFollowed.php?";
        else if(section == 2)
            url = "getExploreFastGrowing.php?";
        else if(section == 3)
            url = "getExploreMoreRecent.php?";
        else if(section == 4)
            url = "getExploreFuture.php?";
        // For example, section 2 on page 3 gives API_URL + "getExploreFastGrowing.php?" + the base
        // params + "&page=3".
        url = Constants.API_URL+url+Utility.getBaseParams(getActivity());
        url += "&page=" + page;

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                if(object != null) {
                    try {
                        JSONObject auth = object.getJSONObject("auth");
                        // When auth is not valid, nothing is added and fetching keeps its true
                        // value, so scrolling requests no more pages.
                        if(auth.getBoolean("valid")) {
                            JSONArray json_arr = object.getJSONArray("data");
                            for(int i=0; i<json_arr.length(); i++) {
                                // Each object in "data" becomes one Serie, appended after the rows
                                // already shown.
                                series.add(new Serie(json_arr.getJSONObject(i)));
                            }
                            Log.d("explore list", "found series num " + series.size());
                            adapter.notifyDataSetChanged();
                            // An empty page also advances the counter; the fetching line below
                            // then stops further requests.
                            if(fromUser)
                                page++;
                            // An empty page is the end of the section: fetching stays set, so no
                            // further page is asked for.
                            fetching = json_arr.length() == 0;
                        }
                    } catch (JSONException e) {
                        // A malformed reply clears the flag, so the next scroll asks again for the
                        // same page.
                        fetching = false;
                        e.printStackTrace();
                        if(getContext() != null) Toast.makeText(getContext(), "Errore server", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no reply at all, the flag is cleared in the same way, so the same page
                    // can be asked for again.
                    fetching = false;
                    if(getContext() != null) Toast.makeText(getContext(), "Errore server", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the first visible row reaches five rows before the last screenful, or passes
        // it in a fast fling, e.g. 30 rows with 8 visible trigger from row 17.
        if (totalItemCount != 0 && !fetching && (firstVisibleItem >= (totalItemCount - visibleItemCount - 5)))
            fetchSerie(true);
    }
}

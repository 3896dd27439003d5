/*
 * Shows an endless, paged news feed. SmartAdapter binds the list view to newses, and fetchNews
 * asks the feed endpoint for the current page and appends what comes back. onScroll calls
 * fetchNews again as the end of the list nears. The fetching flag joins the two: it is set when a
 * request starts, cleared when an answer is handled, and left set after an empty page so loading
 * stops. Tapping a row opens its link; a missing or rejected user leads to logout.
 */
package it.quaterex.tvshowsmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.nlopez.smartadapters.SmartAdapter;
import io.nlopez.smartadapters.adapters.MultiAdapter;
import io.nlopez.smartadapters.utils.ViewEventListener;

import it.quaterex.tvshowsmanager.Items.NewsItem;
import it.quaterex.tvshowsmanager.Objects.News;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;
import it.quaterex.tvshowsmanager.Utility.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_news_list extends Fragment implements AbsListView.OnScrollListener {

    private User user = null;
    /**
     * Shared with the adapter: rows are appended in place, and notifyDataSetChanged makes the list
     * show them.
     */
    private ArrayList<News> newses = new ArrayList<>();
    private MultiAdapter adapter;

    /**
     * Next page to ask for. It rises only after a valid answer, so a page that failed is asked for
     * again on a later scroll.
     */
    private int page = 0;
    private boolean fetching = false;

    public Fragment_news_list() { }

    public static Fragment_news_list newInstance() {
        return new Fragment_news_list();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The host is cast to Activity_main; the title is set only when it has an action bar.
        if (getActivity() != null && ((Activity_main)getActivity()).getSupportActionBar() != null)
            ((Activity_main)getActivity()).getSupportActionBar().setTitle("News");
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
        View v = inflater.inflate(R.layout.fragment_news_list, container, false);

        ListView listView = (ListView) v.findViewById(R.id.list_news_list);
        listView.setOnScrollListener(this);

        ViewEventListener<News> listener = new ViewEventListener<News>() {
            @Override
            public void onViewEvent(int event, News item, int number, View view) {
                Answers.getInstance().logCustom(new CustomEvent("Apertura news")
                        .putCustomAttribute("Titolo news", item.title));

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW lets the system choose an app that can open the link.
                intent.setData(Uri.parse(item.link));
                getContext().startActivity(intent);
            }
        };

        adapter = SmartAdapter.items(newses)
                .map(News.class, NewsItem.class)
                .listener(listener)
                .into(listView);

        // newses and page are fields, so a rebuilt view keeps the rows already loaded, and this
        // call asks for the next page, not page 0.
        fetchNews();

        return v;
    }

    public void fetchNews() {

        // Set for every request, the first one of a rebuilt view too, so onScroll starts no second
        // request for the same page.
        fetching = true;
        AQuery aq = new AQuery(getActivity());
        String url =  Constants.API_URL + "getNewsFeed.php?" + Utility.getBaseParams(getActivity());
        url += "&page=" + page;

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // AQuery passes a null object when the request or its JSON parse fails.
                if (json != null) {
                    try {
                        JSONObject auth = json.getJSONObject("auth");
                        if (auth.getBoolean("valid")) {

                            JSONArray json_arr = json.getJSONArray("data");
                            for (int i=0; i<json_arr.length(); i++)
                                newses.add(new News(json_arr.getJSONObject(i)));
                            adapter.notifyDataSetChanged();
                            page++;
                            // An empty page is the end of the news: fetching stays set, so the
                            // relayout that follows asks for no further page.
                            fetching = json_arr.length() == 0;
                        } else {
                            fetching = false;
                            // A rejected user is logged out rather than shown an error.
                            Utility.mainLogout(getActivity());
                        }

                    } catch (JSONException e) {
                        fetching = false;
                        if (getContext() != null)
                            Toast.makeText(getContext(), "Errore server", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    fetching = false;
                    if (getContext() != null)
                        Toast.makeText(getContext(), "Errore server", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The stored user is checked again once the activity has been created, with the same
        // logout on null.
        user = Utility.getUser(getActivity());
        if (user == null)
            Utility.mainLogout(getActivity());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 20 rows and 8 visible, the limit is 20 - 8 - 5 = 7. The next page is asked for once
        // the first visible row is 8, with 4 rows left below the screen. An empty list never
        // triggers here, because its first page comes from onCreateView.
        if ((totalItemCount != 0) && (!fetching) && (firstVisibleItem > totalItemCount - visibleItemCount - 5)) {
            fetchNews();
        }
    }
    
}

/*
 * Shows the social activity feed as a list that loads more as it scrolls, plus a user search field
 * whose results appear in a second list. Both lists are bound once to the feed and users
 * ArrayLists, which are then changed in place and refreshed with notifyDataSetChanged. fetchFeed
 * loads one page per call, first from onCreateView and then from onScroll as the end nears. page
 * picks the page to ask for, and fetching keeps onScroll from starting a request while another is
 * out. Each lifecycle check logs out when there is no stored user, and a Profile argument only
 * changes the title.
 */
package it.quaterex.tvshowsmanager;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import io.nlopez.smartadapters.SmartAdapter;
import io.nlopez.smartadapters.adapters.MultiAdapter;
import io.nlopez.smartadapters.utils.ViewEventListener;

import it.quaterex.tvshowsmanager.Items.ActivityItem;
import it.quaterex.tvshowsmanager.Items.FollowerItem;
import it.quaterex.tvshowsmanager.Objects.ActivitySocial;
import it.quaterex.tvshowsmanager.Objects.Follower;
import it.quaterex.tvshowsmanager.Objects.Profile;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;
import it.quaterex.tvshowsmanager.Utility.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_activity_list extends Fragment implements AbsListView.OnScrollListener {

    private ListView listView;
    /**
     * Hidden until the search field has text; Activity_main's back handling also hides it, finding
     * it by the same id.
     */
    private ListView listViewUsers;
    private MultiAdapter multiAdapter;
    private MultiAdapter multiAdapterUsers;
    private User user = null;
    private Profile profile = null;
    /**
     * Backing list of multiAdapter; it grows page by page and is never cleared here, so it must be
     * changed in place, not replaced.
     */
    private ArrayList<ActivitySocial> feed = new ArrayList<ActivitySocial>();
    /**
     * Backing list of multiAdapterUsers; it is cleared and refilled on each search answer and
     * emptied when the field is cleared.
     */
    private ArrayList<Follower> users = new ArrayList<Follower>();
    /**
     * The next page to ask for; it starts at 0 and rises by one after each accepted page.
     */
    private int page = 0;
    /**
     * True while a feed request is out, and kept true after an empty page so onScroll stops
     * asking.
     */
    private boolean fetching = false;

    public static Fragment_activity_list newInstance() {
        return new Fragment_activity_list();
    }

    /**
     * The profile goes in the arguments bundle and is read back in onCreate, so it survives the
     * fragment being recreated.
     */
    public static Fragment_activity_list newInstance(Profile profile) {
        Fragment_activity_list f = new Fragment_activity_list();
        Bundle args = new Bundle();
        args.putSerializable("profile", profile);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onStart(){
        super.onStart();
        // With a profile the title becomes Elenco attività di followed by its username.
        if (getActivity() != null && ((Activity_main)getActivity()).getSupportActionBar() != null) {
            ((Activity_main)getActivity()).getSupportActionBar().setTitle("Elenco attività" + (profile!=null?" di "+profile.username:""));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, profile stays null and the title shows no name.
        if (getArguments() != null)
            profile = (Profile) getArguments().getSerializable("profile");
        user = Utility.getUser(getActivity());
        // With no stored user the app logs out; the same check runs again in onActivityCreated and
        // onResume.
        if(user == null){Utility.mainLogout(getActivity());}
    }

    @Override
    public void onResume() {
        super.onResume();
        user = Utility.getUser(getActivity());
        if(user == null){Utility.mainLogout(getActivity());}
        // Redraws the rows already in feed when the screen comes back; nothing is reloaded.
        if (multiAdapter != null)
            multiAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_activity_list, container, false);
        listViewUsers = (ListView) v.findViewById(R.id.list_activity_users);
        // Bound once here; later search answers change users in place.
        multiAdapterUsers = SmartAdapter.items(users)
                .map(Follower.class, FollowerItem.class)
                .into(listViewUsers);

        //Search
        ((EditText) v.findViewById(R.id.txt_activity_list_search)).addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the user list, fading it in over 150 ms only if it was
                // hidden, then searches for the whole current text.
                if(s.length()>0){
                    ListView users_listview = (ListView) getActivity().findViewById(R.id.list_activity_users);
                    if(users_listview.getVisibility() != View.VISIBLE){
                        users_listview.setVisibility(View.VISIBLE);
                        AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
                        inAnimation.setInterpolator(new AccelerateInterpolator());
                        inAnimation.setDuration(150);
                        users_listview.startAnimation(inAnimation);
                    }
                    AQuery aq = new AQuery(getActivity());
                    String url = Constants.API_URL + "getUserByName.php?" + Utility.getBaseParams(getActivity());
                    // The text is encoded with Uri.encode and appended after query=.
                    url += "&query="+Uri.encode(s.toString());
                    aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            // A null result, or one that arrives after the list was hidden, leaves
                            // the current list untouched. On success the list is cleared and
                            // refilled, so it holds only the latest answer received.
                            if (json != null && users_listview.getVisibility() == View.VISIBLE){
                                JSONArray users_json;
                                try {
                                    users_json = json.getJSONArray("data");
                                    users.clear();
                                    for (int i = 0; i < users_json.length(); i++) {
                                        users.add(new Follower(users_json.getJSONObject(i)));
                                    }
                                    multiAdapterUsers.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                else{
                    // Empty text hides the list at once, runs a 150 ms fade-out on it, and clears
                    // the old results; a late answer is then ignored because the list is no longer
                    // visible.
                    final ListView users_listview = (ListView) getActivity().findViewById(R.id.list_activity_users);
                    users_listview.setVisibility(View.GONE);
                    AlphaAnimation outAnimation = new AlphaAnimation(1f, 0f);
                    outAnimation.setInterpolator(new AccelerateInterpolator());
                    outAnimation.setDuration(150);
                    users_listview.startAnimation(outAnimation);
                    users.clear();
                    multiAdapterUsers.notifyDataSetChanged();
                }
            }
        });

        // Click
        ViewEventListener<ActivitySocial> myViewListener = new ViewEventListener<ActivitySocial>() {
            // Event type 1 opens the row's series or episode, and type 2 opens the profile of the
            // row's username; any other type does nothing.
            @Override
            public void onViewEvent(int eventType, ActivitySocial as, int position, View view) {
                if(eventType == 1){
                    // A series with no episode opens the series detail, one with an episode opens
                    // the episode detail, and an idSerie of zero or less opens nothing.
                    if(as.idSerie > 0 && as.episode == null){
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        // Forward moves slide in from the right; the last two animations play on
                        // back and slide the other way.
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right)
                                .replace(R.id.container_fragment, Fragment_serie_detail.newInstance(as.idSerie,"Dettaglio episodio"),"fragment_corrente").addToBackStack("").commit();
                    }
                    else if(as.idSerie > 0 && as.episode != null){
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right)
                                .replace(R.id.container_fragment, Fragment_episode_detail.newInstance(as.episode),"fragment_corrente").addToBackStack("").commit();
                    }
                }
                else if(eventType == 2){
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                    R.anim.enter_from_left, R.anim.exit_to_right)
                            .replace(R.id.container_fragment, Fragment_profile.newInstance(as.username),"fragment_corrente").addToBackStack("").commit();
                }
            }
        };
        listView = (ListView) v.findViewById(R.id.list_activity_list);
        // onScroll below drives paging of this list.
        listView.setOnScrollListener(this);

        multiAdapter = SmartAdapter.items(feed)
                .map(ActivitySocial.class, ActivityItem.class)
                .listener(myViewListener)
                .into(listView);
        // Loads the page held in page. When the view is rebuilt after coming back from the back
        // stack, feed and page are still kept on this instance, so this call asks for the next
        // page and appends it.
        fetchFeed();
        return v;
    }

    public void fetchFeed(){
        // Set before the request so onScroll starts no second fetch while this one is out.
        fetching = true;
        String url = Constants.API_URL + "getSocialFeed.php?" + Utility.getBaseParams(getActivity());
        // For example, the first call sends page=0 and the call after one accepted page sends
        // page=1.
        url += "&page=" + page;
        AQuery aq = new AQuery(getActivity());
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A null json means the request or its parsing failed; fetching is reset so a
                // later scroll retries the same page.
                if (json != null){
                    try {
                        JSONObject auth = json.getJSONObject("auth");
                        // Only a valid auth appends rows and advances page. A refused or failed
                        // call keeps page the same, so the next scroll asks for the same page
                        // again. An empty page is the end of the feed: fetching stays set, so no
                        // further page is asked for.
                        if(auth.getBoolean("valid")){
                            // For example, a valid reply with 20 entries on page 0 adds 20 rows,
                            // moves page to 1 and clears fetching; a valid reply with 0 entries
                            // adds nothing and leaves fetching true.
                            for (int i = 0; i < json.getJSONArray("data").length(); i++) {
                                feed.add(new ActivitySocial(json.getJSONArray("data").getJSONObject(i)));
                            }
                            multiAdapter.notifyDataSetChanged();
                            page++;
                            fetching = json.getJSONArray("data").length() == 0;
                        }
                        else{
                            fetching = false;
                            // getActivity is checked because the reply can arrive after the
                            // fragment is detached.
                            if(getActivity() != null) Toast.makeText(getActivity(),auth.getString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        fetching = false;
                        e.printStackTrace();
                        if(getActivity() != null) Toast.makeText(getActivity(),"Errore del server",Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    fetching = false;
                    if(getActivity() != null) Toast.makeText(getActivity(),"Errore del server",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same stored-user check as in onCreate, run again once the activity is created.
        user = Utility.getUser(getActivity());
        if(user == null){Utility.mainLogout(getActivity());}
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * A next page is fetched only when the list already has rows and no fetch is pending; an empty
     * list waits for the first page started by onCreateView.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // load the next page when the list is scrolled close to its end
        if(totalItemCount != 0 && !fetching){
            // A fetch starts once the first visible row reaches total − visible − 5, or passes it
            // in a fling. For example, 30 rows with 10 visible fetch from row 15. A list with
            // total ≤ visible + 5 fetches at once, since the target is below zero.
            if(firstVisibleItem >= ( ( totalItemCount - visibleItemCount ) - 5 )){
                fetchFeed();
            }
        }
    }
}

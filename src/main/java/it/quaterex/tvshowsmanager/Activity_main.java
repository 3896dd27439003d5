/*
 * Hosts the app's main screen: a toolbar with a live show search, a navigation drawer that swaps
 * fragments into container_fragment, and a loading view inside the toolbar. onCreate sets up
 * fonts, crash reporting, the search view, the drawer, the disk cache and analytics, then places
 * the login or calendar fragment on a fresh start. Each change of the search text sends a new
 * series query through a freshly made Volley queue, and the previous one is cancelled first. The
 * answer fills list_search_serie and switches the placeholder views. Search and drawer navigation
 * both need a stored user, and back presses undo open panels before leaving the screen.
 */
package it.quaterex.tvshowsmanager;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import io.fabric.sdk.android.Fabric;
import io.nlopez.smartadapters.SmartAdapter;

import it.quaterex.tvshowsmanager.Items.SerieItem;
import it.quaterex.tvshowsmanager.Objects.Serie;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;
import it.quaterex.tvshowsmanager.Utility.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import st.lowlevel.storo.StoroBuilder;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    /**
     * Set in onCreate and attached to the action_search menu item in onCreateOptionsMenu, which
     * runs after onCreate, so it is set by then.
     */
    public MaterialSearchView searchView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Replaced on every search keystroke, so only the newest queue is live; the previous one is
     * stopped and its search requests are cancelled before the swap.
     */
    private RequestQueue queue;
    private ListView list_serie_view;
    /**
     * Inflated from the loading_view layout with no parent and added as a child of the toolbar in
     * onCreate.
     */
    public View loading_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        // --------- Font
        // Set before the layout is inflated, so its views get the default font too.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/MuseoSans/MuseoSans-300.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        // --------- End Font

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        list_serie_view = (ListView) findViewById(R.id.list_search_serie);

        //MaterialSearchView
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setVoiceSearch(true);
        searchView.setCursorDrawable(R.drawable.search_cursor);
        // Only text changes trigger work; a submit does nothing here and returns false.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Without a stored user no request is sent, and the list keeps whatever it showed
                // before.
                if (Utility.getUser(Activity_main.this) != null)  {
                    String url = "getSerieByName.php?" + Utility.getBaseParams(Activity_main.this);
                    url += "&query=";
                    // Stopping the old queue and cancelling every request tagged search means the
                    // answer for earlier text is not delivered, since Volley skips responses for
                    // cancelled requests, so only the newest text can fill the list.
                    if(queue != null){
                        queue.stop();
                        queue.cancelAll("search");
                    }
                    queue = Volley.newRequestQueue(getApplication());
                    StringRequest stringRequest = null;
                    try {
                        // The text is URL-encoded as UTF-8 and appended after query=; for example,
                        // typing the office sends query=the+office.
                        stringRequest = new StringRequest(Request.Method.GET,Constants.API_URL + url + URLEncoder.encode(newText,"UTF-8"),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // allowAuth decides from the raw body whether to use it;
                                        // when it refuses, the list and placeholders stay as they
                                        // are, but the loading view is still hidden below.
                                        if(Utility.allowAuth(Activity_main.this,response)){
                                            try {
                                                Log.d("Ricerca",""+newText);
                                                JSONObject obj = new JSONObject(response);
                                                JSONArray list_serie_raw = obj.getJSONArray("data");
                                                ArrayList<Serie> list_serie = new ArrayList<Serie>();
                                                // newText is the text this request was built for;
                                                // when it is empty the data is ignored and the list
                                                // is emptied, whatever the server returned.
                                                if(newText.length() > 0){
                                                    for (int i = 0; i < list_serie_raw.length(); i++) {
                                                        list_serie.add(new Serie(list_serie_raw.getJSONObject(i)));
                                                    }
                                                }
                                                // A new adapter over the fresh list is bound on
                                                // every response, replacing the previous one.
                                                SmartAdapter.items(list_serie)
                                                        .map(Serie.class, SerieItem.class)
                                                        .into(list_serie_view);
                                                // There are three placeholder states: empty text
                                                // shows the static image and hint, text with no
                                                // match shows the animation and the second hint, and
                                                // any result hides all four.
                                                if(list_serie.size() == 0){
                                                    if(newText.length() == 0){
                                                        // ricerca vuota: placeholder statico
                                                        findViewById(R.id.img_search_placeholder).setVisibility(View.VISIBLE);
                                                        findViewById(R.id.txt_search_placeholder).setVisibility(View.VISIBLE);
                                                        findViewById(R.id.gif_search).setVisibility(View.GONE);
                                                        findViewById(R.id.txt_search_placeholder2).setVisibility(View.GONE);
                                                    }
                                                    else{
                                                        // nessun elemento trovato
                                                        findViewById(R.id.img_search_placeholder).setVisibility(View.GONE);
                                                        findViewById(R.id.txt_search_placeholder).setVisibility(View.GONE);
                                                        findViewById(R.id.gif_search).setVisibility(View.VISIBLE);
                                                        findViewById(R.id.txt_search_placeholder2).setVisibility(View.VISIBLE);
                                                    }
                                                }
                                                else{
                                                    findViewById(R.id.img_search_placeholder).setVisibility(View.GONE);
                                                    findViewById(R.id.txt_search_placeholder).setVisibility(View.GONE);
                                                    findViewById(R.id.gif_search).setVisibility(View.GONE);
                                                    findViewById(R.id.txt_search_placeholder2).setVisibility(View.GONE);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Runs after every successful response, including one that
                                        // allowAuth refused.
                                        findViewById(R.id.loading_view).setVisibility(View.GONE);
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("errore search",error.toString());
                                // A network error only logs and shows a toast; the list and
                                // placeholders are left as they were.
                                Toast.makeText(getApplication(), "Errore di rete", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // cancelAll matches this tag on the next keystroke.
                    stringRequest.setTag("search");
                    // Each attempt times out after 1250 ms, with Volley's default retry count and
                    // backoff multiplier.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            1250,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    queue.add(stringRequest);
                }
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {

            @Override
            public void onSearchViewShown() {
                // Opening search without a stored user only shows a toast, and the search layout
                // stays hidden; onQueryTextChange likewise sends nothing then.
                if (Utility.getUser(Activity_main.this) == null)  {
                    Toast.makeText(getBaseContext(), "Devi prima essere autenticato", Toast.LENGTH_SHORT).show();
                }
                else{
                    // The overlay is made visible first, then faded in from transparent to opaque
                    // over 100 ms.
                    final RelativeLayout search_layout = (RelativeLayout)findViewById(R.id.search_layout);
                    search_layout.setVisibility(View.VISIBLE);

                    AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
                    inAnimation.setInterpolator(new AccelerateInterpolator());
                    inAnimation.setDuration(100);
                    search_layout.startAnimation(inAnimation);
                }
            }

            @Override
            public void onSearchViewClosed() {
                final RelativeLayout search_layout = (RelativeLayout)findViewById(R.id.search_layout);
                // A 100 ms fade from 1 to 0, mirroring the show animation in reverse. It starts
                // before the layout is set GONE, so the hidden layout is still drawn while it fades.
                AlphaAnimation inAnimation = new AlphaAnimation(1f, 0f);
                inAnimation.setInterpolator(new AccelerateInterpolator());
                inAnimation.setDuration(100);
                search_layout.startAnimation(inAnimation);

                search_layout.setVisibility(View.GONE);
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's home button; syncState sets its icon to
        // match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer item clicks are handled by onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);

        // Inflate loading_view.xml into the toolbar
        loading_view = getLayoutInflater().inflate(R.layout.loading_view, null);
        toolbar.addView(loading_view);

        //  --------- Storo
        try {
            // The disk cache is set up on each onCreate, using the size passed here and the app's
            // default cache directory; any exception is only logged, so the activity still starts.
            StoroBuilder.configure(8192)
                    .setDefaultCacheDirectory(this)
                    .initialize();
        }catch (Exception e){
            Log.d("activity main","storo non è contento");
        }
        //  --------- End Storo

        //  --------- Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //  --------- End Analytics

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A new activity clears the whole back stack, so the start screen below is the root entry;
        // one recreated by the system (rotation, restored process) keeps the screens it gets back.
        if(savedInstanceState == null) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            //  --------- Login
            if(Utility.getUser(this) == null){
                fragmentManager.beginTransaction().replace(R.id.container_fragment,Fragment_login.newInstance(), "fragment_corrente" ).commit();
            }
            else{
                fragmentManager.beginTransaction().replace(R.id.container_fragment,Fragment_calendar.newInstance(), "fragment_corrente" ).commit();
            }
            //  --------- End Login
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the font set in onCreate to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one thing, and the first match wins: an open drawer, then an open
        // search, then the user list of Fragment_activity_list, and only then the default, which
        // pops the fragment back stack or finishes.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (searchView != null && searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else if (findViewById(R.id.list_activity_users) != null && findViewById(R.id.list_activity_users).getVisibility() == View.VISIBLE) {
            findViewById(R.id.list_activity_users).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // Binding the menu item makes its tap open searchView.
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // With no stored user every item is ignored, but the drawer still closes below.
        User user = Utility.getUser(this);

        if(user != null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (id == R.id.nav_calendar) {
                // Each destination replaces container_fragment under the tag fragment_corrente and
                // is pushed on the back stack, so back returns to the previous screen; picking the
                // current screen again pushes a new copy.
                fragmentManager.beginTransaction().replace(R.id.container_fragment, Fragment_calendar.newInstance(),"fragment_corrente").addToBackStack("").commit();
            } else if(id == R.id.nav_settings) {
                fragmentManager.beginTransaction().replace(R.id.container_fragment, Fragment_settings.newInstance(),"fragment_corrente").addToBackStack("").commit();
            } else if(id == R.id.nav_agenda) {
                fragmentManager.beginTransaction().replace(R.id.container_fragment, Fragment_agenda.newInstance(),"fragment_corrente").addToBackStack("").commit();
            } else if(id == R.id.nav_watchlist) {
                fragmentManager.beginTransaction().replace(R.id.container_fragment, Fragment_watchlist.newInstance(),"fragment_corrente").addToBackStack("").commit();
            } else if(id == R.id.nav_profile) {
                // A profile opened from the drawer is always the signed-in user's.
                String username = user.username;
                fragmentManager.beginTransaction().replace(R.id.container_fragment, Fragment_profile.newInstance(username),"fragment_corrente").addToBackStack("").commit();
            } else if(id == R.id.nav_explore) {
                fragmentManager.beginTransaction().replace(R.id.container_fragment, Fragment_explore.newInstance(),"fragment_corrente").addToBackStack("").commit();
            } else if(id == R.id.nav_news) {
                fragmentManager.beginTransaction().replace(R.id.container_fragment, Fragment_news_list.newInstance(),"fragment_corrente").addToBackStack("").commit();
            } else if(id == R.id.nav_activity) {
                fragmentManager.beginTransaction().replace(R.id.container_fragment, Fragment_activity_list.newInstance(),"fragment_corrente").addToBackStack("").commit();
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false leaves the clicked item unmarked as selected in the drawer.
        return false;
    }
}

/*
 * Shows one TV series. newInstance stores the series id and name in the arguments, and onCreate
 * reads them back. onCreateView loads the posters, starts the details request and wires two
 * notification checkboxes. When the details arrive, the callback fills the text views, the
 * add/remove and archive buttons, the seasons and friends lists and the actors button. Add and
 * remove go through toggleSerie, which swaps the buttons at once and then calls the toggle
 * endpoint; the archive button flips its own label and calls a separate endpoint. Each checkbox
 * keeps a per-series Storo key and a Firebase topic of the same name in step.
 */
package it.quaterex.tvshowsmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evrimex.revealtextview.RevealTextView;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fivehundredpx.android.blur.BlurringView;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import io.nlopez.smartadapters.SmartAdapter;

import it.quaterex.tvshowsmanager.Items.FriendEpisodeItem;
import it.quaterex.tvshowsmanager.Items.SeasonItem;
import it.quaterex.tvshowsmanager.Objects.Followerepisode;
import it.quaterex.tvshowsmanager.Objects.Season;
import it.quaterex.tvshowsmanager.Objects.SerieFull;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;
import it.quaterex.tvshowsmanager.Utility.Constants;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

import st.lowlevel.storo.Storo;

public class Fragment_serie_detail extends Fragment {

    private User user = null;
    /**
     * Set only in the details callback. The add and remove buttons get their listeners after it is
     * set, so toggleSerie always sees it non-null.
     */
    private SerieFull serie;

    private BlurringView blurringView;
    private View blurredView;
    private Button toggle_serie;

    private String name_serie = "Shit.";
    /**
     * Zero until onCreate copies the id from the arguments.
     */
    private int id_serie = 0;

    public static Fragment_serie_detail newInstance(int id_serie, String name_serie) {
        Fragment_serie_detail fr = new Fragment_serie_detail();
        // In the arguments, id and name survive the fragment's recreation by the system.
        Bundle args = new Bundle();
        args.putString("name_serie", name_serie);
        args.putInt("id_serie", id_serie);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The title comes from the arguments, so it is shown before the details arrive.
        if (getActivity() != null && ((Activity_main)getActivity()).getSupportActionBar() != null)
            ((Activity_main)getActivity()).getSupportActionBar().setTitle(name_serie);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        name_serie = getArguments().getString("name_serie");
        id_serie = getArguments().getInt("id_serie");

        // A missing stored user leads to logout.
        user = Utility.getUser(getActivity());
        if (user == null)
            Utility.mainLogout(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_serie_detail, container, false);

        // Both images load the same low-quality poster: this one is blurred with radius 15 for the
        // background, and the next is drawn as is.
        Picasso.with(getActivity())
                .load(Constants.SITE_URL + "immagini/posterLQ/" + id_serie + ".jpg")
                .transform(new BlurTransformation(getContext(), 15))
                .into((ImageView) v.findViewById(R.id.img_serie_detail_background));
        Picasso.with(getActivity())
                .load(Constants.SITE_URL + "immagini/posterLQ/" + id_serie + ".jpg")
                .into((ImageView) v.findViewById(R.id.img_serie_detail_poster));

        toggle_serie = (Button)v.findViewById(R.id.btn_serie_detail_serie_add);

        AQuery aq = new AQuery(getActivity());
        String url = Constants.API_URL + "getSerieDetails.php?" + Utility.getBaseParams(getActivity());
        // For id 42 the request ends in "&id=42", after the base parameters.
        url += "&id=" + id_serie;

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Left or removed before the answer: its views are gone, and a rebuilt view asks
                // again.
                if (getView() == null)
                    return;
                // A null object means the request or its JSON parse failed.
                if (json != null) {
                    try {
                        JSONObject auth = json.getJSONObject("auth");
                        if (auth.getBoolean("valid")) {

                            // This AQuery is bound to the activity, so the ids below are looked up
                            // in the whole window, where this fragment's view is attached.
                            AQuery aq = new AQuery(getActivity());
                            serie = new SerieFull(json.getJSONObject("data"));

                            ((RevealTextView)getActivity().findViewById(R.id.txt_serie_detail_followers)).setAnimatedText(serie.followers + " utenti");
                            ((RevealTextView)getActivity().findViewById(R.id.txt_serie_detail_year)).setAnimatedText("" + serie.year);
                            ((RevealTextView)getActivity().findViewById(R.id.txt_serie_detail_status)).setAnimatedText(serie.status);
                            ((RevealTextView)getActivity().findViewById(R.id.txt_serie_detail_network)).setAnimatedText(serie.network);
                            ((RevealTextView)getActivity().findViewById(R.id.txt_serie_detail_voto)).setAnimatedText( ((serie.vote != 0) ? serie.vote : "-") + " /10");
                            aq.id(R.id.txt_serie_detail_plot).text(serie.plot);

                            // The archive button serves two flags. Its label shows archived for a
                            // followed series and wishlist for one not followed, so a followed,
                            // archived series reads "DISARCHIVIA".
                            if (serie.added) {
                                aq.id(R.id.btn_serie_detail_serie_add).invisible();
                                aq.id(R.id.btn_serie_detail_serie_remove).visible();
                                aq.id(R.id.btn_serie_detail_serie_archive).text( (serie.archived ? "DISARCHIVIA" : "ARCHIVIA") );
                            } else {
                                aq.id(R.id.btn_serie_detail_serie_remove).invisible();
                                aq.id(R.id.btn_serie_detail_serie_add).visible();
                                aq.id(R.id.btn_serie_detail_serie_archive).text( (serie.wishlist ? "DA NON INIZIARE" : "DA INIZIARE") );
                            }
                            // The archive button is shown in both cases; only its label differs.
                            aq.id(R.id.btn_serie_detail_serie_archive).visible();

                            // Both listeners log their own event and then share toggleSerie, which
                            // tells add from remove by the view id.
                            aq.id(R.id.btn_serie_detail_serie_add)
                                    .clicked(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Answers.getInstance().logCustom(new CustomEvent("Serie tv aggiunta"));
                                            toggleSerie(v);
                                        }
                                    });
                            aq.id(R.id.btn_serie_detail_serie_remove)
                                    .clicked(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Answers.getInstance().logCustom(new CustomEvent("Serie tv rimossa"));
                                            toggleSerie(v);
                                        }
                                    });

                            aq.id(R.id.btn_serie_detail_serie_archive)
                                    .clicked(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // The label flips within its pair before the server
                                            // answers: ARCHIVIA and DISARCHIVIA swap, DA INIZIARE
                                            // becomes DA NON INIZIARE, and any other text becomes
                                            // DA INIZIARE.
                                            if ( ((TextView)v).getText().equals("ARCHIVIA"))
                                                ((TextView)v).setText("DISARCHIVIA");
                                            else if ( ((TextView)v).getText().equals("DISARCHIVIA"))
                                                ((TextView)v).setText("ARCHIVIA");
                                            else if ( ((TextView)v).getText().equals("DA INIZIARE"))
                                                ((TextView)v).setText("DA NON INIZIARE");
                                            else
                                                ((TextView)v).setText("DA INIZIARE");

                                            AQuery aq = new AQuery(getActivity());
                                            String url = Constants.API_URL + "setSerieArchiveWatchlistToggle.php?" + Utility.getBaseParams(getActivity());
                                            // The request carries only the series id and the base
                                            // parameters; which flag changes is not sent.
                                            url += "&id=" + id_serie;

                                            aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                                                @Override
                                                public void callback(String url, JSONObject json, AjaxStatus status) {
                                                    // Only a null answer is handled. A non-null body is
                                                    // not read, so a refused change shows no message and
                                                    // keeps the flipped label.
                                                    if (json == null) {
                                                        Log.d("Errore serie detail btn", status.getCode() + "");
                                                        if (getActivity() != null)
                                                            Toast.makeText(getActivity(), "Errore generico", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    });
                            // Counts come from the series, e.g. "Visti 3 su 10 totali" when 3 of
                            // 10 episodes are seen.
                            aq.id(R.id.txt_serie_detail_episodes_seen).text("Visti " + serie.numEpisodesSeen() + " su " + serie.numEpisodes() + " totali");

                            ExpandableHeightListView listview_seasons = (ExpandableHeightListView) getActivity().findViewById(R.id.list_serie_detail_seasons);
                            SmartAdapter.items(serie.seasons)
                                    .map(Season.class, SeasonItem.class)
                                    .into(listview_seasons);
                            // Expanded, the list takes the height of all its rows, so it sits
                            // inside the outer scroll view without scrolling on its own.
                            listview_seasons.setExpanded(true);

                            aq.id(R.id.txt_serie_detail_actors).text("Guarda " + serie.numActors() + " attori");
                            // The loaded series rides on the button as its tag and is read back in
                            // the click, so the actors fragment gets this same object.
                            getActivity().findViewById(R.id.btn_serie_detail_actors)
                                    .setTag(serie);
                            getActivity().findViewById(R.id.btn_serie_detail_actors)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            // Unlike the login flow, this transaction goes on the
                                            // back stack with reverse animations, so Back returns
                                            // to this series.
                                            fragmentManager
                                                    .beginTransaction()
                                                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                                    .replace(R.id.container_fragment, Fragment_actors_list.newInstance((SerieFull) view.getTag()), "fragment_corrente")
                                                    .addToBackStack("")
                                                    .commit();

                                        }
                                    });

                            ExpandableHeightListView listview_friends = (ExpandableHeightListView)getActivity().findViewById(R.id.list_serie_detail_friends);
                            SmartAdapter.items(serie.friends)
                                    .map(Followerepisode.class, FriendEpisodeItem.class)
                                    .into(listview_friends);
                            listview_friends.setExpanded(true);

                            ((ScrollView)getActivity().findViewById(R.id.scroll_serie_detail)).smoothScrollTo(0, 0);
                            ((ScrollView)getActivity().findViewById(R.id.scroll_serie_detail)).fullScroll(View.FOCUS_UP);
                        } else {
                            // Unlike the news list, a rejected user here gets only the server's
                            // message, not a logout.
                            Toast.makeText(getActivity(), auth.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached when the answer lacks "auth" or "data", or when SerieFull
                        // rejects the data while parsing.
                        Toast.makeText(getActivity(), "Errore del server", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getActivity(), "Errore del server", Toast.LENGTH_SHORT).show();
                }
            }
        });

        AQuery aqz = new AQuery(v);
        // Each box starts checked when its Storo key exists, e.g. "s42-subs" for id 42. The
        // listeners are set afterwards, so restoring the state subscribes to nothing.
        aqz.id(R.id.chk_serie_detail_notifiche_subs).checked(Storo.contains("s" + id_serie + "-subs"));
        aqz.id(R.id.chk_serie_detail_notifiche_streaming).checked(Storo.contains("s" + id_serie + "-streaming"));

        ((CheckBox) v.findViewById(R.id.chk_serie_detail_notifiche_subs))
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The stored value is never read, only whether the key exists; the
                        // Firebase topic uses the same string as the key.
                        if (b) {
                            Storo.put("s" + id_serie + "-subs", "1").execute();
                            FirebaseMessaging.getInstance().subscribeToTopic("s" + id_serie + "-subs");
                            Answers.getInstance().logCustom(new CustomEvent("Abilito notifiche sottotitoli"));
                        } else {
                            Storo.delete("s" + id_serie + "-subs");
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("s" + id_serie + "-subs");
                            Answers.getInstance().logCustom(new CustomEvent("Disabilito notifiche sottotitoli"));
                        }
                    }
                });
        ((CheckBox) v.findViewById(R.id.chk_serie_detail_notifiche_streaming))
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Same scheme as the subtitles box, with the "-streaming" suffix for both
                        // key and topic.
                        if (b) {
                            Storo.put("s" + id_serie + "-streaming", "1").execute();
                            FirebaseMessaging.getInstance().subscribeToTopic("s" + id_serie + "-streaming");
                            Answers.getInstance().logCustom(new CustomEvent("Abilito notifiche streaming"));
                        } else {
                            Storo.delete("s" + id_serie + "-streaming");
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("s" + id_serie + "-streaming");
                            Answers.getInstance().logCustom(new CustomEvent("Disabilito notifiche streaming"));
                        }
                    }
                });

        return v;
    }

    // Chiamata onClick di btn_serie_detail_serie_add e btn_serie_detail_serie_remove
    private void toggleSerie(View v) {

        // The buttons change before the server answers: the tapped one hides and the other
        // appears.
        v.setVisibility(View.INVISIBLE);
        if (v.getId() == R.id.btn_serie_detail_serie_add) {
            // archived is cleared first, so the label set just below is always "ARCHIVIA".
            serie.archived = false;

            getActivity().findViewById(R.id.btn_serie_detail_serie_remove).setVisibility(View.VISIBLE);
            ((TextView)getActivity().findViewById(R.id.btn_serie_detail_serie_archive)).setText(( (serie.archived) ? "DISARCHIVIA" : "ARCHIVIA" ));
        } else {
            // wishlist is cleared first, so the label set just below is always "DA INIZIARE".
            serie.wishlist = false;

            getActivity().findViewById(R.id.btn_serie_detail_serie_add).setVisibility(View.VISIBLE);
            ((TextView)getActivity().findViewById(R.id.btn_serie_detail_serie_archive)).setText(( (serie.wishlist) ? "DA NON INIZIARE" : "DA INIZIARE" ));
        }

        AQuery aq = new AQuery(getActivity());
        String url = Constants.API_URL + "setSerieToggle.php?" + Utility.getBaseParams(getActivity());
        // Add and remove call the same endpoint with only the id; the direction is not sent.
        url += "&id=" + id_serie;

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // As with the archive call, only a null answer is reported, with the status code
                // in the debug log.
                if (json == null) {
                    Log.d("Errore serie detail btn", status.getCode() + "");
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Errore generico", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}

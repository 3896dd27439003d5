/*
 * Shows one episode in detail: a banner, series name, season and number with title, air date,
 * plot, a seen toggle, streaming and subtitle icons, friends who follow it and its reviews.
 * newInstance stores the episode in the arguments. onCreate reads the episode back and loads the
 * stored user, calling mainLogout when there is none. onCreateView fills the layout from that
 * episode. The seen button carries the episode as its tag, and the series link pushes the series
 * detail fragment onto the back stack.
 */
package it.quaterex.tvshowsmanager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Picasso;

import io.nlopez.smartadapters.SmartAdapter;

import it.quaterex.tvshowsmanager.Items.FriendEpisodeItem;
import it.quaterex.tvshowsmanager.Items.ReviewItem;
import it.quaterex.tvshowsmanager.Objects.Episode;
import it.quaterex.tvshowsmanager.Objects.Followerepisode;
import it.quaterex.tvshowsmanager.Objects.Review;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;
import it.quaterex.tvshowsmanager.Utility.Constants;

import org.json.JSONObject;

public class Fragment_episode_detail extends Fragment {

    /**
     * Read from the arguments in onCreate; when it is null, onCreateView returns the layout
     * unfilled.
     */
    private Episode episode;
    private User user;

    /**
     * The episode is kept in the arguments, so a fragment recreated by the system still shows it.
     */
    public static Fragment_episode_detail newInstance(Episode episode) {
        Fragment_episode_detail fr = new Fragment_episode_detail();
        Bundle args = new Bundle();
        args.putSerializable("episode", episode);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host must be an Activity_main for this cast; the title is set again each time the
        // fragment starts.
        if(getActivity() != null && ((Activity_main) getActivity()).getSupportActionBar()!=null)
            ((Activity_main) getActivity()).getSupportActionBar().setTitle("Episodio");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments bundle written by newInstance, which carries the episode under
        // the "episode" key.
        episode = (Episode) getArguments().getSerializable("episode");
        user = Utility.getUser(getActivity());
        // mainLogout is called when no user is stored, but the method does not return early, so
        // the fragment keeps being created.
        if(user==null)
            Utility.mainLogout(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_episode_detail, container, false);

        AQuery aq = new AQuery(v);

        ImageView img_serie = (ImageView) v.findViewById(R.id.img_episode_detail_background);
        ImageView streaming = (ImageView) v.findViewById(R.id.img_episode_detail_streaming);
        ImageView subtitles = (ImageView) v.findViewById(R.id.img_episode_detail_subtitles);
        LikeButton seen = (LikeButton) v.findViewById(R.id.btn_episode_detail_seen);

        if(episode!=null) {
            // The banner path comes from the series id, e.g. idSerie 42 loads SITE_URL +
            // "immagini/bannerHQ/42.jpg" into the background image.
            Picasso.with(getContext())
                    .load(Constants.SITE_URL + "immagini/bannerHQ/" + episode.idSerie+".jpg")
                    .into(img_serie);

            aq.id(R.id.txt_episode_detail_name_serie).text(episode.serie_name);
            // Season and number are joined with an "x", e.g. season 3, number 7, title "Pilot"
            // gives "3x7 - Pilot".
            aq.id(R.id.txt_episode_detail_title).text(episode.season+"x"+(episode.number) + " - " + episode.title);
            aq.id(R.id.txt_episode_detail_date).text(episode.dateItaly);

            // An empty plot leaves the layout's own text in place; the length call expects plot to
            // be non-null.
            if(episode.plot.length()>0)
                aq.id(R.id.txt_episode_detail_plot).text(episode.plot);

            // The button starts from the stored flag, and the listener is attached only after
            // this.
            seen.setLiked(episode.seen);

            // The tag holds this same Episode object, so the flag flipped in either listener
            // method is the one this fragment shows.
            seen.setTag(episode);
            seen.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    Episode e = (Episode) likeButton.getTag();
                    // The local flag flips before the request is sent; if the request fails, only
                    // a toast appears and the flag keeps its new value.
                    e.seen = !e.seen;

                    AQuery aq = new AQuery(getContext());
                    // The endpoint is a toggle and gets no target state, only the episode key,
                    // e.g. "&id_serie=42&season=3&number=7" after the base params; the cast needs
                    // the context to be an Activity.
                    String url = Constants.API_URL + "setEpisodeToggle.php?" + Utility.getBaseParams((Activity) getContext());
                    url += "&id_serie=" + e.idSerie;
                    url += "&season=" + e.season;
                    url += "&number=" + e.number;

                    aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            // Only a missing JSON reply counts as an error; the content of a reply
                            // that arrives is not read.
                            if(json==null){
                                Log.d("Errore serie detail btn", ""+status.getCode());
                                if(getContext()!=null)
                                    Toast.makeText(getContext(), "Errore generico", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                @Override
                public void unLiked(LikeButton likeButton) {
                    // Mirrors liked: it flips the same flag and sends the same toggle request, so
                    // the server sees a toggle in both directions.
                    Episode e = (Episode) likeButton.getTag();
                    e.seen = !e.seen;

                    AQuery aq = new AQuery(getContext());
                    String url = Constants.API_URL + "setEpisodeToggle.php?" + Utility.getBaseParams((Activity) getContext());
                    url += "&id_serie=" + e.idSerie;
                    url += "&season=" + e.season;
                    url += "&number=" + e.number;

                    aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            if(json==null){
                                Log.d("Errore serie detail btn", ""+status.getCode());
                                if(getContext()!=null)
                                    Toast.makeText(getContext(), "Errore generico", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            aq.id(R.id.txt_episode_detail_link).text("Vai a " + episode.serie_name);
            // Replaces the fragment in container_fragment with the series detail; addToBackStack
            // lets Back return to this episode.
            v.findViewById(R.id.link_episode_detail_serie_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .replace(R.id.container_fragment, Fragment_serie_detail.newInstance(episode.idSerie, episode.serie_name), "fragment_corrente")
                            .addToBackStack("")
                            .commit();
                }
            });

            // An unavailable service dims its icon with a black, alpha 40, MULTIPLY filter; an
            // available one has its filter cleared so it shows in full color.
            if(!episode.streaming)
                streaming.setColorFilter(Color.argb(40, 0,0,0),PorterDuff.Mode.MULTIPLY);
            else
                streaming.setColorFilter(null);
            if(!episode.subtitles)
                subtitles.setColorFilter(Color.argb(40,0,0,0),PorterDuff.Mode.MULTIPLY);
            else
                subtitles.setColorFilter(null);

            ExpandableHeightListView listview_friends = (ExpandableHeightListView) v.findViewById(R.id.list_episode_detali_friends);
            // Binds each Followerepisode to a FriendEpisodeItem row; episode.friends must be
            // non-null here and in the size check below.
            SmartAdapter.items(episode.friends)
                    .map(Followerepisode.class, FriendEpisodeItem.class)
                    .into(listview_friends);
            // With friends, the list grows to full height and the "no friends" text is hidden;
            // with none, the list stays unexpanded and the text stays visible.
            if(episode.friends.size()>0) {
                listview_friends.setExpanded(true);
                v.findViewById(R.id.txt_episode_detail_no_friends).setVisibility(View.GONE);
            } else {
                // The new margins are passed to setMargins, which takes pixels, so they do not
                // scale with screen density.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) listview_friends.getLayoutParams();
                lp.setMargins(0, 9, 55, 45);
                listview_friends.setLayoutParams(lp);
            }

            ExpandableHeightListView listview_reviews = (ExpandableHeightListView) v.findViewById(R.id.list_episode_detail_reviews);
            SmartAdapter.items(episode.reviews)
                    .map(Review.class, ReviewItem.class)
                    .into(listview_reviews);
            // The review list is always expanded, and its placeholder is hidden only when at least
            // one review exists.
            listview_reviews.setExpanded(true);
            if(episode.reviews.size()>0)
                v.findViewById(R.id.txt_episode_detail_no_review).setVisibility(View.GONE);
        }

        return v;
    }
}

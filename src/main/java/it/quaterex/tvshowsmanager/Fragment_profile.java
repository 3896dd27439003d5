package it.quaterex.tvshowsmanager;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.squareup.picasso.Picasso;

import it.quaterex.tvshowsmanager.Objects.Profile;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;
import it.quaterex.tvshowsmanager.Utility.Constants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile, a follow button for other users, and entries into their lists.
 */
public class Fragment_profile extends Fragment implements View.OnClickListener {

    private User user = null;
    private Profile profile = null;
    private String username = "";

    private View v;
    private Button follow;

    public static Fragment_profile newInstance(String username) {
        Fragment_profile f = new Fragment_profile();
        Bundle args = new Bundle();
        args.putString("username", username);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null && ((Activity_main)getActivity()).getSupportActionBar() != null)
            ((Activity_main)getActivity()).getSupportActionBar().setTitle("Profilo di " + username);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        username = getArguments().getString("username");

        user = Utility.getUser(getActivity());
        if (user == null)
            Utility.mainLogout(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_profile, container, false);

        Picasso.with(getActivity())
                .load(Constants.SITE_URL + "immagini/utenti/utente-" + username.toLowerCase().replace(" ", "%20") + ".jpg")
                .placeholder(R.drawable.placeholder)
                .into((ImageView) v.findViewById(R.id.img_profile));
        setText(R.id.txt_profile_username, username);

        follow = (Button) v.findViewById(R.id.btn_profile_follow);
        for (int id : new int[]{R.id.btn_profile_follow, R.id.label_profile_continuing, R.id.label_profile_terminated, R.id.label_profile_archived,
                R.id.label_profile_wishlist, R.id.label_profile_followers, R.id.label_profile_followings, R.id.label_profile_activity})
            v.findViewById(id).setOnClickListener(this);

        fetchProfile();

        return v;
    }

    @Override
    public void onClick(View view) {
        if (profile == null)
            return;
        int id = view.getId();
        Fragment fragment;
        if (id == R.id.btn_profile_follow) {
            toggleFollow();
            return;
        }
        if (id == R.id.label_profile_continuing)
            fragment = Fragment_serie_list.newInstance(profile.series_continuing);
        else if (id == R.id.label_profile_terminated)
            fragment = Fragment_serie_list.newInstance(profile.series_terminated);
        else if (id == R.id.label_profile_archived)
            fragment = Fragment_serie_list.newInstance(profile.series_archived);
        else if (id == R.id.label_profile_wishlist)
            fragment = Fragment_serie_list.newInstance(profile.series_wishlist);
        else if (id == R.id.label_profile_followers)
            fragment = Fragment_followers_list.newInstance(profile.followers);
        else if (id == R.id.label_profile_followings)
            fragment = Fragment_followers_list.newInstance(profile.followings);
        else
            fragment = Fragment_activity_list.newInstance(profile);

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .replace(R.id.container_fragment, fragment, "fragment_corrente")
                .addToBackStack("")
                .commit();
    }

    private void fetchProfile() {
        AQuery aq = new AQuery(getActivity());
        String url = Constants.API_URL + "getProfile.php?" + Utility.getBaseParams(getActivity());
        url += "&username=" + Uri.encode(username);

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (!isAdded())
                    return;
                if (json == null) {
                    Toast.makeText(getContext(), "Errore server", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utility.allowAuth(getActivity(), json.toString()))
                    return;
                try {
                    profile = new Profile(json.getJSONObject("data"));
                    showProfile();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Errore server", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showProfile() {
        setText(R.id.txt_profile_description, profile.description);
        setText(R.id.txt_profile_time, "Tempo trascorso: " + profile.time_spent);
        setText(R.id.txt_profile_series, "Serie TV: " + profile.total_series);
        setCount(R.id.label_profile_continuing, "In corso", profile.series_continuing);
        setCount(R.id.label_profile_terminated, "Terminate", profile.series_terminated);
        setCount(R.id.label_profile_archived, "Archiviate", profile.series_archived);
        setCount(R.id.label_profile_wishlist, "Da iniziare", profile.series_wishlist);
        setCount(R.id.label_profile_followers, "Follower", profile.followers);
        setCount(R.id.label_profile_followings, "Following", profile.followings);

        if (user != null && !username.equalsIgnoreCase(user.username)) {
            follow.setText(profile.is_followed ? "NON SEGUIRE PIÙ" : "SEGUI");
            follow.setVisibility(View.VISIBLE);
        }
    }

    private void toggleFollow() {
        profile.is_followed = !profile.is_followed;
        follow.setText(profile.is_followed ? "NON SEGUIRE PIÙ" : "SEGUI");

        AQuery aq = new AQuery(getActivity());
        String url = Constants.API_URL + "setFollowToggle.php?" + Utility.getBaseParams(getActivity());
        url += "&username=" + Uri.encode(username);

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (!isAdded())
                    return;
                if (json == null)
                    Toast.makeText(getContext(), "Errore generico", Toast.LENGTH_SHORT).show();
                else
                    Utility.allowAuth(getActivity(), json.toString());
            }
        });
    }

    private void setText(int id, String text) {
        ((TextView) v.findViewById(id)).setText(text);
    }

    private void setCount(int id, String label, List<?> list) {
        setText(id, label + " (" + (list == null ? 0 : list.size()) + ")");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        user = Utility.getUser(getActivity());
        if (user == null)
            Utility.mainLogout(getActivity());
    }
}

/*
 * Shows a list of users passed in by the caller, with no network access. newInstance stores the
 * list in the arguments, onCreate reads it back, and onCreateView binds each Follower to a
 * FollowerItem row. onStart sets the action bar title. The stored user is checked in onCreate and
 * onActivityCreated, and mainLogout runs when it is missing.
 */
package it.quaterex.tvshowsmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.nlopez.smartadapters.SmartAdapter;

import it.quaterex.tvshowsmanager.Items.FollowerItem;
import it.quaterex.tvshowsmanager.Objects.Follower;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;

import java.util.ArrayList;

public class Fragment_followers_list extends Fragment {

    private ArrayList<Follower> followers;
    private User user = null;

    /**
     * The list rides in the arguments, so a fragment recreated by the system still has it.
     */
    public static Fragment_followers_list newInstance(ArrayList<Follower> f) {
        Fragment_followers_list fragment = new Fragment_followers_list();
        Bundle args = new Bundle();
        args.putSerializable("followers", f);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host must be an Activity_main for this cast, and its action bar must exist for the
        // title to be set.
        if(getActivity() != null && ((Activity_main) getActivity()).getSupportActionBar()!=null)
        ((Activity_main) getActivity()).getSupportActionBar().setTitle("Elenco utenti");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast of the list given to newInstance; the fragment only reads it and never
        // changes it.
        followers = (ArrayList<Follower>) getArguments().getSerializable("followers");
        user = Utility.getUser(getActivity());
        if(user==null)
            Utility.mainLogout(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_follower_list, container, false);

        ListView listView = (ListView) v.findViewById(R.id.list_follower_list);
        // There is no placeholder here, so an empty list shows an empty ListView.
        SmartAdapter.items(followers)
                .map(Follower.class, FollowerItem.class)
                .into(listView);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {     //attivita' principale pronta
        super.onActivityCreated(savedInstanceState);
        // Repeats the user check after the host activity has finished creating itself.
        user = Utility.getUser(getActivity());
        if(user==null)
            Utility.mainLogout(getActivity());
    }

}

/*
 * Shows the actor list of the series passed to newInstance. newInstance stores the SerieFull in
 * the arguments under "serie", and onCreate reads it back before any view is built. onCreateView
 * then binds serie.actors to the ListView through SmartAdapter, which draws each Actor as an
 * ActorItem row, and onStart puts the series name in the action bar. onCreate and
 * onActivityCreated both look up the stored user and log out when there is none.
 */
package it.quaterex.tvshowsmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.nlopez.smartadapters.SmartAdapter;

import it.quaterex.tvshowsmanager.Items.ActorItem;
import it.quaterex.tvshowsmanager.Objects.Actor;
import it.quaterex.tvshowsmanager.Objects.SerieFull;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;

/**
 * Shows the actor list of one series, given to newInstance.
 */
public class Fragment_actors_list extends Fragment {
    /**
     * Filled only for the logout check; nothing else in this class reads it.
     */
    private User user;
    private SerieFull serie;

    /**
     * Stores the series in the arguments, so it survives recreation of the fragment.
     */
    public static Fragment_actors_list newInstance(SerieFull serie) {
        Fragment_actors_list fragment = new Fragment_actors_list();
        Bundle args = new Bundle();
        args.putSerializable("serie", serie);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard covers the activity and its action bar only; serie itself is dereferenced
        // here, so it must have been set by onCreate.
        if(getActivity()!=null&&((Activity_main)getActivity()).getSupportActionBar()!=null){
            ((Activity_main)getActivity()).getSupportActionBar().setTitle(serie.name);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments holds "serie" only when the fragment was made through newInstance.
        serie = (SerieFull) getArguments().getSerializable("serie");

        user = Utility.getUser(getActivity());
        if(user==null){
            Utility.mainLogout(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_actors_list, container, false);

        ListView listView = (ListView) v.findViewById(R.id.list_actor_list);

        // With no series or no actor list, the ListView is left without an adapter and shows
        // nothing.
        if(serie!=null&&serie.actors!=null){

            SmartAdapter.items(serie.actors)
                    .map(Actor.class, ActorItem.class)
                    .into(listView);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        user = Utility.getUser(getActivity());
        if(user==null){
            Utility.mainLogout(getActivity());
        }
    }
}

/*
 * Shows a list of series in a ListView, one SerieItem row per Serie, with the toolbar titled
 * "Elenco serie". The list has to come in through newInstance, because onCreate reads it back from
 * the arguments. onCreate and onActivityCreated both load the stored user and log out when there
 * is none. onStart assumes the host is Activity_main.
 */
package it.quaterex.tvshowsmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.nlopez.smartadapters.SmartAdapter;

import it.quaterex.tvshowsmanager.Items.SerieItem;
import it.quaterex.tvshowsmanager.Objects.Serie;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;

import java.util.ArrayList;

public class Fragment_serie_list extends Fragment {
    /**
     * Unpacked from the arguments in onCreate, before onCreateView hands it to the adapter.
     */
    private ArrayList<Serie> series;
    private User user = null;

    /**
     * The list rides in the arguments, so a fragment recreated by the system still has it.
     */
    public static Fragment_serie_list newInstance(ArrayList<Serie> series) {
        Fragment_serie_list f = new Fragment_serie_list();
        Bundle args = new Bundle();
        args.putSerializable("series", series);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();

        // add the TOOLBAR title
        if(getActivity() !=null
                && ((Activity_main) getActivity()).getSupportActionBar() !=null) ((Activity_main) getActivity()).getSupportActionBar().setTitle("Elenco serie");
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Needs the "series" argument set by newInstance, so a fragment built with the bare
        // constructor would have no arguments to read here.
        series = (ArrayList<Serie>) getArguments().getSerializable("series");

        user = Utility.getUser(getActivity());
        // When no user is stored, the app logs out instead of showing a list that belongs to
        // nobody.
        if(user == null) Utility.mainLogout(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_serie_list, container, false);

        // Setup the ListView
        ListView listView = (ListView) v.findViewById(R.id.list_serie_list);

        // Smart adapter
        SmartAdapter.items(series).map(Serie.class, SerieItem.class).into(listView);

        // The adapter is bound during view creation, so each newly created view shows the list
        // stored in the arguments.
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs again once the host activity exists, so a logout that happens while the
        // fragment is alive is still caught here.
        user = Utility.getUser(getActivity());
        if(user == null) Utility.mainLogout(getActivity());
    }
}

/*
 * Builds the explore screen: a ViewPager with four tabs, each tab a Fragment_explore_list created
 * with a section number from 1 to 4. The pages are managed by this fragment's child fragment
 * manager and shown through a SmartTabLayout strip. onStart sets the title, and onCreate and
 * onActivityCreated check the stored user, calling mainLogout when there is none.
 */
package it.quaterex.tvshowsmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;

public class Fragment_explore extends Fragment {

    private User user = null;

    public static Fragment_explore newInstance() {
        return new Fragment_explore();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getActivity() != null && ((Activity_main) getActivity()).getSupportActionBar()!=null)
            ((Activity_main) getActivity()).getSupportActionBar().setTitle("Esplora");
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
        View v = inflater.inflate(R.layout.fragment_explore, container, false);

        // The child fragment manager makes the tab pages belong to this fragment; each "section"
        // value selects an endpoint in Fragment_explore_list.fetchSerie.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), FragmentPagerItems.with(getContext())
                .add("Più seguite", Fragment_explore_list.class, new Bundler().putInt("section", 1).get())
                .add("In crescita", Fragment_explore_list.class, new Bundler().putInt("section", 2).get())
                .add("Recenti", Fragment_explore_list.class, new Bundler().putInt("section", 3).get())
                .add("Future", Fragment_explore_list.class, new Bundler().putInt("section", 4).get())
                .create()
        );

        ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) v.findViewById(R.id.viewpagertab);
        // The tab strip follows the pager given here, so the adapter must be set on the pager
        // first.
        viewPagerTab.setViewPager(viewPager);
        // ViewPager raises limits below 1 to 1, so a page next to the current one is still created
        // ahead of time.
        viewPager.setOffscreenPageLimit(0);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        user = Utility.getUser(getActivity());
        if(user==null)
            Utility.mainLogout(getActivity());
    }
}

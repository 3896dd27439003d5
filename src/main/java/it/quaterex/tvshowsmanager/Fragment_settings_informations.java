/*
 * Shows the static information layout with the toolbar titled "Informazioni". This screen is
 * pushed from the settings screen. Like the other screens, it logs out when no stored user is
 * found at creation or when the activity is created.
 */
package it.quaterex.tvshowsmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;

public class Fragment_settings_informations extends Fragment {
    private User user = null;

    public static Fragment_settings_informations newInstance() {
        return new Fragment_settings_informations();
    }

    @Override
    public void onStart() {
        super.onStart();

        // add the TOOLBAR title
        if(getActivity() !=null
                && ((Activity_main) getActivity()).getSupportActionBar() !=null) ((Activity_main) getActivity()).getSupportActionBar().setTitle("Informazioni");
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        user = Utility.getUser(getActivity());
        // The user is only checked here, never read, and logout is the only effect of a missing
        // user.
        if(user == null) Utility.mainLogout(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_informations, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This check repeats the one in onCreate at a later lifecycle stage, once the host
        // activity is available.
        user = Utility.getUser(getActivity());
        if(user == null) Utility.mainLogout(getActivity());
    }
}

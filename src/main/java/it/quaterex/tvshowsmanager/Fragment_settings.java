/*
 * Builds the settings screen, whose labels log out, open a donation page in the browser, or push
 * the information screen in place of this one. A checkbox mirrors the stored data shift preference
 * and writes each change back through Utility. onCreate logs out when no user is stored. onStart
 * casts the host to Activity_main to set the toolbar title "Impostazioni".
 */
package it.quaterex.tvshowsmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;

public class Fragment_settings extends Fragment {
    private User user = null;

    public static Fragment_settings newInstance() {
        return new Fragment_settings();
    }

    @Override
    public void onStart() {
        super.onStart();

        // add the TOOLBAR title
        if(getActivity() !=null
            && ((Activity_main) getActivity()).getSupportActionBar() !=null) ((Activity_main) getActivity()).getSupportActionBar().setTitle("Impostazioni");
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The fragment stores the user but does not read it again. Only the null check here
        // matters.
        user = Utility.getUser(getActivity());
        if(user == null) Utility.mainLogout(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        // Buttons logout
        v.findViewById(R.id.label_settings_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same logout path runs when onCreate finds no user.
                Utility.mainLogout(getActivity());
            }
        });

        v.findViewById(R.id.label_settings_donation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with an https Uri lets the system choose the browser that opens the
                // donation page.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.paypal.com/cgi-bin/webscr?hosted_button_id=YOUR_BUTTON_ID&cmd=_s-xclick"));
                getContext().startActivity(i);
            }
        });

        // Button informations
        v.findViewById(R.id.label_settings_informations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the information screen into R.id.container_fragment under the tag
                // "fragment_corrente". The four animations cover enter and exit on push, then
                // enter and exit on pop. Because the transaction is added to the back stack, Back
                // brings this settings screen back.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .replace(R.id.container_fragment, Fragment_settings_informations.newInstance(), "fragment_corrente")
                        .addToBackStack("")
                        .commit();
            }
        });

        // Checkbox data shift
        ((CheckBox)v.findViewById(R.id.chk_settings_datashift)).setChecked(Utility.getDataShift(getActivity()));
        ((CheckBox)v.findViewById(R.id.chk_settings_datashift)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener is attached after the checkbox is first set from the stored value,
                // so that first setChecked does not call it. Only later changes are written back.
                Utility.setDataShift(getActivity(), isChecked);
            }
        });

        return v;
    }

}

/*
 * Shows one Follower as a list row: getLayoutId gives the layout, onViewInflated looks up the
 * child views once, and bind fills them for each Follower passed in. The avatar address is built
 * from the username. The three counters each show a number above a label. Tapping the row replaces
 * the main container with that user's profile fragment, using slide animations, and adds the
 * change to the back stack. The listener reads the Follower back from the tag at click time, so it
 * opens whichever Follower was bound last.
 */
package it.quaterex.tvshowsmanager.Items;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.nlopez.smartadapters.views.BindableFrameLayout;

import it.quaterex.tvshowsmanager.Activity_main;
import it.quaterex.tvshowsmanager.Fragment_profile;
import it.quaterex.tvshowsmanager.Objects.Follower;
import it.quaterex.tvshowsmanager.R;
import it.quaterex.tvshowsmanager.Utility.Constants;

public class FollowerItem extends BindableFrameLayout<Follower> {

    public FollowerItem(Context context) {
        super(context);
    }

    private ImageView img;
    private View background;
    private TextView username,follower,following,series;

    @Override
    public int getLayoutId() {
        return R.layout.item_follower;
    }
    @Override
    public void onViewInflated() {
        // background holds the bound Follower as its tag and takes the row click, so it must be
        // set here before bind runs.
        background=getRootView();
        img= (ImageView) getRootView().findViewById(R.id.img_item_follower);
        username= (TextView) getRootView().findViewById(R.id.txt_item_follower_username);
        series= (TextView) getRootView().findViewById(R.id.txt_item_follower_series);
        follower= (TextView) getRootView().findViewById(R.id.txt_item_follower_follower);
        following= (TextView) getRootView().findViewById(R.id.txt_item_follower_following);
    }

    @Override
    public void bind(Follower f) {

        // The username is lowercased and its spaces become %20 to form the file name, so "Foo Bar"
        // loads utente-foo%20bar.jpg. A null username throws here. The placeholder shows until the
        // image arrives.
        Picasso.with(getContext()).load(Constants.SITE_URL + "immagini/utenti/utente-"+f.username.toLowerCase().replace(" ","%20")+".jpg")
                .placeholder(R.drawable.placeholder)
                .into(img);
        username.setText(f.username);


        series.setText(f.num_serie+"\nSERIE TV");
        follower.setText(f.follower+"\nFOLLOWER");
        following.setText(f.following+"\nFOLLOWING");


        // Keeping the Follower in the tag lets the listener below find the current item after the
        // row has been reused for another Follower.
        background.setTag(f);
        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the item's context to be Activity_main; any other context
                // throws ClassCastException.
                FragmentManager fragmentManager = ((Activity_main) getContext()).getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right,
                                R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .replace(R.id.container_fragment, Fragment_profile.newInstance(((Follower) background.getTag()).username), "fragment_corrente").addToBackStack("").commit();
            }
        });

    }


}

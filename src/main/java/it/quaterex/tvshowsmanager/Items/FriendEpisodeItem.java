/*
 * Shows one Followerepisode as a small row with an avatar and a username, filled by bind after
 * onViewInflated has looked up the views. Tapping the row replaces the main container with that
 * user's profile fragment and adds the change to the back stack. The listener reads the item back
 * from the background tag at click time.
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
import it.quaterex.tvshowsmanager.Objects.Followerepisode;
import it.quaterex.tvshowsmanager.R;
import it.quaterex.tvshowsmanager.Utility.Constants;

public class FriendEpisodeItem extends BindableFrameLayout<Followerepisode> {

    public FriendEpisodeItem(Context context) {
        super(context);
    }

    private ImageView img;
    View background;
    private TextView username;

    @Override
    public int getLayoutId() {
        return R.layout.item_friend_little;
    }
    @Override
    public void onViewInflated() {
        background=getRootView();
        img= (ImageView) getRootView().findViewById(R.id.img_item_friend_little);
        username= (TextView) getRootView().findViewById(R.id.txt_item_friend_little);
    }

    @Override
    public void bind(Followerepisode s) {
        // The image name comes from the lowercased username with spaces encoded as %20, the same
        // rule used for follower rows. A null username throws.
        Picasso.with(getContext()).load(Constants.SITE_URL + "immagini/utenti/utente-"+s.username.toLowerCase().replace(" ","%20")+".jpg")
                .placeholder(R.drawable.placeholder)
                .into(img);
        username.setText(s.username);

        // The tag holds the item most recently bound, so a recycled row opens the right profile.
        background.setTag(s);
        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only when the context is Activity_main; otherwise the cast throws.
                FragmentManager fragmentManager = ((Activity_main) getContext()).getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right,
                                R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .replace(R.id.container_fragment, Fragment_profile.newInstance(((Followerepisode) background.getTag()).username), "fragment_corrente").addToBackStack("").commit();
            }
        });

    }


}

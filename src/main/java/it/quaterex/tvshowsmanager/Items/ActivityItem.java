/*
 * Binds one social activity entry to a list row: the user's circular avatar, an optional blurred
 * series banner, the username, and a description with its first letter capitalized. onViewInflated
 * looks up the child views once, and bind fills them for each entry it receives. Taps are reported
 * to the adapter as actions, 1 for the row and 2 for the avatar.
 */
package it.quaterex.tvshowsmanager.Items;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.nlopez.smartadapters.views.BindableFrameLayout;

import it.quaterex.tvshowsmanager.Objects.ActivitySocial;
import it.quaterex.tvshowsmanager.R;
import it.quaterex.tvshowsmanager.Utility.Constants;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class ActivityItem extends BindableFrameLayout<ActivitySocial> {
    private ImageView img;
    private ImageView banner;
    private TextView username;
    private TextView description;
    /**
     * Kept because Picasso.with needs a Context, and bind uses it for every load.
     */
    private Context context;

    public ActivityItem(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_activity;
    }

    @Override
    public void onViewInflated() {
        // These lookups run after the layout has been inflated and before any bind, so every field
        // used in bind is already set.
        img = (CircleImageView) getRootView().findViewById(R.id.img_item_activity);
        banner = (ImageView) getRootView().findViewById(R.id.img_item_activity_serie);
        username = (TextView) getRootView().findViewById(R.id.txt_item_activity_username);
        description = (TextView) getRootView().findViewById(R.id.txt_item_activity_description);
    }

    @Override
    public void bind(final ActivitySocial activity) {
        // The avatar URL uses the username in lowercase with spaces written as %20, so "Some User"
        // loads "utente-some%20user.jpg". The placeholder shows until the image loads.
        Picasso.with(context)
                .load(Constants.SITE_URL + "immagini/utenti/utente-" + activity.username.toLowerCase().replace(" ", "%20") + ".jpg")
                .placeholder(R.drawable.placeholder)
                .into(img);

        // A series id of 0 or less means the entry has no series, and the banner is hidden with
        // GONE so it takes no space. Because rows are reused, both branches set visibility
        // explicitly.
        if(activity.idSerie>0) {
            banner.setVisibility(VISIBLE);
            Picasso.with(context)
                    .load(Constants.SITE_URL + "immagini/bannerLQ/" + activity.idSerie + ".jpg")
                    .transform(new BlurTransformation(context, 15))
                    .into(banner);
        } else {
            banner.setVisibility(GONE);
        }

        username.setText(activity.username);

        // Uppercases only the first character. The description must not be empty, since
        // substring(0, 1) on an empty string throws.
        description.setText(activity.description.substring(0, 1).toUpperCase() + activity.description.substring(1));

        // Click listeners
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 tells the adapter's listener that the whole row was tapped.
                notifyItemAction(1);
            }
        });
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 tells the avatar tap apart from the row tap.
                notifyItemAction(2);
            }
        });
    }
}

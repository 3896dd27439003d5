/*
 * Binds an Actor to a list row showing a circular photo, the actor's name and the role played. A
 * tap on the row opens the actor's Italian Wikipedia page in the browser. The actor is read back
 * from the view's tag when the tap happens.
 */
package it.quaterex.tvshowsmanager.Items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.nlopez.smartadapters.views.BindableFrameLayout;

import it.quaterex.tvshowsmanager.Objects.Actor;
import it.quaterex.tvshowsmanager.R;
import it.quaterex.tvshowsmanager.Utility.Constants;

public class ActorItem extends BindableFrameLayout<Actor> {
    private ImageView img;
    private TextView name;
    private TextView role;
    private View background;

    public ActorItem(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_actor;
    }

    @Override
    public void onViewInflated() {
        // The root layout is both the click target and the holder of the tag.
        background = getRootView().findViewById(R.id.layout_item_actor);
        img = (CircleImageView) getRootView().findViewById(R.id.img_item_actor);
        name = (TextView) getRootView().findViewById(R.id.txt_item_actor_name);
        role = (TextView) getRootView().findViewById(R.id.txt_item_actor_role);
    }

    @Override
    public void bind(final Actor actor) {
        // Photos are keyed by idActor. The actor drawable shows as a placeholder until the photo
        // loads.
        Picasso.with(getContext())
                .load(Constants.SITE_URL + "immagini/attori/"+actor.idActor+".jpg")
                .placeholder(R.drawable.actor)
                .into(img);
        name.setText(actor.name);
        role.setText(actor.role);

        // The tag holds the actor most recently bound, so after a row is reused the listener still
        // opens the page of the actor now shown.
        background.setTag(actor);
        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The name is appended to the URL without encoding, spaces included.
                i.setData(Uri.parse("https://it.wikipedia.org/wiki/"+((Actor)v.getTag()).name));
                getContext().startActivity(i);
            }
        });
    }
}

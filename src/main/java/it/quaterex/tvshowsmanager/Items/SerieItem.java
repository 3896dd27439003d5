/*
 * Shows one Serie as a card with fanart, a name and a count of followers. The click listener and
 * the tag are set on this layout itself. A tap closes the activity's search view, then replaces
 * the main container with the series detail fragment, built from the series id and name, and adds
 * the change to the back stack.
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
import it.quaterex.tvshowsmanager.Fragment_serie_detail;
import it.quaterex.tvshowsmanager.Objects.Serie;
import it.quaterex.tvshowsmanager.R;
import it.quaterex.tvshowsmanager.Utility.Constants;

public class SerieItem extends BindableFrameLayout<Serie> {

    public SerieItem(Context context) {
        super(context);
    }

    private ImageView img_serie;
    private TextView name_serie;
    private TextView users;

    @Override
    public int getLayoutId() {
        return R.layout.item_serie;
    }
    @Override
    public void onViewInflated() {
        name_serie= (TextView) getRootView().findViewById(R.id.txt_item_serie_title);
        img_serie= (ImageView) getRootView().findViewById(R.id.img_item_serie);
        users= (TextView) getRootView().findViewById(R.id.txt_item_serie_users);
    }

    @Override
    public void bind(Serie s) {
        // Fanart is fetched by series id and resized to 640x360 before it is displayed; no
        // placeholder is set.
        Picasso.with(getContext()).load(Constants.SITE_URL + "immagini/fanart/"+s.idSerie+".jpg")
                .resize(640,360)
                .into(img_serie);
        name_serie.setText(s.name);
        users.setText(s.followers+" utenti");


        // Because the tag is on this layout, the v passed to onClick is this view and its tag is
        // the Serie bound last.
        setTag(s);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity cast must succeed and searchView must be non-null, because the
                // search is closed before the fragment change.
                Activity_main a=((Activity_main)getContext());
                a.searchView.closeSearch();

                Serie s=(Serie)v.getTag();
                FragmentManager fragmentManager = a.getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right,
                                R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .replace(R.id.container_fragment, Fragment_serie_detail.newInstance(s.idSerie,s.name), "fragment_corrente").addToBackStack("").commit();
            }
        });

    }


}

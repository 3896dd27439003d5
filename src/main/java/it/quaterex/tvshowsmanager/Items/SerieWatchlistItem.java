/*
 * Shows one SerieWatchlist entry with fanart, a name and a count of episodes, plus three tappable
 * labels. onViewInflated looks up the views by id on this layout, and bind fills them. Each label
 * reports its own numbered item action to the adapter's listener. That listener, not this class,
 * decides what the actions do, so the numbers must stay in step with it.
 */
package it.quaterex.tvshowsmanager.Items;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.nlopez.smartadapters.views.BindableFrameLayout;

import it.quaterex.tvshowsmanager.Objects.SerieWatchlist;
import it.quaterex.tvshowsmanager.R;
import it.quaterex.tvshowsmanager.Utility.Constants;

public class SerieWatchlistItem extends BindableFrameLayout<SerieWatchlist> {

    public SerieWatchlistItem(Context context) {
        super(context);
    }

    private ImageView img;
    private TextView name,count,text;
    private RelativeLayout link,episodes,all_seen;

    @Override
    public int getLayoutId() {
        return R.layout.item_watchlist;
    }
    @Override
    public void onViewInflated() {
        img= (ImageView) findViewById(R.id.img_item_watchlist);
        name= (TextView) findViewById(R.id.txt_item_watchlist_name_serie);
        count= (TextView) findViewById(R.id.txt_item_watchlist_count);
        text= (TextView) findViewById(R.id.txt_item_watchlist_text);
        link= (RelativeLayout) findViewById(R.id.label_item_watchlist_link);
        episodes= (RelativeLayout) findViewById(R.id.label_item_watchlist_list);
        all_seen= (RelativeLayout) findViewById(R.id.label_item_watchlist_all);
    }

    @Override
    public void bind(SerieWatchlist s) {
        // Fanart uses the same id-based path and 640x360 resize as the series cards.
        Picasso.with(getContext()).load(Constants.SITE_URL + "immagini/fanart/"+s.id_serie+".jpg")
                .resize(640,360)
                .into(img);
        name.setText(s.name);
        // Joining with an empty string turns the count into text, so the count is not passed to a
        // numeric setText overload.
        count.setText(s.totEpisodes()+"");
        // The singular label is used only for exactly one episode; zero or more episodes take the
        // plural.
        text.setText(s.totEpisodes()==1 ? "EPISODIO" : "EPISODI" );
        // Action 1 comes from the link label, 2 from the episode list label and 3 from the
        // all-seen label. Each bind replaces these listeners rather than adding more.
        link.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemAction(1);
            }
        });
        episodes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemAction(2);
            }
        });
        all_seen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemAction(3);
            }
        });
    }


}

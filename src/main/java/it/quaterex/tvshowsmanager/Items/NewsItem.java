/*
 * Shows one News entry as a row with an image, a title, a source site and a date. onViewInflated
 * looks up the views once and bind refreshes them each time. The row does not handle taps itself:
 * it reports item action 1 to the listener registered on the smartadapters adapter.
 */
package it.quaterex.tvshowsmanager.Items;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.nlopez.smartadapters.views.BindableFrameLayout;

import it.quaterex.tvshowsmanager.Objects.News;
import it.quaterex.tvshowsmanager.R;

public class NewsItem extends BindableFrameLayout<News> {

    public NewsItem(Context context) {
        super(context);
    }

    private ImageView img;
    private TextView title, site,date;

    @Override
    public int getLayoutId() {
        return R.layout.item_news;
    }

    @Override
    public void onViewInflated() {
        img = (ImageView) getRootView().findViewById(R.id.img_item_news);
        site = (TextView) getRootView().findViewById(R.id.txt_item_news_site);
        title = (TextView) getRootView().findViewById(R.id.txt_item_news_title);
        date = (TextView) getRootView().findViewById(R.id.txt_item_news_date);

    }

    @Override
    public void bind(News n) {
        // The image address is taken from the News as it is; news_placeholder shows while it
        // loads.
        Picasso.with(getContext()).load(n.image)
                .placeholder(R.drawable.news_placeholder)
                .into(img);
        title.setText(n.title);
        site.setText(n.site);
        date.setText(n.dateItaly);
        // The listener is set on this layout and replaced on every bind, so repeated binds never
        // add extra listeners.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemAction(1);
            }
        });
    }
}

/*
 * Binds an Episode to a plain list row with a season x number label, the title, the
 * Italian-formatted date and a seen toggle. It also shows an aired marker and streaming and
 * subtitle icons that are dimmed when those are unavailable. onViewInflated finds the child views
 * once, and bind refreshes every one of them for each episode because rows are reused. Row taps
 * report action 0, and each seen toggle reports action 1 to the adapter's listener.
 */
package it.quaterex.tvshowsmanager.Items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.like.LikeButton;
import com.like.OnLikeListener;

import io.nlopez.smartadapters.views.BindableFrameLayout;

import it.quaterex.tvshowsmanager.Objects.Episode;
import it.quaterex.tvshowsmanager.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EpisodeItem extends BindableFrameLayout<Episode> {
    private TextView name_serie;
    private TextView title;
    private TextView date;
    private LikeButton seen;
    private ImageView streaming;
    private ImageView subs;
    private View background;
    private View label;
    private View aired;

    public EpisodeItem(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_episode;
    }

    @Override
    public void onViewInflated() {
        background = getRootView();
        // The seen tint is applied to this view only, not to the whole row.
        label = getRootView().findViewById(R.id.label_item_search);
        name_serie = (TextView) getRootView().findViewById(R.id.txt_item_episode_name_serie);
        title = (TextView) getRootView().findViewById(R.id.txt_item_episode_title);
        date = (TextView) getRootView().findViewById(R.id.txt_item_episode_date);
        streaming = (ImageView) getRootView().findViewById(R.id.img_item_episode_streaming);
        subs = (ImageView) getRootView().findViewById(R.id.img_item_episode_subs);
        seen = (LikeButton) getRootView().findViewById(R.id.btn_item_episode_seen);
        aired = getRootView().findViewById(R.id.img_item_episode_aired);
    }

    @Override
    public void bind(Episode e) {
        name_serie.setText(e.season+"x"+e.number+" - "+e.serie_name);
        date.setText(e.dateItaly);
        title.setText(e.title);
        seen.setLiked(e.seen);

        // A very faint gray marks a seen episode. Transparent is set explicitly so a reused row
        // loses the tint.
        if(e.seen) label.setBackgroundColor(Color.argb(10, 0, 0, 0));
        else label.setBackgroundColor(Color.TRANSPARENT);

        if(!e.streaming) {
            // An alpha of 40 here dims the icon a little more than the agenda row's 30 does.
            streaming.setColorFilter(Color.argb(40, 0, 0, 0), PorterDuff.Mode.MULTIPLY);
        } else {
            streaming.setColorFilter(null);
        }

        if(!e.subtitles) {
            subs.setColorFilter(Color.argb(40, 0, 0, 0), PorterDuff.Mode.MULTIPLY);
        } else {
            subs.setColorFilter(null);
        }

        Date date_today = new Date();

        // The pattern expects year-month-day. A matching date parses to midnight in the default
        // time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        // Starts at now, so if parsing fails the comparison below is false and the episode shows
        // as aired.
        Date date_episode = date_today;

        try {
            date_episode = df.parse(e.date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // A date at midnight today is never after now, so an episode dated today counts as aired.
        // Only later dates hide the marker.
        if(date_episode.after(date_today)) {
            aired.setVisibility(GONE);
        } else {
            aired.setVisibility(VISIBLE);
        }

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 0 reports a tap on the row. The seen toggle reports separately.
                notifyItemAction(0);
            }
        });

        // SEEN
        seen.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton v) {
                // Liking and unliking both send code 1, so the direction has to be read elsewhere.
                notifyItemAction(1);
            }

            @Override
            public void unLiked(LikeButton v) {
                notifyItemAction(1);
            }
        });
    }

}

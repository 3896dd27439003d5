/*
 * Binds agenda entries, each of which is either an episode row or a day header, and the same
 * reused view switches between the two layouts. An episode row shows the series poster, a season x
 * number label, the title, the Italian-formatted date, a seen toggle, and icons for aired,
 * streaming and subtitles. A header shows the localized weekday, day, month and year with an
 * episode count, colored red for today, gray when empty and in primary colors otherwise. Taps on
 * an episode row report action 0, and each seen toggle reports action 1. Header rows register no
 * listeners.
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
import com.squareup.picasso.Picasso;

import io.nlopez.smartadapters.views.BindableFrameLayout;

import it.quaterex.tvshowsmanager.Objects.AgendaSection;
import it.quaterex.tvshowsmanager.Objects.Episode;
import it.quaterex.tvshowsmanager.R;
import it.quaterex.tvshowsmanager.Utility.Constants;
import it.quaterex.tvshowsmanager.Utility.Utility;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EpisodeAgendaItem extends BindableFrameLayout<AgendaSection> {
    private ImageView img_serie;
    private TextView name_serie;
    private TextView title;
    private TextView date;
    private LikeButton seen;
    private ImageView aired;
    private ImageView streaming;
    private ImageView subs;
    private View layout;
    private View layout_section;
    private TextView section_name;
    private TextView section_count;
    private View card;

    public EpisodeAgendaItem(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_episode_agenda;
    }

    @Override
    public void onViewInflated() {
        img_serie = (ImageView) getRootView().findViewById(R.id.img_item_episode_agenda_serie);
        aired = (ImageView) getRootView().findViewById(R.id.img_item_episode_agenda_aired);
        streaming = (ImageView) getRootView().findViewById(R.id.img_item_episode_agenda_streaming);
        subs = (ImageView) getRootView().findViewById(R.id.img_item_episode_agenda_subtitles);
        name_serie = (TextView) getRootView().findViewById(R.id.txt_item_episode_agenda_serie);
        title = (TextView) getRootView().findViewById(R.id.txt_item_episode_agenda_title);
        date = (TextView) getRootView().findViewById(R.id.txt_item_episode_agenda_date);
        card = getRootView().findViewById(R.id.card_item_episode_agenda);
        seen = (LikeButton) getRootView().findViewById(R.id.btn_item_episode_agenda_seen);
        layout = getRootView().findViewById(R.id.layout_item_episode_agenda);
        section_name = (TextView) getRootView().findViewById(R.id.txt_item_section_agenda_name);
        section_count = (TextView) getRootView().findViewById(R.id.txt_item_section_agenda_count);
        layout_section = getRootView().findViewById(R.id.layout_item_episode_agenda_section);
    }

    @Override
    public void bind(AgendaSection section) {
        // A non-null episode marks an episode row, and a null one marks a day header. Both layouts
        // get their visibility set in each branch, so a reused view never shows both.
        if(section.episode != null) {
            layout.setVisibility(VISIBLE);
            layout_section.setVisibility(GONE);

            final Episode e = section.episode;
            Picasso.with(getContext())
                    .load(Constants.SITE_URL + "immagini/posterLQ/"+e.idSerie+".jpg")
                    .resize(170, 250) // to change picture size
                    .into(img_serie);
            // Season 2, episode 5 of series "X" is shown as "2x5 - X".
            name_serie.setText(e.season+"x"+e.number+" - "+e.serie_name);
            title.setText(e.title);
            date.setText(e.dateItaly);
            seen.setLiked(e.seen);

            Date date_today = new Date();

            // e.date is expected as year-month-day, for example "2016-05-10", which parses to
            // midnight in the default time zone.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            Date date_episode = new Date();

            try {
                date_episode = df.parse(e.date);
                // The parsed date is midnight, so an episode dated today is never after now and is
                // shown as aired. If parsing fails, the catch leaves the aired icon as the row's
                // previous binding left it.
                if(date_episode.after(date_today)) {
                    aired.setVisibility(GONE);
                } else {
                    aired.setVisibility(VISIBLE);
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            if(!e.streaming) {
                // Multiplying by a low-alpha black dims the icon to show there is no streaming.
                // The else branch clears the filter so a reused row does not stay dimmed.
                streaming.setColorFilter(Color.argb(30, 0, 0, 0), PorterDuff.Mode.MULTIPLY);
            } else {
                streaming.setColorFilter(null);
            }

            if(!e.subtitles) {
                subs.setColorFilter(Color.argb(30, 0, 0, 0), PorterDuff.Mode.MULTIPLY);
            } else {
                subs.setColorFilter(null);
            }

            if(e.seen) {
                // A faint gray card marks episodes already seen. White is set explicitly for
                // unseen ones because the view is reused.
                card.setBackgroundColor(Color.argb(15, 0, 0, 0));
            } else {
                card.setBackgroundColor(Color.WHITE);
            }

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 0 reports a tap on the episode row.
                    notifyItemAction(0);
                }
            });

            seen.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Liking and unliking both report code 1, so the receiver cannot tell the
                    // direction from the code alone.
                    notifyItemAction(1);
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    notifyItemAction(1);
                }
            });
        } else {
            layout.setVisibility(GONE);
            layout_section.setVisibility(VISIBLE);
            // The count label is singular only for exactly 1, for example "1 Episodio", and plural
            // otherwise, including "0 Episodi".
            section_count.setText(section.count_episodes+(section.count_episodes==1?" Episodio":" Episodi"));

            // get months and weekdays named list
            DateFormatSymbols dfs = new DateFormatSymbols();
            // These names come from the default locale. getMonths is indexed by the 0-based
            // Calendar.MONTH.
            String months[] = dfs.getMonths();
            // getWeekdays is indexed directly by Calendar.DAY_OF_WEEK, which starts at 1 for
            // Sunday, so index 0 is not used.
            String weekdays[] = dfs.getWeekdays();
            // The label is the weekday name with its first letter uppercased, then the day of the
            // month, the month name and the year. DAY_OF_WEEK 2, for example, gives "Monday" in an
            // English locale.
            section_name.setText((weekdays[section.calendar.get(Calendar.DAY_OF_WEEK)]).toUpperCase().charAt(0)+weekdays[section.calendar.get(Calendar.DAY_OF_WEEK)].substring(1)+" "+(section.calendar.get(Calendar.DATE))+" "+months[section.calendar.get(Calendar.MONTH)]+" "+(section.calendar.get(Calendar.YEAR)));

            Calendar today = GregorianCalendar.getInstance();

            // Today's header is red whatever the count. Otherwise an empty day is gray, and a day
            // with episodes uses the primary colors.
            if(Utility.isSameDay(today, section.calendar)) {
                section_name.setTextColor(getResources().getColor(R.color.colorRed));
                section_count.setTextColor(getResources().getColor(R.color.colorRed));
            } else if(section.count_episodes==0) {
                section_name.setTextColor(Color.parseColor("#bbbbbb"));
                section_count.setTextColor(Color.parseColor("#bbbbbb"));
            } else {
                section_name.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                section_count.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    }
}

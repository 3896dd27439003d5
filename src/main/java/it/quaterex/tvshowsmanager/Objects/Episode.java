/*
 * Parses one episode from JSON, including its reviews and the usernames of friends tied to it,
 * then normalises the title and date for display. The optional activity only feeds
 * Utility.getDataShift, which decides whether the air date moves forward one day; date keeps the
 * year-month-day form and dateItaly the day/month/year form. Parse failures are printed and
 * swallowed, leaving defaults in place.
 */
package it.quaterex.tvshowsmanager.Objects;

import android.app.Activity;

import it.quaterex.tvshowsmanager.Utility.Utility;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Episode implements Serializable {

    public int idEpisode;
    public int idSerie;
    public int season;
    public int number;
    public String date;
    public String dateItaly;
    public String title;
    public String serie_name;
    public boolean seen;
    public String plot;
    public boolean subtitles;
    public boolean streaming;
    public ArrayList<Review> reviews;
    public ArrayList<Followerepisode> friends;
    /**
     * Transient, so it is not serialized and is null in a deserialized copy.
     */
    public transient Activity activity;

    //costruttore
    public Episode(JSONObject json_episode, Activity activity) {
        // Defaults come first so that a JSONException partway through leaves empty strings, which
        // the title and date steps below still read; reviews and friends stay null if the failure
        // comes before they are built.
        this.idEpisode = 0;
        this.idSerie = 0;
        this.season = 0;
        this.number = 0;
        this.date = "";
        this.dateItaly = "";
        this.title = "";
        this.serie_name = "";
        this.seen = false;
        this.plot = "";
        this.subtitles = false;
        this.streaming = false;
        this.activity = activity;

        try{
            this.idEpisode = json_episode.getInt("IDEpisode");
            this.idSerie = json_episode.getInt("IDSerie");
            this.season = json_episode.getInt("Season");
            this.number = json_episode.getInt("Number");
            this.date = json_episode.getString("Date");
            this.title = json_episode.getString("Title");
            this.serie_name = json_episode.getString("NameSerie");
            this.seen = json_episode.getBoolean("Seen");
            this.plot = json_episode.getString("Plot");
            this.subtitles = json_episode.getBoolean("Subtitles");
            this.streaming = json_episode.getBoolean("Streaming");

            this.reviews = new ArrayList<Review>();
            for(int i=0; i<json_episode.getJSONArray("Reviews").length(); i++)
                this.reviews.add(new Review(this.idEpisode, json_episode.getJSONArray("Reviews").getJSONObject(i)));

            this.friends = new ArrayList<Followerepisode>();
            for(int i=0; i<json_episode.getJSONArray("Friends").length(); i++)
                this.friends.add(new Followerepisode(this.idEpisode, json_episode.getJSONArray("Friends").getString(i)));

        }catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty title or the placeholder TBA is shown as Senza titolo.
        if (this.title.length() == 0 || this.title.equals("TBA"))
            this.title = "Senza titolo";

        //converto la data
        try {
            // An empty or malformed date throws ParseException here, leaving date unchanged and
            // dateItaly empty.
            Date temp_date = new SimpleDateFormat("yyyy-MM-dd").parse(this.date);

            //devo impostare o meno lo shift
            if (this.activity != null && Utility.getDataShift(activity)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(temp_date);
                // Calendar.add carries over, so the last day of a month moves to the first of the
                // next; date is rewritten so both date fields agree.
                calendar.add(Calendar.DATE, 1);
                temp_date = calendar.getTime();
                this.date = new SimpleDateFormat("yyyy-MM-dd").format(temp_date);
            }

            this.dateItaly = new SimpleDateFormat("dd/MM/yyyy").format(temp_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    //costruttore
    public Episode(JSONObject json_episode){
        this(json_episode, null);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof Episode) {
            // Equal only with the same id and the same seen flag, so toggling seen makes an
            // otherwise identical copy unequal.
            return (((Episode)o).idEpisode == this.idEpisode && ((Episode)o).seen == this.seen);
        } else return false;
    }

}

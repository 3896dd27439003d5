/*
 * Holds a user profile: description, time spent, series total, whether it is followed, four lists
 * of series grouped by state, and the users following it and followed by it. The JSON constructor
 * builds each list from its own array in order, while the username-only constructor leaves
 * everything else null or zero.
 */
package it.quaterex.tvshowsmanager.Objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile implements Serializable {

    public String username;
    public String description;
    public String time_spent;
    public int total_series;
    public boolean is_followed;
    public ArrayList<Serie> series_continuing;
    public ArrayList<Serie> series_terminated;
    public ArrayList<Serie> series_archived;
    public ArrayList<Serie> series_wishlist;
    public ArrayList<Follower> followers;
    public ArrayList<Follower> followings;

    //costruttore
    public Profile (String username) {
        // Only the username is set; every list stays null, so callers must not iterate them on a
        // profile made this way.
        this.username = username;
    }

    //costruttore
    public Profile(JSONObject profile){
        // Username defaults to empty so it is not null after a failed parse; the other strings
        // have no default.
        this.username = "";

        try {
            this.username = profile.getString("Username");
            this.description = profile.getString("Description");
            this.time_spent = profile.getString("TimeSpent");
            this.total_series = profile.getInt("TotSerie");
            this.is_followed = profile.getBoolean("IsFollowed");

            // Each list is created just before it is filled, so a missing array key leaves that
            // list and every later one null while earlier ones stay complete.
            this.series_continuing = new ArrayList<Serie>();
            for (int i=0; i<profile.getJSONArray("SerieContinuing").length(); i++)
                this.series_continuing.add(new Serie(profile.getJSONArray("SerieContinuing").getJSONObject(i)));

            this.series_terminated = new ArrayList<Serie>();
            for (int i=0; i<profile.getJSONArray("SerieEnded").length(); i++)
                this.series_terminated.add(new Serie(profile.getJSONArray("SerieEnded").getJSONObject(i)));

            this.series_archived = new ArrayList<Serie>();
            for (int i=0; i<profile.getJSONArray("SerieArchived").length(); i++)
                this.series_archived.add(new Serie(profile.getJSONArray("SerieArchived").getJSONObject(i)));

            this.series_wishlist = new ArrayList<Serie>();
            for (int i=0; i<profile.getJSONArray("SerieWishlist").length(); i++)
                this.series_wishlist.add(new Serie(profile.getJSONArray("SerieWishlist").getJSONObject(i)));

            this.followers = new ArrayList<Follower>();
            // The Follower array holds the users following this profile and the Following array
            // the users it follows, each entry parsed as a Follower.
            for (int i=0; i<profile.getJSONArray("Follower").length(); i++)
                this.followers.add(new Follower(profile.getJSONArray("Follower").getJSONObject(i)));

            this.followings = new ArrayList<Follower>();
            for (int i=0; i<profile.getJSONArray("Following").length(); i++)
                this.followings.add(new Follower(profile.getJSONArray("Following").getJSONObject(i)));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

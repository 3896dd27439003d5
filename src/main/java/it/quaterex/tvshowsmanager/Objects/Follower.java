/*
 * Holds a user summary parsed from JSON: username, number of shows, and follower and following
 * counts.
 */
package it.quaterex.tvshowsmanager.Objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Follower implements Serializable {

    public String username;
    public int num_serie;
    public int follower;
    public int following;

    //costruttore
    public Follower(JSONObject follower){
        // No defaults are set, so a missing key leaves that field and every later one null or
        // zero.
        try {
            this.username = follower.getString("Username");
            this.num_serie = follower.getInt("NumShows");
            this.follower = follower.getInt("Follower");
            this.following = follower.getInt("Following");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

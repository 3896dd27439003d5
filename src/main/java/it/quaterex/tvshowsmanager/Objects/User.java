/*
 * Holds a username and token read from JSON keys user and token; both default to empty, and the
 * token stays empty if user is missing.
 */
package it.quaterex.tvshowsmanager.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String username;
    public String token;

    //costruttore
    public User(JSONObject user){
        this.username = "";
        this.token = "";

        try {
            this.username = user.getString("user");
            this.token = user.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Builds one user's update from a JSON object: a username, a description, a series id and, when
 * present, a nested episode. Parse errors are logged and swallowed, so fields read before the
 * failing key keep their values and the rest stay null or zero.
 */
package it.quaterex.tvshowsmanager.Objects;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

//oggetto che rappresenta 1 aggiornamento di un utente
public class ActivitySocial {

    public String username;
    public String description;
    public int idSerie;
    public Episode episode = null;

    //costruttore
    public ActivitySocial(JSONObject response){
        try {
            this.username = response.getString("Username");
            this.description = response.getString("Description");
            this.idSerie = response.getInt("IDSerie");

            // The nested episode is built with the one-argument Episode constructor, so no
            // activity is passed and its date is never shifted.
            if (response.get("Episode") != null && response.getJSONObject("Episode") != null && !response.get("Episode").toString().equals("null"))
                this.episode = new Episode(response.getJSONObject("Episode"));
            else
                this.episode = null;
        } catch (JSONException e) {
            try {
                Log.d("errore json", response.get("Episode").toString());
            } catch (JSONException e1) {
                Log.d("errore grave json", response.toString());
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

}

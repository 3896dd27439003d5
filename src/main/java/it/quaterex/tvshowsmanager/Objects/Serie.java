/*
 * Parses a series summary from JSON and rewrites plot and status into display text.
 */
package it.quaterex.tvshowsmanager.Objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Serie implements Serializable {

    /**
     * Initializers give defaults that remain when a key is missing; added has none and defaults to
     * false.
     */
    public int idSerie = 0;
    public String name = "";
    public int year = 0;
    public String network = "";
    public String status = "";
    public int followers = 0;
    public String plot = "";
    public boolean added;

    //costruttore
    public Serie(JSONObject serie){
        try {
            this.idSerie = serie.getInt("IDSerie");
            this.name = serie.getString("NameSerie");
            this.year = serie.getInt("Year");
            this.network = serie.getString("Network");
            this.status = serie.getString("Status");
            this.followers = serie.getInt("Follower");
            this.plot = serie.getString("Plot");
            this.added = serie.getBoolean("Added");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.plot.length() == 0)
            this.plot = "Trama non disponibile";

        // Only the exact value Continuing maps to In corso; any other status, including the empty
        // default after a failed parse, becomes Terminata.
        if (this.status.equals("Continuing"))
            this.status = "In corso";
        else
            this.status = "Terminata";

    }

}

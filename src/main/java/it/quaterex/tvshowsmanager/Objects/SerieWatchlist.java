/*
 * Groups the episodes listed for one series, parsed from JSON.
 */
package it.quaterex.tvshowsmanager.Objects;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SerieWatchlist {

    public int id_serie;
    public String name;
    public ArrayList<Episode> episodes;

    //costruttore
    public SerieWatchlist(JSONObject serie){
        try {
            this.id_serie = serie.getInt("IDSerie");
            this.name = serie.getString("NameSerie");

            this.episodes = new ArrayList<Episode>();
            // Episodes are built without an activity, so their dates are not shifted.
            for (int i=0; i<serie.getJSONArray("Episodes").length(); i++)
                this.episodes.add(new Episode(serie.getJSONArray("Episodes").getJSONObject(i)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int totEpisodes(){
        // Needs a parsed object: episodes stays null if IDSerie or NameSerie is missing.
        return this.episodes.size();
    }

}

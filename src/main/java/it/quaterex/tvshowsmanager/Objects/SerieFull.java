/*
 * Extends the series summary with a vote, archive and wishlist flags, seasons, cast and friends,
 * and counts episodes across seasons. The base constructor runs first, so plot and status are
 * already translated when the extra keys are read.
 */
package it.quaterex.tvshowsmanager.Objects;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SerieFull extends Serie {

    public float vote = 0;
    public boolean archived = false;
    public boolean wishlist = false;
    public ArrayList<Season> seasons = new ArrayList<Season>();
    public ArrayList<Actor> actors = new ArrayList<Actor>();
    public ArrayList<Followerepisode> friends;

    //costruttore
    public SerieFull(JSONObject serie_json) {

        super(serie_json);

        try {

            // Vote is optional and stays zero when absent; the other keys must exist or parsing
            // stops there.
            if (serie_json.has("Vote"))
                this.vote = (float) serie_json.getDouble("Vote");
            this.archived = serie_json.getBoolean("Archived");
            this.wishlist = serie_json.getBoolean("InWishlist");

            // Episodes is an array of arrays, one per season, and each season is numbered by its
            // position, starting at one.
            for (int i=0; i<serie_json.getJSONArray("Episodes").length(); i++)
                this.seasons.add(new Season(serie_json.getJSONArray("Episodes").getJSONArray(i), i+1));

            for (int i=0; i<serie_json.getJSONArray("Actors").length(); i++)
                this.actors.add(new Actor(serie_json.getJSONArray("Actors").getJSONObject(i)));

            // Friends are tagged with the series id rather than an episode id; friends stays null
            // if an earlier key fails, while seasons and actors are already non-null lists.
            this.friends = new ArrayList<Followerepisode>();
            for(int i=0; i<serie_json.getJSONArray("Friends").length(); i++)
                this.friends.add(new Followerepisode(this.idSerie, serie_json.getJSONArray("Friends").getString(i)));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int numActors(){
        return this.actors.size();
    }

    public int numEpisodes(){
        int episodes = 0;

        // Sums each season's own count, so no seasons gives zero.
        for (int i=0; i<this.seasons.size(); i++)
            episodes += this.seasons.get(i).numEpisodes();

        return episodes;
    }

    public int numEpisodesSeen(){
        int episodes = 0;

        for (int i=0; i<this.seasons.size(); i++)
            episodes += this.seasons.get(i).numEpisodesSeen();

        return episodes;
    }

}

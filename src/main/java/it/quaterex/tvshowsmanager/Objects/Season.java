package it.quaterex.tvshowsmanager.Objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Season implements Serializable {

    public int number;
    public ArrayList<Episode> episodes = new ArrayList<Episode>();

    //costruttore: un array di episodi della stagione
    public Season(JSONArray json_episodes, int number){
        this.number = number;

        try {
            for (int i=0; i<json_episodes.length(); i++)
                this.episodes.add(new Episode(json_episodes.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int numEpisodes(){
        return this.episodes.size();
    }

    public int numEpisodesSeen(){
        int seen = 0;

        for (int i=0; i<this.episodes.size(); i++)
            if (this.episodes.get(i).seen)
                seen++;

        return seen;
    }

}

/*
 * Holds a review link for an episode: site, page URL and thumbnail URL, with ids defaulting to
 * zero.
 */
package it.quaterex.tvshowsmanager.Objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Review implements Serializable {

    public int idReview = 0;
    public int idEpisode = 0;
    public String site = "";
    public String url = "";
    public String url_img = "";

    public Review() {
        this.idReview = 1;
        this.idEpisode = 1;
    }

    public Review(int episode, JSONObject json_review){
        try {
            // The episode id comes from the caller and is set before any JSON read, so it survives
            // a parse failure.
            this.idEpisode = episode;

            this.idReview = json_review.getInt("IDReview");
            this.site = json_review.getString("Site");
            this.url = json_review.getString("Url");
            this.url_img = json_review.getString("Thumbnail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

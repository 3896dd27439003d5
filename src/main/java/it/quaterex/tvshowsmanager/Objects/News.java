/*
 * Parses a news item from JSON, keeping site, title, image and link as given and adding a
 * day/month/year copy of its date for display.
 */
package it.quaterex.tvshowsmanager.Objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class News {

    public String site;
    public String title;
    public String date;
    public String dateItaly;
    public String image;
    public String link;

    //costruttore
    public News(JSONObject news){
        try {
            this.site = news.getString("Site");
            this.title = news.getString("Title");
            this.date = news.getString("Date");
            this.image = news.getString("Image");
            this.link = news.getString("Link");

            //converto la data
            try {
                // Runs only after all five keys are read; an unparsable date gives Non
                // disponibile, while a missing key earlier leaves dateItaly null.
                Date temp_date = new SimpleDateFormat("yyyy-MM-dd").parse(this.date);
                this.dateItaly = new SimpleDateFormat("dd/MM/yyyy").format(temp_date);
            } catch (ParseException e) {
                e.printStackTrace();
                this.dateItaly = "Non disponibile";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

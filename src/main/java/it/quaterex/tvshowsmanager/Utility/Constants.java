package it.quaterex.tvshowsmanager.Utility;

public class Constants {

    /**
     * Sent as the apikey query parameter built by getBaseParams.
     */
    public static final String APIKEY = "YOUR_API_KEY";
    public static final String API_URL = "https://api.serieslist.example/";

}

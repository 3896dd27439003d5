package it.quaterex.tvshowsmanager.Utility;

public class Constants {

    /**
     * Sent as the apikey query parameter built by getBaseParams.
     */
    public static final String APIKEY = "YOUR_API_KEY";
    // The system properties point the back end and its picture site at another host (e.g. this machine).
    public static final String API_URL = System.getProperty("tvshowsmanager.api_url", "https://api.serieslist.example/");
    public static final String SITE_URL = System.getProperty("tvshowsmanager.site_url", "http://www.serialhub.example/");

}

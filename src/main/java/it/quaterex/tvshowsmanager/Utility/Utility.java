package it.quaterex.tvshowsmanager.Utility;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.gson.Gson;

import it.quaterex.tvshowsmanager.Activity_main;
import it.quaterex.tvshowsmanager.Fragment_login;
import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    //ritorna i parametri che contengono user e token
    public static String getBaseParams(Activity activity) {
        // Requires a stored user, because getUser returns null when none is saved. User and token
        // are URL-encoded, so a name with a space, & or = reaches the server whole.
        return "apikey=" + Constants.APIKEY + "&user=" + Uri.encode(Utility.getUser(activity).username) + "&token=" + Uri.encode(Utility.getUser(activity).token);
    }

    //controlla che il token sia valido
    public static boolean allowAuth(Activity activity, String source) {

        try {

            // ottengo un oggetto Json dalla stringa originale
            JSONObject mainObject = new JSONObject(source);

            // Expects a body shaped like {"auth":{"valid":true}}; a missing key throws and falls
            // to the catch.
            boolean isAuth = mainObject.getJSONObject("auth").getBoolean("valid");

            if (isAuth) {
                return true;
            } else {

                // A token reported invalid clears the stored user and returns to login.
                mainLogout(activity);
                return false;
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("valori originali", source);
        }

        // Unparsable JSON returns false but does not log the user out.
        return false;
    }


    //rimuove il token e ritorna al fragment iniziale (login)
    public static void mainLogout(Activity activity) {

        SharedPreferences sp = activity.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor sp_editor = sp.edit();
        // An empty string rather than removal; getUser treats it as no user.
        sp_editor.putString("user", "");
        sp_editor.commit();

        //rimuovo il backstack
        FragmentManager fragmentManager = ((Activity_main) activity).getSupportFragmentManager();
        // Null with INCLUSIVE pops every entry, so Back cannot reach screens from the logged-in
        // session.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        //avvio il fragment iniziale
        fragmentManager.beginTransaction()
                .replace(R.id.container_fragment, Fragment_login.newInstance(), "fragment_corrente")
                .commit();

    }


    //biblioteca gson per lettura preferenze (oggetto User)
    public static User getUser(Activity activity) {

        SharedPreferences sp = activity.getPreferences(Activity.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sp.getString("user", "");

        // Values of two characters or fewer, such as "" or "{}", count as no user.
        if (json.length() > 2)
            return gson.fromJson(json, User.class);

        return null;
    }


    //settare l'utente nelle preferenze
    public static void setUser(Activity activity, User user) {

        // A null activity is ignored and nothing is saved.
        if (activity != null) {
            SharedPreferences sp = activity.getPreferences(Activity.MODE_PRIVATE);
            SharedPreferences.Editor sp_editor = sp.edit();

            Gson gson = new Gson();
            String json = gson.toJson(user);

            sp_editor.putString("user", json);
            sp_editor.commit();
        }
    }

    //controllare se due date sono uguali
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        boolean check = false;

        // Either calendar being null gives false.
        if (cal1 != null && cal2 != null) {

            // Era, year and day of year together identify one calendar day.
            if (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                    cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR))
                check = true;
        }
        return check;
    }

    //controlla se l'utente ha attivo o no lo shift della data ad una notte
    public static boolean getDataShift(Activity activity) {
        SharedPreferences sp = activity.getPreferences(Activity.MODE_PRIVATE);
        // The shift is off until the user enables it.
        return sp.getBoolean("dataShift", false);
    }

    public static void setDataShift(Activity activity, Boolean active) {
        SharedPreferences sp = activity.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor sp_editor = sp.edit();
        sp_editor.putBoolean("dataShift", active);
        sp_editor.commit();
    }
}

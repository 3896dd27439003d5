/*
 * Holds one cast member parsed from JSON: name, role and actor id.
 */
package it.quaterex.tvshowsmanager.Objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Actor implements Serializable {

    public String name;
    public String role;
    public int idActor;

    public Actor(JSONObject jsonActor){
        // Defaults come first, so a missing key leaves empty strings and id zero instead of nulls;
        // keys after the failing one are skipped.
        this.name = "";
        this.role = "";
        this.idActor = 0;

        try {
            this.name = jsonActor.getString("Name");
            this.role = jsonActor.getString("Role");
            this.idActor = jsonActor.getInt("IDActor");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Logs a user in. A tap on submit reads the name and password, sends one POST to the auth
 * endpoint, and reads the "auth" object of the JSON answer. The encoded name and the API key go in
 * the query string, and the password goes in the form body. A valid answer stores the user,
 * empties the back stack and shows the calendar; any other outcome ends in a toast.
 */
package it.quaterex.tvshowsmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;

import it.quaterex.tvshowsmanager.Objects.User;
import it.quaterex.tvshowsmanager.Utility.Utility;
import it.quaterex.tvshowsmanager.Utility.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_login extends Fragment {

    /**
     * Null until the first submit tap, so onDestroy stops it only if it was made.
     */
    private RequestQueue queue;

    public static Fragment_login newInstance() {
        return new Fragment_login();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_login, container, false);

        v.findViewById(R.id.btn_login_submit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Both fields are looked up in the activity rather than in v, and read at
                        // tap time. They are final so the callbacks below can use them.
                        final String user = ((EditText)getActivity().findViewById(R.id.txt_login_user)).getText().toString();
                        final String password = ((EditText)getActivity().findViewById(R.id.txt_login_password)).getText().toString();

                        String url = "getAuth.php?";
                        try {
                            // Encoding keeps reserved characters out of the query: a name like "a
                            // b&c" becomes "a+b%26c" instead of ending the user parameter at the
                            // ampersand.
                            url += "user=" + URLEncoder.encode(user, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            // Every Java platform must support UTF-8, so this fallback to the name
                            // as typed is not expected to run.
                            url += "user=" + user;
                        }
                        // The key is appended unencoded after the user parameter, giving
                        // getAuth.php?user=…&apikey=… relative to API_URL.
                        url = url + "&apikey=" + Constants.APIKEY;

                        // One queue for the screen, stopped in onDestroy: each tap reuses it.
                        if (queue == null)
                            queue = Volley.newRequestQueue(getActivity());
                        // POST: the password goes in the body (getParams), not in the URL that
                        // servers and proxies log.
                        StringRequest stringRequest = new StringRequest(
                                Request.Method.POST,
                                Constants.API_URL + url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // A body that is not JSON, or that lacks "auth",
                                            // throws here and ends in the server error toast
                                            // below.
                                            final JSONObject auth = new JSONObject(response).getJSONObject("auth");

                                            // The attempt is logged whether or not it succeeded,
                                            // with "valid" as the success flag and the typed name
                                            // as an attribute.
                                            Answers.getInstance().logLogin(
                                                    new LoginEvent()
                                                            .putMethod("Normale")
                                                            .putSuccess(auth.getBoolean("valid"))
                                                            .putCustomAttribute("Utente", user));

                                            if (auth.getBoolean("valid")) {

                                                // The user is built from the auth answer and saved
                                                // before navigating, so it is already stored when
                                                // the calendar fragment is created.
                                                Utility.setUser(getActivity(), new User(auth));

                                                // The answer can arrive after the fragment has left
                                                // its activity; getActivity() is then null and the
                                                // navigation is skipped.
                                                if (getActivity() != null) {
                                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                    // A null name with the inclusive flag pops every
                                                    // back stack entry, so Back from the calendar cannot
                                                    // return to this screen.
                                                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    fragmentManager.beginTransaction()
                                                            .replace(R.id.container_fragment, Fragment_calendar.newInstance(), "fragment_corrente")
                                                            .commit();
                                                }
                                            } else if (getActivity() != null) {
                                                Toast.makeText(getActivity(), auth.getString("message"), Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            if (getActivity() != null)
                                                Toast.makeText(getActivity(), "Errore del server", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Volley reports failed requests here; the error is not inspected.
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "Errore di rete", Toast.LENGTH_SHORT).show();
                            }
                        }
                        ) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("password", password);
                                return params;
                            }
                        };
                        queue.add(stringRequest);

                    }
                });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null)
            queue.stop();
    }
}

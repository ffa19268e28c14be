/*
 * Lets a logged-in user set a new password. Both entered passwords are checked locally first. Then
 * the stored remote user token and the password go as one JSON string in the "data" form field of
 * a Volley POST. On a "200" status, the token in the reply's user object replaces the stored one,
 * the keyboard is hidden and the fragment tagged "VIP_APP_RESET" is cleared. Any other status
 * shows the server's message, and network or parse failures show a generic toast.
 */
package com.apps.main.ui.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.apps.main.R;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.constants.Constants;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassFragment extends BaseAccountFragment implements View.OnClickListener {

    TextView title;
    TextView user;
    TextView pass;
    TextView pass2;
    TextView login;


    public boolean islogin = true;

    View parent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_reset, container, false);
        // Giving the root a listener makes it clickable, so taps on empty space stop here instead
        // of reaching views behind this fragment.
        rootView.setOnClickListener(this);

        title = rootView.findViewById(R.id.title);
        user = rootView.findViewById(R.id.user);
        pass = rootView.findViewById(R.id.edt_pass);
        pass2 = rootView.findViewById(R.id.edt_pass_1);
        login = rootView.findViewById(R.id.bt_continue);

        parent = rootView.findViewById(R.id.parent);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePass();
            }
        });


        return rootView;
    }

    /**
     * Checks run in order, length first and then equality, so a short password reports the length
     * error even when the fields differ. For example "abc"/"abcd" fails on length (3 < 4), while
     * "abcd"/"abce" passes length and fails the match.
     */
    private void changePass(){
        String password = pass.getText().toString();
        String password2 = pass2.getText().toString();
        if (password.length() < 4) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }

        if (!password.equals(password2)) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }

        final BaseActivity activity = getBaseActivity(); // the answer may arrive after the user left this screen
        final String token = SharedPrefsHandler.getRemoteUserToken(activity);

        JSONObject j_data = new JSONObject();
        try {
            // If no token is stored, put with a null value removes the "token" key rather than
            // adding it, so the request is sent without a token.
            j_data.put("token", token);
            j_data.put("function", "resetpass");
            j_data.put("pass", password);
        } catch (Exception e) {

        }

        // The payload is serialized once and captured by getParams below, so the body is fixed at
        // click time even if the fields change while the request is pending.
        final String data = j_data.toString();

        showLoading();
            RequestQueue requestQueue = GlobalSingleton.getRequestQueue(activity);
            // StringRequest form-encodes whatever getParams returns as the POST body, so the whole
            // JSON payload travels as the single "data" parameter.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example/clients/main/apps/app/purchase_api_v1.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hideLoading();
                            try {
                                JSONObject json_response = new JSONObject(response);
                                // If the reply has no "status_code", no toast is shown and only
                                // the loader is hidden.
                                if (json_response.has("status_code")) {
                                    // getString turns a numeric status into text, so both 200 and
                                    // "200" match here.
                                    if (json_response.getString("status_code").equalsIgnoreCase("200")) {
                                        // This shadows the outer data string. A missing "user"
                                        // object or "token" throws JSONException and falls through
                                        // to the generic toast, and so does a missing "message" in
                                        // the else branch.
                                        JSONObject data = json_response.getJSONObject("user");
                                        String token = data.getString("token");

                                        saveTokenAndExit(token, activity);


                                    } else {
                                        Toast.makeText(activity, json_response.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                            }

                            hideLoading();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideLoading();
                            Toast.makeText(activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("data", data);
                    return params;
                }
            };
            requestQueue.add(stringRequest);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The new token is written with commit, which finishes the write before the reset fragment is
     * cleared, instead of applying it in the background.
     */
    private void saveTokenAndExit(String token, BaseActivity activity){
        hideKeyboard(activity);
        SharedPreferences sp = activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("key_REMOTE_token245432", token);
        spe.commit();

        clearFragmentByTag("VIP_APP_RESET");


    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    /**
     * Empty on purpose: it only exists so the root view has a listener to make it clickable.
     */
    @Override
    public void onClick(View v) {

    }
}

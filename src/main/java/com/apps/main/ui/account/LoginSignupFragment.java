/*
 * Runs a single screen that switches between logging in and signing up. The footer link flips
 * islogin, and refreshLogin then relabels the screen and shows or hides the confirm field. The
 * main button calls doLogin or doSignUp; each checks the input, posts a JSON payload as the form
 * field data, and on a 200 status passes the response to saveTokenAndExit. That method stores the
 * user's id, name, token and transactions, then posts a MenuRefreshEvent. While the screen is
 * resumed, a keyboard listener hides the labels when the keyboard opens and restores them for the
 * current mode when it closes.
 */
package com.apps.main.ui.account;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseActivity;
import com.apps.main.ui.account.events.MenuRefreshEvent;

import java.util.HashMap;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSignupFragment extends BaseAccountFragment implements View.OnClickListener{

    /**
     * True shows the login form and false the sign-up form; the main button, refreshLogin and the
     * keyboard listener all read it.
     */
    public boolean islogin = true;

    TextView txt_info;
    TextView tx_title;
    TextView tx_user;
    TextView tx_pass;
    TextView txt_confirm_pass;

    LinearLayout btns_parent;
    TextView footer_txt_1;
    TextView footer_txt_2;

    TextView user;
    TextView pass;
    TextView pass2;
    TextView login;
    View chest;

    View header;

    public boolean redirectCredits;

    View parent;

    /**
     * Handle for the keyboard listener registered in onResume; it is replaced on each resume and
     * released in onDestroy.
     */
    Unregistrar unregistrar;

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // Makes the root clickable, so taps on its background reach this fragment's empty onClick
        // instead of views beneath it.
        rootView.setOnClickListener(this);

        tx_title = rootView.findViewById(R.id.tx_title);
        tx_user = rootView.findViewById(R.id.tx_user);
        tx_pass = rootView.findViewById(R.id.tx_pass);
        txt_confirm_pass = rootView.findViewById(R.id.txt_confirm_pass);
        txt_info = rootView.findViewById(R.id.txt_info);
        footer_txt_1 = rootView.findViewById(R.id.footer_txt_1);

        user = rootView.findViewById(R.id.user);
        pass = rootView.findViewById(R.id.pass);

        txt_confirm_pass = rootView.findViewById(R.id.txt_confirm_pass);
        pass2 = rootView.findViewById(R.id.pass2);

        login = rootView.findViewById(R.id.login);
        parent = rootView.findViewById(R.id.parent);

        footer_txt_1 = rootView.findViewById(R.id.footer_txt_1);
        footer_txt_2 = rootView.findViewById(R.id.footer_txt_2);

        // Toggles between the two modes; refreshLogin must follow so the labels and the confirm
        // field match the new value.
        footer_txt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                islogin = !islogin;
                refreshLogin();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(islogin){
                    doLogin();
                }else{
                    doSignUp();
                }
            }
        });

        return rootView;
    }

    private void doLogin() {

        final String username = user.getText().toString();
        final String password = pass.getText().toString();

        // Both fields need at least four characters, so a three-character username is rejected
        // before any request is sent.
        if(username.length() < 4 || password.length() < 4){
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length",Toast.LENGTH_LONG).show();
        }else{

            // The payload is one JSON object with function, user and pass, later sent as the
            // single form field data.
            JSONObject obj = new JSONObject();
            try {
                obj.put("function", "signin");
                obj.put("user", username);
                obj.put("pass", password);
            }catch (Exception e){}

            final String data = obj.toString();

            final BaseActivity activity = getBaseActivity(); // the answer may arrive after the user left this screen
            showLoading();

            // Requests go through the queue that GlobalSingleton returns for the captured
            // activity.
            RequestQueue queue = GlobalSingleton.getRequestQueue(activity);

            // Request a string response from the provided URL.
            StringRequest  stringRequest = new StringRequest(Request.Method.POST, "https://app.example/clients/main/apps/demo/purchase_api_v1.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Loading is hidden before parsing, so the indicator goes away
                            // whatever the response holds.
                            hideLoading();

                            try{
                                JSONObject object = new JSONObject(response);

                                // A response without status_code is ignored without any message,
                                // and any code other than 200 shows the server's message field.
                                // Login compares the code as the text "200".
                                if(object.has("status_code")){
                                    if(object.getString("status_code").equalsIgnoreCase("200")){
                                        // The token comes from the user object, and the whole
                                        // response text goes along so saveTokenAndExit can read
                                        // the other user fields.
                                        String token = object.getJSONObject("user").getString("token");

                                        saveTokenAndExit(token, response, activity);
                                    }else{
                                        Toast.makeText(activity, object.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                }

                            }catch (JSONException e){
                                // Reached when the response is not JSON or lacks the user, token
                                // or message keys.
                                Toast.makeText(activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                            }

                            hideLoading();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures and error statuses reported by Volley land here and get the
                    // same message as a malformed reply.
                    hideLoading();
                    Toast.makeText(activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                }
            }) {
                // Volley calls this to build the POST body, so the JSON travels url-encoded under
                // the single key data.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("data", data);
                    return params;
                }
            };

            queue.add(stringRequest);
        }

    }

    private void doSignUp() {
        final String username = user.getText().toString();
        final String password = pass.getText().toString();
        final String password2 = pass2.getText().toString();

        // Same length rule as login, checked before the two passwords are compared.
        if(username.length() < 4 || password.length() < 4){
            Toast.makeText(getActivity(),"Username and Password must both be over 4 characters in length",Toast.LENGTH_LONG).show();
        }else{

            if(!password.equals(password2)){
                Toast.makeText(getActivity(), "Passwords do not match",Toast.LENGTH_LONG).show();
            }else{

                JSONObject obj = new JSONObject();
                try {

                    // The registration also carries the device serial from Build.SERIAL.
                    obj.put("serial", Build.SERIAL);
                    obj.put("function", "register");
                    obj.put("user", username);
                    obj.put("pass", password);

                }catch (Exception e){}

                final String data = obj.toString();


                final BaseActivity activity = getBaseActivity(); // the answer may arrive after the user left this screen
                showLoading();

                RequestQueue queue = GlobalSingleton.getRequestQueue(activity);

                // Request a string response from the provided URL.
                StringRequest  stringRequest = new StringRequest(Request.Method.POST, "https://app.example/clients/main/apps/demo/purchase_api_v1.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                hideLoading();

                                try{
                                    JSONObject object = new JSONObject(response);

                                    if(object.has("status_code")){
                                        // Unlike login, sign-up reads the status as an integer, so
                                        // 200 matches whether the server sends it as a number or
                                        // as numeric text.
                                        if(object.getInt("status_code") == 200){
                                            String token = object.getJSONObject("user").getString("token");
                                            saveTokenAndExit(token, response, activity);
                                        }else{
                                            Toast.makeText(activity, object.getString("message"), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                }catch (JSONException e){
                                    Toast.makeText(activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                                }

                                hideLoading();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        Toast.makeText(activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("data", data);
                        return params;
                    }
                };

                queue.add(stringRequest);
            }
        }
    }

    /**
     * Brings the footer text, button label and confirm field in line with islogin; it runs once
     * the activity exists and after each toggle.
     */
    private void refreshLogin(){

        if(islogin){
            footer_txt_1.setText("Don't have an account?");
            footer_txt_2.setText("Sign Up!");
            login.setText("LOGIN");
            pass2.setVisibility(View.GONE);
            txt_confirm_pass.setVisibility(View.GONE);
        }else{
            footer_txt_1.setText("Already have an account?");
            footer_txt_2.setText("Login!");
            login.setText("SIGN UP");
            pass2.setVisibility(View.VISIBLE);
            txt_confirm_pass.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Applies the initial login mode to the freshly inflated views.
        refreshLogin();

    }

    /**
     * Parses the response a second time for the user's id, username and transactions array, stores
     * them with the token, and posts MenuRefreshEvent. If any of those keys is missing, nothing is
     * stored and no event is posted.
     */
    private void saveTokenAndExit(String token, String response, BaseActivity activity) {

        // The keyboard is hidden first, through the captured activity, even when the parsing below
        // fails.
        hideKeyboard(activity);

        try {
            JSONObject object = new JSONObject(response);

            String id = object.getJSONObject("user").getString("id");
            String username = object.getJSONObject("user").getString("username");
            String trans = object.getJSONObject("user").getJSONArray("transactions").toString();

            SharedPrefsHandler.saveRemoteUserCredentials(activity, id, username, token, trans);

            EventBus.getDefault().post(new MenuRefreshEvent());

        } catch (JSONException e) {}

    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops the listener from an earlier resume, so only one listener is active at a time.
        if (unregistrar != null)
            unregistrar.unregister();
        unregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // An open keyboard hides the title, the info text, the field labels and the first
                // footer line to leave room; the input fields and buttons stay visible.
                if(isOpen){
                    tx_title.setVisibility(View.GONE);
                    txt_info.setVisibility(View.GONE);
                    tx_user.setVisibility(View.GONE);
                    tx_pass.setVisibility(View.GONE);
                    txt_confirm_pass.setVisibility(View.GONE);
                    footer_txt_1.setVisibility(View.GONE);
                }else{
                    tx_title.setVisibility(View.VISIBLE);
                    txt_info.setVisibility(View.VISIBLE);

                    tx_user.setVisibility(View.VISIBLE);
                    tx_pass.setVisibility(View.VISIBLE);

                    footer_txt_1.setVisibility(View.VISIBLE);

                    // When the keyboard closes, the confirm field and its label return only in
                    // sign-up mode, so closing the keyboard cannot override the current mode.
                    if(!islogin){
                        txt_confirm_pass.setVisibility(View.VISIBLE);
                        pass2.setVisibility(View.VISIBLE);
                    }else{
                        txt_confirm_pass.setVisibility(View.GONE);
                        pass2.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the keyboard listener registered in onResume.
        unregistrar.unregister();
    }

    private void showInfo() {
    }

    @Override
    public void onClick(View v) {
    }
}

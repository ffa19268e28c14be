/*
 * Shows the signed-in user's account: the stored username, the status of two purchases read from
 * the saved transactions, and buttons to reset the password and to log out. All text is filled
 * once in onCreateView from SharedPrefsHandler, so it reflects what was stored when the view was
 * built. Logging out clears the stored credentials and posts MenuRefreshEvent; this class does not
 * change its own view afterwards.
 */
package com.apps.main.ui.account;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps.main.R;
import com.apps.main.sdk.backup.RemoteTransaction;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.ui.account.events.MenuRefreshEvent;

import org.greenrobot.eventbus.EventBus;

public class MyAccountFragment extends BaseAccountFragment implements View.OnClickListener{

    View parent;
    TextView title;
    TextView btn_reset, btn_logout, restore;

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_acc, container, false);

        // A root click listener, paired with the empty onClick, keeps taps on the background from
        // reaching views beneath.
        rootView.setOnClickListener(this);

        parent = rootView.findViewById(R.id.parent);

        title = rootView.findViewById(R.id.title);
        btn_reset = rootView.findViewById(R.id.reset);
        btn_logout = rootView.findViewById(R.id.logout);

        btn_reset.setOnClickListener(v -> {
            resetPass();
        });

        btn_logout.setOnClickListener(v -> {
            logout();
        });

        fillTextUser();
        fillTextNoAds();
        fillTextProTips();

        return rootView;
    }

    private void fillTextUser() {

        TextView text = rootView.findViewById(R.id.txt_user);
        String[] user = SharedPrefsHandler.getSavedRemoteUserCredentials(getActivity());
        // Shows the element at index 2 of the saved credentials array in bold, through
        // Html.fromHtml.
        text.setText(Html.fromHtml("You are logged in as <b>" + user[2] + "</b>"));

    }

    private void fillTextNoAds() {
        RemoteTransaction[] trans = SharedPrefsHandler.getReadableTransactions(getActivity());

        boolean wasFound= false;
        String msg = "";
        // Every transaction with product id 20 appends its own status text, so two matches print
        // both blocks back to back. With no match, the check below supplies the inactive text.
        for(RemoteTransaction t : trans){
            if(t.productid==20){
                if(t.isValid()){
                    msg += "Status - Active";
                    // The end time is cut at the first dot and then at the first space, so a value
                    // shaped 'D T.f' shows only 'D'.
                    msg += "\nRemove Ads valid until " + t.time_end.split("\\.")[0].split(" ")[0];
                }else{
                    msg += "Status - Inactive";
                    msg += "\nRemove Ads - No subscription found";
                }
                wasFound = true;
            }
        }

        if(!wasFound){
            msg += "Status - Inactive";
            msg += "\nRemove Ads - No subscription found";
        }

        TextView txt = rootView.findViewById(R.id.txt_ads);

        txt.setText(msg);
    }

    /**
     * Runs the same scan as fillTextNoAds for product id 21 and writes the result into the txt_vip
     * view.
     */
    private void fillTextProTips() {
        RemoteTransaction[] trans = SharedPrefsHandler.getReadableTransactions(getActivity());

        boolean wasFound= false;
        String msg = "";
        for(RemoteTransaction t : trans){
            if(t.productid==21){
                if(t.isValid()){
                    msg += "Status - Active";
                    msg += "\n3+ Combo valid until " + t.time_end.split("\\.")[0].split(" ")[0];
                }else{
                    msg += "Status - Inactive";
                    msg += "\n3+ Combo - No subscription found";
                }
                wasFound = true;
            }
        }

        if(!wasFound){
            msg += "Status - Inactive";
            msg += "\n3+ Combo - No subscription found";
        }

        TextView txt = rootView.findViewById(R.id.txt_vip);

        txt.setText(msg);
    }

    @Override
    public void onClick(View v) {

    }

    public void resetPass() {
        // Hands ResetPassFragment and the tag VIP_APP_RESET to addFragmentWithTag, together with
        // the base activity.
        addFragmentWithTag(new ResetPassFragment(), "VIP_APP_RESET", getBaseActivity());
    }

    public void logout(){
        // Credentials are cleared before the event is posted, so any listener that reads them sees
        // the logged-out state.
        SharedPrefsHandler.clearRemoteCredentials(getActivity());
        EventBus.getDefault().post(new MenuRefreshEvent());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}

/*
 * Shows one web page with an optional title above it. The caller sets the public url and title
 * fields before the fragment's activity is created. initContent then loads the page and installs a
 * client that takes over every link the page follows, so navigation happens only for the two
 * patterns that client recognises.
 */
package com.apps.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.apps.main.R;
import com.apps.main.sdk.ui.base.BaseFragment;

public class TextFragment extends BaseFragment {

    /**
     * Must be set before onActivityCreated; if it is still null, nothing is loaded and the title
     * is left as the layout shows it.
     */
    public String url = null;
    public String title = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.z_sy_fragment_txt_w,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initContent();
    }

    private void initContent() {
            if(url==null){
                return;
            }

            final WebView web = rootView.findViewById(R.id.web);
            web.loadUrl(url);

            TextView t = rootView.findViewById(R.id.title);

            if(title == null){
                t.setVisibility(View.GONE);
            } else {
                t.setText(title);
            }

            web.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading (WebView view, String url){

                    if(url.contains("pp_back.html")){
                        view.loadUrl("https://app.example/clients/main/apps/demo/pp_back.html");
                    }else if(url.contains("back.action")){
                        view.loadUrl("https://app.example/clients/main/apps/demo/ad.html");
                    }

                    // Returning true for every URL stops the WebView from following any link by
                    // itself. Only links containing one of the two markers load a fixed page; all
                    // other links do nothing.
                    return true;

                }
            });

    }
}

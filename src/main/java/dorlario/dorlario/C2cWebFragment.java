/*
 * Shows a web page for the brand given in the fragment arguments, in a WebView with cookies and
 * JavaScript enabled. onCreate reads "brand" from the arguments before onCreateView uses it, so
 * the arguments must carry that key. onProgress does nothing with hub progress.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseFragment;
import dorlario.dorlario.data.HubClient;

public class C2cWebFragment extends BaseFragment {
    private final String tag = this.getClass().getSimpleName();

    private DeviceWizard listener;
    private WebView webView;
    String brand;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String path, lang, userId;

        // Cookies are turned on for the app-wide CookieManager before any page is loaded.
        CookieManager.getInstance().setAcceptCookie(true);

        View view = inflater.inflate(R.layout.fragment_device_wizard_c2c, container, false);
        webView = (WebView) view.findViewById(R.id.webview);

        // Setting a WebViewClient keeps navigation inside this WebView instead of handing links to
        // another app. onPageFinished only calls the default.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        // brand must be non-null here. Locale.ROOT keeps the lowercased path the same whatever the
        // device locale is.
        path = brand.toLowerCase(Locale.ROOT);
        lang = HubClient.getInstance(getActivity()).getLanguage();
        userId = HubClient.getInstance(getActivity()).getSession().getUserId();

        // The address is the fixed base, then the lowercased brand as the path, then the hub
        // language and the session user id as the lang and userid query parameters.
        String url = "https://c2c.hub.example/" + path + "?lang=" + lang + "&userid=" + userId;
        webView.loadUrl(url);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (DeviceWizard)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DeviceWizard");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "brand" key makes getString return null, and onCreateView then throws when it
        // lowercases it.
        brand = getArguments().getString("brand");
    }

    @Override
    public void onProgress(HubClient client, int progress) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

/*
 * Shows the imprint, an HTML text asset, in a WebView that ignores drag gestures, with the app's
 * version name put in place of the {{VERSION}} placeholder. The page is rebuilt and reloaded
 * whenever the fragment resumes or becomes visible again.
 */
package de.synevia.z15connect.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import de.synevia.z15connect.R;
import de.synevia.z15connect.helpers.AssetHelper;

public class ImprintFragment extends Fragment {

    private static final String PLACEHOLDER_VERSION = "{{VERSION}}";
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.imprint_fragment, container, false);

        mWebView = root.findViewById(R.id.mywebview);
        //disable scrolling
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_MOVE is consumed, so taps still reach the WebView while drags never
                // do.
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        String data = new AssetHelper(getActivity()).readTextFile(getString(R.string.filename_imprint));
        data = data.replace(PLACEHOLDER_VERSION, getVersion());
        // Base64 keeps loadData from reading characters such as '#' or '%' in the HTML as URL
        // syntax. getBytes uses the platform default charset, UTF-8 on Android, which matches the
        // declared charset.
        String base64 = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);

        mWebView.loadData(base64, "text/html; charset=UTF-8", "base64");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The same reload as in onResume is needed here because showing a hidden fragment does not
        // resume it.
        if (!hidden) {

            String data = new AssetHelper(getActivity()).readTextFile(getString(R.string.filename_imprint));
            data = data.replace(PLACEHOLDER_VERSION, getVersion());
            String base64 = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);

            mWebView.loadData(base64, "text/html; charset=UTF-8", "base64");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returns the versionName of the app's own package, or "unknown" if the package lookup fails.
     */
    private String getVersion() {
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "unknown";
    }
}

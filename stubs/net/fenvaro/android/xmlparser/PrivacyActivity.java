// Stand-in for the maker's in-house SDK's privacy-policy page
// (net.fenvaro.android.xmlparser.PrivacyActivity, not served): shows the policy text.
package net.fenvaro.android.xmlparser;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.video.videoplayer.R;

import skin.support.content.res.SkinCompatResources;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.privacy_policy_content);
        // The window follows the skin, so the text does too.
        textView.setTextColor(SkinCompatResources.getColor(this, R.color.textColorPrimary));
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}

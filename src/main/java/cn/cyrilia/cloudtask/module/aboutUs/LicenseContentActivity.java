/*
 * Displays the text of one license, chosen by the library name passed in the "license" extra.
 * onCreate binds the views, makes the toolbar back button call finish(), and shows the name as the
 * title. A switch then maps the name to an asset file and puts its contents in the text view. If
 * reading fails, the stack trace is printed and the text view keeps whatever the layout gave it; a
 * name with no matching case shows only the title.
 */
package cn.cyrilia.cloudtask.module.aboutUs;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyrilia.cloudtask.BaseActivity;
import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.utils.AssetUtil;

import java.io.IOException;

public class LicenseContentActivity extends BaseActivity {
    TextView textView;
    /**
     * 标题栏返回LinearLayout
     */
    LinearLayout back_button_ll;

    /**
     * 标题栏上的标题
     */
    TextView title_tv;
    /**
     * Received from the launching intent and used both as the toolbar title and as the switch key.
     */
    String license;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_license_content);
        textView = (TextView) findViewById(R.id.license_content_textview);
        //初始化控件
        back_button_ll = (LinearLayout) findViewById(R.id.common_toolbar_back_ll);
        title_tv = (TextView) findViewById(R.id.common_toolbar_title_tv);

        // 标题栏返回键初始化及响应事件
        back_button_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //初始化标题
        Bundle bundle = this.getIntent().getExtras();
        license = bundle.getString("license");
        title_tv.setText(license);
        // Labels are compared with exact, case-sensitive String equality, and each asset name is
        // the label plus ".txt", e.g. "Picasso" reads "Picasso.txt"; case order here does not need
        // to match the list order.
        switch (license) {
            case "android-ago":
                try {
                    textView.setText(AssetUtil.readFileFromAssets(this, "android-ago.txt"));

                } catch (IOException e) {
                    // A failed read is only logged, so the screen stays open with its title set.
                    e.printStackTrace();
                }
                break;
            case "ButterKnife":
                try {
                    textView.setText(AssetUtil.readFileFromAssets(this, "ButterKnife.txt"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "ListViewAnimations":
                try {
                    textView.setText(AssetUtil.readFileFromAssets(this, "ListViewAnimations.txt"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "NineOldAndroids":
                try {
                    textView.setText(AssetUtil.readFileFromAssets(this, "NineOldAndroids.txt"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "Picasso":
                try {
                    textView.setText(AssetUtil.readFileFromAssets(this, "Picasso.txt"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "QRCodeReaderView":
                try {
                    textView.setText(AssetUtil.readFileFromAssets(this, "QRCodeReaderView.txt"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "SuperToasts":
                try {
                    textView.setText(AssetUtil.readFileFromAssets(this, "SuperToasts.txt"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "ViewPagerIndicator":
                try {
                    textView.setText(AssetUtil.readFileFromAssets(this, "ViewPagerIndicator.txt"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}

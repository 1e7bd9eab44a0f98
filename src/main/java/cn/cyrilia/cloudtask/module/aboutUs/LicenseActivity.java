/*
 * Shows a list of third-party library names and opens a detail screen for the one tapped. onCreate
 * inflates the layout and wires the toolbar back button to finish(). It then fills the ListView
 * from licenseString through an ArrayAdapter. On a tap it starts LicenseContentActivity with the
 * chosen name in the "license" extra, and that screen uses the name both as its title and to pick
 * which asset file to show.
 */
package cn.cyrilia.cloudtask.module.aboutUs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyrilia.cloudtask.BaseActivity;
import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.utils.Utils;

public class LicenseActivity extends BaseActivity {
    /**
     * 标题栏返回LinearLayout
     */
    LinearLayout back_button_ll;

    /**
     * 标题栏上的标题
     */
    TextView title_tv;

    /**
     * license展示ListView
     */
    ListView mLicenseListView;

    /**
     * Display order follows this array, and the click handler indexes it by list position, so the
     * adapter and the lookup must share this one array; each entry must match a case label in
     * LicenseContentActivity to get any text.
     */
    String[] licenseString = {"ButterKnife", "ListViewAnimations", "NineOldAndroids", "Picasso", "QRCodeReaderView", "SuperToasts", "ViewPagerIndicator","android-ago"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_license);
        setTitle(Utils.getStringById(R.string.license));
        //初始化控件
        mLicenseListView = (ListView) findViewById(R.id.license_list_view);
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
        title_tv.setText(Utils.getStringById(R.string.license));
        //初始化listview
        mLicenseListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, licenseString));
        mLicenseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                /* 启动一个新的Activity */
                Bundle bundle = new Bundle();
                intent.setClass(LicenseActivity.this, LicenseContentActivity.class);
                // The key "license" is the one LicenseContentActivity reads, e.g. tapping row 3
                // sends "Picasso".
                intent.putExtra("license", licenseString[position]);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}

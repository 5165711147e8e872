/*
 * Shows the license text for the current region, read from a raw resource into a text view, with
 * the app version underneath; the OK button closes the screen. The layout and the text resource
 * both come from RegionConfig, and the screen also closes when the language changes or the
 * application reports it is searching.
 */
package com.zennolor.pavc.viera.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.common.LocaleListener;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EulaActivity extends BaseActivity implements View.OnClickListener, LocaleListener {

    @Override
    public final void onLocaleChanged() {
        // the language has changed, so close this screen
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_setting_ok:
            finish();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The region decides both the layout and which raw text file is shown.
        setContentView(RegionConfig.getInstance().getEulaLayout());

        int eulaId = RegionConfig.getInstance().getEulaRawResId();
        InputStream is = getResources().openRawResource(eulaId);

        // hide buttons specific to DeviceSelectActivity
        ImageButton btnPower = (ImageButton) findViewById(R.id.btn_power);
        btnPower.setVisibility(View.GONE);

        ImageButton btnDmpShortcut = (ImageButton) findViewById(R.id.btn_dmp_shortcut);
        btnDmpShortcut.setVisibility(View.GONE);

        ImageView infoNoAccess = (ImageView) findViewById(R.id.image_common_access_info_no_access);
        infoNoAccess.setVisibility(View.GONE);

        ImageView btnOK = (ImageView) findViewById(R.id.btn_setting_ok);
        btnOK.setVisibility(View.VISIBLE);
        btnOK.setOnClickListener(this);

        ImageView infoImage = (ImageView) findViewById(R.id.image_viera);
        infoImage.setVisibility(View.VISIBLE);

        TextView infoName = (TextView) findViewById(R.id.text_viera_name);
        infoName.setVisibility(View.GONE);
        
        TextView infodlna_api_version = (TextView) findViewById(R.id.text_dlna_api_version);
        infodlna_api_version.setVisibility(View.GONE);

        TextView eula = (TextView) findViewById(R.id.eula);

        // Decodes with the platform default charset, which is UTF-8 on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // Closing the reader closes the raw resource stream too.
        try (reader) {
            // readLine strips each line ending, so every line is re-ended with a single newline,
            // including the last.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            // On a read error the text view is left without the license text, since setText runs
            // only after the whole file is read.
            eula.setText(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView verNum = (TextView) findViewById(R.id.text_version_num);
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        try {
            // versionName comes from the installed package, so the label shows the version of the
            // running build.
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            verNum.setText("Ver " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ((VieraRemoteApplication) getApplication()).getMonitor().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((VieraRemoteApplication) getApplication()).getMonitor().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so returning here while a search is running closes the screen.
        if (getApplication() instanceof VieraRemoteApplication) {
            if (((VieraRemoteApplication) getApplication()).isSearching()) {
                finish();
            }
        }
    }
}

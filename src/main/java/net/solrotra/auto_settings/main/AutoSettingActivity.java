/*
 * Main screen with a power toggle that starts or stops the detect service, buttons opening the
 * context list and preferences, and a menu with a tutorial and a full-version entry. onCreate
 * builds the views. On first launch it opens the tutorial; after an update it stops the service
 * and shows the change log. It then records the current version code. onResume syncs the toggle
 * with the service's real state and only then attaches its listener, so syncing starts or stops
 * nothing.
 */
package net.solrotra.auto_settings.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import net.solrotra.auto_settings.detector.LaunchedApp;
import net.solrotra.auto_settings.preference.PrefActivity;
import net.solrotra.auto_settings.ui.context.ContextActivity;
import net.solrotra.auto_settings.ui.tutorial.TutorialActivity;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

public class AutoSettingActivity extends Activity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater =  this.getMenuInflater();
        inflater.inflate(R.menu.menu_main,menu);

        // The item ID comes from an integer resource so that onMenuItemSelected can match the same
        // value.
        int fullVerMenuItemId = this.getResources().getInteger(R.integer.menu_item_full_ver_key);

        menu.add(0,fullVerMenuItemId ,0,R.string.FullVersionMenu);
        return true;
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        int fullVerMenuItemId = this.getResources().getInteger(R.integer.menu_item_full_ver_key);

        // This check and the switch below are independent, and the superclass still receives every
        // item afterwards.
        if (item.getItemId() == fullVerMenuItemId) {
            Util.openFullVerDialog(AutoSettingActivity.this, R.string.open_market_dialog_general_msg);
        }

        switch (item.getItemId()) {
            case R.id.menu_tutorial:
                Intent intentToTutorial = new Intent(this, TutorialActivity.class);
                startActivity(intentToTutorial);
                break;
            default:
                break;

        }
        return super.onMenuItemSelected(featureId, item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        String appName = Util.getAppName(this);
        String ver = Util.getVersionName(this);
        setTitle(appName + " - ver " + ver);

        Resources res = getResources();
        // One pixel size keeps all three icons equal; setBounds is required because
        // setCompoundDrawables draws each drawable with the bounds already set on it.
        int icSize = res.getDimensionPixelSize(R.dimen.power_ic_size );

        //ON/OFFのswitchボタン
        final ToggleButton turnOnOffToggleButton = (ToggleButton) findViewById(R.id.tb_turn_on_off);
        Drawable turnOnOffIcon = res.getDrawable(R.drawable.ic_power);
        turnOnOffIcon.setBounds(0, 0, icSize, icSize);
        turnOnOffToggleButton.setCompoundDrawables(turnOnOffIcon, null, null, null);


        //セッティングボタン
        Button settingListButton = (Button) findViewById(R.id.bt_setting_list);
        settingListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.Log("clicked configButton");
                startActivity(new Intent(AutoSettingActivity.this, ContextActivity.class));
            }
        });
        Drawable settingListIcon = res.getDrawable(R.drawable.ic_setting_list);
        settingListIcon.setBounds(0, 0, icSize, icSize);
        settingListButton.setCompoundDrawables( settingListIcon, null, null, null);


        //システム全体の設定ボタン
        Button prefButton = (Button) findViewById(R.id.bt_pref);
        prefButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AutoSettingActivity.this, PrefActivity.class));
            }
        });
        Drawable prefIcon = res.getDrawable(R.drawable.ic_preference);
        prefIcon.setBounds(0, 0, icSize, icSize);
        prefButton.setCompoundDrawables(prefIcon, null, null, null);


        // The flag defaults to true, so a missing preference counts as a first launch; it is
        // cleared before the tutorial starts, so the tutorial opens once.
        if (Util.getSPBoolean(this, R.string.check_first_launch_app, true)) {
            Util.setSPBoolean(this, R.string.check_first_launch_app, false);
            Intent intentToTutorial = new Intent(this, TutorialActivity.class);
            startActivity(intentToTutorial);
        }


         else if (Util.isUpdate(this)) {
            //アップデートして最初に起動するAppの動作をここで書く
            Util.stopDetectService(getApplicationContext());//常駐しているServiceを一度終了する
            // Unchecks the toggle to match the stopped service; no listener is attached yet in
            // onCreate, so this triggers no start or stop.
            turnOnOffToggleButton.setChecked(false);
            Util.openChangeLogDialog(this);
        }

        // Runs on every creation, whichever branch above was taken.
        Util.saveCurrentAppVersionCode(this);


    }

    @Override
    protected void onResume() {
        super.onResume();

        final ToggleButton turnOnOffToggleButton = (ToggleButton) findViewById(R.id.tb_turn_on_off);
        // Detaching the listener first keeps setChecked from firing onCheckedChanged, which would
        // otherwise start or stop the service just to sync the display.
        turnOnOffToggleButton.setOnCheckedChangeListener(null);
        turnOnOffToggleButton.setChecked(Util.detectServiceIsRunning(this)); //switchボタンの状態を設定
        turnOnOffToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    Util.Log("clicked startButton");
                    Util.startDetectService(AutoSettingActivity.this);
                    // Stores this app's own package as the previously launched APP, because it is
                    // the app in front when the service is switched on.
                    Util.setPreviousLaunchedApp(AutoSettingActivity.this, new LaunchedApp(LaunchedApp.AppType.APP, getPackageName()));
                    Toast.makeText(getApplicationContext(), R.string.toast_service_enable, Toast.LENGTH_SHORT).show();
                } else {
                    Util.Log("clicked stopButton");
                    Util.stopDetectService(AutoSettingActivity.this);
                    Toast.makeText(getApplicationContext(), R.string.toast_service_disable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

/*
 * Debug screen that turns a typed model name into an icon: it looks up the icon path, shows its
 * cache name and loads the icon through Glide, or shows a tinted fallback drawable when the lookup
 * fails. It also edits the stored debug source URL. Saving a URL that differs from the one last
 * saved, or turning debug mode off, deletes the icon folder and shows a dialog whose button
 * finishes the activity. debugUrl tracks the last saved URL so the button handlers can tell
 * whether it changed.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.deviceicon.imp.Setting;
import com.zendavel.qmediatv.AppShareData.GlideApp;
import com.zendavel.qmediatv.R;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

public class DeviceIconDebugActivity extends Activity {
    private EditText mInput,mInputUrl;
    private ImageView imageView;
    private TextView textView;
    /**
     * Last URL passed to Setting.setDebugModeUrl; each save handler compares the field text
     * against it and then replaces it with the result.
     */
    private String debugUrl="";
    private static String TAG = "[DeviceIconDebugActivity]----";
    /**
     * Colour string and its parsed value are cached together, so parseColor runs again only when
     * the style colour string changes.
     */
    private String iconColor;
    private int useColor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbu_device_icon_test);
        mInput = findViewById(R.id.et_model_name);
        mInput.requestFocus();
        mInputUrl = findViewById(R.id.et_debug_url);
        if(mInputUrl != null){
            mInputUrl.setText(Setting.getDebugModeUrl(this));
            // Seeding from the stored URL means pressing confirm without edits shows no restart
            // dialog.
            debugUrl = mInputUrl.getText().toString();
        }
        textView = findViewById(R.id.tv_info);
        imageView = findViewById(R.id.iv_icon);
        TextView tv = findViewById(R.id.tv_debug_config_info);
        tv.setText(QnapDeviceIcon.getDebugConfig().toString());
        tv = findViewById(R.id.tv_db_info);
        tv.setText(QnapDeviceIcon.getUsingDbInfo().toString());
        Button button = findViewById(R.id.dv_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateIconFromEditTestContent();
            }
        });
        button = findViewById(R.id.button_official);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInputUrl != null){
                    // The new text goes through the same save path as confirm, so the dialog
                    // appears only if the stored URL was something else.
                    mInputUrl.setText("https://update.example/SoftwareReleaseS.xml");
                }
                debugUrl = changePathAndShowResart(debugUrl);
            }
        });
        button = findViewById(R.id.button_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugUrl = changePathAndShowResart(debugUrl);
            }
        });

        button = findViewById(R.id.button_disable);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning debug mode off always asks for a restart, with no comparison, unlike the
                // URL buttons.
                Setting.changeNASIconDebugMode(DeviceIconDebugActivity.this,false);
                showRestartDlg();
            }
        });
        if (getActionBar() != null)
            getActionBar().setTitle("Device Icon Test");
    }

    private void UpdateIconFromEditTestContent(){
        String modelName = mInput.getText().toString();
        try{
            IconPath iconPath = QnapDeviceIcon.getPath(modelName);
            // A null result or an empty path both fall through to the fallback branch.
            if(iconPath !=null && !TextUtils.isEmpty(iconPath.path)){
                textView.setText(iconPath.cacheName);
                GlideApp.with(this)
                        .as(BitmapDrawable.class)
                        .load(new DeviceIconModelNameWrapper(modelName,null))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            }else {
                textView.setText("DB error!");
                imageView.setImageResource(R.drawable.ic_nas_0b_t1);
                // Color.parseColor throws on a malformed string, and that exception lands in the
                // catch below, leaving the filter unset for this tap.
                if(iconColor == null){
                    iconColor =  QnapDeviceIcon.getCurrentStyleColorString();
                    useColor =Color.parseColor(iconColor);
                }else {
                    String newColor = QnapDeviceIcon.getCurrentStyleColorString();
                    if(newColor.equals(iconColor)){
                        // colour unchanged, keep the cached value
                    }else{
                        iconColor = newColor;
                        useColor = Color.parseColor(iconColor);
                    }
                }
                imageView.setColorFilter(useColor);
            }
        }catch (Exception e){
            // Every failure during lookup or loading is only logged, and the text and image keep
            // whatever was set before the throw.
            DebugLog.log(TAG+e);
        }

    }
    // Saves the entered URL and asks for a restart when it differs from the given one
    private String changePathAndShowResart(String url){
        if(url == null)
            url = "";
        String newUrl = "";
        if(mInputUrl != null){
            newUrl = mInputUrl.getText().toString();
        }
        // The comparison ignores case, so a case-only edit is saved without a restart prompt.
        if(newUrl !=null && !newUrl.equalsIgnoreCase(url)){
            showRestartDlg();
        }
        // The URL is stored even when unchanged, and the returned text becomes the caller's new
        // debugUrl.
        Setting.setDebugModeUrl(this,newUrl);
        return newUrl;
    }
    private void showRestartDlg(){
        // The icon folder is deleted as soon as the dialog is requested, before the user dismisses
        // it.
        QnapDeviceIcon.deleteNASIconFolder();
        QBU_DialogManagerV2.showAlertDialog2(this,"Please restart app !!!!", 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    finish();
                }catch (Exception e){
                    DebugLog.log(TAG+e);
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reopening this screen while debug mode is off goes straight to the restart dialog, which
        // clears the icon folder again.
        if(!Setting.isNASIconDebugModeEnable(this)){
            showRestartDlg();
        }
    }
}

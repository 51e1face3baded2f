/*
 * Shows and hides a file-information panel over a player screen as a fragment inside the
 * layout_file_info_container frame. openFileInfoPage gets the panel from the subclass's
 * createFileInfoFragment and stores it in mFileInfoFragment. updateFileInfoPage refreshes that
 * panel in place, and dispatchKeyEvent closes it on Back or Escape. The stored fragment also
 * serves as the open/closed flag, so key handling changes only while it is non-null.
 */
package com.zendavel.qmediatv.MediaPlayerTv.Base;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicFileInfoFragment;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.debugtools.DebugLog;

public abstract class BasePlayerActivity extends BaseActivity {

    /**
     * Non-null while the info panel is shown; cleared when Back or Escape removes it.
     */
    protected Fragment mFileInfoFragment;

    public BasePlayerActivity() {
        mFileInfoFragment = null;
    }

    /**
     * Subclasses return the panel to display for the given item; it replaces whatever the
     * container held.
     */
    protected abstract Fragment createFileInfoFragment(Object fileItem);
    public void openFileInfoPage(Object fileItem) {
        View infoContainer = findViewById(R.id.layout_file_info_container);

        // Without the container frame nothing is shown and mFileInfoFragment keeps its previous
        // value; only a debug line is logged.
        if (infoContainer != null) {
            View bgView = findViewById(R.id.view_file_info_bg);
            if (bgView != null) {
                bgView.animate().alpha(1.0F);
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mFileInfoFragment = createFileInfoFragment(fileItem);
            fragmentTransaction.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_right);
            fragmentTransaction.replace(R.id.layout_file_info_container, mFileInfoFragment);
            fragmentTransaction.commit();
        } else {
            DebugLog.log("BasePlayerActivity - It should add a Framelayout that id is layout_file_info_container");
        }
    }

    /**
     * Only a MusicFileInfoFragment is updated, and the item must then be a QCL_AudioEntry or the
     * cast fails; any other fragment type is left untouched.
     */
    public void updateFileInfoPage(Object fileItem) {
        if (mFileInfoFragment != null) {
            if (mFileInfoFragment instanceof MusicFileInfoFragment) {
                ((MusicFileInfoFragment) mFileInfoFragment).setData((QCL_AudioEntry) fileItem);
                ((MusicFileInfoFragment) mFileInfoFragment).refreshUI();

            }
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mFileInfoFragment != null) {
            // Only the key-up closes the panel. The background fades out, the fragment is removed
            // with the same slide animations, and the field is cleared so later keys reach the
            // base class.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    View bgView = findViewById(R.id.view_file_info_bg);
                    if (bgView != null) {
                        bgView.animate().alpha(0.0F);
                    }
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_right);
                    fragmentTransaction.remove(mFileInfoFragment);
                    fragmentTransaction.commit();
                    mFileInfoFragment = null;
                    return true;
                }
            }

            // While the panel is open, left D-pad events of either action are consumed rather than
            // passed to the base class.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}

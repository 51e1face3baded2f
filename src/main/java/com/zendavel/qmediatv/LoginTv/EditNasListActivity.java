/*
 * Hosts the server picker: it reads the list passed under server_list, falling back to an empty
 * list so getServerList never returns null, and shows EditNasListFragment as the root guided step,
 * which reads the list back through getServerList.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class EditNasListActivity extends Activity {
    private ArrayList<QCL_Server> mServerList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window background behind the guided step.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));

        Bundle b = getIntent().getExtras();
        if (b != null) {
            mServerList = b.getParcelableArrayList("server_list");
        }
        if(mServerList == null) {
            mServerList = new ArrayList<>();
        }
        GuidedStepFragment fragment = new EditNasListFragment();
        GuidedStepFragment.addAsRoot(this, fragment, android.R.id.content);
    }

    public ArrayList<QCL_Server> getServerList() {
        return mServerList;
    }

}

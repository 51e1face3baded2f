/*
 * Small-container form for a NAS connection with nickname, host, user name, password, SSL switch
 * and port fields, plus save and delete buttons. mAddNASManually selects one of two variants: the
 * manual one shows an editable host field and a title text, and the other shows the host as
 * read-only text together with an icon and a nickname row. fragmentIsReady applies the variant,
 * makes the SSL switch reset the port, sends clicks to the abstract save and delete hooks, and
 * calls initEditNasContent last. setAddNASManually must therefore run before fragmentIsReady.
 * Getters return trimmed text, or an empty string when a field is absent or not used by the
 * variant.
 */
package com.lanmetro.base.tv.Fragment.Login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.lanmetro.base.tv.Fragment.Base.QBTV_ContainerSizeFragment;
import com.lanmetro.base.tv.R;

public abstract class QBTV_EditNasFragment extends QBTV_ContainerSizeFragment
{
    /**
     * Read by fragmentIsReady and by the nickname, icon and host accessors. Changing it later does
     * not redo the visibility, but it does switch which host field the accessors use.
     */
    private boolean mAddNASManually = false;
    protected Button mDeleteBtn = null;
    /**
     * Stored so that a call made before the view exists still takes effect when fragmentIsReady
     * looks up the button.
     */
    protected boolean nShowDeleteBtn = false;

    /**
     * Defaults written by the SSL switch; getNasPort also returns 8080 when the field is empty.
     */
    private static final int DEFAULT_HTTP_PORT = 8080;
    private static final int DEFAULT_HTTPS_PORT = 443;

    @Override
    protected int getFragmentContainerSize()
    {
        return CONTAINER_SIZE_SMALL;
    }

    @Override
    protected int getFragmentContainerLayoutId()
    {
        return R.layout.qbtv_fragment_edit_nas;
    }


    protected abstract void initEditNasContent();
    protected abstract void onSaveClicked();
    protected abstract void onDeleteClicked();

    /**
     * Called by the switch listener with the new checked state. Example: turning SSL on writes 443
     * into the port field and turning it off writes 8080; subclasses may override this.
     */
    protected int getCurrentPort(final boolean bIsSSL)
    {
        return bIsSSL?DEFAULT_HTTPS_PORT:DEFAULT_HTTP_PORT;
    }

    @Override
    protected void fragmentIsReady(Bundle savedInstanceState)
    {
        // Unlike most accessors in this class, this method assumes the fragment view exists.
        View view = (View) getFragmentView().findViewById(R.id.qbtv_tv_title);

        if(view != null)
            view.setVisibility( (mAddNASManually)?View.VISIBLE:View.GONE );

        view = (View) getFragmentView().findViewById(R.id.qbtv_iv_title);

        if(view != null)
            view.setVisibility( (mAddNASManually)?View.GONE:View.VISIBLE );

        view = getFragmentView().findViewById(R.id.qbtv_ll_nicknam_container);

        if(view != null)
            view.setVisibility( (mAddNASManually)?View.GONE:View.VISIBLE );

        EditText editText = (EditText) getFragmentView().findViewById(R.id.qbtv_et_nas_host_ip);

        if(editText != null)
            editText.setVisibility( (mAddNASManually)?View.VISIBLE:View.GONE );

        TextView textView = (TextView) getFragmentView().findViewById(R.id.qbtv_tv_nas_host_ip);

        if(textView != null)
            textView.setVisibility( (mAddNASManually)?View.GONE:View.VISIBLE );

        // In the non-manual variant the host edit text is gone, so upward focus from the user name
        // field goes to the nickname field instead.
        if(mAddNASManually == false)
        {
            EditText userNameEditText = (EditText) getFragmentView().findViewById(R.id.qbtv_et_nas_user_name);
            if (userNameEditText != null)
                userNameEditText.setNextFocusUpId(R.id.qbtv_et_nickname);
        }

        // The layout must contain the switch; if it is missing, this line throws.
        Switch nasSSL = (Switch) getFragmentView().findViewById(R.id.qbtv_switch_nas_ssl);

        nasSSL.setOnCheckedChangeListener
            (
                new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        setNasPort(getCurrentPort(isChecked));
                    }
                }
            );

        // The save button must be present; its click goes straight to the subclass.
        getFragmentView().findViewById(R.id.qbtv_btn_save_nas).setOnClickListener
        (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onSaveClicked();
                    }
                }
        );

        // Kept in a field so that setShowDeleteBtn can update the button later.
        mDeleteBtn = (Button) getFragmentView().findViewById(R.id.qbtv_btn_delete_nas);
        mDeleteBtn.setVisibility((nShowDeleteBtn) ? View.VISIBLE : View.INVISIBLE);

        mDeleteBtn.setOnClickListener
        (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onDeleteClicked();
                    }
                }
        );

        // Runs last so that subclass setup sees the variant visibility and the wired listeners.
        initEditNasContent();
    }

    public void setAddNASManually(boolean bAddManual)
    {
        mAddNASManually = bAddManual;
    }

    public boolean isAddNASManually()
    {
        return mAddNASManually;
    }

    /**
     * Safe to call before the view exists, because fragmentIsReady applies the stored flag.
     */
    public void setShowDeleteBtn(boolean showDeleteBtn)
    {
        nShowDeleteBtn = showDeleteBtn;
        if (mDeleteBtn != null)
        {
            mDeleteBtn.setVisibility((nShowDeleteBtn) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Ignored in the manual variant, where the icon is hidden, and also for non-positive ids or
     * when there is no view.
     */
    public void setNasIcon( final int iconResId )
    {
        if( mAddNASManually == false && getFragmentView() != null && iconResId > 0 )
        {
            ImageView nasIcon = (ImageView) getFragmentView().findViewById(R.id.qbtv_iv_title);
            if (nasIcon != null)
                nasIcon.setImageResource(iconResId);
        }
    }

    public void setNasNickname( final String nickName )
    {
        if( mAddNASManually == false && getFragmentView() != null && nickName != null )
        {
            EditText nicknameEditText = (EditText) getFragmentView().findViewById(R.id.qbtv_et_nickname);
            if (nicknameEditText != null)
                nicknameEditText.setText(nickName);
        }
    }

    /**
     * Returns an empty string in the manual variant, where the nickname row is hidden.
     */
    public String getNasNickname()
    {
        String nickName = "";
        if( mAddNASManually == false && getFragmentView() != null )
        {
            EditText nicknameEditText = (EditText) getFragmentView().findViewById(R.id.qbtv_et_nickname);

            nickName = (nicknameEditText == null)?"":nicknameEditText.getText().toString().trim();
        }
        return nickName;
    }

    /**
     * Needs the fragment view to exist; the other show toggles below have the same requirement.
     */
    public void setShowNasHostIP(boolean bShow)
    {
        View view = getFragmentView().findViewById(R.id.qbtv_ll_nas_host_ip_container);

        if(view != null)
            view.setVisibility((bShow)?View.VISIBLE:View.GONE);
    }

    /**
     * Writes to whichever host field the current variant displays.
     */
    public void setNasHostIP( final String hostIP )
    {
        if( getFragmentView() != null && hostIP != null )
        {
            if( mAddNASManually )
            {
                EditText hostIPEditText = (EditText) getFragmentView().findViewById(R.id.qbtv_et_nas_host_ip);
                if (hostIPEditText != null)
                    hostIPEditText.setText(hostIP);
            }
            else
            {
                TextView textView = (TextView) getFragmentView().findViewById(R.id.qbtv_tv_nas_host_ip);
                if (textView != null)
                    textView.setText(hostIP);
            }
        }
    }

    /**
     * Returns an empty string in the non-manual variant, because there the host is shown only as
     * text.
     */
    public String getNasHostIP()
    {
        String hostIP = "";
        if( mAddNASManually && getFragmentView() != null )
        {
            EditText hostIPEditText = (EditText) getFragmentView().findViewById(R.id.qbtv_et_nas_host_ip);

            hostIP = (hostIPEditText == null)?"":hostIPEditText.getText().toString().trim();
        }
        return hostIP;
    }

    public void setShowNasUserName(boolean bShow)
    {
        View view = getFragmentView().findViewById(R.id.qbtv_ll_nas_user_name_container);

        if(view != null)
            view.setVisibility((bShow)?View.VISIBLE:View.GONE);
    }

    public void setNasUserName( final String userName )
    {
        if( getFragmentView() != null && userName != null )
        {
            EditText userNameEditText = (EditText) getFragmentView().findViewById(R.id.qbtv_et_nas_user_name);
            if (userNameEditText != null)
                userNameEditText.setText(userName);
        }
    }

    public String getNasUserName()
    {
        String userName = "";
        if( getFragmentView() != null )
        {
            EditText userNameEditText = (EditText) getFragmentView().findViewById(R.id.qbtv_et_nas_user_name);

            userName = (userNameEditText == null)?"":userNameEditText.getText().toString().trim();
        }
        return userName;
    }

    public void setShowNasPassword(boolean bShow)
    {
        View view = getFragmentView().findViewById(R.id.qbtv_ll_nas_password_container);

        if(view != null)
            view.setVisibility((bShow)?View.VISIBLE:View.GONE);
    }

    /**
     * Passwords are trimmed when read back, so leading and trailing spaces are not kept.
     */
    public void setNasPassword( final String password )
    {
        if( getFragmentView() != null && password != null )
        {
            EditText passwordEditText = (EditText) getFragmentView().findViewById(R.id.qbtv_et_nas_password);
            if (passwordEditText != null)
                passwordEditText.setText(password);
        }
    }

    public String getNasPassword()
    {
        String password = "";
        if( getFragmentView() != null )
        {
            EditText passwordEditText = (EditText) getFragmentView().findViewById(R.id.qbtv_et_nas_password);
            password = (passwordEditText == null)?"":passwordEditText.getText().toString().trim();
        }
        return password;
    }

    /**
     * Once fragmentIsReady has wired the switch, a change of state here also overwrites the port
     * with the default. When restoring a saved entry, call this before setNasPort.
     */
    public void setNasSSLEnabled(boolean bEnable)
    {
        if( getFragmentView() != null)
        {
            Switch nasSSL = (Switch) getFragmentView().findViewById(R.id.qbtv_switch_nas_ssl);
            if (nasSSL != null)
            {
                nasSSL.setChecked(bEnable);
            }
        }
    }

    public boolean isNasSSLEnabled()
    {
        boolean bEnabled = false;
        if( getFragmentView() != null )
        {
            Switch nasSSL = (Switch) getFragmentView().findViewById(R.id.qbtv_switch_nas_ssl);
            if (nasSSL != null)
            {
                bEnabled = nasSSL.isChecked();
            }
        }

        return bEnabled;
    }

    public void setShowNasPort(boolean bShow)
    {
        View view = getFragmentView().findViewById(R.id.qbtv_ll_nas_port_container);
        if( view != null )
            view.setVisibility((bShow) ? View.VISIBLE : View.GONE);
    }

    /**
     * Only values from 1 to 65535 are written; 0 or 65536 leaves the field unchanged.
     */
    public void setNasPort(int port)
    {
        if( getFragmentView() != null && port > 0 && port < 65536 )
        {
            EditText portEditText = (EditText) getFragmentView().findViewById(R.id.qbtv_et_nas_port);
            if (portEditText != null)
                portEditText.setText(String.valueOf(port));
        }
    }

    /**
     * An empty or missing field yields 8080 regardless of the SSL state. Example: " 443 " gives
     * 443, while non-numeric text makes Integer.valueOf throw NumberFormatException.
     */
    public int getNasPort()
    {
        int port = DEFAULT_HTTP_PORT;
        if( getFragmentView() != null)
        {
            EditText portEditText = (EditText) getFragmentView().findViewById(R.id.qbtv_et_nas_port);
            String portString = (portEditText == null)?"":(portEditText.getText().toString().trim());

            if (portString.length() > 0)
                port = Integer.valueOf(portString);
        }
        return port;
    }
}

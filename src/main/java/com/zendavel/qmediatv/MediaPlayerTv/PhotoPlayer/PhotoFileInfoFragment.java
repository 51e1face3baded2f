/*
 * Shows the metadata of one photo entry in two collapsible sections, image details and camera
 * details, inside a fragment hosted by the photo player. The caller passes the entry through
 * setData before the view exists. onCreateView then inflates the layout, wires the section
 * toggles, fills every label through refreshUI, and tells a PhotoPlayerActivity host that the
 * panel is shown. onDestroyView tells that host the panel is gone. Null or empty fields are shown
 * as a shared placeholder string through checkEmpty.
 */
package com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;

public class PhotoFileInfoFragment extends Fragment {
    /**
     * Stays null until onCreateView runs, so refreshUI returns early and does nothing when called
     * before the view exists.
     */
    protected View mRootView = null;
    protected RelativeLayout mImageInfoBtn = null;
    protected RelativeLayout mCameraInfoBtn = null;

    protected LinearLayout mImageInfosLayout = null;
    protected LinearLayout mCameraInfosLayout = null;

    protected ImageView mImageInfoCollapseIV = null;
    protected ImageView mCameraInfoCollapseIV = null;

    /**
     * Set by setData. If it is set after the view was created, nothing is redrawn until refreshUI
     * is called again.
     */
    protected QCL_MediaEntry mFileItem = null;

    public PhotoFileInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_photo_file_info, container, false);

        // initUI must run after inflation because it looks up views in mRootView. It also moves
        // focus to the first item.
        initUI();
        refreshUI();

        // The focus handshake only happens inside PhotoPlayerActivity. Under any other host the
        // panel still fills in, but the host buttons are not touched.
        if (getActivity() instanceof PhotoPlayerActivity) {
            ((PhotoPlayerActivity) getActivity()).onFileInfoShowHide(true);
        }

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Passing false makes the player buttons focusable again and returns focus to its info
        // button.
        if (getActivity() instanceof PhotoPlayerActivity) {
            ((PhotoPlayerActivity) getActivity()).onFileInfoShowHide(false);
        }
    }

    /**
     * Only stores the entry, with no redraw, so it is meant to be called before the fragment is
     * shown.
     */
    public void setData(QCL_MediaEntry data) {
        mFileItem = data;
    }

    /**
     * Looks the views up again on every call and rewrites every label from mFileItem, so it can be
     * called repeatedly to reflect a changed entry.
     */
    public void refreshUI() {
        if (mRootView == null || mFileItem == null) {
            return;
        }

        TextView lblImageLabel = (TextView) mRootView.findViewById(R.id.file_info_image_label);
        ImageView imgImageRating = (ImageView) mRootView.findViewById(R.id.file_info_rating);
        TextView lblImageDateTaken = (TextView) mRootView.findViewById(R.id.file_info_image_date_taken);
        TextView lblImageType = (TextView) mRootView.findViewById(R.id.file_info_image_type);
        TextView lblImageDimension = (TextView) mRootView.findViewById(R.id.file_info_image_dimension);
        TextView lblImageFileSize = (TextView) mRootView.findViewById(R.id.file_info_image_file_size);
        TextView lblImageDateModified = (TextView) mRootView.findViewById(R.id.file_info_image_date_modified);
        TextView lblImagePath = (TextView) mRootView.findViewById(R.id.file_info_image_path);
        TextView lblImageTags = (TextView) mRootView.findViewById(R.id.file_info_image_tag);

        // A colour level of "0" or "" means no label and shows the no-label drawable. Any other
        // value, for example "2", is mapped to a colour by convertLabelToColor.
        if (mFileItem.getColorLevel().equals("0") || mFileItem.getColorLevel().isEmpty()) {
            lblImageLabel.setBackgroundResource(R.drawable.ic_color_label_no_l);
        } else {
            lblImageLabel.setBackgroundColor(QmediaShareResource.convertLabelToColor(mRootView.getContext(), mFileItem.getColorLevel()));
        }

        // An empty rating is treated as "0", so "" picks the image for rating 0 and "3" picks the
        // image for rating 3.
        imgImageRating.setImageResource(QmediaShareResource.getRatingImageResource(Integer.parseInt(mFileItem.getRating().isEmpty() ? "0" : mFileItem.getRating())));

        // The size string is parsed as a number of bytes and formatted, so "2048" becomes a
        // human-readable size. A non-numeric or null value throws NumberFormatException and falls
        // through to the raw text or the placeholder.
        try {
            lblImageFileSize.setText(checkEmpty(QCL_FileSizeConvert.convertToStringRepresentation(getContext(), Long.valueOf(mFileItem.getFileSize()))));
        }catch (NumberFormatException e) {
            lblImageFileSize.setText(checkEmpty(mFileItem.getFileSize()));
        }
        lblImageType.setText(checkEmpty(mFileItem.getMime()));
        // The separator is always present, so this string is never empty and checkEmpty passes it
        // through unchanged. Empty width and height display as " X ".
        lblImageDimension.setText(checkEmpty(mFileItem.getWidth() + " X " + mFileItem.getHeight()));
        lblImageDateTaken.setText(checkEmpty(mFileItem.getDateTime()));
        lblImageDateModified.setText(checkEmpty(mFileItem.getDateModified()));
        lblImagePath.setText(checkEmpty(mFileItem.getPrefix()));
        lblImageTags.setText(checkEmpty(mFileItem.getKeywords()));

        // Camera section: each field is copied straight from the entry, with the placeholder
        // substituted for null or empty values.
        TextView lblCameraModel = (TextView) mRootView.findViewById(R.id.file_info_camera_model);
        TextView lblCameraAperture = (TextView) mRootView.findViewById(R.id.file_info_camera_aperture);
        TextView lblCameraFocalLength = (TextView) mRootView.findViewById(R.id.file_info_camera_focal_length);
        TextView lblCameraExposure = (TextView) mRootView.findViewById(R.id.file_info_camera_exposure_time);
        TextView lblCameraISOSpeed = (TextView) mRootView.findViewById(R.id.file_info_camera_iso);
        TextView lblCameraFlashFiring = (TextView) mRootView.findViewById(R.id.file_info_camera_flash);
        TextView lblCameraWhiteBalance = (TextView) mRootView.findViewById(R.id.file_info_camera_white_balance);
        TextView lblCameraMeteringMode = (TextView) mRootView.findViewById(R.id.file_info_camera_metering_mode);
        TextView lblCameraBrand = (TextView) mRootView.findViewById(R.id.file_info_camera_brand);
        TextView lblCameraLens = (TextView) mRootView.findViewById(R.id.file_info_camera_lens);

        lblCameraModel.setText(checkEmpty(mFileItem.getModel()));
        lblCameraAperture.setText(checkEmpty(mFileItem.getAperture()));
        lblCameraFocalLength.setText(checkEmpty(mFileItem.getFocalLength()));
        lblCameraExposure.setText(checkEmpty(mFileItem.getExposure()));
        lblCameraISOSpeed.setText(checkEmpty(mFileItem.getISO()));
        lblCameraFlashFiring.setText(checkEmpty(mFileItem.getFlashFiring()));
        lblCameraWhiteBalance.setText(checkEmpty(mFileItem.getWhiteBalance()));
        lblCameraMeteringMode.setText(checkEmpty(mFileItem.getMeteringMode()));
        lblCameraBrand.setText(checkEmpty(mFileItem.getMaker()));
        lblCameraLens.setText(checkEmpty(mFileItem.getLensInfo()));
    }

    /**
     * Needs mRootView to be inflated already. The null checks let the focus request be skipped if
     * the items layout or its first child is absent.
     */
    private void initUI() {
        LinearLayout menuLayout = (LinearLayout) mRootView.findViewById(R.id.file_info_items_layout);

        if (menuLayout != null && menuLayout.getChildAt(0) != null) {
            // Gives the D-pad a starting point on the first row of the panel.
            menuLayout.getChildAt(0).requestFocus();
        }

        mImageInfoBtn = (RelativeLayout) mRootView.findViewById(R.id.file_info_image_info_btn);
        mCameraInfoBtn = (RelativeLayout) mRootView.findViewById(R.id.file_info_camera_info_btn);

        mImageInfosLayout = (LinearLayout) mRootView.findViewById(R.id.file_info_image_items_layout);
        mCameraInfosLayout = (LinearLayout) mRootView.findViewById(R.id.file_info_camera_items_layout);


        mImageInfoCollapseIV = (ImageView) mRootView.findViewById(R.id.file_info_image_info_collapse);
        mCameraInfoCollapseIV = (ImageView) mRootView.findViewById(R.id.file_info_camera_info_collapse);

        // Both section headers share one listener, which tells them apart by view id.
        mImageInfoBtn.setOnClickListener(onClickListener);
        mCameraInfoBtn.setOnClickListener(onClickListener);
    }

    /**
     * Toggles a section and the other header together. Expanding the image section hides the
     * camera header and shows the dropdown_b arrow. Collapsing it shows the camera header again
     * with the dropdown_a arrow. The camera header mirrors this.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.file_info_image_info_btn:
                    if (mImageInfosLayout.getVisibility() == View.VISIBLE) {
                        mImageInfosLayout.setVisibility(View.GONE);
                        mCameraInfoBtn.setVisibility(View.VISIBLE);
                        mImageInfoCollapseIV.setImageResource(R.drawable.ic_setting_dropdown_a);
                    } else {
                        mImageInfosLayout.setVisibility(View.VISIBLE);
                        mCameraInfoBtn.setVisibility(View.GONE);
                        mImageInfoCollapseIV.setImageResource(R.drawable.ic_setting_dropdown_b);
                    }
                    break;
                case R.id.file_info_camera_info_btn:
                    if (mCameraInfosLayout.getVisibility() == View.VISIBLE) {
                        mCameraInfosLayout.setVisibility(View.GONE);
                        mImageInfoBtn.setVisibility(View.VISIBLE);
                        mCameraInfoCollapseIV.setImageResource(R.drawable.ic_setting_dropdown_a);
                    } else {
                        mCameraInfosLayout.setVisibility(View.VISIBLE);
                        mImageInfoBtn.setVisibility(View.GONE);
                        mCameraInfoCollapseIV.setImageResource(R.drawable.ic_setting_dropdown_b);
                    }
                    break;
            }
        }
    };

    /**
     * Uses mRootView's context, so it is only valid after onCreateView. refreshUI's null check
     * guarantees that for every call here.
     */
    private String checkEmpty(String str) {
        if (str == null || str.isEmpty()) {
            return mRootView.getContext().getString(R.string.tv_photo_info_no_content);
        }

        return str;
    }
}

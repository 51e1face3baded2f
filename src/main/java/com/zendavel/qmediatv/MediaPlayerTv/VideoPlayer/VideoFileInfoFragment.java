/*
 * Shows one video's metadata in a detail panel. The caller stores the entry with setData.
 * onCreateView inflates the layout, focuses the first item row and calls refreshUI. refreshUI does
 * nothing until both the view and the entry exist, so an entry set after the view is created needs
 * another refreshUI call to appear. It fills each field from the entry, formats duration, size and
 * timestamps through VideoCommonResource, and maps the entry's mask to a localized classification
 * name. Key events are never consumed here.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.MediaPlayerTv.Base.PlayerKeyEvent;
import com.zendavel.qmediatv.R;

import java.util.ArrayList;

public class VideoFileInfoFragment extends Fragment implements PlayerKeyEvent {
    protected View mRootView = null;
    protected VSMediaEntry mFileItem = null;
    private ScrollView mScrollView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_video_file_info, container, false);
        mScrollView = mRootView.findViewById(R.id.file_info_scrollview);
        LinearLayout items = mRootView.findViewById(R.id.file_info_items_layout);
        // Focuses the first row so D-pad navigation starts at the top. This is skipped when the
        // container is absent or has no children.
        if (items != null && items.getChildAt(0) != null)
            items.getChildAt(0).requestFocus();
        refreshUI();
        return mRootView;
    }

    /**
     * Only stores the entry. Nothing is redrawn until refreshUI runs.
     */
    public void setData(VSMediaEntry info) {
        mFileItem = info;
    }

    public void refreshUI() {
        // Without both a view and an entry the call is a no-op, which makes it safe to call before
        // onCreateView.
        if (mRootView != null && mFileItem != null) {
            TextView info_image_label = mRootView.findViewById(R.id.file_info_image_label);
            ImageView info_rating = mRootView.findViewById(R.id.file_info_rating);
            TextView info_classification = mRootView.findViewById(R.id.file_info_classification);
            TextView info_tag = mRootView.findViewById(R.id.file_info_tag);
            TextView info_description = mRootView.findViewById(R.id.file_info_description);
            TextView info_duration = mRootView.findViewById(R.id.file_info_duration);
            TextView info_file_size = mRootView.findViewById(R.id.file_info_file_size);
            TextView info_dimension = mRootView.findViewById(R.id.file_info_dimension);
            TextView info_type = mRootView.findViewById(R.id.file_info_type);
            TextView info_video_codec = mRootView.findViewById(R.id.file_info_video_codec);
            TextView info_audio_codec = mRootView.findViewById(R.id.file_info_audio_codec);
            TextView info_path = mRootView.findViewById(R.id.file_info_path);
            TextView info_modified_date = mRootView.findViewById(R.id.file_info_modified_date);
            TextView info_date_imported = mRootView.findViewById(R.id.file_info_date_imported);
            TextView info_date_taken = mRootView.findViewById(R.id.file_info_date_taken);

            // Level 0 shows the "no label" drawable. Any other level is passed as its decimal
            // text, so level 3 becomes "3" for the color lookup.
            if (mFileItem.getColorLevel() == 0) {
                info_image_label.setBackgroundResource(R.drawable.ic_color_label_no_l);
            } else {
                info_image_label.setBackgroundColor(QmediaShareResource.convertLabelToColor(mRootView.getContext(), Long.toString(mFileItem.getColorLevel())));
            }
            info_rating.setImageResource(QmediaShareResource.getRatingImageResource(mFileItem.getRating()));
            info_tag.setText(mFileItem.getKeywords());
            info_description.setText(mFileItem.getComment());
            info_duration.setText(VideoCommonResource.convertDuration(mFileItem.getDuration()));
            info_file_size.setText(VideoCommonResource.readableFileSize(getContext(), mFileItem.getFileSize()));
            // Renders as width, " X ", height, for example "1920 X 1080".
            info_dimension.setText(mFileItem.getWidth() + " X " + mFileItem.getHeight());
            info_type.setText(mFileItem.getMime());
            info_video_codec.setText(mFileItem.getVideoCodec());
            info_audio_codec.setText(mFileItem.getAudioCodec());
            // Prefix and filename are joined with no separator added, so the prefix must end with
            // its own separator.
            info_path.setText(mFileItem.getPrefix() + mFileItem.getFilename());

            String dateModified = mFileItem.getDateModified();
            // A value containing "-" is taken as an already formatted date. Any other non-empty
            // value must be all digits, otherwise Long.valueOf throws NumberFormatException.
            // Example: "1500000000" is parsed to a long and then converted to a date string.
            if (dateModified == null || dateModified.isEmpty() || dateModified.contains("-")) {
                info_modified_date.setText(dateModified);    // keep original value
            } else {
                info_modified_date.setText(VideoCommonResource.convertTimeToDate(Long.valueOf(mFileItem.getDateModified())));
            }

            String addToDbTime = mFileItem.getAddToDbTime();
            // The import date follows the same rule as the modified date.
            if (addToDbTime == null || addToDbTime.isEmpty() || addToDbTime.contains("-")) {
                info_date_imported.setText(addToDbTime);    // keep original value
            } else {
                info_date_imported.setText(VideoCommonResource.convertTimeToDate(Long.valueOf(mFileItem.getAddToDbTime())));
            }

            String dateTime = mFileItem.getDateTime();
            // The date taken follows the same rule as the two dates above.
            if (dateTime == null || dateTime.isEmpty() || dateTime.contains("-")) {
                info_date_taken.setText(dateTime);    // keep original value
            } else {
                info_date_taken.setText(VideoCommonResource.convertTimeToDate(Long.valueOf(mFileItem.getDateTime())));
            }

            Context context = getContext();
            // The classification list is fetched on every refresh.
            ArrayList<VSClassificationEntry> classificationEntries = VideoCommonResource.getClassificationList(context, false, null);
            if (classificationEntries != null) {
                for (int i=0; i<classificationEntries.size(); i++) {
                    // Matches by comparing the mask, as a decimal string, with each entry id, so
                    // mask 2 matches id "2". The loop does not stop at a match, so if several ids
                    // match, the last one wins. If none match, the view keeps its layout text.
                    if (Integer.toString(mFileItem.getMask()).equals(classificationEntries.get(i).getId())) {
                        // The built-in English names are swapped for localized strings. Any other
                        // name is shown as stored.
                        if (classificationEntries.get(i).getName().equals("Uncategorized")) {
                            info_classification.setText(mRootView.getContext().getResources().getString(R.string.classification_uncategorized));
                        } else if (classificationEntries.get(i).getName().equals("Movies")) {
                            info_classification.setText(mRootView.getContext().getResources().getString(R.string.classification_movies));
                        } else if (classificationEntries.get(i).getName().equals("TV Shows")) {
                            info_classification.setText(mRootView.getContext().getResources().getString(R.string.classification_tv_shows));
                        } else if (classificationEntries.get(i).getName().equals("Music Videos")) {
                            info_classification.setText(mRootView.getContext().getResources().getString(R.string.classification_music_videos));
                        } else if (classificationEntries.get(i).getName().equals("Home Videos")) {
                            info_classification.setText(mRootView.getContext().getResources().getString(R.string.classification_home_videos));
                        } else if (classificationEntries.get(i).getName().equals("Karaoke")) {
                            info_classification.setText(mRootView.getContext().getResources().getString(R.string.classification_karaoke));
                        } else {    // Custom classification.
                            info_classification.setText(classificationEntries.get(i).getName());
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Always returns false, so the player's key handling continues past this panel.
        return false;
    }
}

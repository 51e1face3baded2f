/*
 * Maps a music library entry to a drawable resource for its icon, picked by the entry's
 * lower-cased file type and the view style it is shown in. getIconFilterDrawable resolves that ID
 * to a Drawable through the given context's resources.
 */
package com.zendavel.qmediatv.AppShareData;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

public class MusicIconUtil {
    /**
     * View styles numbered 0 to 4 up from VIEW_TYPE_NONE; NONE shares the list icons and BIG
     * shares the big-grid icons.
     */
    public static final int VIEW_TYPE_NONE = 0;
    public static final int VIEW_TYPE_LIST = VIEW_TYPE_NONE + 1;
    public static final int VIEW_TYPE_GRID = VIEW_TYPE_NONE + 2;
    public static final int VIEW_TYPE_GRID_BIG = VIEW_TYPE_NONE + 3;
    public static final int VIEW_TYPE_BIG = VIEW_TYPE_NONE + 4;
    public static int getIconFilterDrawableResId(QCL_AudioEntry tree, int viewtype)
    {
        // The default songs icon remains for any unrecognized file type or view type.
        int icon_drawable_id=  R.drawable.ic_music_songs_default;
        // Lower-casing makes type matching case-insensitive, so "Album" matches "album"; a null
        // file type throws NullPointerException.
        String type2 = tree.getFileType().toLowerCase();
        switch (viewtype) {
            case VIEW_TYPE_NONE:
            case VIEW_TYPE_LIST: {
                // "smartlist" is not matched in this branch or the grid branch, so smart playlists
                // get the default songs icon in list and grid views.
                if (type2.equals("playlist")) {
                    icon_drawable_id = R.drawable.ic_playlist_list;
                } else if(type2.equals("music")) {
                    icon_drawable_id = R.drawable.ic_music_songs_default;
                }else if(type2.equals("artist")) {
                    icon_drawable_id = R.drawable.ic_artist_list;
                }else if(type2.equals("album")) {
                    icon_drawable_id = R.drawable.ic_album_list;
                }else if(type2.equals("genre")) {
                    icon_drawable_id = R.drawable.ic_genre_list;
                }else if(type2.equals("folder")) {
                    icon_drawable_id = R.drawable.qbu_ic_filetype_folder;
                }else if(type2.equals("radio")) {
                    icon_drawable_id = R.drawable.ic_music_songs_default;
                }
                break;
            }
            case VIEW_TYPE_GRID: {
                if(type2.equals("playlist")) {
                    icon_drawable_id = R.drawable.ic_playlist_grid;
                } else if(type2.equals("music")) {
                    icon_drawable_id = R.drawable.ic_music_songs_default;
                } else if(type2.equals("artist")) {
                    icon_drawable_id = R.drawable.ic_artist_grid;
                }else if(type2.equals("album")) {
                    icon_drawable_id = R.drawable.ic_album_grid;
                }else if(type2.equals("genre")) {
                    icon_drawable_id = R.drawable.ic_genre_grid;
                }else if(type2.equals("folder")) {
                    icon_drawable_id = R.drawable.qbu_ic_filetype_folder;
                }else if(type2.equals("radio")) {
                    icon_drawable_id = R.drawable.ic_music_songs_default;
                }
                break;
            }
            case VIEW_TYPE_BIG:
            case VIEW_TYPE_GRID_BIG: {
                // Only the big views give smartlists the playlist icon.
                if (type2.equals("playlist") || type2.equals("smartlist")) {
                    icon_drawable_id = R.drawable.ic_music_default_playlist;
                } else if (type2.equals("music")) {
                    icon_drawable_id = R.drawable.ic_music_default_songs;
                } else if (type2.equals("artist")) {
                    icon_drawable_id = R.drawable.ic_music_default_artist;
                } else if (type2.equals("album")) {
                    icon_drawable_id = R.drawable.ic_music_default_album;
                } else if (type2.equals("genre")) {
                    // Genres in big views pick an icon from the entry's file name, matched
                    // case-insensitively against four names; e.g. "Jazz" gets the jazz icon and
                    // "Blues" the generic genre icon.
                    String genre = tree.getFileName().toLowerCase();
                    if (genre.equals("jazz")) {
                        icon_drawable_id = R.drawable.ic_music_genre_jazz;
                    } else if (genre.equals("pop")) {
                        icon_drawable_id = R.drawable.ic_music_genre_pop;
                    } else if (genre.equals("rock")) {
                        icon_drawable_id = R.drawable.ic_music_genre_rock;
                    } else if (genre.equals("sample music")) {
                        icon_drawable_id = R.drawable.ic_music_genre_samplemusic;
                    } else {
                        icon_drawable_id = R.drawable.ic_music_genre_default;
                    }
                } else if(type2.equals("folder")) {
                    icon_drawable_id = R.drawable.ic_music_folder;
                }else if(type2.equals("radio")) {
                    icon_drawable_id = R.drawable.ic_music_songs_default;
                }
                break;
            }
        }
        return icon_drawable_id;
    }

    public static Drawable getIconFilterDrawable(QCL_AudioEntry tree, Context context, int viewtype)
    {
        // Needs a non-null context; the ID is always one of the drawables chosen above.
        int icon_drawable_id = getIconFilterDrawableResId(tree, viewtype);
        return context.getResources().getDrawable(icon_drawable_id);
    }
}

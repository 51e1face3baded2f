/*
 * Wraps each Video Station call of the VideoStationPro object in a Callable submitted to the
 * inherited executor, so every public method except getOnTheFlyVideoFile returns a Future and does
 * its request off the caller's thread. Callers pass typed enums, which become wire values by using
 * the enum's ordinal as an index into a parallel lookup array, and the session id is read from
 * commManager when each task runs. Most tasks share one result rule: a thrown exception yields a
 * fresh response holding it plus a fail callback with that exception, a status of 0 or -100 yields
 * success, and any other outcome yields fail with a null exception. The three download tasks
 * instead report exceptions through downloadFail and return the wrapper's String result, or null.
 */
package com.zendavel.nasapi.api;

import com.google.gson.Gson;
import com.zendavel.apiframework.response.DownloadResponseExtractor;
import com.zendavel.nasapi.cgiwrapper.cgi.VideoStationPro;
import com.zendavel.nasapi.response.videostation.AlbumListResponse;
import com.zendavel.nasapi.response.videostation.CommandOutputResponse;
import com.zendavel.nasapi.response.videostation.ContentListResponse;
import com.zendavel.nasapi.response.videostation.FileListResponse;
import com.zendavel.nasapi.response.videostation.FileUploadResponse;
import com.zendavel.nasapi.response.videostation.FolderListResponse;
import com.zendavel.nasapi.response.videostation.ImdbFileItemResponse;
import com.zendavel.nasapi.response.videostation.KeywordItemResponse;
import com.zendavel.nasapi.response.videostation.MLSettingResponse;
import com.zendavel.nasapi.response.videostation.PlayerListResponse;
import com.zendavel.nasapi.response.videostation.PlayerStatusResponse;
import com.zendavel.nasapi.response.videostation.RenderListResponse;
import com.zendavel.nasapi.response.videostation.ShareFolderListResponse;
import com.zendavel.nasapi.response.videostation.TimeLineListResponse;
import com.zendavel.nasapi.response.videostation.VideoInfoResponse;
import com.zendavel.nasapi.response.videostation.VideoStationResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @exclude 
 *
 */
public class VideoStationApiManager extends AbstractApiManager {
	public static final String ServiceName = "videoStationPro";
	/**
	 * Wire values for SortBy, indexed by SortBy.ordinal(), so this array must list values in the
	 * enum's declaration order: SortBy.TimeLine (ordinal 6) sends "timeline" and SortBy.Filesize
	 * (ordinal 10) sends "filesize". Adding or reordering a SortBy constant without editing this
	 * array shifts every later mapping or throws ArrayIndexOutOfBoundsException inside the task.
	 */
	private static final String sortByValue[] = {"name", "dbtime", "create", "modify", "color", "rating", "timeline", "random", "mime", "time", "filesize"};
	/**
	 * Indexed by SortDirection.ordinal(): DESC (0) sends "DESC" and ASC (1) sends "ASC"; every
	 * sorted listing method reads it.
	 */
	private static final String sortDirectionValue[] = { "DESC", "ASC" };
	/**
	 * Indexed by Home.ordinal(), so each sent value is the ordinal minus one: None sends -1,
	 * Public 0, Private 1 and Qsync 2.
	 */
	private static final int homeValue[] = { -1, 0, 1, 2 };
	/**
	 * Indexed by Filter.ordinal(): Filter.None yields a null key, which the listing methods hand
	 * to vs together with whatever filterValue the caller gave; Title sends "mt", Date "r", Tag
	 * "k", Rating "m" and Color "l".
	 */
	private static final String filterKey[] = { null, "mt", "r", "k", "m", "l"};
	/**
	 * Indexed by FolderSortBy.ordinal() and read only by getFolderList, so folders can be sorted
	 * by just these three keys.
	 */
	private static final String folderSortByValue[] = { "name", "create", "modify" };
	/**
	 * Indexed by FileSortBy.ordinal() and read only by getFolderFileList. FileSortBy.Time (ordinal
	 * 6) sends "time" here, while SortBy ordinal 6 sends "timeline" from sortByValue, so the two
	 * sort enums cannot stand in for each other.
	 */
	private static final String fileSortByValue[] = {"name", "dbtime", "create", "modify", "color", "rating", "time", "mime", "filesize"};
	/**
	 * Indexed by CollectionType.ordinal() for getCollectionCount and getCollections: Albums sends
	 * "albums", SmartAlbums sends "smartAlbums".
	 */
	private static final String collectionTypeValue[] = { "albums", "smartAlbums" };
	/**
	 * Indexed by CollectionSortBy.ordinal() in getCollections; for example CollectionSortBy.Random
	 * (ordinal 3) sends "random".
	 */
	private static final String collectionSortByValue[] = { "time", "create", "modify", "random", "name" };
	/**
	 * Indexed by FileAction.ordinal() in the three download methods: Display sends "display",
	 * Download sends "download".
	 */
	private static final String fileActionValue[] = { "display", "download" };
	/**
	 * Indexed by VideoTranscode.ordinal() in getVideoFile and getOnTheFlyVideoFile; the
	 * underscores in the enum names do not reach the wire, so _720p (ordinal 2) sends "720p".
	 */
	private static final String transcodeValue[] = { "240p", "360p", "720p", "flv", "default" };
	/**
	 * Identity table for VideoType: Other 0, Movie 1, TV 2, MV 3, Home 4. setFileMediaType sends
	 * the entry as a String, the folder subtype setters as an int.
	 */
	private static final int vtValue[] = { 0, 1, 2, 3, 4 };
	/**
	 * Indexed by ThumbSize.ordinal() for both the size and gifSize arguments of
	 * getVideoThumbnailImage: Small sends "1", Big sends "default".
	 */
	private static String thumbSizeValue[] = { "1", "default" };
	/**
	 * Indexed by MediaType.ordinal(); the single entry becomes the prefix of each item string that
	 * play builds, as in "video|" followed by the id.
	 */
	private static final String mimeTypeValue[] = { "video" };
	/**
	 * Indexed by RepeatMode.ordinal(), so the sent number is the ordinal plus one: RepeatOnce 1,
	 * Repeat 2, RepeatOneSong 3.
	 */
	private static final int repeatModeValue[] = { 1, 2, 3 };
	/**
	 * Instance-level table for EditCollectionType, read by editCollectionType: Default sends
	 * "default", Smart sends "smart".
	 */
	public String eColTypeValue[] = { "default", "smart" };
	/**
	 * Indexed by Degree.ordinal() in videoTransCode: None sends -1, and the other constants send
	 * their own angle, e.g. _180 sends 180.
	 */
	public int degreeValue[] = { -1, 90, 180, 270, 360 };
    /**
     * Single-bit flags that callers OR together into the mask argument of videoTransCode; for
     * example TransCodeMask240P | TransCodeMask720P is 1 | 8 = 9.
     */
    public static final int TransCodeMask240P = 1 << 0;
	public static final int TransCodeMask360P = 1 << 1;
    public static final int TransCodeMask480P = 1 << 2;
    public static final int TransCodeMask720P = 1 << 3;
    public static final int TransCodeMask1080P = 1 << 4;
    /**
     * Parallel to transCodeMaskValue: entry n pairs a bit with the label that videoTransCode
     * appends when that bit is set, so both arrays must stay the same length and order.
     */
    private int transCodeBitMask[] = {TransCodeMask240P,TransCodeMask360P,TransCodeMask480P,TransCodeMask720P,TransCodeMask1080P};
    /**
     * Labels joined with "|" by videoTransCode; they are upper case, unlike the lower-case strings
     * in transcodeValue.
     */
    private String transCodeMaskValue[] = {"240P","360P","480P","720P","1080P"};

	/**
	 * Built once in the constructor and shared by every task this manager submits, so tasks
	 * running at the same time on the executor call the same VideoStationPro object.
	 */
	private VideoStationPro vs;

	/**
	 * Hands commManager to the base class, which makes it available to the tasks as commManager,
	 * then builds the wrapper from that manager's ctx and config references, taken once at
	 * construction.
	 */
	public VideoStationApiManager(CommunicationManager commManager) {
		super(commManager);
		vs = new VideoStationPro(commManager.ctx, commManager.config);
	}

	/**
	 * Each constant's ordinal indexes sortByValue, so new constants must be appended here and in
	 * that array together.
	 */
	public enum SortBy {
		Name,
		DbTime,
		Create,
		Modify,
		Color,
		Rating,
		TimeLine,
		Random,
		Mime,
		Time,
		Filesize
	}

	public enum SortDirection {
		DESC,
		ASC
	}

	/**
	 * Ordinal indexes homeValue; None is the only constant that maps to a negative value.
	 */
	public enum Home {
		None,
		Public,
		Private,
		Qsync
	}

	/**
	 * Ordinal indexes filterKey; None maps to a null key rather than to a string.
	 */
	public enum Filter {
		None,
		Title,
		Date,
		Tag,
		Rating,
		Color
	}

	public enum FolderSortBy {
		Name,
		Create,
		Modify
	}

	/**
	 * Ordinal indexes fileSortByValue; it has no TimeLine or Random constant, unlike SortBy.
	 */
	public enum FileSortBy {
		Name,
		Dbtime,
		Create,
		Modify,
		Color,
		Rating,
		Time,
		Mime,
		FileSize
	}

	public enum CollectionType {
		Albums,
		SmartAlbums
	}

	public enum CollectionSortBy {
		Time,
		Create,
		Modify,
		Random,
		Name
	}

	public enum FileAction {
		Display,
		Download
	}

	/**
	 * Ordinal indexes transcodeValue; it lists no 480p or 1080p choice, unlike the transcode bit
	 * masks.
	 */
	public enum VideoTranscode {
		_240p, _360p, _720p, Flv, Default
	}

	/**
	 * Ordinal indexes thumbSizeValue, used for both still and gif sizes.
	 */
	public enum ThumbSize {
		Small, Big
	}

	public enum VideoType {
		Other, Movie, TV, MV, Home
	}

	/**
	 * Ordinal indexes repeatModeValue, whose values start at 1, not 0.
	 */
	public enum RepeatMode {
		RepeatOnce, Repeat, RepeatOneSong
	}

	public enum MediaType {
		Video
	}

	/**
	 * Ordinal indexes degreeValue; None becomes -1 rather than 0.
	 */
	public enum Degree {
		None, _90, _180, _270, _360
	}

	public enum EditCollectionType {
		Default, Smart
	}

	/**
	 * One entry of the list passed to play; mimeType must be non-null because its ordinal is read,
	 * and the pair is sent as the mime prefix, "|", then videoId unchanged.
	 */
	public static class PlayItem {
		public MediaType mimeType;
		public String videoId;
	}

	/**
	 * Lists all videos with sort key, direction, paging, home scope and an optional filter. A
	 * pageNumber or pageCount of zero or less is passed to vs as null instead of a number, so
	 * pageNumber 0 with pageCount 50 sends null and "50".
	 */
	public Future<FileListResponse> getAllFileList(final SortBy sort, final SortDirection sortDirection, final int pageNumber,
													final int pageCount, final Home home, final Filter filter, final String filterValue, final boolean isTVRemoteServer, final FileListResponse.FileListResponseCallback cb) {
		// The request runs later on the inherited executor; the returned Future yields the same
		// response object that the callback receives.
		return executor.submit(new Callable<FileListResponse>() {
			public FileListResponse call() {
				FileListResponse response = null;
				try {
					// A null enum argument throws NullPointerException on these lookups; because
					// they sit inside the try, that exception goes to the catch path and cb.fail
					// instead of reaching the caller of getAllFileList.
					String sv = VideoStationApiManager.sortByValue[sort.ordinal()];
					String sdv = VideoStationApiManager.sortDirectionValue[sortDirection.ordinal()];
					int hv = VideoStationApiManager.homeValue[home.ordinal()];
					String filterK = VideoStationApiManager.filterKey[filter.ordinal()];
					// getMsid() is called when the task runs, not when getAllFileList is called,
					// so a session id that changes in between is the one sent.
					response = vs.getAllFileList(commManager.getMsid(), sv, sdv, pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null, hv, filterK, filterValue, isTVRemoteServer);
				} catch (Exception e) {
					// A throw leaves response unassigned, so the catch builds an empty
					// FileListResponse to hold the exception; a non-null e field marks this path
					// for callers reading the Future.
					if (response == null)
						response = new FileListResponse();
					response.e = e;
					// This fail call passes the exception as its third argument, unlike the
					// status-based failure below, which passes null.
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					// Returning here keeps the status check below from calling the callback a
					// second time for the same request.
					return response;
				}
				// With a null callback the outcome is seen only through the Future's response.
				if (cb != null) {
					// Status 0 and status -100 both count as success; any other status, or a null
					// response from vs, calls fail with a null exception. For example status 0
					// calls success, while status 3 calls fail(this, response, null).
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				// Errors raised inside the try come back as a response rather than a thrown
				// exception, so Future.get() shows them only through e and status; an exception
				// thrown by the callback itself is not caught and would complete the Future
				// exceptionally.
				return response;
			}
		});
	}

	/**
	 * Same task shape as getAllFileList but without sort or paging: only home and filter are
	 * mapped, and collectionId is passed through unchanged.
	 */
	public Future<TimeLineListResponse> getTimeLineList(final String collectionId, final Home home, final Filter filter, final String filterValue, final boolean isTVRemoteServer, final TimeLineListResponse.TimeLineListResponseCallback cb) {
		return executor.submit(new Callable<TimeLineListResponse>() {
			public TimeLineListResponse call() {
				TimeLineListResponse response = null;
				try {
					int hv = VideoStationApiManager.homeValue[home.ordinal()];
					String filterK = VideoStationApiManager.filterKey[filter.ordinal()];
					// isTVRemoteServer is a primitive here and forwarded as given.
					response = vs.getTimeLineList(commManager.getMsid(), collectionId, hv, filterK, filterValue, isTVRemoteServer);
				} catch (Exception e) {
					if (response == null)
						response = new TimeLineListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Combines the collectionId and tlTag strings, passed through unchanged, with the same sort,
	 * paging, home and filter mapping that getAllFileList uses.
	 */
	public Future<FileListResponse> getTimeLineFileList(final String collectionId, final String tlTag, final SortBy sort, final SortDirection sortDirection, final int pageNumber, final int pageCount, final Home home, final Filter filter, final String filterValue, final boolean isTVRemoteServer, final FileListResponse.FileListResponseCallback cb) {
		return executor.submit(new Callable<FileListResponse>() {
			public FileListResponse call() {
				FileListResponse response = null;
				try {
					String sv = VideoStationApiManager.sortByValue[sort.ordinal()];
					String sdv = VideoStationApiManager.sortDirectionValue[sortDirection.ordinal()];
					int hv = VideoStationApiManager.homeValue[home.ordinal()];
					String filterK = VideoStationApiManager.filterKey[filter.ordinal()];
					// The paging arguments follow the same rule as elsewhere: values of zero or
					// less become null.
					response = vs.getTimeLineFileList(commManager.getMsid(), collectionId, tlTag, sv, sdv, pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null, hv, filterK, filterValue, isTVRemoteServer);
				} catch (Exception e) {
					if (response == null)
						response = new FileListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Folder listing with no home scope or filter; the sort key comes from folderSortByValue, so
	 * FolderSortBy.Modify (ordinal 2) sends "modify".
	 */
	public Future<FolderListResponse> getFolderList(final String dir, final FolderSortBy sort, final SortDirection sortDirection, final int pageNumber, final int pageCount, final boolean isTVRemoteServer, final FolderListResponse.FolderListResponseCallback cb) {
		return executor.submit(new Callable<FolderListResponse>() {
			public FolderListResponse call() {
				FolderListResponse response = null;
				try {
					String sv = VideoStationApiManager.folderSortByValue[sort.ordinal()];
					String sdv = VideoStationApiManager.sortDirectionValue[sortDirection.ordinal()];
					// dir is passed through unchanged; the boolean flag is forwarded as the last
					// argument.
					response = vs.getFolderList(commManager.getMsid(), dir, sv, sdv, pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null, isTVRemoteServer);
				} catch (Exception e) {
					if (response == null)
						response = new FolderListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Uses FileSortBy and fileSortByValue rather than SortBy, so the sort keys on offer differ
	 * from getAllFileList; home, filter and paging map as there.
	 */
	public Future<FileListResponse> getFolderFileList(final String dir, final FileSortBy sort, final SortDirection sortDirection, final int pageNumber, final int pageCount, final Home home, final Filter filter, final String filterValue, final boolean isTVRemoteServer, final FileListResponse.FileListResponseCallback cb) {
		return executor.submit(new Callable<FileListResponse>() {
			public FileListResponse call() {
				FileListResponse response = null;
				try {
					String sv = VideoStationApiManager.fileSortByValue[sort.ordinal()];
					String sdv = VideoStationApiManager.sortDirectionValue[sortDirection.ordinal()];
					int hv = VideoStationApiManager.homeValue[home.ordinal()];
					String filterK = VideoStationApiManager.filterKey[filter.ordinal()];
					response = vs.getFolderFileList(commManager.getMsid(), dir, sv, sdv, pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null, hv, filterK, filterValue, isTVRemoteServer);
				} catch (Exception e) {
					if (response == null)
						response = new FileListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Has no sort or paging; only the collection type is mapped, and the result type is the same
	 * AlbumListResponse that getCollections returns.
	 */
	public Future<AlbumListResponse> getCollectionCount(final CollectionType type, final String filterValue, final boolean isTVRemoteServer, final AlbumListResponse.AlbumListResponseCallback cb) {
		return executor.submit(new Callable<AlbumListResponse>() {
			public AlbumListResponse call() {
				AlbumListResponse response = null;
				try {
					// CollectionType.SmartAlbums (ordinal 1) sends "smartAlbums".
					String tv = VideoStationApiManager.collectionTypeValue[type.ordinal()];
					response = vs.getCollectionCount(commManager.getMsid(), tv, filterValue, isTVRemoteServer);
				} catch (Exception e) {
					if (response == null)
						response = new AlbumListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Adds sort key, direction and paging to the getCollectionCount arguments; filterValue has no
	 * filter key here and is passed as given.
	 */
	public Future<AlbumListResponse> getCollections(final CollectionType type, final CollectionSortBy sort, final SortDirection sortDirection, final int pageNumber, final int pageCount, final String filterValue, final boolean isTVRemoteServer, final AlbumListResponse.AlbumListResponseCallback cb) {
		return executor.submit(new Callable<AlbumListResponse>() {
			public AlbumListResponse call() {
				AlbumListResponse response = null;
				try {
					String tv = VideoStationApiManager.collectionTypeValue[type.ordinal()];
					// collectionSortByValue, not sortByValue, supplies the key, so
					// CollectionSortBy.Time (ordinal 0) sends "time".
					String sv = VideoStationApiManager.collectionSortByValue[sort.ordinal()];
					String sdv = VideoStationApiManager.sortDirectionValue[sortDirection.ordinal()];
					response = vs.getCollections(commManager.getMsid(), tv, sv, sdv, pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null, filterValue, isTVRemoteServer);
				} catch (Exception e) {
					if (response == null)
						response = new AlbumListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Takes isTVRemoteServer as a boxed Boolean, unlike the primitive boolean of getAllFileList,
	 * and forwards it to vs as given; the remaining mapping matches getAllFileList plus
	 * collectionId.
	 */
	public Future<FileListResponse> getCollectionFileList(final String collectionId, final SortBy sort, final SortDirection sortDirection, final int pageNumber, final int pageCount, final Home home, final Filter filter, final String filterValue, final Boolean isTVRemoteServer, final FileListResponse.FileListResponseCallback cb) {
		return executor.submit(new Callable<FileListResponse>() {
			public FileListResponse call() {
				FileListResponse response = null;
				try {
					String sv = VideoStationApiManager.sortByValue[sort.ordinal()];
					String sdv = VideoStationApiManager.sortDirectionValue[sortDirection.ordinal()];
					int hv = VideoStationApiManager.homeValue[home.ordinal()];
					String filterK = VideoStationApiManager.filterKey[filter.ordinal()];
					response = vs.getCollectionFileList(commManager.getMsid(), collectionId, sv, sdv, pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null, hv, filterK, filterValue, isTVRemoteServer);
				} catch (Exception e) {
					if (response == null)
						response = new FileListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Like getAllFileList but without any filter key or value; home and paging map as there.
	 */
	public Future<FileListResponse> getRecentImportFileList(final SortBy sort, final SortDirection sortDirection, final int pageNumber, final int pageCount, final Home home, final Boolean isTVRemoteServer, final FileListResponse.FileListResponseCallback cb) {
		return executor.submit(new Callable<FileListResponse>() {
			public FileListResponse call() {
				FileListResponse response = null;
				try {
					String sv = VideoStationApiManager.sortByValue[sort.ordinal()];
					String sdv = VideoStationApiManager.sortDirectionValue[sortDirection.ordinal()];
					int hv = VideoStationApiManager.homeValue[home.ordinal()];
					response = vs.getRecentImportFileList(commManager.getMsid(), sv, sdv, pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null, hv, isTVRemoteServer);
				} catch (Exception e) {
					if (response == null)
						response = new FileListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Takes only a sort direction, with no sort key, plus paging and home scope.
	 */
	public Future<FileListResponse> getRecentVideosTakenFileList(final SortDirection sortDirection, final int pageNumber, final int pageCount, final Home home, final Boolean isTVRemoteServer, final FileListResponse.FileListResponseCallback cb) {
		return executor.submit(new Callable<FileListResponse>() {
			public FileListResponse call() {
				FileListResponse response = null;
				try {
					// sortDirectionValue is the only sort table read here.
					String sdv = VideoStationApiManager.sortDirectionValue[sortDirection.ordinal()];
					int hv = VideoStationApiManager.homeValue[home.ordinal()];
					response = vs.getRecentVideosTakenFileList(commManager.getMsid(), sdv, pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null, hv, isTVRemoteServer);
				} catch (Exception e) {
					if (response == null)
						response = new FileListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Every argument goes to vs unchanged, so no lookup in this task can throw; the ints shared,
	 * opened and editbyo are not range-checked here.
	 */
	public Future<CommandOutputResponse> createCollection(final String name, final int shared, final int opened, final String expire, final int editbyo, final CommandOutputResponse.CommandOutputResponseCallback cb) {
		return executor.submit(new Callable<CommandOutputResponse>() {
			public CommandOutputResponse call() {
				CommandOutputResponse response = null;
				try {
					response = vs.createCollection(commManager.getMsid(), name, shared, opened, expire, editbyo);
				} catch (Exception e) {
					if (response == null)
						response = new CommandOutputResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Sends the same collection settings as createCollection plus a Config turned into a JSON
	 * string.
	 */
	public Future<CommandOutputResponse> creareSmartCollection(final String name, final int shared, final int opened, final String expire, final int editbyo, final Config config, final CommandOutputResponse.CommandOutputResponseCallback cb) {
		return executor.submit(new Callable<CommandOutputResponse>() {
			public CommandOutputResponse call() {
				CommandOutputResponse response = null;
				try {
					String configv;
					// A null config sends the empty JSON object "{}" instead of failing.
					if (config == null) {
						configv = "{}";
					} else {
						// Gson writes Config's public fields under their Java names and leaves out
						// null fields by default, so ColorLevel 2 and rating 4 with null keywords
						// and type give {"ColorLevel":2,"rating":4}. A new Gson is built on each
						// call.
						Gson gson = new Gson();
						configv = gson.toJson(config);
					}
					// Any exception from toJson or from vs lands in the same catch below.
					response = vs.creareSmartCollection(commManager.getMsid(), name, shared, opened, expire, editbyo, configv);
				} catch (Exception e) {
					if (response == null)
						response = new CommandOutputResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Only the session id and collectionId reach vs.
	 */
	public Future<CommandOutputResponse> removeCollection(final String collectionId, final CommandOutputResponse.CommandOutputResponseCallback cb) {
		return executor.submit(new Callable<CommandOutputResponse>() {
			public CommandOutputResponse call() {
				CommandOutputResponse response = null;
				try {
					response = vs.removeCollection(commManager.getMsid(), collectionId);
				} catch (Exception e) {
					if (response == null)
						response = new CommandOutputResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * collectionId and the new name are passed through unchanged; no trimming or empty check
	 * happens here.
	 */
	public Future<CommandOutputResponse> editCollectionName(final String collectionId, final String name, final CommandOutputResponse.CommandOutputResponseCallback cb) {
		return executor.submit(new Callable<CommandOutputResponse>() {
			public CommandOutputResponse call() {
				CommandOutputResponse response = null;
				try {
					response = vs.editCollectionName(commManager.getMsid(), collectionId, name);
				} catch (Exception e) {
					if (response == null)
						response = new CommandOutputResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Sends sharing settings like createCollection plus a type string chosen from eColTypeValue.
	 */
	public Future<CommandOutputResponse> editCollectionType(final String collectionId, final int shared, final int opened, final String expire, final int editbyo, final EditCollectionType type, final CommandOutputResponse.CommandOutputResponseCallback cb) {
		return executor.submit(new Callable<CommandOutputResponse>() {
			public CommandOutputResponse call() {
				CommandOutputResponse response = null;
				try {
					// eColTypeValue is an instance field, hence the VideoStationApiManager.this
					// qualifier inside the anonymous Callable; a null type throws here and is
					// reported through cb.fail.
					String typev = VideoStationApiManager.this.eColTypeValue[type.ordinal()];
					response = vs.editCollectionType(commManager.getMsid(), collectionId, shared, opened, expire, editbyo, typev);
				} catch (Exception e) {
					if (response == null)
						response = new CommandOutputResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * expire is a String passed as given; its format is not checked here.
	 */
	public Future<CommandOutputResponse> editCollectionExpiration(final String collectionId, final String expire, final CommandOutputResponse.CommandOutputResponseCallback cb) {
		return executor.submit(new Callable<CommandOutputResponse>() {
			public CommandOutputResponse call() {
				CommandOutputResponse response = null;
				try {
					response = vs.editCollectionExpiration(commManager.getMsid(), collectionId, expire);
				} catch (Exception e) {
					if (response == null)
						response = new CommandOutputResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Converts config exactly as creareSmartCollection does and returns a
	 * VideoStationResponse<Void> instead of a CommandOutputResponse.
	 */
	public Future<VideoStationResponse<Void>> editCollectionFilter(final String collectionId, final Config config, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					String configv;
					if (config == null) {
						// Null config again means "{}".
						configv = "{}";
					} else {
						Gson gson = new Gson();
						configv = gson.toJson(config);
					}
					response = vs.editCollectionFilter(commManager.getMsid(), collectionId, configv);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Lists the trash with direction, paging and an optional filter, but with no sort key and no
	 * home scope.
	 */
	public Future<FileListResponse> getTrashCan(final SortDirection sortDirection, final int pageNumber, final int pageCount, final Filter filter, final String filterValue, final boolean isTVRemoteServer, final FileListResponse.FileListResponseCallback cb) {
		return executor.submit(new Callable<FileListResponse>() {
			public FileListResponse call() {
				FileListResponse response = null;
				try {
					String sdv = VideoStationApiManager.sortDirectionValue[sortDirection.ordinal()];
					// Filter.None gives a null key here as in the other listings.
					String filterK = VideoStationApiManager.filterKey[filter.ordinal()];
					response = vs.getTrashCan(commManager.getMsid(), sdv, pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null, filterK, filterValue, isTVRemoteServer);
				} catch (Exception e) {
					if (response == null)
						response = new FileListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Sends the home value and the fileIds array as given; a null or empty array is not checked
	 * here.
	 */
	public Future<VideoStationResponse<Void>> deleteFileToTrashCan(final Home home, final String[] fileIds, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					// Home.None sends -1, the same mapping the listing methods use.
					int hv = VideoStationApiManager.homeValue[home.ordinal()];
					response = vs.deleteFileToTrashCan(commManager.getMsid(), hv, fileIds);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Only the session id and fileIds reach vs.
	 */
	public Future<VideoStationResponse<Void>> recoverFileFromTrashCan(final String[] fileIds, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.recoverFileFromTrashCan(commManager.getMsid(), fileIds);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Takes the same arguments as recoverFileFromTrashCan and differs only in the vs method it
	 * calls.
	 */
	public Future<VideoStationResponse<Void>> deleteFileFromTrashCan(final String[] fileIds, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.deleteFileFromTrashCan(commManager.getMsid(), fileIds);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Needs no argument beyond the callback; only the session id is sent.
	 */
	public Future<VideoStationResponse<Void>> cleanTrashCan(final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.cleanTrashCan(commManager.getMsid());
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * fildId and title are passed through unchanged.
	 */
	public Future<CommandOutputResponse> setFileTitle(final String fildId, final String title, final CommandOutputResponse.CommandOutputResponseCallback cb) {
		return executor.submit(new Callable<CommandOutputResponse>() {
			public CommandOutputResponse call() {
				CommandOutputResponse response = null;
				try {
					response = vs.setFileTitle(commManager.getMsid(), fildId, title);
				} catch (Exception e) {
					if (response == null)
						response = new CommandOutputResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Sends a rotation from degreeValue, a "|"-joined list of transcode labels built from mask,
	 * and videoId.
	 */
	public Future<CommandOutputResponse> videoTransCode(final Degree degree, final int mask, final String videoId, final CommandOutputResponse.CommandOutputResponseCallback cb) {
		return executor.submit(new Callable<CommandOutputResponse>() {
			public CommandOutputResponse call() {
				CommandOutputResponse response = null;
				try {
					// degreeValue is an instance field, hence the qualifier; Degree._270 (ordinal
					// 3) sends 270.
					int degreev = VideoStationApiManager.this.degreeValue[degree.ordinal()];
		            // Builds the label list in bit order, lowest bit first, regardless of the
		            // order in which the caller ORed the flags.
		            StringBuilder maskV = new StringBuilder();
		            for(int n=0;n<transCodeBitMask.length;n++)
		            {
		            	// The test is true for each of the five known bits that mask sets, and
		            	// bits above TransCodeMask1080P are ignored. With mask 9 (1 | 8) the loop
		            	// appends "240P|" and then "720P|".
		            	if((mask & transCodeBitMask[n]) > 0)
		            		maskV.append(transCodeMaskValue[n]+"|");
		            }
		            // Removes the trailing "|", so "240P|720P|" becomes "240P|720P". If mask sets
		            // none of the five bits the builder is empty, deleteCharAt(-1) throws
		            // StringIndexOutOfBoundsException, and the catch reports it through cb.fail,
		            // so callers must set at least one bit.
		            maskV.deleteCharAt(maskV.length() - 1);
					// The label string is sent as built; vs never sees the raw int mask.
					response = vs.videoTransCode(commManager.getMsid(), degreev, maskV.toString(), videoId);
				} catch (Exception e) {
					if (response == null)
						response = new CommandOutputResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * rating is passed through as an int with no range check here.
	 */
	public Future<CommandOutputResponse> setRating(final int rating, final String videoId, final CommandOutputResponse.CommandOutputResponseCallback cb) {
		return executor.submit(new Callable<CommandOutputResponse>() {
			public CommandOutputResponse call() {
				CommandOutputResponse response = null;
				try {
					response = vs.setRating(commManager.getMsid(), rating, videoId);
				} catch (Exception e) {
					if (response == null)
						response = new CommandOutputResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * color is passed through as an int with no range check here.
	 */
	public Future<CommandOutputResponse> setColorLabel(final int color, final String videoId, final CommandOutputResponse.CommandOutputResponseCallback cb) {
		return executor.submit(new Callable<CommandOutputResponse>() {
			public CommandOutputResponse call() {
				CommandOutputResponse response = null;
				try {
					response = vs.setColorLabel(commManager.getMsid(), color, videoId);
				} catch (Exception e) {
					if (response == null)
						response = new CommandOutputResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Returns a KeywordItemResponse rather than a CommandOutputResponse; keyword and the append
	 * int are forwarded unchanged.
	 */
	public Future<KeywordItemResponse> setFileKeyword(final String fileId, final String keyword, final int append, final KeywordItemResponse.KeywordItemResponseCallback cb) {
		return executor.submit(new Callable<KeywordItemResponse>() {
			public KeywordItemResponse call() {
				KeywordItemResponse response = null;
				try {
					response = vs.setFileKeyword(commManager.getMsid(), fileId, keyword, append);
				} catch (Exception e) {
					if (response == null)
						response = new KeywordItemResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * comment is forwarded as given, with no length or empty check here.
	 */
	public Future<CommandOutputResponse> setFileComment(final String fileId, final String comment, final CommandOutputResponse.CommandOutputResponseCallback cb) {
		return executor.submit(new Callable<CommandOutputResponse>() {
			public CommandOutputResponse call() {
				CommandOutputResponse response = null;
				try {
					response = vs.setFileComment(commManager.getMsid(), fileId, comment);
				} catch (Exception e) {
					if (response == null)
						response = new CommandOutputResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Only the session id and videoId are sent; the result arrives as an ImdbFileItemResponse.
	 */
	public Future<ImdbFileItemResponse> getIMDBInfo(final String videoId, final ImdbFileItemResponse.ImdbFileItemResponseCallback cb) {
		return executor.submit(new Callable<ImdbFileItemResponse>() {
			public ImdbFileItemResponse call() {
				ImdbFileItemResponse response = null;
				try {
					response = vs.getIMDBInfo(commManager.getMsid(), videoId);
				} catch (Exception e) {
					if (response == null)
						response = new ImdbFileItemResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Downloads into destFile through vs, which also receives cb, so progress and completion
	 * reporting happen inside vs. No status check is done here, and the Future yields whatever
	 * String vs returns.
	 */
	public Future<String> getMoviePoster(final FileAction action, final String fileId, final long range, final String destFile, final DownloadResponseExtractor.DownloadProgressCallback cb) {
		return executor.submit(new Callable<String>() {
			public String call() {
				// Stays null if vs throws, so the Future yields null on failure.
				String response = null;
				try {
					// A null action throws here and goes to downloadFail like any other exception.
					String av = VideoStationApiManager.fileActionValue[action.ordinal()];
					// range is a long passed through unchanged, together with destFile and cb.
					response = vs.getMoviePoster(commManager.getMsid(), av, fileId, range, destFile, cb);
				} catch (Exception e) {
					// Download failures go to downloadFail with the exception instead of the fail
					// method of the other callbacks, and no error object is returned.
					if (cb != null)
						cb.downloadFail(e);
				}
				// Callers of get() must expect null after a failure.
				return response;
			}
		});
	}

	/**
	 * Same download shape as getMoviePoster, adding accessCode and a transcode choice;
	 * VideoTranscode.Default sends "default".
	 */
	public Future<String> getVideoFile(final FileAction action, final String fileId, final String accessCode, final VideoTranscode vt, final long range, final String destFile, final DownloadResponseExtractor.DownloadProgressCallback cb) {
		return executor.submit(new Callable<String>() {
			public String call() {
				String response = null;
				try {
					String av = VideoStationApiManager.fileActionValue[action.ordinal()];
					// Both lookups must succeed before vs is called, so a null action or vt ends
					// in downloadFail without any request.
					String vtv = VideoStationApiManager.transcodeValue[vt.ordinal()];
					response = vs.getVideoFile(commManager.getMsid(), av, fileId, accessCode, vtv, range, destFile, cb);
				} catch (Exception e) {
					if (cb != null)
						cb.downloadFail(e);
				}
				return response;
			}
		});
	}

	/**
	 * Runs on the caller's thread with no executor, no callback and no catch, so any exception,
	 * including a NullPointerException for a null s, reaches the caller directly.
	 */
	public String getOnTheFlyVideoFile(String fileId, String accessCode, VideoTranscode s)
	{
		// Uses the same transcodeValue table as getVideoFile; VideoTranscode.Flv (ordinal 3) sends
		// "flv".
		String sv = VideoStationApiManager.transcodeValue[s.ordinal()];
		return vs.getOnTheFlyVideoFile(commManager.getMsid(), fileId, accessCode, sv);
	}
	
	/**
	 * album and fileIds are passed through unchanged; an empty array is not rejected here.
	 */
	public Future<CommandOutputResponse> addFileListToCollection(final String album, final String[] fileIds, final CommandOutputResponse.CommandOutputResponseCallback cb) {
		return executor.submit(new Callable<CommandOutputResponse>() {
			public CommandOutputResponse call() {
				CommandOutputResponse response = null;
				try {
					response = vs.addFileListToCollection(commManager.getMsid(), album, fileIds);
				} catch (Exception e) {
					if (response == null)
						response = new CommandOutputResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Maps the VideoType to its number and sends it as text.
	 */
	public Future<VideoStationResponse<Void>> setFileMediaType(final String fileId, final VideoType vt, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					// String.valueOf turns the int entry into text, so VideoType.TV (ordinal 2)
					// sends "2".
					String vtv = String.valueOf(VideoStationApiManager.vtValue[vt.ordinal()]);
					response = vs.setFileMediaType(commManager.getMsid(), fileId, vtv);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Sends albumId, the mapped home value, dir and files, a single String, unchanged.
	 */
	public Future<FileUploadResponse> uploadFile(final String albumId, final Home home, final String dir, final String files, final FileUploadResponse.FileUploadResponseCallback cb) {
		return executor.submit(new Callable<FileUploadResponse>() {
			public FileUploadResponse call() {
				FileUploadResponse response = null;
				try {
					// Home.Public sends 0.
					int hv = VideoStationApiManager.homeValue[home.ordinal()];
					response = vs.uploadFile(commManager.getMsid(), albumId, hv, dir, files);
				} catch (Exception e) {
					if (response == null)
						response = new FileUploadResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Download like getMoviePoster, with separate size and gifSize choices taken from the same
	 * thumbSizeValue table.
	 */
	public Future<String> getVideoThumbnailImage(final FileAction action, final ThumbSize size, final ThumbSize gifSize, final String fileId, final long range, final String destFile, final DownloadResponseExtractor.DownloadProgressCallback cb) {
		return executor.submit(new Callable<String>() {
			public String call() {
				String response = null;
				try {
					String av = VideoStationApiManager.fileActionValue[action.ordinal()];
					// ThumbSize.Small sends "1" and ThumbSize.Big sends "default".
					String sizeV = VideoStationApiManager.thumbSizeValue[size.ordinal()];
					// gifSize must be non-null as well; a null one throws here and goes to
					// downloadFail.
					String gifSizeV = VideoStationApiManager.thumbSizeValue[gifSize.ordinal()];
					response = vs.getVideoThumbnailImage(commManager.getMsid(), av, sizeV, gifSizeV, fileId, range, destFile, cb);
				} catch (Exception e) {
					if (cb != null)
						cb.downloadFail(e);
				}
				return response;
			}
		});
	}

	/**
	 * Sends only the session id; the result arrives as an MLSettingResponse.
	 */
	public Future<MLSettingResponse> listMediaLibrarySettingVideoFolders(final MLSettingResponse.MLSettingResponseCallback cb) {
		return executor.submit(new Callable<MLSettingResponse>() {
			public MLSettingResponse call() {
				MLSettingResponse response = null;
				try {
					response = vs.listMediaLibrarySettingVideoFolders(commManager.getMsid());
				} catch (Exception e) {
					if (response == null)
						response = new MLSettingResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * dir is passed through unchanged.
	 */
	public Future<ShareFolderListResponse> listAllShareFolders(final String dir, final ShareFolderListResponse.ShareFolderListResponseCallback cb) {
		return executor.submit(new Callable<ShareFolderListResponse>() {
			public ShareFolderListResponse call() {
				ShareFolderListResponse response = null;
				try {
					response = vs.listAllShareFolders(commManager.getMsid(), dir);
				} catch (Exception e) {
					if (response == null)
						response = new ShareFolderListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Sends folder path fp, the VideoType as an int and applySetting unchanged.
	 */
	public Future<VideoStationResponse<Void>> addVideoFolderVideoSubTypeSetting(final String fp, final VideoType vt, final int applySetting, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					// vtValue is an identity table, so VideoType.Movie sends 1.
					int vtv = VideoStationApiManager.vtValue[vt.ordinal()];
					response = vs.addVideoFolderVideoSubTypeSetting(commManager.getMsid(), fp, vtv, applySetting);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Takes the same arguments and mapping as addVideoFolderVideoSubTypeSetting and differs only
	 * in the vs method it calls.
	 */
	public Future<VideoStationResponse<Void>> editVideoFolderVideoSubTypeSetting(final String fp, final VideoType vt, final int applySetting, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					int vtv = VideoStationApiManager.vtValue[vt.ordinal()];
					response = vs.editVideoFolderVideoSubTypeSetting(commManager.getMsid(), fp, vtv, applySetting);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Only fp is sent, with no type or applySetting.
	 */
	public Future<VideoStationResponse<Void>> removeVideoFolderVideoSubTypeSetting(final String fp, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.removeVideoFolderVideoSubTypeSetting(commManager.getMsid(), fp);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Wraps the folder list in a JSON object before sending it as a single config string.
	 */
	public Future<VideoStationResponse<Void>> accessibleFolder(final List<String> folderFilter, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					// Each entry is added in list order; a null list throws on the loop and is
					// reported through cb.fail.
					JSONArray jarray = new JSONArray();
					for (String f : folderFilter)
						jarray.put(f);
					JSONObject json = new JSONObject();
					// The array goes under the key "folderFilter", so ["a","b"] becomes
					// {"folderFilter":["a","b"]} and an empty list becomes {"folderFilter":[]}.
					json.put("folderFilter", jarray);
					// toString gives compact JSON with no added whitespace.
					String config = json.toString();
					response = vs.accessibleFolder(commManager.getMsid(), config);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Sends only the session id; the result arrives as a RenderListResponse.
	 */
	public Future<RenderListResponse> getRenderList(final RenderListResponse.RenderListResponseCallback cb) {
		return executor.submit(new Callable<RenderListResponse>() {
			public RenderListResponse call() {
				RenderListResponse response = null;
				try {
					response = vs.getRenderList(commManager.getMsid());
				} catch (Exception e) {
					if (response == null)
						response = new RenderListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Sends only the session id; the result arrives as a PlayerListResponse.
	 */
	public Future<PlayerListResponse> getPlayers(final PlayerListResponse.PlayerListResponseCallback cb) {
		return executor.submit(new Callable<PlayerListResponse>() {
			public PlayerListResponse call() {
				PlayerListResponse response = null;
				try {
					response = vs.getPlayers(commManager.getMsid());
				} catch (Exception e) {
					if (response == null)
						response = new PlayerListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * playListTitle is passed through unchanged.
	 */
	public Future<ContentListResponse> listContents(final String playListTitle, final ContentListResponse.ContentListResponseCallback cb) {
		return executor.submit(new Callable<ContentListResponse>() {
			public ContentListResponse call() {
				ContentListResponse response = null;
				try {
					response = vs.listContents(commManager.getMsid(), playListTitle);
				} catch (Exception e) {
					if (response == null)
						response = new ContentListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Pages through the contents named by playListTitle, with no sort, home or filter; page values
	 * of zero or less become null as elsewhere.
	 */
	public Future<FileListResponse> listContentsDetail(final String playListTitle, final int pageNumber, final int pageCount, final FileListResponse.FileListResponseCallback cb) {
		return executor.submit(new Callable<FileListResponse>() {
			public FileListResponse call() {
				FileListResponse response = null;
				try {
					response = vs.listContentsDetail(commManager.getMsid(), playListTitle, pageNumber > 0 ? String.valueOf(pageNumber) : null, pageCount > 0 ? String.valueOf(pageCount) : null);
				} catch (Exception e) {
					if (response == null)
						response = new FileListResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * renderID is passed through unchanged.
	 */
	public Future<PlayerStatusResponse> getPlayerStatus(final String renderID, final PlayerStatusResponse.PlayerStatusResponseCallback cb) {
		return executor.submit(new Callable<PlayerStatusResponse>() {
			public PlayerStatusResponse call() {
				PlayerStatusResponse response = null;
				try {
					response = vs.getPlayerStatus(commManager.getMsid(), renderID);
				} catch (Exception e) {
					if (response == null)
						response = new PlayerStatusResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Turns each PlayItem into one "mime|id" string and sends the array together with renderID and
	 * index.
	 */
	public Future<VideoStationResponse<Void>> play(final String renderID, final ArrayList<VideoStationApiManager.PlayItem> playItems, final String index, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				// Stays null when playItems is null, and vs then receives a null array.
				String f[] = null;
				try {
					if(playItems!=null)
					{
						int n=0;
						// Sized to the list so the counter n fills every slot exactly once; an
						// empty list sends an empty array.
						f = new String[playItems.size()];
						// For an item with mimeType Video and videoId "42" the entry is
						// "video|42"; an item whose mimeType is null throws here and the whole
						// request is reported through cb.fail.
						for(VideoStationApiManager.PlayItem item : playItems)
							f[n++] = VideoStationApiManager.mimeTypeValue[item.mimeType.ordinal()] + "|" + item.videoId;
					}
					// index is a String forwarded as given, not checked against the array length
					// here.
					response = vs.play(commManager.getMsid(), renderID, f, index);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Overload without a play list: only renderID is sent.
	 */
	public Future<VideoStationResponse<Void>> play(final String renderID, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.play(commManager.getMsid(), renderID);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * renderID is the only argument besides the session id.
	 */
	public Future<VideoStationResponse<Void>> stop(final String renderID, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.stop(commManager.getMsid(), renderID);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Same shape as stop, calling the pause request instead.
	 */
	public Future<VideoStationResponse<Void>> pause(final String renderID, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.pause(commManager.getMsid(), renderID);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Same shape as stop, calling the next request instead.
	 */
	public Future<VideoStationResponse<Void>> next(final String renderID, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.next(commManager.getMsid(), renderID);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Same shape as stop, calling the previous request instead.
	 */
	public Future<VideoStationResponse<Void>> previous(final String renderID, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.previous(commManager.getMsid(), renderID);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * seekTime is a long passed through unchanged; its unit is set by vs, not here.
	 */
	public Future<VideoStationResponse<Void>> seek(final String renderID, final long seekTime, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.seek(commManager.getMsid(), renderID, seekTime);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * trackOrder is passed through as an int with no range check here.
	 */
	public Future<VideoStationResponse<Void>> jump(final String renderID, final int trackOrder, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.jump(commManager.getMsid(), renderID, trackOrder);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Maps the RepeatMode to its number before sending.
	 */
	public Future<VideoStationResponse<Void>> setRepeatMode(final String renderID, final RepeatMode repeat, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					// RepeatMode.Repeat (ordinal 1) sends 2.
					int repeatMode = VideoStationApiManager.repeatModeValue[repeat.ordinal()];
					response = vs.setRepeatMode(commManager.getMsid(), renderID, repeatMode);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * volume is passed through as an int with no range check here.
	 */
	public Future<VideoStationResponse<Void>> setVolume(final String renderID, final int volume, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.setVolume(commManager.getMsid(), renderID, volume);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * playListTitle is passed through unchanged.
	 */
	public Future<VideoStationResponse<Void>> removePlayList(final String playListTitle, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.removePlayList(commManager.getMsid(), playListTitle);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * All seven strings go to vs as given; no address format is checked here.
	 */
	public Future<VideoStationResponse<Void>> sendEmail(final String content, final String subject, final String senderEmail, final String senderName, final String receiverEmail, final String receiverName, final String collectionId, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.sendEmail(commManager.getMsid(), content, subject, senderEmail, senderName, receiverEmail, receiverName, collectionId);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * album and fileIds are passed through unchanged, as in addFileListToCollection.
	 */
	public Future<CommandOutputResponse> removeFileFromAlbum(final String album, final String[] fileIds, final CommandOutputResponse.CommandOutputResponseCallback cb) {
		return executor.submit(new Callable<CommandOutputResponse>() {
			public CommandOutputResponse call() {
				CommandOutputResponse response = null;
				try {
					response = vs.removeFileFromAlbum(commManager.getMsid(), album, fileIds);
				} catch (Exception e) {
					if (response == null)
						response = new CommandOutputResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Here seekTime is a String, unlike the long taken by seek, and it is sent together with
	 * fildId.
	 */
	public Future<VideoStationResponse<Void>> getSeekStartTime(final String seekTime, final String fildId, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.getSeekStartTime(commManager.getMsid(), seekTime, fildId);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Only fildId and the session id are sent.
	 */
	public Future<VideoStationResponse<Void>> checkSubTitleExist(final String fildId, final VideoStationResponse.VideoStationResponseCallback cb) {
		return executor.submit(new Callable<VideoStationResponse<Void>>() {
			public VideoStationResponse<Void> call() {
				VideoStationResponse<Void> response = null;
				try {
					response = vs.checkSubTitleExist(commManager.getMsid(), fildId);
				} catch (Exception e) {
					if (response == null)
						response = new VideoStationResponse<Void>();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Only fildId and the session id are sent; the result arrives as a VideoInfoResponse.
	 */
	public Future<VideoInfoResponse> getVideoInfo(final String fildId, final VideoInfoResponse.VideoInfoResponseCallback cb) {
		return executor.submit(new Callable<VideoInfoResponse>() {
			public VideoInfoResponse call() {
				VideoInfoResponse response = null;
				try {
					response = vs.getVideoInfo(commManager.getMsid(), fildId);
				} catch (Exception e) {
					if (response == null)
						response = new VideoInfoResponse();
					response.e = e;
					if (cb != null)
						cb.fail(VideoStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 0 || response.status == -100))
						cb.success(VideoStationApiManager.this, response);
					else
						cb.fail(VideoStationApiManager.this, response, null);
				}
				return response;
			}
		});
	}

	/**
	 * Filter settings that creareSmartCollection and editCollectionFilter serialize with Gson; the
	 * field names, including the capital C of ColorLevel, become the JSON keys.
	 */
	public static class Config {
		/**
		 * An int, so it is always written, as 0 when unset; the same holds for rating, while null
		 * keywords or type are left out of the JSON.
		 */
		public int ColorLevel;
		public String[] keywords;
		public int rating;
		public String type;
	}
}

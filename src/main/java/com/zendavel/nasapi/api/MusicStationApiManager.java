/*
 * Runs music-station queries on the inherited executor and hands each result to an optional
 * callback. Each public method submits a task that calls the matching MusicStation2 method, most
 * of them with the session id from commManager.getMsid(). The callback therefore runs on the
 * executor thread, while the caller can also wait on the returned Future. The list and search
 * methods share one outcome rule: an exception yields a new empty response carrying it, status 1
 * or -1 counts as success, and any other status or a null response goes to fail. Image fetching
 * reports only through its own callback, and file download only through the progress callback it
 * hands on.
 */
package com.zendavel.nasapi.api;

import android.graphics.Bitmap;

import com.zendavel.apiframework.response.DownloadResponseExtractor;
import com.zendavel.nasapi.cgiwrapper.cgi.MusicStation2;
import com.zendavel.nasapi.response.musicstation.FolderListResponse;
import com.zendavel.nasapi.response.musicstation.SongListResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class MusicStationApiManager extends AbstractApiManager {
	public static final String ServiceName="musicStation"; 
	public MusicStationApiManager(CommunicationManager commManager) {
		super(commManager);
		// MusicStation2 is built from the same context and config as commManager, and every task
		// below goes through this one instance.
		ms = new MusicStation2(commManager.ctx, commManager.config);
	}
	private MusicStation2 ms;
	public enum QueryType {All, Name, Album, Artist};
	/**
	 * Looked up by QueryType.ordinal() in searchSongList, so entries must stay in the enum's
	 * declaration order: Album (ordinal 2) sends "album". An enum constant added without a
	 * matching entry throws ArrayIndexOutOfBoundsException inside the task, which then takes the
	 * fail path.
	 */
	private static final String []queryTypeValue={"all", "name","album", "artist"};
	
	public Future<FolderListResponse> getFolderList(final String linkid, final FolderListResponse.FolderListReponseCallback cb){

		Future<FolderListResponse> ret = executor.submit(new Callable<FolderListResponse>() {
		
			@Override
			public FolderListResponse call() {
				// The pattern below is the same in every list method. When the call throws, the
				// callback gets fail with the exception and the substitute response is returned at
				// once.
				FolderListResponse response = null;
				boolean hasError = false;
				try {
					response = ms.getFolderList(commManager.getMsid(), linkid);
				} catch (Exception e) {
					hasError = true;
					if (hasError) response = new FolderListResponse();
					response.e = e;
					if (cb != null) cb.fail(MusicStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					// Status 1 and -1 both count as success. Any other status, e.g. 0, and a null
					// result from ms both reach fail with a null exception, and that same
					// response, possibly null, is still returned through the Future.
					if (response != null && (response.status == 1 || response.status == -1 )) {
						cb.success(MusicStationApiManager.this, response);
					} else {
						cb.fail(MusicStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
		return ret;
	}

	public Future<SongListResponse> getSongList(final int pagesize, final int currpage, final SongListResponse.SongListResponseCallback cb) {


		Future<SongListResponse> ret = executor.submit(new Callable<SongListResponse>() {
		
			@Override
			public SongListResponse call() {
				SongListResponse response = null;
				boolean hasError = false;
				try {
					// A page size or page number of zero or less is sent as null instead of a
					// number: pagesize 0 with currpage 3 passes (null, "3"). The album, genre and
					// recent-new lists use the same mapping.
					response = ms.getSongList(commManager.getMsid(), (pagesize > 0) ? String.valueOf(pagesize) : null, (currpage > 0) ? String.valueOf(currpage) : null);
				} catch (Exception e) {
					hasError = true;
					if (hasError) response = new SongListResponse();
					response.e = e;
					if (cb != null) cb.fail(MusicStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1 )) {
						cb.success(MusicStationApiManager.this, response);
					} else {
						cb.fail(MusicStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
		return ret;
	}
	
	public Future<FolderListResponse> getAlbumList(final String linkid, final int pagesize, final int currpage, final FolderListResponse.FolderListReponseCallback cb) {
		Future<FolderListResponse> ret = executor.submit(new Callable<FolderListResponse>() {
		
			@Override
			public FolderListResponse call() {
				FolderListResponse response = null;
				boolean hasError = false;
				try {
					// Unlike the song lists, the album and genre lists also send linkid,
					// unchanged, ahead of the two paging values.
					response = ms.getAlbumList(commManager.getMsid(), linkid, (pagesize > 0) ? String.valueOf(pagesize) : null, (currpage > 0) ? String.valueOf(currpage) : null);
				} catch (Exception e) {
					hasError = true;
					if (hasError) response = new FolderListResponse();
					response.e = e;
					if (cb != null) cb.fail(MusicStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1 )) {
						cb.success(MusicStationApiManager.this, response);
					} else {
						cb.fail(MusicStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
		return ret;
	}
	public Future<FolderListResponse> getGenreList(final String linkid, final int pagesize, final int currpage, final FolderListResponse.FolderListReponseCallback cb) {
		Future<FolderListResponse> ret = executor.submit(new Callable<FolderListResponse>() {
		
			@Override
			public FolderListResponse call() {
				FolderListResponse response = null;
				boolean hasError = false;
				try {
					response = ms.getGenreList(commManager.getMsid(), linkid, (pagesize > 0) ? String.valueOf(pagesize) : null, (currpage > 0) ? String.valueOf(currpage) : null);
				} catch (Exception e) {
					hasError = true;
					if (hasError) response = new FolderListResponse();
					response.e = e;
					if (cb != null) cb.fail(MusicStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1 )) {
						cb.success(MusicStationApiManager.this, response);
					} else {
						cb.fail(MusicStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
		return ret;
	}
	public Future<SongListResponse> getRecentNewList(final int pagesize, final int currpage,final SongListResponse.SongListResponseCallback cb) {
		Future<SongListResponse> ret = executor.submit(new Callable<SongListResponse>() {
		
			@Override
			public SongListResponse call() {
				SongListResponse response = null;
				boolean hasError = false;
				try {
					// Same paging mapping as getSongList; only the MusicStation2 call differs.
					response = ms.getRecentNewList(commManager.getMsid(), (pagesize > 0) ? String.valueOf(pagesize) : null, (currpage > 0) ? String.valueOf(currpage) : null);
				} catch (Exception e) {
					hasError = true;
					if (hasError) response = new SongListResponse();
					response.e = e;
					if (cb != null) cb.fail(MusicStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1 )) {
						cb.success(MusicStationApiManager.this, response);
					} else {
						cb.fail(MusicStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
		return ret;
	}

	public Future<SongListResponse> getMyFavorite(final SongListResponse.SongListResponseCallback cb) {
		Future<SongListResponse> ret = executor.submit(new Callable<SongListResponse>() {
		
			@Override
			public SongListResponse call() {
				SongListResponse response = null;
				boolean hasError = false;
				try {
					// Only the session id is sent, so the whole favourite list comes back in one
					// response with no paging.
					response = ms.getMyFavorite(commManager.getMsid());
				} catch (Exception e) {
					hasError = true;
					if (hasError) response = new SongListResponse();
					response.e = e;
					if (cb != null) cb.fail(MusicStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1 )) {
						cb.success(MusicStationApiManager.this, response);
					} else {
						cb.fail(MusicStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
		return ret;
	}
	public Future<FolderListResponse> getUpnpList(final String linkid, final FolderListResponse.FolderListReponseCallback cb) {
		Future<FolderListResponse> ret = executor.submit(new Callable<FolderListResponse>() {
		
			@Override
			public FolderListResponse call() {
				FolderListResponse response = null;
				boolean hasError = false;
				try {
					// Same shape as getFolderList: a linkid and no paging values.
					response = ms.getUpnpList(commManager.getMsid(), linkid);
				} catch (Exception e) {
					hasError = true;
					if (hasError) response = new FolderListResponse();
					response.e = e;
					if (cb != null) cb.fail(MusicStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1 )) {
						cb.success(MusicStationApiManager.this, response);
					} else {
						cb.fail(MusicStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
		return ret;
	}

	public void fetchMultimediaImage(final String imagePath, final FetchImageCallback cb) {
		// Uses execute rather than submit, so no Future is returned and cb is the only way to get
		// the result; with a null cb the bitmap is dropped.
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				Bitmap bmp = null;
				try {
					bmp = ms.fetchMultimediaImage(imagePath);
				} catch (Exception e) {
					// After an exception the fail callback runs once and the task ends.
					e.printStackTrace();
					if (cb != null) cb.fail(MusicStationApiManager.this);
					return;
				}
				if (cb != null) {
					// A null bitmap without an exception is also treated as failure, so fail can
					// be reached from two places but runs at most once per task.
					if (bmp != null) {
						cb.success(MusicStationApiManager.this,  bmp);
					} else {
						cb.fail(MusicStationApiManager.this);
					}
				}
			}
		});
	}

	public Future<SongListResponse> searchSongList(final String Q, final QueryType queryType, final SongListResponse.SongListResponseCallback cb) {
		Future<SongListResponse> ret = executor.submit(new Callable<SongListResponse>() {
		
			@Override
			public SongListResponse call() {
				SongListResponse response = null;
				boolean hasError = false;
				try {
					// A null queryType throws NullPointerException here, inside the try, so it is
					// reported through fail with the exception set.
					String Qt=queryTypeValue[queryType.ordinal()];
					
					response = ms.searchSongList(commManager.getMsid(), Q, Qt);
				} catch (Exception e) {
					hasError = true;
					if (hasError) response = new SongListResponse();
					response.e = e;
					if (cb != null) cb.fail(MusicStationApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1 )) {
						cb.success(MusicStationApiManager.this, response);
					} else {
						cb.fail(MusicStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
		return ret;
	}
	public Future<?> getFile(final String ext, final String f, final long range, final String destFile, final DownloadResponseExtractor.DownloadProgressCallback cb) {
		// Submitted as a Runnable, so the Future yields null and only signals when the task ends.
		// Exceptions are printed and swallowed, so the Future completes normally even after a
		// failure and no fail callback is made here.
		Future<?> ret = executor.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					// ext, f, range and destFile pass through unchanged, and cb goes straight to
					// ms.getFile for progress reporting.
					ms.getFile(commManager.getMsid(), ext, f, range, destFile, cb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return ret;
	}

	/********************** Callback Start ***************************/
	
	public interface FetchImageCallback {
		/**
		 * Called on the executor thread, and only with a non-null bitmap.
		 */
		public void success(MusicStationApiManager caller, Bitmap bmp);
		/**
		 * Called without detail both for a thrown exception and for a null bitmap, so the two
		 * cases cannot be told apart here.
		 */
		public void fail(MusicStationApiManager caller);
	}
	
	/********************** Callback End ***************************/	

}

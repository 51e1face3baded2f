/*
 * Runs each file-management call of a FileManager as a task on the inherited executor and returns
 * a Future, so the calling thread never performs the call itself. Each task reads the session id
 * from commManager when it runs, calls the matching fm method, reports to an optional callback on
 * the worker thread, and returns the response for Future.get(). Enum arguments become request
 * strings or ints by indexing parallel static arrays with ordinal(), so each array must keep the
 * same order and length as its enum. The only state the tasks share is the one FileManager built
 * in the constructor.
 */
package com.zendavel.nasapi.api;

import android.graphics.Bitmap;

import com.zendavel.apiframework.response.DownloadResponseExtractor;
import com.zendavel.nasapi.cgiwrapper.cgi.FileManager;
import com.zendavel.nasapi.response.filemanager.DomainIpResponse;
import com.zendavel.nasapi.response.filemanager.ExtractedFileListResponse;
import com.zendavel.nasapi.response.filemanager.FileListResponse;
import com.zendavel.nasapi.response.filemanager.FileManagerResponse;
import com.zendavel.nasapi.response.filemanager.FileSizeResponse;
import com.zendavel.nasapi.response.filemanager.FolderListResponse;
import com.zendavel.nasapi.response.filemanager.ProcessResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class FileStationApiManager extends AbstractApiManager {
	public static final String ServiceName = "webFileManager";
	
	/**
	 * Built once in the constructor and used by every submitted task, so all calls from this
	 * manager reach the same FileManager instance.
	 */
	private FileManager fm;
	
	/**
	 * Index i holds the size string for the ThumbSize constant with ordinal i, so _80 gives "80",
	 * _320 (ordinal 1) gives "320" and _640 gives "640".
	 */
	private static String[] thumbSizeValue = {"80","320","640"};
	
	public enum ThumbSize {
		_80,_320,_640
	}
	
    public interface GetThumbCallback{
        void success(FileStationApiManager self,Bitmap bitmap);
        void fail(FileStationApiManager self);
    }
    
    /**
     * There is no status check here: whatever Bitmap fm returns, including null, goes to
     * cb.success, and only a thrown exception leads to cb.fail. The Future wraps a Runnable, so
     * its get() yields no value.
     */
    public Future<?> getThumb(final String path,final String name,final ThumbSize size
			, final GetThumbCallback cb){
    	return executor.submit(new Runnable() {
			@Override
			public void run() {
				// This lookup runs before the try, so a null size throws here; the exception ends
				// the task and is held by the Future, and cb is not called.
				String sizev = thumbSizeValue[size.ordinal()];
				try {
					// The session id is read when the task runs, not when getThumb is called, so
					// the id current at run time is the one sent.
					Bitmap bmp = fm.getThumb(commManager.getSid(), path, name, sizev);
					if(cb !=null){
						cb.success(FileStationApiManager.this,bmp);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(cb !=null){
						cb.fail(FileStationApiManager.this);
					}
				}
			}
		});
    }
       
	
	/**
	 * Forwards dest_folder and dest_path unchanged. The flow below is shared by every Callable
	 * method in this class: call fm, deliver the outcome to cb, return the response.
	 */
	public Future<FileManagerResponse<Void>> createFolder(final String dest_folder, final String dest_path,
			final FileManagerResponse.FileManagerResponseCallback cb){
		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				
				FileManagerResponse<Void> response = null;
				boolean unset = false;
				
				try{
					response = fm.createFolder(commManager.getSid(), dest_folder, dest_path);
				}
				catch(Exception e){
					if(!unset){
						response = new FileManagerResponse<Void>();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					// Status 1 and status -1 both count as success. Any other status, or a null
					// response from fm, goes to cb.fail with a null exception, which lets a
					// callback tell a rejected status apart from a thrown failure.
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				// The same object the callback received is returned, so Future.get() and the
				// callback see one response.
				return response;
			}
		});
	}
	

	/**
	 * Passes path, source_name and dest_name through unchanged; the outcome is handled exactly as
	 * in createFolder.
	 */
	public Future<FileManagerResponse<Void>> renameFile(final String path, final String source_name, final String dest_name,
			final FileManagerResponse.FileManagerResponseCallback cb){
		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				FileManagerResponse<Void> response = null;
				boolean unset = false;
				
				try{
					response = fm.renameFile(commManager.getSid(), path, source_name, dest_name);
				}
				catch(Exception e){
					if(!unset){
						response = new FileManagerResponse<Void>();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}
	
	
	/**
	 * source_file, source_total, mode and dup are forwarded as given, with no check here that
	 * source_total matches the files named.
	 */
	public Future<FileManagerResponse<Void>> copyFile(final String source_file, final int source_total, final String source_path,
			final String dest_path, final int mode, final String dup, final FileManagerResponse.FileManagerResponseCallback cb){
		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				FileManagerResponse<Void> response = null;
				boolean unset = false;
				
				try{
					response = fm.copyFile(commManager.getSid(), source_file, source_total, source_path, dest_path, mode, dup);
				}
				catch(Exception e){
					if(!unset){
						response = new FileManagerResponse<Void>();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}

	
	/**
	 * Takes the same arguments as copyFile except dup, and forwards them unchanged.
	 */
	public Future<FileManagerResponse<Void>> moveFile(final String source_file, final int source_total, final String source_path,
			final String dest_path, final int mode, final FileManagerResponse.FileManagerResponseCallback cb){
		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				FileManagerResponse<Void> response = null;
				boolean unset = false;
				
				try{
					response = fm.moveFile(commManager.getSid(), source_file, source_total, source_path, dest_path, mode);
				}
				catch(Exception e){
					if(!unset){
						response = new FileManagerResponse<Void>();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}
	
	
	/**
	 * Indexed by ExtractSort ordinal: CompressSize (ordinal 2) maps to "compress_size" and Mt
	 * (ordinal 3) to "mt".
	 */
	private static final String[] extractSortValue = {"filename","file_size","compress_size","mt"};
	/**
	 * Shared by getExtractList, getFileList and searchFile; SortDirection.DESC has ordinal 1 and
	 * maps to "DESC".
	 */
	private static final String[] sortDirValue = {"ASC","DESC"};
	
	public enum ExtractSort {
		FileName,FileSize,CompressSize,Mt
	}
	
	public enum SortDirection {
		ASC,DESC
	}
	

	public Future<ExtractedFileListResponse> getExtractList(final String path, final String extract_file, final String code_page,
			final int start, final int limit, final ExtractSort sort, final SortDirection dir, 
			final ExtractedFileListResponse.ExtractedFileListResponseCallback cb){
		return executor.submit(new Callable<ExtractedFileListResponse>() {
			@Override
			public ExtractedFileListResponse call() {
				ExtractedFileListResponse response = null;
				boolean unset = false;
				
				try{
					
					// These lookups are inside the try, so a null sort or dir throws a
					// NullPointerException that reaches cb.fail and the returned response, unlike
					// the lookup in getThumb.
					String sortv = extractSortValue[sort.ordinal()];
					String dirv = sortDirValue[dir.ordinal()];
					
					response = fm.getExtractList(commManager.getSid(), path, extract_file, code_page, start, limit, sortv, dirv);
				}
				catch(Exception e){
					if(!unset){
						response = new ExtractedFileListResponse();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}
	
	
	/**
	 * Extract_All (ordinal 0) maps to "extract_all" and Extract_Part (ordinal 1) to
	 * "extract_part".
	 */
	private static final String[] extractModeValue = {"extract_all","extract_part"};
	public enum ExtractMode {
		Extract_All,Extract_Part
	}
	
	
	/**
	 * PathMode.Full maps to "full" and PathMode.None to "none".
	 */
	private static final String[] pathModeValue = {"full","none"};
	public enum PathMode {
		Full,None
	}
	
	
	/**
	 * Returns a ProcessResponse instead of a plain FileManagerResponse. pwd, overwrite and
	 * code_page are passed through unchanged, and only mode and path_mode are translated.
	 */
	public Future<ProcessResponse> extractFile(final String extract_file, final String dest_path, final String pwd,
			final ExtractMode mode, final int overwrite, final PathMode path_mode, final String code_page, 
			final ProcessResponse.ProcessResponseCallback cb){
		return executor.submit(new Callable<ProcessResponse>() {
			@Override
			public ProcessResponse call() {
				ProcessResponse response = null;
				boolean unset = false;
				
				try{
					String modev = extractModeValue[mode.ordinal()];
					String path_modev = pathModeValue[path_mode.ordinal()];
					
					response = fm.extractFile(commManager.getSid(), extract_file, dest_path, pwd, modev, overwrite, path_modev, code_page);
				}
				catch(Exception e){
					if(!unset){
						response = new ProcessResponse();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}
	
	
	private static final String[] compressTypeValue = {"7z","zip"};
	private static final String[] compressLevelValue = {"normal","large","fast"};
	/**
	 * Index 0 is null, so Encryipt.None sends a null encryption value to fm, while AES256 and
	 * ZipCrypto send their names.
	 */
	private static final String[] encryiptValue = {null,"AES256","ZipCrypto"};
	
	public enum CompressType {
		_7z,Zip
	}
	
	public enum CompressLevel {
		Normal,Large,Fast
	}
	
	public enum Encryipt {
		None,AES256,ZipCrypto
	}
	
	/**
	 * Three enum lookups happen inside the try; compress_file and total are forwarded as given, so
	 * the array and the count come entirely from the caller.
	 */
	public Future<ProcessResponse> compressFile(final String compress_name, final CompressType type, final CompressLevel level,
			final String pwd, final Encryipt encryipt, final int total, final String[] compress_file, 
			final ProcessResponse.ProcessResponseCallback cb){
		return executor.submit(new Callable<ProcessResponse>() {
			@Override
			public ProcessResponse call() {
				ProcessResponse response = null;
				boolean unset = false;
				
				try{
					String typev = compressTypeValue[type.ordinal()];
					String levelv = compressLevelValue[level.ordinal()];
					String encryiptv = encryiptValue[encryipt.ordinal()];
					
					response = fm.compressFile(commManager.getSid(), compress_name, typev, levelv, pwd, encryiptv, total, compress_file);
				}
				catch(Exception e){
					if(!unset){
						response = new ProcessResponse();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}
	
	
	/**
	 * Sends only the session id and pid; status handling and the callback follow createFolder.
	 */
	public Future<FileManagerResponse<Void>> cancelCompress(final long pid, final FileManagerResponse.FileManagerResponseCallback cb){
		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				FileManagerResponse<Void> response = null;
				boolean unset = false;
				
				try{
					response = fm.cancelCompress(commManager.getSid(), pid);
				}
				catch(Exception e){
					if(!unset){
						response = new FileManagerResponse<Void>();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}
	
	
	/**
	 * Same shape as cancelCompress, only calling fm.getCompressStatus with the pid.
	 */
	public Future<FileManagerResponse<Void>> getCompressStatus(final long pid, final FileManagerResponse.FileManagerResponseCallback cb){
		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				FileManagerResponse<Void> response = null;
				boolean unset = false;
				
				try{
					response = fm.getCompressStatus(commManager.getSid(), pid);
				}
				catch(Exception e){
					if(!unset){
						response = new FileManagerResponse<Void>();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}
	
	
	/**
	 * Wraps a Runnable with no response object. Progress and outcome reach the caller only through
	 * the DownloadProgressCallback handed to fm.downFile. A thrown exception is printed and not
	 * passed to cb, so the Future still completes normally.
	 */
	public Future<?> downFile(final int isfolder, final int compress, final String source_path,final String source_file,final long range,
			final String destFile,final DownloadResponseExtractor.DownloadProgressCallback cb){
		return executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					fm.downFile(commManager.getSid(),  isfolder, compress, source_path, source_file, range,destFile,cb);
				} catch (Exception e) {				
					e.printStackTrace();
				}
			}
		});
	}
	
	
	public enum FolderNode{
		ShareRoot,RecycleRoot
	}	
	/**
	 * Indexed by FolderNode ordinal: ShareRoot gives "share_root" and RecycleRoot gives
	 * "recycle_root".
	 */
	private static final String[] folderNodeValue = {"share_root","recycle_root"};
	
	
	public Future<FolderListResponse> getFolderList(final int is_iso, final FolderNode node, 
			final FolderListResponse.FolderListResponseCallback cb){
		return executor.submit(new Callable<FolderListResponse>() {
			@Override
			public FolderListResponse call() {
				FolderListResponse response = null;
				boolean unset = false;
				
				try{
					String nodev = folderNodeValue[node.ordinal()];
					response = fm.getFolderList(commManager.getSid(), is_iso, nodev);
				}
				catch(Exception e){
					if(!unset){
						response = new FolderListResponse();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}
	
	
	/**
	 * Indexed by Sort ordinal, so Group (ordinal 6) gives "group". The spellings differ from
	 * extractSortValue: here FileSize is "filesize", there it is "file_size".
	 */
	private static final String[] sortValue = {"filename","filesize","filetype","mt","privilege","owner","group"};
	
	public enum Sort {
		FileName,FileSize,FileType,Mt,Privilege,Owner,Group
	}
	
	/**
	 * Each FileType ordinal maps to the same int, so All gives 0 and Photo gives 3; reordering the
	 * enum changes the value sent.
	 */
	private static final int[] fileTypeValue = {0,1,2,3};
	
	public enum FileType {
		All,Music,Video,Photo
	}
	
	/**
	 * ListMode.None maps to null and All maps to "all", so None sends a null list mode to fm.
	 */
	private static String[] listModeValue = {null,"all"};
	
	public enum ListMode {
		None,All
	}
	
	/**
	 * Translates four enums (sort, dir, type, list_mode) and forwards the remaining ints and
	 * strings unchanged, in fm's argument order.
	 */
	public Future<FileListResponse> getFileList(final int is_iso, final ListMode list_mode,final String path, final SortDirection dir, final int limit, 
			final Sort sort, final int start, final int hidden_file, final FileType type, final int mp4_360, final int mp4_720, 
			final int flv_720, final String filename, final FileListResponse.FileListResponseCallback cb){
		return executor.submit(new Callable<FileListResponse>() {
			@Override
			public FileListResponse call() {
				FileListResponse response = null;
				boolean unset = false;
				
				try{
					// If any of the four enum arguments is null, the lookup throws and the call
					// ends in cb.fail before fm is reached.
					String sortv = sortValue[sort.ordinal()];
					String dirv = sortDirValue[dir.ordinal()];
					int typev = fileTypeValue[type.ordinal()];
					String list_modev = listModeValue[list_mode.ordinal()];
					
					response = fm.getFileList(commManager.getSid(), is_iso, list_modev, path, dirv, limit, sortv, 
							start, hidden_file, typev, mp4_360, mp4_720, flv_720, filename);
				}
				catch(Exception e){
					if(!unset){
						response = new FileListResponse();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}
	
	
	/**
	 * Forwards path, total and names unchanged and reports the result as a FileSizeResponse.
	 */
	public Future<FileSizeResponse> getTotalFileSize(final String path, final int total, final String[] names, 
			final FileSizeResponse.FileSizeResponseCallback cb){
		return executor.submit(new Callable<FileSizeResponse>() {
			@Override
			public FileSizeResponse call() {
				FileSizeResponse response = null;
				boolean unset = false;
				
				try{
					response = fm.getTotalFileSize(commManager.getSid(), path, total, names);
				}
				catch(Exception e){
					if(!unset){
						response = new FileSizeResponse();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}
	
	
	/**
	 * Unlike getFileStatus, file_name is a single String here even though file_total is passed
	 * alongside it.
	 */
	public Future<FileManagerResponse<Void>> deleteFile(final String path, final int file_total, final String file_name,
			final FileManagerResponse.FileManagerResponseCallback cb){
		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				FileManagerResponse<Void> response = null;
				boolean unset = false;
				
				try{
					response = fm.deleteFile(commManager.getSid(), path, file_total, file_name);
				}
				catch(Exception e){
					if(!unset){
						response = new FileManagerResponse<Void>();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}
	
	
	/**
	 * Returns a FileListResponse for the named entries; file_name is an array and file_total is
	 * forwarded as given.
	 */
	public Future<FileListResponse> getFileStatus(final String path, final int file_total, final String[] file_name,
			final FileListResponse.FileListResponseCallback cb){
		return executor.submit(new Callable<FileListResponse>() {
			@Override
			public FileListResponse call() {
				FileListResponse response = null;
				boolean unset = false;
				
				try{
					response = fm.getFileStatus(commManager.getSid(), path, file_total, file_name);
				}
				catch(Exception e){
					if(!unset){
						response = new FileListResponse();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}
	
	
	/**
	 * Reuses the Sort and SortDirection tables from getFileList, so Sort.Mt with DESC sends "mt"
	 * and "DESC".
	 */
	public Future<FileListResponse> searchFile(final String keyword, final String source_path, final SortDirection dir, 
			final int limit, final Sort sort, final int start, final FileListResponse.FileListResponseCallback cb){
		return executor.submit(new Callable<FileListResponse>() {
			@Override
			public FileListResponse call() {
				FileListResponse response = null;
				boolean unset = false;
				
				try{
					String dirv = sortDirValue[dir.ordinal()];
					String sortv = sortValue[sort.ordinal()];
					
					response = fm.searchFile(commManager.getSid(), keyword, source_path, dirv, limit, sortv, start);
				}
				catch(Exception e){
					if(!unset){
						response = new FileListResponse();
					}
					response.e = e;
					if(cb != null)
						cb.fail(FileStationApiManager.this, response, e);
					return response;
				}
				if(cb != null){
					if(response != null && (response.status == 1 || response.status == -1))
					{
						cb.success(FileStationApiManager.this, response);
					}
					else
					{
						cb.fail(FileStationApiManager.this, response, null);
					}	
				}
				return response;
			}
		});
	}
	
	
	/**
	 * Sends only the session id; apart from the exception path, the dispatch is the same as in the
	 * other Callable methods.
	 */
	public Future<DomainIpResponse> getDomainIpList(final DomainIpResponse.DomainIpResponseCallback cb){
		return executor.submit(new Callable<DomainIpResponse>() {
			@Override
			public DomainIpResponse call() {
				DomainIpResponse response = null;
				boolean unset = false;

				try {
					response = fm.getDomainIpList(commManager.getSid());
				} catch (Exception e) {
					if (!unset) {
						response = new DomainIpResponse();
					}
					response.e = e;
					if (cb != null) {
						// The early return happens only when a callback exists. Without one,
						// control falls through, the cb check below is skipped, and the
						// exception-bearing response is still returned.
						cb.fail(FileStationApiManager.this, response, e);
						return response;
					}
				}
				if (cb != null) {
					if (response != null
							&& (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}
	
	
	
	/**
	 * fm is built from commManager.ctx and commManager.config right after super, so commManager
	 * must be non-null with both fields set. Since fm is ready before the constructor returns, no
	 * method can submit a task against a null fm.
	 */
	public FileStationApiManager(final CommunicationManager commManager) {
		super(commManager);
		fm = new FileManager(commManager.ctx, commManager.config);
	}
}

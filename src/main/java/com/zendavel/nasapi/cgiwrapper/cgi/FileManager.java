/*
 * Turns each file manager function of a remote CGI endpoint into a typed Java method. Every public
 * method builds its URL from hostUrl, the utilRequest path with its func name put in by
 * String.format, and a query template of {name} placeholders. It then POSTs with no body, and
 * RestTemplate fills those placeholders from the trailing arguments in the order they appear.
 * Status and process replies are mapped whole with Gson. Listing replies are streamed with
 * JsonReader: their entries are written as SQLite rows inside one transaction, each row tagged
 * with the result's responseId, and loadItemList is called on the result afterwards. Most status
 * calls replace a null reply with an empty response object, while the listing calls return what
 * their extractor gives.
 */
package com.zendavel.nasapi.cgiwrapper.cgi;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.zendavel.apiframework.log.Logger;
import com.zendavel.apiframework.response.DownloadImgExtractor;
import com.zendavel.apiframework.response.DownloadResponseExtractor;
import com.zendavel.apiframework.response.InsertHelper;
import com.zendavel.nasapi.cgiwrapper.AbstractCgiWrapper;
import com.zendavel.nasapi.cgiwrapper.RequestConfig;
import com.zendavel.nasapi.cgiwrapper.db.NasApiDbHelper;
import com.zendavel.nasapi.response.filemanager.DomainIpResponse;
import com.zendavel.nasapi.response.filemanager.ExtractedFileListResponse;
import com.zendavel.nasapi.response.filemanager.FileListResponse;
import com.zendavel.nasapi.response.filemanager.FileManagerResponse;
import com.zendavel.nasapi.response.filemanager.FileSizeResponse;
import com.zendavel.nasapi.response.filemanager.FolderListResponse;
import com.zendavel.nasapi.response.filemanager.ProcessResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestTemplate;

public class FileManager extends AbstractCgiWrapper {
    /**
     * Function names for the utilRequest CGI. Each one is put in place of the %s in UtilRequest,
     * so requests differ in path only by their func value.
     */
    private static final String GetDomainIpList = "get_domain_ip_list";
    private static final String GetThumb = "get_thumb";
    private static final String CreateDir = "createdir";
    private static final String Rename = "rename";
    private static final String Copy = "copy";
    private static final String Move = "move";
    private static final String Extract = "extract";
    private static final String GetExtractList = "get_extract_list";
    private static final String CancelExtract = "cancel_extract";
    private static final String Compress = "compress";
    private static final String CancelCompress = "cancel_compress";
    private static final String GetCompressStatus = "get_compress_status";
    private static final String Download = "download";
    private static final String GetTree = "get_tree";
    private static final String GetList = "get_list";
    private static final String GetFileSize = "get_file_size";
    private static final String Delete = "delete";
    private static final String Stat = "stat";
    private static final String Search = "search";
    /**
     * Path and first query parameter shared by every request. Because func already opens the
     * query, each method appends its other parameters starting with '&'. The {name} placeholders
     * in them are later filled positionally from the values passed to execute.
     */
    private static final String UtilRequest = "/cgi-bin/filemanager/utilRequest.cgi?func=%s";


    /**
     * The context is handed to the superclass and also assigned to the inherited ctx field. The
     * listing extractors use that field to open the database and to build their result objects.
     */
    public FileManager(Context ctx, RequestConfig config) {
        super(ctx, config);
        this.ctx = ctx;
    }

    /**
     * api.get_thumb
     * Desc: get thumbnail
     * URI: /cgi-bin/filemanager/utilRequest.cgi
     * Method: POST
     * @param sid session id
     * @param path path to the file
     * @param name file name
     * @param size thumbnail size
     */
    public Bitmap getThumb(String sid, String path, String name, String size) {
        // The four placeholders are filled positionally from sid, path, name and size at the
        // execute call below, so their order here must match that argument order.
        String parameter = "&sid={sid}&path={path}&name={name}&size={size}";
        String url = String.format(hostUrl + UtilRequest + parameter, GetThumb);

        RestTemplate restTemplate = createRestTemplate();
        // No request callback is set, and DownloadImgExtractor turns the response body into the
        // Bitmap. Unlike the status calls, the value is returned without any null replacement.
        Bitmap bitmap = restTemplate.execute(url, HttpMethod.POST, null, new DownloadImgExtractor(), sid, path, name, size);

        return bitmap;
    }

    /**
     * api.createdir
     * Description: create folder
     * URI: /cgi-bin/filemanager/utilRequest.cgi
     * Method: POST
     * @param sid session id
     * @param dest_folder new folder name
     * @param dest_path path to the folder
     */
    public FileManagerResponse<Void> createFolder(String sid, String dest_folder ,String dest_path) {
        // Placeholder order is sid, dest_folder, dest_path, the same order as the values passed to
        // execute below. Note that the method's parameter order differs from this only in name,
        // not position.
        String parameter = "&sid={sid}&dest_folder={dest_folder}&dest_path={dest_path}";
        String url = String.format(hostUrl + UtilRequest + parameter, CreateDir);
        RestTemplate restTemplate = createRestTemplate();
        FileManagerResponse<Void> response = restTemplate.execute(url, HttpMethod.POST, null, new FileManagerResponseExtractor(), sid, dest_folder, dest_path);
        // When the extractor yields null, an empty FileManagerResponse is returned instead, so
        // this method hands back an object whenever execute returns normally. The same pattern
        // follows the other status and process calls.
        if(response == null) {
            response = new FileManagerResponse<Void>();
        }
        return response;
    }

    /**
     * api.rename
     * Description: rename filename
     * URI: /cgi-bin/filemanager/utilRequest.cgi
     * Method: POST
     */
    public FileManagerResponse<Void> renameFile(String sid, String path, String source_name, String dest_name) {
        // Renames source_name to dest_name inside path. The values are bound in the order sid,
        // path, source_name, dest_name.
        String parameter = "&sid={sid}&path={path}&source_name={source_name}&dest_name={dest_name}";
        String url = String.format(hostUrl + UtilRequest + parameter, Rename);
        RestTemplate restTemplate = createRestTemplate();
        FileManagerResponse<Void> response = restTemplate.execute(url, HttpMethod.POST, null, new FileManagerResponseExtractor(), sid, path, source_name, dest_name);
        if(response == null) {
            response = new FileManagerResponse<Void>();
        }
        return response;
    }

    /**
     * api.copy
     * Description: copy a file or a folder
     * URI: /cgi-bin/filemanager/utilRequest.cgi   
     * Method: POST
     */
    public FileManagerResponse<Void> copyFile(String sid, String source_file, int source_total, String source_path, 
            String dest_path, int mode, String dup) {
        String parameter = "&sid={sid}&source_file={source_file}&source_total={source_total}&source_path={source_path}&dest_path={dest_path}&mode={mode}";
        // The dup placeholder is appended only for a non-empty value, yet dup is always passed as
        // the last argument to execute. Because binding is positional and dup comes last, an
        // unused dup value is simply left over and the earlier values keep their places. For
        // example, dup "" gives six placeholders and seven values, and the seventh is not used.
        if(null != dup && !dup.equals("")) {
            parameter += "&dup={dup}";
        }
        String url = String.format(hostUrl + UtilRequest + parameter, Copy);
        RestTemplate restTemplate = createRestTemplate();
        // source_total and mode are sent exactly as passed; nothing here derives source_total from
        // source_file.
        FileManagerResponse<Void> response = restTemplate.execute(url, HttpMethod.POST, null, new FileManagerResponseExtractor(), 
                                                                    sid, source_file, source_total, source_path, dest_path, mode, dup);
        if(response == null) {
            response = new FileManagerResponse<Void>();
        }
        return response;
    }

    /**
     * api.move
     * Description: move a file or a folder
     * URI: /cgi-bin/filemanager/utilRequest.cgi   
     * Method: POST
     */
    public FileManagerResponse<Void> moveFile(String sid, String source_file, int source_total, String source_path, 
            String dest_path, int mode) {
        // Same parameters as copyFile without the dup option, so all six values are always bound
        // in template order.
        String parameter = "&sid={sid}&source_file={source_file}&source_total={source_total}&source_path={source_path}&dest_path={dest_path}&mode={mode}";
        String url = String.format(hostUrl + UtilRequest + parameter, Move);
        
        RestTemplate restTemplate = createRestTemplate();
        FileManagerResponse<Void> response = restTemplate.execute(url, HttpMethod.POST, null, new FileManagerResponseExtractor(),
                                                                            sid, source_file, source_total, source_path, dest_path, mode);
        if(response == null) {
            response = new FileManagerResponse<Void>();
        }
        return response;
    }

    /**
     * api.get_extract_list
     * Description: get a list of extracted files
     * URI: /cgi-bin/filemanager/utilRequest.cgi
     * Method: POST
     */
    public ExtractedFileListResponse getExtractList(String sid, String path, String extract_file, String code_page, 
            int start, int limit, String sort, String dir) {
        // All eight placeholders are always present, so each argument, including sort and dir, is
        // bound on every call and no parameter is dropped.
        String parameter = "&sid={sid}&path={path}&extract_file={extract_file}&code_page={code_page}&start={start}&limit={limit}&sort={sort}&dir={dir}";
        String url = String.format(hostUrl + UtilRequest + parameter, GetExtractList);
        RestTemplate restTemplate = createRestTemplate();
        // ExtractedFileListResponseExtractor stores each entry of the reply's datas array as a
        // database row and returns the filled result. No empty response replaces a null here.
        ExtractedFileListResponse response = restTemplate.execute(url, HttpMethod.POST, null, new ExtractedFileListResponseExtractor(ctx), 
                                                                                        sid, path, extract_file, code_page, start, limit, sort, dir);
        return response;
    }

    /**
     * api.extract
     * Description: extract file
     * URI: /cgi-bin/filemanager/utilRequest.cgi
     * Method: POST
     */
    public ProcessResponse extractFile(String sid, String extract_file, String dest_path, String pwd, String mode, int overwrite, 
                                            String path_mode, String code_page) {
        // A null password becomes the empty string so the pwd placeholder always receives a
        // String. An empty string passes through unchanged.
        if(pwd == null || pwd.equals("")) {
            pwd = "";
        } 
        String parameter = "&sid={sid}&extract_file={extract_file}&dest_path={dest_path}&pwd={pwd}&mode={mode}&overwrite={overwrite}&path_mode={path_mode}&code_page={code_page}";
        String url = String.format(hostUrl + UtilRequest + parameter, Extract);
        RestTemplate restTemplate = createRestTemplate();
        // SimpleJsonResponseExtractor maps the whole body with Gson onto ProcessResponse. The
        // eight values follow the placeholder order sid, extract_file, dest_path, pwd, mode,
        // overwrite, path_mode, code_page.
        ProcessResponse response = restTemplate.execute(url, HttpMethod.POST, null, new SimpleJsonResponseExtractor<ProcessResponse>(ProcessResponse.class), sid, extract_file, dest_path, pwd, mode, overwrite, path_mode, code_page);
        if(response == null) {
            response = new ProcessResponse();
        }
        return response;
    }
    
    /**
     * api.cancel_extract
     * Description: cancel an extract file process
     * URI: /cgi-bin/filemanager/utilRequest.cgi
     * Method: POST
     * @param pid process id
     */
    public FileManagerResponse<Void> cancelExtract(String sid, long pid) {
        // Cancels by the given pid. cancelCompress and getCompressStatus build the same
        // two-placeholder request and differ only in their func name.
        String parameter = "&sid={sid}&pid={pid}";
        String url = String.format(hostUrl + UtilRequest + parameter, CancelExtract);
        RestTemplate restTemplate = createRestTemplate();
        FileManagerResponse<Void> response = restTemplate.execute(url, HttpMethod.POST, null, new FileManagerResponseExtractor(), sid, pid);
        if(response == null) {
            response = new FileManagerResponse<Void>();
        }
        return response;
    }

    /**
     * api.compress
     * Description: compress file
     * URI: /cgi-bin/filemanager/utilRequest.cgi
     * Method: POST
     * @param encryipt optional, only sent when not null
     * @param compress_file files to compress, each sent as a compress_file parameter
     */
    public ProcessResponse compressFile(String sid, String compress_name, String type, String level, String pwd, 
                                            String encryipt, int total, String... compress_file) {
        if(pwd == null || pwd.equals("")) {
            pwd = "";
        } 
        // Values are gathered in a list because the number of placeholders varies between calls.
        // Each value is added at the moment its placeholder is appended, which keeps the
        // positional binding aligned.
        List<Object> parameterlist = new ArrayList<Object>();
        String parameter = "&sid={sid}&compress_name={compress_name}&type={type}&level={level}&pwd={pwd}";
        parameterlist.add(sid);
        parameterlist.add(compress_name);
        parameterlist.add(type);
        parameterlist.add(level);
        parameterlist.add(pwd);
        if(encryipt != null) {
            // encryipt is sent whenever it is non-null, so an empty string still produces the
            // parameter. This differs from the empty-string checks used for dup and filename.
            parameter += "&encryipt={encryipt}";
            parameterlist.add(encryipt);
        }
        // total is sent as given and is not derived from compress_file.length. Example: two names
        // with encryipt null give placeholders sid, compress_name, type, level, pwd, total,
        // compress_file0, compress_file1, matched by eight list values in the same order.
        parameter += "&total={total}";
        parameterlist.add(total);
        // Each file name gets its own placeholder, with its value added to the list in the same
        // order.
        for(int i = 0; i < compress_file.length; i++) {
            // The query key stays compress_file for every file and only the placeholder name
            // carries the index, so the request holds repeated compress_file keys. With no names,
            // the loop adds nothing beyond total.
            parameter += "&compress_file={compress_file" + i + "}";
            parameterlist.add(compress_file[i]);
        }
        String url = String.format(hostUrl + UtilRequest + parameter, Compress);
        RestTemplate restTemplate = createRestTemplate();

        // toArray hands the collected values to execute as its URI variable varargs.
        ProcessResponse response = restTemplate.execute(url, HttpMethod.POST, null, new SimpleJsonResponseExtractor<ProcessResponse>(ProcessResponse.class), parameterlist.toArray());
        if(response == null) {
            response = new ProcessResponse();
        }
        return response;
    }

    /**
     * api.cancel_compress
     * Description: cancel a compress process
     * URI: /cgi-bin/filemanager/utilRequest.cgi
     * Method: POST
     * @param pid process id
     */
    public FileManagerResponse<Void> cancelCompress(String sid, long pid) {
        // Same two-placeholder request as cancelExtract, with the cancel_compress func name.
        String parameter = "&sid={sid}&pid={pid}";
        String url = String.format(hostUrl + UtilRequest + parameter, CancelCompress);
        RestTemplate restTemplate = createRestTemplate();
        FileManagerResponse<Void> response = restTemplate.execute(url, HttpMethod.POST, null, new FileManagerResponseExtractor(), sid, pid);
        if(response == null) {
            response = new FileManagerResponse<Void>();
        }
        return response;
    }

    /**
     * api.get_compress_status
     * Description: get compression status
     * URI: /cgi-bin/filemanager/utilRequest.cgi
     * Method: POST
     * @param pid process id
     */
    public FileManagerResponse<Void> getCompressStatus(String sid, long pid) {
        // Built like the cancel calls, and the reply goes through the same Gson extractor into a
        // FileManagerResponse<Void>.
        String parameter = "&sid={sid}&pid={pid}";
        String url = String.format(hostUrl + UtilRequest + parameter, GetCompressStatus);
        RestTemplate restTemplate = createRestTemplate();
        FileManagerResponse<Void> response = restTemplate.execute(url, HttpMethod.POST, null, new FileManagerResponseExtractor(), sid, pid);
        if(response == null) {
            response = new FileManagerResponse<Void>();
        }
        return response;
    }

    //api.download
    public long downFile(String sid, int isfolder, int compress, String source_path, final String source_file, final long range, final String destFile, DownloadResponseExtractor.DownloadProgressCallback cb) {
        // source_total appears in the template but is not a parameter of this method. It is bound
        // to the constant 1 at the execute call, so each call asks for one source_file.
        String parameter = "&sid={sid}&isfolder={isfolder}&compress={compress}&source_path={source_path}&source_total={source_total}&source_file={source_file}";

        String url = String.format(hostUrl + UtilRequest + parameter, Download);
        RestTemplate restTemplate = createRestTemplate();

        // The callback adds a Range header before sending, asking for the bytes from offset range
        // to the end. For example, range 1024 gives "bytes=1024-". DownloadResponseExtractor gets
        // the same range together with destFile and the progress callback, and the long it
        // produces is returned.
        long result = restTemplate.execute(url, HttpMethod.POST, new RequestCallback() {
            @Override
            public void doWithRequest(ClientHttpRequest clientHttpRequest) throws IOException {
                // A range of 0 still sends the header, as "bytes=0-", which asks for the whole
                // body.
                clientHttpRequest.getHeaders().set("Range", "bytes=" + range + "-");
            }
        }, new DownloadResponseExtractor(destFile, range, cb), sid, isfolder, compress, source_path, 1, source_file);
        return result;
    }

    /**
     * api.get_tree
     * Desc: get folder list
     * URI: /cgi-bin/filemanager/utilRequest.cgi
     * Method: POST
     * @param sid session id
     * @param node path
     */
    public FolderListResponse getFolderList(String sid, int is_iso, String node) {
        // is_iso and node are bound after sid, in that order.
        String parameter = "&sid={sid}&is_iso={is_iso}&node={node}";
        String url = String.format(hostUrl + UtilRequest + parameter, GetTree);

        RestTemplate restTemplate = createRestTemplate();
        // The anonymous extractor parses the stream itself, so folder entries go straight into
        // SQLite rows as they are read instead of being mapped by Gson.
        FolderListResponse response = restTemplate.execute(url, HttpMethod.POST, null, new ResponseExtractor<FolderListResponse>() {
            @Override
            public FolderListResponse extractData(ClientHttpResponse clientHttpResponse) throws IOException {
                FolderListResponse result = new FolderListResponse(ctx);

                JsonReader reader = new JsonReader(new InputStreamReader(clientHttpResponse.getBody()));
                // Lenient mode lets JsonReader accept input that strict JSON rejects, such as
                // unquoted names or single-quoted strings.
                reader.setLenient(true);
                // Peeking does not consume the token; it only picks the branch. An object is
                // treated as a control reply with status and success, and anything else as the
                // array of folder entries.
                JsonToken token = reader.peek();
                // Control data
                if( token == JsonToken.BEGIN_OBJECT ) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        if (name.equals("status")) {
                            result.status = reader.nextInt();
                        } else if (name.equals("success")) {
                            result.success = reader.nextBoolean();
                        } else {
                            // Other keys are read with readValue only to move past them. A nested
                            // object or array here would make readValue throw and end the
                            // extraction.
                            String value = readValue(reader);
                            Logger.i(getClass().getSimpleName(), "ignore: " + name + " | " + value);
                        }
                    }
                    reader.endObject();
                }
                else {
                    // All rows of this reply are inserted in one transaction.
                    // setTransactionSuccessful is reached only after the whole array is read, so a
                    // parse error leaves the transaction unmarked and the endTransaction in
                    // finally rolls back every row.
                    SQLiteDatabase db = NasApiDbHelper.getDatabase(ctx);
                    InsertHelper helper = new InsertHelper(db, FolderListResponse.Folder.class);
                    db.beginTransaction();
                    try {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.beginObject();
                            ContentValues values = new ContentValues();
                            // Each row carries the result's responseId, which ties the stored rows
                            // to this result object.
                            values.put("responseId", result.getResponseId());
                            while ( reader.hasNext() ) {
                                String name = reader.nextName();
                                String value = readValue(reader);

                                try {
                                    // A key is kept only when Folder has a public field of that
                                    // name, or of that name with a leading underscore. Otherwise
                                    // getField throws NoSuchFieldException and the key is logged
                                    // and dropped. When kept, the column key is the raw JSON name
                                    // in single quotes. For example, key size is checked as size,
                                    // then as _size, and stored as 'size'.
                                    FolderListResponse.Folder.class.getField( name );
                                    values.put("'" + name + "'", value);
                                } catch (NoSuchFieldException e) {
                                    try {
                                        FolderListResponse.Folder.class.getField( "_" + name );
                                        values.put("'" + name + "'", value);
                                    } catch (NoSuchFieldException e1) {
                                        e1.printStackTrace();
                                        Logger.i(getClass().getSimpleName(), "Ignore: " + name + " | " + value);
                                    }
                                }
                                Logger.i(getClass().getSimpleName(), "Parsed name: " + name + " | value: " + value);
                            }
                            // One insert is made per JSON object, so an object with only unknown
                            // keys still yields a row holding just responseId.
                            helper.insert( values );

                            reader.endObject();
                        }
                        reader.endArray();
                        db.setTransactionSuccessful();
                    }
                    finally {
                        db.endTransaction();
                    }
                    // loadItemList runs only in the array branch and only after the transaction
                    // has ended. A control reply is returned without it.
                    result.loadItemList();
                }

                // Closing the JsonReader also closes the InputStreamReader that wraps the response
                // body.
                reader.close();
                return result;
            }
        }, sid, is_iso, node);

        return response;
    }

    public FileListResponse getFileList(String sid, int is_iso, String list_mode, String path, String dir, int limit, String sort, int start, int hidden_file,
                                        int type, int mp4_360, int mp4_720, int flv_720, String filename) {
        // The nine fixed values go into the list in the same order as the fixed placeholders
        // below. Each optional value is appended later together with its own placeholder.
        List<Object> paramObj = new ArrayList<>();
        paramObj.add(sid);
        paramObj.add(is_iso);
        paramObj.add(list_mode);
        paramObj.add(path);
        paramObj.add(dir);
        paramObj.add(limit);
        paramObj.add(sort);
        paramObj.add(start);
        paramObj.add(hidden_file);

        String parameter = "&sid={sid}&is_iso={is_iso}&list_mode={list_mode}&path={path}&dir={dir}&limit={limit}&sort={sort}&start={start}&hidden_file={hidden_file}";

        // check optional parameters
        if(type != 0) {
            parameter += "&type={type}";
            paramObj.add(type);
        }

        // type is dropped only when zero, but the three video flags are dropped only when
        // negative, so 0 is still sent for them. Example: type 0, mp4_360 -1, mp4_720 0, flv_720
        // -1 adds only mp4_720=0.
        if(mp4_360 >= 0) {
            parameter += "&mp4_360={mp4_360}";
            paramObj.add(mp4_360);
        }
        if(mp4_720 >= 0) {
            parameter += "&mp4_720={mp4_720}";
            paramObj.add(mp4_720);
        }
        if(flv_720 >= 0) {
            parameter += "&flv_720={flv_720}";
            paramObj.add(flv_720);
        }

        if(filename != null && !filename.equals("")) {
            // filename is sent only when it is non-null and non-empty, always as the last value.
            parameter += "&filename={filename}";
            paramObj.add(filename);
        }

        String url = String.format(hostUrl + UtilRequest + parameter, GetList);

        RestTemplate restTemplate = createRestTemplate();
        // The listing goes through FileListResponseExtractor, which writes the datas entries to
        // the database. A null result is passed back to the caller unchanged.
        FileListResponse response = restTemplate.execute(url, HttpMethod.POST, null, new FileListResponseExtractor(ctx), paramObj.toArray());
        return response;
    }

    //api.get_file_size
    public FileSizeResponse getTotalFileSize(String sid, String path, int total, String... names) {
        // total is bound as given and is not checked against names.length.
        String parameter = "&sid={sid}&path={path}&total={total}";

        List<Object> paramObj = new ArrayList<>();
        paramObj.add(sid);
        paramObj.add(path);
        paramObj.add(total);

        // Each name gets its own placeholder, bound in order after sid, path and total.
        for(int i = 0; i < names.length; i++) {
            // Example: names "a" and "b" give &name={name0}&name={name1}, bound to "a" and then
            // "b" after the three fixed values.
            parameter += "&name={name" + i + "}";
            paramObj.add(names[i]);
        }

        String url = String.format(hostUrl + UtilRequest + parameter, GetFileSize);

        RestTemplate restTemplate = createRestTemplate();
        // The body is mapped whole onto FileSizeResponse with Gson, with the reader in lenient
        // mode.
        FileSizeResponse response = restTemplate.execute(url, HttpMethod.POST, null, new ResponseExtractor<FileSizeResponse>() {
            @Override
            public FileSizeResponse extractData(ClientHttpResponse clientHttpResponse) throws IOException {
                JsonReader reader = new JsonReader(new InputStreamReader(clientHttpResponse.getBody()));
                reader.setLenient(true);

                Gson gson = new Gson();
                FileSizeResponse response = gson.fromJson(reader, FileSizeResponse.class);

                return response;
            }

        }, paramObj.toArray());

        // A null extraction is replaced by an empty FileSizeResponse, matching the status calls.
        if(response == null) {
            response = new FileSizeResponse();
        }
        return response;
    }

    //api.delete
    public FileManagerResponse<Void> deleteFile(String sid, String path, int file_total, String file_name) {
        // There is only one file_name placeholder, so a single name is sent whatever file_total
        // says.
        String parameter = "&sid={sid}&path={path}&file_total={file_total}&file_name={file_name}";
        String url = String.format(hostUrl + UtilRequest + parameter, Delete);

        RestTemplate restTemplate = createRestTemplate();
        FileManagerResponse<Void> response = restTemplate.execute(url, HttpMethod.POST, null, new FileManagerResponseExtractor(), sid, path, file_total, file_name);

        if(response == null) {
            response = new FileManagerResponse<>();
        }
        return response;
    }

    /**
     * Calls the stat function for the given names and parses the reply with
     * FileListResponseExtractor, so the file entries are stored as FileListResponse.Data rows,
     * like a listing.
     */
    public FileListResponse getFileStatus(String sid, String path, int file_total, String... file_name) {
        String parameter = "&sid={sid}&path={path}&file_total={file_total}";

        // Each name becomes its own file_name placeholder, bound in order after the three
        // placeholders before them.
        StringBuilder sb = new StringBuilder();
        List<Object> paramObj = new ArrayList<>();
        paramObj.add(sid);
        paramObj.add(path);
        paramObj.add(file_total);
        int i = 0;
        for(String fn: file_name) {
            // The counter is increased after each use, so names get placeholders file_name0,
            // file_name1 and so on, while the query key stays file_name.
            sb.append("&file_name={file_name" + i++ + "}");
            paramObj.add(fn);
        }
        // With no names, sb stays empty and only sid, path and file_total are sent.
        parameter += sb.toString();

        String url = String.format(hostUrl + UtilRequest + parameter, Stat);

        RestTemplate restTemplate = createRestTemplate();
        FileListResponse response = restTemplate.execute(url, HttpMethod.POST, null, new FileListResponseExtractor(ctx), paramObj.toArray());

        return response;
    }

    /**
     * All seven placeholders are fixed and bound in template order. The matches are stored through
     * FileListResponseExtractor, like a listing.
     */
    public FileListResponse searchFile(String sid, String keyword, String source_path, String dir, int limit, String sort, int start) {
        String parameter = "&sid={sid}&keyword={keyword}&source_path={source_path}&dir={dir}&limit={limit}&sort={sort}&start={start}";
        String url = String.format(hostUrl + UtilRequest + parameter, Search);

        RestTemplate restTemplate = createRestTemplate();
        FileListResponse response = restTemplate.execute(url, HttpMethod.POST, null, new FileListResponseExtractor(ctx), sid, keyword, source_path, dir, limit, sort, start);

        return response;
    }

    public DomainIpResponse getDomainIpList(String sid) {
        String parameter = "&sid={sid}";
        String url = String.format(hostUrl + UtilRequest + parameter, GetDomainIpList);

        RestTemplate restTemplate = createRestTemplate();
        // Before posting, every Jackson converter on this template is limited to text/html. This
        // lets Jackson read a reply declared as text/html into DomainIpResponse. The call replaces
        // the converter's media types rather than adding to them.
        List<HttpMessageConverter<?>> list = restTemplate.getMessageConverters();
        for(HttpMessageConverter<?> converter : list) {
            if(converter instanceof MappingJackson2HttpMessageConverter) {
                List<MediaType> supportedMediaTypes = new ArrayList<>();
                supportedMediaTypes.add(MediaType.TEXT_HTML);
                ((MappingJackson2HttpMessageConverter) converter).setSupportedMediaTypes(supportedMediaTypes);
            }
        }
        // postForObject sends a null body and binds sid as the only URI variable. A null result
        // becomes an empty DomainIpResponse.
        DomainIpResponse response = restTemplate.postForObject(url, null, DomainIpResponse.class, sid);
        if(response == null) {
            response = new DomainIpResponse();
        }
        return response;
    }


    /**
     * Reads one value as text. JSON null gives Java null and a boolean gives "true" or "false".
     * Everything else goes to nextString, which in Gson also returns a number as its text, so 42
     * becomes "42". An object or array makes nextString throw IllegalStateException.
     */
    private static String readValue(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            return String.valueOf(reader.nextBoolean());
        }
        return reader.nextString();
    }

    /**
     * Parses listing-style replies. Unlike the folder tree parser, it expects a top-level object
     * whose datas array holds the entries, with counters such as total and page beside it.
     */
    private class FileListResponseExtractor implements ResponseExtractor<FileListResponse> {
        private Context ctx;

        public FileListResponseExtractor(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public FileListResponse extractData(ClientHttpResponse clientHttpResponse) throws IOException {
            FileListResponse result = new FileListResponse(ctx);

            JsonReader reader = new JsonReader(new InputStreamReader(clientHttpResponse.getBody()));
            reader.setLenient(true);
            JsonToken token = reader.peek();
            // A reply that does not start with an object is not read at all. The result then comes
            // back with its default field values and without loadItemList.
            if( token == JsonToken.BEGIN_OBJECT ) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    Logger.i(getClass().getSimpleName(), "extract Data - name: " + name);
                    // Known counters are read with nextInt, which in Gson also accepts a numeric
                    // string. A non-numeric value throws and aborts the whole extraction.
                    if(name.equals("status")) {
                        result.status = reader.nextInt();
                    }
                    else if(name.equals("success")) {
                        result.success = reader.nextBoolean();
                    }
                    else if(name.equals("medialib")) {
                        result.medialib = reader.nextInt();
                    }
                    else if(name.equals("total")) {
                        result.total = reader.nextInt();
                    }
                    else if(name.equals("acl")) {
                        result.acl = reader.nextInt();
                    }
                    else if(name.equals("is_acl_enable")) {
                        result.is_acl_enable = reader.nextInt();
                    }
                    else if(name.equals("is_winacl_support")) {
                        result.is_winacl_support = reader.nextInt();
                    }
                    else if(name.equals("is_winacl_enable")) {
                        result.is_winacl_enable = reader.nextInt();
                    }
                    else if(name.equals("rtt_support")) {
                        result.rtt_support = reader.nextInt();
                    }
                    else if(name.equals("page")) {
                        result.page = reader.nextInt();
                    }
                    else if(name.equals("datas")) {
                        // Rows go to the table for FileListResponse.Data in one transaction, with
                        // the same field-name check and rollback rule as the folder tree parser.
                        // loadItemList runs only when a datas key was present.
                        SQLiteDatabase db = NasApiDbHelper.getDatabase(ctx);
                        InsertHelper helper = new InsertHelper(db, FileListResponse.Data.class );
                        db.beginTransaction();
                        try {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                reader.beginObject();
                                ContentValues values = new ContentValues();
                                values.put("responseId", result.getResponseId());
                                while ( reader.hasNext() ) {
                                    String name1 = reader.nextName();
                                    String value = readValue(reader);

                                    try {
                                        FileListResponse.Data.class.getField( name1 );
                                        values.put("'" + name1 + "'", value);
                                    } catch (NoSuchFieldException e) {
                                        try {
                                            FileListResponse.Data.class.getField( "_" + name1 );
                                            values.put("'" + name1 + "'", value);
                                        } catch (NoSuchFieldException e1) {
                                            e1.printStackTrace();
                                            Logger.i(getClass().getSimpleName(), "ignore: " + name1 + " | " + value);
                                        }
                                    }

                                    Logger.i(getClass().getSimpleName(), "name: " + name1 + " | value: " + value);
                                }
                                helper.insert( values );

                                reader.endObject();
                            }
                            reader.endArray();
                            db.setTransactionSuccessful();
                        }
                        finally {
                            db.endTransaction();
                        }
                        result.loadItemList();
                    }
                    else {
                        // Other keys are read as strings to skip them. This covers numbers,
                        // booleans and nulls but not nested values.
                        String value = readValue(reader);
                        Logger.i(getClass().getSimpleName(), "ignore: " + name + " | " + value);
                    }
                }
                reader.endObject();
            }

            reader.close();

            return result;
        }
    }

    /**
     * Same layout as FileListResponseExtractor, but it reads different top-level keys and stores
     * entries as ExtractedFileListResponse.Data rows.
     */
    private class ExtractedFileListResponseExtractor implements ResponseExtractor<ExtractedFileListResponse> {
        private Context ctx;

        public ExtractedFileListResponseExtractor(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public ExtractedFileListResponse extractData(ClientHttpResponse clientHttpResponse) throws IOException {
            ExtractedFileListResponse result = new ExtractedFileListResponse(ctx);

            JsonReader reader = new JsonReader(new InputStreamReader(clientHttpResponse.getBody()));
            reader.setLenient(true);
            JsonToken token = reader.peek();
            if( token == JsonToken.BEGIN_OBJECT ) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    Logger.i(getClass().getSimpleName(), "extract Data - name: " + name);
                    if(name.equals("status")) {
                        result.status = reader.nextInt();
                    }
                    else if(name.equals("success")) {
                        // success is read as text and parsed, so both true and "true" work.
                        result.success = Boolean.parseBoolean(readValue(reader));
                    }
                    else if(name.equals("version")) {
                        // version and build are read with nextString, so a numeric value arrives
                        // as its text.
                        result.version = reader.nextString();
                    }
                    else if(name.equals("build")) {
                        result.build = reader.nextString();
                    }
                    else if(name.equals("total")) {
                        result.total = reader.nextInt();
                    }
                    else if(name.equals("datas")) {
                        // As with listings, the rows are committed only after the whole datas
                        // array has been read; a failure part way rolls back every row from this
                        // reply.
                        SQLiteDatabase db = NasApiDbHelper.getDatabase(ctx);
                        InsertHelper helper = new InsertHelper(db, ExtractedFileListResponse.Data.class);
                        db.beginTransaction();
                        try {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                reader.beginObject();
                                ContentValues values = new ContentValues();
                                values.put("responseId", result.getResponseId());
                                while ( reader.hasNext() ) {
                                    String name1 = reader.nextName();
                                    String value = readValue(reader);

                                    try {
                                        ExtractedFileListResponse.Data.class.getField( name1 );
                                        values.put("'" + name1 + "'", value);
                                    } catch (NoSuchFieldException e) {
                                        try {
                                            ExtractedFileListResponse.Data.class.getField( "_" + name1 );
                                            values.put("'" + name1 + "'", value);
                                        } catch (NoSuchFieldException e1) {
                                            e1.printStackTrace();
                                            Logger.i(getClass().getSimpleName(), "Ignore: " + name1 + " | " + value);
                                        }
                                    }


                                    Logger.i(getClass().getSimpleName(), "Parsed name: " + name1 + " | value: " + value);
                                }
                                helper.insert( values );

                                reader.endObject();
                            }
                            reader.endArray();
                            db.setTransactionSuccessful();
                        }
                        finally {
                            db.endTransaction();
                        }
                        result.loadItemList();
                    }
                    else {
                        String value = readValue(reader);
                        Logger.i(getClass().getSimpleName(), "ignore: " + name + " | " + value);
                    }
                }
                reader.endObject();
            }

            reader.close();

            return result;
        }
    }

    /**
     * Gson fills FileManagerResponse from the raw class, so the Void type argument plays no part
     * in parsing, and the assignment below is unchecked.
     */
    private class FileManagerResponseExtractor implements ResponseExtractor<FileManagerResponse<Void>> {
        @Override
        public FileManagerResponse<Void> extractData(ClientHttpResponse clientHttpResponse) throws IOException {

            JsonReader reader = new JsonReader(new InputStreamReader(clientHttpResponse.getBody()));
            reader.setLenient(true);

            Gson gson = new Gson();
            FileManagerResponse<Void> response = gson.fromJson(reader, FileManagerResponse.class);

            return response;
        }
    }

    /**
     * The class token is kept because the type argument is erased at runtime, and Gson needs the
     * concrete class to build the object.
     */
    private class SimpleJsonResponseExtractor<T> implements ResponseExtractor<T> {
        Class<T> cls;
        public SimpleJsonResponseExtractor(Class<T> cls) {
            this.cls = cls;
        }

        @Override
        public T extractData(ClientHttpResponse clientHttpResponse) throws IOException {

            // Lenient mode accepts the same relaxed JSON as the other extractors before Gson maps
            // the body onto cls.
            JsonReader reader = new JsonReader(new InputStreamReader(clientHttpResponse.getBody()));
            reader.setLenient(true);

            Gson gson = new Gson();
            T response = gson.fromJson(reader, cls);

            return response;
        }
    }

}

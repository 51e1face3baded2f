/*
 * Wraps the NAS video web API under hostUrl + "/video/api" and turns each call into a POST request
 * with a typed result. Most methods fill a script template's single %s with an action or list type
 * using String.format, then append query keys as {name} placeholders that a fresh RestTemplate
 * expands by position from the trailing arguments. List calls stream the XML reply through
 * extractors that write rows into the app's SQLite database and return the response object.
 * Command calls map the body to an object and put a default instance in place of null. The
 * playback calls and getRenderList skip RestTemplate and use post(). The download helpers always
 * return the URL they build, and fetch it with a Range header only when asked.
 */
package com.zendavel.nasapi.cgiwrapper.cgi;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.apiframework.response.DownloadResponseExtractor;
import com.zendavel.apiframework.response.InsertHelper;
import com.zendavel.apiframework.response.XmlResponseExtractor;
import com.zendavel.nasapi.cgiwrapper.AbstractCgiWrapper;
import com.zendavel.nasapi.cgiwrapper.RequestConfig;
import com.zendavel.nasapi.cgiwrapper.db.NasApiDbHelper;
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
import com.zendavel.nasapi.xmlgetterssetters.XMLGettersSettersListRenders;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.common.library.util.QCL_CommandHelper;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestTemplate;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps no instance fields of its own; hostUrl, ctx and config come from AbstractCgiWrapper, and
 * every request method builds its own RestTemplate through createRestTemplate().
 */
public class VideoStationPro extends AbstractCgiWrapper {
    /**
     * Goes between hostUrl and every script template, so each URL starts with hostUrl +
     * "/video/api/<script>.php".
     */
    private static final String ApiPath = "/video/api";
    /**
     * Each script template except Upload has exactly one %s, which String.format fills with a list
     * type or action; for example, List with VideoAllFileList gives "/list.php?t=videos", and the
     * methods then append their own "&key=..." pairs.
     */
    private static final String List = "/list.php?t=%s";
    private static final String Album = "/album.php?a=%s";
    private static final String Upload = "/upload.php";
    private static final String Play = "/play.php?a=%s";
    private static final String User = "/user.php?a=%s";
    private static final String Dmc = "/dmc.php?a=%s";
    private static final String Email = "/email.php?a=%s";
    private static final String Thumb = "/thumb.php?m=%s";
    private static final String Video = "/video.php?a=%s";
    private static final String Utility = "/utility.php?a=%s";
    /**
     * The values from here down are what String.format puts into the t or a slot of a script
     * template.
     */
    private static final String VideoAllFileList = "videos";
    /**
     * Used only by getTimeLineList, and only when its a argument is "-2".
     */
    private static final String TimeLineRecentlyList = "timeline-import-v";
    private static final String TimeLineList = "timeline-v";
    private static final String FolderList = "folders";
    private static final String FolderItems = "folderItems";
    private static final String SetVolume = "setVolume";
    private static final String SetRepeatMode = "setRepeatMode";
    private static final String CleanFile = "cleanFile";
    private static final String Recover = "recover";
    private static final String Trash = "trash";
    private static final String CleanAll = "cleanAll";
    private static final String SetTitle = "setTitle";
    private static final String Transcode = "transcode";
    private static final String SetRatings = "setRatings";
    private static final String SetComment = "setComment";
    private static final String SetKeyword = "setKeyword";
    private static final String GetImdbInfo = "get_imdb_info";
    private static final String Display = "display";
    /**
     * The download helpers compare their m or a argument with this value; only an exact match,
     * together with a non-null callback, starts a transfer.
     */
    private static final String Donwnload = "download";
    private static final String AddToAlbum = "addToAlbum";
    private static final String SetVideoType = "setvideotype";
    private static final String RemoveAlbum = "removeAlbum";
    private static final String CreateAlbum = "createAlbum";
    private static final String SetAlbumName = "setAlbumName";
    private static final String SetAlbumType = "setAlbumType";
    private static final String SetExpiration = "setExpiration";
    private static final String SetAlbumConfig = "setAlbumConfig";
    private static final String AlbumVideo = "albumVideos";

    //Dmc
    private static final String DmcPlay = "play";
    /**
     * getRenderList formats this action and sid into %s slots in a single call, instead of using
     * RestTemplate placeholders.
     */
    private static final String ListRenderers = "listRenderers";
    private static final String ListPlayers = "listPlayers";
    private static final String ListContents = "listContents";
    private static final String ListContentsDetail = "list_contents_detail";
    private static final String GetPlayerStatus = "getPlayerStatus";
    private static final String PlayItems = "playItems";
    private static final String Stop = "stop";
    private static final String Pause = "pause";
    private static final String Next = "next";
    private static final String Prev = "prev";
    private static final String Seek = "seek";
    private static final String Jump = "jump";
    private static final String RemovePlaylist = "removePlaylist";
    private static final String Send = "send";
    private static final String RemoveFromAlbum = "removeFromAlbum";
    private static final String SaveConfig = "saveConfig";
    private static final String SaveMf = "save_mf";
    private static final String RmMf = "rm_mf";
    private static final String GetMf = "get_mf";
    private static final String GetAf = "get_af";
    private static final String AddMf = "add_mf";
    private static final String GetStartSecond = "get_start_second";
    private static final String CaptionExist = "captionexist";
    private static final String GetInfo = "getInfo";
    private static final String SetColorLabel = "setColorLabel";
    /**
     * Appended as literal text rather than a placeholder, so a method that adds it for
     * isTVRemoteServer passes no extra template argument.
     */
    private static final String videoTranscodeStaatus = "&show_all=1";


    /**
     * Hands the context and request config to the base class, which supplies the hostUrl, ctx and
     * config that every method here reads.
     */
    public VideoStationPro(Context ctx, RequestConfig config){
        super(ctx, config);
    }

    //Video
    public FileListResponse getAllFileList(final String sid, final String s, final String sd, final String p, final String c, final int h, final String filter, final String filterValue,boolean isTVRemoteServer) {
        // RestTemplate fills the {…} placeholders from the varargs by position, so the order here
        // must match the argument order in the execute call below.
        String parameter = "&s={s}&sd={sd}&sid={sid}&p={p}&c={c}&h={h}";
        // Adds "&show_all=1" right after the fixed keys; it has no placeholder and so shifts no
        // arguments.
        if(isTVRemoteServer){
            parameter += videoTranscodeStaatus;
        }
        if( filter != null ) {
            // filter becomes the query key and its value goes in through {filterValue}, always the
            // last placeholder, which lines up with filterValue as the last argument; for example,
            // filter "x" ends the query with "&x={filterValue}".
            parameter +="&"+ filter + "={filterValue}";
        }
        // String.format only acts on the %s from List; the {…} placeholders are plain text to it
        // and pass through for RestTemplate to expand later.
        String url = String.format(hostUrl + ApiPath + List + parameter, VideoAllFileList);

        RestTemplate restTemplate = createRestTemplate();

        // An empty response goes to the extractor together with the shared database; the extractor
        // fills it while parsing, and its return value is handed back.
        FileListResponse response = new FileListResponse( ctx );
        // The null RequestCallback sends the POST with no body, so every value travels in the
        // query string.
        FileListResponse result = restTemplate.execute( url, HttpMethod.POST, null, new FileListResponseHandler( FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase( ctx ) ), s, sd, sid, p, c, h, filterValue );

        return result;
    }

    /**
     * Fetches timeline groups, always sorted with sd=DESC, and parses them with
     * TimeLineResponseExtractor. a must not be null, because it is compared with equals below.
     */
    public TimeLineListResponse getTimeLineList(final String sid, final String a, final int h, final String filter, final String filterValue,boolean isTVRemoteServer) {
        String parameter = "&sid={sid}&a={a}&h={h}&sd=DESC";

        if(isTVRemoteServer){
            parameter += videoTranscodeStaatus;
        }
        if( filter != null ) {
            parameter +="&"+ filter + "={filterValue}";
        }

        String timelineParams = TimeLineList;

        // Only a equal to "-2" switches the list type to TimeLineRecentlyList; any other value,
        // such as "5", keeps TimeLineList.
        if (a.equals("-2")){
            timelineParams = TimeLineRecentlyList;
        }

        String url = String.format(hostUrl + ApiPath + List + parameter, timelineParams);

        RestTemplate restTemplate = createRestTemplate();

        // TimeLineResponseExtractor builds its own TimeLineListResponse and stores timeline and
        // date rows; sid, a, h and filterValue fill the placeholders in that order.
        TimeLineListResponse response = restTemplate.execute( url, HttpMethod.POST, null, new TimeLineResponseExtractor(), sid, a, h, filterValue);
        return response;
    }

    /**
     * Same request shape as getAllFileList with {a} and {d} added at the front, so a and d lead
     * the argument list.
     */
    public FileListResponse getTimeLineFileList(final String sid, final String a, String d, final String s, final String sd, final String p, final String c, final int h, final String filter, final String filterValue,boolean isTVRemoteServer) {
        String parameter = "&a={a}&d={d}&s={s}&sd={sd}&sid={sid}&p={p}&c={c}&h={h}";

        if(isTVRemoteServer){
            parameter += videoTranscodeStaatus;
        }
        if( filter != null ) {
            parameter +="&"+ filter + "={filterValue}";
        }
        String url = String.format(hostUrl + ApiPath + List + parameter, VideoAllFileList);

        RestTemplate restTemplate = createRestTemplate();

        FileListResponse response = new FileListResponse( ctx );
        // The argument order a, d, s, sd, sid, p, c, h, filterValue mirrors the placeholder order
        // built above.
        FileListResponse result = restTemplate.execute( url, HttpMethod.POST, null, new FileListResponseHandler( FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase( ctx ) ), a, d, s, sd, sid, p, c, h, filterValue );

        return result;
    }

    /**
     * Lists folders for dir. It has no h or filter keys, and the generic XmlResponseExtractor
     * stores FolderListResponse.FileItem rows.
     */
    public FolderListResponse getFolderList(final String sid, final String dir, final String s, final String sd, final String p, final String c,boolean isTVRemoteServer) {
        String parameter = "&dir={dir}&s={s}&sd={sd}&sid={sid}&p={p}&c={c}";

        if(isTVRemoteServer){
            parameter += videoTranscodeStaatus;
        }
        String url = String.format(hostUrl + ApiPath + List + parameter, FolderList);

        RestTemplate restTemplate = createRestTemplate();

        FolderListResponse response = new FolderListResponse( ctx );
        // Six arguments for the six placeholders, in the order dir, s, sd, sid, p, c.
        FolderListResponse result = restTemplate.execute( url, HttpMethod.POST, null, new XmlResponseExtractor(  FolderListResponse.FileItem.class,response, NasApiDbHelper.getDatabase( ctx ) ), dir, s, sd, sid, p, c);

        return result;
    }

    /**
     * Like getFolderList, but the list type is FolderItems and it returns file items parsed by
     * FileListResponseHandler, with the optional filter key last.
     */
    public FileListResponse getFolderFileList(final String sid, final String dir, final String s, final String sd, final String p, final String c, final int h, final String filter, final String filterValue,boolean isTVRemoteServer) {
        String parameter = "&dir={dir}&s={s}&sd={sd}&sid={sid}&p={p}&c={c}&h={h}";

        if(isTVRemoteServer){
            parameter += videoTranscodeStaatus;
        }
        if( filter != null ) {
            parameter +="&"+ filter + "={filterValue}";
        }
        String url = String.format(hostUrl + ApiPath + List + parameter, FolderItems);

        RestTemplate restTemplate = createRestTemplate();

        FileListResponse response = new FileListResponse( ctx );
        FileListResponse result = restTemplate.execute( url, HttpMethod.POST, null, new FileListResponseHandler( FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase( ctx ) ), dir, s, sd, sid, p, c, h, filterValue );

        return result;
    }

    /**
     * The caller picks the list type t directly. isTVRemoteServer is a Boolean that gets unboxed,
     * so passing null throws a NullPointerException.
     */
    public AlbumListResponse getCollectionCount(final String sid, final String t,final String filterValue,final Boolean isTVRemoteServer){
        String parameter = "&sid={sid}";
        if(isTVRemoteServer){
            parameter += videoTranscodeStaatus;
        }
        // The mt key is added only for a non-null, non-empty filterValue; "" and null both leave
        // it out.
        if(filterValue!=null&&!filterValue.equals("")){
            parameter += "&mt={filterValue}";
        }

        String url = String.format(hostUrl + ApiPath + List + parameter, t);

        RestTemplate restTemplate = createRestTemplate();

        AlbumListResponse response = new AlbumListResponse( ctx );
        // sid fills {sid}, and filterValue fills {filterValue} when the mt key was appended.
        AlbumListResponse result = restTemplate.execute( url, HttpMethod.POST, null,  new XmlResponseExtractor(  AlbumListResponse.FileItem.class,response, NasApiDbHelper.getDatabase( ctx ) ),  sid,filterValue);

        return result;
    }

    /**
     * Paged version of getCollectionCount, with the same rules for t, mt and the Boolean flag.
     */
    public AlbumListResponse getCollections(final String sid, final String t, final String s, final String sd, final String p, final String c, final String filterValue,final Boolean isTVRemoteServer){
        String parameter = "&s={s}&sd={sd}&sid={sid}&p={p}&c={c}";
        if(isTVRemoteServer){
            parameter += videoTranscodeStaatus;
        }
        if(filterValue!=null&&!filterValue.equals("")){
            parameter += "&mt={filterValue}";
        }

        String url = String.format(hostUrl + ApiPath + List + parameter, t);

        RestTemplate restTemplate = createRestTemplate();

        AlbumListResponse response = new AlbumListResponse( ctx );
        AlbumListResponse result = restTemplate.execute( url, HttpMethod.POST, null,  new XmlResponseExtractor(  AlbumListResponse.FileItem.class,response, NasApiDbHelper.getDatabase( ctx ) ), s, sd, sid, p, c,filterValue);

        return result;
    }

    /**
     * Lists the files of collection a through the videos list type; the filter key is optional and
     * comes last, as in getAllFileList.
     */
    public FileListResponse getCollectionFileList(final String sid, final String a, final String s, final String sd, final String p, final String c, final int h, final String filter, final String filterValue,final Boolean isTVRemoteServer){
        String parameter = "&a={a}&s={s}&sd={sd}&sid={sid}&p={p}&c={c}&h={h}";
        if(isTVRemoteServer){
            parameter += videoTranscodeStaatus;
        }
        if( filter != null ) {
            parameter +="&"+ filter + "={filterValue}";
        }

        String url = String.format(hostUrl + ApiPath + List + parameter, VideoAllFileList);

        RestTemplate restTemplate = createRestTemplate();

        FileListResponse response = new FileListResponse( ctx );
        FileListResponse result = restTemplate.execute( url, HttpMethod.POST, null, new FileListResponseHandler( FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase( ctx ) ), a, s, sd, sid, p, c,h,filterValue);

        return result;
    }

    /**
     * Fixes a=-2 in the query against the albumVideos list type, so the caller passes no value for
     * a.
     */
    public FileListResponse getRecentImportFileList(final String sid, final String s, final String sd, final String p, final String c, final int h, final Boolean isTVRemoteServer) {
        String parameter = "&s={s}&sd={sd}&sid={sid}&p={p}&c={c}&h={h}&a=-2";
        if(isTVRemoteServer){
            parameter += videoTranscodeStaatus;
        }

        String url = String.format(hostUrl + ApiPath + List + parameter, AlbumVideo);

        RestTemplate restTemplate = createRestTemplate();

        FileListResponse response = new FileListResponse( ctx );
        // Six arguments for s, sd, sid, p, c and h; the literal a=-2 takes none.
        FileListResponse result = restTemplate.execute( url, HttpMethod.POST, null, new FileListResponseHandler( FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase( ctx ) ), s, sd, sid, p, c, h);

        return result;

    }

    /**
     * Fixes s=timeline and a=-3, so the arguments start at sd.
     */
    public FileListResponse getRecentVideosTakenFileList(final String sid, final String sd, final String p, final String c, final int h, final Boolean isTVRemoteServer) {
        String parameter = "&s=timeline&sd={sd}&sid={sid}&p={p}&c={c}&h={h}&a=-3";
        if(isTVRemoteServer){
            parameter += videoTranscodeStaatus;
        }

        String url = String.format(hostUrl + ApiPath + List + parameter, AlbumVideo);

        RestTemplate restTemplate = createRestTemplate();

        FileListResponse response = new FileListResponse( ctx );
        FileListResponse result = restTemplate.execute( url, HttpMethod.POST, null, new FileListResponseHandler( FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase( ctx ) ), sd, sid, p, c, h);

        return result;
    }


    /**
     * Creates a collection with type=default. postForObject maps the reply body into a
     * CommandOutputResponse.
     */
    public CommandOutputResponse createCollection(final String sid, final String name, final int shared, final int opened, final String expire, final int editbyo){
        String parameter = "&type=default&name={name}&shared={shared}&opened={opened}&expire={expire}&editbyo={editbyo}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Album + parameter, CreateAlbum);

        RestTemplate restTemplate = createRestTemplate();

        CommandOutputResponse response = restTemplate.postForObject(url,null,CommandOutputResponse.class,name,shared,opened,expire,editbyo,sid);
        // postForObject can return null, for example for an empty body; a default instance
        // replaces it, so this method never returns null.
        if(response==null){
            response =  new CommandOutputResponse();
        }
        return response;
    }

    /**
     * Same as createCollection but with type=smart and an extra {config} placeholder, whose
     * argument comes just before sid.
     */
    public CommandOutputResponse creareSmartCollection(final String sid, final String name, final int shared, final int opened, final String expire, final int editbyo, final String config){
        String parameter = "&type=smart&name={name}&shared={shared}&opened={opened}&expire={expire}&editbyo={editbyo}&config={config}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Album + parameter, CreateAlbum);

        RestTemplate restTemplate = createRestTemplate();

        CommandOutputResponse response = restTemplate.postForObject(url,null,CommandOutputResponse.class,name,shared,opened,expire,editbyo,config,sid);
        if(response==null){
            response = new CommandOutputResponse();
        }
        return response;
    }

    /**
     * Removes collection f through the album script's removeAlbum action.
     */
    public CommandOutputResponse removeCollection(final String sid,final String f){
        String parameter = "&f={f}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Album + parameter, RemoveAlbum);

        RestTemplate restTemplate = createRestTemplate();

        CommandOutputResponse response = restTemplate.postForObject(url,null,CommandOutputResponse.class,f,sid);
        if(response==null){
            response = new CommandOutputResponse();
        }
        return response;
    }

    /**
     * Renames collection f; the arguments follow the placeholder order f, name, sid.
     */
    public CommandOutputResponse editCollectionName(final String sid,final String f,final String name){
        String parameter = "&f={f}&name={name}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Album + parameter, SetAlbumName);

        RestTemplate restTemplate = createRestTemplate();

        CommandOutputResponse response = restTemplate.postForObject(url,null,CommandOutputResponse.class,f,name,sid);
        if(response==null){
            response = new CommandOutputResponse();
        }
        return response;
    }

    /**
     * Sends shared, opened, expire, editbyo and type in one call; the seven arguments match the
     * seven placeholders in order.
     */
    public CommandOutputResponse editCollectionType(final String sid, final String f,final int shared,final int opened, final String expire, final int editbyo,final String type){
        String parameter = "&f={f}&shared={shared}&opened={opened}&expire={expire}&editbyo={editbyo}&type={type}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Album + parameter, SetAlbumType);

        RestTemplate restTemplate = createRestTemplate();

        CommandOutputResponse response = restTemplate.postForObject(url,null,CommandOutputResponse.class,f,shared,opened,expire,editbyo,type,sid);
        if(response==null){
            response = new CommandOutputResponse();
        }
        return response;

    }

    /**
     * Changes only the expiration of collection f.
     */
    public CommandOutputResponse editCollectionExpiration(final String sid, final String f, final String expire){
        String parameter = "&f={f}&expire={expire}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Album + parameter, SetExpiration);

        RestTemplate restTemplate = createRestTemplate();

        CommandOutputResponse response = restTemplate.postForObject(url,null,CommandOutputResponse.class,f,expire,sid);
        if(response==null){
            response = new CommandOutputResponse();
        }
        return response;
    }

    /**
     * Sends a new config for collection f. The reply maps onto the raw VideoStationResponse class,
     * and a default replaces a null result.
     */
    public VideoStationResponse<Void> editCollectionFilter(final String sid,final String f,final String config){
        String parameter = "&f={f}&config={config}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Album + parameter, SetAlbumConfig);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,f,config,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Lists the trash with s fixed to timeline. It sends no h key, so the arguments are sd, sid,
     * p, c and then filterValue.
     */
    public FileListResponse getTrashCan(final String sid, final String sd, final String p, final String c, final String filter, final String filterValue,final boolean isTVRemoteServer){
        String parameter = "&s=timeline&sd={sd}&sid={sid}&p={p}&c={c}";
        if(isTVRemoteServer){
            parameter += videoTranscodeStaatus;
        }
        if( filter != null ) {
            parameter +="&"+ filter + "={filterValue}";
        }

        String url = String.format(hostUrl + ApiPath + List + parameter, Trash);

        RestTemplate restTemplate = createRestTemplate();

        FileListResponse response = new FileListResponse( ctx );
        FileListResponse result = restTemplate.execute( url, HttpMethod.POST, null, new FileListResponseHandler( FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase( ctx ) ), sd, sid, p, c, filterValue);

        return result;
    }

    /**
     * Moves files to the trash. The ids are written into the URL as repeated f[] keys instead of
     * placeholders, so only sid and h are passed as variables.
     */
    public VideoStationResponse<Void> deleteFileToTrashCan(final String sid, final int h , final String[] f){
        String parameter = "&sid={sid}&h={h}";
        StringBuilder sb = new StringBuilder();
        // Gives one f[] pair per id; for example, {"7","9"} appends "&f[]=7&f[]=9". An empty array
        // appends nothing, and a null array throws, because the loop reads it directly.
        for (String fid : f) {
            sb.append("&f[]=" + fid);
        }
        parameter+=sb.toString();
        String url = String.format(hostUrl + ApiPath + Video + parameter, Trash);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,sid,h);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Restores the listed files from the trash with the recover action; the ids are added the same
     * way as in deleteFileToTrashCan.
     */
    public VideoStationResponse<Void> recoverFileFromTrashCan(final String sid, final String[] f){
        String parameter = "&sid={sid}";
        StringBuilder sb = new StringBuilder();
        for (String fid : f) {
            sb.append("&f[]=" + fid);
        }
        parameter+=sb.toString();
        String url = String.format(hostUrl + ApiPath + Video + parameter, Recover);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Permanently removes the listed files with the cleanFile action; only sid is passed as a
     * variable.
     */
    public VideoStationResponse<Void> deleteFileFromTrashCan(final String sid, final String[] f){
        String parameter = "&sid={sid}";
        StringBuilder sb = new StringBuilder();
        for (String fid : f) {
            sb.append("&f[]=" + fid);
        }
        parameter+=sb.toString();
        String url = String.format(hostUrl + ApiPath + Video + parameter, CleanFile);
        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Empties the whole trash; sid is the only value sent.
     */
    public VideoStationResponse<Void> cleanTrashCan(final String sid){
        String parameter = "&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Video + parameter, CleanAll);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Sets the title of file f; the arguments sid, f, title follow the placeholder order.
     */
    public CommandOutputResponse setFileTitle(final String sid, final String f,final String title){
        String parameter = "&sid={sid}&f={f}&title={title}";
        String url = String.format(hostUrl + ApiPath + Video + parameter, SetTitle);

        RestTemplate restTemplate = createRestTemplate();

        CommandOutputResponse response = restTemplate.postForObject(url,null,CommandOutputResponse.class,sid,f,title);
        if(response==null){
            response = new CommandOutputResponse();
        }
        return response;
    }

    /**
     * The method takes degree before f, but the URL puts f first, so the call passes sid, f,
     * degree, mask to match the URL.
     */
    public CommandOutputResponse videoTransCode(final String sid, final int degree, final String mask, final String f){
        String parameter = "&sid={sid}&f={f}&degree={degree}&mask={mask}";
        String url = String.format(hostUrl + ApiPath + Video + parameter, Transcode);

        RestTemplate restTemplate = createRestTemplate();

        CommandOutputResponse response = restTemplate.postForObject(url,null,CommandOutputResponse.class,sid,f,degree,mask);
        if(response==null){
            response = new CommandOutputResponse();
        }
        return response;
    }

    /**
     * Here too the parameter order differs from the query: {f} comes before {rating}, so the call
     * passes sid, f, rating.
     */
    public CommandOutputResponse setRating(final String sid,final int rating, final String f){
        String parameter = "&sid={sid}&f={f}&rating={rating}";

        String url = String.format(hostUrl + ApiPath + Video + parameter , SetRatings);

        RestTemplate restTemplate = createRestTemplate();

        CommandOutputResponse response = restTemplate.postForObject(url,null,CommandOutputResponse.class,sid,f,rating);
        if(response==null){
            response = new CommandOutputResponse();
        }
        return response;
    }

    /**
     * Same pattern as setRating: the call passes f before color to match the placeholders.
     */
    public CommandOutputResponse setColorLabel(final String sid,final int color,final String f){
        String parameter = "&sid={sid}&f={f}&color={color}";
        String url = String.format(hostUrl + ApiPath + Video + parameter, SetColorLabel);

        RestTemplate restTemplate = createRestTemplate();

        CommandOutputResponse response = restTemplate.postForObject(url,null,CommandOutputResponse.class,sid,f,color);
        if(response==null){
            response = new CommandOutputResponse();
        }
        return response;
    }

    /**
     * Sends keyword and the append flag for file f and maps the reply to a KeywordItemResponse,
     * defaulting it when null.
     */
    public KeywordItemResponse setFileKeyword(final String sid, final String f,final String keyword,final int append) {
        String parameter = "&sid={sid}&f={f}&keyword={keyword}&append={append}";

        String url = String.format(hostUrl + ApiPath + Video + parameter, SetKeyword);
        RestTemplate restTemplate = createRestTemplate();

        KeywordItemResponse response = restTemplate.postForObject(url,null,KeywordItemResponse.class,sid,f,keyword,append);
        if(response==null){
            response = new KeywordItemResponse();
        }
        return response;

    }

    /**
     * Sets the comment text of file f through the setComment action.
     */
    public CommandOutputResponse setFileComment(final String sid,final String f,final String comment){
        String parameter = "&sid={sid}&f={f}&comment={comment}";
        String url = String.format(hostUrl + ApiPath + Video + parameter, SetComment);

        RestTemplate restTemplate = createRestTemplate();

        CommandOutputResponse response = restTemplate.postForObject(url,null,CommandOutputResponse.class,sid,f,comment);
        if(response==null){
            response = new CommandOutputResponse();
        }
        return response;
    }

    /**
     * Asks utility.php for lookup data on v and maps the reply to an ImdbFileItemResponse.
     */
    public ImdbFileItemResponse getIMDBInfo(final String sid, final String v) {
        String parameter = "&sid={sid}&v={v}";

        String url = String.format(hostUrl + ApiPath + Utility + parameter , GetImdbInfo);

        RestTemplate restTemplate = createRestTemplate();

        ImdbFileItemResponse response = restTemplate.postForObject(url,null,ImdbFileItemResponse.class,sid,v);
        if(response==null){
            response = new ImdbFileItemResponse();
        }
        return response;
    }

    /**
     * Builds a thumb.php URL with sid and f joined directly into it, with no placeholders, and
     * returns that URL whether or not a download happens.
     */
    public String getMoviePoster(final String sid, final String m, final String f, final long range, final String destFile, final DownloadResponseExtractor.DownloadProgressCallback cb) {
        String parameter = "&sid=" + sid
                    +"&f=" + f;

        final String url = String.format(hostUrl + ApiPath + Thumb + parameter, m);
        // A transfer runs only when m equals Donwnload and cb is non-null; any other m only builds
        // the URL.
        if (Donwnload.equals(m) && cb != null) {
            RestTemplate restTemplate = createRestTemplate();
            restTemplate.execute( url, HttpMethod.POST, new RequestCallback() {
                @Override
                public void doWithRequest(ClientHttpRequest httpResponse) throws IOException {
                    // Asks the server for everything from byte range onward; for example, range
                    // 1024 sends "bytes=1024-", and range 0 asks for the whole file.
                    httpResponse.getHeaders().set("Range", "bytes=" + range + "-");
                }
            }, new DownloadResponseExtractor(destFile, range, cb));

        }
        // Returned in both cases, so a caller can build the URL with no download at all.
        return url;
    }


    /**
     * Builds a video.php URL for action a from directly joined values; when a equals Donwnload and
     * cb is non-null, it also downloads from byte range into destFile.
     */
    public String getVideoFile(final String sid,final String a, final String f,final String ac,final String vt,final long range, final String destFile, final DownloadResponseExtractor.DownloadProgressCallback cb){

        StringBuilder sb = new StringBuilder();
        sb.append("&sid=" + sid);
        sb.append("&f=" + f);
        // ac is added only when it is non-null and non-empty.
        if(ac != null && !ac.equals("")){
            sb.append("&ac=" + ac);
        }
        // vt is always added; a null vt is written as the text "null", per Java string
        // concatenation.
        sb.append("&vt=" + vt);
        final String url = String.format(hostUrl + ApiPath + Video + sb.toString() , a);
        // Same download rule as getMoviePoster: only this action value with a callback sends a
        // request.
        if (Donwnload.equals(a) && cb != null) {
            RestTemplate restTemplate = createRestTemplate();
            restTemplate.execute(url, HttpMethod.POST, new RequestCallback() {
                @Override
                public void doWithRequest(ClientHttpRequest httpResponse) throws IOException {
                    httpResponse.getHeaders().set("Range", "bytes=" + range + "-");
                }
            }, new DownloadResponseExtractor(destFile, range, cb));
        }
        return url;
    }

    /**
     * Only builds a display URL with rt=1 and sends no request; ac is added only when non-empty.
     */
    public String getOnTheFlyVideoFile(final String sid, final String f, final String ac, final String s){

        StringBuilder sb = new StringBuilder();
        sb.append("&sid=" + sid);
        sb.append("&f=" + f);
        if(ac != null && !ac.equals("")){
            sb.append("&ac=" + ac);
        }
        sb.append("&s=" + s);
        sb.append("&rt=1");

        String url = String.format(hostUrl + ApiPath + Video + sb.toString() , Display);

        return url;
    }

    /**
     * Adds the listed files to album; the ids are appended as f[] keys, and only sid and album are
     * template variables.
     */
    public CommandOutputResponse addFileListToCollection(final String sid, final String album, final String[] f){
        String parameter = "&sid={sid}&album={album}";
        StringBuilder sb = new StringBuilder();
        for (String fid : f) {
            sb.append("&f[]=" + fid);
        }
        parameter+=sb.toString();
        String url = String.format(hostUrl + ApiPath + Video + parameter, AddToAlbum );

        RestTemplate restTemplate = createRestTemplate();

        CommandOutputResponse response = restTemplate.postForObject(url,null,CommandOutputResponse.class,sid,album);
        if(response==null){
            response = new CommandOutputResponse();
        }
        return response;
    }

    /**
     * Sets the type vt of file f through the setvideotype action.
     */
    public VideoStationResponse<Void> setFileMediaType(final String sid, final String f, final String vt){
        String parameter= "&sid={sid}&f={f}&vt={vt}";
        String url = String.format(hostUrl + ApiPath + Video + parameter, SetVideoType );

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,sid,f,vt);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Uploads one local file. Upload has no %s, so the URL is joined without String.format and the
     * query starts with '?' here.
     */
    public FileUploadResponse uploadFile(final String sid, final String album, final int h, final String d, final String files){
        String parameter = "?sid={sid}&album={album}&h={h}&d={d}";
        String url = hostUrl + ApiPath + Upload + parameter;

        RestTemplate restTemplate = createRestTemplate();


        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
        // The request body is a MultiValueMap holding one part named "files", read from the path
        // given in files.
        parts.add("files", new FileSystemResource(files));

        // sid, album, h and d fill the query placeholders in order, while parts goes as the body.
        FileUploadResponse response = restTemplate.postForObject(url, parts, FileUploadResponse.class,sid, album, h, d);
        if(response==null){
            response = new FileUploadResponse();
        }
        return response;
    }


    /**
     * Builds a thumbnail URL with values joined directly; "&t=video" sits right after the
     * template, giving thumb.php?m=<m>&t=video&s=….
     */
    public String getVideoThumbnailImage(final String sid,final String m, final String s, final String gif, final String f, final long range, final String destFile, final DownloadResponseExtractor.DownloadProgressCallback cb) {
        String parameter = "&s="+s
                +"&gif="+gif
                +"&sid="+sid
                +"&f="+f;

        final String url = String.format(hostUrl + ApiPath + Thumb + "&t=video" + parameter, m);
        // The download runs only for the Donwnload action with a callback, with the same Range
        // handling as getMoviePoster.
        if (Donwnload.equals(m) && cb != null) {
            RestTemplate restTemplate = createRestTemplate();
            restTemplate.execute( url, HttpMethod.POST, new RequestCallback() {
                @Override
                public void doWithRequest(ClientHttpRequest httpResponse) throws IOException {
                    httpResponse.getHeaders().set("Range", "bytes=" + range + "-");
                }
            }, new DownloadResponseExtractor(destFile, range, cb));

        }
        return url;
    }

    /**
     * Fetches settings through utility.php's get_mf action and stores MLSettingResponse.FileItem
     * rows through XmlResponseExtractor.
     */
    public MLSettingResponse listMediaLibrarySettingVideoFolders(final String sid){
        String parameter= "&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Utility + parameter, GetMf);

        RestTemplate restTemplate = createRestTemplate();

        MLSettingResponse response = new MLSettingResponse( ctx );
        MLSettingResponse result = restTemplate.execute( url, HttpMethod.POST, null,  new XmlResponseExtractor( MLSettingResponse.FileItem.class,response, NasApiDbHelper.getDatabase( ctx ) ),  sid);

        return result;
    }

    /**
     * Lists the folders under dir through get_af; the arguments follow the placeholder order dir,
     * sid.
     */
    public ShareFolderListResponse listAllShareFolders(final String sid,final String dir){
        String parameter= "&dir={dir}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Utility + parameter, GetAf );

        RestTemplate restTemplate = createRestTemplate();

        ShareFolderListResponse response = new ShareFolderListResponse( ctx );
        ShareFolderListResponse result = restTemplate.execute( url, HttpMethod.POST, null,  new XmlResponseExtractor( ShareFolderListResponse.FileItem.class,response, NasApiDbHelper.getDatabase( ctx ) ),  dir, sid);

        return result;
    }

    /**
     * add_mf, save_mf and rm_mf below share the fp key; the add and save calls also send vt and aa
     * as integers.
     */
    public VideoStationResponse<Void> addVideoFolderVideoSubTypeSetting(final String sid,final String fp, final int vt, final int aa){
        String parameter= "&sid={sid}&fp={fp}&vt={vt}&aa={aa}";
        String url = String.format(hostUrl + ApiPath + Utility + parameter, AddMf );

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,sid,fp,vt,aa);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Same query as the add call, but with the save_mf action.
     */
    public VideoStationResponse<Void> editVideoFolderVideoSubTypeSetting(final String sid, final String fp, final int vt, final int aa){
        String parameter= "&sid={sid}&fp={fp}&vt={vt}&aa={aa}";
        String url = String.format(hostUrl + ApiPath + Utility + parameter, SaveMf );

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,sid,fp,vt,aa);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;

    }

    /**
     * Needs only fp besides sid.
     */
    public VideoStationResponse<Void> removeVideoFolderVideoSubTypeSetting(final String sid, final String fp){
        String parameter= "&sid={sid}&fp={fp}";
        String url = String.format(hostUrl + ApiPath + Utility + parameter, RmMf );

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,sid,fp);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Sends config to user.php's saveConfig action; config comes before sid in both the URL and
     * the arguments.
     */
    public VideoStationResponse<Void> accessibleFolder(final String sid, final String config){
        String parameter= "&config={config}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + User + parameter, SaveConfig);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,config,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }


    //Dmc
    public RenderListResponse getRenderList(final String sid){
        // Uses %s instead of a placeholder for sid, so the String.format below fills two slots:
        // ListRenderers first, from the Dmc template, then sid; the count value from getMathRandom
        // is joined in as text.
        String parameter = "&sid=%s&count=" + getMathRandom();
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, ListRenderers, sid);
        DebugLog.log("0626 getRenderList url:" + url);

        RenderListResponse response = new RenderListResponse();

        // Sends no body and allows 60 seconds; post() returns "" if the request fails.
        String xmlstring = this.post(url,null,60);
        // On an empty reply the response keeps its default status and no devices.
        if(xmlstring.length()>0) {
            DebugLog.log("0626 response: " + xmlstring.toString());
            QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring.toString());
            String status = commonFunctions.getTagValue("status");
            // parseInt throws NumberFormatException if the status value read from the reply is not
            // a number.
            response.status = Integer.parseInt(status);
            DebugLog.log("0626 getRenderList response.status:" + response.status);

            // The SAX parse runs only when the status is 0; any other status returns with no
            // device list.
            if(response.status==0){
                QCL_BaseSaxXMLParser parserData = new XMLGettersSettersListRenders();
                QCL_SaxXMLParser parser = new QCL_SaxXMLParser(xmlstring.getBytes(), parserData);

                XMLGettersSettersListRenders data =(XMLGettersSettersListRenders)parser.getParseData();

                // The parser's own status must also be "0" before its device list is copied into
                // the response.
                if(data.getStatus().equals("0"))
                {
                    response.devices=data.getDeviceList();
                }
            }
        }

        return response;
    }

    /**
     * Lists players with type fixed to history; a null mapped result is replaced by a default
     * PlayerListResponse.
     */
    public PlayerListResponse getPlayers(final String sid){
        String parameter = "&type=history&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, ListPlayers);

        RestTemplate restTemplate = createRestTemplate();

        PlayerListResponse response = restTemplate.postForObject(url,null,PlayerListResponse.class,sid);
        if(response==null){
            response = new PlayerListResponse();
        }
        return response;
    }

    /**
     * Lists contents of type t; the arguments follow the placeholder order t, sid.
     */
    public ContentListResponse listContents(final String sid, final String t){
        String parameter = "&t={t}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, ListContents);

        RestTemplate restTemplate = createRestTemplate();

        ContentListResponse response = restTemplate.postForObject(url,null,ContentListResponse.class,t,sid);
        if(response==null){
            response = new ContentListResponse();
        }
        return response;
    }

    /**
     * Returns file items for t, paged by p and c, and parsed by FileListResponseHandler so they
     * are stored like the other file lists.
     */
    public FileListResponse listContentsDetail(final String sid,final String t, final String p, final String c){
        String parameter = "&t={t}&sid={sid}&&p={p}&c={c}";
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, ListContentsDetail);

        RestTemplate restTemplate = createRestTemplate();

        FileListResponse response = new FileListResponse( ctx );
        FileListResponse result = restTemplate.execute( url, HttpMethod.POST, null, new FileListResponseHandler( FileListResponse.FileItem.class, response, NasApiDbHelper.getDatabase( ctx ) ), t, sid, p, c);

        return result;
    }

    /**
     * Reads the status of device d; d comes first in both the URL and the arguments.
     */
    public PlayerStatusResponse getPlayerStatus(final String sid, final String d){
        String parameter = "&d={d}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, GetPlayerStatus);

        RestTemplate restTemplate = createRestTemplate();

        PlayerStatusResponse response = restTemplate.postForObject(url,null,PlayerStatusResponse.class,d,sid);
        if(response==null){
            response = new PlayerStatusResponse();
        }
        return response;
    }

    /**
     * Plays the listed files on device d, with index as the t value. It goes through post(), so it
     * uses %s slots that String.format fills, not RestTemplate placeholders.
     */
    public VideoStationResponse<Void> play(final String sid, final String d, final String[] f, final String index){

        String parameter = "&d=%s&sid=%s&t=%s";
        StringBuilder sb = new StringBuilder();
        // Unlike the other id lists, a null f is allowed here and simply adds no f[] keys.
        if (f != null) {
            for (String fid : f) {
                sb.append("&f[]=" + fid);
            }
        }

        parameter += sb.toString();
        // Fills four %s slots in order: PlayItems in the Dmc template, then d, sid and index.
        String strParameter = String.format(hostUrl + ApiPath + Dmc + parameter, PlayItems, d, sid, index);

        // the query part is sent as the POST body
        String[] stringArray = strParameter.split("\\?");

        // For example, ".../video/api/dmc.php?a=playItems&d=D&sid=S&t=0&f[]=1" splits into the URL
        // up to dmc.php and the body "a=playItems&d=D&sid=S&t=0&f[]=1"; only the first two pieces
        // are used.
        String requestURL = "";
        String postData = "";

        if (stringArray[0] != null)
            requestURL = stringArray[0];

        if (stringArray[1] != null)
            postData = stringArray[1];

        VideoStationResponse<Void> response = new VideoStationResponse<>();

        // Allows 20 seconds. An empty reply leaves the default status, and a non-numeric status
        // tag makes parseInt throw.
        String xmlstring = this.post(requestURL,postData,20);
        if(xmlstring.length()>0) {
            QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring.toString());
            String status = commonFunctions.getTagValue("status");
            response.status = Integer.parseInt(status);
        }

        return response;
    }

    /**
     * Sends the play action for device d with no file list, using the same split of URL and body
     * and the same 20-second post as the other play overload.
     */
    public VideoStationResponse<Void> play(final String sid, final String d){
        String parameter = "&d=%s&sid=%s";
        StringBuilder sb = new StringBuilder();

        parameter += sb.toString();
        // Three %s slots: DmcPlay, then d, then sid.
        String strParameter = String.format(hostUrl + ApiPath + Dmc + parameter, DmcPlay, d, sid);

        String[] stringArray = strParameter.split("\\?");

        String requestURL = "";
        String postData = "";

        if (stringArray[0] != null)
            requestURL = stringArray[0];

        if (stringArray[1] != null)
            postData = stringArray[1];

        VideoStationResponse<Void> response = new VideoStationResponse<>();

        String xmlstring = this.post(requestURL,postData,20);
        if(xmlstring.length()>0) {
            QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring.toString());
            String status = commonFunctions.getTagValue("status");
            response.status = Integer.parseInt(status);
        }

        return response;
    }

    /**
     * stop, pause, next and previous share one shape: the action differs, and d and sid fill the
     * placeholders in that order.
     */
    public VideoStationResponse<Void> stop(final String sid, final String d){
        String parameter = "&d={d}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, Stop);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,d,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Same request as stop with the pause action.
     */
    public VideoStationResponse<Void> pause(final String sid, final String d){
        String parameter = "&d={d}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, Pause);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,d,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Same request as stop with the next action.
     */
    public VideoStationResponse<Void> next(final String sid, final String d){
        String parameter = "&d={d}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, Next);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,d,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Same request as stop with the prev action.
     */
    public VideoStationResponse<Void> previous(final String sid, final String d){
        String parameter = "&d={d}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, Prev);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,d,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Sends position s as a long; the arguments d, s, sid match the placeholder order.
     */
    public VideoStationResponse<Void> seek(final String sid, final String d, final long s){
        String parameter = "&d={d}&s={s}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, Seek);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,d,s,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Sends o for device d; the arguments d, o, sid follow the URL.
     */
    public VideoStationResponse<Void> jump(final String sid, final String d, final int o){
        String parameter = "&d={d}&o={o}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, Jump);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,d,o,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Sends the integer r for device d through setRepeatMode.
     */
    public VideoStationResponse<Void> setRepeatMode(final String sid, final String d, final int r){
        String parameter = "&d={d}&r={r}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, SetRepeatMode);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,d,r,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Sends the integer v for device d through setVolume.
     */
    public VideoStationResponse<Void> setVolume(final String sid, final String d, final int v){
        String parameter = "&d={d}&v={v}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, SetVolume);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,d,v,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Removes playlist t through the Dmc script.
     */
    public VideoStationResponse<Void> removePlayList(final String sid, final String t){
        String parameter = "&t={t}&sid={sid}";
        String url = String.format(hostUrl + ApiPath + Dmc + parameter, RemovePlaylist);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,t,sid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;

    }

    /**
     * Sends a message through email.php's send action. The link u is built from the play script
     * and passed as a template variable rather than joined in as text.
     */
    public VideoStationResponse<Void> sendEmail(final String sid, final String c, final String s, final String se, final String sn, final String re, final String rn, final String f){
        // String.format puts f into play.php's a slot, so u reads
        // hostUrl/video/api/play.php?a=<f>; f is also sent on its own as {f}.
        String u = String.format(hostUrl + ApiPath + Play, f);
        String parameter = "&sid={sid}&c={c}&s={s}&u={u}&se={se}&sn={sn}&re={re}&rn={rn}&f={f}";
        String url = String.format(hostUrl + ApiPath + Email + parameter, Send);

        RestTemplate restTemplate = createRestTemplate();

        // Nine arguments for the nine placeholders, in the order sid, c, s, u, se, sn, re, rn, f.
        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class, sid, c, s, u, se, sn, re, rn,f);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Removes the listed files from album; the ids are joined as f[] keys, and f must not be null.
     */
    public CommandOutputResponse removeFileFromAlbum(final String sid, final String album, final String[] f){
        String parameter = "&sid={sid}&album={album}";

        StringBuilder sb = new StringBuilder();
        for (String fid : f) {
           sb.append("&f[]=" + fid);
        }
        parameter+=sb.toString();
        String url = String.format(hostUrl + ApiPath + Video + parameter, RemoveFromAlbum);

        RestTemplate restTemplate = createRestTemplate();

        CommandOutputResponse response = restTemplate.postForObject(url,null,CommandOutputResponse.class,sid, album);
        if(response==null){
            response =  new CommandOutputResponse();
        }
        return response;
    }

    /**
     * Sends seekTime under the key ss for file fid through get_start_second.
     */
    public VideoStationResponse<Void> getSeekStartTime(final String sid, final String seekTime, final String fid){
        String parameter = "&sid={sid}&ss={seekTime}&f={fid}";
        String url = String.format(hostUrl + ApiPath + Video + parameter, GetStartSecond );

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,sid, seekTime, fid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Fixes vt=srt, so the check only asks about that caption type for file fid.
     */
    public VideoStationResponse<Void> checkSubTitleExist(final String sid, final String fid){
        String parameter = "&sid={sid}&vt=srt&f={fid}";
        final String url = String.format(hostUrl + ApiPath + Video + parameter, CaptionExist);

        RestTemplate restTemplate = createRestTemplate();

        VideoStationResponse<Void> response = restTemplate.postForObject(url,null,VideoStationResponse.class,sid, fid);
        if(response==null){
            response = new VideoStationResponse<>();
        }
        return response;
    }

    /**
     * Maps the getInfo reply for file fid to a VideoInfoResponse, defaulting it when null.
     */
    public VideoInfoResponse getVideoInfo(final String sid, final String fid){
        String parameter = "&sid={sid}&f={fid}";
        final String url = String.format(hostUrl + ApiPath + Video + parameter, GetInfo);

        RestTemplate restTemplate = createRestTemplate();

        VideoInfoResponse response = restTemplate.postForObject(url,null,VideoInfoResponse.class,sid, fid);
        if(response==null){
            response = new VideoInfoResponse();
        }
        return response;
    }

    // Posts postData to url and returns the response body, or "" when nothing was read.
    public String post(String url, String postData, int secTimeout){
        // Stays null until the response stream is open, which is how a failure before reading ends
        // in "".
        StringBuilder stringBuilder = null;
        HttpsURLConnection sslconnection = null;
        HttpURLConnection connection = null;
        if (postData != null) {
            DebugLog.log("postData.length(): " + postData.length());
        }
        try {
            DataOutputStream outputStream;
            BufferedReader reader;
            // config.getIsSSL() picks HTTPS or plain HTTP; apart from the SSL setup, the two
            // branches set the same options.
            if (config.getIsSSL()) {
                sslconnection = (HttpsURLConnection) new URL(url).openConnection();
                // HttpRequestSSLUtil is given the server ID and the keep-certificate flag and
                // configures the connection before any other option is set.
                HttpRequestSSLUtil sslUtil = new HttpRequestSSLUtil(null, config.getServerID(), config.shouldKeepCertificate());
                sslUtil.setConnectionInfo(sslconnection);
                sslconnection.setUseCaches(false);
                sslconnection.setDoInput(true);
                sslconnection.setDoOutput(true);
                sslconnection.setRequestMethod("POST");
                sslconnection.setRequestProperty("User-Agent", QCL_CommandHelper.getAPPUserAgentName(ctx));
                // secTimeout is in seconds and the connection takes milliseconds, so 20 becomes
                // 20000 for both connecting and reading.
                sslconnection.setConnectTimeout(secTimeout * 1000);
                sslconnection.setReadTimeout(secTimeout * 1000);
                if (postData != null) {
                    // writeBytes writes one byte per char, dropping the high byte, so
                    // postData.length() equals the bytes sent; for example, "a=play" is 6 chars
                    // and 6 bytes.
                    sslconnection.setFixedLengthStreamingMode(postData.length());
                }
                outputStream = new DataOutputStream(sslconnection.getOutputStream());
                if (outputStream != null && postData != null) {
                    outputStream.writeBytes(postData);
                }
                // getInputStream sends the request and waits for the reply; an error status or
                // network failure throws and lands in the catch below.
                reader = new BufferedReader(new InputStreamReader(sslconnection.getInputStream()));
            } else {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("User-Agent", QCL_CommandHelper.getAPPUserAgentName(ctx));
                connection.setConnectTimeout(secTimeout * 1000);
                connection.setReadTimeout(secTimeout * 1000);
                if (postData != null) {
                    connection.setFixedLengthStreamingMode(postData.length());
                }
                // The plain-HTTP branch opens the output stream the same way, whether or not there
                // is data to write.
                outputStream = new DataOutputStream(connection.getOutputStream());
                if (outputStream != null && postData != null) {
                    outputStream.writeBytes(postData);
                }
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            }

            // Created only after the reply stream opened, so a failure during readLine returns the
            // lines read so far, not "".
            stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so each line gets "\n" added back, and a non-empty
                // body always ends with a newline.
                stringBuilder.append(line + "\n");
            }
            reader.close();
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so callers see failure only as an empty or
            // short string.
            DebugLog.log(e);
        } finally {
            // Only the connection used by the chosen branch is non-null, so exactly one disconnect
            // runs.
            if (connection != null) {
                connection.disconnect();
            }
            if (sslconnection != null) {
                sslconnection.disconnect();
            }
        }
        // Callers test length() > 0 on this value before parsing it.
        return stringBuilder != null ? stringBuilder.toString() : "";
    }

    //*****************************************************************************
    // *	Responsne Exract
    // *
    // *****************************************************************************
    class FileListResponseHandler extends XmlResponseExtractor<FileListResponse> {

        /**
         * Compared case-sensitively with the local name of each closing element.
         */
        private static final String Keyword = "Keyword";

        /**
         * Passes the item class, response and database to XmlResponseExtractor, which keeps them
         * for createXmlHandler.
         */
        public FileListResponseHandler(Class<?> itemCls, FileListResponse response, SQLiteDatabase db) {
            super(itemCls, response, db);
        }

        /**
         * Returns an ItemXmlHandler that does its normal item handling and also collects keyword
         * text into the FileListResponse.
         */
        @Override
        public DefaultHandler createXmlHandler(){
            FileListResponse rs = (FileListResponse) response;
            return  new ItemXmlHandler<FileListResponse>(itemCls, rs, db){

                @Override
                public void endElement(String uri, String localName, String name) throws SAXException {
                    // The base handler runs first for every closing tag, so keyword collection
                    // adds to its handling and replaces none of it.
                    super.endElement(uri, localName, name);
                    // Each closing Keyword element adds sb's current content to KeywordList, in
                    // document order and with duplicates kept.
                    if (localName.equals(Keyword)) {
                        ((FileListResponse)rs).KeywordList.add(sb.toString());
                    }
                }

            };
        }
    }

    /**
     * Parses a timeline reply into timeline and date rows inside one database transaction and
     * returns the filled response.
     */
    class TimeLineResponseExtractor implements ResponseExtractor<TimeLineListResponse> {

        @Override
        public TimeLineListResponse extractData(ClientHttpResponse clientHttpResponse) throws IOException {
            // A new response per call, so its response id ties together only the rows from this
            // parse.
            TimeLineListResponse response = new TimeLineListResponse(ctx);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes SAX supply localName, which every check in
            // TimeLineResponeHandler compares against.
            factory.setNamespaceAware(true);
            SQLiteDatabase db = NasApiDbHelper.getDatabase( ctx );
            TimeLineResponeHandler handler = new TimeLineResponeHandler(response, db);

            try {
                // The transaction is marked successful only if the parse finishes. On a parser
                // error it rolls back and the error goes to the caller as an IOException.
                db.beginTransaction();
                SAXParser parser = factory.newSAXParser();
                // An IOException while reading the body passes straight through, and the finally
                // block still ends the transaction.
                parser.parse(clientHttpResponse.getBody(), handler);
                db.setTransactionSuccessful();
            } catch (ParserConfigurationException e) {
                throw new IOException(e);
            } catch (SAXException e) {
                throw new IOException(e);
            } finally {
                // Always runs, so the database is never left inside an open transaction, whether
                // the parse commits or rolls back.
                db.endTransaction();
            }

            // Runs only after a parse that succeeded and after the transaction has ended.
            response.loadItemList();

            return response;
        }
    }

    /**
     * A SAX handler that turns TimeLine and nested date elements into rows, using tValues and
     * dValues as markers for which element is open.
     */
    class TimeLineResponeHandler extends DefaultHandler {

        /**
         * The database that the two InsertHelpers write into.
         */
        private SQLiteDatabase db;

        TimeLineListResponse response;

        /**
         * The open TimeLine, used only for its response id, which becomes the timelineId of the
         * timeline row and the responseId of each nested date row.
         */
        TimeLineListResponse.TimeLine tmpTimeLine;
        /**
         * Reset at every start tag, so it holds only the text read since the most recent start
         * tag.
         */
        StringBuilder sb;
        /**
         * Non-null tValues means a TimeLine is open, and non-null dValues means a date inside it
         * is open; each is set to null when its element closes.
         */
        ContentValues tValues, dValues;
        /**
         * Created when DataList starts; a TimeLine or date that closes without a DataList before
         * it would find them null.
         */
        private InsertHelper timelineHelper, dateHelper;

        /**
         * Holds the response so its status and Queries can be set, and so its id can be written
         * into each timeline row.
         */
        public TimeLineResponeHandler(TimeLineListResponse response, SQLiteDatabase db){
            this.response = response;
            this.db = db;
        }

        /**
         * SAX can split one text node across several calls, so the pieces are appended, not
         * assigned.
         */
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);

            sb.append(new String(ch, start, length));
        }

        /**
         * Handles scalar results first, then routes field values to the open date, or else to the
         * open TimeLine.
         */
        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            super.endElement(uri, localName, name);

            // For a closing container tag this holds only the text after its last child, because
            // every child start tag reset sb.
            String tmp = sb.toString();
            if(localName.equalsIgnoreCase("Queries")){
                response.Queries = tmp;
            }else if(localName.equalsIgnoreCase("status")){
                // An empty status element is stored as -100, so parseInt gets a number; any other
                // non-numeric text throws NumberFormatException.
                if( tmp.equals("") )
                    tmp = String.valueOf(-100);
                response.status = Integer.parseInt(tmp);
            }

            // Elements outside a TimeLine add nothing to a row; only Queries and status above
            // affect the response.
            if( tValues!=null ) {
                // While a date is open, its children go to dValues and never to tValues.
                if (dValues != null) {
                    try {
                        // getField finds public fields only, including inherited ones; when none
                        // matches the name, the lookup is retried with a leading underscore.
                        TimeLineListResponse.TimeLine.date.class.getField(localName);
                        // The key is wrapped in single quotes, and the value stays text; for
                        // example, closing <x> with "3" puts "'x'" → "3", but only if date
                        // declares x or _x.
                        dValues.put("'" + localName + "'", tmp);
                    } catch (NoSuchFieldException e) {
                        try {
                            TimeLineListResponse.TimeLine.date.class.getField("_" + localName);
                            dValues.put("'" + localName + "'", tmp);
                        } catch (Exception ee) {
                        }
                    }

                    // The date's own closing tag inserts the collected values and clears dValues,
                    // so the next elements go to tValues again.
                    if (localName.equalsIgnoreCase(TimeLineListResponse.TimeLine.date.class.getSimpleName())) {
                        dateHelper.insert(dValues);
                        dValues = null;
                    }
                } else {
                    // TimeLine-level children use the same field check against the TimeLine class,
                    // with the same underscore retry.
                    try {
                        TimeLineListResponse.TimeLine.class.getField(localName);
                        tValues.put("'" + localName + "'", tmp);
                    } catch (NoSuchFieldException e) {
                        try {
                            TimeLineListResponse.TimeLine.class.getField("_" + localName);
                            tValues.put("'" + localName + "'", tmp);
                        } catch (Exception ee) {
                        }
                    }

                    // Closing the TimeLine inserts its row and clears tValues and tmpTimeLine, so
                    // elements after it go into no row.
                    if (localName.equalsIgnoreCase(TimeLineListResponse.TimeLine.class.getSimpleName())) {
                        timelineHelper.insert(tValues);
                        tValues = null;
                        tmpTimeLine = null;
                    }
                }
            }
        }

        /**
         * Resets the text buffer, then opens helpers or value sets depending on which element
         * starts.
         */
        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);

            sb = new StringBuilder();

            // Must come before any TimeLine or date element, because their closing tags use these
            // helpers.
            if(localName.equalsIgnoreCase("DataList")){
                timelineHelper = new InsertHelper(db, TimeLineListResponse.TimeLine.class);
                dateHelper = new InsertHelper(db, TimeLineListResponse.TimeLine.date.class);
            }else if(localName.equalsIgnoreCase(TimeLineListResponse.TimeLine.class.getSimpleName())){
                // Each TimeLine row carries this response's id, which links it to the response
                // that loadItemList later fills.
                tValues = new ContentValues();
                tValues.put("responseId", response.getResponseId());
                // A TimeLine object is created for its generated id; that id links the timeline
                // row to its date rows.
                tmpTimeLine = new TimeLineListResponse.TimeLine(ctx);
                tValues.put("timelineId", tmpTimeLine.getResponseId());
            }else if(localName.equalsIgnoreCase(TimeLineListResponse.TimeLine.date.class.getSimpleName())){
                // A date must sit inside a TimeLine, because tmpTimeLine is read here; outside one
                // it is null and the call throws.
                dValues = new ContentValues();
                // The date row's responseId is the enclosing TimeLine's id, not the response's id.
                dValues.put("responseId", tmpTimeLine.getResponseId());
            }
        }
    }


}

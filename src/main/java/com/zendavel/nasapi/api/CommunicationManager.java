/*
 * Holds the state of one NAS connection: the request config, the stored session ids and a registry
 * of API managers that share it. When a saved entry exists, the constructor restores sid and msid
 * from CommInfo, and the setters write new ids back, so a later instance with the same config can
 * start already authorized. Each getter creates a manager for a name on first use and returns that
 * same manager afterwards.
 */
package com.zendavel.nasapi.api;

import android.content.Context;

import com.zendavel.nasapi.cgiwrapper.RequestConfig;
import com.zendavel.nasapi.cgiwrapper.db.CommInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommunicationManager {

    protected Context ctx;
    protected RequestConfig config;

    /**
     * Keyed by a name the caller chooses; each name maps to at most one manager, of one type.
     */
    private Map<String, AbstractApiManager> apiColl;
    private CommInfo info;
    private String sid;
    private String mSid;

    public CommunicationManager(Context ctx, RequestConfig config) {
        this(ctx, config, true);
    }

    /**
     * isUpdateConfig decides whether an existing saved entry is refreshed through updateConfig.
     * With no saved entry, both ids stay null and nothing is written.
     */
    public CommunicationManager(Context ctx, RequestConfig config,
            boolean isUpdateConfig) {
        this.ctx = ctx;
        this.config = config;
        this.apiColl = new LinkedHashMap<String, AbstractApiManager>();
        this.info = new CommInfo(ctx, config);
        if (this.info.isExist()) {
            this.sid = this.info.getSid();
            this.mSid = this.info.getMsid();
            if (isUpdateConfig)
                this.info.updateConfig();
        }
    }

    /**
     * Returns null rather than throwing when the name already belongs to another manager type, for
     * example a name first used for FileStation. The same rule holds for every getter below.
     */
    public VideoStationApiManager getVideoStationApiManager(String name) {
    	AbstractApiManager vs = apiColl.get(name);
    	if (vs == null) {
    		vs = new VideoStationApiManager(this);
    		apiColl.put(name, vs);
    	} else {
    		if (!(vs instanceof VideoStationApiManager))
    			return null;
    	}
    	return (VideoStationApiManager) vs;
    }
    
    public FileStationApiManager getFileStationApiManager(String name) {
    	AbstractApiManager fs = apiColl.get(name);
    	if (fs == null) {
    		fs = new FileStationApiManager(this);
    		apiColl.put(name, fs);
    	} else {
    		if (!(fs instanceof FileStationApiManager))
    			return null;
    	}
    	return (FileStationApiManager) fs;
    }
    
    public MusicStationApiManager getMusicStationApiManager(String name) {
    	AbstractApiManager ms = apiColl.get(name);
    	if (ms == null) {
    		ms = new MusicStationApiManager(this);
    		apiColl.put(name, ms);
    	} else {
    		if (!(ms instanceof MusicStationApiManager))
    			return null;
    	}
    	return (MusicStationApiManager) ms;
    }
    
    public AuthApiManager getAuthApiManager(String name) {
    	AbstractApiManager as = apiColl.get(name);
    	if (as == null) {
    		as = new AuthApiManager(this);
    		apiColl.put(name, as);
    	} else {
    		if (!(as instanceof AuthApiManager))
    			return null;
    	}
    	return (AuthApiManager) as;
    }
    public QCloudApiManager getQCloudApiManager(String name) {
    	AbstractApiManager as = apiColl.get(name);
    	if (as == null) {
    		as = new QCloudApiManager(this);
    		apiColl.put(name, as);
    	} else {
    		if (!(as instanceof QCloudApiManager))
    			return null;
    	}
    	return (QCloudApiManager) as;
    }
    
    public AppCenterApiManager getAppCenterApiManager(String name) {
    	AbstractApiManager as = apiColl.get(name);
    	if (as == null) {
    		as = new AppCenterApiManager(this);
    		apiColl.put(name, as);
    	} else {
    		if (!(as instanceof AppCenterApiManager))
    			return null;
    	}
    	return (AppCenterApiManager) as;
    }

    public boolean isNasAuthorized() {
        return this.sid != null;
    }
    
    public boolean isMultiMediaAuthorized() {
    	return this.mSid != null;
    }
    
    /**
     * Reads the static token, so it reflects the last setAccessToken call from any instance.
     */
    public boolean isQCloudAuthorized() {
    	return this.accessToken != null;
    }

    protected void remove() {
        this.info.deleteConfig();
    }

    /**
     * Unlike the access token, both ids are written through CommInfo as well as kept in memory.
     */
    protected void setSid(String sid) {
        this.sid = sid;
        this.info.updateSid(sid);
    }
    
    protected void setMsid(String msid) {
    	this.mSid = msid;
    	this.info.updateMsid(msid);
    }

    protected void setAccessToken(String token) {
        
        accessToken = token;
    }

    public String getSid() {
        return this.sid;
    }
    
    public String getMsid() {
        return this.mSid;
    }

    protected String getAccessToken() {
        return accessToken;
    }
    
    public CommInfo getCommInfo() {
        return this.info;
    }

    public static List<RequestConfig> getRequestConfigList(Context ctx) {
        return CommInfo.getRequestConfigList(ctx);
    }

    /**
     * add and remove act only on the saved entry and leave the registry and the in-memory ids as
     * they are.
     */
    public static void remove(CommunicationManager cm) {
        cm.remove();
    }

    public static void add(CommunicationManager cm) {
        cm.info.addConfig();
    }

    public static void clear(Context ctx) {
        CommInfo.clearRequestConfigList(ctx);
    }
    
    /**
     * Static, so every CommunicationManager shares one token; it is kept only in memory and starts
     * as null in each process.
     */
    private static String accessToken;
}

/*
 * Holds the host, local, external and dynamic-DNS addresses plus plain, SSL and external port
 * numbers from a file-manager reply. It has no per-item type, and results reach a callback with
 * success and fail paths.
 */
package com.zendavel.nasapi.response.filemanager;

import com.zendavel.nasapi.api.FileStationApiManager;

public class DomainIpResponse extends FileManagerResponse<Void> {
    public String host_ip;
    public String local_ip;
    public String ddns_hn;
    public String mycloudnas_hn;
    public String external_ip;
    public String local_ip_list;
    public int port;
    public int sslPort;
    public int extPort;
    public int extSslPort;

    public interface DomainIpResponseCallback {
        void success(FileStationApiManager apiManager, DomainIpResponse response);
        void fail(FileStationApiManager apiManager, DomainIpResponse response, Exception e);
    }
}

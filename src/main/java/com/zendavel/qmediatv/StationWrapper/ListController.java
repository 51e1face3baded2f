/*
 * Performs blocking HTTP or HTTPS GET requests and returns the response body as text.
 * getCuidByAuthLogin builds an authLogin.cgi address from the server's SSL setting, ip and port,
 * fetches it through setRequest and reads the cuid tag from the reply. setRequest and getRequest
 * follow the same steps: open the connection, apply certificate settings for HTTPS, set timeouts,
 * give the connection to the optional result controller while reading, and clear it again in
 * finally. A failure or a cancel ends in an empty string, and an error code is stored on the
 * controller unless it was cancelled.
 */
package com.zendavel.qmediatv.StationWrapper;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_CuidInfo;
import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class	ListController 
{
	public static QCL_CuidInfo getCuidByAuthLogin(QCL_Server server, String ip, int connectType, String port, QBW_CommandResultController baseResultController)
	{
		QCL_CuidInfo oCuidInfo =new QCL_CuidInfo ();
		String strResult ="";
	
		try
		{
			String protocol = "https://";
			boolean isHttpFlag = false;
			// Only the exact value "0" selects plain HTTP; any other SSL value, even an empty one,
			// keeps HTTPS.
			if(server.getSSL().equals("0"))
			{
				protocol = "http://";
				isHttpFlag = true;
			}
			String strUrl = protocol + ip + ":" + port +"/cgi-bin/authLogin.cgi?";
			DebugLog.log("0824cuid destUrl: " + strUrl);

			// The session is passed as null, so setRequest takes the unique ID and certificate
			// flag from this server.
			String strXml = setRequest(null, server, strUrl, isHttpFlag, connectType, baseResultController);
			DebugLog.log("0824cuid xmlString: " + strXml);

			// The cuid is parsed only when the body is non-empty and contains "cuid". Otherwise,
			// or after any exception, the returned info holds an empty cuid and is never null.
			if(!strXml.isEmpty() && strXml.contains("cuid"))
			{
				QCL_CommonFunctions oCommonFunctions =new QCL_CommonFunctions(strXml);
				strResult =oCommonFunctions.getTagValue("cuid");
		
			}
		}
		catch (Exception e) 
		{
			DebugLog.log(e);
		}
		oCuidInfo.setCuid(strResult);
		return oCuidInfo;
	}
	
	// isHttpFlag: plain HTTP; otherwise HTTPS using the server's certificate settings
	public static String setRequest(QCL_Session session, QCL_Server server, String strUrl, boolean isHttpFlag, int connectType, QBW_CommandResultController baseResultController)
	{
	
		StringBuilder stringBuilder = null;
		String objectValue = "";
		HttpURLConnection httpURLConnection = null;
		try
		{
			String userAgentName = QmediaShareResource.getAppUserAgentName();
			if(isHttpFlag)
			{
				URL url = new URL(strUrl);
				httpURLConnection = (HttpURLConnection) url.openConnection();
			}
			else
			{
				URL url = new URL(strUrl);
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) (url.openConnection());
				String uniqueID = "";
				boolean sslCertificatePass = false;
				// A non-null server takes precedence over the session. With both null, the
				// connection gets an empty unique ID and a false certificate flag.
				if (server != null) {
					uniqueID = server.getUniqueID();
					sslCertificatePass = server.isSslCertificatePass();
				} else if (session != null) {
					uniqueID = session.getServer().getUniqueID();
					sslCertificatePass = session.getServer().isSslCertificatePass();
				}
				QCL_QNAPCommonResource.setConnectionInfo(httpsURLConnection, uniqueID, sslCertificatePass, null);
				httpURLConnection = httpsURLConnection;
			}

			httpURLConnection.setUseCaches(false);
			httpURLConnection.setDoOutput(false);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setRequestMethod("GET");
			if(userAgentName != null && userAgentName.length() > 0)
			{
				httpURLConnection.setRequestProperty("User-Agent", userAgentName);
			}

			httpURLConnection.setConnectTimeout(30000);
			httpURLConnection.setReadTimeout(60000);
			if(baseResultController != null)
			{
				// The controller holds the live connection only while this call runs, because the
				// finally block always resets it to null.
				baseResultController.setHttpUrlConnection(httpURLConnection);
			}

			// Opening the input stream sends the request, so connection, handshake and HTTP errors
			// are thrown here and go to the catch blocks.
			BufferedReader inputStream = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));     //read xml feed URL here

			// Redirects are checked only for addresses starting with "http:" and only when no
			// cancel is pending. If a redirect is found, code 129 and the redirect ip and port are
			// stored on the controller, and the method returns an empty string without reading the
			// body.
			if (isHttpFlag && httpURLConnection != null && strUrl != null && strUrl.startsWith("http:")
					&& (baseResultController == null || !baseResultController.isCancelled())) {
				QCL_RedirectInfo redirectInfo = QCL_HelperUtil.getRedirectAddress(httpURLConnection,strUrl);
				if(redirectInfo !=null)
				{
					baseResultController.setErrorCode(129);
					baseResultController.setRedirectIpAddress(redirectInfo.getRedirectIp());
					baseResultController.setRedirectPort(redirectInfo.getRedirectPort());
					return "";
				}
			
			}

			stringBuilder = new StringBuilder();
			String line = "";
			// Each line gets a trailing newline, so a reply with the lines "a" and "b" comes back
			// as "a\nb\n".
			while((line = inputStream.readLine())!=null)
			{
				stringBuilder.append(line + "\n");
				// Cancellation is checked after each line. On cancel the connection is dropped and
				// the builder is nulled, so the method returns an empty string.
				if (baseResultController != null && baseResultController.isCancelled())
				{
					httpURLConnection.disconnect();
					stringBuilder = null;
					break;
				}
			}
			inputStream.close();
		}
		catch (SocketTimeoutException socketTimeoutException)
		{
			// A code is recorded only when the controller exists and is not cancelled, so a user
			// cancel is not reported as a failure. These catch blocks leave the builder untouched,
			// so an exception partway through reading still returns the lines read so far.
			if(baseResultController != null && !baseResultController.isCancelled()) 
			{
				baseResultController.setErrorCode(84);
			}
			DebugLog.log(socketTimeoutException);
		}
		catch ( EOFException eofException) 
		{
			if(baseResultController != null && !baseResultController.isCancelled()) 
			{
				baseResultController.setErrorCode(4);
			}
				DebugLog.log(eofException);
		
		}
		catch (SSLHandshakeException e2)
		{
			DebugLog.log("setRequest SSLHandshakeException");
			if(baseResultController != null && !baseResultController.isCancelled()) 
			{
				   baseResultController.setErrorCode(41);
			}
				DebugLog.log(e2);

		}
		catch (IOException e)
		{
			// The three IOException subtypes above must be caught before this block, or they would
			// land here. Here a message containing "not verified" gets the same code 41 as a
			// handshake failure, and any other message gets code 2.
			if(baseResultController != null && !baseResultController.isCancelled())
			{
				if (e.getMessage() != null && e.getMessage().contains("not verified"))
				{
					baseResultController.setErrorCode(41);
				}
				else
				{
					baseResultController.setErrorCode(2);
				}
			}
			DebugLog.log(e);

		}
		catch (Exception e)
		{
			// Other exceptions, such as a malformed URL, are only logged and set no error code.
			DebugLog.log(e);
		
		}
		finally {
			if (baseResultController != null)
			{
				baseResultController.setHttpUrlConnection(null);
			}
	
		}

		// A null builder means a cancel or a failure before reading began, and both give an empty
		// string.
		if (stringBuilder != null)
			objectValue = stringBuilder.toString();
		else
		{
			objectValue = "";
		}

		return objectValue;
	}
    
    public static String getRequest(String strUrlPrefix, QCL_Session qclSession, QBW_CommandResultController oBaseResultController) 
    {
        StringBuilder sb = null;
        String ret = "";
        HttpURLConnection urlConn = null;
        try{
            // create the HttpURLConnection
            String userAgentName = QmediaShareResource.getAppUserAgentName();
            if(qclSession.getSSL().equals("https://")){
                URL 	url = new URL(strUrlPrefix);
                HttpsURLConnection httpsUrlConn = (HttpsURLConnection) url.openConnection();
                urlConn = httpsUrlConn;
                if(qclSession.getServer() != null){
                    QCL_QNAPCommonResource.setConnectionInfo(httpsUrlConn, qclSession.getServer().getUniqueID(),
                            qclSession.getServer().isSslCertificatePass(),null);
                }
            }else{
                urlConn = (HttpURLConnection)new URL(strUrlPrefix).openConnection();
            }
            if(userAgentName != null && userAgentName.length() > 0){
                urlConn.setRequestProperty("User-Agent", userAgentName);
            }
            urlConn.setUseCaches(false);
            urlConn.setDoOutput(false);
            urlConn.setDoInput(true);
            urlConn.setRequestMethod("GET");
            
            urlConn.setConnectTimeout(30000);
            urlConn.setReadTimeout(60000);
            if(oBaseResultController!=null){
            	oBaseResultController.setHttpUrlConnection(urlConn);
            }
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            sb=new StringBuilder();
             String line="";
            while((line=rd.readLine())!=null){
                sb.append(line+"\n");
                if(oBaseResultController!=null && oBaseResultController.isCancelled()){
                	 urlConn.disconnect();
                	 sb=null;
                     break;
                }

            }
            rd.close();

        } catch (SocketTimeoutException e) {
        	if(oBaseResultController!=null && !oBaseResultController.isCancelled()){
        		oBaseResultController.setErrorCode(84);
        	}
            DebugLog.log(e);
            // Only a timeout clears the builder here. An EOF or other IOException during reading
            // goes to the IOException block with code 2 and still returns the partial text.
            sb = null;
        } catch (SSLHandshakeException e2) {
            DebugLog.log("getRequest SSLHandshakeException");
            if(oBaseResultController!=null && !oBaseResultController.isCancelled()){
             	oBaseResultController.setErrorCode(41);
             }
             DebugLog.log(e2);
        } catch (IOException e) {
        	if(oBaseResultController!=null && !oBaseResultController.isCancelled()){
        		oBaseResultController.setErrorCode(2);
        	}
            DebugLog.log(e);
        }
        finally{
        	if(oBaseResultController!=null){
        		oBaseResultController.setHttpUrlConnection(null);
        	}
        }
        if (sb != null) {
            ret = sb.toString();
        } else {
            ret = "";
        }
        return ret;
    }

    
}

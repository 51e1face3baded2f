/*
 * Common base for App Center replies: it binds the model, firmware and customLogo blocks and a few
 * host fields that these replies share. Subclasses add their own elements and, where they hold a
 * list, set the item type T. strict = false lets each reply carry tags this class does not know.
 * status has no XML annotation, so parsing never sets it; it starts at STATUS_NONE.
 */
package com.zendavel.nasapi.response.appcenter;

import android.content.Context;

import com.zendavel.apiframework.response.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AppCenterResponse<T> extends Response<T>
{
	 /**
	  * -100 marks "not set", apart from the 0 and 1 used for success and failure.
	  */
	 public static final int  	STATUS_NONE	    = -100;
	 public static final int    STATUS_SUCCESS  = 0;
	 public static final int    STATUS_FAIL     = 1;

	 /**
	  * Not bound to any tag, so it keeps STATUS_NONE after a parse unless code assigns it.
	  */
	 public int	status						    = STATUS_NONE;

     @Element(required = false)
	 public String specVersion;

     @Element(required = false)
	 public Model model;

     @Element(required = false)
	 public String hostname;

     @Element(required = false)
	 public String DemoSiteSuppurt;

     @Element(required = false)
     public Firmware firmware;

     @Element(required = false)
     public CustomLogo customLogo;



    public static class Model
     {
        @Element(required = false)
        public String   internalModelName;

        @Element(required = false)
        public String   modelName;

        @Element(required = false)
        public String   displayModelName;

        @Element(required = false)
        public String   customModelName;

        @Element(required = false)
        public String platform;

        @Element(required = false)
        public int   storage_v2;
     }

     public static class Firmware
     {
         @Element(required = false)
         public String version;

         @Element(required = false)
         public String build;

         @Element(required = false)
         public String buildTime;
     }

    public static class CustomLogo
    {
        @Element(required = false)
        public String customFrontLogo;

        @Element(required = false)
        public String customLoginLogo;
    }



    /********************************************************************
     *
     *Constructor
     *
     ********************************************************************/

    protected AppCenterResponse(Context applicationContext, Class<T> modelType)
    {
        super(applicationContext, modelType);
    }



    /**
     * Takes no Context, the form a reflective XML reader can build; the protected constructor is
     * for subclasses that pass a Context and model type on to Response.
     */
    public AppCenterResponse()
    {
        super();
    }

}

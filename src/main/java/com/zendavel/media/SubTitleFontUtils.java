/*
 * Copies a subtitle font bundled in the app's assets to a folder on external storage, with a
 * version.txt note beside it. getInstance lazily creates one shared instance bound to the first
 * Context passed. initialize then works on a new thread: it makes the folder, creates or checks
 * the version note, and copies the font if it is absent or the version check set upgradeVersion.
 * The private helpers communicate through the fontFolder, fontFile, versionFile and upgradeVersion
 * fields, so initializeFontFolder must run before any method that builds a path from fontFolder.
 * deInitialize clears those references and drops the shared instance.
 */
package com.zendavel.media;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SubTitleFontUtils
{
    private static final String TAG = "[SubTitleFontUtils] ";
    private static final String ASSETS_FONT_PATH = "fonts/unifont-7.0.06.ttf";
    private static final String FONT_FOLDER_PATH = "/Android/data/.com.zendavel";
    private static final String FONT_VERION_NOTES_NAME = "version.txt";
    private static final String FONT_STYLE_NAME = "unifont-7.0.06.ttf";
    private static final String FONT_VERSION = "1.0.0";
    /**
     * Resolved once when the instance is constructed; release sets it back to null.
     */
    private  File externalStoragePath = Environment.getExternalStorageDirectory();
    private File fontFolder;
    private File fontFile;
    private File versionFile;
    private Context context;
    /**
     * Set only in initializeFontVersionFile and read through isUpgrade. It stays false when the
     * version file had to be created.
     */
    private boolean upgradeVersion = false;

    private static SubTitleFontUtils sInstance;

    private SubTitleFontUtils(Context context)
    {
        this.context = context;

    }

    /**
     * Synchronized so concurrent first calls create a single instance. The Context of later calls
     * is ignored.
     */
    public static synchronized SubTitleFontUtils getInstance(Context context)
    {
        if (sInstance == null)
        {

            sInstance = new SubTitleFontUtils(context);
        }

        return sInstance;
    }

    /**
     * After this, the next getInstance builds a fresh instance with whatever Context it is given.
     */
    public static synchronized void deInitialize()
    {
        if (sInstance != null)
        {
            sInstance.release();
            sInstance = null;
        }
    }

    private void release()
    {
        externalStoragePath = null;
        fontFile = null;
        fontFolder = null;
        versionFile = null;
    }

    public void initialize()
    {
        DebugLog.log(TAG + "initialize");
        // File work runs off the caller's thread, and the steps inside depend on order. The folder
        // must exist before the version file is checked, and that check sets upgradeVersion before
        // isUpgrade reads it.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                initializeFontFolder();
                initializeFontVersionFile();
                if (!isSubTitleFileExisted())
                {
                    setUpSubTitleFont();
                } else
                {
                    DebugLog.log(TAG+", " + "The font file had been existed!");
                    if (isUpgrade())
                    {
                        DebugLog.log(TAG+", " + "The font version should be upgraded");
                        if (fontFolder != null)
                        {
                            // fontFile was assigned by isSubTitleFileExisted just above; it is
                            // removed so the copy below writes a new font file.
                            fontFile.delete();
                        }
                        DebugLog.log(TAG+", "+"update new version font file.");
                        setUpSubTitleFont();
                    }
                }
            }
        }).start();

    }

    private void setUpSubTitleFont()
    {
        DebugLog.log(TAG + "setUpSubTitleFont");

        // Null when the asset cannot be opened; then the failure is only logged and no font is
        // written.
        InputStream is = getFontFromAsset(context);
        if (is != null)
        {
            copyFileToStorage(is);
        }else{
            DebugLog.logE(TAG+" "+"Can't find the font file in project.");
        }
    }

    private InputStream getFontFromAsset(Context context)
    {
        AssetManager assetManager = context.getAssets();
        try
        {
            return assetManager.open(ASSETS_FONT_PATH);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the stream in 1 KB chunks to fontFolder/unifont-7.0.06.ttf and closes both streams.
     * It returns the new file, or null on IOException with nothing logged.
     */
    private File copyFileToStorage(InputStream is)
    {
        final int BUFFER_SIZE = 1024;
        try
        {
            File newFile = new File(fontFolder.getAbsolutePath() + "/" + FONT_STYLE_NAME);
            OutputStream os = new FileOutputStream(newFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            while ((length = is.read(buffer)) > 0)
            {
                os.write(buffer, 0, length);
            }
            os.close();
            is.close();
            return newFile;
        } catch (IOException e)
        {
        }

        return null;
    }

    /**
     * Builds the folder under the external storage root and returns whether it exists or was
     * created. initialize does not check the result.
     */
    private boolean initializeFontFolder()
    {
        fontFolder = new File(externalStoragePath, FONT_FOLDER_PATH);
        if (fontFolder.exists())
        {
            return true;
        } else
        {
            return fontFolder.mkdirs();
        }
    }

    private boolean isSubTitleFileExisted()
    {
        // Side effect: stores the expected font path in fontFile, which the upgrade branch of
        // initialize later deletes.
        fontFile = new File(fontFolder.getAbsolutePath() + "/" + FONT_STYLE_NAME);
        if (fontFile.exists())
        {
            return true;
        }

        return false;
    }

    private boolean isVersionFileExisted()
    {
        // Side effect: stores the path in versionFile, which initializeFontVersionFile then writes
        // to or reads.
        versionFile = new File(fontFolder.getAbsolutePath() + "/" + FONT_VERION_NOTES_NAME);
        if (versionFile.exists())
        {
            return true;
        }

        return false;
    }

    private void initializeFontVersionFile()
    {


        if (!isVersionFileExisted())
        {
            try
            {
                // First run: record FONT_VERSION. upgradeVersion keeps its false default.
                writeVersionToFile(versionFile);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        } else
        {
            // Existing note: compare it, and rewrite it with the current version when an upgrade
            // is detected.
            upgradeVersion = isFontVersonUpdate(versionFile);
            DebugLog.log(TAG+", "+"upgradeVersion:"+upgradeVersion);
            if (upgradeVersion)
            {
                try
                {
                    writeVersionToFile(versionFile);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }

    }

    private boolean isFontVersonUpdate(File versionFile)
    {
        String oldVersion = "";
        try
        {
            // A read failure is logged and the comparison below still runs with the initial value.
            oldVersion = readVersionFromFile(versionFile);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        // Upgrade is signalled when compareNASFWversion, given the stored version first and
        // FONT_VERSION second, returns a positive value.
        if (QCL_FirmwareParserUtil.compareNASFWversion(oldVersion, FONT_VERSION) > 0)
        {
            return true;
        }

        return false;

    }

    private void writeVersionToFile(File versionFile) throws IOException
    {
        boolean append = false;
        // append is false, so the file is overwritten with FONT_VERSION plus a line separator.
        FileWriter versionFileWriter = new FileWriter(versionFile, append);
        BufferedWriter versionBufferWrite = new BufferedWriter(versionFileWriter);
        String data = FONT_VERSION;
        versionBufferWrite.write(data);
        versionBufferWrite.newLine();
        versionBufferWrite.close();

    }

    private String readVersionFromFile(File versionFile) throws IOException
    {
        String readData = "";
        if (versionFile != null && versionFile.exists())
        {
            FileReader versionFileReader = new FileReader(versionFile);
            BufferedReader versionBufferReader = new BufferedReader(versionFileReader);
            // Only the first line is read. BufferedReader.readLine returns null for an empty file,
            // and that null is returned.
            readData = versionBufferReader.readLine();
            DebugLog.log(TAG+"----" + "readData:" + readData);
            versionBufferReader.close();
        }

        return readData;
    }

    /**
     * Only meaningful after initializeFontVersionFile has run, which happens on the thread started
     * by initialize.
     */
    private boolean isUpgrade()
    {

        return upgradeVersion;
    }

}

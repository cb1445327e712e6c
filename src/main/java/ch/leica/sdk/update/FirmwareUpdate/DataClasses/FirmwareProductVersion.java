/*
 * Reads a product-version JSON object, then downloads and unpacks its firmware archive. The
 * constructor requires the url, next, identifier and version keys and throws UpdateException if
 * any is missing. Reading url also fixes the archive file name and the name of a cache subfolder.
 * downloadBinaries only builds a Volley FileRequest for that url. When a response arrives, the
 * handler writes the zip into the subfolder, Decompress extracts its top-level files into a
 * sibling folder ending in _unzipped, and the extracted names are sorted into FirmwareBinary
 * objects or control-file texts, which are handed to the DownloadBinariesCallback.
 */
package ch.leica.sdk.update.FirmwareUpdate.DataClasses;

import android.webkit.URLUtil;

import ch.leica.sdk.ErrorHandling.ErrorDefinitions;
import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.ErrorHandling.UpdateException;
import ch.leica.sdk.Logging.Logs;
import ch.leica.sdk.Types;
import ch.leica.sdk.update.FirmwareUpdate.FileRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareProductVersion {


    /**
     * Both success and failure arrive through this one method. On success both lists are non-null
     * but may be empty, and errorObject is null. On every reported failure both lists are null and
     * only the ErrorObject is set.
     */
    public interface DownloadBinariesCallback
    {
        public void downloadBinariesResult(List<FirmwareBinary> files, List<String> controlFileList, ErrorObject errorObject);
    }

    private String identifier;

    private String version;

    private String next;

    private String url;


    private JSONObject productVersion;

    /**
     * Overwritten from the url's file name during construction. The default only survives when url
     * is absent, and in that case construction fails anyway.
     */
    private String firmwareFolder = "firmware";

    /**
     * JSON key names looked up by initProductVersion; each key must be present for the object to
     * be built.
     */
    private String urlStr = "url";
    private String nextStr = "next";
    private String identifierStr = "identifier";
    private String versionStr = "version";

    private ErrorObject errorObject;

  private String zipFilename;

  public FirmwareProductVersion(JSONObject productVersion) throws UpdateException {

        this.productVersion = productVersion;

        if(!this.initProductVersion()) {
            // A missing key or a JSONException makes initProductVersion return false, so no
            // half-filled instance escapes. The message falls back to fixed text when errorObject
            // has not been set.
            throw new UpdateException(errorObject != null ? errorObject.getErrorMessage() : "Invalid product version");
        }
  }

  /*
   * checks if key is in the json file
   * returns bool of result
   *
   *  @param key   string of key to be searched
   *
   */
  private boolean validateJsonKey(String key)
  {
    return productVersion.has (key);
  }

  // succeeds only if url, next, identifier and version are all present
  private boolean initProductVersion()
  {
      boolean result = false;

      boolean hasUrl = false;
      boolean hasNext = false;
      boolean hasIdentifier = false;
      boolean hasVersion = false;

      // A JSONException from any getString aborts the remaining reads, and result stays false.
      try
      {
        if (validateJsonKey(urlStr)) {
          hasUrl = true;

          url = productVersion.getString(urlStr);

          // The archive name is guessed from the url alone, with no content disposition or MIME
          // type given. The same name is later used both to save the download and to open it for
          // unzipping.
          zipFilename = URLUtil.guessFileName(url, null, null);
          // Keeps only the text before the first dot. If the guessed name is fw_1.2.zip, the
          // folder becomes /fw_1, so downloadBinaries writes to cacheDir/fw_1/fw_1.2.zip.
          firmwareFolder = "/"+zipFilename.split("\\.")[0];
        }

        if (validateJsonKey(nextStr)) {
          hasNext = true;
          next = productVersion.getString(nextStr);
        }

        if (validateJsonKey(identifierStr)) {
          hasIdentifier = true;
          identifier = productVersion.getString(identifierStr);
        }

        if (validateJsonKey(versionStr)) {
          hasVersion = true;
          version = productVersion.getString(versionStr);
        }

        if (hasUrl && hasNext && hasIdentifier && hasVersion)
        {
          result = true;
        }
  }
  catch (JSONException e) {
    Logs.log(Types.LogTypes.exception, "Json Error", e);
  }

    return result;
  }

    //getter
    public String getIdentifier() {
        // Each getter logs its value at debug level on every call before returning it.
        Logs.log(Types.LogTypes.debug, identifier);

        return identifier;
    }
    public String getVersion() {
        Logs.log(Types.LogTypes.debug, version);

        return version;
    }
    public String getNext() {
        Logs.log(Types.LogTypes.debug, next);

        return next;
    }

    public String getUrl() {
        Logs.log(Types.LogTypes.debug, url);
        return url;
    }

    private String[] segmentString(String fileSegmentInfo)
    {
        // String.split drops trailing empty strings. For example, "0A_app_1F" gives 3 parts,
        // "a_b_" gives 2, and "control" gives 1; downloadBinaries chooses its branch from this
        // count.
        return fileSegmentInfo.split("_");
    }

    /*
     * saves the files of the binary hex to the Cache Dir
     *
     */
    public FileRequest downloadBinaries(File cacheDir, DownloadBinariesCallback callback)
    {
        //saves the extracted files
        File zipFolder = new File(cacheDir +"/"+this.firmwareFolder+"/");


        // Only the request is built here. The listeners below run when the caller has queued the
        // request and Volley delivers a byte response or an error.
        FileRequest req = new FileRequest(Request.Method.GET, this.url,
            new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] response) {

                    Logs.log(Types.LogTypes.debug,"After Volley HTTP RequestFile Length: "+response.length);
                    List<FirmwareBinary> newFirmBinaries = new ArrayList<FirmwareBinary>();
                    List<String> newfirmwareControlFile = new ArrayList<String>();


                    // A zero-length body is reported as error 7112 without touching the cache.
                    if( response.length > 0 )
                    {
                        try
                        {
                            Logs.log(Types.LogTypes.debug, "URL: "+url+"\n File: "+ zipFolder+"/"+zipFilename);

                            //creates a folder (if not existent in cache) in which the downloaded zipfile is stored
                            checkDir(zipFolder);


                            //creates a filehandle to read/write the file in cache
                            File fileZipped = new File(zipFolder, zipFilename);
                            // FileOutputStream replaces any file of the same name left by an
                            // earlier download. The flush and close in finally ensure the bytes
                            // are on disk before Decompress opens the file.
                            OutputStream out = new FileOutputStream(fileZipped);
                            try
                            {
                                out.write(response);
                                Logs.log(Types.LogTypes.debug,"Saved Zipped FileLength: "+fileZipped.length());
                                Logs.log(Types.LogTypes.debug,"Download complete.");
                                out.flush();
                            } finally {
                                out.close();
                                Logs.log(Types.LogTypes.debug,"Download closed.");
                            }

                            //unzip zipped file
                            Decompress d = new Decompress(fileZipped.getName(), zipFolder.getAbsolutePath());
                            d.unzip();

                            // The extraction folder is a sibling of zipFolder rather than a child.
                            // For cacheDir/fw_1, files land in cacheDir/fw_1_unzipped.
                            String unzippedFolderPath = d.getOutputFolderUnZipped();

                            File unzippedFolder = new File(unzippedFolderPath);

                            // File.list gives no guaranteed order, so the order of the binaries
                            // and control files follows the directory listing. Files left there by
                            // earlier runs are listed too.
                            for(String fileName: unzippedFolder.list()) {
                                Logs.log(Types.LogTypes.informative,"file found: "+fileName);


                                /* check which file to process
                                 * 1. FirmwareBinary fileName: three segments separated by "_"
                                 * 2. control file fileName: no "_"
                                 */

                                String[] fileEntry = segmentString(fileName);
                                for (String s : fileEntry) {
                                    Logs.log(Types.LogTypes.debug,s+" "+fileEntry.length);
                                }


                                /*
                                 * 1 = XXXXXX, 2 = YYYY, 3 = ZZZZ
                                 *
                                 * 1. HexString, 2. String, 3. HexString
                                 */
                                if(fileName.contains(".zip")) {
                                    // nested zip files are skipped
                                }

                                else if(fileEntry.length == 3) {

                                    // Only names without ".zip" that split into exactly three
                                    // parts reach this branch. Names with two, or four or more,
                                    // parts fall through every branch and are only logged.
                                    Logs.log(Types.LogTypes.debug,"FirmwareBinary fileName: " + zipFolder.getAbsolutePath() + "/" + fileName);

                                    {
                                        File file = new File(unzippedFolder, fileName);
                                        Logs.log(Types.LogTypes.debug,"UnZippedFile: "+fileName+" File Length: "+file.length());

                                        int size = (int)file.length();
                                        byte[] byteArray = new byte[size];

                                        try {
                                            FileInputStream filestream = new FileInputStream(file);
                                            filestream.read(byteArray);
                                            filestream.close();
                                            Logs.log(Types.LogTypes.debug,"UnZippedbyteArray: "+fileName+" ByteArray Length: "+byteArray.length);
                                        }
                                        catch (Exception e) {
                                            Logs.log(Types.LogTypes.exception,"Unzipped file error. "+zipFolder.getAbsolutePath() + "/" + fileName, e);
                                            // Reporting error 999 and returning discards
                                            // everything collected so far and skips the success
                                            // callback.
                                            callback.downloadBinariesResult(null, null, new ErrorObject(999, Integer.toString(999)));
                                            return;
                                        }

                                        Logs.log(Types.LogTypes.debug,"Filesize after DeCompress: " + file.length() + " File: " + zipFolder + fileName+" Size: (bytes binary file) "+size);

                                        // The first and third segments are parsed as hexadecimal
                                        // text. "0A_app_1F" yields 10, "app" and 31, together with
                                        // the file's bytes.
                                        newFirmBinaries.add(new FirmwareBinary(
                                                Integer.parseInt(fileEntry[0], 16)
                                                , fileEntry[1],
                                                Integer.parseInt(fileEntry[2], 16), byteArray
                                        ));
                                    }

                                    }
                                    else if (fileEntry.length == 1)
                                    {
                                        // A single segment means the name contains no underscore,
                                        // so the whole file is read as a control-file text.
                                        Logs.log(Types.LogTypes.debug,"others fileName: " + zipFolder.getAbsolutePath() + "/" + fileName);

                                        // control file content
                                        String filename = unzippedFolder + "/" + fileName;

                                        try
                                        {
                                            FileReader fr = new FileReader(filename);
                                            BufferedReader br = new BufferedReader(fr);
                                            String everything;
                                            try
                                            {
                                                StringBuilder sb = new StringBuilder();
                                                String line = br.readLine();

                                                // Each line is prefixed with a newline. The lines
                                                // "a" and "b" become "\na\nb", and an empty file
                                                // becomes "".
                                                while (line != null)
                                                {
                                                    sb.append("\n");
                                                    sb.append(line);
                                                    line = br.readLine();
                                                }
                                                everything = sb.toString();
                                            }
                                            finally
                                            {
                                                // Closing the BufferedReader also closes the
                                                // FileReader it wraps.
                                                br.close();
                                            }
                                            Logs.log(Types.LogTypes.debug, "File Content: " + everything);
                                            newfirmwareControlFile.add(everything);
                                        }
                                        catch (Exception e) {
                                            Logs.log(Types.LogTypes.exception,"Unzipped file error. "+zipFolder.getAbsolutePath() + "/" + fileName, e);
                                            ErrorObject error = new ErrorObject(999, Integer.toString(999));
                                            // As with binaries, a failure on any control file
                                            // stops the loop and reports error 999 with null
                                            // lists.
                                            callback.downloadBinariesResult(null, null, error );
                                            return;
                                        }
                                    }

                                }

                            // Reached only after every listed file was handled. If no name matched
                            // either pattern, both lists are empty but still reported as success.
                            callback.downloadBinariesResult(newFirmBinaries, newfirmwareControlFile, null);

                        }
                        catch(IOException e)
                        {
                            // Catches IOException from creating or writing the zip and from unzip.
                            // Each such failure is reported with code 7110.
                            Logs.log(Types.LogTypes.exception, "ERROR: ", e);

                            ErrorObject error = new ErrorObject(7110, "File not found - File not found Inside the Zip File");

                            callback.downloadBinariesResult(null, null, error );

                        }
                    }
                    else
                    {
                        Logs.log(Types.LogTypes.debug, "Retrieved File has no bytes. ");

                        ErrorObject error = new ErrorObject(7112,ErrorDefinitions.UPDATE_EMPTY_FILE_MESSAGE);

                        callback.downloadBinariesResult(null, null, error );

                    }

                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Logs.log(Types.LogTypes.exception, error.getMessage());

                    // Volley transport or HTTP failures map to code 17000, carrying the
                    // VolleyError's localized message.
                    ErrorObject errorObj = new ErrorObject(17000, error.getLocalizedMessage());

                    //call the callback!
                    callback.downloadBinariesResult(null, null, errorObj );

                }

            }, null);

        return req;
    }


    /**
     * A non-static inner class, so it can reuse the outer checkDir. The constructor creates the
     * output folder at once, before unzip is called.
     */
    public class Decompress
    {
        private String zip;
        private String loc;

        public String getOutputFolderUnZipped() {
            return outputFolderUnZipped;
        }

        private String outputFolderUnZipped;

        /*
         *
         * zip string to zipped file
         * loc string to location the zipped file is saved and unzipped in
         */
        public Decompress(String zipFile, String location)
        {
            zip = zipFile;
            loc = location;
            outputFolderUnZipped = loc+"_unzipped";

            FirmwareProductVersion.this.checkDir(new File(outputFolderUnZipped));
        }

        public void unzip() throws IOException
        {
            // try-with-resources closes both streams even when an entry fails. Closing the
            // ZipInputStream also closes the FileInputStream beneath it.
            try (FileInputStream is = new FileInputStream(loc +"/" +zip);
                 ZipInputStream zis = new ZipInputStream(is))
            {
                ZipEntry ze;
                byte[] buffer = new byte[4096];
                int count;

                while ((ze = zis.getNextEntry()) != null)
                {
                    // Each entry is handled in stream order: directory entries create folders, and
                    // top-level files are copied.
                    Logs.log(Types.LogTypes.debug, "Decompress  -  Unzipping: "+loc +"/" + ze.getName());

                    if (ze.isDirectory())
                    {
                        dirChecker(ze.getName());
                    }
                    else
                    {
                        // entries inside subfolders are skipped
                        if(ze.getName().contains("/")) {
                            // Closing the entry skips its data. No entry whose name contains '/'
                            // is written, so every extracted file sits directly in
                            // outputFolderUnZipped.
                            zis.closeEntry();
                            continue;
                        }
                        File folder = new File(outputFolderUnZipped);
                        FirmwareProductVersion.this.checkDir(folder);



                        File unzippedFile = new File(folder, ze.getName());
                        // An existing file with the same entry name is overwritten.
                        OutputStream fout = new FileOutputStream(unzippedFile);

                        try {
                            Logs.log(Types.LogTypes.debug, "Unzipping to : "+unzippedFile.getAbsolutePath());

                            // The entry is copied in chunks of at most 4096 bytes until read
                            // returns -1 at the entry's end.
                            while ((count = zis.read(buffer)) != -1) {
                                fout.write(buffer, 0, count);
                            }

                            fout.flush();
                        }
                        finally
                        {
                            zis.closeEntry();
                            fout.close();
                        }
                    }
                }
            }
            catch(IOException e)
            {
                Logs.log(Types.LogTypes.exception, "Decompress  -  unzip: ", e);
                // The exception is rethrown after logging, so the caller's IOException handler
                // reports code 7110.
                throw e;
            }
        }

        private void dirChecker(String dir)
        {
            // Directories are resolved against loc, the folder holding the zip, not against
            // outputFolderUnZipped.
            File f = new File(loc, dir);

            if(!f.isDirectory() )
            {
                f.mkdirs();
            }
        }
    }


    /*
     * Ensures that every subfolder in the directory path <code>dir</code> is available.
     * If the subfolders are not available, they will be made.
     */
    private void checkDir(File dir)
    {
        if (!dir.isDirectory()) {
            // The result of mkdirs is ignored. If creation fails, the later FileOutputStream on
            // that path throws an IOException instead.
            dir.mkdirs();
        }
    }
}

/*
 * Copies the voice files packed in the APK into the user voice folder on a background thread, and
 * reports progress and the final result to the native side. startCopy computes the source and
 * target folders from LLTTSHelper. It then reads the APK as a zip in two passes: the first counts
 * the voice entries and the second extracts them, rebuilding each entry's subfolder under the user
 * voice folder. After each file, myProgressUpdate turns the running count into a percentage
 * string. Once the copy ends, or fails partway, the result is posted to the main thread through
 * cppAssetsCopyDone.
 */
package org.cocos2dx.tts;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.llutil.LLFileHelper;
import org.cocos2dx.llutil.LLHelp;
import org.cocos2dx.tools.LLSystemHelp;

class LLAssetHelper
{
	private static final boolean debugClass = false;

	private static final String TAG = "cocos2dj::" + LLAssetHelper.class.getSimpleName();




	/**
	 * Set by startCopy before the background task starts; the task reads it to find the APK path.
	 */
	private Context m_context = null;
	private String m_user_path = "";
	/**
	 * Set when the extraction throws, and read when the result is posted.
	 * LLTTSHelper.startVoiceCopy creates a new helper for each copy, so each copy starts with
	 * false.
	 */
	private boolean
	m_error = false;


	/* ---------- Copies the voice files from the APK on a background thread ---------------*/

	void
	startCopy(Context _ctx)
	{
		m_context = _ctx;

		try {
			// A single-thread executor runs the one copy task. The handler is bound to the main
			// looper so that the completion callback runs on the main thread.
			ExecutorService executor    = Executors.newSingleThreadExecutor();
			Handler         handler    = new Handler(Looper.getMainLooper());

			executor.execute(() ->
			{
				//background thread code here

				String zipEntrySep  = LLHelp.fileSep()  + LLTTSHelper.getAppVoiceFolder() + LLHelp.fileSep();
				String userVoiceFolder  = LLTTSHelper.getUserVoiceFolderFull();
        String fromFolder      = LLTTSHelper.getAppVoiceFolder();
        String startAtFolder   = LLTTSHelper.getUserVoiceFolderStart();
        String endAtFolder     = LLTTSHelper.getUserVoiceFolderEnd();


        // Builds the folder chain from the user root down to the voice suffix and version before
        // any file is written into it.
        LLFileHelper.createSubFolders(/* no context on purpose */null,startAtFolder,endAtFolder,0) ;

        ApplicationInfo ai               = m_context.getApplicationInfo();
        // sourceDir is the path of the installed APK, which is a zip file, so ZipFile can read the
        // packed assets from it.
        String          pathToApkAssets  = ai.sourceDir;

        try (ZipFile zipFile = new ZipFile(pathToApkAssets)) {
          //---------- First count the entries to extract --------------

          int count=0;
          // The first pass only counts matching entries into max, so progress can be shown as a
          // fraction of the total.
          int max=0;
          Enumeration<? extends ZipEntry> entries = zipFile.entries();
          while (entries.hasMoreElements()) {
            ZipEntry zipentry   = entries.nextElement();
            String   entry_path = zipentry.getName();

            if( entry_path.contains(zipEntrySep))
              max++;
          }


          String fileSep=LLHelp.fileSep();

          entries = zipFile.entries();
          while (entries.hasMoreElements()) {
            ZipEntry zipentry   = entries.nextElement();
            String   entry_path = zipentry.getName();

            if ( entry_path.contains(zipEntrySep) ) {
              count++;

              int pointer=0;
              int offset=0;
              String part="";

              // For "assets/voices/V/en/f.dat" the pointer lands just after "voices/V/" (index
              // 16), and the last separator is at 18, so part is "en". For "assets/voices/V/f.dat"
              // the pointer (16) is past the last separator (15), so part stays empty.
              offset=fromFolder.length() + fileSep.length();
              pointer=zipentry.getName().indexOf(fromFolder)+ offset ;
              int lastSepPointer=entry_path.lastIndexOf(fileSep);

              if(pointer < lastSepPointer){
                part=entry_path.substring(pointer,lastSepPointer);
              }


              // Recreates the entry's subfolder under the user voice folder so the file has a
              // place to go.
              LLFileHelper.createSubFolders(/* no context on purpose */null,userVoiceFolder,part,0) ;

              String targetPath=LLHelp.addTrailingSep(userVoiceFolder);
              targetPath+=part;


              lastSepPointer+=fileSep.length();
              // targetName is everything after the last separator, "f.dat" in the example, so the
              // file lands at userVoiceFolder/en/f.dat.
              String targetName=entry_path.substring(lastSepPointer,entry_path.length());
              String fullPath=LLHelp.addTrailingSep(targetPath)+targetName;

              // An existing file at the target is deleted so the copy replaces it; a failed delete
              // is only logged.
              if (LLFileHelper.doesItExist(fullPath)) {
                File l_file=new File(fullPath);
                boolean deleted = l_file.delete();
                if (deleted){
                  Log.v(TAG, "  > delete the file:  " + fullPath);
                }else
                  Log.v(TAG, "  > can't delete the file ! " + fullPath);
              }


              File target = new File(targetPath, targetName);

              target.createNewFile();

              // Streams the entry in 1000-byte chunks; try-with-resources closes both streams even
              // if a read or write throws.
              try (FileOutputStream fout = new FileOutputStream(target);
                   InputStream inputstream = zipFile.getInputStream(zipentry)) {
                byte[]              buffer = new byte[1000];
                int read = 0;

                while ( (read = inputstream.read(buffer, 0, 1000)) != -1) {
                  fout.write(buffer, 0, read);
                }
                fout.flush();
              }

              // Progress is sent once per extracted file, with the running count against the total
              // from the first pass.
              myProgressUpdate(count,max);

            }
          }



        } catch(Exception e){
          // Any exception ends the loop, so later entries are not copied, and m_error makes the
          // callback report failure.
          Log.v(TAG, "extractVoicesFromAssets Exception"+e.toString());
          Thread.interrupted();
          m_error    = true;
        }


        // back on the main thread once the copy is done
        handler.post(() ->
        {
          // Runs on the main thread: 1 when the extraction finished without an exception, 0
          // otherwise.
          LLSystemHelp.cppAssetsCopyDone( ! m_error ? 1:0  );
        });

      });
      // shutdown lets the submitted copy task run to the end but accepts no new tasks.
      executor.shutdown();
		}catch(Exception e){}

	} // end startCopy

	protected void
	myProgressUpdate(Integer... progress) {
		// Returns without sending anything unless there are exactly two values (count, total), the
		// total is non-zero (which avoids dividing by zero), and the count is non-zero with a
		// decimal form of at most 10 characters.
		if (progress.length != 2 )
			return;
		if( progress[1] == 0 )
			return;
    if( progress[0] == 0 )
      return;

    if( (""+progress[0]).length() > 10 )
      return;

		if( (""+progress[0]).matches("[0-9.]*") )
		{
      // The float division keeps the fraction until the cast: 3 of 8 gives 37.5, cut down to
      // "37%".
      String  msg = ((int)(100.0f*progress[0] / progress[1])) + "%";
      LLSystemHelp.cppUpdateLoadingIndicator( msg );
		}else{
      // A negative count has a "-" that fails the pattern, so a blank message is sent instead of a
      // percentage.
      LLSystemHelp.cppUpdateLoadingIndicator( " " );
    }
	}




} // end LLAssetHelper

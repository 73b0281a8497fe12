/*
 * Static bridge for text-to-speech: it builds the voice folder paths, starts the voice copy,
 * places a dictionary file, and passes speech requests to the activity's LLTTSPlayer. Voice paths
 * are built from the native user root, voice suffix and version, so the native library must answer
 * those calls before any path is used. startVoiceCopy clears the old voice folder and starts an
 * LLAssetHelper copy that finishes in the background. Speech calls return false when the activity
 * has no player. Otherwise they forward the request, and the native side is told through
 * cppDidFinishSpeaking when speaking stops or fails to start.
 */
package org.cocos2dx.tts;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.llutil.LLFileHelper;
import org.cocos2dx.llutil.LLHelp;
import org.cocos2dx.tools.LLSystemHelp;

public class LLTTSHelper
{
  private static final boolean debugClass = false;

  /**
   * Log prefix for this class.
   */
  private static final String TAG = "cocos2dj::" + LLTTSHelper.class.getSimpleName();
  


	
	
	
	
	//---------- TTS Voice section  ---------------
	
	static public native String
	cppTTSExternalVoiceVersion();
	
	/**
	 * The voice suffix and version from the native side make up the user voice path, and the
	 * version also names the voice folder inside the APK.
	 */
	static public native String
	cppTTSExternalVoiceSuffix();
	
	/**
	 * Called with 1 by the player's end-of-speech event, after an explicit stop, and when starting
	 * speech throws.
	 */
	static public native void
	cppDidFinishSpeaking(int _status);

	/* cpp side */
	static public native void cppWillSpeakAtLocation(int index);

	
	//---------- end   TTS Voice section  ---------------
	
	
  
	
	
  
  
  
  public static boolean startVoiceCopy(LLAppActivity appActivity)
  {
	  String unzipExternalFolder = getUserVoiceFolderFull();
	  // The folder removed is the one under the user root named by the first folder of the voice
	  // suffix, so the whole voice tree below it is cleared before the new copy.
	  String firstUnzipSubfolder = LLFileHelper.firstFolderFromPath(cppTTSExternalVoiceSuffix());
	  String rootUnzipFolder     = LLHelp.addTrailingSep(getUserVoiceFolderStart())+firstUnzipSubfolder;
	  File externalDir           = new File(rootUnzipFolder);
	  LLFileHelper.deleteFolders(externalDir);
	  
    // The copy runs in the background, so true is returned at once; the real outcome arrives later
    // through cppAssetsCopyDone.
    LLAssetHelper lAssetHelper = new LLAssetHelper();
    lAssetHelper.startCopy(appActivity);

    return true;
  }

  
  
	
	
	
  

  public static boolean updateAndroidExceptionsFiles(String dicoFilePath, String dicoFileName)
  {
   /* copy the dictionary file into every NLP folder under the user voice root */
   recurseToCopyDicoFile(dicoFilePath, dicoFileName, getUserVoiceFolderStart());

    return true;
  }

  
  /**
   * 
   * @param _from        file to copy
   * @param _target      name of the copy inside each NLP folder
   * @param _targetPath  folder to search
   */
  private static boolean recurseToCopyDicoFile(String _from, String _target, String _targetPath)
  {
      boolean found=false;

	  // Returns false only when the source file is missing, the start folder is missing, or the
	  // folder is empty; any other path ends with true.
	  File file = new File(_from);
	  if( ! file.exists()){
		  return found;
	  }

	  try {
		  File target = new File(_targetPath);
		  if( ! target.exists()){
			  return found;
		  }

			  // listFiles gives null for a path that is not a readable directory; the
			  // NullPointerException from reading its length is caught below, and the method
			  // returns true.
			  File[] files = target.listFiles();

			  if(files.length==0){ 
				  return found;
			  }

			  for(File l_file:files)
			  {
				  if(l_file.isDirectory()){

					  String folderName=l_file.getName();

					  String destination= LLHelp.addTrailingSep(_targetPath)+folderName;

					  // An "NLP" folder gets a copy of the file under the target name and is not
					  // searched further; every other subfolder is searched in turn.
					  if(folderName.equals("NLP")){

						  try (InputStream in = new FileInputStream(new File(_from));
							  OutputStream out = new FileOutputStream(new File(LLHelp.addTrailingSep(destination)+_target))) {
							  byte[] buf = new byte[1024];
							  int len;
							  // Copies in 1024-byte chunks until read returns -1; a copy error is
							  // logged and the loop moves on to the next folder.
							  while ((len = in.read(buf)) > 0) {
								  out.write(buf, 0, len);
							  }
							  out.close();
							  in.close();
						  }catch(Exception e){
					      Log.d(TAG, "  > copy error ");

						  }

					  }else{
						  recurseToCopyDicoFile(_from, _target, destination);
					  }
				  }

			  }
	  	
	  }catch(NullPointerException e){
	      
	      }

      return true;
    }





  static public String
  getAppVoiceFolder()
  {
	  // Path of the voice files inside the APK: "voices", a separator, then the native voice
	  // version.
	  return "voices" + LLHelp.fileSep() + cppTTSExternalVoiceVersion();
  }

  static public String
  getUserVoiceFolderFull()
  {
	  // The full path is the user root, then the voice suffix, then the version. With root R,
	  // suffix S and version V it reads R/S/V.
	  return LLHelp.addTrailingSep(getUserVoiceFolderStart()) + getUserVoiceFolderEnd();
  }


  static public String
  getUserVoiceFolderStart()
  {
	  return LLSystemHelp.cppGetUserRoot();
  }

  static public String
  getUserVoiceFolderEnd()
  {
	  return LLHelp.addTrailingSep(cppTTSExternalVoiceSuffix()) + cppTTSExternalVoiceVersion();
  }


  

  public static boolean createTTSPlayer(LLAppActivity _appActivity)
  {
	  // initTTS creates the engine and loads voices; the result is false when there is no player
	  // or no voice was found.
	  LLTTSPlayer lLTTSPlayer = _appActivity.getLLTTSPlayer();
	  if(lLTTSPlayer==null)
		  return false;
	  
	  lLTTSPlayer.initTTS();

	  String bestVoice = lLTTSPlayer.getCurrentVoice();
	  if (bestVoice.equals("")) 
	     return false;

	  return true;
  }


  /**
   * 
   * @param _appActivity
   * @return boolean
   */
	public static boolean reloadVoices(LLAppActivity _appActivity)
        {
          LLTTSPlayer lLTTSPlayer = _appActivity.getLLTTSPlayer();
          if(lLTTSPlayer==null)
            return false;
          
          boolean couldLoadVoices;
          try{
            couldLoadVoices = lLTTSPlayer.tryLoadVoices();
            // False only when loading found no voice and no earlier voice is still current; a
            // voice kept from an earlier load counts as success.
            if ( ! couldLoadVoices && lLTTSPlayer.getCurrentVoice().equals("") ){
              couldLoadVoices = false;
            }else{
              couldLoadVoices = true;
            }
          }catch(NullPointerException e){
            // A NullPointerException during loading, such as from a missing engine, is treated as
            // a failed load.
            couldLoadVoices = false;
          }
          
          return couldLoadVoices;
        }
  

  
  public static String getState(LLAppActivity _appActivity)
  {
    LLTTSPlayer lLTTSPlayer=null;
    try{
      lLTTSPlayer = _appActivity.getLLTTSPlayer();
    }catch(Exception e){
      // The string "null" is returned when reading the player throws, for example with a null
      // activity, or when there is no player.
      return "null";
    }

    if(lLTTSPlayer==null)
      return "null";
    
    return lLTTSPlayer.getState();
  }
  
  /**
   * 
   * @param _appActivity
   * @param string
   * @return boolean
   */
  public static boolean speak(LLAppActivity _appActivity, String string)
  {
    LLTTSPlayer lLTTSPlayer = _appActivity.getLLTTSPlayer();
    if(lLTTSPlayer==null)
      return false;
    lLTTSPlayer.speak(string);
    return true;
  }
  
  public static boolean setVoiceRate(LLAppActivity _appActivity, float _rate)
  {
    LLTTSPlayer lLTTSPlayer = _appActivity.getLLTTSPlayer();
    if(lLTTSPlayer==null)
      return false;
    lLTTSPlayer.setVoiceRate(_rate);
    return true;
  }

  public static boolean setSpeakerName(LLAppActivity _appActivity, String _speakerName)
  {
    LLTTSPlayer lLTTSPlayer = _appActivity.getLLTTSPlayer();
    if(lLTTSPlayer==null)
      return false;
    lLTTSPlayer.setSpeakerName(_speakerName);
    return true;
  }

  public static boolean startSpeakingText(LLAppActivity _appActivity, String _text)
  {
    LLTTSPlayer lLTTSPlayer = _appActivity.getLLTTSPlayer();
    if(lLTTSPlayer==null)
      return false;
    
    try{
      // If starting speech throws, the native side is told that speaking finished, so it does not
      // keep waiting for an end event.
      lLTTSPlayer.startSpeakingText(_text);
    }catch(Exception exc){
      LLTTSHelper.cppDidFinishSpeaking(1);
    }
    
    return true;
  }

  public static boolean stopSpeaking(LLAppActivity _appActivity)
  {
    LLTTSPlayer lLTTSPlayer = _appActivity.getLLTTSPlayer();
    if(lLTTSPlayer==null)
      return false;
    
    lLTTSPlayer.stopSpeaking();

    // The finish callback is sent right after the stop, whatever events the engine raises.
    LLTTSHelper.cppDidFinishSpeaking(1);
    return true;
  }
	
	
//---------- end   LLTTSHelper ---------------
}

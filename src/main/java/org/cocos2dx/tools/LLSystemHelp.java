/*
 * Static entry points that take the app activity and pass requests on to it, to its billing
 * helper, or to the export, print, file and rating helpers. Most of them return a boolean: some
 * report the helper's own result, while others return true whatever the helper did. The native
 * methods declared at the top are implemented in the native library, and other Java classes call
 * them to notify it. LLAssetHelper, for example, sends copy progress through
 * cppUpdateLoadingIndicator and the final result through cppAssetsCopyDone. No state is kept here
 * besides the log tag.
 */
package org.cocos2dx.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.print.PrintHelper;

import java.io.File;

import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.llutil.LLConnectivity;
import org.cocos2dx.llutil.LLExport;
import org.cocos2dx.llutil.LLFileHelper;
import org.cocos2dx.llutil.LLPathHelp;
import org.cocos2dx.llutil.LLPrint;
import org.cocos2dx.store.RatingAPI;

public class LLSystemHelp
{
  private static final boolean debugClass = false;

  /**
   * Prefix for every log line written by this class, so its messages can be filtered together.
   */
  private static final String TAG = "cocos2dj::" + LLSystemHelp.class.getSimpleName();

	
	/**
	 * Implemented natively. cppGetUserRoot gives the root folder that the voice paths in
	 * LLTTSHelper are built on. cppAssetsCopyDone takes 1 for success and 0 for failure.
	 */
	public static native void cppOrientationChanged(int _notif);
	public static native void cppLLnotify(String _notif);
	public static native void cppAssetsCopyDone(int _success);
	public static native void
	cppUpdateLoadingIndicator(String _msg);
	
	public static native void
	ccpUnzipIsReady();
	
	public static native String
	cppGetUserRoot();
	
	public static native String
	cppCommunicationTest();
	
  /**
   * Forwards the resume order to the activity.
   * 
   * @param _appActivity
   * @param _order
   * @return false when there is no activity
   */
  public static boolean
  resumeSystem(LLAppActivity _appActivity, int _order)
  {
    
    // Stays false when there is no activity; otherwise the activity's own answer is returned.
    boolean res=false;
    if(_appActivity!=null){
        res=_appActivity.resumeSystem(_order);
    }
    
    return res;
  }
  
  
  
  /**
   * Lets the activity check the java side
   * @param _appActivity
   * @return boolean
   */
  public static boolean
  checkJava(LLAppActivity _appActivity)
  {
    _appActivity.checkJava();
    return true;
  }
  
  

	public static boolean isDeviceSleeping(LLAppActivity appActivity)
	{
		if(appActivity!=null){
			try{
				// The result is inverted because the activity reports whether the app is awake.
				return !appActivity.isAppAwake();
			}catch(Exception e){
				Log.d(TAG, "  > exception " + e);
			}
		}
		// Reached with a null activity or when the awake check throws, so an unknown state is
		// reported as sleeping.
		return true;
	}
  
  
	public static boolean
	spellCheck(LLAppActivity appActivity, String _string)
	{
		// No activity means the text is reported as not checked, so the result is false.
		boolean res=false;
		if(appActivity!=null){
			res = appActivity.spellCheck(_string);
		}
		return res;
	}
	
	
	public static boolean
	startAutoSpellCheck(LLAppActivity appActivity)
	{
		if(appActivity!=null){
			appActivity.startAutoSpellCheck();
		}
		// Returns true even when there is no activity to start the check on.
		return true;
	}
	

	public static boolean
	isSpellCheck(LLAppActivity appActivity)
	{
		// False without an activity; otherwise the activity reports whether spell checking is on.
		boolean res=false;
		if(appActivity!=null){
			res = appActivity.isSpellCheck();
		}
		return res;
	}
	
  
  public static boolean goToAppSettings(LLAppActivity _appActivity)
  {
    // Opens the system app-details screen for this package, with the package name supplied by
    // LLPathHelp.
    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                          Uri.fromParts("package", LLPathHelp.packageName(_appActivity), null));
    
    // FLAG_ACTIVITY_NEW_TASK launches the settings screen in a task of its own.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    _appActivity.startActivity(i);
    
    return true;
  }
	
	
	
	
	
  /**
   * 
   * @param c
   * @return boolean
   */
  public static boolean isOnline(Context c) {
		try{
			// Any exception thrown by the connectivity check is logged and reported as offline.
			return LLConnectivity.isConnected(c);
		}catch(Exception e){
			Log.d(TAG, "  > exception " + e);
		}
		return false;
	}
  

  
	static public String getUserCountry(LLAppActivity appActivity)
	{
	    String country;

	    // Below API 24 (N) the single Configuration.locale is read; from N on, the first entry of
	    // the locale list is used. Locale.getCountry gives an empty string when the locale has no
	    // country.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
	        country = appActivity.getResources().getConfiguration().locale.getCountry();
	    }
	    else{
	        country = appActivity.getResources().getConfiguration().getLocales().get(0).getCountry();
	    }
	    return country;
	}

  
  /**
   * 
   * @param _appActivity
   * @return boolean
   */
  public static boolean
  updateStoreInfo(LLAppActivity _appActivity)
  {
    boolean res=false;
    // The activity and its billing helper are both checked first; if either is missing the result
    // is false and nothing is sent to the store.
    if(_appActivity!=null && _appActivity.getBillingHelper()!=null)
      res=_appActivity.getBillingHelper().updateStoreInfo();
    return res;
  }
  

  /**
   * 
   * @param _appActivity
   * @return the billing helper's restore action
   */
  public static boolean
  getRestoreAction(LLAppActivity _appActivity)
  {
    boolean res=false;
    // Same guard as updateStoreInfo: without an activity or billing helper the restore action
    // reads as false.
    if(_appActivity!=null && _appActivity.getBillingHelper()!=null)
      res=_appActivity.getBillingHelper().getRestoreAction();
    return res;
  }
  
  
  public static boolean
  purchase(LLAppActivity _appActivity, String _productId)
  {
    boolean res=false;
    // The product id goes to the billing helper unchanged; the result is false when no helper can
    // take it.
    if(_appActivity!=null && _appActivity.getBillingHelper()!=null)
      res=_appActivity.getBillingHelper().purchase(_productId);
    return res;
  }
  
  


  /**
   * 
   * @param _appActivity
   * @return  always true
   */
  public static boolean
  doNativeRateApp(LLAppActivity _appActivity)
  {
    // The rating attempt runs only when there is an activity, and the caller gets true either way,
    // so it cannot tell whether a rating prompt was shown.
    if(_appActivity!=null)
    {
      RatingAPI.tryNativeRate(_appActivity);
    }
    return true;
  }
    
  
  
  /**
   * 
   * @param _appActivity
   * @return  boolean
   */
  public static boolean
  sendInfoFromStore(LLAppActivity _appActivity)
  {
    boolean res=false;
    // Same guard as the other billing calls: false when there is no activity or billing helper.
    if(_appActivity!=null && _appActivity.getBillingHelper()!=null)
      res=_appActivity.getBillingHelper().sendInfoFromStore();
    return res;
  }


  /**
   * To offer the User to export a file
   * @param _folder
   * @param _filePrefix
   * @return  always true
   */
  public static boolean
  exportFile( LLAppActivity _appActivity, String _title, String _message, String _extension, String _folder, String _filePrefix)
  {
    
    // LLExport does the work and its outcome is not reported back here.
    LLExport.exportFile(_appActivity, _title, _message, _extension, _folder, _filePrefix);
  
    return true;
  }

  public static boolean importFile(LLAppActivity _appActivity,String _importPath)
  {
      // The path is stored on the activity before LLExport.importFile is called.
      _appActivity.setImportPath(_importPath);
      LLExport.importFile(_appActivity, 1);
      return true;
  }
  
  public static boolean
  setImportPath(LLAppActivity _appActivity, String _importPath)
  {
      _appActivity.setImportPath(_importPath);
      return true;
  }
  

  
  /**
   * Prints an image file through LLPrint
   * @param _appActivity
   * @param _path
   * @param _filename
   * @return
   */
  public static boolean askPrintImageFile(LLAppActivity _appActivity, String _path, String _filename)
  {
    // Returns the boolean that LLPrint reports.
    return LLPrint.printImageFile(_appActivity, _path, _filename);
  }
  
  
  /**
   *  Prints a PDF file through LLPrint
   * @param _appActivity
   * @param _path
   * @param _filename
   * @return
   */
  public static boolean askPrintPdfFile(LLAppActivity _appActivity, String _path, String _filename, int _a4Letter, int _portrait0Landscape)
  {
    return LLPrint.printPdfFile(_appActivity, _path, _filename, _a4Letter, _portrait0Landscape);
  }
  
  


  /**
   * 
   * @param _appActivity
   * @return true if the system supports printing
   */
  public static boolean isPrintSupported(LLAppActivity _appActivity)
  {
      new PrintHelper(_appActivity);
      // The answer comes from the static PrintHelper.systemSupportsPrint check.
      return PrintHelper.systemSupportsPrint();
  }



  /**
   * 
   * @return true if PDF is supported
   */
  public static boolean isPdfSupported()
  {
      boolean res;
      // PDF counts as supported from API 19 (KITKAT) on, and as unsupported below that.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
          res=true;
      }else{
          res=false;
      }
      return res;
  }



  
  
  
  /**
   * Writes a PDF from the page images through LLPrint.
   */
  public static boolean writePdfFromImages(LLAppActivity _appActivity,
                                           String _imagesPathList,
                                           String _outputFileDir,
                                           String _filename,
                                           int _pageWidth,
                                           int _pageHeight,
                                           int _dpi,
                                           int _widthImages)
  {
      // The image list and the page size and dpi values go to LLPrint unchanged; true is returned
      // whatever it produces.
      LLPrint.writePdfFromImages( _appActivity,
                                 _imagesPathList,
                                 _outputFileDir,
                                 _filename,
                                 _pageWidth,
                                 _pageHeight,
                                 _dpi,
                                 _widthImages);
    
    return true;
  }



  /**
   * 
   * @param _output
   * @param _list
   * @return boolean
   */
  public static boolean
  zipFilePaths(LLAppActivity _appActivity, String _output, String _list)
  {
    // The zip, unzip, sub-folder and clear-directory calls below pass their arguments straight to
    // LLExport or LLFileHelper and return that helper's result.
    return LLExport.zipFilePaths(_appActivity, _output, _list);
  }




  /**
   * 
   * @param _output
   * @param _list
   * @return boolean
   */
  public static boolean
  zipFilePathsAndExport(LLAppActivity _appActivity, String _zipMethod, String _appId, String _prefixPath, String _output, String _list, String _targets)
  {
    return LLExport.zipFilePathsAndExport(_appActivity, _zipMethod, _appId, _prefixPath, _output, _list, _targets);
  }
  
	
	
	
	
	
	/**
	 * Extract directory
	 * @param _from
	 * @param _to
	 * @return Boolean
	 */
	public static boolean
	unzipFilePaths(LLAppActivity _appActivity, String _from, String _to)
	{
    return LLExport.unzipFilePaths(_appActivity, _from, _to);
	}

	
	
  
    /**
     * Creates the sub folders _zip under _from
     * @param _from
     * @param _zip
     * @return boolean
     */
  public static boolean
  createSubFolders(LLAppActivity _appActivity, String _from, String _zip, int _opt)
  {
    return LLFileHelper.createSubFolders(_appActivity, _from,  _zip, _opt);
  }
  

  /**
   * @param _to
   * @return boolean
   */
  public static boolean
  clearDirectory(LLAppActivity _appActivity, String _to, int _opt)
  {
    
        return LLFileHelper.clearDirectory(_appActivity, _to, _opt);
  }
  
  
  

	/**
	 * Delete a particular file
	 * @param _appActivity
	 * @param _fname
	 * @return
	 */
	public static boolean
	deleteFile(LLAppActivity _appActivity, String _fname)
	{
	  boolean status=false;

		File f = null;
		try{
			// A null name makes the File constructor throw a NullPointerException, which the catch
			// swallows, so status stays false.
			f = new File(_fname);
			// A missing file counts as deleted. A path naming a directory, or a delete that fails,
			// gives false. For example, a path to a file that is not there returns true without
			// touching the disk.
			if(!f.exists())
				status=true;
			else if(!f.isFile()){
			  status=false;
			}else if(!f.delete()){
			  status=false;
			}else
			  status=true;

		}catch(NullPointerException e){
		}

		return status;
	}
	
//---------- end   LLSystemHelp ---------------
}

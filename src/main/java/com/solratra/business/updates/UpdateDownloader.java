/*
 * Takes a space-separated list of update names, queues the ones not handled yet and fetches each
 * over FTP into the app's private csq_files folder. Each file is checked against an XML manifest
 * that gives its expected name and MD5. startUpdate fills the pending list through
 * processUpdateString, then downloadRequestedFiles walks it, unzipping menus and storing new
 * versions in AppState. Each downloadFile call runs one FTP session in which
 * downloadFileAndChecksum finds the directory, transfers and verifies. The pending and downloaded
 * lists persist across calls, so names already handled are skipped by later updates.
 */
package com.solratra.business.updates;

import android.content.Context;

import com.solratra.android.ui.MenuActivity;
import com.solratra.android.utils.AndroidInfo;
import com.solratra.android.utils.Constants;
import com.solratra.business.communications.Comms;
import com.solratra.business.communications.DetectConnection;
import com.solratra.business.config.AppState;
import com.solratra.infraestructure.data.Compression;
import com.solratra.infraestructure.utils.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateDownloader
{
	private Context context;
	private ArrayList<String> myFilesToDownload;
	/**
	 * Names handled by this instance; never cleared, so a repeated name in a later update string
	 * is ignored.
	 */
	private ArrayList<String> myDownloadedFiles;
	private AppState myAppState;
	private FTPClient myFtp = null;
	private File myDownloadFolder;
	
	public UpdateDownloader(Context context, AppState appState, Comms comm)
	{
		this.context = context;		
		this.myAppState = appState;		
		myFilesToDownload = new ArrayList<String>();
		myDownloadedFiles = new ArrayList<String>();
		// Same folder Compression.unzip reads from and extracts into, so a menu archive saved here
		// is unpacked in place.
		myDownloadFolder = context.getDir("csq_files", Context.MODE_PRIVATE);
	}
	
	public int getPendingFiles()
	{
		return myFilesToDownload.size();
	}
	
	/**
	 * True only when something was pending and every file pending at that moment was handled in
	 * this run; exceptions become false.
	 */
	public boolean startUpdate(String updateString)
	{
		boolean result = false;
		try
		{
			if( processUpdateString(updateString) )
			{				
				result = downloadRequestedFiles();				
			}
		} catch (Exception e)
		{			
			e.printStackTrace();
		}
		
		return result;
	}
	
	private boolean processUpdateString( String updateString)
	{
		boolean result = false;
		String fileName;
		boolean foundInArray = false;
		String[] fileNames = updateString.split(" ");
		for(String updateFile : fileNames)
		{
			fileName = updateFile;
			foundInArray = myFilesToDownload.contains(fileName) || myDownloadedFiles.contains(fileName);			
			if (foundInArray == false )
			{
				// Only one menu version is kept pending at a time
				if (fileName.contains(Constants.MENU_UPDATE_PATTERN) )
				{
					for (String file : myFilesToDownload )
					{
						if (file.contains(Constants.MENU_UPDATE_PATTERN) )
						{
							myFilesToDownload.remove(file);
							// Breaking right after the removal stops the loop from iterating a
							// list it just changed, which would throw
							// ConcurrentModificationException.
							break;
						}
					}
				}
				myFilesToDownload.add(fileName);
			}			
		}
		// Also true when nothing new arrived but earlier names are still pending, so those get
		// retried.
		if( myFilesToDownload.size() > 0 )
		{
			result = true;
		}		
		return result;
	}
	
	private boolean downloadRequestedFiles()
	{	
		boolean result = false;
		int updateFileCount = myFilesToDownload.size();
		// Files downloaded by an earlier update of this instance do not count for this one
		int downloadedBefore = myDownloadedFiles.size();
		// Makes exactly two passes, since updateFileCount never changes; the second pass sees only
		// names still pending after the first.
		int updateRetries = 2;
		boolean downloadOk;
		while( updateFileCount > 0 && updateRetries > 0)
		{
			for( String fileToDownload : myFilesToDownload)
			{
				if( fileToDownload.contains(Constants.CONFIG_UPDATE_PATTERN))
				{
					downloadOk = downloadFile(fileToDownload);
					if( downloadOk )
					{
						try
						{
							// The version is the integer formed by everything from index 6 on; a
							// non-numeric tail throws and ends the whole update with false.
							myAppState.setConfigVersion(Integer.valueOf(fileToDownload.substring(6)));
						}
						catch (Exception e)
						{
							e.printStackTrace();
							return result;
						}
					}
				}
				else if( fileToDownload.contains(Constants.MENU_UPDATE_PATTERN) )
				{					
					downloadOk = downloadFile(fileToDownload);	
					if (downloadOk )
					{
						Compression.unzip(context, Constants.MENU_ZIP_FILE_NAME);
					}
					else			
					{
						// A failed menu download ends the update at once, while a failed config
						// download stays pending for the second pass.
						return result ;
					}
					if( downloadOk)
					{
						try
						{
							myAppState.setMenuVersion(Integer.valueOf(fileToDownload.substring(4)));
						} catch (Exception e)
						{
							e.printStackTrace();
							return result;
						}
					}
				}
				else 
				{
					// Names matching neither pattern are marked handled without any transfer.
					downloadOk = true;
				}
				if( downloadOk )
				{
					myDownloadedFiles.add(fileToDownload);					
				}
			}
			
			// Pruned in a separate loop because removing inside the loop over myFilesToDownload
			// would break that iteration.
			for (String file : myDownloadedFiles)
			{
				if (myFilesToDownload.contains(file))
				{
					myFilesToDownload.remove(file);
				}
			}
			updateRetries--;
		}
		
		if( myFilesToDownload.isEmpty() )
		{
			myAppState.setRebootRequired(true);
		}		
				
		// Counts only downloads added by this call; e.g. with 3 handled earlier, 2 pending and
		// both fetched, 5 - 3 equals 2 and the result is true.
		if(myDownloadedFiles.size() - downloadedBefore == updateFileCount )
		{
			result = true;
		}
		return result;
	}

	public boolean downloadFile(String updateFile)
	{
		return downloadFile(updateFile, FTP.BINARY_FILE_TYPE);
	}
	
	/**
	 * Each call runs a full session: connect and log in if needed, fetch and verify one file, log
	 * out; every failure path returns false and the finally block drops the connection.
	 */
	public boolean downloadFile(String updateFile, int transferType)
	{
		boolean result = false;
		if (myFtp == null)
		{
			myFtp = new FTPClient();
		}				
		
		try
		{
			String publicHostName = MenuActivity.myAppConfig.getFtpUpdatesIp();
			String privateHostname = MenuActivity.myAppConfig.getFtpUpdatesPrivateIp();
			boolean ftpSuccess=false;			
			boolean isPrivateNetwork = new DetectConnection().isPrivateNetwork();
			if( isPrivateNetwork )
			{
				ftpSuccess = tryConnection(myFtp,privateHostname);
			}
			else
			{
				ftpSuccess = tryConnection(myFtp,publicHostName);
			}
			if( ftpSuccess)
			{
				// Checks the reply to the last command sent on this connection; anything but a 2xx
				// completion disconnects and fails.
				int reply = myFtp.getReplyCode();
				if( FTPReply.isPositiveCompletion(reply))
				{
					if( myFtp.isConnected() )
					{
						if( downloadFileAndChecksum(updateFile) == false )
						{
							return result;
						}	
						myFtp.logout();
						myFtp.disconnect();
					}
					else
					{
						//PROBLEM with network
						return result;
					}
				}
				else
				{
					myFtp.disconnect();
					return result;	
				}				
			}
			else
			{
				//PROBLEM with network
				return result;
			}
			
			
			result = true;
		} catch (Exception e)
		{			
			e.printStackTrace();		
		}
		finally
		{
			// A failed download ends its session too, so the next one starts in the root folder
			try
			{
				if (myFtp.isConnected())
				{
					myFtp.disconnect();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Connects, enters passive mode, logs in and sets binary transfers only when not already
	 * connected, reusing an open connection as is; any exception gives false.
	 */
	private boolean tryConnection(FTPClient myFtp, String hostName)
	{
		boolean result=false;
		try
		{
			if (!myFtp.isConnected())
			{
				myFtp.connect(hostName);
				myFtp.enterLocalPassiveMode();
				myFtp.login(MenuActivity.myAppConfig.getFtpUpdatesUser(),
						MenuActivity.myAppConfig.getFtpUpdatesPwd());			
				myFtp.setFileType(FTP.BINARY_FILE_TYPE);
			}
			result=true;
		}
		catch(Exception e)
		{			
			
		}
		return result;
	}
	
	/**
	 * Must run logged in at the server root: enters the first listed directory whose name appears
	 * in updateFile (never "app"), or "img" for image names, and fetches the manifest before the
	 * file. Menu names map to "menu" + updateFile.substring(4) + ".zip", so a tail of 12 gives
	 * menu12.zip.
	 */
	private boolean downloadFileAndChecksum(String updateFile) throws Exception
	{
		String fileName = "";
		File file = null;
		File checksumFile = null;
		boolean result;
		String rootDir = myFtp.printWorkingDirectory();
		FTPFile[] ftpDirectories = myFtp.listDirectories();
		for (FTPFile dir : ftpDirectories)
		{
			if (updateFile.contains(dir.getName())
					&& !dir.getName().equals("app"))
			{
				myFtp.changeWorkingDirectory(dir.getName());
				if (updateFile.contains(Constants.CONFIG_UPDATE_PATTERN))
				{
					fileName = AndroidInfo.getInstance().getDeviceSerial();
					OutputStream fOutStream;
					checksumFile = new File(myDownloadFolder, fileName
							+ Constants.FILE_MANIFEST_EXTENSION);
					fOutStream = new FileOutputStream(checksumFile);
					result = myFtp
							.retrieveFile(fileName + Constants.FILE_MANIFEST_EXTENSION, fOutStream);
					fOutStream.flush();
					fOutStream.close();
					if (!result)
					{
						return false;
					}
					file = new File(myDownloadFolder, Constants.CONFIG_FILE_NAME);
					fOutStream = new FileOutputStream(file);
					result = myFtp.retrieveFile(fileName, fOutStream);
					fOutStream.flush();
					fOutStream.close();
					if (!result)
					{
						return false;
					}
				}
				else
				{
					if (updateFile.contains(Constants.MENU_UPDATE_PATTERN))
					{
						fileName = "menu" + updateFile.substring(4) + ".zip";
						OutputStream fOutStream;
						checksumFile = new File(myDownloadFolder,
								Constants.MENU_ZIP_FILE_NAME + Constants.FILE_MANIFEST_EXTENSION);
						fOutStream = new FileOutputStream(checksumFile);
						result = myFtp.retrieveFile(fileName + Constants.FILE_MANIFEST_EXTENSION,
								fOutStream);
						fOutStream.flush();
						fOutStream.close();
						if (!result)
						{
							return false;
						}
						file = new File(myDownloadFolder, Constants.MENU_ZIP_FILE_NAME);
						fOutStream = new FileOutputStream(file);
						result = myFtp.retrieveFile(fileName, fOutStream);
						fOutStream.flush();
						fOutStream.close();
						if (!result)
						{
							return false;
						}

					}
					else
					{
						return false;
					}
				}
				break;
			}
			else if (dir.getName().equals("img")
					&& updateFile.contains(Constants.FILE_IMAGE_EXTENSION))
			{
				fileName = updateFile;
				myFtp.changeWorkingDirectory(dir.getName());
				OutputStream fOutStream;
				// The images subfolder is not created here; it must already exist or opening the
				// stream throws.
				File myImageFolder = new File(myDownloadFolder, "images");
				checksumFile = new File(myImageFolder, fileName + Constants.FILE_MANIFEST_EXTENSION);
				fOutStream = new FileOutputStream(checksumFile);
				result = myFtp.retrieveFile(fileName + Constants.FILE_MANIFEST_EXTENSION, fOutStream);
				fOutStream.flush();
				fOutStream.close();
				if (!result)
				{
					return false;
				}
				file = new File(myImageFolder, fileName);
				fOutStream = new FileOutputStream(file);
				result = myFtp.retrieveFile(fileName, fOutStream);
				fOutStream.flush();
				fOutStream.close();
				if (!result)
				{
					return false;
				}
				break;
			}			
		}
			
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// Refusing DOCTYPE declarations and entity expansion stops the manifest parse from
			// resolving entities; a parser without the feature still parses.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e)
		{
			// feature not supported by this parser
		}
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(checksumFile);
		doc.getDocumentElement().normalize();
		NodeList nList = doc.getElementsByTagName("file");
		Node nNode = nList.item(0);
		Element element = (Element) nNode;	
		String expectedFileName = getTagValue("name", element);
		String expectedMD5 = getTagValue("md5", element).toUpperCase();
		// The manifest is deleted before verification, and a failed delete fails the download even
		// if the file is intact.
		result = checksumFile.delete();
		if (!result)
		{
			return false;
		}
		
		if (!expectedFileName.equals(fileName))
		{
			return false;
		}
		
		String md5Hash = Files.getMD5HashFromFile(file);
		if (expectedMD5.equals(md5Hash))
		{
			myFtp.changeWorkingDirectory(rootDir);
			return true;
		} else
		{
			return false;
		}
	}
	
	/**
	 * Returns the text of the first child of the first sTag element; e.g. <md5>ab12</md5> gives
	 * "ab12".
	 */
	private static String getTagValue(String sTag, Element eElement)
	{
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0)
				.getChildNodes();
		Node nValue = nlList.item(0);
		return nValue.getNodeValue();
	}
}

/*
 * Fetches images from Google Drive and decodes them into Bitmaps on a background thread, with
 * para's "downloadType" choosing the mode. In "preview" mode the first list entry is a folder id;
 * it is replaced by that folder's preview file ids, with the cover appended last and its index
 * stored in para as "coverIndex". In "cover" mode each entry is a folder whose cover file is
 * looked up; in any other mode entries are file ids. Each entry adds one retList slot, null on
 * failure, and triggers onComplete or onError on the worker thread with count as the index.
 * onPostExecute then passes the whole list to onCompleteAll.
 */
package kr.dravevel.moleskinenote.drive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.dravevel.sdk.util.NLog;

public class AsyncImageDownloadDrive extends AsyncTask<Void, Integer,Void> {

	AsyncDriveListener mListener = null;

	GoogleApiClient mGClient = null;
	Drive.Files.List mRequest;
	Drive service;
	Bundle para;
	boolean isTypeAll=false;

	ArrayList<String> list;
	/**
	 * Index-aligned with list after any preview expansion; failed entries hold null.
	 */
	ArrayList<Bitmap> retList=new ArrayList<Bitmap>();
	int count = 0;
	int listenerType = -1;


	public AsyncImageDownloadDrive(int type, AsyncDriveListener listener, Drive s,ArrayList<String> targetid,Bundle para,boolean typeAll) {
		mListener = listener;
		service = s;
		this.para=para;
		list=targetid;
		isTypeAll=typeAll;
		listenerType = type;

	}

	@Override
	protected Void doInBackground(Void... params) {


		// Preview mode needs at least one entry, and only the first is used, as a folder id.
		if("preview".equals(para.getString("downloadType"))&&list.size()>0)
		{

			String folderId=list.get(0);
			// The list is cleared so the download loop below works on the file ids found in that
			// folder.
			list.clear();
			StringBuilder sb = new StringBuilder();

			sb.append("'").append( folderId ).append("' in parents") ;

			// NOT trashed
			sb.append(" and ").append("trashed").append("=false");
			sb.append(" and (")
					.append("title").append(" contains ").append("'").append( "preview0")
					.append("'")
					.append("or ").append("title").append(" contains ").append("'").append( "cover_")
					.append("'")
					.append(")");


			try {
				mRequest = service.files().list();
				mRequest.setQ(sb.toString());

				String coverPath=null;

				do {
					FileList fileList = mRequest.execute();
					List<File> listTemp = fileList.getItems();

					// Sorted with FileTitleAscCompare so preview ids are appended in that order;
					// if several titles contain ".cover", the last one wins.
					Collections.sort(listTemp, new FileTitleAscCompare());

					for(File s :listTemp) {
						if(s.getTitle().contains(".images"))
						{
							list.add(s.getId());
							NLog.d("preview = "+s.getId());
						}
						else if(s.getTitle().contains(".cover"))
						{
							coverPath=s.getId();
							NLog.d("cover = "+coverPath);
						}
					}

					// Keeps paging while Drive returns a non-empty next-page token.
					mRequest.setPageToken(fileList.getNextPageToken());

				} while (mRequest.getPageToken() != null && mRequest.getPageToken().length() > 0);

				mRequest.setPageToken(null);

				if(coverPath!=null)
				{
					list.add(coverPath);
					// The cover's position in list: with 3 previews the cover sits at index 3, and
					// the value is -1 when no cover was found.
					para.putInt("coverIndex",list.size()-1);
				}
				else
				{
					para.putInt("coverIndex",-1);
				}

			}
			catch (IOException e) {
			}

		}



		File toGetFIle=null;
		while(count < list.size()) {
			try {

               String fileId=null;

                // Cover mode stops paging at the first title containing ".cover", so fileId stays
                // null when a folder has none.
                if("cover".equals(para.getString("downloadType"))) {

                    String folderId=list.get(count);

                    StringBuilder sb = new StringBuilder();


                    // NOT trashed
                    sb.append("'").append(folderId).append("' in parents")
                            .append(" and ").append("trashed").append("=false")
                            .append(" and (").append("title")
                            .append(" contains ").append("'").append(".cover").append("'")
                            .append(")");


                    mRequest = service.files().list();
                    mRequest.setQ(sb.toString());

                    boolean bFindCover = false;
                    do {

                        FileList fileList = mRequest.execute();
                        List<File> listTemp = fileList.getItems();

                        Collections.sort(listTemp, new FileTitleAscCompare());
                        for (File s : listTemp) {
                            if (s.getTitle().contains(".cover")) {
                                bFindCover = true;
                                fileId = s.getId();
                                NLog.d("cover = " + fileId);
                                break;
                            }

                        }

                        if (bFindCover) {
                            break;
                        }
                        mRequest.setPageToken(fileList.getNextPageToken());

                    } while (mRequest.getPageToken() != null && mRequest.getPageToken().length() > 0);

                    mRequest.setPageToken(null);
                }
                else
                {
                    fileId=list.get(count);

                }

				// Adding null keeps retList aligned with list when no file id was found.
				if(fileId==null)
				{
					retList.add(null);
					mListener.onError(listenerType, para, count,"");
					++count;
					continue;
				}
				// Fetches the file's metadata to obtain its download URL.
				toGetFIle = service.files().get(fileId).execute();


				NLog.d("AsyncImageDownloadDrive Title: " + toGetFIle.getTitle());
			}
			catch (IOException e) {
				e.printStackTrace();
				retList.add(null);
				mListener.onError(listenerType, para, count,"");
				++count;
				continue;
			}

			InputStream in=downloadFile(toGetFIle);

			if(in==null)
			{
				retList.add(null);
				mListener.onError(listenerType, para, count,"");
				++count;
				continue;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);

			Bitmap temp=null;

			try
            {
                temp = BitmapFactory.decodeStream(in);
            }
			catch(Exception e) {
				// temp is still null here, so the failed slot holds null.
				retList.add(temp);
				mListener.onError(listenerType, para, count,e.getMessage());
				++count;
				continue;
			}
			finally {
				// The stream is closed whether decoding succeeded or threw.
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}



			retList.add(temp);

			// Delivered from the worker thread, so each image arrives before onCompleteAll.
			mListener.onComplete(listenerType, para,count,temp);
			++count;
		}

		return null;
	}



	/**
	 * Runs on the UI thread once the loop has visited every entry.
	 */
	protected void onPostExecute(Void aVoid)
	{
		super.onPostExecute(aVoid);
		mListener.onCompleteAll(listenerType, para, retList);
	}


	/**
	 * Returns the content stream for the file's download URL, or null when the URL is empty or the
	 * request throws; the caller closes the stream.
	 */
	private InputStream downloadFile( File file) {
		if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
			try {
				HttpResponse resp =
						service.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl()))
								.execute();

				return resp.getContent();
			} catch (IOException e) {
				// An error occurred.
				e.printStackTrace();
				return null;
			}
		} else {
			// The file doesn't have any content stored on Drive.
			return null;
		}
	}




}

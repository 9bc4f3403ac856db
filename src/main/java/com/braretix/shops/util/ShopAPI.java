/*
 * Wraps a set of HTTP form-POST endpoints and a small on-device JSON store for projects, shops and
 * needs. Each network method builds name-value pairs and hands them to postResponse, which yields
 * the response body only on status 200. The method then turns that text into a JSONObject, a
 * String, an int or a boolean, and most failures are printed and mapped to null, false or -1
 * rather than thrown. The local methods keep each list as one JSON object, keyed by an ID taken
 * from the record, in a file under a shared directory. They update it by reading the whole file,
 * changing the object and writing it back. No fields hold state between calls, and each call
 * blocks until its I/O is done.
 */
package com.braretix.shops.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAPI {

	/**
	 * Directory shared by the favourite, history and need lists alike; only the file name differs
	 * between them.
	 */
	private static final String MYSTORE_FILEDIR = "Shops/MyFavourite";
	private static final String MYSTORE_PROJECT_FILENAME = "prjList.txt";
	private static final String MYSTORE_SHOPS_FILENAME = "shopsList.txt";
	/**
	 * History files use the same id-keyed layout as the favourite files, so the same methods serve
	 * both, chosen by the isHistory flag.
	 */
	private static final String HISTORY_PROJECT_FILENAME = "HistoryProjectList.txt";
	private static final String HISTORY_SHOPS_FILENAME = "HistoryShopsList.txt";
	private static final String NEEDLIST ="NeedList.txt";
	public static final int MYSTORE_MAXNUM = 10;
	/***
	 * post 请求
	 * 
	 * @param params
	 * @param postUrl
	 */
	private String postResponse(List<NameValuePair> params, String postUrl) {
		// Sends a form-encoded POST and returns the body text only when the status is 200. Any
		// other status, or any exception from encoding, connecting or reading, ends in null, so
		// callers treat null as "no answer" and cannot tell the causes apart.
		try {
			HttpPost httpRequest = new HttpPost(postUrl);
			// With null or empty params no entity is set and the POST goes out with no body, which
			// is how getServerVersion calls it.
			if (params != null && params.size() > 0) {
				// Values are encoded as UTF-8, so non-ASCII text such as complaint content keeps
				// its characters in the form encoding.
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}

			// A fresh client is made per request, and the finally below shuts its connection
			// manager down after the body has been read into a String. Nothing is pooled between
			// calls, and the returned text no longer depends on the connection.
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = client.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Passes caller-built params straight through, so the caller decides every search field.
	 * Returns null when the reply is missing, empty or not a JSON object.
	 */
	public JSONObject SearchProjects(List<NameValuePair> params) {
		JSONObject jsonObj = null;
		try {
			String uriAPI = "http://shops-api.example/commerce_search.php";
			String strResult = postResponse(params, uriAPI);
			// An empty body yields null without a parse attempt; a body that is not valid JSON
			// reaches the catch and also leaves null.
			if ((strResult != null) && (!"".equals(strResult))) {
				jsonObj = new JSONObject(strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Builds id, an optional salemode and paging fields. For example, id "7", saleModel 0, page 2,
	 * pagesize 20 sends id=7&page=2&pagesize=20, while saleModel 3 adds salemode=3 after id.
	 */
	public JSONObject GetProjectShopsList(String id, int saleModel, int page, int pagesize) {
		JSONObject jsonObj = null;
		try {
			String uriAPI = "http://shops-api.example/api/zst/list.php";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			// A zero or negative saleModel leaves the field out entirely rather than sending 0.
			if (saleModel > 0) {
				params.add(new BasicNameValuePair("salemode", "" + saleModel));
			}
			params.add(new BasicNameValuePair("page", "" + page));
			params.add(new BasicNameValuePair("pagesize", "" + pagesize));
			String strResult = postResponse(params, uriAPI);
			if ((strResult != null) && (!"".equals(strResult))) {
				jsonObj = new JSONObject(strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/***
	 * 获取项目相册分类列表
	 * 
	 * @param id
	 * @return
	 */
	public JSONObject GetProjectPhotoList(String id) {
		JSONObject jsonObj = null;
		try {
			// Same endpoint as GetPhotoListByCategory; this request differs only in sending id
			// alone, with no pictypeid or paging fields.
			String uriAPI = "http://shops-api.example/api/commerce/pics.php";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			String strResult = postResponse(params, uriAPI);
			if ((strResult != null) && (!"".equals(strResult))) {
				jsonObj = new JSONObject(strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/***
	 * 按分类获取项目相册图片列表
	 * 
	 * @param pid
	 * @param picTypeID
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public JSONObject GetPhotoListByCategory(String pid, int picTypeID, int page, int pagesize) {
		JSONObject jsonObj = null;
		try {
			String uriAPI = "http://shops-api.example/api/commerce/pics.php";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", pid));
			// picTypeID is sent even when zero or negative, unlike saleModel in
			// GetProjectShopsList.
			params.add(new BasicNameValuePair("pictypeid", "" + picTypeID));
			params.add(new BasicNameValuePair("page", "" + page));
			params.add(new BasicNameValuePair("pagesize", "" + pagesize));
			String strResult = postResponse(params, uriAPI);
			if ((strResult != null) && (!"".equals(strResult))) {
				jsonObj = new JSONObject(strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/***
	 * 获取项目详情
	 * 
	 * @param id
	 * @return
	 */
	public JSONObject GetProjectDetails(String id) {
		JSONObject jsonObj = null;
		try {
			String uriAPI = "http://shops-api.example/api/commerce/info.php";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			String strResult = postResponse(params, uriAPI);
			if ((strResult != null) && (!"".equals(strResult))) {
				jsonObj = new JSONObject(strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/***
	 * 获取商铺详情
	 * 
	 * @param id
	 * @param prjID
	 * @return
	 */
	public JSONObject GetShopsDetails(String id, String prjID) {
		JSONObject jsonObj = null;
		try {
			String uriAPI = "http://shops-api.example/api/zst/info.php";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			// The project ID goes out under the field name "key", so the server receives shop id
			// and project id as id and key.
			params.add(new BasicNameValuePair("key", prjID));
			String strResult = postResponse(params, uriAPI);
			if ((strResult != null) && (!"".equals(strResult))) {
				jsonObj = new JSONObject(strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/***
	 * 商铺纠错
	 */
	public boolean ComplaintShops(String prjID, int sID, String content) {
		int returnValue = 0;
		try {
			String uriAPI = "http://shops-api.example/api/complaint.php";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", prjID));
			params.add(new BasicNameValuePair("sid", "" + sID));
			params.add(new BasicNameValuePair("complain", content));
			String strResult = postResponse(params, uriAPI);
			if ((strResult != null) && (!"".equals(strResult))) {
				// The reply must be a bare integer. "1" gives true, while "0" or a negative gives
				// false. Text such as "ok", or a number with a trailing newline, makes
				// Integer.valueOf throw, which the catch turns into false.
				returnValue = Integer.valueOf(strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue > 0;
	}

	/***
	 * 意见建议 *
	 */
	public boolean Suggest(String name, String contact, String content) {
		int returnValue = 0;
		try {
			String uriAPI = "http://shops-api.example/api/suggest.php";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("contact", contact));
			// The message text goes under the field "recommend", while name and contact go under
			// their own names.
			params.add(new BasicNameValuePair("recommend", content));
			String strResult = postResponse(params, uriAPI);
			if ((strResult != null) && (!"".equals(strResult))) {
				// Same integer rule as ComplaintShops: only a positive number counts as success.
				returnValue = Integer.valueOf(strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue > 0;
	}

	/***
	 * 项目订阅 *
	 */
	public int RSS(String prjID, String mobile, String email) {
		// -1 is the result whenever no usable integer comes back (no reply, non-200 status, empty
		// or non-numeric body). Any other value is the server's number passed through unchanged,
		// so callers can tell its codes apart.
		int returnValue = -1;
		try {
			String uriAPI = "http://shops-api.example/api/rss.php";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", prjID));
			params.add(new BasicNameValuePair("mobile", mobile));
			params.add(new BasicNameValuePair("email", email));
			String strResult = postResponse(params, uriAPI);
			if ((strResult != null) && (!"".equals(strResult))) {
				returnValue = Integer.valueOf(strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/***
	 * 小主发布
	 * 
	 * @param params
	 * @return
	 */
	public String Pub(List<NameValuePair> params) {
		// Returns the raw reply text without parsing, and null for no reply or an empty body,
		// leaving the format to the caller.
		String str = null;
		try {
			String uriAPI = "http://shops-api.example/api/zst/put.php";
			String strResult = postResponse(params, uriAPI);
			if ((strResult != null) && (!"".equals(strResult))) {
				str = strResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 检查应用升级
	 * @return
	 */
	public Version getServerVersion() {
		// Returns null when the request fails or the body is empty. Otherwise the JSON carries
		// web_url and latest_version, the latter as a string that Float.parseFloat turns into a
		// number, e.g. "2.5" becomes 2.5f.
		Version mVersion = null;
		String uriAPI = "http://version-api.example/notifier/version/shops?device=android";
		// Null params mean a body-less POST; the device query is carried in the URL itself.
		String strResult = postResponse(null,uriAPI);
		if ((strResult != null) && (!"".equals(strResult))) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				mVersion = new Version();
				mVersion.setWebUrl(jsonObject.getString("web_url"));
				mVersion.setLatestVersionCode(Float.parseFloat(jsonObject.getString("latest_version")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return mVersion;
	}
	

	/**
	 * Adds or replaces one project record under the key given by its prjID field. For example,
	 * saving {"prjID":"5",...} into a file holding {"3":{...}} rewrites it with keys "3" and "5".
	 * Saving prjID "5" again overwrites that entry rather than duplicating it.
	 */
	public boolean FavoritePrj(Context context, JSONObject obj, boolean isHistory) {
		boolean isOK = true;
		String fileName;
		if (isHistory) {
			fileName = HISTORY_PROJECT_FILENAME;
		} else {
			fileName = MYSTORE_PROJECT_FILENAME;
		}

		// Reads the whole stored object; a missing or empty file starts a new one below.
		String data = Utils.readFileData(context, MYSTORE_FILEDIR, fileName);
		JSONObject prjList;
		try {
			if ((data != null) && (!"".equals(data))) {
				prjList = new JSONObject(data);
				// An obj without a prjID makes getString throw, so nothing is written and the
				// method returns false. A file that does not parse fails the same way instead of
				// being replaced.
				prjList.put(obj.getString("prjID"), obj);
			} else {
				prjList = new JSONObject();
				prjList.put(obj.getString("prjID"), obj);
			}
			Utils.writeFileData(context, MYSTORE_FILEDIR, fileName, prjList.toString());
		} catch (Exception e) {
			isOK = false;
		}
		return isOK;
	}

	/**
	 * Looks for prjID among the stored keys, matching exactly as prjList.has(prjID) would. A
	 * missing or empty file, or one that is not valid JSON, gives false.
	 */
	public boolean HasFavoritePrj(Context context, String prjID, boolean isHistory) {
		boolean isOK = false;
		String fileName;

		if (isHistory) {
			fileName = HISTORY_PROJECT_FILENAME;
		} else {
			fileName = MYSTORE_PROJECT_FILENAME;
		}

		String data = Utils.readFileData(context, MYSTORE_FILEDIR, fileName);
		if ((data != null) && (!"".equals(data))) {
			try {
				JSONObject prjList = new JSONObject(data);
				@SuppressWarnings("unchecked")
				Iterator<String> it = prjList.keys();
				while (it.hasNext()) {
					String key = it.next();
					if (prjID.equals(key)) {
						isOK = true;
						break;
					}
				}
			} catch (Exception e) {
				isOK = false;
			}
		}
		return isOK;
	}

	/**
	 * Returns the stored object keyed by project ID, or null when the file is missing, empty or
	 * unparseable, so callers get null rather than an empty object.
	 */
	public JSONObject GetFavoritePrjList(Context context, boolean isHistory) {
		String fileName;
		if (isHistory) {
			fileName = HISTORY_PROJECT_FILENAME;
		} else {
			fileName = MYSTORE_PROJECT_FILENAME;
		}

		JSONObject arr = null;
		try {
			String data = Utils.readFileData(context, MYSTORE_FILEDIR, fileName);
			if ((data != null) && (!"".equals(data))) {
				arr = new JSONObject(data);
			}
		} catch (Exception e) {}
		return arr;
	}

	/**
	 * Same read-modify-write as FavoritePrj, but keyed by the record's shopsID field and stored in
	 * the shops files.
	 */
	public boolean FavoriteShops(Context context, JSONObject obj, boolean isHistory) {
		boolean isOK = true;
		String fileName;
		if (isHistory) {
			fileName = HISTORY_SHOPS_FILENAME;
		} else {
			fileName = MYSTORE_SHOPS_FILENAME;
		}

		String data = Utils.readFileData(context, MYSTORE_FILEDIR, fileName);
		JSONObject prjList;
		try {
			if ((data != null) && (!"".equals(data))) {
				prjList = new JSONObject(data);
				prjList.put(obj.getString("shopsID"), obj);
			} else {
				prjList = new JSONObject();
				prjList.put(obj.getString("shopsID"), obj);
			}
			Utils.writeFileData(context, MYSTORE_FILEDIR, fileName, prjList.toString());
		} catch (Exception e) {
			isOK = false;
		}
		return isOK;
	}

	/**
	 * Same key check as HasFavoritePrj, run over the shops files.
	 */
	public boolean HasFavoriteShops(Context context, String shopsID, boolean isHistory) {
		boolean isOK = false;
		String fileName;
		if (isHistory) {
			fileName = HISTORY_SHOPS_FILENAME;
		} else {
			fileName = MYSTORE_SHOPS_FILENAME;
		}

		String data = Utils.readFileData(context, MYSTORE_FILEDIR, fileName);
		if ((data != null) && (!"".equals(data))) {
			try {
				JSONObject prjList = new JSONObject(data);
				if (prjList != null) {
					@SuppressWarnings("unchecked")
					Iterator<String> it = prjList.keys();
					while (it.hasNext()) {
						String key = it.next();
						if (shopsID.equals(key)) {
							isOK = true;
							break;
						}
					}
				}

			} catch (Exception e) {
				isOK = false;
			}
		}
		return isOK;
	}

	/**
	 * Same as GetFavoritePrjList for shops: null on missing, empty or unparseable data.
	 */
	public JSONObject GetFavoriteShopsList(Context context, boolean isHistory) {
		String fileName;
		if (isHistory) {
			fileName = HISTORY_SHOPS_FILENAME;
		} else {
			fileName = MYSTORE_SHOPS_FILENAME;
		}
		JSONObject arr = null;
		try {
			String data = Utils.readFileData(context, MYSTORE_FILEDIR, fileName);
			if ((data != null) && (!"".equals(data))) {
				arr = new JSONObject(data);
			}
		} catch (Exception e) {}
		return arr;
	}

	/**
	 * Removes one shop from the favourites file only; the history file is not touched here. An
	 * empty or missing file writes nothing and still returns true. An ID that is absent leaves the
	 * object unchanged, but it is rewritten anyway. Only a parse or write exception gives false.
	 */
	public boolean DelFavoriteShopsByID(Context context, String shopsID) {
		boolean isOK = true;
		String data;
		try {
			data = Utils.readFileData(context, MYSTORE_FILEDIR, MYSTORE_SHOPS_FILENAME);
			if ((data != null) && (!"".equals(data))) {
				JSONObject jsonObj = new JSONObject(data);
				jsonObj.remove(shopsID);
				Utils.writeFileData(context, MYSTORE_FILEDIR, MYSTORE_SHOPS_FILENAME, jsonObj.toString());
			}
		} catch (Exception e) {
			isOK = false;
		}
		return isOK;
	}

	/**
	 * Mirror of DelFavoriteShopsByID for projects, acting only on the favourite projects file.
	 */
	public boolean DelFavoritePrjByID(Context context, String prjID) {
		boolean isOK = true;
		String data;
		try {
			data = Utils.readFileData(context, MYSTORE_FILEDIR, MYSTORE_PROJECT_FILENAME);
			if ((data != null) && (!"".equals(data))) {
				JSONObject jsonObj = new JSONObject(data);
				jsonObj.remove(prjID);
				Utils.writeFileData(context, MYSTORE_FILEDIR, MYSTORE_PROJECT_FILENAME, jsonObj.toString());
			}
		} catch (Exception e) {
			isOK = false;
		}
		return isOK;
	}

	/**
	 * Overwrites the history file with an empty string, which the readers treat like no file.
	 * GetFavoritePrjList then returns null, and the next FavoritePrj call starts a fresh object.
	 */
	public boolean DelPrjHistory(Context context) {
		Utils.writeFileData(context, MYSTORE_FILEDIR, HISTORY_PROJECT_FILENAME, "");
		return true;
	}

	/**
	 * Same clearing for shop history, with the same effect on GetFavoriteShopsList and
	 * FavoriteShops.
	 */
	public boolean DelShopsHistory(Context context) {
		Utils.writeFileData(context, MYSTORE_FILEDIR, HISTORY_SHOPS_FILENAME, "");
		return true;
	}

	/**
	 * Adds or replaces one need record keyed by its ID field, following the same read-modify-write
	 * and false-on-exception rules as FavoritePrj.
	 */
	public boolean AddNeed(Context context, JSONObject obj) {
		boolean isOK = true;
		JSONObject needList;
		String data = Utils.readFileData(context, MYSTORE_FILEDIR, NEEDLIST);
		try {
			if ((data != null) && (!"".equals(data))) {
				needList = new JSONObject(data);
				needList.put(obj.getString("ID"), obj);
			} else {
				needList = new JSONObject();
				needList.put(obj.getString("ID"), obj);
			}
			Utils.writeFileData(context, MYSTORE_FILEDIR, NEEDLIST, needList.toString());
		} catch (Exception e) {
			isOK = false;
		}
		return isOK;

	}

	/**
	 * Returns null when there are no saved needs or the file cannot be parsed; unlike the
	 * favourite readers, the parse error is printed.
	 */
	public JSONObject GetNeedList(Context context) {
		JSONObject needList = null;
		String data = Utils.readFileData(context, MYSTORE_FILEDIR, NEEDLIST);
		if ((data != null) && (!"".equals(data))) {
			try {
				needList = new JSONObject(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return needList;
	}

}

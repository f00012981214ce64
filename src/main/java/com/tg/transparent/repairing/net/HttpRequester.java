/*
 * Sends the app's HTTP requests through HttpURLConnection. There is a form-encoded POST and a
 * query-string GET that return the body as text, and multipart/form-data POSTs that stream files.
 * Every multipart method follows the same order: open a chunked POST, write the form fields, write
 * the file parts, append the closing boundary, and read the body with readStream only on status
 * 200. All parts share one static boundary, so the Content-Type header and each delimiter line
 * agree. Errors are caught and logged; the text methods then return "" and the multipart ones
 * null. It also hex-encodes HMAC-SHA1 signatures and trims strings.
 */
package com.tg.transparent.repairing.net;

import com.tg.transparent.repairing.utils.StringUtils;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Package-private and made only of static members, so callers in the same package use it without
 * creating an instance.
 */
class HttpRequester {

	/**
	 * Evaluated once when the class is first initialized, so TgApplication.getContext() must
	 * already return a context by then.
	 */
	final static String imei = ToolUtils.getImei(TgApplication.getContext());

    /**
     * Generated once per class load and shared by every multipart request, so concurrent uploads
     * all use the same delimiter.
     */
    private static String boundary = UUID.randomUUID().toString();
    /**
     * Static initializers run in textual order, so boundary must stay declared above this line;
     * otherwise this text would be built from null, giving "--null--".
     */
    private static final String closingBoundary = "--" + boundary + "--\n";
    /**
	 * 计算HMAC-SHA1
	 * @param content
	 * @return
	 * @throws Exception
	 */
    static String signHmacSha1(String content) throws Exception {
        String KEY = "HMAC_SECRET_KEY_PLACEHOLDER";
        // The key and the content are both turned into UTF-8 bytes, so the same text always gives
        // the same signature.
        byte[] keyBytes = KEY.getBytes("UTF-8");
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "HmacSHA1");
        // Any failure to find or initialize the algorithm is passed to the caller through the
        // declared throws Exception.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secretKey);

        byte[] text = content.getBytes("UTF-8");

        // A SHA-1 MAC is 20 bytes, and encodeHex turns each byte into two lowercase hex
        // characters, so the result is always 40 characters long.
        return new String(Hex.encodeHex(mac.doFinal(text)));
    }

	/**
	 * 通过HttpURLConnection向服务器发送post请求，并且从服务器获取数据
	 * 
	 * @param fromUrl 地址
	 * @param content 请求参数，在post
	 * @return 结果字符串
	 */
	static String httpPost(String fromUrl, String content) {
		URL url = null;
		HttpURLConnection conn = null;
		InputStreamReader inStReader = null;
		BufferedReader buffStReader = null;
		PrintWriter printWriter = null;
		// Starts as "", so a non-200 status or any caught exception returns an empty string rather
		// than null.
		String result = "";
		LogUtil.i("fromUrl -- " + fromUrl);
		LogUtil.i("content -- " + content);
		try {
			url = new URL(fromUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Both the connect and read timeouts are 10 seconds; a timeout is caught below and
			// leaves the result as "".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// The content is written exactly as given, so callers must pass an already URL-encoded
			// form body such as "a=1&b=2". PrintWriter uses the platform default charset.
			printWriter = new PrintWriter(conn.getOutputStream());
			printWriter.print(content);
			printWriter.flush();

			// Only a 200 status is read. On any other status, or on an exception, the result is
			// "", as in httpGet.
			if (conn.getResponseCode() == 200) {
				// getHeaderField returns null when the response has no set-cookie header, and that
				// null is passed to setCookie unchanged.
				String cookie = conn.getHeaderField("set-cookie");
				TgApplication.setCookie(cookie);
				inStReader = new InputStreamReader(conn.getInputStream());
				buffStReader = new BufferedReader(inStReader);
				StringBuilder builder = new StringBuilder();
				String s = "";
				// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
				while ((s = buffStReader.readLine()) != null) {
					builder.append(s);
				}
				result = builder.toString();
			} else {
				result = "";
			}

			// By now the status code has already been read, so this second call reports it without
			// sending another request.
			LogUtil.i("conn.getResponseCode()  :  " + conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike. Closing buffStReader also closes inStReader, so
			// the later close acts on an already-closed reader.
			try {
				if (printWriter != null) {
					printWriter.close();
				}
				if (buffStReader != null) {
					buffStReader.close();
				}
				if (inStReader != null) {
					inStReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		LogUtil.i("result -- " + result);
		return result;
	}

    /**
     * 通过Get发送请求
     * 
     * @param url
     *            链接地址
     * @param postString
     *            请求参数
     * @return 结果字符串
     */
    static String httpGet(String url, String postString) {
    	
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        LogUtil.i("fromUrl -- " + url);
        LogUtil.i("content -- " + postString);
        ByteArrayOutputStream baos = null;
        String result = "";
        // This line sits outside the try, so a null postString throws NullPointerException to the
        // caller instead of returning "".
        postString = postString.replaceAll(" ", "%20");
        try {
        	url = url + "?" + StringUtils.getURLEncoderString(postString);
        	
            URL url2 = new URL(url);
            conn = (HttpURLConnection) url2.openConnection();
            // Both timeouts are 13 seconds, longer than httpPost's 10 seconds.
            conn.setConnectTimeout(13 * 1000);// 超时时间
            conn.setReadTimeout(13 * 1000);// 超时时间
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Reading the status sends the GET; only a 200 response body is kept.
            if (conn.getResponseCode() == 200) {
                inputStream = conn.getInputStream();
                int len = 0;
                baos = new ByteArrayOutputStream();
                result = "";
                byte[] buffer = new byte[1024];
                // The body is copied in 1024-byte chunks. Unlike readStream, it is decoded below
                // with the platform default charset.
                while ((len = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                result = new String(baos.toByteArray());
            } else {
                inputStream = null;
                result = "";
            }

            LogUtil
                    .i("httpResponse.getStatusLine().getStatusCode() : "
                            + conn.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (baos != null)
                    baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtil.i("result -- " + result);
        return result;
    }
    
	 /**
     * 过滤没用的字符
     * 
     * @return String
     * @throws PatternSyntaxException
     */
    static String stripIllegalChars(String uri) throws PatternSyntaxException {
        // The regex removes /, backslash, :, *, ?, <, >, |, double quote, newline, tab and %. The
        // Java text \\\\ is the regex \\, which matches one backslash. For example, "a/b:c%d"
        // becomes "abcd".
        String regEx = "[/\\\\:*?<>|\"\n\t%]";
        // The pattern is a fixed, valid expression, so the declared PatternSyntaxException is not
        // raised for any input.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(uri);
        return m.replaceAll("");
    }
	
	/**
     * 如果字符串的最后一个字符是"\"（反斜杠），则删除这个字符
     * 
     * @return String
     * @throws PatternSyntaxException
     */
    static String removeTrailingBackslash(String uri) throws PatternSyntaxException {
        // Removes at most one character: "dir\" becomes "dir", but "dir\\" keeps one backslash. An
        // empty string is returned unchanged.
        return uri.endsWith("\\") ? uri.substring(0, uri.length() - 1) : uri;
    }

    static String uploadFile(String fileKey, String fromUrl, File file, Map<String, String> content, boolean isSend) {
        // file must be non-null, since its path is logged before anything else.
        LogUtil.d("filePath -- " + file.getPath());
        List<File> fileList = new ArrayList<File>();
        fileList.add(file);
        // The List argument selects the private list overload, which builds the multipart request.
        return uploadFile(fileKey, fromUrl, fileList, content, isSend);
    }
    
    static String uploadFileExt(String fileKey, String fromUrl, File file, Map<String, String> content,
            boolean isSend,String fileKey2, File file2) {
        LogUtil.d("filePath -- " + file.getPath());
        List<File> fileList = new ArrayList<File>();
        fileList.add(file);
        List<File> fileList2 = new ArrayList<File>();
        // The second file is sent only if it exists; otherwise its group is empty and only
        // fileKey's part is written. The first file is always included, and when isSend is true a
        // missing first file makes FileInputStream throw, so the result is null.
        if(file2.exists())
        {
        	fileList2.add(file2);
        }
       
        return uploadFile(fileKey, fromUrl, fileList, content, isSend,fileKey2, fileList2);
    }
    
    private static String uploadFile(String fileKey, String fromUrl, List<File> file, Map<String, String> content,
            boolean isSend) {
        LogUtil.d("fromUrl -- " + fromUrl);
        LogUtil.d("content -- " + content.toString());
        // Stays null unless the status is 200, and also stays null when an exception is caught.
        String result = null;
        HttpURLConnection conn = null;
        BufferedOutputStream bos = null;
        DataOutputStream dos = null;

        try {
        	 URL url = new URL(fromUrl);
             conn = (HttpURLConnection) url.openConnection();
             conn.setReadTimeout(60000);
             conn.setDoInput(true);// 允许输入
             conn.setDoOutput(true);// 允许输出
             // A chunk length of 0 asks for the default chunk size. The body can then be streamed
             // without knowing its total length, which is never computed here.
             conn.setChunkedStreamingMode(0);
             conn.setUseCaches(false);// 不允许使用缓存
             conn.setRequestMethod("POST");
             conn.setRequestProperty("Connection", "keep-alive");
             conn.setRequestProperty("Charset", "UTF-8");// 设置编码
             // Must use the same boundary value that the part writers put on each delimiter line.
             conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
             bos = new BufferedOutputStream(conn.getOutputStream());
             dos = new DataOutputStream(bos);
             
             // The order matters: fields first, then file parts, then the closing delimiter. That
             // closing line must be the last thing written before the response is read.
             writeFormFields(content, dos);
             writeFileParts(fileKey, file, dos, isSend);
             dos.write(closingBoundary.getBytes());
             dos.flush();
             
            // getResponseCode finishes sending the chunked body and waits for the reply, up to the
            // 60-second read timeout.
            int responseCode = conn.getResponseCode();
            LogUtil.i("conn.getResponseCode()  :  " + responseCode);
            if (responseCode == 200) {
                // readStream closes the input stream itself and decodes the body as UTF-8.
                result = readStream(conn.getInputStream());
            }
            
            dos.close();
            bos.close();
            conn.disconnect();
        }  catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        LogUtil.d("result -- " + result);
        return result;
    }
    
    private static String uploadFile(String fileKey, String fromUrl, List<File> file, Map<String, String> content,
            boolean isSend,String fileKey2, List<File> file2) {
        LogUtil.d("fromUrl -- " + fromUrl);
        LogUtil.d("content -- " + content.toString());
        String result = null;
        HttpURLConnection conn = null;
        BufferedOutputStream bos = null;
        DataOutputStream dos = null;

        try {
        	 URL url = new URL(fromUrl);
             conn = (HttpURLConnection) url.openConnection();
             conn.setReadTimeout(60000);
             conn.setDoInput(true);// 允许输入
             conn.setDoOutput(true);// 允许输出
             conn.setChunkedStreamingMode(0);
             conn.setUseCaches(false);// 不允许使用缓存
             conn.setRequestMethod("POST");
             conn.setRequestProperty("Connection", "keep-alive");
             conn.setRequestProperty("Charset", "UTF-8");// 设置编码
             conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
             bos = new BufferedOutputStream(conn.getOutputStream());
             dos = new DataOutputStream(bos);
             
             writeFormFields(content, dos);
             // Writes fileKey's files first, then fileKey2's, each group in list order.
             writeTwoFileParts(fileKey, file, dos, isSend,fileKey2, file2);
             dos.write(closingBoundary.getBytes());
             dos.flush();
             
            int responseCode = conn.getResponseCode();
            LogUtil.i("conn.getResponseCode()  :  " + responseCode);
            if (responseCode == 200) {
                result = readStream(conn.getInputStream());
            }else{
                result = null;
            }
            
            dos.close();
            bos.close();
            conn.disconnect();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        LogUtil.d("result -- " + result);
        return result;
    }

    /**
     * Posts the form fields and up to six groups of files as a multipart
     * request, reporting upload progress to the listener.
     * 
     * @return the response body, or null on failure
     */
    public static String requestUploadFileMore(String url, Map<String, String> keyvalue, 
        String key1, List<File> file1, String key2, List<File> file2, String key3, List<File> file3,
        String key4, List<File> file4, String key5, List<File> file5, String key6, List<File> file6,
        boolean isSend, long cTotal, HttpUtil.OnProgressListener listener) {
        LogUtil.d("fromUrl -- " + url);
        LogUtil.d("content -- " + keyvalue.toString());
        String result = null;
        HttpURLConnection conn = null;
        BufferedOutputStream bos = null;
        DataOutputStream dos = null;
        try {
            URL url2 = new URL(url);
            conn = (HttpURLConnection) url2.openConnection();
            // Uses a 90-second read timeout, longer than the single-group uploads, because up to
            // six groups may be streamed.
            conn.setReadTimeout(90000);
            conn.setDoInput(true);// 允许输入
            conn.setDoOutput(true);// 允许输出
             conn.setChunkedStreamingMode(0);
            conn.setUseCaches(false);// 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Charset", "UTF-8");// 设置编码
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
            bos = new BufferedOutputStream(conn.getOutputStream());
            dos = new DataOutputStream(bos);
            
            writeFormFields(keyvalue, dos);
            // Each of the six lists is iterated directly, so none may be null; pass an empty list
            // for an unused group. cTotal should be the combined byte count of all files for
            // progress to end at 100.
            writeFilePartsWithProgress(key1, file1, dos, isSend, key2, file2, key3, file3, key4, file4, key5, file5, key6, file6, cTotal, listener);
            dos.write(closingBoundary.getBytes());
            dos.flush();

            int responseCode = conn.getResponseCode();
            LogUtil.i("conn.getResponseCode()  :  " + responseCode);
            if (responseCode == 200) {
                result = readStream(conn.getInputStream());
            }else{
                result = null;
            }
            
            dos.close();
            bos.close();
            conn.disconnect();
        }  catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        LogUtil.d("result -- " + result);
        return result;
    }

    // Writes out the form fields
    private static void writeFormFields(Map<String, String> keyvalue, OutputStream dos)
            throws IOException {
        // Each entry becomes one part. For example, key "id" with value "7" becomes
        // "--B\nContent-Disposition:form-data;name=\"id\"\n\n7\n", where B is the boundary. The
        // map's iteration order decides the part order.
        StringBuilder formdata = new StringBuilder();
        for ( Map.Entry<String, String> entry: keyvalue.entrySet() ) {
            formdata.append("--").append(boundary).append("\n")
            .append("Content-Disposition:form-data;name=\"")
            .append(entry.getKey()).append("\"").append("\n")
            .append("\n")
            .append(entry.getValue()).append("\n");
        }

        PrintWriter pw = new PrintWriter(dos);
        pw.print(keyvalue);
        pw.flush();

        // An empty map adds no field parts. The bytes use the platform default charset.
        if ( formdata.length() > 0 ) {
            dos.write(formdata.toString().getBytes());
            dos.flush();
        }
    }

    // Reads the response from the server
    private static String readStream(InputStream inputStream)
            throws IOException {
        ByteArrayOutputStream baos = null;
        // A null stream gives "", while an empty stream gives an empty decoded string.
        if ( null != inputStream ) {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ( ( len = inputStream.read(buffer) ) != -1 ) {
                LogUtil.d("len " + len);
                baos.write(buffer, 0, len);
            }
            baos.close();
            // The caller's stream is closed here, so callers must not read from it again.
            inputStream.close();
        }
        return null == inputStream ? "" : new String(baos.toByteArray(), "UTF-8");
    }

    // Writes a Files content
    private static void writeFileParts(String key, List<File> files, OutputStream dos,
            boolean isSend) throws IOException {
        // Each file gets its own part under the same field name key, with file.getName() as the
        // filename and application/octet-stream as the type.
        for ( File file : files ) {
            dos.write(( "--" + boundary + "\n"
                    + "Content-Disposition: form-data;" + "name=\"" + key
                    + "\"; filename=\"" + file.getName() + "\"" + "\n"
                    + "Content-Type: application/octet-stream; charset=UTF-8"
                    + "\n" + "\n" ).getBytes());
            int read = 0;
            // When isSend is false, each part still carries its header and filename but has an
            // empty body.
            if ( isSend ) {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] buf = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1; an empty file gives a part
                // with no body bytes.
                while ( ( read = bis.read(buf, 0, 1024) ) != -1 ) {
                    dos.write(buf, 0, read);
                }
                fis.close();
                bis.close();
            }
            dos.write("\n".getBytes());
        }
        dos.write(("--" + boundary + "--" + "\n").getBytes());
        dos.flush();
    }

    // Writes the parts of two groups of files, each under its own field name
    private static void writeTwoFileParts(String fileKey, List<File> files, OutputStream dos, boolean isSend, String fileKey2, List<File> files2)
            throws IOException {
        // The parts for the first group are written one per file, in list order, before any part
        // of the second group.
        for ( File file : files )
        {

            dos.write(( "--" + boundary + "\n"
                    + "Content-Disposition: form-data;" + "name=\"" + fileKey
                    + "\"; filename=\"" + file.getName() + "\"" + "\n"
                    + "Content-Type: application/octet-stream; charset=UTF-8"
                    + "\n" + "\n" ).getBytes());
            int read = 0;
            if ( isSend )
            {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] buf = new byte[1024];
                while ( ( read = bis.read(buf, 0, 1024) ) != -1 )
                {
                    dos.write(buf, 0, read);
                }
                fis.close();
                bis.close();
            }
            dos.write("\n".getBytes());

        }
        
        // Repeats the same part layout for files2 under fileKey2. An empty list writes nothing
        // here.
        for ( File file : files2 )
        {

            dos.write(( "--" + boundary + "\n"
                    + "Content-Disposition: form-data;" + "name=\"" + fileKey2
                    + "\"; filename=\"" + file.getName() + "\"" + "\n"
                    + "Content-Type: application/octet-stream; charset=UTF-8"
                    + "\n" + "\n" ).getBytes());
            int read = 0;
            if ( isSend )
            {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] buf = new byte[1024];
                while ( ( read = bis.read(buf, 0, 1024) ) != -1 )
                {
                    dos.write(buf, 0, read);
                }
                fis.close();
                bis.close();
            }
            dos.write("\n".getBytes());

        }
        dos.write(("--" + boundary + "--" + "\n").getBytes());
        dos.flush();
    }
	
	private static void writeFilePartsWithProgress(String key1, List<File> files1,OutputStream dos,boolean isSend
        , String key2, List<File> files2, String key3, List<File> files3, String key4, List<File> files4
        , String key5, List<File> files5, String key6, List<File> files6, long cTotal,
        HttpUtil.OnProgressListener listener) throws IOException {
        // bytes sent so far across all groups, so progress covers the whole upload
        long count = 0;
        // Shared by all six loops; it only holds the size of the last chunk read.
        int read = 0;
        // Each group writes the same part layout under its own key, in order key1 through key6.
        for ( File file : files1 ) {
            dos.write(( "--" + boundary + "\n"
                + "Content-Disposition: form-data;" + "name=\"" + key1 + "\"; filename=\""
                + file.getName() + "\"" + "\n"
                + "Content-Type: application/octet-stream" + "; charset=UTF-8"
                + "\n" + "\n" ).getBytes());
            if ( isSend ) {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] buf = new byte[1024];
                while ( ( read = bis.read(buf, 0, 1024) ) != -1 ) {
                    // Progress is reported only with a listener and a nonzero cTotal. The zero
                    // check keeps the division below from dividing by zero, and when isSend is
                    // false no progress is reported at all.
                    if(cTotal != 0 && listener != null) {
                        count += read;
                        // Integer division truncates. With cTotal 4096, three 1024-byte chunks
                        // give count 3072 and progress 75. Each report comes before its chunk is
                        // written, so 100 is reported just before the last bytes go out.
                        long progress = 100 * count / cTotal;
                        listener.onProgress(progress);
                    }
                    dos.write(buf, 0, read);
                }
                fis.close();
                bis.close();
            }
            dos.write("\n".getBytes());
        }
        // count is not reset between groups, so progress keeps rising across all six lists instead
        // of restarting at 0 for each.
        for ( File file : files2 ) {
            dos.write(( "--" + boundary + "\n"
                + "Content-Disposition: form-data;" + "name=\"" + key2 + "\"; filename=\""
                + file.getName() + "\"" + "\n"
                + "Content-Type: application/octet-stream" + "; charset=UTF-8"
                + "\n" + "\n" ).getBytes());
            if ( isSend ) {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] buf = new byte[1024];
                while ( ( read = bis.read(buf, 0, 1024) ) != -1 ) {
                    if(cTotal != 0 && listener != null) {
                        count += read;
                        long progress = 100 * count / cTotal;
                        listener.onProgress(progress);
                    }
                    dos.write(buf, 0, read);
                }
                fis.close();
                bis.close();
            }
            dos.write("\n".getBytes());
        }
        for ( File file : files3 ) {
            dos.write(( "--" + boundary + "\n"
                + "Content-Disposition: form-data;" + "name=\"" + key3 + "\"; filename=\""
                + file.getName() + "\"" + "\n"
                + "Content-Type: application/octet-stream" + "; charset=UTF-8"
                + "\n" + "\n" ).getBytes());
            if ( isSend ) {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] buf = new byte[1024];
                while ( ( read = bis.read(buf, 0, 1024) ) != -1 ) {
                    if(cTotal != 0 && listener != null) {
                        count += read;
                        long progress = 100 * count / cTotal;
                        listener.onProgress(progress);
                    }
                    dos.write(buf, 0, read);
                }
                fis.close();
                bis.close();
            }
            dos.write("\n".getBytes());
        }
        for ( File file : files4 ) {
            dos.write(( "--" + boundary + "\n"
                + "Content-Disposition: form-data;" + "name=\"" + key4 + "\"; filename=\""
                + file.getName() + "\"" + "\n"
                + "Content-Type: application/octet-stream" + "; charset=UTF-8"
                + "\n" + "\n" ).getBytes());
            if ( isSend ) {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] buf = new byte[1024];
                while ( ( read = bis.read(buf, 0, 1024) ) != -1 ) {
                    if(cTotal != 0 && listener != null) {
                        count += read;
                        long progress = 100 * count / cTotal;
                        listener.onProgress(progress);
                    }
                    dos.write(buf, 0, read);
                }
                fis.close();
                bis.close();
            }
            dos.write("\n".getBytes());
        }
        for ( File file : files5 ) {
            dos.write(( "--" + boundary + "\n"
                + "Content-Disposition: form-data;" + "name=\"" + key5 + "\"; filename=\""
                + file.getName() + "\"" + "\n"
                + "Content-Type: application/octet-stream" + "; charset=UTF-8"
                + "\n" + "\n" ).getBytes());
            if ( isSend ) {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] buf = new byte[1024];
                while ( ( read = bis.read(buf, 0, 1024) ) != -1 ) {
                    if(cTotal != 0 && listener != null) {
                        count += read;
                        long progress = 100 * count / cTotal;
                        listener.onProgress(progress);
                    }
                    dos.write(buf, 0, read);
                }
                fis.close();
                bis.close();
            }
            dos.write("\n".getBytes());
        }
        // The last group; after it, progress equals 100 only if cTotal matched the total bytes
        // read across all six groups.
        for ( File file : files6 ) {
            dos.write(( "--" + boundary + "\n"
                + "Content-Disposition: form-data;" + "name=\"" + key6 + "\"; filename=\""
                + file.getName() + "\"" + "\n"
                + "Content-Type: application/octet-stream" + "; charset=UTF-8"
                + "\n" + "\n" ).getBytes());
            if ( isSend ) {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] buf = new byte[1024];
                while ( ( read = bis.read(buf, 0, 1024) ) != -1 ) {
                    if(cTotal != 0 && listener != null) {
                        count += read;
                        long progress = 100 * count / cTotal;
                        listener.onProgress(progress);
                    }
                    dos.write(buf, 0, read);
                }
                fis.close();
                bis.close();
            }
            dos.write("\n".getBytes());
        }
        // The closing delimiter ends this method's file section and is flushed before the caller
        // writes its own closingBoundary.
        dos.write(("--" + boundary + "--" + "\n").getBytes());
        dos.flush();
    }
}

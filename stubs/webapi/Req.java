// Part of the stand-in for the shop's web API server: one request's fields and uploaded files, parsed the way
// the app's HttpRequester writes them.
package webapi;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Req {
    final Map<String, String> fields = new HashMap<>();
    /** part name -> [file name, bytes] per uploaded file */
    final Map<String, List<Object[]>> files = new LinkedHashMap<>();

    String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    int num(String name) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            // the whole query may have gone through a URL encoder, '&' and '=' included
            if (!q.contains("=")) q = decode(q);
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) r.fields.put(pair.substring(0, i), decodeAll(pair.substring(i + 1)));
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            r.multipart(body, type.substring(type.indexOf("boundary=") + 9).trim());
        } else if (body.length > 0) {
            // form values are sent as they are, not URL-encoded
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) r.fields.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return r;
    }

    /** Fields, then files; "\n" line ends; Map.toString() before the first boundary; the closing line may repeat. */
    private void multipart(byte[] body, String boundary) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, mark, start);
            int end = next < 0 ? body.length : next;
            if (end > start && body[end - 1] == '\n') end--;
            if (end > start && body[end - 1] == '\r') end--;
            part(body, start, end);
            at = next;
        }
    }

    private void part(byte[] body, int start, int end) {
        int head = indexOf(body, "\n\n".getBytes(), start);
        int skip = 2;
        int crlf = indexOf(body, "\r\n\r\n".getBytes(), start);
        if (crlf >= 0 && (head < 0 || crlf < head)) {
            head = crlf;
            skip = 4;
        }
        if (head < 0 || head > end) return;
        String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
        byte[] content = java.util.Arrays.copyOfRange(body, head + skip, Math.max(end, head + skip));
        String name = attr(headers, "name");
        String file = attr(headers, "filename");
        if (name == null) return;
        if (file == null) fields.put(name, new String(content, StandardCharsets.UTF_8));
        else files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Object[]{file, content});
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(key + "=\"");
        while (i > 0 && Character.isLetter(headers.charAt(i - 1))) i = headers.indexOf(key + "=\"", i + 1);
        if (i < 0) return null;
        int s = i + key.length() + 2;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] m, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - m.length; i++) {
            for (int j = 0; j < m.length; j++) if (a[i + j] != m[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Values may carry "%20" for spaces and encoding from the app on top of the query's own: decode until stable. */
    private static String decodeAll(String v) {
        for (int i = 0; i < 3; i++) {
            String d = decode(v);
            if (d.equals(v)) break;
            v = d;
        }
        return v;
    }

    /** %XX sequences as UTF-8; '+' is left as it is. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }
}
